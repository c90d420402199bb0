/*
 * Shows a chart through a SeriesRenderer and overlays a translucent strip of five navigation icons
 * along its bottom edge. A touch in the bottom band flips the zoom icon when it lands in the
 * middle fifth. The touch is then handed to a ZoomTouchHandler, which rewrites the window in the
 * shared ChartConfig and asks for a redraw through invalidateLater. The strip rectangle is one
 * RectF owned here and handed out by reference, so the handler tests against the strip as last
 * drawn. Drawing does nothing unless the clip width equals the width configured at construction.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ralvivan.watermelon.R;

import app.chart.config.ChartConfig;
import app.chart.renderer.SeriesRenderer;

@SuppressLint("WrongCall")
public class GraphicalView2 extends View {
    private final String label = "GraphicalView";
    private SeriesRenderer renderer;
    private ZoomTouchHandler touchHandler;

    private ChartConfig chartOptions;
    private Paint paint = new Paint();
    private Bitmap zoomInIcon;
    private Bitmap zoom1Icon;
    private Bitmap nextPartIcon;
    private Bitmap nextOneIcon;
    private Bitmap backPartIcon;
    private Bitmap backOneIcon;

    /**
     * Semi-transparent grey, alpha 175 of 255, painted behind the icons.
     */
    private static final int overlayColor = Color.argb(175, 150, 150, 150);
    private Rect clipRect = new Rect();
    private RectF zoomRect = new RectF();
    /**
     * Layout unit for the icon strip; the wide layout only lets it grow, while the narrow layout
     * overwrites it with half the icon width.
     */
    private int buttonSpacing = 50;

    private Handler postHandler;
    private Handler uiHandler;
    /**
     * Configured chart width captured once; both draw methods skip drawing when the canvas clip
     * width differs from it.
     */
    private int seriesWidth;
    public final int defaultSize = 49;
    /**
     * Chooses between the two zoom icons; a down touch on the middle fifth of the strip toggles
     * it.
     */
    private boolean expanded = false;

    public GraphicalView2(Context context, SeriesRenderer renderer,
                          Handler uiHandle, String str) {
        this(context, renderer, str);
        setFocusable(true);
        uiHandler = uiHandle;
    }

    /**
     * Loads the six icons and scales each by the configured width over 240 before any drawing, so
     * icon sizes follow the chart width.
     */
    public GraphicalView2(Context context, SeriesRenderer renderer,
                                  String str) {
        super(context);
        this.renderer = renderer;
        postHandler = new Handler();

        this.chartOptions = renderer.getChartConfig();
        seriesWidth = chartOptions.getWidth();

        nextPartIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.zoom_nextpart)).getBitmap();
        backPartIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.zoom_backpart)).getBitmap();
        nextOneIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.zoom_nextone)).getBitmap();
        backOneIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.zoom_backone)).getBitmap();
        zoomInIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.zoom_in)).getBitmap();
        zoom1Icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.zoom1)).getBitmap();
        Matrix matrix = new Matrix();
        // Float division: a configured width of 480 gives a factor of 2, and 240 gives 1. Fractions
        // are kept.
        matrix.postScale(chartOptions.getWidth() / 240f, chartOptions.getWidth() / 240f); // 长和宽放大缩小的比例
        nextPartIcon = Bitmap.createBitmap(nextPartIcon, 0, 0, nextPartIcon.getWidth(), nextPartIcon.getHeight(), matrix, true);
        backPartIcon = Bitmap.createBitmap(backPartIcon, 0, 0, backPartIcon.getWidth(), backPartIcon.getHeight(), matrix, true);
        nextOneIcon = Bitmap.createBitmap(nextOneIcon, 0, 0, nextOneIcon.getWidth(), nextOneIcon.getHeight(), matrix, true);
        backOneIcon = Bitmap.createBitmap(backOneIcon, 0, 0, backOneIcon.getWidth(), backOneIcon.getHeight(), matrix, true);
        zoom1Icon = Bitmap.createBitmap(zoom1Icon, 0, 0, zoom1Icon.getWidth(), zoom1Icon.getHeight(), matrix, true);
        zoomInIcon = Bitmap.createBitmap(zoomInIcon, 0, 0, zoomInIcon.getWidth(), zoomInIcon.getHeight(), matrix, true);

        // A configured background of 0 is overwritten in the shared config with this Paint's
        // current color.
        if (chartOptions.getBackgroundColor() == 0) {
            chartOptions.setBackgroundColor(paint.getColor());
        }
        // The handler receives zoomRect by reference here; field initialisers have already created
        // it before this constructor body runs.
        touchHandler = new ZoomTouchHandler(this, renderer, uiHandler, str);
    }
    /**
     * Posts invalidate to the Handler created in the constructor, which is tied to the
     * constructing thread's Looper, instead of redrawing at once.
     */
    public void invalidateLater() {
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }
    /**
     * Places the icons right-aligned from the clip's right edge, at fixed multiples of
     * buttonSpacing.
     */
    protected void drawWideControls(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(clipRect);
        int top = clipRect.top;
        int left = clipRect.left;
        int width = clipRect.width();
        int height = clipRect.height();
        if(width != seriesWidth) return;
        renderer.drawBackground(canvas, left, top, width, height, paint); // draw chart's background;

        paint.setColor(overlayColor);
        // buttonSpacing never shrinks here: on a 240 by 320 clip, 240/7 is 34 and the spacing
        // stays 50; on 480 by 800 it becomes 68.
        buttonSpacing = Math.max(buttonSpacing, Math.min(width, height) / 7);

        // The strip spans from x 0 to the clip's right edge and is 0.775 spacing units tall, which
        // is 38.75 pixels at spacing 50.
        zoomRect.set(0, top + height - buttonSpacing * 0.775f,left + width, top + height);
        canvas.drawRect(zoomRect, paint);
        float x = left + 5;
        float y = top + height - buttonSpacing * 0.625f + 10;
        // Icons go back part, back one, zoom, next one, next part, one spacing unit apart, with
        // the last ending 0.75 units before the right edge plus the 5-pixel inset.
        canvas.drawBitmap(backPartIcon, x + width - buttonSpacing * 4.75f, y, null);
        canvas.drawBitmap(backOneIcon, x + width - buttonSpacing * 3.75f, y, null);
        canvas.drawBitmap(expanded ? zoom1Icon:zoomInIcon, x + width - buttonSpacing * 2.75f, y, null);
        canvas.drawBitmap(nextOneIcon, x + width - buttonSpacing * 1.75f, y, null);
        canvas.drawBitmap(nextPartIcon, x + width - buttonSpacing * 0.75f, y, null);
    }

    /**
     * Spreads the five icons evenly, anchoring them at one to five sixths of the clip width in the
     * same order as the wide layout.
     */
    @SuppressLint("WrongCall")
    protected void drawNarrowControls(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(clipRect);
        int top = clipRect.top;
        int left = clipRect.left;
        int width = clipRect.width();
        int height = clipRect.height();
        if(width != seriesWidth) return;

        renderer.drawBackground(canvas, left, top, width, height, paint);
        paint.setColor(overlayColor);

        // The strip height here equals the next-part icon's scaled height, and the icons sit flush
        // with the bottom.
        zoomRect.set(0, top + height - nextPartIcon.getHeight(),left + width, top + height);
        canvas.drawRect(zoomRect, paint);
        float y = top + height - backPartIcon.getHeight();
        // Each icon's left edge is shifted left by a quarter of the icon width. width*k/6 uses
        // integer division, so at width 480 the anchors are 80, 160, 240, 320 and 400.
        buttonSpacing = nextPartIcon.getWidth() / 2;
        canvas.drawBitmap(backPartIcon, left + width * 1/6 - (buttonSpacing/2), y, null);
        canvas.drawBitmap(backOneIcon, left + width * 2/6 - (buttonSpacing/2), y, null);
        canvas.drawBitmap(expanded ? zoom1Icon:zoomInIcon, left + width * 3/6 - (buttonSpacing/2), y, null);
        canvas.drawBitmap(nextOneIcon, left + width * 4/6 - (buttonSpacing/2), y, null);
        canvas.drawBitmap(nextPartIcon, left + width * 5/6 - (buttonSpacing/2), y, null);
    }

    /**
     * Returns the live rectangle, not a copy; ZoomTouchHandler keeps this same object for
     * hit-testing.
     */
    protected RectF getZoomRectangle() {
        return zoomRect;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // A configured width other than 240 uses the evenly spaced layout; exactly 240 uses the
        // right-aligned one.
        if(chartOptions.getWidth() != 240)
            drawNarrowControls(canvas);
        else drawWideControls(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (chartOptions != null) {
            int[] margin = chartOptions.getMargins();
            float point_x = event.getX();
            float point_y = event.getY();
            int height = clipRect.height();
            // Height comes from the last draw's clip. Only touches below height - margins[2] -
            // height/5 reach the handler; with height 500 and margins[2] 20, that means y above
            // 380.
            if (point_y > height -margin[2] - height/5) {
                // A down touch between two and three fifths of the strip width flips the zoom icon
                // before the handler applies the same band's action.
                if(point_x < ( zoomRect.left + zoomRect.width() * 3.0f/5.0f)
                        && point_x > ( zoomRect.left + zoomRect.width() * 2.0f/5.0f )
                        && event.getAction() == MotionEvent.ACTION_DOWN) {
                    expanded = !expanded;
                }
                // Every event inside the band is consumed, but the handler only acts on
                // ACTION_DOWN.
                touchHandler.handleTouch(event);
                return true;
            }
        }
        // Touches above the band fall through to normal View handling.
        return super.onTouchEvent(event);
    }

}
