/*
 * Picks, once per process when the class is first loaded, the primary and backup folders for
 * records from the device model reported by DeviceInfo, then resolves both through
 * DeviceInfo.path. The remaining members are fixed keys, action strings and numeric codes shared
 * with other code.
 */
package app.config;

import android.os.Environment;

import app.device.DeviceInfo;

import java.io.File;

public class StorageConfig {
	/**
	 * Assigned only in the static block below, so every reader sees the device-specific value
	 * already resolved.
	 */
	public static String RECORDS_PATH;
	public static String RECORDS_PATH_BACKUP;

	public static final String ACTION_SYSTEM_AWAKED =
			"Action_Senter_Broadcast_System_Awaked";

	static {
		File tmpFile;
		DeviceInfo.DeviceModel deviceModel;
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		// ST307 and ST317 keep records under /data/customer and back them up to the external
		// storage directory.
		if (deviceInfo != null
				&& ((deviceModel = deviceInfo.getDeviceModel()) == DeviceInfo.DeviceModel.ST307
				|| deviceModel == DeviceInfo.DeviceModel.ST317)) {
			RECORDS_PATH = "/data/customer/Records";
			tmpFile = Environment.getExternalStorageDirectory();
			RECORDS_PATH_BACKUP = (tmpFile != null ? tmpFile.getAbsolutePath() : null);
			// Falls back to /sdcard0/Records when the platform reports no external storage
			// directory.
			RECORDS_PATH_BACKUP = RECORDS_PATH_BACKUP == null
					? "/sdcard0/Records" : RECORDS_PATH_BACKUP + "/Records";
		} else if (deviceInfo != null
				&& ((deviceModel = deviceInfo.getDeviceModel()) == DeviceInfo.DeviceModel.ST327
				|| deviceModel == DeviceInfo.DeviceModel.ST327A) || deviceInfo == null
				|| deviceInfo.getDeviceModel() != DeviceInfo.DeviceModel.ST327V2) {
			// Because && binds tighter than ||, this branch is taken for every model other than
			// ST307, ST317 and ST327V2, and also when DeviceInfo is null; for example ST327A,
			// ST306B or no instance all get /sdcard and /sdcard2.
			RECORDS_PATH = "/sdcard/Records";
			RECORDS_PATH_BACKUP = "/sdcard2/Records";
		} else {
			// Reached only when DeviceInfo exists and reports ST327V2.
			RECORDS_PATH = "/sdcard/Records";//android原生路径
			RECORDS_PATH_BACKUP = "/storage/sdcard1/Records";//外插SD卡路径
		}
		// Under the platform root folder (setting watermelon.root).
		RECORDS_PATH = DeviceInfo.path(RECORDS_PATH);
		RECORDS_PATH_BACKUP = DeviceInfo.path(RECORDS_PATH_BACKUP);
	}

	public static final String CONFIG_ADDRESS_KEY =
			"WorkSheduling_Config_Address_Key" ;
	public static final String CONFIG_NET_KEY =
			"WorkSheduling_Config_Net_Key" ;
	public static final String CONFIG_BROWSER_KEY =
			"WorkSheduling_Config_Brwsr_Key" ;

	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;

	public static final int ACTION_TYPE_1 = 1;
	public static final int ACTION_TYPE_2 = 2;
	public static final int ACTION_TYPE_3 = 3;
	public static final int ACTION_TYPE_4 = 4;
	public static final int ACTION_TYPE_5 = 5;
	public static final int ACTION_TYPE_6 = 6;
	public static final int ACTION_TYPE_7 = 7;
	public static final int ACTION_TYPE_8 = 8;

	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;

	public static final String ACTION_NC_PPT_ACTIVITY = "Intent_Action_Senter_Activity_SysEmbeded_NcPpt";
	/**
	 * 拨号活动
	 */
	public static final String ACTION_PPPOE_ACTIVITY = "Intent_Action_Senter_Activity_SysEmbeded_Pppoe";


}
