/*
 * Binder-side base for the xDSL service that keeps one RemoteCallbackList of client listeners per
 * client TAG and forwards screen on and off broadcasts to the abstract screen hooks. register
 * stores a listener under its TAG, getClientListener hands back the first listener for a TAG, and
 * stop drops the TAG; all three lock clientListeners so binder threads see one consistent map.
 * Broadcasts arrive on a HandlerThread started by registerScreenReceiver.
 */
package com.ralvivan.function.xDSL.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteCallbackList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class XdslServiceBase extends IXdslService.Stub {
    public static final String TAG = "XdslServiceStubImp";
    Context context = null;
    boolean screenReceiverRegistered = false;
    /**
     * Every access in this class synchronizes on the map itself.
     */
    protected Map<String, RemoteCallbackList<IXdslClientLisener>> clientListeners = new HashMap<String, RemoteCallbackList<IXdslClientLisener>>();

    public XdslServiceBase(Context context) {
        this.context = context;
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored, and any other action falls through without a
            // callback.
            if (intent == null || intent.getAction() == null)
                return;
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                onScreenOn();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
            }
        }
    };

    /**
     * 注册屏幕监听
     */
    public void registerScreenReceiver() {
        // Each call starts a new HandlerThread whose looper runs onReceive, so the screen hooks
        // run off the main thread.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, intentFilter, null, new Handler(handlerThread.getLooper()));
        screenReceiverRegistered = true;
    }

    @Override
    public void stop(String TAG) {
        if (TAG == null)
            return;
        synchronized (clientListeners) {
            RemoteCallbackList<IXdslClientLisener> list = clientListeners.get(TAG);
            if (list != null) {
                // Every registered callback is unregistered inside one beginBroadcast and
                // finishBroadcast pair, and the TAG is removed even when it had no list.
                int n = list.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    list.unregister(list.getBroadcastItem(i));
                }
                list.finishBroadcast();
            }
            clientListeners.remove(TAG);
        }
    }

    @Override
    public void register(String TAG, IXdslClientLisener lisener) {
        if (TAG == null || lisener == null)
            return;
        synchronized (clientListeners) {
            // A new list is built on every call, so registering again under the same TAG replaces
            // the stored list and its listener.
            RemoteCallbackList<IXdslClientLisener> list = new RemoteCallbackList<IXdslClientLisener>();
            list.register(lisener, TAG);
            clientListeners.put(TAG, list);
        }
    }


    protected abstract void onDataReceived(long[] idList, List<Bundle> results);

    /**
     * 取回 和 TAG 对应的 Client Lisener
     */
    protected IXdslClientLisener getClientListener(String TAG) {
        if (TAG != null) {
            synchronized (clientListeners) {
                RemoteCallbackList<IXdslClientLisener> list = clientListeners
                        .get(TAG);
                IXdslClientLisener lisener = null;
                if (list != null) {
                    // Keeps item 0 and unregisters each later item by counting n down to 1; with
                    // three items, items 2 and 1 are unregistered and item 0 is returned.
                    int n = list.beginBroadcast();
                    if (n > 0) {
                        lisener = list.getBroadcastItem(0);
                        while (--n > 0) {
                            list.unregister(list.getBroadcastItem(n));
                        }
                    }
                    // An empty list gives null and removes the TAG from the map.
                    if (lisener == null) {
                        clientListeners.remove(TAG);
                    }
                    list.finishBroadcast();
                }
                return lisener;
            }
        }
        return null;
    }

    /**
     * 屏幕打开时事件
     */
    protected abstract void onScreenOn();

    /**
     * 屏幕关闭时事件
     */
    protected abstract void onScreenOff();

    /**
     * 注销屏幕监听
     */
    public void unregisterScreenReceiver() {
        // The flag makes this a no-op without a prior registerScreenReceiver and on a second call.
        if (screenReceiverRegistered) {
            context.unregisterReceiver(screenReceiver);
            screenReceiverRegistered = false;
        }
    }

}
