/*
 * Makes Back or Enter on the network card failure dialog act like its OK button. On key-down it
 * dismisses the dialog, runs shutdown and consumes the key; key-up events and other keys pass
 * through unhandled.
 */
package com.ralvivan.function.modem;

import android.content.DialogInterface;
import android.view.KeyEvent;

class NetcardKeyListener implements DialogInterface.OnKeyListener {
    final WorkerState worker;

    NetcardKeyListener(WorkerState c) {
        this.worker = c;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        dialog.dismiss();

        this.worker.controller.activity.emulation.shutdown();

        return true;
    }
}
