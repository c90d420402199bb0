/*
 * Turns a down touch on the chart's icon strip into a move of the visible window. The strip is
 * split into five equal bands across its width. From left to right they jump back a part of 100
 * points, step back one point, toggle between the whole range and a 100-point window, step forward
 * one point, and jump ahead a part. Window bounds are written into the shared ChartConfig, single
 * steps only change the active SeekBar's progress, and the view is asked to redraw afterwards.
 * Other actions change nothing, and early returns skip the redraw.
 */
package app.chart;

import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.ralvivan.function.xDSL.ActivityPhyData;
import com.ralvivan.function.xDSL.VDActivityPhyData;

import app.chart.config.ChartConfig;
import app.chart.tools.PanController;
import app.chart.tools.ZoomController;
import app.chart.renderer.SeriesRenderer;

public class ZoomTouchHandler implements TouchHandler {
    private GraphicalView2 graphicalView;
    private ZoomController zoomController;
    private PanController panController;
    private float touchDownX;
    private float touchDownY;
    private float lastX;
    private float lastY;
    /**
     * Same RectF the view draws into, assigned in the constructor, so band bounds follow the
     * latest layout.
     */
    private RectF zoomRect = new RectF();
    private ChartConfig chartOptions;
    private Handler uiHandler;
    /**
     * Must be non-null, because handleTouch calls equals on it to pick which SeekBar to drive.
     */
    private String dataType;

    public ZoomTouchHandler(GraphicalView2 graphicalView, SeriesRenderer renderer,
                            Handler uiHandle, String str) {
        this.graphicalView = graphicalView;
        zoomRect = this.graphicalView.getZoomRectangle();
        chartOptions = renderer.getChartConfig();
        panController = new PanController(renderer);
        zoomController = new ZoomController(renderer, true, 1);
        uiHandler = uiHandle;
        dataType = str;
    }

    @Override
    public void handleTouch(MotionEvent event) {
        int eventAction = event.getAction();
        float x = event.getX();
        SeekBar currentSeekbar = null;


        if (eventAction == MotionEvent.ACTION_DOWN) {

            // The config's window start, read as fixedWindow, serves both as the window's first
            // index and as the modulus for single steps.
            if (chartOptions != null) {
                int pointsNum = chartOptions.getPointCount();
                double fixedWindow = chartOptions.getWindowStart();
                double windowStart;
                double windowEnd = chartOptions.getWindowEnd();
                if(dataType.equals("VDsl"))
                    currentSeekbar = new VDActivityPhyData().currentSeekBar();
                else currentSeekbar = new ActivityPhyData().getChannelSeekBar();

                // Leftmost band, acting only when the window doesn't start at 0. A start that is a
                // multiple of 100 moves back 100, and the end moves back 100 but not below 100, so
                // 300..400 becomes 200..300. Any other start rounds down to its hundred with the
                // end at start plus 100, so 250 gives 200..300.
                if (x < (zoomRect.left + zoomRect.width() / 5.0f)) {//back to the first part
                    if (fixedWindow > 0.0D) {
                        double start, end;
                        if ((fixedWindow % 100.0D) == 0.0D) {
                            start = fixedWindow - 100.0D < 0.0D ? 0.0D : fixedWindow - 100.0D;
                            end = (windowEnd - 100.0D) < 100.0D ? 100.0D : (windowEnd - 100.0D);
                        } else {
                            start = 100 * (int) (fixedWindow / 100.0D / 1.0D);
                            end = 100.0D + start;
                        }
                        chartOptions.setWindowStart(start);
                        chartOptions.setWindowEnd(end);
                        chartOptions.setCurrentIndex((int) start);
                        currentSeekbar.setProgress(0);
                    }
                }else if (x < (zoomRect.left + 2.0F * zoomRect.width() / 5.0F)) {//back to the previous part
                    // Second band. It does nothing at index 0, and at progress 0 it returns
                    // without the redraw. Otherwise progress becomes the previous index modulo the
                    // window start, so index 205 with start 200 gives 4; with start 0 it is simply
                    // index - 1.
                    if (chartOptions.getCurrentIndex() > 0) {
                        if(currentSeekbar.getProgress() == 0) return ;
                        else if (fixedWindow > 0.0D) {
                            currentSeekbar.setProgress((chartOptions
                                    .getCurrentIndex() - 1)
                                    % (int) fixedWindow);
                        } else
                            currentSeekbar.setProgress((chartOptions
                                    .getCurrentIndex() - 1));
                    }
                } else if(x < (zoomRect.left + 3.0F * zoomRect.width() / 5.0F )) {//expand
                    // Middle band toggles. A window exactly 0..pointsNum shrinks to 0..100 with
                    // the SeekBar range set to 100. Any other window widens to 0..pointsNum with
                    // the range set to pointsNum. Both reset progress to 0.
                    if(pointsNum == windowEnd && fixedWindow == 0.0D) {
                        windowStart = 0.0;windowEnd = 100.0;
                        chartOptions.setWindowStart(windowStart);
                        chartOptions.setWindowEnd(windowEnd);

                        currentSeekbar.setMax(100);
                        currentSeekbar.setProgress(0);
                    } else {
                        windowStart = 0;
                        windowEnd = pointsNum;
                        chartOptions.setWindowStart(windowStart);
                        chartOptions.setWindowEnd(windowEnd);

                        currentSeekbar.setProgress(0);
                        currentSeekbar.setMax(pointsNum);
                    }
                }else if (x < (zoomRect.left + 4.0F * zoomRect.width() / 5.0F)) {//forward to the next one
                    // Fourth band mirrors the second. At the SeekBar's max it returns with no
                    // redraw; otherwise progress becomes (index + 1) modulo the window start, or
                    // index + 1 when the start is 0.
                    if (chartOptions.getCurrentIndex() < windowEnd) {
                        if(currentSeekbar.getProgress() == currentSeekbar.getMax()) return ;
                        else if (fixedWindow > 0.0D) {
                            currentSeekbar.setProgress((chartOptions
                                    .getCurrentIndex() + 1)
                                    % (int) fixedWindow);
                        } else
                            currentSeekbar.setProgress((chartOptions
                                    .getCurrentIndex() + 1));
                    }
                } else {// jump to the next part
                    // Rightmost band, acting only while points remain past windowEnd. With more
                    // than 100 left, both bounds move up 100; otherwise the window becomes the
                    // last 100 points. With 350 points, 100..200 goes to 200..300 and then to
                    // 250..350.
                    if ((pointsNum - windowEnd) > 0.0D) {
                        if ((pointsNum - windowEnd) > 100.0D)
                            windowStart = fixedWindow + 100.0D;
                        else
                            windowStart = pointsNum - 100;
                        if ((pointsNum - windowEnd) > 100.0D)
                            windowEnd = windowEnd + 100.0D;
                        else
                            windowEnd = pointsNum;
                        chartOptions.setWindowStart(windowStart);
                        chartOptions.setWindowEnd(windowEnd);
                        // As in the leftmost band, the current index follows the new start and
                        // progress resets to 0.
                        chartOptions.setCurrentIndex((int) windowStart);
                        currentSeekbar.setProgress(0);
                    }
                }

            }

            // A redraw is posted for every down touch that doesn't return early, even when no band
            // changed anything.
            graphicalView.invalidateLater();
        }
    }
}
