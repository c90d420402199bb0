/*
 * Each constant names one box command, writes its request frame, and checks its reply. DeviceInfo
 * and TimeInfo are the Gson beans carried in a frame's data. A reply is judged with checkResult on
 * the same constant that encoded the request, because the reply's cmd must equal that constant's
 * name.
 */
package sdk.device.comm.onu.control.config.box;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivan.support.util.WifiUtil;

import java.nio.charset.StandardCharsets;

import base.device.hw.onu.auth.process.state.AuthProgress;

/**
 * Frames between the PDA and an ONU box's controller: one JSON line {"cmd":..., "data":...};
 * the box answers with the same cmd and "result":"ok" (or the requested data).
 */
public enum BoxProtocol {
	/**
	 * Constant names go on the wire verbatim as cmd, so renaming one changes the protocol text.
	 */
	deviceInfo, update, apOn, apOff, initDevice;

	public byte[] encode() {
		return encode(null);
	}

	/** data is JSON text, or null. */
	public byte[] encode(String data) {
		JsonObject frame = new JsonObject();
		frame.addProperty("cmd", name());
		// data must already be valid JSON, so a plain string needs its quotes. Malformed text
		// makes encode throw JsonSyntaxException.
		if (data != null) frame.add("data", JsonParser.parseString(data));
		// Example: apOn.encode() gives {"cmd":"apOn"} followed by a newline, which ends the frame.
		return (frame + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/** True for this command's reply carrying result ok. */
	public boolean checkResult(byte[] reply) {
		try {
			JsonObject frame = JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject();
			// A null reply, non-JSON text, or a missing cmd or result field all throw inside the
			// try and give false. A reply that carries data but no result ok also gives false.
			return name().equals(frame.get("cmd").getAsString()) && "ok".equals(frame.get("result").getAsString());
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The box's identity and its Wi-Fi AP. */
	public static final class DeviceInfo implements AuthProgress.Step {
		private String region;
		private String version;
		private String mac;
		private String apSsid;
		private String apPassword;
		private String marker;
		private String cipher;

		public String getRegion() {
			return region;
		}

		public String getVersion() {
			return version;
		}

		public String getMac() {
			return mac;
		}

		public String getApSsid() {
			return apSsid;
		}

		public String getApPassword() {
			return apPassword;
		}

		public String getMarker() {
			return marker;
		}

		public WifiUtil.WifiCipher getWifiConfig() {
			// The cipher text must equal a constant name exactly, case included; null or unknown
			// text gives WIFICIPHER_INVALID.
			for (WifiUtil.WifiCipher c : WifiUtil.WifiCipher.values()) if (c.name().equals(cipher)) return c;
			return WifiUtil.WifiCipher.WIFICIPHER_INVALID;
		}

		@Override
		public String toString() {
			return new Gson().toJson(this);
		}
	}

	/** The time the box is set to, yyyyMMddHHmmss. */
	public static final class TimeInfo {
		/**
		 * Has only a setter, so the time is written for serialization and never read back here.
		 */
		private String time;

		public void setTime(String time) {
			this.time = time;
		}
	}
}
