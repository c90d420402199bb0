/*
 * Shows a live spectrum chart. onResume reads the sweep settings, rebuilds an empty chart and
 * starts a new PinpuAnalyseLogic sweep on a background thread. onEvent receives batches of
 * frequency and level points and adds them to one series on the UI thread, tracking the highest
 * level. onPause stops the controller and frees its port, so each return to the screen, such as
 * from PipuCoordSet, starts a fresh sweep with the current settings.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.fsm.autotest.PinpuAnalyseLogic;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.ChartBuilder;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.watermelon.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.Map;

/**
 * Spectrum analysis: sweeps the span set in PipuCoordSet around its centre frequency, draws the
 * level of each point (event 50) and shows the peak; the sweep ends with 4444.
 */
public class PinpuAnalyseActivity extends BaseActivity implements EventCallback {
    /**
     * Replaced on every onResume and used by onPause and onEvent. The life cycle runs onResume
     * before either of them.
     */
    private PinpuAnalyseLogic controller;
    /**
     * One series is kept and cleared in onResume rather than recreated; each new dataset wraps
     * this same object.
     */
    private final XYSeries levelSeries = new XYSeries("Spectrum");
    private GraphicalView chartView;
    private TextView peakView;
    /**
     * peakLevel starts at the lowest double so the first received point always becomes the peak.
     * peakFre means nothing until then.
     */
    private double peakFre, peakLevel = -Double.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meter_pinpuanalyse);
        setTitle(getString(R.string.pinpuTest));
        peakView = (TextView) findViewById(R.id.pinpu_peak);
        findViewById(R.id.button_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PinpuAnalyseActivity.this, PipuCoordSet.class));
            }
        });
    }

    /**
     * The stored text is trimmed, and blank means defaultValue. Anything else must parse: " 450 "
     * gives 450.0, while "abc" throws NumberFormatException.
     */
    private double setting(String key, double defaultValue) {
        String value = AppConfig.loadPreference(this, key).trim();
        return value.equals("") ? defaultValue : Double.parseDouble(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Centre and span give the sweep limits, the same limits used for the chart's x axis. For
        // example, centre 450 and span 100 sweep from 400 to 500.
        final double center = setting(AppConfig.centerFreName, AppConfig.limitB);
        final double span = setting(AppConfig.bandWidthName, AppConfig.ratioA);
        double yStandard = setting(AppConfig.yCoordStandardName, AppConfig.valueD);
        double yDiv = setting(AppConfig.divDbName, AppConfig.countC);
        // Point counts are stored as numbers and truncated by the int cast, so 12.9 becomes 12.
        final int sumPoints = (int) setting(AppConfig.pinpuSumPointNumber, AppConfig.countI);
        final int scanPoints = (int) setting(AppConfig.pipuScanPointNumber, AppConfig.countG);
        final int perPoints = (int) setting(AppConfig.pinpuPerPointNumber, AppConfig.countH);

        // The old points and peak are discarded so a resumed screen does not mix two sweeps.
        levelSeries.clear();
        peakLevel = -Double.MAX_VALUE;
        peakView.setText("");
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(levelSeries);
        XYMultipleSeriesRenderer renderer = ChartBuilder.createPointRenderer(new int[]{Color.GREEN},
                new PointStyle[]{PointStyle.POINT}, true, 1);
        // The y axis spans ten divisions above the reference level: yStandard 20 and yDiv 10 give
        // 20 to 120 dBuV.
        ChartBuilder.setupRenderer(renderer, getString(R.string.pinpuTest), "MHz", "dBuV", center - span / 2,
                center + span / 2, yStandard, yStandard + 10 * yDiv, Color.WHITE, Color.WHITE, true, Color.GRAY, 10, 10, 1);
        chartView = ChartFactory.getCombinedXYChartView(this, dataset, renderer, new String[]{"Line"});
        LinearLayout container = (LinearLayout) findViewById(R.id.pinpu_chart);
        // The previous chart view is removed so repeated resumes do not stack charts.
        container.removeAllViews();
        container.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // This activity is both the context and the EventCallback, so the sweep's events come back
        // to onEvent.
        controller = new PinpuAnalyseLogic(this, this);
        // sendAnalyseCommand waits a second before it sends, so it runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                controller.sendAnalyseCommand(center - span / 2, center + span / 2, sumPoints, scanPoints, perPoints);
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The controller is stopped and its port released on every pause. onResume builds a new
        // one.
        controller.stop();
        controller.releasePort();
    }

    @Override
    public void onEvent(int type, int state, int code, final Object data) {
        if (type != 50) {
            return;
        }
        // stop runs on the calling thread before this batch is posted. So the last points of the
        // sweep still reach the chart.
        if (code == 4444) {
            controller.stop();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data must be a list of maps whose fre and level entries are Doubles. Anything
                // else throws ClassCastException, and a missing key throws NullPointerException on
                // unboxing.
                for (Map<String, Object> point : (ArrayList<Map<String, Object>>) data) {
                    double fre = (Double) point.get("fre");
                    double level = (Double) point.get("level");
                    levelSeries.add(fre, level);
                    // The comparison is strict, so among equal levels the first frequency seen
                    // stays the peak.
                    if (level > peakLevel) {
                        peakLevel = level;
                        peakFre = fre;
                    }
                }
                // The peak text appears only once a point exists, so an empty first batch never
                // prints the starting sentinel level.
                if (levelSeries.getItemCount() > 0) {
                    peakView.setText(getString(R.string.fsm_pinpu_peak, peakFre, peakLevel));
                }
                // Redraws the chart so the newly added points show.
                chartView.invalidate();
            }
        });
    }
}
