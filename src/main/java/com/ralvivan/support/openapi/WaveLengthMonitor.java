/*
 * Lazily created singleton that reads optical power at one chosen wavelength. start opens and
 * powers the meter if needed, selects the wavelength, starts measuring and registers a listener,
 * which queues a reading for each sample whose source matches the active one. pollReading then
 * takes readings from that queue, waiting up to 20 seconds each, and stop closes the meter. start
 * must succeed first, or pollReading throws IllegalStateException; the started flag, activeSource
 * and the queue are shared between the listener and the synchronized methods.
 */
package com.ralvivan.support.openapi;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import internal.core.device.optical.OpticalPowerMeter;
import internal.core.device.optical.PowerSample;
import internal.core.device.optical.WaveSource;
import internal.core.device.state.ModuleState;

/**
 * 功率监控类
 */
public final class WaveLengthMonitor {

    private final OpticalPowerMeter device = OpticalPowerMeter.getInstance();
    /**
     * Holds up to 1000 readings; when it is full, add throws IllegalStateException, which the
     * listener catches and prints, so further samples are dropped until readings are polled.
     */
    private final ArrayBlockingQueue<WaveReading> resultQueue = new ArrayBlockingQueue<WaveReading>(1000);
    /**
     * Set by start once the listener is registered; pollReading refuses to run until it is true.
     */
    private boolean started = false;
    /**
     * Wavelength currently selected on the meter; samples from any other source are ignored, and
     * start skips reselecting when the requested one matches.
     */
    private WaveSource activeSource = null;
    OpticalPowerMeter.Listener listener = new OpticalPowerMeter.Listener() {

        @Override
        public void onSample(PowerSample info) {
            if (info != null && info.getSource() != null)
                if (info.getSource() == activeSource)
                    try {
                        resultQueue.add(new WaveReading(info.getSource().getWaveLength(), info.getPower()));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
        }
    };

    static WaveLengthMonitor instance = null;

    private WaveLengthMonitor() {
    }

    /**
     * 获取单例实例
     */
    public static synchronized WaveLengthMonitor getInstance() {
        // The class lock ensures that concurrent first calls create only one instance.
        if (instance == null)
            instance = new WaveLengthMonitor();
        return instance;
    }

    public synchronized WaveReading pollReading() {
        // Throws IllegalStateException when the meter is closed or start has not yet registered
        // the listener.
        if (!device.isOpened() || !started)
            throw new IllegalStateException("please invoke start(WaveLength)first");
        if (device == null || !device.isOpened())
            return null;

        try {
            // Blocks up to 20000 ms for the next reading and returns null on timeout; an interrupt
            // is printed and also yields null, with the thread's interrupt flag already cleared by
            // the throw.
            return resultQueue.poll(20000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException x) {
            x.printStackTrace();
        }
        return null;
    }

    /**
     * 开启模块
     *
     * @return 是否成功开启
     * @throws InterruptedException 当线程中断时可以间接抛出, 该情况下亦要调用{@link #stop()}
     * @throws IllegalStateException 模块状态异常时
     */
    public synchronized boolean start(WaveLength wlUnit) throws InterruptedException {


        try {
            boolean alive = false;

            // A wavelength with no matching WaveSource raises IllegalArgumentException, which the
            // outer catch turns into false before the meter is touched.
            WaveSource wl = WaveSource.fromNm(wlUnit.getWavelengthNm());
            if (wl == null)
                throw new IllegalArgumentException();

            // 1|检测当前开启状态
            try {
                final int waitTime = 2000;                                          // 2秒
                // Cold path: full bring-up, then the queue is cleared after the listener is
                // attached, and start waits up to 2 seconds for a first sample to count the meter
                // as alive.
                if (!device.isOpened()) {                                           // 如未启动
                    device.open();
                    device.powerOn();

                    device.setWaveLength(wl);
                    activeSource = wl;
                    device.startMeasure();
                    device.setListener(listener);
                    started = true;
                    resultQueue.clear();

                    alive = resultQueue.poll(waitTime, TimeUnit.MILLISECONDS) != null;
                } else {                                                            // 如已经开启
                    // Meter already open: the listener is attached only if this monitor has not
                    // yet done so.
                    if (!started) {
                        device.setListener(listener);
                        started = true;
                    }
                    // When the wavelength is unchanged the meter is taken as alive without waiting
                    // for a sample.
                    if (activeSource == wl) {
                        alive = true;
                    } else {
                        // Switching wavelength clears readings from the previous source, restarts
                        // measuring and waits up to 2 seconds for a fresh sample.
                        device.setWaveLength(wl);
                        activeSource = wl;
                        resultQueue.clear();
                        device.startMeasure();
                        // 等待期间被中断时不关闭模块
                        alive = true;
                        alive = resultQueue.poll(waitTime, TimeUnit.MILLISECONDS) != null;
                    }
                }
            } catch (TimeoutException x) {
                x.printStackTrace();
                alive = false;
            } catch (IOException x) {
                x.printStackTrace();
                alive = false;
            } finally {
                // A timeout, an IOException, or no sample within 2 seconds closes the meter, and
                // so does an interrupt on the cold path, where alive is still false. In the
                // wavelength-switch branch alive is set to true before the wait, so an interrupt
                // there leaves the meter open.
                if (!alive)
                    device.close();
            }
            // Only a successful start is reported to ModuleState.
            if (alive)
                ModuleState.getInstance().onPowerMeterStarted();
            return alive;
        } catch (IllegalArgumentException x) {

            // Only IllegalArgumentException is turned into a false result; the
            // IllegalStateException and InterruptedException handlers below print the exception
            // and rethrow it.
            x.printStackTrace();
            return false;
        } catch (IllegalStateException x) {
            x.printStackTrace();
            throw x;
        } catch (InterruptedException x) {
            x.printStackTrace();
            throw x;
        }
    }

    /**
     * 停止模块操作
     */
    public synchronized void stop() {
        // Closes the meter while holding both its own lock and this monitor's; queued readings are
        // not cleared here, because a later cold start clears them.
        synchronized (device) {
            device.close();
        }
    }

    /**
     * Power sample tagged with its wavelength; only the listener creates it, through the private
     * constructor.
     */
    public static final class WaveReading {
        private WaveLength wavelength;
        private double power;

        private WaveReading(WaveLength wavelength, double power) {
            this.wavelength = wavelength;
            this.power = power;
        }

        public double getPower() {
            return power;
        }

        public WaveLength getWavelength() {
            return wavelength;
        }
    }

    /**
     * Supported wavelengths in nanometres; start maps the number to a WaveSource with
     * WaveSource.fromNm.
     */
    public enum WaveLength {
        WL850nm(850),
        WL1300nm(1300),
        WL1310nm(1310),
        WL1490nm(1490),
        WL1550nm(1550),
        WL1577nm(1577),
        WL1625nm(1625);

        private int mWaveLenthByNm;

        WaveLength(int mWaveLenthByNm) {
            this.mWaveLenthByNm = mWaveLenthByNm;
        }

        public int getWavelengthNm() {
            return mWaveLenthByNm;
        }
    }
}
