/*
 * Holds process-wide settings as static members: key strings, unit suffixes and labels, two-byte
 * command arrays, test thresholds, run-state flags and calibration values, plus small helpers for
 * preferences, dialogs, resource strings and byte conversion. The mutable static fields are state
 * shared across the process, and they last only as long as the process unless written out through
 * savePreference. savePreference and loadPreference both use the one preference file
 * "FieldStrengthMeter" and store every value as a string. getStringRes returns real text only
 * after setAppContext has stored a Context. Auto24ActionBroadCast updates sentCount and
 * reachedTarget here.
 */
package com.ralvivan.function.fsm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ralvivan.watermelon.R;

public class AppConfig {


    /**
     * Any of these key strings can be passed as the key argument of savePreference and
     * loadPreference, and the value is then kept as a string.
     */
    public static final String shuziStartTableNoKey = "SHUZI_start_TABLE_NO";//开始频率表号
    public static final String centerFreKey = "centerFre";
    public static final String shuziStartChannelNoKey = "SHUZI_start_CHANNEL_NO";  //开始频率id号
    public static final String powerLevelKey = "powerLevel";
    public static final String currentTableIdKey = "current_tableId";

    public static final String snrKey = "SNR";
    public static final String currentChannelIdKey = "Current_channelId";
    public static final String tvFreKey = "TVfre";
    public static final String slopeChannelTableKey = "slope_ChannelTable";
    public static final String tvLevelKey = "TVlevel";
    public static final String qamSelectParamKey = "QAM_SELECT_PARAM_KEY";
    public static final String raLevelKey = "RAlevel";
    public static final String levelSelectParamKey = "LEVEL_SELECT_PARAM_KEY";
    public static final String tv2RaKey = "Tv2Ra";
    public static final String slopeSelectParamKey = "SLOPE_SELECT_PARAM_KEY";
    public static final String carryLevelKey = "Carrylevel";
    public static final String testProtectKey = "TEST_PROTECT_KEY";
    public static final String levelKey = "level";
    public static final String freCenterKey = "FRE_CENTER_KEY";
    public static final String freKey = "fre";
    public static final String bandWidthKey = "BAND_WIDTH_KEY";
    public static final String modemTypeKey = "modemtype";
    public static final String bandwidthKey = "bandwidth";
    public static final String malvKey = "MALV";

    public static final String powLevelKey = "POWLEVEL";
    public static final String merKey = "MER";
    public static final String berKey = "BER";
    public static final String fltKey = "FLT";
    public static final String linPinChaKey = "linpincha";
    public static final String upLinPinChaKey = "uplinpincha";
    public static final String downLinPinChaKey = "downlinpincha";
    public static final String channelTypeKey = "channeltype";



    /**
     * Holds the same text as centerFreKey but is not final, so reassigning it leaves centerFreKey
     * unchanged.
     */
    public static String centerFreName = "centerFre";
    public static String bandWidthName = "bandWidth";
    /**
     * Stays null until some code assigns it, so readers must allow for null.
     */
    public static String lastFrequencyLabel;
    /**
     * Each unit suffix starts with a space so it can be appended straight after a number; 6.875 +
     * unitMsPerSec gives "6.875 Ms/s".
     */
    public static final String unitMsPerSec = " Ms/s";
    public static final String unitMhz = " MHz";
    public static final String unitDbuV = " dBuV";
    public static final String unitDb = " dB";
    public static final String checkMark = "\u221a";
    public static final String crossMark = "\u00d7";
    /**
     * getModeName returns the same text as shuziName for MODE_ACTIVE and as moniName for every
     * other mode.
     */
    public static final String shuziName = "shuzi";
    public static final String shumoName = "shumo";
    public static final String moniName = "moni";
    public static String yCoordStandardName = "YCoordStandard";
    public static String divDbName = "divDB";
    public static String pipuScanPointNumber = "PipuScanPointNumer";
    public static String pinpuPerPointNumber = "PinPuPerPointNumer";
    public static String pinpuSumPointNumber = "PinpuSumPointNumer";
    public static String minImageKey = "MinImageKey";
    public static String maxImageKey = "MaxImageKey";
    public static String minVaKey = "MinV/A";
    public static String maxVaKey = "MaxV/A";
    public static String minPowerKey = "MinPower";
    public static String maxPowerKey = "MaxPower";
    public static String maxSlopeKey = "MaxSlope";
    public static String maxPingtanduKey = "MaxPingtandu";
    public static String minMerKey = "MinMER";
    public static String maxBerKey = "MaxBER";
    public static String maxLinPinChaKey = "MaxLinPinCha";
    public static final String testFreKey = "TestFre";
    public static final String freStepKey = "FreStep";
    public static final String qamTestFreKey = "qamTestFre";
    public static final String levelUserChannelTableNoKey = "Level_User_ChannelTableNo";
    public static final String levelChannelNoKey = "Level_ChannelNo";


    public static final String shuziQamTableNoKey = "SHUZI_QAM_TABLE_NO";
    public static final String shuziQamChannelNoKey = "SHUZI_QAM_CHANNEL_NO";
    public static final String powerTypeKey = "powertype";
    public static final String powerValueKey = "powerValue";

    public static final int CODE_10 = 10;
    public static final int CODE_20 = 20;
    public static final int CODE_31 = 31;
    public static final int CODE_30 = 30;
    public static final int CODE_32 = 32;
    public static final int CODE_40 = 40;
    public static final int CODE_50 = 50;
    public static final int CODE_60 = 60;
    public static final int CODE_70 = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;
    public static final int CODE_80 = 80;
    public static final int CODE_6001 = 6001;
    public static final int CODE_6002 = 6002;
    public static final int CODE_6010 = 6010;
    public static final int CODE_7001 = 7001;
    public static final int CODE_7002 = 7002;
    public static final int CODE_7003 = 7003;
    public static final int CODE_4444 = 4444;

    /**
     * The mutable minImage…maxLinPinCha fields below start from these same values. These
     * constants stay unchanged when those fields are edited.
     */
    public static final double DEFAULT_THRESHOLD_U0 = 40.0;
    public static final double DEFAULT_THRESHOLD_V0 = 110.0;
    public static final double DEFAULT_THRESHOLD_W0 = 6.0;
    public static final double DEFAULT_THRESHOLD_X0 = 20.0;
    public static final double DEFAULT_THRESHOLD_Y0 = 40.0;
    public static final double DEFAULT_THRESHOLD_Z0 = 110.0;
    public static final double DEFAULT_THRESHOLD_A0 = 15.0;
    public static final double DEFAULT_THRESHOLD_B0 = 3.0;
    public static final double DEFAULT_THRESHOLD_C0 = 20.0;
    public static final double DEFAULT_THRESHOLD_D0 = 1e-05;
    public static final double DEFAULT_THRESHOLD_E0 = 1.0;


    /**
     * 按高位在前把字节数组拼成int
     */
    public static int bytesToInt(byte[] bytes) {
        int addr = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Masking with 0xFF makes a negative byte add 0 to 255 instead of a sign-extended
            // value, and byte i goes to bit offset (3 - i) * 8. For {0x12, 0x34, 0x56, 0x78} the
            // result is 0x12345678. A two-byte {0x01, 0x02} lands in the high half and gives
            // 0x01020000, and an empty array gives 0.
            addr += (bytes[i] & 0xFF) << (3 - i) * 8;
        }
        return addr;
    }

    public static int lastSelection, lastCount, lastIndex;


    /**
     * Boxed Boolean, so assigning null and then unboxing it in a condition throws
     * NullPointerException.
     */
    public static Boolean enabledFlag = true;


    /**
     * Reads the versionCode of this app's own package, and falls back to 1 when the package lookup
     * throws NameNotFoundException.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }


    /**
     * Matches exactly and case-sensitively, and any unmatched string keeps the starting 2000:
     * "QPSK" gives 5000, but "qpsk" gives 2000. A null argument throws NullPointerException
     * because equals is called on it.
     */
    public static int getRateForModulation(String str) {
        int rate = 2000;
        if (str.equals("QPSK")) {
            rate = 5000;
        } else if (str.equals("COFDM")) {
            rate = 4000;


        } else if (str.equals("16QAM")) {
            rate = 1000;
        } else if (str.equals("64QMA")) {
            rate = 2000;
        } else if (str.equals("256QAM")) {
            rate = 3000;
        }
        return rate;
    }



    /**
     * Set only by setAppContext; getStringRes depends on it.
     */
    private static Context context;
    /**
     * Replaced on every showMessage call, so it holds only the most recent builder.
     */
    public static AlertDialog.Builder dlg2;

    public static String getStringRes(int resId) {

        if (context != null) {
            return context.getString(resId);
        }
        // Before setAppContext has run, every lookup yields the empty string instead of throwing.
        return "";
    }

    public static void setAppContext(Context appContext) {
        context = appContext;
    }



    public final static int MODE_ACTIVE = 1;
    public final static int MODE_IDLE = 0;

    /**
     * Only MODE_ACTIVE maps to "shuzi"; MODE_IDLE and any other int map to "moni".
     */
    public static String getModeName(int mode) {
        switch (mode) {
            case MODE_ACTIVE:
                return "shuzi";
            default:
                return "moni";

        }

    }

    /**
     * MODE_ACTIVE gives 6 digits; MODE_IDLE and any unlisted value fall through to 8.
     */
    public static int getDigitCount(int mode) {
        switch (mode) {
            case MODE_ACTIVE:
                return 6;
            case MODE_IDLE:
            default:
                return 8;
        }
    }

    public static void showMessage(Context context, String msg) {
        // The OK listener is empty, so pressing the button only closes the dialog through
        // AlertDialog's default dismissal.
        dlg2 = new AlertDialog.Builder(context).setTitle(msg)
                .setPositiveButton(R.string.idOk,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }

                        });
        dlg2.show();

    }


    /**
     * 对内部存储类SharedPreferences对象赋值
     * SharedPreferences为内部存储类，里面以键值对的形式保存数据，掉电也不会丢失
     * 以文件的形式保存在/data/data/程序包名/shared_prefs下
     *
     * @param key   键
     * @param value 值
     */
    public static void savePreference(Context context, String key, String value) {
        //行1：以MULTI_PROCESS模式获取FieldStrengthMeter
        SharedPreferences sharedPreferences = context.getSharedPreferences("FieldStrengthMeter", context.MODE_MULTI_PROCESS);
        //行2：获取编辑入口
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //行3：赋值
        editor.putString(key, value);//根据键赋值，这里是如果之前已经存在相同键的数据，则替换数据
        //行4：提交
        editor.commit();
    }

    /**
     * Uses the same file name and mode as savePreference, so values written there are read back
     * here; a key that was never saved returns the empty string.
     */
    public static String loadPreference(Context context, String key) {
        return context.getSharedPreferences("FieldStrengthMeter", context.MODE_MULTI_PROCESS).getString(key, "");
    }

    /**
     * Returns true for null, empty or whitespace-only text such as "   ", and false as soon as one
     * non-whitespace character is present.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0 || "".equals(str.trim());
    }

    public static final byte[] cmdBytesN = {8, 0};
    public static final byte[] rangeCmd = {3, 33};
    public static final byte[] sweepCmd = {3, 34};
    public static final byte[] singleFreqCmd = {3, 16};
    public static final byte[] cmdBytesR = {2, 0};

    public static final byte[] modulationCmd = {6, 16};
    public static final byte[] calibratedModulationCmd = {6, 0};
    public static final byte[] cmdBytesU = {5, 0};
    public static final byte[] slopeCmd = {1, 0};
    public static final byte[] cmdBytesW = {4, 0};
    public static final byte[] mixedTableCmd = {7, 1};
    public static final byte[] digitalTableCmd = {7, 2};
    public static final byte[] userTableCmd = {7, 3};




    public static double ratioA = 2;
    public static double limitB = 235;
    public static int countC = 10;

    /**
     * One two-byte array shared by the whole process, so every user sees the writes of the others.
     */
    public static byte[] scratchBytes = new byte[2];

    public static double valueD = 0;

    public static int countE = 20;

    public static int countF = 10;

    public static int countG = 101;

    public static int countH = 10;

    public static int countI = 201;

    public static double minImage = 40;

    public static double maxImage = 110;

    public static double minVa = 6;

    public static double maxVa = 20;

    public static double minPower = 40;

    public static double maxPower = 110;


    public static double maxSlope = 15;

    public static double maxPingtandu = 3;

    public static double minMer = 20;

    public static double maxBer = 0.00001;

    public static double maxLinPinCha = 1;

    // Limits QamLevelTestActivity.loadThresholds sets for its own checks.
    public static double minAnalogLevel, maxAnalogLevel, minTvRadioRatio, maxTvRadioRatio, digitalRatio, maxFlt, adjacentPowerDiff;

    // IfValid and select flags in UserChannelTable; a scanned channel is valid above the lowest image/power level.
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;
    public static final double ANALOG_THRESHOLD = DEFAULT_THRESHOLD_U0;
    public static final double DIGITAL_THRESHOLD = DEFAULT_THRESHOLD_Y0;

    public static double defaultSymbolRate = 6.875;

    public static String modulationName = "64QAM";

    public static double minFrequency = 45;

    /**
     * The default of 50 lies between minFrequency (45) and maxFrequency (1000).
     */
    public static double defaultTestFrequency = 50;

    public static double invalidValue = -2.147483648E06;

    public static double rateK0 = 56.25;

    public static double maxFrequency = 1000;

    public static double thresholdM0 = 5;

    public static String bandLabel2 = "2MHz";
    public static String bandLabel6 = "6MHz";
    public static String bandLabel12 = "12MHz";
    public static String bandLabel25 = "25MHz";
    public static String bandLabel62 = "62MHz";
    public static String bandLabel125 = "125MHz";

    public static int bandModeOne = 1;
    public static int bandModeZero = 0;

    /**
     * Six labels, so valid indexes run from 0 to 5.
     */
    public static final String[] bandwidthLabels = {"10kHz", "100kHz",
            "1MHz", "6MHz", "8MHz", "10MHz"};

    public static boolean delayBeforeSend = false;

    /**
     * Starts with 0x7e and ends with 0x0d 0x0a, the same header and tail marks that
     * SerialCommunication's FrameThread splits incoming data on.
     */
    public static final byte[] syncFrame = {0x7e, 0x00, 0x00, 0x0f, 0x08,
            0x00, 0x01, 0x00, 0x00, 0x07, 0x01, (byte) 0xff, 0x62, 0x0d,
            0x0a};
    public static boolean screenOff = false;

    /**
     * Auto24ActionBroadCast increments sentCount and sets reachedTarget once the count reaches
     * its reTimes extra. That receiver never resets either value.
     */
    public static boolean reachedTarget = false;
    public static int sentCount = 0;
    public static boolean cycleTestMode = false;
    public static boolean singleTestRunning = false;
    public static boolean abnormalStop = false;
    public static boolean screenOffInterrupted = false;


    //校准数据
    public static String  dcCalibrationKeyName = "key_dc_calibration";

    public static String  acCalibrationKeyName = "key_ac_calibration";

    public static String  dataLevelKeyName = "key_data_level";

    public static String  moniLevelKeyName = "key_moni_level";

    public static String  moniYinpinLevelKeyName = "key_moni_yinpin_level";

    public static String  moniZaiboLevelKeyName = "key_moni_zaibo_level";

    public static String  pinlvLevelKeyName = "key_pinlv_level";

    public static String  snrDataKeyName = "KEY_SNR_DATA";

    public static String  zaiSnrKeyName = "KEY_ZAI_SNR";

    /**
     * These calibration values are boxed Doubles starting at 0.0; setting one to null and then
     * using it in arithmetic throws NullPointerException.
     */
    public static Double dcCalibrationValue = 0.0;

    public static Double acCalibrationValue = 0.0;

    public static Double dataLevelValue = 0.0;

    public static Double moniLevelValue = 0.0;

    public static Double moniYinpinValue = 0.0;

    public static Double moniZaiboValue = 0.0;

    public static Double pinlvLevelValue = 0.0;

    public static Double snrDataValue = 0.0;

    public static Double zaiSnrValue = 0.0;

    public static boolean offsetEnabled = false;

    public static String ifUsedCalibKeyName = "key_if_used_calib";
}
