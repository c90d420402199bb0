// Stand-in for jNetPcap's PcapHandler: receives captured packets.
package org.jnetpcap;

import java.nio.ByteBuffer;

public interface PcapHandler<T> {
	void nextPacket(T user, long seconds, int useconds, int caplen, int len, ByteBuffer buffer);
}
