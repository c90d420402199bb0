/*
 * Reads and changes the ONU device's WLAN settings off the main thread and reflects them in the
 * view. start runs loadWlanState, which zips four device reads into one WlanState for
 * view.applyMode. Each switch method sends a single setting to the device and afterwards hides the
 * wait dialog. saveWlanConfig first checks the view's input and pushes the WlanInfo to the device
 * only if the check passes, then calls view.save when the device accepts it. Each stream shows the
 * wait dialog on subscribe and hides it when the stream ends.
 */
package com.ralvivan.function.newonu.setting;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.function.util.ToastUtil;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
import com.ralvivan.watermelon.R;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

final class WlanPresenter extends OnuTestBase implements OnuAuthContract.WlanView {
    /**
     * Source of the user's input and target of the results, and it supplies bindUntilEvent; the
     * constructor registers this presenter with it.
     */
    private OnuAuthContract.WlanPresenter view;

    private static final String TAG7 = "PresenterTabWlan";

    WlanPresenter(OnuAuthContract.WlanPresenter v, Context context) {
        super(context, v);
        this.view = v;
        this.view.setPresenter(this);
    }

    /**
     * Snapshot handed to view.applyMode. loadWlanState sets enabled from device.isRunning, info
     * from the first WLAN entry, wpsEnabled from isConnected and modeEnabled from isAuthenticated.
     */
    static class WlanState {
        WlanInfo info;
        boolean enabled;
        boolean wpsEnabled;
        boolean modeEnabled;
    }

    @Override
    public void start() {
        loadWlanState();
    }

    @SuppressLint("CheckResult")
    private void loadWlanState() {
        Observable
                .zip(
                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws IOException, InterruptedException {
                                boolean isRunning = device.isRunning();
                                e.onNext(isRunning);
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()),
                        Observable.create(new ObservableOnSubscribe<WlanInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<WlanInfo> e) throws IOException, InterruptedException {
                                List<WlanInfo> wlanInfos = device.getWlanInfos();
                                // With no WLAN entries a default WlanInfo is used so zip still
                                // gets a value; a null list would throw instead.
                                WlanInfo wlanInfo = wlanInfos.size() > 0 ? wlanInfos.get(0) : new WlanInfo();
                                e.onNext(wlanInfo);
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()),
                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws IOException, InterruptedException {
                                boolean connected = device.isConnected();
                                e.onNext(connected);
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()),
                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws IOException, InterruptedException {
                                boolean authenticated = device.isAuthenticated();
                                e.onNext(authenticated);
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()),
                        new Function4<Boolean, WlanInfo, Boolean, Boolean, WlanState>() {
                            @Override
                            public WlanState apply(Boolean isRunning, WlanInfo wlanInfo, Boolean isConnected, Boolean
                                    isAuthenticated) {
                                WlanState wlanState = new WlanState();
                                wlanState.enabled = isRunning;
                                wlanState.info = wlanInfo;
                                wlanState.wpsEnabled = isConnected;
                                wlanState.modeEnabled = isAuthenticated;
                                return wlanState;
                            }
                        }
                )

                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        view.showWaitDialog(R.string.optical_loading);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        view.hideWaitDialog();
                    }
                })
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<WlanState>() {
                    @Override
                    public void accept(WlanState state) {
                        view.applyMode(state);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void switchWps(final boolean enabled) {
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws IOException, InterruptedException {
                        boolean result = device.setWpsEnabled(enabled);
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

                .doFinally(new Action() {
                    @Override
                    public void run() {
                        view.hideWaitDialog();
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean booleanValue) {
                        String message = "设置WLAN WPS结果-->" + booleanValue;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void switchWlanMode(final boolean enabled) {
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws IOException, InterruptedException {
                        boolean result = device.setModeEnabled(enabled);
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

                .doFinally(new Action() {
                    @Override
                    public void run() {
                        view.hideWaitDialog();
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean booleanValue) {
                        String message = "设置WLAN MODE结果-->" + booleanValue;
                        // The toast depends on the requested value, not the device's reply; on
                        // error only the empty error consumer runs, so no toast appears.
                        if (enabled) {
                            ToastUtil.showText(context, context.getString(R.string.please_enable_wps_connect_in_2min));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void switchWlan(boolean enabled) {
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws IOException, InterruptedException {
                        boolean result = device.setWlanEnabled(enabled);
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

                .doFinally(new Action() {
                    @Override
                    public void run() {
                        view.hideWaitDialog();
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean booleanValue) {
                        String message = "设置WLAN开关结果-->" + booleanValue;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void saveWlanConfig() {
        Observable.concat(
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) {
                        // getChannel runs on an io thread here, because this source is subscribed
                        // on io.
                        final int checkError = view.getChannel();
                        // The code is emitted before completion or error, so the final subscriber
                        // also receives it.
                        e.onNext(checkError);
                        // 325 means the input passed the check
                        if (checkError == 325) {
                            e.onComplete();
                        } else {
                            e.onError(new Exception(String.valueOf(checkError)));
                        }
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // The error message carries the code as text and is parsed back to
                                // an int here. Each listed code selects a fixed toast text, and
                                // any other code leaves errMag empty.
                                int errId = Integer.parseInt(throwable.getMessage());
                                view.hideWaitDialog();
                                String errMag = "";
                                switch (errId) {
                                    case 62:
                                        errMag = "密匙无效，请输入 5位ASCII字符或 10位16进制数作为一个 64-bit WEP 认证密匙。";
                                        break;
                                    case 158:
                                        errMag = "WLAN数据获取失败！";
                                        break;
                                    case 175:
                                        errMag = "密码不能空！";
                                        break;
                                    case 520:
                                        errMag = "SSID不能空！";
                                        break;
                                    case 776:
                                        errMag = "WPA 预认证共享密钥应为8到63位 ASCII字符或者64位16进制数。";
                                        break;
                                }
                                if (errId != 325) {
                                    ToastUtil.showText(context, errMag);
                                }
                            }
                        }),
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws IOException, InterruptedException {
                        // A null WlanInfo emits nothing and completes, so save is not called.
                        final WlanInfo info = view.getWlanInfo();
                        if (info != null) {
                            boolean aBoolean = device.configureWlan(info);
                            // Maps success to 0 and failure to -1; only 0 leads to view.save.
                            Integer value = aBoolean ? 0 : -1;
                            e.onNext(value);
                        }
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                view.hideWaitDialog();
                            }
                        })).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        view.showWaitDialog(R.string.optical_loading);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        view.hideWaitDialog();
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer aLong) {

                        // The check code also arrives here, and since it is nonzero on a passed
                        // check, only the device reply can trigger save.
                        if (aLong == 0) {
                            view.save();
                        }

                        String message = "设置WLAN开关结果-->" + aLong;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }
}
