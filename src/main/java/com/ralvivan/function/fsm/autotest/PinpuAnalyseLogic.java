/*
 * Builds a spectrum-analysis command frame, sends it through the shared FrameAnalyzer and handles
 * the results it calls back with. The first constructor forwards every result to an EventCallback.
 * The second collects result records in memory and sends the sync frame when the end marker
 * arrives. On the later res 80 it writes the records with ExcelWriter and signals the Handler.
 * stop and sendAnalyseCommand use port directly, so they must run while it is set.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;
import android.os.Handler;

import com.ralvivan.function.fsm.analysis.FrameAnalyzer;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ExcelWriter;
import com.ralvivan.function.fsm.util.ResultCallback;

import java.util.ArrayList;
import java.util.Map;

/**
*功能说明：频谱分析命令下发
*/
public class PinpuAnalyseLogic extends BaseLogic implements ResultCallback {

    /**
     * True forwards every result to listener; false handles results here with handler and results,
     * which only the second constructor sets.
     */
    private boolean delegating = true;
    private final String tag = "PinpuAnalyseLogic";
    public FrameAnalyzer port;
    public EventCallback listener;
    public Handler handler;
    public ArrayList<Map<String, Object>> results;
    /**
     * Cleared by the 4444 end marker, so records that arrive after it are dropped.
     */
    public boolean collecting;

    public PinpuAnalyseLogic(Context context, EventCallback listener) {
        delegating = true;
        port = FrameAnalyzer.getInstance(this);
        database = FieldStrengthDbHelper.getInstance(context);
        this.listener = listener;
    }

    public PinpuAnalyseLogic(boolean fromUI, Handler handler) {
        port = FrameAnalyzer.getInstance(this);
        delegating = false;
        this.handler = handler;
        results = new ArrayList<>();
        collecting = true;
    }

    /**
     * 下发频谱分析命令
     */
    public void sendAnalyseCommand(double startFreq, double endFreq, int numPoints, int rbw, int vbw) {
        // Scaled to thousandths and truncated, so 87.5 becomes 87500; points, rbw and vbw are
        // scaled by 1000 too, so rbw 30 becomes 30000 and is sent as 00 00 75 30.
        int startF  = (int) (startFreq * 1000);
        int endF = (int) (endFreq * 1000);
        int points = numPoints * 1000;
        int rbws = rbw * 1000;
        int vbws = vbw * 1000;
        byte[] cmd = new byte[31];

        // Frame layout: 0x7E, two zero bytes, total length 31, a two-byte command code, the count
        // of four-byte fields (5), the fields big-endian, a two-byte checksum, then CR LF.
        cmd[0] = (byte) 0x7E;
        cmd[1] = (byte) 0x00;
        cmd[2] = (byte) 0x00;
        cmd[3] = (byte) cmd.length;

        cmd[4] = AppConfig.cmdBytesU[0];
        cmd[5] = AppConfig.cmdBytesU[1];
        cmd[6] = (byte) 0x05;

        cmd[7] = (byte) (startF >> 24);
        cmd[8] = (byte) (startF >> 16);
        cmd[9] = (byte) (startF >> 8);
        cmd[10] = (byte) startF;
        cmd[11] = (byte) (endF >> 24);
        cmd[12] = (byte) (endF >> 16);
        cmd[13] = (byte) (endF >> 8);
        cmd[14] = (byte) endF;
        cmd[15] = (byte) (points >> 24);
        cmd[16] = (byte) (points >> 16);
        cmd[17] = (byte) (points >> 8);
        cmd[18] = (byte) points;
        cmd[19] = (byte) (rbws >> 24);
        cmd[20] = (byte) (rbws >> 16);
        cmd[21] = (byte) (rbws >> 8);
        cmd[22] = (byte) rbws;
        cmd[23] = (byte) (vbws >> 24);
        cmd[24] = (byte) (vbws >> 16);
        cmd[25] = (byte) (vbws >> 8);
        cmd[26] = (byte) vbws;

        // The checksum covers the first 27 bytes, everything before its own two; each byte is
        // copied into the int array with sign extension.
        int[] subContent = new int[cmd.length - 4];
        for (int i = 0; i < subContent.length; i++) {
            subContent[i] = cmd[i];
        }
        byte[] sum = computeChecksum(subContent);
        cmd[27] = sum[0];
        cmd[28] = sum[1];
        cmd[29] = (byte) 0x0D;
        cmd[30] = (byte) 0x0A;

        // Blocks the calling thread for one second before each send.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        port.sendBytes(cmd);
    }

    @Override
    public void onResult(int res, int funcType, int resId, Object obj) {
        // Locks on the tag string, as releasePort does, so the port reference is not cleared while
        // stop() uses it here.
        synchronized (tag) {
            if (delegating) {
                this.listener.onEvent(res, funcType, resId, obj);
                return;
            }
            switch (res) {
                case 50:
                    switch (resId) {
                        case 0:
                            if (collecting) {
                                ArrayList<Map<String, Object>> records = new ArrayList<>();
                                // For resId 0, obj is expected to be a list of record maps.
                                records = (ArrayList<Map<String, Object>>) obj;
                                results.addAll(records);
                            }

                            break;

                        // End marker: stop collecting and send the sync frame.
                        case 4444:
                            collecting = false;
                            stop();
                            break;
                    }
                    break;

                case 80:
                    // Writes the collected records with index 0 and count 3, stored in AppConfig,
                    // then posts funcType (50) to the handler.
                    if (funcType == 50) {
                        AppConfig.lastIndex = 0;
                        AppConfig.lastCount = 3;
                        ExcelWriter.writeRecords(AppConfig.lastSelection, AppConfig.lastIndex, AppConfig.lastCount, results, 50, 0);
                        handler.sendEmptyMessage(funcType);
                        return;
                    }
                    break;
            }
          }
    }

    public void stop() {
        port.sendBytes(AppConfig.syncFrame);
    }

    /**
     * Drops only this reference without calling release on it. restartPort calls release, waits
     * three seconds and fetches a new instance, and it does nothing once port is null.
     */
    public void releasePort(){
        synchronized (tag){
            if(port!=null){
            port = null;
            }
        }
    }
    public void restartPort(){
        if(port!=null){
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
