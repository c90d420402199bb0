/*
 * Loads a default factory configuration for the ONU and writes the user's edited version back to
 * the device. start checks that the ONU is in GPON mode; if it is, initDevice builds a ConfigData
 * on an IO thread from fixed values and Contract helpers and passes it to the view on the main
 * thread. save asks the view for the edited data on an IO thread and pushes each part through the
 * inherited device and manager objects. It then reports one combined success flag. Both pipelines
 * are bound to the activity's DESTROY event, so their subscriptions are disposed when the screen
 * is destroyed.
 */
package com.ralvivan.function.newonu.indexConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.testFrame.NotificationHelper;
import com.ralvivan.function.newonu.service.OnuService;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.watermelon.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import app.device.core.onu.config.Contract;
import app.onu.state.OnuState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

class ConfigPresenterImpl extends OnuTestBase implements IndexConfigContract.ConfigPresenter {

  private final String tag = "FactorySet";
  private IndexConfigContract.ConfigView view;

  ConfigPresenterImpl(IndexConfigContract.ConfigView view,
                      Context context) {
    super(context, view);
    this.view = view;
    view.setPresenter(this);
  }


  /**
   * Emits exactly one ConfigData and then completes. Errors are only printed, and in that case the
   * view never receives a configuration.
   */
  private void initDevice() {
    Observable
      .create(new ObservableOnSubscribe<IndexConfigContract.ConfigData>() {
        @Override
        public void subscribe(@NonNull ObservableEmitter<IndexConfigContract.ConfigData> emitter) throws Exception {
          IndexConfigContract.ConfigData configData = new IndexConfigContract.ConfigData();
          AreaCodeInfo onuConfig = new AreaCodeInfo();
          // Starts from Common and CTCC, the same defaults the activity's spinners hold.
          onuConfig.setAreaCode(AreaCodeInfo.AreaCode.Common);
          onuConfig.setOperator(AreaCodeInfo.Operator.CTCC);
          LoidAuthInfo loidAuthInfo = new LoidAuthInfo("10000100", "9999");
          EponAuthInfo ponAuthInfo = new EponAuthInfo(Contract.deriveMacAddress(context));
          GponAuthInfo gponAuthInfo = Contract.buildCredentials(context);

          // The ACS server settings come from the default area code, not from any later choice the
          // user makes.
          ItmsConfig acsServer = Contract.getAcsServer(onuConfig);

          ItmsAuthInfo itmsAuthInfo = Contract.buildDeviceInfo(context);

          // The field names do not follow the types: tr069Account holds the LOID info, lanConfig
          // the EPON info, wlanConfig the GPON info, deviceInfo the ITMS config, and opticalConfig
          // the ITMS auth info that carries the serial number.
          configData.onuConfig = onuConfig;
          configData.tr069Account = loidAuthInfo;
          configData.lanConfig = ponAuthInfo;
          configData.wlanConfig = gponAuthInfo;
          configData.deviceInfo = acsServer;
          configData.opticalConfig = itmsAuthInfo;
          emitter.onNext(configData);
          emitter.onComplete();
        }
      }).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
      .subscribe(new Observer<IndexConfigContract.ConfigData>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(IndexConfigContract.ConfigData data) {
          view.showConfig(data);
        }

        @Override
        public void onError(Throwable e) {
          e.printStackTrace();
        }

        @Override
        public void onComplete() {

        }
      });
  };


  @Override
  public ItmsConfig getDeviceInfo(AreaCodeInfo areaCodeInfo) {
    // Delegates to the inherited device, keyed by the given area code info.
    return device.getTr069Info(areaCodeInfo);
  }

  @Override
  public Wan getWan(AreaCodeInfo areaCodeInfo) {
    return device.getWan(areaCodeInfo);
  }

  @SuppressLint("CheckResult")
  @Override
  public void save() {
    Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override
      public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
        //收集数据
        IndexConfigContract.ConfigData data = view.collectConfig();
        if (data != null) {
          boolean res;
          // Each configure call below runs after beginConfig and before the manager's commit, save
          // and finish calls.
          device.beginConfig();
          AreaCodeInfo onuConfig = data.onuConfig;
          LoidAuthInfo loidAuthInfo = data.tr069Account;
          GponAuthInfo gponAuthInfo = data.wlanConfig;
          EponAuthInfo ponAuthInfo = data.lanConfig;
          ItmsAuthInfo itmsAuthInfo = data.opticalConfig;
          // The ITMS config and WAN are fetched fresh for the edited area code and operator rather
          // than taken from data.
          ItmsConfig deviceInfo = getDeviceInfo(onuConfig);
          Wan wan = getWan(onuConfig);

          // Every part is marked enabled before it is written.
          onuConfig.setEnabled(true);
          loidAuthInfo.setEnabled(true);
          gponAuthInfo.setEnabled(true);
          ponAuthInfo.setEnabled(true);
          itmsAuthInfo.setEnabled(true);
          deviceInfo.setEnabled(true);
          wan.setEnabled(true);
          // Every step runs even if an earlier one fails, because each result is stored first and
          // all are checked together afterwards. For example, if configureLoid returns false, the
          // MAC, ITMS and WAN writes and the commit still happen; only the final flag becomes
          // false.
          boolean AreaRes = device.configureAreaCode(onuConfig);
          boolean tr069ConfigRes = device.configureLoid(loidAuthInfo);
          boolean LanRes = device.configureSn(gponAuthInfo);
          boolean WanRes = device.configureMac(ponAuthInfo);
          boolean OpticalRes = device.configureItmsAuth(itmsAuthInfo);
          boolean deviceRes = device.configureItms(deviceInfo);
          Wan.WanResult res1 = device.configureWan(wan);
          boolean res2 = manager.commitConfig();
          boolean res3 = manager.saveConfig();
          boolean res4 = manager.finishConfig();
          // The WAN step counts as success when it returns SUCCESS or
          // FAIL_SERVICE_MODE_ALREADY_EXISTED. Any other WAN result, or any false flag, makes res
          // false.
          if (!AreaRes || !WanRes || !LanRes || !tr069ConfigRes
            || !deviceRes || !OpticalRes || !res2 || !res4 || !res3
            || !(res1 == Wan.WanResult.SUCCESS || res1 == Wan.WanResult.FAIL_SERVICE_MODE_ALREADY_EXISTED)) {
            res = false;
          } else {
            res = true;
          }
          emitter.onNext(res);
        } else {
          emitter.onNext(false);
        }
      }
    }).doOnSubscribe(new Consumer<Disposable>() {
      @Override
      public void accept(Disposable disposable) throws Exception {
        // Shows the loading dialog when the pipeline is subscribed, before the device writes
        // start.
        view.showWaitDialog(R.string.optical_loading);
      }
    })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .compose(view.bindUntilEvent(ActivityEvent.DESTROY))
      .subscribe(new Consumer<Boolean>() {
        @Override
        public void accept(Boolean success) throws Exception {
          // On success the ONU service is stopped and notification 17 is cancelled before the
          // result dialog appears.
          if (success) {
            /**
             * 5.如果设置成功，停止服务
             */
            Context context = ConfigPresenterImpl.this.context;
            Intent intent = new Intent(context, OnuService.class);
            context.stopService(intent);
            /**
             * 6.取消通知
             */
            NotificationHelper.cancelNotification(context.getApplicationContext(), 17);
          }
          // On success the message says the ONU must be restarted; otherwise it says the setting
          // failed.
          view.showErrorDialog(success ? "设置完成需要重启ONU" : "设置失败"
            , success, success);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          throwable.printStackTrace();
          // Any exception thrown while collecting or writing ends up here and is reported the same
          // way as a false result.
          view.showErrorDialog("设置失败", false, false);
        }
      });
  }

  @Override
  public void start() {

    OnuState onuState = OnuState.getInstance();
    // Only GPON mode goes on to load the configuration; any other mode shows the error dialog
    // instead.
    boolean isGpon = onuState.getMode() == OnuEnums.PonType.GPON;
    if (!isGpon) {
      view.showErrorDialog("请切换到GPON状态执行工厂配置!", true, false);
    } else {
      initDevice();
    }
  }

}
