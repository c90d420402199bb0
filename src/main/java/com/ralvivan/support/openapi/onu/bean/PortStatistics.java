package com.ralvivan.support.openapi.onu.bean;

/**
 * PON port counters.
 */
public class PortStatistics {
	public long bytesSent, bytesReceived, packetsSent, packetsReceived;
	public long droppedRx, droppedTx;
	public long rxUnicast, rxMulticast, rxBroadcast, txUnicast, txMulticast, txBroadcast;
	public long errors;
}
