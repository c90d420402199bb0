/*
 * Integer result and status codes plus a message table for exit reasons, with ERROR_MESSAGES
 * aligned by position to the ExitCode constants.
 */
package com.ralvivan.support.openapi;

/**
 * 调用流量测试的错误代码定义
 */
public class ErrorCodes {
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILURE = -1;
	public static final int TIMEOUT_CODE = 0x55; // 超时代码
	/**
	 * The port lock, open, connect and pty codes sit just above this base, at base + 1 through
	 * base + 4.
	 */
	public static final int ERROR_PORT_BASE = 0x100; // 端口错误基值
	public static final int ERROR_PORT_LOCK = 0x101; // 端口错误
	public static final int ERROR_PORT_OPEN = 0x102; // 端口打开操作错误
	public static final int ERROR_PORT_CONNECT = 0x103;
	public static final int ERROR_PORT_PTY = 0x104;
	public static final int STATUS_RUNNING = 0x110;
	public static final int STATUS_STOPPED = 0x111;
	public static final int FLAG_EXTENDED = 0x200;
	/**
	 * Has 22 entries, one per ExitCode constant in the same order. For example, index 6 holds the
	 * port-lock text for EXIT_LOCK_FAILED, whose ordinal is 6. Keep both lists in step when adding
	 * a reason.
	 */
	public static final String[] ERROR_MESSAGES = { //
			"OK", //
			"未知错误", //
			"选项错误, 如用户名口令文件不存在", //
			"没有root权限", //
			"内核不支持", //
			"用户请求退出", //
			"端口锁操作失败", //
			"端口打开操作失败", //
			"端口连接操作失败", //
			"端口连接操作失败", //
			"错误678：远程计算机没反应。", //
			"鉴权信息有误", //
			"空闲超时", //
			"连接超时", //
			"对端忙,稍后重试", //
			"对端异常", //
			"链路断开", //
			"线路检测到回环", //
			"链路初始化失败", //
			"错误691：由于域上的用户名和/或密码无效而拒绝访问", //
			"业务限制", //
			"号码禁止", //
	};

	// 退出代码的枚举类型定义
	public enum ExitCode {
		EXIT_OK, //
		EXIT_FATAL_ERROR, //
		EXIT_OPTION_ERROR, //
		EXIT_NOT_ROOT, //
		EXIT_NO_KERNEL_SUPPORT, //
		EXIT_USER_REQUEST, //
		EXIT_LOCK_FAILED, //
		EXIT_OPEN_FAILED, //
		EXIT_CONNECT_FAILED, //
		EXIT_PTYCMD_FAILED, //
		EXIT_NEGOTIATION_FAILED, //
		EXIT_PEER_AUTH_FAILED, //
		EXIT_IDLE_TIMEOUT, //
		EXIT_CONNECT_TIME, //
		EXIT_CALLBACK, //
		EXIT_PEER_DEAD, //
		EXIT_HANGUP, //
		EXIT_LOOPBACK, //
		EXIT_INIT_FAILED, //
		EXIT_AUTH_TOPEER_FAILED, //
		EXIT_TRAFFIC_LIMIT, //
		EXIT_CNID_AUTH_FAILED, //
	}
}
