/*
 * Loads the ONU's WAN service type and WAN list on an io thread, shows them on the main thread,
 * and then keeps the list current by polling. It also changes the service type and removes a WAN.
 * The field subscription holds the running poll. stop() cancels it; changeServiceType and
 * removeWan stop polling before their device call and restart it afterward through clearWanList or
 * loadWans. When a removal succeeds, the matching entries are also dropped from the JSON copy of
 * WANs kept in shared preferences under ONU_WANS. Every stream is bound to a fragment lifecycle
 * event through view.bindUntilEvent.
 */
package com.ralvivan.function.newonu.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.watermelon.R;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class WanListPresenter extends OnuTestBase implements OnuAuthContract.WanListView{

    private static final String TAG6 = "PresenterTabWan";
    /**
     * Handle of the running poll, set in the poll's onSubscribe and set back to null by stop();
     * null means no poll is running.
     */
    private Subscription subscription;
    /**
     * Receives results and dialog calls and supplies bindUntilEvent, so each stream here ends at
     * the lifecycle event it names.
     */
    private OnuAuthContract.WanListPresenter view;
    private Context context2;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    /**
     * Registers this presenter with the view. It also opens the preferences file that
     * WanSettingPresenter uses under the same name and key, so entries written there are pruned
     * here.
     */
    WanListPresenter(OnuAuthContract.WanListPresenter business, Context context) {
        super(context, business);
        this.view = business;
        context2 = context;
        this.view.setPresenter(this);

        preferences = this.context.getSharedPreferences("com.ralvivan.cherry.onu.wans",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Rewrites the stored JSON list without every entry whose serviceModel equals wan's (compared
     * with ==), for example stored [A(X), B(Y), C(X)] minus a model-X wan leaves [B]. An absent or
     * empty store writes an empty list; a string parseList cannot read (null) returns without
     * writing.
     */
    private void removeWanFromStore(Wan wan) {
        String wanString = preferences.getString("ONU_WANS", null);
        List<Wan> wanList = new ArrayList<>();
        if (!TextUtils.isEmpty(wanString)) {
            List<Wan> tempList = JsonUtil.parseList(wanString, Wan.class);
            if (tempList == null) {
                return;
            }
            for (Wan temp : tempList) {
                if (wan.serviceModel == temp.serviceModel) {
                    continue;
                }
                wanList.add(temp);
            }
        }
        editor.putString("ONU_WANS", JsonUtil.toJson(wanList));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so this returns without waiting for the disk.
        editor.apply();
    }

    @SuppressLint("CheckResult")
    private void loadWans() {
        Observable
                .create(new ObservableOnSubscribe<WanListResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<WanListResult> e) throws IOException, InterruptedException {
                        WanListResult result = new WanListResult(WanListPresenter.this);
                        result.serviceType = OnuEnums.WanServiceType.INTERNET;
                        result.wans = new ArrayList<>();

                        // Only IPTV is kept as reported; any other value, null included, is shown
                        // as INTERNET.
                        final OnuEnums.WanServiceType temp = device.getWanServiceType();
                        if (OnuEnums.WanServiceType.IPTV == temp) {
                            result.serviceType = OnuEnums.WanServiceType.IPTV;
                        } else {
                            result.serviceType = OnuEnums.WanServiceType.INTERNET;
                        }
                        // ArrayList.addAll throws on a null list, and that exception reaches the
                        // error consumer, which only hides the dialog.
                        result.wans.addAll(device.getWanList());
                        e.onNext(result);
                        e.onComplete();
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        view.showWaitDialog(R.string.optical_loading);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<WanListResult>() {
                    @Override
                    public void accept(WanListResult wanListResult) {
                        List<Wan> list = wanListResult.wans;
                        OnuEnums.WanServiceType serviceType = wanListResult.serviceType;
                        view.showResult(serviceType);
                        view.showWanList(list);
                        view.hideWaitDialog();
                        clearWanList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure nothing is shown and polling is not started.
                        view.hideWaitDialog();
                    }
                });
    }

    @Override
    public void changeServiceType(final OnuEnums.WanServiceType serviceType) {
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws IOException, InterruptedException {
                        boolean result = device.setWanServiceType(serviceType);
                        e.onNext(result);
                        e.onComplete();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        view.showWaitDialog(R.string.optical_loading);
                        stop();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        clearWanList();
                        view.hideWaitDialog();
                    }

                    @Override
                    public void onComplete() {
                        clearWanList();
                        view.hideWaitDialog();
                    }
                });

    }

    @Override
    public void start() {
        loadWans();
    }

    @Override
    public synchronized void stop() {
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void removeWan(final Wan wan) {
        Observable
                .create(new ObservableOnSubscribe<Wan.WanResult>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Wan.WanResult> e) throws IOException, InterruptedException {
                        Wan.WanResult original = device.updateWan(wan);
                        if (original == null) {
                            original = Wan.WanResult.FAIL;
                        }
                        if (original == Wan.WanResult.SUCCESS) {
                            removeWanFromStore(wan);
                        }
                        e.onNext(original);
                        e.onComplete();
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        view.showWaitDialog(R.string.optical_loading);
                        // Stops polling before the device call so no poll read runs alongside it.
                        stop();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Wan.WanResult>() {
                    @Override
                    public void accept(Wan.WanResult wanResult) {
                        loadWans();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        view.hideWaitDialog();
                    }
                });
    }

    /**
     * Ticks start at once and are 13 s apart, and each tick reads the WAN list on a background
     * thread. Unbounded demand is requested in onSubscribe, so every tick is shown. The
     * subscription ends at FragmentEvent.PAUSE.
     */
    @Override
    public synchronized void clearWanList() {
        // A repeated call replaces the running poll, because onSubscribe cancels the old handle
        // before storing the new one.
        Flowable
                .interval(0L, 13L, TimeUnit.SECONDS)
                .map(new Function<Long, List<Wan>>() {
                    @Override
                    public List<Wan> apply(@NonNull Long aLong) throws IOException, InterruptedException {
                        // An exception here ends the poll through the empty onError with nothing
                        // shown; polling resumes only on another clearWanList call.
                        return device.getWanList();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(new Subscriber<List<Wan>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        stop();
                        subscription = s;
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<Wan> wans) {
                        view.showWanList(wans);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
