/*
 * Exit button of the confirmation dialog: it dismisses the dialog, then runs emulation.shutdown()
 * on the activity's task.
 */
package com.ralvivan.function.modem;

import android.content.DialogInterface;

class ExitAndStopListener implements DialogInterface.OnClickListener {
    final EmulationController controller;

    ExitAndStopListener(EmulationController x) {
        this.controller = x;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.controller.activity.emulation.shutdown();
    }
}
