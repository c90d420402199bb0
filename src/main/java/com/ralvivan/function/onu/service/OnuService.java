/*
 * Background service that reacts to ONU events and to screen state. onStartCommand registers a
 * receiver for ACTION_DESTROY_ONU and the screen receiver. onDestroy unregisters both, so a
 * service destroyed without ever being started would make unregisterReceiver throw. Turning the
 * screen off while the ONU is initialized schedules a DestroyTimerTask after DESTROY_DELAY_MS on a
 * daemon Timer, and turning it on cancels that task. handleOnuEvent turns selected ONU events into
 * messages on an OnuServiceHandler.
 */
package com.ralvivan.function.onu.service;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralvivan.support.onu.OnuEngine;
import com.ralvivan.support.onu.OnuEvent;
import com.ralvivan.support.onu.OnuInitState;
import com.ralvivan.support.onu.OnuListener;
import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.util.Logger;

import java.util.Map;
import java.util.Timer;

public class OnuService extends Service implements ScreenStateListener, OnuListener {

    public static final String ACTION_DESTROY_ONU = "action_destroy_onu";

    /**
     * Message codes posted by handleOnuEvent and read by OnuServiceHandler.
     */
    private static final int MSG_HEART_STOP = 1;
    private static final int MSG_RUN_TIME_CAUTION = 2;
    private static final int MSG_WAN_CONNECT = 3;
    private static final int MSG_WAN_DISCONNECT = 4;
    private static final int MSG_PPPOE_STATE = 5;
    private static final int MSG_LOGIN_CHECK = 6;
    private static final int HEART_INTERVAL_SECONDS = 60;
    /**
     * 10000 ms, so the destroy task fires 10 seconds after screen off unless the screen comes back
     * on first.
     */
    private static final int DESTROY_DELAY_MS = 10000;


    static final String TAG = OnuService.class.getSimpleName();
    static OnuEngine onuEngine = OnuEngine.getInstance();

    OnuBinder binder = new OnuBinder(this);
    private ScreenActionReceiver screenReceiver = null;
    /**
     * Non-null only while a destroy countdown is pending; onScreenOff checks this so that repeated
     * screen-off broadcasts never stack timers.
     */
    Timer destroyTimer = null;
    Timer idleTimer = null;

    Dialog dialog = null;

    Handler handler = new OnuServiceHandler(this);

    public void registerDestroyReceiver() {
        Logger.info(TAG, "注册广播接收器");
        IntentFilter itf = new IntentFilter();
        itf.addAction(ACTION_DESTROY_ONU);
        this.registerReceiver(destroyReceiver, itf);
    }

    /**
     * Initialized with the other fields, before any lifecycle callback, so registerDestroyReceiver
     * and onDestroy always see a receiver.
     */
    private BroadcastReceiver destroyReceiver = new DestroyActionReceiver(this);


    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBide");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        if (null != binder) {
            // binder was already built with this service in its field initializer; onCreate
            // attaches it again and onDestroy detaches it.
            binder.attachService(this);
        }
        screenReceiver = new ScreenActionReceiver(this);
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        if (null != binder) {
            binder.detachService(this);
        }
        this.unregisterReceiver(destroyReceiver);
        this.screenReceiver.unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, while onDestroy unregisters only once.
        registerDestroyReceiver();
        this.screenReceiver.register(this);
        Logger.info(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onScreenOn() {
        if (null != destroyTimer) {
            // A cancelled Timer cannot be reused, so the field is cleared and the next screen-off
            // creates a new one.
            destroyTimer.cancel();
            destroyTimer = null;
        }
    }

    @Override
    public void onScreenOff() {
        // The countdown starts only after ONU init has reached INITED and when no countdown is
        // already pending.
        if (OnuManager.getInstance().getInitState() == OnuInitState.INITED && null == destroyTimer) {
            Logger.info(TAG, "开始执行 ONU灭屏计时");
            // Daemon thread, so the timer never keeps the process alive on its own.
            destroyTimer = new Timer(true);
            destroyTimer.schedule(new DestroyTimerTask(this), DESTROY_DELAY_MS);
        }
    }

    /**
     * The flag goes in the BC_ONU_TEST_CONTINUE extra, together with a fixed sender id of 1 in
     * bc_from_who.
     */
    final void sendFunctionChangedBroadcast(boolean on) {
        Intent intent = new Intent("action_function_changed");
        intent.putExtra("bc_from_who", 1);
        intent.putExtra("BC_ONU_TEST_CONTINUE", on);
        this.sendBroadcast(intent);
    }

    @Override
    public boolean handleOnuEvent(OnuEvent evt, Object data) {
        switch (evt) {
            case ONU_HEART_STOP:
                if (null != handler) {
                    handler.sendEmptyMessage(MSG_HEART_STOP);
                }
                break;
            case ONU_RUN_TIME_CAUTION:
                Logger.info(TAG, "onu service 收到 ONU_RUN_TIME_CAUTION");
                if (null != handler) {
                    handler.sendEmptyMessage(MSG_RUN_TIME_CAUTION);
                }
                break;
            case ONU_WAN_CONNECT:
                Message connectMsg = handler.obtainMessage(MSG_WAN_CONNECT, data);
                handler.sendMessage(connectMsg);
                break;
            case ONU_WAN_DISCONNECT:
                Message disconnectMsg = handler.obtainMessage(MSG_WAN_DISCONNECT, data);
                handler.sendMessage(disconnectMsg);
                break;
            case ONU_PPPOE_STATE:
                Message pppoeStateMsg = handler.obtainMessage(MSG_PPPOE_STATE, data);
                handler.sendMessage(pppoeStateMsg);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean handleStatusUpdate(Map<String, Object> newStatus) {
        return false;
    }

    @Override
    public void resetState() {
    }
}
