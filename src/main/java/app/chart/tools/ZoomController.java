/*
 * Keeps no state; the constructor accepts renderer, direction and rate and stores none of them.
 */
package app.chart.tools;

import app.chart.renderer.SeriesRenderer;

/**
 * Zoom tool of a chart; the chart view changes its window itself (ZoomTouchHandler).
 */
public class ZoomController {
    public ZoomController(SeriesRenderer renderer, boolean zoomIn, float rate) {
    }
}
