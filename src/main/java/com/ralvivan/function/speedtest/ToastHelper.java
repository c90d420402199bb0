/*
 * Shows toasts and finishes an activity from any thread by posting the work to that activity's UI
 * thread.
 */
package com.ralvivan.function.speedtest;

import android.app.Activity;
import android.widget.Toast;

public class ToastHelper {

    public static final ToastMessenger create(Activity activity) {
        return new ToastMessenger(activity);
    }

    public final static class ToastMessenger {

        public static enum ToastDuration {

            SHORT,

            LONG;

            /**
             * Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so the ordinal serves as the length
             * code and the constants must keep this order.
             */
            public int getLengthCode() {
                return ordinal();
            }

        }

        private final Activity activity;

        private ToastMessenger(Activity activity) {
            super();
            this.activity = activity;
        }

        /**
         * Finishes the activity on its UI thread, whatever thread calls this.
         */
        public final void finishActivity() {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastMessenger.this.activity.finish();
                }

            });
        }

        /**
         * Always uses the short duration.
         */
        public final void show3(String message) {
            showToast(message, ToastDuration.SHORT);
        }

        public final void showToast(final String message,
                                    final ToastDuration toastDuration) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A null duration falls back to short.
                    Toast.makeText(ToastMessenger.this.activity,
                            message,
                            (toastDuration != null ? toastDuration
                                    : ToastDuration.SHORT)
                                    .getLengthCode()).show();
                }
            });
        }
    }
}
