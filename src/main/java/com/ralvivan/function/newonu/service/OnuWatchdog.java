/*
 * Acts as the ONU controller for OnuService, limiting how long a session runs and shutting the ONU
 * down. The constructor registers it with the host through setPresenter. Then start arms a timer
 * of timeoutMinutes that asks the user to quit or continue and closes the ONU on its own ten
 * seconds later. closeOnu stops, powers off and releases the inherited manager on an io thread,
 * then on the main thread clears timers and dialogs and has the host finish its activities and
 * stop itself.
 */
package com.ralvivan.function.newonu.service;

import android.content.Context;
import android.content.DialogInterface;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.service.SenterServices;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class OnuWatchdog extends OnuTestBase implements OnuServiceContract.OnuController {

    /**
     * Shared by every instance and read on each start; -1 turns the timeout off.
     */
    public static long timeoutMinutes = 15;//守护时间（分钟）
    private static final String LOG_TAG = "com.ralvivan.function.newonu.service.h";
    private OnuServiceContract.OnuServiceHost host;

    /**
     * Held so stop can dispose them; stop also nulls them, so repeated calls do nothing.
     */
    private Disposable timeoutSubscription;
    private Disposable promptSubscription;

    OnuWatchdog(Context context, OnuServiceContract.OnuServiceHost host) {
        super(context, host);
        this.host = host;
        this.host.setPresenter(this);
    }

    private void initDevice() {
        stop();
        host.hideWaitDialog();
        host.dismissAlert();
        host.finishOnu();

    }

    @Override
    public void handleDestroy(boolean showDialog) {
        Logger.debug(LOG_TAG, "destroy isPrompt<" + stopped + ">-->" + showDialog);
        // Does nothing unless the inherited stopped flag is set; with showDialog the ONU closes
        // only after the user taps the alert's button.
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

        host.showWaitDialog(R.string.strOnClosingONU);
        Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            // Runs on an io thread; a result and an error both lead to initDevice on the main
            // thread, so the UI is reset even when shutdown fails.
            manager.stopTest();
            manager.powerOff();
            manager.release();

            e.onNext(true);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(b -> {
            initDevice();
        }, t -> initDevice());
    }

    @Override
    public void start() {
        stop();
        if (timeoutMinutes != -1) {
            timeoutSubscription = Observable.timer(timeoutMinutes, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread()).subscribe(v -> {
                if (SenterServices.stopped)
                    return;
                // With the default of 15 minutes, the alert appears at 15:00 and, if unanswered,
                // handleDestroy(false) runs at 15:10; both buttons call stop, which disposes this
                // timer.
                promptSubscription = Observable.timer(10, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                    handleDestroy(false);
                });
                host.showAlert(R.string.id_OnuRunTimeout_QuitOrContinue,
                        (dialogInterface, i) -> {//退出
                            stop();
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
            if (!timeoutSubscription.isDisposed()) timeoutSubscription.dispose();
            timeoutSubscription = null;
        }
        if (promptSubscription != null) {
            if (!promptSubscription.isDisposed()) promptSubscription.dispose();
            promptSubscription = null;
        }
    }
}
