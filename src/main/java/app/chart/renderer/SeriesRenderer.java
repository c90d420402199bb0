/*
 * Turns one chart frame into pixels. drawBackground derives the plot rectangle from the margins,
 * keeps the lowest fifth of the height free, draws grey y labels, optional grid lines and axes,
 * converts each series to an x,y pixel array for the subclass's drawBars, then draws the red
 * marker. Nothing is cached between frames.
 */
package app.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.chart.config.ChartConfig;
import app.chart.config.LineStyle;
import app.chart.data.ChartData;
import app.chart.data.ChartDataPoint;

/**
 * Draws an x/y chart of the data in the configured window: background, axes, y labels, the series
 * (drawBars of the subclass) and a marker at the selected point. The lowest fifth of the area is
 * left to the view's control strip.
 */
public abstract class SeriesRenderer extends BaseRenderer {
    protected ChartData data;
    protected ChartConfig config;

    public SeriesRenderer(ChartData data, ChartConfig config) {
        this.data = data;
        this.config = config;
    }

    public ChartConfig getChartConfig() {
        return config;
    }

    public void drawBackground(Canvas canvas, int left, int top, int width, int height, Paint paint) {
        int[] margins = config.getMargins();
        fillBackground(config, canvas, left, top, width, height, paint, true, config.getBackgroundColor());
        float x0 = left + margins[1];
        float x1 = left + width - margins[3];
        float y0 = top + margins[0];
        // height / 5 is integer division; height 300 with bottom margin 10 puts y1 at top + 230.
        float y1 = top + height - margins[2] - height / 5;
        double start = config.getWindowStart();
        double end = config.getWindowEnd();
        double yMin = config.getYAxisMin();
        double yMax = config.getYAxisMax();
        // An empty plot or window would give an infinite or negative scale, so nothing past the
        // background is drawn.
        if (x1 <= x0 || y1 <= y0 || end <= start || yMax <= yMin) {
            return;
        }
        // Pixels per x unit; a 190 px wide plot over the window 0..100 gives 1.9.
        double xScale = (x1 - x0) / (end - start);
        double yScale = (y1 - y0) / (yMax - yMin);
        paint.setTextSize(config.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= config.getYLabels(); i++) {
            // Math.max keeps a label count of 0 from dividing by zero; with range 0..10 and 5
            // labels, v runs 0, 2, 4, 6, 8, 10.
            double v = yMin + (yMax - yMin) * i / Math.max(1, config.getYLabels());
            float y = (float) (y1 - (v - yMin) * yScale);
            paint.setColor(Color.GRAY);
            if (config.isShowGrid()) {
                canvas.drawLine(x0, y, x1, y, paint);
            }
            // Rounded to one decimal, so 3.333 prints as 3.3, right-aligned just left of the axis.
            canvas.drawText(formatValue(null, Math.round(v * 10) / 10.0), x0 - 2, y + 4, paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(x0, y0, x0, y1, paint);
        canvas.drawLine(x0, y1, x1, y1, paint);
        ChartDataPoint[] series = data.getSeries();
        for (int s = 0; s < series.length; s++) {
            int count = series[s].getItemCount();
            if (count == 0) {
                continue;
            }
            float[] points = new float[count * 2];
            for (int i = 0; i < count; i++) {
                double y = Math.max(yMin, Math.min(yMax, series[s].getY(i)));
                // Points before or after the window get x outside x0..x1; with x0 30, scale 1.9
                // and start 0, index 50 lands at 125.
                points[2 * i] = (float) (x0 + (i - start) * xScale);
                points[2 * i + 1] = (float) (y1 - (y - yMin) * yScale);
            }
            // Series without a configured style are drawn with a fresh default LineStyle.
            LineStyle style = s < config.getSeriesCount() ? config.getSeries(s) : new LineStyle();
            // The index range passed is the window clipped to the series, so the window 20..150 on
            // 100 points gives 20..100.
            drawBars(canvas, paint, points, style, y1, s, Math.max(0, start), Math.min(count, end),
                    config.getCurrentIndex());
        }
        float marker = config.getBarCenter();
        if (marker >= x0 && marker <= x1) {
            paint.setColor(Color.RED);
            canvas.drawLine(marker, y0, marker, y1, paint);
        }
    }

    public abstract void drawBars(Canvas canvas, Paint paint, float[] points, LineStyle style, float bottomY,
                                  int seriesNumber, double startIndex, double endIndex, int verticalIndex);
}
