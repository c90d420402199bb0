/*
 * Writes a libpcap global header when constructed, then one record per packet. write and the count
 * getters share the object's lock, so the receive thread and the UI see matching counts.
 */
package com.ralvivan.function.onu.capture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** One capture type's .cap file (libpcap format, Ethernet frames) and its counts. */
class CaptureFile {
    private final int type;
    private final File file;
    private final FileOutputStream out;
    private int packetCount = 0;
    private long byteCount = 0;

    CaptureFile(int type, File file, FileOutputStream out) throws IOException {
        this.type = type;
        this.file = file;
        this.out = out;
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the magic, version 2.4, zero time zone and accuracy, a snap length of
        // 65535 and link type 1 (Ethernet). The stream must be at its start for the file to parse.
        header.putInt(0xa1b2c3d4).putShort((short) 2).putShort((short) 4).putInt(0).putInt(0).putInt(65535).putInt(1);
        out.write(header.array());
    }

    synchronized void write(byte[] data, int offset, int length) throws IOException {
        long now = System.currentTimeMillis();
        ByteBuffer record = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        // The record header holds seconds, microseconds, and the captured and original lengths,
        // both set to the full length; 12345 ms gives 12 s and 345000 µs.
        record.putInt((int) (now / 1000)).putInt((int) (now % 1000) * 1000).putInt(length).putInt(length);
        out.write(record.array());
        out.write(data, offset, length);
        packetCount++;
        // The counts cover payload bytes only, without the 16-byte record headers.
        byteCount += length;
    }

    int getType() { return type; }
    File getFile() { return file; }
    FileOutputStream getOutputStream() { return out; }
    synchronized int getPacketCount() { return packetCount; }
    synchronized long getByteCount() { return byteCount; }
}
