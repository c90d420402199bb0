package io.text.device.optical;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the platform optical power meter (850-1625 nm). While started it reports a reading
 * of the set wavelength every 200 ms. The power comes from the setting watermelon.standin.opm,
 * "-12.5" for every wavelength or "1310:-12.5,1550:-20" per wavelength; a wavelength not given
 * sees no light (-80 dBm). watermelon.standin.opm.range is the range (Min50 or Min70).
 */
public class PowerMeter {
	public interface OnPowerListener {
		void onPowerReceived(ChartView reading);
	}

	private static PowerMeter instance;
	private volatile boolean open;
	private volatile boolean started;
	private volatile Globals waveLength = Globals.WL1310nm;
	private volatile OnPowerListener listener;
	private volatile Thread reader;

	public static synchronized PowerMeter getInstance() {
		if (instance == null)
			instance = new PowerMeter();
		return instance;
	}

	public boolean isOpen() {
		return open;
	}

	public synchronized void open() throws IOException, TimeoutException {
		open = true;
	}

	public synchronized void close() throws TimeoutException, IOException {
		started = false;
		open = false;
	}

	public synchronized void uninit() {
		started = false;
		open = false;
		listener = null;
	}

	public synchronized void setWaveLength(Globals waveLength) throws IOException, TimeoutException {
		if (!open)
			throw new IllegalStateException("power meter not open");
		this.waveLength = waveLength;
	}

	public synchronized void start() throws IOException, TimeoutException {
		if (!open)
			throw new IllegalStateException("power meter not open");
		if (started)
			return;
		started = true;
		Thread thread = new Thread("PowerMeter") {
			@Override
			public void run() {
				while (started && reader == this) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
					OnPowerListener l = listener;
					if (started && reader == this && l != null)
						l.onPowerReceived(new ChartView(waveLength, dbm(waveLength)));
				}
			}
		};
		thread.setDaemon(true);
		reader = thread;
		thread.start();
	}

	public synchronized void stop() throws IOException, TimeoutException {
		started = false;
	}

	public void setOnPowerListener(OnPowerListener listener) {
		this.listener = listener;
	}

	public PonPresenter getRange() {
		return PonPresenter.valueOf(System.getProperty("watermelon.standin.opm.range", "Min50"));
	}

	private static double dbm(Globals waveLength) {
		for (String item : System.getProperty("watermelon.standin.opm", "").split(",")) {
			String[] kv = item.trim().split(":");
			if (kv.length == 1 && !kv[0].isEmpty())
				return Double.parseDouble(kv[0]);
			if (kv.length == 2 && Integer.parseInt(kv[0]) == waveLength.getNanometer())
				return Double.parseDouble(kv[1]);
		}
		return -80;
	}
}
