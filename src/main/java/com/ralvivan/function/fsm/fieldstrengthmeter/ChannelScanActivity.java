/*
 * Runs a channel-table scan and shows it as a bar chart of TV and radio levels per channel, with a
 * cursor, the chosen channel's readings and pass/fail flags. A spinner selection or the touch
 * button calls resetDisplay and then startMeasure, which hands the scan to ScanLogic and starts a
 * one-second timer. ScanLogic reports back through onEvent, which posts to uiHandler on the main
 * thread: event 40 appends result maps to scanResults, and each timer tick calls stepScan to
 * reveal one more channel. Once every result is revealed, chart clicks and left/right keys move
 * the cursor. The static scanState, exitReady and isIdle coordinate restarting, exiting and
 * screen-off.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.ralvivan.function.fsm.autotest.ScanLogic;
import com.ralvivan.function.fsm.model.MeasureResult;
import com.ralvivan.function.fsm.model.NamedCode;
import com.ralvivan.function.fsm.model.ProbeConfig;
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
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChannelScanActivity extends FmsBaseActivity implements EventCallback {

    private TextView channelNoView;
    private TextView imageLevelView;
    private TextView freqView;
    private TextView radioLevelView;
    private TextView irBiView;
    private TextView fltView;
    private TextView linPinChaView;
    private TextView quaView;
    private TextView fltFlagView;
    private TextView linPinChaFlagView;
    private TextView quaFlagView;
    private TextView imageLevelFlagView;
    private TextView radioLevelFlagView;
    private TextView irBiFlagView;
    /**
     * Quality entries built by showChannelDetail, handed to ChannelQueListActivity by the query
     * button and cleared by resetDisplay; an entry is appended on every detail display, so
     * revisiting a channel adds another one.
     */
    private ArrayList<NamedCode> channelQuaList;

    /**
     * Chart x of the cursor; stepScan shows details for the channel at index cursorX - 1, so 0
     * means no channel is selected.
     */
    private double cursorX = 0;
    /**
     * Fixed y range of the chart in dBuV, used for the cursor line, pan limits and axis.
     */
    private double minLevel = 0;
    private double maxLevel = 140;
    private List<ProbeConfig> channelTables;
    private List<String> channelNames;
    /**
     * One map per scanned channel, with Double values under TVlevel, RAlevel, TVfre, Tv2Ra,
     * uplinpincha and downlinpincha, in arrival order; showChannelDetail reads it by the same
     * index as measureResults.
     */
    private ArrayList<Map<String, Object>> scanResults;
    private List<MeasureResult> measureResults;
    private int resultCount = 0;
    /**
     * Count of results already drawn; it equals scanResults.size() only when everything received
     * is on screen, which gates cursor movement by click and key.
     */
    private int scanIndex = 0;

    private GraphicalView chartView;
    private XYMultipleSeriesRenderer renderer;
    private XYMultipleSeriesDataset dataset;
    private XYSeries cursorSeries, tvSeries, radioSeries;
    XYSeriesRenderer tvRenderer, radioRenderer;
    /**
     * Set false by resetDisplay and true only by onEvent when arg1 is 4444 (or by onResume after a
     * screen-off rebuild); while false the cursor is drawn at x = 0 and the spinner stops the scan
     * instead of starting one.
     */
    private boolean isIdle = true;
    private int cursorStep = 1;
    private Context appContext;
    /**
     * Static state shared with the handler and receiver: -1 after onCreate, 0 after a restart, 1
     * once exit was requested with the back key, 2 when a restart waits for the stop to finish, 4
     * after the screen turned off.
     */
    static int scanState;
    private ScanLogic controller;
    private LinearLayout chartContainer;
    private Spinner channelSpinner;
    private ArrayAdapter<String> channelAdapter;
    private Button saveButton;
    private Button touchButton; // 搜索按键
    private Button queryButton; // 查询按钮

    private Timer refreshTimer = null;
    /**
     * Spinner position used as an index into channelTables; while it is -1 the touch button does
     * nothing.
     */
    private int selectedChannel = -1;
    private String tag2 = "ChannelScanActivity";
    ProgressHelper promptDialog;
    /**
     * Set by the handler on event 80 while scanState is 1; the exit thread in onKeyDown polls it
     * to finish the activity.
     */
    boolean exitReady = false;
    /**
     * Time of the last back press that showed the toast; a second press within 2000 ms exits.
     */
    private long lastBackPressTime = 0;


    /**
     * A new table selection cancels the refresh timer and persists the position. When idle it
     * starts a fresh scan at once; otherwise it sets scanState to 2 and stops the controller, and
     * the handler's event 80 later resets and restarts.
     */
    AdapterView.OnItemSelectedListener channelSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            selectedChannel = parent.getSelectedItemPosition();
            AppConfig.savePreference(ChannelScanActivity.this, "Level_User_ChannelTableNo", ""
                    + selectedChannel);
            if (isIdle) {
                resetDisplay();
                startMeasure();
            } else {
                scanState = 2;
                controller.stop();
                resetDisplay();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * 用于设置图标的点击事件，当点击触摸示屏时该事件触发
     */
    View.OnClickListener chartClickListener = new View.OnClickListener() {
        // Works only once all results are revealed; the clicked point's x becomes the cursor, and
        // stepScan then takes its browsing branch because scanIndex does not change.
        public void onClick(View v) {
            if (scanIndex == scanResults.size()) {
                GraphicalView graphView = (GraphicalView) v;

                // 获取当前XYSeries
                SeriesSelection seriesSelection = graphView.getCurrentSeriesAndPoint();

                if (seriesSelection == null) {
                    return;
                }

                double[] xy = {seriesSelection.getXValue(),
                        seriesSelection.getValue()};

                // TV bars sit at m + 1 and radio bars at m + 1.25, so a click on either bar of the
                // third channel (x = 3 or 3.25) rounds to 3 and shows index 2.
                cursorX = Math.round(xy[0]);
                stepScan();

            }
        }
    };

    double xAxisMin = 0, xAxisMax = 0;

    /**
     * On screen-off, marks scanState 4 and, if a scan is running, stops it, releases the port,
     * drops the controller and cancels the timer; onResume checks scanState 4 with isIdle false to
     * rebuild a new ScanLogic.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String SYSTEM_DIALOG_REASON_LOCK = "lock";
        final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
        private static final String homeReceiverTag = "HomeReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                scanState = 4;
                if (isIdle == false && scanState==4) {
                    if (controller != null) {
                        controller.stop();
                        controller.releasePort();
                        controller=null;
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                    }
                }
                // Resetting scanIndex while scanning makes later ticks start drawing from the
                // first result.
                if (isIdle == false) {
                    scanIndex = 0;
                }
                cursorX = 0;
                // The cursor series leaves the dataset here; stepScan removes and re-adds all
                // three series, so the next redraw restores it.
                dataset.removeSeries(cursorSeries);
                cursorSeries.clear();
            }
        }
    };
    /**
     * Created on the main thread, so this handler runs there and all view updates go through it:
     * what 0 comes from the refresh timer, 40 carries result maps, and 80 settles a pending
     * restart or exit.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<Double> scanResult = new ArrayList<Double>();
            switch (msg.what) {
                case 0:// 定时加载显示数据
                    if (scanResults == null) {
                        return;
                    }
                    // 当采样未结束或画布未全部显示，继续渲染显示已获取的数据
                    int channelInofLength = scanResults.size();

                    // Reveals one more channel per tick. Once caught up, the timer is cancelled
                    // and buttons re-enabled only if the scan has also gone idle; otherwise ticks
                    // continue waiting for more data.
                    if (channelInofLength > 0 && scanIndex < channelInofLength) {
                        stepScan();
                    } else {
                        if (isIdle) {
                            touchButton.setEnabled(true);
                            queryButton.setEnabled(true);
                            if (refreshTimer != null) {
                                refreshTimer.cancel();
                                refreshTimer = null;
                            }
                        }
                    }
                    break;

                case 40:// 扫描数据
                    touchButton.setEnabled(false);
                    queryButton.setEnabled(false);

                    // Results are appended in message order, which defines the channel index used
                    // by stepScan and showChannelDetail.
                    ArrayList<Map<String, Object>> redata = (ArrayList<Map<String, Object>>) msg.obj;

                    for (int i = 0, l = redata.size(); i < l; i++) {
                        scanResults.add(redata.get(i));
                    }
                    break;
                case 80:
                    // Acts only when a restart (2) or an exit (1) is pending; other states ignore
                    // event 80.
                    if (scanState == 2) {
                        scanState = 0;
                        resetDisplay();
                        startMeasure();
                    } else if (scanState == 1) {
                        exitReady = true;
                    }
                    break;
            }
        }
    };

    /**
     * initChart(初始化图表)
     */
    private void initChart(double xMin, double xMax, double yMin, double yMax) {
        // Builds a new dataset with the cursor as a vertical line from yMin to yMax at cursorX,
        // then radio and TV series, and replaces the chart view in chartContainer; it needs
        // chartContainer and appContext to be set first.
        xAxisMin = xMin;
        xAxisMax = xMax;

        cursorSeries = new XYSeries("光标");

        cursorSeries.add(cursorX, yMin);
        cursorSeries.add(cursorX, yMax);

        dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(cursorSeries);

        renderer = ChartBuilder.createPointRenderer(new int[]{Color.YELLOW},
                new PointStyle[]{PointStyle.CIRCLE}, true, 5);

        radioSeries = new XYSeries("Radio");
        renderer.setBarSpacing(2);
        radioRenderer = new XYSeriesRenderer();
        radioRenderer.setColor(Color.argb(200, 250, 0, 0));
        radioRenderer.setDisplayChartValues(true);
        radioRenderer.setChartValuesTextSize(0);
        dataset.addSeries(radioSeries);
        renderer.addSeriesRenderer(radioRenderer);

        tvSeries = new XYSeries("TV");

        renderer.setBarSpacing(2);
        tvRenderer = new XYSeriesRenderer();
        tvRenderer.setColor(Color.argb(200, 0, 210, 250));
        tvRenderer.setDisplayChartValues(true);
        tvRenderer.setChartValuesTextSize(0);

        dataset.addSeries(tvSeries);
        renderer.addSeriesRenderer(tvRenderer);

        // Chart types map to series by position, so they must follow the order the series are
        // added: cursor line, radio bars, TV bars.
        String[] graphTypes = {"Line", "Bar", "Bar"};

        // Panning is bounded at x = 0 on the left and xMax on the right; stepScan widens this
        // bound as the window moves.
        renderer.setPanLimits(new double[]{0, xMax, yMin, yMax});

        // 图表可点击
        renderer.setClickEnabled(true);
        renderer.setSelectableBuffer(20);

        // 生成图表
        chartView = ChartFactory.getCombinedXYChartView(appContext,
                dataset, renderer, graphTypes);

        // Number of y labels is yMax / 10 + 1, so the 0 to 140 range gives 15 labels, one per 10
        // dBuV.
        ChartBuilder.setupRenderer(renderer, "Channel Scan", "", "dBuV", xMin, xMax, yMin, yMax,
                Color.WHITE, Color.WHITE, true, Color.WHITE, 10,
                (int) (yMax / 10 + 1), 0);
        chartContainer.removeAllViews();

        chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        chartView.setOnClickListener(chartClickListener);
    }

    /**
     * 显示所选频道的详细信息及判定结果
     */
    private void showChannelDetail(int idx) {
        // A cursor at 0 yields idx -1 and an index past the results is out of range; both leave
        // the detail views unchanged.
        if (idx >= scanResults.size() || idx <= -1)
            return;
        int chanalNo = measureResults.get(idx).getMode();
        // Each unboxing needs the key to hold a Double; a missing key or other type throws here.
        double ImageLevel = (Double) scanResults.get(idx).get("TVlevel");
        double RadioLevel = (Double) scanResults.get(idx).get("RAlevel");
        double frequency = (Double) scanResults.get(idx).get("TVfre");
        double irbi = (Double) scanResults.get(idx).get("Tv2Ra");
        double left = (Double) scanResults.get(idx).get("uplinpincha");
        double linpincha = (Double) scanResults.get(idx).get("downlinpincha");

        channelNoView.setText("" + chanalNo);
        imageLevelView.setText(String.format("%.2f", ImageLevel) + " dBuV");
        freqView.setText(frequency + " MHz");
        radioLevelView.setText(String.format("%.2f", RadioLevel) + " dBuV");
        irBiView.setText(irbi + " dB");
        fltView.setText(left + " dB");
        linPinChaView.setText(linpincha + " dB");

        // qua starts at 1 and only an image level inside its range brings it to 0; each other
        // failed check adds 1. Example: image in range and one failed check gives 1 - 1 + 1 = 1,
        // judged ×; image out of range alone also gives 1.
        int qua = 1;//默认有故障
        if (ImageLevel > AppConfig.minImage && ImageLevel < AppConfig.maxImage) {
            imageLevelFlagView.setText("√");
            qua--;
        } else {
            imageLevelFlagView.setText("×");
        }
        if (linpincha < AppConfig.maxLinPinCha) {
            linPinChaFlagView.setText("√");
        } else {
            linPinChaFlagView.setText("×");
            qua++;
        }
        if (left < AppConfig.maxPingtandu) {
            fltFlagView.setText("√");
        } else {
            fltFlagView.setText("×");
            qua++;
        }
        // Both bounds are strict, so a ratio exactly equal to minVa or maxVa fails.
        if (irbi > AppConfig.minVa && irbi < AppConfig.maxVa) {
            irBiFlagView.setText("√");
        } else {
            irBiFlagView.setText("×");
            qua++;
        }

        NamedCode nc = new NamedCode();
        nc.code = chanalNo;
        nc.name = "" + frequency;
        nc.type = AppConfig.moniName; // ScanLogic scans the analog channels
        if (qua == 0) {
            nc.label = "√";  //正常
            quaView.setText("√");
        } else {
            nc.label = "×";  //故障
            quaView.setText("×");
        }

        channelQuaList.add(nc);
    }

    /**
     * startMeasure()
     */
    private void startMeasure() {
        // 每秒进行一次画布刷新
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {

            public void run() {
                Message msg = new Message();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        };
        refreshTimer.schedule(task, 50, 1000);

        // The selected table's count is the table number passed to every ScanLogic call below.
        int channelTable = channelTables.get(selectedChannel).getCount();
        measureResults = controller.listBaseChannels(channelTable);
        double channelMax = controller.loadChannelTable(appContext, channelTable).getMaximum();
        double channelMin = controller.loadChannelTable(appContext,
                channelTable).getMinimum();
        scanIndex = 0;

        // scanResults is cleared here, not in resetDisplay, so the handler never mixes rows from
        // the previous scan.
        if (scanResults != null) {
            scanResults.clear();
        }

        resultCount = measureResults.size();
        controller.sendScanCommand(channelTable, channelMin, channelMax,
                measureResults);
        touchButton.setEnabled(false);
        saveButton.setEnabled(false);
        queryButton.setEnabled(false);
    }

    /**
     * 重置图表和显示内容
     */
    private void resetDisplay() {
        // Marks a scan in progress before startMeasure runs, so the timer keeps going until
        // onEvent reports idle.
        isIdle = false;
        cursorX = 0;
        initChart(0, 10, minLevel, maxLevel);
        channelQuaList.clear();
        channelNoView.setText("-");
        imageLevelView.setText("-");
        freqView.setText("-");
        radioLevelView.setText("-");
        irBiView.setText("-");
        fltView.setText("-");
        linPinChaView.setText("-");
        imageLevelFlagView.setText("×");
        fltFlagView.setText("×");
        linPinChaFlagView.setText("×");
        imageLevelFlagView.setText("×");
        irBiFlagView.setText("×");
    }

    /**
     * stepScan() 进行一次刷新
     */
    private void stepScan() {
        int channelInofLength = scanResults.size();
        if (scanIndex < channelInofLength) {
            scanIndex += 1;
            cursorX = scanIndex;
            if (scanIndex % 10 == 0) {
                xAxisMin = scanIndex;
                xAxisMax = xAxisMin + 10;
                renderer.setPanLimits(new double[]{0, xAxisMax, minLevel,
                        maxLevel});
                renderer.setXAxisMin(xAxisMin);
                renderer.setXAxisMax(xAxisMax);
            }
            String strChannelInofLength ="HuachannelNO= " + scanIndex + "rveChannelInfoList.size() = "
                    + scanResults.size();
        } else {
            if (cursorX < xAxisMin) {
                xAxisMin = xAxisMin - 10;
                xAxisMax = xAxisMax - 10;
            } else if (cursorX > xAxisMax) {
                xAxisMin = xAxisMin + 10;
                xAxisMax = xAxisMax + 10;
            }

            renderer.setXAxisMin(xAxisMin);
            renderer.setXAxisMax(xAxisMax);
        }
        String strBtnU = "X_Cur= " + cursorX + "rveChannelInfoList.size() = "
                + scanResults.size();

        dataset.removeSeries(cursorSeries);
        dataset.removeSeries(tvSeries);
        dataset.removeSeries(radioSeries);
        cursorSeries.clear();
        tvSeries.clear();
        radioSeries.clear();
        // During a scan the cursor line is parked at x = 0, although details still follow the
        // newest channel.
        if (isIdle) {
            cursorSeries.add(cursorX, minLevel);
            cursorSeries.add(cursorX, maxLevel);
        } else {
            cursorSeries.add(0, minLevel);
            cursorSeries.add(0, maxLevel);
        }
        dataset.addSeries(cursorSeries);

        // Each revealed channel m gets a TV bar at m + 1 and a radio bar at m + 1.25, offsetting
        // the pair.
        for (int m = 0; m < scanIndex; m++) {
            double x = m + 0.75;
            double y = (Double) scanResults.get(m).get("TVlevel");
            tvSeries.add(m + 1, y);

            double mlevelRadio = (Double) scanResults.get(m).get("RAlevel");
            radioSeries.add(x + 0.5, mlevelRadio);
        }
        // Re-adding radio before TV keeps the series order matching the Line, Bar, Bar types given
        // in initChart.
        dataset.addSeries(radioSeries);
        dataset.addSeries(tvSeries);

        chartView.invalidate();
        showChannelDetail((int) cursorX - 1);
    }

    @Override
    public void onEvent(int eventId, int arg0, int arg1, Object obj) {
        String huaString = eventId + ";" + arg0 + ";" + arg1;
        if (arg1 == 4444) {
            isIdle = true;
        } else {
            Message msg = new Message();
            msg.what = eventId;
            msg.arg1 = arg0;
            msg.arg2 = arg1;
            msg.obj = obj;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Also makes the spinner and buttons non-focusable, keeping them from taking D-pad focus so
     * left/right keys reach onKeyDown.
     */
    public void findViews() {
        chartContainer = (LinearLayout) findViewById(R.id.pindao_scan_char);
        channelSpinner = (Spinner) findViewById(R.id.spinner_channelTable);
        saveButton = (Button) findViewById(R.id.button_save);
        touchButton = (Button) findViewById(R.id.button_touch);
        queryButton = (Button) findViewById(R.id.button_Qu);
        channelNoView = (TextView) findViewById(R.id.text_channelNo);
        imageLevelView = (TextView) findViewById(R.id.text_ImageLevel);
        freqView = (TextView) findViewById(R.id.text_Fre);
        radioLevelView = (TextView) findViewById(R.id.text_RadioLevel_scan);
        irBiView = (TextView) findViewById(R.id.text_IR_Bi);
        fltView = (TextView) findViewById(R.id.text_FLT_SCAN);
        fltFlagView = (TextView) findViewById(R.id.text_FLT_SCAN_flag);
        linPinChaView = (TextView) findViewById(R.id.text_LinPinCha_scan);
        linPinChaFlagView = (TextView) findViewById(R.id.text_LinPinCha_scan_flag);
        quaView = (TextView) findViewById(R.id.text_qua_scan);
        quaFlagView = (TextView) findViewById(R.id.text_qua_scan_flag);
        imageLevelFlagView = (TextView) findViewById(R.id.text_ImageLevel_flag);
        radioLevelFlagView = (TextView) findViewById(R.id.text_RadioLevel_scan_flag);
        irBiFlagView = (TextView) findViewById(R.id.text_IR_Bi_flag);
        channelSpinner.setFocusable(false);
        saveButton.setFocusable(false);
        touchButton.setFocusable(false);
        queryButton.setFocusable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters: views must be bound before initChart uses chartContainer, and the lists
        // and ScanLogic must exist before the spinner listener can start a scan.
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setTitle(getString(R.string.channelscan));
        setContentView(R.layout.meter_pindaoscan);

        scanState = -1;
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, iFilter);

        findViews();

        channelTables = new ArrayList<ProbeConfig>();
        channelNames = new ArrayList<String>();
        measureResults = new ArrayList<MeasureResult>();
        channelQuaList = new ArrayList<NamedCode>();

        initChart(0, 10, minLevel, maxLevel);
        scanResults = new ArrayList<Map<String, Object>>();

        controller = new ScanLogic(this, this);
        controller.loadThresholds(this);

        // 加载频道表
        channelTables = controller.listCustomChannelTables();

        for (int i = 0; i < channelTables.size(); i++) {
            channelNames.add(channelTables.get(i).getTitle());
        }

        channelAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, channelNames);

        channelAdapter
                .setDropDownViewResource(android.R.layout.select_dialog_item);
        channelSpinner.setAdapter(channelAdapter);
        // The spinner also reports its initial or restored selection to this listener, which
        // starts a scan without a button press.
        channelSpinner.setOnItemSelectedListener(channelSelectListener);

        String selectedChannelStr = AppConfig.loadPreference(this,
                "Level_User_ChannelTableNo");
        // An empty preference means no table was saved yet; otherwise the value is the integer
        // position written by the spinner listener.
        if (!selectedChannelStr.equals("")) {
            channelSpinner.setSelection(Integer.parseInt(selectedChannelStr),
                    true);
        }

        queryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (channelQuaList != null) {
                    if (channelQuaList.size() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(ChannelScanActivity.this,
                                ChannelQueListActivity.class);
                        intent.putExtra("list", channelQuaList);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ChannelScanActivity.this,
                                R.string.noChannelquaInfoDisplay, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });

        // Restarts the scan for the current table, cancelling any running refresh timer first.
        touchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedChannel != -1) {
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                    resetDisplay();
                    startMeasure();
                }
            }
        });

        promptDialog = new ProgressHelper(this);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the controller only for a running scan not already stopped by the
        // back-key exit (scanState 1).
        if (isIdle == false && scanState!= 1) {
            if (controller!=null) {
                controller.stop();
                controller.releasePort();
                controller=null;
            }
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        scanIndex=0;
        if (controller!=null) {
            controller.releasePort();
        }
        // With scanResults set to null, any timer tick still queued returns early in the handler.
        if (scanResults!=null) {
            scanResults.clear();
            scanResults=null;
        }
        if (screenReceiver!=null) {
            // unregisterReceiver throws if the receiver is not registered, so a failure here is
            // ignored.
            try {
                ChannelScanActivity.this.unregisterReceiver(screenReceiver);
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // The cursor moves only after all results are drawn; it stops at 0 on the left.
                if (scanIndex != scanResults.size()) {
                    return true;
                }
                if (cursorX <= 0) {
                    cursorX = 0;
                } else {
                    cursorX -= cursorStep;
                }
                stepScan();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (scanIndex < scanResults.size()) {
                    return true;
                }
                // The cursor cannot pass the last drawn channel, e.g. with 12 results a right
                // press at 12 stays at 12.
                if (cursorX == scanIndex) {
                    cursorX = scanIndex;
                } else {
                    cursorX += cursorStep;
                }
                stepScan();
                break;
            case KeyEvent.KEYCODE_BACK:
                // Exit needs two presses within 2000 ms: a second press 1500 ms after the first
                // exits, one after 2500 ms shows the toast again.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else if (event.getRepeatCount() == 0) {

                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                    // scanState 1 makes the handler set exitReady when event 80 arrives after the
                    // stop.
                    scanState = 1;
                    if (controller!=null) {
                        controller.stop();
                    }

                    promptDialog.showProgress(ChannelScanActivity.this, getString(R.string.idPrompt), getString(R.string.endcurrentTestnow), true, false, false);
                    new Thread() {
                        int second = 0;

                        @Override
                        public void run() {
                            try {
                                // Polls once a second and finishes as soon as exitReady is set.
                                do {
                                    Thread.sleep(1000);
                                    String testModel = "进入循环************" + (++second) + "***********" + exitReady + "*********";
                                    if (exitReady == true) {
                                        promptDialog.dismissProgress();
                                        ChannelScanActivity.this.finish();
                                        break;
                                    }
                                    // After 11 polls, about 11 seconds, without exitReady,
                                    // restarts the port and finishes anyway.
                                    if (second > 10 && exitReady == false) {
                                        if (controller != null) {
                                            controller.restartPort();
                                            promptDialog.dismissProgress();
                                        }
                                        ChannelScanActivity.this.finish();
                                        break;
                                    }
                                } while (true);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }.start();
                }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // After a screen-off during a scan the controller was dropped, so this rebuilds the lists,
        // chart, ScanLogic and spinner as onCreate does.
        if (scanState == 4 && isIdle == false) {

            promptDialog = new ProgressHelper(this);
            channelTables = new ArrayList<ProbeConfig>();
            channelNames = new ArrayList<String>();
            measureResults = new ArrayList<MeasureResult>();
            channelQuaList = new ArrayList<NamedCode>();
            initChart(0, 10, minLevel, maxLevel);
            scanResults = new ArrayList<Map<String, Object>>();
            controller = new ScanLogic(this, this);
            controller.loadThresholds(this);
            // 加载频道表
            channelTables = controller.listCustomChannelTables();

            for (int i = 0; i < channelTables.size(); i++) {
                channelNames.add(channelTables.get(i).getTitle());
            }

            channelAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, channelNames);

            channelAdapter
                    .setDropDownViewResource(android.R.layout.select_dialog_item);
            channelSpinner.setAdapter(channelAdapter);
            channelSpinner.setOnItemSelectedListener(channelSelectListener);

            String selectedChannelStr = AppConfig.loadPreference(this,
                    "Level_User_ChannelTableNo");
            if (!selectedChannelStr.equals("")) {
                channelSpinner.setSelection(Integer.parseInt(selectedChannelStr),
                        true);
            }

            // Marking idle with scanState 0 lets the next spinner selection take the idle branch
            // and start a fresh scan.
            isIdle = true;
            scanState = 0;

        }
        super.onResume();
    }
}
