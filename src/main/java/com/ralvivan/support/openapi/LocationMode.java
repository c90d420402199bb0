/*
 * Sets the device location mode by passing a priority straight to the LocationModeManager for the
 * given Context; the nested interface and enum define the four accepted priorities.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import internal.core.device.system.location.LocationModeManager;

public class LocationMode {
    /**
     * 设置定位模式
     */
    public static void setLocationMode(final Context context, LocationModeController.LocationPriority priority) {
        LocationModeManager.getInstance(context).setMode(priority);
    }

    public interface LocationModeController {
        void setMode(LocationPriority priority);

        enum LocationPriority {
            HighAccuracy,
            BatterySaving,
            SensorsOnly,
            Off
        }
    }
}
