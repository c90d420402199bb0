/*
 * Queries the registration status on its own thread and passes each parsed result to the activity
 * on the UI thread. The first query runs at once, then one every 2 s. The loop ends when running
 * is cleared, when the thread is interrupted, or when any query or parse fails.
 */
package com.ralvivan.function.onu.acsregiste;

import com.ralvivan.support.util.Logger;

import java.util.Map;

/** Polls the registration status every 2 s and shows it until it succeeded or failed. */
class RegisteWorker extends Thread {
    private final ActAcsRegiste activity;
    volatile boolean running = true;

    RegisteWorker(ActAcsRegiste activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Map<String, Object> params = activity.controller.queryStatus();
                final RegisteResult result = activity.parseResult(params);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checking running again here drops results that arrive after the worker
                        // was stopped. A non-zero updateStatus result ends polling.
                        if (running && activity.updateStatus(result) != 0) {
                            activity.stopWorker();
                        }
                    }
                });
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                Logger.error(ActAcsRegiste.TAG, "status: " + e);
                return;
            }
        }
    }
}
