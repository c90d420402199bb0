/*
 * Factory provisioning for the ONU, allowed only in GPON mode. start checks the mode, then
 * loadSettings builds a default AuthState from fixed and derived credentials off the main thread
 * and hands it to the view. refresh later takes the view's current AuthState, fetches the matching
 * ITMS and WAN settings from the device, enables every bean and writes them all in one IO-thread
 * pass. It succeeds only if every write and every manager readiness check passes. Either way
 * OnuService is stopped and a dialog is shown, and the streams end when the activity is destroyed.
 */
package com.ralvivan.function.newonu.setting;

import android.content.Context;
import android.content.Intent;

import com.trello.rxlifecycle3.android.ActivityEvent;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.newonu.service.OnuService;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import app.device.core.onu.config.Contract;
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
import java.sql.SQLException;

/**
 * Besides running the provisioning, it answers WanQueryView lookups by delegating straight to
 * device.
 */
class FactorySetPresenter extends OnuTestBase implements OnuAuthContract.WanQueryView{
    /**
     * Log tag used by refresh's logging.
     */
    private  final String tag = "FactorySet";

    FactorySetPresenter(OnuAuthContract.AuthPresenter view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    private OnuAuthContract.AuthPresenter view;

    /**
     * Builds a default AuthState and hands it to the view through setState. Nothing is written to
     * the device here.
     */
    private void loadSettings(){

        // Builds the state on an IO thread because the Contract helpers take the context and may
        // do I/O; a thrown exception goes to onError, which hides the dialog.
        Observable.create(new ObservableOnSubscribe<OnuAuthContract.AuthState>(){

            @Override
            public void subscribe(@NonNull ObservableEmitter<OnuAuthContract.AuthState> emitter) {
                OnuAuthContract.AuthState state = new OnuAuthContract.AuthState();
                AreaCodeInfo targetAreaCode = new AreaCodeInfo();
                // The area code is fixed to Common with operator CTCC, and this same object
                // selects the ACS server below.
                targetAreaCode.setAreaCode(AreaCodeInfo.AreaCode.Common);
                targetAreaCode.setOperator(AreaCodeInfo.Operator.CTCC);

                // The LOID and its password are fixed literals, not read from the device.
                LoidAuthInfo loid = new LoidAuthInfo("10000100","9999");
                // The MAC is derived from the context by Contract.deriveMacAddress, so this step
                // does not read the device's own MAC setting.
                EponAuthInfo mac = new EponAuthInfo(Contract.deriveMacAddress(context));

                GponAuthInfo sn = Contract.buildCredentials(context);
                ItmsConfig acs = Contract.getAcsServer(targetAreaCode);
                ItmsAuthInfo dev = Contract.buildDeviceInfo(context);


                state.loid = loid;
                state.mac = mac;
                state.sn = sn;
                // The ACS config goes into onuStatus and the device auth info into lanInfo;
                // refresh reads lanInfo back as the ITMS auth bean.
                state.onuStatus = acs;
                state.lanInfo = dev;

                emitter.onNext(state);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<OnuAuthContract.AuthState>() {
                    @Override
                    public void onNext(OnuAuthContract.AuthState state) {
                        // The view keeps this state, and refresh later reads it back through
                        // view.getState, possibly after the user has edited it.
                        view.setState(state);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onComplete() {
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showWaitDialog(R.string.optical_loading);
                    }
                });
    }

    /**
     * Synchronous device call with no threading of its own; refresh calls it from its IO thread.
     */
    @Override
    public ItmsConfig queryStatus(AreaCodeInfo targetAreaCode) {
        return device.getTr069Info(targetAreaCode);
    }

    /**
     * Synchronous like queryStatus; the WAN returned is the one for the given area code.
     */
    @Override
    public Wan queryWan(AreaCodeInfo targetAreaCode) {
        return device.getWan(targetAreaCode);
    }

    @Override
    public void refresh() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws IOException, InterruptedException, SQLException {
                // Only a non-null state is written to the device. Every field read below must be
                // non-null, because a null one throws inside subscribe and ends in onError.
                OnuAuthContract.AuthState state = view.getState();
                if(state != null) {
                    // beginConfig is called before any read or write so that all of the configure
                    // calls below run inside one configuration pass.
                    device.beginConfig();
                    AreaCodeInfo targetAreaCode = state.onuInfo;
                    LoidAuthInfo loid = state.loid;
                    GponAuthInfo sn = state.sn;
                    EponAuthInfo mac = state.mac;

                    ItmsAuthInfo dev = state.lanInfo;
                    // ITMS and WAN settings are not part of the AuthState; they are fetched for
                    // the state's area code just before they are written back.
                    ItmsConfig itmsConfig = queryStatus(targetAreaCode);
                    Wan wan = queryWan(targetAreaCode);

                    // Each bean is enabled before it is sent, so the device applies every section
                    // rather than skipping disabled ones.
                    targetAreaCode.setEnabled(true);
                    loid.setEnabled(true);
                    sn.setEnabled(true);
                    mac.setEnabled(true);
                    dev.setEnabled(true);
                    itmsConfig.setEnabled(true);
                    wan.setEnabled(true);

                    // Every configure call runs even if an earlier one fails, because the results
                    // are only combined afterwards; the order is area code, LOID, SN, MAC, ITMS
                    // auth, ITMS, WAN.
                    boolean areaCodeSet = device.configureAreaCode(targetAreaCode);
                    boolean loidSet = device.configureLoid(loid);
                    boolean snSet = device.configureSn(sn);
                    boolean macSet = device.configureMac(mac);
                    boolean itmsAuthSet = device.configureItmsAuth(dev);
                    boolean itmsSet = device.configureItms(itmsConfig);
                    Wan.WanResult wanResult = device.configureWan(wan);

                    boolean hp = manager.isPrepared();
                    boolean re = manager.isReady();
                    boolean rn = manager.isNetworkReady();
                    // Success needs all six booleans and all three manager checks to be true, and
                    // a WAN result of SUCCESS or FAIL_SERVICE_MODE_ALREADY_EXISTED. For example, a
                    // MAC write returning false takes the error path even if everything else
                    // worked.
                    if (!areaCodeSet || !macSet || !snSet || !loidSet || !itmsSet || !itmsAuthSet || !hp || !rn || !re || (! (wanResult == Wan.WanResult.SUCCESS||wanResult ==Wan.WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED)  ) ){
                        emitter.onError(new Exception("设置失败！"));
                    } else {
                        emitter.onComplete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.log(tag, "onError: " + e.toString());
                        // Both outcomes stop OnuService; failure shows the failure message with
                        // both flags false.
                        context.stopService(new Intent(context, OnuService.class));
                        view.showErrorDialog("设置失败", false, false);
                    }

                    @Override
                    public void onComplete() {
                        // On success the dialog text says the ONU must be restarted for the
                        // settings to take effect.
                        context.stopService(new Intent(context, OnuService.class));
                        view.showErrorDialog("设置完成需要重启ONU", true, true);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Logger.log(tag, "onNext: " + aBoolean);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showWaitDialog(R.string.optical_loading);
                    }
                });
    }

    @Override
    public void start() {
        boolean ready = false;
        // Only GPON mode passes; any other mode shows the switch-mode message and skips loading.
        if (OnuState.getInstance().getMode() == OnuEnums.PonType.GPON){
            ready = true;
        }
        if (!ready) {
            view.showErrorDialog("请切换到GPON状态执行工厂配置!", true, false);
            return;
        }

        loadSettings();
    }
}
