/*
 * Runs ONU registration and status reads on the RxJava io scheduler and reports them to the view
 * on the main thread. startRegister resets the device, applies GPON or LOID auth config and checks
 * the fiber. It then runs its steps in order: OLT registration or LOID auth, then the management
 * channel, then the register command, then zero-config progress. Each polling helper returns an
 * empty string on success or a failure message, and the first failure ends the chain. loadOnuInfo
 * and loadPonStatus read device data into small bundles for the view. All of them share the
 * inherited device field, the PON type and the area-code config, and all three subscriptions are
 * bound to the activity's DESTROY event.
 */
package com.ralvivan.function.newonu.zero;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.newonu.boot.BootOnuConfigStore;
import com.ralvivan.function.newonu.zero.RegisterContract.RegisterPresenter;
import com.ralvivan.function.newonu.zero.RegisterContract.RegisterView;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.OnuRegistrationStatus;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterStates;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.watermelon.R;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import onu.command2.OnuController;
import app.onu.state.OnuState;
import app.onu.dao.OnuEntryDao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

class RegisterPresenterImpl extends OnuTestBase implements RegisterPresenter {

    public final String logTag;
    private RegisterView view;
    /**
     * Read from OnuState in loadConfig; it picks which status query waitOltRegister uses.
     */
    private PonType ponType;

    /**
     * Order matters here: config gets a default before loadConfig may replace it with the stored
     * row, and the view gets this presenter only after the config is loaded.
     */
    RegisterPresenterImpl(RegisterView view, Context context) {
        super(context, view);
        logTag = "AcsRegPresenter";

        config = new AreaCodeInfo();
        this.view = view;
        loadConfig();
        view.setPresenter(this);
    }

    /**
     * Polls the LOID auth result up to 8 times, 10 s apart, so it blocks for about 80 s at most,
     * and a failed poll resets the streak. Example: fail, success, success returns "" after the
     * third poll, about 30 s in.
     */
    private String waitLoidAuth() throws IOException, InterruptedException {
        int times = 8;
        int loid = 0;
        while (times-- > 0) {
            Thread.sleep(10000);
            if (device.queryLoidAuthResult().getStatus() == AuthResult.AuthStatus.SUCCESS) {
                loid++;
            } else {
                loid = 0;
            }
            // two successful polls in a row count as authenticated
            if (loid >= 2)
                return "";
        }
        return "LOID认证失败";
    }

    /**
     * Uses the same two-in-a-row rule as waitLoidAuth, but the check depends on ponType. EPON
     * needs ONU_REGISTERED_AUTHENTICATED from the registration status, and GPON needs
     * REG_OPERATION from state2 of the register info.
     */
    private String waitOltRegister() throws IOException, InterruptedException {
        int times = 8;
        int loid = 0;
        while (times-- > 0) {
            Thread.sleep(10000);

            switch (ponType) {
                case EPON:
                    if (device.queryOnuRegistrationStatus().getState() == OnuRegistrationStatus.OnuRegistrationState.ONU_REGISTERED_AUTHENTICATED) {
                        loid++;
                    } else {
                        loid = 0;
                    }
                    break;

                case GPON:
                    if (device.queryRegisterInfo().getState2() == RegisterInfo.RegisterState.REG_OPERATION) {
                        loid++;
                    } else {
                        loid = 0;
                    }
                    break;

                // The exception leaves subscribe and reaches the observer's onError, which only
                // hides the wait dialog, so no message is shown.
                default:
                    throw new IllegalStateException("不认识PON类型");
            }

            if (loid >= 2)
                return "";
        }
        return "注册OLT失败！";
    }

    /**
     * Polls the register step up to 24 times, 15 s apart, so it waits about 6 minutes at most, and
     * returns as soon as a step reports REGISTER_OK.
     */
    private String waitZeroConfig() throws IOException, InterruptedException {
        int times = 24;
        while (times-- > 0) {
            Thread.sleep(15000);
            RegisterStates.RegisterStep step = device.queryRegisterStep();
            // Each step goes to the view straight from the background subscription thread, not
            // through the main-thread observer.
            view.showRegisterResult(step);
            if (step.state == RegisterStates.RegisterResult.REGISTER_OK)
                return "";
        }
        return "零配置失败";
    }

    /**
     * Polls the WAN list up to 5 times, 15 s apart, which is about 75 s at most, and succeeds once
     * a TR069 WAN is Connected.
     */
    private String waitManagementChannel() throws IOException, InterruptedException {
        int times = 5;
        int mng = 0;
        // once a TR069 channel has been seen it stays found for the later polls
        boolean findWan = false;
        while (times-- > 0) {
            Thread.sleep(15000);
            List<Wan> wanList = device.queryWanList();
            if (wanList != null) {
                // Within one poll the counter follows TR069 entries in list order, so a
                // disconnected entry after a connected one resets it to 0. The poll therefore
                // succeeds only when the last TR069 entry is Connected.
                for (Wan wan : wanList) {
                    if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
                        findWan = true;
                        if (wan.getWanState() == Wan.WanState.Connected) {
                            mng++;
                        } else {
                            mng = 0;
                        }
                    }
                }
            }
            // The first poll either finds a TR069 WAN or returns here, so later polls fail early
            // only on a null list.
            if (wanList == null || !findWan) {
                return "ONU配置错误，没有管理通道";
            }
            if (mng >= 1)
                return "";
        }
        return "管理通道未获取地址";
    }


    /**
     * The operator chooses the wait step in startRegister, and both apply-config calls receive
     * this object.
     */
    private AreaCodeInfo config;

    /**
     * The constructor's default is kept when the DAO returns null or an empty list, or throws
     * SQLException. Otherwise the first row is used and any others are ignored.
     */
    private void loadConfig() {
        ponType = OnuState.getInstance().getMode();
        try {
            OnuEntryDao manager = new OnuEntryDao(context);
            List<AreaCodeInfo> list = manager.queryAll();
            if (list != null && list.size() != 0)
                config = list.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * No work happens here; each load or register method starts its own subscription.
     */
    @Override
    public void start() {

    }

    /**
     * Sleeping alone can add up to about 80 + 75 + 360 s on the io thread. Only one String reaches
     * the observer: a failure message, or "" after full success.
     */
    @Override
    public void startRegister(final LoidAuthInfo configInfo, final GponAuthInfo authInfo) {

        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException, InterruptedException {

                // The reset result replaces the shared device field, so a null here also leaves
                // device null for later calls on this presenter.
                device = (OnuController) device.resetDevice();
                String state = null;
                if (device == null) {
                    state = "重置后建立通讯失败！";
                } else {

                    // A software extra containing "CMCC" selects the GPON auth config. An empty,
                    // null or other value selects the LOID config.
                    String configEdition = BootOnuConfigStore.getInstance().getConfig().getSoftwareExtra();
                    if (!TextUtils.isEmpty(configEdition) && configEdition.contains("CMCC")) {

                        if (!device.applyGponAuthConfig(authInfo, config)) {
                            state = "重置配置ONU失败";
                            // Failure paths here emit and complete themselves, returning before
                            // the shared emit at the end.
                            emitter.onNext(state);
                            emitter.onComplete();
                            return;
                        }
                    } else {

                        if (!device.applyLoidAuthConfig(configInfo, config)) {
                            state = "重置配置ONU失败";
                            emitter.onNext(state);
                            emitter.onComplete();
                            return;
                        }
                    }
                    // With no fiber connected the wait steps are skipped and a fixed message is
                    // emitted.
                    if (!device.isFiberConnected()) {
                        state = "请接入光纤";
                    } else {
                        // The area config's operator, not the software extra, picks the wait step:
                        // CMCC waits for OLT registration, and every other operator waits for LOID
                        // auth.
                        switch (config.getOperator()) {
                            case CMCC:
                                // every area code uses the OLT registration check
                                switch (config.getAreaCode()) {
                                    default:
                                        state = waitOltRegister();
                                        break;
                                }
                                break;

                            default:
                                state = waitLoidAuth();
                                break;
                        }


                        // Each later step runs only while state is still empty, so the first
                        // failure message is the one emitted.
                        if (TextUtils.isEmpty(state)) {
                            state = waitManagementChannel();
                            if (TextUtils.isEmpty(state)) {
                                // Zero-config polling begins only after the device accepts the
                                // register command.
                                if (!device.startOnuRegister(configInfo)) {
                                    state = "ONU启动注册失败!";
                                } else {
                                    state = waitZeroConfig();
                                }
                            }
                        }
                    }
                }
                emitter.onNext(state);
                emitter.onComplete();
            }
        });

        // The dialog is hidden in onNext and onError, so onComplete has nothing left to do.
        Observer<String> subscriber = new Observer<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                view.showWaitDialog(R.string.zero_loading);
            }

            @Override
            public void onNext(String o) {
                view.showMessage(o);
                view.hideWaitDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                view.hideWaitDialog();
            }
        };

        // subscribeOn keeps the sleeps off the main thread, observeOn moves observer calls back to
        // it, and the binding disposes the chain when the activity is destroyed.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(subscriber);
    }


    /**
     * Result of loadOnuInfo; opticalInfo stays null outside GPON mode.
     */
    static class OnuConfigBundle {
        LoidAuthInfo onuConfig;
        GponAuthInfo opticalInfo;
    }

    /**
     * Result of loadPonStatus, pairing the ITMS config with the ITMS auth info.
     */
    static class OpticalBundle {
        ItmsConfig onuStatus;
        ItmsAuthInfo ponStatus;
    }

    @Override
    public void loadOnuInfo() {

        Observable<OnuConfigBundle> observable = Observable.create(new ObservableOnSubscribe<OnuConfigBundle>() {
            @Override
            public void subscribe(ObservableEmitter<OnuConfigBundle> emitter) throws IOException, InterruptedException {
                GponAuthInfo opticalScheme = null;
                // The mode is read from OnuState again rather than from the ponType field, so a
                // mode change after construction is seen here.
                if (OnuState.getInstance().getMode() == PonType.GPON) {
                    opticalScheme = device.queryGponAuthInfo();
                }

                LoidAuthInfo onuConfig = device.queryLoidAuthInfo();

                OnuConfigBundle bundle = new OnuConfigBundle();
                bundle.opticalInfo = opticalScheme;
                bundle.onuConfig = onuConfig;
                emitter.onNext(bundle);
                emitter.onComplete();
            }
        });


        // Unlike startRegister's observer, this one hides the dialog on completion or error rather
        // than in onNext.
        Observer<OnuConfigBundle> observer = new Observer<OnuConfigBundle>() {
            @Override
            public void onComplete() {
                view.hideWaitDialog();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                view.showWaitDialog(R.string.optical_loading);
            }

            @Override
            public void onNext(OnuConfigBundle o) {
                view.showOnuDetail(o);
            }

            @Override
            public void onError(Throwable throwable) {
                view.hideWaitDialog();
            }
        };

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(observer);
    }

    /**
     * The Disposable that subscribe returns is not kept, which this lint suppression covers; the
     * DESTROY binding ends the chain instead.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadPonStatus() {
        Observable.create(new ObservableOnSubscribe<OpticalBundle>() {
            @Override
            public void subscribe(ObservableEmitter<OpticalBundle> emitter) throws IOException, InterruptedException {
                // The two ITMS reads run one after the other. An IOException from either skips the
                // view update and only hides the dialog.
                ItmsConfig onuStatus = device.queryItmsConfig();
                ItmsAuthInfo ponStatus = device.queryItmsAuthInfo();
                OpticalBundle bundle = new OpticalBundle();
                bundle.ponStatus = ponStatus;
                bundle.onuStatus = onuStatus;
                emitter.onNext(bundle);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {

            // Because this sits after subscribeOn, the dialog is shown on the thread that calls
            // loadPonStatus, not on the io thread.
            @Override
            public void accept(Disposable disposable) {
                view.showWaitDialog(R.string.optical_loading);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<OpticalBundle>() {
                    @Override
                    public void accept(OpticalBundle opticalBundle) {
                        view.showOpticalInfo(opticalBundle);
                        view.hideWaitDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        view.hideWaitDialog();
                    }
                });
    }

}
