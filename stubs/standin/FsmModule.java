// Stand-in for the field-strength meter module: socat makes a pty pair, the app opens one end (setting
// watermelon.serial.module) and this answers the frame protocol on the other end with the values a run or test
// gives it. A run gives them as -Dwatermelon.standin.fsm.<TTOO>=<TTOO>:<v>,<v>...;<TTOO>:... (command bytes in
// hex, then the reply frames: type/op bytes and values in physical units, sent as int32 x 1000; a frame with no
// values ends a stream). The sync frame (08 00) is answered with type 8 naming the last command's type.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FsmModule implements Runnable {
	private static final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	/** Every command frame the app sent, in order. */
	public static final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
	private static FsmModule running;
	private final String modulePath;
	private final String hostPath;
	private Process socat;
	private FileOutputStream out;
	private FileInputStream in;
	private int lastType;

	public FsmModule() {
		String dir = System.getProperty("java.io.tmpdir") + "/fsm-module-" + System.nanoTime();
		modulePath = dir + "-module";
		hostPath = dir + "-host";
		System.setProperty("watermelon.serial.module", hostPath);
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("watermelon.standin.fsm.")) {
				answer(key.substring("watermelon.standin.fsm.".length()), System.getProperty(key));
			}
		}
		try {
			openPair();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("socat pty pair", e);
		}
		running = this;
	}

	/** Starts the one stand-in of this process (socat and the answering thread) unless it runs already. */
	public static synchronized FsmModule start() {
		if (running == null) {
			Thread thread = new Thread(new FsmModule(), "fsm-module");
			thread.setDaemon(true);
			thread.start();
		}
		System.setProperty("watermelon.serial.module", running.hostPath);
		return running;
	}

	/** Replies to the command with these type/op bytes ("0500"): frames "TTOO:v,v,..." separated by ';'. */
	public static void answer(String command, String frames) {
		replies.put(command.toUpperCase(), frames);
	}

	private void openPair() throws IOException, InterruptedException {
		String host = hostPath;
		new File(host).delete();
		new File(modulePath).delete();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,ignoreeof,link=" + host,
				"pty,raw,echo=0,ignoreeof,link=" + modulePath).redirectErrorStream(true).start();
		final Process process = socat;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				process.destroy();
			}
		});
		for (int i = 0; i < 100 && !(new File(host).exists() && new File(modulePath).exists()); i++) {
			Thread.sleep(20);
		}
		RandomAccessFile file = new RandomAccessFile(modulePath, "rw");
		out = new FileOutputStream(file.getFD());
		in = new FileInputStream(file.getFD());
	}

	@Override
	public void run() {
		try {
			byte[] buffer = new byte[0];
			byte[] chunk = new byte[1024];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buffer = Arrays.copyOf(buffer, buffer.length + n);
				System.arraycopy(chunk, 0, buffer, buffer.length - n, n);
				int start;
				while ((start = indexOf(buffer, (byte) 0x7E)) >= 0 && buffer.length - start > 3
						&& buffer.length - start >= (buffer[start + 3] & 0xFF)) {
					byte[] frame = Arrays.copyOfRange(buffer, start, start + (buffer[start + 3] & 0xFF));
					buffer = Arrays.copyOfRange(buffer, start + frame.length, buffer.length);
					received.add(frame);
					reply(frame);
				}
			}
		} catch (IOException e) {
			// socat has ended
		}
	}

	private static int indexOf(byte[] data, byte b) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] == b) {
				return i;
			}
		}
		return -1;
	}

	private void reply(byte[] command) throws IOException {
		int type = command[4], op = command[5];
		if (type == 8) {
			send(8, 0, new int[]{lastType << 8});
			return;
		}
		lastType = type;
		String frames = replies.get(String.format("%02X%02X", type, op));
		if (frames == null) {
			return;
		}
		for (String frame : frames.split(";")) {
			String[] parts = frame.trim().split(":", -1);
			List<Integer> words = new ArrayList<Integer>();
			for (String v : parts[1].split(",")) {
				if (!v.trim().isEmpty()) {
					words.add((int) Math.round(Double.parseDouble(v.trim()) * 1000));
				}
			}
			int[] values = new int[words.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = words.get(i);
			}
			send(Integer.parseInt(parts[0].substring(0, 2), 16), Integer.parseInt(parts[0].substring(2, 4), 16), values);
		}
	}

	/** 7E 01 LENh LENl T O N [N x int32] CKh CKl 0D 0A, CK = -(sum of the bytes before it). */
	private synchronized void send(int type, int op, int[] words) throws IOException {
		int length = 11 + 4 * words.length;
		byte[] frame = new byte[length];
		frame[0] = 0x7E;
		frame[1] = 1;
		frame[2] = (byte) (length >> 8);
		frame[3] = (byte) length;
		frame[4] = (byte) type;
		frame[5] = (byte) op;
		frame[6] = (byte) words.length;
		for (int i = 0; i < words.length; i++) {
			for (int b = 0; b < 4; b++) {
				frame[7 + 4 * i + b] = (byte) (words[i] >> (24 - 8 * b));
			}
		}
		int sum = 0;
		for (int i = 0; i < length - 4; i++) {
			sum += frame[i] & 0xFF;
		}
		frame[length - 4] = (byte) (-sum >> 8);
		frame[length - 3] = (byte) -sum;
		frame[length - 2] = 0x0D;
		frame[length - 1] = 0x0A;
		out.write(frame);
		out.flush();
	}
}
