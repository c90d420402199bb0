/*
 * Sweeps an IPv4 /24 with ARP requests over a jNetPcap live capture and reports each captured ARP
 * frame as an EnetBean posted to an Android Handler. scan opens the device, filters for ARP
 * traffic to the local IP, and starts a thread running pcap.loop with packetHandler. The calling
 * thread then sends one request to each host .1 to .254, sleeps five seconds and calls breakloop.
 * The pcap and handler fields are shared by both threads: the capture thread closes and nulls pcap
 * when its loop ends, and handler is nulled after breakloop.
 */
package com.ralvivan.function.eNet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvivan.function.util.StorageUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jnetpcap.Pcap;
import org.jnetpcap.PcapBpfProgram;
import org.jnetpcap.PcapHandler;
import org.jnetpcap.PcapIf;

public class ArpScanner {

    private static final String logTag = "ArpOper";
    private Pcap pcap = null;
    private String localIp = null;
    private byte[] sourceMac = null;
    private Handler handler = null;
    private String deviceName = null;

    public ArpScanner(String localIp, String deviceName,
                      byte[] sourceMac, Handler handler) {
        this.localIp = localIp;
        this.sourceMac = sourceMac;
        this.handler = handler;
        this.deviceName = deviceName;
    }

    /**
     * Only frames of at least the 42-byte request size are sent, and only while a capture is open;
     * otherwise 0 is returned, else the pcap send result.
     */
    private int sendPacket(byte[] packet) {
        int sent = 0;
        if ((packet != null) && (packet.length >= 42)
                && (this.pcap != null)) {
            sent = this.pcap.sendPacket(packet);
            System.err.println("sendPacket--"+ sent);
        }
        return sent;
    }

    private static byte[] ipToBytes(String ip) {
        int k = 24;
        byte[] bytes = null;
        if (StorageUtils.isIpAddress(ip)) {
            StringTokenizer tokenizer = new StringTokenizer(ip, ". ");
            long value = 0L;
            while (tokenizer.hasMoreTokens()) {
                value += (long) Integer.parseInt(tokenizer.nextToken()) << k;
                k -= 8;
            }
            bytes = new byte[4];
            k = bytes.length - 1;
            while (k >= 0) {
                bytes[k] = new Long(value & 0xFF).byteValue();
                value >>= 8;
                --k;
            }
        }
        return bytes;
    }

    /**
     * Builds a 42-byte broadcast ARP request: a 14-byte Ethernet header, then the 28-byte ARP body
     * with sender MAC at 22..27, sender IP at 28..31 and target IP at 38..41. All three arrays
     * must be non-null; any wrong length returns null.
     */
    private byte[] buildArpRequest(byte[] senderMac, byte[] senderIp, byte[] targetIp) {
        byte[] packet = new byte[42];
        if ((senderMac.length == 6) && (senderIp.length == 4) && (targetIp.length == 4)) {
            // 以太网头: 广播目的地址, 源MAC, 类型ARP
            for (int k = 0; k < 6; ++k) {
                // -1 is 0xFF, so the destination is the Ethernet broadcast address.
                packet[k] = -1;
            }
            int ethPos = 6;
            int macIdx = 0;
            while (ethPos < 12) {
                packet[ethPos] = senderMac[macIdx];
                ++ethPos;
                ++macIdx;
            }
            // Bytes 12 and 13 hold EtherType 0x0806.
            packet[12] = 8;
            packet[13] = 6;
            // ARP请求头
            packet[14] = 0;
            packet[15] = 1;
            packet[16] = 8;
            packet[17] = 0;
            packet[18] = 6;
            packet[19] = 4;
            packet[20] = 0;
            packet[21] = 1;
            int senderMacPos = 22;
            int srcIdx = 0;
            while (senderMacPos < 28) {
                packet[senderMacPos] = senderMac[srcIdx];
                ++senderMacPos;
                ++srcIdx;
            }
            int senderIpPos = 28;
            srcIdx = 0;
            while (senderIpPos < 32) {
                packet[senderIpPos] = senderIp[srcIdx];
                ++senderIpPos;
                ++srcIdx;
            }
            // Target MAC bytes 32..37 stay zero; 37 is never written, but a new array is
            // zero-filled.
            int padPos = 32;
            while (padPos < 37) {
                packet[padPos] = 0;
                ++padPos;
            }
            int targetIpPos = 38;
            srcIdx = 0;
            while (targetIpPos < 42) {
                packet[targetIpPos] = targetIp[srcIdx];
                ++targetIpPos;
                ++srcIdx;
            }
            return packet;
        }
        return null;
    }

    public int scan() {
        List<PcapIf> alldevs = new ArrayList<PcapIf>();
        StringBuilder errbuf = new StringBuilder();
        // Opens the device non-promiscuous with a 3000 ms read timeout; on failure, -2 is returned
        // with the reason in errbuf.
        pcap = Pcap.openLive(deviceName, Pcap.DEFAULT_SNAPLEN, 0, 3 * 1000,
                errbuf);
        int ret = 0;
        if (pcap == null) {
            System.err.print("Error while opening device for capture: "
                    + errbuf.toString());
            ret = -2;
            return ret;
        }
        // Only ARP frames destined for the local IP reach packetHandler.
        String filter = ("arp dst net " + this.localIp);
        PcapBpfProgram program = new PcapBpfProgram();
        int optimize = 1; // 1 means true, 0 means false
        int netmask = 0xFFFFFF;

        if (pcap.compile(program, filter, optimize, netmask) == -1) {
            String err = "pcap compile error-->" + pcap.getErr();
        }
        pcap.setFilter(program);

        byte[] localIpBytes;
        int dotIndex;
        String subnetPrefix;
        localIpBytes = ipToBytes(this.localIp);
        dotIndex = this.localIp.lastIndexOf('.');
        if (dotIndex != -1)
            subnetPrefix = this.localIp.substring(0, dotIndex);
        else {
            subnetPrefix = "";
        }
        // Capture runs on its own thread so replies are collected while requests go out; once the
        // loop returns it closes the handle and nulls pcap.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (pcap != null) {
                    pcap.loop(1000000, packetHandler, "jNetPcap rocks!");
                    pcap.close();
                    pcap = null;
                }
            }
        });
        thread.start();
        int i = 1;

        // Sends to hosts 1 to 254, skipping .0 and .255; ret ends as the result of the last send.
        while (i < 255) {
            String targetAddress = subnetPrefix + "." + i;
            byte[] targetIp = ipToBytes(targetAddress);
            byte[] request = buildArpRequest(this.sourceMac, localIpBytes,
                    targetIp);
            String logMsg = Thread.currentThread().getId() + ":Send packet " + i;
            // 发送ARP请求包
            if (request != null) {
                if ((request.length >= 42) && (pcap != null)) {
                    ret = pcap.sendPacket(request);
                }
            }
            i++;
        }
        try {
            // The five seconds let late replies arrive before breakloop ends the capture loop.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (pcap != null) {
            pcap.breakloop();
            // With handler null, any frame still delivered after breakloop posts no message.
            handler = null;
        }
        return ret;
    }

    class ScanThread extends Thread {
        @Override
        public void run() {
            super.run();
            scan();
        }
    }

    /**
     * From its own thread, breaks the capture loop and closes the handle after five seconds.
     */
    class CaptureStopper extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            if (pcap != null) {
                pcap.breakloop();
                pcap.close();
                pcap = null;
            }
            super.run();
        }
    }

    PcapHandler<String> packetHandler = new PcapHandler<String>() {
        @Override
        public void nextPacket(String user,
                               long seconds, int useconds,
                               int caplen, int len,
                               ByteBuffer buffer) {
            EnetBean devBean = new EnetBean();
            String ip = null;
            if (len >= 42){
                // mac地址
                String mac = "";
                for (int k = 22; k <= 27; k++) {
                    String hexByte = String.format("%02X",
                            new Object[] { buffer
                                    .get(k) });
                    if (k < 27)
                        hexByte = hexByte + ":";
                    mac = mac + hexByte;
                }
                // ip地址
                ip = "";
                for (int k = 28; k < 32; k++) {
                    String octet = Integer.toString(buffer
                            .get(k) & 0xFF);
                    if (k < 31)
                        octet = octet + ".";
                    ip = ip + octet.toUpperCase();
                }
                devBean.setMac(mac.trim());
                devBean.setIp(ip.trim());
                devBean.setPcName(ip.trim());
                devBean.setWorkGroup("");
                String str = Thread.currentThread().getId()+":ARP IP:"+ip;
            }
            if(handler != null){
                Bundle bundle = new Bundle();
                bundle.putParcelable("DevInfo", devBean);
                bundle.putString("Protocal", "ARP");
                Message msg = new Message();
                // Receivers find the host under "DevInfo" and the source under "Protocal", with
                // what = 1.
                msg.what = 1;
                msg.setData(bundle);
                handler.sendMessage(msg);//把信息从里面发送给调用者
            }
        }
    };

    /**
     * Runs scan on the calling thread, blocking for the whole sweep, and returns 0 whatever scan
     * returns.
     */
    public int startScan() {
        int result = 0;
        this.scan();
        return result;
    }
}
