/*
 * Each dial or stop runs on a new thread, so the caller is not blocked by the ONU; the outcome is
 * posted back to the UI thread.
 */
package com.ralvivan.function.onu;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

/**
 * Runs the PPPoE controller off the main thread, then shows the ONU state again on the dial
 * screen, or a prompt when the ONU refused.
 */
class PppoeNotifier {
    private final ActOnuPPPoEDial activity;
    private final PppoeController controller;

    PppoeNotifier(ActOnuPPPoEDial activity, PppoeController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    void dial(final String user, final String password, final String mac) {
        run(true, user, password, mac);
    }

    void stop() {
        run(false, null, null, null);
    }

    /**
     * dial selects which controller call runs; user, password and mac are used only when dialling.
     */
    private void run(final boolean dial, final String user, final String password, final String mac) {
        new Thread() {
            @Override
            public void run() {
                String error = null;
                try {
                    if (dial) controller.dial(user, password, mac); else controller.stop();
                } catch (Exception e) {
                    Logger.error(ActOnuPPPoEDial.TAG, "PPPoE: " + e.getMessage());
                    // The exception text goes only to the log; the user sees a fixed prompt,
                    // chosen by whether a dial or a stop failed.
                    error = dial ? "PPPOE拨号失败!" : "PPPOE拨号停止失败!";
                }
                final String message = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The state is redrawn after both success and failure, and the prompt is
                        // shown only on failure.
                        activity.updateState(null);
                        if (message != null) {
                            StorageUtils.showMessageDialog(activity, activity.getString(R.string.idPrompt), message);
                        }
                    }
                });
            }
        }.start();
    }
}
