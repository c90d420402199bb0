/*
 * Receiver that drives repeated test rounds through AppConfig's shared counter and flag,
 * re-sending ACTION_24_AUTO_TEST on every call.
 */
package com.ralvivan.function.fsm.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 每收到一次广播计数加一，达到重复次数后置位标志，并继续发送下一轮测试广播。
 */

public class Auto24ActionBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String messageLog = new String("New Message !") + AppConfig.sentCount++;

        int gReTimes = intent.getIntExtra("reTimes", 3);

        // With reTimes 3, the third broadcast leaves sentCount at 3, and 3 > 2 sets the flag.
        if (AppConfig.sentCount > gReTimes - 1) {
            AppConfig.reachedTarget = true;
        }
        context.sendBroadcast(new Intent("ACTION_24_AUTO_TEST"));
    }
}
