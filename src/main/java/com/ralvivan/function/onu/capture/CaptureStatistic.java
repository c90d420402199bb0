/*
 * A mutable row filled from a CaptureFile's counts; toString is what the list line shows, for
 * example "a.cap: 3 packets, 180 bytes".
 */
package com.ralvivan.function.onu.capture;

/** One row of the capture statistics: file name, packets, bytes. */
class CaptureStatistic {
    private String name;
    private int packetCount;
    private long byteCount;

    void setName(String name) { this.name = name; }
    void setPacketCount(int packetCount) { this.packetCount = packetCount; }
    void setByteCount(long byteCount) { this.byteCount = byteCount; }

    @Override
    public String toString() {
        return name + ": " + packetCount + " packets, " + byteCount + " bytes";
    }
}
