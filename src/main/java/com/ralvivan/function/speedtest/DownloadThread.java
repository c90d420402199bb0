package com.ralvivan.function.speedtest;

import com.ralvivan.watermelon.R;

import java.io.IOException;
import java.net.URL;
import java.util.Timer;

/**
 * Runs the test off the UI thread. FinishRunnable is posted after every run, whether it ended
 * normally, by interrupt, or by I/O failure; an I/O failure's status is posted after it, so it
 * stays shown.
 */
class DownloadThread extends Thread {
    final SpeedTestActivity activity;
    final URL url;

    DownloadThread(SpeedTestActivity activity, URL url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        final Timer timer = new Timer();
        String failure = null;
        try {
            // 4 parallel connections, a 5 s warm-up, a 15 s measuring window and a 1 s sample
            // interval.
            HttpSpeedTester.runTest(url.toExternalForm(), 4, 5000, 15000, 1000, HttpSpeedTester.TestMode.BasedOnUrlConnection, new TestProgressListener(this, timer));
        } catch (final InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            failure = activity.getString(R.string.strFailure) + e.getMessage();
        }
        // Stops the connect countdown in case the test ended before onTestStarted.
        timer.cancel();

        activity.runOnUiThread(new FinishRunnable(this));
        if (failure != null) {
            activity.panel.showStatus(failure);
        }
    }
}
