package app.scanner.base;

import com.ralvivan.support.openapi.BarcodeScanner;
import com.ralvivan.support.util.Logger;

/**
 * Process-wide singleton: it owns one ScannerDriver and hands out a single cached interface
 * object.
 */
public class ScannerBase {

	private static final String TAG = "StScannerBase";

	//////////////////////////////////////////////////////////////////////
	//								singleton							//
	//////////////////////////////////////////////////////////////////////
	private final ScannerDriver driver;

	private ScannerBase(BarcodeScanner.ScannerModelType barcodeModel) {
		this.driver = ScannerDriver.getInstance(barcodeModel);
	}

	private static ScannerBase instance;

	/**
	 * Only the first call's model is used; later calls return the existing instance and ignore
	 * barcodeModel.
	 */
	public static synchronized ScannerBase getInstance(BarcodeScanner.ScannerModelType barcodeModel) {
		if (instance == null) {
			instance = new ScannerBase(barcodeModel);
		}
		return instance;
	}

	//////////////////////////////////////////////////////////////////////
	//								functions							//
	//////////////////////////////////////////////////////////////////////

	public BarcodeScanner.ScannerModelType getModel() {
		return driver.getDevice().getModel();
	}

	/**
	 * just single object.
	 */
	private Object cachedInterface;

	/**
	 * Returns the requested object as interface type.
	 * <p>
	 * Note that not all interfaces are compatible with each other or with specific model. User must check the device model and call the interface
	 * accordingly.
	 * 
	 * @param intf specify the interface type
	 * @return the interface specified
	 * @throws IllegalArgumentException to create one if unsupported {@code intf}
	 */
	@SuppressWarnings("unchecked")
	public final <T> T getInterfaceAs(Class<T> intf) {

		/*************** preparations ***************/
		/** check for invalid param */
		if (null == intf) {
			/* null param passed in */
			throw new IllegalArgumentException();
		}
		Object resultObj = null;
		Object curObj = null;
		// Once an object is cached it is never rebuilt; a request for another type succeeds only
		// if the cached object is an instance of it.
		if (null == (curObj = cachedInterface)) {
			/************ check support list ***********/
			if (intf.equals(BarcodeScanner.BarcodeModel.class)) {
				// Only ScannerModelDefault is supported; other models throw before anything is
				// cached, so a later call tries again.
				switch (this.driver.getDevice().getModel()) {
				case ScannerModelDefault:
					curObj = intf.cast(new ScannerInterface(this.driver));
					break;
				default:
					/* current model is not supported */
					throw new IllegalArgumentException();
				}
			} else {
				/* must implement the interface support list above */
				if (Logger.isDebug())
					Logger.debug(TAG, "getBarcodeScannerInterfaceAs:" + intf.getName());
				throw new IllegalArgumentException("current");
			}
			/* cache the work process for one object */
			this.cachedInterface = curObj;
		} else {
			/************* checking cache **************/
			if (!intf.isInstance(curObj)) {
				/* the cached object is not compatible with interface */
				throw new IllegalArgumentException();
			}
		}
		/*************** invoking *****************/
		/* perform further action */
		resultObj = intf.cast(curObj);

		/*************** release ********************/
		return (T) resultObj;
	}

	//////////////////////////////////////////////////////////////////////
	//							Barcode Interface						//
	//////////////////////////////////////////////////////////////////////
	final class ScannerInterface extends BarcodeScanner.BarcodeModel {
		final ScannerDriver driver;
		private Thread scanThread;

		private ScannerInterface(ScannerDriver scannerDriver) {
			this.driver = scannerDriver;
		}

		@Override
		public void setListener(BarcodeScanner.BarcodeModel.BarcodeListener barcodeListener) {
			listener = barcodeListener;
		}

		@Override
		public boolean startScan() throws InterruptedException {
			boolean execution;

			if (Thread.currentThread().isInterrupted())
				throw new InterruptedException();

			// The device must start first; on failure the old read thread is left running and no
			// new one is created.
			if (false == (execution = this.driver.getDevice().startScan()))
				return false;

			Thread readThreadInterrupted = this.scanThread;

			// Interrupt and join the previous thread so at most one ScanThread from this object
			// runs at a time.
			if (null != readThreadInterrupted && readThreadInterrupted.isAlive()) {
				/** interupting the currently running thread */
				readThreadInterrupted.interrupt();
				try {
					readThreadInterrupted.join();
				} catch (InterruptedException ex) {
					if (Logger.isDebug())
						ex.printStackTrace();
					// An interrupt while joining is rethrown, and the new thread is not started.
					throw new InterruptedException();
				}
			}
			/** run the new work */
			this.scanThread = new ScanThread(this);
			this.scanThread.start();

			return execution;
		}

		/* (non-Javadoc)
		 * @see com.ralvivan.support.openapi.BarcodeScanner.BarcodeModel#isReady() */
		@Override
		public boolean isReady() {
			return ScannerDevice.State.Inited == this.driver.getDevice().getState();
		}

		BarcodeScanner.BarcodeModel.BarcodeListener listener;

		@Override
		public boolean stopScan() {
			// Requires device state Inited and throws instead of returning false.
			if (!isReady())
				throw new IllegalStateException();

			this.driver.getDevice().stopScan();

			return true;
		}

		@Override
		public boolean resumeScan() {
			if (!isReady())
				throw new IllegalStateException();

			this.driver.getDevice().resumeScan();

			return true;
		}

		@Override
		public void cleanup() {
			// Interrupts without joining, so the thread may still be running when the device
			// cleanup runs.
			if (null != this.scanThread)
				this.scanThread.interrupt();

			this.driver.getDevice().cleanup();
		}

	}
}
