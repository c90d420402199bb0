/*
 * Holds four traffic counters that callers set and turns them into readable strings, alongside
 * class-wide state, level, order and kind constants and a URL check. Every format method goes
 * through formatRate, which scales bytes to bits when bitMode is on and picks a unit by size.
 * roundTotalBytes adjusts totalBytes in place, and reset zeroes all four counters while leaving
 * bitMode as is.
 */
package com.ralvivan.support.openapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrafficStats {
	private boolean bitMode;
	public static final int PROTOCOL_HEADER = 0xAA;
	public static final int STATE_IDLE = 1; // 空闲
	public static final int STATE_CONNECTING = 2; // 连接
	public static final int STATE_ACTIVE = 3; // 连接成功
	public static final int STATE_CLOSED = 4; // 断开连接
	public static final int LEVEL_LOW = 1; // 命令等级(低)
	public static final int LEVEL_MEDIUM = 2; // 命令等级（中）
	public static final int LEVEL_HIGH = 3; // 命令等级（高）
	public static final int LEVEL_MAX = 5; // 命令等级（超）
	public static final int ORDER_FIRST = 1; // 命令
	public static final int ORDER_SECOND = 2;
	public static final int ORDER_THIRD = 3;
	public static final int KIND_ONE = 1; // 类别
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;
	public static final int KIND_FOUR = 4;
	public static final int KIND_FIVE = 5;
	public static final int KIND_SIX = 6;
	public static final int KIND_SEVEN = 7;

	public static boolean isValidUrl(String url) {
		String regex = "^http://([\\w-]+.)+[\\w-]+(/[\\w- ./?%&=+-_]*)?$";
		Pattern patt = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = patt.matcher(url);
		if (matcher.find()) {
			return true;
		}
		return false;
	}

	private float currentRate; // 流量当前速度
	private float averageRate; // 流量平均速度
	private float peakRate; // 流量峰值速度
	private float totalBytes; // 传输流量总量

	private String formatRate(float value) {
		String unit = "Bps";
		// The value is multiplied by 8 before the thresholds, so the unit step is chosen on the
		// bit value.
		if(bitMode){
			value *= 8;
			unit = "bps";
		}
		
		// Limits are strict and binary: 2,500,000 bytes gives "2.38 MBps", while exactly 1024
		// stays "1024.00 Bps". String.format uses the default locale for the decimal mark.
		if (value > 1024 * 1024) {
			return String.format("%.2f M"+unit, value / (1024) / (1024));
		}

		else if (value > 1024) {
			return String.format("%.2f K"+unit, value / (1024));
		}
		return String.format("%.2f "+unit, value);
	}

	public float getAverageRate() {
		return averageRate;
	}

	public void setAverageRate(float averageRate) {
		this.averageRate = averageRate;
	}
	
	public void setBitMode(boolean b)
	{
		this.bitMode = b;
	}

	public String formatAverageRate() {
		return formatRate(averageRate);
	}

	public void setCurrentRate(float currentRate) {
		this.currentRate = currentRate;
	}

	public String formatCurrentRate() {
		return formatRate(currentRate);
	}

	public void setTotalBytes(float totalBytes) {
		this.totalBytes = totalBytes;
	}

	public float getCurrentRate() {
		return currentRate;
	}

	public void setPeakRate(float peakRate) {
		this.peakRate = peakRate;
	}

	public String formatTotalBytes() {
		// Negative totals show as "N/A"; zero is formatted normally.
		if (totalBytes < 0) {
			return "N/A";
		}
		return formatRate(totalBytes);
	}

	public float getTotalBytes() {
		return totalBytes;
	}

	public String formatPeakRate() {
		return formatRate(peakRate);
	}

	public float getPeakRate() {
		return peakRate;
	}

	public void roundTotalBytes() {
		// Works in tenths of megabits (MiB × 8 × 10). If the tenths digit is 6 to 9, it is raised
		// to 9 with the fraction kept, then converted back. For example, 1.575 MiB is 126 tenths,
		// digit 6, so it becomes 129 tenths, 12.9 megabits, about 1,690,829 bytes. Digits 0 to 5
		// leave totalBytes unchanged.
		float totalBits = totalBytes/1024/1024 * 8 * 10;
		int index = (int) totalBits % 10;
		if (index > 5) {
			totalBits = (totalBits - index + 9) / 10 * 1024 * 1024 / 8;
			totalBytes = totalBits;
		}
	}

	/**
	 * 将所有统计项重置为初始值
	 */
	public void reset() {
		this.currentRate = 0;
		this.averageRate = 0;
		this.peakRate = 0;
		this.totalBytes = 0;
	}
}
