/*
 * Drives one modem emulation session for ActivityModem. Binding starts XdslConnectionManager, and
 * once the service is bound, initHub creates the exclusion checker, which is handed eventHandler.
 * MessageHandler turns the messages posted there into start2 or finish calls. start2 begins a
 * session only when the screen is on and nothing is running: it resets the views and starts the
 * expiry timer and the worker, which requests data after a delay. shutdown stops every part and
 * the manager, shows a blocking progress dialog and leaves finishing the activity to
 * ExitTimerThread.
 */
package com.ralvivan.function.modem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;

import app.device.DeviceInfo;

import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.watermelon.R;

class EmulationController extends ActivityModem.EmulationTask {

    static final String LOG_TAG = "ActivityModem";

    final ActivityModem activity;

    XdslManager xdslManager;

    Handler eventHandler;

    /**
     * Set by DelayedStartThread once data is subscribed, and cleared by stop(); onCondition
     * ignores data while it is false.
     */
    boolean dataRequested = false;

    ScreenTimeoutHolder screenTimeout = null;

    /**
     * Both parts hold a back reference to this controller. The worker sends the start and stop
     * commands, and the expiry part times out a session that gets no data.
     */
    ActivityModem.EmulationTask worker = new WorkerState(this);
    ActivityModem.EmulationTask expiry = new ExpiryState(this);

    EmulationController(ActivityModem he) {
        this.eventHandler = new MessageHandler(this);
        this.activity = he;
        this.xdslManager = new XdslConnectionManager(this, this.activity, "ActivityXDSL");
    }

    /**
     * Called from onServiceBound. The data source lets the checker read the modes that are
     * currently active in the service.
     */
    void initHub() {
        activity.modemHub = new ExclusionChecker(activity, eventHandler);
        activity.modemHub.checkExclusion(DeviceInfo.DeviceType.Xdsl, new ModemDataSource(this));
    }

    @Override
    public void bindService() {
        xdslManager.start();
    }

    /**
     * Exit confirmation with two buttons: Exit runs shutdown, and Cancel only dismisses the
     * dialog.
     */
    void showExitConfirm(String msg) {
        XdslUtils.XLog.error(LOG_TAG, "tipConfirm2Exit");
        AlertDialog.Builder tip = new AlertDialog.Builder(this.activity);
        tip.setMessage(msg)
                .setTitle(activity.getString(R.string.idPrompt))
                .setPositiveButton(activity.getString(R.string.idExit), new ExitAndStopListener(this))
                .setNegativeButton(activity.getString(R.string.idCancel), new CancelClickListener(this)).show();
    }

    @Override
    public void unbindService() {
        xdslManager.stop();
    }

    /**
     * Single-button variant whose only choice, Exit, runs shutdown.
     */
    void showExitAlert(String msg) {
        XdslUtils.XLog.error(LOG_TAG, "tipConfirm2Exit");
        AlertDialog.Builder tip = new AlertDialog.Builder(this.activity);
        tip.setMessage(msg)
                .setTitle(activity.getString(R.string.idPrompt))
                .setPositiveButton(activity.getString(R.string.idExit), new ExitListener(this)).show();
    }

    @Override
    public void shutdown() {
        XdslUtils.XLog.error(LOG_TAG, "stop");
        stop();
        // worker.stop and expiry.stop are also called directly, because stop() skips them when
        // running is already false.
        worker.stop();
        expiry.stop();

        xdslManager.stop();

        // Stored on the activity so that ExitTimerThread and onDestroy can dismiss it. It cannot
        // be cancelled, so the user waits until the activity is finished.
        this.activity.progressDialog = new ProgressDialog(this.activity);
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.activity.progressDialog.setTitle(activity.getString(R.string.idPrompt));
            this.activity.progressDialog.setMessage(activity.getString(R.string.modem_closeprompt));
            this.activity.progressDialog.setIndeterminate(true);
            this.activity.progressDialog.setCancelable(false);
            this.activity.progressDialog.setCanceledOnTouchOutside(false);
            this.activity.progressDialog.show();
        }
        new ExitTimerThread(this).start();
    }

    @Override
    public void onCancel() {
        XdslUtils.XLog.error(LOG_TAG, "onCancel");
        showExitConfirm(activity.getString(R.string.idAreYouSureToExitModemEmulationStatus));
    }

    /**
     * Ends the session whenever the screen turns off. shutdown calls stop() again, and that second
     * call returns early.
     */
    @Override
    public void onScreenOff() {
        XdslUtils.XLog.error(LOG_TAG, "onScreenOff");
        stop();
        shutdown();
    }

    @Override
    public void onScreenOn() {
        XdslUtils.XLog.error(LOG_TAG, "onScreenOn");
    }

    /**
     * Calls xdslManager.start() on every attempt, then returns without starting anything when a
     * session is already running or the screen is off. Example: a second start message during a
     * session only repeats the manager start. With the screen on and running false, it sets
     * running, resets the views, and starts the expiry timer before the worker.
     */
    @Override
    public void start2() {
        XdslUtils.XLog.error(LOG_TAG, "start");
        xdslManager.start();

        if (running) {
            return;
        }

        if (!XdslUtils.isScreenOn2(activity)) {
            return;
        }

        XdslUtils.XLog.error(LOG_TAG, "start:检测到当前屏幕亮着却没有运行，开始运行");
        running = true;

        activity.views.resetViews();
        expiry.start2();
        worker.start2();
        restartable = false;
    }

    /**
     * Returns at once when no session is running. Clearing dataRequested makes onCondition ignore
     * late data until the next DelayedStartThread sets it again.
     */
    @Override
    public void stop() {
        XdslUtils.XLog.error(LOG_TAG, "stop");

        if (!running) {
            return;
        }

        running = false;
        expiry.stop();
        worker.stop();
        dataRequested = false;
    }
}
