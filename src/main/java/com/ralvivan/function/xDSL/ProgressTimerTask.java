/*
 * Timer task that runs once per second during modem initialization and advances the progress bar.
 * Each time a 60-second round fills before the third, it sends a cold restart command and starts a
 * new round; after the third round it dispatches InitFail.
 */
package com.ralvivan.function.xDSL;

import android.os.PowerManager;
import android.os.RemoteException;
import android.widget.ProgressBar;

import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.watermelon.R;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final InitFullHooks hooks;
    int i = 0;
    int retry = 1;
    PowerManager powerManager = null;

    ProgressTimerTask(InitFullHooks hooks) {
        super();
        this.hooks = hooks;
    }

    @Override
    public void run() {
        // retry never passes 3, so the end comes from i: the third round has no reset, i reaches
        // 61000 one tick later, and the next tick ends the task, about 182 screen-on ticks after
        // start with two cold restarts sent.
        if (i > 60 * 1000 || retry > 3) {
            XLog.error("ActivityXDSL::stateInitFull", "!!!!!!!!ActivityXDSL 计时时间到 , do finish");
            if (null != ActivityXDSL.timer) {
                ActivityXDSL.timer.cancel();
                ActivityXDSL.timer.purge();
                ActivityXDSL.timer = null;
                // Dispatched straight to stateInitFull on the timer thread rather than through
                // postEvent; the null check limits this to one dispatch.
                hooks.stateInit.dispatch(ActivityXDSL.State.StateEvent.InitFail);
            }
        } else {
            if (null == powerManager) {
                powerManager = (PowerManager) hooks.stateInit.activity.getSystemService(hooks.stateInit.activity.POWER_SERVICE);
            }
            // Ticks with the screen off return early and do not advance i, so the rounds count
            // only screen-on seconds.
            if (powerManager.isScreenOn() == false) {
                return;
            }
            ProgressBar bar = null;
            bar = (ProgressBar) hooks.stateInit.activity.findViewById(R.id.idXdsl_progressBarModemIniting);
            if (i == 0) {
                bar.setMax(60 * 1000);
            }
            bar.setProgress(i);
            i += 1000;
            // 每满60秒冷启动一次modem，最多重试到第3轮
            if (i == 60 * 1000 && retry != 3) {
                try {
                    hooks.stateInit.activity.xdslManager.sendString("Action_Senter_Broadcast_Xdsl_Cmd_ColdRestart");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                i = 0;
                retry += 1;
            }
        }
    }
}
