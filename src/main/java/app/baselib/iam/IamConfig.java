/*
 * Build-time constants for the iam base library: debug off, release build type, empty flavor and
 * version name, and a version code of -1.
 */
package app.baselib.iam;

public final class IamConfig {
    public final static boolean DEBUG = false;
    public final static String PACKAGE_NAME = "com.ralvivan.support.baselib.iam";
    @Deprecated
    public final static String LEGACY_PACKAGE_NAME = "com.ralvivan.support.baselib.iam";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = -1;
    public final static String VERSION_NAME = "";

}
