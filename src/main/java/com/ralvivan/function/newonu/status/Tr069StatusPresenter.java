/*
 * Polls the device every five seconds for its TR-069 status and shows three item/value rows:
 * connection request state, inform state and service issue result. startPolling reads the status
 * off the main thread and maps each enum to a localized string in buildStatusItems. It hands the
 * rows to the view on the main thread, one list per request. The Subscription kept in a field is
 * shared by startPolling, stop and the stream's cancel hook, so the field is cleared whether
 * polling ends through stop or through the fragment's pause.
 */
package com.ralvivan.function.newonu.status;

import android.content.Context;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.Tr069Status;
import com.ralvivan.watermelon.R;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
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

final class Tr069StatusPresenter extends OnuTestBase implements StatusContract.StatusPresenter {

    private Subscription subscription;
    private static final String TAG = "com.ralvivan.function.newonu.status.c";

    private StatusContract.StatusListView view;

    /**
     * Registers itself on the view at construction, so the view holds this presenter from then on.
     */
    Tr069StatusPresenter(StatusContract.StatusListView view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Each row starts with an empty value that one switch case replaces; an enum constant with no
     * case keeps the empty string. For example CONN_REQ_SUCCESS puts the key_onu_itms_conn_succ
     * text into the first row's value.
     */
    private List<Map<String, Object>> buildStatusItems(Tr069Status status) {
        Tr069Status.InformState inform = status.getInformState();
        Tr069Status.ConnReqState conn = status.getConnReqState();
        Tr069Status.IssueResult service = status.getIssueResult();

        // Row order is fixed as connection state, inform state, then service status, so a returned
        // list has exactly three entries.
        List<Map<String, Object>> items = new ArrayList<>();

        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("item", context.getString(R.string.key_param_tr069_conn_state));
        map1.put("value", "");
        switch (conn) {
            case NO_REMOTE_REQ:
                map1.put("value", context.getString(R.string.key_onu_itms_not_conn));
                break;
            case SESSION_INT:
                map1.put("value", context.getString(R.string.key_onu_itms_conn_cancel));
                break;
            case CONN_REQ_FAIL:
                map1.put("value", context.getString(R.string.key_onu_itms_conn_fail));
                break;
            case CONN_REQ_SUCCESS:
                map1.put("value", context.getString(R.string.key_onu_itms_conn_succ));
                break;
        }
        items.add(map1);

        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("item", context.getString(R.string.key_param_tr069_inform_state));
        map2.put("value", "");
        switch (inform) {
            case NO_REPORT_GATEWAY_IS_BOOTING:
                map2.put("value", context.getString(R.string.key_onu_inform_gateway_is_booting));
                break;
            case NO_REPORT_NO_REMOTE_WAN_CONN:
                map2.put("value", context.getString(R.string.key_onu_inform_no_remote_wan_conn));
                break;
            case NO_REPORT_REMOTE_WAN_IS_INVALID:
                map2.put("value", context.getString(R.string.key_onu_inform_wan_is_invalid));
                break;
            case NO_REPORT_WAN_DNS_IS_NULL:
                map2.put("value", context.getString(R.string.key_onu_inform_dns_is_null));
                break;
            case NO_REPORT_INVALID_ACS_CONFIG:
                map2.put("value", context.getString(R.string.key_onu_inform_invdlid_acs_config));
                break;
            case NO_REPORT_ACS_RESOLVE_FAIL:
                map2.put("value", context.getString(R.string.key_onu_inform_resolve_fail));
                break;
            case REPORTED_AUTH_FAIL:
                map2.put("value", context.getString(R.string.key_onu_inform_auth_fail));
                break;
            case REPORTED_NO_RESPONSE:
                map2.put("value", context.getString(R.string.key_onu_inform_no_response));
                break;
            case SESSION_INTERRUPT:
                map2.put("value", context.getString(R.string.key_onu_inform_session_interrupt));
                break;
            case UNKNOWN_ERROR:
                map2.put("value", context.getString(R.string.key_onu_inform_unknown_error));
                break;
            case REPORTED_SUCCESS:
                map2.put("value", context.getString(R.string.key_onu_inform_success));
                break;
        }
        items.add(map2);

        HashMap<String, Object> map3 = new HashMap<>();
        map3.put("item", context.getString(R.string.key_param_tr069_service_status));
        map3.put("value", "");
        switch (service) {
            case NO_ISSUE:
                map3.put("value", context.getString(R.string.key_onu_service_setconfig_no_result));
                break;
            case ISSUING:
                map3.put("value", context.getString(R.string.key_onu_service_setconfig_start));
                break;
            case ISSUE_SUCCESS:
                map3.put("value", context.getString(R.string.key_onu_service_setconfig_success));
                break;
            case ISSUE_FAIL:
                map3.put("value", context.getString(R.string.key_onu_service_setconfig_fail));
                break;
        }
        items.add(map3);

        return items;
    }

    private synchronized void startPolling() {
        // Cancels any running poll first, so calling startPolling again leaves a single
        // subscription.
        stop();

        // With zero initial delay the first read happens at once, then every five seconds: ticks
        // at 0s, 5s, 10s and so on.
        Flowable<List<Map<String, Object>>> flowable = Flowable.interval(0, 5, TimeUnit.SECONDS)
                .map(new Function<Long, List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> apply(@NonNull Long aLong) throws IOException, InterruptedException {
                        // The cast needs getTr069Status to return a Tr069Status; any other type
                        // throws ClassCastException, which, like an IOException from the read,
                        // reaches onError and ends polling.
                        Tr069Status status = (Tr069Status) device.getTr069Status();
                        return buildStatusItems(status);
                    }
                });

        Subscriber<List<Map<String, Object>>> subscriber = new Subscriber<List<Map<String, Object>>>() {
            @Override
            public void onSubscribe(Subscription s) {
                subscription = s;
                // Requests one list; onNext asks for the next only after showing the previous one,
                // so the view gets one list per request.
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
                .doOnCancel(new Action() {
                    @Override
                    public void run() {
                        Tr069StatusPresenter.this.stop();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(subscriber);
    }

    @Override
    public void start() {
        // Polling starts only when the inherited stopped flag is set; otherwise start returns
        // without doing anything.
        if (!stopped)
            return;

        startPolling();
    }

    @Override
    public synchronized void stop() {
        // Nulls the field after cancelling, so a later stop finds nothing to cancel.
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
    }
}
