/*
 * Lets Back or Enter on the expiry dialog act like its Exit button. On key-down of either key it
 * dismisses the dialog, runs shutdown and consumes the key; key-up events and other keys pass
 * through unhandled.
 */
package com.ralvivan.function.modem;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ExpiryKeyListener implements DialogInterface.OnKeyListener {
    final ExpiryState expiry;

    ExpiryKeyListener(ExpiryState s) {
        this.expiry = s;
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

        this.expiry.controller.activity.emulation.shutdown();

        return true;
    }
}
