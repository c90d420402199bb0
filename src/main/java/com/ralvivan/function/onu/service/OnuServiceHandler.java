/*
 * Logs every message with its code and any attached object, on the main looper. Only code 1 acts:
 * it broadcasts the function as off before stopping the service.
 */
package com.ralvivan.function.onu.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.support.util.Logger;

/**
 * The ONU service's events on the main thread: a stopped heartbeat (1) ends the ONU test and
 * tells the launcher; the others (2 run-time caution, 3/4 WAN up/down, 5 PPPoE state) are logged.
 */
class OnuServiceHandler extends Handler {
    private final OnuService service;

    OnuServiceHandler(OnuService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.info(OnuService.TAG, "ONU event " + msg.what + (msg.obj != null ? ": " + msg.obj : ""));
        if (msg.what == 1) {
            service.sendFunctionChangedBroadcast(false);
            service.stopSelf();
        }
    }
}
