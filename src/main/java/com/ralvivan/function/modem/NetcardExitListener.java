/*
 * OK button of the network card failure dialog: it dismisses the dialog, then runs
 * emulation.shutdown() on the activity's task.
 */
package com.ralvivan.function.modem;

import android.content.DialogInterface;

class NetcardExitListener implements DialogInterface.OnClickListener {
    final WorkerState worker;

    NetcardExitListener(WorkerState e) {
        this.worker = e;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        this.worker.controller.activity.emulation.shutdown();
    }
}
