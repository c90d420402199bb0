/*
 * Draws a speedometer view made of a background and meter bitmap, a needle whose angle follows the
 * current total rate, a scrolling bar graph of recent rates, and progress and rate text. Sizes and
 * positions are products of NetSpeedStats.sampleCount and CurveCoefficients, and y coordinates on
 * the meter are shifted by originY. Each onDraw both renders and adds one history sample, so the
 * graph advances once per redraw. reset() clears the graph, and setScale() changes the needle's
 * speed marks.
 */
package com.ralvivan.function.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Toast;

import com.ralvivan.watermelon.R;

public class SpeedMeterView extends View {
    Bitmap backgroundBitmap;
    Bitmap cachedBitmap;
    Bitmap downloadMeterBitmap;

    /**
     * Vertical offset of the meter bitmap, which the needle, graph and label y coordinates add.
     */
    float originY = NetSpeedStats.sampleIndex - NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffA;
    float currentSpeed;
    /**
     * Seven rising speed marks in MiB/s; the needle turns 30 degrees between each neighbouring
     * pair.
     */
    float[] scaleValues;

    Matrix matrix = new Matrix();

    /**
     * Each history ring holds SAMPLE_COUNT + 1 = 101 entries.
     */
    static final int SAMPLE_COUNT = 100;

    // samples in drawing order, oldest first
    int[] displayHistory;
    // history buffers
    int[] normalHistory;
    /**
     * limitedHistory holds the same samples as normalHistory at a scale five times coarser, for
     * rates up to 50 MiB/s instead of 10.
     */
    int[] limitedHistory;

    /**
     * Slot of the newest sample in both rings.
     */
    int historyIndex;
    /**
     * True while the graph uses normalHistory; it is cleared once the tx rate passes 16.5 MiB/s
     * and set again only by reset().
     */
    boolean normalMode;
    boolean stopped;
    Context context;
    /**
     * Text x offsets for drawLabels; the larger one applies once the progress number has two or
     * more digits.
     */
    float smallTextOffset = NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffC - NetSpeedStats.sampleCount / 120f;
    float largeTextOffset = NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffC * 1.5f - NetSpeedStats.sampleCount / 120f;
    String statusText;
    float textPosition;

    /**
     * Starts with marks from 0 to 100 MiB/s, empty histories and normal mode; the two drawables
     * must be bitmap drawables for the casts to succeed.
     */
    public SpeedMeterView(Context context, boolean useSpeedGrid) {
        super(context);
        this.scaleValues = new float[] { 0, 2, 4, 10, 20, 50, 100 };
        this.textPosition = 11;
        this.displayHistory = new int[SAMPLE_COUNT + 1];
        this.normalHistory = new int[SAMPLE_COUNT + 1];
        this.limitedHistory = new int[SAMPLE_COUNT + 1];
        this.historyIndex = 0;
        this.normalMode = true;

        this.context = context;
        this.stopped = false;
        
        this.backgroundBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.background)).getBitmap();
        this.downloadMeterBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.downloadmeter)).getBitmap();
        
        for (int i = 0; i <= SAMPLE_COUNT; i++) {
            this.displayHistory[i] = this.normalHistory[i] = this.limitedHistory[i] = 0;
        }

    }

    /**
     * Rotates the canvas by getAngle() about the pivot (cx, cy) and draws a horizontal line with a
     * circle near its tip, so the rotation alone sets the needle's direction; save and restore
     * keep the rotation off later drawing.
     */
    private void drawNeedle(Canvas canvas) {
        float cx = NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffE;
        float cy = NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffD + originY;                                                                      
        
        canvas.save();
        canvas.rotate(getAngle(), cx, cy);
        
        Paint p = new Paint();
        {
            p.setColor(Color.RED);
            p.setAlpha(155);
            p.setStrokeWidth(NetSpeedStats.sampleCount / 50);
            p.setAntiAlias(true);
            
            float arrowWidth = 70 * NetSpeedStats.sampleCount / 240;
            float arrowHeight = 80 * NetSpeedStats.sampleCount / 240;
            
            canvas.drawLine(cx, cy, cx + arrowWidth, cy, p);
            p.setAlpha(255);
            
            canvas.drawCircle(cx + arrowHeight, cy, NetSpeedStats.sampleCount / 45, p);
        }
        canvas.restore();
    }

    private void drawHistoryGraph(Canvas canvas) {

        // Moves to the next ring slot, wrapping from 100 back to 0, before the new sample is
        // stored there.
        if (++historyIndex > SAMPLE_COUNT)
            historyIndex = 0;

        // Heights are in pixels. The normal scale is sampleCount * rate / 60, capped at
        // sampleCount / 6 above 10 MiB/s; the limited scale is rate * sampleCount / 300, reaching
        // the same cap at 50 MiB/s. For example, sampleCount 480 at 5 MiB/s gives 40 and 8.
        float txRate = NetSpeedStats.SpeedDisplay.totalRateValue / 1024.0F / 1024.0F;
        if (txRate > 10.0f) {
            this.normalHistory[this.historyIndex] = NetSpeedStats.sampleCount / 6;
        } else {
            this.normalHistory[this.historyIndex] = (int) (NetSpeedStats.sampleCount * txRate / 60);
        }
        
        if (txRate > 50.0f) {
            this.limitedHistory[this.historyIndex] = NetSpeedStats.sampleCount / 6;
        } else {
            this.limitedHistory[this.historyIndex] = (int) (txRate * (NetSpeedStats.sampleCount / 600.0F) * 2.0F);
        }
        
        // The switch tests txRateValue rather than the sampled totalRateValue, and it fires at
        // most once per reset because normalMode stays false afterwards.
        if (16.5 < NetSpeedStats.SpeedDisplay.txRateValue / 1024.0F / 1024.0F && true == this.normalMode) {
            this.normalMode = false;
            WebBrowserActivity.lastToast = Toast.makeText(this.context, R.string.change2Max50M, Toast.LENGTH_LONG);
            WebBrowserActivity.lastToast.show();
        }
        
        int index = 0;
        int i = 0;
        
        // Unrolls the ring oldest first: with historyIndex 5 it copies slots 6..100 and then 0..5,
        // so the newest sample lands last, at the right.
        if (this.normalMode) {
            for (i = this.historyIndex + 1; i <= SAMPLE_COUNT; i++)
                this.displayHistory[index++] = this.normalHistory[i];
            
            for (i = 0; i <= this.historyIndex; i++)
                this.displayHistory[index++] = this.normalHistory[i];
        } else {
            for (i = this.historyIndex + 1; i <= SAMPLE_COUNT; i++)
                this.displayHistory[index++] = this.limitedHistory[i];
            
            for (i = 0; i <= this.historyIndex; i++) 
                this.displayHistory[index++] = this.limitedHistory[i];
        }

        // draw history records
        float graphLeftX = NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffL;
        float graphTopY = NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffN + originY;
        float graphWidth = NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffO;
        float graphHeight = NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffP;

        Paint gridPaint = new Paint();
        {
            gridPaint.setColor(Color.rgb(22, 140, 202));
            gridPaint.setStrokeWidth(1.0f);
            
            // draw grid
            float gridInterval = NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffM;

            // 20 * 0.2 is 4.0, so this draws five horizontal lines gridInterval apart; the next
            // loop draws 21 vertical lines.
            for (int j = 0; j <= 20 * 0.2; j++) {
                float y = graphTopY + j * gridInterval;
                canvas.drawLine(graphLeftX, y, graphLeftX + graphWidth, y, gridPaint);
            }
           for (int j = 0; j <= 20; j++) {
                float x = graphLeftX + j * gridInterval;
                canvas.drawLine(x, graphTopY, x, graphTopY + graphHeight, gridPaint);
            }
            
            // draw histories
            gridPaint.setColor(Color.rgb(29, 120, 255));
            gridPaint.setAlpha(100);
            
            float graphBottomY = graphTopY + graphHeight;
            // Each of the 101 bars is a fifth of a grid interval wide, so together they span about
            // 20 intervals; a bar's height is its sample value in pixels above graphBottomY.
            for (i = 0; i <= SAMPLE_COUNT; i++) {
                float barWidth = gridInterval * 0.2F;
                canvas.drawRect(graphLeftX + i * barWidth,
                                graphBottomY - displayHistory[i],
                                barWidth * (i + 1) + graphLeftX,
                                graphBottomY,
                                gridPaint);
            }
        }
    }

    /**
     * Draws a reference grid every 10 pixels, with every fifth line thicker and blue, plus thick
     * centre axes across the sampleCount by sampleIndex area.
     */
    private void drawGrid(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(1);
        Paint p2 = new Paint();
        p2.setColor(Color.BLUE);
        p2.setStrokeJoin(Paint.Join.ROUND);
        p2.setStrokeCap(Paint.Cap.ROUND);
        p2.setStrokeWidth(2);
        int lineCount = 1;
       
        while (lineCount * 10 <= NetSpeedStats.sampleIndex - 30) {
            if ((lineCount - 1) % 5 == 0)
            {            
                canvas.drawLine(10, lineCount * 10,NetSpeedStats.sampleCount - 10, lineCount * 10, p2);
                canvas.drawLine(lineCount * 10, 10, lineCount * 10, NetSpeedStats.sampleIndex - 30, p2);
            } else {
                canvas.drawLine(10, lineCount * 10,NetSpeedStats.sampleCount- 10, lineCount * 10, p);
                canvas.drawLine(lineCount * 10, 10, lineCount * 10, NetSpeedStats.sampleIndex - 30, p);
            }
            
            lineCount++;
        }
        
        p.setStrokeWidth(3);
        canvas.drawLine(0, NetSpeedStats.sampleIndex / 2, NetSpeedStats.sampleCount, NetSpeedStats.sampleIndex / 2, p);
        canvas.drawLine(NetSpeedStats.sampleCount / 2, 0, NetSpeedStats.sampleCount / 2, NetSpeedStats.sampleIndex, p);
    }

    private void drawLabels(Canvas canvas) {
        // A sampleTick below 10 has one digit, so it gets the smaller offset.
        float currentOffset = NetSpeedStats.SpeedDisplay.sampleTick < 10 ? smallTextOffset : largeTextOffset;
        
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setSubpixelText(true);

        p.setAlpha(200);
        p.setTextSize(NetSpeedStats.sampleCount / 8);
        p.setColor(Color.WHITE);
        
        String text;
        // Once progress passes 99, the done string replaces the formatted progress text.
        if (NetSpeedStats.SpeedDisplay.sampleTick > 99) {
            text = getResources().getString(R.string.done);
        } else {
            text = String.format(getResources().getString(R.string.ProcessShow), NetSpeedStats.SpeedDisplay.sampleTick);
        }
        
        canvas.drawText(
               text, 
              NetSpeedStats.sampleCount / 2 + currentOffset, 
                NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffB + originY, 
                p);
        
        p.setAlpha(255);
        p.setTextSize(NetSpeedStats.sampleCount / 20);
       
        text = NetSpeedStats.SpeedDisplay.txText;                                    
        canvas.drawText(
                text, 
                NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffJ,
                NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffI + originY, p);
        
        text = NetSpeedStats.SpeedDisplay.rxText;
        canvas.drawText(
                text, 
                NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffK,
                NetSpeedStats.sampleCount * NetSpeedStats.CurveCoefficients.coeffI + originY, p);
    }

    /**
     * Maps the total rate in MiB/s onto -180 to 0 degrees piecewise, with each span between marks
     * covering 30 degrees. With the default marks, 5 MiB/s lies in [4, 10) and gives (5 - 4) / 6 *
     * 30 - 120 = -115. A rate outside the first and last marks keeps -180.
     */
    private float getAngle() {
        float scale = 30.0f;
        float angle = -180.0f;
        currentSpeed = NetSpeedStats.SpeedDisplay.totalRateValue / 1024.0F / 1024.0F;
      
        if ((currentSpeed >= scaleValues[0]) && (currentSpeed < scaleValues[1]))
        {
            angle = (currentSpeed - scaleValues[0])
                    / (scaleValues[1] - scaleValues[0]) * scale - 180.0f;
        }
        else if ((currentSpeed >= scaleValues[1]) && (currentSpeed < scaleValues[2]))
        {
            angle = (currentSpeed - scaleValues[1])
                    / (scaleValues[2] - scaleValues[1]) * scale - 150.0f;
        }
        else if ((currentSpeed >= scaleValues[2]) && (currentSpeed < scaleValues[3]))
        {
            angle = (currentSpeed - scaleValues[2])
                    / (scaleValues[3] - scaleValues[2]) * scale - 120.0f;
        }
        else if ((currentSpeed >= scaleValues[3]) && (currentSpeed < scaleValues[4]))
        {
            angle = (currentSpeed - scaleValues[3])
                    / (scaleValues[4] - scaleValues[3]) * scale - 90.0f;
        }
        else if ((currentSpeed >= scaleValues[4]) && (currentSpeed < scaleValues[5]))
        {
            angle = (currentSpeed - scaleValues[4])
                    / (scaleValues[5] - scaleValues[4]) * scale - 60.0f;
        }
        else if ((currentSpeed >= scaleValues[5]) && (currentSpeed <= scaleValues[6]))
        {
            angle = 
                (currentSpeed - scaleValues[5]) / (scaleValues[6] - scaleValues[5]) * scale - 30.0f;
        }
        
        return angle;
    }
    
    /**
     * Clears all three histories and returns to the normal scale; historyIndex keeps its place,
     * which only changes which slot the next sample fills.
     */
    public void reset() {
        for (int i = 0; i <= SAMPLE_COUNT; i++)
            this.displayHistory[i] = this.normalHistory[i] = this.limitedHistory[i] = 0;
        this.currentSpeed = this.scaleValues[0];
        this.normalMode = true;
    }
    
    /**
     * Ignores a label longer than twice the position and any position above 9; for example,
     * position 4 accepts up to 8 characters.
     */
    public void setLabel(String str, float position) {
        if (str.length() > position * 2.0F)
            return;
        if (position > 9.0F) {
            return;
        }
        this.statusText = str;
        this.textPosition = position;
    }

    /**
     * Bitmaps are drawn first, so the needle, graph and labels sit on top; each call also records
     * one history sample.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, null);
        canvas.drawBitmap(this.downloadMeterBitmap, 0.0F, originY, null);

        this.drawNeedle(canvas);
        this.drawHistoryGraph(canvas);
        this.drawLabels(canvas);
        
        if (NetSpeedStats.isBitsMode  && !NetSpeedStats.isBitsMode)  {
            this.drawGrid(canvas);
        }
    }

    /**
     * Requires exactly seven marks, otherwise it throws ArrayIndexOutOfBoundsException. Values are
     * copied while they are checked, from index 2 on, so the ArrayStoreException thrown for a mark
     * below its predecessor leaves the earlier marks already replaced.
     */
    public void setScale(float[] array) {
        if (array.length != 7)
            throw new ArrayIndexOutOfBoundsException(array.length);
        for (int i = 0; i < 7; i++) {
            this.scaleValues[i] = array[i];
            if (i <= 1)
                continue;
            if (this.scaleValues[(i - 1)] > this.scaleValues[i])
                throw new ArrayStoreException();
        }
    }
}
