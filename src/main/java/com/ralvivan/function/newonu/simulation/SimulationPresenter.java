/*
 * Drives the ONU test lifecycle for the simulation view. On an IO thread, init opens the test
 * channel and then the channel, and initializes the ONU with the stored PON type or GPON. On
 * success it saves device identity into the boot config, applies the saved WANs, deletes the saved
 * LOID account, and emits one InitResult to the main thread. A SUCCESS result starts OnuService
 * and asks the view to build its tabs; any other result or an error releases the ONU and shows an
 * error dialog. closeOnu tears the ONU down step by step and then closes the view.
 */
package com.ralvivan.function.newonu.simulation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.onu.state.OnuState;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.newonu.boot.BootOnuConfig;
import com.ralvivan.function.newonu.boot.BootOnuConfigStore;
import com.ralvivan.function.newonu.service.OnuService;
import com.ralvivan.function.newonu.service.OnuWatchdog;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuDevice;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuHelper;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.IOException;
import java.util.List;

final class SimulationPresenter implements SimulationContract.Presenter {
    private static final String TAG = "homePresenter";
    protected Context context;
    /**
     * Obtained once in the constructor and shared by init, closeOnu and releaseOnu.
     */
    private OnuHelper onuManager;
    private SimulationContract.View2 view;

    SimulationPresenter(Context context, SimulationContract.View2 view) {
        this.context = context;
        this.view = view;
        this.onuManager = OnuHelper.getInstance(context);
        // Registering here means the view holds its presenter as soon as construction finishes.
        view.setPresenter(this);
    }

    /**
     * Teardown order is destroy, release, then destroy the channel, the same order closeOnu uses
     * when keepRunning is false.
     */
    private void releaseOnu() {
        if (onuManager != null) {
            onuManager.destroyOnu();
            onuManager.releaseOnu();
            onuManager.destroyChannel();
        }
    }

    /**
     * Reads the saved LOID JSON for the current PON mode. It falls back to a built-in LOID with a
     * null password whenever fromJson yields null.
     */
    private LoidAuthInfo loadLoidConfig() {
        OnuState state = OnuState.getInstance();
        LoidAuthInfo loid = new LoidAuthInfo();
        loid.setLoid("10000100");
        loid.setPassword(null);

        SharedPreferences sp_onu = context.getSharedPreferences("com.ralvivan.cherry.onu.pontype", 0);//获取sharedpreferences 对象
        String js = null;
        // Modes other than EPON and GPON match no case and leave js null.
        switch (state.getMode()) {
            case EPON:
                js = sp_onu.getString("EPON_LOID", null);
                break;
            case GPON:
                js = sp_onu.getString("GPON_LOID", null);
                break;
        }
        LoidAuthInfo loidInfo = JsonUtil.fromJson(js, LoidAuthInfo.class);
        if (loidInfo == null) {
            loidInfo = loid;
        }
        return loidInfo;
    }

    private List<Wan> loadWans() {
        SharedPreferences sp_onu = context.getSharedPreferences("com.ralvivan.cherry.onu.wans", 0);//获取sharedpreferences 对象
        String wans = sp_onu.getString("ONU_WANS", null);
        return JsonUtil.fromJsonList(wans, Wan.class);
    }

    @Override
    public void init() {
        Flowable.create(new FlowableOnSubscribe<OnuEnums.InitResult>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<OnuEnums.InitResult> emitter)
                    throws IOException, InterruptedException {
                // A failure while loading the config is ignored and handled like a missing config.
                BootOnuConfig config = null;
                try {
                    config = BootOnuConfigStore.getInstance().getConfig();
                } catch (Exception e) {
                }
                OnuEnums.InitResult result;
                // With no stored config, initialization defaults to GPON.
                if (config == null) {
                    config = new BootOnuConfig();
                    config.setPonType(OnuEnums.PonType.GPON);
                }
                // The test channel must come up first. If it fails, the result is
                // FAIL_POWER_ON_ERROR and createChannel is never attempted.
                if (!onuManager.initTestChannel()) {
                    result = OnuEnums.InitResult.FAIL_POWER_ON_ERROR;
                } else if (onuManager.createChannel()) {
                    // initOnu can return SUCCESS, another failure value, or null; null is mapped
                    // to FAIL below.
                    result = onuManager.initOnu(config.getPonType());
                    if (result == OnuEnums.InitResult.SUCCESS) {
                        OnuDevice onuDevice = onuManager.getOnuDevice();
                        ItmsAuthInfo info = onuDevice.getOnuSettings();
                        // The PON type is overwritten with the mode OnuState reports after init,
                        // so the saved config records the mode actually in use rather than the
                        // requested one.
                        config.setPonType(OnuState.getInstance().getMode());
                        config.setSoftware(info.softwareVersion);
                        config.setHardware(info.hardwareVersion);
                        config.setOui(info.manufacturerOUI);
                        config.setSerialNumber(info.serialNumber);
                        config.setModelName(info.modelName);
                        config.setSoftwareExtra(onuManager.getOnuDevice().getOnuCapabilities().extendVersion);

                        // A stored digit string becomes OnuWatchdog.timeoutMinutes (for example
                        // "30" gives 30), and a non-digit string gives -1. An empty or missing
                        // value leaves the timeout unchanged, and a digit string too large for a
                        // long makes parseLong throw, which reaches onError.
                        String time = StorageUtils.getConfigString(context, "key_onu_working_time");
                        if (!TextUtils.isEmpty(time)) {
                            OnuWatchdog.timeoutMinutes = TextUtils.isDigitsOnly(time) ? Long.parseLong(time) : -1;
                        }

                        // A failed save is only logged; WAN setup and the account deletion still
                        // run.
                        try {
                            BootOnuConfigStore.getInstance().saveUserConfig(config);
                        } catch (Exception e) {
                            Logger.error("senter", e);
                        }

                        // A null WAN list skips WAN configuration entirely.
                        List<Wan> wans = loadWans();
                        if (wans != null) {
                            for (Wan wan : wans) {
                                onuDevice.configureWan(wan);
                            }
                        }
                        onuDevice.deleteAccount(loadLoidConfig());
                    } else if (result == null) {
                        Logger.error("mine", "errorNO==null");
                        result = OnuEnums.InitResult.FAIL;
                    }
                } else {
                    //连接建立失败
                    result = OnuEnums.InitResult.FAIL_CHANNEL_ERROR;
                }
                // One value is emitted and then completion; an exception thrown anywhere above
                // goes to onError instead.
                emitter.onNext(result);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OnuEnums.InitResult>() {
                    // Set by the single onNext call and read in onComplete, so completion acts
                    // only on a SUCCESS result.
                    private boolean succeeded;

                    @Override
                    public void onComplete() {
                        // The wait dialog is hidden on every completion; on failure the error
                        // dialog has already been shown from onNext.
                        view.hideWaitDialog();
                        if (!succeeded) {
                            return;
                        }
                        // On API 26 and above the service must be started as a foreground service.
                        Intent intent = new Intent(context, OnuService.class);
                        // 启动前台服务
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }

                        // Paired with setStopped(false) in onSubscribe, which marks the start of
                        // the attempt.
                        OnuTestBase.setStopped(true);
                        view.initView();
                    }

                    @Override
                    public void onNext(OnuEnums.InitResult value) {
                        succeeded = value == OnuEnums.InitResult.SUCCESS;
                        if (value != OnuEnums.InitResult.SUCCESS) {
                            String message = "onNext: 初始化失败-->" + value.name();
                            view.showErrorDialog(context.getString(R.string.id_OnuInitFailed_ReInit), true,
                                    true);
                            // Releasing on failure matches onError, so a later init begins from a
                            // torn-down ONU.
                            releaseOnu();
                        }
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        //设置测试开始标识位
                        OnuTestBase.setStopped(false);
                        // The wait dialog appears before the work starts on the IO thread.
                        view.showWaitDialog(R.string.idItIsInitializing);
                        // Requests an unbounded number of items, so the buffered emitter never
                        // waits for demand.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Exceptions thrown from subscribe, such as IOException or
                        // InterruptedException, end up here.
                        releaseOnu();
                        view.showErrorDialog(context.getString(R.string.id_OnuInitFailed_ReInit), true,
                                true);
                    }
                });
    }

    @Override
    public void closeOnu(final boolean keepRunning) {
        // destroyOnu always runs. release and destroyChannel run only when the ONU is not kept in
        // the background. Each step's boolean is emitted but not acted on.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<Boolean> emitter) {
                emitter.onNext(onuManager.destroyOnu());

                if (!keepRunning) {
                    emitter.onNext(onuManager.releaseOnu());
                    emitter.onNext(onuManager.destroyChannel());
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onComplete() {
                        // When the ONU is kept in the background, OnuService is left running.
                        if (!keepRunning) {
                            //如果不是在后台运行，则停止服务
                            Intent intent = new Intent(context, OnuService.class);
                            context.stopService(intent);
                        }

                        view.hideWaitDialog();
                        // The view closes only on completion; after onError the activity stays
                        // open with the error dialog.
                        view.closeView();
                    }

                    @Override
                    public void onNext(Boolean value) {
                        String message = "onNext: " + value;
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        // The wait message depends on which exit path the user chose.
                        view.showWaitDialog(keepRunning ? R.string.strRunOnBackGround :
                                R.string.strOnClosingONU);
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.showErrorDialog(context.getString(R.string.str_close_onu_error), true,
                                true);
                    }
                });
    }

    @Override
    public void start() {
        init();
    }

    @Override
    public void stop() {

    }
}
