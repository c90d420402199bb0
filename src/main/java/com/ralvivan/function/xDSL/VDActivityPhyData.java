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
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import app.chart.GraphicalView2;
import app.chart.config.ChartConfig;
import app.chart.data.ChartData;
import app.chart.data.ChartDataPoint;
import app.chart.renderer.BarRenderer;
import app.chart.renderer.SeriesRenderer;
import app.modem.ModemCommands;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.function.util.ChartFactory2;
import com.ralvivan.function.util.ScrollLayout;
import com.ralvivan.function.util.XmlReportWriter;
import com.ralvivan.function.xDSL.adapter.BandParamAdapter;
import com.ralvivan.function.xDSL.adapter.PhyDataAdapter;
import com.ralvivan.function.xDSL.adapter.PhyQualityAdapter;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils;
import com.ralvivan.watermelon.R;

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
import java.util.Locale;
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

/**
 * <p>
 * 测试以及即时展示显示界面
 */
public class VDActivityPhyData extends BaseActivity {

    /**
     * Message codes for DataHandler and UiHandler, which both dispatch on msg.what alone, so a
     * code must stay distinct from every other code the same handler tests.
     */
    public static final int MSG_SAVE_SUCCESS = 0x20; //保存成功

    public static final int MSG_CHANNEL_COUNT = 0x31; //信道个数

    /**
     * These codes reuse framework attribute identifiers as plain integers; only their identity as
     * what-values matters to the handlers here.
     */
    public static final int MSG_SHOW_CONNECT_DIALOG = android.R.attr.tint; //请稍等...
    public static final int MSG_DISMISS_CONNECT_DIALOG = android.R.attr.baselineAlignBottom;

    private static final int MSG_LOGIN_FAILED = 0x11; //登录失败提示框
    public static final int MSG_CONNECT_FAILED = android.R.attr.layout_centerHorizontal; //连接失败提示框
    public static final int MSG_UPDATE_TITLE = 0x61; //更新标题
    public static final int MSG_SAVE_FAILED = 0x21; //保存失败
    public static final int MSG_FINISH = 5577;

    public static final int MSG_PARAMS_DATA = android.R.attr.cacheColorHint;
    public static final int MSG_STATS_DATA = android.R.attr.dial;
    public static final int MSG_CONFIG_DATA = android.R.attr.hand_hour;
    public static final int MSG_CHANNEL_BIT_DATA = android.R.attr.hand_minute;
    public static final int MSG_TIME_DATA = android.R.attr.format;
    public static final int MSG_PB_DATA = android.R.attr.checked;
    public static final int MSG_SHOWTIME_DATA = android.R.attr.button;
    public static final int MSG_SNR_DATA = android.R.attr.checkMark;
    public static final int MSG_HLOG_DATA = android.R.attr.foreground;
    public static final int MSG_QLN_DATA = android.R.attr.childIndicatorRight;
    /**
     * Carries a ready-made elapsed-time string read from a record file, while MSG_TIME_DATA
     * carries milliseconds from the live manager and is formatted by DataHandler.
     */
    public static final int MSG_ELAPSED_TEXT = 153;

    public static final String PLACEHOLDER_A = "sdfsdfsdfsdf";

    public static final String PLACEHOLDER_B = "sdfsdfx";


    /**
     * Equals the 45-second delay and period that showConnectDialog passes as literals when it
     * schedules ProgressDismissTask.
     */
    public static final int TIMER_PERIOD = 45000;

    private final String paramsFileKey = "VDPhyParams";
    private final String logTag = "VDsl";

    /**
     * Display-ready per-tone results, each assigned by DataHandler from a ChannelTable conversion;
     * static, so getChannelDataCopy can read them without an instance and SeekBarController reads
     * them to label the selected tone.
     */
    private static List<Map<String, Object>> channelBitResults = new ArrayList<>();
    private static List<Map<String, Object>> snrResults = new ArrayList<>();
    private static List<Map<String, Object>> hlogResults = new ArrayList<>();
    private static List<Map<String, Object>> qlnResults = new ArrayList<>();

    /**
     * Last DSLAM info text with a leading space: set by processConfigMessage, reset to " -" by
     * UiHandler when the status reads Idle, and shown at the start of a test run in onCreate.
     */
    private static String pbDisplayValue = "-";

    /**
     * MODE_TEST for a live run, MODE_RECORD when onCreate received an extras bundle; it stays 0
     * until onCreate runs, and the graph listeners send 2 for any value other than MODE_TEST.
     */
    public static int currentMode = 0;

    public static final int MODE_TEST = 1;
    public static final int MODE_RECORD = 2;

    private ListView paramsListView;
    private ListView counterListView;
    private ListView pbListView;

    private TextView statusText;
    private TextView connectModeText;
    private TextView activedTimesText;
    private TextView pbCurrentStateText;
    private TextView pbConnectionModeText;
    private TextView pbDsLamInfoText;
    private TextView timeText;

    private LinearLayout channelBitChartLayout;
    private LinearLayout snrChartLayout;
    private LinearLayout hlogChartLayout;
    private LinearLayout qlnChartLayout;

    /**
     * Static so currentSeekBar and onKeyDown can read the visible tab index; tab 0 is channel
     * bits, 1 SNR, 2 HLOG and 3 QLN, in the order initViews adds them.
     */
    public static TabHost tabHost;
    private TabWidget tabWidget;

    public HandlerThread handlerThread;
    public DataHandler dataHandler;

    private TextView channelNumText;
    private TextView snrChannelNumText;
    private TextView hlogChannelNumText;
    private TextView qlnChannelNumText;

    private ProgressDialog progressDialog;

    private Button channelBitResultButton;
    private Button snrResultButton;
    private Button hlogResultButton;
    private Button qlnResultButton;

    private Map<String, Object> tempParamMap;

    private static ChartConfig channelBitConfig;
    private static ChartData channelBitData;
    private static SeriesRenderer channelBitRenderer;
    private GraphicalView2 channelBitView;
    /**
     * The four static seek bars are matched by identity in SeekBarController.updateChannelInfo to
     * find which chart, result list and label a change belongs to.
     */
    public static SeekBar channelBitSeekBar;
    private ChartConfig snrConfig;
    private ChartData snrData;
    private SeriesRenderer snrRenderer;
    public static SeekBar snrSeekBar;
    private GraphicalView2 snrView;
    private ChartConfig hlogConfig;
    private ChartData hlogData;
    private SeriesRenderer hlogRenderer;
    public static SeekBar hlogSeekBar;
    private GraphicalView2 hlogView;
    private ChartConfig qlnConfig;
    private ChartData qlnData;
    private SeriesRenderer qlnRenderer;
    public static SeekBar qlnSeekBar;
    private GraphicalView2 qlnView;
    public static SeekBar activeSeekBar;
    /**
     * Parallel arrays: processConfigMessage replaces an operating-status text containing
     * stateKeysZh[i] with stateNamesEn[i], so both arrays must keep the same length and order.
     */
    private final String[] stateKeysZh = new String[]{"HShake", "Trning", "time"};
    private final String[] stateNamesEn = new String[]{"handshake", "training", "Showtime"};
    /**
     * When false, initViews hides the HLOG or QLN tab indicator; both start true.
     */
    private static boolean showHlogTab = true;
    private static boolean showQlnTab = true;
    /**
     * Latest raw lists as received by DataHandler, each field assigned a new list object per
     * message; MSG_SNR_DATA stores into channelBitList, MSG_CHANNEL_BIT_DATA into bitList and
     * MSG_SHOWTIME_DATA into errorStatsList, so read them by the message that fills them, not by
     * name.
     */
    private List<Map<String, Object>> paramsList = new ArrayList<>();
    private List<Map<String, Object>> statsCntrsList = new ArrayList<>();
    List<Map<String, Object>> configList = new ArrayList<>();
    private List<Map<String, Object>> pbList = new ArrayList<>();
    private List<Map<String, Object>> errorStatsList = new ArrayList<>();
    private List<Map<String, Object>> hlogList = new ArrayList<>();
    private List<Map<String, Object>> channelBitList = new ArrayList<>();
    private List<Map<String, Object>> qlnList = new ArrayList<>();
    private List<Map<String, Object>> bitList = new ArrayList<>();
    /**
     * References captured by saveClickListener at click time and passed to
     * XmlReportWriter.writeXmlFile once the save screen returns a path.
     */
    private List<Map<String, Object>> savedParamsList = new ArrayList<>();
    private List<Map<String, Object>> savedStatsList = new ArrayList<>();
    private List<Map<String, Object>> savedErrorList = new ArrayList<>();
    private List<Map<String, Object>> savedBitList = new ArrayList<>();
    private List<Map<String, Object>> savedChannelBitList = new ArrayList<>();
    private List<Map<String, Object>> savedSnrList = new ArrayList<>();
    private List<Map<String, Object>> savedHlogList = new ArrayList<>();
    private List<Map<String, Object>> savedQlnList = new ArrayList<>();
    /**
     * Elapsed time as h:m:s without zero padding, written by DataHandler on each MSG_TIME_DATA and
     * placed in slot 3 of collectPhyState.
     */
    private String elapsedTimeText = "00:00:00";
    /**
     * Point count of whichever chart UiHandler rebuilt last; all four chart branches overwrite it,
     * so it reflects only the most recent update.
     */
    private int chartMax = 100;
    private PhyQualityAdapter paramsAdapter = null;
    private PhyDataAdapter statsAdapter = null;
    private BandParamAdapter pbAdapter = null;
    final Date currentDate = new Date();
    final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    String recordFilePath = "";
    InputStream recordStream = null;
    /**
     * Five state strings from collectPhyState, taken when the user agrees to save and written into
     * the report.
     */
    private String[] phyInfoValues;
    String savePathUrl;
    /**
     * Set when a received tone list holds more than 4000 entries; while set, DataHandler drops
     * later non-empty updates of that kind unless graphRefreshEnabled is true. QLN updates use
     * hasLargeHlogData, SNR updates use hasLargeChannelBitData and HLOG updates use
     * hasLargeSnrData.
     */
    public boolean hasLargeBitData = false;
    public boolean hasLargeChannelBitData = false;
    public boolean hasLargeSnrData = false;
    public boolean hasLargeHlogData = false;
    public int timeRequestCount = 0;

    /**
     * Written by processConfigMessage on the data thread and read by UiHandler only after the data
     * thread posts the matching CONFIG or SHOWTIME message.
     */
    public String phyStateText = null;
    public String phyConnModeText = null;
    public String activedTimesValue = null;
    public String showtimeResultText = null;

    public boolean firstShow = true;
    public boolean firstLoad = true;
    /**
     * Set from the scroll screen index in MSG_UPDATE_TITLE: screen 2 turns recordingActive on so
     * elapsed time is forwarded to the UI, screen 3 turns graphRefreshEnabled on so large tone
     * lists may be redrawn, screens 0 and 1 turn both off.
     */
    public boolean recordingActive = false;
    public boolean graphRefreshEnabled = true;

    long lastBackTimeA = 0L;
    long lastBackTimeB = 0L;

    /**
     * Set by parseRecordFile just before it posts the parsed parameter rows; onCreate posts
     * default parameter rows in record mode only while this is still false.
     */
    boolean hasPhyInfo = false;

    /**
     * Text of the extra "Atten.@1Mhz" row appended to every parameter update; "-" until an HLOG
     * update with more than 512 entries sets it to the value at index 233 followed by "dB".
     */
    private String bitValueText = "-";
    /**
     * Finishes this page when the close broadcast arrives; registered in onCreate and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BROADCAST_ACTION_CLOSE_XDSL")) {
                VDActivityPhyData.this.finish();
            }
        }
    };
    /**
     * One listener instance serves all four seek bars and the D-pad stepping in onKeyDown.
     */
    SeekBarController seekBarController = new SeekBarController();
    ScrollLayout scrollLayout = null;
    /**
     * Created during field initialisation with Handler's no-argument constructor, so it binds to
     * the looper of the thread constructing the activity, the main thread; all view work from
     * DataHandler and worker threads is posted here.
     */
    private final UiHandler uiHandler = new UiHandler();
    /**
     * Time of the last Back press that showed the exit toast; 0 means the next Back starts a new
     * 2-second window.
     */
    private long lastBackPressTime = 0L;

    /**
     * Each callback converts its Bundle list with toMapList and posts it to dataHandler with no
     * delay, so table conversion runs on handlerThread rather than on the callback thread. Null
     * lists are dropped. start() is called only in test mode from onCreate, and stop() in
     * onDestroy.
     */
    XdslManager xdslManager = new XdslManager(this, "VDPhyParams") {
        // Lists longer than 6000 tones are renumbered by index with a 4.3125 kHz tone spacing
        private List<Map<String, String>> renumberTones(List<Map<String, String>> list) {
            // Example: entry 2 becomes name "2" with Frequnce "8.6" (2 × 4.3125 = 8.625, formatted
            // %.1f) and keeps its Value; its original name and Frequnce are discarded. Lists of
            // 6000 or fewer entries are returned as the same object.
            if (list.size() > 6000) {
                List<Map<String, String>> renumbered = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    map.put("name", String.format(Locale.ENGLISH, "%d", Integer.valueOf(i)));
                    map.put("Frequnce", String.format(Locale.ENGLISH, "%.1f", Float.valueOf(i * 4.3125F)));
                    map.put("Value", list.get(i).get("Value"));
                    renumbered.add(map);
                }
                return renumbered;
            }
            return list;
        }

        @Override
        public void onTime(long time) {
            // The time arrives in milliseconds; DataHandler turns it into h:m:s text.
            Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_TIME_DATA, 0, 0, Long.valueOf(time));
            VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
        }

        @Override
        protected void onServiceBound(ComponentName name, IBinder binder) {
            // Subscribing runs on its own thread; a RemoteException is only printed, and nothing
            // here subscribes again, so the screen then receives no live data.
            new Thread() {
                @Override
                public void run() {
                    try {
                        VDActivityPhyData.this.xdslManager.subscribe(new ModemCommands.DataKind[]{
                                ModemCommands.DataKind.PbParam, ModemCommands.DataKind.DsLAN,
                                ModemCommands.DataKind.Condtion, ModemCommands.DataKind.ErrorStatistics,
                                ModemCommands.DataKind.Params});
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public void onDsLan(List<Bundle> list) {
            if (list != null) {
                // DSLAM data is posted as MSG_SHOWTIME_DATA, where processConfigMessage keeps only
                // the first row's value.
                Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_SHOWTIME_DATA, 0, 0, toMapList(list));
                VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
            }
        }

        @Override
        public void onHLogInfo(List<Bundle> list) {
            if (list != null) {
                XdslUtils.XLog.debug("VDActivityPhyData", "*************收到HLOG*********");
                // HLOG, bit, QLN and SNR tone lists pass through renumberTones before posting;
                // condition, error, parameter, band and DSLAM lists do not.
                Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_HLOG_DATA, 0, 0,
                        renumberTones(toMapList(list)));
                XdslUtils.XLog.debug("VDActivityPhyData", "*************收完HLOG发送*********");
                VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
            }
        }

        @Override
        public void onChannelBits(List<Bundle> list) {
            if (list != null) {
                XdslUtils.XLog.debug("VDActivityPhyData", "*************收到BIT*********");
                Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_CHANNEL_BIT_DATA, 0, 0,
                        renumberTones(toMapList(list)));
                XdslUtils.XLog.debug("VDActivityPhyData", "*************收完BIT发送*********");
                VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
            }
        }

        @Override
        public void onCondition(List<Bundle> list) {
            if (list != null) {
                Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_CONFIG_DATA, 0, 0, toMapList(list));
                VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
            }
        }

        @Override
        public void onErrorStatistics(List<Bundle> list) {
            if (list != null) {
                Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_STATS_DATA, 0, 0, toMapList(list));
                VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
            }
        }

        @Override
        protected void onScreenOff() {
            // Posted to uiHandler, whose MSG_FINISH case calls finish() on the main thread.
            Message message = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_FINISH, 0, 0, null);
            VDActivityPhyData.this.uiHandler.sendMessageDelayed(message, 0L);
        }

        @Override
        public void onParams(List<Bundle> list) {
            if (list != null) {
                Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_PARAMS_DATA, 0, 0,
                        toMapList(list));
                VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
            }
        }

        @Override
        public void onPbParam(List<Bundle> list) {
            if (list != null) {
                Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_PB_DATA, 0, 0, toMapList(list));
                VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
            }
        }

        @Override
        public void onQlnInfo(List<Bundle> list) {
            if (list != null) {
                XdslUtils.XLog.debug("VDActivityPhyData", "*************收到QLN*********");
                Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_QLN_DATA, 0, 0,
                        renumberTones(toMapList(list)));
                XdslUtils.XLog.debug("VDActivityPhyData", "*************收完QLN发送*********");
                VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
            }
        }

        @Override
        public void onSnrInfo(List<Bundle> list) {
            if (list != null) {
                Message message = VDActivityPhyData.this.dataHandler.obtainMessage(MSG_SNR_DATA, 0, 0,
                        renumberTones(toMapList(list)));
                VDActivityPhyData.this.dataHandler.sendMessageDelayed(message, 0L);
            }
        }
    };

    DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {
        long lastClickTime = 0L;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String logText;
            // Clicks within 500 ms of the last accepted one only log, so a double tap, or the
            // dialog key listener calling onClick as well, cannot start the save screen twice.
            if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                logText = "OnClickListener had startActivityForResult,so,return now";
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
                VDActivityPhyData.this.phyInfoValues = new String[5];
                // Reads the state texts from the views now, while they still show the values being
                // saved.
                VDActivityPhyData.this.phyInfoValues = VDActivityPhyData.this.collectPhyState();
                // Only references are copied; DataHandler assigns new list objects to the source
                // fields on every update, so these fields keep the lists as they were at this
                // click. The pairing is as written: savedSnrList takes bitList, savedBitList takes
                // errorStatsList and savedErrorList takes pbList, and onActivityResult passes them
                // on in that arrangement.
                VDActivityPhyData.this.savedParamsList = VDActivityPhyData.this.paramsList;
                VDActivityPhyData.this.savedSnrList = VDActivityPhyData.this.bitList;
                VDActivityPhyData.this.savedBitList = VDActivityPhyData.this.errorStatsList;
                VDActivityPhyData.this.savedStatsList = VDActivityPhyData.this.statsCntrsList;
                VDActivityPhyData.this.savedErrorList = VDActivityPhyData.this.pbList;
                VDActivityPhyData.this.savedChannelBitList = VDActivityPhyData.this.channelBitList;
                VDActivityPhyData.this.savedHlogList = VDActivityPhyData.this.hlogList;
                VDActivityPhyData.this.savedQlnList = VDActivityPhyData.this.qlnList;
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(VDActivityPhyData.this, ActivitySaveXDSL.class);
                // onActivityResult acts on the result code only; a RESULT_OK result must carry a
                // "pathurl" extra.
                VDActivityPhyData.this.startActivityForResult(intent, 1);
                logText = "OnClickListener startActivityForResult";
            }
            XdslUtils.XLog.debug("VDActivityPhyData", logText);
        }
    };

    DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Clearing the back-press time means a later Back starts a fresh 2-second window
            // before the page closes.
            VDActivityPhyData.this.lastBackPressTime = 0L;
            VDActivityPhyData.this.closePage();
        }
    };

    /**
     * Returns a copy of one static per-tone result list, chosen by comparing sort with the
     * localized data labels; an unknown label selects nothing.
     */
    public static List<Map<String, Object>> getChannelDataCopy(Context context, String sort) {
        List<Map<String, Object>> sourceList = null;

        if (sort.equals(context.getString(R.string.idChannelBitData))) {
            sourceList = VDActivityPhyData.channelBitResults;
        } else if (sort.equals(context.getString(R.string.idSNRData))) {
            sourceList = VDActivityPhyData.snrResults;
        } else if (sort.equals(context.getString(R.string.idHLOGData))) {
            sourceList = VDActivityPhyData.hlogResults;
        } else if (sort.equals(context.getString(R.string.idQLNData))) {
            sourceList = VDActivityPhyData.qlnResults;
        }

        List<Map<String, Object>> resultList = new ArrayList<>();
        // Each row is copied into a new HashMap, but the values themselves are shared; an empty or
        // unmatched source gives an empty list, never null.
        if (sourceList != null && sourceList.size() != 0) {
            for (int i = 0; i < sourceList.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                for (Map.Entry<String, Object> entry : sourceList.get(i).entrySet()) {
                    item.put(entry.getKey(), entry.getValue());
                }
                resultList.add(item);
            }
        }

        return resultList;
    }

    private void showSaveError(String title, String message) {
    }

    private void closePage() {
        finish();
    }

    /**
     * Looks up every view field and builds the four chart tabs; it must run after setContentView
     * and before onCreate wires adapters, seek bars and buttons.
     */
    private void initViews() {
        paramsListView = (ListView) findViewById(R.id.VDphydata_list1);
        pbListView = (ListView) findViewById(R.id.VDphydata_list2);
        statusText = (TextView) findViewById(R.id.xDSl_PhyCurrentState);
        connectModeText = (TextView) findViewById(R.id.xDsl_PhyConnectMode);

        pbDsLamInfoText = (TextView) findViewById(R.id.pbparam_DsLamInfo);
        pbCurrentStateText = (TextView) findViewById(R.id.pbparam_CurrentState);
        pbConnectionModeText = (TextView) findViewById(R.id.pbparam_ConnectionMode);
        timeText = (TextView) findViewById(R.id.time_show);

        counterListView = (ListView) findViewById(R.id.cntrs_list);
        activedTimesText = (TextView) findViewById(R.id.idtextviewDsl_Errorstatistic_TimesActived);
        channelBitChartLayout = (LinearLayout) findViewById(R.id.route_char);
        channelNumText = (TextView) findViewById(R.id.idVDtextChannelBit_ChannelNum);
        channelBitResultButton = (Button) findViewById(R.id.idVDbtnChannelBit_ShowTextResult);
        channelBitSeekBar = (SeekBar) findViewById(R.id.idVDseekbarChannelBit_SlctCrrentChnnlNum);
        snrChartLayout = (LinearLayout) findViewById(R.id.SNRroute_char);
        snrSeekBar = (SeekBar) findViewById(R.id.idVDseekbarSNR_SlctCrrentChnnlNum);
        snrChannelNumText = (TextView) findViewById(R.id.idVDtextSNR_ChannelNum);
        snrResultButton = (Button) findViewById(R.id.idVDbtnSNR_ShowTextResult);
        hlogChartLayout = (LinearLayout) findViewById(R.id.HLOGroute_char);
        hlogSeekBar = (SeekBar) findViewById(R.id.idVDseekbarHLOG_SlctCrrentChnnlNum);
        hlogChannelNumText = (TextView) findViewById(R.id.idVDtextHLOG_ChannelNum);
        hlogResultButton = (Button) findViewById(R.id.idVDbtnHLOG_ShowTextResult);
        qlnChartLayout = (LinearLayout) findViewById(R.id.QLNroute_char);
        qlnSeekBar = (SeekBar) findViewById(R.id.idVDseekbarQLN_SlctCrrentChnnlNum);
        qlnChannelNumText = (TextView) findViewById(R.id.idVDtextQLN_ChannelNum);
        qlnResultButton = (Button) findViewById(R.id.idVDbtnQLN_ShowTextResult);

        // Tab order fixes the indices used by currentSeekBar, onKeyDown and the hide flags below;
        // any exception in this block is printed and swallowed, leaving the remaining tab setup
        // undone.
        try {
            tabHost = (TabHost) findViewById(R.id.TabHost01);
            // setup() is needed before addTab when the TabHost comes from a layout rather than a
            // TabActivity.
            tabHost.setup();
            tabWidget = tabHost.getTabWidget();

            tabHost.addTab(tabHost
                    .newTabSpec("tab_1")
                    .setContent(R.id.LinearLayout1)
                    .setIndicator(getString(R.string.idChannelBitMap),
                            getResources().getDrawable(R.drawable.gimp)));

            tabHost.addTab(tabHost
                    .newTabSpec("tab_2")
                    .setContent(R.id.LinearLayout2)
                    .setIndicator(getString(R.string.idSNRMap),
                            getResources().getDrawable(R.drawable.mumule)));
            tabHost.addTab(tabHost
                    .newTabSpec("tab_3")
                    .setContent(R.id.LinearLayout3)
                    .setIndicator(getString(R.string.idHLOGMap),
                            getResources().getDrawable(R.drawable.mumule)));
            tabHost.addTab(tabHost
                    .newTabSpec("tab_4")
                    .setContent(R.id.LinearLayout4)
                    .setIndicator(getString(R.string.idQLNMap),
                            getResources().getDrawable(R.drawable.mumule)));
            tabHost.setCurrentTab(0);
            // Shrinks each indicator title to 11 sp and centres it; children 0 to 3 must already
            // exist, so this follows all four addTab calls.
            TextView tv = (TextView) tabWidget.getChildAt(0).findViewById(
                    android.R.id.title);
            tv.setTextSize(11);
            tv.setGravity(Gravity.CENTER);

            tv = (TextView) tabWidget.getChildAt(1).findViewById(
                    android.R.id.title);
            tv.setTextSize(11);
            tv.setGravity(Gravity.CENTER);

            tv = (TextView) tabWidget.getChildAt(2).findViewById(
                    android.R.id.title);
            tv.setTextSize(11);
            tv.setGravity(Gravity.CENTER);

            tv = (TextView) tabWidget.getChildAt(3).findViewById(
                    android.R.id.title);
            tv.setTextSize(11);
            tv.setGravity(Gravity.CENTER);

            if (!showHlogTab) {
                tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
            }

            if (!showQlnTab) {
                tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        // Consuming D-pad up and down keeps these lists from taking or moving focus with those
        // keys; onKeyDown swallows the same keys at activity level.
        View.OnKeyListener ls = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)
                        || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    return true;
                }
                return false;
            }
        };
        paramsListView.setOnKeyListener(ls);
        pbListView.setOnKeyListener(ls);
        counterListView.setOnKeyListener(ls);
    }

    /**
     * Parses a saved XML report into the eight shared XmlReportWriter lists and replays each
     * section to DataHandler under the same codes that live data uses, so record mode shares the
     * display path of test mode. Opens the file named by the recordFilePath field, and afterwards
     * rewrites the Chinese header and labels of the parameter and error lists into key names.
     */
    public void parseRecordFile(String recordFilePath, XmlReportWriter.ReportLists rl) {
        try {
            File file = new File(this.recordFilePath);
            InputStream rs = new FileInputStream(file);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dm = db.parse(rs);
            dm.getDocumentElement();
            // Each tag names one report section; a missing tag yields an empty NodeList and so an
            // empty list for that section.
            NodeList netnodes = dm.getElementsByTagName("netinfo");
            NodeList erronodes = dm.getElementsByTagName("erroinfo");
            NodeList bitnodes = dm.getElementsByTagName("bitinfo");
            NodeList confignodes = dm.getElementsByTagName("configInfo");
            NodeList pbvalue = dm.getElementsByTagName("netPbinfo");
            NodeList lanvalue = dm.getElementsByTagName("dslaminfo");
            NodeList snrnodes = dm.getElementsByTagName("snrinfo");
            NodeList hlognodes = dm.getElementsByTagName("hloginfo");
            NodeList qlnnodes = dm.getElementsByTagName("qlninfo");
            ((List) XmlReportWriter.ReportLists.allLists[0]).clear();
            ((List) XmlReportWriter.ReportLists.allLists[1]).clear();
            ((List) XmlReportWriter.ReportLists.allLists[2]).clear();
            ((List) XmlReportWriter.ReportLists.allLists[3]).clear();
            ((List) XmlReportWriter.ReportLists.allLists[4]).clear();
            ((List) XmlReportWriter.ReportLists.allLists[5]).clear();
            ((List) XmlReportWriter.ReportLists.allLists[6]).clear();
            ((List) XmlReportWriter.ReportLists.allLists[7]).clear();
            // Slot 0 feeds the operating-status key, slot 1 the connection-standard key, slot 2
            // "ActivedTimes" and slot 3 the elapsed-time text; slot 4 is filled but not read
            // below, and any slot whose label is absent stays null.
            String[] configinfo = new String[5];
            for (int i = 0; i < confignodes.getLength(); i++) {
                Element element = (Element) confignodes.item(i);
                NodeList childNodes = element.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    // Whitespace text nodes between elements have no children, so the
                    // hasChildNodes test short-circuits before getAttributes, which returns null
                    // for non-element nodes.
                    if ((!item.hasChildNodes())
                            || (item.getAttributes().getLength() <= 0))
                        continue;
                    for (int l = 0; l < item.getAttributes().getLength(); l++) {
                        String keyname = item.getAttributes().item(l)
                                .getNodeValue();
                        // The attribute value is the label and the element text the value; when an
                        // element has several attributes, each one is tested against the labels.
                        String keyvalue = item.getFirstChild().getNodeValue();
                        if (keyname.equals("当前状态")) {
                            configinfo[(0)] = keyvalue;
                        } else if (keyname.equals("连接模式")) {
                            configinfo[(1)] = keyvalue;
                        } else if (keyname.equals("激活次数")) {
                            configinfo[(2)] = keyvalue;
                        } else if (keyname.equals("测试时长")) {
                            configinfo[(3)] = keyvalue;
                        } else if (keyname.equals("存储版本")) {
                            configinfo[(4)] = keyvalue;
                        }
                    }
                }
            }

            // Builds one CONFIG row keyed like live data so processConfigMessage reads it the same
            // way; the activation count is only found if "ActivedTimes" equals the
            // ACTIVED_TIMES_LABELS entry that processConfigMessage looks up.
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<>();
            String[] keyLabels = ModemCommands.ModemKeys.ParamLabels.KEY_LABELS;
            String operationKey = keyLabels[ModemCommands.ModemKeys.ParamLabels.ParamId.idOperStatus.ordinal()];
            String connstandKey = keyLabels[ModemCommands.ModemKeys.ParamLabels.ParamId.idConnStandard.ordinal()];
            map.put(operationKey, configinfo[(0)]);
            map.put(connstandKey, configinfo[(1)]);
            map.put("ActivedTimes", configinfo[(2)]);
            list.add(map);
            Message msgs = this.dataHandler.obtainMessage(
                    MSG_CONFIG_DATA, list);
            this.dataHandler.sendMessage(msgs);
            String timevalue = configinfo[(3)];
            // The stored duration text goes straight to the UI as MSG_ELAPSED_TEXT, bypassing
            // DataHandler's millisecond formatting.
            Message msg_time = this.uiHandler.obtainMessage(MSG_ELAPSED_TEXT,
                    timevalue);
            this.uiHandler.sendMessage(msg_time);

            // Each child element with text becomes a row: the attribute value as "name" (the last
            // attribute wins) and the text split on "~" into Frequnce and Value. Example:
            // "31~-45.2" gives Frequnce "31" and Value "-45.2"; "31" or "31~" gives Frequnce "31"
            // and Value "-", since split drops trailing empty strings.
            for (int i = 0; i < hlognodes.getLength(); i++) {
                Element element = (Element) hlognodes.item(i);
                NodeList childNodes = element.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.clear();
                    if (item.hasChildNodes()) {
                        String hlogvalue = item.getFirstChild().getNodeValue();
                        if (item.getAttributes().getLength() > 0) {
                            for (int l = 0; l < item.getAttributes().getLength(); l++) {
                                String hlogname = item.getAttributes()
                                        .item(l).getNodeValue();
                                row.put("name", hlogname);
                            }
                        }
                        String[] hlog_val = hlogvalue.split("~");
                        if (hlog_val.length == 1) {
                            if (hlog_val[0].startsWith("~")) {
                                row.put("Frequnce", "-");
                                row.put("Value", hlog_val[0]);
                            } else {
                                row.put("Frequnce", hlog_val[0]);
                                row.put("Value", "-");
                            }
                        } else {
                            row.put("Frequnce", hlog_val[0]);
                            row.put("Value", hlog_val[1]);
                        }
                        ((List) XmlReportWriter.ReportLists.allLists[6])
                                .add(row);
                    }
                }
            }
            // The message carries the shared list in allLists, not a copy; the next parse clears
            // that same list.
            Message msgs_hlog = this.dataHandler.obtainMessage();
            msgs_hlog.what = MSG_HLOG_DATA;
            msgs_hlog.obj = XmlReportWriter.ReportLists.allLists[6];
            this.dataHandler.sendMessage(msgs_hlog);

            // Here phy_name comes from LineParameterTable's default rows by running position, not
            // from the attribute; only elements that have attributes advance the position, so the
            // file's rows must follow the default table's order and count, or get throws
            // IndexOutOfBoundsException.
            int netchilds = netnodes.getLength();
            int pharastname = 0;
            for (int i = 0; i < netchilds; i++) {
                Element element = (Element) netnodes.item(i);
                NodeList childNodes = element.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.clear();
                    if (item.hasChildNodes()) {
                        String phy_uproadPhyshowhasData = item
                                .getFirstChild().getNodeValue();
                        if (item.getAttributes().getLength() > 0) {
                            row.put(
                                    "phy_name",
                                    (String) ((Map) XdslUtils.ResultTables.LineParameterTable.createDefaultRows()
                                            .get(pharastname)).get("phy_name"));
                            pharastname++;
                        }
                        // Example: "1024~8192" gives phy_up "1024" and phy_down "8192"; a text
                        // with no second field leaves phy_down "-".
                        String[] phy_updown = phy_uproadPhyshowhasData.split("~");
                        int len = phy_updown.length;
                        if (len == 1) {
                            if (phy_updown[0].startsWith("~")) {
                                row.put("phy_up", "-");
                                row.put("phy_down", phy_updown[0]);
                            } else {
                                row.put("phy_up", phy_updown[0]);
                                row.put("phy_down", "-");
                            }
                        } else {
                            row.put("phy_up", phy_updown[0]);
                            row.put("phy_down", phy_updown[1]);
                        }
                        ((List) XmlReportWriter.ReportLists.allLists[0]).add(row);
                    }
                }
            }

            Message msgs_net = this.dataHandler.obtainMessage();
            msgs_net.what = MSG_PARAMS_DATA;
            msgs_net.obj = XmlReportWriter.ReportLists.allLists[0];
            // Set before the parameter rows are posted so onCreate can tell whether default rows
            // are still needed.
            this.hasPhyInfo = true;
            this.dataHandler.sendMessage(msgs_net);

            // Up to three "~" fields fill BandAttenuation, BandSNR and TxPower in that order, "-"
            // standing in for any missing one; "12.5~7.1" leaves TxPower "-", and fields past the
            // third are ignored.
            for (int i = 0; i < pbvalue.getLength(); i++) {
                Element element = (Element) pbvalue.item(i);
                NodeList childNodes = element.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.clear();
                    if (item.hasChildNodes()) {
                        String pboradraName = item.getFirstChild()
                                .getNodeValue();
                        if (item.getAttributes().getLength() > 0) {
                            for (int l = 0; l < item
                                    .getAttributes().getLength(); l++) {
                                String pbname = item.getAttributes()
                                        .item(l).getNodeValue();
                                row.put("name", pbname);
                            }
                        }
                        String[] pb_val = pboradraName.split("~");

                        row.put("BandAttenuation", pb_val.length > 0 ? pb_val[0] : "-");
                        row.put("BandSNR", pb_val.length > 1 ? pb_val[1] : "-");
                        row.put("TxPower", pb_val.length > 2 ? pb_val[2] : "-");
                        ((List) XmlReportWriter.ReportLists.allLists[1]).add(row);
                    }
                }
            }
            Message msgs_pb = this.dataHandler.obtainMessage();
            msgs_pb.what = MSG_PB_DATA;
            msgs_pb.obj = XmlReportWriter.ReportLists.allLists[1];
            this.dataHandler.sendMessage(msgs_pb);

            int lanvalue_csize = lanvalue.getLength();
            for (int i = 0; i < lanvalue.getLength(); i++) {
                Element element = (Element) lanvalue.item(0);
                NodeList childNodes = element.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.clear();
                    if (item.hasChildNodes()) {
                        // Rows carry KeyName from the attribute and KeyValue from the text;
                        // processConfigMessage later shows only the first row's KeyValue, and only
                        // when that row has a KeyName.
                        String keyValue = item.getFirstChild().getNodeValue();
                        if (item.getAttributes().getLength() > 0) {
                            for (int l = 0; l < item.getAttributes()
                                    .getLength(); l++) {
                                String keyname = item.getAttributes().item(l)
                                        .getNodeValue();
                                row.put("KeyName", keyname);
                            }
                        }
                        row.put("KeyValue", keyValue);
                        ((List) XmlReportWriter.ReportLists.allLists[2]).add(row);
                    }
                }
            }
            Message msgs_dslam = this.dataHandler.obtainMessage();
            msgs_dslam.what = MSG_SHOWTIME_DATA;
            msgs_dslam.obj = XmlReportWriter.ReportLists.allLists[2];
            this.dataHandler.sendMessage(msgs_dslam);

            // Error rows take phy_name from the element's attribute, unlike the parameter section,
            // and split "up~down" into phy_up and phy_down.
            int erroCntrschilds = erronodes.getLength();
            for (int i = 0; i < erroCntrschilds; i++) {
                Element element = (Element) erronodes.item(i);
                NodeList childNodes = element.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.clear();
                    if (item.hasChildNodes()) {
                        String erronoridRaName = item.getFirstChild()
                                .getNodeValue();
                        if (item.getAttributes().getLength() > 0) {
                            for (int l = 0; l < item.getAttributes()
                                    .getLength(); l++) {
                                String erroname = item.getAttributes().item(l)
                                        .getNodeValue();
                                row.put("phy_name", erroname);
                            }
                        }
                        String[] erro_rx_tx = erronoridRaName.split("~");
                        if (erro_rx_tx.length == 1) {
                            if (erro_rx_tx[0].startsWith("~")) {
                                row.put("phy_up", "-");
                                row.put("phy_down", erro_rx_tx[0]);
                            } else {
                                row.put("phy_up", erro_rx_tx[0]);
                                row.put("phy_down", "-");
                            }
                        } else {
                            row.put("phy_up", erro_rx_tx[0]);
                            row.put("phy_down", erro_rx_tx[1]);
                        }
                        ((List) XmlReportWriter.ReportLists.allLists[3])
                                .add(row);
                    }
                }
            }
            Message msgs_erro = this.dataHandler.obtainMessage();
            msgs_erro.what = MSG_STATS_DATA;
            msgs_erro.obj = XmlReportWriter.ReportLists.allLists[3];
            this.dataHandler.sendMessage(msgs_erro);

            // Bit rows go to allLists[4] and are posted as MSG_CHANNEL_BIT_DATA.
            for (int i = 0; i < bitnodes.getLength(); i++) {
                Element element = (Element) bitnodes.item(i);
                NodeList childNodes = element.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.clear();
                    if (item.hasChildNodes()) {
                        String bitvalue = item.getFirstChild().getNodeValue();
                        if (item.getAttributes().getLength() > 0) {
                            for (int l = 0; l < item.getAttributes()
                                    .getLength(); l++) {
                                String bitname = item.getAttributes().item(l)
                                        .getNodeValue();
                                row.put("name", bitname);
                            }
                        }
                        String[] bit_val = bitvalue.split("~");
                        if (bit_val.length == 1) {
                            if (bit_val[0].startsWith("~")) {
                                row.put("Frequnce", "-");
                                row.put("Value", bit_val[0]);
                            } else {
                                row.put("Frequnce", bit_val[0]);
                                row.put("Value", "-");
                            }
                        } else {
                            row.put("Frequnce", bit_val[0]);
                            row.put("Value", bit_val[1]);
                        }

                        ((List) XmlReportWriter.ReportLists.allLists[4])
                                .add(row);
                    }
                }
            }
            Message msgs_bit = this.dataHandler.obtainMessage();
            msgs_bit.what = MSG_CHANNEL_BIT_DATA;
            msgs_bit.obj = XmlReportWriter.ReportLists.allLists[4];
            this.dataHandler.sendMessage(msgs_bit);

            // SNR rows go to allLists[5] and are posted as MSG_SNR_DATA.
            for (int i = 0; i < snrnodes.getLength(); i++) {
                Element element = (Element) snrnodes.item(i);
                NodeList childNodes = element.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.clear();
                    if (item.hasChildNodes()) {
                        String snrvalue = item.getFirstChild().getNodeValue();
                        if (item.getAttributes().getLength() > 0) {
                            for (int l = 0; l < item.getAttributes()
                                    .getLength(); l++) {
                                String snrname = item.getAttributes().item(l)
                                        .getNodeValue();
                                row.put("name", snrname);
                            }
                        }
                        String[] snr_val = snrvalue.split("~");
                        if (snr_val.length == 1) {
                            if (snr_val[0].startsWith("~")) {
                                row.put("Frequnce", "-");
                                row.put("Value", snr_val[0]);
                            } else {
                                row.put("Frequnce", snr_val[0]);
                                row.put("Value", "-");
                            }
                        } else {
                            row.put("Frequnce", snr_val[0]);
                            row.put("Value", snr_val[1]);
                        }
                        ((List) XmlReportWriter.ReportLists.allLists[5])
                                .add(row);
                    }
                }
            }
            Message msgs_snr = this.dataHandler.obtainMessage();
            msgs_snr.what = MSG_SNR_DATA;
            msgs_snr.obj = XmlReportWriter.ReportLists.allLists[5];
            this.dataHandler.sendMessage(msgs_snr);

            // QLN rows go to allLists[7] and are posted as MSG_QLN_DATA.
            for (int i = 0; i < qlnnodes.getLength(); i++) {
                Element element = (Element) qlnnodes.item(i);
                NodeList childNodes = element.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {
                    Node item = childNodes.item(j);
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.clear();
                    if (item.hasChildNodes()) {
                        String qlvalue = item.getFirstChild().getNodeValue();
                        if (item.getAttributes().getLength() > 0) {
                            for (int l = 0; l < item.getAttributes()
                                    .getLength(); l++) {
                                String qlname = item.getAttributes().item(l)
                                        .getNodeValue();
                                row.put("name", qlname);
                            }
                        }
                        String[] qlns = qlvalue.split("~");
                        if (qlns.length == 1) {
                            if (qlns[0].startsWith("~")) {
                                row.put("Frequnce", "-");
                                row.put("Value", qlns[0]);
                            } else {
                                row.put("Frequnce", qlns[0]);
                                row.put("Value", "-");
                            }
                        } else {
                            row.put("Frequnce", qlns[0]);
                            row.put("Value", qlns[1]);
                        }
                        ((List) XmlReportWriter.ReportLists.allLists[7])
                                .add(row);
                    }
                }
            }
            Message msgs_qln = this.dataHandler.obtainMessage();
            msgs_qln.what = MSG_QLN_DATA;
            msgs_qln.obj = XmlReportWriter.ReportLists.allLists[7];
            this.dataHandler.sendMessage(msgs_qln);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (SAXException e) {
            e.printStackTrace();
            return;
        }

        // When the first row's phy_name is the header "参数", every Chinese parameter name is
        // replaced by its NameVl_ key and the header row is removed. netList must hold at least
        // one row and every phy_name must be non-null, since these calls sit outside any try
        // block.
        Object one = XmlReportWriter.ReportLists.netList.get(0)
                .get("phy_name");
        if (one
                .equals("参数")) {
            for (int z = 0; z < XmlReportWriter.ReportLists.netList.size(); z++) {
                Map<String, Object> tmap = XmlReportWriter.ReportLists.netList.get(z);
                String val = (String) tmap
                        .get("phy_name");

                if (val
                        .equals("快速速率")) {
                    tmap.put("phy_name", "NameVl_FastChannelRate");
                }
                if (val
                        .equals("交织速率")) {
                    tmap.put("phy_name", "NameVl_InterleavedRate");
                }
                if (val
                        .equals("最大速率")) {
                    tmap.put("phy_name", "NameVl_MaxSpeed");
                }
                if (val
                        .equals("容量比")) {
                    tmap.put("phy_name", "NameVl_Bi");
                }
                if (val
                        .equals("噪音裕量")) {
                    tmap.put("phy_name", "NameVl_SnrMargin");
                }
                if (val
                        .equals("线路衰减")
                        ||
                        val
                                .equals("线路衰弱")) {
                    tmap.put("phy_name", "NameVl_LineAttn");
                }
                if (val
                        .equals("输出功率")) {
                    tmap.put("phy_name", "NameVl_TxPower");
                }
                // Only the upstream quality text is mapped to a key; missing or unrecognised text
                // becomes keyUpStream_Qos_Unknown, and phy_down stays as parsed.
                if (val
                        .equals("业务质量")) {
                    tmap.put("phy_name", "NameVl_YWZL");

                    String vur = (String) tmap.get("phy_up");
                    String vt;
                    if (vur != null) {
                        if (vur.equals("良好")) {
                            vt = "keyUpStream_Qos_Good";
                        } else if (vur.equals("一般")) {
                            vt = "keyUpStream_Qos_Normal";
                        } else if (vur.equals("差")) {
                            vt = "keyUpStream_Qos_Bad";
                        } else {
                            vt = "keyUpStream_Qos_Unknown";
                        }
                    } else {
                        vt = "keyUpStream_Qos_Unknown";
                    }
                    tmap.put("phy_up", vt);
                }
            }

            XmlReportWriter.ReportLists.netList.remove(0);
        }

        Object two = XmlReportWriter.ReportLists.erroList.get(0)
                .get("phy_name");

        // Same header test for the error list: known Chinese counter names become NameVl_ keys and
        // the header row is dropped.
        if (two
                .equals("参数")) {
            for (int z = 0; z < XmlReportWriter.ReportLists.erroList.size(); z++) {
                Map<String, Object> tmap = XmlReportWriter.ReportLists.erroList.get(z);
                String val = (String) tmap
                        .get("phy_name");
                if (val
                        .equals("CRC误码")) {
                    tmap.put("phy_name", "NameVl_CRC");
                }
                if (val
                        .equals("HEC误码")) {
                    tmap.put("phy_name", "NameVl_HEC");
                }
                if (val
                        .equals("FEC误码")) {
                    tmap.put("phy_name", "NameVl_FEC");
                }
                if (val
                        .equals("NCD误码")) {
                    tmap.put("phy_name", "NameVl_NCD");
                }
                if (val
                        .equals("OCD误码")) {
                    tmap.put("phy_name", "NameVl_OCD");
                }
            }
            XmlReportWriter.ReportLists.erroList.remove(0);
        }
        // Dropping the "信道" header is wrapped in a try because the bit list may be empty; any
        // exception is only printed.
        try {
            if ("信道".equals(XmlReportWriter.ReportLists.bitList.get(0).get("name"))) {
                XmlReportWriter.ReportLists.bitList.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Back handling for a live run; returns false outside MODE_TEST so handleBackInRecord or the
     * default handling can act.
     */
    public boolean handleBackInShowtime(int keyCode, KeyEvent event) {
        if (currentMode != 1) return false;

        // Action 0 is ACTION_DOWN, so the matching key-up is not handled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == 0)) {
            // A first Back, or one more than 2 s after the last, only shows the short toast and
            // starts the window. Example: presses at 0 ms and 1500 ms reach the decision below;
            // presses at 0 ms and 2500 ms show the toast twice.
            if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExitPhysicalLayerTest),
                        0).show();

                this.lastBackPressTime = System.currentTimeMillis();
            } else if (this.statusText.getText().equals("Showtime")) {
                AlertDialog.Builder mBuBuilder = new AlertDialog.Builder(this);
                mBuBuilder.setTitle(getString(R.string.idPrompt));
                mBuBuilder.setMessage(getString(R.string.idDoYouWantToSaveTestRecords));
                mBuBuilder.setIcon(null);
                if (this.saveClickListener != null) {
                    mBuBuilder.setPositiveButton(R.string.idOk, this.saveClickListener);
                }
                if (this.cancelClickListener != null) {
                    mBuBuilder.setNegativeButton(R.string.idCancel, this.cancelClickListener);
                }
                // The dialog handles keys itself: non-down events are consumed, Back acts as
                // Cancel (close without saving), D-pad centre acts as OK, and other keys are
                // consumed and ignored.
                mBuBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            VDActivityPhyData.this.cancelClickListener.onClick(
                                    dialog, 1);
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            VDActivityPhyData.this.saveClickListener.onClick(dialog, 1);
                        }
                        return true;
                    }
                });
                AlertDialog ab = mBuBuilder.create();
                // Touches outside cannot dismiss the dialog, so only the two buttons or the
                // handled keys end it.
                ab.setCanceledOnTouchOutside(false);
                ab.show();
            } else {
                closePage();
            }
            return true;
        }
        return false;
    }

    /**
     * Record-mode Back handling: the same 2-second double press, but the second press always
     * closes without offering to save.
     */
    public boolean handleBackInRecord(int keyCode, KeyEvent event) {
        if (currentMode != 2) return false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == 0)) {
            if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExitPhysicalLayerRecord),
                        0).show();
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                closePage();
            }
            return true;
        }
        return false;
    }

    /**
     * Slots 0 to 2 hold the trimmed status, connection-mode and activation-count texts, slot 3 the
     * latest elapsed time and slot 4 a fixed tag; the bound res.length - 2 = 3 matches the three
     * views.
     */
    public String[] collectPhyState() {
        String[] res = {"", "", "", "", ""};
        TextView[] tvs = {this.statusText, this.connectModeText,
                this.activedTimesText};
        for (int i = 0; i < res.length - 2; i++) {
            res[i] = tvs[i].getText().toString().trim();
        }
        res[3] = this.elapsedTimeText;
        res[4] = "VD-YEBPAS";
        return res;
    }

    /**
     * Runs parseRecordFile off the main thread; the constructor argument is not stored, and
     * parsing opens the file from recordFilePath.
     */
    class XmlParseThread extends Thread {
        public XmlParseThread(InputStream rs) {
        }

        @Override
        public void run() {
            XmlReportWriter.ReportLists rl = new XmlReportWriter.ReportLists();
            VDActivityPhyData.this.parseRecordFile(VDActivityPhyData.this.recordFilePath,
                    rl);
        }
    }

    /**
     * Maps the visible tab index to its seek bar and records it in activeSeekBar; for any other
     * index it returns whatever activeSeekBar already held, null if nothing was set.
     */
    public SeekBar currentSeekBar() {
        SeekBar currentBar;

        if (tabHost.getCurrentTab() == 0) {
            currentBar = channelBitSeekBar;
            activeSeekBar = currentBar;
        } else {
            if (1 == tabHost.getCurrentTab()) {
                currentBar = snrSeekBar;
                activeSeekBar = currentBar;
            } else if (2 == tabHost.getCurrentTab()) {
                currentBar = hlogSeekBar;
                activeSeekBar = currentBar;
            } else if (3 == tabHost.getCurrentTab()) {
                currentBar = qlnSeekBar;
                activeSeekBar = currentBar;
            }
        }
        return activeSeekBar;
    }

    /**
     * Opens ActivityGraghToText for one data kind with request code 0, which onDestroy closes
     * through finishActivity(0); growse_OR_Test is 1 in test mode and 2 in every other mode,
     * including 0.
     */
    class SnrGraphClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(VDActivityPhyData.this, ActivityGraghToText.class);
            Bundle bl = new Bundle();
            bl.putString("Sort", getString(R.string.idSNRData));
            if (VDActivityPhyData.currentMode == MODE_TEST)
                bl.putInt("growse_OR_Test", 1);
            else
                bl.putInt("growse_OR_Test", 2);
            intent.putExtras(bl);
            startActivityForResult(intent, 0);
        }

    }

    /**
     * Same as SnrGraphClickListener, but asks for the QLN data label.
     */
    class QlnGraphClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(VDActivityPhyData.this, ActivityGraghToText.class);
            Bundle bl = new Bundle();
            bl.putString("Sort", getString(R.string.idQLNData));
            if (VDActivityPhyData.currentMode == MODE_TEST)
                bl.putInt("growse_OR_Test", 1);
            else
                bl.putInt("growse_OR_Test", 2);
            intent.putExtras(bl);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Same as SnrGraphClickListener, but asks for the channel-bit data label.
     */
    class ChannelBitGraphClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(VDActivityPhyData.this, ActivityGraghToText.class);
            Bundle bl = new Bundle();
            bl.putString("Sort", getString(R.string.idChannelBitData));
            if (VDActivityPhyData.currentMode == MODE_TEST)
                bl.putInt("growse_OR_Test", 1);
            else
                bl.putInt("growse_OR_Test", 2);
            intent.putExtras(bl);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Same as SnrGraphClickListener, but asks for the HLOG data label.
     */
    class HlogGraphClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(VDActivityPhyData.this, ActivityGraghToText.class);
            Bundle bl = new Bundle();
            bl.putString("Sort", getString(R.string.idHLOGData));
            if (VDActivityPhyData.currentMode == MODE_TEST)
                bl.putInt("growse_OR_Test", 1);
            else
                bl.putInt("growse_OR_Test", 2);
            intent.putExtras(bl);
            startActivityForResult(intent, 0);
        }

    }

    /**
     * Called first in onCreate; onDestroy unregisters the same receiver, so each registration has
     * one matching unregister.
     */
    public void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
        registerReceiver(this.closeReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A child page returning result code 555 ends this page as well, with no saving.
        if (resultCode == 555) {
            finish();

            return;
        }
        // -1 is RESULT_OK from the save screen; its "pathurl" extra names the output file, and a
        // null path posts MSG_SAVE_FAILED instead of writing.
        if (resultCode == -1) {
            XdslUtils.XLog.debug("VDActivityPhyData", "onActivityResult RESULT_OK");
            this.savePathUrl = intent.getExtras().getString("pathurl");
            // The XML write runs on a new thread; MSG_SAVE_SUCCESS dismisses the progress dialog
            // and finishes the page, MSG_SAVE_FAILED dismisses it and keeps the page open.
            new Thread() {
                @Override
                public void run() {
                    XdslUtils.XLog.debug("VDActivityPhyData", "保存线程开启了！" + VDActivityPhyData.this.savePathUrl);
                    if (VDActivityPhyData.this.savePathUrl != null) {
                        XmlReportWriter.writeXmlFile(
                                VDActivityPhyData.this.savedParamsList,
                                VDActivityPhyData.this.savedStatsList, VDActivityPhyData.this.savedSnrList,
                                VDActivityPhyData.this.savedErrorList, VDActivityPhyData.this.savedBitList,
                                VDActivityPhyData.this.savedChannelBitList, VDActivityPhyData.this.savedHlogList,
                                VDActivityPhyData.this.savedQlnList, VDActivityPhyData.this.phyInfoValues,
                                VDActivityPhyData.this.savePathUrl);
                        XdslUtils.XLog.debug("VDActivityPhyData", "保存线程结束了！" + VDActivityPhyData.this.savePathUrl);

                        Message msgs_save = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_SAVE_SUCCESS, 0, 0, null);
                        VDActivityPhyData.this.uiHandler.sendMessageDelayed(msgs_save, 0L);
                    } else {
                        XdslUtils.XLog.debug("VDActivityPhyData", "保存线程结束了！" + VDActivityPhyData.this.savePathUrl);
                        Message msgs_save = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_SAVE_FAILED, 0, 0, null);
                        VDActivityPhyData.this.uiHandler.sendMessageDelayed(msgs_save, 0L);
                    }
                }
            }.start();
            // The dialog shows after the writer thread starts, yet its dismissal is posted to
            // uiHandler on this same main thread, so show() always runs before dismiss().
            if (this.progressDialog != null) {
                this.progressDialog.setProgressStyle(0);
                this.progressDialog.setTitle(R.string.idPrompt);
                this.progressDialog.setMessage(getString(R.string.savenowpleasewait));
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up views.
        setContentView(R.layout.vdslphy_scroll);

        registerCloseReceiver();
        this.tempParamMap = new HashMap<String, Object>();

        this.progressDialog = new ProgressDialog(this);
        // The HandlerThread must be started before getLooper, which waits until the thread's
        // looper exists.
        this.handlerThread = new HandlerThread("s");
        this.handlerThread.start();
        this.dataHandler = new DataHandler(this.handlerThread.getLooper());

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String getfile = "";
        // Any extras bundle selects record mode and starts parsing; no bundle means a live test
        // run.
        if (bundle != null) {
            this.recordFilePath = bundle.getString("file");
            getfile = "记录文件：开始解析：" + this.recordFilePath;
            getfile = this.recordFilePath
                    + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";
            this.recordStream = getClassLoader().getResourceAsStream(
                    this.recordFilePath);
            // The parse thread starts before initViews, but its results reach views only through
            // uiHandler on this main thread, which cannot run them until onCreate returns.
            new XmlParseThread(this.recordStream).start();
            currentMode = 2;
        } else {
            currentMode = 1;
        }

        initViews();
        // Each chart gets a default style and then its own value range, which the matching
        // ChartFactory2 data builder in UiHandler is paired with.
        channelBitConfig = ChartFactory2.createDefaultStyle();
        ChartFactory2.applyDefaultChartStyle(channelBitConfig);
        this.snrConfig = ChartFactory2.createDefaultStyle();
        ChartFactory2.applyLargeChartStyle(this.snrConfig);
        this.hlogConfig = ChartFactory2.createDefaultStyle();
        ChartFactory2.applyChartStyleRange120(this.hlogConfig);
        this.qlnConfig = ChartFactory2.createDefaultStyle();
        ChartFactory2.applyChartStyleRange200(this.qlnConfig);
        this.currentDate.setTime(System.currentTimeMillis());

        // Adapters start on the initial empty lists; later updates reach them through setData from
        // UiHandler.
        this.paramsAdapter = new PhyQualityAdapter(this, this.paramsList);
        this.paramsListView.setAdapter(this.paramsAdapter);
        this.pbAdapter = new BandParamAdapter(this, this.pbList);
        this.pbListView.setAdapter(this.pbAdapter);
        this.statsAdapter = new PhyDataAdapter(this, this.statsCntrsList);
        this.counterListView.setAdapter(this.statsAdapter);

        // Charts take the full display width in pixels and each seek bar is 20 px narrower.
        int length = getWindowManager().getDefaultDisplay().getWidth();
        channelBitConfig.setWidth(length);
        channelBitSeekBar.setOnSeekBarChangeListener(this.seekBarController);
        ViewGroup.LayoutParams params = channelBitSeekBar.getLayoutParams();
        int seekBarWidth = length - 20;
        params.width = seekBarWidth;
        channelBitSeekBar.setLayoutParams(params);

        this.channelBitResultButton.setOnClickListener(new ChannelBitGraphClickListener());

        this.snrConfig.setWidth(length);
        snrSeekBar.setOnSeekBarChangeListener(this.seekBarController);
        params = snrSeekBar.getLayoutParams();
        params.width = seekBarWidth;
        snrSeekBar.setLayoutParams(params);
        this.snrResultButton.setOnClickListener(new SnrGraphClickListener());

        this.hlogConfig.setWidth(length);
        hlogSeekBar.setOnSeekBarChangeListener(this.seekBarController);
        params = hlogSeekBar.getLayoutParams();
        params.width = seekBarWidth;
        hlogSeekBar.setLayoutParams(params);
        this.hlogResultButton.setOnClickListener(new HlogGraphClickListener());

        this.qlnConfig.setWidth(length);
        qlnSeekBar.setOnSeekBarChangeListener(this.seekBarController);
        params = qlnSeekBar.getLayoutParams();
        params.width = seekBarWidth;
        qlnSeekBar.setLayoutParams(params);
        this.qlnResultButton.setOnClickListener(new QlnGraphClickListener());
        // Record mode shows "Showtime" in both status views and, if parsing has not yet set
        // hasPhyInfo, posts the default parameter rows so the list is not empty.
        if (currentMode == MODE_RECORD) {
            this.statusText.setText("Showtime");
            this.pbCurrentStateText.setText("Showtime");
            if (!this.hasPhyInfo) {
                this.dataHandler.sendMessage(this.dataHandler
                        .obtainMessage(
                                MSG_PARAMS_DATA,
                                0,
                                0,
                                XdslUtils.ResultTables.LineParameterTable.createDefaultRows()));
            }
        }

        // Posting empty tone lists builds empty charts and seek bars before live data arrives, and
        // the band list gets default rows.
        if (currentMode == MODE_TEST) {
            this.dataHandler.sendMessage(this.dataHandler.obtainMessage(
                    MSG_CHANNEL_BIT_DATA, 0, 0, new ArrayList()));
            this.dataHandler.sendMessage(this.dataHandler.obtainMessage(
                    MSG_SNR_DATA, 0, 0, new ArrayList()));
            this.dataHandler.sendMessage(this.dataHandler.obtainMessage(
                    MSG_HLOG_DATA, 0, 0, new ArrayList()));
            this.dataHandler.sendMessage(this.dataHandler.obtainMessage(
                    MSG_QLN_DATA, 0, 0, new ArrayList()));
            this.dataHandler.sendMessage(
                    this.dataHandler.obtainMessage(
                            MSG_PB_DATA,
                            0,
                            0,
                            XdslUtils.ResultTables.BandTable.createDefaultRows()));

            this.pbDsLamInfoText.setText(pbDisplayValue);

            // The manager starts last, once dataHandler, uiHandler targets and views all exist.
            this.xdslManager.start();
        }

        setTitle(getString(R.string.idPhysicalLayerTest));

        scrollLayout = ((ScrollLayout) findViewById(R.id.VdPhyScroll));

        // DataHandler reads arg1 of MSG_UPDATE_TITLE as the screen index 0 to 3.
        scrollLayout.setScreenHandlerAndWhat(this.dataHandler, MSG_UPDATE_TITLE);
    }

    /**
     * Quits the data thread, stops the manager, unregisters the close receiver and closes any
     * graph-to-text page opened with request code 0.
     */
    @Override
    protected void onDestroy() {
        XdslUtils.XLog.error("VDPhyParams", "onDestroy()");

        if (this.handlerThread != null) {
            this.handlerThread.quit();
        }
        this.xdslManager.stop();

        unregisterReceiver(this.closeReceiver);

        finishActivity(0);
        super.onDestroy();
    }

    /**
     * Swallows D-pad up and down, lets D-pad left and right step the visible chart's seek bar,
     * then tries the mode-specific Back handlers before default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackProcessed;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            isBackProcessed = true;
            return isBackProcessed;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            isBackProcessed = true;
            return isBackProcessed;
        }

        // uiHandler state 3 is the graph screen; there, left and right step the channel-bit or SNR
        // seek bar by one, while the HLOG and QLN tabs get no key stepping.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (this.uiHandler.getState() == 3)
                && (tabHost.getCurrentTab() == 0)) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.seekBarController.decreaseProgress(channelBitSeekBar);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.seekBarController.increaseProgress(channelBitSeekBar);
                return true;
            }
        }
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (this.uiHandler.getState() == 3) && (tabHost.getCurrentTab() == 1)) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.seekBarController.decreaseProgress(snrSeekBar);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.seekBarController.increaseProgress(snrSeekBar);
                return true;
            }
        }

        // At most one Back handler applies, chosen by currentMode; in mode 0 both return false and
        // the default handling runs.
        if (handleBackInShowtime(keyCode, event)) {
            return true;
        }

        if (handleBackInRecord(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps each chart's tone label in step with its seek bar and offers one-step moves for key
     * control; the progress is an offset from the chart's window start.
     */
    class SeekBarController implements SeekBar.OnSeekBarChangeListener {

        /**
         * Left-pads to at least two characters: "5" becomes " 5", and longer text is returned
         * trimmed.
         */
        private String padString(String num) {
            num = num.trim();
            for (; num.length() < 2; num = " " + num) ;
            return num;
        }

        /**
         * One decimal place, left-padded to seven characters, with commas turned into dots;
         * 426.9375 becomes "  426.9". DecimalFormat's default grouping also puts a separator in
         * values of 1000 and over.
         */
        private String formatDouble(double num) {
            DecimalFormat formatter = new DecimalFormat();
            formatter.setMinimumFractionDigits(1);
            formatter.setMaximumFractionDigits(1);
            String spacedString = formatter.format(num);
            for (; spacedString.length() < 7; spacedString = " " + spacedString) ;
            if (spacedString.contains(",")) {
                spacedString = spacedString.replace(",", ".");
            }
            return spacedString;
        }

        /**
         * Left-pads to at least five characters: 42 becomes "   42".
         */
        private String formatInt(int num) {
            String spacedString = String.valueOf(num);
            for (; spacedString.length() < 5; spacedString = " " + spacedString) ;
            return spacedString;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Also fires for setProgress calls, so key stepping updates the label both here and
         * through its own direct call.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            updateChannelInfo(seekBar);
        }

        /**
         * Steps up only from a progress between 0 and max - 1, so the bar can reach max; with max
         * 100, 99 becomes 100 and 100 stays.
         */
        public void increaseProgress(SeekBar seekBar) {
            int upperBound = seekBar.getMax() - 1;
            int currentProgress = seekBar.getProgress();
            if ((currentProgress < 0) || (currentProgress > upperBound)) {
                return;
            }
            currentProgress++;
            seekBar.setProgress(currentProgress);
            updateChannelInfo(seekBar);
        }

        /**
         * Steps down only from a progress between 1 and max, so it never goes below 0.
         */
        public void decreaseProgress(SeekBar seekBar) {
            int upperBound = seekBar.getMax();
            int currentProgress = seekBar.getProgress();
            if ((currentProgress < 1) || (currentProgress > upperBound)) {
                return;
            }
            currentProgress--;
            seekBar.setProgress(currentProgress);
            updateChannelInfo(seekBar);
        }

        /**
         * The seek bar must be one of the four chart bars; any other leaves chartConfig and
         * targetTextView null.
         */
        public void updateChannelInfo(SeekBar seekBar) {
            List<Map<String, Object>> channelData = null;
            TextView targetTextView = null;
            ChartConfig chartConfig = null;

            GraphicalView2 chartView = null;
            String displayText;

            if (seekBar == channelBitSeekBar) {
                chartConfig = VDActivityPhyData.channelBitConfig;
                channelData = VDActivityPhyData.channelBitResults;
                targetTextView = VDActivityPhyData.this.channelNumText;
                chartView = VDActivityPhyData.this.channelBitView;
            } else if (seekBar == snrSeekBar) {
                chartConfig = VDActivityPhyData.this.snrConfig;
                channelData = VDActivityPhyData.snrResults;
                targetTextView = VDActivityPhyData.this.snrChannelNumText;

                chartView = VDActivityPhyData.this.snrView;
            } else if (seekBar == hlogSeekBar) {
                chartConfig = VDActivityPhyData.this.hlogConfig;
                channelData = VDActivityPhyData.hlogResults;
                targetTextView = VDActivityPhyData.this.hlogChannelNumText;

                chartView = VDActivityPhyData.this.hlogView;
            } else if (seekBar == qlnSeekBar) {
                chartConfig = VDActivityPhyData.this.qlnConfig;
                channelData = VDActivityPhyData.qlnResults;
                targetTextView = VDActivityPhyData.this.qlnChannelNumText;

                chartView = VDActivityPhyData.this.qlnView;
            }

            // The selected tone index is the window start plus the progress; setCurrentIndex lets
            // the chart mark it. Example: window start 0 and progress 99 give index 99, so row 100
            // of the result list is read.
            double viewportXMin = chartConfig.getWindowStart();
            double progress = seekBar.getProgress();
            double selectedX = progress + viewportXMin;
            chartConfig.setCurrentIndex((int) selectedX);

            // The row read is one past the selected index and the labels use index - 1, so channel
            // and frequency follow the selected index while the value comes from the next row.
            // Lists of 10 or fewer rows, or an index past the end, show blank labels.
            int currentIndex = (int) (selectedX + 1.0D);
            if ((currentIndex < channelData.size())
                    && (channelData.size() > 10)) {
                String channel = (String) channelData.get(currentIndex).get(
                        "Frequnce");
                String value = (String) channelData.get(currentIndex).get(
                        "Value");

                // The stored Frequnce and channel are replaced: the channel is the index itself
                // and the frequency is 4.3125 times it; only the stored Value is shown as is.
                channel = formatInt(currentIndex - 1);

                // Example: index 99 gives 4.3125 × 99 = 426.9375, shown as "  426.9".
                String frequency = formatDouble(4.3125F * (currentIndex - 1));

                value = padString(value);

                displayText = SenterApplication.getAppContext().getString(R.string.idChannel_Colon) + channel + " "
                        + SenterApplication.getAppContext().getString(R.string.idFrequency_Colon) + frequency + " "
                        + SenterApplication.getAppContext().getString(R.string.idValue_Colon) + value;
            } else {
                displayText = SenterApplication.getAppContext().getString(R.string.idChannel_Colon) + "      "
                        + SenterApplication.getAppContext().getString(R.string.idFrequency_Colon) + "        "
                        + SenterApplication.getAppContext().getString(R.string.idValue_Colon) + "  ";
            }
            targetTextView.setText(displayText);
            XdslUtils.XLog.error("VDPhyParams", "---------SNR-------->" + displayText);

            // The chart view is null until UiHandler builds it from the first data message, so
            // only the label changes until then.
            if (chartView != null) {
                chartView.invalidateLater();
            }
        }
    }

    /**
     * Runs on handlerThread: takes raw lists from xdslManager callbacks, parseRecordFile and
     * onCreate, stores them in the activity fields, converts them with the XdslUtils result tables
     * and posts the display form to uiHandler under the same code. Branches that return early post
     * nothing.
     */
    private class DataHandler extends Handler {
        int pendingCount = 0;
        int pendingSubCount = 0;

        public DataHandler(Looper looper) {
            super(looper);
        }

        // Extracts the line state texts from CONFIG data and the DSLAM info from SHOWTIME data
        private void processConfigMessage(Message msg) {
            String activedTimes = "";
            String cons = null;
            if (msg.what == MSG_CONFIG_DATA) {
                List<Map<String, String>> vals = (List) msg.obj;
                String ope = null;
                String times = null;
                if (vals != null) {
                    // The loop stops once all three values are found; until then a later row
                    // holding the same key overwrites an earlier one. Example: rows {status A}
                    // then {status B, standard C, times T} end with status B.
                    for (int i = 0; (i < vals.size()) && ((cons == null)
                            || (ope == null)
                            || (times == null)); i++) {
                        String[] keyLabels = ModemCommands.ModemKeys.ParamLabels.KEY_LABELS;
                        String operationKey = keyLabels[ModemCommands.ModemKeys.ParamLabels.ParamId.idOperStatus.ordinal()];
                        String connstandKey = keyLabels[ModemCommands.ModemKeys.ParamLabels.ParamId.idConnStandard.ordinal()];
                        String activedTimesKey = ModemCommands.ModemKeys.ParamLabels.ACTIVED_TIMES_LABELS[ModemCommands.ModemKeys.ParamLabels.ActivedTimesId.idActivedTimes.ordinal()];
                        Map<String, String> item = vals.get(i);
                        if (item.containsKey(operationKey)) {
                            ope = item.get(operationKey);
                        }
                        if (item.containsKey(connstandKey)) {
                            cons = item.get(connstandKey);
                        }
                        if (item.containsKey(activedTimesKey)) {
                            times = item.get(activedTimesKey);
                        }
                    }
                }
                // Missing status or connection mode becomes an empty string, and a missing
                // activation count leaves the empty default.
                if (ope == null) ope = "";
                if (cons == null) cons = "";
                if (times != null) activedTimes = times;
                // The first key contained in the status text decides its English name: a text
                // containing "Trning" becomes "training"; text matching no key is kept as it is.
                for (int i = 0; i < VDActivityPhyData.this.stateKeysZh.length; i++) {
                    if (ope.contains(VDActivityPhyData.this.stateKeysZh[i])) {
                        ope = VDActivityPhyData.this.stateNamesEn[i];
                        break;
                    }
                }
                VDActivityPhyData.this.phyStateText = ope;
                VDActivityPhyData.this.phyConnModeText = cons;
                VDActivityPhyData.this.activedTimesValue = activedTimes;
                return;
            }
            if (msg.what == MSG_SHOWTIME_DATA) {
                List<Map<String, String>> vals = (List) msg.obj;
                String dslamInfo = null;
                Map<String, String> item;
                // Only a first row with a "KeyName" entry supplies DSLAM info; otherwise the text
                // is empty and the static display value becomes a single space.
                if ((vals != null) && (vals.size() != 0) && (item = vals.get(0)).containsKey("KeyName")) {
                    dslamInfo = item.get("KeyValue");
                }
                if (dslamInfo == null) dslamInfo = "";
                VDActivityPhyData.this.showtimeResultText = dslamInfo;

                VDActivityPhyData.pbDisplayValue = " " + dslamInfo;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Message msgs_go;
            List<Map<String, Object>> vals;
            // Screen 2 turns the elapsed-time display on, screen 3 allows large tone lists to
            // redraw, screens 0 and 1 turn both off; other values change neither flag, and every
            // value is still forwarded so UiHandler records the state and sets the title.
            if (msg.what == MSG_UPDATE_TITLE) {
                int what = msg.arg1;
                if (what == 2) {
                    VDActivityPhyData.this.recordingActive = true;
                    VDActivityPhyData.this.graphRefreshEnabled = false;
                } else if (what == 0 || what == 1) {
                    VDActivityPhyData.this.recordingActive = false;
                    VDActivityPhyData.this.graphRefreshEnabled = false;
                } else if (what == 3) {
                    VDActivityPhyData.this.graphRefreshEnabled = true;
                    VDActivityPhyData.this.recordingActive = false;
                }
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_UPDATE_TITLE, what, 0, null);
            } else if (msg.what == MSG_QLN_DATA) {
                VDActivityPhyData.this.qlnList = (List) msg.obj;
                // Example: a 4096-entry QLN list sets the flag; the next non-empty update is then
                // dropped until the graph screen sets graphRefreshEnabled, while an empty list is
                // always accepted and clears the flag.
                if ((VDActivityPhyData.this.hasLargeHlogData) && (VDActivityPhyData.this.qlnList.size() != 0)
                        && (!VDActivityPhyData.this.graphRefreshEnabled)) {
                    return;
                }
                VDActivityPhyData.this.hasLargeHlogData = VDActivityPhyData.this.qlnList.size() > 4000;
                VDActivityPhyData.qlnResults = XdslUtils.ResultTables.ChannelTable.getInstance(VDActivityPhyData.this)
                        .convert(VDActivityPhyData.this.qlnList);
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_QLN_DATA, 0, 0,
                        VDActivityPhyData.qlnResults);
            } else if (msg.what == MSG_PARAMS_DATA) {
                XdslUtils.XLog.error("VDPhyParams", "Handler:PARAMS数据:收到数据");

                VDActivityPhyData.this.paramsList = (List) msg.obj;
                vals = XdslUtils.ResultTables.LineParameterTable.getInstance(VDActivityPhyData.this)
                        .convert(VDActivityPhyData.this.paramsList);

                // The same map object is cleared and refilled on each update and appended to the
                // converted list, so every posted parameter list ends with this row.
                VDActivityPhyData.this.tempParamMap.clear();
                VDActivityPhyData.this.tempParamMap.put("phy_name", "Atten.@1Mhz");
                VDActivityPhyData.this.tempParamMap.put("phy_up",
                        VDActivityPhyData.this.bitValueText);
                VDActivityPhyData.this.tempParamMap.put("phy_down", "");

                vals.add(VDActivityPhyData.this.tempParamMap);
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_PARAMS_DATA, 0, 0,
                        vals);
            } else if (msg.what == MSG_STATS_DATA) {
                XdslUtils.XLog.error("VDPhyParams", "Handler:STATS_CNTRS数据:收到数据");
                VDActivityPhyData.this.statsCntrsList = (List) msg.obj;
                vals = XdslUtils.ResultTables.ErrorCounterTable.getInstance(VDActivityPhyData.this)
                        .convert(VDActivityPhyData.this.statsCntrsList);
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_STATS_DATA, 0, 0,
                        vals);
            } else if (msg.what == MSG_CONFIG_DATA) {
                XdslUtils.XLog.error("VDPhyParams", "Handler:CONFIG数据:收到数据");
                VDActivityPhyData.this.configList = (List) msg.obj;
                processConfigMessage(msg);
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_CONFIG_DATA, 0, 0,
                        null);
            } else if (msg.what == MSG_CHANNEL_BIT_DATA) {
                VDActivityPhyData.this.bitList = (List) msg.obj;
                if ((VDActivityPhyData.this.hasLargeBitData) && (VDActivityPhyData.this.bitList.size() != 0)
                        && (!VDActivityPhyData.this.graphRefreshEnabled)) {
                    return;
                }
                VDActivityPhyData.this.hasLargeBitData = VDActivityPhyData.this.bitList.size() > 4000;
                VDActivityPhyData.channelBitResults = XdslUtils.ResultTables.ChannelTable.getInstance(VDActivityPhyData.this)
                        .convert(VDActivityPhyData.this.bitList);
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_CHANNEL_BIT_DATA, 0,
                        0, VDActivityPhyData.channelBitResults);
            } else if (msg.what == MSG_TIME_DATA) {
                XdslUtils.XLog.error("VDPhyParams", "Handler:时间数据:收到数据"
                        + VDActivityPhyData.this.timeRequestCount);
                // Example: 3725000 ms gives 3725 s, so 1 hour, 2 minutes and 5 seconds, shown as
                // "1:2:5".
                Long totalSeconds = (Long) msg.obj / 1000L;
                Long hours = totalSeconds / 3600L;
                Long rest = totalSeconds % 3600L;
                Long minutes = rest / 60L;
                Long seconds = rest % 60L;
                String elapsed = hours + ":" + minutes + ":" + seconds;
                VDActivityPhyData.this.elapsedTimeText = elapsed;
                // The text is always stored for collectPhyState but reaches the UI only while
                // recordingActive is set.
                if (VDActivityPhyData.this.recordingActive) {
                    Message msgs_time = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_TIME_DATA, 0, 0, elapsed);
                    VDActivityPhyData.this.uiHandler.sendMessage(msgs_time);
                }
                return;
            } else if (msg.what == MSG_PB_DATA) {
                XdslUtils.XLog.error("VDPhyParams", "Handler:PB数据:收到数据");
                // While the status view reads "Idle", incoming band data is replaced by the
                // default rows.
                if (VDActivityPhyData.this.statusText.getText().equals("Idle")) {
                    VDActivityPhyData.this.pbList = XdslUtils.ResultTables.BandTable.createDefaultRows();
                } else {
                    VDActivityPhyData.this.pbList = (List) msg.obj;
                }
                vals = XdslUtils.ResultTables.BandTable.getInstance(VDActivityPhyData.this)
                        .convert(VDActivityPhyData.this.pbList);
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_PB_DATA, 0, 0,
                        vals);
            } else if (msg.what == MSG_SHOWTIME_DATA) {
                VDActivityPhyData.this.errorStatsList = (List) msg.obj;
                processConfigMessage(msg);
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_SHOWTIME_DATA, 0,
                        0, null);
            } else if (msg.what == MSG_SNR_DATA) {
                // SNR data is stored in channelBitList and gated by hasLargeChannelBitData, then
                // converted into snrResults.
                VDActivityPhyData.this.channelBitList = (List) msg.obj;
                if ((VDActivityPhyData.this.hasLargeChannelBitData) && (VDActivityPhyData.this.channelBitList.size() != 0)
                        && (!VDActivityPhyData.this.graphRefreshEnabled)) {
                    return;
                }
                VDActivityPhyData.this.hasLargeChannelBitData = VDActivityPhyData.this.channelBitList.size() > 4000;
                VDActivityPhyData.snrResults = XdslUtils.ResultTables.ChannelTable.getInstance(VDActivityPhyData.this)
                        .convert(VDActivityPhyData.this.channelBitList);
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_SNR_DATA, 0, 0,
                        VDActivityPhyData.snrResults);
            } else if (msg.what == MSG_HLOG_DATA) {
                VDActivityPhyData.this.hlogList = (List) msg.obj;
                if ((VDActivityPhyData.this.hasLargeSnrData) && (VDActivityPhyData.this.hlogList.size() != 0)
                        && (!VDActivityPhyData.this.graphRefreshEnabled)) {
                    return;
                }
                VDActivityPhyData.this.hasLargeSnrData = VDActivityPhyData.this.hlogList.size() > 4000;
                VDActivityPhyData.hlogResults = XdslUtils.ResultTables.ChannelTable.getInstance(VDActivityPhyData.this)
                        .convert(VDActivityPhyData.this.hlogList);
                msgs_go = VDActivityPhyData.this.uiHandler.obtainMessage(MSG_HLOG_DATA, 0, 0,
                        VDActivityPhyData.hlogResults);
                // This branch posts its own message and returns, skipping the common send below,
                // so bitValueText changes only the next parameter update.
                VDActivityPhyData.this.uiHandler.sendMessageDelayed(msgs_go, 0L);
                // More than 512 entries guarantees that index 233 exists.
                if (VDActivityPhyData.hlogResults.size() > 512) {
                    new HashMap<>();
                    Map<String, Object> hlogItem = VDActivityPhyData.hlogResults.get(233);
                    VDActivityPhyData.this.bitValueText = hlogItem.get("Value") + "dB";
                }
                return;
            } else {
                return;
            }
            // Common send for every branch that set msgs_go without returning.
            VDActivityPhyData.this.uiHandler.sendMessageDelayed(msgs_go, 0L);
        }
    }

    /**
     * Main-thread handler that writes display-ready data into adapters, text views and charts,
     * tracks the scroll screen state read by onKeyDown, and handles save, finish and
     * connect-dialog messages.
     */
    private class UiHandler extends Handler {
        private int state = 0;
        ProgressDialog connectDialog = null;
        Timer connectTimer = null;

        private UiHandler() {
        }

        private void showConnectFailed(Message msg) {
            VDActivityPhyData.this.showSaveError(VDActivityPhyData.this
                    .getString(R.string.idModemTelnetconnectionFailed), msg.obj.toString());
        }

        /**
         * Assumes a timer is set whenever the dialog is, as showConnectDialog makes it.
         */
        private void dismissConnectDialog() {
            if (this.connectDialog != null) {
                this.connectTimer.cancel();
                this.connectTimer = null;
                this.connectDialog.dismiss();
                this.connectDialog = null;
            }
        }

        /**
         * The state is stored before the title changes; onKeyDown enables chart stepping only
         * while it is 3. Indices above 3 get a fixed fallback title.
         */
        private void updateTitleForState(Message msg) {
            this.state = msg.arg1;
            switch (this.state) {
                case 0:
                    VDActivityPhyData.this.setTitle(VDActivityPhyData.this
                            .getString(R.string.idPhysicalLayerParameters1));
                    break;
                case 1:
                    VDActivityPhyData.this.setTitle(VDActivityPhyData.this
                            .getString(R.string.idPhysicalLayerParameters2));
                    break;
                case 2:
                    VDActivityPhyData.this.setTitle(VDActivityPhyData.this
                            .getString(R.string.idErrorCodeStatistics));
                    break;
                case 3:
                    VDActivityPhyData.this.setTitle(VDActivityPhyData.this
                            .getString(R.string.idGraghDisplay));
                    break;
                default:
                    VDActivityPhyData.this.setTitle("又加了个什么啊？");
            }
        }

        /**
         * Configures and shows the dialog only if one already exists; the timer fires first after
         * 45 s and then every 45 s, and its first run dismisses the dialog and cancels itself.
         */
        private void showConnectDialog() {
            if (this.connectDialog != null) {
                this.connectDialog.setProgressStyle(0);
                this.connectDialog.setTitle(VDActivityPhyData.this
                        .getString(R.string.idPrompt));
                this.connectDialog
                        .setMessage(VDActivityPhyData.this
                                .getString(R.string.idItIsConnectingModem_PleaseWait));
                this.connectDialog.setIndeterminate(false);
                this.connectDialog.setCancelable(false);
                this.connectDialog.show();
                TimerTask task = new ProgressDismissTask();
                this.connectTimer = new Timer();
                this.connectTimer.schedule(task, 45000L, 45000L);
            }
        }

        public int getState() {
            return this.state;
        }

        @Override
        public void handleMessage(Message msg) {

            // Every message passes through this if-chain, the chart blocks and the switch below;
            // data codes match here and control codes match in the switch.
            if (msg.what == MSG_PARAMS_DATA) {
                VDActivityPhyData.this.paramsAdapter.setData((List) msg.obj);
                XdslUtils.XLog.error("VDPhyParams", "Handler:PARAMS数据:显示完成");
            } else if (msg.what == MSG_STATS_DATA) {
                VDActivityPhyData.this.statsAdapter.setData((List) msg.obj);
                XdslUtils.XLog.error("VDPhyParams", "Handler:STATS_CNTRS数据:显示完成");
            } else if (msg.what == MSG_CONFIG_DATA) {
                // The status and connection mode each go to both the main and the band-parameter
                // views so the two screens agree.
                VDActivityPhyData.this.statusText.setText(VDActivityPhyData.this.phyStateText);
                VDActivityPhyData.this.pbCurrentStateText.setText(VDActivityPhyData.this.phyStateText);
                VDActivityPhyData.this.connectModeText.setText(VDActivityPhyData.this.phyConnModeText);
                VDActivityPhyData.this.pbConnectionModeText.setText(VDActivityPhyData.this.phyConnModeText);

                VDActivityPhyData.this.activedTimesText.setText(VDActivityPhyData.this.activedTimesValue);
                XdslUtils.XLog.error("VDPhyParams", "Handler:CONFIG数据:显示完成");
            } else if (msg.what == MSG_PB_DATA) {
                // While the status reads "Idle", the DSLAM text and its static copy are reset to "
                // -" before the band rows are shown.
                if (VDActivityPhyData.this.statusText.getText().equals("Idle")) {
                    VDActivityPhyData.this.pbDsLamInfoText.setText(" -");
                    VDActivityPhyData.pbDisplayValue = " -";
                }
                VDActivityPhyData.this.pbAdapter.setData((List) msg.obj);
                XdslUtils.XLog.error("VDPhyParams", "Handler:PB数据:显示完成");
            } else if (msg.what == MSG_SHOWTIME_DATA) {
                VDActivityPhyData.this.pbDsLamInfoText.setText(" "
                        + VDActivityPhyData.this.showtimeResultText);
            } else if (msg.what == MSG_TIME_DATA) {
                XdslUtils.XLog.error("VDPhyParams", "Handler:时间数据:收到数据");
                VDActivityPhyData.this.timeText.setText((String) msg.obj);
                XdslUtils.XLog.error("VDPhyParams", "Handler:时间数据:显示完成");
            }
            // Rebuilds the channel-bit chart: a change in point count resets the window end, point
            // count and seek bar maximum, e.g. 4096 new points against 512 stored give all three
            // 4096; an unchanged count sets the seek bar maximum to the window width, e.g. start
            // 100 and end 612 give 512.
            if (msg.what == MSG_CHANNEL_BIT_DATA) {
                XdslUtils.XLog.error("VDPhyParams", "Handler:ChannelBit数据:收到数据");
                VDActivityPhyData.channelBitData = ChartFactory2.createValueData((List) msg.obj);

                ChartDataPoint temp = VDActivityPhyData.channelBitData.getSeries()[0];

                VDActivityPhyData.this.chartMax = temp.getItemCount();
                if (VDActivityPhyData.channelBitConfig.getPointCount() != VDActivityPhyData.this.chartMax) {
                    VDActivityPhyData.channelBitConfig.setWindowEnd((double) VDActivityPhyData.this.chartMax);
                    VDActivityPhyData.channelBitConfig.setPointCount(VDActivityPhyData.this.chartMax);
                    VDActivityPhyData.channelBitSeekBar.setMax(VDActivityPhyData.this.chartMax);
                } else {
                    double min = VDActivityPhyData.channelBitConfig.getWindowEnd()
                            - VDActivityPhyData.channelBitConfig.getWindowStart();
                    int intMin = (int) min;
                    VDActivityPhyData.channelBitSeekBar.setMax(intMin);
                }
                // A new renderer and view are built on every update and the old view is removed
                // from the layout, so only the newest chart is shown.
                VDActivityPhyData.channelBitRenderer = new BarRenderer(VDActivityPhyData.channelBitData,
                        VDActivityPhyData.channelBitConfig,
                        BarRenderer.BarStyle.DEFAULT);
                VDActivityPhyData.this.channelBitView = new GraphicalView2(VDActivityPhyData.this,
                        VDActivityPhyData.channelBitRenderer, uiHandler, VDActivityPhyData.this.logTag);
                VDActivityPhyData.this.channelBitChartLayout.removeAllViews();
                // This chart fills its layout in both directions (-1 is MATCH_PARENT); the other
                // three use wrap-content width (-2).
                VDActivityPhyData.this.channelBitChartLayout.addView(VDActivityPhyData.this.channelBitView,
                        new ViewGroup.LayoutParams(-1, -1));
                // Refreshes the tone label for the current progress against the rebuilt data.
                VDActivityPhyData.this.seekBarController.updateChannelInfo(VDActivityPhyData.channelBitSeekBar);

                XdslUtils.XLog.error("VDPhyParams", "Handler:ChannelBit数据:显示完成");
            }
            // Same rebuild as the channel-bit chart, using raw values and the SNR config, view and
            // seek bar.
            if (msg.what == MSG_SNR_DATA) {
                VDActivityPhyData.this.snrData = ChartFactory2.createRawValueData((List) msg.obj);

                ChartDataPoint temp = VDActivityPhyData.this.snrData.getSeries()[0];
                VDActivityPhyData.this.chartMax = temp.getItemCount();
                if (VDActivityPhyData.this.snrConfig.getPointCount() != VDActivityPhyData.this.chartMax) {
                    VDActivityPhyData.this.snrConfig.setWindowEnd((double) VDActivityPhyData.this.chartMax);
                    VDActivityPhyData.this.snrConfig.setPointCount(VDActivityPhyData.this.chartMax);
                    VDActivityPhyData.snrSeekBar.setMax(VDActivityPhyData.this.chartMax);
                } else {
                    double min = VDActivityPhyData.this.snrConfig.getWindowEnd()
                            - VDActivityPhyData.this.snrConfig.getWindowStart();
                    int intMin = (int) min;
                    VDActivityPhyData.snrSeekBar.setMax(intMin);
                }
                VDActivityPhyData.this.snrRenderer = new BarRenderer(VDActivityPhyData.this.snrData,
                        VDActivityPhyData.this.snrConfig,
                        BarRenderer.BarStyle.DEFAULT);
                VDActivityPhyData.this.snrView = new GraphicalView2(VDActivityPhyData.this,
                        VDActivityPhyData.this.snrRenderer, uiHandler, VDActivityPhyData.this.logTag);
                VDActivityPhyData.this.snrChartLayout.removeAllViews();
                VDActivityPhyData.this.snrChartLayout.addView(VDActivityPhyData.this.snrView, new ViewGroup.LayoutParams(-2, -1));
                VDActivityPhyData.this.seekBarController.updateChannelInfo(VDActivityPhyData.snrSeekBar);
                XdslUtils.XLog.error("VDPhyParams", "Handler:SNR数据:显示完成");
            }
            // Same rebuild, using the HLOG builder paired with the 120 range styled in onCreate.
            if (msg.what == MSG_HLOG_DATA) {
                VDActivityPhyData.this.hlogData = ChartFactory2.createValueDataWithDefault120((List) msg.obj);

                ChartDataPoint temp = VDActivityPhyData.this.hlogData.getSeries()[0];

                VDActivityPhyData.this.chartMax = temp.getItemCount();
                if (VDActivityPhyData.this.hlogConfig.getPointCount() != VDActivityPhyData.this.chartMax) {
                    VDActivityPhyData.this.hlogConfig.setWindowEnd((double) VDActivityPhyData.this.chartMax);
                    VDActivityPhyData.this.hlogConfig.setPointCount(VDActivityPhyData.this.chartMax);
                    VDActivityPhyData.hlogSeekBar.setMax(VDActivityPhyData.this.chartMax);
                } else {
                    double min = VDActivityPhyData.this.hlogConfig.getWindowEnd()
                            - VDActivityPhyData.this.hlogConfig.getWindowStart();
                    int intMin = (int) min;
                    VDActivityPhyData.hlogSeekBar.setMax(intMin);
                }
                VDActivityPhyData.this.hlogRenderer = new BarRenderer(VDActivityPhyData.this.hlogData,
                        VDActivityPhyData.this.hlogConfig,
                        BarRenderer.BarStyle.DEFAULT);
                VDActivityPhyData.this.hlogView = new GraphicalView2(VDActivityPhyData.this,
                        VDActivityPhyData.this.hlogRenderer, uiHandler, VDActivityPhyData.this.logTag);
                VDActivityPhyData.this.hlogChartLayout.removeAllViews();
                VDActivityPhyData.this.hlogChartLayout.addView(VDActivityPhyData.this.hlogView, new ViewGroup.LayoutParams(-2, -1));
                VDActivityPhyData.this.seekBarController.updateChannelInfo(VDActivityPhyData.hlogSeekBar);
                XdslUtils.XLog.error("VDPhyParams", "Handler:HLOG数据:显示完成");
            }
            // Same rebuild, using the QLN builder paired with the 200 range styled in onCreate.
            if (msg.what == MSG_QLN_DATA) {
                VDActivityPhyData.this.qlnData = ChartFactory2.createValueDataWithDefault200((List) msg.obj);

                ChartDataPoint temp = VDActivityPhyData.this.qlnData.getSeries()[0];

                VDActivityPhyData.this.chartMax = temp.getItemCount();
                if (VDActivityPhyData.this.qlnConfig.getPointCount() != VDActivityPhyData.this.chartMax) {
                    VDActivityPhyData.this.qlnConfig.setWindowEnd((double) VDActivityPhyData.this.chartMax);
                    VDActivityPhyData.this.qlnConfig.setPointCount(VDActivityPhyData.this.chartMax);
                    VDActivityPhyData.qlnSeekBar.setMax(VDActivityPhyData.this.chartMax);
                } else {
                    double min = VDActivityPhyData.this.qlnConfig.getWindowEnd()
                            - VDActivityPhyData.this.qlnConfig.getWindowStart();
                    int intMin = (int) min;
                    VDActivityPhyData.qlnSeekBar.setMax(intMin);
                }
                VDActivityPhyData.this.qlnRenderer = new BarRenderer(VDActivityPhyData.this.qlnData,
                        VDActivityPhyData.this.qlnConfig,
                        BarRenderer.BarStyle.DEFAULT);
                VDActivityPhyData.this.qlnView = new GraphicalView2(VDActivityPhyData.this,
                        VDActivityPhyData.this.qlnRenderer, uiHandler, VDActivityPhyData.this.logTag);

                VDActivityPhyData.this.qlnChartLayout.removeAllViews();
                VDActivityPhyData.this.qlnChartLayout.addView(VDActivityPhyData.this.qlnView, new ViewGroup.LayoutParams(-2, -1));
                VDActivityPhyData.this.seekBarController.updateChannelInfo(VDActivityPhyData.qlnSeekBar);

                XdslUtils.XLog.error("VDPhyParams", "Handler:HLOG数据:显示完成");
            }

            switch (msg.what) {
                case MSG_UPDATE_TITLE:
                    updateTitleForState(msg);

                    break;
                case MSG_CHANNEL_COUNT:
                    // Shows the channel-bit chart's current index through the localized format
                    // string.
                    String channels = String.format(VDActivityPhyData.this
                                    .getString(R.string.idNOXChannelFORMATOR),
                            Integer.valueOf(VDActivityPhyData.channelBitConfig.getCurrentIndex()));
                    VDActivityPhyData.this.channelNumText.setText(channels);
                    break;
                // Sets the channel-bit seek bar to the int carried under "d_value" in the message
                // bundle, which in turn updates its label through the listener.
                case 64:
                    int progress = msg.getData().getInt("d_value");
                    VDActivityPhyData.channelBitSeekBar.setProgress(progress);
                    break;
                case MSG_ELAPSED_TEXT:
                    String elapsedTime = (String) msg.obj;
                    VDActivityPhyData.this.timeText.setText(elapsedTime);

                    break;
                case MSG_SHOW_CONNECT_DIALOG:
                    showConnectDialog();
                    break;
                case MSG_DISMISS_CONNECT_DIALOG:
                    dismissConnectDialog();
                    break;
                case MSG_LOGIN_FAILED:
                    Toast.makeText(VDActivityPhyData.this,
                            VDActivityPhyData.this.getString(R.string.idSocketLoginContinuouslyFailedFor5Times_PleaseCheckTheEquipment),
                            1).show();
                    break;
                case MSG_CONNECT_FAILED:
                    showConnectFailed(msg);
                    break;
                // A successful save closes the progress dialog, shows a long toast and ends the
                // page.
                case MSG_SAVE_SUCCESS:
                    VDActivityPhyData.this.progressDialog.dismiss();
                    Toast.makeText(VDActivityPhyData.this,
                            VDActivityPhyData.this.getString(R.string.idSavingFileSucceeded),
                            1).show();
                    VDActivityPhyData.this.finish();
                    XdslUtils.XLog.debug("VDActivityPhyData", "onActivityResult over");
                    break;
                // A failed save closes the progress dialog and keeps the page open so the user can
                // retry.
                case MSG_SAVE_FAILED:
                    VDActivityPhyData.this.progressDialog.dismiss();
                    Toast.makeText(VDActivityPhyData.this,
                            VDActivityPhyData.this.getString(R.string.idSavingFileFailed),
                            1).show();
                    break;
                case MSG_FINISH:
                    XdslUtils.XLog.error("!!!!!!!!", "VDActivityPhyData Received msg , do finish");
                    VDActivityPhyData.this.finish();
                    break;
                default:
                    break;
            }

            // Handler's default handleMessage does nothing, so this call adds no behaviour.
            super.handleMessage(msg);
        }

        /**
         * Runs on the Timer's thread; it acts only while both the dialog and the timer are set,
         * then dismisses the dialog, cancels the timer and clears both fields so later runs do
         * nothing.
         */
        public class ProgressDismissTask extends TimerTask {

            @Override
            public synchronized void run() {
                if ((UiHandler.this.connectDialog != null)
                        && (UiHandler.this.connectTimer != null)) {
                    XdslUtils.XLog.error("VDPhyParams", "猫等待对话框进度条：结束");
                    UiHandler.this.connectDialog.dismiss();
                    UiHandler.this.connectDialog = null;
                    UiHandler.this.connectTimer.cancel();
                    UiHandler.this.connectTimer = null;
                }
            }
        }
    }
}
