/*
 * Polls the ONU every three seconds for its authentication, registration, GPON, optical power,
 * transceiver, VoIP and signal-loss state, and shows the results as one list of label/value rows.
 * Each round runs on an IO thread: the device getters are called, each build*Items method turns
 * one result into rows (maps with "item" and "value" keys), and the lists are joined in a fixed
 * order. The view receives the rows on the main thread one list at a time, and a failed round is
 * retried rather than ending the poll. startPolling and stop share pollSubscription, and stop
 * cancels any earlier poll before a new one begins.
 */
package com.ralvivan.function.newonu.status;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onu.bean.ExtraInfo;
import com.ralvivan.support.openapi.onu.bean.NamePair;
import com.ralvivan.support.openapi.onu.bean.OnuRegistrationStatus;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;
import com.ralvivan.support.openapi.onu.bean.StringTriple;
import com.ralvivan.support.openapi.onu.bean.VoipCommonConfig;
import com.ralvivan.watermelon.R;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class OnuStatusPresenter extends OnuTestBase implements StatusContract.StatusPresenter {
    private StatusContract.StatusListView view;
    private final static String TAG = "com.ralvivan.function.newonu.status.e";

    /**
     * Registers itself as the view's presenter; the base class receives the same context and view.
     */
    OnuStatusPresenter(StatusContract.StatusListView view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Builds the single PON-state row from ExtraInfo. A null state, or any state other than the
     * two registered ones, keeps the unregistered/unauthenticated label; for example,
     * ONU_REGISTERED_AUTHENTICATED selects the registered/authenticated string.
     */
    private List<Map<String, Object>> buildRegisterItems(ExtraInfo extraInfo) {
        List<Map<String, Object>> items = new ArrayList<>();

        Map<String, Object> item1 = new HashMap<>();
        item1.put("item", context.getString(R.string.key_param_pon_state));
        int id = R.string.key_onu_state_unregist_unauth;
        OnuRegistrationStatus.OnuRegistrationState state = extraInfo.getState();
        if (state != null)
            switch (state) {
                case ONU_REGISTERED_UNAUTHENTICATED:
                    id = R.string.key_onu_state_registed_unauth;
                    break;
                case ONU_REGISTERED_AUTHENTICATED:
                    id = R.string.key_onu_state_registed_authed;
                    break;
            }
        item1.put("value", context.getString(id));
        items.add(item1);

        return items;
    }

    /**
     * Builds two rows from RegisterInfo. The first is the same PON-state row as
     * buildRegisterItems, read from getState(); the second is a GPON-state row read from
     * getState2().
     */
    private List<Map<String, Object>> buildGponItems(RegisterInfo registerInfo) {
        List<Map<String, Object>> items = new ArrayList<>();

        Map<String, Object> item1 = new HashMap<>();
        item1.put("item", context.getString(R.string.key_param_pon_state));
        int id = R.string.key_onu_state_unregist_unauth;
        OnuRegistrationStatus.OnuRegistrationState state = registerInfo.getState();
        if (state != null)
            switch (state) {
                case ONU_REGISTERED_UNAUTHENTICATED:
                    id = R.string.key_onu_state_registed_unauth;
                    break;
                case ONU_REGISTERED_AUTHENTICATED:
                    id = R.string.key_onu_state_registed_authed;
                    break;
            }
        item1.put("value", context.getString(id));
        items.add(item1);

        Map<String, Object> item2 = new HashMap<>();
        // getState2() must not return null, because a switch on a null enum throws
        // NullPointerException; inside the polling map, that exception fails the round and hands
        // it to retryWhen.
        RegisterInfo.RegisterState registerState = registerInfo.getState2();

        item2.put("item", context.getString(R.string.key_param_gpon_state));
        // Each GPON state maps to its label plus a fixed suffix from O1 to O8; for example,
        // REG_RANGING gives the ranging label followed by "(O4)". A state outside these eight
        // leaves item2 with only its "item" key.
        switch (registerState) {
            case REG_INIT:
                item2.put("value", context.getString(R.string.key_onu_gpon_reg_state_init) + "(O1)");
                break;
            case REG_STANDBY:
                item2.put("value", context.getString(R.string.key_onu_gpon_reg_state_standby) + "(O2)");
                break;
            case REG_SN:
                item2.put("value", context.getString(R.string.key_onu_gpon_reg_state_sn) + "(O3)");
                break;
            case REG_RANGING:
                item2.put("value", context.getString(R.string.key_onu_gpon_reg_state_ranging) + "(O4)");
                break;
            case REG_OPERATION:
                item2.put("value", context.getString(R.string.key_onu_gpon_reg_state_operation) + "(O5)");
                break;
            case REG_POPUP:
                item2.put("value", context.getString(R.string.key_onu_gpon_reg_state_popup) + "(O6)");
                break;
            case REG_EMERGENCY_STOP:
                item2.put("value", context.getString(R.string.key_onu_gpon_reg_state_emergancy_stop) + "(O7)");
                break;
            case REG_INVALID_STATE:
                item2.put("value", context.getString(R.string.key_onu_gpon_reg_state_invalid_state) + "(O8)");
                break;

        }
        items.add(item2);

        return items;
    }

    /**
     * Builds the LOID authentication row. A null status shows the init label with an "E:" prefix,
     * while a non-null status not listed in the switch falls back to the plain init label.
     */
    private List<Map<String, Object>> buildAuthItems(AuthResult authResult) {
        AuthResult.AuthStatus status = authResult.getStatus();
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("item", context.getString(R.string.key_param_loid_auth_state));
        if (status != null) {
            int id = R.string.key_onu_gpon_auth_state_init;

            switch (status) {
                case FAIL_AUTH_LOID_CONFLICT:
                    id = R.string.key_onu_gpon_auth_state_loid_conflict;
                    break;
                case FAIL_AUTH_LOID_NOT_EXIST:
                    id = R.string.key_onu_gpon_auth_state_loid_not_exist;
                    break;
                case FAIL_AUTH_PASSWORD_ERROR:
                    id = R.string.key_onu_gpon_auth_state_password_error;
                    break;
                case FAIL_AUTH_REGISTER_COMPLETE:
                    id = R.string.key_onu_gpon_auth_state_register_complete;
                    break;
                case SUCCESS:
                    id = R.string.key_onu_gpon_auth_state_success;
                    break;
            }
            item.put("value", context.getString(id));
        }

        else item.put("value", "E:" + context.getString(R.string.key_onu_gpon_auth_state_init));

        items.add(item);
        return items;
    }

    /**
     * Builds receive and transmit optical power rows from the pair's first and second values. An
     * empty value, or "NA" in any letter case, becomes "--": "na" shows as "-- dBm", while "-21.5"
     * shows as "-21.5 dBm". namePair itself must not be null.
     */
    private List<Map<String, Object>> buildPowerItems(NamePair namePair) {
        List<Map<String, Object>> items = new ArrayList<>();
        String ax = namePair.getFirst();
        if (TextUtils.isEmpty(ax) || "NA".equalsIgnoreCase(ax))
            ax = "--";

        Map<String, Object> map = new HashMap<>();
        map.put("item", context.getString(R.string.key_param_rx_power));
        map.put("value", ax + " dBm");
        items.add(map);

        String tx = namePair.getSecond();
        if (TextUtils.isEmpty(tx) || "NA".equalsIgnoreCase(tx))
            tx = "--";
        Map<String, Object> map1 = new HashMap<>();
        map1.put("item", context.getString(R.string.key_param_tx_power));
        map1.put("value", tx + " dBm");
        items.add(map1);
        return items;
    }

    /**
     * Builds supply voltage, bias current and transceiver temperature rows from the triple's three
     * values. Each value is passed through getPropertyOrDefault with "--" as the default and then
     * given its unit: V, uA and °C.
     */
    private List<Map<String, Object>> buildDdmItems(StringTriple triple) {
        List<Map<String, Object>> items = new ArrayList<>();
        String sv = getPropertyOrDefault(triple.getFirst(), "--");
        String bc = getPropertyOrDefault(triple.getSecond(), "--");
        String st = getPropertyOrDefault(triple.getThird(), "--");

        Map<String, Object> map = new HashMap<>();
        map.put("item", context.getString(R.string.key_param_supply_voltage));
        map.put("value", sv + " V");
        items.add(map);

        Map<String, Object> map1 = new HashMap<>();
        map1.put("item", context.getString(R.string.key_param_bias_current));
        map1.put("value", bc + " uA");
        items.add(map1);

        Map<String, Object> map2 = new HashMap<>();
        map2.put("item", context.getString(R.string.key_param_trans_temperature));
        map2.put("value", st + " \u00b0C");
        items.add(map2);

        return items;
    }

    /**
     * Builds the VoIP registration row; a null status shows the initializing label, the same as
     * the initializing state.
     */
    private List<Map<String, Object>> buildVoipItems(VoipCommonConfig.VoipRegisterState status) {
        List<Map<String, Object>> items = new ArrayList<>();
        String value = context.getString(R.string.value_voip_status_initializing);
        if (status != null)
            switch (status) {
                case up:
                    value = context.getString(R.string.value_voip_status_up);
                    break;
                case initializing:
                    value = context.getString(R.string.value_voip_status_initializing);
                    break;
                case registering:
                    value = context.getString(R.string.value_voip_status_registering);
                    break;
                case unregistering:
                    value = context.getString(R.string.value_voip_status_unregistering);
                    break;
                case disabled:
                    value = context.getString(R.string.value_voip_status_disabled);
                    break;
                case error:
                    value = context.getString(R.string.value_voip_status_error);
                    break;

            }
        Map<String, Object> map = new HashMap<>();
        map.put("item", context.getString(R.string.key_param_voip_status));
        map.put("value", value);
        items.add(map);
        return items;
    }

    /**
     * Builds the PON ID row. Its label is a literal rather than a string resource, so it is not
     * localised, and the serial number is shown exactly as returned.
     */
    private List<Map<String, Object>> buildPonIdItems(RegisterInfo registerInfo) {
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("item", "PON ID:");
        map.put("value", registerInfo.getSerialNumber());
        items.add(map);

        return items;
    }

    /**
     * Builds the signal-loss row: online shows the normal label, and offline shows the LOS label.
     */
    private List<Map<String, Object>> buildLossItems(boolean isOnline) {
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("item", context.getString(R.string.key_param_loss_info));
        String lon = context.getString(R.string.key_param_loss_info_normal);
        map.put("value", (isOnline) ? lon : context.getString(R.string.key_param_loss_info_los));
        items.add(map);

        return items;
    }

    /**
     * Poll subscription set in onSubscribe. It is used both to request the next result and to
     * cancel; it is null before the first subscribe and after stop.
     */
    private Subscription pollSubscription;

    /**
     * Cancels any earlier poll through stop, then subscribes a new one. This method and stop are
     * both synchronized on the presenter.
     */
    private synchronized void startPolling() {
        stop();

        // Ticks arrive at 0 s, 3 s, 6 s and so on, so the first round runs immediately.
        Flowable<List<Map<String, Object>>> item1Flowable = Flowable
                .interval(0L, 3L, TimeUnit.SECONDS)
                .map(new Function<Long, List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> apply(@NonNull Long
                                                               aLong) throws
                            IOException, InterruptedException {
                        // Seven blocking device reads run per round. An IOException or
                        // InterruptedException thrown here fails the round, and retryWhen below
                        // handles it.
                        AuthResult authResult = device.getLogInfo();
                        ExtraInfo extraInfo = device.getExtraInfo();
                        RegisterInfo registerInfo = device.getLinkStatus();
                        NamePair namePair = device.getOnuState();
                        StringTriple triple = device.getOtherLinkState();
                        VoipCommonConfig.VoipRegisterState voipStatus = device.getVoipRegisterState();
                        boolean isOnline = device.isOnline();

                        List<Map<String, Object>> items = new ArrayList<>();

                        // Rows appear in this order: authentication, PON state, GPON state and PON
                        // ID, power, transceiver, VoIP, loss. The ExtraInfo and RegisterInfo rows
                        // are left out when those reads return null; the other builders are called
                        // without a null check.
                        items.addAll(buildAuthItems(authResult));
                        if (extraInfo != null)
                            items.addAll(buildRegisterItems(extraInfo));
                        if (registerInfo != null) {
                            items.addAll(buildGponItems(registerInfo));
                            items.addAll(buildPonIdItems(registerInfo));
                        }
                        items.addAll(buildPowerItems(namePair));
                        items.addAll(buildDdmItems(triple));
                        items.addAll(buildVoipItems(voipStatus));
                        items.addAll(buildLossItems(isOnline));

                        return items;
                    }
                })
                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(@NonNull Flowable<Throwable> errors) {
                        // A failed round is skipped, with the wait dialog hidden, and polling
                        // resumes after one interval.
                        return errors.observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(e -> view.hideWaitDialog()).delay(3L, TimeUnit.SECONDS);
                    }
                });

        // one result is requested at a time; the next one only after the view has shown it
        Subscriber<List<Map<String, Object>>> s = new Subscriber<List<Map<String, Object>>>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Stored before the first request so that onNext and stop can reach it.
                pollSubscription = s;
                pollSubscription.request(1L);
            }

            @Override
            public void onNext(List<Map<String, Object>> maps) {
                // Shows the rows, hides the wait dialog, then asks for exactly one more result.
                view.showItems(maps);
                view.hideWaitDialog();
                pollSubscription.request(1L);
            }

            @Override
            public void onError(Throwable t) {
                // Reached only by failures outside the retried device reads. Polling then stays
                // ended until start runs it again.
                view.hideWaitDialog();
            }

            @Override
            public void onComplete() {

            }
        };
        // Device reads run on the IO scheduler and callbacks run on the main thread;
        // bindUntilEvent ties the stream to the view's PAUSE event.
        item1Flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<List<Map<String, Object>>>bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(s);
    }

    @Override
    public void start() {
        // Starts polling only while the inherited stopped flag is set; otherwise the call does
        // nothing.
        if (stopped)
            startPolling();
    }

    @Override
    public synchronized void stop() {
        // Cancels the poll and clears the field, so a second call finds null and returns.
        if (pollSubscription != null) {
            pollSubscription.cancel();
            pollSubscription = null;
        }
    }
}
