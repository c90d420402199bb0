/*
 * Turns a level-list frame into frequency/level pairs. Byte 6 gives the count of 4-byte words from
 * byte 7, and each pair of words becomes one map. Levels get AppConfig.moniLevelValue added when
 * offsets are enabled.
 */
package com.ralvivan.function.fsm.analysis;

import com.ralvivan.function.fsm.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LevelListParser {

	ArrayList<Map<String, Object>> list;
	
	public ArrayList<Map<String, Object>> parseLevels(byte[] byteinfo) {

		list = new ArrayList<Map<String,Object>>();
		
		int len = byteinfo[6] & 0xFF;

		// An odd word count leaves the last word unread: a count of 5 gives two pairs, the second
		// starting at byte 15.
		int channelNum = len / 2;
		for (int i = 0, j = 0; i < channelNum; i++, j = j + 2) {
			Map<String, Object> map = new HashMap<String, Object>();

			byte[] fre = new byte[4];
			fre[0] = byteinfo[7 + j * 4];
			fre[1] = byteinfo[7 + j * 4 + 1];
			fre[2] = byteinfo[7 + j * 4 + 2];
			fre[3] = byteinfo[7 + j * 4 + 3];
			int frev = AppConfig.bytesToInt(fre);
			map.put("fre", new Double(Math.round(frev) / 1000.0));

			byte[] level = new byte[4];
			level[0] = byteinfo[7 + (j + 1) * 4];
			level[1] = byteinfo[7 + (j + 1) * 4 + 1];
			level[2] = byteinfo[7 + (j + 1) * 4 + 2];
			level[3] = byteinfo[7 + (j + 1) * 4 + 3];
			double levelv = AppConfig.bytesToInt(level);

			Double dobValue = new Double(Math.round(levelv) / 1000.0);
			if (AppConfig.offsetEnabled)
				dobValue = (dobValue + AppConfig.moniLevelValue) * 100 / 100;
			map.put("level", dobValue);
			list.add(map);
		}
		
		return list;
	}

}
