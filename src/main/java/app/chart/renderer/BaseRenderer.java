/*
 * Shared drawing helpers for renderers: value text, a wrapping legend and a background fill, with
 * subclasses supplying the legend key shape.
 */
package app.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.NumberFormat;

import app.chart.config.ChartSeries;
import app.chart.config.LineStyle;

public abstract class BaseRenderer {
    /**
     * Without a formatter, whole values print without a fraction, so 3.0 gives 3 while 2.5 gives
     * 2.5.
     */
    protected String formatValue(NumberFormat formatter, double value) {
        String text = "";
        if (formatter != null) {
            text = formatter.format(value);
        } else {
            if (value == Math.round(value))
                text += Math.round(value);
            else
                text += value;
        }
        return text;
    }

    /**
     * Lays labels out left to right, each entry taking its text width plus 12 for the key and 10
     * of gap. An entry after the first that would pass xEnd wraps to a new row one text size
     * lower. With fitLegend set it only measures. The result is 32 plus one text size per wrap
     * plus one more, so two wraps at size 20 give 92.
     */
    protected int drawLabels(Canvas canvas, ChartSeries chartSeries,
                             String[] labels, int xStart, int xEnd, int previousY,
                             int width, int bottom, int topAdjustment, Paint paint,
                             boolean fitLegend) {
        int legendHeight = 32;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(chartSeries.getTextSize());
        int length = labels.length;
        float x = xStart;
        float currentY = previousY + bottom - topAdjustment + 32;
        for (int i = 0; i < length; i++) {
            String label = labels[i];
            LineStyle series = chartSeries.getSeries(i);
            paint.setColor(series.getColor());
            float[] widths = new float[label.length()];
            paint.getTextWidths(label, widths);
            float sum = 0;
            for (float w : widths) {
                sum += w;
            }
            float newLineSize = sum + 12 + 10;
            if (i > 0 && isOverflow(x + newLineSize, chartSeries, xEnd, width)) {
                x = xStart;
                currentY += chartSeries.getTextSize();
                legendHeight += chartSeries.getTextSize();
                // A label too wide even at the start of a row is cut to fit xEnd - xStart - 22 and
                // gets an ellipsis appended.
                if (isOverflow(x + newLineSize, chartSeries, xEnd, width)) {
                    label = label.substring(0, paint.breakText(label, true, xEnd - xStart - 12
                            - 10, widths))
                            + "...";
                }
            }
            if (!fitLegend) {
                drawLegendKey(canvas, chartSeries.getSeries(i), x, currentY, i,
                        paint);
                // Text starts 5 pixels right of the 12-pixel key, with its baseline 5 below the
                // row's y.
                canvas.drawText(label, x + 12 + 5,
                        currentY + 5, paint);
            }

            x += newLineSize;
        }
        return Math.round(legendHeight + chartSeries.getTextSize());
    }

    /**
     * Double.MAX_VALUE counts as invalid alongside NaN and both infinities.
     */
    public boolean isInvalid(double value) {
        return Double.isNaN(value) || Double.isInfinite(value)
                || value == Double.MAX_VALUE;
    }

    /**
     * Overflow means the measured right edge passes xEnd.
     */
    protected boolean isOverflow(float width, ChartSeries chartSeries,
                                 int xEnd, int seriesWidth) {
        return width > xEnd;
    }

    protected void fillBackground(ChartSeries chartSeries, Canvas canvas, int left,
                                  int top, int width, int height, Paint paint, boolean newColor,
                                  int color) {
        // Draws only when newColor is set, and leaves the paint in that color with FILL style.
        if (newColor) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(left, top, left + width, top + height, paint);
        }
    }

    public abstract void drawLegendKey(Canvas canvas, LineStyle series, float x,
                                       float y, int position, Paint paint);

}
