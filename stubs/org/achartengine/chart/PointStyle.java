// Stand-in for AChartEngine (not served by any registry): point shapes a series renderer is given.
package org.achartengine.chart;

public enum PointStyle {
	X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
