// Stand-in for jNetPcap's Pcap: opens no device and captures nothing; sent packets are dropped and
// loop() waits until breakloop() or close().
package org.jnetpcap;

public class Pcap {
	public static final int DEFAULT_SNAPLEN = 64 * 1024;

	private boolean stopped;

	public static Pcap openLive(String device, int snaplen, int flags, int timeout, StringBuilder errbuf) {
		return new Pcap();
	}

	public int compile(PcapBpfProgram program, String filter, int optimize, int netmask) {
		program.filter = filter;
		return 0;
	}

	public int setFilter(PcapBpfProgram program) {
		return 0;
	}

	public String getErr() {
		return "";
	}

	public int sendPacket(byte[] packet) {
		return 0;
	}

	public synchronized <T> int loop(int count, PcapHandler<T> handler, T user) {
		while (!stopped) {
			try {
				wait();
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return -2;
	}

	public synchronized void breakloop() {
		stopped = true;
		notifyAll();
	}

	public void close() {
		breakloop();
	}
}
