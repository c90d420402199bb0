/*
 * Turns HttpSpeedTester callbacks into panel updates for one DownloadThread run. During the
 * warm-up a timer ticks a connect counter once a second, and onTestStarted or any later callback
 * cancels that timer.
 */
package com.ralvivan.function.speedtest;

import android.os.SystemClock;

import com.ralvivan.watermelon.R;

import java.util.Timer;

class TestProgressListener extends HttpSpeedTester.SpeedTestListener {
    final DownloadThread downloadThread;
    final Timer timer;
    long startTime;
    int count = 0;
    final int totalSeconds;

    TestProgressListener(DownloadThread downloadThread, Timer timer) {
        this.downloadThread = downloadThread;
        this.timer = timer;
        // Fixed at 5 to match the 5000 ms warm-up that DownloadThread passes to runTest.
        this.totalSeconds = 5;
    }

    @Override
    public void onStart() {
        downloadThread.activity.panel.resetDisplay();

        timer.schedule(new ConnectCounterTask(this), 0, 1000);
    }

    @Override
    public void onFinish(long averageSpeedBps, long peakBps) {
        downloadThread.activity.panel.showStatus(downloadThread.activity.getString(R.string.strFinishing));
        downloadThread.activity.panel.setProgress(100);

        timer.cancel();
    }

    @Override
    public void onSample(long sampleBps, long averageBps, long peakBps, long minBps) {
        timer.cancel();

        // Bytes per second times 8, divided by 1024 twice; 1,310,720 B/s shows as 10.00.
        downloadThread.activity.panel.showSpeeds(Float.valueOf((sampleBps * 8f / 1024f / 1024f)),
                Float.valueOf((averageBps * 8f / 1024f / 1024f)),
                Float.valueOf((peakBps * 8f / 1024f / 1024f)),
                Float.valueOf((minBps * 8f / 1024f / 1024f))
        );

        // Percent of the 15000 ms window that DownloadThread passes, e.g. 7500 ms elapsed gives
        // 50.
        downloadThread.activity.panel.setProgress((int) ((SystemClock.elapsedRealtime() - startTime) * 100L / 15000L));
    }

    @Override
    public void onTestStarted() {
        downloadThread.activity.panel.showStatus(downloadThread.activity.getString(R.string.strTestStarted));
        timer.cancel();
        startTime = SystemClock.elapsedRealtime();
    }
}
