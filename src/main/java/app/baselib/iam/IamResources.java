/*
 * Holds the resource id of the iam library's app name string.
 */
package app.baselib.iam;

public final class IamResources {

    private IamResources() {
    }


    public static final class IamStrings {
        public final static int app_name = 2131755106;

        private IamStrings() {
        }
    }
}
