/*
 * Holds the resource id of the library's app name string.
 */
package app.baselib.common;

public final class AppResources {

    private AppResources() {
    }


    public static final class AppStrings {
        public final static int app_name = 2131755106;

        private AppStrings() {
        }
    }
}
