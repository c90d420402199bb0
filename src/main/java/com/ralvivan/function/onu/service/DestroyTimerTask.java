/*
 * Runs on the Timer's thread, not the main thread. The ONU is destroyed first, then the launcher
 * gets a function-changed broadcast with false, then the service stops itself.
 */
package com.ralvivan.function.onu.service;

import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.util.Logger;

import java.util.TimerTask;

/** The screen stayed off: the ONU is powered off, the launcher told, and the service ends. */
class DestroyTimerTask extends TimerTask {
    private final OnuService service;

    DestroyTimerTask(OnuService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.info(OnuService.TAG, "灭屏，关闭ONU");
        OnuManager.getInstance().destroy();
        service.sendFunctionChangedBroadcast(false);
        service.stopSelf();
    }
}
