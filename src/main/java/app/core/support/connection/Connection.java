/*
 * The contract the ONU link code works against: setup prepares the network, connect opens a
 * session, send and receive exchange lines, and disconnect, release or close end it. Listeners
 * follow the session's events.
 */
package app.core.support.connection;

import app.device.core.onu.link.channel.CommandTransport;
import sdk.device.comm.channel.ConnectionListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A line-oriented connection to a device: send a command, read the reply.
 */
public interface Connection extends CommandTransport {
	void setup() throws IOException;

	void connect() throws IOException;

	boolean isConnected();

	boolean isNetworkReady();

	void disconnect();

	void release();

	/** Disconnects and drops the session. */
	void close();

	void send(String msg) throws IOException;

	String receive(long timeout, String... ends) throws IOException, InterruptedException;

	void setIdleTimeout(TimeUnit unit, long timeout);

	void setCheckIdle(boolean checkIdle);

	void setListener(ConnectionListener listener);

	void removeListener(ConnectionListener listener);
}
