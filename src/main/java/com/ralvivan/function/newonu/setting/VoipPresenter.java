/*
 * Reads and writes the ONU's VoIP configuration. start loads it at once through refreshPon and
 * hands it to view.applyPon, and showPonInfo writes a config back. In each case the device I/O
 * runs on an IO thread and UI updates on the main thread. The wait dialog is shown synchronously
 * before each stream starts and is hidden on both success and error.
 */
package com.ralvivan.function.newonu.setting;

import android.content.Context;

import com.trello.rxlifecycle3.android.FragmentEvent;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

final class VoipPresenter extends OnuTestBase implements OnuAuthContract.PonView {
    /**
     * Tag used for the result and read-error logs; the write-error log in showPonInfo uses "VOIP"
     * instead.
     */
    private static final String TAG = "com.ralvivan.function.newonu.setting.g";
    private OnuAuthContract.PonPresenter view;
    VoipPresenter(Context context, OnuAuthContract.PonPresenter view) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void showPonInfo(final VoipConfig voipConfig) {
        // Shown directly on the calling thread, so the dialog is up before the IO work is
        // scheduled.
        view.showWaitDialog(R.string.optical_loading);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter){
                // Any exception from configureVoip becomes a false value, so the stream always
                // emits exactly one boolean and completes instead of failing.
                try {
                    emitter.onNext(device.configureVoip(voipConfig));
                }
                catch (Exception e){
                    emitter.onNext(false);
                }

                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Because device errors are caught above, this runs only for failures
                        // raised elsewhere in the chain.
                        view.hideWaitDialog();
                        Logger.log("VOIP", "ONU VOIP读取数据时", throwable);
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) {
                        // Hides the dialog and logs the boolean result; a false result is not
                        // shown to the user.
                        view.hideWaitDialog();
                        Logger.log(TAG, "set voip-->" + aBoolean);
                    }
                });
    }

    @Override
    public void refreshPon() {
        view.showWaitDialog(R.string.optical_loading);
        Observable.create(new ObservableOnSubscribe<VoipConfig>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VoipConfig> emitter) throws IOException, InterruptedException {
                // If getVoipConfig returns null, RxJava 2 turns the null onNext into a
                // NullPointerException, which goes to the error consumer instead of applyPon.
                emitter.onNext(device.getVoipConfig());
                emitter.onComplete();
            }
        }).compose(view.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<VoipConfig>() {
                    @Override
                    public void accept(@NonNull VoipConfig voipConfig) {
                        // The config is applied before the dialog is hidden, so the view is filled
                        // by the time it closes.
                        view.applyPon(voipConfig);
                        view.hideWaitDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        view.hideWaitDialog();
                        Logger.log(TAG, "read voip", throwable);
                    }
                });
    }

    /**
     * Reads the device config each time start is called, with no stopped check like the one
     * ConfigPresenter uses.
     */
    @Override
    public void start() {
        refreshPon();
    }
}
