package app.scanner.base;

import com.ralvivan.support.openapi.BarcodeScanner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the barcode scanner device. Each trigger (resumeScan) reads the code set in the
 * system property {@code watermelon.barcode}, sent as the scanner does with CR LF at its end;
 * without the property nothing is in front of the scanner and nothing is read.
 */
public final class ScannerDevice {

	public enum State {
		Closed, Inited
	}

	private final BarcodeScanner.ScannerModelType model;
	private final BlockingQueue<byte[]> reads = new LinkedBlockingQueue<byte[]>();
	private volatile State state = State.Closed;

	ScannerDevice(BarcodeScanner.ScannerModelType model) {
		this.model = model;
	}

	public BarcodeScanner.ScannerModelType getModel() {
		return model;
	}

	public State getState() {
		return state;
	}

	public boolean startScan() {
		state = State.Inited;
		return true;
	}

	public void resumeScan() {
		String code = System.getProperty("watermelon.barcode");
		if (code != null) {
			reads.add((code + "\r\n").getBytes());
		}
	}

	public void stopScan() {
		reads.clear();
	}

	public void cleanup() {
		reads.clear();
		state = State.Closed;
	}

	/** Waits for the next code read. */
	public byte[] read() throws InterruptedException {
		return reads.take();
	}
}
