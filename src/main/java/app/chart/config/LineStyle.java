/*
 * Drawing colour of one series, blue until set; the renderer hands one to drawBars per series.
 */
package app.chart.config;

import android.graphics.Color;

/**
 * Drawing style of one series.
 */
public class LineStyle {
    private int color = Color.BLUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
