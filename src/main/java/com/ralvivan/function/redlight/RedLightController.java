/*
 * Drives the red light through DeviceInfo and reports every on or off change to an optional
 * Handler as LIGHT_ON_FLAG or LIGHT_OFF_FLAG. Flashing runs on a FlashThread that toggles the
 * light until it is interrupted, the static flashing flag is cleared, or SenterServices.stopped is
 * set. stopFlashing interrupts that thread and waits for it before its final turnOff, so the light
 * ends off.
 */
package com.ralvivan.function.redlight;

import android.os.Handler;

import app.device.DeviceInfo;

import com.ralvivan.function.service.SenterServices;

public class RedLightController {
    static final private String TAG = "HANDLER_RED_LIGHT";
    /**
     * Shared with the activity, which clears it to end a flash loop; startFlashing sets it before
     * each new thread.
     */
    static boolean flashing = false;
    public static final int LIGHT_ON_FLAG = 1;
    public static final int LIGHT_OFF_FLAG = 2;

    /**
     * May be null, in which case changes are not reported.
     */
    private Handler handler = null;
    private Thread flashThread = null;

    RedLightController(Handler handler) {
        this.handler = handler;
    }

    public boolean isRunning() {
        return (flashThread != null) && flashThread.isAlive();
    }

    void startFlashing() {
        // Does nothing while a flash thread is alive. A thread that has ended, by stopFlashing or
        // by itself, is replaced.
        if (flashThread == null || !flashThread.isAlive()) {
            flashThread = new FlashThread();
            flashing = true;
            flashThread.start();
        }
    }

    void turnOff() {
        DeviceInfo.getInstance().lightOff();
        if (handler != null)
            handler.sendEmptyMessage(LIGHT_OFF_FLAG);
    }

    void turnOn() {
        DeviceInfo.getInstance().lightOn();
        if (handler != null)
            handler.sendEmptyMessage(LIGHT_ON_FLAG);
    }

    void stopFlashing() {
        if ((flashThread != null) && flashThread.isAlive()) {
            flashThread.interrupt();
            try {
                // Blocks the caller until the thread has ended, so no turnOn from that thread can
                // land after the turnOff below.
                flashThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            flashThread = null;
        }
        turnOff();
    }

    // Toggles the light on and off every 490 ms until stopped or interrupted
    class FlashThread extends Thread {
        @Override
        public void run() {
            while (flashing && !SenterServices.stopped) {
                // interrupted() also clears the interrupt status. An interrupt that arrives during
                // sleep is caught below instead, and that path turns the light off before leaving.
                if (interrupted()) {
                    return;
                }
                turnOn();
                try {
                    sleep(490);
                } catch (InterruptedException e) {
                    turnOff();
                    e.printStackTrace();
                    break;
                }
                turnOff();
                try {
                    sleep(490);
                } catch (InterruptedException e) {
                    turnOff();
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
