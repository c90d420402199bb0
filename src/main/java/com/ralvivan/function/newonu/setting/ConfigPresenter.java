package com.ralvivan.function.newonu.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import b.e.a.f.c_2;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.newonu.service.OnuService;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.watermelon.R;

import app.onu.state.OnuState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

/**
 * Presenter that reads and writes the ONU's EPON MAC, GPON SN, LOID and password.
 */
final class ConfigPresenter extends OnuTestBase implements OnuAuthContract.AuthInfoView {

    private OnuAuthContract.AuthInfoPresenter view;

    private String tag = ConfigPresenter.class.getName();

    ConfigPresenter(OnuAuthContract.AuthInfoPresenter view, Context context) {
        super(context, view);
        this.view = view;
        view.attachView(this);
    }

    /**
     * Stopping needs no cleanup here.
     */
    @Override
    public void stop() {
    }

    private boolean busy = false;

    /**
     * Stores the LOID as JSON under a key chosen by the current PON mode. In any mode other than
     * EPON or GPON nothing is put, and the empty edit is still applied.
     */
    private void saveLoid(LoidAuthInfo loid) {
        // Mode 0 opens the preferences file in private mode.
        SharedPreferences preferences = context.getSharedPreferences("com.ralvivan.cherry.onu.pontype", 0);
        SharedPreferences.Editor edit = preferences.edit();
        OnuState onuState = OnuState.getInstance();
        switch (onuState.getMode()) {
            case EPON:
                edit.putString("EPON_LOID", JsonUtil.toJson(loid));
                break;
            case GPON:
                edit.putString("GPON_LOID", JsonUtil.toJson(loid));
                break;
            default:
                break;
        }
        edit.apply();
    }

    /**
     * Reads all auth info from the device and pushes it to the view. Missing values are replaced
     * by empty objects, so the view never receives null.
     */
    private void loadConfig() {
        Observable.create(new ObservableOnSubscribe<ConfigSnapshot>() {
            @Override
            public void subscribe(ObservableEmitter<ConfigSnapshot> emitter) throws IOException, InterruptedException {
                EponAuthInfo eponAuthInfo = device.getEponAuthInfo();
                if (eponAuthInfo == null){
                    eponAuthInfo = new EponAuthInfo(null);
                }

                GponAuthInfo gponAuthInfo = device.getGponAuthInfo();
                if (gponAuthInfo == null) {
                    gponAuthInfo = new GponAuthInfo(null,null);
                }
                LoidAuthInfo loidInfo = device.getLoidAuthInfo();

                if (loidInfo == null) {
                    loidInfo = new LoidAuthInfo(null, null);
                }

                // Every load caches the device's LOID in preferences, overwriting the saved value
                // for the current mode.
                saveLoid(loidInfo);

                // The device serial number fills the password field. A null or empty value is
                // passed on as an empty string.
                String password = device.getSerialNumber();

                if (TextUtils.isEmpty(password)) {
                    password = "";
                }
                // The snapshot carries the results to the view update in one object.
                ConfigSnapshot snapshot = new ConfigSnapshot(ConfigPresenter.this);
                snapshot.deviceInfo = eponAuthInfo;
                snapshot.configInfo = gponAuthInfo;
                snapshot.loidInfo = loidInfo;
                snapshot.password = password;
                emitter.onNext(snapshot);
                emitter.a();
            }
        }).a(AndroidSchedulers.mainThread())
                .a(view.bindUntil(c_2.DESTROY_VIEW))
                .c(Schedulers.b())
                .a(new Observer<ConfigSnapshot>() {
                    @Override
                    public void onError(Throwable e) {
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onNext(ConfigSnapshot configSnapshot) {
                        EponAuthInfo eponAuthInfo = configSnapshot.deviceInfo;
                        GponAuthInfo gponAuthInfo = configSnapshot.configInfo;
                        LoidAuthInfo loidInfo = configSnapshot.loidInfo;
                        String password = configSnapshot.password;

                        // The mode is read when the snapshot is delivered, not when the device was
                        // read. Only the auth info matching that mode is shown, while mode, LOID
                        // and password are set in every case.
                        OnuEnums.PonType mode = OnuState.getInstance().getMode();
                        switch (mode) {
                            case EPON:
                                view.setMacInfo(eponAuthInfo);
                                break;
                            case GPON:
                                view.setSnInfo(gponAuthInfo);
                                break;
                            default:
                                break;
                        }
                        view.setPonMode(mode);
                        view.setLoidInfo(loidInfo);
                        view.setPassword(password);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showWaitDialog(R.string.optical_loading);
                    }
                });
    }

    /**
     * Shown after both completion and error of SN writes and resets.
     */
    private void showRestSuccess() {
        view.showErrorDialog(context.getString(R.string.strLoadFunConfigRestSuccess), true, true);

    }

    /**
     * Writes the MAC to the device. The boolean result reaches onNext, which does nothing with it.
     */
    @Override
    public void showMacInfo(final EponAuthInfo macInfo) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws IOException, InterruptedException {
                emitter.onNext(device.configureMac(macInfo));
                emitter.a();
            }
        }).a(AndroidSchedulers.mainThread())
                .c(Schedulers.b())
                .a(view.bindUntil(c_2.DESTROY))
                .a(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showWaitDialog(R.string.optical_loading);
                    }
                });
    }

    @Override
    public void showSnInfo(final GponAuthInfo snInfo) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws IOException, InterruptedException {
                // Emits the SN write result first, then a second value combining the three manager
                // readiness checks. onNext ignores both.
                emitter.onNext(device.configureSn(snInfo));
                boolean p = manager.isPrepared();
                boolean r = manager.isReady();
                boolean n = manager.isNetworkReady();
                emitter.onNext(p && n && r);
                emitter.a();
            }
        }).a(AndroidSchedulers.mainThread())
                .c(Schedulers.b())
                .a(view.bindUntil(c_2.DESTROY))
                .a(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        view.hideWaitDialog();
                        showRestSuccess();

                    }

                    @Override
                    public void onComplete() {
                        view.hideWaitDialog();
                        // Only the completion path stops OnuService before the success dialog.
                        context.stopService(new Intent(context, OnuService.class));
                        showRestSuccess();

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showWaitDialog(R.string.id_OnuSettingSuc_NetReboot);
                    }
                });
    }

    @Override
    public void showLoidInfo(final LoidAuthInfo loidInfo) {
        String s = "setLoidInfo: " + loidInfo.getLoid() + "  " + loidInfo.getPassword();

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws IOException, InterruptedException {
                // The LOID is saved to preferences before the device write, so it stays saved even
                // if the write fails.
                saveLoid(loidInfo);
                emitter.onNext(device.configureLoid(loidInfo));
                emitter.a();
            }
        }).a(AndroidSchedulers.mainThread())
                .c(Schedulers.b())
                .a(view.bindUntil(c_2.DESTROY))
                .a(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideWaitDialog();

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showWaitDialog(R.string.optical_loading);

                    }
                });
    }

    @Override
    public void showPassword(final String password) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws IOException, InterruptedException {
                // The password write result is not shown to the user.
                emitter.onNext(device.setPassword(password));
                emitter.a();
            }
        }).a(AndroidSchedulers.mainThread())
                .c(Schedulers.b())
                .a(view.bindUntil(c_2.DESTROY))
                .a(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showWaitDialog(R.string.optical_loading);
                    }

                });
    }

    /**
     * Reset stops OnuService as soon as it is subscribed, then samples readiness. The success
     * dialog follows whether the stream completes or errors.
     */
    @Override
    public void reset() {

                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) {
                                boolean p = manager.isPrepared();
                                boolean r = manager.isReady();
                                boolean n = manager.isNetworkReady();
                                emitter.onNext(p && n && r);
                                emitter.a();
                            }
                        }).a(AndroidSchedulers.mainThread())
                                .c(Schedulers.b())
                                .a(view.bindUntil(c_2.DESTROY))
                                .a(new Observer<Boolean>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        showRestSuccess();
                                    }

                                    @Override
                                    public void onComplete() {
                                        showRestSuccess();
                                    }

                                    @Override
                                    public void onNext(Boolean aBoolean) {

                                    }

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        view.showWaitDialog(R.string.str_reset_loading);
                                        context.stopService(new Intent(context, OnuService.class));
                                    }
                                });


    }

    @Override
    public void start() {
        // Config is loaded only when the stopped flag is set.
        if (stopped  ) {
            loadConfig();
        }
    }
}
