/*
 * Runs a loop that reads raw code bytes from the interface's driver device and wraps each read in
 * a BarcodeData for the current listener. It stops when interrupted.
 */
package app.scanner.base;

import com.ralvivan.support.openapi.BarcodeScanner;

/**
 * Reads codes from the scanner device and hands each to the interface's listener, until
 * interrupted.
 */
class ScanThread extends Thread {

	private final ScannerBase.ScannerInterface scanner;

	ScanThread(ScannerBase.ScannerInterface scanner) {
		this.scanner = scanner;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				// The interrupt flag is checked before each read. An InterruptedException ends run
				// quietly through the catch below.
				final byte[] bytes = scanner.driver.getDevice().read();
				// The listener is read into a local once per code, so the null check and the call
				// use the same reference.
				BarcodeScanner.BarcodeModel.BarcodeListener listener = scanner.listener;
				if (listener != null) {
					listener.onBarcode(new BarcodeScanner.BarcodeModel.BarcodeData() {
						@Override
						public byte[] getBytes() {
							return bytes;
						}
					});
				}
			}
		} catch (InterruptedException e) {
			// scanning stopped
		}
	}
}
