/*
 * Exit button of the expiry dialog: it dismisses the dialog, then runs emulation.shutdown() on the
 * activity's task.
 */
package com.ralvivan.function.modem;

import android.content.DialogInterface;

class ExpiryExitListener implements DialogInterface.OnClickListener {
    final ExpiryState expiry;

    ExpiryExitListener(ExpiryState s) {
        this.expiry = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.expiry.controller.activity.emulation.shutdown();
    }
}
