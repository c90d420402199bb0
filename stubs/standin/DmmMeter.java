package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the multimeter on the DMM serial port: answers each 8-byte request
 * FF cmd 00 00 00 00 00 (cmd^FF) with FF mode status v0 v1 v2 00 00 (value low byte first).
 * Readings come from set(), or at start from the setting watermelon.standin.dmm, e.g.
 * "dc=08:12345,lr=09:0" (item=status:value, hex status); a silenced command gets no answer.
 */
public class DmmMeter extends SerialDevice {
	public static final int DC = 0x01, LR = 0x02, CP = 0x03, IS = 0x04, IF_CAN_EXIT = 0x05, END_AC = 0x21, END_LR = 0x22, AC = 0x31, ACTIVE = 0xFD;
	private static final String[] NAMES = {"dc", "lr", "cp", "is", "exit", "endac", "endlr", "ac", "active"};
	private static final int[] CMDS = {DC, LR, CP, IS, IF_CAN_EXIT, END_AC, END_LR, AC, ACTIVE};

	private final Map<Integer, int[]> replies = new HashMap<Integer, int[]>();
	private final List<Integer> requests = new ArrayList<Integer>();

	public DmmMeter() {
		super("watermelon.serial.dmm");
		set(DC, 0x08, 1500);
		set(AC, 0x06, 2500);
		set(LR, 0x00, 8700);
		set(CP, 0x00, 25000);
		set(IS, 0x00, 500000);
		set(IF_CAN_EXIT, 0x02, 0);
		set(END_AC, 0x00, 0);
		set(END_LR, 0x00, 0);
		set(ACTIVE, 0x00, 0);
		for (String item : System.getProperty("watermelon.standin.dmm", "").split(",")) {
			String[] kv = item.trim().split("[=:]");
			for (int i = 0; kv.length == 3 && i < NAMES.length; i++)
				if (NAMES[i].equals(kv[0]))
					set(CMDS[i], Integer.parseInt(kv[1], 16), Integer.parseInt(kv[2]));
		}
	}

	/** The answer to cmd: its reply mode with this status and 3-byte value. */
	public synchronized void set(int cmd, int status, int value) {
		replies.put(cmd, new int[]{mode(cmd), status, value});
	}

	/** Answers cmd with another mode byte (0xFB no function, 0xFC check error). */
	public synchronized void setError(int cmd, int mode) {
		replies.put(cmd, new int[]{mode, 0, 0});
	}

	public synchronized void silence(int cmd) {
		replies.remove(cmd);
	}

	/** The commands received so far. */
	public synchronized List<Integer> requests() {
		return new ArrayList<Integer>(requests);
	}

	private static int mode(int cmd) {
		if (cmd == AC)
			return 0x41;
		return cmd <= IF_CAN_EXIT ? cmd + 0x10 : cmd;
	}

	@Override
	protected void onBytes(List<Byte> buffer) throws IOException {
		while (buffer.size() >= 8) {
			if ((buffer.get(0) & 0xff) != 0xFF || ((buffer.get(1) ^ 0xFF) & 0xff) != (buffer.get(7) & 0xff)) {
				buffer.remove(0);
				continue;
			}
			int cmd = buffer.get(1) & 0xff;
			buffer.subList(0, 8).clear();
			int[] reply;
			synchronized (this) {
				requests.add(cmd);
				reply = replies.get(cmd);
			}
			if (reply != null)
				send((byte) 0xFF, (byte) reply[0], (byte) reply[1], (byte) reply[2], (byte) (reply[2] >> 8), (byte) (reply[2] >> 16), (byte) 0, (byte) 0);
		}
	}
}
