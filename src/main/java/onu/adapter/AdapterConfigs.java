/*
 * Creates a per-device mode driver that decides whether a test or simulation session may start,
 * and records that in a started flag. Every start-style call (startTest, test, simulate, connect)
 * goes through start, and every stop-style call (close, disconnect) goes through stop. When a
 * transport was given, liveness comes from it. Otherwise it comes from a heartbeat over the
 * protocol of a channel, which must be handed in through attach first. The channel and the flag
 * are volatile, so a value set by one thread is seen by others.
 */
package onu.adapter;

import com.ralvivan.support.openapi.onucontrol.OnuHelper.DeviceType;
import com.ralvivan.support.util.Logger;

import app.onu.impl.OnuControllerImpl;
import onu.command2.OnuController;
import sdk.device.comm.channel.Transport;

/**
 * The working-mode driver of an ONU: test or simulation mode, the heartbeat, close. On the PDA the
 * ONU is reached only through its command channel; a box is reached through its own link too.
 */
public final class AdapterConfigs {
	private static final String TAG = "AdapterConfigs";

	private AdapterConfigs() {
	}

	/**
	 * Builds a new AdapterConfig on every call, exactly like create; nothing is cached.
	 */
	public static AdapterConfig getInstance(DeviceType type, Transport transport) {
		return new AdapterConfig(type, transport);
	}

	public static AdapterConfig create(DeviceType type, Transport transport) {
		return new AdapterConfig(type, transport);
	}

	public static final class AdapterConfig {
		private final DeviceType type;
		private final Transport transport;
		private volatile OnuControllerImpl channel;
		private volatile boolean started;

		AdapterConfig(DeviceType type, Transport transport) {
			this.type = type;
			this.transport = transport;
		}

		/** The channel whose command layer the heartbeat goes through. */
		public void attach(OnuControllerImpl channel) {
			this.channel = channel;
		}

		public boolean startTest() {
			return start();
		}

		public boolean test() {
			return start();
		}

		public boolean simulate() {
			return start();
		}

		/** On the PDA the module switches its own mode, before its command channel is up; a box needs its link. */
		public boolean start() {
			// With no transport, start always succeeds without touching the channel; with one, it
			// succeeds only while transport.isConnected() is true.
			started = transport == null || isAlive();
			Logger.debug(TAG, type + " start-->" + started);
			return started;
		}

		public boolean close() {
			return stop();
		}

		public boolean stop() {
			started = false;
			return true;
		}

		public boolean connect() {
			return start();
		}

		public boolean disconnect() {
			return stop();
		}

		public boolean isStarted() {
			return started;
		}

		/** The link is up: the box transport when there is one, else the command channel answers. */
		public boolean isAlive() {
			if (transport != null) return transport.isConnected();
			return heartbeat();
		}

		public boolean heartbeat() {
			// Before attach, or when the channel has no protocol, the heartbeat reports false
			// rather than throwing.
			OnuController p = channel == null ? null : channel.getProtocol();
			if (p == null) return false;
			try {
				return p.heartbeat();
			} catch (Exception e) {
				// Any failure of the heartbeat is logged and counted as a dead link.
				Logger.logError(TAG, "heartbeat", e);
				return false;
			}
		}
	}
}
