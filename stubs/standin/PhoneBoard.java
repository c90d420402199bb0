package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the telephone board on the phone serial port: answers each request AA c0 c1 p BB
 * with 55 r0 r1 00 0D (mode and hook requests with their first byte and AE, dial requests with
 * their own two bytes; the ringing ack gets no answer), and rings on ring()/ringEnd(). With the
 * setting watermelon.standin.phone=none it answers nothing.
 */
public class PhoneBoard extends SerialDevice {
	private volatile boolean silent = "none".equals(System.getProperty("watermelon.standin.phone"));
	private final List<String> requests = new ArrayList<String>();

	public PhoneBoard() {
		super("watermelon.serial.phone");
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** The requests so far, as hex pairs "c0c1" (e.g. "ef35" for dial 5). */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public void ring() throws IOException {
		send((byte) 0x55, (byte) 0xDD, (byte) 0xAD, (byte) 0, (byte) 0x0D);
	}

	public void ringEnd() throws IOException {
		send((byte) 0x55, (byte) 0xDE, (byte) 0xAD, (byte) 0, (byte) 0x0D);
	}

	@Override
	protected void onBytes(List<Byte> buffer) throws IOException {
		while (buffer.size() >= 5) {
			if ((buffer.get(0) & 0xff) != 0xAA || (buffer.get(4) & 0xff) != 0xBB) {
				buffer.remove(0);
				continue;
			}
			byte c0 = buffer.get(1), c1 = buffer.get(2);
			buffer.subList(0, 5).clear();
			synchronized (this) {
				requests.add(String.format("%02x%02x", c0 & 0xff, c1 & 0xff));
			}
			if (silent || (c0 & 0xff) == 0xDE)
				continue;
			send((byte) 0x55, c0, (c0 & 0xff) == 0xEF ? c1 : (byte) 0xAE, (byte) 0, (byte) 0x0D);
		}
	}
}
