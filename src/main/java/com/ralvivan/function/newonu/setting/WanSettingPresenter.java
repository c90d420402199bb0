package com.ralvivan.function.newonu.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.watermelon.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for adding or editing one WAN. After a device SUCCESS it inserts or updates the WAN in
 * the same "ONU_WANS" preference list that WanListPresenter removes entries from.
 */
class WanSettingPresenter extends OnuTestBase implements OnuAuthContract.WanView {

    private static final String TAG8 = "com.ralvivan.function.newonu.setting.j";
    private OnuAuthContract.WanPresenter view;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    WanSettingPresenter(OnuAuthContract.WanPresenter presenter, Context context) {
        super(context, presenter);
        this.view = presenter;
        this.view.setPresenter(this);

        preferences = this.context.getSharedPreferences("com.ralvivan.cherry.onu.wans",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Inserts or updates by serviceModel. The first stored entry with the same serviceModel takes
     * the new values through copyFrom; otherwise the WAN is appended. Example: stored [A], saving
     * B writes [A, B]; saving A again updates that entry and adds nothing. If the stored text does
     * not parse, it returns without writing.
     */
    private void saveWanToStore(Wan wan) {
        String wanString = preferences.getString("ONU_WANS", null);
        List<Wan> wanList = new ArrayList<>();

        boolean existed = false;
        if (!TextUtils.isEmpty(wanString)) {
            List<Wan> tempList = JsonUtil.parseList(wanString, Wan.class);
            if (tempList == null) {
                return;
            }

            // wanList holds the same objects as tempList, so copyFrom on temp changes the entry
            // that is written back.
            wanList.addAll(tempList);

            for (Wan temp : tempList) {
                if (wan.serviceModel == temp.serviceModel) {
                    existed = true;
                    temp.copyFrom(wan);
                    break;
                }
            }
        }

        if (!existed) {
            wanList.add(wan);
        }

        editor.putString("ONU_WANS", JsonUtil.toJson(wanList));
        editor.apply();
    }

    @Override
    public void addWan(Wan wan) {
        Observable
                .a(new ObservableOnSubscribe<Wan.WanResult>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Wan.WanResult> e) throws IOException, InterruptedException {
                        // Mapping null to FAIL keeps the switch below from receiving null, which
                        // would throw.
                        Wan.WanResult result = device.configureWan(wan);
                        if (result == null)
                            result = Wan.WanResult.FAIL;
                        e.a(result);
                        e.a();
                    }
                })
                .c(Schedulers.b())
                .a(AndroidSchedulers.a())
                .a(view.bindUntilEvent(ActivityEvent.DESTROY))
                .a(new Observer<Wan.WanResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showLoading(R.string.optical_loading);
                    }

                    @Override
                    public void onNext(Wan.WanResult result) {
                        view.hideLoading();
                        if (result == Wan.WanResult.SUCCESS) {
                            saveWanToStore(wan);
                            // result code telling the caller that the WANs changed
                            ((Activity) context).setResult(11);
                            view.showResult(context.getString(R.string.id_SettingSuc), true, false);
                        } else {
                            int resId = R.string.id_SettingFailed;
                            // Results other than these two keep the generic setting-failed
                            // message.
                            switch (result) {
                                case FAIL_SERVICE_MODE_ALREADY_EXISTED:
                                    resId = R.string.id_ExistThisBusiness_Retry;
                                    break;
                                case FAIL_MORE_THAN_THE_MAXIMUM_LIMIT:
                                    resId = R.string.id_OnuWanCountMax4;
                                    break;
                            }
                            view.showResult(context.getString(resId), false, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String tag = TAG8;
                        view.hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }
                });
    }

    /**
     * Result handling matches addWan, but the success message is id_AlertSuc. Here the loading
     * indicator is hidden in onComplete or onError, not in onNext.
     */
    @Override
    public void modifyWan(Wan wan) {
        Observable
                .a(new ObservableOnSubscribe<Wan.WanResult>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Wan.WanResult> e) throws IOException, InterruptedException {
                        Wan.WanResult result = device.deleteWan(wan);
                        if (result == null)
                            result = Wan.WanResult.FAIL;
                        e.a(result);
                        e.a();
                    }
                })
                .c(Schedulers.b())
                .a(AndroidSchedulers.a())
                .a(view.bindUntilEvent(ActivityEvent.DESTROY))
                .a(new Observer<Wan.WanResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showLoading(R.string.optical_loading);
                    }

                    @Override
                    public void onNext(Wan.WanResult result) {
                        if (result == Wan.WanResult.SUCCESS) {
                            saveWanToStore(wan);
                            ((Activity) context).setResult(11);
                            view.showResult(context.getString(R.string.id_AlertSuc), true, false);
                        } else {
                            int resId = R.string.id_SettingFailed;
                            switch (result) {
                                case FAIL_SERVICE_MODE_ALREADY_EXISTED:
                                    resId = R.string.id_ExistThisBusiness_Retry;
                                    break;
                                case FAIL_MORE_THAN_THE_MAXIMUM_LIMIT:
                                    resId = R.string.id_OnuWanCountMax4;
                                    break;
                            }
                            view.showResult(context.getString(resId), false, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String tag = TAG8;
                        view.hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }
                });
    }

    /**
     * No work on start or stop. Each device call's chain ends at the activity's DESTROY.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
