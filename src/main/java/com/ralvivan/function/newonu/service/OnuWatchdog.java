package com.ralvivan.function.newonu.service;

import android.content.Context;
import android.content.DialogInterface;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.service.SenterServices;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import d.a.b0;
import d.a.e0;
import d.a.e1.b_2;
import d.a.s0.d.a_2;
import d.a.u0.c_2;

import java.util.concurrent.TimeUnit;

/**
 * Guards the ONU session: after timeoutMinutes it asks whether to quit or continue, and it
 * performs the device shutdown.
 */
public final class OnuWatchdog extends OnuTestBase implements OnuServiceContract.OnuController {

    /**
     * -1 disables the timeout; start() then schedules nothing.
     */
    public static long timeoutMinutes = 15;//守护时间（分钟）
    private static final String LOG_TAG = "com.ralvivan.function.newonu.service.h";
    private OnuServiceContract.OnuServiceHost host;

    private c_2 timeoutSubscription;
    private c_2 promptSubscription;

    OnuWatchdog(Context context, OnuServiceContract.OnuServiceHost host) {
        super(context, host);
        this.host = host;
        this.host.setTarget(this);
    }

    /**
     * Cancels timers and dialogs before finishOnu, which stops the service.
     */
    private void initDevice() {
        stop();
        host.hideWaitDialog();
        host.dismissAlert();
        host.finishOnu();

    }

    @Override
    public void handleDestroy(boolean showDialog) {
        Logger.debug(LOG_TAG, "destroy isPrompt<" + stopped + ">-->" + showDialog);
        // Does nothing unless stopped is set.
        if (!stopped) return;
        if (showDialog) {
            host.showAlert(R.string.BadConnection,
                    (dialogInterface, i) -> closeOnu());
        } else {
            closeOnu();
        }
    }

    @Override
    public void closeOnu() {
        Logger.info(LOG_TAG, "closeOnu");

        // The wait dialog stays up until initDevice hides it.
        host.showWaitDialog(R.string.strOnClosingONU);
        b0.a((e0<Boolean>) e -> {
            // The order matters: the test is stopped, then power is turned off, then the manager
            // is released.
            manager.stopTest();
            manager.powerOff();
            manager.release();

            e.a(true);
            e.a();
        }).c(b_2.c()).a(a_2.a()).i(b -> {
            initDevice();
        });
    }

    @Override
    public void start() {
        // Clears earlier timers so that repeated calls never leave two running.
        stop();
        if (timeoutMinutes != -1) {
            timeoutSubscription = b0.r(timeoutMinutes, TimeUnit.MINUTES).a(a_2.a()).i(v -> {
                if (SenterServices.stopped)
                    return;
                // Kept in promptSubscription so that "continue" (stop) can dispose it together
                // with the main timer.
                promptSubscription = b0.r(10, TimeUnit.SECONDS).c(a_2.a()).a(a_2.a()).i(aLong -> {
                    handleDestroy(false);
                });
                host.showAlert(R.string.id_OnuRunTimeout_QuitOrContinue,
                        (dialogInterface, i) -> {//退出
                            handleDestroy(false);
                        },
                        (dialogInterface, i) -> {//继续测试
                            stop();
                        });
            });
        }
    }

    @Override
    public void stop() {
        if (timeoutSubscription != null) {
            if (!timeoutSubscription.b()) timeoutSubscription.dispose();
            timeoutSubscription = null;
        }
        if (promptSubscription != null) {
            if (!promptSubscription.b()) promptSubscription.dispose();
            promptSubscription = null;
        }
    }
}
