/*
 * Times out a session that receives no channel data. start2 launches a thread running the shared
 * ExpiryRunnable. stop interrupts that thread and dismisses any shown dialog; it is called by
 * ModemDataRunnable when data arrives and by the controller. If the timer elapses,
 * showExpiredDialog shows a non-cancelable warning, and its Exit button, Back or Enter runs
 * shutdown.
 */
package com.ralvivan.function.modem;

import android.app.AlertDialog;

import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.watermelon.R;

class ExpiryState extends ActivityModem.EmulationTask {

    static final String TAG = "ActivityModem.expaire";
    final EmulationController controller;
    AlertDialog dialog = null;

    Runnable timerTask;
    Thread timerThread;

    /**
     * Set to 2 by ExpiryRunnable before it sleeps, and used in the dialog message; 0 before the
     * first run.
     */
    int minutes;

    ExpiryState(EmulationController state) {
        this.timerTask = new ExpiryRunnable(this);
        this.timerThread = null;
        this.controller = state;
    }

    @Override
    public void start2() {
        XdslUtils.XLog.error(TAG, "start");

        if (null != this.dialog) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        this.timerThread = new Thread(this.timerTask);
        this.timerThread.start();
    }

    @Override
    public void stop() {
        XdslUtils.XLog.error(TAG, "stop");
        if (null != this.dialog) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        if (this.timerThread instanceof Thread) {
            if (this.timerThread.isAlive()) {
                this.timerThread.interrupt();
                this.timerThread = null;
            }
        }
    }

    /**
     * Dismisses any earlier dialog and formats the message with minutes. The activity check is
     * repeated because showing a dialog on a finishing or destroyed activity fails.
     */
    void showExpiredDialog() {
        String displayedMessage = String.format(this.controller.activity.getString(R.string.key_xdslinifail),
                this.minutes);

        if (null != this.dialog) {
            this.dialog.dismiss();
        }
        if (!this.controller.activity.isFinishing() && !this.controller.activity.isDestroyed()) {
            this.dialog = new AlertDialog.Builder(this.controller.activity)
                    .setMessage(displayedMessage)
                    .setTitle(this.controller.activity.getString(R.string.idWarning))
                    .setInverseBackgroundForced(false).setCancelable(false)
                    .setPositiveButton(this.controller.activity.getString(R.string.idExit), new ExpiryExitListener(this))
                    .setOnKeyListener(new ExpiryKeyListener(this)).show();
        }
    }
}
