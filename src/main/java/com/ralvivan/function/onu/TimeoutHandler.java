/*
 * Bound to the main looper, so runnables posted to it run on the main thread and may change views.
 */
package com.ralvivan.function.onu;

import android.os.Handler;
import android.os.Looper;

/** Runs the init screen's timeout on the main thread. */
class TimeoutHandler extends Handler {
    TimeoutHandler(ActOnuInit activity) {
        super(Looper.getMainLooper());
    }
}
