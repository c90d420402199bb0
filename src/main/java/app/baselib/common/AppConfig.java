/*
 * Build-time constants for the common base library: debug off, a release build type, and fixed
 * version, schema, SDK and flavor numbers.
 */
package app.baselib.common;

public final class AppConfig {
    /**
     * Fixed at false, so any code gated on DEBUG is skipped.
     */
    public final static boolean DEBUG = false;
    public final static String PACKAGE_NAME = "com.ralvivan.support.baselib.common";
    @Deprecated
    public final static String LEGACY_PACKAGE_NAME = "com.ralvivan.support.baselib.common";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = -1;
    public final static String VERSION_NAME = "";
    public final static int SCHEMA_VERSION = 1;
    public final static int TARGET_SDK = 6;
    public final static int FLAVOR_INDEX = 0;
    public final static int BUILD_FLAVOR = 2;
    public final static int BUILD_NUMBER = 6763;
}
