package com.ralvivan.function.newonu.boot;

import java.io.File;

import app.device.DeviceInfo;

/**
 * Onu激活值常量
 */
public final class BootOnuConstants {
    public static final String WORKING_TIME_KEY = "key_onu_working_time";
    static final String FACTORY_CONFIG_FILE = "factory.cfg";
    static final String USER_CONFIG_FILE = "user.cfg";
    /**
     * Both directories end with a separator, so file names are appended directly, e.g.
     * "/data2/onu_sys/" + "user.cfg", under the platform root.
     */
    static final String DATA2_DIR = DeviceInfo.path(File.separator + "data2" + File.separator + "onu_sys" + File.separator);
    static final String DATA_DIR = DeviceInfo.path(File.separator + "data" + File.separator + "widevine" + File.separator + "onu_sys" + File.separator);
}
