/*
 * Decodes a signal-report frame whose type in byte 5 selects one of three layouts of 4-byte words
 * starting at byte 7, each value divided by 1000. The returned list holds one map for a known type
 * and is empty for any other. Several level and SNR values get configured offsets when
 * AppConfig.offsetEnabled is set, and type 0x22 power also gets the CalibratorLogic power
 * correction. The public list is replaced on each call.
 */
package com.ralvivan.function.fsm.analysis;

import com.ralvivan.function.fsm.calibrator.CalibratorLogic;
import com.ralvivan.function.fsm.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SignalReportParser {
	
	public ArrayList<Map<String, Object>> list;
	
	public ArrayList<Map<String, Object>> parse(byte[] byteinfo) {
		
		list = new ArrayList<Map<String,Object>>();
		
		byte infoType = byteinfo[5];
																// 信号报告数据
		switch (infoType) {
		// Type 0x10 holds a frequency and a level, and the level is offset by
		// AppConfig.pinlvLevelValue.
		case 0x10:
			Map<String, Object> signal_map = new HashMap<String, Object>();

			byte[] fre = new byte[4];
			fre[0] = byteinfo[7];
			fre[1] = byteinfo[7 + 1];
			fre[2] = byteinfo[7 + 2];
			fre[3] = byteinfo[7 + 3];
			double frev = AppConfig.bytesToInt(fre);

			signal_map.put("fre", new Double(Math.round(frev) / 1000.0).doubleValue());

			byte[] level = new byte[4];
			level[0] = byteinfo[7 + 4];
			level[1] = byteinfo[7 + 4 + 1];
			level[2] = byteinfo[7 + 4 + 2];
			level[3] = byteinfo[7 + 4 + 3];
			double levelv = AppConfig.bytesToInt(level);
			levelv = new Double(Math.round(levelv) / 1000.0);
			if (AppConfig.offsetEnabled)
				levelv = (levelv + AppConfig.pinlvLevelValue) * 100 / 100;

			signal_map.put("level", levelv);
			list.add(signal_map);
			break;
		
		// Type 0x21 holds six words in the order TVfre, TVlevel, RAlevel, Tv2Ra, SNR and
		// Carrylevel, and each of the three levels uses its own offset field.
		case 0x21:

			Map<String, Object> analog_map = new HashMap<String, Object>();

			byte[] tvfre = new byte[4];
			tvfre[0] = byteinfo[7];
			tvfre[1] = byteinfo[7 + 1];
			tvfre[2] = byteinfo[7 + 2];
			tvfre[3] = byteinfo[7 + 3];
			double tvfrev = AppConfig.bytesToInt(tvfre);
			analog_map.put("TVfre", new Double(Math.round(tvfrev) / 1000.0).doubleValue());

			byte[] tvlevel = new byte[4];
			tvlevel[0] = byteinfo[7 + 4];
			tvlevel[1] = byteinfo[7 + 4 + 1];
			tvlevel[2] = byteinfo[7 + 4 + 2];
			tvlevel[3] = byteinfo[7 + 4 + 3];
			double tvlevelv = AppConfig.bytesToInt(tvlevel);

			tvlevelv = new Double(Math.round(tvlevelv) / 1000.0);

			if (AppConfig.offsetEnabled)
				tvlevelv = (tvlevelv + AppConfig.moniLevelValue) * 100 / 100;

			analog_map.put("TVlevel", tvlevelv);

			byte[] rafre = new byte[4];
			// Whatever the array is called, word 2 is stored as RAlevel and offset by
			// moniYinpinValue.
			rafre[0] = byteinfo[7 + 8];
			rafre[1] = byteinfo[7 + 8 + 1];
			rafre[2] = byteinfo[7 + 8 + 2];
			rafre[3] = byteinfo[7 + 8 + 3];
			double ralevel = AppConfig.bytesToInt(rafre);

			ralevel = new Double(Math.round(ralevel) / 1000.0);

			if (AppConfig.offsetEnabled)
				ralevel = (ralevel + AppConfig.moniYinpinValue) * 100 / 100;

			analog_map.put("RAlevel", ralevel);

			byte[] tvtora = new byte[4];
			tvtora[0] = byteinfo[7 + 12];
			tvtora[1] = byteinfo[7 + 12 + 1];
			tvtora[2] = byteinfo[7 + 12 + 2];
			tvtora[3] = byteinfo[7 + 12 + 3];
			double tvtoraev = AppConfig.bytesToInt(tvtora);

			analog_map.put("Tv2Ra", new Double(Math.round(tvtoraev) / 1000.0).doubleValue());

			byte[] snr = new byte[4];
			snr[0] = byteinfo[7 + 16];
			snr[1] = byteinfo[7 + 16 + 1];
			snr[2] = byteinfo[7 + 16 + 2];
			snr[3] = byteinfo[7 + 16 + 3];
			double snrv = AppConfig.bytesToInt(snr);

			snrv = new Double(Math.round(snrv) / 1000.0);

			// The SNR offset is skipped when the reading equals AppConfig.invalidValue, so the
			// invalid marker reaches the map unchanged.
			if (snrv != AppConfig.invalidValue) {
				if (AppConfig.offsetEnabled) {
					snrv = (snrv + AppConfig.zaiSnrValue) * 100 / 100;
				}
			}
			
			analog_map.put("SNR", snrv);

			byte[] carrylevel = new byte[4];
			carrylevel[0] = byteinfo[7 + 20];
			carrylevel[1] = byteinfo[7 + 20 + 1];
			carrylevel[2] = byteinfo[7 + 20 + 2];
			carrylevel[3] = byteinfo[7 + 20 + 3];
			double carrylevelv = AppConfig.bytesToInt(carrylevel);

			carrylevelv = new Double(Math.round(carrylevelv ) / 1000.0);

			if (AppConfig.offsetEnabled)
				carrylevelv = (carrylevelv + AppConfig.moniZaiboValue) * 100 / 100;

			analog_map.put("Carrylevel", carrylevelv);
			list.add(analog_map);
			break;

		case 0x22:
			// 信号报告数据
			Map<String, Object> common_map = new HashMap<String, Object>();

			// Type 0x22 uses three words: centre frequency, power level and SNR.
			byte[] centerfre = new byte[4];
			centerfre[0] = byteinfo[7];
			centerfre[1] = byteinfo[7 + 1];
			centerfre[2] = byteinfo[7 + 2];
			centerfre[3] = byteinfo[7 + 3];
			double centerfrev = AppConfig.bytesToInt(centerfre);
			common_map.put("centerFre", new Double(Math.round(centerfrev) / 1000.0).doubleValue());

			byte[] powerlevel = new byte[4];
			powerlevel[0] = byteinfo[7 + 4];
			powerlevel[1] = byteinfo[7 + 4 + 1];
			powerlevel[2] = byteinfo[7 + 4 + 2];
			powerlevel[3] = byteinfo[7 + 4 + 3];
			double powerlevelv = AppConfig.bytesToInt(powerlevel);

			powerlevelv = new Double(Math.round(powerlevelv) / 1000.0);

			// Here calibration is added before the data-level offset, the opposite order to
			// QualityReportParser; both steps are plain additions.
			if (CalibratorLogic.enabled)
				powerlevelv += CalibratorLogic.current.getCaliPower();

			if (AppConfig.offsetEnabled) {
				powerlevelv = (powerlevelv + AppConfig.dataLevelValue) * 100 / 100;
			}
			// Stored under powerLevel, whereas QualityReportParser uses POWLEVEL, so readers must
			// choose the key by source.
			common_map.put("powerLevel", powerlevelv);

			byte[] snrlevel = new byte[4];
			snrlevel[0] = byteinfo[7 + 8];
			snrlevel[1] = byteinfo[7 + 8 + 1];
			snrlevel[2] = byteinfo[7 + 8 + 2];
			snrlevel[3] = byteinfo[7 + 8 + 3];
			double snrlevelv = AppConfig.bytesToInt(snrlevel);
			snrlevelv = new Double(Math.round(snrlevelv) / 1000.0);

			// Unlike type 0x21, this SNR gets its offset without any check against the invalid
			// marker.
			if (AppConfig.offsetEnabled) {
				snrlevelv = (snrlevelv + AppConfig.snrDataValue) * 100 / 100;
			}

			common_map.put("SNR", snrlevelv);

			list.add(common_map);

			break;
		}
		return list;
	}
}
