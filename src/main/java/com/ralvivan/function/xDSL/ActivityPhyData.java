/*
 * Shows the physical-layer results of an xDSL line test on pages for line parameters, error
 * counters and a per-channel bit chart, either live from xdslManager or replayed from a saved XML
 * record. In live mode the manager callbacks, and in record mode ParseRecordThread, post lists of
 * maps to PhyHandler on the main thread. The handler converts them through the result tables and
 * pushes them into the list adapters, state labels and chart view. The seek bar and D-pad
 * left/right pick a channel, and refreshChannelInfo reads the shared static channelBitList to
 * print that channel's frequency and value. A second back press within two seconds either exits
 * or, once the line is in Showtime, offers to save the run through ActivitySaveXDSL and
 * XmlReportWriter.
 */
package com.ralvivan.function.xDSL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.function.util.ChartFactory2;
import com.ralvivan.function.util.ScrollLayout;
import com.ralvivan.function.util.XmlReportWriter;
import com.ralvivan.function.util.XmlReportWriter.ReportLists;
import com.ralvivan.function.xDSL.adapter.PhyDataAdapter;
import com.ralvivan.function.xDSL.adapter.PhyQualityAdapter;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.function.xDSL.service.XdslUtils.ResultTables.ChannelTable;
import com.ralvivan.function.xDSL.service.XdslUtils.ResultTables.ErrorCounterTable;
import com.ralvivan.function.xDSL.service.XdslUtils.ResultTables.LineParameterTable;
import com.ralvivan.support.util.SystemProperties2;
import com.ralvivan.watermelon.R;

import app.modem.ModemCommands;
import app.modem.ModemCommands.ModemKeys;
import app.chart.GraphicalView2;
import app.chart.data.ChartData;
import app.chart.data.ChartDataPoint;
import app.chart.config.ChartConfig;
import app.chart.renderer.BarRenderer;
import app.chart.renderer.SeriesRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ActivityPhyData extends BaseActivity {
    /**
     * Message codes that PhyHandler.handleMessage switches on. Their values must stay distinct
     * from one another and from the literal 64 case there, or one message kind would be routed to
     * another's branch.
     */
    private static final int MSG_LOGIN_FAILED = 0x00000011;
    /**
     * The static currentMode holds one of these two values: live test or replay of a record file.
     * PhyHandler.updateTitle also reuses 1 and 2 as page numbers, so changing them changes which
     * page titles and keys match.
     */
    public static final int MODE_TEST = 1;
    public static final int MODE_RECORD = 2;
    public static final int MSG_TIME = android.R.attr.format;
    public static final int MSG_PARAMS = android.R.attr.cacheColorHint;
    public static final int MSG_STATS_COUNTERS = android.R.attr.dial;
    public static final int MSG_CONFIG = android.R.attr.hand_hour;
    public static final int MSG_CHANNEL_BIT = android.R.attr.hand_minute;
    public static final int MSG_TEST_DURATION = 153;
    public static final int MSG_START_PROGRESS = android.R.attr.tint;
    public static final int MSG_STOP_PROGRESS = android.R.attr.baselineAlignBottom;
    public static final int MSG_LOGIN_ERROR = android.R.attr.layout_centerHorizontal;
    public static final int MSG_SAVE_SUCCESS = 0x00000020;
    public static final int MSG_SAVE_FAILED = 0x00000021;
    public static final int MSG_CHANNEL_NUM = 0x00000031;
    public static final int MSG_FINISH = 5577;
    public static final int MSG_TITLE = 97;// 切换页面时更新标题
    /**
     * Used both as the first delay and as the repeat period of the progress dialog's timeout
     * timer, so the spinner closes itself 45 000 ms after it is shown if nothing stops it first.
     */
    public static final int TIMER_PERIOD_MS = 45 * 1000;
    public static final String DUMMY_TEXT_LONG = "sdfsdfsdfsdf";
    public static final String DUMMY_TEXT_SHORT = "sdfsdfx";
    // listviews
    private ListView phyDataList;// 物理层数据
    private ListView counterList;// 误码统计
    private ListView spareListView;
    // 物理层标签字符串
    private TextView phyStateText;
    private TextView connModeText;
    private TextView activedTimesText;
    private Button spareButton;
    // 误码统计标签字符串
    private TextView errorStateText;
    private TextView errorConnModeText;
    private TextView timeText;
    // 线路带宽视图
    private LinearLayout routeLayout;
    // 当前频道数字
    private TextView channelNumText;
    private Button showTextButton;

    /**
     * Static and reassigned by bindViews on every create, so it always refers to the seek bar of
     * the most recently created instance. SeekChangeListener and the handler read it directly.
     */
    public static SeekBar channelSeekBar;

    private final String phyTag = "PhyParams";
    private final String lineType = "ADsl";
    private ChartConfig chartConfig;
    private ChartData chartData;
    private SeriesRenderer seriesRenderer;
    private GraphicalView2 chartView;
    // 解析后保存的各表数据
    private List<Map<String, Object>> paramList = new ArrayList<>();
    private List<Map<String, Object>> statsList = new ArrayList<>();
    private List<Map<String, Object>> configList = new ArrayList<>();
    // 接收到的原始频道数据列表
    private List<Map<String, Object>> channelBitRawList = new ArrayList<>();
    // 解析的完整频道数据列表
    private static List<Map<String, Object>> channelBitList = new ArrayList<>();
    // 物理层状态关键字与对应的显示文本
    private final String stateKeys[] = {"HShake", "Trning", "time"};
    private final String stateLabels[] = {"handshake", "training", "Showtime"};
    // 为保存数据而准备
    private List<Map<String, Object>> savedStatsList = new ArrayList<Map<String, Object>>();//物理层统计数据
    private List<Map<String, Object>> savedParamList = new ArrayList<Map<String, Object>>();//物理层参数数据
    private List<Map<String, Object>> savedChannelList = new ArrayList<Map<String, Object>>();//物理层频响数据
    /**
     * Replaced by the item count of the first chart series whenever channel data arrives. It also
     * becomes the seek bar maximum when the chart's point count changes.
     */
    private int maxChannel = 100;// 当前测试的最大频道数
    private PhyQualityAdapter paramAdapter = null;// 参数 显示Adapter
    private PhyDataAdapter statsAdapter = null;// 误码统计 显示Adapter

    final Date startDate = new Date();
    final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Set once in onCreate from whether the intent carried extras. It decides which back-key
     * handler applies and whether the channel text screen is opened in browse form.
     */
    public static int currentMode = 0;

    /**
     * Shared by handleTestBack and handleRecordBack to detect a second back press within 2000 ms.
     * It is reset to 0 when the user cancels the save dialog.
     */
    private long lastBackPressTime;
    String recordFilePath = "";
    String[] saveParams;
    String savedFilePath;

    InputStream fileStream = null;

    SeekChangeListener seekListener = new SeekChangeListener();

    private void showMessage(String title, String prompt) {
    }

    ScrollLayout scrollLayout = null;

    /**
     * Finishes this activity when the close action is broadcast. It is registered in onCreate
     * before the redirect branch and unregistered in onDestroy, so both paths pair the calls.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_ACTION_CLOSE_XDSL")) {
                ActivityPhyData.this.finish();
            }
        }
    };

    // 处理异步消息，主线程
    private final PhyHandler handler = new PhyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.xdslphy_scroll);

        // Extras are only present when a saved record is opened. Their absence means a live test.
        Bundle bundle = getIntent().getExtras();
        registerCloseReceiver();
        // For this modem type a live test is handed to VDActivityPhyData and this instance closes
        // at once, so none of the views or the chart below are set up.
        if (SystemProperties2.get("MODEM_TYPE").equals("Broadcom_VD")
                && (bundle == null)
        ) {
            Intent intent = new Intent();
            intent.setClass(ActivityPhyData.this, VDActivityPhyData.class);
            startActivity(intent);
            ActivityPhyData.this.finish();
        } else {
            // Record mode. The parser thread can start before the views exist because its messages
            // are only handled by the main looper after onCreate returns.
            if (bundle != null) {
                recordFilePath = bundle.getString("file");
                String pathText = recordFilePath + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";
                fileStream = getClassLoader().getResourceAsStream(recordFilePath);
                new ParseRecordThread(fileStream).start();
                currentMode = MODE_RECORD;
            } else {
                currentMode = MODE_TEST;
            }
            // Must run before the seek bar lines below, since channelSeekBar is only assigned
            // inside bindViews.
            bindViews();
            // 图表
            this.chartConfig = ChartFactory2.createDefaultStyle();
            ChartFactory2.applyDefaultChartStyle(this.chartConfig);
            this.startDate.setTime(new Date().getTime());

            paramAdapter = new PhyQualityAdapter(
                    this, this.paramList);
            this.phyDataList.setAdapter(paramAdapter);
            statsAdapter = new PhyDataAdapter(
                    this, this.statsList);
            this.counterList.setAdapter(this.statsAdapter);

            // The screen width sizes both the chart and the seek bar. The bar is made 20 pixels
            // narrower than the screen.
            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();

            this.chartConfig.setWidth(screenWidth);
            channelSeekBar.setOnSeekBarChangeListener(seekListener);
            ViewGroup.LayoutParams layoutParams = channelSeekBar.getLayoutParams();
            layoutParams.width = screenWidth - 20;
            channelSeekBar.setLayoutParams(layoutParams);
            this.showTextButton.setOnClickListener(new ChannelBitClickListener());

            // Posting an empty channel list builds an empty chart before the first live data
            // arrives; starting the manager then begins the service connection that leads to
            // onServiceBound.
            if (currentMode == MODE_TEST) {
                this.handler.sendMessage(this.handler.obtainMessage(ActivityPhyData.MSG_CHANNEL_BIT, 0, 0,
                        new ArrayList<Map<String, Object>>()));
                xdslManager.start();
            }
            setTitle(getString(R.string.idPhysicalLayerTest));

            // The scroll layout reports page switches to the handler as MSG_TITLE, which drives
            // updateTitle and the page index used by onKeyDown.
            this.scrollLayout = (ScrollLayout) findViewById(R.id.PhyScroll);
            this.scrollLayout.setScreenHandlerAndWhat(this.handler, ActivityPhyData.MSG_TITLE);
        }
    }

    /**
     * Looks up all labels and lists from the layout and makes both lists consume D-pad up/down,
     * matching onKeyDown, so those keys never move the list selection.
     */
    private void bindViews() {
        // listviews
        this.phyDataList = (ListView) findViewById(R.id.phydata_list);
        this.phyStateText = (TextView) findViewById(R.id.xDSl_PhyCurrentState);
        this.connModeText = (TextView) findViewById(R.id.xDsl_PhyConnectMode);
        this.errorStateText = (TextView) findViewById(R.id.errorstatistic_CurrentState);
        this.errorConnModeText = (TextView) findViewById(R.id.errorstatistic_ConnectionMode);
        this.timeText = (TextView) findViewById(R.id.time_show);
        this.counterList = (ListView) findViewById(R.id.cntrs_list);
        this.activedTimesText = (TextView) findViewById(R.id.idtextviewDsl_Errorstatistic_TimesActived);
        this.routeLayout = (LinearLayout) findViewById(R.id.route_char);
        this.channelNumText = (TextView) findViewById(R.id.idtextChannelBit_ChannelNum);
        this.showTextButton = (Button) findViewById(R.id.idbtnChannelBit_ShowTextResult);
        channelSeekBar = (SeekBar) findViewById(R.id.idseekbarChannelBit_SlctCrrentChnnlNum);

        View.OnKeyListener keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                }
                return false;
            }
        };
        this.phyDataList.setOnKeyListener(keyListener);
        this.counterList.setOnKeyListener(keyListener);
    }

    /**
     * Returns a list of new maps with the same keys and values as channelBitList, so callers can
     * add or remove entries without touching the shared list. The values themselves are shared. A
     * null or empty source gives an empty list.
     */
    public static List<Map<String, Object>> copyChannelBitList() {
        List<Map<String, Object>> list = new ArrayList<>();
        if (channelBitList == null || channelBitList.size() == 0) {
            return list;
        }
        for (int i = 0; i < channelBitList.size(); i++) {

            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : channelBitList.get(i).entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Parses the record file off the main thread, then feeds the results to the handler in the
     * same message shapes the live manager produces.
     */
    class ParseRecordThread extends Thread {

        public ParseRecordThread(InputStream inputStream) {
        }

        @Override
        public void run() {
            // parseRecord fills the static holders of ReportLists. This thread reads listHolders
            // 0, 1 and 2 as the parameter, counter and channel lists.
            ReportLists reportLists = new ReportLists();
            parseRecord(ActivityPhyData.this.recordFilePath, reportLists);
            Object[] listHolders = ReportLists.listHolders;
            Message paramMsg = ActivityPhyData.this.handler.obtainMessage();
            paramMsg.what = MSG_PARAMS;
            paramMsg.obj = listHolders[0];
            Message statsMsg = ActivityPhyData.this.handler.obtainMessage();
            statsMsg.what = MSG_STATS_COUNTERS;
            statsMsg.obj = listHolders[1];
            Message confMsg = ActivityPhyData.this.handler.obtainMessage();
            confMsg.what = MSG_CHANNEL_BIT;
            confMsg.obj = listHolders[2];

            // configValues slots follow parseRecord: 0 state, 1 connection mode, 2 activation
            // count, 3 test duration. They are repacked into one map so updateConfigView can read
            // them like live condition data.
            String configValues[] = ReportLists.configValues;
            List<Map<String, Object>> configList = new ArrayList<>();
            Map<String, Object> configMap = new HashMap<>();
            String state = ModemKeys.ParamLabels.KEY_LABELS[ModemKeys.ParamLabels.ParamId.idOperStatus
                    .ordinal()];
            String connMode = ModemKeys.ParamLabels.KEY_LABELS[ModemKeys.ParamLabels.ParamId.idConnStandard
                    .ordinal()];
            configMap.put(state, configValues[0]);
            configMap.put(connMode, configValues[1]);
            configMap.put("ActivedTimes", configValues[2]);
            configList.add(configMap);
            Message configMsg = ActivityPhyData.this.handler
                    .obtainMessage(MSG_CONFIG, configList);
            ActivityPhyData.this.handler.sendMessage(configMsg);
            String timeStr = configValues[3];
            Message timeMsg = ActivityPhyData.this.handler.obtainMessage(MSG_TEST_DURATION, timeStr);
            ActivityPhyData.this.handler.sendMessage(timeMsg);
            // The staggered delays (100, 1000 and 2000 ms) space out the table and chart rebuilds.
            // The labels and duration, sent without delay, appear first.
            ActivityPhyData.this.handler.sendMessageDelayed(paramMsg, 100);
            ActivityPhyData.this.handler.sendMessageDelayed(statsMsg, 1000);
            ActivityPhyData.this.handler.sendMessageDelayed(confMsg, 2000);
        }
    }

    /**
     * 通道比特文本按钮单击事件处理
     */
    class ChannelBitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the channel bit text screen with request code 0, which onDestroy closes
            // through finishActivity(0). Outside a live test the extra flag marks it as browsing a
            // record.
            Intent intent = new Intent(ActivityPhyData.this,
                    ActivityChannelbitText.class);
            if (currentMode != MODE_TEST) {
                intent.putExtra("growse_OR_Test", 1);
            }
            ActivityPhyData.this.startActivityForResult(intent, 0);
        }
    }

    /**
     * Main-thread handler that owns the progress dialog, the page index and every view update
     * driven by incoming data.
     */
    private class PhyHandler extends Handler {

        /**
         * The page index last reported by the scroll layout, separate from the outer static
         * currentMode of the same name. onKeyDown reads it through getMode.
         */
        private int currentMode = 0;

        public int getMode() {
            return this.currentMode;
        }

        /**
         * 更新状态、连接模式与激活次数标签
         */
        private void updateConfigView(Message msg) {
            // Only MSG_CONFIG updates the labels. The list can hold several maps, and each of the
            // three values is taken from whichever map contains its key.
            switch (msg.what) {
                case MSG_CONFIG: {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                    // 连接模式
                    String connMode = null;
                    // 状态
                    String state = null;
                    String ActivedTimes = null;
                    if (list != null) {
                        // The loop stops as soon as state, mode and activation count have all been
                        // found, so a later map cannot overwrite them. If a key repeats before
                        // then, the later map wins.
                        for (int i = 0; i < list.size()
                                && (connMode == null || state == null || ActivedTimes == null); i++) {
                            String key1 = ModemKeys.ParamLabels.KEY_LABELS[ModemKeys.ParamLabels.ParamId.idOperStatus
                                    .ordinal()];
                            String key2 = ModemKeys.ParamLabels.KEY_LABELS[ModemKeys.ParamLabels.ParamId.idConnStandard
                                    .ordinal()];
                            String key3 = ModemKeys.ParamLabels.ACTIVED_TIMES_LABELS[ModemKeys.ParamLabels.ActivedTimesId.idActivedTimes
                                    .ordinal()];
                            Map<String, Object> map = list.get(i);
                            if (map.containsKey(key1)) {
                                state = (String) map.get(key1);
                            }
                            if (map.containsKey(key2)) {
                                connMode = (String) map.get(key2);
                            }
                            if (map.containsKey(key3)) {
                                ActivedTimes = (String) map.get(key3);
                            }
                        }
                    }
                    // Missing values are shown as empty text rather than left unchanged.
                    if (state == null) {
                        state = "";
                    }
                    if (connMode == null) {
                        connMode = "";
                    }
                    if (ActivedTimes == null) {
                        ActivedTimes = "";
                    }

                    // The first key contained in the raw state picks the label. For example, a
                    // state containing "time" is shown as "Showtime", while a state matching no
                    // key is shown as received.
                    for (int i = 0; i < stateKeys.length; i++) {
                        if (state.contains(stateKeys[i])) {
                            state = stateLabels[i];
                            break;
                        }
                    }
                    phyStateText.setText(state);
                    errorStateText.setText(state);
                    connModeText.setText(connMode);
                    errorConnModeText.setText(connMode);
                    activedTimesText.setText(ActivedTimes);
                }
                default: {
                    break;
                }
            }
        }

        /**
         * At most one spinner and one timeout timer exist at a time. Each is nulled when dismissed
         * so stop and timeout do not act twice.
         */
        ProgressDialog progressDialog = null;
        Timer timeoutTimer = null;

        /**
         * Shows a non-cancelable spinner, then schedules the timeout task to dismiss it after
         * TIMER_PERIOD_MS in case MSG_STOP_PROGRESS never arrives.
         */
        private void startProgressDialog() {
            progressDialog = new ProgressDialog(ActivityPhyData.this);
            if (progressDialog == null) {
                return;
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(getString(R.string.idPrompt));
            progressDialog.setMessage(getString(R.string.idItIsConnectingModem_PleaseWait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // 超时后自动关闭对话框
            DialogTimeoutTask timeoutTask = new DialogTimeoutTask();
            timeoutTimer = new Timer();
            timeoutTimer.schedule(timeoutTask, TIMER_PERIOD_MS, TIMER_PERIOD_MS);
        }

        /**
         * The timer is cancelled before dismissing so the timeout task cannot fire on a dialog
         * that is already closed. It does nothing if no dialog is showing.
         */
        private void stopProgressDialog() {
            if (progressDialog != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Runs on the Timer's thread. It acts only if the dialog is still open, and cancels the
         * timer so the repeating schedule fires at most once.
         */
        public class DialogTimeoutTask extends TimerTask {

            public DialogTimeoutTask() {
            }

            @Override
            public synchronized void run() {
                if ((progressDialog != null) && (timeoutTimer != null)) {
                    XLog.error(phyTag, "猫等待对话框进度条：结束");
                    progressDialog.dismiss();
                    progressDialog = null;
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
            }
        }

        /**
         * The message object's text is passed as the prompt, so senders of MSG_LOGIN_ERROR must
         * attach a non-null obj.
         */
        private void showConnectError(Message msg) {
            String errorMsg = getString(R.string.idModemTelnetconnectionFailed);
            showMessage(errorMsg, msg.obj.toString());
        }

        /**
         * arg1 is the page index from the scroll layout: 0 for parameters, 1 (MODE_TEST) for error
         * counters, 2 (MODE_RECORD) for the channel bit map, and any other value clears the title.
         */
        private void updateTitle(Message msg) {
            currentMode = msg.arg1;
            switch (currentMode) {
                case MODE_TEST: {
                    setTitle(ActivityPhyData.this.getString(R.string.idErrorCodeStatistics));
                    break;
                }
                case MODE_RECORD: {
                    setTitle(ActivityPhyData.this.getString(R.string.idChannelBitMap));
                    break;
                }
                case 0: {
                    setTitle(ActivityPhyData.this.getString(R.string.idPhysicalLayerParameters));
                    break;
                }
                default: {
                    setTitle("");
                    break;
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Each data case replaces the stored list with msg.obj and converts it through the
            // matching result table before the adapter or label is refreshed.
            switch (msg.what) {
                case MSG_FINISH: {
                    XLog.error("!!!!!!!!", "ActivityPhyData Received msg , do finish");
                    ActivityPhyData.this.finish();
                    break;
                }
                case MSG_PARAMS: {

                    XLog.error(phyTag, "Handler:PARAMS数据:收到数据");
                    // The raw list is kept in paramList so a later save writes the unconverted
                    // rows. Only the converted copy goes to the adapter.
                    paramList = (List<Map<String, Object>>) msg.obj;
                    List<Map<String, Object>> convertList = LineParameterTable.getInstance(ActivityPhyData.this).convert(paramList);
                    paramAdapter.setData(convertList);
                    XLog.error(phyTag, "Handler:PARAMS数据:显示完成");
                    break;
                }
                case MSG_STATS_COUNTERS: {
                    XLog.error(phyTag, "Handler:STATS_CNTRS数据:收到数据");
                    // As with parameters, statsList keeps the raw counters for saving while the
                    // adapter shows the converted rows.
                    statsList = (List<Map<String, Object>>) msg.obj;
                    List<Map<String, Object>> convertList = ErrorCounterTable.getInstance(ActivityPhyData.this).convert(statsList);
                    statsAdapter.setData(convertList);
                    XLog.error(phyTag, "Handler:STATS_CNTRS数据:显示完成");
                    break;
                }
                case MSG_CONFIG: {
                    XLog.error(phyTag, "Handler:CONFIG数据:收到数据");
                    // The list is stored for reference, and updateConfigView reads the same list
                    // from msg.obj.
                    configList = (List<Map<String, Object>>) msg.obj;
                    updateConfigView(msg);
                    XLog.error(phyTag, "Handler:CONFIG数据:显示完成");
                    break;
                }
                case MSG_CHANNEL_BIT: {
                    XLog.error(phyTag, "Handler:ChannelBit数据:收到数据");
                    // The raw channel list is what gets saved, while the converted static
                    // channelBitList drives the chart and the channel readout.
                    channelBitRawList = (List<Map<String, Object>>) msg.obj;

                    channelBitList = ChannelTable.getInstance(ActivityPhyData.this).convert(ActivityPhyData.this.channelBitRawList);
                    ActivityPhyData.this.chartData = ChartFactory2.createValueData(channelBitList);
                    ChartDataPoint[] chartValue = ActivityPhyData.this.chartData.getSeries();
                    // The channel count is taken from the first series only, so chart data without
                    // any series cannot be handled here.
                    maxChannel = chartValue[0].getItemCount();
                    // When the number of channels changes, the visible window is reset to end at
                    // the new count and the seek bar spans all channels. Otherwise the bar spans
                    // the current window width, window end minus window start.
                    if (ActivityPhyData.this.chartConfig.getPointCount() != maxChannel) {
                        ActivityPhyData.this.chartConfig.setWindowEnd(maxChannel);
                        ActivityPhyData.this.chartConfig.setPointCount(maxChannel);
                        channelSeekBar.setMax(maxChannel);
                    } else {
                        double xMin = ActivityPhyData.this.chartConfig.getWindowEnd()
                                - ActivityPhyData.this.chartConfig.getWindowStart();
                        channelSeekBar.setMax((int) xMin);
                    }
                    // A new renderer and chart view are built on every update rather than updating
                    // the old view, so the previous chart is dropped entirely.
                    ActivityPhyData.this.seriesRenderer = new BarRenderer(
                            ActivityPhyData.this.chartData, ActivityPhyData.this.chartConfig,
                            BarRenderer.BarStyle.DEFAULT);

                    ActivityPhyData.this.chartView = new GraphicalView2(
                            ActivityPhyData.this, ActivityPhyData.this.seriesRenderer,
                            ActivityPhyData.this.handler, lineType);

                    // Removing the old children first keeps only one chart in the layout.
                    ActivityPhyData.this.routeLayout.removeAllViews();
                    ActivityPhyData.this.routeLayout.addView(ActivityPhyData.this.chartView,
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));

                    // Refreshes the channel readout so it matches the new data at the current seek
                    // position.
                    ActivityPhyData.this.seekListener.refreshChannelInfo();
                    XLog.error(phyTag,
                            "Handler:ChannelBit数据:显示完成");
                    break;
                }
                case MSG_START_PROGRESS: {
                    startProgressDialog();
                    break;
                }
                case MSG_STOP_PROGRESS: {
                    stopProgressDialog();
                    break;
                }
                // Record mode sends the saved duration as ready-made text. Live mode sends
                // milliseconds through MSG_TIME instead.
                case MSG_TEST_DURATION: {
                    String durationStr = (String) msg.obj;
                    timeText.setText(durationStr);
                    break;
                }
                case MSG_LOGIN_FAILED: {
                    // 显示对话框
                    Toast.makeText(ActivityPhyData.this,
                            ActivityPhyData.this.getString(R.string.idSocketLoginContinuouslyFailedFor5Times_PleaseCheckTheEquipment), Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_LOGIN_ERROR: {
                    showConnectError(msg);
                    break;
                }
                case MSG_SAVE_SUCCESS: {
                    Toast.makeText(ActivityPhyData.this, ActivityPhyData.this.getString(R.string.idSavingFileSucceeded), Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_SAVE_FAILED: {
                    Toast.makeText(ActivityPhyData.this, ActivityPhyData.this.getString(R.string.idSavingFileFailed), Toast.LENGTH_LONG).show();
                    break;
                }
                // Shows the chart's current index in the formatted channel label.
                case MSG_CHANNEL_NUM: {
                    String channelText = String.format(ActivityPhyData.this.getString(R.string.idNOXChannelFORMATOR),
                            Integer.valueOf(ActivityPhyData.this.chartConfig.getCurrentIndex()));
                    channelNumText.setText(channelText);
                    break;
                }
                // Moves the seek bar to the channel given in the "d_value" extra. Setting the
                // progress also triggers onProgressChanged and so refreshes the readout.
                case 64: {// 更新滚动条位置
                    Bundle bundle = msg.getData();
                    int channel = bundle.getInt("d_value");
                    channelSeekBar.setProgress(channel);
                    break;
                }
                case MSG_TITLE: {
                    updateTitle(msg);
                    break;
                }
                // Milliseconds are split into hours, minutes and seconds without zero padding. For
                // example, 3 725 000 ms gives 3725 s, which is 1 hour with 125 s left, then 2
                // minutes and 5 seconds, shown as "1:2:5".
                case MSG_TIME: {
                    XLog.error(phyTag,
                            "Handler:时间数据:收到数据");
                    Long timeMillis = 0L;
                    timeMillis = (Long) msg.obj;
                    Long seconds = (timeMillis / 1000);
                    Long hours = seconds / (3600);
                    seconds = seconds % 3600;
                    Long minutes = seconds / (60);
                    seconds = seconds % (60);
                    String timeString = hours + ":" + minutes + ":" + seconds;
                    timeText.setText(timeString);
                    XLog.error(phyTag,
                            "Handler:时间数据:显示完成");
                    break;
                }
                default:
                    break;
            }
            // Passing the message to the base handler after every case keeps default Handler
            // behaviour.
            super.handleMessage(msg);
        }

    }

    /**
     * 解析记录文件，把各表数据填入 ReportLists
     */
    public void parseRecord(String filename, ReportLists reportLists) {
        // Reads the file named by the recordFilePath field. Parser, I/O and XML errors are only
        // printed, and the lists and configValues then keep whatever was filled before the
        // failure.
        try {
            File file = new File(recordFilePath);
            FileInputStream fileInputStream = new FileInputStream(file);

            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止 DOCTYPE，防止外部实体注入
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 解析器不支持该特性时照常解析
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(fileInputStream);

            Element element = document.getDocumentElement();
            // Each of the four sections can occur several times; every element child of each
            // occurrence becomes one row or config entry.
            NodeList netList = document.getElementsByTagName("netinfo");
            NodeList erroList = document.getElementsByTagName("erroinfo");
            NodeList bitList = document.getElementsByTagName("bitinfo");
            NodeList configList = document.getElementsByTagName("configInfo");
            ((List) ReportLists.listHolders[0]).clear();
            ((List) ReportLists.listHolders[1]).clear();
            ((List) ReportLists.listHolders[2]).clear();
            // The three holder lists are cleared first so a repeated parse does not append to an
            // earlier result.
            Node node;
            // Counts attributed nodes across all netinfo sections to pick the row name from
            // LineParameterTable's default rows.
            int index = 0;
            for (int i = 0; i < netList.getLength(); i++) {
                Element section = (Element) netList.item(i);
                NodeList nodes = section.getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++) {
                    node = nodes.item(j);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.clear();
                    if (node.hasChildNodes()) {
                        // Text is split on "~" into up and down values. For example, "12~34" gives
                        // up "12" and down "34", while "12" alone gives up "12" and down "-".
                        String upDown[] = node.getFirstChild().getNodeValue().split("~");
                        if (node.getAttributes().getLength() > 0) {
                            // The eighth attributed node jumps from row 7 to row 9, so default
                            // rows 7 and 8 are never used as names here.
                            if (index == 7) {
                                index += 2;
                            }
                            map.put("phy_name", (String) ((Map) LineParameterTable.createDefaultRows().get(index)).get("phy_name"));
                            index++;
                        }
                        if (upDown.length == 1) {
                            if (!upDown[0].startsWith("~")) {
                                map.put("phy_up", upDown[0]);
                                map.put("phy_down", "-");
                            } else {
                                map.put("phy_up", "-");
                                map.put("phy_down", upDown[0]);
                            }
                        } else {
                            map.put("phy_up", upDown[0]);
                            map.put("phy_down", upDown[1]);
                        }
                        ((List) ReportLists.listHolders[0]).add(map);
                    }
                }
            }
            for (int i = 0; i < erroList.getLength(); i++) {
                Element section = (Element) erroList.item(i);
                NodeList nodes = section.getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++) {
                    node = nodes.item(j);
                    Map<String, Object> erroMap = new HashMap<String, Object>();
                    erroMap.clear();
                    if (node.hasChildNodes()) {
                        String upDown[] = node.getFirstChild().getNodeValue().split("~");
                        // When a node has several attributes, the value of the last one becomes
                        // the name, because each pass overwrites "phy_name".
                        if (node.getAttributes().getLength() > 0) {
                            for (int k = 0; k < node.getAttributes().getLength(); k++) {
                                erroMap.put("phy_name", node.getAttributes().item(k).getNodeValue());
                            }
                        }
                        if (upDown.length == 1) {
                            if (upDown[0].startsWith("~")) {
                                erroMap.put("phy_up", "-");
                                erroMap.put("phy_down", upDown[0]);
                            } else {
                                erroMap.put("phy_up", upDown[0]);
                                erroMap.put("phy_down", "-");
                            }
                        } else {
                            erroMap.put("phy_up", upDown[0]);
                            erroMap.put("phy_down", upDown[1]);
                        }
                        ((List) ReportLists.listHolders[1]).add(erroMap);
                    }
                }
            }
            // Channel rows store the first part as "Frequnce" and the second as "Value". These are
            // the same keys that refreshChannelInfo reads after conversion.
            for (int i = 0; i < bitList.getLength(); i++) {
                Element section = (Element) bitList.item(i);
                NodeList nodes = section.getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++) {
                    node = nodes.item(j);
                    Map<String, Object> bitMap = new HashMap<String, Object>();
                    bitMap.clear();
                    if (node.hasChildNodes()) {
                        String upDown[] = node.getFirstChild().getNodeValue().split("~");
                        if (node.getAttributes().getLength() > 0) {
                            for (int k = 0; k < node.getAttributes().getLength(); k++) {
                                bitMap.put("name", node.getAttributes().item(k).getNodeValue());
                            }
                        }
                        if (upDown.length == 1) {
                            if (!upDown[0].startsWith("~")) {
                                bitMap.put("Frequnce", upDown[0]);
                                bitMap.put("Value", "-");
                            } else {
                                bitMap.put("Frequnce", "-");
                                bitMap.put("Value", upDown[0]);
                            }
                        } else {
                            bitMap.put("Frequnce", upDown[0]);
                            bitMap.put("Value", upDown[1]);
                        }
                        ((List) ReportLists.listHolders[2]).add(bitMap);
                    }
                }
            }
            // All slots are reset to empty text so that a record missing a key shows a blank label
            // rather than a stale value.
            for (int i = 0; i < ReportLists.configValues.length; i++) {
                ReportLists.configValues[i] = "";
            }
            // Each attributed node's attribute value selects one of five slots by its Chinese
            // label: state, mode, activation count, duration and storage version. Unknown labels
            // are ignored.
            for (int i = 0; i < configList.getLength(); i++) {
                Element section = (Element) configList.item(i);
                NodeList nodes = section.getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++) {
                    node = nodes.item(j);
                    String content = "";
                    if (node.hasChildNodes()) {
                        if (node.getAttributes().getLength() > 0) {
                            String key = "";
                            for (int k = 0; k < node.getAttributes().getLength(); k++) {
                                key = node.getAttributes().item(k).getNodeValue();
                                content = node.getFirstChild().getNodeValue();
                                if (key.equals("当前状态")) {
                                    ReportLists.configValues[0] = content;
                                } else if (key.equals("连接模式")) {
                                    ReportLists.configValues[1] = content;
                                } else if (key.equals("激活次数")) {
                                    ReportLists.configValues[2] = content;
                                } else if (key.equals("测试时长")) {
                                    ReportLists.configValues[3] = content;
                                } else if (key.equals("存储版本")) {
                                    ReportLists.configValues[4] = content;
                                }
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        // 把中文参数名换成显示用的键
        Map<String, Object> map;
        // The first row is a header only when its name is "参数". In that case the Chinese names are
        // mapped to display keys and the header is removed. Records without that header keep their
        // rows unchanged.
        if (!ReportLists.netList.isEmpty() && ReportLists.netList.get(0).get("phy_name")
                .equals("参数")) {
            for (int i = 0; i < ReportLists.netList.size(); i++) {
                map = ReportLists.netList.get(i);
                String string = (String) map.get("phy_name");
                if (string.equals("快速速率")) {
                    map.put("phy_name", "NameVl_FastChannelRate");
                }
                if (string.equals("交织速率")) {
                    map.put("phy_name", "NameVl_InterleavedRate");
                }
                if (string.equals("最大速率")) {
                    map.put("phy_name", "NameVl_MaxSpeed");
                }
                if (string.equals("容量比")) {
                    map.put("phy_name", "NameVl_Bi");
                }
                if (string.equals("噪音裕量")) {
                    map.put("phy_name", "NameVl_SnrMargin");
                }
                if (string.equals("线路衰减") || string.equals("线路衰弱")) {
                    map.put("phy_name", "NameVl_LineAttn");
                }
                if (string.equals("输出功率")) {
                    map.put("phy_name", "NameVl_TxPower");
                }
                // Service quality also maps its up value: the three known ratings become fixed Qos
                // keys, and anything else becomes the unknown key.
                if (string.equals("业务质量")) {
                    map.put("phy_name", "NameVl_YWZL");
                    String valueString = (String) map.get("phy_up");
                    if ("良好".equals(valueString)) {
                        map.put("phy_up", "keyUpStream_Qos_Good");
                    } else if ("一般".equals(valueString)) {
                        map.put("phy_up", "keyUpStream_Qos_Normal");
                    } else if ("差".equals(valueString)) {
                        map.put("phy_up", "keyUpStream_Qos_Bad");
                    } else {
                        map.put("phy_up", "keyUpStream_Qos_Unknown");
                    }
                }
            }
            // The header row is removed after the loop so the indices stay stable while mapping.
            ReportLists.netList.remove(0);
        }
        // 把中文误码名换成显示用的键
        if (!ReportLists.erroList.isEmpty() && ReportLists.erroList.get(0).get("phy_name")
                .equals("参数")) {
            for (int i = 0; i < ReportLists.erroList.size(); i++) {
                map = ReportLists.erroList.get(i);
                String string = (String) map.get("phy_name");
                if (string.equals("CRC误码")) {
                    map.put("phy_name", "NameVl_CRC");
                }
                if (string.equals("HEC误码")) {
                    map.put("phy_name", "NameVl_HEC");
                }
                if (string.equals("FEC误码")) {
                    map.put("phy_name", "NameVl_FEC");
                }
                if (string.equals("NCD误码")) {
                    map.put("phy_name", "NameVl_NCD");
                }
                if (string.equals("OCD误码")) {
                    map.put("phy_name", "NameVl_OCD");
                }
            }
            ReportLists.erroList.remove(0);
        }
        try {
            // Drops a leading header row named "信道". The catch also covers an empty list, where
            // get(0) throws.
            if ("信道".equals(ReportLists.bitList.get(0).get("name"))) {
                ReportLists.bitList.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in reverse of setup: receiver, manager, then any channel text screen opened with
     * request code 0.
     */
    @Override
    protected void onDestroy() {
        XLog.error(phyTag, "onDestroy()");
        this.unregisterReceiver(this.closeReceiver);
        xdslManager.stop();
        this.finishActivity(0);
        super.onDestroy();
    }

    /**
     * Service callbacks arrive off the UI thread, so each one only posts a message. Null bundle
     * lists are ignored, leaving the current display unchanged.
     */
    XdslManager xdslManager = new XdslManager(this, phyTag) {

        @Override
        protected void onScreenOff() {// 当屏幕熄灭时结束当前Activity
            // Posting MSG_FINISH rather than calling finish directly makes the close happen on the
            // main thread.
            Message msg = ActivityPhyData.this.handler
                    .obtainMessage(MSG_FINISH, 0, 0,
                            null);
            ActivityPhyData.this.handler.sendMessageDelayed(msg, 0);
        }

        @Override
        public void onParams(List<Bundle> bundles) {
            Message msg = null;
            if (bundles != null) {
                msg = ActivityPhyData.this.handler.obtainMessage(MSG_PARAMS, 0, 0,
                        toMapList(bundles));
                ActivityPhyData.this.handler.sendMessageDelayed(msg, 0);
            }
        }

        @Override
        public void onErrorStatistics(List<Bundle> bundles) {
            Message msg = null;
            if (bundles != null) {
                msg = ActivityPhyData.this.handler.obtainMessage(MSG_STATS_COUNTERS, 0, 0,
                        toMapList(bundles));
                ActivityPhyData.this.handler.sendMessageDelayed(msg, 0);
            }
        }

        @Override
        public void onCondition(List<Bundle> bundles) {
            Message msg = null;
            if (bundles != null) {
                msg = ActivityPhyData.this.handler.obtainMessage(MSG_CONFIG, 0, 0,
                        toMapList(bundles));
                ActivityPhyData.this.handler.sendMessageDelayed(msg, 0);
            }
        }

        @Override
        public void onChannelBits(List<Bundle> bundles) {
            Message msg = null;
            if (bundles != null) {
                msg = ActivityPhyData.this.handler.obtainMessage(MSG_CHANNEL_BIT, 0, 0,
                        toMapList(bundles));
                ActivityPhyData.this.handler.sendMessageDelayed(msg, 0);
            }
        }

        @Override
        public void onTime(long time) {
            Message msg = null;
            // The long is boxed as a Long, which the MSG_TIME case casts back.
            msg = ActivityPhyData.this.handler.obtainMessage(MSG_TIME, 0, 0, time);
            ActivityPhyData.this.handler.sendMessageDelayed(msg, 0);
        }

        @Override
        protected void onServiceBound(ComponentName name, IBinder service) {
            // Subscribing is a remote call, so it runs on its own thread to keep it off the UI
            // thread. It asks for channel bits, condition, error statistics and parameters, which
            // match the four data callbacks above.
            new Thread() {
                @Override
                public void run() {
                    try {
                        xdslManager.subscribe(new ModemCommands.DataKind[]{
                                ModemCommands.DataKind.ChannelBits, ModemCommands.DataKind.Condtion,
                                ModemCommands.DataKind.ErrorStatistics, ModemCommands.DataKind.Params});
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    };

    // 保存数据时使用的 常量参数
    public String[] collectSummary() {
        // Slot order matches the configValues slots that parseRecord fills (state, mode,
        // activation count, duration, version), so a saved file can be replayed into the same
        // labels. The last slot is a fixed tag.
        String[] summary = {"", "", "", "", ""};
        summary[0] = this.phyStateText.getText().toString().trim();
        summary[1] = this.connModeText.getText().toString().trim();
        summary[2] = this.activedTimesText.getText().toString().trim();
        summary[3] = this.timeText.getText().toString().trim();
        summary[4] = "AD-YEB";
        return summary;
    }

    /**
     * Keeps the channel readout and the chart's current index in step with the seek bar. The
     * buttons, D-pad keys and the handler all call it.
     */
    class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * One decimal place, left-padded with spaces to at least 7 characters. For example,
         * 38.8125 becomes "   38.8".
         */
        private String formatValue(double value) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMinimumFractionDigits(1);
            decimalFormat.setMaximumFractionDigits(1);
            String text = decimalFormat.format(value);
            for (; text.length() < 7; text = ' ' + text) {
            }
            return text;
        }

        /**
         * Left-pads the channel number with spaces to 5 characters, so 9 becomes "    9".
         */
        private String formatChannel(int channel) {
            String text = String.valueOf(channel);
            for (; text.length() < 5; text = ' ' + text) {
            }
            return text;
        }

        /**
         * Trims, then left-pads to 2 characters so one-digit values line up.
         */
        private String padString(String str) {
            str = str.trim();
            for (; str.length() < 2; str = ' ' + str) {
            }
            return str;
        }

        /**
         * Steps forward by one only when the bar is in range and below its maximum. With max 100,
         * progress 99 moves to 100 and a further call does nothing.
         */
        public void increaseProgress() {
            int max = channelSeekBar.getMax();
            int progress = channelSeekBar.getProgress();
            if (progress < 0 || progress > max - 1) return;
            channelSeekBar.setProgress(progress + 1);
            refreshChannelInfo();
        }

        /**
         * Steps back by one only from positions 1 to max, so position 0 is never left.
         */
        public void decreaseProgress() {
            int max = channelSeekBar.getMax();
            int progress = channelSeekBar.getProgress();
            if (progress < 1 || progress > max) return;
            channelSeekBar.setProgress(progress - 1);
            refreshChannelInfo();
        }

        /**
         * Sets the chart's current index to window start plus seek position and prints that
         * channel. For example, with window start 0 and progress 9 the index is 9, the data row
         * read is 10, and the frequency shown is 9 × 4.3125 = 38.8125, formatted as "38.8".
         */
        public void refreshChannelInfo() {

            String channelNumStr = "";
            double curMin = ActivityPhyData.this.chartConfig.getWindowStart();
            int process = channelSeekBar.getProgress(); // 得到当前滚动条位置 0~滚动条最大值
            curMin += (double) process;
            ActivityPhyData.this.chartConfig.setCurrentIndex((int) curMin);
            int tempChannelNum = (int) (curMin + 1);

            // The row one past the index is only read when it exists and the list has more than 10
            // rows. Otherwise blank placeholders are shown.
            if (tempChannelNum < channelBitList.size() && channelBitList.size() > 10) {// 防止报数组越界异常
                String channelValue = (String) channelBitList.get(tempChannelNum).get("Frequnce");
                String channelBit = (String) channelBitList.get(tempChannelNum).get("Value");
                // Decremented back to the chart index so the printed channel and frequency use the
                // index, while the value comes from the following row.
                tempChannelNum--;
                channelNumStr = SenterApplication.getAppContext()
                        .getString(R.string.idChannel_Colon)
                        + formatChannel(tempChannelNum)
                        + "  "
                        + SenterApplication.getAppContext()
                        .getString(R.string.idFrequency_Colon)
                        + formatValue(tempChannelNum * 4.3125F)
                        + "  "
                        + SenterApplication.getAppContext()
                        .getString(R.string.idValue_Colon)
                        + padString(channelBit);
            } else {
                // The blank layout keeps the label widths close to those of the filled readout.
                channelNumStr = SenterApplication.getAppContext()
                        .getString(R.string.idChannel_Colon)
                        + "      "
                        + SenterApplication.getAppContext()
                        .getString(R.string.idFrequency_Colon)
                        + "        "
                        + SenterApplication.getAppContext()
                        .getString(R.string.idValue_Colon)
                        + "  ";
            }
            ActivityPhyData.this.channelNumText.setText(channelNumStr);
            // The chart is redrawn later so its marker follows the new index. Before the first
            // chart exists, only the text changes.
            if (ActivityPhyData.this.chartView != null) {
                ActivityPhyData.this.chartView.invalidateLater();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Every progress change, from the user or from code, refreshes the readout.
            XLog.error(phyTag, "----------------->" + channelSeekBar.getProgress());
            refreshChannelInfo();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 屏蔽上下键；在通道比特图页面用左右键移动滚动条；处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad up/down are always swallowed. Left/right move the seek bar only while the channel
        // bit page (page 2) is shown. Back is then offered to the test handler and then the record
        // handler, and only one of them acts, according to currentMode.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && this.handler.getMode() == MODE_RECORD) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                seekListener.decreaseProgress();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                seekListener.increaseProgress();
                return true;
            }
        }
        if (handleTestBack(keyCode, event)) {
            return true;
        }
        if (handleRecordBack(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 测试 保存结果 对话框点击事件处理
    DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clicks within 500 ms of the last accepted one are ignored, so the Enter key path and
            // a button tap cannot open the save screen twice.
            long now = SystemClock.elapsedRealtime();
            long gap = now - lastClick;
            String nextString = "";
            if (gap < 500) {
                nextString = "OnClickListener had startActivityForResult,so,return now";
            } else {
                lastClick = SystemClock.elapsedRealtime();
                // Takes the label summary and references to the current raw lists. Later data
                // messages replace those fields with new lists, so the snapshot stays as it was.
                ActivityPhyData.this.saveParams = new String[5];
                ActivityPhyData.this.saveParams = collectSummary();
                savedChannelList = channelBitRawList;
                savedStatsList = statsList;
                savedParamList = paramList;
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(ActivityPhyData.this, ActivitySaveXDSL.class);
                // Request code 1. The result comes back through onActivityResult with the chosen
                // path.
                startActivityForResult(intent, 1);
                nextString = "OnClickListener startActivityForResult";
            }
            XLog.debug("ActivityPhyData", nextString);
        }

        // Last accepted click time in elapsed-realtime milliseconds. It starts at 0, so the first
        // click always passes.
        long lastClick = 0;
    };

    // 当按返回键 直接退出测试 AlertDialog取消按钮
    DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Clearing the time means the next back press is treated as a first press again.
            lastBackPressTime = 0;
            ActivityPhyData.this.exitActivity();
        }
    };

    private void exitActivity() {
        finish();
    }

    /**
     * 保存对话框返回后把测试记录写入文件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 555 from a child screen closes this screen. RESULT_OK from the save screen
        // carries the target path.
        if (resultCode == 555) {
            finish();
        } else if (resultCode == RESULT_OK) {
            XLog.debug("ActivityPhyData", "onActivityResult RESULT_OK");
            // A null path counts as a failed save and leaves the activity open.
            savedFilePath = data.getExtras().getString("pathurl");
            if (savedFilePath != null) {
                System.out.println(savedFilePath + "!!!!!!!!!!!!!!!!!!!!!!!!!");
                // Only parameters, counters and channel bits are filled. The other five lists are
                // empty, and saveParams supplies the summary labels.
                org.jdom2.Document document = XmlReportWriter
                        .buildInfoDoc(ActivityPhyData.this.savedParamList,
                                ActivityPhyData.this.savedStatsList, ActivityPhyData.this.savedChannelList,
                                new ArrayList<Map<String, Object>>(), new ArrayList<Map<String, Object>>(),
                                new ArrayList<Map<String, Object>>(), new ArrayList<Map<String, Object>>(), new ArrayList<Map<String, Object>>(), saveParams);
                XmlReportWriter.writeXmlDoc(document, savedFilePath);
                Toast.makeText(getApplicationContext(), ActivityPhyData.this.getString(R.string.idRecordSaveSucceeded), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), ActivityPhyData.this.getString(R.string.idSavingFileFailed), Toast.LENGTH_SHORT).show();
            }
            XLog.debug("ActivityPhyData", "onActivityResult over");
        }
    }

    /**
     * Handles back only in a live test. The first press, or any press more than 2000 ms after the
     * last, just shows a hint. For example, presses at 0 ms and 1500 ms exit or prompt, while
     * presses at 0 and 2500 ms only show the hint twice.
     */
    public boolean handleTestBack(int keyCode, KeyEvent event) {
        if (currentMode != MODE_TEST) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 两次按返回键间隔超过2秒时只提示
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.idPressAgainToExitPhysicalLayerTest),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Saving is offered only when the state label reads Showtime. In any other state
                // the second press exits directly.
                if (phyStateText.getText().equals(stateLabels[2])) {// Showtime
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    AlertDialog.Builder alertBuild = builder.setTitle(getString(R.string.idPrompt)).setMessage(getString(R.string.idDoYouWantToSaveTestRecords)).setIcon(null);
                    if (saveClickListener != null) {
                        builder.setPositiveButton(R.string.idOk,
                                saveClickListener);
                    }
                    if (cancelClickListener != null) {
                        builder.setNegativeButton(R.string.idCancel,
                                cancelClickListener);
                    }
                    // Dialog keys map to its buttons: back cancels and exits, the confirm key
                    // saves. Every key is consumed, including key-up events, so nothing reaches
                    // the activity.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(
                                DialogInterface dialog, int keyCode,
                                KeyEvent event) {
                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                return true;
                            }
                            switch (keyCode) { // 按钮点击后的事件处理
                                case KeyEvent.KEYCODE_BACK: // 返回键
                                    cancelClickListener.onClick(dialog, 1);
                                    break;
                                case 23: // 确认键
                                    saveClickListener.onClick(dialog, 1);
                                    break;
                                default:
                            }
                            return true;
                        }
                    });
                    // Touches outside the dialog do not close it, so the user must choose save or
                    // cancel.
                    AlertDialog alert = alertBuild.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                } else {
                    this.exitActivity();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The record viewer has no save step: the first press shows a hint and a second within 2000 ms
     * exits.
     */
    public boolean handleRecordBack(int keyCode, KeyEvent event) {
        if (currentMode != MODE_RECORD) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.idPressAgainToExitPhysicalLayerRecord),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.exitActivity();
            }
            return true;
        }
        return false;
    }

    /**
     * Must be paired with the unregisterReceiver call in onDestroy. Registering twice would leave
     * one registration behind.
     */
    public void registerCloseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
        this.registerReceiver(this.closeReceiver, intentFilter);
    }

    /**
     * Returns the shared static bar, which is the one from the most recently created instance.
     */
    public SeekBar getChannelSeekBar() {
        return channelSeekBar;
    }
}
