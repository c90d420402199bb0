/*
 * Mutable probe entry holding a level and count, minimum, maximum and average values, and title,
 * description and status text. Each of these is exposed through a plain getter and setter with no
 * checks.
 */
package com.ralvivan.function.fsm.model;

public class ProbeConfig {
    public int level;
    /**
     * Text fields start empty rather than null, so getters return a usable string unless a setter
     * is given null.
     */
    public String title = "";
    public int count;
    /**
     * These explicit zeros equal the Java default; level and count have no initializer and are
     * zero too.
     */
    public double minimum = 0;
    public double maximum = 0;
    public double average = 0;
    public String description = "";
    public String status = "";

    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }


    public void setLevel(int level) {
        this.level = level;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getAverage() {
        return average;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
