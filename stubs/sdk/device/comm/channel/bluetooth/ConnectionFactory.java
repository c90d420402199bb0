package sdk.device.comm.channel.bluetooth;

import sdk.device.comm.channel.Transport;

/**
 * Stand-in for the Bluetooth SPP link to an ONU box: gives a BoxLink, no radio.
 */
public final class ConnectionFactory {
	private ConnectionFactory() {
	}

	public static Transport create(String mac) {
		return new BoxLink(mac);
	}
}
