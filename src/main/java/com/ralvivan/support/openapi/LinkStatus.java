/*
 * Static helpers that report whether the link is active, up or ready, each by asking the
 * LinkStatusProvider for the given Context and returning its answer unchanged.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import internal.core.device.system.link.LinkStatusProvider;

public class LinkStatus {
    public static boolean isLinkActive(Context context) {
        boolean result=false;
        result=LinkStatusProvider.getInstance(context).isActive();
            return result;

    }

    public static boolean isLinkUp(Context context) {
        boolean result=false;
       result = LinkStatusProvider.getInstance(context).isUp();
        return result;
    }
    public static boolean isLinkReady(Context context){
      boolean  result=LinkStatusProvider.getInstance(context).isReady();
        return result;
    }

    /**
     * Query shape with the same three checks; the static methods above call LinkStatusProvider
     * directly and do not go through this interface.
     */
    public interface LinkStatusQuery {
        boolean isUp();

        boolean isReady();

        boolean isActive();
    }
}
