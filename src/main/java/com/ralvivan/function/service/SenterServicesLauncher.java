/*
 * Resets the xDSL service state at boot. This happens only when the first broadcast this receiver
 * gets in the process is BOOT_COMPLETED and bootHandled is false: it then clears the xDSL
 * properties and the recorded command state, and sends the clear-and-reset command. Because
 * received is set after the first broadcast whatever its action, every later broadcast in the same
 * process is ignored.
 */
package com.ralvivan.function.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvivan.function.xDSL.service.XdslService;
import com.ralvivan.function.xDSL.service.XdslUtils;

public class SenterServicesLauncher extends BroadcastReceiver {
    static boolean received = false;
    private static final String TAG = "SenterServicesLauncher";
    static boolean bootHandled;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!received) {
            if(!bootHandled) {
                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                    //reset xdsl service
                    new XdslUtils.XdslSettings().clearProperties();
                    new XdslService.CmdRecorder().clearState(context);
                    XdslService.sendCommand(context,
                            "DoCommand_Cmd_ClearAndRest", "");
                }
            }
            received = true;
        }
    }
}
