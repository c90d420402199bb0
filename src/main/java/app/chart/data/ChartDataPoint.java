/*
 * A titled list of y values appended in order; the x of each value is its index, the unit the
 * chart window counts in.
 */
package app.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One named series of y values; the x of a value is its index.
 */
public class ChartDataPoint {
    private final String title;
    private final List<Double> values = new ArrayList<Double>();

    public ChartDataPoint(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void add(double value) {
        values.add(value);
    }

    public int getItemCount() {
        return values.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1.
     */
    public double getY(int index) {
        return values.get(index);
    }
}
