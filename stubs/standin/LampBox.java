package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cable-sequence lamp box on the analyser's serial port: answers the probe
 * AA DD DC AA*8 BB with 55 00 DC 0D (device type), then DC 01 n 0D for each lamp n it lights, in
 * the order given by set() or the setting watermelon.standin.lamps ("1,2,3,...";
 * "none" = no answer).
 */
public class LampBox extends SerialDevice {
	private volatile int[] lamps = {1, 2, 3, 4, 5, 6, 7, 8};
	private volatile boolean silent;
	private volatile int probes;

	public LampBox() {
		super("watermelon.serial.module");
		String given = System.getProperty("watermelon.standin.lamps");
		if ("none".equals(given))
			silent = true;
		else if (given != null)
			set(given);
	}

	/** The lamps to light, comma-separated, or "none" to leave the probe unanswered. */
	public void set(String order) {
		silent = "none".equals(order);
		if (silent)
			return;
		String[] items = order.split(",");
		int[] result = new int[items.length];
		for (int i = 0; i < items.length; i++)
			result[i] = Integer.parseInt(items[i].trim());
		lamps = result;
	}

	public int probes() {
		return probes;
	}

	@Override
	protected void onBytes(List<Byte> buffer) throws IOException {
		while (buffer.size() >= 12) {
			if ((buffer.get(0) & 0xff) != 0xAA || (buffer.get(1) & 0xff) != 0xDD || (buffer.get(11) & 0xff) != 0xBB) {
				buffer.remove(0);
				continue;
			}
			buffer.subList(0, 12).clear();
			probes++;
			if (silent)
				continue;
			List<byte[]> frames = new ArrayList<byte[]>();
			frames.add(new byte[]{0x55, 0x00, (byte) 0xDC, 0x0D});
			for (int lamp : lamps)
				frames.add(new byte[]{(byte) 0xDC, 0x01, (byte) lamp, 0x0D});
			for (byte[] frame : frames) {
				send(frame);
				try {
					Thread.sleep(120);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
