/*
 * Drives a six-tab signal test screen. A channel table and channel, or a typed frequency, decides
 * what LevelLogic measures: each start sets selectedFrequency and queues a request. Results come
 * back through onEvent, which posts them to uiHandler on the main thread. uiHandler dispatches by
 * message code, shows only rows within 0.0099 of selectedFrequency, judges them against AppConfig
 * thresholds, and updates labels and achartengine charts. Constellation points take two hops: 6002
 * messages fill scatterBuffer, a Timer moves whole frames into pendingScatterPoints through
 * pushScatterPoints, and MSG_SCATTER_UPDATE draws them, with the activity's monitor held whenever
 * either buffer is filled or drained. onResume creates the controller, thresholds, adapters and
 * listeners, and onPause releases and clears them, so each resume starts from fresh lists.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.fsm.autotest.LevelLogic;
import com.ralvivan.function.fsm.autotest.MovingAverage;
import com.ralvivan.function.fsm.model.GeoPoint;
import com.ralvivan.function.fsm.model.ProbeConfig;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.ChartBuilder;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ProgressHelper;
import com.ralvivan.watermelon.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
 * 电平-星座-Qam
 */
public class QamLevelTestActivity extends FmsBaseActivity implements EventCallback {
    private static String TAG = "QamLevelTestActivity";
    /**
     * Indices follow the order in which onCreate adds the six tabs. Even values are the
     * channel-based tabs and odd values the frequency-based tabs. The switch button pairs each
     * even tab with the odd one after it, e.g. TAB_CHANNEL_STAR (2) with TAB_FREQ_STAR (3).
     */
    public static final int TAB_CHANNEL_LEVEL = 0;      // 通道电平
    public static final int TAB_FREQ_LEVEL = 1;         // 频率电平
    public static final int TAB_CHANNEL_STAR = 2;       // 数字通道星座图
    public static final int TAB_FREQ_STAR = 3;          // 频率星座图
    public static final int TAB_CHANNEL_QAM = 4;        // 数字通道 QAM
    public static final int TAB_FREQ_QAM = 5;           // 频率 QAM
    /**
     * Message code that pushScatterPoints posts from the timer thread. uiHandler then calls
     * updateScatterSeries on the main thread, where the chart view may be touched.
     */
    private static final int MSG_SCATTER_UPDATE = 55;
    /**
     * Static, so it outlives this instance within the process. It holds the getLevel value of a
     * ProbeConfig, not a spinner position; findChannelIndex converts it back into a position in
     * the table list of a given tab.
     */
    private static int currentTableId;
    /**
     * Static channel id taken from ReportRecord.getState and also saved as Current_channelId. Tab
     * changes look it up as its decimal string among the valid channel names, e.g. id 12 is
     * searched for as "12".
     */
    private static int currentChannelId;

    private String logTag = "QamLevelTestActivity";
    /**
     * Set when the second back press starts shutdown. onPause reads it and then skips resetState,
     * leaving the stop already requested by onKeyDown to finish.
     */
    boolean exiting = false;
    /**
     * Time in milliseconds of the back press that showed the exit toast; a second press less than
     * 2000 ms later begins shutdown.
     */
    private long lastBackPressTime = 0;
    private TabHost tabHost;
    /**
     * Set true when a measurement is started from the pause button or a frequency step button, and
     * false when paused or when the tab changes.
     */
    public boolean measuring;
    Button channelEditButton;//通道编辑
    Button pauseButton;//触发停止/启动
    Button thresholdButton;//阀值设置
    Button saveButton;//保存
    Button switchButton;//切换
    /**
     * Tab index kept in step with the TabHost by onTabChanged. The switch button reads it to pick
     * the paired tab before calling setCurrentTab.
     */
    private int currentTabIndex = 0;            // 当前索引值
    /**
     * Created in onResume, then released and set to null in onPause and onDestroy, so it exists
     * only between those calls.
     */
    private LevelLogic measurementController;
    ProgressHelper dialogHelper;
    private LinearLayout levelChartContainer; // 通道电平图片容器
    private XYMultipleSeriesDataset levelDataset;
    private XYMultipleSeriesRenderer levelRenderer;
    private XYSeries thresholdSeries; // 阀值线
    private XYSeries levelSeries; // 电平
    private GraphicalView levelChartView;
    /**
     * Tab 1 lists. Positions in validChannels1 and validChannelNames1 line up one to one.
     * validChannelNames1 backs channelAdapter1, so the table listener empties it in place instead
     * of replacing it.
     */
    private List<ProbeConfig> channelTables1;
    private List<String> tableNames1;
    private List<ReportRecord> channelsOfTable1;                   //所有频道
    private List<ReportRecord> validChannels1;              //有效的频道
    private List<String> validChannelNames1;
    private ArrayAdapter<String> channelTableAdapter1;
    private ArrayAdapter<String> channelAdapter1;
    /**
     * Highest level seen at selectedFrequency in code 32 results. It goes back to 0 whenever a
     * frequency-level measurement restarts or a row for another frequency arrives.
     */
    private double peakLevel = 0; // 频率电平的顶点功率
    private TextView labelFreq; // 频率
    private TextView labelCarrierLevel; // 载波电平
    private TextView labelTvLevel; // TV电平
    private TextView labelCarrierNoise;// 载噪比;信噪比
    private TextView labelRadioLevel; // 广播电平
    private TextView labelTvRadioBi; // 电视调频比
    private TextView labelChannelQuality; // 信道质量
    private TextView freqValue; // 频率
    private TextView carrierLevelValue; // 载波电平
    private TextView tvLevelValue; // TV电平
    private TextView carrierNoiseValue; // 载噪比
    private TextView radioLevelValue; // 广播电平
    private TextView tvRadioBiValue; // 电视调频比
    private TextView channelQualityValue; // 信道质量
    private Spinner channelTableSpinner1; // 通道列表
    private Spinner channelSpinner1; // 频道
    private Button prevChannelButton1; // 前一个频道
    private Button nextChannelButton1;// 后一个频道
    /**
     * Visibility given to tab indices 0, 2 and 4; oddTabVisibility below goes to indices 1, 3 and
     * 5. The switch button swaps the two, so one group of three tabs is shown at a time.
     */
    private int evenTabVisibility = View.VISIBLE;           // 偶数页签
    private int oddTabVisibility = View.GONE;                 // 奇数页签
    private final int goneVisibilityInit = View.GONE;
    private final int visibleVisibilityInit = View.VISIBLE;
    private LinearLayout freqLevelChartContainer; // 频率电平图片容器
    private Spinner freqStepSpinner2; // 设置步进
    private ArrayAdapter<String> freqStepAdapter2;
    private EditText freqEdit2; // 设置频率
    private Button prevFreqButton2; // 频率-
    private Button nextFreqButton2; // 频率+
    private TextView levelValue2; // 实时功率
    private TextView topLevelValue2; // 顶点功率
    private LinearLayout qamChartContainer; // 星座图图片容器
    private Spinner channelTableSpinner3; // Tab3 通道列表
    private Spinner channelSpinner3; // Tab3 频道
    private Button prevChannelButton3; // Tab3 前一个频道
    private Button nextChannelButton3; // Tab3 后一个频道
    private TextView centerFreqValue3; // Tab3 中心频率
    private TextView powerValue3; // Tab3 信号功率
    private TextView powerStatus3; // Tab3 信号功率是否合理
    private TextView channelWidthValue3; // Tab3 带宽
    private TextView modulationValue3; // Tab3 调制模式
    private TextView merValue3; // Tab3 MER
    private TextView merStatus3; // Tab3 MER是否合理
    private TextView symbolRateValue3; // Tab3 符号速率
    private TextView berValue3; // Tab3 BER
    private TextView berStatus3; // Tab3 BER是否合理
    private TextView channelQualityStatus3; // Tab3 信道质量
    private ArrayAdapter<String> channelTableAdapter3;
    private ArrayAdapter<String> channelAdapter3;
    private List<ProbeConfig> channelTables3;
    private List<String> tableNames3;
    private List<ReportRecord> channelsOfTable3;
    private List<ReportRecord> validChannels3;
    private List<String> validChannelNames3;
    private LinearLayout freqQamChartContainer; // 频率星座图图片容器
    private Spinner freqSpinner4; // Tab4 频率选择
    private ArrayAdapter<String> freqStepAdapter4;
    private EditText freqEdit4; // Tab4 设置频率
    private Button prevFreqButton4; // Tab4 频率-
    private Button nextFreqButton4; // Tab4 频率+
    private TextView centerFreqValue4; // Tab4 中心频率
    private TextView powerValue4; // Tab4 信号功率
    private TextView powerStatus4; // Tab4 信号功率是否合理
    private TextView channelWidthValue4; // Tab4 带宽
    private TextView modulationValue4; // Tab4 调制模式
    private TextView merValue4; // Tab4 MER
    private TextView merStatus4; // Tab4 MER是否合理
    private TextView symbolRateValue4; // Tab4 符号速率
    private TextView berValue4; // Tab4 BER
    private TextView berStatus4; // Tab4 BER是否合理
    /**
     * True from onResume until the first tab 1 table selection, which then restores the saved
     * channel. onTabChanged reselects the saved channel itself only once this is false.
     */
    private boolean channelTab1Initialized = true;
    private XYSeries scatterSeries; // 散点图
    /**
     * Tab 5 counterpart of channelTab1Initialized.
     */
    private boolean channelTab5Initialized = true;
    /**
     * Dataset holding only scatterSeries; updateScatterSeries removes and re-adds the series
     * around each change.
     */
    private XYMultipleSeriesDataset scatterDataset;    //画星座图的数据
    /**
     * Tab 3 counterpart of channelTab1Initialized.
     */
    private boolean channelTab3Initialized = true;
    private XYMultipleSeriesRenderer scatterRenderer;
    private GraphicalView scatterChartView;
    /**
     * Points added since the constellation was last reset. pushScatterPoints wipes the series once
     * this passes 2560. Callers set it to 0 before setupScatterChart to mark a fresh chart.
     */
    private int scatterPointCount;
    /**
     * Width of the "shuzi" channel chosen on tab 1. Together with shuziSymbolRate and
     * modulationMode it is redisplayed by code 31 results next to each measured power.
     */
    private double shuziChannelWidth; // 数字通道带宽
    /**
     * Centre frequency of the last row in the latest 6001 result. 6002 points are buffered only
     * while it is within 0.0099 of selectedFrequency.
     */
    private double lastChannelFreq;
    private double shuziSymbolRate;
    /**
     * Frequency that every result handler compares rows against, with a tolerance of 0.0099: a row
     * at 474.005 matches 474.0, while a row at 474.02 does not. Each start of a measurement sets
     * it.
     */
    private double selectedFrequency;                                 //选择的中心频率
    private String modulationMode;  //调制模式
    private Spinner channelTableSpinner5; // Tab5 通道列表
    private Spinner channelSpinner5; // Tab5 频道
    private Button prevChannelButton5; // Tab5 前一个频道
    private Button nextChannelButton5; // Tab5 后一个频道
    private TextView centerFreqValue5;
    private TextView powerValue5;
    private TextView powerStatus5;
    private TextView channelWidthValue5;
    private TextView fltValue5;
    private TextView fltStatus5;
    private TextView modulationValue5;
    private TextView merValue5;
    private TextView merStatus5;
    private TextView symbolRateValue5;
    private TextView berValue5;
    private TextView berStatus5;
    private TextView channelQualityStatus5;
    private ArrayAdapter<String> channelTableAdapter5;
    private ArrayAdapter<String> channelAdapter5;
    private List<ProbeConfig> channelTables5;
    private List<String> tableNames5;
    private List<ReportRecord> channelsOfTable5;
    private List<ReportRecord> validChannels5;
    private List<String> validChannelNames5;
    private Spinner freqSpinner6; // Tab6 频率选择
    private EditText freqEdit6; // Tab6 设置频率
    private Button prevFreqButton6; // Tab6 频率-
    private Button nextFreqButton6; // Tab6 频率+
    private TextView centerFreqValue6; // Tab6 中心频率
    private TextView powerValue6; // Tab6 信号功率
    private TextView powerStatus6; // Tab6 信号功率是否合理
    private TextView channelWidthValue6; // Tab6 带宽
    private TextView fltValue6;
    private TextView fltStatus6;
    private TextView modulationValue6; // Tab6 调制模式
    private TextView merValue6; // Tab6 MER
    private TextView merStatus6; // Tab6 MER是否合理
    private TextView symbolRateValue6; // Tab6 符号速率
    private TextView berValue6; // Tab6 BER
    private TextView berStatus6; // Tab6 BER是否合理
    private ArrayAdapter<String> freqStepAdapter6;
    private Context appContext;
    /**
     * Step in MHz used by the frequency minus and plus buttons on tabs 2, 4 and 6.
     * freqStepListener sets it from the position of whichever step spinner changed.
     */
    private double frequencyStep;
    /**
     * Created only for modulations whose name contains "QAM". stopTimerAndClear cancels it and
     * sets it to null, since a cancelled Timer cannot take new tasks.
     */
    private Timer refreshTimer; // 星座图刷新定时器
    /**
     * X position of the threshold bar. setupLevelChart sets it to the chart's left edge and
     * updateLevelSeries reuses it, so the bar sits at the left of the plotted range.
     */
    private double plotX;
    /**
     * Smooths the power and MER of 6001 results through averageA and averageB.
     * resetChannelStarLabels resets it when a new tab 3 channel starts, so samples from the old
     * channel are not mixed with the new one.
     */
    MovingAverage signalCorrector = new MovingAverage();
    /**
     * Parameters of the selected channel table, copied by applyChannelParams. The frequency star
     * and frequency QAM tabs start their sweeps with these values.
     */
    private double tableChannelWidth; // MHz
    private double tableSymbolRate; // Ms/s
    private String tableModulation;
    /**
     * Parameters of the channel last chosen on tab 3 or tab 5. They are shown on those tabs and by
     * the frequency step buttons of tabs 4 and 6.
     */
    private double selectedChannelWidth; // MHz
    private double selectedSymbolRate;
    private double selectedCenterFreq;
    /**
     * Mean and standard deviation of the chosen "moni" channel. queueRange receives them, and
     * updateLevelSeries uses them as the x positions of the two bars.
     */
    private double moniFrequency;
    private double moniSpan;
    /**
     * Decides the frame size in pushScatterPoints, the 6002 buffer limit, and whether QAM fields
     * are parsed. Frame sizes need the exact names "16QAM", "64QAM" or "256QAM"; the parsing
     * checks only need "QAM" somewhere in the name.
     */
    private String currentModulation = "qpsk";
    /**
     * Cleared whenever a measurement is queued, and set by code 80 or a screen-off broadcast. The
     * exit thread in onKeyDown polls it to learn that the stop has arrived.
     */
    private boolean stopFlag;
    /**
     * Retry gate: while retryPending is true, uiHandler drops three messages, counting them here,
     * then clears both fields and handles the fourth. showMessageDialog sets it. Choosing a table
     * with valid channels, or switching to the odd tab group, clears it.
     */
    int retryCount = 0;
    boolean retryPending = false;

    /**
     * Gives the integer chart centre. For "moni" it is (freqMin + freqSpan) / 2 truncated, e.g.
     * freqMin 100 and freqSpan 8 give 54. Any other tab name returns freq truncated, e.g. 474.25
     * gives 474, which callers widen by 15 on each side.
     */
    private int toFrequencyIndex(String tabName, double freqMin, double freqSpan, double freq) {
        if (tabName.equals("moni")) {
            return (int) ((freqMin + freqSpan) / 2);
        } else {
            return (int) (freq / 1d);
        }
    }

    /**
     * Scales the point in place by 2/1000, e.g. latitude 1500 becomes 3.0, which lies inside the
     * -4..4 axes of setupScatterChart. It then queues the point in pendingScatterPoints and bumps
     * scatterPointCount. Runs under the lock of pushScatterPoints; any exception is printed and
     * that point is skipped.
     */
    private void addScatterPoint(GeoPoint value) {
        try {
            // 坐标缩放后放大2倍
            value.latitude = value.latitude / 1000.0 * 2.0;
            value.longitude = value.longitude / 1000.0 * 2.0;
            pendingScatterPoints.add(value);
            scatterPointCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new combined chart for the level tabs and replaces whatever the target container
     * held. The threshold pair sits at x = freqMin, using min and max from AppConfig for "shuzi"
     * and "moni" and 0..0 for any other name. The level series starts empty and is filled by
     * updateLevelSeries.
     */
    private void setupLevelChart(String tabName, double freqMin, double freqMax,
                                 double carrierLevel, double radioLevel) {

        // 绘制阈值线
        thresholdSeries = new XYSeries("阈值");
        plotX = freqMin;
        // The defaults are the "moni" thresholds; only "shuzi" swaps in the power limits.
        double minV2 = AppConfig.minAnalogLevel;
        double maxV2 = AppConfig.maxAnalogLevel;
        if (tabName.equals("shuzi")) {
            minV2 = AppConfig.minPower;
            maxV2 = AppConfig.maxPower;
            thresholdSeries.add(plotX, minV2);
            thresholdSeries.add(plotX, maxV2);
        } else if (tabName.equals("moni")) {
            thresholdSeries.add(plotX, minV2);
            thresholdSeries.add(plotX, maxV2);
        } else {
            thresholdSeries.add(plotX, 0);
            thresholdSeries.add(plotX, 0);
        }
        levelDataset = new XYMultipleSeriesDataset();
        levelDataset.addSeries(thresholdSeries);
        levelRenderer = ChartBuilder.createPointRenderer(new int[]{Color.YELLOW}, new PointStyle[]
                {PointStyle.CIRCLE}, true, 10);
        levelRenderer.setPanEnabled(false);//禁止拉动曲线
        // Hands ChartBuilder the axis titles MHz and dBuV, x from freqMin to freqMax, and y from 0
        // to 150.
        ChartBuilder.setupRenderer(levelRenderer, " ", "MHz", "dBuV", freqMin, freqMax, 0, 150, Color.WHITE, Color.WHITE, true, Color.WHITE, 20, 10, 0.0f);

        levelSeries = new XYSeries("电平");
        levelRenderer.setBarSpacing(0.3);
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(Color.argb(200, 250, 0, 0));
        // Inserting at index 0 pushes the threshold to index 1, so the types array below draws
        // levels as Bar and the threshold as Line. updateLevelSeries keeps the same order.
        levelDataset.addSeries(0, levelSeries);
        levelRenderer.addSeriesRenderer(0, renderer);
        renderer.setDisplayChartValues(true);
        renderer.setChartValuesTextSize(20f);
        String[] types = new String[]{"Bar", "Line"};   //柱状图
        levelChartView = ChartFactory.getCombinedXYChartView(appContext, levelDataset, levelRenderer, types);
        // The "moni" and "shuzi" names belong to tab 1; every other name draws into the tab 2
        // container.
        if (tabName.equals("moni") || tabName.equals("shuzi")) {
            levelChartContainer.removeAllViews();
            levelChartContainer.addView(levelChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else {
            freqLevelChartContainer.removeAllViews();
            freqLevelChartContainer.addView(levelChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * Scaled points waiting to be drawn. addScatterPoint fills it on the timer thread and
     * updateScatterSeries drains it on the main thread. Starting a star test replaces it together
     * with scatterBuffer.
     */
    ArrayList<GeoPoint> pendingScatterPoints;//离散点

    /**
     * Copies pending points into the live series. The series is taken out of the dataset while it
     * changes and put back afterwards, and the view is invalidated so the chart redraws.
     * synchronized shares the activity lock with pushScatterPoints, so a frame is never copied
     * half-filled. The only caller passes pendingScatterPoints, which is emptied at the end.
     */
    private synchronized void updateScatterSeries(ArrayList<GeoPoint> newPoints) {
        scatterDataset.removeSeries(scatterSeries);
        // A zero count means no point has been added since the last reset, so any leftover points
        // are wiped.
        if (scatterPointCount == 0) {
            scatterSeries.clear();
        }
        GeoPoint point;
        for (int i = 0; i < newPoints.size(); i++) {
            point = newPoints.get(i);
            double x = point.latitude;
            double y = point.longitude;
            scatterSeries.add(x, y);
        }
        scatterDataset.addSeries(scatterSeries);
        scatterChartView.invalidate();
        pendingScatterPoints.clear();
    }

    /**
     * Creates a new empty constellation series, dataset, renderer and view, with both axes fixed
     * at -4..4. The modulation name picks a value passed twice to ChartBuilder.setupRenderer: 8
     * when it contains "64", 16 when it contains "256", otherwise 4 (e.g. "16QAM" gives 4).
     * ModuAllType 2 attaches the view to tab 3's container and 3 to tab 4's; other values attach
     * nothing.
     */
    private void setupScatterChart(int ModuAllType, String modType) {
        int modTypeInt;
        if (modType.contains("64")) {
            modTypeInt = 8;
        } else if (modType.contains("256")) {
            modTypeInt = 16;
        } else {
            modTypeInt = 4;
        }
        // Because this is a new series object, later updateScatterSeries calls draw into this
        // chart and the old chart receives no more points.
        scatterSeries = new XYSeries("星座图");
        scatterDataset = new XYMultipleSeriesDataset();
        scatterDataset.addSeries(scatterSeries);
        scatterRenderer = ChartBuilder.createPointRenderer(new int[]{Color.YELLOW}, new PointStyle[]
                {PointStyle.CIRCLE}, true, 1);
        scatterRenderer.setMargins(new int[]{0, 70, 5, 70});
        scatterRenderer.setMarginsColor(Color.rgb(119, 119, 119));
        scatterRenderer.setPanEnabled(false);//禁止拉动曲线
        ChartBuilder.setupRenderer(scatterRenderer, "Star", "", "", -1 * 4, 1 * 4, -1 * 4, 1 * 4, Color.WHITE, Color.WHITE, true, Color.WHITE, modTypeInt, modTypeInt, 2.0f);
        scatterRenderer.setShowLabels(false);
        String[] types = new String[]{"Scatter"}; //离散曲线
        scatterChartView = ChartFactory.getCombinedXYChartView(appContext, scatterDataset, scatterRenderer, types);
        if (ModuAllType == 2)//数字通道星座图
        {
            qamChartContainer.removeAllViews();
            qamChartContainer.addView(scatterChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        } else if (ModuAllType == 3)//频率星座图
        {
            freqQamChartContainer.removeAllViews();
            freqQamChartContainer.addView(scatterChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * Replaces both series with a single reading. Thresholds are chosen by tab name as in
     * setupLevelChart and placed at plotX. "moni" draws two bars, level at x = freq and
     * secondLevel at x = secondFreq. Other names draw one bar with level rounded to two decimals.
     */
    private void updateLevelSeries(String tabName, double freq, double level, double secondFreq, double secondLevel) {
        levelDataset.removeSeries(thresholdSeries);
        levelDataset.removeSeries(levelSeries);
        thresholdSeries.clear();
        levelSeries.clear();
        double minV;
        double maxV;
        if (tabName.equals("shuzi")) {
            minV = AppConfig.minPower;
            maxV = AppConfig.maxPower;
            thresholdSeries.add(plotX, minV);
        } else if (tabName.equals("moni")) {
            minV = AppConfig.minAnalogLevel;
            maxV = AppConfig.maxAnalogLevel;
            thresholdSeries.add(plotX, minV);
        } else {
            minV = 0;
            maxV = 0;
            thresholdSeries.add(plotX, minV);
        }
        thresholdSeries.add(plotX, maxV);
        levelDataset.addSeries(thresholdSeries);
        // Callers pass moniFrequency and moniSpan as the two x values.
        if (tabName.equals("moni")) {
            levelSeries.add(freq, level);
            levelSeries.add(secondFreq, secondLevel);
        } else {
            // Forcing '.' as the separator gives text that Double.parseDouble can read in any
            // locale, e.g. 45.678 becomes "45.68" and then 45.68.
            DecimalFormat df = new DecimalFormat("##.00");
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(decimalFormatSymbols);
            String d = df.format(level);
            level = Double.parseDouble(d);
            levelSeries.add(freq, level);
        }
        // Re-adding at index 0 keeps the Bar/Line type order from setupLevelChart.
        levelDataset.addSeries(0, levelSeries);
        levelChartView.invalidate();
    }

    /**
     * Starts the tab 1 channel at channelIndex, which must be valid for validChannels1. It saves
     * the id as Current_channelId and reads the record's fields. Depending on getDataType it then
     * starts either a "moni" range measurement or a "shuzi" sweep, each with a chart 30 wide
     * around its centre. An empty list does nothing; other data types only store the fields.
     */
    private void selectTab1Channel(int channelIndex) {
        if (validChannels1.size() > 0) {
            currentChannelId = validChannels1.get(channelIndex).getState();
            AppConfig.savePreference(this, "Current_channelId", currentChannelId + "");
            String channelType = validChannels1.get(channelIndex).getDataType();
            double mean = validChannels1.get(channelIndex).getMean();
            moniFrequency = mean;
            moniSpan = validChannels1.get(channelIndex).getStdDev();
            double peak = validChannels1.get(channelIndex).getPeak();
            shuziChannelWidth = validChannels1.get(channelIndex).getResult();
            modulationMode = validChannels1.get(channelIndex).getUnit();
            shuziSymbolRate = validChannels1.get(channelIndex).getThreshold();
            int modulationType = AppConfig.getRateForModulation(modulationMode);
            if (channelType.equals("moni")) {
                resetLevelLabels();
                freqValue.setText(mean + "MHz");
                // Feeds mean and span to the "moni" branch, e.g. mean 100 and span 8 give centre
                // 54 and a chart from 39 to 69.
                int freqIndex = toFrequencyIndex("moni", mean, moniSpan, 1);
                setupLevelChart("moni", freqIndex - 15, freqIndex + 15, 0, 100);
                stopFlag = false;
                selectedFrequency = mean;
                measurementController.queueRange(mean, moniSpan);
            } else if (channelType.equals("shuzi")) {
                setShuziLabels();
                freqValue.setText(peak + " MHz");
                tvLevelValue.setText(shuziChannelWidth + " MHz");
                radioLevelValue.setText(modulationMode);
                tvRadioBiValue.setText(shuziSymbolRate + " Ms/s");
                // Truncates the peak, e.g. 474.0 gives 474 and a chart from 459 to 489.
                int freqIndex = toFrequencyIndex("shuzi", 1, 1, peak);
                stopFlag = false;
                selectedFrequency = peak;
                // The sweep is queued before the chart exists. Results reach the chart only
                // through uiHandler messages, which run on the main thread after this method
                // returns.
                measurementController.queueSweep(peak, shuziChannelWidth, shuziSymbolRate, modulationType);
                setupLevelChart("shuzi", freqIndex - 15, freqIndex + 15, 0, 100);
            }
        }
    }

    /**
     * Starts the tab 5 channel at channelIndex. Any constellation timer from a star tab is stopped
     * first, since this tab builds no chart. The record's centre, width, modulation and symbol
     * rate are shown and passed to queueNamedSweep, after which 6010 results at that centre fill
     * the value and status labels. An empty list only stops the timer.
     */
    private void selectTab5Channel(int channelIndex) {
        // 停止计时器,清空缓冲区
        stopTimerAndClear();
        if (validChannels5.size() > 0) {
            resetChannelQamLabels();
            currentChannelId = validChannels5.get(channelIndex).getState();
            AppConfig.savePreference(this, "Current_channelId", currentChannelId + "");
            selectedChannelWidth = validChannels5.get(channelIndex).getResult();
            selectedSymbolRate = validChannels5.get(channelIndex).getThreshold();
            currentModulation = validChannels5.get(channelIndex).getUnit();
            selectedCenterFreq = validChannels5.get(channelIndex).getPeak();
            String str = "canshuchannel+++++++++++" + selectedChannelWidth + selectedSymbolRate + currentModulation + channelIndex;
            centerFreqValue5.setText(selectedCenterFreq + " MHz");
            channelWidthValue5.setText(selectedChannelWidth + " MHz");
            modulationValue5.setText(currentModulation);
            symbolRateValue5.setText(selectedSymbolRate + " Ms/s");
            stopFlag = false;
            selectedFrequency = selectedCenterFreq;
            measurementController.queueNamedSweep(currentModulation, selectedChannelWidth, selectedSymbolRate, selectedCenterFreq);
        }
    }

    /**
     * Starts the tab 3 channel at channelIndex with a fresh constellation pipeline. The old timer
     * is stopped, labels and averages are reset and new buffers are created. For QAM names a timer
     * ticks first after 500 ms and then every 1000 ms. queueNamedSweepCal runs at the channel
     * centre and a new star chart is built. An empty list only stops the timer.
     */
    private void selectTab3Channel(int channelIndex) {
        // 停止计时器,清空缓冲区
        stopTimerAndClear();
        if (validChannels3.size() > 0) {
            resetChannelStarLabels();
            currentChannelId = validChannels3.get(channelIndex).getState();
            AppConfig.savePreference(this, "Current_channelId", currentChannelId + "");
            selectedChannelWidth = validChannels3.get(channelIndex).getResult();
            selectedSymbolRate = validChannels3.get(channelIndex).getThreshold();
            currentModulation = validChannels3.get(channelIndex).getUnit();
            selectedCenterFreq = validChannels3.get(channelIndex).getPeak();
            String str = "canshuchannel+++++++++++" + selectedChannelWidth + selectedSymbolRate + currentModulation + channelIndex;
            centerFreqValue3.setText(selectedCenterFreq + " MHz");
            channelWidthValue3.setText(selectedChannelWidth + " MHz");
            modulationValue3.setText(currentModulation);
            symbolRateValue3.setText(selectedSymbolRate + " Ms/s");
            // The buffers are created before the timer starts, so its first tick finds them.
            scatterBuffer = new ArrayList<GeoPoint>();
            pendingScatterPoints = new ArrayList<GeoPoint>();
            stopFlag = false;
            // 启动定时器
            if (currentModulation.contains("QAM")) {
                refreshTimer = new Timer();
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        pushScatterPoints();
                    }
                }, 500, 1000);
            }
            selectedFrequency = selectedCenterFreq;
            measurementController.queueNamedSweepCal(currentModulation, selectedChannelWidth, selectedSymbolRate, selectedCenterFreq);
            String qamStr = "canshu_qam_channel_modeType\t" + "canshu_fre_qam_table_bandwidth" + "  canshu_fre_qam_table_malv \t" + "temp4" + currentModulation + "  " + selectedChannelWidth + "  " + selectedCenterFreq;
            // The count is reset before the chart is rebuilt, the same order the frequency star
            // tab uses.
            scatterPointCount = 0;
            setupScatterChart(2, currentModulation);//数字量星座图
        }
    }

    /**
     * Restores the captions used for "moni" channels and blanks their values to "-".
     * setShuziLabels swaps in the "shuzi" captions on the same TextViews.
     */
    private void resetLevelLabels() {
        labelFreq.setText(getString(R.string.freqency));
        labelCarrierLevel.setText(getString(R.string.carrierlevel));
        labelTvLevel.setText(getString(R.string.TVlevel));
        labelCarrierNoise.setText(getString(R.string.carrierNoiseBi));
        labelRadioLevel.setText(getString(R.string.Radiolevel));
        labelTvRadioBi.setText(getString(R.string.TvRidioBi));
        labelChannelQuality.setText(getString(R.string.ChannelQue));
        freqValue.setText("-");
        freqValue.setText("-");
        tvLevelValue.setText("-");
        radioLevelValue.setText("-");
        tvRadioBiValue.setText("-");
        carrierNoiseValue.setText("-");
        carrierLevelValue.setText("-");
    }

    /**
     * Blanks every tab 6 value and marks each status "×" until a 6010 row at selectedFrequency
     * replaces them.
     */
    private void resetFreqQamLabels() {
        centerFreqValue6.setText("-");
        powerValue6.setText("-");
        powerStatus6.setText("×");
        channelWidthValue6.setText("-");
        fltValue6.setText("-");
        fltStatus6.setText("×");
        modulationValue6.setText("-");
        merValue6.setText("-");
        merStatus6.setText("×");
        symbolRateValue6.setText("-");
        berValue6.setText("-");
        berStatus6.setText("×");
    }

    /**
     * Tab 5 counterpart of resetFreqQamLabels that also blanks the overall quality mark.
     */
    private void resetChannelQamLabels() {
        centerFreqValue5.setText("-");
        powerValue5.setText("-");
        powerStatus5.setText("×");
        channelWidthValue5.setText("-");
        fltValue5.setText("-");
        fltStatus5.setText("×");
        modulationValue5.setText("-");
        merValue5.setText("-");
        merStatus5.setText("×");
        symbolRateValue5.setText("-");
        berValue5.setText("-");
        berStatus5.setText("×");
        channelQualityStatus5.setText("-");
    }

    /**
     * Relabels the shared tab 1 TextViews for a "shuzi" channel: centre frequency, power, width,
     * SNR, modulation and symbol rate replace the "moni" captions.
     */
    private void setShuziLabels() {
        labelFreq.setText(getString(R.string.centerFreq));
        labelCarrierLevel.setText(getString(R.string.PowerLevel));
        labelTvLevel.setText(getString(R.string.ChannelWidth));
        labelCarrierNoise.setText(getString(R.string.SNR));
        labelRadioLevel.setText(getString(R.string.Modulationmode));
        labelTvRadioBi.setText(getString(R.string.signRite));
        labelChannelQuality.setText(getString(R.string.ChannelQue));
        freqValue.setText("-");
        freqValue.setText("-");
        tvLevelValue.setText("-");
        radioLevelValue.setText("-");
        tvRadioBiValue.setText("-");
        carrierNoiseValue.setText("-");
        carrierLevelValue.setText("-");
    }

    /**
     * Also resets the smoothing state, so the MER and power averages of the previous tab 3 channel
     * do not carry into the next one.
     */
    private void resetChannelStarLabels() {
        signalCorrector.reset();
        centerFreqValue3.setText("-");
        powerValue3.setText("-");
        powerStatus3.setText("×");
        channelWidthValue3.setText("-");
        modulationValue3.setText("-");
        merValue3.setText("-");
        merStatus3.setText("×");
        symbolRateValue3.setText("-");
        berValue3.setText("-");
        berStatus3.setText("×");
        channelQualityStatus3.setText("-");
    }

    /**
     * Blanks the tab 4 values and marks their statuses "×" before a new frequency star sweep.
     */
    private void resetFreqStarLabels() {
        centerFreqValue4.setText("-");
        powerValue4.setText("-");
        powerStatus4.setText("×");
        channelWidthValue4.setText("-");
        modulationValue4.setText("-");
        merValue4.setText("-");
        merStatus4.setText("×");
        symbolRateValue4.setText("-");
        berValue4.setText("-");
        berStatus4.setText("×");
        channelQualityStatus3.setText("-");
    }

    /**
     * Binds all widget fields to the layout. onCreate runs it after setContentView and before
     * attaching any listener, since each listener touches these fields.
     */
    private void findViews() {
        tabHost = (TabHost) findViewById(R.id.TabHost01);
        channelEditButton = (Button) findViewById(R.id.btn_ChannelEdit);
        pauseButton = (Button) findViewById(R.id.btn_touch);
        thresholdButton = (Button) findViewById(R.id.btn_thresholdset);
        saveButton = (Button) findViewById(R.id.btn_save);
        switchButton = (Button) findViewById(R.id.btn_switch);
        // Tab1 通道电平
        levelChartContainer = (LinearLayout) findViewById(R.id.level_char);
        channelTableSpinner1 = (Spinner) findViewById(R.id.spinner_channelTable);
        channelSpinner1 = (Spinner) findViewById(R.id.spinner_channel);
        prevChannelButton1 = (Button) findViewById(R.id.button_pre);
        nextChannelButton1 = (Button) findViewById(R.id.button_next);
        labelFreq = (TextView) findViewById(R.id.text_freqency);
        labelCarrierLevel = (TextView) findViewById(R.id.text_carrierlevel);
        labelTvLevel = (TextView) findViewById(R.id.text_TVlevel);
        labelCarrierNoise = (TextView) findViewById(R.id.text_carrierNoiseBi);
        labelRadioLevel = (TextView) findViewById(R.id.text_Radiolevel);
        labelTvRadioBi = (TextView) findViewById(R.id.text_TVRidioBi);
        labelChannelQuality = (TextView) findViewById(R.id.text_ChannelQue);
        freqValue = (TextView) findViewById(R.id.text_value_freqency);
        carrierLevelValue = (TextView) findViewById(R.id.text_value_carrierlevel);
        tvLevelValue = (TextView) findViewById(R.id.text_value_TVlevel);
        carrierNoiseValue = (TextView) findViewById(R.id.text_value_carrierNoiseBi);
        radioLevelValue = (TextView) findViewById(R.id.text_value_Radiolevel);
        tvRadioBiValue = (TextView) findViewById(R.id.text_value_TVRidioBi);
        channelQualityValue = (TextView) findViewById(R.id.text_value_ChannelQue);
        // Tab2 频率电平
        freqLevelChartContainer = (LinearLayout) findViewById(R.id.fre_level_char);
        freqStepSpinner2 = (Spinner) findViewById(R.id.spinner_FrequencyStepSelect_tab2);
        freqEdit2 = (EditText) findViewById(R.id.freqSet_tab2);
        prevFreqButton2 = (Button) findViewById(R.id.button_pre_tab2);
        nextFreqButton2 = (Button) findViewById(R.id.button_next_tab2);
        levelValue2 = (TextView) findViewById(R.id.text_value_level_tab2);
        topLevelValue2 = (TextView) findViewById(R.id.text_value_Toplever_tab2);
        // Tab3 数字通道
        qamChartContainer = (LinearLayout) findViewById(R.id.Qam_channel_char);
        channelTableSpinner3 = (Spinner) findViewById(R.id.spinner_channelTable_tab3);
        channelSpinner3 = (Spinner) findViewById(R.id.spinner_channel_tab3);
        prevChannelButton3 = (Button) findViewById(R.id.button_pre_tab3);
        nextChannelButton3 = (Button) findViewById(R.id.button_next_tab3);
        centerFreqValue3 = (TextView) findViewById(R.id.text_value_centerFreq);
        powerValue3 = (TextView) findViewById(R.id.text_value_POW);
        powerStatus3 = (TextView) findViewById(R.id.text_POW);
        channelWidthValue3 = (TextView) findViewById(R.id.text_value_ChannelWidth);
        modulationValue3 = (TextView) findViewById(R.id.text_value_Modulationmode);
        merValue3 = (TextView) findViewById(R.id.text_value_MER);
        merStatus3 = (TextView) findViewById(R.id.text_MER);
        symbolRateValue3 = (TextView) findViewById(R.id.text_value_signRite);
        berValue3 = (TextView) findViewById(R.id.text_value_BER);
        berStatus3 = (TextView) findViewById(R.id.text_BER);
        channelQualityStatus3 = (TextView) findViewById(R.id.text_value_Shuzi_ChannelQue);

        // Tab4 频率星座图
        freqQamChartContainer = (LinearLayout) findViewById(R.id.qam_fre_char);
        freqSpinner4 = (Spinner) findViewById(R.id.spinner_frequencyselect_tab4);
        freqEdit4 = (EditText) findViewById(R.id.freqSelect_tab4);
        prevFreqButton4 = (Button) findViewById(R.id.button_pre_tab4);
        nextFreqButton4 = (Button) findViewById(R.id.button_next_tab4);
        centerFreqValue4 = (TextView) findViewById(R.id.text_value_centerFreq4);
        powerValue4 = (TextView) findViewById(R.id.text_value_POW4);
        powerStatus4 = (TextView) findViewById(R.id.text_POW4);
        channelWidthValue4 = (TextView) findViewById(R.id.text_value_ChannelWidth4);
        modulationValue4 = (TextView) findViewById(R.id.text_value_Modulationmode4);
        merValue4 = (TextView) findViewById(R.id.text_value_MER4);
        merStatus4 = (TextView) findViewById(R.id.text_MER4);
        symbolRateValue4 = (TextView) findViewById(R.id.text_value_signRite4);
        berValue4 = (TextView) findViewById(R.id.text_value_BER4);
        berStatus4 = (TextView) findViewById(R.id.text_BER4);

        // Tab5 数字通道 QAM
        channelTableSpinner5 = (Spinner) findViewById(R.id.spinner_channelTable_tab5);
        channelSpinner5 = (Spinner) findViewById(R.id.spinner_channel_tab5);
        prevChannelButton5 = (Button) findViewById(R.id.button_pre_tab5);
        nextChannelButton5 = (Button) findViewById(R.id.button_next_tab5);
        centerFreqValue5 = (TextView) findViewById(R.id.text_value_centerFreq5);
        powerValue5 = (TextView) findViewById(R.id.text_value_POW5);
        powerStatus5 = (TextView) findViewById(R.id.text_POW5);
        channelWidthValue5 = (TextView) findViewById(R.id.text_value_ChannelWidth5);
        fltValue5 = (TextView) findViewById(R.id.text_value_FLT5);
        fltStatus5 = (TextView) findViewById(R.id.text_FLT5);
        modulationValue5 = (TextView) findViewById(R.id.text_value_Modulationmode5);
        merValue5 = (TextView) findViewById(R.id.text_value_MER5);
        merStatus5 = (TextView) findViewById(R.id.text_MER5);
        symbolRateValue5 = (TextView) findViewById(R.id.text_value_signRite5);
        berValue5 = (TextView) findViewById(R.id.text_value_BER5);
        berStatus5 = (TextView) findViewById(R.id.text_BER5);
        channelQualityStatus5 = (TextView) findViewById(R.id.text_value_Shuzi_ChannelQue5);
        // Tab6 频率 QAM
        freqSpinner6 = (Spinner) findViewById(R.id.spinner_frequencyselect_tab6);
        freqEdit6 = (EditText) findViewById(R.id.freqSelect_tab6);
        prevFreqButton6 = (Button) findViewById(R.id.button_pre_tab6);
        nextFreqButton6 = (Button) findViewById(R.id.button_next_tab6);
        centerFreqValue6 = (TextView) findViewById(R.id.text_value_centerFreq6);
        powerValue6 = (TextView) findViewById(R.id.text_value_POW6);
        powerStatus6 = (TextView) findViewById(R.id.text_POW6);
        channelWidthValue6 = (TextView) findViewById(R.id.text_value_ChannelWidth6);
        fltValue6 = (TextView) findViewById(R.id.text_value_FLT6);
        fltStatus6 = (TextView) findViewById(R.id.text_FLT6);
        modulationValue6 = (TextView) findViewById(R.id.text_value_Modulationmode6);
        merValue6 = (TextView) findViewById(R.id.text_value_MER6);
        merStatus6 = (TextView) findViewById(R.id.text_MER6);
        symbolRateValue6 = (TextView) findViewById(R.id.text_value_signRite6);
        berValue6 = (TextView) findViewById(R.id.text_value_BER6);
        berStatus6 = (TextView) findViewById(R.id.text_BER6);

    }

    /**
     * Raw constellation points from 6002 messages. They are appended on the main thread and
     * removed in frames by pushScatterPoints on the timer thread, both holding the activity's
     * lock. The field is null whenever no star test is collecting, and 6002 messages and timer
     * ticks are then ignored.
     */
    private ArrayList<GeoPoint> scatterBuffer;

    /**
     * 停止定时器并清除缓冲区
     */
    private synchronized void stopTimerAndClear() {
        // A Timer cannot be reused after cancel, so the field is nulled and the next star test
        // creates a new one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Points still waiting for a frame are discarded here rather than drawn.
        if (scatterBuffer != null) {
            scatterBuffer.clear();
            scatterBuffer = null;
        }
    }

    /**
     * Qam 图数据推送
     */
    private synchronized void pushScatterPoints() {
        // A tick that had already begun when the timer was cancelled finds no buffer.
        if (scatterBuffer == null) {
            return;
        }
        // The buffer size is read once and the frame checks below use this snapshot. The lock
        // stops the main thread from appending during the call, so the snapshot stays accurate.
        int len = scatterBuffer.size();
        String str = "收到的坐标对个数" + len;
        // 已画点数过多时清空重画
        if (scatterPointCount > 256 * 10) {
            scatterPointCount = 0;
            scatterSeries.clear();
        }
        str = "画点的个数" + scatterPointCount;
        try {
            // Moves one frame from the head of the buffer: 16, 64 or 256 points for the matching
            // modulation name, and only when that many are waiting. For example, 16QAM with 40
            // buffered moves 16 and leaves 24. A shorter buffer waits for the next tick.
            if (currentModulation.equals("16QAM")) {
                if (len >= 16) {
                    str = "shoudaode lie biao size11 = " + len;
                    for (int i = 0; i < 16; i++) {
                        str = "shoudaode lie biao size1111111111 = " + len;
                        addScatterPoint(scatterBuffer.get(0));
                        scatterBuffer.remove(0);
                    }
                }
            } else if (currentModulation.equals("64QAM")) {
                str = "shoudaode lie biao size33 = " + len;
                if (len >= 64) {
                    str = "shoudaode lie biao size22222222 = " + len;
                    for (int i = 0; i < 64; i++) {
                        addScatterPoint(scatterBuffer.get(0));
                        scatterBuffer.remove(0);
                    }
                }
            } else if (currentModulation.equals("256QAM")) {
                str = "shoudaode lie biao size = " + len;
                if (len >= 256) {
                    str = "shoudaode lie biao size2 = " + len;
                    for (int i = 0; i < 256; i++) {
                        addScatterPoint(scatterBuffer.get(0));
                        scatterBuffer.remove(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted on every tick, even when no frame moved; updateScatterSeries then only re-adds
        // the series and invalidates.
        Message message2 = new Message();
        message2.what = MSG_SCATTER_UPDATE;
        uiHandler.sendMessage(message2);
    }

    /**
     * Maps a table id to its position in channelTables1, 3 or 5 for tab index 0, 2 or 4, comparing
     * against ProbeConfig.getLevel. The first match wins. An empty list, no match, or any other
     * tab index gives -1, which the tab handlers treat as no usable table.
     */
    public int findChannelIndex(int tabIndex, int channelId) {
        int channelIndex_ = -1;
        String str = "当前频道表Id&&&&&&&&&&&&&&&&&&&&&&&&&" + channelId;
        switch (tabIndex) {
            case 0:
                int size = channelTables1.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        if (channelId == channelTables1.get(i).getLevel()) {
                            channelIndex_ = i;
                            return channelIndex_;
                        }
                    }
                    return channelIndex_;
                } else {
                    return channelIndex_;
                }
            case 2:
                int size2 = channelTables3.size();
                if (size2 > 0) {
                    for (int i = 0; i < size2; i++) {
                        if (channelId == channelTables3.get(i).getLevel()) {
                            channelIndex_ = i;
                            return channelIndex_;
                        }
                    }
                    return channelIndex_;
                } else {
                    return channelIndex_;
                }
            case 4:
                int size3 = channelTables5.size();
                if (size3 > 0) {
                    for (int i = 0; i < size3; i++) {
                        if (channelId == channelTables5.get(i).getLevel()) {
                            channelIndex_ = i;
                            return channelIndex_;
                        }
                    }
                    return channelIndex_;
                } else {
                    return channelIndex_;
                }
        }
        return channelIndex_;
    }

    /**
     * Finds a channel name in validChannelNames1, 3 or 5 for tab index 0, 2 or 4, comparing
     * strings, so callers pass the id as text. Returns the first matching position, or -1 for no
     * match, an empty list or another tab index.
     */
    public int findChannelIndexByName(int tabIndex, String channelName) {
        int channelIndex_ = -1;
        switch (tabIndex) {
            case 0:
                int size = validChannelNames1.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        if (channelName.equals(validChannelNames1.get(i))) {
                            channelIndex_ = i;
                            return channelIndex_;
                        }
                    }
                    return channelIndex_;
                } else {
                    return channelIndex_;
                }
            case 2:
                int size2 = validChannelNames3.size();
                if (size2 > 0) {
                    for (int i = 0; i < size2; i++) {
                        if (channelName.equals(validChannelNames3.get(i))) {
                            channelIndex_ = i;
                            return channelIndex_;
                        }
                    }
                    return channelIndex_;
                } else {
                    return channelIndex_;
                }
            case 4:
                int size3 = validChannelNames5.size();
                if (size3 > 0) {
                    for (int i = 0; i < size3; i++) {
                        if (channelName.equals(validChannelNames5.get(i))) {
                            channelIndex_ = i;
                            return channelIndex_;
                        }
                    }
                    return channelIndex_;
                } else {
                    return channelIndex_;
                }
        }
        return channelIndex_;
    }

    /**
     * Builder of the most recent message dialog, replaced on each showMessageDialog call.
     */
    public AlertDialog.Builder dialogBuilder;

    /**
     * Shows a dialog titled with info and an OK button. With flag false, OK only closes it. With
     * flag true and type 30, 6001 or 6010, OK posts empty message 852, 854 or 853, which
     * uiHandler's switch does not match. It also sets retryPending and resets that tab's labels,
     * and for 30 and 6001 its chart.
     */
    public void showMessageDialog(String info, final boolean flag, final int type) {
        dialogBuilder = new AlertDialog.Builder(this).setTitle(info);
        dialogBuilder.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag) {
                    switch (type) {
                        case 30:
                            // The posted message is handled after onClick returns, when
                            // retryPending is already true, so it becomes the first of the three
                            // dropped messages.
                            uiHandler.sendEmptyMessage(852);
                            resetLevelLabels();
                            retryPending = true;
                            // Builds a "moni" chart from 0 to 30 and places it in tab 1's
                            // container.
                            setupLevelChart("moni", 0, 30, 0, 100);
                            break;
                        case 6001:
                            uiHandler.sendEmptyMessage(854);
                            retryPending = true;
                            resetChannelStarLabels();
                            // Rebuilds tab 3's star chart with the table's modulation.
                            setupScatterChart(2, tableModulation);
                            break;
                        case 6010:
                            uiHandler.sendEmptyMessage(853);
                            retryPending = true;
                            resetChannelQamLabels();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        dialogBuilder.show();
    }

    /**
     * Copies the table's width (getMaximum), symbol rate (getAverage) and modulation (getStatus)
     * into the table* fields. currentChannelsIndex must be a valid position in channelTables.
     */
    public void applyChannelParams(List<ProbeConfig> channelTables, int currentChannelsIndex) {
        tableChannelWidth = channelTables.get(currentChannelsIndex).getMaximum();
        tableSymbolRate = channelTables.get(currentChannelsIndex).getAverage();
        tableModulation = channelTables.get(currentChannelsIndex).getStatus();
        String str = "canshutable+++++++++++" + tableChannelWidth + tableSymbolRate + tableModulation;
    }

    /**
     * Refills a frequency tab's step spinner and frequency box from preferences. All three
     * frequency tabs share the TestFre and FreStep keys, so a value set on one tab appears on the
     * others. An empty FreStep gives step index 0. An empty TestFre writes
     * AppConfig.defaultTestFrequency into the box and saves it. Tab numbers other than 1, 3 and 5
     * change nothing.
     */
    public void restoreFrequencyInput(int tabNumber) {
        String str_ = AppConfig.loadPreference(this, "TestFre");
        String str2 = AppConfig.loadPreference(this, "FreStep");
        int fre_step = 0;
        if (!str2.equals("")) {
            fre_step = Integer.parseInt(str2);
        }
        switch (tabNumber) {
            case 1:
                freqStepSpinner2.setSelection(fre_step, true);
                if (str_.equals("")) {
                    freqEdit2.setText(AppConfig.defaultTestFrequency + "");
                    String str1 = freqEdit2.getText().toString();
                    AppConfig.savePreference(this, "TestFre", str1);
                } else {
                    freqEdit2.setText(str_);
                }
                break;
            case 3:
                freqSpinner4.setSelection(fre_step, true);
                if (str_.equals("")) {
                    freqEdit4.setText(AppConfig.defaultTestFrequency + "");
                    String str2_ = freqEdit4.getText().toString();
                    AppConfig.savePreference(this, "TestFre", str2_);
                } else {
                    freqEdit4.setText(str_);
                }
                break;
            case 5:
                freqSpinner6.setSelection(fre_step, true);
                if (str_.equals("")) {
                    freqEdit6.setText(AppConfig.defaultTestFrequency + "");
                    String str2_ = freqEdit6.getText().toString();
                    AppConfig.savePreference(this, "TestFre", str2_);
                } else {
                    freqEdit6.setText(str_);
                }
                break;
        }
    }

    /**
     * Main-thread dispatcher for every controller result (through onEvent) and for constellation
     * redraws. Because it is created in a field initializer, it binds to the looper of the thread
     * constructing the activity.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Retry gate trace: after retryPending is set, messages one to three are dropped while
            // retryCount counts 1, 2, 3. The fourth finds the count at 3, clears both fields and
            // falls through to the switch.
            if (retryPending) {
                if (!(retryCount < 3 && retryPending)) {
                    retryCount = 0;
                    String str = tag;
                    retryPending = false;
                } else {
                    String str = tag;
                    retryCount++;
                    // 重试次数未满时丢弃本次消息
                    return;
                }
            }
            switch (msg.what) {
                // 电平-实时数据
                case 30:
                    ArrayList<Map<String, Double>> array12 =
                            (ArrayList<Map<String, Double>>) msg.obj;
                    if (array12 != null) {
                        for (int i = 0; i < array12.size(); i++) {
                            double freq;
                            double carrierLevel;
                            double tvLevel;
                            double tvRadioBi;
                            double carrierNoiseBi;
                            freq = array12.get(i).get("TVfre");
                            carrierLevel = array12.get(i).get("RAlevel");//广播电平
                            tvLevel = array12.get(i).get("TVlevel");//TV电平
                            tvRadioBi = array12.get(i).get("Tv2Ra");
                            carrierNoiseBi = array12
                                    .get(i).get("SNR");

                            if (Math.abs(selectedFrequency - freq) < 0.0099) {
                                freqValue.setText(freq + " MHz");
                                radioLevelValue.setText(String.format("%.2f", carrierLevel) + " dBuV");
                                tvLevelValue.setText(String.format("%.2f", tvLevel) + " dBuV");
                                tvRadioBiValue.setText(String.format("%.2f", tvRadioBi) + " dB");
                                // invalidValue means there is no SNR yet, so the testing-now text
                                // is shown instead of a number.
                                if (carrierNoiseBi == AppConfig.invalidValue) {
                                    carrierNoiseValue.setText(R.string.fms_testingNow);
                                } else {
                                    carrierNoiseValue.setText(String.format("%.2f", array12.get(i).get("SNR")) + " dBuV");
                                }
                                carrierLevelValue.setText(String.format("%.2f", array12.get(i).get("Carrylevel")) + " dBuV");
                                // Quality is "√" only when TV level is at most maxAnalogLevel,
                                // radio level is at least minAnalogLevel, and the ratio lies
                                // within minTvRadioRatio..maxTvRadioRatio. For example, a ratio of
                                // 25 fails against the 6..20 range set in loadThresholds.
                                if (AppConfig.maxAnalogLevel >= tvLevel && AppConfig.minAnalogLevel <= carrierLevel
                                        && AppConfig.maxTvRadioRatio >= tvRadioBi && AppConfig.minTvRadioRatio <= tvRadioBi) {
                                    channelQualityValue.setText("√");
                                } else {
                                    channelQualityValue.setText("×");
                                }
                                // Draws TV level at x = moniFrequency and radio level at x =
                                // moniSpan.
                                updateLevelSeries("moni", moniFrequency, tvLevel, moniSpan, carrierLevel);
                            }
                        }
                    }
                    break;
                // 星座图画点
                case MSG_SCATTER_UPDATE:
                    // Draws whatever pushScatterPoints moved into pendingScatterPoints.
                    updateScatterSeries(pendingScatterPoints);
                    break;
                // 频率电平
                case 32:
                    ArrayList<Map<String, Double>> freqLevel =
                            (ArrayList<Map<String, Double>>) msg.obj;
                    // Rows carry fre and level for tab 2.
                    if (freqLevel != null) {
                        for (int i = 0; i < freqLevel.size(); i++) {
                            double fre = freqLevel.get(i).get("fre");
                            double level = freqLevel.get(i).get("level");
                            // A matching row updates the current and peak level. A non-matching
                            // row blanks both labels and zeroes the peak, and later rows in the
                            // same batch are still checked.
                            if (Math.abs(fre - selectedFrequency) < 0.0099) {
                                levelValue2.setText(String.format("%.2f", level) + " dBuV");
                                // The peak only rises: 52.1 followed by 50.3 keeps 52.1.
                                if (peakLevel < level) {
                                    peakLevel = level;
                                }
                                topLevelValue2.setText(String.format("%.2f", peakLevel) + " dBuV");
                                updateLevelSeries("Frequency", fre,
                                        level * 100 / 100, 0, 0);

                            } else {
                                levelValue2.setText("-");
                                topLevelValue2.setText("-");
                                peakLevel = 0;
                            }
                        }
                    }
                    break;

                // 数字通道界面变化
                case 31:
                    ArrayList<Map<String, Double>> freqLevelMap2 =
                            (ArrayList<Map<String, Double>>) msg.obj;
                    // Rows carry centerFre, powerLevel and SNR for a "shuzi" channel on tab 1.
                    // Width, modulation and symbol rate come from the fields set in
                    // selectTab1Channel.
                    if (freqLevelMap2 != null) {
                        double value_fre_check;
                        double value_pow_check;
                        for (int i = 0; i < freqLevelMap2.size(); i++) {
                            value_pow_check = freqLevelMap2.get(i).get("powerLevel");
                            value_fre_check = freqLevelMap2.get(i).get("centerFre");
                            if (Math.abs(selectedFrequency - value_fre_check) < 0.0099) {
                                tvLevelValue.setText(shuziChannelWidth + " MHz");
                                radioLevelValue.setText(modulationMode);
                                tvRadioBiValue.setText(shuziSymbolRate + " Ms/s");
                                freqValue.setText(value_fre_check + " MHz");
                                carrierNoiseValue.setText(String.format("%.2f", freqLevelMap2.get(i).get("SNR")) + " dBuV");
                                carrierLevelValue.setText(String.format("%.2f", value_pow_check) + " dBuV");
                                // Quality here checks power alone against minPower..maxPower, with
                                // both bounds included.
                                if (value_pow_check <= AppConfig.maxPower && value_pow_check >= AppConfig.minPower) {
                                    channelQualityValue.setText("√");
                                } else {
                                    channelQualityValue.setText("×");
                                }
                                updateLevelSeries("shuzi", value_fre_check, value_pow_check, 0, 0);
                            }

                        }
                    }
                    break;
                // Results grouped under code 60 and told apart by arg1: 6010 rows for the QAM
                // tabs, 6001 rows for the star tabs, and 6002 raw constellation points.
                case 60: {
                    // One row feeds both the tab 5 and tab 6 labels; whichever tab is current
                    // shows them.
                    if (msg.arg1 == 6010) {
                        // 数字通道 QAM / 频率 QAM 界面变化
                        ArrayList<Map<String, Double>> freqLevelMap3 =
                                (ArrayList<Map<String, Double>>) msg.obj;
                        if (freqLevelMap3 != null && freqLevelMap3.size() > 0) {
                            // MER, BER and FLT stay 0 unless a QAM row has more than two entries,
                            // and the status checks below then judge those zeros.
                            double value_MER_check = 0, value_fre_check, value_POW_check, value_BER_check = 0, value_FLT_check = 0;
                            for (int i = 0; i < freqLevelMap3.size(); i++) {
                                value_fre_check = freqLevelMap3.get(i).get("centerFre");
                                if (Math.abs(selectedFrequency - value_fre_check) < 0.0099) {
                                    value_POW_check = freqLevelMap3.get(i).get("POWLEVEL");
                                    if (currentModulation.contains("QAM")) {
                                        // A row with more than two entries is read for FLT, MER
                                        // and BER as well as power.
                                        if (freqLevelMap3.get(i).size() > 2) {
                                            value_FLT_check = freqLevelMap3.get(i).get("FLT");
                                            String flt = "flt=========" + " ";
                                            value_MER_check = freqLevelMap3.get(i).get("MER");
                                            String mer = "mer=========" + " ";
                                            value_BER_check = freqLevelMap3.get(i).get("BER");
                                            String ber = "ber=========" + " ";
                                            merValue5.setText(value_MER_check + " dB");
                                            merValue6.setText(value_MER_check + " dB");
                                            if (value_FLT_check == AppConfig.invalidValue) {
                                                fltValue5.setText(R.string.fms_testingNow);
                                                fltValue6.setText(R.string.fms_testingNow);
                                            } else {
                                                fltValue5.setText(value_FLT_check + " dB");
                                                fltValue6.setText(value_FLT_check + " dB");
                                            }
                                            if (value_BER_check == AppConfig.invalidValue) {
                                                berValue5.setText(R.string.fsm_CantLock);
                                                berValue6.setText(R.string.fsm_CantLock);
                                            } else if (value_BER_check == 0) {
                                                berValue5.setText("<1.0E-09");
                                                berValue6.setText("<1.0E-09");
                                            } else {
                                                berValue5.setText(String.format("%.3E", value_BER_check));
                                                berValue6.setText(String.format("%.3E", value_BER_check));
                                            }
                                        }
                                    }
                                    // Counts the failed checks; the quality mark is "√" only when
                                    // none failed.
                                    int status_none = 0;
                                    powerValue5.setText(String.format("%.2f", value_POW_check) + " dBuV");
                                    powerValue6.setText(String.format("%.2f", value_POW_check) + " dBuV");
                                    if (currentModulation.contains("QAM")) {
                                        // invalidValue, shown above with the fsm_CantLock text,
                                        // fails just like a BER above maxBer.
                                        if (value_BER_check > AppConfig.maxBer || value_BER_check == AppConfig.invalidValue) {
                                            berStatus5.setText("×");
                                            berStatus6.setText("×");
                                            status_none++;

                                        } else if (value_BER_check < AppConfig.maxBer) {
                                            berStatus5.setText("√");
                                            berStatus6.setText("√");
                                        }
                                        if (value_MER_check < AppConfig.minMer) {
                                            status_none++;
                                            merStatus5.setText("×");
                                            merStatus6.setText("×");
                                        } else {
                                            merStatus5.setText("√");
                                            merStatus6.setText("√");
                                        }
                                        // FLT fails above maxFlt or when it equals invalidValue.
                                        if (value_FLT_check > AppConfig.maxFlt || value_FLT_check == AppConfig.invalidValue) {
                                            status_none++;
                                            fltStatus5.setText("×");
                                            fltStatus6.setText("×");
                                        } else if (value_FLT_check < AppConfig.maxFlt) {
                                            fltStatus5.setText("√");
                                            fltStatus6.setText("√");
                                        }
                                    }
                                    // Power fails outside minPower..maxPower. Unlike the QAM
                                    // checks, this one runs for every modulation.
                                    if (value_POW_check > AppConfig.maxPower || value_POW_check < AppConfig.minPower) {
                                        status_none++;
                                        powerStatus5.setText("×");
                                        powerStatus6.setText("×");
                                    } else {
                                        powerStatus5.setText("√");
                                        powerStatus6.setText("√");
                                    }
                                    if (status_none == 0) {
                                        channelQualityStatus5.setText("√");
                                    } else {
                                        channelQualityStatus5.setText("×");
                                    }
                                }
                            }
                        }
                    } else if (msg.arg1 == 6001) {
                        // 数字通道星座图界面变化
                        ArrayList<Map<String, Double>> freqLevelMap =
                                (ArrayList<Map<String, Double>>) msg.obj;
                        // Star tab rows: power and MER pass through signalCorrector with argument
                        // 5 before display and checks, while BER is shown as received.
                        if (freqLevelMap != null && freqLevelMap.size() > 0) {
                            double value_fre_check;
                            double value_pow_check;
                            for (int i = 0; i < freqLevelMap.size(); i++) {
                                value_fre_check = freqLevelMap.get(i).get("centerFre");
                                // Updated for every row before the frequency test, so the 6002
                                // gate compares against the last row's centre.
                                lastChannelFreq = value_fre_check;
                                if (Math.abs(selectedFrequency - value_fre_check) < 0.0099) {
                                    value_pow_check = freqLevelMap.get(i).get("POWLEVEL");
                                    // Smoothed for every matching row, even when the QAM display
                                    // below is skipped.
                                    value_pow_check = signalCorrector.averageA(5, value_pow_check);
                                    double value_MER_check;
                                    double value_BER_check;
                                    if (currentModulation.contains("QAM")) {
                                        // Nothing on tab 3 or 4 changes unless the modulation
                                        // contains "QAM" and the row has more than two entries;
                                        // even power is shown only inside this block.
                                        if (freqLevelMap.get(i).size() > 2) {
                                            value_MER_check = freqLevelMap.get(i).get("MER");
                                            value_MER_check = signalCorrector.averageB(5, value_MER_check);
                                            String mer = "mer=========" + " ";
                                            value_BER_check = freqLevelMap.get(i).get("BER");
                                            String ber = "ber=========" + " ";
                                            // Tab 3 and tab 4 labels are written from the same
                                            // row.
                                            merValue3.setText(value_MER_check + " dB");
                                            if (value_BER_check == AppConfig.invalidValue) {
                                                berValue3.setText(R.string.fsm_CantLock);
                                                berValue4.setText(R.string.fsm_CantLock);
                                            } else if (value_BER_check == 0) {
                                                berValue3.setText("<1.0E-09");
                                                berValue4.setText("<1.0E-09");
                                            } else {
                                                berValue3.setText(String.format("%.3E", value_BER_check));
                                                berValue4.setText(String.format("%.3E", value_BER_check));
                                            }
                                            merValue4.setText(value_MER_check + " dB");
                                            powerValue3.setText(String.format("%.2f", value_pow_check) + " dBuV");
                                            powerValue4.setText(String.format("%.2f", value_pow_check) + " dBuV");
                                            int status_none = 0;
                                            // Same BER, MER and power checks as the 6010 branch
                                            // but without FLT; power here is the smoothed value.
                                            if (value_BER_check > AppConfig.maxBer || value_BER_check == AppConfig.invalidValue) {

                                                berStatus3.setText("×");
                                                berStatus4.setText("×");
                                                status_none++;

                                            } else if (value_BER_check < AppConfig.maxBer) {

                                                berStatus3.setText("√");
                                                berStatus4.setText("√");

                                            }
                                            if (value_MER_check < AppConfig.minMer) {

                                                merStatus3.setText("×");
                                                merStatus4.setText("×");
                                                status_none++;
                                            } else {
                                                merStatus3.setText("√");
                                                merStatus4.setText("√");
                                            }
                                            if (value_pow_check > AppConfig.maxPower || value_pow_check < AppConfig.minPower) {
                                                powerStatus3.setText("×");
                                                powerStatus4.setText("×");
                                                status_none++;
                                            } else {
                                                powerStatus3.setText("√");
                                                powerStatus4.setText("√");
                                            }

                                            if (status_none == 0) {
                                                channelQualityStatus3.setText("√");
                                            } else {
                                                channelQualityStatus3.setText("×");
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    } else if (msg.arg1 == 6002 && scatterBuffer != null
                            && Math.abs(lastChannelFreq - selectedFrequency) < 0.0099) {
                        // 星座图坐标点
                        ArrayList<GeoPoint> points = (ArrayList<GeoPoint>) msg.obj;
                        // Appends under the activity lock, the same monitor held by
                        // pushScatterPoints and stopTimerAndClear, so a tick never sees a partly
                        // appended message.
                        synchronized (QamLevelTestActivity.this) {
                            // A buffer holding more than one frame drops the whole message;
                            // otherwise every point is appended, so the buffer can overshoot by
                            // one message. For example, 60 buffered plus 20 for 64QAM gives 80,
                            // and the next message is dropped.
                            if (((currentModulation.equals("16QAM") && scatterBuffer.size() > 16)
                                    || (currentModulation.equals("64QAM") && scatterBuffer.size() > 64)
                                    || (currentModulation.equals("256QAM") && scatterBuffer.size() > 256))) {
                                // 缓冲区已满，丢弃本次数据
                            } else {
                                for (int i = 0; i < points.size(); i++) {
                                    scatterBuffer.add(points.get(i));
                                }
                            }
                        }
                    }
                    break;
                }
                // Sets stopFlag, which the exit thread in onKeyDown is polling.
                case 80:
                    stopFlag = true;
                    String logStr = logTag;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies saved thresholds into the AppConfig statics that every result handler reads. The
     * TV/radio ratio range 6..20, digitalRatio and adjacentPowerDiff are fixed here rather than
     * loaded. Each saved value must parse as a double; otherwise Double.parseDouble throws
     * NumberFormatException out of onResume.
     */
    public void loadThresholds() {
        AppConfig.minAnalogLevel = Double.parseDouble(AppConfig.loadPreference(this, AppConfig.minImageKey));
        AppConfig.maxAnalogLevel = Double.parseDouble(AppConfig.loadPreference(this, AppConfig.maxImageKey));
        AppConfig.minTvRadioRatio = 6;
        AppConfig.maxTvRadioRatio = 20;
        AppConfig.minPower = Double.parseDouble(AppConfig.loadPreference(this, AppConfig.minPowerKey));//最小功率
        AppConfig.maxPower = Double.parseDouble(AppConfig.loadPreference(this, AppConfig.maxPowerKey));//最大功率
        AppConfig.digitalRatio = 15;
        AppConfig.maxFlt = Double.parseDouble(AppConfig.loadPreference(this, AppConfig.maxPingtanduKey));//FLT
        AppConfig.minMer = Double.parseDouble(AppConfig.loadPreference(this, AppConfig.minMerKey));//MER
        AppConfig.maxBer = Double.parseDouble(AppConfig.loadPreference(this, AppConfig.maxBerKey));//误码率（BER）
        AppConfig.adjacentPowerDiff = 1;
    }

    /**
     * 获取资源，并更新配置
     */
    @Override
    public Resources getResources() {
        // Pushes the resources' own configuration and display metrics back through
        // updateConfiguration on every call before returning them.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    // =================================================================================
    // Activity生命周期重载
    // =================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.meter_pointtest);
        setTitle(getString(R.string.xinhaoTest)); // 信号测试
        appContext = getApplicationContext();
        // One receiver handles both screen broadcasts; onDestroy unregisters it.
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter screenONFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenONFilter);
        registerReceiver(screenReceiver, screenOffFilter);
        findViews();
        try {
            tabHost.setup();
            // Tabs are added in the order of the TAB_ constants, so getCurrentTab values match
            // them.
            TabSpec spec1 = tabHost.newTabSpec("tab_1")
                    .setContent(R.id.LinearLayout1)
                    .setIndicator(getString(R.string.channelleveltest)); // 通道电平
            tabHost.addTab(spec1);
            TabSpec spec2 = tabHost
                    .newTabSpec("tab_2").setContent(R.id.LinearLayout2)
                    .setIndicator(getString(R.string.freqleveltest)); // 频率电平
            tabHost.addTab(spec2);
            TabSpec spec3 = tabHost
                    .newTabSpec("tab_3").setContent(R.id.LinearLayout3)
                    .setIndicator(getString(R.string.channelstarTest)); // 数字通道星座图
            tabHost.addTab(spec3);
            TabSpec spec4 = tabHost
                    .newTabSpec("tab_4").setContent(R.id.LinearLayout4)
                    .setIndicator(getString(R.string.frestarTest));    // 频率星座图
            tabHost.addTab(spec4);
            TabSpec spec5 = tabHost
                    .newTabSpec("bat_5").setContent(R.id.LinearLayout5)
                    .setIndicator(getString(R.string.channelqamtest));    // 数字通道QAM
            tabHost.addTab(spec5);
            TabSpec spec6 = tabHost
                    .newTabSpec("bat_6").setContent(R.id.LinearLayout6)
                    .setIndicator(getString(R.string.freqqamtest));    // 频率QAM
            tabHost.addTab(spec6);
            tabHost.setCurrentTab(0);

            // Each of the six indicators gets a height of 100, white centred 11sp text, and no
            // padding.
            for (int i = 0; i < 6; i++) {
                //设置每个tabHost的高度
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 100;
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(Color.rgb(255, 255, 255));    //设置字体大小及颜色
                tv.setTextSize(11);
                tv.setGravity(Gravity.CENTER);
                tv.setHeight(100);
                tv.setWidth(100);
                tabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, 0);
            }
            // Starts with the even indices 0, 2 and 4 shown and the odd group hidden.
            tabHost.getTabWidget().getChildAt(1).setVisibility(oddTabVisibility);
            tabHost.getTabWidget().getChildAt(3).setVisibility(oddTabVisibility);
            tabHost.getTabWidget().getChildAt(5).setVisibility(oddTabVisibility);
            tabHost.getTabWidget().getChildAt(0).setVisibility(evenTabVisibility);
            tabHost.getTabWidget().getChildAt(2).setVisibility(evenTabVisibility);
            tabHost.getTabWidget().getChildAt(4).setVisibility(evenTabVisibility);

        } catch (Exception e) {
            // A failure while building the tabs is printed, and setup continues with the lists
            // below.
            e.printStackTrace();
            String msg = e.getMessage();
        }
        // Lists are created once here. onPause clears them; onResume replaces the table lists with
        // controller results and refills the name lists.
        channelTables1 = new ArrayList<ProbeConfig>();
        tableNames1 = new ArrayList<String>();
        channelsOfTable1 = new ArrayList<ReportRecord>();
        validChannels1 = new ArrayList<ReportRecord>();
        validChannelNames1 = new ArrayList<String>();
        channelTables5 = new ArrayList<ProbeConfig>();
        tableNames5 = new ArrayList<String>();
        channelsOfTable5 = new ArrayList<ReportRecord>();
        validChannelNames5 = new ArrayList<String>();
        validChannels5 = new ArrayList<ReportRecord>();
        channelTables3 = new ArrayList<ProbeConfig>();
        tableNames3 = new ArrayList<String>();
        channelsOfTable3 = new ArrayList<ReportRecord>();
        validChannelNames3 = new ArrayList<String>();
        validChannels3 = new ArrayList<ReportRecord>();
        tabHost.setOnTabChangedListener(tabChangeListener);
        // Opens ChannelEditActivity with a whichActivityPre extra naming this screen. On return,
        // onResume reloads the tables.
        channelEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("whichActivityPre", "QamLevelTextActivity");
                it.setClass(QamLevelTestActivity.this, ChannelEditActivity.class);
                startActivity(it);
            }
        });
        // Flips between the even and odd tab groups and moves to the paired tab, e.g. from
        // TAB_CHANNEL_STAR to TAB_FREQ_STAR. The retry gate is cleared only when moving to the odd
        // group.
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (evenTabVisibility == View.GONE) // 偶数
                {
                    evenTabVisibility = View.VISIBLE;
                    oddTabVisibility = View.GONE;
                    if (currentTabIndex == TAB_FREQ_LEVEL) {
                        currentTabIndex = TAB_CHANNEL_LEVEL;
                    } else if (currentTabIndex == TAB_FREQ_STAR) {
                        currentTabIndex = TAB_CHANNEL_STAR;
                    } else if (currentTabIndex == TAB_FREQ_QAM) {
                        currentTabIndex = TAB_CHANNEL_QAM;
                    }
                } else {
                    evenTabVisibility = View.GONE;
                    oddTabVisibility = View.VISIBLE;
                    if (currentTabIndex == TAB_CHANNEL_LEVEL) {
                        currentTabIndex = TAB_FREQ_LEVEL;
                    } else if (currentTabIndex == TAB_CHANNEL_STAR) {
                        currentTabIndex = TAB_FREQ_STAR;
                    } else if (currentTabIndex == TAB_CHANNEL_QAM) {
                        currentTabIndex = TAB_FREQ_QAM;
                    }
                    retryCount = 0;
                    retryPending = false;
                }
                tabHost.getTabWidget().getChildAt(1).setVisibility(oddTabVisibility);
                tabHost.getTabWidget().getChildAt(3).setVisibility(oddTabVisibility);
                tabHost.getTabWidget().getChildAt(5).setVisibility(oddTabVisibility);
                tabHost.getTabWidget().getChildAt(0).setVisibility(evenTabVisibility);
                tabHost.getTabWidget().getChildAt(2).setVisibility(evenTabVisibility);
                tabHost.getTabWidget().getChildAt(4).setVisibility(evenTabVisibility);
                // setCurrentTab fires tabChangeListener when the index changes, and that listener
                // starts the new tab's measurement.
                tabHost.setCurrentTab(currentTabIndex);
            }
        });
        // 触发启动/停止
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int tabNumber = tabHost.getCurrentTab();
                String str = pauseButton.getText().toString();
                if (str.equals(getString(R.string.pause))) {
                    measuring = false;
                    pauseButton.setText(getString(R.string.fms_touch));
                    switch (tabNumber) {
                        case TAB_CHANNEL_LEVEL:  //通道电平
                            measurementController.resetState();
                            break;
                        case TAB_FREQ_LEVEL:   //频率电平
                            freqEdit2.setEnabled(true);
                            freqEdit2.setTextColor(Color.rgb(255, 255, 255));
                            measurementController.resetState();
                            break;
                        case TAB_CHANNEL_STAR:   //数字通道
                            measurementController.resetState();
                            break;
                        case TAB_FREQ_STAR:   //频率星座图
                            freqEdit4.setEnabled(true);
                            freqEdit4.setTextColor(Color.rgb(255, 255, 255));
                            measurementController.resetState();
                            break;
                        case TAB_FREQ_QAM:   //频率QAM
                            freqEdit6.setEnabled(true);
                            freqEdit6.setTextColor(Color.rgb(255, 255, 255));
                            measurementController.resetState();
                            break;
                        default:
                    }
                } else {
                    measuring = true;
                    pauseButton.setText(getString(R.string.pause));
                    switch (tabNumber) {
                        case TAB_CHANNEL_LEVEL:  //通道电平
                            break;
                        case TAB_FREQ_LEVEL:   //频率电平
                            levelValue2.setText("-");
                            topLevelValue2.setText("-");
                            peakLevel = 0;
                            double curFreq = Double.parseDouble(freqEdit2.getText().toString());
                            // An out-of-range value is replaced by the nearest limit and written
                            // back into the box.
                            if (curFreq < AppConfig.minFrequency) {
                                curFreq = AppConfig.minFrequency;
                                freqEdit2.setText(curFreq + "");
                            } else if (curFreq > AppConfig.maxFrequency) {
                                curFreq = AppConfig.maxFrequency;
                                freqEdit2.setText(curFreq + "");
                            }
                            freqEdit2.setEnabled(false);
                            freqEdit2.setTextColor(Color.rgb(180, 180, 180));
                            AppConfig.savePreference(QamLevelTestActivity.this, "TestFre", curFreq + "");
                            // The chart spans 15 either side of the truncated frequency, e.g.
                            // 474.25 gives 459 to 489.
                            int freqIndex = toFrequencyIndex("Frequncy", 0, 0, curFreq);
                            setupLevelChart("Frequncy", freqIndex - 15, freqIndex + 15, 0, 150);
                            stopFlag = false;
                            selectedFrequency = curFreq;
                            measurementController.queueFrequency(curFreq);
                            break;
                        case TAB_CHANNEL_STAR:   //数字通道
                            break;
                        case TAB_FREQ_STAR:   //频率星座图
                            // The frequency star tab sweeps with the table parameters from
                            // applyChannelParams and rebuilds tab 4's chart.
                            double baseFreq_Freq_star = Double.parseDouble(freqEdit4
                                    .getText().toString());
                            if (baseFreq_Freq_star < AppConfig.minFrequency) {
                                freqEdit4.setText(AppConfig.minFrequency + "");
                                baseFreq_Freq_star = AppConfig.minFrequency;
                            } else if (baseFreq_Freq_star > AppConfig.maxFrequency) {
                                freqEdit4.setText(AppConfig.maxFrequency + "");
                                baseFreq_Freq_star = AppConfig.maxFrequency;
                            }
                            freqEdit4.setEnabled(false);
                            freqEdit4.setTextColor(Color.rgb(180, 180, 180));
                            AppConfig.savePreference(QamLevelTestActivity.this, "TestFre", baseFreq_Freq_star + "");
                            resetFreqStarLabels(); //Tab4
                            centerFreqValue4.setText(baseFreq_Freq_star + " MHz");
                            channelWidthValue4.setText(tableChannelWidth + " MHz");
                            modulationValue4.setText(tableModulation);
                            symbolRateValue4.setText(tableSymbolRate + " Ms/s");
                            stopFlag = false;
                            selectedFrequency = baseFreq_Freq_star;
                            measurementController.queueNamedSweepCal(tableModulation, tableChannelWidth, tableSymbolRate,
                                    baseFreq_Freq_star);
                            scatterPointCount = 0;
                            setupScatterChart(3, tableModulation);
                            break;
                        case TAB_CHANNEL_QAM: //数字通道
                            break;
                        case TAB_FREQ_QAM:   //频率QAM
                            double baseFreq_Freq_qam = Double.parseDouble(freqEdit6
                                    .getText().toString());
                            if (baseFreq_Freq_qam < AppConfig.minFrequency) {
                                freqEdit6.setText(AppConfig.minFrequency + "");
                                baseFreq_Freq_qam = AppConfig.minFrequency;
                            } else if (baseFreq_Freq_qam > AppConfig.maxFrequency) {
                                freqEdit6.setText(AppConfig.maxFrequency + "");
                                baseFreq_Freq_qam = AppConfig.maxFrequency;
                            }
                            freqEdit6.setEnabled(false);
                            freqEdit6.setTextColor(Color.rgb(180, 180, 180));
                            AppConfig.savePreference(QamLevelTestActivity.this, "TestFre", baseFreq_Freq_qam + "");
                            resetFreqQamLabels(); //Tab6
                            centerFreqValue6.setText(baseFreq_Freq_qam + " MHz");
                            channelWidthValue6.setText(tableChannelWidth + " MHz");
                            modulationValue6.setText(tableModulation);
                            symbolRateValue6.setText(tableSymbolRate + " Ms/s");
                            stopFlag = false;
                            selectedFrequency = baseFreq_Freq_qam;
                            measurementController.queueNamedSweep(tableModulation, tableChannelWidth, tableSymbolRate,
                                    baseFreq_Freq_qam);
                            scatterPointCount = 0;
                            setupScatterChart(3, tableModulation);
                            break;
                        default:
                    }
                }
            }
        });
        // 阀值设置
        thresholdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(QamLevelTestActivity.this,
                        ThresholdSetActivity.class);
                startActivity(it);
            }
        });
        // 保存
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only moves the spinner; tab1ChannelListener reacts to the new selection and starts that
        // channel.
        prevChannelButton1.setOnClickListener(new OnClickListener() {  //通道电平上一个频道
            @Override
            public void onClick(View v) {
                int channelIndex = channelSpinner1.getSelectedItemPosition();
                if (channelIndex > 0) {
                    channelIndex--;
                    channelSpinner1.setSelection(channelIndex, true);
                }
            }
        });
        // Stops at the last valid channel, position validChannels1.size() - 1.
        nextChannelButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int channelIndex = channelSpinner1.getSelectedItemPosition();
                if (channelIndex < validChannels1.size() - 1) {
                    int nextChannel = channelIndex + 1;
                    channelSpinner1.setSelection(nextChannel, true);
                }
            }
        });
        // Steps the tab 2 frequency down by frequencyStep and restarts at once, even while paused.
        // Results at or below minFrequency become minFrequency; 474.00 with step 8 gives 466.00.
        // This chart is centred on the exact frequency, not its truncated value.
        prevFreqButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                measuring = true;
                pauseButton.setText(getString(R.string.pause));
                freqEdit2.setEnabled(false);
                freqEdit2.setTextColor(Color.rgb(180, 180, 180));
                levelValue2.setText("-");
                topLevelValue2.setText("-");
                peakLevel = 0;
                double curFreq = Double.parseDouble(freqEdit2.getText()
                        .toString());
                if (curFreq - frequencyStep > AppConfig.minFrequency && curFreq - frequencyStep < AppConfig.maxFrequency) {
                    curFreq -= frequencyStep;
                } else if (curFreq - frequencyStep <= AppConfig.minFrequency) {
                    curFreq = AppConfig.minFrequency;
                } else if (curFreq - frequencyStep >= AppConfig.maxFrequency) {
                    curFreq = AppConfig.maxFrequency;
                }
                // Locale.US keeps '.' as the separator, so the saved TestFre and the box parse
                // back with Double.parseDouble.
                String nowDbP = String.format(Locale.US, "%.2f", curFreq);
                freqEdit2.setText(nowDbP);
                AppConfig.savePreference(QamLevelTestActivity.this, "TestFre", nowDbP);
                toFrequencyIndex("Frequncy", 0, 0, curFreq);
                setupLevelChart("Frequncy", curFreq - 15, curFreq + 15, 0, 150);
                stopFlag = false;
                selectedFrequency = curFreq;
                measurementController.queueFrequency(curFreq);
            }
        });
        // Mirror of the minus button with a ceiling at maxFrequency. Here the chart centre is
        // truncated: 466.50 with step 8 gives 474.50 and a chart from 459 to 489.
        nextFreqButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                measuring = true;
                pauseButton.setText(getString(R.string.pause));
                freqEdit2.setEnabled(false);
                freqEdit2.setTextColor(Color.rgb(180, 180, 180));
                levelValue2.setText("-");
                topLevelValue2.setText("-");
                peakLevel = 0;
                double curFreq = Double.parseDouble(freqEdit2.getText()
                        .toString());
                if (curFreq + frequencyStep < AppConfig.maxFrequency && curFreq + frequencyStep > AppConfig.minFrequency) {
                    curFreq += frequencyStep;
                } else if (curFreq + frequencyStep >= AppConfig.maxFrequency) {
                    curFreq = AppConfig.maxFrequency;

                } else if (curFreq + frequencyStep <= AppConfig.minFrequency) {
                    curFreq = AppConfig.minFrequency;
                }

                String nowDbP = String.format(Locale.US, "%.2f", curFreq);
                freqEdit2.setText(nowDbP);
                AppConfig.savePreference(QamLevelTestActivity.this, "TestFre", nowDbP);
                int freqIndex = toFrequencyIndex("Frequncy", 0, 0, curFreq);
                setupLevelChart("Frequncy", freqIndex - 15, freqIndex + 15, 0, 150);
                stopFlag = false;
                selectedFrequency = curFreq;
                measurementController.queueFrequency(curFreq);
            }
        });
        // The tab 3 channel buttons only move the spinner; tab3ChannelListener restarts the
        // constellation for the new channel.
        prevChannelButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int channelIndex = channelSpinner3.getSelectedItemPosition();
                if (channelIndex > 0) {
                    channelIndex--;
                    channelSpinner3.setSelection(channelIndex, true);
                }
            }
        });
        nextChannelButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int channelIndex = channelSpinner3.getSelectedItemPosition();
                if (channelIndex < validChannels3.size() - 1) {
                    channelSpinner3.setSelection(channelIndex + 1, true);
                }
            }
        });
        // The tab 5 channel buttons only move the spinner; tab5ChannelListener queues the QAM
        // sweep for the new channel.
        prevChannelButton5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int channelIndex = channelSpinner5.getSelectedItemPosition();
                if (channelIndex > 0) {
                    channelIndex--;
                    channelSpinner5.setSelection(channelIndex, true);
                }
            }
        });
        nextChannelButton5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int channelIndex = channelSpinner5.getSelectedItemPosition();
                if (channelIndex < validChannels5.size() - 1) {
                    channelSpinner5.setSelection(channelIndex + 1, true);
                }
            }
        });
        // Steps the tab 4 frequency down with a floor at minFrequency (474.00 with step 0.1 gives
        // 473.90). It then queues a new star sweep with the table parameters and rebuilds the
        // chart.
        prevFreqButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                measuring = true;
                pauseButton.setText(getString(R.string.pause));
                freqEdit4.setEnabled(false);
                freqEdit4.setTextColor(Color.rgb(180, 180, 180));
                double curFreq = Double.parseDouble(freqEdit4.getText().toString());
                curFreq = curFreq - frequencyStep > AppConfig.minFrequency ? curFreq
                        - frequencyStep : AppConfig.minFrequency;
                String nowDbP = String.format(Locale.US, "%.2f", curFreq);
                freqEdit4.setText(nowDbP);
                AppConfig.savePreference(QamLevelTestActivity.this, "TestFre", nowDbP);
                resetFreqStarLabels();
                centerFreqValue4.setText(nowDbP + " MHz");
                channelWidthValue4.setText(selectedChannelWidth + " MHz");
                modulationValue4.setText(currentModulation);
                symbolRateValue4.setText(selectedSymbolRate + " Ms/s");
                stopFlag = false;
                selectedFrequency = curFreq;
                measurementController.queueNamedSweepCal(tableModulation, tableChannelWidth, tableSymbolRate, curFreq);
                scatterPointCount = 0;
                setupScatterChart(3, currentModulation);//频率星座图
            }
        });
        // Plus counterpart of the tab 4 minus button, with a ceiling at maxFrequency.
        nextFreqButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                measuring = true;
                pauseButton.setText(getString(R.string.pause));
                freqEdit4.setEnabled(false);
                freqEdit4.setTextColor(Color.rgb(180, 180, 180));
                double curFreq = Double.parseDouble(freqEdit4.getText().toString());
                curFreq = curFreq + frequencyStep < AppConfig.maxFrequency ? curFreq
                        + frequencyStep : AppConfig.maxFrequency;
                String nowDbP = String.format(Locale.US, "%.2f", curFreq);
                freqEdit4.setText(nowDbP);
                AppConfig.savePreference(QamLevelTestActivity.this, "TestFre", nowDbP);
                resetFreqStarLabels();  //频率星座图的标签
                centerFreqValue4.setText(nowDbP + " MHz");
                channelWidthValue4.setText(selectedChannelWidth + " MHz");
                modulationValue4.setText(currentModulation);
                symbolRateValue4.setText(selectedSymbolRate + " Ms/s");
                stopFlag = false;
                selectedFrequency = curFreq;
                measurementController.queueNamedSweepCal(tableModulation, tableChannelWidth, tableSymbolRate, curFreq);
                scatterPointCount = 0;
                setupScatterChart(3, currentModulation);//频率星座图
            }
        });
        // Tab 6 stepping uses the same clamping as tab 4 but calls queueNamedSweep and builds no
        // chart.
        prevFreqButton6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                measuring = true;
                pauseButton.setText(getString(R.string.pause));
                freqEdit6.setEnabled(false);
                freqEdit6.setTextColor(Color.rgb(180, 180, 180));
                double curFreq = Double.parseDouble(freqEdit6.getText().toString());
                curFreq = curFreq - frequencyStep > AppConfig.minFrequency ? curFreq
                        - frequencyStep : AppConfig.minFrequency;
                String nowDbP = String.format(Locale.US, "%.2f", curFreq);
                freqEdit6.setText(nowDbP);
                AppConfig.savePreference(QamLevelTestActivity.this, "TestFre", nowDbP);
                resetFreqQamLabels();
                centerFreqValue6.setText(nowDbP + " MHz");
                channelWidthValue6.setText(selectedChannelWidth + " MHz");
                modulationValue6.setText(currentModulation);
                symbolRateValue6.setText(selectedSymbolRate + " Ms/s");
                stopFlag = false;
                selectedFrequency = curFreq;
                measurementController.queueNamedSweep(tableModulation, tableChannelWidth, tableSymbolRate, curFreq);
            }
        });
        nextFreqButton6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                measuring = true;
                pauseButton.setText(getString(R.string.pause));
                freqEdit6.setEnabled(false);
                freqEdit6.setTextColor(Color.rgb(180, 180, 180));
                double curFreq = Double.parseDouble(freqEdit6.getText().toString());
                curFreq = curFreq + frequencyStep < AppConfig.maxFrequency ? curFreq
                        + frequencyStep : AppConfig.maxFrequency;
                String nowDbP = String.format(Locale.US, "%.2f", curFreq);
                freqEdit6.setText(nowDbP);
                AppConfig.savePreference(QamLevelTestActivity.this, "TestFre", nowDbP);
                resetFreqQamLabels();
                centerFreqValue6.setText(nowDbP + " MHz");
                channelWidthValue6.setText(selectedChannelWidth + " MHz");
                modulationValue6.setText(currentModulation);
                symbolRateValue6.setText(selectedSymbolRate + " Ms/s");
                stopFlag = false;
                selectedFrequency = curFreq;
                measurementController.queueNamedSweep(tableModulation, tableChannelWidth, tableSymbolRate, curFreq);
            }
        });
    }

    /**
     * Runs on every tab change, including changes it triggers itself with setCurrentTab. It resets
     * measuring and the pause label, then starts the new tab. Channel tabs need the saved table id
     * in their own list. The frequency star and QAM tabs need it in tab index 2's or 4's list, and
     * otherwise fall back to tab index 1 with a dialog.
     */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            measuring = false;
            pauseButton.setText(getString(R.string.pause));
            currentTabIndex = tabHost.getCurrentTab();
            switch (currentTabIndex) {
                case TAB_CHANNEL_LEVEL: {
                    pauseButton.setVisibility(View.GONE);
                    channelEditButton.setVisibility(View.VISIBLE);
                    // Reselecting the table reloads its channels through tab1ChannelTableListener;
                    // the saved channel is reselected here only after that listener's first run.
                    int tableIndex = findChannelIndex(0, currentTableId);
                    if (tableIndex != -1) {
                        channelTableSpinner1.setSelection(tableIndex, true);
                        if (!channelTab1Initialized) {
                            int channelIndex = findChannelIndexByName(0, "" + currentChannelId);
                            if (channelIndex != -1) {
                                channelSpinner1.setSelection(channelIndex, true);
                                // If the spinner reports the requested position, the channel is
                                // also started directly here.
                                if (channelSpinner1.getSelectedItemPosition() == channelIndex) {
                                    selectTab1Channel(channelIndex);
                                }
                            }
                        }
                        return;
                    }
                    // With no usable table, a message is shown and tab index 0 stays selected.
                    AppConfig.showMessage(QamLevelTestActivity.this, getString(R.string.pleaseCreatChannelTable));
                    break;
                }
                case TAB_FREQ_LEVEL: {
                    // Stops any constellation timer left by a star tab, then restarts the
                    // frequency-level measurement from the saved frequency.
                    stopTimerAndClear();
                    pauseButton.setVisibility(View.VISIBLE);
                    channelEditButton.setVisibility(View.GONE);
                    freqEdit2.setEnabled(false);
                    freqEdit2.setTextColor(Color.rgb(180, 180, 180));
                    restoreFrequencyInput(1);
                    levelValue2.setText("-");
                    topLevelValue2.setText("-");
                    peakLevel = 0;
                    double curFreq = Double.parseDouble(freqEdit2.getText().toString());
                    int freqIndex = toFrequencyIndex("Frequncy", 0, 0, curFreq);
                    setupLevelChart("Frequncy", freqIndex - 15, freqIndex + 15, 0, 150);
                    stopFlag = false;
                    selectedFrequency = curFreq;
                    measurementController.queueFrequency(curFreq);
                    break;
                }
                case TAB_CHANNEL_STAR: {
                    pauseButton.setVisibility(View.GONE);
                    channelEditButton.setVisibility(View.VISIBLE);
                    int tableIndex = findChannelIndex(2, currentTableId);
                    if (tableIndex != -1) {
                        channelTableSpinner3.setSelection(tableIndex, true);
                        // With no saved channel match, the spinner's current position is used. A
                        // position of -1 means an empty spinner, and the tab stays idle.
                        if (!channelTab3Initialized) {
                            int channelIndex = findChannelIndexByName(2, "" + currentChannelId);
                            if (channelIndex != -1) {
                                channelSpinner3.setSelection(channelIndex, true);
                                if (channelSpinner3.getSelectedItemPosition() != channelIndex) {
                                    return;
                                }
                            } else {
                                channelIndex = channelSpinner3.getSelectedItemPosition();
                                if (channelIndex == -1) {
                                    return;
                                }
                            }
                            selectTab3Channel(channelIndex);
                        }
                        return;
                    }
                    // Falls back to tab index 0, which re-enters this listener.
                    tabHost.setCurrentTab(0);
                    AppConfig.showMessage(QamLevelTestActivity.this, getString(R.string.pleaseCreateQamShuZiChannel));
                    break;
                }
                case TAB_FREQ_STAR: {
                    // Uses tab index 2's table list, so the saved table must be one listed for the
                    // star channel tab.
                    if (findChannelIndex(2, currentTableId) != -1) {
                        stopTimerAndClear();
                        scatterBuffer = new ArrayList<GeoPoint>();
                        pendingScatterPoints = new ArrayList<GeoPoint>();
                        pauseButton.setVisibility(View.VISIBLE);
                        channelEditButton.setVisibility(View.GONE);
                        restoreFrequencyInput(3);
                        resetFreqStarLabels();
                        double curFreq = Double.parseDouble(freqEdit4.getText().toString());
                        centerFreqValue4.setText(curFreq + " MHz");
                        // currentModulation follows the table, so pushScatterPoints cuts frames of
                        // the table's size.
                        currentModulation = tableModulation;
                        if (currentModulation.contains("QAM")) {
                            refreshTimer = new Timer();
                            // The first tick comes after 2000 ms and then every 3000 ms, slower
                            // than the 500/1000 ms timer on tab 3.
                            refreshTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    pushScatterPoints();
                                }
                            }, 2000, 3000);
                        }
                        channelWidthValue4.setText(tableChannelWidth + " MHz");
                        modulationValue4.setText(tableModulation);
                        symbolRateValue4.setText(tableSymbolRate + " Ms/s");
                        freqEdit4.setEnabled(false);
                        freqEdit4.setTextColor(Color.rgb(180, 180, 180));
                        stopFlag = false;
                        selectedFrequency = curFreq;
                        measurementController.queueNamedSweepCal(tableModulation, tableChannelWidth, tableSymbolRate, curFreq);
                        scatterPointCount = 0;
                        setupScatterChart(3, tableModulation);
                        return;
                    }
                    // Falls back to tab index 1 and shows a dialog without retry.
                    tabHost.setCurrentTab(1);
                    showMessageDialog(getString(R.string.unQamMode), false, 0);
                    break;
                }
                case TAB_CHANNEL_QAM: {
                    pauseButton.setVisibility(View.GONE);
                    channelEditButton.setVisibility(View.VISIBLE);
                    int tableIndex = findChannelIndex(4, currentTableId);
                    if (tableIndex != -1) {
                        channelTableSpinner5.setSelection(tableIndex, true);
                        if (!channelTab5Initialized) {
                            int channelIndex = findChannelIndexByName(4, "" + currentChannelId);
                            if (channelIndex != -1) {
                                channelSpinner5.setSelection(channelIndex, true);
                                if (channelSpinner5.getSelectedItemPosition() != channelIndex) {
                                    return;
                                }
                            } else {
                                channelIndex = channelSpinner5.getSelectedItemPosition();
                                if (channelIndex == -1) {
                                    return;
                                }
                            }
                            selectTab5Channel(channelIndex);
                        }
                        return;
                    }
                    tabHost.setCurrentTab(0);
                    AppConfig.showMessage(QamLevelTestActivity.this, getString(R.string.pleaseCreateShuZiChannel));
                    break;
                }
                // Tab 6 needs the table in tab index 4's list. It starts a QAM sweep without any
                // timer or chart.
                case TAB_FREQ_QAM: {
                    if (findChannelIndex(4, currentTableId) != -1) {
                        stopTimerAndClear();
                        pauseButton.setVisibility(View.VISIBLE);
                        channelEditButton.setVisibility(View.GONE);
                        resetFreqQamLabels();
                        restoreFrequencyInput(5);
                        double curFreq = Double.parseDouble(freqEdit6.getText().toString());
                        centerFreqValue6.setText(curFreq + " MHz");
                        currentModulation = tableModulation;
                        channelWidthValue6.setText(tableChannelWidth + " MHz");
                        modulationValue6.setText(tableModulation);
                        symbolRateValue6.setText(tableSymbolRate + " Ms/s");
                        freqEdit6.setEnabled(false);
                        freqEdit6.setTextColor(Color.rgb(180, 180, 180));
                        stopFlag = false;
                        selectedFrequency = curFreq;
                        measurementController.queueNamedSweep(tableModulation, tableChannelWidth, tableSymbolRate, curFreq);
                        scatterPointCount = 0;
                        return;
                    }
                    tabHost.setCurrentTab(1);
                    showMessageDialog(getString(R.string.thisTableisMoniTable), false, 0);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Loads the chosen tab 1 table. It saves the table's position as Level_User_ChannelTableNo and
     * its id as current_tableId, then reloads its channels. Channels whose rating equals
     * AppConfig.bandModeOne become the spinner items, and the table's parameters are copied. An
     * empty result stops the controller and opens the retry dialog.
     */
    AdapterView.OnItemSelectedListener tab1ChannelTableListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            int channelsIndex = parent.getSelectedItemPosition();
            AppConfig.savePreference(QamLevelTestActivity.this,
                    "Level_User_ChannelTableNo", channelsIndex + "");
            currentTableId = channelTables1.get(channelsIndex).getLevel();
            AppConfig.savePreference(QamLevelTestActivity.this, "current_tableId", currentTableId + "");
            // The name and record lists are emptied in place, so channelAdapter1 keeps the list
            // object it was built with.
            if (channelsOfTable1.size() != 0) {
                channelsOfTable1.clear();
                validChannelNames1.clear();
                validChannels1.clear();
            }
            channelsOfTable1 = measurementController.listUserChannels(currentTableId);
            for (int i = 0; i < channelsOfTable1.size(); i++) {
                if (channelsOfTable1.get(i).getRating() == AppConfig.bandModeOne) {
                    String channelName = "" + channelsOfTable1.get(i).getState();
                    validChannelNames1.add(channelName);//文本  通道号
                    validChannels1.add(channelsOfTable1.get(i));
                }
            }
            channelSpinner1.setAdapter(channelAdapter1);
            applyChannelParams(channelTables1, channelsIndex);
            // First call since onResume: restores the saved Current_channelId, falling back to
            // position 0 when that id is not among the valid channels.
            if (channelTab1Initialized) {
                channelTab1Initialized = false;
                String channelId = AppConfig.loadPreference(QamLevelTestActivity.this, "Current_channelId");
                if (!channelId.equals("") && validChannels1.size() > 0) {
                    currentChannelId = Integer.parseInt(channelId);
                    int id_ = 0;
                    for (int i = 0; i < validChannels1.size(); i++) {
                        if (currentChannelId == validChannels1.get(i).getState()) {
                            id_ = i;
                            break;
                        }
                    }
                    if (id_ <= validChannels1.size() - 1) {
                        channelSpinner1.setSelection(id_, true);
                    } else {
                        channelSpinner1.setSelection(0, true);
                    }
                }
            }
            if (validChannels1.size() == 0) {
                measurementController.resetState();
                showMessageDialog(getString(R.string.noValidChannel), true, 30);
                resetLevelLabels();

            } else {
                retryCount = 0;
                retryPending = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    AdapterView.OnItemSelectedListener tab1ChannelListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            int channelIndex = parent.getSelectedItemPosition();
            selectTab1Channel(channelIndex);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Shared by the three step spinners. Positions 0..5 map to 0.01, 0.1, 1, 6, 8 and 10 MHz. Any
     * other position sets tab 2's spinner to 5 and uses 10 MHz. The position is saved as FreStep
     * for restoreFrequencyInput.
     */
    AdapterView.OnItemSelectedListener freqStepListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            int freqStepIndex = parent.getSelectedItemPosition();
            switch (freqStepIndex) {
                case 0:
                    frequencyStep = 0.01; // 0.01MHz
                    break;
                case 1:
                    frequencyStep = 0.1; // 0.1MHz
                    break;
                case 2:
                    frequencyStep = 1; // 1MHz
                    break;
                case 3:
                    frequencyStep = 6; // 6MHz
                    break;
                case 4:
                    frequencyStep = 8; // 8MHz
                    break;
                case 5:
                    frequencyStep = 10; // 10MHz
                    break;
                default:
                    freqStepSpinner2.setSelection(5, true);
                    frequencyStep = 10;
                    break;
            }
            AppConfig.savePreference(QamLevelTestActivity.this, "FreStep", freqStepIndex + "");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    AdapterView.OnItemSelectedListener tab3ChannelListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            int channelIndex = parent.getSelectedItemPosition();
            selectTab3Channel(channelIndex);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Tab 3 version of the table listener, loading channels with listShuziUserChannelsWithModem.
     * The saved Level_User_ChannelTableNo is this id's position in tab 1's table list, or -1 when
     * that list lacks it.
     */
    AdapterView.OnItemSelectedListener tab3ChannelTableListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            int channelTableIndex = parent.getSelectedItemPosition();
            currentTableId = channelTables3.get(channelTableIndex).getLevel();
            int A = findChannelIndex(0, currentTableId);
            AppConfig.savePreference(QamLevelTestActivity.this, "Level_User_ChannelTableNo",
                    A + "");
            AppConfig.savePreference(QamLevelTestActivity.this, "current_tableId", currentTableId + "");
            if (channelsOfTable3.size() != 0) {
                channelsOfTable3.clear();
                validChannelNames3.clear();
                validChannels3.clear();
            }
            channelsOfTable3 = measurementController.listShuziUserChannelsWithModem(currentTableId);
            for (int i = 0; i < channelsOfTable3.size(); i++) {
                if (channelsOfTable3.get(i).getRating() == AppConfig.bandModeOne) {
                    String channelName = "" + channelsOfTable3.get(i).getState();
                    validChannelNames3.add(channelName);//文本  通道号
                    validChannels3.add(channelsOfTable3.get(i));
                }
            }
            channelSpinner3.setAdapter(channelAdapter3);
            applyChannelParams(channelTables3, channelTableIndex);
            if (channelTab3Initialized) {
                channelTab3Initialized = false;
                String channelId = AppConfig.loadPreference(QamLevelTestActivity.this, "Current_channelId");
                if (!channelId.equals("") && validChannels3.size() > 0) {
                    currentChannelId = Integer.parseInt(channelId);
                    int i = 0;
                    int id_ = 0;
                    for (i = 0; i < validChannels3.size(); i++) {
                        if (currentChannelId == validChannels3.get(i).getState()) {
                            id_ = i;
                            break;
                        }
                    }
                    if (id_ <= validChannels3.size() - 1) {
                        channelSpinner3.setSelection(id_, true);
                    } else {
                        channelSpinner3.setSelection(0, true);
                    }
                }
            }
            if (validChannels3.size() == 0) {
                measurementController.resetState();
                showMessageDialog(getString(R.string.noValidChannel), true, 6001);
                resetChannelStarLabels();  //数字量星座图的标签
            } else {
                retryCount = 0;
                retryPending = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Tab 5 version of the table listener, loading channels with listShuziUserChannels and saving
     * the tab 1 position the same way.
     */
    AdapterView.OnItemSelectedListener tab5ChannelTableListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            int channelTableIndex = parent.getSelectedItemPosition();
            currentTableId = channelTables5.get(channelTableIndex).getLevel();
            int A = findChannelIndex(0, currentTableId);
            AppConfig.savePreference(QamLevelTestActivity.this,
                    "Level_User_ChannelTableNo", A + "");
            AppConfig.savePreference(QamLevelTestActivity.this, "current_tableId", currentTableId + "");
            if (channelsOfTable5.size() != 0) {
                channelsOfTable5.clear();
                validChannelNames5.clear();
                validChannels5.clear();
            }
            channelsOfTable5 = measurementController.listShuziUserChannels(currentTableId);
            for (int i = 0; i < channelsOfTable5.size(); i++) {
                if (channelsOfTable5.get(i).getRating() == AppConfig.bandModeOne) {
                    String channelName = "" + channelsOfTable5.get(i).getState();
                    validChannelNames5.add(channelName);//文本  通道号
                    validChannels5.add(channelsOfTable5.get(i));
                }
            }
            channelSpinner5.setAdapter(channelAdapter5);
            applyChannelParams(channelTables5, channelTableIndex);
            if (channelTab5Initialized) {
                channelTab5Initialized = false;
                String channelId = AppConfig.loadPreference(QamLevelTestActivity.this, "Current_channelId");
                if (!channelId.equals("") && validChannels5.size() > 0) {
                    currentChannelId = Integer.parseInt(channelId);
                    int i = 0;
                    int id_ = 0;
                    for (i = 0; i < validChannels5.size(); i++) {
                        if (currentChannelId == validChannels5.get(i).getState()) {
                            id_ = i;
                            break;
                        }
                    }
                    if (id_ <= validChannels5.size() - 1) {
                        channelSpinner5.setSelection(id_, true);
                    } else {
                        channelSpinner5.setSelection(0, true);
                    }
                }
            }
            if (validChannels5.size() == 0) {
                measurementController.resetState();
                /**
                 * 显示重试对话框
                 */
                showMessageDialog(getString(R.string.noValidChannel), true, 6010);
                resetChannelQamLabels();
            } else {
                retryCount = 0;
                retryPending = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    AdapterView.OnItemSelectedListener tab5ChannelListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            int channelIndex = parent.getSelectedItemPosition();
            selectTab5Channel(channelIndex);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * On screen off, marks AppConfig.screenOff and sets stopFlag, which also ends the exit wait in
     * onKeyDown early. Screen on does nothing here.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                AppConfig.screenOff = true;
                stopFlag = true;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 开屏
            }
        }
    };

    /**
     * Releases any controller still held and unregisters the screen receiver; failures from
     * unregisterReceiver are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (measurementController != null) {
            measurementController.resetState();
            measurementController.release();
            measurementController = null;
        }
        if (screenReceiver != null) {
            try {
                this.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Back needs two presses within 2000 ms. The second press, if it is not a key repeat, stops
     * the timer, resets the controller, shows a progress dialog and starts a thread that polls
     * stopFlag once per second. A set flag dismisses the dialog and finishes; otherwise, after 11
     * polls, the thread calls reconnect before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                if (event.getRepeatCount() == 0) {
                    stopTimerAndClear();
                    exiting = true;
                    // Cleared so that only a stop signal arriving after this point, code 80 or
                    // screen off, ends the wait early.
                    stopFlag = false;
                    String str = "查看停止标志状态=" + stopFlag;
                    measurementController.resetState();
                    dialogHelper.showProgress(this, getString(R.string.idPrompt), // 提示
                            getString(R.string.endcurrentTestnow), // 正在结束当前测试...
                            true, false, false);
                    new Thread() {
                        int i = 0;

                        @Override
                        public void run() {
                            try {
                                // Loop trace: i runs from 1 to 11 with a one-second sleep each
                                // time. stopFlag is false whenever the condition is tested, so the
                                // loop exits when i reaches 11.
                                do {
                                    sleep(1000);
                                    i++;
                                    String str = logTag;
                                    String str2 = "查看是否收到停止标志状态="
                                            + stopFlag;
                                    if (stopFlag) {
                                        dialogHelper.dismissProgress();
                                        finish();
                                        return;
                                    }
                                } while (i <= 10 || stopFlag);
                                measurementController.reconnect();
                                dialogHelper.dismissProgress();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Stops the controller unless exit is already in progress, releases it, stops the
        // constellation timer and empties every table and channel list; onResume rebuilds all of
        // them.
        if (measurementController != null) {
            if (exiting == false) {
                measurementController.resetState();
            }
            measurementController.release();
            measurementController = null;
        }
        stopTimerAndClear();
        channelTables1.clear();
        tableNames1.clear();
        channelsOfTable1.clear();
        validChannels1.clear();
        validChannelNames1.clear();
        channelTables5.clear();
        tableNames5.clear();
        validChannelNames5.clear();
        channelsOfTable5.clear();
        validChannels5.clear();
        channelTables3.clear();
        tableNames3.clear();
        channelsOfTable3.clear();
        validChannelNames3.clear();
        validChannels3.clear();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Everything onPause tore down is rebuilt here, and then the current tab's measurement
        // resumes.
        dialogHelper = new ProgressHelper(this);
        loadThresholds();
        // These flags let the first table selection of each channel tab restore the saved channel.
        channelTab1Initialized = true;
        channelTab5Initialized = true;
        channelTab3Initialized = true;
        int currentTab;
        String channelTableIndexStr;
        String channelId;
        exiting = false;
        measurementController = new LevelLogic(this, this);

        // 电平表
        channelTables1 = measurementController.listCustomChannelTables();
        for (int i = 0; i < channelTables1.size(); i++) {
            String channelTableName = channelTables1.get(i).getTitle();
            tableNames1.add(channelTableName);
        }
        channelTables5 = measurementController.listCustomTablesNotMoni();
        for (int i = 0; i < channelTables5.size(); i++) {
            String channelTableName = channelTables5.get(i).getTitle();
            tableNames5.add(channelTableName);
        }
        channelTables3 = measurementController.listCustomTablesWithModem();
        for (int i = 0; i < channelTables3.size(); i++) {
            String channelTableName = channelTables3.get(i).getTitle();
            tableNames3.add(channelTableName);
        }
        // The channel adapters are built here, but the table listeners attach them to their
        // spinners after each channel load.
        channelTableAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                tableNames1);
        channelTableAdapter1.setDropDownViewResource(android.R.layout.select_dialog_item);
        channelTableSpinner1.setAdapter(channelTableAdapter1);
        channelAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, validChannelNames1);
        channelAdapter1.setDropDownViewResource(android.R.layout.select_dialog_item);
        channelTableSpinner1.setOnItemSelectedListener(tab1ChannelTableListener);
        pauseButton.setVisibility(View.GONE);
        String[] freqStepNameSet2 = AppConfig.bandwidthLabels;
        freqStepAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                freqStepNameSet2);
        freqStepAdapter2.setDropDownViewResource(android.R.layout.select_dialog_item);
        freqStepSpinner2.setAdapter(freqStepAdapter2);
        freqStepSpinner2.setOnItemSelectedListener(freqStepListener);
        channelTableAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                tableNames3);
        channelTableAdapter3.setDropDownViewResource(android.R.layout.select_dialog_item);
        channelTableSpinner3.setAdapter(channelTableAdapter3);
        channelAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, validChannelNames3);
        channelAdapter3.setDropDownViewResource(android.R.layout.select_dialog_item);
        channelTableSpinner3.setOnItemSelectedListener(tab3ChannelTableListener);
        channelSpinner3.setOnItemSelectedListener(tab3ChannelListener);
        String[] freqStepNameSet4 = AppConfig.bandwidthLabels;
        freqStepAdapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, freqStepNameSet4);
        freqStepAdapter4.setDropDownViewResource(android.R.layout.select_dialog_item);
        freqSpinner4.setAdapter(freqStepAdapter4);
        freqSpinner4.setOnItemSelectedListener(freqStepListener);//最小频率步进设置
        channelTableAdapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                tableNames5);
        channelTableAdapter5.setDropDownViewResource(android.R.layout.select_dialog_item);
        channelTableSpinner5.setAdapter(channelTableAdapter5);
        channelAdapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, validChannelNames5);
        channelAdapter5.setDropDownViewResource(android.R.layout.select_dialog_item);
        channelTableSpinner5.setOnItemSelectedListener(tab5ChannelTableListener);
        channelSpinner5.setOnItemSelectedListener(tab5ChannelListener);
        String[] freqStepNameSet6 = AppConfig.bandwidthLabels;
        freqStepAdapter6 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, freqStepNameSet6);
        freqStepAdapter6.setDropDownViewResource(android.R.layout.select_dialog_item);
        freqSpinner6.setAdapter(freqStepAdapter6);
        freqSpinner6.setOnItemSelectedListener(freqStepListener);//最小频率步进设置
        currentTab = tabHost.getCurrentTab();
        switch (currentTab) {
            case TAB_CHANNEL_LEVEL:
                if (channelTables1.size() > 0) {
                    channelTableIndexStr = AppConfig.loadPreference(this, "Level_User_ChannelTableNo");
                    if (!channelTableIndexStr.equals("")) {
                        // The saved value serves both as a spinner position and as a list index,
                        // so it must be within channelTables1.
                        int intIndexS = Integer.parseInt(channelTableIndexStr);
                        channelTableSpinner1.setSelection(intIndexS, true);
                        currentTableId = channelTables1.get(Integer.parseInt(channelTableIndexStr)).getLevel();
                    } else {
                        channelTableSpinner1.setSelection(0, true);
                        currentTableId = 0;
                    }
                    // tab1ChannelListener is attached only here, when resuming on tab index 0 with
                    // at least one table.
                    channelSpinner1.setOnItemSelectedListener(tab1ChannelListener);
                } else {
                    Toast tutorialToast = Toast.makeText(this, getString(R.string.pleaseCreatChannelTable), Toast.LENGTH_LONG);
                    tutorialToast.show();
                }
                break;
            case TAB_FREQ_LEVEL:
                restoreFrequencyInput(1);
                pauseButton.setVisibility(View.VISIBLE);
                freqEdit2.setEnabled(false);
                freqEdit2.setTextColor(Color.rgb(180, 180, 180));
                double baseFreq_Freq_level = Double.parseDouble(freqEdit2.getText()
                        .toString());
                stopFlag = false;
                selectedFrequency = baseFreq_Freq_level;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                measurementController.queueFrequency(baseFreq_Freq_level);
                break;
            case TAB_CHANNEL_STAR:
                if (channelTables3.size() > 0) {
                    // current_tableId holds a table id, which findChannelIndex turns into a
                    // position.
                    channelId = AppConfig.loadPreference(QamLevelTestActivity.this, "current_tableId");
                    String currentChannelTableLog = "看一下上次保存的是什么" + channelId;
                    int currentChannelTableId = 0;
                    if (channelId.equals("")) {
                        channelTableSpinner3.setSelection(0, true);
                    } else {
                        currentChannelTableId = Integer.parseInt(channelId);
                        int currentChannelTableIndex = findChannelIndex(2, currentChannelTableId);
                        channelTableSpinner3.setSelection(currentChannelTableIndex, true);
                    }
                    currentTableId = currentChannelTableId;
                } else {
                    Toast tutorialToast = Toast.makeText(this, R.string.pleaseCreateShuZiChannel, Toast.LENGTH_LONG);
                    tutorialToast.show();
                }
                break;
            case TAB_FREQ_STAR:
                restoreFrequencyInput(3);
                pauseButton.setVisibility(View.VISIBLE);
                double baseFreq_Freq_star = Double.parseDouble(freqEdit4
                        .getText().toString());
                freqEdit4.setEnabled(false);//输入框频率不可手动改变
                freqEdit4.setTextColor(Color.rgb(180, 180, 180));
                stopFlag = false;
                selectedFrequency = baseFreq_Freq_star;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Sweeps with the table* fields from the last applyChannelParams call in this
                // instance.
                measurementController.queueNamedSweepCal(tableModulation, tableChannelWidth, tableSymbolRate, baseFreq_Freq_star);
                String qamStr = "canshu_fre_qam_table_modeType\t" + "canshu_fre_qam_table_bandwidth" + "  canshu_fre_qam_table_malv \t" + "temp4" + tableModulation + "  " + tableChannelWidth + "  " + tableSymbolRate + "  " + baseFreq_Freq_star;
                scatterPointCount = 0;
                setupScatterChart(3, tableModulation);//频率星座图
                break;
            case TAB_CHANNEL_QAM:      //数字量
                if (channelTables5.size() > 0) {
                    String currentChannelTableIndexStr = AppConfig.loadPreference(this, "current_tableId");
                    String currentChannelTableLog = "看一下上次保存的是什么" + currentChannelTableIndexStr;
                    int currentChannelTableId = 0;
                    if (currentChannelTableIndexStr.equals("")) {
                        channelTableSpinner5.setSelection(0, true);
                    } else {
                        currentChannelTableId = Integer.parseInt(currentChannelTableIndexStr);
                        int currentChannelTableIndex = findChannelIndex(4, currentChannelTableId);
                        channelTableSpinner5.setSelection(currentChannelTableIndex, true);
                    }
                    currentTableId = currentChannelTableId;
                } else {
                    Toast tutorialToast = Toast.makeText(this, R.string.pleaseCreateShuZiChannel, Toast.LENGTH_LONG);
                    tutorialToast.show();
                }
                break;
            case TAB_FREQ_QAM:
                restoreFrequencyInput(5);
                pauseButton.setVisibility(View.VISIBLE);
                double baseFreq_Freq_qam = Double.parseDouble(freqEdit6
                        .getText().toString());
                freqEdit6.setEnabled(false);//输入框频率不可手动改变
                freqEdit6.setTextColor(Color.rgb(180, 180, 180));
                stopFlag = false;
                selectedFrequency = baseFreq_Freq_qam;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                measurementController.queueNamedSweep(tableModulation, tableChannelWidth, tableSymbolRate, baseFreq_Freq_qam);
                scatterPointCount = 0;
                break;
            default:
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onEvent(int msgId, int param1, int param2, Object proOjb) {
        // Callback from the controller that copies the id, both parameters and the payload into a
        // Message for uiHandler, so result handling runs on the main thread whichever thread calls
        // this.
        Message message = new Message();
        message.what = msgId;
        message.arg1 = param1;
        message.arg2 = param2;
        message.obj = proOjb;
        uiHandler.sendMessage(message);
    }

}
