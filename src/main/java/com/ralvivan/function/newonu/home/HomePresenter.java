package com.ralvivan.function.newonu.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.onu.state.OnuState;

import core.common.support.onu.dao.BaseDao;
import app.onu.dao.OnuEntryDao;
import core.event.lifecycle.config.ConfigRequest;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.newonu.boot.BootOnuConfig;
import com.ralvivan.function.newonu.boot.BootOnuConfigStore;
import com.ralvivan.function.newonu.boot.BootOnuConstants;
import com.ralvivan.function.newonu.indexConfig.ConfigActivity;
import com.ralvivan.function.newonu.service.OnuService;
import com.ralvivan.function.newonu.service.OnuWatchdog;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuDevice;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuHelper;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.WakeLockManager;
import com.ralvivan.watermelon.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.List;

/**
 * Drives the ONU lifecycle for HomeActivity. Power-up and configuration run on an io thread;
 * results are handled on the main thread.
 */
final class HomePresenter implements HomeContract.Presenter {

    private static final String TAG = "homePresenter";

    protected Context context;

    private HomeContract.HomeView view;

    private OnuHelper onuManager;

    HomePresenter(Context context, HomeContract.HomeView view) {
        this.context = context;
        this.view = view;
        onuManager = OnuHelper.getInstance(context);
        view.setPresenter(this);
    }

    /**
     * Best-effort teardown in the order destroy, channel, release. Exceptions are swallowed so
     * error paths cannot throw again.
     */
    private void disableOnu() {
        Logger.d(TAG, "disableONU");
        try {
            if (onuManager != null) {
                // 再也不管是否成功了
                onuManager.destroyOnu();
                onuManager.destroyChannel();
                onuManager.releaseOnu();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 构建ONU账号信息
     *
     * @return 构建ONU账号信息
     */
    private LoidAuthInfo buildOnuInfo() {
        // Default account: loid "10000100" with a null password. It is used when nothing is saved
        // for the current mode or the mode is neither GPON nor EPON.
        OnuState onuState = OnuState.getInstance();
        LoidAuthInfo onuInfo = new LoidAuthInfo();
        onuInfo.setLoid("10000100");
        onuInfo.setPassword(null);
        SharedPreferences sp = context.getSharedPreferences("com.ralvivan.cherry.onu.pontype", Context.MODE_PRIVATE);
        String str = null;
        switch (onuState.getMode()) {
            case GPON:
                str = sp.getString("GPON_LOID", null);
                break;
            case EPON:
                str = sp.getString("EPON_LOID", null);
                break;
            default:
                break;
        }
        // Whatever fromJson returns is used unless it is null.
        LoidAuthInfo temp = JsonUtil.fromJson(str, LoidAuthInfo.class);
        return temp == null ? onuInfo : temp;
    }

    /**
     * 加载wan连接
     *
     * @return 返回配置的连接
     */
    private List<Wan> loadWans() {
        SharedPreferences sp = context.getSharedPreferences("com.ralvivan.cherry.onu.wans", Context.MODE_PRIVATE);
        String str = sp.getString("ONU_WANS", null);
        return JsonUtil.fromJsonList(str, Wan.class);
    }

    /**
     * 异步初始化onu
     */
    @SuppressLint("CheckResult")
    @Override
    public void initOnu() {
        // The wake lock is held only in debug builds. It is released when destroyOnu completes or
        // fails.
        if (Logger.isDebug())
            WakeLockManager.getInstance().acquire(context.getApplicationContext());
        // Marked not stopped while init runs; set back to stopped after a successful init.
        OnuTestBase.setStopped(false);
        Observable.create((ObservableEmitter<OnuEnums.InitResult> observableEmitter) -> {
            BootOnuConfig bootConfig = BootOnuConfigStore.getInstance().getConfig();
            // getConfig never returns null, so this branch is only a guard.
            if (bootConfig == null) {
                bootConfig = new BootOnuConfig();
                bootConfig.setPonType(OnuEnums.PonType.GPON);
            }
            /**----------------------------- 初始化管段 -----------------------------*/
            boolean b = onuManager.createChannel();
            OnuEnums.InitResult initResult;
            if (!b) {
                initResult = OnuEnums.InitResult.FAIL_CHANNEL_ERROR;
            } else {
                // Keeps a one-second gap between creating the channel and initialising the test
                // channel.
                Thread.sleep(1000);
                b = onuManager.initTestChannel();
                if (!b) {
                    // 测试ONU创建失败
                    initResult = OnuEnums.InitResult.FAIL_POWER_ON_ERROR;
                } else {
                    /**----------------------------- 设置工作模式 -----------------------------*/
                    initResult = onuManager.initOnu(bootConfig.getPonType(), true);
                    // Any non-success result is emitted at once, with null mapped to FAIL. Working
                    // time, device info and WAN restore are then skipped.
                    if (initResult != OnuEnums.InitResult.SUCCESS) {
                        // noinspection ConstantConditions
                        if (initResult == null) {
                            Logger.e("mine", "errorNO==null");
                            initResult = OnuEnums.InitResult.FAIL;
                        }
                        observableEmitter.onNext(initResult);
                        return;
                    }
                    /**----------------------------- 设置工作时间 -----------------------------*/
                    String str = StorageUtils.getConfigString(context, BootOnuConstants.WORKING_TIME_KEY);
                    if (!TextUtils.isEmpty(str)) {
                        if (TextUtils.isDigitsOnly(str)) {
                            OnuWatchdog.timeoutMinitues = Long.parseLong(str);
                        } else {
                            OnuWatchdog.timeoutMinitues = -1;
                        }
                    }
                    /**----------------------------- 读取设备信息 -----------------------------*/
                    try {
                        OnuDevice onuDevice = onuManager.getOnuDevice();
                        ItmsAuthInfo itmsInfo = onuDevice.getOnuSettings();
                        // Takes the PON type from OnuState, so user.cfg records the mode actually
                        // in use.
                        bootConfig.setPonType(OnuState.getInstance().getMode());
                        bootConfig.setSoftware(itmsInfo.softwareVersion);
                        bootConfig.setHardware(itmsInfo.hardwareVersion);
                        bootConfig.setOui(itmsInfo.manufacturerOUI);
                        bootConfig.setSerialNumber(itmsInfo.serialNumber);
                        bootConfig.setModelName(itmsInfo.modelName);
                        // 添加版本额外信息的读取
                        bootConfig.setSoftwareExtra(onuDevice.getOnuCapabilities().extendVersion);
                        // 将获取到的信息写入到用户配置文件
                        BootOnuConfigStore.getInstance().saveUserConfig(bootConfig);
                        /**----------------------------- 还原保存的连接 -----------------------------*/
                        List<Wan> wans = loadWans();
                        if (wans != null) {
                            for (Wan wan : wans) {
                                onuDevice.configureWan(wan);
                            }
                        }
                        /**----------------------------- 删除账号信息 -----------------------------*/
                        onuDevice.deleteAccount(buildOnuInfo());
                    } catch (Exception e) {
                        Logger.e("acme", e);
                    }
                    observableEmitter.onNext(initResult);
                    return;
                }
            }
            // Only reached when creating the channel or initialising the test channel failed.
            observableEmitter.onNext(initResult);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // On success: hide the wait dialog, start OnuService (foreground from API 26), then
            // open ConfigActivity if no area codes are stored.
            if (result == OnuEnums.InitResult.SUCCESS) {
                view.hideWaitDialog();
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(new Intent(context, OnuService.class));
                } else {
                    context.startService(new Intent(context, OnuService.class));
                }
                OnuTestBase.setStopped(true);
                // 跳入开始页
                BaseDao<AreaCodeInfo, Integer> dao = new OnuEntryDao(context);
                try {
                    List<AreaCodeInfo> infos = dao.queryAll();
                    if (null == infos || infos.size() == 0) {
                        Intent intent = new Intent(context, ConfigActivity.class);
                        context.startActivity(intent);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e(TAG, "onNext: 初始化失败-->" + result.name());
                // The shown code is the enum ordinal, so reordering InitResult changes the number
                // users see.
                view.showErrorDialog(context.getString(R.string.idError)+"(" + result.ordinal() + ")," + context.getString(R.string.id_OnuInitFailed_ReInit), true, true);
                disableOnu();
            }
        }, throwable -> {
            // Exceptions thrown inside the emitter, such as an interrupted sleep, end up here.
            Logger.e(TAG, "onError: ", throwable);
            disableOnu();
            view.showErrorDialog(context.getString(R.string.id_OnuInitFailed_ReInit), true, true);
        });
    }

    /**
     * 异步销毁onu
     *
     * @param keepPowerOn 是否继续开着电源
     */
    @Override
    public void destroyOnu(boolean keepPowerOn) {
        Logger.d(TAG, "销毁ONU,isKeepPowerOn-->" + keepPowerOn);
        Observable.create((ObservableEmitter<Boolean> observableEmitter) -> {
            // Always destroys the ONU. Release and channel teardown follow only when power is not
            // kept. Emitted values are ignored; only completion and error matter.
            observableEmitter.onNext(onuManager.destroyOnu());
            if (!keepPowerOn) {
                observableEmitter.onNext(onuManager.releaseOnu());
                observableEmitter.onNext(onuManager.destroyChannel());
            }
            observableEmitter.onComplete();
        }).compose(view.observe(ConfigRequest.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The wait text tells background running apart from power-off.
                view.showWaitDialog(keepPowerOn ? R.string.strRunOnBackGround : R.string.strOnClosingONU);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                String str = "onNext: " + aBoolean;
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, "onError: ", e);
                view.showErrorDialog(context.getString(R.string.str_close_onu_error), true, true);
                if (Logger.isDebug())
                    WakeLockManager.getInstance().release();
            }


            @Override
            public void onComplete() {
                // OnuService is stopped only on power-off; background running keeps it alive.
                if (!keepPowerOn) {
                    context.stopService(new Intent(context, OnuService.class));
                }
                view.hideWaitDialog();
                view.closeView();
                if (Logger.isDebug())
                    WakeLockManager.getInstance().release();
            }
        });
    }

    @Override
    public void start() {
        initOnu();
    }

    /**
     * Does nothing; teardown happens only through destroyOnu.
     */
    @Override
    public void stop() {

    }
}
