/*
 * Polls the device every five seconds for its PON link data and pushes the result to a status list
 * view as item/value rows. startPolling builds a timer stream that reads the device off the main
 * thread and turns each reply into rows with buildLinkItems. It delivers the rows on the main
 * thread, where the subscriber shows them, hides the wait dialog and asks for the next list. The
 * stream's Subscription is kept in a field shared by startPolling and stop; stop cancels it, and
 * the fragment's pause also ends the stream through the lifecycle binding.
 */
package com.ralvivan.function.newonu.status;

import android.content.Context;

import app.onu.state.OnuState;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.ExtraInfo;
import com.ralvivan.support.openapi.onu.bean.OnuRegistrationStatus;
import com.ralvivan.support.openapi.onu.bean.LlidInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class PonLinkPresenter extends OnuTestBase implements StatusContract.StatusPresenter {

    private Subscription subscription;
    private final String tag = PonLinkPresenter.class.getName().toString();

    private StatusContract.StatusListView view;

    /**
     * Registers itself with the view, so the view holds this presenter from construction on.
     */
    PonLinkPresenter(StatusContract.StatusListView view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Written inside the polling map on each tick, so it holds the last extra info read from the
     * device.
     */
    ExtraInfo onuInfo;

    /**
     * Rows depend on the mode reported by OnuState: EPON gives at most one LLID row, GPON gives
     * three rows, and any other mode gives an empty list.
     */
    private List<Map<String, Object>> buildLinkItems(LlidInfo linkInfo, ExtraInfo extraInfo) {
        List<Map<String, Object>> items = new ArrayList<>();
        OnuEnums.PonType ponType = OnuState.getInstance().getMode();

        switch (ponType) {
            case EPON: {
                OnuRegistrationStatus.OnuRegistrationState registrationState = extraInfo.getState();
                // With no registration state reported, no LLID row is added and the EPON list is
                // empty; an authenticated ONU shows its LLID, and any other state shows "-".
                if (registrationState != null) {
                    switch (registrationState) {
                        case ONU_REGISTERED_AUTHENTICATED: {
                            String title = "LLID";
                            String value = linkInfo.llid;

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("item", title);
                            map.put("value", value);
                            items.add(map);
                            break;
                        }
                        default: {
                            String title = "LLID";
                            String value = "-";

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("item", title);
                            map.put("value", value);
                            items.add(map);
                            break;
                        }
                    }
                }

                break;
            }
            case GPON: {
                String gemport = linkInfo.gemPort;
                // An empty string is shown as "-"; the fields are read with length(), so they must
                // be non-null.
                if (gemport.length() == 0) {
                    gemport = "-";
                }
                {
                    String title = "gemport";
                    String value = gemport;

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("item", title);
                    map.put("value", value);
                    items.add(map);
                }

                {
                    String allocid = linkInfo.gemPort;
                    if (allocid.length() == 0) {
                        allocid = "-";
                    }

                    String title = "allocId";
                    String value = allocid;

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("item", title);
                    map.put("value", value);
                    items.add(map);
                }

                {
                    String tcont = linkInfo.tconts;
                    if (tcont.length() == 0) {
                        tcont = "-";
                    }
                    String title = "T-CONT ID";
                    String value = tcont;

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("item", title);
                    map.put("value", value);
                    items.add(map);
                }

                break;
            }
        }

        return items;
    }

    private synchronized void startPolling() {
        // Cancels any running poll first, so repeated starts keep one subscription at a time.
        stop();

        // Zero initial delay makes the first read happen at once, then every five seconds: ticks
        // come at 0s, 5s, 10s and so on.
        Flowable<List<Map<String, Object>>> flowable = Flowable.interval(0, 5, TimeUnit.SECONDS)
                .map(new Function<Long, List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> apply(@NonNull Long aLong) throws IOException, InterruptedException {
                        LlidInfo link = device.getLinkInfo();
                        onuInfo = device.getExtraInfo();

                        List<Map<String, Object>> items = new ArrayList<>();
                        items.addAll(buildLinkItems(link, onuInfo));
                        return items;
                    }
                });

        Subscriber<List<Map<String, Object>>> subscriber = new Subscriber<List<Map<String, Object>>>() {
            @Override
            public void onSubscribe(Subscription s) {
                subscription = s;
                // Asks for one list at a time; onNext requests the next one only after the
                // previous list has been shown.
                subscription.request(1);
            }

            @Override
            public void onNext(List<Map<String, Object>> maps) {
                view.showItems(maps);
                view.hideWaitDialog();
                subscription.request(1);
            }

            @Override
            public void onError(Throwable t) {
                // The error ends the stream; only the wait dialog is hidden, and nothing here
                // restarts polling.
                view.hideWaitDialog();
            }

            @Override
            public void onComplete() {
            }
        };

        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(subscriber);
    }

    @Override
    public void start() {
        // Polling begins only when the inherited stopped flag is set; otherwise the call does
        // nothing.
        if (!stopped)
            return;

        startPolling();
    }

    @Override
    public synchronized void stop() {
        // Clears the field after cancelling, so a second stop does nothing.
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
    }
}
