/*
 * The thread is started from its own constructor, so creating the task begins the work, with the
 * fields assigned first. It sends 10% before the blocking init and 90% after success. It then lets
 * the screen report device info and sends CODE_2.
 */
package com.ralvivan.function.onu;

import android.os.Handler;

import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.util.Logger;

/**
 * Initialises the ONU through the ONU layer on its own thread and reports to the init screen's
 * handler: CODE_1 progress (arg1 percent), CODE_2 initialised, CODE_3 failed (obj the result).
 */
class OnuInitTask extends Thread {
    private static final String TAG = "OnuInitTask";
    private final ActOnuInit activity;
    private final Handler handler;
    /**
     * Volatile because release is called from another thread; the flag is read once, after init
     * returns.
     */
    private volatile boolean released = false;

    OnuInitTask(ActOnuInit activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        start();
    }

    @Override
    public void run() {
        handler.obtainMessage(ActOnuInit.CODE_1, 10, 0).sendToTarget();
        OnuEnums.InitResult result;
        try {
            result = OnuManager.getInstance().init();
        } catch (Exception e) {
            Logger.error(TAG, "init: " + e);
            result = OnuEnums.InitResult.FAIL;
        }
        // A released task sends nothing more, although the 10% step may already have gone out.
        if (released) return;
        if (result == OnuEnums.InitResult.SUCCESS) {
            handler.obtainMessage(ActOnuInit.CODE_1, 90, 0).sendToTarget();
            activity.reportDeviceInfo();
            handler.sendEmptyMessage(ActOnuInit.CODE_2);
        } else {
            handler.obtainMessage(ActOnuInit.CODE_3, result).sendToTarget();
        }
    }

    void release() {
        released = true;
    }
}
