// Stand-in for the field-strength meter module: socat makes a pty pair, the app opens one end (setting
// watermelon.serial.module) and this answers the frame protocol on the other end. Each reply is built from the
// command: the frequency it asks, the points across the start-end it asks, or the channels it lists, each with
// the readings a run gives for that command code: -Dwatermelon.standin.fsm.<TTOO>=<v>,<v>...;<v>,... (command
// bytes in hex, then records of readings in physical units, sent as int32 x 1000; the records are used in turn,
// one per repeat of a measurement or one per point or channel of a list). A measurement (03 10, 03 21, 03 22,
// 06 xx, 01 00, 02 00) repeats every 200 ms until the next command; a list (05 00, 04 00, 07 xx) ends with an
// empty frame. The sync frame (08 00) stops a measurement and is answered with type 8 naming the last command's type.
// A voltage reading (02 00) is DC unless its record says the line carries AC: -Dwatermelon.standin.fsm.0200=ac:221.5;ac:218.5.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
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
	private List<int[]> measurement;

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

	/** Answers the command with these type/op bytes ("0500") with these readings: records "v,v,..." separated by ';'. */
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
		Thread measuring = new Thread(this::measure, "fsm-module-measure");
		measuring.setDaemon(true);
		measuring.start();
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
		int[] w = new int[command[6] & 0xFF];
		for (int i = 0; i < w.length; i++) {
			w[i] = ByteBuffer.wrap(command, 7 + 4 * i, 4).getInt();
		}
		synchronized (this) {
			measurement = null;
			if (type == 8) {
				send(8, 0, new int[]{lastType << 8});
				return;
			}
			lastType = type;
		}
		String given = replies.get(String.format("%02X%02X", type, op));
		if (given == null) {
			return;
		}
		String[] records = given.split(";");
		List<int[]> frames = new ArrayList<int[]>();
		List<Integer> words = new ArrayList<Integer>();
		switch (type << 8 | op) {
		case 0x0310: // frequency
		case 0x0321: // analog channel: video carrier, sound carrier
		case 0x0322: // digital channel: centre, ...
		case 0x0600: // modulation, bandwidth, symbol rate, centre
		case 0x0610:
		case 0x0200: // voltage, no frequency
			for (String record : records) {
				if (type == 3) {
					words.add(w[0]);
				} else if (type == 6) {
					words.add(w[3]);
				}
				// a voltage record "ac:v" is a reading of an AC line, answered with op 2; a plain one is DC (op 1)
				boolean ac = record.trim().startsWith("ac:");
				add(words, ac ? record.trim().substring(3) : record);
				frames.add(frame(type, type == 6 ? 0x10 : type == 2 ? (ac ? 2 : 1) : op, words));
			}
			break;
		case 0x0100: // slope: (2000 analog or 1000 digital, frequency) per channel
			for (int i = 0; i + 1 < w.length; i += 2) {
				words.add(w[i] == 1000 ? 1000 : 0);
				words.add(w[i + 1]);
				add(words, records[i / 2 % records.length]);
			}
			frames.add(frame(1, 1, words));
			break;
		case 0x0500: { // spectrum: start, end, points
			int points = Math.max(2, w[2] / 1000);
			for (int i = 0; i < points; i++) {
				words.add(w[0] + (int) ((long) (w[1] - w[0]) * i / (points - 1)));
				add(words, records[i % records.length]);
				if (words.size() > 125 || i == points - 1) {
					frames.add(frame(5, 1, words));
				}
			}
			break;
		}
		case 0x0400: // channel scan: image-sound spacing, channel spacing, runs, first and last image frequency of each run
			channels(frames, 4, 0, w, 1, 3, 1, records);
			break;
		case 0x0703: // user table: channel spacing, runs, first and last frequency of each run
			channels(frames, 7, 3, w, 0, 2, 1, records);
			break;
		case 0x0702: // digital table: rate, channel spacing, baseline, runs, first and last centre of each run
			channels(frames, 7, 2, w, 1, 4, 1, records);
			break;
		case 0x0701: // mixed table: ..., first centre and image, last centre and image of each run; records: type, level
			channels(frames, 7, 1, w, 1, 4, 2, records);
			break;
		default:
			return;
		}
		if (type == 4 || type == 5 || type == 7) {
			frames.add(frame(type, op, words));
			for (int[] frame : frames) {
				send(frame[0], frame[1], Arrays.copyOfRange(frame, 2, frame.length));
			}
		} else {
			synchronized (this) {
				measurement = frames;
			}
		}
	}

	/** Channels stepping the spacing w[spacing] from each run's first to last frequency; the runs start at w[from]. */
	private static void channels(List<int[]> frames, int type, int op, int[] w, int spacing, int from, int stride,
			String[] records) {
		List<Integer> words = new ArrayList<Integer>();
		int n = 0;
		for (int i = from; i + 2 * stride - 1 < w.length; i += 2 * stride) {
			for (int k = 0; w[i + stride - 1] + k * w[spacing] <= w[i + 2 * stride - 1]; k++) {
				String record = records[n++ % records.length];
				// a mixed table's record is type, level: a digital channel (1) answers at its centre, an analog one at its image
				boolean centre = op == 1 && Double.parseDouble(record.split(",")[0].trim()) == 1;
				words.add(w[centre ? i : i + stride - 1] + k * w[spacing]);
				add(words, record);
				if (words.size() > 118) {
					frames.add(frame(type, op, words));
				}
			}
		}
		if (!words.isEmpty()) {
			frames.add(frame(type, op, words));
		}
	}

	/** {type, op, words...}; empties words. */
	private static int[] frame(int type, int op, List<Integer> words) {
		int[] frame = new int[2 + words.size()];
		frame[0] = type;
		frame[1] = op;
		for (int i = 0; i < words.size(); i++) {
			frame[2 + i] = words.get(i);
		}
		words.clear();
		return frame;
	}

	private static void add(List<Integer> words, String record) {
		for (String v : record.split(",")) {
			if (!v.trim().isEmpty()) {
				words.add((int) Math.round(Double.parseDouble(v.trim()) * 1000));
			}
		}
	}

	/** Repeats the measurement's frames in turn, one every 200 ms, until a command replaces or stops it. */
	private void measure() {
		for (int n = 0; ; n++) {
			try {
				Thread.sleep(200);
				synchronized (this) {
					if (measurement != null) {
						int[] frame = measurement.get(n % measurement.size());
						send(frame[0], frame[1], Arrays.copyOfRange(frame, 2, frame.length));
					}
				}
			} catch (InterruptedException | IOException e) {
				return;
			}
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
