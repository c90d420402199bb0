package app.scanner.base;

import com.ralvivan.support.openapi.BarcodeScanner;

/**
 * Stand-in for the barcode scanner's driver: it holds the one scanner device.
 */
public final class ScannerDriver {

	private static ScannerDriver instance;

	private final ScannerDevice device;

	private ScannerDriver(BarcodeScanner.ScannerModelType model) {
		device = new ScannerDevice(model == null ? BarcodeScanner.ScannerModelType.ScannerModelDefault : model);
	}

	public static synchronized ScannerDriver getInstance(BarcodeScanner.ScannerModelType model) {
		if (instance == null) {
			instance = new ScannerDriver(model);
		}
		return instance;
	}

	public ScannerDevice getDevice() {
		return device;
	}
}
