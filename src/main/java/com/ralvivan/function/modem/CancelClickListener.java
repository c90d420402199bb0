/*
 * Dismisses the exit confirmation dialog and does nothing else, so emulation keeps running when
 * the user cancels.
 */
package com.ralvivan.function.modem;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final EmulationController controller;

    CancelClickListener(EmulationController x) {
        this.controller = x;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
