/*
 * Builds binary command frames for a measuring device and either sends them at once or queues them
 * for a background thread that sends them behind a sync frame. In batch mode, which the first
 * constructor always sets, the builders append a sync frame and a command to commandQueue. The
 * worker polls every 200 ms and sends the sync frame. It waits until onResult sees response code
 * 80 and re-enables sending, then sends the queue's last entry and clears it, while results are
 * forwarded to the EventCallback. In direct mode the builders send at once, and onResult parses
 * report lists for codes 30, 31 and 60, writing values and a pass/fail mark through ExcelWriter at
 * positions held in AppConfig.lastIndex and lastCount. After one reading is written, the next
 * report sends a single sync frame through stopOnce, and the 80 reply clears the flags and posts a
 * Message to the Handler.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralvivan.function.fsm.analysis.FrameAnalyzer;
import com.ralvivan.function.fsm.calibrator.CalibratorLogic;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ExcelWriter;
import com.ralvivan.function.fsm.util.ResultCallback;

import java.util.ArrayList;
import java.util.Map;

/** 电平表逻辑类，封装设备交互、命令队列、重连与测试结果输出 */
public class LevelLogic extends BaseLogic implements ResultCallback {
    /* ===== 常量 ===== */
    private final String tag = "LevelLogic";

    /* ===== 字段 ===== */
    private boolean batchMode;
    /**
     * Device link from FrameAnalyzer.getInstance(this); set to null by release() and for a while
     * during reconnect(), which the worker checks on every pass.
     */
    public FrameAnalyzer device;
    /**
     * Receives forwarded results in batch mode; only the first constructor sets it.
     */
    public EventCallback callback;
    /**
     * Receives a Message for each code-80 response in direct mode; only the second constructor
     * sets it.
     */
    private Handler handler;
    /**
     * Bitmask from setSaveFlags that chooses which values onResult writes; bits 1, 2, 4, 8, 16 and
     * 32 map to different fields per response code, and a set bit for a field a report lacks still
     * advances lastIndex, leaving that slot empty.
     */
    private int saveFlags;
    /**
     * Name passed to the last direct-mode queueNamedSweep or queueNamedSweepCal; case 60 of
     * onResult tests it for "QAM" to decide whether BER, MER and flatness are read.
     */
    private String modulation;

    /**
     * Worker send state: 0 after a command is sent, 1 after a sync frame is sent, 2 at start and
     * after resetState; in state 2 a queue whose size equals sentCount is sent without a sync
     * frame first.
     */
    private int state = 2;
    /**
     * Queue size the worker has already acted on; starting at 2 matches one builder call (sync
     * plus command), e.g. after one queueFrequency the size is 2, equal to sentCount with state 2,
     * so the command goes out at once.
     */
    private int sentCount = 2;
    private int waitCount = 0;
    /**
     * Set once a direct-mode reading is accepted; later reports under codes 30, 31 or 60 then call
     * stopOnce instead of writing again, until a code-80 response clears it.
     */
    private boolean dataReady = false;
    /**
     * Lets stopOnce send at most one sync frame per reading; the code-80 response clears it.
     */
    private boolean stopSent = false;
    /**
     * Shared by cases 30 and 60 to count skipped reports; each case resets it to 0 when its limit
     * is passed.
     */
    private int failCount = 0;
    /**
     * Cleared by the worker when it sends a sync frame and set again by onResult on code 80; while
     * false the worker holds the queued command and batch results are not forwarded.
     */
    private boolean sendEnabled = true;
    /**
     * Keeps the worker loop alive; once release() clears it, the loop ends after its current 200
     * ms sleep.
     */
    private boolean running;
    /**
     * Batch-mode outbox filled in pairs of sync frame and command; the worker sends only its last
     * entry and then clears the whole list, so a newer command replaces any still waiting.
     */
    private ArrayList<byte[]> commandQueue;

    /**
     * Each pass picks one of three branches: sync, send, or catch-up, chosen by comparing
     * sentCount with the queue size and by state.
     */
    Thread worker = new Thread() {
        @Override
        public void run() {
            while (running) {
                // Reads the field once into a local, so a concurrent release() or reconnect() that
                // nulls device cannot break the calls later in this pass.
                FrameAnalyzer dev = device;
                if (dev == null) {
                    // 设备重连或已释放，本轮不发送
                } else if (sentCount != commandQueue.size() && state == 0) {
                    // 若 state=“空闲” 且 命令队列有新命令，先向设备发送同步帧
                    sentCount = commandQueue.size(); // 待发送命令数量
                    waitCount = 0;
                    // ← 关闭发送权限，等待设备应答
                    sendEnabled = false;
                    // The sync frame goes out from here, not from the queue; the sync entries the
                    // builders queue are only counted, never sent by the worker.
                    dev.sendBytes(AppConfig.syncFrame);
                    // ← 状态转为“同步中”
                    state = 1;
                } else if (commandQueue.size() > 0 && sentCount == commandQueue.size() && state != 0) {
                    // Only a code-80 response sets this after a sync frame; it starts true, so the
                    // first batch after construction does not wait.
                    if (sendEnabled) {
                        // ← 标志置位时先等待 1 秒（仅一次）
                        if (AppConfig.delayBeforeSend) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The flag lives in AppConfig and is cleared here, so the delay
                            // happens once for the whole app until something sets it again.
                            AppConfig.delayBeforeSend = false;
                        }
                        // ← 发送命令队列中最后一条命令到设备
                        dev.sendBytes(commandQueue.get(sentCount - 1));
                        waitCount = 0;
                        sentCount = 0;
                        commandQueue.clear();
                        // 将状态改为空闲
                        state = 0;
                    }
                } else {
                    // Reached while waiting for code 80 or when nothing is queued; if commands
                    // arrived meanwhile, sentCount catches up, e.g. state 1, sentCount 2, size 4
                    // gives sentCount 4, and the next pass sends the fourth entry once sending is
                    // enabled.
                    if (sentCount < commandQueue.size()) {
                        waitCount = 0;
                        sentCount = commandQueue.size();
                    }
                }
                try {
                    // Poll interval; a command queued just after a pass waits up to this long.
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /* ===== 构造 ===== */

    public LevelLogic(Context context, EventCallback callback) {
        // Batch mode: device results are forwarded to callback, and the worker started below sends
        // queued frames.
        batchMode = true;
        device = FrameAnalyzer.getInstance(this);
        database = FieldStrengthDbHelper.getInstance(context);
        this.callback = callback;
        // The queue must exist before worker.start(), since the worker reads its size on its first
        // pass.
        commandQueue = new ArrayList<>();
        running = true;
        worker.start();
    }

    public LevelLogic(boolean bBatchMode, Handler handler) {
        // Direct mode when bBatchMode is false: builders send at once, and onResult writes results
        // and posts code-80 responses to this handler; no command queue is created and no worker
        // is started here.
        this.handler = handler;
        device = FrameAnalyzer.getInstance(this);
        this.batchMode = bBatchMode;
    }

    /* ===== 1. 命令发送 ===== */

    // 1.1 单频设置
    public void queueFrequency(double freq) {
        // Scales by 1000 and truncates toward zero, e.g. 474.25 becomes 474250, written below
        // big-endian as 0x00 0x07 0x3C 0x8A.
        int fMHz = (int) (1000 * freq);
        byte[] buf = new byte[15];
        int i = 0;
        // Frame layout used by every builder: 0x7e, two zero bytes, total frame length, two
        // command bytes, count of 4-byte values, the values big-endian, two checksum bytes, then
        // CR LF.
        buf[i++] = 0x7e;
        buf[i++] = 0x00;
        buf[i++] = 0x00;
        // Must equal buf.length: 15 = 7 header bytes + 4 value bytes + 2 checksum + 2 terminator.
        buf[i++] = 15;
        buf[i++] = AppConfig.singleFreqCmd[0];
        buf[i++] = AppConfig.singleFreqCmd[1];
        buf[i++] = 1;
        buf[i++] = (byte) (fMHz >> 24);
        buf[i++] = (byte) (fMHz >> 16);
        buf[i++] = (byte) (fMHz >> 8);
        buf[i++] = (byte) (fMHz);
        // Checksum covers bytes 0 to 10, everything before it; bytes widen to int as signed, so
        // 0x8A enters as -118.
        byte[] chk = computeChecksum(new int[]{
                buf[0], buf[1], buf[2], buf[3], buf[4],
                buf[5], buf[6], buf[7], buf[8], buf[9], buf[10]
        });
        buf[i++] = chk[0];
        buf[i++] = chk[1];
        buf[i++] = 13;
        buf[i++] = 10;
        // Like the other builders, this queues in batch mode and sends directly otherwise.
        if (batchMode) {
            // Each call adds exactly two entries, matching the worker's initial sentCount of 2 and
            // keeping the last entry a command frame.
            commandQueue.add(AppConfig.syncFrame);
            commandQueue.add(buf);
            String str = "命令列表长度" + commandQueue.size();
        } else {
            device.sendBytes(buf);
        }
    }

    // 1.2 范围扫描
    public void queueRange(double fStart, double fStop) {
        // Both bounds use the same ×1000 truncation as queueFrequency; nothing here checks their
        // order.
        int sMHz = (int) (1000 * fStart);
        int eMHz = (int) (1000 * fStop);
        byte[] buf = new byte[19];
        int i = 0;
        buf[i++] = 0x7e;
        buf[i++] = 0x00;
        buf[i++] = 0x00;
        // 19 = 7 header bytes + 8 value bytes + 2 checksum + 2 terminator.
        buf[i++] = 19;
        buf[i++] = AppConfig.rangeCmd[0];
        buf[i++] = AppConfig.rangeCmd[1];
        buf[i++] = 2;
        buf[i++] = (byte) (sMHz >> 24);
        buf[i++] = (byte) (sMHz >> 16);
        buf[i++] = (byte) (sMHz >> 8);
        buf[i++] = (byte) (sMHz);
        buf[i++] = (byte) (eMHz >> 24);
        buf[i++] = (byte) (eMHz >> 16);
        buf[i++] = (byte) (eMHz >> 8);
        buf[i++] = (byte) (eMHz);
        // Checksum over bytes 0 to 14.
        byte[] chk = computeChecksum(new int[]{
                buf[0], buf[1], buf[2], buf[3], buf[4],
                buf[5], buf[6], buf[7], buf[8], buf[9],
                buf[10], buf[11], buf[12], buf[13], buf[14]
        });
        buf[i++] = chk[0];
        buf[i++] = chk[1];
        buf[i++] = 13;
        buf[i++] = 10;
        if (batchMode) {
            commandQueue.add(AppConfig.syncFrame);
            commandQueue.add(buf);
            String str = "命令列表长度" + commandQueue.size();
        } else {
            device.sendBytes(buf);
        }
    }

    // 1.3 扫频
    public void queueSweep(double fStart, double fStop,
                           double fStep, int power) {
        // Start, stop and step are scaled by 1000; power is sent as the given int without scaling.
        int sMHz = (int) (1000 * fStart);
        int eMHz = (int) (1000 * fStop);
        int stMHz = (int) (1000 * fStep);
        int pwr = power;
        byte[] buf = new byte[27];
        int i = 0;
        buf[i++] = 0x7e;
        buf[i++] = 0x00;
        buf[i++] = 0x00;
        // 27 = 7 header bytes + 16 value bytes + 2 checksum + 2 terminator, with a value count of
        // 4.
        buf[i++] = 27;
        buf[i++] = AppConfig.sweepCmd[0];
        buf[i++] = AppConfig.sweepCmd[1];
        buf[i++] = 4;
        buf[i++] = (byte) (sMHz >> 24);
        buf[i++] = (byte) (sMHz >> 16);
        buf[i++] = (byte) (sMHz >> 8);
        buf[i++] = (byte) (sMHz);
        buf[i++] = (byte) (eMHz >> 24);
        buf[i++] = (byte) (eMHz >> 16);
        buf[i++] = (byte) (eMHz >> 8);
        buf[i++] = (byte) (eMHz);
        buf[i++] = (byte) (stMHz >> 24);
        buf[i++] = (byte) (stMHz >> 16);
        buf[i++] = (byte) (stMHz >> 8);
        buf[i++] = (byte) (stMHz);
        buf[i++] = (byte) (pwr >> 24);
        buf[i++] = (byte) (pwr >> 16);
        buf[i++] = (byte) (pwr >> 8);
        buf[i++] = (byte) (pwr);
        // Checksum over bytes 0 to 22.
        byte[] chk = computeChecksum(new int[]{
                buf[0], buf[1], buf[2], buf[3], buf[4],
                buf[5], buf[6], buf[7], buf[8], buf[9],
                buf[10], buf[11], buf[12], buf[13],
                buf[14], buf[15], buf[16], buf[17],
                buf[18], buf[19], buf[20], buf[21],
                buf[22]
        });
        buf[i++] = chk[0];
        buf[i++] = chk[1];
        buf[i++] = 13;
        buf[i++] = 10;
        if (batchMode) {
            commandQueue.add(AppConfig.syncFrame);
            commandQueue.add(buf);
            String str = "命令列表长度" + commandQueue.size();
        } else {
            device.sendBytes(buf);
        }
    }
    //命令处理区

    @Override
    public void onResult(int cmdSent, int cmdRSP, int type, Object data) {
        if (batchMode) {
            // Code 80 answers the worker's sync frame; setting sendEnabled lets the worker's send
            // branch transmit the waiting command.
            if (cmdSent == 80) {
                sendEnabled = true;
            }
            // Responses between a sync frame and its 80 reply are dropped; the 80 itself is
            // forwarded because sendEnabled is already true.
            if (sendEnabled) {
                callback.onEvent(cmdSent, cmdRSP, type, data);
            }
            // 当 cmdSent == 80 时，允许发送下一条命令
        } else {
            // Direct mode: each case turns a report list into cells, advancing AppConfig.lastIndex
            // per value and AppConfig.lastCount once per reading when the verdict is written.
            double fre = 0, pwr = 0, sig =  0;
            switch (cmdSent) {
                case 30:
                    // 已取得结果时复位状态
                    if (dataReady) {
                        stopOnce();
                        return;
                    }
                    // The first two responses after a reset are ignored: failCount goes 0→1, then
                    // 1→2. The third is recorded, and the one after it sends the stop (stopOnce).
                    if (failCount <= 1) {
                        failCount++;
                        return;
                    }
                    failCount = 0;
                    dataReady = true;
                    // Unchecked cast: data must be a list of maps holding Double values; a missing
                    // key unboxes null and throws NullPointerException.
                    ArrayList<Map<String, Object>> dbKyx = (ArrayList<Map<String, Object>>) data;
                    double tfre=0, flv=0, vlv=0, tvp=0, carry=0;
                    // Each entry writes its own cells, but the verdict below uses only the values
                    // left by the last entry.
                    for (int i = 0; i < dbKyx.size(); i++) {
                        tfre = (double) dbKyx.get(i).get("TVfre");
                        flv = (double) dbKyx.get(i).get("RAlevel");
                        vlv = (double) dbKyx.get(i).get("TVlevel");
                        tvp = (double) dbKyx.get(i).get("Tv2Ra");
                        carry = (double) dbKyx.get(i).get("Carrylevel");
                        sig = (double) dbKyx.get(i).get("SNR");
                        String aster = "";
                        // Frequency is always written first, then bits in the order 1, 8 (empty
                        // slot), 4, 16, 32, 2; e.g. saveFlags 5 writes frequency, vlv and flv,
                        // advancing lastIndex by 3.
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + tfre);
                        if ((saveFlags & 1) != 0) {
                            ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + vlv);
                        }
                        if ((saveFlags & 8) != 0) {
                            AppConfig.lastIndex++;
                        }
                        if ((saveFlags & 4) != 0) {
                            ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + flv);
                        }
                        if ((saveFlags & 16) != 0) {
                            ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + carry);
                        }
                        if ((saveFlags & 32) != 0) {
                            ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + tvp);
                        }
                        if ((saveFlags & 2) != 0) {
                            aster = "" + sig;
                            // An invalid SNR is written as "testing" instead of the number.
                            if (sig == AppConfig.invalidValue) {
                                aster = "testing";
                            }
                            ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, aster);
                        }
                    }
                    // Pass needs vlv at most maxImage, flv at least minImage and tvp within
                    // [minVa, maxVa], all inclusive; the mark goes at the current lastIndex
                    // without advancing it, and lastCount moves to the next reading.
                    if (AppConfig.maxImage >= vlv && AppConfig.minImage <= flv && AppConfig.maxVa >= tvp && AppConfig.minVa <= tvp) {
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, "√");
                    } else {
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, "×");
                    }
                    break;
                case 31:
                    if (dataReady) {
                        stopOnce();
                        return;
                    }
                    // Set before the null check, so a report with null data still counts as the
                    // reading, and the next report sends the stop.
                    dataReady = true;
                    ArrayList<Map<String, Object>> dbSat = (ArrayList<Map<String, Object>>) data;
                    if (dbSat == null) {
                        return;
                    }
                    // Only the last entry's values survive the loop; with an empty list fre, pwr
                    // and sig stay 0 and "0.0" is written.
                    for (int i = 0; i < dbSat.size(); i++) {
                        pwr = (double) dbSat.get(i).get("powerLevel");
                        fre = (double) dbSat.get(i).get("centerFre");
                        sig = (double) dbSat.get(i).get("SNR");
                    }
                    // Power follows for bit 1 and SNR for bit 8, while bits 4, 16, 32 and 2 only
                    // skip slots, so each bit lands in the same position as in case 30.
                    ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + fre);
                    if ((saveFlags & 1) != 0) {
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + pwr);
                    }
                    if ((saveFlags & 8) != 0) {
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + sig);
                    }
                    if ((saveFlags & 4) != 0) {
                        AppConfig.lastIndex++;
                    }
                    if ((saveFlags & 16) != 0) {
                        AppConfig.lastIndex++;
                    }
                    if ((saveFlags & 32) != 0) {
                        AppConfig.lastIndex++;
                    }
                    if ((saveFlags & 2) != 0) {
                        AppConfig.lastIndex++;
                    }
                    // Pass when pwr lies in [minPower, maxPower], inclusive.
                    if (pwr <= AppConfig.maxPower && pwr >= AppConfig.minPower) {
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, "√");
                    } else {
                        ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, "×");
                    }
                    break;
                case 60:
                    if (dataReady) {
                        stopOnce();
                        return;
                    }
                    // Only report code 6010 is parsed; other code-60 reports are ignored while no
                    // reading is held.
                    if (cmdRSP == 6010) {
                        ArrayList<Map<String, Object>> dbMod = (ArrayList<Map<String, Object>>) data;
                        double ber = 0, fltErr = 0, mer = 0;
                        if (dbMod != null) {
                            for (int i = 0; i < dbMod.size(); i++) {
                                // modulation is set only by a direct-mode named sweep; if none was
                                // sent it is null and contains throws NullPointerException.
                                if (modulation.contains("QAM")) {
                                    ber = (double) dbMod.get(i).get("BER");
                                    fltErr = (double) dbMod.get(i).get("FLT");
                                    mer = (double) dbMod.get(i).get("MER");
                                    // Invalid FLT or BER is skipped twice, with break leaving the
                                    // loop and dataReady false: failCount 0→1 skip, 1→2 skip, 2→3
                                    // accepted and reset to 0, so the invalid values are written
                                    // below.
                                    if (fltErr == AppConfig.invalidValue || ber == AppConfig.invalidValue) {
                                        failCount++;
                                        if (failCount > 2) {
                                            dataReady = true;
                                            failCount = 0;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        // Valid values are accepted at once; failCount is not
                                        // reset on this path.
                                        dataReady = true;
                                    }
                                } else {
                                    dataReady = true;
                                }
                                // Every accepted entry writes its frequency in its own slot; the
                                // block below uses the last entry's values.
                                if (dataReady) {
                                    fre = (double) dbMod.get(i).get("centerFre");
                                    pwr = (double) dbMod.get(i).get("POWLEVEL");
                                    String msg = "频率" + fre + "输出位置(" + AppConfig.lastIndex + "," + AppConfig.lastCount + ")";
                                    ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + fre);
                                }
                            }
                        }
                        // Each check below counts a failure whether or not its cell is written, so
                        // the verdict covers all limits even with save bits cleared.
                        if (dataReady) {
                            int errorCount = 0;
                            String msg = "";
                            String str1;
                            // Power outside [minPower, maxPower] is a failure; the cell holds
                            // value, unit and mark, e.g. "65.0 dBuV √".
                            if (pwr > AppConfig.maxPower || pwr < AppConfig.minPower) {
                                errorCount++;
                                str1 = "×";
                            } else {
                                str1 = "√";
                            }
                            msg = "saveParamFlag = " + saveFlags;
                            if ((saveFlags & 1) != 0) {
                                msg = "功率电平" + pwr + "输出位置(" + AppConfig.lastIndex + "," + AppConfig.lastCount + ")";
                                ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + pwr + " dBuV " + str1);
                            }
                            if (modulation.contains("QAM")) {
                                String strMer = "";
                                if (mer < AppConfig.minMer) {
                                    errorCount++;
                                    strMer = "×";
                                } else {
                                    strMer = "√";
                                }
                                if ((saveFlags & 2) != 0) {
                                    ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, "" + mer + " " + strMer);
                                }
                                String strBer = "";
                                // An invalid BER fails and shows as "unlocked ×"; e.g. power and
                                // MER within limits but invalid BER gives errorCount 1 and an
                                // overall "×".
                                if (ber > AppConfig.maxBer || ber == AppConfig.invalidValue) {
                                    errorCount++;
                                    strBer = "×";
                                } else {
                                    strBer = "√";
                                }
                                if ((saveFlags & 4) != 0) {
                                    String dStr = ber + " ";
                                    if (ber == AppConfig.invalidValue) {
                                        dStr = "unlocked ";
                                    }
                                    ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, dStr + strBer);
                                }
                                String strFlt = "";
                                // An invalid flatness value also fails and shows as "testing ×".
                                if (fltErr > AppConfig.maxPingtandu || fltErr == AppConfig.invalidValue) {
                                    errorCount++;
                                    strFlt = "×";
                                } else {
                                    strFlt = "√";
                                }
                                if ((saveFlags & 8) != 0) {
                                    String dStr = fltErr + " ";
                                    if (fltErr == AppConfig.invalidValue) {
                                        dStr = "testing ";
                                    }
                                    ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex++, AppConfig.lastCount, dStr + strFlt);
                                }
                            } else {
                                // Readings that are not QAM leave the MER, BER and flatness slots
                                // empty but still reserve them.
                                if ((saveFlags & 2) != 0) {
                                    AppConfig.lastIndex++;
                                }
                                if ((saveFlags & 4) != 0) {
                                    AppConfig.lastIndex++;
                                }
                                if ((saveFlags & 8) != 0) {
                                    AppConfig.lastIndex++;
                                }
                            }
                            if (errorCount == 0) {
                                ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, "√");
                            } else {
                                ExcelWriter.writeText(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount++, "×");
                            }
                        }
                    }
                    break;
                case 80:
                    // Code 80 ends a reading cycle: clearing both flags lets the next report be
                    // recorded and allows another stop.
                    dataReady = false;
                    stopSent = false;
                    // what carries the response code and arg1 the current save flags.
                    Message message2 = new Message();
                    message2.what = cmdRSP;
                    message2.arg1 = saveFlags;
                    handler.sendMessage(message2);
                    break;
                default:
                    return;
            }
        }
    }

    public void queueNamedSweep(String name, double fStart,
                                double fStop, double pwr) {
        // cmdCode comes from AppConfig for the modulation name and is the first 4-byte value,
        // unscaled; pwr is scaled by 1000 like the frequencies, unlike queueSweep's raw int power.
        int cmdCode = AppConfig.getRateForModulation(name);
        int pVal = (int) (pwr * 1000);
        int sMHz = (int) (fStart * 1000);
        int eMHz = (int) (fStop * 1000);
        byte[] buf = new byte[27];
        int i = 0;
        buf[i++] = 0x7e;
        buf[i++] = 0x00;
        buf[i++] = 0x00;
        buf[i++] = 27;
        // Uses modulationCmd; otherwise the layout matches queueSweep: 27 bytes, 4 values,
        // checksum over bytes 0 to 22.
        buf[i++] = AppConfig.modulationCmd[0];
        buf[i++] = AppConfig.modulationCmd[1];
        buf[i++] = 4;
        buf[i++] = (byte) (cmdCode >> 24);
        buf[i++] = (byte) (cmdCode >> 16);
        buf[i++] = (byte) (cmdCode >> 8);
        buf[i++] = (byte) (cmdCode);
        buf[i++] = (byte) (sMHz >> 24);
        buf[i++] = (byte) (sMHz >> 16);
        buf[i++] = (byte) (sMHz >> 8);
        buf[i++] = (byte) (sMHz);
        buf[i++] = (byte) (eMHz >> 24);
        buf[i++] = (byte) (eMHz >> 16);
        buf[i++] = (byte) (eMHz >> 8);
        buf[i++] = (byte) (eMHz);
        buf[i++] = (byte) (pVal >> 24);
        buf[i++] = (byte) (pVal >> 16);
        buf[i++] = (byte) (pVal >> 8);
        buf[i++] = (byte) (pVal);
        byte[] chk = computeChecksum(new int[]{
                buf[0], buf[1], buf[2], buf[3], buf[4],
                buf[5], buf[6], buf[7], buf[8], buf[9],
                buf[10], buf[11], buf[12], buf[13],
                buf[14], buf[15], buf[16], buf[17],
                buf[18], buf[19], buf[20], buf[21],
                buf[22]
        });
        buf[i++] = chk[0];
        buf[i++] = chk[1];
        buf[i++] = 13;
        buf[i++] = 10;
        if (batchMode) {
            commandQueue.add(AppConfig.syncFrame);
            commandQueue.add(buf);
            String str = "命令列表长度" + commandQueue.size();
        } else {
            // Only direct mode records the name that case 60 of onResult reads; batch mode leaves
            // modulation unchanged.
            modulation = name;
            device.sendBytes(buf);
        }
        int[] intValues = new int[27];
        for (i = 0; i < buf.length; ++i) {
            intValues[i] = buf[i];
            if (intValues[i] < 0) {
                intValues[i] = 256 + intValues[i];
            }
        }
    }

    public void queueRangeAlt(double fStart, double fStop) {
        int sMHz = (int) (1000 * fStart);
        int eMHz = (int) (1000 * fStop);
        byte[] buf = new byte[19];
        int i = 0;
        buf[i++] = 0x7e;
        buf[i++] = 0x00;
        buf[i++] = 0x00;
        buf[i++] = 19;
        // Same 19-byte, two-value layout as queueRange, but with the sweepCmd command bytes.
        buf[i++] = AppConfig.sweepCmd[0];
        buf[i++] = AppConfig.sweepCmd[1];
        buf[i++] = 2;
        buf[i++] = (byte) (sMHz >> 24);
        buf[i++] = (byte) (sMHz >> 16);
        buf[i++] = (byte) (sMHz >> 8);
        buf[i++] = (byte) (sMHz);
        buf[i++] = (byte) (eMHz >> 24);
        buf[i++] = (byte) (eMHz >> 16);
        buf[i++] = (byte) (eMHz >> 8);
        buf[i++] = (byte) (eMHz);
        byte[] chk = computeChecksum(new int[]{
                buf[0], buf[1], buf[2], buf[3], buf[4],
                buf[5], buf[6], buf[7], buf[8], buf[9],
                buf[10], buf[11], buf[12], buf[13], buf[14]
        });
        buf[i++] = chk[0];
        buf[i++] = chk[1];
        buf[i++] = 13;
        buf[i++] = 10;
        if (batchMode) {
            commandQueue.add(AppConfig.syncFrame);
            commandQueue.add(buf);
            String str = "命令列表长度" + commandQueue.size();
        } else {
            device.sendBytes(buf);
        }
    }

    public void queueNamedSweepCal(String name, double fStart,
                                   double fStop, double pwr) {
        CalibratorLogic.findByFrequency(pwr);
        int cmdCode = AppConfig.getRateForModulation(name);
        int pVal = (int) (pwr * 1000);
        int sMHz = (int) (fStart * 1000);
        int eMHz = (int) (fStop * 1000);
        byte[] buf = new byte[27];
        int i = 0;
        buf[i++] = 0x7e;
        buf[i++] = 0x00;
        buf[i++] = 0x00;
        buf[i++] = 27;
        // Same layout as queueNamedSweep; only the command bytes differ, taken from
        // calibratedModulationCmd.
        buf[i++] = AppConfig.calibratedModulationCmd[0];
        buf[i++] = AppConfig.calibratedModulationCmd[1];
        buf[i++] = 4;
        buf[i++] = (byte) (cmdCode >> 24);
        buf[i++] = (byte) (cmdCode >> 16);
        buf[i++] = (byte) (cmdCode >> 8);
        buf[i++] = (byte) (cmdCode);
        buf[i++] = (byte) (sMHz >> 24);
        buf[i++] = (byte) (sMHz >> 16);
        buf[i++] = (byte) (sMHz >> 8);
        buf[i++] = (byte) (sMHz);
        buf[i++] = (byte) (eMHz >> 24);
        buf[i++] = (byte) (eMHz >> 16);
        buf[i++] = (byte) (eMHz >> 8);
        buf[i++] = (byte) (eMHz);
        buf[i++] = (byte) (pVal >> 24);
        buf[i++] = (byte) (pVal >> 16);
        buf[i++] = (byte) (pVal >> 8);
        buf[i++] = (byte) (pVal);
        byte[] chk = computeChecksum(new int[]{
                buf[0], buf[1], buf[2], buf[3], buf[4],
                buf[5], buf[6], buf[7], buf[8], buf[9],
                buf[10], buf[11], buf[12], buf[13],
                buf[14], buf[15], buf[16], buf[17],
                buf[18], buf[19], buf[20], buf[21],
                buf[22]
        });
        buf[i++] = chk[0];
        buf[i++] = chk[1];
        buf[i++] = 13;
        buf[i++] = 10;
        if (batchMode) {
            commandQueue.add(AppConfig.syncFrame);
            commandQueue.add(buf);
            String str = "命令列表长度" + commandQueue.size();
        } else {
            // As in queueNamedSweep, the name is stored only in direct mode, for case 60 of
            // onResult.
            modulation = name;
            device.sendBytes(buf);
        }
        int[] intValues = new int[27];
        for (i = 0; i < buf.length; ++i) {
            intValues[i] = buf[i];
            if (intValues[i] < 0) {
                intValues[i] = 256 + intValues[i];
            }
        }
    }

    /* ===== 5. 资源释放 ===== */

    // The module reports until it is stopped, and reports queued while a reading is written would
    // each send a stop, and each stop's 80 would start another channel; one stop per reading.
    private void stopOnce() {
        // stopSent stays true until the code-80 branch of onResult clears it, so reports arriving
        // in between send nothing.
        if (!stopSent) {
            stopSent = true;
            resetState();
        }
    }

    //复位状态
    public void resetState() {
        // The sync frame serves as the stop in direct mode; state 2 with sentCount 2 returns the
        // worker to its start condition, so a following two-entry batch is sent without another
        // sync.
        device.sendBytes(AppConfig.syncFrame);
        state = 2;
        sentCount = 2;
    }

    public void release() {
        synchronized ("LevelLogic") {
            if (device != null) {
                // Clearing running ends the worker loop; nulling device makes any pass still
                // running skip sending, and later reconnect() calls do nothing.
                running = false;
                device = null;
            }
        }
    }

    //重新连接
    public void reconnect() {
        // Does nothing when device is already null, e.g. after release().
        if (device != null) {
            device.release();
            device = null;
            try {
                // Blocks the calling thread for 3 s while device is null, so the worker skips its
                // passes until the new instance is assigned.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            device = FrameAnalyzer.getInstance(this);
        }
    }

    //设置保存标志
    public int setSaveFlags(int flags) {
        // Read by onResult in direct mode when writing cells and posted as arg1 with each code-80
        // message; the stored value is returned unchanged.
        saveFlags = flags;
        return saveFlags;
    }
}
