package internal.core.device.network;

import app.device.DeviceInfo;

import com.ralvivan.support.openapi.StNetCfgInfo;

/**
 * Stand-in for the platform SDK's Ethernet control: powers the card (DeviceInfo) and gives it an
 * address (NetConfigStore).
 */
public final class LanController {

	public enum LanResult {
		Success, Failure
	}

	private LanController() {
	}

	public static void start() {
		DeviceInfo.getInstance().init();
	}

	public static void stop() throws LanException {
		DeviceInfo.getInstance().powerOffEth();
	}

	public static void release() {
		DeviceInfo.getInstance().powerOffEth();
	}

	public static LanResult configure(String ip, String netmask, String gateway, String dns1, String dns2)
			throws LanException {
		start();
		NetConfigStore.apply(new StNetCfgInfo(ip, netmask, gateway, dns1, dns2), null);
		return NetConfigStore.isUp() ? LanResult.Success : LanResult.Failure;
	}
}
