/*
 * Contract for objects that receive a view's touch events through handleTouch.
 */
package app.chart;

import android.view.MotionEvent;

public interface TouchHandler {
    public void handleTouch(MotionEvent event);
}
