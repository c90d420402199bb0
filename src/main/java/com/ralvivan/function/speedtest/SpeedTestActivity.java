/*
 * Screen that runs a timed download speed test over Ethernet. The start button checks the network
 * state and the URL, saves the URL to preferences and starts a DownloadThread, which reports
 * through the panel; the stop button interrupts that thread and waits for it to end.
 * SpeedTestPanel holds the views, and its update methods post their changes through runOnUiThread,
 * so the test's worker and timer threads may call them. The last URL used is put back into the
 * edit box when the screen is created.
 */
package com.ralvivan.function.speedtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.DeviceInfo;

import com.cardiomood.android.controls.gauge.SpeedometerGauge;
import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.util.NetUtil;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.net.MalformedURLException;
import java.net.URL;

public class SpeedTestActivity extends BaseActivity {

    /**
     * Preferences key under which the last started URL is saved and read back in onCreate.
     */
    private static final String DOWNLOAD_URL_KEY = "downloadUrl";
    private static final String TAG = "FsmMainActivity";

    /**
     * 测试时长 15s
     */
    private static final int TEST_DURATION_MS = 15000;
    /**
     * 开始测速前等待连接的时间 5s
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * 采样间隔 1s
     */
    private static final int SAMPLE_INTERVAL_MS = 1000;

    /**
     * Created in onCreate after the layout is set, because its constructor looks up the views; the
     * test's other threads reach it through DownloadThread.
     */
    SpeedTestPanel panel;
    SharedPreferences prefs;
    /**
     * The last started DownloadThread. It is kept after it ends, so isAlive, not null, marks a
     * running test.
     */
    private Thread testThread;


    /**
     * Interrupts the test thread and blocks the caller until the thread has finished its cleanup;
     * does nothing when no test is alive.
     */
    protected void stopTest() {
        if (testThread != null && testThread.isAlive()) {
            final Thread downloadThread = testThread;
            downloadThread.interrupt();
            // A join cut short by an interrupt is retried, so this returns only once the thread
            // has died.
            while (true) {
                try {
                    downloadThread.join();
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    protected void startTest() {
        Logger.debug(TAG, "onUiBtnTest");
        // Checks run in order: a test already running, Wi-Fi on, mobile data connected, then
        // Ethernet must be open. Each failed check shows a short toast and starts nothing.
        if (testThread != null && testThread.isAlive()) {
            ToastHelper.create(SpeedTestActivity.this).show3(getString(R.string.idSpeedTest_TestIsRunning_PleaseStopItFirst));
            return;
        } else if (new NetUtil.WifiInfo(this).isWifiOn()) {
            ToastHelper.create(SpeedTestActivity.this).show3(getString(R.string.idPleaseTurnOffWifi));
            return;
        } else if (new NetUtil.MobileNetworkInfo(this).getMobileState() == NetworkInfo.State.CONNECTED) {
            ToastHelper.create(SpeedTestActivity.this).show3(getString(R.string.strPleaseCloseWirelessNetwork));
            return;
        } else if (DeviceInfo.getInstance().isEthernetOpen()) {
            final String url;
            try {
                url = panel.getUrl();
                // Validate as a URL
                final URL u = new URL(url);

                // Saved before the host check below, so a URL with no host is still remembered.
                prefs.edit().putString(DOWNLOAD_URL_KEY, url).commit();

                // A string can parse as a URL yet have an empty host, so that case is rejected
                // separately.
                if (u.getHost() == null || u.getHost().length() == 0) {
                    ToastHelper.create(SpeedTestActivity.this).show3(getString(R.string.BadURL));
                    return;
                }

                // Stays disabled until FinishRunnable enables it again at the end of the run.
                panel.startButton.setEnabled(false);

                testThread = new DownloadThread(this, u);
                testThread.start();
            } catch (final MalformedURLException e) {
                e.printStackTrace();
                ToastHelper.create(SpeedTestActivity.this).show3(getString(R.string.BadURL));
            }
        } else {
            ToastHelper.create(SpeedTestActivity.this).show3(this.getString(R.string.strPleaseOpenEthNetworkCard));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.speedtest_main_activity);
        this.panel = new SpeedTestPanel();

        // Logs uncaught exceptions from the thread running onCreate, the UI thread.
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Logger.error(TAG, "MainUiThread:uncaughtException:" + e);
            }
        });

        // Restore preferences
        prefs = this.getSharedPreferences("speedtest", Context.MODE_PRIVATE);

        // A saved URL wins; otherwise the system property is used, and failing that the built-in
        // default.
        final String downloadUrl = prefs.getString(DOWNLOAD_URL_KEY, System.getProperty("watermelon.speedtest.url", "http://down.sandai.net/thundervip/Vipthunder_dl1.1.14.282.exe"));

        panel.urlEdit.setText(downloadUrl);

    }


    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy:");
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * getUrl reads its view directly and is called on the UI thread from startTest, unlike the
     * update methods, which post their work.
     */
    class SpeedTestPanel {

        private TextView urlEdit;
        private TextView averageText;
        private TextView maxText;
        private TextView minText;
        SpeedometerGauge speedometer;
        private ProgressBar progressBar;
        private TextView tipText;
        Button startButton;
        private Button stopButton;


        public SpeedTestPanel() {
            urlEdit = (TextView) findViewById(R.id.idSpeedTestMainActivity_settings_url_etUrlOfDestination);
            averageText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage);
            maxText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvMax);
            minText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvMin);
            speedometer = (SpeedometerGauge) findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
            tipText = (TextView) findViewById(R.id.idSpeedTestMainActivity_tip_tvTip);
            progressBar = (ProgressBar) findViewById(R.id.idSpeedTestMainActivity_tip_pbProcess);
            startButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest);
            stopButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest);

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTest();
                }
            });

            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopTest();
                }
            });

            // The gauge setup is posted rather than run inline, and the resetDisplay call inside
            // it posts once more.
            runOnUiThread(new Runnable() {
                public void run() {
                    speedometer.setLabelConverter(new SpeedometerGauge.LabelConverter() {
                        @Override
                        public String getLabelFor(double value, double maxValue) {
                            long l = Math.round(value);
                            return String.valueOf((int) l);
                        }
                    });
                    // The gauge runs from 0 to 180 with a major tick every 15, twelve in all; tick
                    // labels are rounded to whole numbers.
                    speedometer.setMaxSpeed(180);
                    speedometer.setMajorTickStep(15);
                    speedometer.setMinorTicks(1);
                    progressBar.setMax(100);
                    resetDisplay();
                }
            });
        }

        public String getUrl() {
            return urlEdit.getText().toString();
        }

        public void setProgress(final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        }

        /**
         * The first value drives the gauge and the current-speed text and must not be null; null
         * for any of the other three shows a dash.
         */
        public void showSpeeds(final Float maxBps, final Float averageBps, final Float peakBps, final Float minBps) {
            runOnUiThread(new Runnable() {
                public void run() {
                    speedometer.setSpeed(maxBps.doubleValue());
                    tipText.setText(getString(R.string.idCurrentSpeed) + String.format("%.2f", maxBps));
                    averageText.setText(averageBps != null ? String.format("%.2f", averageBps) : "-");
                    maxText.setText(peakBps != null ? String.format("%.2f", peakBps) : "-");
                    minText.setText(minBps != null ? String.format("%.2f", minBps) : "-");
                }
            });
        }

        public void showStatus(final String s) {
            runOnUiThread(new Runnable() {
                public void run() {
                    tipText.setText(s);
                }
            });
        }

        /**
         * Sets every reading to zero or a dash; the progress bar is left unchanged.
         */
        public void resetDisplay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speedometer.setSpeed(0);
                    tipText.setText("");
                    averageText.setText("-");
                    maxText.setText("-");
                    minText.setText("-");
                }
            });
        }
    }


}
