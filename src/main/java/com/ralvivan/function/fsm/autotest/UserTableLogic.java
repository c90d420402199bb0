/*
 * Builds and sends two kinds of table frames over a FrameAnalyzer link from MeasureResult items.
 * createTable carries four header ints and takes its command bytes from the probe string, while
 * sendUserTable carries two header ints under AppConfig.userTableCmd. Both parse the labels from
 * the inherited buildChannelLabels as ints and lay out the frame as start byte, two zero bytes,
 * length, command, int count, big-endian ints, a two-byte CRC over every earlier byte, then CR LF.
 * Analyzer results reach the dispatcher only while enabled is true.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;

import com.ralvivan.function.fsm.analysis.FrameAnalyzer;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.model.MeasureResult;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class UserTableLogic extends BaseLogic implements ResultCallback {
    public FrameAnalyzer connection;
    /**
     * 抽象成接口，利用分发器任意分发数据到指定的Activity
     */
    public EventCallback dispatcher;
    /**
     * When false, onResult discards every result instead of forwarding it.
     */
    private boolean enabled = true;
    private final String logTag = "UserTableCreateLogic";


    public UserTableLogic(Context ctx, EventCallback dispatcher) {
        enabled = true;
        this.connection = FrameAnalyzer.getInstance(this);
        database = FieldStrengthDbHelper.getInstance(ctx);
        this.dispatcher = dispatcher;
    }

    /**
     * 设置一个参数禁用事件统一处理，等待手动处理
     *
     * @param enabled 是否交给分发器处理
     */
    public UserTableLogic(boolean enabled) {
        // Sets neither dispatcher nor database; with true passed, dispatcher must be assigned
        // through the public field before results arrive.
        this.enabled = true;
        this.connection = FrameAnalyzer.getInstance(this);
        this.enabled = enabled;
    }

    public void createTable(int power, double zaiTicketFreq, String ticketExtinguished, List<MeasureResult> items,
                            String probe) {
        // Values go out in thousandths, so a digit count of 3 becomes 3000 and a base frequency of
        // 474.5 becomes 474500.
        int neededValues = AppConfig.getDigitCount(power) * 1000;
        int dataRate = AppConfig.getRateForModulation(ticketExtinguished);
        int baseline = (int) (zaiTicketFreq * 1000);
        List<String> timeSlots = new ArrayList<String>();
        try {
            // Any exception from label building returns without sending; a non-numeric label in
            // the loop below is not caught and propagates.
            timeSlots = buildChannelLabels(power, items, probe);
        } catch (Exception e) {
            return;
        }

        int[] validValues = new int[timeSlots.size()];
        for (int i = 0; i < validValues.length; i++) {
            validValues[i] = Integer.parseInt(timeSlots.get(i));
        }

        int number = 0;
        // Six labels give 51 bytes: header ints at 7 to 22, labels at 23 to 46, CRC at 47 and 48,
        // CR LF at 49 and 50.
        int frameLength = 4 * validValues.length + 27;
        byte[] frame = new byte[frameLength];

        frame[0] = 126; // frame begin
        frame[1] = 0;
        frame[2] = 0;
        frame[3] = (byte) frameLength;

        // Integer division sets the count: six labels give 3000 for "shuzi" and 1000 for "shumo";
        // any other probe leaves number and both command bytes at 0.
        if (probe.equals("shuzi")) {
            number = timeSlots.size() / 2;
            number = number * 1000;
            frame[4] = AppConfig.digitalTableCmd[0];
            frame[5] = AppConfig.digitalTableCmd[1];
        } else if (probe.equals("shumo")) {
            number = timeSlots.size() / 4;
            number = number * 1000;
            frame[4] = AppConfig.mixedTableCmd[0];
            frame[5] = AppConfig.mixedTableCmd[1];
        }
        // Four header ints plus one per label.
        frame[6] = (byte) (4 + validValues.length);
        frame[7] = (byte) (dataRate >> 24);
        frame[8] = (byte) (dataRate >> 16);
        frame[9] = (byte) (dataRate >> 8);
        frame[10] = (byte) (dataRate);
        frame[11] = (byte) (neededValues >> 24);
        frame[12] = (byte) (neededValues >> 16);
        frame[13] = (byte) (neededValues >> 8);
        frame[14] = (byte) (neededValues);
        frame[15] = (byte) (baseline >> 24);
        frame[16] = (byte) (baseline >> 16);
        frame[17] = (byte) (baseline >> 8);
        frame[18] = (byte) baseline;
        frame[19] = (byte) (number >> 24);
        frame[20] = (byte) (number >> 16);
        frame[21] = (byte) (number >> 8);
        frame[22] = (byte) (number);

        // i steps 4 bytes and stops before the CRC slot, giving exactly one pass per label.
        for (int i = 23, j = 0; i < frame.length - 4; i += 4, j++) {
            frame[i] = (byte) (validValues[j] >> 24);
            frame[i + 1] = (byte) (validValues[j] >> 16);
            frame[i + 2] = (byte) (validValues[j] >> 8);
            frame[i + 3] = (byte) (validValues[j]);
        }
        // Every byte before the CRC, sign-extended into ints.
        int[] source = new int[27 + 4 * validValues.length - 4];
        for (int i = 0; i < source.length; i++) {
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
                newFrame[i] &= 0xff;
            }
        }
        connection.sendBytes(frame);
    }

    @Override
    public void onResult(int cmd, int what, int error, Object arg) {
        synchronized (logTag) {
            if (enabled) {// 是否交给分发器？
                dispatcher.onEvent(cmd, what, error, arg);
            }
        }
    }

    public void sendUserTable(int power, List<MeasureResult> results, String ticketExtinguished) {
        int neededValues = AppConfig.getDigitCount(power) * 1000;
        List<String> timeSlots = new ArrayList<String>();
        // ticketExtinguished is passed where createTable passes probe, and exceptions here
        // propagate to the caller instead of skipping the send.
        timeSlots = buildChannelLabels(power, results, ticketExtinguished);
        // Half the label count times 1000; four labels give 2000.
        int groupNum = timeSlots.size() / 2;
        groupNum = groupNum * 1000;

        int[] validValues = new int[timeSlots.size()];
        for (int i = 0; i < validValues.length; i++) {
            validValues[i] = Integer.parseInt(timeSlots.get(i));

        }

        // Four labels give 35 bytes: header ints at 7 to 14, labels at 15 to 30, CRC at 31 and 32,
        // CR LF at 33 and 34.
        int frameLength = 4 * validValues.length + 19;
        byte[] frame = new byte[frameLength];

        frame[0] = 126; // frame begin
        frame[1] = 0;
        frame[2] = 0;
        frame[3] = (byte) frameLength;
        frame[4] = AppConfig.userTableCmd[0];
        frame[5] = AppConfig.userTableCmd[1];
        frame[6] = (byte) (2 + validValues.length);
        frame[7] = (byte) (neededValues >> 24);
        frame[8] = (byte) (neededValues >> 16);
        frame[9] = (byte) (neededValues >> 8);
        frame[10] = (byte) (neededValues);
        frame[11] = (byte) (groupNum >> 24);
        frame[12] = (byte) (groupNum >> 16);
        frame[13] = (byte) (groupNum >> 8);
        frame[14] = (byte) groupNum;

        for (int i = 15, j = 0; i < frame.length - 4; i += 4, j++) {
            frame[i] = (byte) (validValues[j] >> 24);
            frame[i + 1] = (byte) (validValues[j] >> 16);
            frame[i + 2] = (byte) (validValues[j] >> 8);
            frame[i + 3] = (byte) (validValues[j]);
        }
        int[] source = new int[19 + 4 * validValues.length - 4];
        for (int i = 0; i < source.length; i++) {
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
        connection.sendBytes(frame);
    }

    public void sendStop() {
        connection.sendBytes(AppConfig.syncFrame);
    }

    public void releaseConnection() {
        // Only clears the reference under the result lock; release is not called on the analyzer.
        synchronized (logTag) {
            if (connection != null) {
                connection = null;
            }
        }
    }
}
