/*
 * Lets the user pick measurement groups (QAM, level, slope, spectrum, scan) and their sub-options
 * for a chosen channel table, then runs them once or as a timed repeating cycle. startTest turns
 * the check boxes into integer masks, saves them as preferences that restoreSelections reloads on
 * the next start, and hands them with copies of the channel lists to AutoTestLogic.startTests on a
 * background thread. Progress comes back as numbered messages to the handler, which updates one
 * ProgressDialog and, on code 4444, either closes a single run or waits for the next cycle round.
 * A cycle is armed with a repeating AlarmManager alarm, and here a round starts when
 * ACTION_AUTO_TEST reaches cycleStartReceiver. Shared AppConfig state such as cycleTestMode,
 * singleTestRunning, sentCount and reachedTarget decides which messages and dialogs appear.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvivan.function.fsm.autotest.AutoTestLogic;
import com.ralvivan.function.fsm.autotest.MainLogic;
import com.ralvivan.function.fsm.model.MeasureResult;
import com.ralvivan.function.fsm.model.ProbeConfig;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.Auto24ActionBroadCast;
import com.ralvivan.function.fsm.util.ScreenService;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Holds the selection state for one auto test screen; the static cycle fields further down keep
 * their values beyond any one instance of the activity.
 */
public class AutoTestActivity extends  FmsBaseActivity {
    /**
     * Set to this in onCreate before the channel table spinner is wired, because
     * channelSelectListener passes it to loadChannelTable.
     */
    Context context;
    private static String TAG = "AutoTestActivity";
    /**
     * Built in startTest as the sum of the chosen QAM_*_PARAM values; restoreSelections reads the
     * saved value back and keeps only its low four bits, one per QAM sub-option.
     */
    private int qamParamMask = 0x00;            //qam测试项掩码
    /**
     * Sum of the group flags below for the ticked groups, e.g. QAM plus scan gives 0x0100 + 0x1000
     * = 0x1100 (4352); saved under TEST_PROTECT_KEY and tested flag by flag in restoreSelections.
     */
    private int testProtectMask = 0x00;                                         //测试保护掩码
    /**
     * Same scheme as qamParamMask, with six low bits for the six level sub-options, restored
     * through a 0x3F mask.
     */
    private int levelParamMask = 0x00;          //Level测试项掩码
    /**
     * Same scheme for the two slope sub-options, restored through a 0x0F mask.
     */
    private int slopeParamMask = 0x00;          //Slope测试项掩码

    /**
     * Group flags sit on separate bits above the low byte, so they can be added into
     * testProtectMask without clashing and tested again with &.
     */
    private static final int QAM_FLAG = 0x0100;                                 //QAM--0x0100----256
    private static final int LEVEL_FLAG = 0x0200;                               //LEVEL--0x0200---512
    private static final int SLOPE_FLAG = 0x0400;                               //SLOPE---0x0400-----1024
    private static final int PIN_PU_FLAG = 0x0800;                              //查看频谱--2048
    private static final int SCAN_FLAG = 0x1000;

    /**
     * Each parameter value is its group flag plus one low bit, e.g. QAM_BER_PARAM 0x0104 =
     * QAM_FLAG 0x0100 + bit 0x04. Adding two of them adds the flag twice too: power plus MER gives
     * 0x0101 + 0x0102 = 0x0203, whose low bits 0x03 still name both boxes when restoreSelections
     * masks them.
     */
    private static final int QAM_POW_PARAM = 0x0101;                             //qam--功率参数 --257
    private static final int QAM_MER_PARAM = 0x0102;                             //qam---MER参数---258
    private static final int QAM_BER_PARAM = 0x0104;                             //qam--BER参数---260
    private static final int QAM_FLT_PARAM = 0x0108;                             //qam--频率偏移--264
    /**
     * Level values use the six low bits 0x01 to 0x20; all six ticked sum to 0x0C00 + 0x3F =
     * 0x0C3F, which the 0x3F mask in restoreSelections turns back into 0x3F.
     */
    private static final int LEVEL_LEVEL_PARAM = 0x0201;                         //level和H/V--513
    private static final int CARRY_ZAOBI_PARAM = 0x0202;                         //level 和载波噪比--514
    private static final int RADIO_LEVEL_PARAM = 0x0204;                         //level--数字音频-516
    private static final int SNR_PARAM = 0x0208;                                 //level——信噪比--520
    private static final int CARRY_LEVEL_PARAM = 0x0210;                         //level和载波电平-528
    private static final int TV2RABI_PARAM =0x0220;                              //level和模拟载噪比--544
    /**
     * Slope uses two low bits; both ticked give 0x0401 + 0x0402 = 0x0803, kept as 0x03 by the 0x0F
     * mask on restore.
     */
    private static final int SLOPE_LEVEL_PARAM = 0x0401;                         //slope--求电平差--1025
    private static final int SLOPE_SLOPE_PARAM = 0x0402;                         //slope--求slope--1026

    /**
     * Handler code that shows the ending text and sets testStopping; nothing in this class posts
     * it.
     */
    final int circleTestMsg = 0x1122;                                     //结束当前测试消息
    /**
     * The same value is used for creating and for cancelling, so both calls refer to one
     * PendingIntent.
     */
    private int alarmRequestCode = 0;                                               //闹钟intent区分码
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // In cycle mode a status header is built first, and each case below appends its own
            // line to it; outside cycle mode s starts empty, so only the case text is shown.
            String s = "";
            if (AppConfig.cycleTestMode) {
                if (cycleRunning) {
                    // A sentCount of 0 is displayed as 1; any other value is shown as it is, e.g.
                    // 3 stays 3.
                    int i = AppConfig.sentCount;
                    if (i==0){   //防止持续显示0次
                        i+=1;
                    }
                    // The header has four lines separated by \n\r: round number, start time from
                    // formatTime, interval from formatInterval and total rounds.
                    s = String.format(getString(R.string.circleTestTheTime), i) + "\n\r"
                            + getString(R.string.startTime) + formatTime(startTimeMillis) + "\n\r"
                            + getString(R.string.intervalTime) + formatInterval(intervalMillis) + "\n\r"
                            + getString(R.string.sumCircletimes) + sumCircleTimes + "\n\r";
                }else{
                    // While a cycle waits for its next round (cycleRunning false), the header
                    // shows the waiting text with the planned start, the interval in seconds and
                    // the total rounds, e.g. an interval of 1800000 ms prints as 1800s.
                    s = (String.format(getString(R.string.circletestwillstart_wait) + "\n\r"
                            + getString(R.string.startTime) + formatTime(startTimeMillis) + "\n\r"
                            + getString(R.string.intervalTime) + formatInterval(intervalMillis) + "\n\r"
                            + getString(R.string.sumCircletimes) + sumCircleTimes));
                }
            }
            switch (msg.what) {
                // Shows the ending text and raises testStopping, a public flag that other code can
                // read to see that the current run is being ended.
                case circleTestMsg:                 //正在结束当前测试
                    s += getString(R.string.endcurrentTestnow);
                    progressDialog.setMessage(s);
                    testStopping = true;
                    break;
                case 40:                            //限值测试
                    s += getString(R.string.nowRunLiminitTest);
                    progressDialog.setMessage(s);
                    break;
                case 60:                            //QAM测试
                    s += getString(R.string.nowRunQAMtest);
                    progressDialog.setMessage(s);
                    break;
                case 32:                            //Level测试
                    s += getString(R.string.nowRunLeveltest);
                    progressDialog.setMessage(s);
                    break;
                case 10:                            //Slope测试
                    s += getString(R.string.nowRunSlopetest);
                    progressDialog.setMessage(s);
                    break;
                case 50:                            //频谱测试
                    s += getString(R.string.nowRunPinPutest);
                    progressDialog.setMessage(s);
                    break;
                // Closes the progress dialog and replaces it with a notice that can't be
                // cancelled; the field is set to null, so the next showProgressDialog builds a
                // fresh dialog instead of dismissing this one.
                case 44:                            //测试结束
                    progressDialog.dismiss();
                    progressDialog = null;           //强引用置空，等待系统回收
                    alertDialog =new AlertDialog.Builder(AutoTestActivity.this)
                            .setTitle(R.string.idPrompt)             //设置对话框标题
                            .setMessage(R.string.testOver)        //显示消息
                            .setCancelable(false)                     //不能通过back和外界取消
                            .setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {   //设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                    break;
                // Posted by cycleStartReceiver 5000 ms after ACTION_AUTO_TEST arrives, so each
                // cycle round runs startTest on the main thread.
                case 88:                            //启动测试
                    startTest();
                    break;
                // Posted 10 ms after a cycle is armed. showProgressDialog leaves its message null
                // for a cycle that has not started a round yet, so the waiting header in s is set
                // right after it.
                case 221:                           //显示进度对话框
                    showProgressDialog();
                    progressDialog.setMessage(s);
                    break;
                // End of one run. The screen receiver that startTest registered is dropped first;
                // the catch absorbs the exception unregisterReceiver throws when the receiver is
                // not registered at that moment.
                case 4444:                          //本次测试完成
                    if (screenStateReceiver!=null){
                        try {
                            final String tag=TAG;
                            unregisterReceiver(screenStateReceiver);
                        } catch (Exception e) {
                            final String tag=TAG;
                            final String message="unregisterReceiver mBatInfoReceiver failure :" + e.getCause();
                        }
                    }
                    // Cleared so the next header shows the waiting text until cycleStartReceiver
                    // sets it again for the next round.
                    cycleRunning = false;
                    // In cycle mode the dialog stays up with the finished round number and the
                    // wait text. When AppConfig.reachedTarget is set, the cycle is ended, its
                    // counters are reset and message 44 shows the final notice.
                    if (AppConfig.cycleTestMode) {     //是否循环测试
                        alarmHelper = new MainLogic(AutoTestActivity.this);
                        alarmHelper.disconnect();
                        s = String.format(getString(R.string.circleTestTheTime), AppConfig.sentCount)
                                + getString(R.string.waitnextText);
                        progressDialog.setMessage(s);
                        // finishCircleTest already zeroes sentCount and reachedTarget through
                        // setAlarm; both are reset here again before message 44 is posted.
                        if (AppConfig.reachedTarget) {           //到达次数后终止
                            finishCircleTest();
                            AppConfig.reachedTarget = false;
                            AppConfig.sentCount = 0;
                            handler.sendEmptyMessage(44);      //显示循环测试结束
                            Logger.log(TAG,"\u5faa\u73af\u6d4b\u8bd5\u53d8\u91cf\u8fdb\u884c\u521d\u5316\u6062\u590d");
                        }
                        // Both cycle outcomes release the screen lock and leave the method here,
                        // so in cycle mode the single-test branch below is never reached.
                        releaseScreenLock();                     //测试结束后，解锁屏幕
                        return;                                    //执行完成后，返回
                    } else if (AppConfig.singleTestRunning) {               //单次测试结束
                        AppConfig.singleTestRunning = false;
                        handler.sendEmptyMessage(44);      //显示测试结束
                    }
                    break;
            }
        }
    };

    /**
     * With createAlarm true, arms a repeating RTC_WAKEUP alarm that first fires at startTimeMillis
     * and then repeats at intervalMillis, broadcasting to Auto24ActionBroadCast with the round
     * total in the reTimes extra. With false, the time arguments are ignored, the shared round
     * counters are reset and that alarm is cancelled. Example: start at now + 30000 ms, interval
     * 1800000 ms, total 3 gives a first broadcast after about 30 s and then one about every 30
     * minutes.
     */
    private void setAlarm(long startTimeMillis, long intervalMillis, int sumCircleTimes, boolean createAlarm) {
        AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (createAlarm) {
            // 创建闹钟对象，并通过Intent传递循环测试次数
            Intent intent = new Intent(this, Auto24ActionBroadCast.class);
            intent.putExtra("reTimes", sumCircleTimes);
            // The same request code each time gives the same PendingIntent, so setting a cycle test
            // again replaces the alarm armed before, and cancel() below reaches the one left.
            alarmIntent = PendingIntent.getBroadcast(this, alarmRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // RTC_WAKEUP counts in wall-clock milliseconds and may wake the device, so
            // startTimeMillis must be a System.currentTimeMillis-based time, as the cycle dialog
            // computes it.
            aManager.setRepeating(AlarmManager.RTC_WAKEUP, startTimeMillis,
                    intervalMillis, alarmIntent);
        } else {
            AppConfig.sentCount = 0;                //循环计数清零
            AppConfig.reachedTarget = false;
            // Built again with the same request code: an instance recreated while the cycle runs
            // has no alarmIntent of its own.
            aManager.cancel(PendingIntent.getBroadcast(this, alarmRequestCode, new Intent(this, Auto24ActionBroadCast.class), PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /**
     * Created in onCreate with this activity's handler; it supplies the channel tables and lists,
     * and startTests runs on the worker thread started in startTest.
     */
    private AutoTestLogic testController;
    /**
     * Replaced by a new instance at the end of every cycle round in the 4444 case, where it is
     * used only to call disconnect.
     */
    private MainLogic alarmHelper;

    private Spinner channelTableSpinner, bandWidthSpinner;
    private Button qamSelectButton, levelSelectButton, slopeSelectButton,
            test24Button;
    private Button testButton;
    private CheckBox qamCheck, qamPowCheck, qamFltCheck, qamMerCheck,
            qamBerCheck;
    private CheckBox slopeCheck, slopeLevelCheck, slopeSlopeCheck;
    private CheckBox levelCheck, carryLevelCheck, carryZaobiCheck,
            levelLevelCheck, radioLevelCheck, snrCheck,levelTv2RaBiCheck;
    private CheckBox pinPuCheck, scanCheck;                                  //频谱、扫描
    private EditText centerFreqEdit;
    /**
     * Filled from channelTables in the same order, so one spinner position indexes both lists.
     */
    private List<String> channelTableNames;
    private List<ProbeConfig> channelTables;
    /**
     * Six labels in a fixed order; bandWidthIndexValue indexes this list and is the value saved
     * under BAND_WIDTH_KEY.
     */
    private ArrayList<String> bandwidthItems;

    private ArrayAdapter<String> channelTableAdapter, bandWidthAdapter;

    /**
     * Taken from the selected ProbeConfig in channelSelectListener: userChannelTableId from
     * getLevel keys the per-group channel lists, channelTableId from getCount keys the base specs
     * and the table limits.
     */
    private int userChannelTableId;
    public int channelTableId;
    /**
     * Static, so it keeps the last chosen group across instances; buttonClickListener sets it from
     * the clicked button before opening the channel select screen.
     */
    private static int buttonKey;
    private int channelTableIndex;

    private String userTableName;
    /**
     * refreshChannelLists points these fields at new lists instead of refilling them; startTest
     * hands copies to the worker thread.
     */
    private List<ReportRecord> qamSelectChannels, levelSelectChannels, slopeSelectChannels;
    /**
     * channelSpecs, tableFloor and tableCeiling are loaded for the selected table in
     * channelSelectListener and passed unchanged to startTests.
     */
    public List<MeasureResult> channelSpecs;
    public double tableFloor;
    public double tableCeiling;

    /**
     * Holds whichever confirmation or notice dialog was shown last; onPause dismisses it and
     * clears the field.
     */
    public AlertDialog alertDialog;
    /**
     * Set only when an alarm is armed; cancelling builds its own matching PendingIntent instead of
     * reading this field.
     */
    public PendingIntent alarmIntent;

    /**
     * The only action cycleStartReceiver is registered for; receiving it starts a cycle round.
     */
    public static final String ACTION_AUTO_TEST = "ACTION_24_AUTO_TEST";    //测试开始广播
    /**
     * Sent as whichButtonKey to AutoTestChannelSelectActivity to say which group's channels are
     * being chosen.
     */
    public static final int QAM_BUTTON_KEY = 0x7701;
    public static final int LEVEL_BUTTON_KEY = 0x7702;
    public static final int SLOPE_BUTTON_KEY = 0x7703;


    private String centerFrequency;
    private String bandWidthText;
    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms of it
     * closes the screen.
     */
    private long lastBackPressMillis = 0;
    public String logTagValue = "AutoTestActivity";
    /**
     * Spinner position of the chosen bandwidth, set by the bandwidth spinner listener or restored
     * from BAND_WIDTH_KEY.
     */
    private int bandWidthIndexValue = 0;
    /**
     * True from ACTION_AUTO_TEST until message 4444 or a screen-off stop; it chooses the round
     * header over the waiting header in the handler and in showProgressDialog.
     */
    private boolean cycleRunning = false;        //启动循环测试运行标志
    /**
     * Set only by the circleTestMsg case of the handler.
     */
    public boolean testStopping = false;         //停止测试标志
    /**
     * Registered in onCreate and unregistered in onDestroy, so it reacts only while this activity
     * instance exists. The alarm itself targets Auto24ActionBroadCast; this receiver handles
     * ACTION_AUTO_TEST by keeping the screen on, marking the round as running and showing the
     * dialog.
     */
    private BroadcastReceiver cycleStartReceiver = new BroadcastReceiver() {      //循环测试启动广播
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_AUTO_TEST)) {
                keepScreenOn();
                cycleRunning = true;
                // startTest goes through the handler instead of being called here, so it runs 5000
                // ms later on the main thread while the dialog shown next is already up.
                handler.sendEmptyMessageDelayed(88, 5000L);
                showProgressDialog();
            }
        }
    };
    /**
     * Registered for both screen-off and screen-on in startTest. Turning the screen off while a
     * test runs stops it and sets AppConfig.abnormalStop; the next screen-on uses up that flag,
     * closes the progress dialog and shows a toast.
     */
    private final BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {      //灭屏时终止测试
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // && binds before ||, so this reads (cycle mode and a round running) or a single
                // test running; a cycle waiting between rounds is not stopped here.
                if (AppConfig.cycleTestMode && cycleRunning || AppConfig.singleTestRunning) {
                    AppConfig.abnormalStop = true;
                    AppConfig.singleTestRunning = false;
                    AppConfig.reachedTarget = false;
                    cycleRunning = false;
                    testController.stopCurrent();
                    // In cycle mode the whole cycle ends too, and the alarm is cancelled through
                    // finishCircleTest, so no further round starts from it.
                    if (AppConfig.cycleTestMode) {
                        finishCircleTest();
                        AppConfig.sentCount = 0;
                    }
                }
            }
            // Acts only after a screen-off stop; abnormalStop is cleared first, so the toast
            // appears once per stop.
            if (Intent.ACTION_SCREEN_ON.equals(action) && AppConfig.abnormalStop) {
                AppConfig.abnormalStop = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(AutoTestActivity.this, R.string.abnormalShutdown, Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * showProgressDialog dismisses the dialog held here before building a new one, and message 44
     * sets this to null.
     */
    ProgressDialog progressDialog;                //循环测试时进度对话框
    Timer timer;
    private ScreenService screenService;

    /**
     * Static, so the values chosen in the cycle dialog stay readable by the handler and by
     * finishCircleTest beyond any one instance of the activity.
     */
    static int sumCircleTimes;                    //  总周期数
    static long intervalMillis;                  // 间隔时间
    static long startTimeMillis;                 // 开始时间
    static long scheduledTimeMillis;             // 下一次启动时间

    /**
     * Looks up every view and puts the form in its default state: centre frequency from
     * FRE_CENTER_KEY or 235 when nothing is saved, six bandwidth labels, and all QAM, level and
     * slope sub-options unchecked and disabled. The sub-options become usable only through
     * checkChangeListener when their group box is ticked.
     */
    private void bindViews() {                                             //各种视图组件绑定并初始化
        testButton = (Button) findViewById(R.id.btn_test);
        channelTableSpinner = (Spinner) findViewById(R.id.spinner_UserChannelTableSelect);
        qamSelectButton = (Button) findViewById(R.id.button_qam_channelselect);
        levelSelectButton = (Button) findViewById(R.id.button_levelselect);
        slopeSelectButton = (Button) findViewById(R.id.button_slope_channelselect);
        test24Button = (Button) findViewById(R.id.btn_24_test);

        qamCheck = (CheckBox) findViewById(R.id.checkBox_QAM);
        levelCheck = (CheckBox) findViewById(R.id.checkBox_level);
        radioLevelCheck = (CheckBox) findViewById(R.id.checkBox_Radio_level);
        levelLevelCheck = (CheckBox) findViewById(R.id.checkBox_level_level);
        carryLevelCheck = (CheckBox) findViewById(R.id.checkBox_carry_level);
        carryZaobiCheck = (CheckBox) findViewById(R.id.checkBox_carryzaobi);
        snrCheck = (CheckBox) findViewById(R.id.checkBox_snr);
        levelTv2RaBiCheck=(CheckBox)findViewById(R.id.checkBox_Level_Tv2RaBi);
        qamPowCheck = (CheckBox) findViewById(R.id.checkBox_qam_pow);
        qamMerCheck = (CheckBox) findViewById(R.id.checkBox_qam_mer);
        qamBerCheck = (CheckBox) findViewById(R.id.checkBox_qam_ber);
        qamFltCheck = (CheckBox) findViewById(R.id.checkBox_qam_flt);
        slopeCheck = (CheckBox) findViewById(R.id.checkBox_Slope);
        slopeLevelCheck = (CheckBox) findViewById(R.id.checkBox_slope_level);
        slopeSlopeCheck = (CheckBox) findViewById(R.id.checkBox_Slope_slope);
        pinPuCheck = (CheckBox) findViewById(R.id.checkBox_PinPu);        //频谱Checkbox
        scanCheck = (CheckBox) findViewById(R.id.checkBox_Scan);

        //读取中心频率
        centerFreqEdit = (EditText) findViewById(R.id.editText_centerFre2);
        String cFreq = AppConfig.loadPreference(this, "FRE_CENTER_KEY");
        // An empty stored string means no frequency is saved, so the default is shown;
        // restoreSelections may replace this text later when the spectrum flag is saved.
        if (cFreq.equals("")) {                                    //还无设置时，默认 235MHz
            centerFreqEdit.setText("235");
        } else {
            centerFreqEdit.setText(cFreq);
        }

        //求带宽项
        bandWidthSpinner = (Spinner) findViewById(R.id.spinner_bandWidth2);
        // This order fixes the meaning of the saved index: position 0 is bandLabel2, position 5 is
        // bandLabel125.
        bandwidthItems = new ArrayList<String>();
        bandwidthItems.add(AppConfig.bandLabel2);
        bandwidthItems.add(AppConfig.bandLabel6);
        bandwidthItems.add(AppConfig.bandLabel12);
        bandwidthItems.add(AppConfig.bandLabel25);
        bandwidthItems.add(AppConfig.bandLabel62);
        bandwidthItems.add(AppConfig.bandLabel125);
        bandWidthAdapter = new ArrayAdapter<String>(AutoTestActivity.this, android.R.layout.simple_spinner_item,
                bandwidthItems);
        bandWidthAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        bandWidthSpinner.setAdapter(bandWidthAdapter);
        // qam项是否激活设置
        qamSelectButton.setEnabled(false);
        // With every sub-option unchecked here, ticking a group box later checks all of its
        // options at once in checkChangeListener.
        qamBerCheck.setEnabled(false);
        qamFltCheck.setEnabled(false);
        qamMerCheck.setEnabled(false);
        qamPowCheck.setEnabled(false);
        qamBerCheck.setChecked(false);
        qamFltCheck.setChecked(false);
        qamMerCheck.setChecked(false);
        qamPowCheck.setChecked(false);
        // LEVEL项是否激活设置
        levelSelectButton.setEnabled(false);
        carryLevelCheck.setEnabled(false);
        carryZaobiCheck.setEnabled(false);
        levelLevelCheck.setEnabled(false);
        radioLevelCheck.setEnabled(false);
        snrCheck.setEnabled(false);
        levelTv2RaBiCheck.setEnabled(false);
        carryLevelCheck.setChecked(false);
        carryZaobiCheck.setChecked(false);
        levelLevelCheck.setChecked(false);
        radioLevelCheck.setChecked(false);
        snrCheck.setChecked(false);
        levelTv2RaBiCheck.setChecked(false);
        // SLOPE项是否激活设置
        slopeSelectButton.setEnabled(false);
        slopeLevelCheck.setEnabled(false);
        slopeSlopeCheck.setEnabled(false);
        slopeLevelCheck.setChecked(false);
        slopeSlopeCheck.setChecked(false);
    }

    /**
     * Builds a new formatter on each call with the pattern yy-MM-dd HH:mm:ss: two-digit year,
     * 24-hour clock, in the default time zone.
     */
    public String formatTime(long timeMillis) {             //格式化测试时间
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        sdf.applyPattern("yy-MM-dd HH:mm:ss");
        return sdf.format(timeMillis);
    }

    /**
     * Whole seconds by integer division, dropping the remainder: 1800000 gives 1800s and 1500
     * gives 1s.
     */
    public String formatInterval(long timeMillis) {            //格式化间隔时间
        return (timeMillis / 1000) + "s";
    }

    /**
     * Reloads the three channel lists for userChannelTableId from testController. It is called on
     * each channel table selection and in onResume, which is how choices made in
     * AutoTestChannelSelectActivity reach this screen. Each old list is emptied before the field
     * is pointed at the new one, so code still holding the old object sees it empty. The fields
     * must not be null, which onCreate ensures before any call.
     */
    public void refreshChannelLists() {
        // 装slopeSelectChannel值
        if (slopeSelectChannels.size() > 0) {
            slopeSelectChannels.clear();
        }
        slopeSelectChannels = testController.listInvalidSloperChannels(userChannelTableId);

        // 装qamSelectChannel值
        if (qamSelectChannels.size() > 0) {
            qamSelectChannels.clear();
        }
        qamSelectChannels = testController.listInvalidQamChannels(userChannelTableId);

        // 装levelSelectChannel值
        if (levelSelectChannels.size() > 0) {
            levelSelectChannels.clear();
        }
        levelSelectChannels = testController.listInvalidLevelChannels(userChannelTableId);
    }

    /**
     * Fires on a user choice and on the setSelection in onCreate. It saves the position under
     * Level_User_ChannelTableNo for the next start, reads three values from that ProbeConfig,
     * loads the base specs and the table's minimum and maximum, then refreshes the per-group
     * lists.
     */
    AdapterView.OnItemSelectedListener channelSelectListener = new AdapterView.OnItemSelectedListener() {      //信道表选择监听
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            channelTableIndex = arg0.getSelectedItemPosition();        //当前选择的信道表序号
            AppConfig.savePreference(AutoTestActivity.this, "Level_User_ChannelTableNo",
                    "" + channelTableIndex);
            userTableName = channelTables.get(channelTableIndex).getTitle();      //当前选择信道表对应的名称
            userChannelTableId = channelTables.get(channelTableIndex).getLevel();
            channelTableId = channelTables.get(channelTableIndex).getCount();

            //确保进行其他各项测试频道表
            channelSpecs = testController.listBaseChannels(channelTableId);
            // The floor and ceiling come from two separate loadChannelTable calls with the same
            // id.
            tableFloor = testController.loadChannelTable(context, channelTableId).getMinimum();
            tableCeiling = testController.loadChannelTable(context, channelTableId).getMaximum();
            refreshChannelLists();                //刷新各种频道装载信息
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * Only the three group buttons use this listener, so the switch sets buttonKey for each of
     * them. The select screen gets the current table id, name and key; onActivityResult does not
     * read its result, and onResume reloads the lists when this screen comes back.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {            //信道选择监听
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_qam_channelselect:
                    buttonKey = QAM_BUTTON_KEY;
                    break;
                case R.id.button_levelselect:
                    buttonKey = LEVEL_BUTTON_KEY;
                    break;
                case R.id.button_slope_channelselect:
                    buttonKey = SLOPE_BUTTON_KEY;
                    break;
            }
            Intent intent = new Intent();
            intent.putExtra("whichUserChannelTable", userChannelTableId);
            intent.putExtra("whichUserTableName", userTableName);
            intent.putExtra("whichButtonKey", buttonKey);
            intent.setClass(AutoTestActivity.this, AutoTestChannelSelectActivity.class);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Keeps each group's sub-options in step with its group box: checking enables them and, if
     * none is checked, checks all of them; unchecking only disables them and keeps their ticks, so
     * they come back as they were. Example: ticking QAM with all four options unchecked checks
     * power, frequency offset, MER and BER.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
            switch (buttonView.getId()) {
                case R.id.checkBox_QAM:
                    if (isCheck) {                                     //是否激活QAM各项测试选择
                        qamSelectButton.setEnabled(true);
                        qamPowCheck.setEnabled(true);
                        qamFltCheck.setEnabled(true);
                        qamMerCheck.setEnabled(true);
                        qamBerCheck.setEnabled(true);
                        if (!qamPowCheck.isChecked() && !qamFltCheck.isChecked()
                                && !qamMerCheck.isChecked() && !qamBerCheck.isChecked()) {
                            qamPowCheck.setChecked(true);
                            qamFltCheck.setChecked(true);
                            qamMerCheck.setChecked(true);
                            qamBerCheck.setChecked(true);
                        }
                    } else {
                        qamSelectButton.setEnabled(false);
                        qamPowCheck.setEnabled(false);
                        qamFltCheck.setEnabled(false);
                        qamMerCheck.setEnabled(false);
                        qamBerCheck.setEnabled(false);
                    }
                    break;
                case R.id.checkBox_level:
                    if (isCheck) {
                        levelSelectButton.setEnabled(true);
                        carryLevelCheck.setEnabled(true);
                        carryZaobiCheck.setEnabled(true);
                        levelLevelCheck.setEnabled(true);
                        radioLevelCheck.setEnabled(true);
                        snrCheck.setEnabled(true);
                        levelTv2RaBiCheck.setEnabled(true);
                        if (!carryLevelCheck.isChecked() && !carryZaobiCheck.isChecked()
                                && !levelLevelCheck.isChecked() && !radioLevelCheck.isChecked()
                                && !snrCheck.isChecked()&&!levelTv2RaBiCheck.isChecked()) {
                            carryLevelCheck.setChecked(true);
                            carryZaobiCheck.setChecked(true);
                            levelLevelCheck.setChecked(true);
                            radioLevelCheck.setChecked(true);
                            snrCheck.setChecked(true);
                            levelTv2RaBiCheck.setChecked(true);
                        }
                    } else {
                        levelSelectButton.setEnabled(false);
                        carryLevelCheck.setEnabled(false);
                        carryZaobiCheck.setEnabled(false);
                        levelLevelCheck.setEnabled(false);
                        radioLevelCheck.setEnabled(false);
                        snrCheck.setEnabled(false);
                        levelTv2RaBiCheck.setEnabled(false);
                    }
                    break;
                case R.id.checkBox_Slope:
                    if (isCheck) {
                        slopeSelectButton.setEnabled(true);
                        slopeLevelCheck.setEnabled(true);
                        slopeSlopeCheck.setEnabled(true);
                        if (!slopeLevelCheck.isChecked() && !slopeSlopeCheck.isChecked()) {
                            slopeLevelCheck.setChecked(true);
                            slopeSlopeCheck.setChecked(true);
                        }
                    } else {
                        slopeSelectButton.setEnabled(false);
                        slopeLevelCheck.setEnabled(false);
                        slopeSlopeCheck.setEnabled(false);
                    }
                    break;
            }
        }
    };

    /**
     * 从SP中提取各个参数
     */
    private void restoreSelections() {
        //获取SP中的Protect值
        String protect = AppConfig.loadPreference(AutoTestActivity.this, "TEST_PROTECT_KEY");
        // Nothing is restored when TEST_PROTECT_KEY is empty or blank.
        if (!protect.trim().equals("")) {
            // Each group flag is tested with &: e.g. 0x0B00 (2816) has QAM, LEVEL and PIN_PU set
            // but not SLOPE or SCAN.
            testProtectMask = Integer.parseInt(protect);

            if ((testProtectMask & QAM_FLAG) != 0x00) {
                // When its state changes, ticking the group box fires checkChangeListener, which
                // onCreate attaches before this runs; that enables the sub-options, and the saved
                // mask below then sets each one.
                qamCheck.setChecked(true);
                //获取SP中的QAM参数
                String qamParam = AppConfig.loadPreference(AutoTestActivity.this, "QAM_SELECT_PARAM_KEY");
                if (!qamParam.trim().equals("")) {
                    qamParamMask = Integer.parseInt(qamParam);
                    // Only the low four bits are kept: a saved 515 (0x0203, power plus MER)
                    // becomes 0x03, ticking power and MER and clearing BER and frequency offset.
                    qamParamMask &= 0x0F;

                    if ((qamParamMask & 0x01) != 0) {       //功率
                        qamPowCheck.setChecked(true);
                    } else {
                        qamPowCheck.setChecked(false);
                    }

                    if ((qamParamMask & 0x02) != 0) {       //MER
                        qamMerCheck.setChecked(true);
                    } else {
                        qamMerCheck.setChecked(false);
                    }

                    if ((qamParamMask & 0x04) != 0) {       //BER
                        qamBerCheck.setChecked(true);
                    } else {
                        qamBerCheck.setChecked(false);
                    }

                    if ((qamParamMask & 0x08) != 0) {       //频偏
                        qamFltCheck.setChecked(true);
                    } else {
                        qamFltCheck.setChecked(false);
                    }
                }
            }
            //level各项参数
            if ((testProtectMask & LEVEL_FLAG) != 0x00) {
                levelCheck.setChecked(true);
                //获取SP中的Level参数
                String levelParam = AppConfig.loadPreference(AutoTestActivity.this, "LEVEL_SELECT_PARAM_KEY");
                if (!levelParam.trim().equals("")) {
                    levelParamMask = Integer.parseInt(levelParam);
                    // A saved 3135 (0x0C3F, all six options) masks to 0x3F; a saved 1041 (0x0411,
                    // carrier level plus level) masks to 0x11.
                    levelParamMask &= 0X3F;

                    if ((levelParamMask & 0x01) != 0) {       //level电平值
                        levelLevelCheck.setChecked(true);
                    } else {
                        levelLevelCheck.setChecked(false);
                    }

                    if ((levelParamMask & 0x02) != 0) {       //载波噪比
                        carryZaobiCheck.setChecked(true);
                    } else {
                        carryZaobiCheck.setChecked(false);
                    }

                    if ((levelParamMask & 0x04) != 0) {       //数字音频
                        radioLevelCheck.setChecked(true);
                    } else {
                        radioLevelCheck.setChecked(false);
                    }

                    if ((levelParamMask & 0x08) !=0){      //信噪比
                        snrCheck.setChecked(true);
                    }else {
                        snrCheck.setChecked(false);
                    }

                    if ((levelParamMask & 0x10) != 0) {       //载波电平
                        carryLevelCheck.setChecked(true);
                    } else {
                        carryLevelCheck.setChecked(false);
                    }

                    if ((levelParamMask & 0x20) !=0){        //模拟载噪比
                        levelTv2RaBiCheck.setChecked(true);
                    }else{
                        levelTv2RaBiCheck.setChecked(false);
                    }

                }
            }

            //slope各项参数
            if ((testProtectMask & SLOPE_FLAG) != 0x00) {
                slopeCheck.setChecked(true);
                //获取SP中的Slope参数
                String slpoeParam = AppConfig.loadPreference(AutoTestActivity.this, "SLOPE_SELECT_PARAM_KEY");
                if (!slpoeParam.trim().equals("")) {
                    slopeParamMask = Integer.parseInt(slpoeParam);
                    // A saved 2051 (0x0803, both slope options) masks to 0x03.
                    slopeParamMask &= 0X0F;

                    if ((slopeParamMask & 0x01) != 0) {       //电平差
                        slopeLevelCheck.setChecked(true);
                    } else {
                        slopeLevelCheck.setChecked(false);
                    }

                    if ((slopeParamMask & 0x02) != 0) {        //求slope
                        slopeSlopeCheck.setChecked(true);
                    } else {
                        slopeSlopeCheck.setChecked(false);
                    }
                }
            }

            // The bandwidth index and centre frequency are read only under this flag; startTest
            // writes BAND_WIDTH_KEY and FRE_CENTER_KEY in the same step that adds it.
            if ((testProtectMask & PIN_PU_FLAG) != 0x00) {        //Checkbox对应的Flag符合则设置为选中
                pinPuCheck.setChecked(true);
                //获取并装载上次带宽数据
                String bandIndex = AppConfig.loadPreference(this, "BAND_WIDTH_KEY");
                bandWidthIndexValue = Integer.parseInt(bandIndex);
                // bandWidthIndexValue is set here directly because onCreate attaches the bandwidth
                // spinner's listener only after restoreSelections returns.
                bandWidthSpinner.setSelection(bandWidthIndexValue, true);
                //获取并装载上次中心频率值
                centerFrequency = AppConfig.loadPreference(this, "FRE_CENTER_KEY");
                centerFreqEdit.setText(centerFrequency);
            }
            if ((testProtectMask & SCAN_FLAG) != 0x00) {
                scanCheck.setChecked(true);
            }
        }
    }

    /**
     * Replaces any current progress dialog with a new spinner dialog. The message is the round
     * text while a cycle round runs, the start text for a single test, and null for a cycle still
     * waiting, in which case message 221 sets it right after. Back cancels it, touching outside
     * does not, and cancelling asks for confirmation.
     */
    public void showProgressDialog() {                 //显示进度对话框
        if (progressDialog != null) {                  //显示更新消息
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(AutoTestActivity.this);
        String s = null;
        if (AppConfig.cycleTestMode&&cycleRunning) {             //循环测试else
            s = String.format(getString(R.string.circleTestStartThe), "" + AppConfig.sentCount);
        } else if (!AppConfig.cycleTestMode) {
            s = getString(R.string.startAutoTest);
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.idPrompt);
        progressDialog.setMessage(s);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {          //终止循环测试
                // The question depends on the mode: end the whole cycle, or end the current test.
                String s = AppConfig.cycleTestMode ? getString(R.string.ifEndCircleTest) : getString(R.string.ifEndCurrentTest);
                alertDialog=new AlertDialog.Builder(AutoTestActivity.this)
                        .setTitle(R.string.idPrompt)             //设置对话框标题
                        .setMessage(s)        //显示消息
                        .setCancelable(false)                     //不能通过back和外界取消
                        .setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {   //设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The running test is told to stop while a cycle round runs or in
                                // single mode; a cycle waiting between rounds skips this and only
                                // has its cycle ended below.
                                if ((AppConfig.cycleTestMode&&cycleRunning) ||!AppConfig.cycleTestMode) {   //循环测试中&单次测试中 终止结束当前测试
                                    testController.stopCurrent();           //结束当前测试
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // This dialog cannot be cancelled and stays until a handler
                                    // message or finishCircleTest dismisses it.
                                    progressDialog = new ProgressDialog(AutoTestActivity.this);
                                    if (progressDialog != null) {
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        progressDialog.setTitle(R.string.idPrompt);
                                        progressDialog.setMessage(getString(R.string.endcurrentTestnow));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                        progressDialog.show();
                                    }
                                }
                                if (AppConfig.cycleTestMode) {           //循环测试时，结束循环测试
                                    finishCircleTest();
                                }
                                // Cleared on every confirm, so the test button accepts a new
                                // single test afterwards.
                                AppConfig.cycleTestMode = false;
                                AppConfig.sentCount = 0;
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining shows the cancelled dialog again, which the field still refers
                        // to.
                        progressDialog.show();
                    }
                }).show();
            }
        });
    }

    /**
     * Ends a cycle from any state: clears cycleTestMode, cancels the alarm through setAlarm (which
     * also zeroes sentCount and reachedTarget), closes the progress dialog and shows a toast.
     * Callers are the cancel confirmation, the screen-off handling, the final 4444 message and the
     * double back press.
     */
    public void finishCircleTest() {            //结束循环测试
        AppConfig.cycleTestMode = false;
        setAlarm(0, 0, sumCircleTimes, false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, R.string.circleTestOver, Toast.LENGTH_LONG).show();
    }

    /**
     * Called once in onCreate; onDestroy unregisters this receiver without a guard because of it.
     */
    public void registerCycleStartReceiver() {           //注册循环测试接收主体
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AUTO_TEST);
        registerReceiver(cycleStartReceiver, intentFilter);     //注册广播接收，测试启动
    }

    /**
     * The checks run in a fixed order, and each later check needs result to still be true, so only
     * the first failure is shown. Example: QAM ticked with no QAM channels and level ticked with
     * no level option shows only the QAM channel message.
     */
    public  boolean validateSelection(){      //根据各个checked框条件，判断是否允许本次测试，提示第一个不满足的条件
        String s="";
        boolean result=true;
        if (!qamCheck.isChecked()&&!levelCheck.isChecked()&&!slopeCheck.isChecked()&&!pinPuCheck.isChecked()&&!scanCheck.isChecked()){
            s = getString(R.string.pleaseselecttestItem);
            result=false;
        }
        //qam检查
        if (result && qamCheck.isChecked()){
            if (qamSelectChannels.size() == 0){
                s =getString(R.string.pleaseselectQAMtestChannel);
                result = false;
            } else if(!qamBerCheck.isChecked()&&!qamFltCheck.isChecked()&&!qamMerCheck.isChecked()&&!qamPowCheck.isChecked()){
                s = getString(R.string.pleaseselectQamTestParam);
                result = false;
            }
        }

        //level检查
        if (result && levelCheck.isChecked()){
            if (levelSelectChannels.size() == 0) {
                s =getString(R.string.pleaseselectLevelTestChannel);
                result =false;
            } else if(!carryLevelCheck.isChecked()&&!carryZaobiCheck.isChecked()&&!levelLevelCheck.isChecked()&&!radioLevelCheck.isChecked()&&!snrCheck.isChecked()&&!levelTv2RaBiCheck.isChecked()){
                s = getString(R.string.pleaseselectLevelTestParam);
                result = false;
            }
        }

        //slope检查
        if (result && slopeCheck.isChecked()){
            if (slopeSelectChannels.size() == 0){
                s =getString(R.string.pleaseselectSlopeTestChannel);
                result =false;
            } else if(!slopeLevelCheck.isChecked()&&!slopeSlopeCheck.isChecked()){
                s = getString(R.string.pleaseselectSlopeTestParam);
                result = false;
            }
        }

        //频谱
        if (result && pinPuCheck.isChecked()){
            // A centre frequency made only of spaces counts as empty.
            if (centerFreqEdit.getText().toString().trim().equals("")){
                s=getString(R.string.pleaseselectCenterFre);
                result = false;
            }
        }

        if (!result){
            Toast.makeText(AutoTestActivity.this,s, Toast.LENGTH_LONG).show();
        }
        return  result;
    }

    /**
     * Shared by single runs from the test button and by each cycle round through message 88. It
     * registers the screen receiver, rebuilds the masks from the boxes, saves them, starts the
     * worker thread and, only in single mode, shows the progress dialog.
     */
    public void startTest(){                                  //进行单次测试和循环测试

        IntentFilter intentFilter=new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver,intentFilter);           //注册广播接收（灭屏测试）
        IntentFilter screenOnFilter=new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver,screenOnFilter);         //注册广播接收（亮屏提示）

        // The masks are rebuilt from zero on each call, so a group unticked since the last run
        // leaves no bits behind.
        testProtectMask = 0;                                  //初始化各项目掩码
        qamParamMask = 0;
        levelParamMask = 0;
        slopeParamMask = 0;
        centerFrequency = "";
        bandWidthText = "";
        if (!qamCheck.isChecked() && !levelCheck.isChecked() && !slopeCheck.isChecked()&& !pinPuCheck.isChecked()&& !scanCheck.isChecked()) {  //未勾选则返回
            Toast.makeText(AutoTestActivity.this, R.string.pleaseselecttestItem, Toast.LENGTH_LONG).show();
            return;
        } else {
            if (qamCheck.isChecked()) {      //qam
                // The empty-channel stop applies only while AppConfig.singleTestRunning is set;
                // otherwise the group is added even with an empty list, since validateSelection
                // checked the lists before the cycle was armed.
                if (qamSelectChannels.size() == 0 && AppConfig.singleTestRunning) {    //单次测试时无频道则提示
                    Toast.makeText(AutoTestActivity.this, R.string.pleaseselectQAMtestChannel, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Flags are added with +, which gives the same result as OR because each group
                    // is added at most once per call: QAM plus LEVEL gives 0x0300.
                    testProtectMask = testProtectMask + QAM_FLAG;
                    if (qamBerCheck.isChecked()) {
                        qamParamMask = qamParamMask + QAM_BER_PARAM;
                    }
                    if (qamFltCheck.isChecked()) {
                        qamParamMask = qamParamMask + QAM_FLT_PARAM;
                    }
                    if (qamMerCheck.isChecked()) {
                        qamParamMask = qamParamMask + QAM_MER_PARAM;
                    }
                    if (qamPowCheck.isChecked()) {
                        qamParamMask = qamParamMask + QAM_POW_PARAM;
                    }
                    AppConfig.savePreference(this, "QAM_SELECT_PARAM_KEY",
                            "" + qamParamMask);
                }
            }
            if (levelCheck.isChecked()) {     //level
                if (levelSelectChannels.size() == 0 && AppConfig.singleTestRunning) {   //单次测试时无频道则提示
                    Toast.makeText(AutoTestActivity.this, R.string.pleaseselectLevelTestChannel, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    testProtectMask = testProtectMask + LEVEL_FLAG;
                    if (carryLevelCheck.isChecked()) {               //载波电平
                        levelParamMask = levelParamMask + CARRY_LEVEL_PARAM;
                    }
                    if (carryZaobiCheck.isChecked()) {
                        levelParamMask = levelParamMask + CARRY_ZAOBI_PARAM;
                    }
                    if (levelLevelCheck.isChecked()) {
                        levelParamMask = levelParamMask + LEVEL_LEVEL_PARAM;
                    }
                    if (radioLevelCheck.isChecked()) {
                        levelParamMask = levelParamMask + RADIO_LEVEL_PARAM;
                    }
                    if (snrCheck.isChecked()){
                        levelParamMask = levelParamMask+SNR_PARAM;
                    }
                    if (levelTv2RaBiCheck.isChecked()){
                        levelParamMask = levelParamMask+TV2RABI_PARAM;
                    }
                    AppConfig.savePreference(this, "LEVEL_SELECT_PARAM_KEY",
                            "" + levelParamMask);
                }
            }
            if (slopeCheck.isChecked()) {    //slope
                if (slopeSelectChannels.size() == 0 && AppConfig.singleTestRunning) {    //单次测试时无频道则提示
                    Toast.makeText(AutoTestActivity.this, R.string.pleaseselectSlopeTestChannel, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    testProtectMask = testProtectMask + SLOPE_FLAG;
                    if (slopeLevelCheck.isChecked()) {
                        slopeParamMask = slopeParamMask + SLOPE_LEVEL_PARAM;
                    }
                    if (slopeSlopeCheck.isChecked()) {
                        slopeParamMask = slopeParamMask + SLOPE_SLOPE_PARAM;
                    }
                    AppConfig.savePreference(this, "SLOPE_SELECT_PARAM_KEY",
                            "" + slopeParamMask);
                }
            }
            if (pinPuCheck.isChecked()) {     //频谱检测
                if (centerFreqEdit.getText().toString().trim().equals("")) {     //判断频谱中心频率是否有效，有效则进行测试
                    Toast.makeText(AutoTestActivity.this, R.string.pleaseselectCenterFre, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    testProtectMask = testProtectMask + PIN_PU_FLAG;
                    centerFrequency = centerFreqEdit.getText().toString();
                    // The worker gets the label text; the index is what is saved for
                    // restoreSelections.
                    bandWidthText = bandwidthItems.get(bandWidthIndexValue);
                    AppConfig.savePreference(this, "FRE_CENTER_KEY", centerFrequency);
                    AppConfig.savePreference(this, "BAND_WIDTH_KEY", "" + bandWidthIndexValue);
                }
            }

            if (scanCheck.isChecked()){           //扫描测试
                testProtectMask = testProtectMask + SCAN_FLAG;
            }
        }
        // 保存各项测试掩码
        AppConfig.savePreference(this, "TEST_PROTECT_KEY",
                "" + testProtectMask);
        // These writes also run for unticked groups and store 0 for their keys; restoreSelections
        // reads a group's key only when its flag is set.
        AppConfig.savePreference(this, "QAM_SELECT_PARAM_KEY",
                "" + qamParamMask);
        AppConfig.savePreference(this, "LEVEL_SELECT_PARAM_KEY",
                "" + levelParamMask);
        AppConfig.savePreference(this, "SLOPE_SELECT_PARAM_KEY",
                "" + slopeParamMask);
        // The measurement runs off the main thread, and progress comes back through the handler
        // given to AutoTestLogic. The lists and fields passed here are read by that thread; the
        // channel lists go as copies, because refreshChannelLists clears them when the screen resumes.
        final List<ReportRecord> qamChannels = new ArrayList<ReportRecord>(qamSelectChannels),
                levelChannels = new ArrayList<ReportRecord>(levelSelectChannels), slopeChannels = new ArrayList<ReportRecord>(slopeSelectChannels);
        new Thread() {
            public void run() {
                testController.startTests(userChannelTableId,
                        testProtectMask, qamParamMask, levelParamMask,
                        slopeParamMask, qamChannels,
                        levelChannels, slopeChannels,
                        centerFrequency, bandWidthText,channelSpecs,channelTableId,tableFloor,tableCeiling);
            }

        }.start();
        // In cycle mode cycleStartReceiver has already shown the dialog, so only single runs open
        // one here.
        if (!AppConfig.cycleTestMode) {                                //单次测试时显示进度对话框
            showProgressDialog();
        }
    }

    /**
     * Only passes the call to the superclass; selections made in the channel select screen are
     * picked up by onResume instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters here: the change listeners are attached before restoreSelections so restored
     * group boxes enable their options, and testController and the three channel lists exist
     * before the channel table spinner's setSelection fires channelSelectListener, which uses
     * them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;
        setTitle(getString(R.string.autoTest));
        setContentView(R.layout.meter_autotest);
        registerCycleStartReceiver();
        bindViews();

        // 初始化本地频道接收列表
        slopeSelectChannels = new ArrayList<ReportRecord>();
        levelSelectChannels = new ArrayList<ReportRecord>();
        qamSelectChannels = new ArrayList<ReportRecord>();

        qamCheck.setOnCheckedChangeListener(checkChangeListener);
        levelCheck.setOnCheckedChangeListener(checkChangeListener);
        slopeCheck.setOnCheckedChangeListener(checkChangeListener);
        qamSelectButton.setOnClickListener(buttonClickListener);
        levelSelectButton.setOnClickListener(buttonClickListener);
        slopeSelectButton.setOnClickListener(buttonClickListener);

        restoreSelections();
        // Attached after restoreSelections, so it does not overwrite the index restored there at
        // that moment; after that each user choice updates bandWidthIndexValue.
        bandWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {     //带宽选择监听
                bandWidthIndexValue = parent.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Labels for the cycle dialog's spinners; positions, not text, are read back: round count
        // is position + 2, and the start delay and interval come from the switches below.
        final String[] howManyTimes = {"2", "3", "4", "5", "6"};
        final String[] startTime = {"30s", "10m", "20m", "30m"};
        final String[] howLongTime = {"0.5h", "1h", "1.5h", "2h"};
        test24Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A cycle is armed only when the current selection passes validateSelection.
                if (!validateSelection()) {
                    return;    //判断各项是否需要提示，进行不同处理
                }
                LayoutInflater factory = LayoutInflater.from(AutoTestActivity.this);
                View setAuto24Param = factory.inflate(R.layout.meter_auto24test_set, null);
                final Spinner howLongSpinner = (Spinner) setAuto24Param.findViewById(R.id.spinner_howlongtime);
                ArrayAdapter<String> howLongSpinnerAdapter = new ArrayAdapter<>(AutoTestActivity.this, android.R.layout.simple_spinner_item, howLongTime);
                howLongSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                howLongSpinner.setAdapter(howLongSpinnerAdapter);
                final Spinner howManySpinner = (Spinner) setAuto24Param.findViewById(R.id.spinner_howmanytime);
                ArrayAdapter<String> howManySpinnerAdapter = new ArrayAdapter<>(AutoTestActivity.this, android.R.layout.simple_spinner_item, howManyTimes);
                howManySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                howManySpinner.setAdapter(howManySpinnerAdapter);
                final Spinner startTimeSpinner = (Spinner) setAuto24Param.findViewById(R.id.spinner_starttime);
                ArrayAdapter<String> startTimeSpinnerAdapter = new ArrayAdapter<>(AutoTestActivity.this, android.R.layout.simple_spinner_item, startTime);
                startTimeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                startTimeSpinner.setAdapter(startTimeSpinnerAdapter);

                // 显示dialog
                alertDialog=new AlertDialog.Builder(AutoTestActivity.this)
                        .setTitle(R.string.setAutoTestParam)     //设置对话框标题
                        .setView(setAuto24Param)
                        .setPositiveButton(R.string.startCycleTest, new DialogInterface.OnClickListener() {   //设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Interval in milliseconds from the chosen position: e.g. position
                                // 1, shown as 1h, gives 3600000 ms.
                                switch (howLongSpinner.getSelectedItemPosition()) {
                                    case 0:         //0.5小时
                                        intervalMillis = 1800000L;
                                        break;
                                    case 1:         //1小时
                                        intervalMillis = 3600000L;
                                        break;
                                    case 2:         //1.5小时
                                        intervalMillis = 5400000L;
                                        break;
                                    case 3:         //2小时
                                        intervalMillis = 7200000L;
                                        break;
                                    case 4:         //2.5小时
                                        intervalMillis = 9000000L;
                                        break;
                                    case 5:         //3小时
                                        intervalMillis = 10800000L;
                                        break;
                                    case 6:         //3.5小时
                                        intervalMillis = 12600000L;
                                        break;
                                    case 7:         //4小时
                                        intervalMillis = 14400000L;
                                        break;
                                    case 8:         //4.5小时
                                        intervalMillis = 16200000L;
                                        break;
                                    case 9:         //5小时
                                        intervalMillis = 18000000L;
                                        break;
                                }
                                // Position 0 gives 2 rounds and position 4 gives 6, matching the
                                // labels.
                                sumCircleTimes = howManySpinner.getSelectedItemPosition() + 2;       //最小循环次数为2
                                final String tag = TAG;
                                // The start time is now plus the chosen delay: position 0 adds
                                // 30000 ms, position 1 adds 600000 ms (10 minutes).
                                switch (startTimeSpinner.getSelectedItemPosition()) {
                                    case 0:         // 30秒启动
                                        startTimeMillis = System.currentTimeMillis() + 30 * 1000;
                                        break;
                                    case 1:         //10分钟后启动
                                        startTimeMillis = System.currentTimeMillis() + 10 * 60 * 1000;
                                        break;
                                    case 2:         // 20分钟后启动
                                        startTimeMillis = System.currentTimeMillis() + 20 * 60 * 1000;
                                        break;
                                    case 3:         // 30分钟后启动
                                        startTimeMillis = System.currentTimeMillis() + 30 * 60 * 1000;
                                        break;
                                }
                                //设置循环测试闹钟，由Auto24ActionBroadCast启动测试
                                setAlarm(startTimeMillis, intervalMillis, sumCircleTimes, true);
                                // Set after the alarm is armed and before message 221, so the
                                // handler builds the cycle waiting header when it shows the
                                // dialog.
                                AppConfig.cycleTestMode = true;
                                handler.sendEmptyMessageDelayed(221, 10);           //延时发送显示进度消息
                            }
                        })
                        .setNegativeButton(R.string.cancelTest, new DialogInterface.OnClickListener() {    //设置取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });

        // Refused while a cycle is active. singleTestRunning is set before validation and
        // startTest, because startTest uses it to decide whether an empty channel list stops the
        // run.
        testButton.setOnClickListener(new View.OnClickListener() {          //单次测试
            @Override
            public void onClick(View v) {
                if (AppConfig.cycleTestMode) {                                //不可在循环测试中启动单次测试
                    Toast.makeText(AutoTestActivity.this, R.string.circleTestPromp, Toast.LENGTH_LONG).show();
                } else {
                    AppConfig.singleTestRunning=true;
                    if (!validateSelection()){                        //根据各项配置，判断应该执行的测试
                        return;
                    }
                    keepScreenOn();
                    startTest();
                }
            }
        });

        // This list is replaced by the one returned from testController a few lines below.
        channelTables = new ArrayList<ProbeConfig>();
        channelTableNames = new ArrayList<String>();
        channelSpecs = new ArrayList<MeasureResult>();
        testController = new AutoTestLogic(this, handler);
        channelTables = testController.listCustomChannelTables();       //自定义信道表格


        for (int i = 0; i < channelTables.size(); i++) {
            channelTableNames.add(channelTables.get(i).getTitle());
        }

        channelTableAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, channelTableNames);
        channelTableAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        channelTableSpinner.setAdapter(channelTableAdapter);
        channelTableSpinner.setOnItemSelectedListener(channelSelectListener);
        // The stored table position falls back to 0 when nothing is saved; setSelection with it
        // fires channelSelectListener, which loads the specs and channel lists for that table.
        String no = AppConfig.loadPreference(this, "Level_User_ChannelTableNo");
        if (no.equals("")) {
            no = "0";
        }
        channelTableIndex = Integer.parseInt(no);
        channelTableSpinner.setSelection(channelTableIndex, true);
        releaseScreenLock();
    }

    /**
     * The screen receiver is registered only by startTest and dropped at each 4444, so its
     * unregister is wrapped; the cycle receiver is always registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (screenStateReceiver!=null){
            try {
                unregisterReceiver(screenStateReceiver);
            } catch (Exception e) {
                final String message="unregisterReceiver mBatInfoReceiver failure :" + e.getCause();
            }
        }
        unregisterReceiver(cycleStartReceiver);
        super.onDestroy();
    }

    /**
     * Back needs two presses within 2000 ms: the first shows a hint and records the time, the
     * second ends an active cycle and finishes the activity. Repeats from a held key (repeat count
     * above 0) are ignored, and the method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                break;

            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) { // 判断是否第一次点击

                    long currentTimeMillis = System.currentTimeMillis();

                    // E.g. presses at 0 ms and 1500 ms close the screen; a second press at 2500 ms
                    // only shows the hint again and restarts the window.
                    if (currentTimeMillis - lastBackPressMillis > 2000) { // 2秒之内没有第二次 弹出文字提示
                        Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExit),
                                Toast.LENGTH_SHORT).show();
                        lastBackPressMillis = System.currentTimeMillis();
                    } else {               // 有第二次点击,则退出
                        if (AppConfig.cycleTestMode) {
                            finishCircleTest();
                        }
                        finish();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Dismisses the last alert dialog, so none held by this field stays attached to the window
     * while the screen is paused.
     */
    protected void onPause() {
        if (alertDialog!=null){
            alertDialog.dismiss();
            alertDialog=null;
        }
        super.onPause();
    }

    /**
     * Reloads the channel lists each time the screen comes back, which picks up changes made in
     * the channel select screen.
     */
    protected void onResume() {
        refreshChannelLists();
        super.onResume();
    }

    /**
     * Stops ScreenService whenever this screen stops being visible.
     */
    @Override
    protected void onStop() {
        stopService(new Intent(AutoTestActivity.this,ScreenService.class));
        super.onStop();
    }

}
