/*
 * Positive button of the Wi-Fi conflict dialog: opens the system Settings app by explicit
 * component in a new task, then returns to the main menu and closes the xDSL activity, so the test
 * has to be launched again after Wi-Fi is off.
 */
package com.ralvivan.function.xDSL;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsClickListener implements DialogInterface.OnClickListener {

    final InitFullHooks hooks;

    WifiSettingsClickListener(InitFullHooks hooks) {
        super();
        this.hooks = hooks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
        hooks.stateInit.activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        hooks.stateInit.activity.showMainMenu();
        hooks.stateInit.activity.exitBaseUi();
    }

}
