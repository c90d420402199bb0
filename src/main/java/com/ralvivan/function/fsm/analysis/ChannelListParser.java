/*
 * Decodes a channel-list frame into one map per channel, each with a frequency and a level divided
 * by 1000, plus a channel type when byte 5 is 0x01. Byte 6 gives the payload length in 4-byte
 * words starting at byte 7. The number of words per channel (three or two) sets both the channel
 * count and where each channel starts.
 */
package com.ralvivan.function.fsm.analysis;

import com.ralvivan.function.fsm.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChannelListParser {
	
	ArrayList<Map<String, Object>> list;

	public ArrayList<Map<String, Object>> parseChannels(byte[] byteinfo) {
		
		list = new ArrayList<Map<String,Object>>();
		// This byte is read as unsigned, so counts from 0x80 to 0xFF are kept.
		int len = byteinfo[6] & 0xFF;

		// Trailing words that don't fill a whole channel are skipped: a length of 7 with three
		// words per channel yields two channels.
		if (byteinfo[5] == 0x01) {
			int channelNum = len / 3;
			// j counts words, so channel i starts at byte 7 + 12*i, and the second channel of this
			// layout begins at byte 19.
			for (int i = 0, j = 0; i < channelNum; i++, j = j + 3) {
				Map<String, Object> map = new HashMap<String, Object>();

				byte[] fre = new byte[4];
				fre[0] = byteinfo[7 + j * 4];
				fre[1] = byteinfo[7 + j * 4 + 1];
				fre[2] = byteinfo[7 + j * 4 + 2]; 
				fre[3] = byteinfo[7 + j * 4 + 3];
				int frev = AppConfig.bytesToInt(fre);
				// A raw 474000 is stored as 474.0.
				map.put("fre", Math.round(frev) / 1000.0);

				byte[] channeltype = new byte[4];
				channeltype[0] = byteinfo[7 + (j + 1) * 4];
				channeltype[1] = byteinfo[7 + (j + 1) * 4 + 1];
				channeltype[2] = byteinfo[7 + (j + 1) * 4 + 2];
				channeltype[3] = byteinfo[7 + (j + 1) * 4 + 3];
				// Integer division drops the fraction here, so a raw 2500 gives a type of 2, while
				// the other fields keep three decimals.
				map.put("channeltype", AppConfig.bytesToInt(channeltype) / 1000);

				byte[] level = new byte[4];
				level[0] = byteinfo[7 + (j + 2) * 4];
				level[1] = byteinfo[7 + (j + 2) * 4 + 1];
				level[2] = byteinfo[7 + (j + 2) * 4 + 2];
				level[3] = byteinfo[7 + (j + 2) * 4 + 3];
				double levelv = AppConfig.bytesToInt(level);

				map.put("level", Math.round(levelv) / 1000.0);

				list.add(map);
			}
		} else {
			int channelNum = len / 2;
			// Each channel here is two words, so channel i starts at byte 7 + 8*i.
			for (int i = 0, j = 0; i < channelNum; i++, j = j + 2) {

				Map<String, Object> map = new HashMap<String, Object>();

				byte[] fre = new byte[4];
				fre[0] = byteinfo[7 + j * 4];
				fre[1] = byteinfo[7 + j * 4 + 1];
				fre[2] = byteinfo[7 + j * 4 + 2];
				fre[3] = byteinfo[7 + j * 4 + 3];
				int frev = AppConfig.bytesToInt(fre);
				map.put("fre", Math.round(frev) / 1000.0);

				byte[] level = new byte[4];
				level[0] = byteinfo[7 + (j + 1) * 4];
				level[1] = byteinfo[7 + (j + 1) * 4 + 1];
				level[2] = byteinfo[7 + (j + 1) * 4 + 2];
				level[3] = byteinfo[7 + (j + 1) * 4 + 3];
				double levelv = AppConfig.bytesToInt(level);

				map.put("level", Math.round(levelv) / 1000.0);

				list.add(map);
			}
		}
		return list;
	}
}
