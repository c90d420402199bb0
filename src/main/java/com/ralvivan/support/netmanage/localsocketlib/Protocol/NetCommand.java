package com.ralvivan.support.netmanage.localsocketlib.Protocol;

/**
 * Ordinals follow declaration order, so new constants belong at the end.
 */
public enum NetCommand {
	/**
	 * 开启网络接口
	 */
	enableEthernet,
	/**
	 * 停止网络接口
	 */
	disableEthernet,
	/**
	 * 设置静态IP地址
	 */
	setStatic,
	/**
	 * 开启DHCP
	 */
	startDHCP,
	/**
	 * 停止DHCP
	 */
	stopDHCP,
	/**
	 * 获取网络设定信息
	 */
	getNetInfo, 
	/**
	 * 启动拨号
	 */
	startPPPoE,
	/**
	 * 停止拨号
	 */
	stopPPPoE,
	/**
	 * 获取拨号信息
	 */
	getPPPoENetInfo
}
