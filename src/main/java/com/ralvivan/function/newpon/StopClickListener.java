/*
 * Handles the threshold dialog's stop button by hiding the soft keyboard for the given EditText
 * and then calling the callback's onCancelled. ThresholdDialog adds this button only when the
 * opened dialog equals the one in use.
 */
package com.ralvivan.function.newpon;

import android.content.DialogInterface;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;

final class StopClickListener
        implements DialogInterface.OnClickListener {
    final EditText $editText;
    final ThresholdDialog.DialogCallback $callback;

    StopClickListener(EditText editText, ThresholdDialog.DialogCallback dialogCallback) {
        this.$editText = editText;
        this.$callback = dialogCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        KeyboardUtils.hideSoftInput(this.$editText);
        this.$callback.onCancelled();
    }
}
