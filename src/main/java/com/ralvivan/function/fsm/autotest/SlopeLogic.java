/*
 * Builds a framed command carrying two integers per report record, sends it over a FrameAnalyzer
 * link, and reacts to the analyzer's results. With delegating on, onResult forwards every result
 * unchanged to the EventCallback dispatcher. With it off, the first command-10 result goes once to
 * ExcelWriter.writeRecords with the stored sequence. Every command-10 result is answered with the
 * stop frame, and command 80 with what 10 is posted to the Handler. The constructors fill
 * different fields, so connection, dispatcher, handler, database and needsInit are only as set as
 * the chosen constructor leaves them, and the send methods and onResult rely on those fields.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;
import android.os.Handler;

import com.ralvivan.function.fsm.analysis.FrameAnalyzer;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ExcelWriter;
import com.ralvivan.function.fsm.util.ResultCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class SlopeLogic extends BaseLogic implements ResultCallback {
    public FrameAnalyzer connection;
    /**
     * 抽象成接口，利用分发器任意分发数据到指定的Activity
     */
    public EventCallback dispatcher;
    private final String logTag = "SlopeLogic";

    /**
     * Passed as the last argument to ExcelWriter.writeRecords when the first command-10 result is
     * handled, so setSequence must run before that result arrives.
     */
    private int sequence;

    /**
     * When true, onResult needs dispatcher set; when false, it handles commands 10 and 80 itself
     * and needs handler for command 80.
     */
    private boolean delegating = true;// 默认采用分发器

    /**
     * 是否需要进行初始化
     */
    public boolean needsInit;
    public Handler handler;

    /**
     * Leaves connection, dispatcher and handler null and needsInit false, so connection must be
     * assigned through the public field before any send method is used.
     */
    public SlopeLogic(Context ctx) {
        delegating = true;
        database = FieldStrengthDbHelper.getInstance(ctx);
    }

    /**
     * The only constructor that sets both a connection and a dispatcher, which the default
     * delegating mode needs.
     */
    public SlopeLogic(Context ctx, EventCallback dispatcher) {
        delegating = true;
        this.connection = FrameAnalyzer.getInstance(this);
        database = FieldStrengthDbHelper.getInstance(ctx);
        this.dispatcher = dispatcher;
    }

    public SlopeLogic(boolean delegating, Handler handler) {
        // Overwritten by the parameter below; this constructor assigns no database, and setting
        // needsInit lets the first command-10 result be written.
        this.delegating = true;
        this.handler = handler;
        this.connection = FrameAnalyzer.getInstance(this);
        this.delegating = delegating;
        this.needsInit = true;
    }

    public double roundedDifference(double value1, double value2) {
        // Returns value2 minus value1 rounded to two decimals by formatting and reparsing: value1
        // 1.0 and value2 3.456 give 2.456, formatted as "2.46", returned as 2.46.
        DecimalFormat df = new DecimalFormat("#.00");
        // 实例化一个DecimalFormatSymbols对象
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // 设置小数点的表示为“.”
        symbols.setDecimalSeparator('.');
        // 使用新的DecimalFormatSymbols对象对df进行设置
        df.setDecimalFormatSymbols(symbols);
        // The fixed '.' separator keeps the text readable by Double.parseDouble in comma-decimal
        // locales; a result below one formats without a leading zero, such as ".27", which still
        // parses.
        return Double.parseDouble(df.format(value2 - value1));
    }

    @Override
    public void onResult(int cmd, int what, int error, Object arg) {
        // The lock is an interned string literal, so all SlopeLogic instances share it, and result
        // handling is serialized against releaseConnection.
        synchronized (logTag) {
            if (delegating) {// 采用分发器
                dispatcher.onEvent(cmd, what, error, arg);
            } else {// 非分发器形式
                switch (cmd) {
                    case 10:
                        // 只在第一次收到结果时写出
                        if (needsInit) {
                            needsInit = false; // just init once
                            // The raw cast expects the command-10 payload to be an ArrayList; any
                            // other type throws ClassCastException here.
                            ArrayList records = (ArrayList) arg;
                            // These statics are stored before the write, so other code reading
                            // AppConfig sees 1 and 3 after this result.
                            AppConfig.lastIndex = 1;
                            AppConfig.lastCount = 3;
                            ExcelWriter.writeRecords(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, records,
                                    10, sequence);
                        }
                        // Sent for every command-10 result, including later ones that skip the
                        // write.
                        sendStop();
                        break;

                    case 80:
                        // Only what 10 is posted, as an empty message whose what is 10; other
                        // command-80 values and other commands are ignored in this mode.
                        if (what == 10) {
                            handler.sendEmptyMessage(what);
                        }
                        break;
                }
            }
        }
    }

    public void sendSamples(List<ReportRecord> records) {
        // A "moni" record gives 2000 and its mean times 1000, any other gives 1000 and its peak
        // times 1000, truncated toward zero; a mean of 1.5 yields 1500.
        int recordQty = records.size();// need to recompute the frame length
        int freqA[] = new int[recordQty];
        int freqV[] = new int[recordQty];
        for (int i = 0; i < recordQty; i++) {
            if (records.get(i).getDataType().equals("moni")) {
                freqA[i] = 2000;
                freqV[i] = (int) (records.get(i).getMean() * 1000);
            } else {
                freqA[i] = 1000;
                freqV[i] = (int) (records.get(i).getPeak() * 1000);
            }
        }
        // Seven header bytes, 8 per record, then 2 CRC bytes and CR LF; four records give 43
        // bytes.
        int frameLength = 4 * recordQty * 2 + 11;// each has two ints
        byte[] frame = new byte[frameLength];
        // Header: start byte 126, two zero bytes, the total length, the two bytes of
        // AppConfig.slopeCmd, then the count of ints that follow.
        frame[0] = 126;
        frame[1] = 0;
        frame[2] = 0;
        // Only the low 8 bits of the length are kept; twelve records give 107.
        frame[3] = (byte) frameLength;

        frame[4] = AppConfig.slopeCmd[0];
        frame[5] = AppConfig.slopeCmd[1];
        frame[6] = (byte) (2 * recordQty);
        // Each integer needs 4 bytes, written big-endian.
        switch (recordQty) {
            case 12:
                frame[87] = (byte) (freqA[10] >> 24);
                frame[88] = (byte) (freqA[10] >> 16);
                frame[89] = (byte) (freqA[10] >> 8);
                frame[90] = (byte) freqA[10];
                frame[91] = (byte) (freqV[10] >> 24);
                frame[92] = (byte) (freqV[10] >> 16);
                frame[93] = (byte) (freqV[10] >> 8);
                frame[94] = (byte) freqV[10];
                frame[95] = (byte) (freqA[11] >> 24);
                frame[96] = (byte) (freqA[11] >> 16);
                frame[97] = (byte) (freqA[11] >> 8);
                frame[98] = (byte) freqA[11];
                frame[99] = (byte) (freqV[11] >> 24);
                frame[100] = (byte) (freqV[11] >> 16);
                frame[101] = (byte) (freqV[11] >> 8);
                frame[102] = (byte) freqV[11];
            // Arriving from case 12, record 10 is written again with the same bytes.
            case 11:
                frame[79] = (byte) (freqA[9] >> 24);
                frame[80] = (byte) (freqA[9] >> 16);
                frame[81] = (byte) (freqA[9] >> 8);
                frame[82] = (byte) freqA[9];
                frame[83] = (byte) (freqV[9] >> 24);
                frame[84] = (byte) (freqV[9] >> 16);
                frame[85] = (byte) (freqV[9] >> 8);
                frame[86] = (byte) freqV[9];
                frame[87] = (byte) (freqA[10] >> 24);
                frame[88] = (byte) (freqA[10] >> 16);
                frame[89] = (byte) (freqA[10] >> 8);
                frame[90] = (byte) freqA[10];
                frame[91] = (byte) (freqV[10] >> 24);
                frame[92] = (byte) (freqV[10] >> 16);
                frame[93] = (byte) (freqV[10] >> 8);
                frame[94] = (byte) freqV[10];

            case 10:
                frame[71] = (byte) (freqA[8] >> 24);
                frame[72] = (byte) (freqA[8] >> 16);
                frame[73] = (byte) (freqA[8] >> 8);
                frame[74] = (byte) freqA[8];
                frame[75] = (byte) (freqV[8] >> 24);
                frame[76] = (byte) (freqV[8] >> 16);
                frame[77] = (byte) (freqV[8] >> 8);
                frame[78] = (byte) freqV[8];
                frame[79] = (byte) (freqA[9] >> 24);
                frame[80] = (byte) (freqA[9] >> 16);
                frame[81] = (byte) (freqA[9] >> 8);
                frame[82] = (byte) freqA[9];
                frame[83] = (byte) (freqV[9] >> 24);
                frame[84] = (byte) (freqV[9] >> 16);
                frame[85] = (byte) (freqV[9] >> 8);
                frame[86] = (byte) freqV[9];

            case 9:
                frame[63] = (byte) (freqA[7] >> 24);
                frame[64] = (byte) (freqA[7] >> 16);
                frame[65] = (byte) (freqA[7] >> 8);
                frame[66] = (byte) freqA[7];
                frame[67] = (byte) (freqV[7] >> 24);
                frame[68] = (byte) (freqV[7] >> 16);
                frame[69] = (byte) (freqV[7] >> 8);
                frame[70] = (byte) freqV[7];
                frame[71] = (byte) (freqA[8] >> 24);
                frame[72] = (byte) (freqA[8] >> 16);
                frame[73] = (byte) (freqA[8] >> 8);
                frame[74] = (byte) freqA[8];
                frame[75] = (byte) (freqV[8] >> 24);
                frame[76] = (byte) (freqV[8] >> 16);
                frame[77] = (byte) (freqV[8] >> 8);
                frame[78] = (byte) freqV[8];
            case 8:
                frame[55] = (byte) (freqA[6] >> 24);
                frame[56] = (byte) (freqA[6] >> 16);
                frame[57] = (byte) (freqA[6] >> 8);
                frame[58] = (byte) freqA[6];
                frame[59] = (byte) (freqV[6] >> 24);
                frame[60] = (byte) (freqV[6] >> 16);
                frame[61] = (byte) (freqV[6] >> 8);
                frame[62] = (byte) freqV[6];
                frame[63] = (byte) (freqA[7] >> 24);
                frame[64] = (byte) (freqA[7] >> 16);
                frame[65] = (byte) (freqA[7] >> 8);
                frame[66] = (byte) freqA[7];
                frame[67] = (byte) (freqV[7] >> 24);
                frame[68] = (byte) (freqV[7] >> 16);
                frame[69] = (byte) (freqV[7] >> 8);
                frame[70] = (byte) freqV[7];

            case 7:
                frame[47] = (byte) (freqA[5] >> 24);
                frame[48] = (byte) (freqA[5] >> 16);
                frame[49] = (byte) (freqA[5] >> 8);
                frame[50] = (byte) freqA[5];
                frame[51] = (byte) (freqV[5] >> 24);
                frame[52] = (byte) (freqV[5] >> 16);
                frame[53] = (byte) (freqV[5] >> 8);
                frame[54] = (byte) freqV[5];
                frame[55] = (byte) (freqA[6] >> 24);
                frame[56] = (byte) (freqA[6] >> 16);
                frame[57] = (byte) (freqA[6] >> 8);
                frame[58] = (byte) freqA[6];
                frame[59] = (byte) (freqV[6] >> 24);
                frame[60] = (byte) (freqV[6] >> 16);
                frame[61] = (byte) (freqV[6] >> 8);
                frame[62] = (byte) freqV[6];

            case 6:
                frame[39] = (byte) (freqA[4] >> 24);
                frame[40] = (byte) (freqA[4] >> 16);
                frame[41] = (byte) (freqA[4] >> 8);
                frame[42] = (byte) freqA[4];
                frame[43] = (byte) (freqV[4] >> 24);
                frame[44] = (byte) (freqV[4] >> 16);
                frame[45] = (byte) (freqV[4] >> 8);
                frame[46] = (byte) freqV[4];
                frame[47] = (byte) (freqA[5] >> 24);
                frame[48] = (byte) (freqA[5] >> 16);
                frame[49] = (byte) (freqA[5] >> 8);
                frame[50] = (byte) freqA[5];
                frame[51] = (byte) (freqV[5] >> 24);
                frame[52] = (byte) (freqV[5] >> 16);
                frame[53] = (byte) (freqV[5] >> 8);
                frame[54] = (byte) freqV[5];
            case 5:
                frame[31] = (byte) (freqA[3] >> 24);
                frame[32] = (byte) (freqA[3] >> 16);
                frame[33] = (byte) (freqA[3] >> 8);
                frame[34] = (byte) freqA[3];
                frame[35] = (byte) (freqV[3] >> 24);
                frame[36] = (byte) (freqV[3] >> 16);
                frame[37] = (byte) (freqV[3] >> 8);
                frame[38] = (byte) freqV[3];
                frame[39] = (byte) (freqA[4] >> 24);
                frame[40] = (byte) (freqA[4] >> 16);
                frame[41] = (byte) (freqA[4] >> 8);
                frame[42] = (byte) freqA[4];
                frame[43] = (byte) (freqV[4] >> 24);
                frame[44] = (byte) (freqV[4] >> 16);
                frame[45] = (byte) (freqV[4] >> 8);
                frame[46] = (byte) freqV[4];
            // Records 0 to 3 are written only here, so every count from 4 to 12 ends in this
            // block.
            case 4:
                frame[7] = (byte) (freqA[0] >> 24);
                frame[8] = (byte) (freqA[0] >> 16);
                frame[9] = (byte) (freqA[0] >> 8);
                frame[10] = (byte) freqA[0];
                frame[11] = (byte) (freqV[0] >> 24);
                frame[12] = (byte) (freqV[0] >> 16);
                frame[13] = (byte) (freqV[0] >> 8);
                frame[14] = (byte) freqV[0];
                frame[15] = (byte) (freqA[1] >> 24);
                frame[16] = (byte) (freqA[1] >> 16);
                frame[17] = (byte) (freqA[1] >> 8);
                frame[18] = (byte) freqA[1];
                frame[19] = (byte) (freqV[1] >> 24);
                frame[20] = (byte) (freqV[1] >> 16);
                frame[21] = (byte) (freqV[1] >> 8);
                frame[22] = (byte) freqV[1];

                frame[23] = (byte) (freqA[2] >> 24);
                frame[24] = (byte) (freqA[2] >> 16);
                frame[25] = (byte) (freqA[2] >> 8);
                frame[26] = (byte) freqA[2];
                frame[27] = (byte) (freqV[2] >> 24);
                frame[28] = (byte) (freqV[2] >> 16);
                frame[29] = (byte) (freqV[2] >> 8);
                frame[30] = (byte) freqV[2];

                frame[31] = (byte) (freqA[3] >> 24);
                frame[32] = (byte) (freqA[3] >> 16);
                frame[33] = (byte) (freqA[3] >> 8);
                frame[34] = (byte) freqA[3];
                frame[35] = (byte) (freqV[3] >> 24);
                frame[36] = (byte) (freqV[3] >> 16);
                frame[37] = (byte) (freqV[3] >> 8);
                frame[38] = (byte) freqV[3];
                break;

        }
        // The checksum covers every byte before the CRC: 7 plus 8 per record, 39 bytes for four
        // records.
        int[] source = new int[7 + 4 * 2 * recordQty];
        for (int i = 0; i < source.length; i++) {
            // Bytes are sign-extended, so values of 128 and above reach computeChecksum as
            // negative ints.
            source[i] = frame[i];
        }
        byte[] crc16Result = computeChecksum(source);
        // Add CRC values.
        frame[frameLength - 4] = crc16Result[0];
        frame[frameLength - 3] = crc16Result[1];

        // Add carriage return and newline.
        frame[frameLength - 2] = 13;
        frame[frameLength - 1] = 10;

        int[] newFrame = new int[frameLength];
        for (int i = 0; i < frame.length; i++) {
            newFrame[i] = frame[i];
            if (newFrame[i] < 0) {
                newFrame[i] &= 0xFF;
            }
        }
        try {
            // Blocks the caller for one second before sending; an interrupt is only printed and
            // the frame is still sent.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Requires connection to be set; the context-only constructor and releaseConnection leave
        // it null.
        connection.sendBytes(frame);
    }

    public void sendStop() {
        connection.sendBytes(AppConfig.syncFrame);
    }

    public void releaseConnection() {
        synchronized (logTag) {
            // Only drops this object's reference under the result lock; unlike reconnect, release
            // is not called on the analyzer.
            if (connection != null) {
                connection = null;
            }
        }
    }

    public void reconnect() {
        // Does nothing when connection is null; otherwise it releases, blocks three seconds, and
        // obtains a fresh analyzer even if the sleep was interrupted.
        if (connection != null) {
            connection.release();
            connection = null;

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connection = FrameAnalyzer.getInstance(this);
        }
    }

    public int setSequence(int ints) {
        // Returns the value just stored.
        this.sequence = ints;
        return sequence;
    }
}
