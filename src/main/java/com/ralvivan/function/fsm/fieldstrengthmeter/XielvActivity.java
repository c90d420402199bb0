/*
 * Runs the slope test screen: the user picks a channel table in a spinner, the SlopeLogic meter
 * supplies that table's test points and is sent them, and measurement batches come back through
 * onEvent as handler messages. A 500 ms timer then shows one received level per tick as a TV or SZ
 * bar and in twelve text rows. After the first full round it draws a line between the first and
 * last channel levels, and flags the slope against AppConfig.maxSlope. The handler, the timer tick
 * and the spinner listener share receivedCount, levelRecords, cycleRecords, cycleFull and
 * slopeChannelCount. A stop request must be answered by event 80 before a new test starts, and the
 * state field records what to do at that point.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.fsm.autotest.SlopeLogic;
import com.ralvivan.function.fsm.model.ProbeConfig;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.ChartBuilder;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ProgressHelper;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Implements EventCallback so that the meter built in bindViews and onResume reports back through
 * onEvent.
 */
public class XielvActivity extends FmsBaseActivity implements
        EventCallback{        //斜率测试类
    private Button channelSelectButton ;
    private Button thresholdSetButton ;

    private Spinner channelSpinner ;
    private ArrayAdapter<String> channelAdapter ;
    private Button saveButton ;
    /**
     * Posts a redraw tick every 500 ms while a test with at least four points runs; it is
     * cancelled before every restart, on exit and in onResume.
     */
    private Timer refreshTimer;
    /**
     * Number of records of the current round already drawn; it grows by one per tick and goes back
     * to 0 when a round completes or a test is reset.
     */
    private int receivedCount;
    /**
     * Channel tables from the meter; their titles fill channelNames in the same order, so a
     * spinner position indexes both lists.
     */
    private List<ProbeConfig> channelList;
    private List<String> channelNames;
    /**
     * Test points of the selected table; its size becomes slopeChannelCount and each point's
     * getState() is shown as the channel number.
     */
    private List<ReportRecord> slopePoints ;
    private TextView channelNo1Text;
    private TextView level1Text;
    private TextView channelNo2Text;
    private TextView level2Text;
    private TextView channelNo3Text;
    private TextView level3Text;
    private TextView channelNo4Text;
    private TextView level4Text;
    private TextView channelNo5Text;
    private TextView level5Text;
    private TextView channelNo6Text;
    private TextView level6Text;
    private TextView channelNo7Text;
    private TextView level7Text;
    private TextView channelNo8Text;
    private TextView level8Text;
    private TextView channelNo9Text;
    private TextView level9Text;
    private TextView channelNo10Text;
    private TextView level10Text;
    private TextView channelNo11Text;
    private TextView level11Text;
    private TextView channelNo12Text;
    private TextView level12Text;
    private TextView slopeValueText;         ///斜率值
    private TextView slopeFlagText;
    private XYMultipleSeriesRenderer chartRenderer;
    private XYMultipleSeriesDataset chartDataset;
    private GraphicalView chartView;
    private LinearLayout chartContainer;
    private double firstX; //第一个通道的横坐标
    private double lastX; //最后一个通道的横坐标
    private double firstLevel; //x1频率电平
    private double lastLevel; //Xn频率电平
    /**
     * Once true, drawCurve fills the positions not yet re-measured with previous values and draws
     * the slope line.
     */
    private boolean cycleFull; //记录循环是否填充满一次
    private double slope; //发送了一组频率点后计算出的斜率
    private boolean testRunning; //记录一个斜率测试是否在运行
    private SlopeLogic meter;
    XYSeriesRenderer tvRenderer;       //tv
    XYSeriesRenderer szRenderer;       //sz
    private XYSeries slopeSeries;
    private XYSeries tvSeries;
    private XYSeries szSeries;
    /**
     * Incoming records, appended per batch; index 0 is always the first record of the round being
     * drawn, because the handler drops each finished round.
     */
    private ArrayList<Map<String, Object>> levelRecords ; //记录频率点及其对应的电平值
    /**
     * Holds exactly slopeChannelCount records after the first round, used as a sliding window of
     * the latest value at each position.
     */
    private ArrayList<Map<String, Object>> cycleRecords ;
    /**
     * Static and only ever incremented or zeroed for the log strings built when timers are created
     * or cancelled.
     */
    static int timerCounter = 0;  //定时器数目

    ProgressHelper dialog;             //进度条，对话框

    /**
     * The state values say what a pending stop leads to; only restartState is acted on when event
     * 80 arrives, and the others just keep a restart from happening.
     */
    final int channelSetState = 0x41; ///通道设置
    final int thresholdSetState = 0x42; ///阈值设置
    final int restartState = 0x43; ///重新启动
    final int exitState = 0x44; ///退出状态

    /**
     * 0 means no stop is pending; the spinner listener starts a test at once only in this state.
     */
    private int state = 0;
    /**
     * Size of slopePoints for the running test; 0 before a test starts, which keeps the tick
     * handler from treating an empty round as complete.
     */
    private int slopeChannelCount = 0;
    /**
     * Time of the last back press that only showed the prompt; a second press within 2000 ms
     * exits.
     */
    private long lastBackPressTime = 0;
    /**
     * Builds new series and a renderer on every call, so no earlier test's points survive. The
     * three series are added in the same order as the types array "Line", "Bar", "Bar", which is
     * what ties each series to its chart type and renderer. Panning is limited to x from 0 to maxX
     * whatever minX is. With maxY 140 the last count argument passed is (int)(140 / 10 + 1) = 15.
     */
    private void setupChart(double minX, double maxX, double minY, double maxY) {
        slopeSeries = new XYSeries("斜率线");
        chartDataset = new XYMultipleSeriesDataset();
        chartDataset.addSeries(slopeSeries);
        chartRenderer = ChartBuilder.createPointRenderer(new int[]{0xFFFFFF00},
                new PointStyle[]{PointStyle.CIRCLE}, true, 2);

        tvSeries = new XYSeries("TV");
        chartRenderer.setBarSpacing(1);
        tvRenderer = new XYSeriesRenderer();
        tvRenderer.setColor(Color.argb(200, 0, 210, 250));
        tvRenderer.setDisplayChartValues(true);
        tvRenderer.setChartValuesTextSize(0f);
        chartDataset.addSeries(tvSeries);
        chartRenderer.addSeriesRenderer(tvRenderer);

        szSeries = new XYSeries("SZ");
        chartRenderer.setBarSpacing(1);
        szRenderer = new XYSeriesRenderer();
        szRenderer.setColor(Color.argb(200, 250, 0, 0));
        szRenderer.setDisplayChartValues(true);
        szRenderer.setChartValuesTextSize(0f);
        chartDataset.addSeries(szSeries);
        chartRenderer.addSeriesRenderer(szRenderer);
        String[] types = new String[]{"Line", "Bar", "Bar"};
        chartRenderer.setPanLimits(new double[]{0, maxX, minY, maxY});
        chartRenderer.setClickEnabled(true);
        chartRenderer.setSelectableBuffer(20);
        chartView = ChartFactory.getCombinedXYChartView(this,chartDataset,chartRenderer,types);
        ChartBuilder.setupRenderer(
                chartRenderer,
                "Slope",
                "MHz",
                "dBuV",
                minX,
                maxX,
                minY,
                maxY,
                Color.WHITE,
                Color.WHITE,
                true,
                Color.WHITE,
                10,
                (int) (maxY / 10 + 1),
                0f  // 标题字体大小
        );


        // Clearing the container first keeps repeated startTest calls from stacking one chart view
        // under another.
        chartContainer.removeAllViews();
        chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));   ///峰峰线容器

    }

    /**
     * 重置电平值，用于界面显示刷新
     */
    private void resetLevelTexts() {
        // slopeFlagText is not touched here; drawCurve blanks it while slope still holds the reset
        // value 10000.
        channelNo1Text.setText("-");
        level1Text.setText("-");
        channelNo2Text.setText("-");
        level2Text.setText("-");
        channelNo3Text.setText("-");
        level3Text.setText("-");
        channelNo4Text.setText("-");
        level4Text.setText("-");
        channelNo5Text.setText("-");
        level5Text.setText("-");
        channelNo6Text.setText("-");
        level6Text.setText("-");
        channelNo7Text.setText("-");
        level7Text.setText("-");
        channelNo8Text.setText("-");
        level8Text.setText("-");
        channelNo9Text.setText("-");
        level9Text.setText("-");
        channelNo10Text.setText("-");
        level10Text.setText("-");
        channelNo11Text.setText("-");
        level11Text.setText("-");
        channelNo12Text.setText("-");
        level12Text.setText("-");
        slopeValueText.setText("-");
    }

    /**
     * 关联控件ID
     */
    private void bindViews() {

        channelSelectButton = (Button) findViewById(R.id.button_channelselect);
        thresholdSetButton = (Button) findViewById(R.id.button_thresholdset);
        saveButton = (Button) findViewById(R.id.button_save);
        channelSpinner = (Spinner) findViewById(R.id.spinner_channelTable);
        channelNo1Text = (TextView) findViewById(R.id.text_channelno1);
        level1Text = (TextView) findViewById(R.id.text_level1);
        channelNo2Text = (TextView) findViewById(R.id.text_channelno2);
        level2Text = (TextView) findViewById(R.id.text_level2);
        channelNo3Text = (TextView) findViewById(R.id.text_channelno3);
        level3Text = (TextView) findViewById(R.id.text_level3);
        channelNo4Text = (TextView) findViewById(R.id.text_channelno4);
        level4Text = (TextView) findViewById(R.id.text_level4);
        channelNo5Text = (TextView) findViewById(R.id.text_channelno5);
        level5Text = (TextView) findViewById(R.id.text_level5);
        channelNo6Text = (TextView) findViewById(R.id.text_channelno6);
        level6Text = (TextView) findViewById(R.id.text_level6);
        channelNo7Text = (TextView) findViewById(R.id.text_channelno7);
        level7Text = (TextView) findViewById(R.id.text_level7);
        channelNo8Text = (TextView) findViewById(R.id.text_channelno8);
        level8Text = (TextView) findViewById(R.id.text_level8);
        channelNo9Text = (TextView) findViewById(R.id.text_channelno9);
        level9Text = (TextView) findViewById(R.id.text_level9);
        channelNo10Text = (TextView) findViewById(R.id.text_channelno10);
        level10Text = (TextView) findViewById(R.id.text_level10);
        channelNo11Text = (TextView) findViewById(R.id.text_channelno11);
        level11Text = (TextView) findViewById(R.id.text_level11);
        channelNo12Text = (TextView) findViewById(R.id.text_channelno12);
        level12Text = (TextView) findViewById(R.id.text_level12);
        slopeValueText = (TextView) findViewById(R.id.text_slopevalue);
        slopeFlagText = (TextView) findViewById(R.id.text_slopeflag);

        // The activity is both the context and the callback, so every meter event arrives in
        // onEvent.
        meter = new SlopeLogic(this, this);
        chartContainer = (LinearLayout) findViewById(R.id.slope_char);
    }

    /**
     * 绘制曲线，更新电平值显示
     */
    private void drawCurve() {
        ///receivedCount 每次加1，直到已收到的记录数
        if (receivedCount < levelRecords.size()) {
            // Because this advances by at most one per call, a batch of many records is shown one
            // bar per timer tick rather than all at once.
            ++receivedCount;
        }

        // The series are taken out of the dataset while being rebuilt and re-added further down in
        // the same order, so their positions still match the renderers.
        chartDataset.removeSeries(slopeSeries);
        chartDataset.removeSeries(tvSeries);
        chartDataset.removeSeries(szSeries);
        slopeSeries.clear();

        tvSeries.clear();
        szSeries.clear();
        firstX = 1;
        // Index 0 is the current round's first channel, since the handler removes each completed
        // round from the front of levelRecords.
        firstLevel = (Double) levelRecords.get(0).get("level");
        double tvdata = 0.0;
        double szdata = 0.0;
        double xnow = 0;
            // Channel i goes at x = i + 1; the series that does not match its channeltype gets 0
            // there, so each x shows a single visible bar.
            for (int i = 0; i < receivedCount; ++i) {    ///一个通道的 TV SZ
                xnow = i + 1;
                if ((Integer) levelRecords.get(i).get("channeltype") == 1) {
                    szdata = (Double) levelRecords.get(i).get("level");
                    tvdata = 0;
                } else {
                    szdata = 0;
                    tvdata = (Double) levelRecords.get(i).get("level");
                }
                szSeries.add(xnow, szdata);
                tvSeries.add(xnow, tvdata);
            }
        double xx = xnow;
        double xxtv = xnow;
        // Sliding window: the oldest record is dropped and the newest appended, so the first n -
        // receivedCount entries are the previous round's values for the positions still to come.
        // With n = 4 and window [a1,a2,a3,a4], the first new record b1 gives [a2,a3,a4,b1], and m
        // = 0..2 draws a2, a3, a4 at x = 2, 3, 4.
        if (cycleFull && cycleRecords.size() > 0) {
            cycleRecords.remove(0);
            cycleRecords.add(levelRecords.get(receivedCount - 1));
            for (int m = 0; m < slopeChannelCount - receivedCount; m++) {
                xx++;
                xxtv++;
                if ((Integer) cycleRecords.get(m).get("channeltype") == 1) {
                    szdata = (Double) cycleRecords.get(m).get("level");
                    tvdata = 0;
                } else {
                    szdata = 0;
                    tvdata = (Double) cycleRecords.get(m).get("level");
                }
                szSeries.add(xxtv, szdata);
                tvSeries.add(xx, tvdata);
                    String log = "下标+++++++++++++++++" + m + "*******" + xx;
            }
        }
        // lastLevel changes only when a round completes; during the next round it keeps the
        // previous round's last level, while firstLevel already comes from the new round.
        if (receivedCount == slopeChannelCount) {  ///本轮最后一个通道
            lastLevel = (Double) levelRecords.get(slopeChannelCount - 1)
                    .get("level");
        }
        ///第一次扫描完成后，每置换一个新点，显示一次斜率线
        if (cycleFull) {
            // The line always spans x = 1 to x = n, from the first to the last test channel.
            lastX = slopeChannelCount;
            slopeSeries.add(firstX, firstLevel);
            slopeSeries.add(lastX, lastLevel);
        }

        chartDataset.addSeries(slopeSeries);
        chartDataset.addSeries(tvSeries);
        chartDataset.addSeries(szSeries);
        // invalidate makes the already attached chart view redraw with the rebuilt series.
        chartView.invalidate();
        ///计算斜率
        if (cycleFull) {
            // Computed only after a full round, because before that lastLevel has not been set
            // from a completed round.
            slope = meter.roundedDifference(firstLevel, lastLevel);
        }

        /// 填充电平显示
        switch (receivedCount) {

            case 12:
                level12Text.setText(levelRecords.get(11).get("level") + " dBuV");

            case 11:
                level11Text.setText(levelRecords.get(10).get("level") + " dBuV");

            case 10:
                level10Text.setText(levelRecords.get(9).get("level") + " dBuV");
            case 9:
                level9Text.setText(levelRecords.get(8).get("level") + " dBuV");
            case 8:
                level8Text.setText(levelRecords.get(7).get("level") + " dBuV");
            case 7:
                level7Text.setText(levelRecords.get(6).get("level") + " dBuV");
            case 6:
                level6Text.setText(levelRecords.get(5).get("level") + " dBuV");
            case 5:
                level5Text.setText(levelRecords.get(4).get("level") + " dBuV");
            case 4:
                level4Text.setText(levelRecords.get(3).get("level") + " dBuV");
            case 3:
                level3Text.setText(levelRecords.get(2).get("level") + " dBuV");

            case 2:
                level2Text.setText(levelRecords.get(1).get("level") + " dBuV");
            case 1:
                level1Text.setText(levelRecords.get(0).get("level") + " dBuV");

                break;
            default:
                break;
        }
        String isOK = "";
        // 10000 is the value set on every reset, so while it holds no slope has been computed yet
        // and only an empty flag is shown.
        if (slope != 10000) {
            slopeValueText.setText(slope + " dB");
            // For example, with maxSlope 8 a slope of 9.5 shows "×" and a slope of 8 shows "√",
            // since only a strictly larger value fails.
            isOK = (slope > AppConfig.maxSlope)?"×":"√";
            slopeFlagText.setText(isOK);
        }
        else
            slopeFlagText.setText(isOK);
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        // Meter events are repackaged as a Message so that chart and text updates run in
        // messageHandler instead of in the caller.
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
        // Any event marks the test as running; handler case 80 is what clears the flag again.
        testRunning = true;
    }

    public void loadSettings() {

        // The thresholds go into static AppConfig fields that drawCurve reads; a stored value that
        // is not a number makes Double.parseDouble throw.
        AppConfig.minImage = Double.parseDouble(AppConfig
                .loadPreference(this, AppConfig.minImageKey));       ///镜像频率电平最小值
        AppConfig.maxImage = Double.parseDouble(AppConfig
                .loadPreference(this, AppConfig.maxImageKey));       ///镜像频率电平最大值
        // These thresholds are fixed here and are not read from preferences.
        AppConfig.minVa = 6.0;    ///pa镜像频率差门限值
        AppConfig.maxVa = 20; ////非法通道的镜像频率差门限值
        AppConfig.minPower = Double.parseDouble(AppConfig
                .loadPreference(this, AppConfig.minPowerKey));        ///频率电平和功率电平最小值
        AppConfig.maxPower = Double.parseDouble(AppConfig
                .loadPreference(this, AppConfig.maxPowerKey));        ///频率电平和功率电平最大值
        AppConfig.maxSlope = Double.parseDouble(AppConfig
                .loadPreference(this, AppConfig.maxSlopeKey));       ///斜率门限值
        AppConfig.maxPingtandu= 3;  ///斜率门限差
        AppConfig.minMer = 20;  ///斜率门限带内
        AppConfig.maxBer= 0.00001;  ///信号质量
        AppConfig.maxLinPinCha = 1; ///镜像通道号范围
    }

    ////选择通道的动作
    AdapterView.OnItemSelectedListener channelSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int i, long l) {
            // The timer is cancelled first so that no tick runs drawCurve against counters that
            // are being reset.
            if (refreshTimer != null) {
                String log = "删除了计时器"+ (timerCounter - 1);
                ++timerCounter;
                refreshTimer.cancel();
                refreshTimer = null;
            }
             if(testRunning)
             {
                 // A running test must stop before a new one starts; restartState makes handler
                 // case 80 call startTest once the meter confirms the stop.
                 meter.sendStop();             ///停止测试
                 state = restartState;
             }
                 // The counters and the slope sentinel are reset here, so drawCurve stays silent
                 // until the new test starts posting ticks.
                 cycleFull = false;

                 receivedCount = 0;    ////测试新的参数前一定要将相关信息置为0
                 slopeChannelCount = 0;
                 slope = 10000;
                 loadSettings();
            selectedChannelIndex = adapterView.getSelectedItemPosition();
            // Only when no stop is pending does the test start at once; otherwise event 80 starts
            // it later.
            if (state == 0)
                startTest();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private int selectedChannelIndex = 0;

    ///开始测试
    public void startTest() {
        // Clears any pending stop purpose, so a later event 80 does not restart this test again.
        state = 0;

        // The saved position is read back in onResume to restore the spinner selection.
        AppConfig.savePreference(this, "Level_User_ChannelTableNo",
                "" + selectedChannelIndex);
        int levelChoice = channelList.get(selectedChannelIndex)
                .getLevel();
        if (slopePoints.size() != 0) {
            slopePoints.clear();
        }
        // Records of the previous test are dropped so drawCurve's index 0 belongs to the new test.
        if (levelRecords != null)
            levelRecords.clear();
        if(cycleRecords != null)
            cycleRecords.clear();
        slopePoints = meter.listInvalidSloperChannels(levelChoice);
        slopeChannelCount = slopePoints.size();

        // x runs from 0 to n + 1, leaving a margin of one unit on each side of the bars at 1
        // through n; levels are shown from 0 to 140.
        setupChart(0, slopeChannelCount + 1, 0.0, 140);
        resetLevelTexts();
        // Falls through like the level rows in drawCurve: rows n down to 1 get the channel
        // numbers, and counts above 12 show none.
        switch (slopeChannelCount) {   ///显示通道序号

            case 12:
                channelNo12Text.setText(slopePoints.get(11).getState() + "");

            case 11:
                channelNo11Text.setText(slopePoints.get(10).getState() + "");

            case 10:
                channelNo10Text.setText(slopePoints.get(9).getState() + "");
            case 9:
                channelNo9Text.setText(slopePoints.get(8).getState() + "");
            case 8:
                channelNo8Text.setText(slopePoints.get(7).getState() + "");
            case 7:
                channelNo7Text.setText(slopePoints.get(6).getState() + "");
            case 6:
                channelNo6Text.setText(slopePoints.get(5).getState() + "");
            case 5:
                channelNo5Text.setText(slopePoints.get(4).getState() + "");
            case 4:
                channelNo4Text.setText(slopePoints.get(3).getState() + "");
            case 3:
                channelNo3Text.setText(slopePoints.get(2).getState() + "");

            case 2:
                channelNo2Text.setText(slopePoints.get(1).getState() + "");
            case 1:
                channelNo1Text.setText(slopePoints.get(0).getState() + "");

                break;
            default:
                break;
        }
        testRunning = false;
        // With fewer than four points only a prompt is shown; nothing is sent and no timer starts,
        // so the chart stays empty.
        if (slopeChannelCount < 4) {
            Toast.makeText(this, R.string.slopSetPrompt, Toast.LENGTH_SHORT).show();
        } else {
            meter.sendSamples(slopePoints);
            refreshTimer = new Timer();
            String log = "新建了一个计时器"+ timerCounter;
            ++timerCounter;
            TimerTask refreshTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // 通知界面刷新曲线
                    Message msg = new Message();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);

                }
            };
            // The TimerTask runs on the timer's own thread, so it only posts what = 0 and leaves
            // the drawing to messageHandler; the first tick comes after 500 ms.
            refreshTimer.schedule(refreshTimerTask, 500, 500);
        }

    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<Map<String, Object>> measurements = new ArrayList<Map<String, Object>>();
            switch (msg.what) {
                case 0x00:

                    // A round is complete when every test channel has been drawn; the check on
                    // slopeChannelCount keeps 0 == 0 from counting as a completed round before a
                    // test starts.
                    if (receivedCount == slopeChannelCount && slopeChannelCount > 0) {    //记录第一个循环
                        // Only the first round is copied; after that drawCurve keeps the window
                        // current one record at a time.
                        if (cycleFull == false) {
                            for (int i = 0; i < receivedCount; i++) {
                                cycleRecords.add(levelRecords.get(i));
                            }
                        }
                        receivedCount = 0;
                        cycleFull = true;
                        // Removing exactly n records from the front makes the next round start at
                        // index 0. Because receivedCount never exceeds the list size, at least n
                        // records are present here.
                        for (int i = 0; i < slopeChannelCount; i++)///移除一轮通道记录，以便进行下次读取
                            levelRecords.remove(0);
                    }
                    if (levelRecords != null) {
                        int roughSize = levelRecords.size();
                        // drawCurve runs only when a received record is still waiting to be shown;
                        // otherwise the tick changes nothing.
                        if (roughSize > 0 && receivedCount < roughSize)
                            drawCurve();
                    }

                    break;
                case 10:
                    @SuppressWarnings("unchecked")
                    ArrayList<Map<String, Object>> levels = (ArrayList<Map<String, Object>>) msg.obj;
                    int total = levels.size();
                    for (int i = 0; i < total; i++)
                        levelRecords.add(levels.get(i));
                    break;
                case 80:
                    // The meter has finished stopping; the exit thread in onKeyDown waits for this
                    // flag to go false.
                    testRunning = false;
                    if (state == restartState)     ///重新启动
                        startTest();
                    break;
                default:
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(getString(R.string.slopeTest));
        setContentView(R.layout.meter_xielvtest);
        bindViews();
        channelList = new ArrayList<ProbeConfig>();
        channelNames = new ArrayList<String>();
        slopePoints = new ArrayList<ReportRecord>();
        cycleRecords = new ArrayList<>();    //  囤放第一个通道循环的所有数据
        levelRecords = new ArrayList<Map<String, Object>>();
        channelSelectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before leaving for the channel set screen a running test is stopped;
                        // channelSetState keeps event 80 from restarting it, and onResume sets
                        // state back to 0 on return.
                        if(testRunning)
                        {
                            meter.sendStop();
                            state = channelSetState;
                        }
                        Intent intent = new Intent();
                        intent.setClass(XielvActivity.this,
                                XielvChannelsetActivity.class);
                        startActivity(intent);
                    }
                });

        thresholdSetButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            // The threshold screen is handled the same way; thresholds it changes
                            // are read again by loadSettings in onResume.
                            if(testRunning)
                            {
                                meter.sendStop();
                                state = thresholdSetState;

                            }
                        Intent intent = new Intent();
                        intent.setClass(XielvActivity.this,
                                ThresholdSetActivity.class);
                        startActivity(intent);
                    }
                });



        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            ////暂缺//
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first so no tick reaches the handler after the meter connection
        // has been released.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (meter != null) {
            meter.releaseConnection();
            meter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            // The first press, or one more than 2000 ms after the last, only shows the prompt and
            // records the time.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.idPressAgainToExit),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // On the second press the timer is stopped and the meter told to stop before the
                // screen waits to close.
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                meter.sendStop();
                state = exitState;
                dialog.showProgress(XielvActivity.this,
                        getString(R.string.idPrompt),
                        getString(R.string.endcurrentTestnow), true, false,
                        false);
                Thread exitThread = new Thread() {
                    int seconds = 0;

                    @Override
                    public void run() {
                        try {
                            // Polls once a second: it finishes as soon as event 80 has cleared
                            // testRunning; otherwise, on the eleventh tick, when seconds exceeds
                            // 10, it calls reconnect on the meter and finishes anyway.
                            while (true) {
                                this.sleep(1000);
                                seconds++;
                                if (seconds > 10) {
                                    meter.reconnect();
                                    dialog.dismissProgress();
                                    XielvActivity.this.finish();
                                    break;
                                }
                                if (testRunning == false) {
                                    dialog.dismissProgress();
                                    XielvActivity.this.finish();
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                exitThread.start();
            }

            // Every key event returns true, so back and all other keys are consumed here and none
            // reach the default handling.
            return true;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running test is stopped when the screen leaves the foreground; onResume then resets
        // everything and a new test starts from the spinner.
        if(testRunning)
            meter.sendStop();

    }


    @Override
    protected void onResume() {
        // A new ProgressHelper is made on each resume; onKeyDown uses it for the exit dialog.
        dialog = new ProgressHelper(this);
        // The meter created in bindViews is replaced by a new SlopeLogic with the same context and
        // callback.
        if (meter != null) {
            meter = null;
            meter = new SlopeLogic(this, this);
        }
        state = 0;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // The same resets as in the spinner listener, plus testRunning, since any test was stopped
        // in onPause.
        timerCounter = 0;
        cycleFull = false;
        receivedCount = 0;    ////测试新的参数前一定要将相关信息置为0
        slopeChannelCount = 0;
        testRunning = false;
        if (channelList != null)
            channelList.clear();
        if (channelNames != null)
            channelNames.clear();
        if (slopePoints != null)
            slopePoints.clear();
        if (levelRecords != null)
            levelRecords.clear();
        if(cycleRecords != null)
            cycleRecords.clear();

        slope = 10000;
        loadSettings();                     ////阈值的设置
        // The channel tables come from the new meter, and their titles fill the spinner in the
        // same order.
        channelList = meter.listCustomChannelTables();  ///得到频率通道表
        for (int i = 0; i < channelList.size(); i++) {
            channelNames.add(channelList.get(i).getTitle());
        }
        channelAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, channelNames);
        channelAdapter
                .setDropDownViewResource(android.R.layout.select_dialog_item);
        channelSpinner.setAdapter(channelAdapter);
        // Tests are started by this listener when the spinner reports a selection, not directly
        // from onResume.
        channelSpinner.setOnItemSelectedListener(channelSelectedListener);
        String tableNo = AppConfig.loadPreference(this,
                "Level_User_ChannelTableNo");    ///得到选中项的序号
        // A stored position, written by startTest, restores the last chosen table; when nothing is
        // stored the spinner keeps its default selection.
        if (!tableNo.equals(""))
            channelSpinner.setSelection(Integer.parseInt(tableNo), true);

        super.onResume();
    }
}
