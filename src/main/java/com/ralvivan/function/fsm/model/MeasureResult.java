/*
 * Statistics for one channel and mode: minimum, maximum, average, sum, deviation and variance,
 * plus a unit string. Values are stored exactly as assigned. Sum and deviation have no getters, so
 * they are read through the public fields.
 */
package com.ralvivan.function.fsm.model;

public class MeasureResult {
    public int channel;
    public int mode;
    public String unit;
    public double minimum;
    public double maximum;
    public double average;
    public double sum;
    public double deviation;
    public double variance;

    public double getAverage() {
        return average;
    }
    public int getMode() {
        return mode;
    }

    public int getChannel() {
        return channel;
    }

    public String getUnit() {
        return unit;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public double getVariance() {
        return variance;
    }
}
