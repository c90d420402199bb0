/*
 * Mutable report row holding a sequence number, category and state, a label and data-type tag, and
 * a result with mean, standard deviation, peak and threshold. It also holds a rating, unit, sample
 * count, comment, retry count and timeout. Every field is public and has a plain getter and
 * setter, except comment, whose setter does nothing. No validation or computation happens here;
 * values are stored exactly as passed.
 */
package com.ralvivan.function.fsm.model;

public class ReportRecord {
    public int sequence;
    public int category;
    public int state;
    /**
     * Has no initializer, so it stays null until setLabel is called, while the other text fields
     * start non-null.
     */
    public String label;
    /**
     * Starts as this fixed tag rather than null; setDataType overwrites it with any value,
     * including null.
     */
    public String dataType = "shuzi";
    public double result = 0;
    /**
     * The mean, stdDev, peak and threshold fields rely on the Java default of zero.
     */
    public double mean;
    public double stdDev;
    public double peak;
    public double threshold;
    public int rating = 0;
    public String unit = "";
    public int sampleCount = 0;
    public String comment = "";
    public int retries = 0;
    public int timeout = 0;

    public int getTimeout() {
        return timeout;
    }

    public void setResult(double result) {
        this.result = result;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    // Intentionally ignores the value; the comment is never stored.
    public void setComment(String comment) {
    }

    public int getRetries() {
        return retries;
    }

    public void setPeak(double peak) {
        this.peak = peak;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getResult() {
        return result;
    }

    public void setMean(double mean) {
        this.mean = mean;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getCategory() {
        return category;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public double getPeak() {
        return peak;
    }

    public void setStdDev(double stdDev) {
        this.stdDev = stdDev;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Returns the empty default unless code writes the public field directly, because setComment
     * drops its argument.
     */
    public String getComment() {
        return comment;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSequence() {
        return sequence;
    }

    public String getDataType() {
        return dataType;
    }

    public String getLabel() {
        return label;
    }

    public int getRating() {
        return rating;
    }

    public double getMean() {
        return mean;
    }

    public double getThreshold() {
        return threshold;
    }

    public String getUnit() {
        return unit;
    }

    public double getStdDev() {
        return stdDev;
    }

    public int getSampleCount() {
        return sampleCount;
    }
}
