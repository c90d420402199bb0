/*
 * Runs one status query on its own thread and shows the parsed result on the UI thread;
 * updateStatus's return value is ignored, and a failed query is only logged.
 */
package com.ralvivan.function.onu.acsregiste;

import com.ralvivan.support.util.Logger;

/** Shows the registration status once. */
class StatusPoller extends Thread {
    private final ActAcsRegiste activity;

    StatusPoller(ActAcsRegiste activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            final RegisteResult result = activity.parseResult(activity.controller.queryStatus());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.updateStatus(result);
                }
            });
        } catch (Exception e) {
            Logger.error(ActAcsRegiste.TAG, "status: " + e);
        }
    }
}
