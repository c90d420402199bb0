/*
 * Serves NetBIOS node-status replies on one UDP socket that is bound at construction. run loops:
 * it receives a request into a 512-byte buffer and answers the sender with a fixed-layout reply
 * that carries the given name, "WORKGROUP" and a fixed MAC. The loop ends when close shuts the
 * socket and the blocked receive throws. run is meant for its own thread, and close is called from
 * another thread.
 */
package com.ralvivan.function.eNet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A NetBIOS node-status responder on one loopback address, standing in for a Windows host on the
 * LAN. As a -Dwith stand-in it answers on 127.0.0.1:-Dwatermelon.netbios.port (default 137) with
 * the name "TESTPC", workgroup "WORKGROUP" and MAC 00:11:22:33:44:55.
 */
public class NetBiosResponder implements Runnable {
	private final DatagramSocket socket;
	private final String name;

	public NetBiosResponder() throws Exception {
		this("127.0.0.1", Integer.getInteger("watermelon.netbios.port", 137), "TESTPC");
	}

	public NetBiosResponder(String address, int port, String name) throws Exception {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), port));
		this.name = name;
	}

	@Override
	public void run() {
		// One buffer is reused for every request; only its first two bytes are read back.
		byte[] buf = new byte[512];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				socket.receive(request);
				// The reply is 56 + 1 + 2*18 + 6 = 99 bytes: a count byte at 56, two 18-byte name
				// entries starting at 57, then six MAC bytes.
				byte[] reply = new byte[56 + 1 + 2 * 18 + 6];
				// The reply echoes the request's first two bytes, so the querier can match the
				// reply to its request.
				System.arraycopy(buf, 0, reply, 0, 2);
				reply[2] = (byte) 0x84;
				reply[56] = 2;
				// The entries sit at 57 and 57 + 18 = 75, so the MAC goes at 56 + 36 + 1 = 93,
				// right after the second entry.
				putName(reply, 57, name, (byte) 0x04);
				putName(reply, 75, "WORKGROUP", (byte) 0x84);
				byte[] mac = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55};
				System.arraycopy(mac, 0, reply, 56 + 2 * 18 + 1, 6);
				socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
			} catch (Exception e) {
				// Any failure, including close interrupting receive, ends the thread without
				// reporting anything.
				return;
			}
		}
	}

	private static void putName(byte[] reply, int offset, String name, byte flags) {
		// %-15s pads the name with spaces to 15 characters; a longer name is cut to its first 15
		// bytes by the copy, byte offset+15 stays zero, and the flag byte goes at offset+16.
		byte[] padded = String.format("%-15s", name).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(padded, 0, reply, offset, 15);
		reply[offset + 16] = flags;
	}

	public void close() {
		socket.close();
	}
}
