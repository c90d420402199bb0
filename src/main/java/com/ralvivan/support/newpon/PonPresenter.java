/*
 * Drives a PON power meter over a serial port: start4 opens the port, starts one thread running
 * the controller's processQueue with the inner PonListener and another copying raw serial bytes
 * into the controller's dataQueue, then powers the device on. The inner listener forwards readings
 * to the WavelengthListener and, under the measuring or calibrating flag set by startMeasurement
 * or startCalibration, applies a calibration to each decoded config and reports through onStatus.
 * stop halts processing, closes the port and powers off.
 */
package com.ralvivan.support.newpon;

import app.device.DeviceInfo;

import com.ralvivan.support.openapi.WavelengthDevice.Wavelength;
import com.ralvivan.support.openapi.WavelengthDevice.WavelengthListener;
import com.ralvivan.support.openapi.WavelengthDevice.WavelengthReading;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PonPresenter {
    /**
     * Static, so every instance and its threads share whichever controller the latest constructor
     * created.
     */
    private static PonController driver;
    private static String TAG = "PonPresenter";
    private static PonPresenter instance = null;

    private FileDescriptor serialFd = null;
    private FileOutputStream serialStream = null;
    /**
     * Set by start4; onPonData calls onStatus on it without a null check, so start4 must run
     * before configs arrive in measuring or calibrating mode.
     */
    private WavelengthListener listener;
    /**
     * Reset to 0 by startMeasurement and set by startCalibration; passed as the power argument of
     * applyCalibration.
     */
    private float power = 0.0F;
    private Wavelength wave = Wavelength.Wave1310;
    /**
     * Marks each wavelength whose first successful apply has been seen during measuring;
     * startMeasurement clears all five.
     */
    private boolean done1550;
    private boolean done1270;
    private boolean done1310;
    private boolean done1490;
    private boolean done1577;
    private boolean calibrating;
    private boolean measuring;
    /**
     * volatile because readSerialLoop checks it on its own thread while stopAndClose clears it
     * from the caller's thread.
     */
    private volatile boolean reading;
    private PonListener ponListener;

    /**
     * @param bytes byte数组
     * @return 字节对应的十六进制字符串
     */
    private static String bytesToHex(byte[] bytes) {
        // Each byte becomes two lowercase hex digits and a space; negative bytes are masked with
        // 255, e.g. -1 becomes 255 and prints ff, while 10 is padded to 0a.
        String resultString = "";
        int[] intArray = new int[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            intArray[i] = bytes[i];
            if (intArray[i] < 0) {
                intArray[i] = intArray[i] & 255;
            }

            if (intArray[i] < 16) {
                resultString = resultString + "0";
            }

            resultString = resultString + Integer.toHexString(intArray[i]) + " ";
        }
        return resultString;
    }

    private boolean setPowerState(boolean on) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        if (on)
            deviceInfo.powerOn();
        else
            deviceInfo.powerOff();
        // Always true, so start4 and stop return true whenever they reach this point.
        return true;
    }

    private boolean setPowerEnabled(boolean on) {
        return setPowerState(on);
    }


    private void stopAndClose() {
        // Order: stop the controller, clear reading so readSerialLoop exits after its current read
        // returns, then close the descriptor.
        driver.stopProcessing();
        reading = false;
        SerialPort.close(serialFd);
    }

    private boolean openSerial() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String serialNodePath = deviceInfo.getSerialPath();
        int serialBaud = deviceInfo.getSerialBaudRate();
        // A null path or zero baud rate returns before anything is opened, so start4 returns false
        // and power stays off.
        if (serialNodePath == null || serialBaud == 0)
            return false;

        try {
            // A descriptor from an earlier start4 is closed before the new one replaces it.
            if (null != serialFd) {
                SerialPort.close(serialFd);
                serialFd = null;
            }

            serialFd = SerialPort.open(serialNodePath, serialBaud, 258);
            StringBuilder message = new StringBuilder();
            message.append("openSerial: serial<").append(serialNodePath).append(" ---- ").append(serialBaud).append(">opened");
            (new Thread() {
                public void run() {
                    PonPresenter.driver.processQueue(PonPresenter.this.ponListener);
                }
            }).start();
            (new Thread() {
                public void run() {
                    PonPresenter.this.readSerialLoop();
                }
            }).start();
            return true;
        } catch (Exception e) {
            // Any exception while opening or starting threads is reported as false.
            return false;
        }
    }

    private void readSerialLoop() {
        reading = true;
        FileInputStream input = new FileInputStream(serialFd);

        byte[] buffer = new byte[1024];

        try {
            do {
                int read = input.read(buffer);
                // A read of 0 or -1 ends the loop and clears reading.
                if (read <= 0) {
                    reading = false;
                    return;
                }

                // Only the bytes read are copied, so each queue entry is exactly one read and
                // later reads into buffer cannot change queued data.
                byte[] n = new byte[read];
                System.arraycopy(buffer, 0, n, 0, read);
                driver.dataQueue.put(n);
                StringBuilder message = new StringBuilder();
                message.append("startReaderByte[n]-->").append(bytesToHex(n));
            }
            while (reading);
        } catch (IOException e) {
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void startMeasurement() {
        // Every wavelength must succeed again before a new measuring run can complete.
        this.measuring = true;
        this.power = 0.0F;
        this.done1550 = false;
        this.done1270 = false;
        this.done1310 = false;
        this.done1490 = false;
        this.done1577 = false;
    }


    public void startCalibration(Wavelength wavelength, float power) {
        // Only a config whose wave equals this wavelength triggers calibration, and one attempt
        // clears the flag, so each call calibrates once.
        this.calibrating = true;
        this.power = power;
        this.wave = wavelength;
    }

    public PonPresenter() {
        this.serialStream = null;
        this.power = 0.0F;
        this.done1550 = false;
        this.done1270 = false;
        this.done1310 = false;
        this.done1490 = false;
        this.done1577 = false;
        this.calibrating = false;
        this.measuring = false;
        this.reading = true;
        this.ponListener = new PonListener() {
            public void onPonData(PonMeasureConfig config) {
                // Every config goes to translateSample first, even when neither mode is active.
                PonPresenter.driver.translateSample(config);
                String statusText;
                // Measuring takes precedence: when both flags are set, only the measuring branch
                // runs; it passes mode 0 and calibration passes mode 1.
                if (measuring && config != null) {
                    boolean success = driver.applyCalibration(0, power, config);
                    if (success) {
                        StringBuilder message;
                        // A wavelength's first success only sets its flag and returns silently;
                        // e.g. configs for 1310, 1490 and 1550 set three flags, then the next
                        // success of any wavelength ends measuring, saves and reports. Until
                        // 1310+1490+1550 or 1310+1490+1577+1270 are done, later successes return
                        // silently.
                        if (config.wave == Wavelength.Wave1310 && !done1310) {
                            done1310 = success;
                            message = new StringBuilder();
                            message.append(config.wave).append("消暗电流成功").toString();
                            return;
                        } else if (config.wave == Wavelength.Wave1490 && !done1490) {
                            done1490 = success;
                            message = new StringBuilder();
                            message.append(config.wave).append("消暗电流成功").toString();
                            return;
                        } else if (config.wave == Wavelength.Wave1270 && !done1270) {
                            done1270 = success;
                            message = new StringBuilder();
                            message.append(config.wave).append("消暗电流成功").toString();
                            return;
                        } else if (config.wave == Wavelength.Wave1550 && !done1550) {
                            done1550 = success;
                            message = new StringBuilder();
                            message.append(config.wave).append("消暗电流成功").toString();
                            return;
                        } else if (config.wave == Wavelength.Wave1577 && !done1577) {
                            done1577 = success;
                            message = new StringBuilder();
                            message.append(config.wave).append("消暗电流成功").toString();
                            return;
                        } else if ((done1310 &&
                                done1490 &&
                                done1550) || (done1310 &&
                                done1490 &&
                                done1577 &&
                                done1270)) {
                            measuring = false;
                            driver.saveCalibration();
                        } else {
                            return;
                        }

                    } else {
                        // A failed apply ends measuring and falls through to report false.
                        measuring = false;
                    }

                    listener.onStatus("消暗电流成功", "", success);
                } else if (config != null && calibrating && config.wave == wave) {
                    boolean success = driver.applyCalibration(1, power, config);
                    // Cleared before the result is checked, so a failed attempt is not retried on
                    // the next matching config.
                    calibrating = false;
                    if (success) {
                        driver.saveCalibration();
                        WavelengthListener statusListener = listener;
                        StringBuilder message = new StringBuilder();
                        message.append(config.wave.toString()).append(config.wave).append("校准成功");
                        statusText = message.toString();
                        statusListener.onStatus(statusText, "", success);
                    } else {
                        listener.onStatus(config.wave + "校准失败", "", success);
                    }
                }

            }

            public void onStateChange(WavelengthReading reading) {
                // Readings are forwarded only once start4 has set a listener.
                if (PonPresenter.this.listener != null && reading != null) {
                    PonPresenter.this.listener.onReading(reading);
                }

            }
        };
        // Replaces the static controller shared with any earlier instance.
        driver = new PonController();
    }

    /**
     * 禁用或启用校准显示
     */
    public void setLaserEnabled(boolean enabled) {
        driver.setDisplayCalibration(enabled);
    }


    /**
     * Power goes on only after the port opens and both threads start; a failed open returns false
     * without touching power.
     */
    public boolean start4(WavelengthListener listener) {
        this.listener = listener;
        if (this.openSerial())
            return this.setPowerEnabled(true);
        return false;
    }

    public boolean isDeviceReady() {
        // Returns whatever resetCalibration returns, so each call also runs that reset.
        return driver.resetCalibration();
    }

    public boolean isDeviceBusy() {
        return driver.isDisplayCalibration();
    }

    /**
     * Returns the power-off result, which setPowerState always reports as true.
     */
    public boolean stop() {
        stopAndClose();
        instance = null;
        return setPowerState(false);
    }
}
