package app.modem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the DSL modem (a Broadcom BCM963268 VDSL router) that the xDSL service reaches by
 * telnet: listens on loopback, shows the banner and login the session detects, and answers the
 * ModemCommands with the line values it is given (fields of {@link #values}; a run sets them as
 * -Dmodem.&lt;name&gt;=value). PVC and mode commands change its state; every command is recorded.
 * As a -Dwith Runnable it listens on -Dwatermelon.modem.port.
 */
public class StandInModem implements Runnable {
	public final Map<String, String> values = new LinkedHashMap<String, String>();
	public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	/** name -> vpi, vci, state, ip */
	public final Map<String, String[]> pvcs = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	public volatile String banner = System.getProperty("modem.banner", "BCM963268 Broadband Router");
	private ServerSocket server;
	private final List<Socket> sessions = Collections.synchronizedList(new ArrayList<Socket>());

	public StandInModem() {
		String[][] defaults = {{"status", "Showtime"}, {"mode", "VDSL2 Annex B"}, {"profile", "Profile 17a"},
				{"maxUp", "1187"}, {"maxDown", "25532"}, {"rateUp", "1022"}, {"rateDown", "20478"},
				{"snrDown", "10.5"}, {"snrUp", "12.3"}, {"attnDown", "20.0"}, {"attnUp", "10.5"},
				{"pwrDown", "13.7"}, {"pwrUp", "7.2"}, {"crcDown", "3"}, {"crcUp", "1"}, {"fecDown", "120"},
				{"fecUp", "4"}, {"esDown", "2"}, {"esUp", "0"}, {"uasDown", "12"}, {"uasUp", "12"},
				{"activations", "1"}, {"tones", "512"}, {"bits", ""}, {"mod", "dlt2pemv"}, {"profiles", "8a 8b 8c 8d 12a 12b 17a"}};
		for (String[] d : defaults) {
			values.put(d[0], System.getProperty("modem." + d[0], d[1]));
		}
		pvcs.put("aal5-1", new String[]{"8", "35", "Up", "0.0.0.0"});
		pvcs.put("aal5-2", new String[]{"0", "35", "Up", "0.0.0.0"});
		pvcs.put("ptm0", new String[]{"0", "0", "Up", "0.0.0.0"});
	}

	/** Listens on 127.0.0.1:port (0 = a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 5);
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "StandInModem");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	/** Powers the modem off: closes the listener and the open sessions. */
	public void stop() throws IOException {
		if (server != null) {
			server.close();
		}
		synchronized (sessions) {
			for (Socket s : sessions) {
				s.close();
			}
		}
	}

	@Override
	public void run() {
		try {
			start(Integer.parseInt(System.getProperty("watermelon.modem.port", "23")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				sessions.add(s);
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "StandInModemSession");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			write(out, banner + "\r\nLogin: ");
			String user = readLine(in);
			write(out, "\r\nPassword: ");
			String password = readLine(in);
			if (!"admin".equals(user) || !"admin".equals(password)) {
				write(out, "\r\nLogin incorrect\r\n");
				s.close();
				return;
			}
			write(out, "\r\n > ");
			String cmd;
			while ((cmd = readLine(in)) != null) {
				commands.add(cmd);
				write(out, answer(cmd) + "\r\n > ");
			}
			s.close();
		} catch (IOException e) {
			// session ended
		}
	}

	/** A line without telnet option bytes, CR and NUL; null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == 255) {
				int verb = in.read();
				if (verb >= 251 && verb <= 254) {
					in.read();
				}
				continue;
			}
			if (c == '\n') {
				return sb.toString();
			}
			if (c != '\r' && c != 0) {
				sb.append((char) c);
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("ISO-8859-1"));
		out.flush();
	}

	private String v(String name) {
		return values.get(name);
	}

	String answer(String cmd) {
		StringBuilder sb = new StringBuilder();
		String[] t = cmd.trim().split("\\s+");
		if (cmd.startsWith(ModemCommands.CMD_ADSL_STATS)) {
			sb.append("adsl: ADSL driver and PHY status\r\nStatus: ").append(v("status"))
					.append("\r\nMax:\tUpstream rate = ").append(v("maxUp")).append(" Kbps, Downstream rate = ").append(v("maxDown"))
					.append(" Kbps\r\nChannel:\tFAST, Upstream rate = ").append(v("rateUp")).append(" Kbps, Downstream rate = ")
					.append(v("rateDown")).append(" Kbps\r\nMode:\t\t").append(v("mode"))
					.append("\r\nVDSL2 Profile:\t").append(v("profile"))
					.append("\r\nActivedTimes:\t").append(v("activations"))
					.append("\r\n\t\tDown\t\tUp\r\nSNR (dB):\t").append(v("snrDown")).append("\t\t").append(v("snrUp"))
					.append("\r\nAttn(dB):\t").append(v("attnDown")).append("\t\t").append(v("attnUp"))
					.append("\r\nPwr(dBm):\t").append(v("pwrDown")).append("\t\t").append(v("pwrUp"))
					.append("\r\nFEC:\t\t").append(v("fecDown")).append("\t\t").append(v("fecUp"))
					.append("\r\nCRC:\t\t").append(v("crcDown")).append("\t\t").append(v("crcUp"))
					.append("\r\nES:\t\t").append(v("esDown")).append("\t\t").append(v("esUp"))
					.append("\r\nUAS:\t\t").append(v("uasDown")).append("\t\t").append(v("uasUp"));
		} else if (cmd.startsWith("adsl info --Bits") || cmd.startsWith("adsl info --SNR")
				|| cmd.startsWith("adsl info --Hlog") || cmd.startsWith("adsl info --QLN")) {
			int tones = Integer.parseInt(v("tones"));
			sb.append("Tone number\tValue");
			for (int i = 0; i < tones; i++) {
				String value = cmd.endsWith("Bits") ? (v("bits").length() > 0 ? v("bits") : "" + Math.max(0, 15 - i * 15 / tones))
						: cmd.endsWith("SNR") ? "" + (40.0 - i * 30.0 / tones)
						: cmd.endsWith("Hlog") ? "" + (-10.0 - i * 50.0 / tones) : "" + (-140.0 + i * 10.0 / tones);
				sb.append("\r\n   ").append(i).append("\t").append(value);
			}
		} else if (cmd.startsWith(ModemCommands.CMD_ADSL_PB_PARAMS)) {
			sb.append("VDSL Band Status\tU0\tU1\tU2\tD1\tD2\tD3\r\nLine Attenuation(dB):\t2.1\t6.7\t11.2\t")
					.append(v("attnDown")).append("\t25.4\t40.3\r\nSNR Margin(dB):\t").append(v("snrUp")).append("\t12.1\t12.0\t")
					.append(v("snrDown")).append("\t10.4\t10.6\r\nTX Power(dBm):\t-2.1\t6.4\t").append(v("pwrUp"))
					.append("\t10.2\t9.5\t").append(v("pwrDown"));
		} else if (cmd.startsWith(ModemCommands.CMD_ADSL_VENDOR)) {
			sb.append("ChipSet Vendor Id:\tBDCM:0xa1b2\r\nChipSet VersionNumber:\t0xa1b2\r\nChipSet SerialNumber:\t000000");
		} else if (cmd.startsWith(ModemCommands.CMD_ADSL_PROFILE_SHOW)) {
			String[][] mods = {{"d", "G.Dmt"}, {"l", "G.lite"}, {"t", "T1.413"}, {"2", "ADSL2"}, {"e", "AnnexL"},
					{"p", "ADSL2+"}, {"m", "AnnexM"}, {"v", "VDSL2"}};
			sb.append("Modulations:");
			for (String[] m : mods) {
				sb.append("\r\n\t").append(m[1]).append("\t").append(v("mod").contains(m[0]) ? "Enabled" : "Disabled");
			}
			sb.append("\r\nVDSL2 profiles:");
			for (String p : new String[]{"8a", "8b", "8c", "8d", "12a", "12b", "17a", "30a"}) {
				sb.append("\r\n\t").append(p).append("\t").append((" " + v("profiles") + " ").contains(" " + p + " ") ? "Enabled" : "Disabled");
			}
		} else if (cmd.startsWith(ModemCommands.CMD_WAN_SHOW) || cmd.startsWith(ModemCommands.CMD_GET_ATM_VC_INTF)) {
			sb.append("Name\tVPI\tVCI\tStatus\tIP");
			synchronized (pvcs) {
				for (Map.Entry<String, String[]> e : pvcs.entrySet()) {
					String[] p = e.getValue();
					sb.append("\r\n").append(e.getKey()).append("\t").append(p[0]).append("\t").append(p[1]).append("\t")
							.append(p[2]).append("\t").append(p[3]);
				}
			}
		} else if (cmd.startsWith(ModemCommands.CMD_MODIFY_ATM_VC_IFNAME) && t.length >= 10) {
			pvcs.put(t[5], new String[]{t[7], t[9], "Up", "0.0.0.0"});
		} else if (cmd.startsWith(ModemCommands.CMD_ADSL_CONFIGURE_MOD) && t.length >= 4) {
			values.put("mod", t[3].equals("a") ? "dlt2pemv" : t[3]);
		} else if (cmd.startsWith(ModemCommands.CMD_ADSL_CONFIGURE_PROFILE)) {
			values.put("profiles", cmd.substring(ModemCommands.CMD_ADSL_CONFIGURE_PROFILE.length()).trim());
		}
		return sb.toString();
	}
}
