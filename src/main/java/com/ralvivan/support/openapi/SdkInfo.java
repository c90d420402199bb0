/*
 * Answers whether the running device supports the SDK by letting DeviceInfo.check either return or
 * throw, and exposes fixed version data. isSupportedCompat and isAvailable just forward to
 * isSupported; isAvailable is the gate the scanner factories consult before creating an instance.
 * VersionInfo reads class-wide values, so every instance reports the same numbers.
 */
package com.ralvivan.support.openapi;

import app.device.DeviceInfo;

/**
 * 提供对概要信息的访问,用于获取版本号等功能
 */
public final class SdkInfo {

    @Deprecated
    private static final float LEGACY_VERSION = 2.7f;

    private SdkInfo() { /* cannot be instantiated */
    }


    /**
     * 已不被支持, 获取旧版本号
     *
     * @return 获取旧版本号
     */
    @Deprecated
    public static float getLegacyVersion() {
        return LEGACY_VERSION;
    }

    /**
     * @return 新的 <code>VersionInfo</code> 实例
     */
    public static VersionInfo createVersionInfo() {
        return new VersionInfo();
    }

    /**
     * 检查当前设备是否支持SDK
     *
     * @return 支持返回true, 否则返回false
     */
    public static boolean isSupported() {
        boolean bolRet = true;
        // Only a RuntimeException is mapped to false; an Error from the check propagates.
        try {
            DeviceInfo.check();
        } catch (RuntimeException e) {
            bolRet = false;
        }
        return bolRet;
    }

    /**
     * @return the same with "isSupported()"
     */
    static boolean isSupportedCompat() {
        return isSupported();
    }


    /**
     * @return the same with "isSupported()"
     */
    static boolean isAvailable() {
        return isSupported();
    }

    /**
     * 版本号详细信息, 是一个简单的数据结构, 用于存储版本号
     */
    public final static class VersionInfo {
        private static int major = 1;
        private static int minor = 6;
        private static int revision = 0;
        private static int build = 2;

        private VersionInfo() {/* cannot be instantiated */}

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getRevision() {
            return revision;
        }

        public int getBuild() {
            return build;
        }

        @Override
        public String toString() {
            return major + "." + minor + "." + revision + "." + build;
        }
    }
}
