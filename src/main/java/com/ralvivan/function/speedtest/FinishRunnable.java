/*
 * Posted to the UI thread after each test run, it sets the gauge and progress bar to zero, shows
 * the finished status and re-enables the start button for another test.
 */
package com.ralvivan.function.speedtest;

import com.ralvivan.watermelon.R;

class FinishRunnable implements Runnable {
    final DownloadThread downloadThread;

    FinishRunnable(DownloadThread downloadThread) {
        this.downloadThread=downloadThread;
    }

    @Override
    public void run() {
        downloadThread.activity.panel.speedometer.setSpeed(0);
        downloadThread.activity.panel.setProgress(0);
        downloadThread.activity.panel.showStatus(downloadThread.activity.getString(R.string.strTestFinished));
        downloadThread.activity.panel.startButton.setEnabled(true);
    }
}
