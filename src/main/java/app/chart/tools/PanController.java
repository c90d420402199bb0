/*
 * Holds no state; the constructor takes the renderer and stores none of it.
 */
package app.chart.tools;

import app.chart.renderer.SeriesRenderer;

/**
 * Pan tool of a chart; the chart view moves its window itself (ZoomTouchHandler).
 */
public class PanController {
    public PanController(SeriesRenderer renderer) {
    }
}
