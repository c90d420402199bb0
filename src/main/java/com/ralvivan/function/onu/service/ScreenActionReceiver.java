/*
 * Forwards screen-on and screen-off broadcasts to a ScreenStateListener, which is OnuService in
 * this code. A registered flag makes register and unregister safe to call repeatedly, so the
 * receiver never registers twice and never unregisters while not registered.
 */
package com.ralvivan.function.onu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class ScreenActionReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenActionReceiver";
    /**
     * Tracks registration because unregistering a receiver that is not registered throws on
     * Android.
     */
    private boolean registered = false;
    private ScreenStateListener listener = null;

    public ScreenActionReceiver(ScreenStateListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        if (false == registered) {
            registered = true;
            IntentFilter itf = new IntentFilter();
            itf.addAction(Intent.ACTION_SCREEN_OFF);
            itf.addAction(Intent.ACTION_SCREEN_ON);
            // User-present broadcasts are received but only logged; the listener is not told.
            itf.addAction(Intent.ACTION_USER_PRESENT);
            Log.d(TAG, "注册屏幕亮灭广播接收者...");
            context.registerReceiver(this, itf);
        }
    }

    public void unregister(Context context) {
        if (registered) {
            registered = false;
            Log.d(TAG, "注销屏幕亮灭广播接收者...");
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only screen on and screen off reach the listener, and they call onScreenOn and
        // onScreenOff directly on the receiving thread.
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            Log.d(TAG, "屏幕亮广播...");
            listener.onScreenOn();
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d(TAG, "屏幕灭广播...");
            listener.onScreenOff();
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            Log.d(TAG, "屏幕解锁广播...");
        }
    }
}
