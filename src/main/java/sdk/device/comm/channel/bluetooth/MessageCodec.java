/*
 * Turns a UTF-8 JSON reply frame into a bean by deserializing only its data member with Gson;
 * every failure yields null instead of an exception.
 */
package sdk.device.comm.channel.bluetooth;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Reads the data of a box reply frame into a bean.
 */
public final class MessageCodec {
	private MessageCodec() {
	}

	/** The frame's "data" as type, or null when the frame is missing or malformed. */
	public static <T> T decode(byte[] frame, Class<T> type) {
		if (frame == null) return null;
		try {
			// Non-JSON text, a root that is not an object, or data of the wrong shape all throw
			// runtime exceptions. The catch turns each of these into null, the same result as a
			// frame without data.
			JsonObject o = JsonParser.parseString(new String(frame, StandardCharsets.UTF_8)).getAsJsonObject();
			return o.has("data") ? new Gson().fromJson(o.get("data"), type) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
