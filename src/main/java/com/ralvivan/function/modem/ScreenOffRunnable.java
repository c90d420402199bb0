/*
 * Carries the manager's screen-off callback to the UI thread, where the task ends the session.
 */
package com.ralvivan.function.modem;

class ScreenOffRunnable implements Runnable {
    final XdslConnectionManager manager;

    ScreenOffRunnable(XdslConnectionManager m) {
        this.manager = m;
    }

    @Override
    public void run() {
        this.manager.controller.activity.emulation.onScreenOff();
    }
}
