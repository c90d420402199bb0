/*
 * Holds three threshold values, First, Second and Third, for each of five wavelengths: 1270, 1310,
 * 1490, 1550 and 1577. loadThreshold picks a stored config entry by mode and parses it into a new
 * bean, falling back to the JSON of a default bean whose values are all 0.0. buildSummary turns a
 * bean into a title followed by one row per wavelength, choosing the rows by device feature.
 * Neither method reads or changes the fields of the instance it is called on.
 */
package com.ralvivan.function.newpon;

import android.content.Context;

import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.support.openapi.DeviceFactory;
import com.ralvivan.watermelon.R;

public final class ThresholdBean {
    /**
     * A wavelength's First, Second and Third values become the three columns of its row in
     * buildSummary. 1270 and 1577 appear only for Pon2, and 1550 only for Pon1.
     */
    private double wave1270First;
    private double wave1270Second;
    private double wave1270Third;

    private double wave1310First;
    private double wave1310Second;
    private double wave1310Third;

    private double wave1490First;
    private double wave1490Second;
    private double wave1490Third;

    private double wave1550First;
    private double wave1550Second;
    private double wave1550Third;

    private double wave1577First;
    private double wave1577Second;
    private double wave1577Third;

    public final double getWave1270First() {
        return wave1270First;
    }

    public final void setWave1270First(double d) {
        wave1270First = d;
    }

    public final double getWave1310First() {
        return wave1310First;
    }

    public final void setWave1310First(double d) {
        wave1310First = d;
    }

    public final double getWave1270Second() {
        return wave1270Second;
    }

    public final void setWave1270Second(double d) {
        wave1270Second = d;
    }

    public final double getWave1310Second() {
        return wave1310Second;
    }

    public final void setWave1310Second(double d) {
        wave1310Second = d;
    }

    public final double getWave1270Third() {
        return wave1270Third;
    }

    public final void setWave1270Third(double d) {
        wave1270Third = d;
    }

    public final double getWave1310Third() {
        return wave1310Third;
    }

    public final void setWave1310Third(double d) {
        wave1310Third = d;
    }

    public final double getWave1490First() {
        return wave1490First;
    }

    public final void setWave1490First(double d) {
        wave1490First = d;
    }

    public final double getWave1490Second() {
        return wave1490Second;
    }

    public final void setWave1490Second(double d) {
        wave1490Second = d;
    }

    public final double getWave1490Third() {
        return wave1490Third;
    }

    public final void setWave1490Third(double d) {
        wave1490Third = d;
    }

    public final double getWave1550First() {
        return wave1550First;
    }

    public final void setWave1550First(double d) {
        wave1550First = d;
    }

    public final double getWave1550Second() {
        return wave1550Second;
    }

    public final void setWave1550Second(double d) {
        wave1550Second = d;
    }

    public final double getWave1550Third() {
        return wave1550Third;
    }

    public final void setWave1550Third(double d) {
        wave1550Third = d;
    }

    public final double getWave1577First() {
        return wave1577First;
    }

    public final void setWave1577First(double d) {
        wave1577First = d;
    }

    public final double getWave1577Second() {
        return wave1577Second;
    }

    public final void setWave1577Second(double d) {
        wave1577Second = d;
    }

    public final double getWave1577Third() {
        return wave1577Third;
    }

    public final void setWave1577Third(double d) {
        wave1577Third = d;
    }

    /**
     * Mode 1, or any value other than 2 or 3, reads "threshold1"; 2 reads "threshold2" and 3 reads
     * "threshold3". Example: mode 3 passes mode != 1 and mode != 2, then fails mode != 3, giving
     * "threshold3", while mode 0 gives "threshold1".
     */
    public final ThresholdBean loadThreshold(Context context, int mode) {
        String str = "threshold1";
        if (mode != 1) {
            str = mode != 2 ? mode != 3 ? "threshold1" : "threshold3" : "threshold2";
        }
        // If the store yields the default text, the parsed bean has every value at 0.0.
        Object obj = JsonUtil.fromJson(StorageUtils.getConfigStringDefault(context, str, JsonUtil.toJson(new ThresholdBean())), ThresholdBean.class);
        return (ThresholdBean) obj;
    }

    /**
     * Position 0 gives an empty string, and a feature other than Pon1 or Pon2 gives the title
     * alone. Pon1 gives rows 1310, 1490 and 1550; Pon2 gives rows 1270, 1310, 1490 and 1577. The
     * title is prepended with no separator added here, and the last row has no trailing newline.
     */
    public final String buildSummary(Context context, int position, DeviceFactory.Device.DeviceFeature deviceFeature, ThresholdBean thresholdBean) {
        StringBuilder sb;
        // Holds the last row's Third value in both branches; for Pon2 it carries the 1577 value.
        double wave1550Third;
        if (position == 0) {
            return "";
        }
        String string = context.getString(R.string.key_newpon_thresholdtitle);
        if (deviceFeature == DeviceFactory.Device.DeviceFeature.Pon1) {
            sb = new StringBuilder();
            sb.append(string);
            // Columns are separated by fixed runs of spaces, with 11 before the third column here
            // and 10 in the Pon2 branch. Doubles print in Java's form, so a row reads "1310   -8.0
            // -25.0           -27.0".
            sb.append("1310   ");
            sb.append(thresholdBean.wave1310First);
            sb.append("      ");
            sb.append(thresholdBean.wave1310Second);
            sb.append("           ");
            sb.append(thresholdBean.wave1310Third);
            // Only this first Pon1 row ends with a bare newline; the other rows put a space before
            // theirs.
            sb.append('\n');
            sb.append("1490   ");
            sb.append(thresholdBean.wave1490First);
            sb.append("      ");
            sb.append(thresholdBean.wave1490Second);
            sb.append("           ");
            sb.append(thresholdBean.wave1490Third);
            sb.append(" \n");
            sb.append("1550   ");
            sb.append(thresholdBean.wave1550First);
            sb.append("      ");
            sb.append(thresholdBean.wave1550Second);
            sb.append("           ");
            wave1550Third = thresholdBean.wave1550Third;
        } else {
            if (deviceFeature != DeviceFactory.Device.DeviceFeature.Pon2) {
                return string;
            }
            sb = new StringBuilder();
            sb.append(string);
            sb.append("1270   ");
            sb.append(thresholdBean.wave1270First);
            sb.append("      ");
            sb.append(thresholdBean.wave1270Second);
            sb.append("          ");
            sb.append(thresholdBean.wave1270Third);
            sb.append(" \n");
            sb.append("1310   ");
            sb.append(thresholdBean.wave1310First);
            sb.append("      ");
            sb.append(thresholdBean.wave1310Second);
            sb.append("          ");
            sb.append(thresholdBean.wave1310Third);
            sb.append(" \n");
            sb.append("1490   ");
            sb.append(thresholdBean.wave1490First);
            sb.append("      ");
            sb.append(thresholdBean.wave1490Second);
            sb.append("          ");
            sb.append(thresholdBean.wave1490Third);
            sb.append(" \n");
            sb.append("1577   ");
            sb.append(thresholdBean.wave1577First);
            sb.append("      ");
            sb.append(thresholdBean.wave1577Second);
            sb.append("          ");
            wave1550Third = thresholdBean.wave1577Third;
        }
        // Appends the saved Third value of the last row, which ends the table without a newline.
        sb.append(wave1550Third);
        String stringBuilder = sb.toString();
        return stringBuilder;
    }
}
