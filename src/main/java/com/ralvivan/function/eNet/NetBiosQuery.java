/*
 * Asks one host over UDP for its NetBIOS name data and parses the host name, workgroup and MAC
 * from the reply into an EnetBean. The constructor opens a socket with a 1200 ms receive timeout.
 * query sends a fixed 50-byte request, waits for one reply, parses it and closes the socket, so
 * each instance serves a single query.
 */
package com.ralvivan.function.eNet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class NetBiosQuery {
    /**
     * Destination port, taken from the system property watermelon.netbios.port, else 137.
     */
    private int port = Integer.getInteger("watermelon.netbios.port", 137);
    private byte[] buffer = new byte[1024];
    private DatagramSocket socket = null;
    private EnetBean result = new EnetBean();
    public NetBiosQuery() {
        try {
            socket = new java.net.DatagramSocket();
            // If socket creation fails, the exception is swallowed and socket stays null.
            socket.setSoTimeout(1200);
        } catch (Exception e) {
        }
    }

    public final EnetBean query(String ip) {
        System.out.println("传来ip"+ip);
        StringBuffer macBuf = new StringBuffer(17);
        byte[] data = null;
        int flag = 0;
        try {
            send(buildQueryPacket(), ip);
            data = receive().getData();
            // Fixed offsets: the first 15-byte name at 57 and the second at 75, which is 57 plus
            // one 18-byte entry; both are decoded with the platform charset and keep their
            // padding.
            result.setPcName(new String(data, 57, 15));
            result.setWorkGroup(new String(data, 75, 15));
            // 名称表条目数, 每条18字节, MAC紧跟在名称表之后
            flag = data[56];
            // E.g. a count of 3 gives flag = 3*18 + 56 = 110, so the MAC is bytes 111..116, each
            // printed as two uppercase hex digits and joined by colons.
            flag = (flag * 18) + 56;
            System.out.println(new String(data, 57, 18));
            System.out.println(new String(data, 75, 18));
            System.out.println(new String(data, 93, 18));
            for (int j = 1; j < 7; j++) {
                String s = Integer.toHexString(data[(flag + j)] & 0xFF);
                if (s.length() < 2) {
                    macBuf.append(0);
                }
                macBuf.append(s.toUpperCase());

                if (j < 6) {
                    macBuf.append(':');
                }
            }
        } catch (Exception e) {
            System.out.println("ERR::" + e);
            e.printStackTrace();
        }
        // On any failure the MAC is whatever was built so far, possibly empty, and the name fields
        // keep what was set before it.
        result.setMac(macBuf.toString());
        System.out.println("后台"+result.getPcName());
        close();
        return result;
    }

    protected final DatagramPacket send(byte[] packet,String ip) throws java.io.IOException {
        DatagramPacket dp = new DatagramPacket(packet, packet.length, InetAddress.getByName(ip), port);
        socket.send(dp);
        return dp;
    }

    /**
     * A fixed 50-byte payload that never varies with the target.
     */
    protected byte[] buildQueryPacket() {
        byte[] arrayOfByte = new byte[50];
        arrayOfByte[0] = (byte) 130;
        arrayOfByte[1] = (byte) 40;
        arrayOfByte[2] = (byte) 0;
        arrayOfByte[3] = (byte) 0;
        arrayOfByte[4] = (byte) 0;
        arrayOfByte[5] = (byte) 1;
        arrayOfByte[6] = (byte) 0;
        arrayOfByte[7] = (byte) 0;
        arrayOfByte[8] = (byte) 0;
        arrayOfByte[9] = (byte) 0;
        arrayOfByte[10] = (byte) 0;
        arrayOfByte[11] = (byte) 0;
        arrayOfByte[12] = (byte) 32;
        arrayOfByte[13] = (byte) 67;
        arrayOfByte[14] = (byte) 75;

        for (int i = 15; i < 45; i++) {
            arrayOfByte[i] = (byte) 65;
        }
        arrayOfByte[45] = (byte) 0;
        arrayOfByte[46] = (byte) 0;
        arrayOfByte[47] = (byte) 33;
        arrayOfByte[48] = (byte) 0;
        arrayOfByte[49] = (byte) 1;
        return arrayOfByte;
    }

    public final void close() {
        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final DatagramPacket receive() {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            // A timeout or other I/O error is only printed; the packet comes back with its data
            // being the shared buffer as it stood.
            socket.receive(packet);
        } catch (SocketException ste) {
            System.out.println("Rcv1" + ste);
        } catch (IOException ioe) {
            System.out.println("Rcv2" + ioe);
        }
        return packet;
    }
}
