/*
 * Posted to the UI thread to show the init-failure dialog, and does nothing once the activity is
 * finishing or destroyed.
 */
package com.ralvivan.function.xDSL;

class InitFailRunnable implements Runnable {
    final InitFullHooks hooks;

    InitFailRunnable(InitFullHooks hooks) {
        super();
        this.hooks = hooks;
    }

    @Override
    public void run() {
        if (hooks.stateInit.activity.isFinishing() || hooks.stateInit.activity.isDestroyed()) {
            return;
        }
        hooks.failDialog.show5();
    }
}
