/*
 * Draws a line chart of dBm levels with two draggable markers, and reports the two marked levels
 * and their absolute difference to a Handler. setData must run before the first draw, because it
 * sizes the plot, scales each level into a pixel offset and creates the paints that onDraw uses.
 * onTouchEvent only records the action and position in touchAction and touchPoint and requests a
 * redraw. onDraw lays out the points and applies that stored action to the marker state for any
 * point under the touch x. ResetTask runs on a Timer thread after a release and clears
 * touchAction, so that a later draw can deactivate the markers.
 */
package com.ralvivan.function.pontest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.ralvivan.function.util.PrefStore;
import com.ralvivan.watermelon.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AttenuationChartView extends View {
    /**
     * Runs 500 ms after a release on the Timer's own thread, which is why it redraws with
     * postInvalidate. The value -1 matches none of DOWN, UP or MOVE, so if the last touch x still
     * lies on a point, the next draw takes the branch that cancels the timer and clears both
     * active flags.
     */
    class ResetTask extends TimerTask {
        @Override
        public void run() {
            touchAction = -1;
            postInvalidate();
        }
    }

    /**
     * Levels as passed to setData; only the first count entries are plotted, and the handler
     * message reads them at the marker indices.
     */
    float[] levels;

    float maxLevel;
    float minLevel;
    /**
     * Span of the y axis in whole dB, always even and at least 2, so floor(minLevel)+levelStep/2
     * labels the middle tick with a whole number.
     */
    int levelStep;
    long timestamp;

    /**
     * Height in pixels of each point above the x axis, fixed in setData; points holds screen
     * positions rebuilt from it on every draw.
     */
    float[] offsets;
    Point[] points;

    Point touchPoint = new Point();
    private int touchAction = 0;

    Paint textWhitePaint;
    Paint textBluePaint;
    Paint gridPaint;
    Paint axisPaint;
    Paint guidePaint;

    Paint markerBluePaint;
    Paint markerRedPaint;
    Paint markerGreenPaint;

    /**
     * The active marker follows MOVE events and draws its guide line with guidePaint; at most one
     * is active, since every assignment clears the other flag.
     */
    private boolean marker1Active = false;
    private boolean marker2Active = false;
    /**
     * Indices into levels and points; setData sets both to 0 when count is 1, and MOVE never lets
     * one land on the other.
     */
    private int marker1Index;
    private int marker2Index;
    private Timer resetTimer;

    private float originX;
    private float originY;

    private float chartWidth;
    private float chartHeight;

    Handler handler;

    public AttenuationChartView(Context context) {
        super(context);
    }

    /**
     * Sizes scale with displaySize: text height is displaySize/24, the unit used for all chart
     * spacing, and stroke widths are a tenth or a fifth of that unit.
     */
    private void initPaints() {
        textWhitePaint = new Paint();
        textWhitePaint.setAntiAlias(true);
        textWhitePaint.setSubpixelText(true);
        textWhitePaint.setTextSize(ActivityInspection.displaySize / 24);
        textWhitePaint.setColor(Color.WHITE);

        textBluePaint = new Paint();
        textBluePaint.setAntiAlias(true);
        textBluePaint.setSubpixelText(true);
        textBluePaint.setTextSize(ActivityInspection.displaySize / 24);
        textBluePaint.setColor(Color.BLUE);

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(ActivityInspection.displaySize / 240);
        gridPaint.setColor(0xff333333);

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(ActivityInspection.displaySize / 120);
        axisPaint.setColor(0xffcccccc);

        guidePaint = new Paint();
        guidePaint.setStrokeWidth(ActivityInspection.displaySize / 240);
        guidePaint.setColor(0xffcccccc);

        markerBluePaint = new Paint();
        markerBluePaint.setColor(Color.BLUE);
        markerRedPaint = new Paint();
        markerRedPaint.setColor(Color.RED);
        markerGreenPaint = new Paint();
        markerGreenPaint.setColor(Color.GREEN);
    }

    /**
     * Counts below 1 become at most 1 and counts above 40 become at most 40, both also limited to
     * values.length - 1; the range, y step, offsets and default markers all derive from that
     * count.
     */
    public void setData(Handler h, int count, float[] values) {
        // With unit = displaySize/24, the plot sits 2 units from the top and left and is 20.8
        // units wide and 15 tall.
        originY = ActivityInspection.displaySize / 12;
        originX = ActivityInspection.displaySize / 12;
        chartWidth = (ActivityInspection.displaySize / 24) * 20.8f;
        chartHeight = (ActivityInspection.displaySize / 24) * 15;

        if (count < 1)
            count = Math.min(1, values.length - 1);

        if (count > 40)
            count = Math.min(40, values.length - 1);

        offsets = new float[count];
        points = new Point[count];
        handler = h;
        levels = values;
        // Only the first count values set the range, so later entries in values never affect the
        // scale.
        maxLevel = levels[0];
        minLevel = levels[0];
        for (int i = 1; i < count; i++) {
            if (maxLevel < levels[i])
                maxLevel = levels[i];
            if (minLevel > levels[i])
                minLevel = levels[i];
        }

        // Example: min -23.4 and max -18.2 give -18 - (-24) = 6; min -20.5 and max -18.1 give 3,
        // raised to 4 below; equal whole-number levels give 0, which becomes 2.
        if (1 >= count)
            levelStep = 2;
        else
            levelStep = (int)(Math.ceil(maxLevel) - Math.floor(minLevel));

        if (levelStep % 2 != 0)
            levelStep += 1;

        if (levelStep == 0)
            levelStep = 2;

        // Offset = 14 units * (level - floor(min)) / levelStep, so floor(min) sits on the x axis
        // and floor(min)+levelStep on the top tick; with floor(min) -24 and step 6, level -21
        // lands 7 units up on the middle tick.
        if (1 < count) {
            for (int i = 0; i < count; i++) {
                if (0 == (maxLevel - minLevel))
                    offsets[i] = 0;
                else
                    offsets[i] = ActivityInspection.displaySize / 24 * 14
                            * (float)(levels[i] - Math.floor(minLevel)) / levelStep;
            }
        } else {
            offsets[0] = 0;
        }

        // Markers start on the first and last points, except that marker 1 starts on the second
        // point when there are more than 10.
        marker1Index = 0;
        marker2Index = count - 1;

        if (count > 10)
            marker1Index = 1;

        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // X axis with an arrowhead whose barbs reach 0.8 units back and 0.4 units to each side.
        canvas.drawLine(originX, originY + chartHeight, originX + chartWidth, originY + chartHeight,
                        gridPaint);
        canvas.drawLine(originX + chartWidth - ActivityInspection.displaySize / 24 * 0.8f,
                        originY + chartHeight - ActivityInspection.displaySize / 24 * 0.4f,
                        originX + chartWidth, originY + chartHeight, gridPaint);
        canvas.drawLine(originX + chartWidth - ActivityInspection.displaySize / 24 * 0.8f,
                        originY + chartHeight + ActivityInspection.displaySize / 24 * 0.4f,
                        originX + chartWidth, originY + chartHeight, gridPaint);

        canvas.drawLine(originX, originY / 2, originX, originY + chartHeight, gridPaint);
        canvas.drawLine(originX - ActivityInspection.displaySize / 24 * 0.4f,
                        originY / 2 + ActivityInspection.displaySize / 24 * 0.8f, originX, originY / 2,
                        gridPaint);
        canvas.drawLine(originX + ActivityInspection.displaySize / 24 * 0.4f,
                        originY / 2 + ActivityInspection.displaySize / 24 * 0.8f, originX, originY / 2,
                        gridPaint);
        canvas.drawText("dBm", 0, originY - textWhitePaint.getTextSize(), textWhitePaint);

        // The top tick, 1 unit below originY, is labelled floor(min)+levelStep, the middle tick 8
        // units down floor(min)+levelStep/2, and the axis floor(min), matching the 14-unit scale
        // of offsets.
        canvas.drawLine(originX - ActivityInspection.displaySize / 24 * 0.2f, originY + ActivityInspection.displaySize
                / 24, originX + ActivityInspection.displaySize / 24 * 0.2f, originY + ActivityInspection.displaySize
                                                                           / 24, gridPaint);
        canvas.drawText(
                String.format("%3.0f",
                              Math.floor((double)minLevel) + (double)levelStep), 0, originY
                                                                                    + ActivityInspection.displaySize
                                                                                    / 24 * 1.2f,
                textWhitePaint);

        canvas.drawLine(originX - ActivityInspection.displaySize / 24 * 0.2f, originY + ActivityInspection.displaySize
                / 24 * 8, originX + ActivityInspection.displaySize / 24 * 0.2f, originY + ActivityInspection.displaySize
                                                                              / 24 * 8, gridPaint);
        canvas.drawText(
                String.format("%3.0f",
                              Math.floor(minLevel)
                              + ((double)levelStep) / 2), 0, originY + ActivityInspection.displaySize / 24
                                                                 * 8.2f,
                textWhitePaint);
        canvas.drawText(String.format("%3.0f", Math.floor(minLevel)), 0, originY
                + ActivityInspection.displaySize / 24 * 15.2f, textWhitePaint);

        // Point spacing in units; setData caps the count at 40, so one branch always replaces the
        // -1, and 0 stands for half a unit.
        int skip = -1;

        if (points.length < 5)
            skip = 5;
        else if (points.length <= 10)
            skip = 2;
        else if (points.length <= 20)
            skip = 1;
        else if (points.length <= 40)
            skip = 0;

        // Example x positions: 4 points start 2 units in, 5 apart, last at 17; 10 points start 1
        // in, 2 apart, last at 19; 20 points 1 apart, last at 19; 40 points, last at 19.5, within
        // the 20.8-unit width.
        for (int i = 0; i < points.length; ++i) {
            switch (skip) {
                case 5:
                    points[i] = new Point(
                            (int)(originX + ActivityInspection.displaySize / 12 + i * ActivityInspection.displaySize
                                    / 24 * skip),
                            (int)(originY + chartHeight - offsets[i]));
                    break;
                case 2:
                    points[i] = new Point(
                            (int)(originX + ActivityInspection.displaySize / 24 + i * ActivityInspection.displaySize
                                    / 24 * skip),
                            (int)(originY + chartHeight - offsets[i]));
                    break;
                case 1:
                    points[i] = new Point((int)(originX + i * ActivityInspection.displaySize / 24 * skip),
                                          (int)(originY + chartHeight - offsets[i]));
                    break;
                default:
                    points[i] = new Point(
                            (int)(originX + i * ActivityInspection.displaySize / 24 * 0.5f),
                            (int)(originY + chartHeight - offsets[i]));
                    break;
            }

            // Only the x coordinate is tested. The hit window is ±displaySize/50 times skip around
            // each point, or times 0.5 when points are half a unit apart.
            if ((points[i].x - ActivityInspection.displaySize / 50 * (skip == 0 ? 0.5f : skip) <= touchPoint.x)
                    && (points[i].x + ActivityInspection.displaySize / 50 * (skip == 0 ? 0.5f : skip) >= touchPoint.x)) {
                // On a press, the nearer marker jumps here and becomes active; a tie goes to
                // marker 2 because the comparison is strict.
                if (MotionEvent.ACTION_DOWN == touchAction) {
                    if (Math.abs(marker2Index - i) > Math.abs(marker1Index - i)) {
                        marker1Active = true;
                        marker2Active = false;
                        marker1Index = i;
                    } else {
                        marker2Active = true;
                        marker1Active = false;
                        marker2Index = i;
                    }
                } else if (MotionEvent.ACTION_UP == touchAction) {
                    // The markers stay active until ResetTask has run.
                    resetTimer = new Timer();
                    resetTimer.schedule(new ResetTask(), 500);
                } else if (MotionEvent.ACTION_MOVE == touchAction) {
                    // While dragging, only the active marker follows, and it stops short of the
                    // other marker's index.
                    if (marker2Active && i != marker1Index)
                        marker2Index = i;
                    else if (marker1Active && i != marker2Index)
                        marker1Index = i;
                } else {
                    // Any other stored action, including -1 from ResetTask, cancels a pending
                    // reset and returns both guide lines to gridPaint.
                    if (resetTimer != null)
                        resetTimer.cancel();
                    marker2Active = false;
                    marker1Active = false;
                }
            }

            if (i > 0) {
                canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y,
                                gridPaint);
                // redraw the previous point on top of the connecting line
                if ((marker1Index == i - 1) || (marker2Index == i - 1))
                    canvas.drawCircle(points[i - 1].x, points[i - 1].y, ActivityInspection.displaySize / 120,
                                      markerRedPaint);
                else
                    canvas.drawCircle(points[i - 1].x, points[i - 1].y, ActivityInspection.displaySize / 120,
                                      markerBluePaint);
            }
            // Marked points get a larger red dot (radius displaySize/100 instead of /120); their
            // guide line and the "1" or "2" above the plot need at least two points.
            if ((marker1Index == i) || (marker2Index == i)) {
                if (points.length > 1) {
                    if (i == marker1Index) {
                        Paint p = marker1Active ? guidePaint : gridPaint;
                        canvas.drawLine(points[marker1Index].x, originY, points[marker1Index].x,
                                        originY + chartHeight, p);
                        canvas.drawText("1",
                                        points[marker1Index].x - textWhitePaint.getTextSize()
                                        / 3, originY - textWhitePaint.getTextSize(),
                                textWhitePaint);
                    } else {
                        Paint p = marker2Active ? guidePaint : gridPaint;
                        canvas.drawLine(points[marker2Index].x, originY, points[marker2Index].x,
                                        originY + chartHeight, p);
                        canvas.drawText("2",
                                        points[marker2Index].x - textWhitePaint.getTextSize()
                                        / 3, originY - textWhitePaint.getTextSize(),
                                textWhitePaint);
                    }
                }

                canvas.drawCircle(points[i].x, points[i].y, ActivityInspection.displaySize / 100,
                                  markerRedPaint);
            } else {
                canvas.drawCircle(points[i].x, points[i].y, ActivityInspection.displaySize / 120,
                                  markerBluePaint);
            }

            // With ten or more points only 1, 5 and the multiples of 5 are labelled, and two-digit
            // labels shift 0.6 text heights left instead of 0.31.
            if (9 < points.length) {
                if (1 == i + 1) {
                    canvas.drawText("1", points[i].x - textWhitePaint.getTextSize() * 0.31f,
                                    originY + chartHeight + ActivityInspection.displaySize / 24 * 1.4f,
                                    textWhitePaint);
                } else if (5 == i + 1) {
                    canvas.drawText("5", points[i].x - textWhitePaint.getTextSize() * 0.31f,
                                    originY + chartHeight + ActivityInspection.displaySize / 24 * 1.4f,
                                    textWhitePaint);
                } else if (0 == (i + 1) % 5) {
                    canvas.drawText("" + (1 + i), points[i].x - textWhitePaint.getTextSize()
                            * 0.6f, originY + chartHeight + ActivityInspection.displaySize / 24 * 1.4f,
                            textWhitePaint);
                }
            } else {
                canvas.drawText("" + (1 + i), points[i].x - textWhitePaint.getTextSize() * 0.31f,
                                originY + chartHeight + ActivityInspection.displaySize / 24 * 1.4f,
                                textWhitePaint);
            }
        }

        // Sent on every redraw: what is 1 and obj is info_attenuate filled with marker 1's level,
        // marker 2's level and their absolute difference, e.g. -18.5 and -21.0 give 2.5;
        // Locale.ENGLISH fixes the decimal point.
        if (null != handler) {
            Message msg = handler.obtainMessage(1, 0, 0, String.format(Locale.ENGLISH,
                                                                       PrefStore.getResString(R.string.info_attenuate),
                                                                       levels[marker1Index],
                                                                       levels[marker2Index],
                                                                       Math.abs(levels[marker1Index]
                                                                                        - levels[marker2Index])));
            handler.sendMessage(msg);
        }
    }

    /**
     * Every event overwrites touchAction, but only press, move and release store the position,
     * trigger a redraw and consume the event; other codes wait in touchAction for the next draw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchAction = event.getAction();
        if (MotionEvent.ACTION_DOWN == touchAction || MotionEvent.ACTION_UP == touchAction ||
                MotionEvent.ACTION_MOVE == touchAction) {
            touchPoint.set((int)event.getX(), (int)event.getY());
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
