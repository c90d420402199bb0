/*
 * Lazily created singleton around a ChartView from ChartFactory, with a static connected flag set
 * by connect. Each read and measure call returns null unless the device exists and connect last
 * returned true; isIdle and isOff report true in that state. When connected, close closes the
 * device and drops both the device and the singleton, so the next getInstance builds a fresh
 * manager with a new device.
 */
package com.ralvivan.support.openapi;

import io.text.core.meter.ChartFactory;
import io.text.core.meter.ChartView;

/**
 * 万用表管理
 */
public class MultimeterManager {
	public static class MeasureResult {
		/**
		 * 量程类型
		 */
		public MeasureType type;
		/**
		 * 测量状态
		 */
		public MeasureState state;
		/**
		 * 测量值
		 */
		public double value;
		/**
		 * 单位
		 */
		public String unit;
		/**
		 * 异常信息
		 */
		public String abnormalInfo;

		@Override
		public String toString() {
			return "DmmResult=\n{\n" + //
					"  type=" + type + ", \n" + //
					"  state=" + state + ", \n" + //
					"  value=" + value + ", \n" + //
					"  unit='" + unit + "', \n" + //
					"  abnoralInfo='" + abnormalInfo + "'\n" + //
					"}";
		}
	}

	public enum MeasureType {
		dc, //
		ac, //
		cp, //
		is, //
		lr, //
		j100lr, //
		j600lr, //
		j1000lr, //
		j2000lr, //
		j5600lr, //
		j10000lr, //
		j20000lr //
	}

	public enum MeasureState {
		normal,
		abnormal
	}

	public static boolean connected = false;
	public static MultimeterManager instance = null;
	/**
	 * Created when the manager is constructed; close sets it to null, after which the guards below
	 * return null or true.
	 */
	private ChartView device = ChartFactory.create();

	private MultimeterManager() {
	}

	public static MultimeterManager getInstance() {

		if (instance == null) {
			instance = new MultimeterManager();
		}
		return instance;
	}

	public MeasureResult measure(int type) {
		// For example, before connect, or after connect returned false, measure(type) returns null
		// without touching the device.
		if ((device == null) || (!connected)) {
			return null;
		}
		return device.measure(type);
	}

	public boolean isLoaded() {
		return device.isLoaded();
	}

	public MeasureResult readDc() {
		if ((device == null) || (!connected)) {
			return null;
		}
		return device.readDc();
	}

	public MeasureResult readAc() {
		if ((device == null) || (!connected)) {
			return null;
		}
		return device.readAc();
	}

	public MeasureResult readLr() {
		if ((device == null) || (!connected)) {
			return null;
		}
		return device.readLr();
	}

	public boolean connect() {
		connected = device.connect();
		return connected;
	}

	public MeasureResult readIs() {
		if ((device == null) || (!connected)) {
			return null;
		}
		return device.readIs();
	}

	public MeasureResult readCp() {
		if ((device == null) || (!connected)) {
			return null;
		}

		return device.readCp();
	}

	public boolean close() {
		if ((device == null) || (!connected)) {
			// With nothing to close, the flag is cleared and true is returned, leaving the
			// singleton in place.
			connected = false;
			return true;
		}

		boolean success = device.close();
		device = null;
		instance = null;

		return success;
	}

	public boolean isIdle() {
		if ((device == null) || (!connected)) {
			return true;
		}

		return device.isIdle();
	}

	public boolean isOff() {
		if ((device == null) || (!connected)) {
			return true;
		}

		return device.isOff();
	}
}
