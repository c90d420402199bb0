/*
 * The counters are kept as the strings the ONU sends, so callers must parse them before doing
 * arithmetic.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * PON port counters, as the ONU reports them.
 */
public class PortStatistics {
	public String bytesSent, bytesReceived, packetsSent, packetsReceived;
	public String packetsDropped, packetsDroppedRx, packetsDroppedTx;
	public String rxUnicastPackets, rxMulticastPackets, rxBroadcastPackets;
	public String txUnicastPackets, txMulticastPackets, txBroadcastPackets;
}
