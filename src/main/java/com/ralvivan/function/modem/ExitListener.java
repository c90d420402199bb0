/*
 * Exit button of the single-choice alert: it dismisses the dialog, then runs emulation.shutdown()
 * on the activity's task.
 */
package com.ralvivan.function.modem;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {
    final EmulationController controller;

    ExitListener(EmulationController c) {
        this.controller = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.controller.activity.emulation.shutdown();
    }
}
