/*
 * Runs on the main looper, where looking up fragments is allowed; message codes other than
 * MSG_REFRESH are ignored.
 */
package com.ralvivan.function.onu.status;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.watermelon.R;

/** On MSG_REFRESH the page shown in the screen's tab container reads the ONU again. */
public class StatusHandler extends Handler {
    public static final int MSG_REFRESH = 1;
    private final Activity activity;

    public StatusHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A finishing activity is skipped, so no read starts for a screen that is going away;
        // pages that are not LinkInfoFragment subclasses are left alone.
        if (msg.what == MSG_REFRESH && !activity.isFinishing()) {
            Fragment f = activity.getFragmentManager().findFragmentById(R.id.fl_onu_tab_content);
            if (f instanceof LinkInfoFragment) {
                ((LinkInfoFragment) f).refresh();
            }
        }
    }
}
