/*
 * Cancel finishes the init screen through finishWithResult(false), the same path that the
 * missing-file dialog and a failed init take.
 */
package com.ralvivan.function.onu;

import android.view.View;

/** Cancel on the init screen: it ends without an initialised ONU. */
class CancelClickListener implements View.OnClickListener {
    private final ActOnuInit activity;

    CancelClickListener(ActOnuInit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult(false);
    }
}
