/*
 * Finds this device's MAC address for one network interface by parsing busybox ifconfig output. If
 * the configured IP has a dotted prefix, it passes that MAC, the IP, the interface and the UI
 * handler to ArpScanner to sweep the subnet. sendQuery is the entry point, and it blocks for the
 * whole sweep because ArpScanner.startScan runs the scan on the calling thread.
 */
package com.ralvivan.function.eNet;

import android.os.Handler;

import com.ralvivan.support.util.ShellUtil;

import java.util.List;

public class ArpQuery {
	private static final String TAG = "HandlerARPQuery";
	private String ipAddress = null;
	private Handler handler = null;
	private String interfaceName = null;

	public ArpQuery(String ipAddr, Handler uiHandler, String interfaceName) {
		this.ipAddress = ipAddr;
		this.handler = uiHandler;
		this.interfaceName = interfaceName;
	}

	/**
	 * Maps an uppercase hex digit to its value, 0 to 15; any other char gives -1 from indexOf.
	 */
	private static byte hexCharToByte(char ch) {
		return (byte) "0123456789ABCDEF".indexOf(ch);
	}

	// 将十六进制字符串转换为字节数组
	public static byte[] hexToBytes(String hex) {
		byte[] bytes;
		if ((hex == null) || ("".equals(hex))) {
			bytes = null;
		} else {
			hex = hex.toUpperCase();
			// Two chars make one byte, so an odd trailing char is ignored; e.g. "a1" becomes "A1",
			// high = 10 << 4 = 160, and bytes[0] = (byte)161 = -95.
			int len = hex.length() / 2;
			char[] chars = hex.toCharArray();
			bytes = new byte[len];
			int i = 0;
			while (i < len) {
				int pos = i * 2;
				int high = hexCharToByte(chars[pos]) << 4;
				bytes[i] = (byte) (hexCharToByte(chars[(pos + 1)]) | high);
				++i;
			}
		}
		return bytes;
	}

	public byte[] readLocalMac() {
		List<String> list;
		String line;
		String macHex;
		byte[] macBytes = null;
		list = ShellUtil.execCommand("busybox ifconfig");
		if (list == null) {
			return null;
		}
		int i=0;
		while (i<list.size()) {
			line = list.get(i);
			// 找到该网卡所在行
			if (line.contains(interfaceName)
					&& line.contains("HWaddr")) {
				int j = line.indexOf("HWaddr");
				int k = line.length();
				// Skips the six chars of "HWaddr" and drops the line's final char; e.g. "...
				// HWaddr 00:11:22:33:44:55 " yields " 00:11:22:33:44:55", which leaves twelve
				// digits and six bytes once spaces and colons are removed.
				String macPart = line.substring(j + 6, k - 1);
				if (macPart.length() > 1) {
					macHex = macPart.replaceAll(" ", "");
					macHex=macHex.replace(":","");
					macBytes = hexToBytes(macHex);
				}
				break;
			}
			i++;
		}
		return macBytes;
	}

	public int sendQuery() {
		byte[] macBytes;
		int temp = -1;
		macBytes = readLocalMac();
		// Returns -1 when no MAC of at least six bytes was read; otherwise 0, whatever the scan
		// did.
		if (macBytes == null || macBytes.length < 6) {
		} else {
			StringBuilder builder = new StringBuilder();
			for (byte b : macBytes) {
				builder.append(String.format("%02X:",b));
			}
			int dotIndex = this.ipAddress.lastIndexOf('.');
			String subnetPrefix;
			if (dotIndex != -1)
				subnetPrefix = this.ipAddress.substring(0, dotIndex);
			else {
				subnetPrefix = "";
			}
			if (subnetPrefix.length() > 0) {
				// 发送ARP包:查询所有有效IP，构建MAC->IP列表
				new ArpScanner(this.ipAddress, this.interfaceName, macBytes,
						this.handler).startScan();
			}
			temp = 0;
		}
		return temp;
	}

}
