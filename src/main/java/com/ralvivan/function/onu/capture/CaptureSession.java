/*
 * connect opens a socket to ActOnuCapture's host and port and sends HELLO. startReceiving needs
 * connect first; it then reads datagrams on a daemon thread until the socket fails or close()
 * closes it. Each datagram's type picks a CaptureManager file, and packets of a type with no open
 * file are dropped.
 */
package com.ralvivan.function.onu.capture;

import com.ralvivan.support.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The UDP session with the ONU's capture endpoint: announces itself with "HELLO", then receives
 * captured packets, each a datagram of the 4-byte capture type and the packet, into the capture
 * file of that type.
 */
class CaptureSession {
    private static final String TAG = "CaptureSession";
    private final CaptureManager manager;
    private final CaptureAdapter adapter;
    private DatagramSocket socket;

    CaptureSession(CaptureManager manager, CaptureAdapter adapter) {
        this.manager = manager;
        this.adapter = adapter;
    }

    boolean connect() throws IOException {
        socket = new DatagramSocket();
        // Connecting makes the socket send to and receive from that endpoint only; a non-numeric
        // CAPTURE_PORT throws NumberFormatException.
        socket.connect(new InetSocketAddress(ActOnuCapture.CAPTURE_HOST, Integer.parseInt(ActOnuCapture.CAPTURE_PORT)));
        byte[] hello = "HELLO".getBytes(StandardCharsets.US_ASCII);
        socket.send(new DatagramPacket(hello, hello.length));
        return true;
    }

    void startReceiving() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[65536];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    while (true) {
                        socket.receive(p);
                        // Datagrams too short to carry a type are skipped.
                        if (p.getLength() < 4) continue;
                        // ByteBuffer reads big-endian, so the bytes 00 00 00 02 give type 2.
                        CaptureFile file = manager.getCaptureFile(ByteBuffer.wrap(buf, 0, 4).getInt());
                        if (file != null) {
                            // The 65536-byte buffer limits a packet to 65532 bytes, within the
                            // capture file's 65535 snap length.
                            file.write(buf, 4, p.getLength() - 4);
                            adapter.onPacket();
                        }
                    }
                } catch (IOException e) {
                    Logger.info(TAG, "receiving ended: " + e.getMessage());
                }
            }
        }, TAG);
        // A daemon thread does not keep the process alive.
        t.setDaemon(true);
        t.start();
    }

    void close() {
        if (socket != null) socket.close();
    }
}
