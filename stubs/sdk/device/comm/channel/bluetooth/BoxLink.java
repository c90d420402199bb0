package sdk.device.comm.channel.bluetooth;

import app.core.support.connection.Connection;
import sdk.device.comm.channel.ConnectionListener;
import sdk.device.comm.channel.Transport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an ONU box reached by Bluetooth. Box frames are answered here: deviceInfo with the
 * watermelon.onu.box.* properties, every other command with result ok. ONU shell lines are relayed
 * to the ONU at watermelon.onu.host / watermelon.onu.port.
 */
final class BoxLink implements Transport, Connection {
	private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
	private volatile boolean connected;
	private Socket shell;

	BoxLink(String mac) {
	}

	@Override
	public void connect() {
		connected = true;
	}

	@Override
	public void setup() {
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isNetworkReady() {
		return connected;
	}

	@Override
	public void disconnect() {
		connected = false;
		try {
			if (shell != null) shell.close();
		} catch (IOException ignored) {
		}
		shell = null;
	}

	@Override
	public void close() {
		disconnect();
	}

	@Override
	public void release() {
		disconnect();
	}

	@Override
	public void write(byte[] data) throws IOException {
		if (!connected) throw new IOException("box not connected");
		JsonObject frame = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
		String cmd = frame.get("cmd").getAsString();
		JsonObject reply = new JsonObject();
		reply.addProperty("cmd", cmd);
		if ("deviceInfo".equals(cmd)) {
			JsonObject info = new JsonObject();
			for (String key : new String[]{"region", "version", "mac", "apSsid", "apPassword", "marker", "cipher"}) {
				info.addProperty(key, System.getProperty("watermelon.onu.box." + key, ""));
			}
			reply.add("data", info);
		} else {
			reply.addProperty("result", "ok");
		}
		replies.offer(reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public byte[] read(long timeoutMs) throws InterruptedException {
		return replies.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	@Override
	public void send(String msg) throws IOException {
		if (shell == null) {
			shell = new Socket(System.getProperty("watermelon.onu.host", "192.168.2.1"), Integer.getInteger("watermelon.onu.port", 23));
		}
		OutputStream out = shell.getOutputStream();
		out.write((msg + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@Override
	public String receive(long timeout, String... ends) throws IOException {
		shell.setSoTimeout((int) Math.max(1, timeout));
		InputStream in = shell.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			buf.write(b);
			String text = buf.toString("UTF-8");
			for (String end : ends) if (text.endsWith(end)) return text;
		}
		return buf.toString("UTF-8");
	}

	@Override
	public String sendAndReceive(String request, int timeoutMs, String[] ends) throws IOException {
		send(request);
		return receive(timeoutMs, ends == null || ends.length == 0 ? new String[]{"# "} : ends);
	}

	@Override
	public void setIdleTimeout(TimeUnit unit, long timeout) {
	}

	@Override
	public void setCheckIdle(boolean checkIdle) {
	}

	@Override
	public void setListener(ConnectionListener listener) {
	}

	@Override
	public void removeListener(ConnectionListener listener) {
	}
}
