/*
 * Runs a chain of automatic field-strength tests one after another and logs their results to a
 * spreadsheet workbook. startTests turns the pTestTypes bits into a queue of test codes. It also
 * writes each test's heading block into its own sheet, moving the shared AppConfig cursor:
 * lastSelection is the sheet, and lastIndex and lastCount are the two cell coordinates.
 * startNextTask takes the queue head, creates the matching tester bound to messageHandler, and
 * posts a message carrying the test code. messageHandler then works through that test's channel
 * list one message at a time and calls startNextTask once the list or pendingCount is used up. The
 * testers, pendingCount and stop are static and so shared by every instance; stopCurrent halts the
 * running tester and empties the queue.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.model.MeasureResult;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.ExcelWriter;
import com.ralvivan.watermelon.R;

import app.config.StorageConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoTestLogic extends BaseLogic {
    /**
     * Level columns for the 0x200 test: the low six bits of levelSelections, each set bit adding
     * one header column; also sent as arg1 of message 32.
     */
    public int levelFlags;
    /**
     * Parsed from pinpuStartValue; sent in thousandths as arg1 of message 50 and read back there
     * as the center of the analysed range.
     */
    public double startValue;
    /**
     * Parsed from pinpuCenterValue without its MHz suffix; sent in thousandths as arg2 of message
     * 50, where half of it becomes the half span.
     */
    public double centerFrequency;
    /**
     * Low four bits of qamSelections (1 POW, 2 MER, 4 BER, 8 FLT) picking the 0x100 test's
     * columns; also sent as arg1 of every message 60.
     */
    public int qamFlags;
    public List<ReportRecord> selectedList;
    /**
     * Entries for the 0x1000 test, copied from the caller; message 40 writes their mode values as
     * a column and passes the whole list to the scan command.
     */
    public List<MeasureResult> baseList;
    /**
     * Code 50 uses levelTester, codes 60 and 32 share qamTester, code 10 uses digitalTester and
     * code 40 uses slopeTester; each is replaced when its test starts.
     */
    public static PinpuAnalyseLogic levelTester;
    public static LevelLogic qamTester;
    public static SlopeLogic digitalTester;
    public static ScanLogic slopeTester;

    public static BaseLogic currentTester;
    public String tag = "AutoTestLogic";
    /**
     * Code of the test last taken from the queue (10, 32, 40, 50 or 60), or 0 when none;
     * stopCurrent picks the tester to stop from it.
     */
    public int currentType;
    public Context context;
    public Handler uiHandler;
    /**
     * Work lists for each test: messageHandler removes the head of qamChannels and levelChannels
     * as each channel is handled, while digitalChannels is sent whole and then cleared.
     */
    public ArrayList<ReportRecord> qamChannels;
    public ArrayList<ReportRecord> levelChannels;
    public List<ReportRecord> digitalChannels;
    public ArrayList<String> pendingTypes;
    /**
     * Test codes as decimal strings, queued in the fixed order 60, 32, 10, 50, 40, which matches
     * the sheet order of the headings.
     */
    public ArrayList<String> taskQueue;
    /**
     * One-shot guard for codes 40 and 50: startNextTask sets it to 1, the first message of that
     * code runs the test and drops it to 0, and the next message moves on.
     */
    public static int pendingCount;
    // Set when a stop is requested while no test is running; the next start then drops its queue
    public static boolean stop;
    /**
     * Low four bits of slopeSelections, sent as arg1 of message 10 and handed to setSequence.
     */
    public int slopeFlags;


    /**
     * Gets the shared database helper, loads thresholds through BaseLogic and creates empty work
     * lists; context is kept for string resources and preferences, uiHandler for progress codes.
     */
    public AutoTestLogic(Context context, Handler uiHandler) {
        database = FieldStrengthDbHelper.getInstance(context);
        loadThresholds(context);
        qamChannels = new ArrayList<>();
        levelChannels = new ArrayList<>();
        digitalChannels = new ArrayList<>();
        pendingTypes = new ArrayList<>();
        selectedList = new ArrayList<>();
        taskQueue = new ArrayList<>();
        baseList = new ArrayList<>();
        this.uiHandler = uiHandler;
        this.context = context;
    }

    /**
     * Resets per-run state, writes the heading of every selected test and starts the first one.
     * pTestTypes bits map to codes as follows: 0x100 is 60, 0x200 is 32, 0x400 is 10, 0x800 is 50
     * and 0x1000 is 40; testTypes only feeds listUserChannels. Channel lists are copied with
     * addAll, so later adds or removals on the caller's lists do not reach this run. Returns false
     * in every path.
     */
    public boolean startTests(int testTypes, int pTestTypes,
                              int qamSelections,
                              int levelSelections,
                              int slopeSelections,
                              List<ReportRecord> qamChannelList, List<ReportRecord> levelChannelList, List<ReportRecord> slopeChannelList,
                              String pinpuStartValue, String pinpuCenterValue, List baseList, int limitIndex, double limitSpread, double limitCenter
    ) {
        String strLog = "qamChannelList.size() = " + qamChannels.size();
        qamChannels.clear();
        levelChannels.clear();
        pendingTypes.clear();
        digitalChannels.clear();
        taskQueue.clear();
        selectedList.clear();
        this.baseList.clear();
        currentType = 0;
        selectedList = listUserChannels(testTypes);
        // The label is the current local time as 14 digits, from year down to seconds, followed by
        // AutoTestRecord; it is handed to createWorkbook.
        String timestampLabel = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "AutoTestRecord";
        AppConfig.lastFrequencyLabel = "";
        // Cursor starts at sheet 0, coordinates 0 and 0, for the first heading block.
        AppConfig.lastIndex = 0;
        AppConfig.lastCount = 0;
        AppConfig.lastSelection = 0;
        AppConfig.lastFrequencyLabel = timestampLabel;
        // One workbook sheet per selected test
        int count = 0;
        if ((0x1000 & pTestTypes) != 0) {
            count++;
        }
        if ((pTestTypes & 0x100) != 0) {
            count++;
        }
        if ((pTestTypes & 0x200) != 0) {
            count++;
        }
        if ((pTestTypes & 0x400) != 0) {
            count++;
        }
        if ((pTestTypes & 0x800) != 0) {
            count++;
        }
        ExcelWriter.createWorkbook(count, StorageConfig.RECORDS_PATH + "/", AppConfig.lastFrequencyLabel);
        // The QAM block is first, so it relies on the reset above: the title goes at count 0
        // (count becomes 1), the header row at count 1, then lastSelection moves to the next
        // sheet.
        if ((pTestTypes & 0x100) != 0) {
            // For example, qamSelections 0x13 gives flags 3, so only the POW and MER columns are
            // added.
            qamFlags = qamSelections & 0xF;
            qamChannels.addAll(qamChannelList);
            taskQueue.add("60");
            ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, context.getString(R.string.fms_QAM_test_log));
            ArrayList<String> tempData = new ArrayList<>();
            tempData.add(context.getString(R.string.fms_testtimelong));
            tempData.add(context.getString(R.string.fms_channel));
            tempData.add(context.getString(R.string.fms_fre_Mhz));
            if ((qamFlags & 1) != 0) {
                tempData.add("POW(dbuV)");
            }
            if ((qamFlags & 2) != 0) {
                tempData.add("MER(dB)");
            }
            if ((qamFlags & 4) != 0) {
                tempData.add("BER");
            }
            if ((qamFlags & 8) != 0) {
                tempData.add("FLT(dB)");
            }
            tempData.add(context.getString(R.string.fms_channelque));
            ExcelWriter.writeRow(AppConfig.lastSelection++, AppConfig.lastIndex, AppConfig.lastCount, tempData);
        }
        if ((pTestTypes & 0x200) != 0) {
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 0;
            // Six bits are kept, and the header order follows bits 1, 8, 4, 0x10, 0x20, 2 rather
            // than bit order.
            levelFlags = levelSelections & 0x3f;
            levelChannels.addAll(levelChannelList);
            taskQueue.add("32");
            ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, context.getString(R.string.fms_level_test_log));
            ArrayList<String> tempData1 = new ArrayList<>();
            tempData1.add(context.getString(R.string.fms_testtimelong));
            tempData1.add(context.getString(R.string.fms_channel));
            tempData1.add(context.getString(R.string.fms_fre_TV_center_Mhz));
            if ((levelFlags & 1) != 0) {
                tempData1.add(context.getString(R.string.fms_Tv_power_level));
            }
            if ((levelFlags & 8) != 0) {
                tempData1.add(context.getString(R.string.fms_snr_dBuv));
            }
            if ((levelFlags & 4) != 0) {
                tempData1.add(context.getString(R.string.fms_radio_level_dBuV));
            }
            if ((levelFlags & 0x10) != 0) {
                tempData1.add(context.getString(R.string.fms_carrylevel_dbuv));
            }
            if ((levelFlags & 0x20) != 0) {
                tempData1.add(context.getString(R.string.fms_TvRadioBi_db));
            }
            if ((levelFlags & 2) != 0) {
                tempData1.add(context.getString(R.string.fms_carryNoiseBi_dbuv));
            }

            tempData1.add(context.getString(R.string.fms_channelque));
            ExcelWriter.writeRow(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, tempData1);
            AppConfig.lastSelection++;
        }
        if ((pTestTypes & 0x400) != 0) {
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 0;
            digitalChannels.addAll(slopeChannelList);
            slopeFlags = slopeSelections & 0xF;
            taskQueue.add("10");
            ArrayList<String> tempData2 = new ArrayList<>();
            tempData2.add(context.getString(R.string.fms_slopetest_log));
            tempData2.add(context.getString(R.string.fms_testtimelong));
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 0;
            // The title and time label go in a column starting at coordinates 0 and 0; the header
            // row follows at count 2.
            ExcelWriter.writeColumn(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, tempData2);
            tempData2.clear();
            tempData2.add(context.getString(R.string.fms_ChannelNo_2));
            tempData2.add(context.getString(R.string.fms_channeltype));
            tempData2.add(context.getString(R.string.fms_fre_TV_center_Mhz));
            // Raw slopeSelections bits 1 and 2 are tested here; the 0xF mask keeps both, so
            // slopeFlags carries the same choice.
            if ((slopeSelections & 1) != 0) {
                tempData2.add(context.getString(R.string.fms_Tv_power_level));
            }
            if ((slopeSelections & 2) != 0) {
                tempData2.add(context.getString(R.string.fms_slope_db));
            }
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 2;
            ExcelWriter.writeRow(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, tempData2);
            AppConfig.lastSelection++;
        }
        if ((pTestTypes & 0x800) != 0) {
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 0;
            taskQueue.add("50");
            ArrayList<String> tempData3 = new ArrayList<>();
            tempData3.add(context.getString(R.string.fms_puputest_log));
            tempData3.add(context.getString(R.string.fms_testtimelong));
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 0;
            ExcelWriter.writeColumn(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, tempData3);
            tempData3.clear();
            tempData3.add(context.getString(R.string.fms_channel));
            tempData3.add(context.getString(R.string.fms_lever_dbuv));
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 2;
            ExcelWriter.writeRow(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, tempData3);
            // parseDouble throws NumberFormatException on blank or non-numeric text, ending
            // startTests after the workbook was created but before any test starts.
            startValue = Double.parseDouble(pinpuStartValue);
            // For example, "8MHz" gives 8.0; "8 MHz" also parses because parseDouble trims the
            // trailing space.
            centerFrequency = Double.parseDouble(pinpuCenterValue.replace("MHz", ""));
            AppConfig.lastSelection++;
        }
        // This is the last block, so it does not advance lastSelection; the reset below sets it
        // anyway.
        if ((pTestTypes & 0x1000) != 0) {
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 0;
            taskQueue.add("40");
            ArrayList<String> tempData4 = new ArrayList<>();
            tempData4.add(context.getString(R.string.fms_limittest_log));
            tempData4.add(context.getString(R.string.fms_testtimelong));
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 0;
            ExcelWriter.writeColumn(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, tempData4);
            tempData4.clear();
            tempData4.add(context.getString(R.string.fms_channel));
            tempData4.add(context.getString(R.string.fms_fre_Mhz));
            tempData4.add(context.getString(R.string.fms_Tvlevel_dbuv));
            tempData4.add(context.getString(R.string.fms_Radiolevel_dbuv));
            tempData4.add(context.getString(R.string.fms_TvRadioBi_db_2));
            tempData4.add(context.getString(R.string.fms_upLinpincha_db));
            tempData4.add(context.getString(R.string.fms_downLinpincha_db));
            tempData4.add(context.getString(R.string.fms_que));
            AppConfig.lastIndex = 0;
            AppConfig.lastCount = 2;
            ExcelWriter.writeRow(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, tempData4);
            // Base entries and scan limits are stored for message 40.
            this.baseList.addAll(baseList);
            this.limitIndex = limitIndex;
            this.limitSpread = limitSpread;
            this.limitCenter = limitCenter;
        }
        AppConfig.lastIndex = 0;
        // Each startNextTask case increments lastSelection before writing, so -1 makes the first
        // queued test use sheet 0 and the k-th use sheet k-1, matching the heading order above.
        AppConfig.lastSelection = -1;
        // A stop requested while idle is honoured only here, after the headings are written: the
        // queue is emptied, so startNextTask at once reports that all tests are done.
        if (stop) {
            taskQueue.clear();
            currentType = 0;
            stop = false;
        }
        startNextTask();
        return false;
    }

    // Takes the next queued test type, creates its tester and kicks it off; 4444 tells the UI that all tests are done
    private void startNextTask() {
        if (taskQueue.size() <= 0) {
            uiHandler.sendEmptyMessage(4444);
        } else {
            // Queue items are only the decimal strings added in startTests, so parseInt gets a
            // valid number.
            currentType = Integer.parseInt(taskQueue.get(0));
            AppConfig.lastIndex = 0;
            // Each case fills this message with what equal to the test code and posts it to
            // messageHandler to start the test.
            Message outputMsg = new Message();
            switch (currentType) {
                case 10:
                    digitalTester = new SlopeLogic(false, messageHandler);
                    currentTester = qamTester;
                    // For the slope sheet, message 10 writes the start time at index 1 and count
                    // 1.
                    AppConfig.lastSelection++;
                    AppConfig.lastCount = 1;
                    AppConfig.lastIndex = 1;
                    outputMsg.what = 10;
                    outputMsg.arg1 = slopeFlags;
                    outputMsg.obj = digitalChannels;
                    try {
                        // Sleeps one second on the calling thread; when called from
                        // messageHandler, this blocks that handler's thread for the whole second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Re-checks the queue after the wait: if it was emptied meanwhile, the task is
                    // abandoned and neither handler is messaged.
                    if (taskQueue.size() <= 0) {
                        return;
                    }
                    taskQueue.remove(0);
                    messageHandler.sendMessage(outputMsg);
                    // The UI receives the same code, telling it which test is now running.
                    uiHandler.sendEmptyMessage(10);
                    break;
                case 60:
                    // Codes 60 and 32 each create a new LevelLogic, so messages 30 and 31 reach
                    // the one made for the running test.
                    qamTester = new LevelLogic(false, messageHandler);
                    AutoTestLogic.currentTester = qamTester;
                    String strLog = "任务列表大小＆＆＆＆＆＆＆＆＆＆＆＆＆＆＆" + taskQueue.size();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppConfig.lastSelection++;
                    // Count 2 is the first data row, after the title at count 0 and the header at
                    // count 1 written in startTests.
                    AppConfig.lastCount = 2;
                    outputMsg.what = 60;
                    outputMsg.arg1 = qamFlags;
                    outputMsg.obj = qamChannels;
                    if (taskQueue.size() <= 0) {
                        return;
                    }
                    taskQueue.remove(0);
                    messageHandler.sendMessage(outputMsg);
                    uiHandler.sendEmptyMessage(60);
                    break;
                case 32:
                    qamTester = new LevelLogic(false, messageHandler);
                    AutoTestLogic.currentTester = AutoTestLogic.qamTester;
                    AppConfig.lastSelection++;
                    AppConfig.lastCount = 2;
                    outputMsg.what = 32;
                    outputMsg.arg1 = levelFlags;
                    outputMsg.obj = levelChannels;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (taskQueue.size() <= 0) {
                        return;
                    }
                    taskQueue.remove(0);
                    messageHandler.sendMessage(outputMsg);
                    uiHandler.sendEmptyMessage(32);
                    break;
                case 40:
                    // The scan for code 40 needs no channel list; pendingCount alone decides
                    // whether message 40 runs it or moves on.
                    slopeTester = new ScanLogic(false, messageHandler);
                    AutoTestLogic.currentTester = AutoTestLogic.qamTester;
                    AppConfig.lastSelection++;
                    AppConfig.lastCount = 1;
                    AppConfig.lastIndex = 1;
                    outputMsg.what = 40;
                    AutoTestLogic.pendingCount = 1;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (taskQueue.size() <= 0) {
                        return;
                    }
                    taskQueue.remove(0);
                    messageHandler.sendMessage(outputMsg);
                    uiHandler.sendEmptyMessage(40);
                    break;
                case 50:
                    levelTester = new PinpuAnalyseLogic(false, messageHandler);
                    AutoTestLogic.currentTester = qamTester;
                    AppConfig.lastSelection++;
                    AppConfig.lastCount = 1;
                    AppConfig.lastIndex = 1;
                    outputMsg.what = 50;
                    // The value is scaled before rounding to int. For example, 474 becomes
                    // 474000, and a centerFrequency of 8 becomes arg2 8000.
                    outputMsg.arg1 = (int) Math.round(startValue * 1000);
                    // arg2 carries the span in the same thousandths, and message 50 halves it.
                    outputMsg.arg2 = (int) Math.round(centerFrequency * 1000);
                    AutoTestLogic.pendingCount = 1;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (taskQueue.size() <= 0) {
                        return;
                    }
                    taskQueue.remove(0);
                    messageHandler.sendMessage(outputMsg);
                    uiHandler.sendEmptyMessage(50);
                    break;
            }
        }
    }

    public int limitIndex;
    public double limitSpread;
    public double limitCenter;

    /**
     * Handler() without a Looper binds to the thread that constructs this object, so every case
     * runs there in posting order. Testers receive this handler when created. Cases 10, 32, 40, 50
     * and 60 either run a step of their test or, when its list or pendingCount is exhausted, call
     * startNextTask.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // The whole slope test runs in one pass and the list is then cleared, so the
                    // next message 10 finds it empty and moves on.
                    if (digitalChannels.size() > 0) {
                        digitalTester.setSequence(msg.arg1);
                        String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
                        // Trace: startNextTask left index 1 and count 1; the timestamp goes there
                        // and count becomes 2, then index 0 and count 3 start the column of
                        // channel states.
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, timestamp + "");
                        AppConfig.lastIndex = 0;
                        AppConfig.lastCount++;
                        ArrayList<String> tempData = new ArrayList<>();
                        for (int i = 0; i < digitalChannels.size(); ++i) {
                            tempData.add(digitalChannels.get(i).state + "");
                        }
                        ExcelWriter.writeColumn(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, tempData);
                        digitalTester.sendSamples(digitalChannels);
                        digitalChannels.clear();
                    } else {
                        startNextTask();
                    }
                    break;
                case 30: {
                    ReportRecord item = (ReportRecord) msg.obj;
                    // Posted by case 32 for channels whose dataType is not "shuzi"; mean and
                    // stdDev are queued as the range.
                    qamTester.queueRange(item.mean, item.stdDev);
                    break;
                }
                case 31: {
                    ReportRecord item = (ReportRecord) msg.obj;
                    // Posted by case 32 for "shuzi" channels; peak and result are queued instead.
                    qamTester.queueRangeAlt(item.peak, item.result);
                    String strLog = "数字频道电平命令发送，中心频率=" + item.peak + ";带宽＝" + item.result;
                    break;
                }
                case 32:
                    // One channel per message: the timestamp goes at index 0 and the state at
                    // index 1 on the current count, then a 30 or 31 is posted to this handler and
                    // the channel is removed.
                    if (levelChannels.size() > 0) {
                        ReportRecord item = levelChannels.get(0);
                        AppConfig.lastIndex = 0;
                        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, timestamp + "");
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, item.state + "");
                        Message qmessage = new Message();
                        // equals is called on dataType, so a null dataType throws
                        // NullPointerException.
                        if (item.dataType.equals("shuzi")) {
                            qamTester.setSaveFlags(msg.arg1);
                            qmessage.what = 31;
                        } else {
                            qamTester.setSaveFlags(msg.arg1);
                            qamTester.setSaveFlags(msg.arg1);
                            qmessage.what = 30;
                        }
                        qmessage.obj = item;
                        // The posted 30 or 31 is handled only after this call returns, when the
                        // channel is already gone from levelChannels.
                        messageHandler.sendMessage(qmessage);
                        levelChannels.remove(0);
                    } else {
                        startNextTask();
                    }
                    break;
                case 40:
                    if (pendingCount > 0) {
                        pendingCount--;
                        String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, timestamp + "");
                        AppConfig.lastIndex = 0;
                        // Count is set to 3 rather than incremented, so the base column starts
                        // below the header row written at count 2.
                        AppConfig.lastCount = 3;
                        ArrayList<String> tempData = new ArrayList<>();
                        for (int i = 0; i < baseList.size(); ++i) {
                            tempData.add(baseList.get(i).mode + "");
                        }
                        ExcelWriter.writeColumn(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, tempData);
                        String strLog = "baselist = " + baseList.size();
                        // Arguments go center before spread, unlike the order of startTests'
                        // parameters.
                        slopeTester.sendScanCommand(limitIndex, limitCenter, limitSpread, baseList);
                    } else {
                        startNextTask();
                    }
                    break;
                case 50:
                    if (pendingCount > 0) {
                        pendingCount--;
                        String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, timestamp + "");
                        AppConfig.lastIndex = 0;
                        AppConfig.lastCount++;
                        // Division is done in floating point. For example, arg1 474000 gives
                        // center 474 and arg2 8000 gives halfSpan 4.0, so the range is 470 to 478.
                        double center = msg.arg1 / 1000.0;
                        double halfSpan = (msg.arg2 / 1000.0) / 2.0;
                        double rangeStart = center - halfSpan;
                        double rangeEnd = center + halfSpan;
                        // Each point count comes from preferences; an empty stored string falls
                        // back to the AppConfig default, and other non-numeric text throws
                        // NumberFormatException.
                        String countI = AppConfig.loadPreference(context, AppConfig.pinpuSumPointNumber);
                        String countG = AppConfig.loadPreference(context, AppConfig.pipuScanPointNumber);
                        String countH = AppConfig.loadPreference(context, AppConfig.pinpuPerPointNumber);
                        int sumPoints = countI.equals("") ? AppConfig.countI : Integer.parseInt(countI);
                        int scanPoints = countG.equals("") ? AppConfig.countG : Integer.parseInt(countG);
                        int perPoints = countH.equals("") ? AppConfig.countH : Integer.parseInt(countH);
                        levelTester.sendAnalyseCommand(rangeStart, rangeEnd, sumPoints, scanPoints, perPoints);
                    } else {
                        startNextTask();
                    }
                    break;
                case 60:
                    // One channel per message. "shuzi" channels get the save flags and a sweep
                    // request on qamTester. Other types get a note at index 2, the count moves to
                    // the next row and a new message 60 is posted at once, so the list keeps
                    // moving without the tester.
                    if (qamChannels.size() > 0) {
                        ReportRecord item = qamChannels.get(0);
                        String strLog = "获取到的数字频道的信息如下：" + item.comment + "  " + item.peak;
                        AppConfig.lastIndex = 0;
                        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, timestamp + "");
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, item.state + "");
                        if (item.dataType.equals("shuzi")) {
                            qamTester.setSaveFlags(msg.arg1);
                            qamTester.queueNamedSweep(item.unit, item.result, item.threshold, item.peak);
                        } else {
                            ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount++, item.dataType + "没有相关参数");
                            Message message = new Message();
                            message.what = 60;
                            message.arg1 = qamFlags;
                            messageHandler.sendMessage(message);
                        }
                        // The message posted above is handled after this call returns, so it
                        // already sees the next channel at the head.
                        qamChannels.remove(0);
                    } else {
                        startNextTask();
                    }
                    break;
            }
        }
    };

    /**
     * Stops the tester that matches currentType; with no test running it only sets stop. In every
     * case the queue and the QAM and level lists are emptied and currentType becomes 0. A later
     * message 60 or 32 then finds an empty list and calls startNextTask, which reports completion.
     */
    public void stopCurrent() {
        switch (currentType) {
            case 40:
                slopeTester.stop();
                break;
            case 50:
                levelTester.stop();
                break;
            case 10:
                digitalTester.sendStop();
                break;
            case 32:
                qamTester.resetState();
                break;
            case 60:
                qamTester.resetState();
                break;

            default:
                stop = true;
                break;
        }
        taskQueue.clear();
        qamChannels.clear();
        levelChannels.clear();
        currentType = 0;
    }
}
