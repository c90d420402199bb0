/*
 * Builds spinner progress dialogs for an activity that back press and outside touches cannot
 * dismiss, with a string resource as the message; the one-argument create uses the loading text.
 */
package com.ralvivan.function.newonu.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.ralvivan.watermelon.R;

public final class LoadingDialog extends ProgressDialog {

    /**
     * Private, so instances come only from the create factories.
     */
    private LoadingDialog(final Context context) {
        super(context);
    }

    private LoadingDialog(final Context context, final int theme) {
        super(context, theme);
    }

    public static ProgressDialog create(final Activity activity) {
        return create(activity, R.string.optical_loading);
    }

    public static ProgressDialog create(final Activity activity, final int stringId) {
        final ProgressDialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(activity.getString(stringId));
        return dialog;
    }
}
