package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the serial device stand-ins: makes a pty pair with socat, gives the app end's path to the
 * app through a system property (unless one is set), and answers on the other end. run() serves
 * until close().
 */
public abstract class SerialDevice implements Runnable {
	private final String appPath;
	private final Process socat;
	private final RandomAccessFile port;
	private final OutputStream out;
	private volatile boolean closed;

	/** setting: the system property the app reads the port path from. */
	protected SerialDevice(String setting) {
		String path = System.getProperty(setting);
		if (path == null) {
			path = new File(System.getProperty("java.io.tmpdir"), "watermelon-" + getClass().getSimpleName() + "-" + System.nanoTime()).getPath();
			System.setProperty(setting, path);
		}
		appPath = path;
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
	}

	/** The path the app opens. */
	public String getPath() {
		return appPath;
	}

	/** Takes whole requests from the front of the buffer and answers them. */
	protected abstract void onBytes(List<Byte> buffer) throws IOException;

	protected synchronized void send(byte... bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	@Override
	public void run() {
		List<Byte> buffer = new ArrayList<Byte>();
		byte[] chunk = new byte[256];
		try {
			FileInputStream in = new FileInputStream(port.getFD());
			while (!closed) {
				if (in.available() <= 0) {
					Thread.sleep(5);
					continue;
				}
				int n = in.read(chunk);
				for (int i = 0; i < n; i++)
					buffer.add(chunk[i]);
				onBytes(buffer);
			}
		} catch (IOException | InterruptedException e) {
			if (!closed)
				e.printStackTrace();
		}
	}

	protected boolean isClosed() {
		return closed;
	}

	/** Starts run() on a daemon thread. */
	public void start() {
		Thread thread = new Thread(this, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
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
