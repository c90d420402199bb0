/*
 * Applies channel data on the UI thread, first stopping the expiry timer, so a session that has
 * received data does not time out.
 */
package com.ralvivan.function.modem;

import java.util.List;

class ModemDataRunnable implements Runnable {
    final List list;
    final XdslConnectionManager manager;

    ModemDataRunnable(XdslConnectionManager x, List l) {
        manager = x;
        list = l;
    }

    @Override
    public void run() {
        this.manager.controller.expiry.stop();
        this.manager.controller.activity.views.applyModemInfo(list);
    }
}
