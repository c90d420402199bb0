package internal.core.device.network;

/**
 * Stand-in for the platform SDK's Ethernet error.
 */
public class LanException extends Exception {

	public LanException(String message) {
		super(message);
	}
}
