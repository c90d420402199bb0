/*
 * A started service that does nothing. START_STICKY asks Android to restart it after it is killed,
 * and a null binder means it cannot be bound.
 */
package com.ralvivan.function.fsm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the FSM menu ("lightControl") and left running. The GPIO lines it drove belong to the
 * instrument's platform; module power itself goes through DeviceInfo when the serial link opens.
 */
public class FsmGpioControlService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
