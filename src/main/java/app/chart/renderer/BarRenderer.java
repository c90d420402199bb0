/*
 * Draws a series as filled bars, either side by side per series or all centered on each point's x,
 * and records the bar center at a chosen index in the config.
 */
package app.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.data.ChartData;
import app.chart.config.ChartConfig;
import app.chart.config.LineStyle;

public class BarRenderer extends SeriesRenderer {
    private static final int barBottom = 12;
    protected  BarStyle barStyle = BarStyle.DEFAULT;

    public BarRenderer(ChartData dataSet, ChartConfig chartConfig, BarStyle barStyle) {
        super(dataSet, chartConfig);
        this.barStyle = barStyle;
    }

    /**
     * points holds x,y pairs, so length counts floats. Width is the span from the first to the
     * last x over length - 2: five points from x 0 to 400 give 400/8 = 50, halved to 25 for two
     * unstacked series. A zero span falls back to 10.
     */
    protected float computeBarWidth(float[] points, int length, int seriesNr) {
        int xLength = length > 2 ? length - 2 : length;
        float barWidth = (points[length - 2] - points[0]) / xLength;
        if (barWidth == 0) {
            barWidth = 10;
        }
        if (barStyle != BarStyle.STACKED)
            barWidth /= seriesNr;
        return barWidth;
    }

    @Override
    public void drawBars(Canvas canvas, Paint paint, float[] points, LineStyle style, float bottomY ,
                         int seriesNumber, double startIndex, double endIndex, int verticalIndex) {
        int seriesNr = data.getSeriesCount();
        int length = points.length;
        paint.setColor(style.getColor());
        paint.setStyle(Paint.Style.FILL);
        float barWidth = computeBarWidth(points, length, seriesNr);
        // Walks the pairs from startIndex to endIndex and stops once no full pair remains.
        for (int i = (int) startIndex * 2, length2 = ((int) endIndex) * 2; i < length2; i += 2) {
            if(i >= length - 1) {
                String test = "Error:The current index is Greater Than the length";
                test += ( "min:" + i + " max: " + length2);
                break;
            }
            float xValue = points[i];
            float yValue = points[i + 1];
            if (barStyle == BarStyle.STACKED) {
                canvas.drawRect(xValue - barWidth, yValue, xValue + barWidth, bottomY, paint);
            } else {
                // Each series gets a slot 2*barWidth wide: with 2 series, width 25 and x 100,
                // series 0 covers 50..100 and series 1 covers 100..150.
                float x = xValue - seriesNr * barWidth + seriesNumber * 2 * barWidth;
                canvas.drawRect(x, yValue, x + 2 * barWidth, bottomY, paint);

                // Only unstacked bars record a center, and only at the point index equal to
                // verticalIndex.
                if ((verticalIndex) == (int) (i / 2)) {
                    config.setBarCenter(x + barWidth);
                }
            }
        }
    }


    @Override
    public void drawLegendKey(Canvas canvas, LineStyle series, float x, float y,
                              int position, Paint paint){
        // A 12 by 12 square centered vertically on y, in whatever color the paint already holds.
        canvas.drawRect(x, y - 6, x + 12, y + 6, paint);
    }

    public static enum BarStyle {
        DEFAULT, STACKED
    }
}
