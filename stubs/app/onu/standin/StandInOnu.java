package app.onu.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ONU's telnet shell (EcoNet tcapi / prolinecmd dialect) on 127.0.0.1. Each line
 * is a command; the reply ends with the prompt "# ". Values come from the run: properties
 * watermelon.onu.value.&lt;Node&gt;.&lt;Attr&gt; (prolinecmd displays: node "prolinecmd", attr the
 * command words joined by '_'), WANs watermelon.onu.wan.&lt;n&gt;=Key=Value;Key=Value, refused
 * command prefixes watermelon.onu.refuse (comma-separated). Port: watermelon.onu.port (0 = free).
 * With watermelon.onu.standin.dialect=broadcom it speaks the Broadcom shell instead (mdm
 * getpv/setpv under node "mdm", ctwan for WANs); other commands answer the value stored under
 * node "cmd" with the command's words joined by '_', or a node of that name as Key=Value lines.
 * With dialect=x460 it speaks "sendcmd 71 pondbg &lt;verb&gt;": get&lt;x&gt;/set&lt;x&gt; under node
 * "pondbg" attr x (a node "pondbg_&lt;verb&gt;" answers as Key=Value lines).
 */
public class StandInOnu implements Runnable {
	private static final String PROMPT = "# ";
	private final Map<String, Map<String, String>> nodes = new LinkedHashMap<>();
	private final List<Map<String, String>> wans = new ArrayList<>();
	private final List<String> refused = new ArrayList<>();
	private final List<String> received = new ArrayList<>();
	private ServerSocket server;
	private int nextIndex = 1;
	private String dialect = System.getProperty("watermelon.onu.standin.dialect", "econet");

	public StandInOnu() {
		for (String key : System.getProperties().stringPropertyNames()) {
			String v = System.getProperty(key);
			if (key.startsWith("watermelon.onu.value.")) {
				String rest = key.substring("watermelon.onu.value.".length());
				int dot = rest.indexOf('.');
				if (dot > 0) set(rest.substring(0, dot), rest.substring(dot + 1), v);
			} else if (key.startsWith("watermelon.onu.wan.")) {
				Map<String, String> wan = new LinkedHashMap<>();
				for (String kv : v.split(";")) {
					int i = kv.indexOf('=');
					if (i > 0) wan.put(kv.substring(0, i), kv.substring(i + 1));
				}
				addWan(wan);
			}
		}
		for (String r : System.getProperty("watermelon.onu.refuse", "").split(",")) {
			if (!r.trim().isEmpty()) refuse(r.trim());
		}
	}

	/** The shell to speak: econet, broadcom or x460. */
	public synchronized void dialect(String dialect) {
		this.dialect = dialect;
	}

	public synchronized void set(String node, String attr, String value) {
		nodes.computeIfAbsent(node, k -> new LinkedHashMap<>()).put(attr, value);
	}

	public synchronized String get(String node, String attr) {
		Map<String, String> n = nodes.get(node);
		return n == null ? null : n.get(attr);
	}

	/** A WAN row: ServiceList, ISP (0 DHCP, 1 static, 2 PPPoE, 3 bridge), VLANMode, VLANID, ... */
	public synchronized void addWan(Map<String, String> wan) {
		if (!wan.containsKey("IFIdx")) wan.put("IFIdx", String.valueOf(nextIndex));
		nextIndex = Math.max(nextIndex, Integer.parseInt(wan.get("IFIdx"))) + 1;
		wans.add(wan);
	}

	public synchronized List<Map<String, String>> wans() {
		return new ArrayList<>(wans);
	}

	/** Commands starting with the prefix are answered with an error. */
	public synchronized void refuse(String prefix) {
		refused.add(prefix);
	}

	public synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	/** Binds the port and returns it; run() then serves. */
	public synchronized int start() throws IOException {
		if (server == null) {
			server = new ServerSocket(Integer.getInteger("watermelon.onu.port", 23), 5, InetAddress.getByName("127.0.0.1"));
		}
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		if (server != null) server.close();
	}

	@Override
	public void run() {
		try {
			start();
			while (!server.isClosed()) {
				final Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "stand-in-onu");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				if (b == 0xFF) { // telnet option negotiation: skipped
					int cmd = in.read();
					if (cmd == 0xFA) {
						while ((b = in.read()) >= 0 && !(b == 0xF0)) {
						}
					} else if (cmd >= 0xFB) {
						in.read();
					}
					continue;
				}
				if (b == '\n') {
					String reply = answer(line.toString("UTF-8").replace("\r", "").trim());
					out.write((reply + PROMPT).getBytes(StandardCharsets.UTF_8));
					out.flush();
					line.reset();
				} else {
					line.write(b);
				}
			}
		} catch (IOException e) {
			// client gone
		}
	}

	synchronized String answer(String cmd) {
		received.add(cmd);
		if (cmd.isEmpty()) return "";
		for (String r : refused) {
			if (cmd.startsWith(r)) return "Error: command refused\r\n";
		}
		String[] w = cmd.split("\\s+");
		if (dialect.equals("broadcom")) return answerBroadcom(cmd, w);
		if (dialect.equals("x460")) return answerX460(w);
		if (w[0].equals("tcapi") && w.length == 1) return "usage: tcapi get|set|show|commit|save\r\n";
		if (w[0].equals("tcapi") && w.length >= 2) {
			switch (w[1]) {
				case "get":
					if (w.length == 4) {
						String v = get(w[2], w[3]);
						return v == null ? "no attribute information\r\n" : v + "\r\n";
					}
					break;
				case "set":
					if (w.length >= 4) {
						set(w[2], w[3], String.join(" ", java.util.Arrays.copyOfRange(w, 4, w.length)));
						return "";
					}
					break;
				case "show":
					if (w.length == 3 && w[2].equals("Wan")) return showWans();
					if (w.length == 3 && nodes.containsKey(w[2])) {
						StringBuilder sb = new StringBuilder();
						for (Map.Entry<String, String> e : nodes.get(w[2]).entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
						return sb.toString();
					}
					return "no node information\r\n";
				case "commit":
				case "save":
					return "";
			}
		} else if (w[0].equals("prolinecmd") && w.length >= 2) {
			if (w[1].equals("wancreate")) return createWan(w);
			if (w[1].equals("wandelete")) return deleteWan(w);
			if (w.length == 4 && w[2].equals("set")) set("prolinecmd", w[1] + "_display", w[3]);
			String key = cmd.substring("prolinecmd".length()).trim().replaceAll("\\s+", "_");
			String v = get("prolinecmd", key);
			if (v != null) return v + "\r\n";
			return w[w.length - 1].equals("display") ? "no information\r\n" : "";
		} else if (w[0].equals("reboot")) {
			return "";
		}
		return "sh: " + w[0] + ": command not found\r\n";
	}

	private String answerBroadcom(String cmd, String[] w) {
		switch (w[0]) {
			case "mdm":
				if (w.length == 1) return "usage: mdm getpv|setpv|save\r\n";
				if (w[1].equals("getpv") && w.length == 3) {
					String v = get("mdm", w[2]);
					return v == null ? "Invalid fullpath\r\n" : "Param value = " + v + "\r\n";
				}
				if (w[1].equals("setpv") && w.length >= 4) {
					set("mdm", w[2], String.join(" ", java.util.Arrays.copyOfRange(w, 3, w.length)));
					return "";
				}
				return w[1].equals("save") ? "" : "usage: mdm getpv|setpv|save\r\n";
			case "ctwan":
				if (w.length >= 2 && w[1].equals("show")) return showWansBroadcom(false);
				if (w.length >= 2 && w[1].equals("names")) return showWansBroadcom(true);
				if (w.length >= 2 && w[1].equals("add")) return createWan(broadcomArgs(w));
				if (w.length == 3 && w[1].equals("delete")) return deleteWan(new String[]{"", "", "", w[2].substring(w[2].indexOf('.') + 1)});
				break;
			case "tcapi":
			case "prolinecmd":
				return "sh: " + w[0] + ": command not found\r\n";
		}
		String key = cmd.replaceAll("\\s+", "_");
		if (nodes.containsKey(key)) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : nodes.get(key).entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
			return sb.toString();
		}
		String v = get("cmd", key);
		if (v != null) return v + "\r\n";
		String last = w[w.length - 1];
		return last.equals("show") || w[0].startsWith("laser") || last.startsWith("get") ? "no information\r\n" : "";
	}

	private String answerX460(String[] w) {
		if (!w[0].equals("sendcmd")) return "sh: " + w[0] + ": command not found\r\n";
		if (w.length < 4 || !w[2].equals("pondbg")) return "usage: sendcmd <id> pondbg <command>\r\n";
		String verb = w[3];
		String arg = w.length > 4 ? String.join(" ", java.util.Arrays.copyOfRange(w, 4, w.length)) : null;
		switch (verb) {
			case "getwanindex": {
				StringBuilder sb = new StringBuilder();
				for (Map<String, String> wan : wans) sb.append("wan").append(wan.get("IFIdx")).append("\r\n");
				return sb.toString();
			}
			case "getwaninstance": {
				String[] modes = {"DHCP", "STATIC", "PPPOE", "BRIDGE"};
				for (Map<String, String> wan : wans) {
					if (!("wan" + wan.get("IFIdx")).equals(arg)) continue;
					StringBuilder sb = new StringBuilder();
					sb.append("IfName=wan").append(wan.get("IFIdx")).append("\r\nIndex=").append(wan.get("IFIdx")).append("\r\n");
					sb.append("Service=").append(wan.get("ServiceList")).append("\r\n");
					sb.append("Mode=").append(modes[Integer.parseInt(wan.getOrDefault("ISP", "0"))]).append("\r\n");
					if (wan.containsKey("VLANMode")) sb.append("VlanMode=").append(wan.get("VLANMode")).append("\r\n");
					if (wan.containsKey("VLANID")) sb.append("VlanId=").append(wan.get("VLANID")).append("\r\n");
					if (wan.containsKey("USERNAME")) sb.append("Username=").append(wan.get("USERNAME")).append("\r\n");
					return sb.toString();
				}
				return "";
			}
			case "createwan":
				return createWan(broadcomArgs(java.util.Arrays.copyOfRange(w, 2, w.length)));
			case "delwan":
				return deleteWan(new String[]{"", "", "", arg == null ? "" : arg.replace("wan", "")});
		}
		if (nodes.containsKey("pondbg_" + verb)) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : nodes.get("pondbg_" + verb).entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
			return sb.toString();
		}
		if (verb.startsWith("get")) {
			String v = get("pondbg", verb.substring(3));
			return v == null ? "no information\r\n" : v + "\r\n";
		}
		if (verb.startsWith("set") && arg != null) set("pondbg", verb.substring(3), arg);
		return "";
	}

	/** ctwan add's words as the EcoNet wancreate ones. */
	private static String[] broadcomArgs(String[] w) {
		List<String> out = new ArrayList<>();
		out.add("prolinecmd");
		out.add("wancreate");
		for (int i = 2; i + 1 < w.length; i += 2) {
			switch (w[i]) {
				case "service":
					out.add("servicelist");
					break;
				case "mode":
					out.add("wanmode");
					break;
				default:
					out.add(w[i]);
			}
			out.add(w[i].equals("mode") && w[i + 1].equals("BRIDGE") ? "Bridge" : w[i + 1]);
		}
		return out.toArray(new String[0]);
	}

	private String showWansBroadcom(boolean names) {
		StringBuilder sb = new StringBuilder();
		String[] modes = {"DHCP", "STATIC", "PPPOE", "BRIDGE"};
		for (Map<String, String> wan : wans) {
			String ifName = "veip0." + wan.get("IFIdx");
			if (names) {
				sb.append(ifName).append(' ').append(wan.getOrDefault("Name", wan.get("IFIdx") + "_" + wan.get("ServiceList"))).append("\r\n");
				continue;
			}
			sb.append("WAN ").append(ifName).append("\r\n");
			sb.append("Index=").append(wan.get("IFIdx")).append("\r\n");
			sb.append("Service=").append(wan.get("ServiceList")).append("\r\n");
			sb.append("Mode=").append(modes[Integer.parseInt(wan.getOrDefault("ISP", "0"))]).append("\r\n");
			if (wan.containsKey("VLANMode")) sb.append("VlanMode=").append(wan.get("VLANMode")).append("\r\n");
			if (wan.containsKey("VLANID")) sb.append("VlanId=").append(wan.get("VLANID")).append("\r\n");
			if (wan.containsKey("USERNAME")) sb.append("Username=").append(wan.get("USERNAME")).append("\r\n");
		}
		return sb.toString();
	}

	private String showWans() {
		StringBuilder sb = new StringBuilder();
		int pvc = 0;
		for (Map<String, String> wan : wans) {
			sb.append("Node:PVC").append(pvc++).append("\r\nNode:Entry0\r\n");
			for (Map.Entry<String, String> e : wan.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
			sb.append("\r\n");
		}
		return sb.toString();
	}

	private String createWan(String[] w) {
		Map<String, String> wan = new LinkedHashMap<>();
		Map<String, String> args = new LinkedHashMap<>();
		for (int i = 2; i + 1 < w.length; i += 2) args.put(w[i], w[i + 1]);
		String service = args.get("servicelist");
		for (Map<String, String> other : wans) {
			if (service != null && service.equals(other.get("ServiceList"))) return "Error: service already exists\r\n";
		}
		wan.put("ServiceList", service);
		wan.put("WanMode", args.get("wanmode"));
		wan.put("ISP", args.containsKey("username") ? "2" : args.containsKey("ip") ? "1" : "Bridge".equals(args.get("wanmode")) ? "3" : "0");
		wan.put("VLANMode", args.get("vlanmode"));
		if (args.containsKey("vlanid")) wan.put("VLANID", args.get("vlanid"));
		if (args.containsKey("username")) {
			wan.put("USERNAME", args.get("username"));
			wan.put("PASSWORD", args.get("password"));
		}
		if (args.containsKey("ip")) {
			wan.put("IPADDR", args.get("ip"));
			wan.put("NETMASK", args.get("mask"));
			wan.put("GATEWAY", args.get("gateway"));
		}
		addWan(wan);
		return "";
	}

	private String deleteWan(String[] w) {
		for (Iterator<Map<String, String>> it = wans.iterator(); it.hasNext(); ) {
			if (w.length > 3 && w[3].equals(it.next().get("IFIdx"))) {
				it.remove();
				return "";
			}
		}
		return "Error: no such WAN\r\n";
	}
}
