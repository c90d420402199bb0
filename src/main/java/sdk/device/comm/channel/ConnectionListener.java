/*
 * Declares the callbacks a connection reports: lifecycle changes, each message received or sent,
 * and errors.
 */
package sdk.device.comm.channel;

/**
 * Events of a device connection.
 */
public interface ConnectionListener {
	void onIdle();

	void onCreated();

	void onOpened();

	void onClosed();

	void onMessage(Object message);

	void onSent(Object message);

	void onError(Exception cause);
}
