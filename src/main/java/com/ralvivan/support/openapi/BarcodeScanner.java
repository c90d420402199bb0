/*
 * Wraps a platform scanner backend in one shared instance and routes decoded barcodes from the
 * backend's BarcodeModel to the caller. The backend only knows proxyListener, which hands each
 * barcode to either the pending one-shot listener of scanBarcode or the persistent listener from
 * setListener. Instances come only from the synchronized factories, which return null when SdkInfo
 * reports no support. The model object is fetched once from the backend and cached. scanBarcode
 * runs a full cycle: start, wait up to three seconds for a barcode, turn it into text, then stop
 * and clean up.
 */
package com.ralvivan.support.openapi;

import app.scanner.base.ScannerBase;
import com.ralvivan.support.util.HexUtil;
import com.ralvivan.support.util.Logger;
import io.text.device.control.Contract;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 条码扫描功能
 */
public final class BarcodeScanner {

	private static String TAG = "StBarcodeScanner";

	private static BarcodeScanner instance = null;
	private final ScannerBase backend;
	/**
	 * The one-shot listener takes precedence, and the persistent one gets a barcode only when no
	 * one-shot is pending. With neither set, the barcode is just logged when logging is on.
	 */
	private final BarcodeModel.BarcodeListener proxyListener = new BarcodeModel.BarcodeListener() {

		@Override
		public void onBarcode(final BarcodeModel.BarcodeData barcode) {
			if (Logger.isEnabled()) {
				Logger.e(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:" + barcode);
			}

			// Read once into a local so the check and the call use the same object even if the
			// field is cleared meanwhile, as the one-shot listener does to itself.
			BarcodeModel.BarcodeListener tmpLis = oneShotListener;
			if (tmpLis != null) {
				if (Logger.isEnabled()) {
					Logger.e(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:ScanOnce" + barcode);
				}
				tmpLis.onBarcode(barcode);
			} else {
				tmpLis = listener;
				if (tmpLis != null) {
					if (Logger.isEnabled()) {
						Logger.e(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:Lisener" + barcode);
					}
					tmpLis.onBarcode(barcode);
				}
			}
		}
	};
	/**
	 * startScanning resets this to null, so setListener has to be called after it.
	 */
	private BarcodeModel.BarcodeListener listener = null;
	/**
	 * Set by scanBarcode and cleared by itself once it receives a barcode.
	 */
	private BarcodeModel.BarcodeListener oneShotListener = null;

	private BarcodeScanner(ScannerModelType type) {
		backend = ScannerBase.getInstance(type);
	}

	/**
	 * Caches the first object getModel obtains; later calls must ask for a compatible class.
	 */
	private Object cachedModel;

	/**
	 * Binary to String
	 *
	 * @param bytes
	 * @return the decoded string, NULL if the bytes is NULL or empty
	 */
	private static String bytesToString(byte[] bytes) {
		// Null and empty input both yield null, which scanBarcode reports as no result.
		if (bytes == null) {
			return null;
		}
		if (bytes.length == 0) {
			return null;
		}
		String tmp = new String(bytes);
		String newLine = "";
		// "\r\n" is tested before "\n"; otherwise "ABC\r\n" would be cut at the "\n" and keep its
		// "\r".
		if (tmp.endsWith("\r\n")) {
			newLine = "\r\n";
		} else if (tmp.endsWith("\r")) {
			newLine = "\r";
		} else if (tmp.endsWith("\n")) {
			newLine = "\n";
		} else {
			newLine = null;
		}
		if (newLine != null) {
			// At most one trailing break goes: "A\n\n" becomes "A\n".
			tmp = tmp.substring(0, tmp.lastIndexOf(newLine));
		}
		return tmp;
	}

	/**
	 * 获取默认模式实例化对象
	 *
	 * @return 默认扫描模式实例化对象
	 */
	public synchronized static BarcodeScanner getDefaultInstance() {
		if (!SdkInfo.isAvailable()) {
			return null;
		}
		if (instance == null) {
			instance = new BarcodeScanner(null);
		}
		return instance;
	}

	/**
	 * 获取指定扫描模式实例化对象
	 *
	 * @param type
	 *            扫描模式类型
	 *
	 * @return 指定扫描模式实例化对象
	 *
	 * @exception IllegalArgumentException
	 *                Null parameter will cause this.
	 */
	public synchronized static BarcodeScanner getInstance(ScannerModelType type) {
		if (!SdkInfo.isAvailable()) {
			return null;
		}
		if (type == null) {
			throw new IllegalArgumentException("parameter is null");
		}
		if (instance == null) {
			instance = new BarcodeScanner(type);
		}

		// The singleton is fixed to the first type; asking for another one afterwards throws
		// instead of building a second scanner.
		if (type != instance.getModelType()) {
			throw new IllegalArgumentException();
		}

		return instance;
	}

	private BarcodeModel getServerConfig() {
		return getModel(BarcodeModel.class);
	}

	public ScannerModelType getModelType() {
		return backend.getModel();
	}

	@SuppressWarnings("unchecked")
	public final <T> T getModel(Class<T> clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException();
		}
		// The first class asked for decides the cache: after getModel(BarcodeModel.class),
		// getModel(String.class) throws IllegalArgumentException. A null from the backend leaves
		// the cache empty, so the next call asks again.
		Object tmp = cachedModel;
		if (tmp == null) {
			T tmpiner = (T) backend.getInterfaceAs(clazz);
			cachedModel = tmpiner;
			return tmpiner;
		} else if (clazz.isInstance(tmp)) {
			return clazz.cast(cachedModel);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * 设置条码监听对象
	 *
	 * @param listener
	 *            监听对象
	 */
	public synchronized void setListener(BarcodeModel.BarcodeListener listener) {
		this.listener = listener;
	}

	/**
	 * 启动条码扫描
	 *
	 * @return true, 启动成功, false, 启动失败
	 * @throws InterruptedException
	 */
	public synchronized boolean startScanning() throws InterruptedException {
		// Clears the persistent listener, then installs the proxy before starting the backend.
		listener = null;
		getServerConfig().setListener(this.proxyListener);
		return getServerConfig().startScan();
	}

	/**
	 * 检查是否初始化完成
	 *
	 * @return true, 已初始化, false, 未初始化
	 */
	public synchronized boolean isInitialized() {
		return getServerConfig().isReady();
	}

	/**
	 * 扫描单个条码
	 *
	 * @return String 返回扫描到的条码值
	 * @throws InterruptedException
	 */
	public synchronized String scanBarcode() throws InterruptedException {
		if (getServerConfig().isReady()) {
			throw new IllegalStateException("this method must be called when the device is not inited");
		}

		if (!startScanning()) {
			return null;
		}
		// Holds the first barcode's bytes and is also the monitor the caller waits on.
		final AtomicReference<byte[]> holder = new AtomicReference<byte[]>();
		oneShotListener = new BarcodeModel.BarcodeListener() {
			@Override
			public void onBarcode(BarcodeModel.BarcodeData barcode) {
				if (Logger.isEnabled()) {
					Logger.e(TAG, "BsmUnknownOnNewBarcodeScannedListenerScanOnce " + barcode);
				}
				if (holder.get() != null) {
					return;
				}
				// The bytes are set and notified under the holder lock, and the waiter checks
				// under the same lock, so a barcode arriving before the wait starts is not missed.
				synchronized (holder) {
					holder.set(barcode.getBytes());
					holder.notifyAll();
				}
				oneShotListener = null;
			}
		};
		// Resumed only after the one-shot listener is installed, so the first barcode reaches it.
		getServerConfig().resumeScan();
		try {
			byte[] tmp = null;
			synchronized (holder) {
				tmp = holder.get();
				if (tmp == null) {
					// Waits at most 3000 ms; if nothing arrives tmp stays null and the method
					// returns null.
					holder.wait(3000);
					tmp = holder.get();
				}
			}
			if (Logger.isEnabled()) {
				Logger.e(TAG, "scan out " + HexUtil.toHex(tmp));
			}
			String ret = bytesToString(tmp);
			// Contract.play runs only when a barcode produced non-null text.
			if (ret != null) {
				Contract.getInstance().play();
			}
			if (Logger.isEnabled()) {
				Logger.e(TAG, "scan :ret: " + ret);
			}
			return ret;
		} catch (InterruptedException iex) {
			throw new InterruptedException();
		} finally {
			// Runs on every exit, including timeout and interruption, so each call ends with the
			// scanner stopped and cleaned up.
			stopScanning();
			disableScanning();
		}
	}

	/**
	 * 终止条码扫描
	 */
	public synchronized void stopScanning() {
		getServerConfig().stopScan();
	}

	/**
	 * 使能条码扫描功能
	 */
	public synchronized void enableScanning() {
		getServerConfig().resumeScan();
	}

	/**
	 * 禁用条码扫描功能
	 */
	public synchronized void disableScanning() {
		getServerConfig().cleanup();
	}

	/**
	 * 条码监听接口定义。 <br>
	 * 条码接口
	 */
	public static abstract class BarcodeModel {
		public static abstract class BarcodeData {
			public abstract byte[] getBytes();

			@Override
			public String toString() {
				return "BsmUnknownBarcode:" + "  barcodeBytes:" + HexUtil.toHexString(getBytes());
			}
		}

		public static abstract class BarcodeListener {
			public abstract void onBarcode(final BarcodeData barcode);
		}

		/**
		 * 设置条码监听对象
		 *
		 * @param listener
		 *            监听对象
		 */
		public abstract void setListener(BarcodeListener listener);

		/**
		 * 启动条码扫描功能
		 *
		 * @return true, 启动成功, false, 启动失败
		 * @throws InterruptedException
		 */
		public abstract boolean startScan() throws InterruptedException;

		/**
		 * 检查条码扫描功能是否启动
		 *
		 * @return true, 启动, false未启动
		 */
		public abstract boolean isReady();

		/**
		 * 终止条码扫描
		 */
		public abstract boolean stopScan();

		/**
		 * 使能条码扫描功能
		 */
		public abstract boolean resumeScan();

		/**
		 * 注销条码扫描功能
		 */
		public abstract void cleanup();

		/**
		 * 格式化条码
		 *
		 * @param bytes
		 *            条码字节流
		 *
		 * @return 格式化之后的条码值
		 */
		protected static BarcodeData wrapBarcode(byte[] bytes) {
			// No copy is made: getBytes hands back the very array passed in.
			final byte[] bts = bytes;
			return new BarcodeData() {

				@Override
				public byte[] getBytes() {
					return bts;
				}
			};
		}
	}

	/**
	 * 扫描设备类型
	 */
	public enum ScannerModelType {
		/**
		 * default ScannerModel
		 */
		ScannerModelDefault,
	}

	/**
	 * 扫描操作
	 */
	public static abstract class ScannerModel {
		/**
		 * 处理扫描到的条码数据
		 */
		public static abstract class ScanResult {
			public abstract byte[] getBarcodeBytes();

			public abstract byte[] getRawData();

			public abstract boolean isValid();
		}

		/**
		 * 设置扫描结果回调函数
		 */
		public static abstract class ScanCallbackHolder {

			/**
			 * 设置扫描结果监听接口
			 *
			 * @param barcode
			 *            条码数据
			 */
			public abstract void addScanResultListener(ScanResult barcode);
		}

		public abstract void reset();

		/**
		 * 检查条码扫描功能是否链接
		 *
		 * @return true,已链接, false,未链接
		 */
		public abstract boolean isConnected();

		/**
		 * 配置条码扫描功能
		 */
		@Deprecated
		public abstract boolean configure(int c0, int c1);

		public abstract Boolean getReady();

		/**
		 * 注册扫描回调函数
		 */
		public abstract void registerScanCallback(ScanCallbackHolder callback);

		public abstract boolean isScanning();

		public abstract boolean isBusy();

	}
}
