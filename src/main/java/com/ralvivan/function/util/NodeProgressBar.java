/*
 * Custom view that draws its node labels as evenly spaced circles joined by lines. setNodes and
 * setProgress store a value and invalidate the view, and onDraw colors each node by comparing its
 * index with the progress. setTextArr and setProgressByNode only forward to them.
 */
package com.ralvivan.function.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of named steps joined by a line; the steps up to the progress value are drawn as done.
 * Progress 2.0 means the first two steps are done.
 */
public class NodeProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] nodes = new String[0];
	private double progress;

	public NodeProgressBar(Context context) {
		super(context);
	}

	public NodeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNodes(String[] nodes) {
		this.nodes = nodes;
		invalidate();
	}

	public void setTextArr(String[] nodes) {
		setNodes(nodes);
	}

	public void setProgress(double progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgressByNode(double progress) {
		setProgress(progress);
	}

	public double getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = nodes.length;
		if (n == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float radius = 6 * density;
		// Each node gets an equal slot and sits at its centre: a width of 300 with three nodes
		// gives a step of 100 and centres at 50, 150 and 250.
		float step = (float) getWidth() / n;
		float y = getHeight() / 3f;
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(2 * density);
		for (int i = 0; i < n; i++) {
			float x = step * i + step / 2;
			// Node i counts as done while i < progress, so a progress of 1.5 marks nodes 0 and 1;
			// the line to a node's right takes that node's color.
			paint.setColor(i < progress ? Color.rgb(0x2E, 0x7D, 0x32) : Color.GRAY);
			if (i + 1 < n) {
				canvas.drawLine(x, y, x + step, y, paint);
			}
			canvas.drawCircle(x, y, radius, paint);
			canvas.drawText(nodes[i], x, y + radius + paint.getTextSize() * 1.5f, paint);
		}
	}
}
