/*
 * Splits a detail frame into records of seven consecutive 4-byte values each, starting at byte 7,
 * with byte 6 giving the total word count. Every value is divided by 1000. The two level fields
 * also get configured offsets added when AppConfig.offsetEnabled is set. Each call replaces the
 * public records list and returns it.
 */
package com.ralvivan.function.fsm.analysis;

import com.ralvivan.function.fsm.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailListParser {

	public ArrayList<Map<String, Object>> records;
	
	public ArrayList<Map<String, Object>> parseDetails(byte[] byteinfo) {

		records = new ArrayList<Map<String,Object>>();

		// This byte is read as unsigned, so counts from 0x80 to 0xFF are kept.
		int len = byteinfo[6] & 0xFF;

		// With a count of 15 this gives two records, and the fifteenth word is never read.
		int channelNum = len / 7;// 一个通道7个数据
		// j is the word index of the record's first value, so record i begins at byte 7 + 28*i,
		// for example byte 35 for the second record.
		for (int i = 0, j = 0; i < channelNum; i++, j = j + 7) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 视频频率
			byte[] tvfre = new byte[4];
			tvfre[0] = byteinfo[7 + j * 4];
			tvfre[1] = byteinfo[7 + j * 4 + 1];
			tvfre[2] = byteinfo[7 + j * 4 + 2];
			tvfre[3] = byteinfo[7 + j * 4 + 3];
			int tvfrev = AppConfig.bytesToInt(tvfre);
			map.put("TVfre", new Double(Math.round(tvfrev) / 1000.0));

			// 电平值
			byte[] tvlevel = new byte[4];
			tvlevel[0] = byteinfo[7 + (j + 1) * 4];
			tvlevel[1] = byteinfo[7 + (j + 1) * 4 + 1];
			tvlevel[2] = byteinfo[7 + (j + 1) * 4 + 2];
			tvlevel[3] = byteinfo[7 + (j + 1) * 4 + 3];
			double tvlev = AppConfig.bytesToInt(tvlevel);

			Double dobtv = new Double(Math.round(tvlev) / 1000.0);
			// The offset is applied after scaling, so a raw 45000 with moniLevelValue 2.0 is
			// stored as 47.0.
			if (AppConfig.offsetEnabled)
				dobtv = (dobtv + AppConfig.moniLevelValue) * 100 / 100;
			map.put("TVlevel", dobtv);

			byte[] ralevel = new byte[4];
			ralevel[0] = byteinfo[7 + (j + 2) * 4];
			ralevel[1] = byteinfo[7 + (j + 2) * 4 + 1];
			ralevel[2] = byteinfo[7 + (j + 2) * 4 + 2];
			ralevel[3] = byteinfo[7 + (j + 2) * 4 + 3];
			double levelv = AppConfig.bytesToInt(ralevel);
			Double ralevelv = new Double(Math.round(levelv) / 1000.0);
			// RAlevel takes its offset from moniYinpinValue, a different field from the one used
			// for TVlevel.
			if (AppConfig.offsetEnabled)
				ralevelv = (ralevelv + AppConfig.moniYinpinValue) * 100 / 100;
			map.put("RAlevel", ralevelv);

			byte[] tv2ra = new byte[4];
			tv2ra[0] = byteinfo[7 + (j + 3) * 4];
			tv2ra[1] = byteinfo[7 + (j + 3) * 4 + 1];
			tv2ra[2] = byteinfo[7 + (j + 3) * 4 + 2];
			tv2ra[3] = byteinfo[7 + (j + 3) * 4 + 3];
			double tv2rev = AppConfig.bytesToInt(tv2ra);

			map.put("Tv2Ra", new Double(Math.round(tv2rev) / 1000.0));
			// FLT
			byte[] flt = new byte[4];
			flt[0] = byteinfo[7 + (j + 4) * 4];
			flt[1] = byteinfo[7 + (j + 4) * 4 + 1];
			flt[2] = byteinfo[7 + (j + 4) * 4 + 2];
			flt[3] = byteinfo[7 + (j + 4) * 4 + 3];
			double fltv = AppConfig.bytesToInt(flt);

			map.put("FLT", new Double(Math.round(fltv) / 1000.0));

			byte[] up = new byte[4];
			up[0] = byteinfo[7 + (j + 5) * 4];
			up[1] = byteinfo[7 + (j + 5) * 4 + 1];
			up[2] = byteinfo[7 + (j + 5) * 4 + 2];
			up[3] = byteinfo[7 + (j + 5) * 4 + 3];
			double upnumv = AppConfig.bytesToInt(up);

			// The last three words (FLT, uplinpincha, downlinpincha) are only scaled and never
			// offset.
			map.put("uplinpincha", new Double(Math.round(upnumv) / 1000.0));

			byte[] down = new byte[4];
			down[0] = byteinfo[7 + (j + 6) * 4];
			down[1] = byteinfo[7 + (j + 6) * 4 + 1];
			down[2] = byteinfo[7 + (j + 6) * 4 + 2];
			down[3] = byteinfo[7 + (j + 6) * 4 + 3];
			double downv = AppConfig.bytesToInt(down);

			map.put("downlinpincha", new Double(Math.round(downv) / 1000.0));
			records.add(map);
		}
		
		return records;
	}
}
