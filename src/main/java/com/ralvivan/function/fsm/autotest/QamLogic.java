/*
 * Encodes a QAM modulation setup into one command frame and sends it through the shared
 * FrameAnalyzer, forwarding results to listener while enabled. Neither constructor sets listener,
 * so it must be assigned before an enabled instance receives results.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;

import com.ralvivan.function.fsm.analysis.FrameAnalyzer;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ResultCallback;

public class QamLogic extends BaseLogic implements ResultCallback {
    public FrameAnalyzer port;
    private final String tag = "QamLogic";
    private boolean enabled = true;
    public EventCallback listener;

    public QamLogic(Context context) {
        enabled = true;
        port = FrameAnalyzer.getInstance(this);
        database = FieldStrengthDbHelper.getInstance(context);
    }

    public QamLogic(boolean enable) {
        port = FrameAnalyzer.getInstance(this);
        enabled = enable;
    }

    public void receiveBytes(byte[] buffer) {

    }


    /**
     * 组装QAM参数设置命令
     * @param mod 模式
     * @param freq 频率
     * @param ratio 波特率
     * @param level 信号强度
     */
    public void sendQamConfig(String mod, double freq, double ratio, double level) {
        // AppConfig maps the modulation name to an int; the other three values are scaled by 1000
        // and truncated, so a level of 45.5 becomes 45500.
        int modulationValue = AppConfig.getRateForModulation(mod);
        int levelValue = (int) (level * 1000);
        int freqValue = (int) (freq * 1000);
        int ratioValue = (int) (ratio * 1000);

        // 27 bytes: seven header bytes ending with a field count of 4, four big-endian fields
        // (modulation, frequency, ratio, level), a two-byte checksum over the first 23 bytes, then
        // CR LF.
        byte[] cmd = new byte[27];
        cmd[0] = (byte) 0x7E;
        cmd[1] = (byte) 0x00;
        cmd[2] = (byte) 0x00;
        cmd[3] = (byte) cmd.length;

        cmd[4] = AppConfig.modulationCmd[0];
        cmd[5] = AppConfig.modulationCmd[1];
        cmd[6] = (byte) 0x04;

        cmd[7] = (byte) (modulationValue >> 24);
        cmd[8] = (byte) (modulationValue >> 16);
        cmd[9] = (byte) (modulationValue >> 8);
        cmd[10] = (byte) modulationValue;

        cmd[11] = (byte) (freqValue >> 24);
        cmd[12] = (byte) (freqValue >> 16);
        cmd[13] = (byte) (freqValue >> 8);
        cmd[14] = (byte) freqValue;

        cmd[15] = (byte) (ratioValue >> 24);
        cmd[16] = (byte) (ratioValue >> 16);
        cmd[17] = (byte) (ratioValue >> 8);
        cmd[18] = (byte) ratioValue;

        cmd[19] = (byte) (levelValue >> 24);
        cmd[20] = (byte) (levelValue >> 16);
        cmd[21] = (byte) (levelValue >> 8);
        cmd[22] = (byte) levelValue;

        int[] subContent = new int[cmd.length - 4];
        for (int i = 0; i < subContent.length; i++) {
            subContent[i] = cmd[i];
        }
        byte[] sum = computeChecksum(subContent);

        cmd[23] = sum[0];
        cmd[24] = sum[1];
        cmd[25] = (byte) 0x0D;
        cmd[26] = (byte) 0x0A;

        int[] unsignedCmd = new int[cmd.length];
        for (int i = 0; i < cmd.length; i++) {
            unsignedCmd[i] = cmd[i];
            if (unsignedCmd[i] < 0) {
                unsignedCmd[i] = unsignedCmd[i] & 0xff;
            }
        }
        // Unlike the other senders, no delay comes before this send.
        port.sendBytes(cmd);
    }

    @Override
    public void onResult(int res, int funcType, int resId, Object obj) {
        // Disabled instances ignore results; the lock is the tag string, which stop also uses.
        synchronized (tag) {
            if (!enabled) {
                return;
            } else {
                this.listener.onEvent(res, funcType, resId, obj);
            }
        }
    }

    /**
     * Only drops the port reference under the tag lock; no sync frame is sent and release is not
     * called.
     */
    public void stop() {
        synchronized (tag) {
            if (port != null) {
                port = null;
            }
        }
    }
}
