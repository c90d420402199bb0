package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dual-wavelength PON meter at the far end of its serial port (a socat pty pair;
 * the app end's path goes to the setting watermelon.serial.module unless set). It sends 10-byte frames
 * 00 range wave 00 00 adHigh adLow 00 00 00 every 25 ms, nine frames per reading in turn. Readings
 * come from set(), or at start from watermelon.standin.pon, e.g. "0:3:1000,1:2:2000"
 * (wave 0..4 = 1310,1490,1550,1270,1577 : range 1..4 : AD counts).
 */
public class PonMeter implements Runnable {
	private final Process socat;
	private final RandomAccessFile port;
	private final OutputStream out;
	private volatile List<int[]> readings = new ArrayList<int[]>();
	private volatile boolean closed;

	public PonMeter() {
		String path = System.getProperty("watermelon.serial.module");
		if (path == null) {
			path = new File(System.getProperty("java.io.tmpdir"), "watermelon-pon-" + System.nanoTime()).getPath();
			System.setProperty("watermelon.serial.module", path);
		}
		String devPath = path + "-dev";
		new File(path).delete();
		new File(devPath).delete();
		try {
			socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + path, "pty,raw,echo=0,link=" + devPath)
					.redirectErrorStream(true).start();
			for (int i = 0; i < 100 && !(new File(path).exists() && new File(devPath).exists()); i++)
				Thread.sleep(20);
			port = new RandomAccessFile(devPath, "rw");
			out = new FileOutputStream(port.getFD());
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("socat pty pair for " + path, e);
		}
		set(System.getProperty("watermelon.standin.pon", "0:3:1000,1:2:2000,2:2:2000"));
	}

	/** Replaces the readings sent, "wave:range:ad,...". */
	public void set(String spec) {
		List<int[]> list = new ArrayList<int[]>();
		for (String item : spec.split(",")) {
			String[] v = item.trim().split(":");
			if (v.length == 3)
				list.add(new int[]{Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])});
		}
		readings = list;
	}

	@Override
	public void run() {
		try {
			while (!closed) {
				for (int[] r : readings) {
					byte[] frame = {0, (byte) r[1], (byte) r[0], 0, 0, (byte) (r[2] >> 8), (byte) r[2], 0, 0, 0};
					for (int i = 0; i < 9 && !closed; i++) {
						out.write(frame);
						out.flush();
						Thread.sleep(25);
					}
				}
				Thread.sleep(25);
			}
		} catch (IOException | InterruptedException e) {
			if (!closed)
				e.printStackTrace();
		}
	}

	/** Starts run() on a daemon thread. */
	public PonMeter start() {
		Thread thread = new Thread(this, "PonMeter");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() {
		closed = true;
		try {
			port.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		socat.destroy();
	}
}
