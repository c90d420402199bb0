package com.ralvivan.support.openapi;

/**
 * 流量测试回调函数
 */
public interface ResultCallback {

	/**
	 * Event codes lie in 0xA1 to 0xA5 plus 0xAA, apart from the small state and kind values sent
	 * with them.
	 */
	public static final int EVENT_OPENED = 0xA1; // 连接成功
	public static final int EVENT_CLOSED = 0xA2; // 断开连接
	public static final int EVENT_DATA = 0xA3; // 通信数据
	public static final int EVENT_ERROR = 0xA4; // 错误信息
	public static final int EVENT_TIMEOUT = 0xA5; // 连接超时
	public static final int EVENT_CANCELLED = 0xAA;

	/**
	 * 传递Server的运行状态
	 * 
	 * @param status
	 *            运行状态
	 * @param event
	 *            事件标识
	 * @param extra
	 *            额外数据
	 */
	void onEvent(int status, int event, int extra, Object object);
}
