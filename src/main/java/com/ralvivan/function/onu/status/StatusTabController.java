/*
 * A daemon Timer sends MSG_REFRESH to the handler, first after 5 s and then every 5 s, so the read
 * starts on the handler's thread. release cancels the timer for good, and a released controller
 * cannot be restarted.
 */
package com.ralvivan.function.onu.status;

import android.app.Activity;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/** Has the shown ONU page read again every 5 s until released. */
public class StatusTabController {
    private static final long PERIOD_MS = 5000L;
    protected final Handler handler;
    private final Timer timer = new Timer(true);

    public StatusTabController(Activity activity, final Handler handler) {
        this.handler = handler;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(StatusHandler.MSG_REFRESH);
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    public void release() {
        timer.cancel();
    }
}
