/*
 * Polls the ONU every five seconds for PON port counters and shows them as thirteen label/value
 * rows. Each round reads PortStatistics on an IO thread, buildCounterItems turns it into rows, and
 * the view receives them on the main thread one list at a time. startPolling and stop share
 * pollSubscription. No retry is attached, so a single failed read ends polling until start is
 * called again.
 */
package com.ralvivan.function.newonu.status;

import android.content.Context;

import com.ralvivan.function.newonu.OnuTestBase;
import com.ralvivan.support.openapi.onu.bean.PortStatistics;
import com.ralvivan.watermelon.R;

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

final class PortStatisticsPresenter extends OnuTestBase implements StatusContract.StatusPresenter {
    private StatusContract.StatusListView view;
    private final static String TAG = "com.ralvivan.function.newonu.status.f";

    PortStatisticsPresenter(StatusContract.StatusListView view, Context context) {
        super(context, view);
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Builds thirteen rows, passing each counter through getPropertyOrDefault with "0" as the
     * default. The row order differs from the read order: the RX and TX dropped counts come after
     * the broadcast counts, followed by bytes received and bytes sent. portStatistics must not be
     * null, because its fields are read directly.
     */
    private List<Map<String, Object>> buildCounterItems(PortStatistics portStatistics) {
        String packetsSent=portStatistics.packetsSent;
        String packetsReceived=portStatistics.packetsReceived;
        String packetsDropped=portStatistics.packetsDropped;
        String packetsDroppedRx=portStatistics.packetsDroppedRx;
        String packetsDroppedTx=portStatistics.packetsDroppedTx;
        String txUnicastPackets=portStatistics.txUnicastPackets;
        String rxUnicastPackets=portStatistics.rxUnicastPackets;
        String txMulticastPackets=portStatistics.txMulticastPackets;
        String rxMulticastPackets=portStatistics.rxMulticastPackets;
        String txBroadcastPackets=portStatistics.txBroadcastPackets;
        String rxBroadcastPackets=portStatistics.rxBroadcastPackets;
        String bytesReceived=portStatistics.bytesReceived;
        String bytesSent=portStatistics.bytesSent;

        List<Map<String, Object>> items = new ArrayList<>();

        Map<String, Object> map0 = new HashMap<>();
        map0.put("item", context.getString(R.string.key_param_packets_sent));
        map0.put("value", getPropertyOrDefault(packetsSent, "0"));
        items.add(map0);

        Map<String, Object> map1 = new HashMap<>();
        map1.put("item", context.getString(R.string.key_param_packets_received));
        map1.put("value", getPropertyOrDefault(packetsReceived, "0"));
        items.add(map1);

        Map<String, Object> map2 = new HashMap<>();
        map2.put("item", context.getString(R.string.key_param_packets_droped));
        map2.put("value", getPropertyOrDefault(packetsDropped, "0"));
        items.add(map2);

        Map<String, Object> map3 = new HashMap<>();
        map3.put("item", context.getString(R.string.key_param_tx_unicase_pkts));
        map3.put("value", getPropertyOrDefault(txUnicastPackets, "0"));
        items.add(map3);

        Map<String, Object> map4 = new HashMap<>();
        map4.put("item", context.getString(R.string.key_param_rx_unicase_pkts));
        map4.put("value", getPropertyOrDefault(rxUnicastPackets, "0"));
        items.add(map4);

        Map<String, Object> map5 = new HashMap<>();
        map5.put("item", context.getString(R.string.key_param_tx_multicast_pkts));
        map5.put("value", getPropertyOrDefault(txMulticastPackets, "0"));
        items.add(map5);

        Map<String, Object> map6 = new HashMap<>();
        map6.put("item", context.getString(R.string.key_param_rx_multicast_pkts));
        map6.put("value", getPropertyOrDefault(rxMulticastPackets, "0"));
        items.add(map6);

        Map<String, Object> map7 = new HashMap<>();
        map7.put("item", context.getString(R.string.key_param_tx_broadcast_pkts));
        map7.put("value", getPropertyOrDefault(txBroadcastPackets, "0"));
        items.add(map7);

        Map<String, Object> map8 = new HashMap<>();
        map8.put("item", context.getString(R.string.key_param_rx_broadcast_pkts));
        map8.put("value", getPropertyOrDefault(rxBroadcastPackets, "0"));
        items.add(map8);

        Map<String, Object> map9 = new HashMap<>();
        map9.put("item", context.getString(R.string.key_param_packets_droped_rx));
        map9.put("value", getPropertyOrDefault(packetsDroppedRx, "0"));
        items.add(map9);

        Map<String, Object> map10 = new HashMap<>();
        map10.put("item", context.getString(R.string.key_param_packets_droped_tx));
        map10.put("value", getPropertyOrDefault(packetsDroppedTx, "0"));
        items.add(map10);

        Map<String, Object> map12 = new HashMap<>();
        map12.put("item", context.getString(R.string.key_param_bytes_received));
        map12.put("value", getPropertyOrDefault(bytesReceived, "0"));
        items.add(map12);

        Map<String, Object> map13 = new HashMap<>();
        map13.put("item", context.getString(R.string.key_param_bytes_sent));
        map13.put("value", getPropertyOrDefault(bytesSent, "0"));
        items.add(map13);

        return items;
    }


    /**
     * Active poll subscription, set in onSubscribe and cleared by stop.
     */
    private Subscription pollSubscription;

    /**
     * Cancels any earlier poll through stop, then starts a new one; this method is synchronized
     * together with stop.
     */
    private synchronized void startPolling() {
        stop();

        // Ticks arrive at 0 s, 5 s, 10 s and so on, so the first read happens immediately.
        Flowable<List<Map<String, Object>>> item1Flowable = Flowable
                .interval(0L, 5L, TimeUnit.SECONDS)
                .map(new Function<Long, List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> apply(@NonNull Long
                                                               aLong) throws
                            IOException, InterruptedException {

                        // Blocking read. An IOException or InterruptedException here ends the
                        // stream with onError, because no retry follows the map.
                        PortStatistics portStatistics = device.getPonStatistics();

                        return buildCounterItems(portStatistics);
                    }
                });

        // one result is requested at a time; the next one only after the view has shown it
        Subscriber<List<Map<String, Object>>> s = new Subscriber<List<Map<String, Object>>>() {
            @Override
            public void onSubscribe(Subscription s) {
                pollSubscription = s;
                pollSubscription.request(1L);
            }

            @Override
            public void onNext(List<Map<String, Object>> maps) {
                // Shows the rows, hides the wait dialog, then requests the next result.
                view.showItems(maps);
                view.hideWaitDialog();
                pollSubscription.request(1L);
            }

            @Override
            public void onError(Throwable t) {
                // Any read failure lands here: the dialog is hidden, and polling stays ended until
                // start is called again.
                view.hideWaitDialog();
            }

            @Override
            public void onComplete() {

            }
        };
        // Reads run on IO, callbacks run on the main thread, and the stream is tied to the view's
        // PAUSE event.
        item1Flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<List<Map<String, Object>>>bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(s);
    }

    @Override
    public void start() {
        // Starts polling only when the inherited stopped flag is set.
        if (stopped)
            startPolling();
    }

    @Override
    public synchronized void stop() {
        // Cancels and clears the subscription; a repeated call finds null and does nothing.
        if (pollSubscription != null) {
            pollSubscription.cancel();
            pollSubscription = null;
        }
    }
}
