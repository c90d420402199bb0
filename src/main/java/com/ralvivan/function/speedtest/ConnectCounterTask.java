/*
 * Runs once a second on the listener's timer during the connection wait, posting a connect status
 * with the listener's counter, incremented on each run, over its total seconds.
 */
package com.ralvivan.function.speedtest;

import com.ralvivan.watermelon.R;

import java.util.TimerTask;

class ConnectCounterTask extends TimerTask {
    final TestProgressListener listener;

    ConnectCounterTask(TestProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.downloadThread.activity.panel.showStatus(listener.downloadThread.activity.getString(R.string.idConnect) + (listener.count++) + "/" + listener.totalSeconds);
    }
};
