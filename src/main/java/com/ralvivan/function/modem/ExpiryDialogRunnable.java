/*
 * Runs on the UI thread when the expiry timer elapses, and shows the expired dialog only if the
 * activity is neither finishing nor destroyed.
 */
package com.ralvivan.function.modem;

class ExpiryDialogRunnable implements Runnable {
    final ExpiryRunnable runnable;

    ExpiryDialogRunnable(ExpiryRunnable r) {
        this.runnable = r;
    }

    @Override
    public void run() {
        if (!this.runnable.expiry.controller.activity.isFinishing()
                && !this.runnable.expiry.controller.activity.isDestroyed()) {
            this.runnable.expiry.showExpiredDialog();
        }
    }
}
