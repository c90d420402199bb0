package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dual-wavelength PON meter at the far end of its serial port (a socat pty pair;
 * the app end's path goes to the setting watermelon.serial.module unless set). It sends 10-byte frames
 * 00 range wave 00 00 adHigh adLow 00 00 00 every 25 ms, nine frames per reading in turn. Readings
 * come from set(), or at start from watermelon.standin.pon, e.g. "0:3:1000,1:2:2000"
 * (wave 0..4 = 1310,1490,1550,1270,1577 : range 1..4 : AD counts).
 */
public class PonMeter extends SerialDevice {
	private volatile List<int[]> readings = new ArrayList<int[]>();

	public PonMeter() {
		super("watermelon.serial.module");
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

	/** The meter sends on its own and reads nothing. */
	@Override
	protected void onBytes(List<Byte> buffer) {
		buffer.clear();
	}

	@Override
	public void run() {
		try {
			while (!isClosed()) {
				for (int[] r : readings) {
					byte[] frame = {0, (byte) r[1], (byte) r[0], 0, 0, (byte) (r[2] >> 8), (byte) r[2], 0, 0, 0};
					for (int i = 0; i < 9 && !isClosed(); i++) {
						send(frame);
						Thread.sleep(25);
					}
				}
				Thread.sleep(25);
			}
		} catch (IOException | InterruptedException e) {
			if (!isClosed())
				e.printStackTrace();
		}
	}
}
