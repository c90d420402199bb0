/*
 * Sends a power command frame that carries no parameters through the shared FrameAnalyzer, and
 * forwards result callbacks to an EventCallback when enabled. Only the first constructor sets
 * listener, so the second needs enable false, or listener assigned before results arrive.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;

import com.ralvivan.function.fsm.analysis.FrameAnalyzer;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ResultCallback;

public class PowerLogic extends BaseLogic implements ResultCallback {
    /**
     * When false, onResult ignores every result.
     */
    private boolean enabled = true;
    private final String tag = "PowerLogic";

    public FrameAnalyzer port;
    public EventCallback listener;

    public PowerLogic(Context context, EventCallback listener) {
        enabled = true;
        port = FrameAnalyzer.getInstance(this);
        database = FieldStrengthDbHelper.getInstance(context);
        this.listener = listener;
    }

    public PowerLogic(boolean enable) {
        port = FrameAnalyzer.getInstance(this);
        enabled = enable;
    }

    @Override
    public void onResult(int res, int funcType, int resId, Object obj) {
        synchronized (tag) {
            if (!enabled) {
                return;
            } else {
                this.listener.onEvent(res, funcType, resId, obj);
            }
        }
    }

    public void stop() {
        port.sendBytes(AppConfig.syncFrame);
    }

    /**
     * Drops the reference without releasing it, unlike closePort and restartPort, which call
     * release first.
     */
    public void releasePort() {
        synchronized (tag) {
            if (port != null) {
                port = null;
            }
        }
    }

    /**
     * Has no effect once port is null; otherwise it releases the port, waits three seconds and
     * fetches the instance again with this as the callback.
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

    public void sendPowerCommand() {
        // Eleven bytes: 0x7E, two zero bytes, length 11, command 02 00, a count of zero parameter
        // fields, a checksum over the first seven bytes, then CR LF.
        byte[] cmd = new byte[11];
        cmd[0] = (byte) 0x7E;
        cmd[1] = (byte) 0x00;
        cmd[2] = (byte) 0x00;
        cmd[3] = 0x0b;

        cmd[4] = (byte) 0x02;
        cmd[5] = (byte) 0x00;
        cmd[6] = (byte) 0x00;

        int[] subContent = new int[cmd.length - 4];
        for (int i = 0; i < subContent.length; i++) {
            subContent[i] = cmd[i];
        }
        byte[] sum = computeChecksum(subContent);

        cmd[7] = sum[0];
        cmd[8] = sum[1];
        cmd[9] = (byte) 0x0D;
        cmd[10] = (byte) 0x0A;
        // Waits one second on the calling thread before sending.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        port.sendBytes(cmd);
    }

    public void closePort() {
        if (port != null) {
            port.release();
            port = null;
        }
    }
}
