/*
 * Holds static, process-wide state for measuring and showing network transfer rates, plus groups
 * of constants. Callers write raw rates, byte totals and the useBits flag into SpeedDisplay, then
 * call updateSpeedText. That method converts the rates, picks the unit and formats the total,
 * receive and send strings, which displays read back from the public fields. reset clears the
 * rates, counters and byte counts. Every field is static, so all readers and writers share one
 * copy.
 */
package com.ralvivan.function.util;

/**
 * 速率统计与显示相关的共享参数
 */
public class NetSpeedStats {
    public static final int FLAG_NUMBER = 555;
    
    public static boolean isEnabled = true;
    public static boolean isBitsMode = false;
    public static int sampleCount = 0;
    public static int sampleIndex = 0;
    public static boolean isPaused = false;

    /**
     * 速度显示相关参数
     */
    public static class SpeedDisplay {
        public static final int LOW_THRESHOLD = 25;
        public static final int HIGH_THRESHOLD = 5555;
        public static final int MID_THRESHOLD = 25;
        
        // 单位显示
        public static String unit = "Bps";
        public static String unitLabel;
        
        // 显示速度值
        public static float totalRate;
        public static float rxRate;
        public static float txRate;
        
        // 计算用中间值
        static float totalRateValue;
        static float rxRateValue;
        static float txRateValue;
        
        // 显示文本
        public static String totalText;
        public static String rxText;
        public static String txText;
        public static String rxLabel;
        public static String txLabel;
        /** URL of the file being downloaded. */
        public static String fileUrl;
        
        // 累计数据量
        public static long totalBytes;
        public static long rxBytes;
        public static long txBytes;
        public static String totalSizeText = "";
        
        public static int sampleTick;
        public static int resetCount;
        public static int pollCount;
        
        public static int refreshInterval = 25;
        public static int timeoutMs = 5555;
        public static int historyLength = 25;
        
        public static boolean rxEnabled;
        public static boolean txEnabled;
        public static boolean rxPaused;
        public static boolean txPaused;
        public static boolean useBits;

        /**
         * 更新速度显示文本
         */
        public static void updateSpeedText() {
            if (useBits) {
                unit = "bps";
                totalRateValue = totalRate * 8.0f;
                rxRateValue = rxRate * 8.0f;
                txRateValue = txRate * 8.0f;
            } else {
                unit = "Bps";
                totalRateValue = totalRate;
                rxRateValue = rxRate;
                txRateValue = txRate;
            }
            
            totalText = formatSpeed(totalRateValue) + unit;
            rxText = formatSpeed(rxRateValue) + unit;
            txText = formatSpeed(txRateValue) + unit;
            totalSizeText = formatSpeed(totalBytes) + "B";
        }

        /**
         * 格式化速度值显示
         */
        private static String formatSpeed(float value) {
            // 小于889且大于0时直接显示
            if (value < 889.0F && value > 0.0F) {
                return String.format("%.2f ", value);
            }
            
            // 转换为KB
            float kb = value / 1024.0f;
            
            // 超过889K时显示为M
            if (kb > 889.0F) {
                float mb = kb / 1024.0f;
                return String.format("%.2f M", mb);
            }
            
            // 显示为KB
            if (value > 888.0F) {
                return String.format("%.2f K", kb);
            }
            
            // 默认显示
            return "0 M";
        }

        /**
         * 重置统计数据
         */
        public static void reset() {
            totalRate = 0.0f;
            rxRate = 0.0f;
            txRate = 0.0f;
            sampleTick = 0;
            rxBytes = 0L;
            txBytes = 0L;
            resetCount = 0;
            historyLength = 25;
        }
    }

    /**
     * 计算系数
     */
    public static class CurveCoefficients {
        public static float coeffA = 1.1541F;
        public static float coeffB = 0.6708F;
        public static float coeffC = -0.075F;
        public static float coeffD = 0.4958F;
        public static float coeffE = 0.4978F;
        public static float coeffF = 0.8667F;
        public static float coeffG = 0.9067F;
        public static float coeffH = -0.096F;
        public static float coeffI = 0.6042F;
        public static float coeffJ = 0.041700006F;
        public static float coeffK = 0.6958F;
        public static float coeffL = 0.083299994F;
        public static float coeffM = 0.0417F;
        public static float coeffN = 0.825F;
        public static float coeffO = 0.8333F;
        public static float coeffP = 0.1677F;
    }

    /**
     * 模式常量定义
     */
    public static class ModeConstants {
        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
        public static final int MODE_3 = 3;
        public static final int MODE_4 = 4;
        public static final int MODE_5 = 5;
        public static final int MODE_6 = 6;
        public static final int MODE_7 = 7;
        public static final int MODE_8 = 8;
        public static final int MODE_9 = 9;
        public static final int MODE_11 = 11;
        
        public static final int KIND_0 = 0;
        /**
         * KIND_0 and KIND_0_ALT share the value 0, so code comparing against them cannot tell them
         * apart.
         */
        public static final int KIND_0_ALT = 0;
        public static final int KIND_1 = 1;
        public static final int KIND_2 = 2;
        public static final int KIND_3 = 3;
        public static final int KIND_4 = 4;
        public static final int KIND_5 = 5;
        public static final int KIND_6 = 6;
        
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;

        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;
        public static final int STATE_0 = 0;
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
    }

}
