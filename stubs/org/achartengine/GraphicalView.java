// Stand-in for AChartEngine (not served by any registry): a View drawing the dataset's series as
// lines, bars or points inside the renderer's axis range, and telling which point a touch is nearest.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String[] types;
	private final Paint paint = new Paint();
	private float touchX = -1;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
	}

	private float toX(double x) {
		int[] m = renderer.getMargins();
		double span = renderer.getXAxisMax() - renderer.getXAxisMin();
		return (float) (m[1] + (x - renderer.getXAxisMin()) * (getWidth() - m[1] - m[3]) / (span == 0 ? 1 : span));
	}

	private float toY(double y) {
		int[] m = renderer.getMargins();
		double span = renderer.getYAxisMax() - renderer.getYAxisMin();
		return (float) (getHeight() - m[2] - (y - renderer.getYAxisMin()) * (getHeight() - m[0] - m[2]) / (span == 0 ? 1 : span));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws only the axis lines and the series, with bars as thin lines and every scatter
		// point as a circle; AChartEngine also draws labels, grid, legend and titles and honours
		// point styles.
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(toX(renderer.getXAxisMin()), toY(renderer.getYAxisMin()), toX(renderer.getXAxisMax()), toY(renderer.getYAxisMin()), paint);
		canvas.drawLine(toX(renderer.getXAxisMin()), toY(renderer.getYAxisMin()), toX(renderer.getXAxisMin()), toY(renderer.getYAxisMax()), paint);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s).getColor() : 0xffffffff);
			String type = types != null && s < types.length ? types[s] : "Line";
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = toX(series.getX(i)), y = toY(series.getY(i));
				if ("Bar".equals(type)) {
					canvas.drawLine(x, toY(renderer.getYAxisMin()), x, y, paint);
				} else if ("Scatter".equals(type) || series.getItemCount() == 1) {
					canvas.drawCircle(x, y, renderer.getPointSize(), paint);
				} else if (i > 0) {
					canvas.drawLine(toX(series.getX(i - 1)), toY(series.getY(i - 1)), x, y, paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// There is no pan or zoom here, unlike AChartEngine when pan is enabled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
		}
		if (event.getAction() == MotionEvent.ACTION_UP && renderer.isClickEnabled()) {
			performClick();
		}
		return true;
	}

	/** The point whose x lies nearest the last touch, within the selectable buffer; null if none. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		SeriesSelection best = null;
		float bestDistance = renderer.getSelectableBuffer();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				// Only the horizontal distance counts here, while AChartEngine also needs the
				// touch to be within the buffer vertically.
				float d = Math.abs(toX(series.getX(i)) - touchX);
				if (d <= bestDistance) {
					bestDistance = d;
					best = new SeriesSelection(s, i, series.getX(i), series.getY(i));
				}
			}
		}
		return best;
	}
}
