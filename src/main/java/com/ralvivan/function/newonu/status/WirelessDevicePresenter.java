/*
 * Loads the list of wireless devices once per start call and gives it to the view. The read runs
 * on an IO thread while a loading dialog shows, the list is delivered on the main thread, and the
 * dialog is hidden on success, failure or disposal.
 */
package com.ralvivan.function.newonu.status;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.watermelon.R;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

final class WirelessDevicePresenter extends OnuTestBase implements StatusContract.StatusPresenter {
    private final StatusContract.WirelessDeviceListView view;

    /**
     * Registers this presenter with the view it drives.
     */
    WirelessDevicePresenter(Context context, StatusContract.WirelessDeviceListView view) {
        super(context, view);
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * The subscribe result is discarded, hence the suppressed CheckResult warning; repeated start
     * calls each run their own load.
     */
    @SuppressLint("CheckResult")
    @Override
    public void start() {
        // Emits one list from the device read, then completes. If the read throws, the error
        // consumer below swallows the exception and nothing is shown.
        Observable.create(new ObservableOnSubscribe<List<WirelessDevice>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WirelessDevice>> emitter) throws IOException, InterruptedException {
                List<WirelessDevice> wirelessDevices = device.getWirelessDevices();
                emitter.onNext(wirelessDevices);
                emitter.onComplete();
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable subscription) {
                view.showWaitDialog(R.string.optical_loading);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<List<WirelessDevice>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        view.hideWaitDialog();
                    }

                })
                .subscribe(new Consumer<List<WirelessDevice>>() {
                    @Override
                    public void accept(List<WirelessDevice> wirelessDevices) {
                        view.showWirelessDevices(wirelessDevices);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    /**
     * Empty, because there is no stored subscription; the load stops only on completion or through
     * the DESTROY_VIEW binding.
     */
    @Override
    public void stop() {

    }
}
