/*
 * Pressing OK on the prompt closes the init screen as failed, through the same
 * finishWithResult(false) call that Cancel uses.
 */
package com.ralvivan.function.onu;

import android.content.DialogInterface;

/** OK on the "ONU system file missing" dialog: the init screen ends without an ONU. */
class MissingSysFileListener implements DialogInterface.OnClickListener {
    private final ActOnuInit activity;

    MissingSysFileListener(ActOnuInit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithResult(false);
    }
}
