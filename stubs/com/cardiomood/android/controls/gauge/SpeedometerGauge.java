// Stand-in for cardiomood's SpeedometerGauge (android-widgets, not served): a plain View holding the values it is given.
package com.cardiomood.android.controls.gauge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * No onDraw: it paints nothing and never uses ticks or labelConverter, unlike the library gauge,
 * which draws them.
 */
public class SpeedometerGauge extends View {

	public interface LabelConverter {
		String getLabelFor(double progress, double maxProgress);
	}

	private double speed;
	private double maxSpeed = 100;
	private double majorTickStep = 20;
	private int minorTicks = 1;
	private LabelConverter labelConverter;

	public SpeedometerGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpeed(double speed) {
		this.speed = Math.max(0, Math.min(speed, maxSpeed));
		invalidate();
	}

	public double getSpeed() {
		return speed;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
		invalidate();
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public void setMajorTickStep(double majorTickStep) {
		this.majorTickStep = majorTickStep;
	}

	public void setMinorTicks(int minorTicks) {
		this.minorTicks = minorTicks;
	}

	public void setLabelConverter(LabelConverter labelConverter) {
		this.labelConverter = labelConverter;
	}

}
