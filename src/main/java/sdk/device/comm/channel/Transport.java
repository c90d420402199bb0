/*
 * Declares what a byte-level link offers: lifecycle calls (connect, setup, disconnect, close), raw
 * frame writes, reads bounded by a timeout, and adding or removing a ConnectionListener for its
 * events.
 */
package sdk.device.comm.channel;

import java.io.IOException;

/**
 * A byte link to a box (Bluetooth): frames out, frames in.
 */
public interface Transport {
	void connect() throws IOException;

	void setup() throws IOException;

	boolean isConnected();

	void disconnect();

	void close();

	void write(byte[] data) throws IOException;

	byte[] read(long timeoutMs) throws IOException, InterruptedException;

	void setListener(ConnectionListener listener);

	void removeListener(ConnectionListener listener);
}
