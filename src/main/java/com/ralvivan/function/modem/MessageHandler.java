/*
 * Turns messages sent to the controller's eventHandler into actions: what 70912 calls start2,
 * 70913 finishes the activity, and other codes are ignored. It runs on the looper of the thread
 * that created the controller.
 */
package com.ralvivan.function.modem;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final EmulationController controller;

    MessageHandler(EmulationController x) {
        this.controller = x;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 70912: {
                controller.start2();
                break;
            }
            case 70913: {
                controller.activity.finish();
                break;
            }
            default:
                break;
        }
    }
}
