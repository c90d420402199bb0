/*
 * Stops the ONU service on action_destroy_onu whatever the intent carries; unlike
 * DestroyTimerTask, it neither powers the ONU off nor broadcasts.
 */
package com.ralvivan.function.onu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** action_destroy_onu: the ONU service ends. */
class DestroyActionReceiver extends BroadcastReceiver {
    private final OnuService service;

    DestroyActionReceiver(OnuService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.stopSelf();
    }
}
