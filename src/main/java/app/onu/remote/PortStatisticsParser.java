/*
 * Copies PON counter values out of an already split key-to-value map into a new PortStatistics,
 * with one lookup per field. Both PonStatisticsQuery variants feed it, so these key names are
 * looked up in both counter tables.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.PortStatistics;

import java.util.Map;

/**
 * Fills PortStatistics from the Key=Value lines of a PON counter table.
 */
public final class PortStatisticsParser {
    private PortStatisticsParser() {
    }

    /**
     * Values are stored as the raw strings with no numeric parsing. A missing key leaves its field
     * null, and a null map throws NullPointerException.
     */
    public static PortStatistics parse(Map<String, String> f) {
        PortStatistics s = new PortStatistics();
        s.bytesSent = f.get("TxFrameBytes");
        s.bytesReceived = f.get("RxFrameBytes");
        s.packetsSent = f.get("TxFrameCnt");
        s.packetsReceived = f.get("RxFrameCnt");
        s.packetsDropped = f.get("DropCnt");
        s.packetsDroppedRx = f.get("RxDropCnt");
        s.packetsDroppedTx = f.get("TxDropCnt");
        s.rxUnicastPackets = f.get("RxUnicastCnt");
        s.rxMulticastPackets = f.get("RxMulticastCnt");
        s.rxBroadcastPackets = f.get("RxBroadcastCnt");
        s.txUnicastPackets = f.get("TxUnicastCnt");
        s.txMulticastPackets = f.get("TxMulticastCnt");
        s.txBroadcastPackets = f.get("TxBroadcastCnt");
        return s;
    }
}
