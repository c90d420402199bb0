/*
 * Carries the manager's screen-on callback to the UI thread, where the controller only logs it.
 */
package com.ralvivan.function.modem;

class ScreenOnRunnable implements Runnable {
    final XdslConnectionManager manager;

    ScreenOnRunnable(XdslConnectionManager m) {
        this.manager = m;
    }

    @Override
    public void run() {
        this.manager.controller.activity.emulation.onScreenOn();
    }
}
