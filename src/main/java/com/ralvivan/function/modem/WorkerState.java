/*
 * Controls the modem side of a session. start2 sends the start command string through the manager
 * and launches a DelayedStartThread that subscribes to data after four seconds. stop interrupts
 * that thread and sends the stop command. The running flag, read through isRunning, gates both
 * DelayedStartThread and XdslConnectionManager's data callbacks, so data is ignored while the
 * worker is not started. showNetcardFailure offers only one outcome, shutdown, reached through OK,
 * Back or Enter.
 */
package com.ralvivan.function.modem;

import android.app.AlertDialog;
import android.os.RemoteException;

import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.watermelon.R;

class WorkerState extends ActivityModem.EmulationTask {

    static final String TAG = "ActivityModem.worker";
    Thread thread;
    final EmulationController controller;

    WorkerState(EmulationController state) {
        this.controller = state;
    }

    @Override
    public void start2() {
        XdslUtils.XLog.error(TAG, "start");

        if (running) {
            return;
        }

        // Set before the command is sent, so a failed remote call still leaves the worker marked
        // running and the delayed subscription scheduled.
        running = true;
        try {
            this.controller.xdslManager
                    .sendString("Action_Senter_Broadcast_Xdsl_Cmd_Start");
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        try {
            // An earlier delayed thread that is still waiting is interrupted, so only the new one
            // can subscribe.
            if (null != thread && thread.isAlive()) {
                thread.interrupt();
            }
            thread = new DelayedStartThread(this);
            thread.start();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void stop() {
        XdslUtils.XLog.error(TAG, "stop");

        if (!running) {
            return;
        }

        // Cleared before interrupting, so a DelayedStartThread that wakes anyway sees running as
        // false and skips subscribing.
        running = false;
        XdslUtils.XLog.error(TAG, "stop:检测到当前还在运行，关闭");
        try {
            if (null != thread && thread.isAlive()) {
                thread.interrupt();
            }
            thread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.controller.xdslManager
                    .sendString("Action_Senter_Broadcast_Xdsl_Cmd_Stop");
        } catch (RemoteException exc) {
            exc.printStackTrace();
        }
    }

    void showNetcardFailure() {
        XdslUtils.XLog.error(TAG, "tipExitBecauseNetcardCanntBeOpen");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.controller.activity);
        builder.setTitle(this.controller.activity.getString(R.string.idPrompt));
        builder.setMessage(this.controller.activity.getString(R.string.idNetworkCardOpenFailedPleaseTryAgainLater));
        builder.setPositiveButton(this.controller.activity.getString(R.string.idOk), new NetcardExitListener(this));
        builder.setCancelable(false);
        builder.setOnKeyListener(new NetcardKeyListener(this));
        builder.show();
    }
}
