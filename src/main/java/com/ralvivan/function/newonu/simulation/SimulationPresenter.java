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

import d.a.n;
import d.a.o;
import d.a.t0.f_2;

import java.io.IOException;
import java.util.List;

/**
 * Brings up the ONU when started, and shuts it down when asked.
 */
final class SimulationPresenter implements SimulationContract.Presenter {
    private static final String TAG = "homePresenter";
    protected Context context;
    private OnuHelper onuManager;
    private SimulationContract.View2 view;

    SimulationPresenter(Context context, SimulationContract.View2 view) {
        this.context = context;
        this.view = view;
        this.onuManager = OnuHelper.getInstance(context);
        // Runs last, so the view is handed a fully built presenter.
        view.setPresenter(this);
    }

    /**
     * Same teardown order as closeOnu(false): destroy, release, then close the channel.
     */
    private void releaseOnu() {
        if (onuManager != null) {
            onuManager.destroyOnu();
            onuManager.releaseOnu();
            onuManager.destroyChannel();
        }
    }

    /**
     * Default LOID "10000100" with a null password is used whenever the stored JSON for the
     * current mode yields null. This includes modes other than EPON and GPON, where js stays null.
     */
    private LoidAuthInfo loadLoidConfig() {
        OnuState state = OnuState.getInstance();
        LoidAuthInfo loid = new LoidAuthInfo();
        loid.setLoid("10000100");
        loid.setPassword(null);

        // Mode 0 is MODE_PRIVATE. The key depends on the PON mode.
        SharedPreferences sp_onu = context.getSharedPreferences("com.ralvivan.cherry.onu.pontype", 0);//获取sharedpreferences 对象
        String js = null;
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

    /**
     * May return null when nothing is stored; the caller checks for that.
     */
    private List<Wan> loadWans() {
        SharedPreferences sp_onu = context.getSharedPreferences("com.ralvivan.cherry.onu.wans", 0);//获取sharedpreferences 对象
        String wans = sp_onu.getString("ONU_WANS", null);
        return JsonUtil.fromJsonList(wans, Wan.class);
    }

    @Override
    public void init() {
        d.a.l.a(new o<OnuEnums.InitResult>() {
            @Override
            public void a(@f_2 n<OnuEnums.InitResult> emitter)
                    throws IOException, InterruptedException {
                // Read errors are ignored and treated like a missing config.
                BootOnuConfig config = null;
                try {
                    config = BootOnuConfigStore.getInstance().getConfig();
                } catch (Exception e) {
                }
                OnuEnums.InitResult result;
                // With no saved config, initialization falls back to GPON.
                if (config == null) {
                    config = new BootOnuConfig();
                    config.setPonType(OnuEnums.PonType.GPON);
                }
                // Fixed order: test channel, then channel, then ONU. Each failure has its own
                // result: FAIL_POWER_ON_ERROR, FAIL_CHANNEL_ERROR, or whatever initOnu returns.
                if (!onuManager.initTestChannel()) {
                    result = OnuEnums.InitResult.FAIL_POWER_ON_ERROR;
                } else if (onuManager.createChannel()) {
                    result = onuManager.initOnu(config.getPonType());
                    if (result == OnuEnums.InitResult.SUCCESS) {
                        OnuDevice onuDevice = onuManager.getOnuDevice();
                        ItmsAuthInfo info = onuDevice.getItmsAuthInfo();
                        // Replaces the requested PON type with the mode OnuState holds after init,
                        // before the config is saved.
                        config.setPonType(OnuState.getInstance().getMode());
                        config.setSoftware(info.softwareVersion);
                        config.setHardware(info.hardwareVersion);
                        config.setOui(info.manufacturerOUI);
                        config.setSerialNumber(info.serialNumber);
                        config.setModelName(info.modelName);
                        config.setSoftwareExtra(onuManager.getOnuDevice().getVersionInfo().extendVersion);

                        // "30" sets 30 minutes; a non-digit value such as "3a" sets -1; an empty
                        // or missing value leaves timeoutMinutes unchanged.
                        String time = StorageUtils.getConfigString(context, "key_onu_working_time");
                        if (!TextUtils.isEmpty(time)) {
                            OnuWatchdog.timeoutMinutes = TextUtils.isDigitsOnly(time) ? Long.parseLong(time) : -1;
                        }

                        // A failed save is only logged, so WANs and LOID are still applied.
                        try {
                            BootOnuConfigStore.getInstance().saveUserConfig(config);
                        } catch (Exception e) {
                            Logger.error("senter", e);
                        }

                        List<Wan> wans = loadWans();
                        if (wans != null) {
                            for (Wan wan : wans) {
                                onuDevice.addWan(wan);
                            }
                        }
                        onuDevice.setLoidAuthInfo(loadLoidConfig());
                    } else if (result == null) {
                        Logger.error("mine", "errorNO==null");
                        result = OnuEnums.InitResult.FAIL;
                    }
                } else {
                    //连接建立失败
                    result = OnuEnums.InitResult.FAIL_CHANNEL_ERROR;
                }
                emitter.a(result);
                emitter.a();
            }
        }, d.a.b_2.BUFFER)
                .c(d.a.e1.b_2.b())
                .a(d.a.s0.d.a_2.a())
                .a(new j.e.c_2<OnuEnums.InitResult>() {
                    @Override
                    public void a() {
                        view.dismissWaitDialog();
                        Intent intent = new Intent(context, OnuService.class);
                        // 启动前台服务
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }

                        OnuTestBase.setStopped(true);
                        view.initView();
                    }

                    @Override
                    public void a(OnuEnums.InitResult value) {
                        // Any non-success result shows the error dialog and tears the ONU down.
                        if (value != OnuEnums.InitResult.SUCCESS) {
                            String message = "onNext: 初始化失败-->" + value.name();
                            view.showErrorDialog(context.getString(R.string.id_OnuInitFailed_ReInit), true,
                                    true);
                            releaseOnu();
                        }
                    }

                    @Override
                    public void a(j.e.d_2 s) {
                        //设置测试开始标识位
                        OnuTestBase.setStopped(false);
                        view.showWaitDialog(R.string.idItIsInitializing);
                        s.a(Long.MAX_VALUE);
                    }

                    @Override
                    public void a(Throwable t) {
                        // Releases the ONU before reporting, the same as for a non-success result.
                        releaseOnu();
                        view.showErrorDialog(context.getString(R.string.id_OnuInitFailed_ReInit), true,
                                true);
                    }
                });
    }

    @Override
    public void closeOnu(final boolean keepRunning) {
        d.a.l.a(new o<Boolean>() {
            @Override
            public void a(@f_2 n<Boolean> emitter) {
                // The ONU is always destroyed; the release and channel close run only when
                // powering off.
                emitter.a(onuManager.destroyOnu());

                if (!keepRunning) {
                    emitter.a(onuManager.releaseOnu());
                    emitter.a(onuManager.destroyChannel());
                }
                emitter.a();
            }
        }, d.a.b_2.BUFFER)
                .c(d.a.e1.b_2.b())
                .a(d.a.s0.d.a_2.a())
                .a(view.bindUntilEvent(b.e.a.f.a_2.DESTROY))
                .a(new j.e.c_2<Boolean>() {
                    @Override
                    public void a() {
                        // When keepRunning is true, OnuService is left running so the ONU keeps
                        // working in the background.
                        if (!keepRunning) {
                            //如果不是在后台运行，则停止服务
                            Intent intent = new Intent(context, OnuService.class);
                            context.stopService(intent);
                        }

                        view.dismissWaitDialog();
                        view.closeView();
                    }

                    @Override
                    public void a(Boolean value) {
                        String message = "onNext: " + value;
                    }

                    @Override
                    public void a(j.e.d_2 s) {
                        view.showWaitDialog(keepRunning ? R.string.strRunOnBackGround :
                                R.string.strOnClosingONU);
                        s.a(Long.MAX_VALUE);
                    }

                    @Override
                    public void a(Throwable t) {
                        view.showErrorDialog(context.getString(R.string.str_close_onu_error), true,
                                true);
                    }
                });
    }

    @Override
    public void start() {
        init();
    }

    /**
     * Does nothing; the ONU is shut down only through closeOnu.
     */
    @Override
    public void stop() {

    }
}
