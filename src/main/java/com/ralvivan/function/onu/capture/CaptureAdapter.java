/*
 * Moves capture updates onto the UI thread. onPacket comes from the session's receive thread once
 * per stored packet, and showStatus comes from the controller with a freshly built row list, so
 * each posted runnable owns its data.
 */
package com.ralvivan.function.onu.capture;

import java.util.List;
import java.util.Map;

/** Brings the capture session's and controller's news to the capture screen's lists. */
class CaptureAdapter {
    private final ActOnuCapture activity;

    CaptureAdapter(ActOnuCapture activity) {
        this.activity = activity;
    }

    void onPacket() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshStatistics();
            }
        });
    }

    void showStatus(final List<Map<String, Object>> status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshStatus(status);
            }
        });
    }
}
