/*
 * Checks whether a host responds within the given timeout by delegating directly to
 * NetworkUtil.isReachable.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.support.util.NetworkUtil;

/**
 *
 * 检查主机的连通性
 *
 */
public class HostValidator {

	public static boolean isReachable(String host, int timeout) {
		return NetworkUtil.isReachable(host, timeout);
	}
}
