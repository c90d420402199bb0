/*
 * Public fields let a JSON mapper fill them directly. Dark values default to 0, factors default to
 * 1, and displayCalibration defaults to false.
 */
package com.ralvivan.support.newpon;

/**
 * PON meter calibration kept as JSON in the calibration file: dark AD value per wavelength and the
 * factor from AD counts to nW. An uncalibrated meter takes one count as 1 nW.
 */
public class CalibrationParam {
    public long wave1270DarkValue;
    public long wave1310DarkValue;
    public long wave1490DarkValue;
    public long wave1550DarkValue;
    public long wave1577DarkValue;
    public float wave1270CalibrationValue = 1f;
    public float wave1310CalibrationValue = 1f;
    public float wave1490CalibrationValue = 1f;
    public float wave1550CalibrationValue = 1f;
    public float wave1577CalibrationValue = 1f;
    public boolean displayCalibration;
}
