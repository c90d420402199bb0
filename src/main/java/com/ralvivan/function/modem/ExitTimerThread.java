/*
 * Finishes the activity after shutdown, working off the UI thread and dismissing the progress
 * dialog first.
 */
package com.ralvivan.function.modem;

import app.device.DeviceInfo;

class ExitTimerThread extends Thread {
    final EmulationController controller;

    ExitTimerThread(EmulationController c) {
        this.controller = c;
    }

    @Override
    public void run() {
        try {
            // Polls once a second for up to five seconds; finishes early once the device is no longer available.
            int secondsRemaining = 5;
            while (true) {
                Thread.sleep(1000);
                secondsRemaining -= 1;

                // Example: if the device stays available, the checks after seconds 1 to 4
                // continue, and the fifth, with secondsRemaining at 0, closes. A reading of
                // unavailable at second 2 closes after about two seconds.
                if (DeviceInfo.getInstance().isAvailable()) {
                    if (secondsRemaining > 0) {
                        continue;
                    }

                    if (this.controller.activity.progressDialog != null) {
                        this.controller.activity.progressDialog.dismiss();
                    }
                    this.controller.activity.finish();
                    return;
                }

                if (this.controller.activity.progressDialog != null) {
                    this.controller.activity.progressDialog.dismiss();
                }
                this.controller.activity.finish();
                return;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return;
        }
    }
}
