/*
 * Turns a stream of 10-byte optical power frames into calibrated readings, and reads and writes
 * the calibration file. processQueue runs on the caller's thread, draining dataQueue and handing
 * each frame to analysePonProtocol. That method groups AD samples by wavelength and attenuation
 * range and reports each group's average through onPonData. translateSample converts such a result
 * to dBm plus a scaled power with unit, and sends it to the listener that processQueue stored, so
 * processQueue must have been called first. The calibration is static: the constructor loads it
 * from JSON, applyCalibration and the setters change it, and saveCalibration writes it back.
 */
package com.ralvivan.support.newpon;

import app.device.DeviceInfo;

import com.ralvivan.support.openapi.WavelengthDevice;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.support.util.ShellUtil;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PonController {
    private static final String TAG = "PonLogicalControl";

    /**
     * Loop flag for processQueue; stopProcessing clears it, and the loop notices within one poll
     * timeout.
     */
    public boolean running = true;
    /**
     * Producers put raw frames here; processQueue clears it on start, so frames queued before that
     * call are dropped.
     */
    public BlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
    /**
     * Set only by processQueue and used by translateSample, so it stays null until processQueue
     * has been called.
     */
    private PonListener resultListener = null;

    /**
     * Static, so every instance shares one calibration, and each new instance reloads it from the
     * file.
     */
    private static CalibrationParam calibration;
    /**
     * Last smoothed, calibrated AD value per wavelength, kept between calls by translateSample for
     * its 5% smoothing; they are shared across instances and start at 0.
     */
    private static float lastValue1577 = 0;
    private static float lastValue1550 = 0;
    private static float lastValue1490 = 0;
    private static float lastValue1310 = 0;
    private static float lastValue1270 = 0;

    /**
     * Batch state for analysePonProtocol: how many AD samples of the current wave/range group are
     * summed in adSum.
     */
    private int sampleCount = 0;
    private long adSum = 0;
    private long averageAd = 0l;

    /**
     * -1 means no frame has been seen yet, which sends the first frame down the start-a-group
     * path.
     */
    private int prevRange = -1;
    private int prevWave = -1;

    /**
     * Reads the array as big-endian, shifting byte i left by 8*(3-i) bits. For example, {0, 0,
     * 0x01, 0x02} gives 0x0102 = 258. With the two leading zero bytes used by analysePonProtocol,
     * the result is 0 to 65535.
     */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < bytes.length; i++) {
            // 将每个字节左移相应的位数，然后累加到value
            value += (long) ((bytes[i] & 0xFF) << (8 * (3 - i)));
        }
        return value;
    }

    /**
     * /data2/PonCalibFile under the platform root folder.
     */
    private static String calibPath() {
        return DeviceInfo.path("/data2/PonCalibFile");
    }

    /**
     * Reloads the shared calibration, replacing whatever another instance held in memory.
     */
    public PonController() {
        calibration = loadCalibration();
    }

    /**
     * A missing or empty file yields a default CalibrationParam; otherwise the JSON text is parsed
     * into one.
     */
    private CalibrationParam loadCalibration() {
        File file = new File(calibPath());
        // 先给文件读写权限
        ShellUtil.execCommand("chmod 666 " + calibPath());
        String jsonObject = PonFileUtils.readText(file, null);
        CalibrationParam config = null;
        if (jsonObject == null || "".equals(jsonObject)) {
            config = new CalibrationParam();
        } else {
            config = JsonUtil.fromJson(jsonObject, CalibrationParam.class);
        }
        return config;
    }

    /**
     * Blocks the calling thread until stopProcessing is called. Results come back through listener
     * callbacks, not through a return value.
     */
    public void processQueue(PonListener listener) {
        running = true;
        this.resultListener = listener;
        dataQueue.clear();
        while (running) {
            try {
                // The 23 ms timeout lets the loop recheck running even when no frames arrive.
                byte[] ponArray = dataQueue.poll(23, TimeUnit.MILLISECONDS);
                if (ponArray != null && ponArray.length > 0) {
                    // 解析Pon协议数据，本程序并没有通过返回值来取得结果，而是采用调用onPonData回调的方式
                    analysePonProtocol(listener, ponArray);
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the loop keeps running while running is true.
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps running per-instance state across calls, so frames must arrive in order from one
     * stream. The range is frame byte 1, the wave is byte 2, and the AD value is bytes 5 and 6 as
     * a big-endian unsigned 16-bit value. Other frame lengths are ignored.
     */
    public void analysePonProtocol(final PonListener listener, byte[] ponArray) {
        if (ponArray != null && ponArray.length == 10) {
            int range = ponArray[1];
            int wave = ponArray[2];
            byte[] valueArray = new byte[]{0, 0, ponArray[5], ponArray[6]};
            long ad = bytesToLong(valueArray);

            // This local batch size shadows the field of the same name; fields are reached through
            // this.
            int sampleCount = 8;
            String time = "analysisPonProtocol: 波长:" + wave + " ad:" + ad;
            // Once a frame has been seen, a change of range or wave flushes the partial group and
            // starts a new one with the current frame.
            if (this.prevWave != -1 && this.prevRange != -1) {
                //如果有的时候，入射光波长跟上次一样，但是衰减档位已经改变了，就应该把累积的数据处理了
                if (prevWave == wave && prevRange != range) {
                    // Right after a full batch there is nothing to flush, but the new range still
                    // starts a group.
                    if (this.sampleCount != 0) {
                        averageAd = adSum / this.sampleCount;
                        listener.onPonData(new PonMeasureConfig(prevRange, prevWave, averageAd));
                    }
                    // 衰减档位发生变更的非整点采样
                } else if (prevWave == wave && prevRange == range) {
                    // Samples are added until the field count reaches 8. The next matching frame
                    // then reports the average of those 8 and resets to 0, without adding its own
                    // AD value.
                    if (this.sampleCount < sampleCount) {
                        this.adSum += ad;
                        this.sampleCount++;
                        return;
                    }
                    // Integer division: for example, adSum 8000 over 8 samples gives 1000.
                    this.averageAd = this.adSum / this.sampleCount;
                    listener.onPonData(new PonMeasureConfig(prevRange, prevWave, averageAd));
                    this.sampleCount = 0;
                    this.adSum = 0;
                    this.averageAd = 0;
                    return;
                } else if (prevWave != wave) {
                    // 波长发生变更，处理已累积的数据
                    if (this.sampleCount != 0) {
                        this.averageAd = this.adSum / this.sampleCount;
                        listener.onPonData(new PonMeasureConfig(prevRange, prevWave, averageAd));
                    }
                } else {
                    // 异常情况，直接退出
                    return;
                }
                // The current frame becomes the first sample of the new group, so count is 1 and
                // the sum is its AD value.
                prevWave = wave;
                prevRange = range;
                this.averageAd = 0;
                this.adSum = ad;
                this.sampleCount = 1;
                return;
            }
            // Only the very first frame reaches here; it starts the first group.
            prevWave = wave;
            prevRange = range;
            ++this.sampleCount;
            adSum += ad;
        }
    }

    public void stopProcessing() {
        running = false;
    }

    /**
     * Its four values are compared against the range of a measurement in translateSample and
     * applyCalibration.
     */
    public static enum AttenuationRange {
        Range0,
        Range1,
        Range2,
        Range3
    }

    /**
     * Takes duration as the averaged raw AD value. It subtracts the dark value, multiplies by the
     * per-wave factor, smooths the result and converts it to dBm. The factors from
     * applyCalibration map AD counts to nanowatts, so 10*(log10(x)-6) is dBm.
     */
    public void translateSample(PonMeasureConfig validPon) {
        float ADvalue = validPon.duration;
        float dbm = 0;
        float index = 0;
        float attenuationIndex = 0;
        String time = "translateUnit: wave" + validPon.wave + "ADvalue = " + validPon.duration;
        // For 1270 and 1310 the dark value is subtracted at every range; for 1490, 1550 and 1577
        // it is subtracted only at Range2, where applyCalibration captures it.
        switch (validPon.wave) {
            case Wave1270:
                ADvalue -= calibration.wave1270DarkValue;
                break;
            case Wave1310:
                ADvalue -= calibration.wave1310DarkValue;
                break;
        }
        if (validPon.range == AttenuationRange.Range2) {
            switch (validPon.wave) {
                case Wave1550:
                    ADvalue -= calibration.wave1550DarkValue;
                    break;
                case Wave1577:
                    ADvalue -= calibration.wave1577DarkValue;
                    break;
                case Wave1490:
                    ADvalue -= calibration.wave1490DarkValue;
                    break;
            }
        }
        // Clamping to 1 keeps log10 defined, and 1 maps to log10 = 0.
        if (ADvalue <= 0) {
            ADvalue = 1;
        }
        switch (validPon.wave) {
            case Wave1270:
                ADvalue = ADvalue * calibration.wave1270CalibrationValue;
                // 与上次值相差不足5%时做平滑处理
                if (ADvalue != 0 && (Math.abs(ADvalue - lastValue1270) < lastValue1270 * 0.05)) {
                    // A value within 5% of the last one for this wave moves only a tenth of the
                    // way. For example, last 1000 and new 1030 differ by 30, which is under 50, so
                    // the value becomes 1003.
                    ADvalue = lastValue1270 + (ADvalue - lastValue1270) / 10;
                }
                lastValue1270 = ADvalue;
                // The fixed offset added here cancels the offset of the range where the factor was
                // calibrated. Here that is Range2 (+16.67 and -16.67), so AD*factor = 1e6 nW gives
                // 0 dBm at Range2. Ranges not listed keep an offset of 0.
                index = (float) Math.log10(ADvalue) - 6;
                index = (float) (index * 10);
                index += 16.67f;
                if (validPon.range == AttenuationRange.Range0) {
                    attenuationIndex = 0;
                } else if (validPon.range == AttenuationRange.Range1) {
                    attenuationIndex = -7.78f;
                } else if (validPon.range == AttenuationRange.Range2) {
                    attenuationIndex = -16.67f;
                } else if (validPon.range == AttenuationRange.Range3) {
                    attenuationIndex = -24.45f;
                }
                dbm = index + attenuationIndex;
                break;
            case Wave1310:
                ADvalue = ADvalue * calibration.wave1310CalibrationValue;
                if (ADvalue != 0 && (Math.abs(ADvalue - lastValue1310) < lastValue1310 * 0.05)) {
                    ADvalue = lastValue1310 + (ADvalue - lastValue1310) / 10;
                }
                lastValue1310 = ADvalue;
                index = (float) Math.log10(ADvalue) - 6;
                index = (float) (index * 10);
                index += 16.67f;
                if (validPon.range == AttenuationRange.Range0) {
                    attenuationIndex = 0;
                } else if (validPon.range == AttenuationRange.Range1) {
                    attenuationIndex = -7.78f;
                } else if (validPon.range == AttenuationRange.Range2) {
                    attenuationIndex = -16.67f;
                } else if (validPon.range == AttenuationRange.Range3) {
                    attenuationIndex = -24.45f;
                }
                dbm = index + attenuationIndex;
                break;
            case Wave1490:
                ADvalue = ADvalue * calibration.wave1490CalibrationValue;
                if (ADvalue != 0 && (Math.abs(ADvalue - lastValue1490) < lastValue1490 * 0.05)) {
                    ADvalue = lastValue1490 + (ADvalue - lastValue1490) / 10;
                }
                lastValue1490 = ADvalue;
                index = (float) Math.log10(ADvalue) - 6;
                index = (float) (index * 10);
                // The 1490, 1550 and 1577 factors are calibrated at Range1, so +20 here cancels
                // Range1's -20 (and 23.3579 in the next two cases).
                index += 20f;
                if (validPon.range == AttenuationRange.Range0) {
                    attenuationIndex = 0;
                } else if (validPon.range == AttenuationRange.Range1) {
                    attenuationIndex = -20f;
                } else if (validPon.range == AttenuationRange.Range2) {
                    attenuationIndex = -40f;
                }
                dbm = index + attenuationIndex;
                break;
            case Wave1550:
                ADvalue = ADvalue * calibration.wave1550CalibrationValue;
                if (ADvalue != 0 && (Math.abs(ADvalue - lastValue1550) < lastValue1550 * 0.05)) {
                    ADvalue = lastValue1550 + (ADvalue - lastValue1550) / 10;
                }
                lastValue1550 = ADvalue;
                index = (float) Math.log10(ADvalue) - 6;
                index = (float) (index * 10);
                index += 23.3579f;
                if (validPon.range == AttenuationRange.Range0) {
                    attenuationIndex = 0;
                } else if (validPon.range == AttenuationRange.Range1) {
                    attenuationIndex = -23.3579f;
                } else if (validPon.range == AttenuationRange.Range2) {
                    attenuationIndex = -47.4472f;
                }
                dbm = index + attenuationIndex;
                break;
            case Wave1577:
                ADvalue = ADvalue * calibration.wave1577CalibrationValue;
                if (ADvalue != 0 && (Math.abs(ADvalue - lastValue1577) < lastValue1577 * 0.05)) {
                    ADvalue = lastValue1577 + (ADvalue - lastValue1577) / 10;
                }
                lastValue1577 = ADvalue;
                index = (float) Math.log10(ADvalue) - 6;
                index = (float) (index * 10);
                index += 23.3579f;
                if (validPon.range == AttenuationRange.Range0) {
                    attenuationIndex = 0;
                } else if (validPon.range == AttenuationRange.Range1) {
                    attenuationIndex = -23.3579f;
                } else if (validPon.range == AttenuationRange.Range2) {
                    attenuationIndex = -47.4472f;
                }
                dbm = index + attenuationIndex;
                break;
            // Other waves get only the clamped raw AD value as 10*log10, with no dark value,
            // factor or offset.
            default:
                index = (float) Math.log10(ADvalue);
                index = (float) (index * 10);
                dbm = index;
                break;
        }
        WavelengthDevice.WavelengthReading wavelengthReading = new WavelengthDevice.WavelengthReading();
        wavelengthReading.dbmValue = dbm;
        wavelengthReading.wavelength = validPon.wave;

        // Despite the field name, this is nanowatts: mW times 1e6. For example, -10 dBm gives 0.1
        // mW, which is 100000 nW.
        wavelengthReading.mwValue = (float) Math.pow(10, wavelengthReading.dbmValue / 10) * 1000000;

        // Picks a unit so the shown number is below 1000 where possible. For example, 100000 nW
        // becomes 100 uW.
        if (wavelengthReading.mwValue < 1000) {
            wavelengthReading.unit = "nW";
        } else if (wavelengthReading.mwValue >= 1000 && wavelengthReading.mwValue < 1000000) {
            wavelengthReading.mwValue = wavelengthReading.mwValue / 1000;
            wavelengthReading.unit = "uW";
        } else if (wavelengthReading.mwValue >= 1000000) {
            wavelengthReading.mwValue = wavelengthReading.mwValue / 1000000;
            wavelengthReading.unit = "mW";
        }
        // Uses the listener stored by processQueue, not one passed in.
        resultListener.onStateChange(wavelengthReading);
    }

    /**
     * 设置displayCalibration标志并保存校准参数
     *
     * @param value displayCalibration的新值
     */
    public void setDisplayCalibration(boolean value) {
        // Unlike applyCalibration, this saves to the file straight away.
        calibration.displayCalibration = value;
        saveCalibration();
    }

    /**
     * Replaces the shared calibration with defaults and returns the result of saving.
     */
    public boolean resetCalibration() {
        calibration = new CalibrationParam();
        return saveCalibration();
    }

    /**
     * With type 0 this stores the current AD as a dark value; with type 1 it stores a factor so
     * that the current AD maps to setValue dBm in nW. It changes only memory, so saveCalibration
     * must follow for the change to persist. It returns false for any range, wave and type not
     * handled.
     */
    public boolean applyCalibration(int type, float setValue, PonMeasureConfig validPon) {
        float exponent = setValue / 10;
        String time = "校准---->" + validPon.wave + "当前档位" + validPon.range;
        // Dark values for 1270 and 1310 are taken at Range3; for 1490, 1550 and 1577 they are
        // taken at Range2.
        if (validPon.range == AttenuationRange.Range3 && type == 0) {
            switch (validPon.wave) {
                case Wave1270:
                    calibration.wave1270DarkValue = validPon.duration;
                    return true;
                case Wave1310:
                    calibration.wave1310DarkValue = validPon.duration;
                    return true;
            }
        } else if (validPon.range == AttenuationRange.Range2 && type == 0) {
            switch (validPon.wave) {
                case Wave1550:
                    calibration.wave1550DarkValue = validPon.duration;
                    return true;
                case Wave1577:
                    calibration.wave1577DarkValue = validPon.duration;
                    return true;
                case Wave1490:
                    calibration.wave1490DarkValue = validPon.duration;
                    return true;
            }
        } else if (validPon.range == AttenuationRange.Range2 && type == 1) {
            switch (validPon.wave) {
                case Wave1270:
                    // Factor = 10^(setValue/10)*1e6 / (AD - dark). For example, -10 dBm with AD
                    // 5000 and dark 0 gives 100000/5000 = 20.
                    calibration.wave1270CalibrationValue = (float) (Math.pow(10, exponent) * 1000000) / (validPon.duration - calibration.wave1270DarkValue);
                    return true;
                case Wave1310:
                    calibration.wave1310CalibrationValue = (float) (Math.pow(10, exponent) * 1000000) / (validPon.duration - calibration.wave1310DarkValue);
                    return true;
            }
        } else if (validPon.range == AttenuationRange.Range1 && type == 1) {
            switch (validPon.wave) {
                case Wave1550:
                    // These three waves are calibrated at Range1 without dark subtraction. For
                    // example, AD 5000 at -10 dBm gives factor 20, which translateSample maps back
                    // to 10*(5-6)+20-20 = -10 dBm, ignoring smoothing.
                    calibration.wave1550CalibrationValue = (float) (Math.pow(10, exponent) * 1000000) / (validPon.duration);
                    return true;
                case Wave1577:
                    calibration.wave1577CalibrationValue = (float) (Math.pow(10, exponent) * 1000000) / (validPon.duration);
                    return true;
                case Wave1490:
                    calibration.wave1490CalibrationValue = (float) (Math.pow(10, exponent) * 1000000 / (validPon.duration));
                    final String logi = "(Math.pow(10, setValue)=" + Math.pow(10, exponent)
                            + " \r\n((Math.pow(10, setValue) * 1000000)=" + (float) (Math.pow(10, exponent) * 1000000)
                            + "\r\nvalidPon.ponAdValue =" + validPon.duration
                            + "\r\nwave1490CalibrationValue =" + calibration.wave1490CalibrationValue;
                    return true;
            }
        }
        return false;
    }

    public boolean isDisplayCalibration() {
        return calibration.displayCalibration;
    }

    /**
     * Returns true once the write is attempted, whatever the file write itself does; false only if
     * no calibration is loaded.
     */
    public boolean saveCalibration() {
        if (calibration != null) {
            String data = JsonUtil.toJson(calibration);
            File file = new File(calibPath());
            // 先给文件读写权限
            ShellUtil.execCommand("chmod 666 " + calibPath());
            PonFileUtils.writeText(file, data, false);
            return true;
        }
        return false;
    }
}
