/*
 * Decodes quality-report frames into a one-map list and position frames into a list of GeoPoint.
 * parseMetrics picks a layout from byte 6, scales 4-byte values by 1000, applies level offsets and
 * CalibratorLogic corrections, and smooths the bit-error rate with a running median kept in
 * berHistory and sortedBerHistory. That history persists across calls, so each result depends on
 * the order of earlier reports, and an invalid BER resets it. parseEntries reads 4-byte
 * latitude/longitude blocks through readShort.
 */
package com.ralvivan.function.fsm.analysis;

import com.ralvivan.function.fsm.calibrator.CalibratorLogic;
import com.ralvivan.function.fsm.model.GeoPoint;
import com.ralvivan.function.fsm.util.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QualityReportParser {

	public ArrayList<Map<String, Object>> records;

	public ArrayList<GeoPoint> entries;

	private int lastType;
	private int lastCount;
	private int lastIndex;
	private int lastSize;
	private Double lastLevel;
	public Double lastBer;

	public ArrayList<Integer> indexList;
	public ArrayList<Integer> countList;
	public ArrayList<Double> berHistory;
	public ArrayList<Double> sortedBerHistory;

	/**
	 * Both BER histories start empty, so the first reports of either layout pass their BER through
	 * unsmoothed.
	 */
	public QualityReportParser() {
		this.lastBer = -1.0;

		this.lastType = -1;
		this.lastCount = 0;
		this.lastIndex = 0;
		this.lastSize = 0;
		this.lastLevel = 0.0;

		this.indexList = new ArrayList<Integer>();
		this.countList = new ArrayList<Integer>();

		this.berHistory = new ArrayList<Double>();
		this.sortedBerHistory = new ArrayList<Double>();
	}

	public ArrayList<Map<String, Object>> parseMetrics(byte[] byteinfo) {
		records = new ArrayList<Map<String,Object>>();
		
		byte qualitClass = byteinfo[6];

		Map<String, Object> quality_map = new HashMap<String, Object>();

		// Every branch, the default included, adds exactly one map, so the result always has one
		// element, and an unknown class leaves that map empty.
		switch (qualitClass) {

		case 0x04: {
			byte[] mer = new byte[4];
			// Word 2 (bytes 15 to 18) holds MER in both the 0x04 and 0x05 layouts.
			mer[0] = byteinfo[7 + 8];
			mer[1] = byteinfo[7 + 8 + 1];
			mer[2] = byteinfo[7 + 8 + 2];
			mer[3] = byteinfo[7 + 8 + 3];
			double merv = AppConfig.bytesToInt(mer);

			merv = new Double(Math.round(merv) / 1000.0);

			if (CalibratorLogic.enabled)
				merv += CalibratorLogic.current.getCaliMer();

			quality_map.put("MER", merv);

			// Word 3 carries BER as a two-byte mantissa followed by a two-byte exponent, and the
			// whole word is also read once to compare against the invalid marker.
			byte[] ber_mantissa = new byte[4];
			ber_mantissa[0] = 0;
			ber_mantissa[1] = 0;
			ber_mantissa[2] = byteinfo[7 + 12];
			ber_mantissa[3] = byteinfo[7 + 12 + 1];

			byte[] ber_index = new byte[4];
			ber_index[0] = 0;
			ber_index[1] = 0;
			ber_index[2] = byteinfo[7 + 12 + 2];
			ber_index[3] = byteinfo[7 + 12 + 3];

			byte[] berzi = new byte[4];
			berzi[0] = byteinfo[7 + 12];
			berzi[1] = byteinfo[7 + 12 + 1];
			berzi[2] = byteinfo[7 + 12 + 2];
			berzi[3] = byteinfo[7 + 12 + 3];
			double berv = AppConfig.bytesToInt(berzi);

			berv = new Double(Math.round(berv) / 1000.0);

			// An invalid reading is stored as it is and empties both histories, so smoothing
			// restarts on the next valid report.
			if (berv == AppConfig.invalidValue) {
				quality_map.put("BER", berv);
				berHistory.clear();
				sortedBerHistory.clear();

			} else {
				int mantissaInt = AppConfig.bytesToInt(ber_mantissa);
				int indexInt = AppConfig.bytesToInt(ber_index);
				int mantissaZheng = mantissaInt * 100;
				int mantissaZheng_int = mantissaZheng / 100;
				double mantissaZheng_dou = Math.round(mantissaZheng_int) / 1000.0;
				int index = -indexInt;
				// The mantissa is in thousandths and the exponent is negated: a mantissa of 2500
				// with exponent 6 gives 2.5 * 10^-6.
				double tenZhishu = Math.pow(10, index * 1.0);
				double tenc = mantissaZheng_dou * tenZhishu;

				if (CalibratorLogic.enabled)
					tenc += CalibratorLogic.current.getCaliBer();

				//储存误码率数据
				berHistory.add(tenc);

				double sendBer = 0.0;
				for (int i = 0; i < berHistory.size(); i++) {
					String historyLine = "dishu_listArrayList前(" + i + ")" + berHistory.get(i);
				}
				//当储存误码率满了9个数据再进行排序，取中值
				if (berHistory.size() >= 9) {
					String sizeLine = "dishu_listArrayList.size()" + berHistory.size();
					// One value is added per call, so removing a single element keeps the window
					// at nine, and index 4 of the sorted copy is its middle; with fewer than nine
					// stored, the current reading is sent unsmoothed.
					if (berHistory.size() > 9) {
						berHistory.remove(0);
					}
					sortedBerHistory.clear();
					sortedBerHistory.addAll(berHistory);
					Collections.sort(sortedBerHistory);
					for (int i = 0; i < sortedBerHistory.size(); i++) {
						String sortedLine = "dishu_listArrayzlist_good后(" + i + ")" + sortedBerHistory.get(i);
					}
					sendBer = sortedBerHistory.get(4);
				} else {
					sendBer = tenc;
				}

				quality_map.put("BER", sendBer);
			}

			// Words 0 and 1 carry the centre frequency and power level; power gets the data-level
			// offset first and then the calibration correction.
			byte[] centerfre = new byte[4];
			centerfre[0] = byteinfo[7];
			centerfre[1] = byteinfo[7 + 1];
			centerfre[2] = byteinfo[7 + 2];
			centerfre[3] = byteinfo[7 + 3];
			double centerfrev = AppConfig.bytesToInt(centerfre);
			quality_map.put("centerFre", new Double(Math.round(centerfrev) / 1000.0).doubleValue());

			byte[] powerlevel = new byte[4];
			powerlevel[0] = byteinfo[7 + 4];
			powerlevel[1] = byteinfo[7 + 4 + 1];
			powerlevel[2] = byteinfo[7 + 4 + 2];
			powerlevel[3] = byteinfo[7 + 4 + 3];
			double powerlevelv = AppConfig.bytesToInt(powerlevel);

			powerlevelv = new Double(Math.round(powerlevelv) / 1000.0);

			if (AppConfig.offsetEnabled) {
				powerlevelv = (powerlevelv + AppConfig.dataLevelValue) * 100 / 100;
			}

			if (CalibratorLogic.enabled)
				powerlevelv += CalibratorLogic.current.getCaliPower();

			quality_map.put("POWLEVEL", powerlevelv);
			records.add(quality_map);
			break;
		}

		// Case 0x05 decodes MER, BER and FLT, then falls through into 0x02 for the remaining
		// fields.
		case 0x05:
			byte[] mer = new byte[4];
			mer[0] = byteinfo[7 + 8];
			mer[1] = byteinfo[7 + 8 + 1];
			mer[2] = byteinfo[7 + 8 + 2];
			mer[3] = byteinfo[7 + 8 + 3];
			double merv = AppConfig.bytesToInt(mer);

			merv = new Double(Math.round(merv) / 1000.0);

			if (CalibratorLogic.enabled)
				merv += CalibratorLogic.current.getCaliMer();
			
			quality_map.put("MER", merv);

			byte[] ber_mantissa = new byte[4];
			ber_mantissa[0] = 0;
			ber_mantissa[1] = 0;
			ber_mantissa[2] = byteinfo[7 + 12];
			ber_mantissa[3] = byteinfo[7 + 12 + 1];

			byte[] ber_index = new byte[4];
			ber_index[0] = 0;
			ber_index[1] = 0;
			ber_index[2] = byteinfo[7 + 12 + 2];
			ber_index[3] = byteinfo[7 + 12 + 3];

			byte[] berzi = new byte[4];
			berzi[0] = byteinfo[7 + 12];
			berzi[1] = byteinfo[7 + 12 + 1];
			berzi[2] = byteinfo[7 + 12 + 2];
			berzi[3] = byteinfo[7 + 12 + 3];
			double berv = AppConfig.bytesToInt(berzi);

			berv = new Double(Math.round(berv) / 1000.0);
			
			if (berv == AppConfig.invalidValue) {
				quality_map.put("BER", berv);
				berHistory.clear();
				sortedBerHistory.clear();
				
			} else {
				int mantissaInt = AppConfig.bytesToInt(ber_mantissa);
				int indexInt = AppConfig.bytesToInt(ber_index);
				int mantissaZheng = mantissaInt * 10;
				int nexindexInt = mantissaZheng / 10;
				int mantissaZheng_int = nexindexInt;
				double mantissaZheng_dou = Math.round(mantissaZheng_int) / 1000.0;
				int index = -indexInt;
				double tenZhishu = Math.pow(10, index * 1.0);
				double tenc = mantissaZheng_dou * tenZhishu;
				
				if (CalibratorLogic.enabled)
					tenc += CalibratorLogic.current.getCaliBer();
				
				// 超过4个数据时清空重新开始取值
				if (berHistory.size() > 4) {
					// This path always leaves the history at four entries or fewer, so more than
					// four means it was filled by the nine-value 0x04 window, which is discarded
					// rather than mixed in.
					berHistory.clear();
					sortedBerHistory.clear();
				}
				//储存误码率数据
				berHistory.add(tenc);
				
				double sendBer = 0.0;
				for (int i = 0; i < berHistory.size(); i++) {
					String historyLine = "dishu_listArrayList前(" + i + ")" + berHistory.get(i);
				}
				//当储存误码率满了3个数据再进行排序
				if (berHistory.size() >= 3) {
					String sizeLine = "dishu_listArrayList.size()" + berHistory.size();
					// With three values, index 1 of the sorted copy is the median. If four were
					// carried over from a 0x04 run, one is dropped and index 1 is the second
					// smallest of the four that remain.
					if (berHistory.size() > 3) {
						berHistory.remove(0);
					}
					sortedBerHistory.clear();
					sortedBerHistory.addAll(berHistory);
					Collections.sort(sortedBerHistory);
					for (int i = 0; i < sortedBerHistory.size(); i++) {
						String sortedLine = "dishu_listArrayzlist_good后(" + i + ")" + sortedBerHistory.get(i);
					}
					sendBer = sortedBerHistory.get(1);
				} else {
					sendBer = tenc;
				}

				quality_map.put("BER", sendBer);
			}

			byte[] flt = new byte[4];
			// FLT sits in word 4 (bytes 23 to 26) and appears only in the 0x05 layout.
			flt[0] = byteinfo[7 + 16];
			flt[1] = byteinfo[7 + 16 + 1];
			flt[2] = byteinfo[7 + 16 + 2];
			flt[3] = byteinfo[7 + 16 + 3];
			double fltv = AppConfig.bytesToInt(flt);

			fltv = new Double(Math.round(fltv) / 1000.0);
			
			if (CalibratorLogic.enabled)
				fltv += CalibratorLogic.current.getCaliFlt();
			
			quality_map.put("FLT", fltv);
			// 继续解析中心频率和功率电平

		case 0x02:
			// Reached directly for class 0x02 and by fall-through from 0x05, so a 0x05 map ends up
			// with MER, BER, FLT, centerFre and POWLEVEL.
			byte[] centerfre = new byte[4];
			centerfre[0] = byteinfo[7];
			centerfre[1] = byteinfo[7 + 1];
			centerfre[2] = byteinfo[7 + 2];
			centerfre[3] = byteinfo[7 + 3];
			double centerfrev = AppConfig.bytesToInt(centerfre);
			quality_map.put("centerFre", new Double(Math.round(centerfrev) / 1000.0).doubleValue());

			byte[] powerlevel = new byte[4];
			powerlevel[0] = byteinfo[7 + 4];
			powerlevel[1] = byteinfo[7 + 4 + 1];
			powerlevel[2] = byteinfo[7 + 4 + 2];
			powerlevel[3] = byteinfo[7 + 4 + 3];
			double powerlevelv = AppConfig.bytesToInt(powerlevel);

			powerlevelv = new Double(Math.round(powerlevelv) / 1000.0);

			if (AppConfig.offsetEnabled) {
				powerlevelv = (powerlevelv + AppConfig.dataLevelValue) * 100 / 100;
			}

			if (CalibratorLogic.enabled)
				powerlevelv += CalibratorLogic.current.getCaliPower();

			quality_map.put("POWLEVEL", powerlevelv);
			records.add(quality_map);
			break;

		default:
			records.add(quality_map);
			break;
		}

		return records;
	}

	public ArrayList<GeoPoint> parseEntries(byte[] byteinfo) {

		entries = new ArrayList<>();
		// Byte 6 counts 4-byte blocks, not words or bytes. Block n starts at byte 7 + 4n, with
		// latitude in its first two bytes and longitude in the last two.
		int length = byteinfo[6] & 0xFF;
		// 根据数量依次读取，一共有length个block
		for (int n = 0; n < length; n++) {
			GeoPoint obj = new GeoPoint();
			byte[] latitude = new byte[2];
			int du = n * 4;
			latitude[0] = byteinfo[7 + du];
			latitude[1] = byteinfo[7 + du + 1];
			obj.latitude = readShort(latitude);
			byte[] longitude = new byte[2];
			longitude[0] = byteinfo[7 + du + 2];
			longitude[1] = byteinfo[7 + du + 3];
			obj.longitude = readShort(longitude);
			entries.add(obj);
		}
		return entries;
	}

	public short readShort(byte[] data) {
		// Joins the two bytes with data[0] as the high byte into a signed 16-bit value.
		short s = (short) (((data[0] & 0xff) << 8) + (data[1] & 0xff));
		// Adds 0x8000 when bit 14 is set, which toggles bit 15: 0x40 0x00 becomes -16384, 0xC0
		// 0x00 becomes 16384, and 0x12 0x34 stays 4660.
		s = (short) (s + ((s << 1) & 0x8000));
		return s;
	}
}
