package internal.core.device.network;

import app.device.DeviceInfo;

import com.ralvivan.support.openapi.ResultCallback;
import com.ralvivan.support.openapi.StNetCfgInfo;

/**
 * Stand-in for the platform's Ethernet configuration: the card's configuration is kept in
 * memory (the host's network is not touched). Applying one powers the card and reports
 * onEvent(0, 0, 0, config). The first one comes from the setting {@code watermelon.eth.config}
 * "ip|netmask|gateway|dns1|dns2" (default a loopback configuration).
 */
public final class NetConfigStore {

	private static String name = "eth0";
	private static StNetCfgInfo current =
			parse(System.getProperty("watermelon.eth.config", "127.0.0.1|255.0.0.0|127.0.0.1|127.0.0.1|127.0.0.1"));

	private NetConfigStore() {
	}

	/** "ip|netmask|gateway|dns1|dns2"; missing parts stay "". */
	private static StNetCfgInfo parse(String netString) {
		String[] parts = (netString + "||||").split("\\|", -1);
		return new StNetCfgInfo(parts[0], parts[1], parts[2], parts[3], parts[4]);
	}

	private static StNetCfgInfo copy(StNetCfgInfo cfg) {
		return new StNetCfgInfo(cfg.getIp(), cfg.getNetmask(), cfg.getGateway(), cfg.getDns1(), cfg.getDns2());
	}

	public static synchronized String getName() {
		return name;
	}

	/** Whether the card is up; the callback gets event 0 when it is, -1 when not. */
	public static boolean check(ResultCallback callback) {
		boolean up = isUp();
		if (callback != null) {
			callback.onEvent(0, up ? 0 : -1, 0, getCurrent());
		}
		return up;
	}

	public static void applyByName(String netName, String netString, ResultCallback callback) {
		synchronized (NetConfigStore.class) {
			name = netName;
		}
		apply(parse(netString), callback);
	}

	public static void apply(StNetCfgInfo config, ResultCallback callback) {
		StNetCfgInfo applied = copy(config);
		DeviceInfo.getInstance().init();
		synchronized (NetConfigStore.class) {
			current = applied;
		}
		if (callback != null) {
			callback.onEvent(0, 0, 0, applied);
		}
	}

	public static synchronized StNetCfgInfo getCurrent() {
		return copy(current);
	}

	/** Fills result with the card's configuration; false when the card is down. */
	public static boolean read(StNetCfgInfo result) {
		if (!isUp()) {
			return false;
		}
		StNetCfgInfo cfg = getCurrent();
		result.setIp(cfg.getIp());
		result.setNetmask(cfg.getNetmask());
		result.setGateway(cfg.getGateway());
		result.setDns1(cfg.getDns1());
		result.setDns2(cfg.getDns2());
		return true;
	}

	public static synchronized boolean isUp() {
		return DeviceInfo.getInstance().isEthPowered() && current.getIp().length() > 0;
	}
}
