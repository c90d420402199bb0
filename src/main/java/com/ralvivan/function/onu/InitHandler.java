/*
 * Bound to the main looper, so the worker's messages update the progress bar and finish the screen
 * on the main thread; unknown codes are ignored.
 */
package com.ralvivan.function.onu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ralvivan.watermelon.R;

/** The init screen's side of OnuInitTask's messages. */
class InitHandler extends Handler {
    private final ActOnuInit activity;

    InitHandler(ActOnuInit activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ActOnuInit.CODE_1:
                activity.progressBar.setProgress(msg.arg1);
                break;
            case ActOnuInit.CODE_2:
                activity.finished = true;
                activity.finishWithResult(true);
                break;
            case ActOnuInit.CODE_3:
                // obj is the init result sent by OnuInitTask, shown in brackets after the retry
                // prompt; progress is reset before the screen finishes as failed.
                Toast.makeText(activity, activity.getString(R.string.id_OnuInitFailed_ReInit) + " (" + msg.obj + ")",
                        Toast.LENGTH_LONG).show();
                activity.resetProgress();
                activity.finishWithResult(false);
                break;
            default:
                break;
        }
    }
}
