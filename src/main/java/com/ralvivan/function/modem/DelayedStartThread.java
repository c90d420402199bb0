/*
 * Waits 4000 ms, then subscribes the manager to condition and PVC data only if the worker is still
 * running; an interrupt during the wait skips the subscription.
 */
package com.ralvivan.function.modem;

import app.modem.ModemCommands;

class DelayedStartThread extends Thread {
    final WorkerState worker;

    DelayedStartThread(WorkerState x) {
        this.worker = x;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(4000);
            if (worker.running) {
                // Set before subscribing, so onCondition accepts the first reply.
                this.worker.controller.dataRequested = true;
                this.worker.controller.xdslManager.subscribe(
                        new ModemCommands.DataKind[]{ModemCommands.DataKind.Condtion, ModemCommands.DataKind.Pvc});
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
