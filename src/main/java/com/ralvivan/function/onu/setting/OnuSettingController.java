/*
 * Adds an immediate refresh to the inherited 5-second one, and destroy stops the timer. The
 * handler must handle StatusHandler.MSG_REFRESH.
 */
package com.ralvivan.function.onu.setting;

import android.app.Activity;
import android.os.Handler;

import com.ralvivan.function.onu.status.StatusHandler;
import com.ralvivan.function.onu.status.StatusTabController;

/** Keeps the settings screen's ONU pages current; after an ONU restart they read it at once. */
class OnuSettingController extends StatusTabController {
    OnuSettingController(Activity activity, Handler handler) {
        super(activity, handler);
    }

    void onRestartCompleted() {
        // Without this message, the page could show values from before the restart for up to 5 s.
        handler.sendEmptyMessage(StatusHandler.MSG_REFRESH);
    }

    void destroy() {
        release();
    }
}
