/*
 * Hooks for the full modem initialization state, reached either directly or through the re-entry
 * state's forwarding. On a direct launch, Start first runs ExclusionChecker, whose answer arrives
 * in ModemMessageHandler; re-entry goes straight to the cancel screen and startModem. startModem
 * either asks the user to turn off Wi-Fi, or sends the start command and launches the one-second
 * ProgressTimerTask, which ends in InitFail, while success arrives from the activity's xdslManager
 * callbacks. Every hook reads the activity through stateInit when it runs, because this object is
 * built inside State's constructor before StateInitFull assigns its activity.
 */
package com.ralvivan.function.xDSL;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.Toast;

import app.device.DeviceInfo;

import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.watermelon.R;

import java.util.Timer;

class InitFullHooks extends ActivityXDSL.State.StateHooks {

    final StateInitFull stateInit;

    /**
     * Built while the activity is constructed, so ModemMessageHandler runs on the main thread;
     * ExclusionChecker reports to it from onStart.
     */
    Handler handler = new ModemMessageHandler(this);

    InitFailDialog failDialog = new InitFailDialog();

    InitFullHooks(StateInitFull stateInit) {
        super();
        this.stateInit = stateInit;
    }

    @Override
    void onAbort() {
        XLog.error("ActivityXDSL::stateInitFull", "又被调用了？stateInitFull_onAbort");
        stateInit.activity.waitForModemShutdown();
    }

    @Override
    void onCancel() {
        XLog.error("ActivityXDSL::stateInitFull", "onCancel");
        // Cancel, from the button or the double back press, takes the same path as Abort: wait for
        // modem power-off.
        onAbort();
    }

    @Override
    void onInitFail() {
        XLog.error("ActivityXDSL::stateInitFull", "onInitFail");
        // Can be reached from ProgressTimerTask's timer thread, so the dialog is posted to the UI
        // thread.
        stateInit.activity.runOnUiThread(new InitFailRunnable(this));

    }

    @Override
    void onInitSuccess() {
        XLog.error("ActivityXDSL::stateInitFull", "onInitSuccess");
        stateInit.activity.xdslManager.stop();

        Toast.makeText(stateInit.activity.getApplicationContext(),
                stateInit.activity.getString(R.string.idModemStatusInitializationSucceeded), Toast.LENGTH_SHORT).show();

        // Status In is what restartIfAdTesting checks to reopen the test in re-entry mode.
        stateInit.activity.exitPrefs.setAdStatusIn();
        stateInit.activity.showDslHome();
        stateInit.activity.exitBaseUi();
    }

    @Override
    void onScreenOff() {
        XLog.error("ActivityXDSL::stateInitFull", "aaaaa_onScreenOff");
        onAbort();
    }

    @Override
    void onStart() {
        XLog.error("ActivityXDSL::stateInitFull", "onStart");
        // Under re-entry the current state is stateInitRein, so the exclusion check runs only on a
        // direct full launch; its outcome arrives in ModemMessageHandler.
        if (stateInit.activity.state == stateInit.activity.stateInitFull) {
            stateInit.activity.modemHelper = new ExclusionChecker(stateInit.activity, handler);
            stateInit.activity.modemHelper.checkExclusion(DeviceInfo.DeviceType.Xdsl, new DeviceSetSupplier(this));
        } else {
            showCancelUi();
            startModem();
        }
    }

    void startModem() {
        XLog.warn("ActivityXDSL::stateInitFull", "ActivityXDSL::getStart");
        // A Wi-Fi conflict stops here with a dialog whose two buttons both close the activity; the
        // start command and the timer follow only when there is no conflict.
        if (XdslUtils.isWifiGatewayAvailable(stateInit.activity)) {
            stateInit.activity.alertDialog = new AlertDialog.Builder(stateInit.activity).create();

            AlertDialog.Builder builder = new AlertDialog.Builder(stateInit.activity);
            builder.setTitle(stateInit.activity.getString(R.string.idPleaseTurnOffWifi))
                    .setMessage(stateInit.activity.getString(R.string.idCheckedOutYourWifiConflictWithDsl_PleaseTurnOffWifiAndTryAgian));

            builder.setPositiveButton(stateInit.activity.getString(R.string.idGoToTurnOffWifi), new WifiSettingsClickListener(this));
            builder.setNegativeButton(stateInit.activity.getString(R.string.idTryLater), new TryLaterClickListener(this));
            builder.setCancelable(false);
            stateInit.activity.alertDialog = builder.create();
            stateInit.activity.alertDialog.show();

        } else {
            try {
                stateInit.activity.xdslManager.sendString("Action_Senter_Broadcast_Xdsl_Cmd_Start");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            startTimer();
        }
    }

    /**
     * 用户可按Cancel.
     */

    void showCancelUi() {
        XLog.warn("ActivityXDSL::stateInitFull", "ActivityXDSL::baseUiBegainIn");
        // Enables the double-back cancel in the activity's onKeyDown.
        stateInit.activity.canExit = true;
        stateInit.activity.setContentView(R.layout.xdslframe);
        stateInit.activity.cancelButton = (Button) stateInit.activity.findViewById(R.id.idXdsl_btnCancelInitModem);

        stateInit.activity.cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    void startTimer() {
        XLog.warn("ActivityXDSL::stateInitFull", "ActivityXDSL::baseUiStart");
        ActivityXDSL.timer = new Timer();
        // First run after 1 s, then every 1 s; kept in the static field so exitBaseUi, onDestroy
        // and the task itself can cancel it.
        ActivityXDSL.timer.schedule(new ProgressTimerTask(this), 1000, 1000);

    }

    class InitFailDialog {

        DialogInterface.OnClickListener okListener = new InitFailOkListener(this);

        DialogInterface.OnKeyListener keyListener = new InitFailKeyListener(this);

        public void show5() {
            ActivityXDSL activity = stateInit.activity;
            activity.alertDialog = new AlertDialog.Builder(activity).create();
            activity.alertDialog.setMessage(activity.getString(R.string.idModemStatusInitializationFailed_PleaseTryAgain__PleaseContactTheVenderAfterSeveralFailures));
            activity.alertDialog.setTitle(activity.getString(R.string.idPrompt));
            activity.alertDialog.setCancelable(false);
            activity.alertDialog.setButton(activity.getString(R.string.idOk), okListener);
            activity.alertDialog.setOnKeyListener(keyListener);
            // 2038 TYPE_APPLICATION_OVERLAY
            // 2003 TYPE_SYSTEM_ALERT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.alertDialog.getWindow().setType(2038);
            } else {
                activity.alertDialog.getWindow().setType(2003);
            }
            // The dialog is stored in alertDialog even when the activity is going away and the
            // dialog is not shown.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.alertDialog.show();
            }
        }

        /**
         * Dismisses whatever alertDialog holds, which after show5 is this dialog, then waits for
         * modem shutdown.
         */
        void dismissAndExit() {
            ActivityXDSL activity = stateInit.activity;
            activity.alertDialog.dismiss();
            activity.waitForModemShutdown();
        }
    }
}
