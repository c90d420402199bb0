/*
 * Receives ExclusionChecker's outcome for full initialization on the main thread: code 70912 moves
 * on to the cancel screen and startModem, code 70913 returns to the main menu and closes the
 * activity, and any other code is ignored.
 */
package com.ralvivan.function.xDSL;

import android.os.Handler;
import android.os.Message;

class ModemMessageHandler extends Handler {
    final InitFullHooks hooks;

    ModemMessageHandler(InitFullHooks hooks) {
        super();
        this.hooks = hooks;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 70912:
                hooks.showCancelUi();
                hooks.startModem();
                break;

            case 70913:
                hooks.stateInit.activity.showMainMenu();
                hooks.stateInit.activity.exitBaseUi();
                break;

            default:
                break;
        }
    }

}
