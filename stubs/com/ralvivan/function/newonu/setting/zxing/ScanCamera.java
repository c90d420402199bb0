package com.ralvivan.function.newonu.setting.zxing;

/**
 * Stand-in for the camera barcode decoder: the "scanned" label text is the system property
 * watermelon.scan.code (none by default, like a scan the user cancels).
 */
public final class ScanCamera {
	private ScanCamera() {
	}

	public static String decode() {
		return System.getProperty("watermelon.scan.code");
	}
}
