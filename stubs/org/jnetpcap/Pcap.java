// Stand-in for jNetPcap's Pcap: the wire of a LAN whose hosts answer ARP. The setting
// watermelon.standin.arp=<ip>=<mac>,... names the hosts (none when unset). An ARP request sent to one
// of them gets that host's ARP reply, which loop() hands to its handler; other packets get no reply.
package org.jnetpcap;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class Pcap {
	public static final int DEFAULT_SNAPLEN = 64 * 1024;

	private final Map<String, byte[]> hosts = new HashMap<String, byte[]>();
	private final ArrayDeque<byte[]> received = new ArrayDeque<byte[]>();
	private boolean stopped;

	public static Pcap openLive(String device, int snaplen, int flags, int timeout, StringBuilder errbuf) {
		// This ignores its arguments and never fails, while jNetPcap returns null and fills errbuf
		// on failure.
		Pcap pcap = new Pcap();
		for (String host : System.getProperty("watermelon.standin.arp", "").split(",")) {
			String[] ipMac = host.trim().split("=");
			if (ipMac.length == 2) {
				String[] hex = ipMac[1].trim().split("[:-]");
				byte[] mac = new byte[6];
				for (int i = 0; i < 6; i++) {
					mac[i] = (byte) Integer.parseInt(hex[i], 16);
				}
				pcap.hosts.put(ipMac[0].trim(), mac);
			}
		}
		return pcap;
	}

	public int compile(PcapBpfProgram program, String filter, int optimize, int netmask) {
		// Only the filter text is kept and 0 is always returned, so no filter is ever applied,
		// unlike jNetPcap's compile and setFilter.
		program.filter = filter;
		return 0;
	}

	public int setFilter(PcapBpfProgram program) {
		return 0;
	}

	public String getErr() {
		return "";
	}

	/** An ARP request (Ethernet type 0x0806, opcode 1) for a named host is answered as that host would. */
	public synchronized int sendPacket(byte[] packet) {
		if (packet.length < 42 || packet[12] != 8 || packet[13] != 6 || packet[20] != 0 || packet[21] != 1) {
			return 0;
		}
		byte[] mac = hosts.get((packet[38] & 0xFF) + "." + (packet[39] & 0xFF) + "." + (packet[40] & 0xFF) + "."
				+ (packet[41] & 0xFF));
		if (mac != null) {
			byte[] reply = packet.clone();
			System.arraycopy(packet, 6, reply, 0, 6); // Ethernet: back to the asker, from the host
			System.arraycopy(mac, 0, reply, 6, 6);
			reply[21] = 2;
			System.arraycopy(mac, 0, reply, 22, 6); // sender: the host's MAC and address
			System.arraycopy(packet, 38, reply, 28, 4);
			System.arraycopy(packet, 22, reply, 32, 10); // target: the asker's MAC and address
			received.add(reply);
			notifyAll();
		}
		return 0;
	}

	/** Hands each reply to the handler until count packets (count <= 0: no limit) or breakloop(). */
	public synchronized <T> int loop(int count, PcapHandler<T> handler, T user) {
		for (int n = 0; count <= 0 || n < count; n++) {
			while (!stopped && received.isEmpty()) {
				try {
					wait();
				} catch (InterruptedException e) {
					return -1;
				}
			}
			if (stopped) {
				return -2;
			}
			byte[] frame = received.poll();
			long now = System.currentTimeMillis();
			handler.nextPacket(user, now / 1000, (int) (now % 1000) * 1000, frame.length, frame.length,
					ByteBuffer.wrap(frame));
		}
		return 0;
	}

	public synchronized void breakloop() {
		// This flag is never cleared, so later loops return -2 at once; libpcap clears it when
		// loop returns -2.
		stopped = true;
		notifyAll();
	}

	public void close() {
		breakloop();
	}
}
