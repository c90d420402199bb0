/*
 * Negative button of the Wi-Fi conflict dialog: returns to the main menu and closes the activity
 * without sending the start command or starting the timer.
 */
package com.ralvivan.function.xDSL;

import android.content.DialogInterface;

class TryLaterClickListener implements DialogInterface.OnClickListener {

    final InitFullHooks hooks;

    TryLaterClickListener(InitFullHooks hooks) {
        super();
        this.hooks = hooks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        hooks.stateInit.activity.showMainMenu();
        hooks.stateInit.activity.exitBaseUi();

    }

}
