/*
 * Only enables Cancel; it neither stops the init task nor finishes the screen.
 */
package com.ralvivan.function.onu;

/** After the init screen's wait, Cancel becomes available. */
class TimeoutRunnable implements Runnable {
    private final ActOnuInit activity;

    TimeoutRunnable(ActOnuInit activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cancelButton.setEnabled(true);
    }
}
