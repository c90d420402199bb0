/*
 * Static facade over one shared PonPresenter stored in a public field. start builds a new
 * presenter each time, replacing the field, and passes the listener to start4. Every other method
 * forwards to the current presenter and does nothing, or returns false, while none exists.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.support.newpon.PonPresenter;

/**
 * 双波长光功率计设备接口
 */
public class WavelengthDevice {

	public static PonPresenter device = null;

	/**
	 * 波长
	 */
	public enum Wavelength {
		Wave1310, //
		Wave1490, //
		Wave1550, //
		Wave1270, //
		Wave1577
	}

	/**
	 * 波长设备监听的接口定义。<br>
	 * 设备接口
	 */
	public interface WavelengthListener {
		void onStatus(String tilte, String msg, boolean success);

		void onReading(WavelengthReading reading);
	}

	/**
	 * 波长值
	 */
	public static class WavelengthReading {
		public Wavelength wavelength;
		public float dbmValue, mwValue;
		public String unit;

		@Override
		public String toString() {
			return "wavelength= " + wavelength + "\n" + "  dbmValue= "
					+ dbmValue + "\n" + "   mwValue= " + mwValue + "\n"
					+ "     wUnit= " + unit;
		}
	}

	public static void configureWavelength(Wavelength che, float val) {
		// Ignored until start has created a presenter.
		if (device != null)
			device.startCalibration(che, val);
	}

	/**
	 * 设置设备使能
	 * 
	 * @param isEn
	 *            使能状态
	 */
	public static void setEnabled(boolean isEn) {
		if (device != null)
			device.setLaserEnabled(isEn);
	}

	/**
	 * @return 返回波长运行状态
	 */
	public static boolean isRunning() {
		return device != null ? device.stop() : false;
	}

	/**
	 * 启动服务测量
	 * 
	 * @return 返回波长运行状态
	 */
	public static boolean start(WavelengthListener listener) {
		// Later static calls act on this newest presenter; one created before is no longer
		// reachable through this class.
		device = new PonPresenter();
		return device.start4(listener);
	}

	public static void stopDevice() {
		if (device != null)
			device.startMeasurement();
	}

	/**
	 * 检查波长设备是否链接
	 * 
	 * @return 连接返回true, 否则返回false
	 */
	public static boolean isLinked() {
		return device != null ? device.isDeviceReady() : false;
	}

	/**
	 * 检查波长设备是否繁忙
	 * 
	 * @return 繁忙返回true
	 */
	public static boolean isMeasuring() {
		return device != null ? device.isDeviceBusy() : false;
	}
}
