/*
 * Timer body shared by every expiry thread: it waits two minutes and then asks the UI thread to
 * show the expired dialog, unless it is interrupted first.
 */
package com.ralvivan.function.modem;

import com.ralvivan.function.xDSL.service.XdslUtils;

class ExpiryRunnable implements Runnable {
    static final String TAG = "ActivityModem.expaire.runnable";

    Thread timerThread;
    final ExpiryState expiry;

    ExpiryRunnable(ExpiryState state) {
        this.timerThread = null;
        expiry = state;
    }

    @Override
    public void run() {
        XdslUtils.XLog.error(TAG, "expaire run");

        // A single instance is reused by each ExpiryState.start2, so a previous run that is still
        // sleeping is interrupted and joined before this one takes over. If the join itself is
        // interrupted, this run returns without timing.
        if (this.timerThread instanceof Thread) {
            if (this.timerThread.isAlive()) {
                XdslUtils.XLog.error(TAG, "run:检测到当前仍有线程未退出，强制中止");
                this.timerThread.interrupt();
                try {
                    this.timerThread.join();
                } catch (InterruptedException exc) {
                    exc.printStackTrace();

                    return;
                }
                XdslUtils.XLog.error(TAG, "run:检测到当前仍有线程未退出，强制中止完成");
            }
        }

        this.timerThread = Thread.currentThread();
        expiry.minutes = 2;

        XdslUtils.XLog.error(TAG, "expaire run 计时开始");

        try {
            // 2 minutes gives 2 * 60 * 1000 = 120000 ms. An interrupt from ExpiryState.stop ends
            // the run here, without a dialog.
            Thread.sleep((long) (expiry.minutes * 60 * 1000));
        } catch (InterruptedException exc) {
            exc.printStackTrace();

            return;
        }

        XdslUtils.XLog.error(TAG, "run:时间到，给用户个提示框  " + expiry.minutes);
        expiry.controller.activity.runOnUiThread(new ExpiryDialogRunnable(this));
    }
}
