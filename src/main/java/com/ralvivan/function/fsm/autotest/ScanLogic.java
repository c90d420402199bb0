/*
 * Builds a scan command frame from a frequency range and a list of channel values and sends it
 * through the shared FrameAnalyzer. In listener mode every result is forwarded. In Handler mode,
 * records for res 40 build up in results. They are written with ExcelWriter either when the 4444
 * end marker arrives or on res 80 for function 40, and each write is followed by message 40 to the
 * handler. stop marks the scan stopped and sends the sync frame.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;
import android.os.Handler;

import com.ralvivan.function.fsm.analysis.FrameAnalyzer;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.model.MeasureResult;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ExcelWriter;
import com.ralvivan.function.fsm.util.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 扫描命令下发
 */
public class ScanLogic extends BaseLogic implements ResultCallback {
    private boolean delegating = true;

    private final String tag = "ScanLogic";
    public FrameAnalyzer port;
    public EventCallback listener;
    /**
     * Set by stop and cleared whenever a new scan command is built.
     */
    public boolean stopped;
    public Handler handler;
    public ArrayList<Map<String, Object>> results;

    public ScanLogic(Context context, EventCallback listener) {
        port = FrameAnalyzer.getInstance(this);
        delegating = true;
        database = FieldStrengthDbHelper.getInstance(context);
        this.listener = listener;
        stopped = false;
    }

    public ScanLogic(boolean fromUI, Handler handler) {
        port = FrameAnalyzer.getInstance(this);
        delegating = false;
        this.handler = handler;
        results = new ArrayList<>();
        stopped = false;
    }

    /**
     * 下发扫描命令
     */
    public void sendScanCommand(int position, double start, double end, List<MeasureResult> cs) {
        int startFreq = (int) (start * 1000);
        int endFreq = (int) (end * 1000);
        List<String> channels = new ArrayList<>();
        // Each label must parse as an int, or parseInt throws NumberFormatException.
        channels = buildChannelLabels(position, cs, "moni");
        // Half the label count times 1000, using integer division: 6 labels give 3000, 5 labels
        // give 2000.
        int points = channels.size() / 2 * 1000;
        int[] channelVal = new int[channels.size()];
        for (int i = 0; i < channelVal.length; i++) {
            channelVal[i] = Integer.parseInt(channels.get(i));
        }

        //cmdLength = 23 + len*4
        int len = 23 + 4 * channelVal.length;
        // The base 23 bytes are seven header bytes, three four-byte fields and four trailer bytes;
        // each channel adds four more, so two channels give 31.
        byte[] cmd = new byte[len];
        cmd[0] = (byte) 0x7E;
        cmd[1] = (byte) 0x00;
        cmd[2] = (byte) 0x00;
        // One byte, so only the low eight bits of len are sent.
        cmd[3] = (byte) len;

        cmd[4] = AppConfig.cmdBytesW[0];
        cmd[5] = AppConfig.cmdBytesW[1];
        // Field count: start, end and points, plus one per channel.
        cmd[6] = (byte) (channelVal.length + 3);

        cmd[7] = (byte) (startFreq >> 24);
        cmd[8] = (byte) (startFreq >> 16);
        cmd[9] = (byte) (startFreq >> 8);
        cmd[10] = (byte) startFreq;
        cmd[11] = (byte) (endFreq >> 24);
        cmd[12] = (byte) (endFreq >> 16);
        cmd[13] = (byte) (endFreq >> 8);
        cmd[14] = (byte) endFreq;
        cmd[15] = (byte) (points >> 24);
        cmd[16] = (byte) (points >> 16);
        cmd[17] = (byte) (points >> 8);
        cmd[18] = (byte) points;
        // i advances by 4, so i / 4 is the channel number; the loop ends at the checksum position,
        // so with two channels it fills bytes 19 to 26 and stops at 27.
        int index = 19;
        for (int i = 0; index < len - 4; i += 4) {
            cmd[index] = (byte) (channelVal[i / 4] >> 24);
            cmd[index + 1] = (byte) (channelVal[i / 4] >> 16);
            cmd[index + 2] = (byte) (channelVal[i / 4] >> 8);
            cmd[index + 3] = (byte) channelVal[i / 4];
            index += 4;
        }
        // The checksum covers every byte before it.
        int[] subContent = new int[cmd.length - 4];
        for (int i = 0; i < subContent.length; i++) {
            subContent[i] = cmd[i];
        }
        byte[] sum = computeChecksum(subContent);
        cmd[len - 4] = sum[0];
        cmd[len - 3] = sum[1];
        cmd[len - 2] = (byte) 0x0D;
        cmd[len - 1] = (byte) 0x0A;

        stopped = false;

        // One-second delay on the calling thread before sending.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        port.sendBytes(cmd);
    }

    @Override
    public void onResult(int res, int funcType, int resId, Object obj) {
        synchronized (tag) {
            if (delegating) {
                this.listener.onEvent(res, funcType, resId, obj);
                return;
            }
            switch (res) {
                case 40:
                    switch (resId) {
                        case 0:
                            // Records are appended with no end check, so data that arrives after
                            // 4444 still lands in results.
                            ArrayList<Map<String, Object>> records = new ArrayList<>();
                            records = (ArrayList<Map<String, Object>>) obj;
                            results.addAll(records);

                            break;

                        case 4444:
                            // Writes with index 1 and count 3 through AppConfig and posts res,
                            // which is 40 here.
                            AppConfig.lastCount = 3;
                            AppConfig.lastIndex = 1;

                            ExcelWriter.writeRecords(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, results, 40, 0);
                            handler.sendEmptyMessage(res);
                            break;
                    }
                    break;

                case 80:
                    // Does the same write and message as the 4444 case, triggered by res 80 for
                    // function 40.
                    if (funcType == 40) {
                        AppConfig.lastCount = 3;
                        AppConfig.lastIndex = 1;
                        ExcelWriter.writeRecords(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, results, 40, 0);
                        this.handler.sendEmptyMessage(40);
                    }
                    break;

            }
        }
    }

    public void stop() {
        stopped = true;
        port.sendBytes(AppConfig.syncFrame);
    }

    public void releasePort() {
        synchronized (tag) {
            if (port != null) {
                port = null;
            }
        }
    }

    /**
     * Releases the port, waits three seconds and obtains it again; does nothing when releasePort
     * has already cleared it.
     */
    public void restartPort() {
        if (port != null) {
            port.release();
            port = null;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            port = FrameAnalyzer.getInstance(this);
        }
    }
}
