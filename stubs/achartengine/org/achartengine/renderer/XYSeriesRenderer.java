/*
 * Stand-in for AChartEngine (org.achartengine), not the library: only the classes and members the
 * app calls. It holds the data it is given; GraphicalActivity shows it as text.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private float lineWidth;
	private boolean fillPoints;
	private PointStyle pointStyle;
	private boolean displayChartValues;
	private float chartValuesTextSize;
	private float chartValuesSpacing;
	private Paint.Align chartValuesTextAlign;

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	public void setChartValuesTextSize(float chartValuesTextSize) {
		this.chartValuesTextSize = chartValuesTextSize;
	}

	public void setChartValuesSpacing(float chartValuesSpacing) {
		this.chartValuesSpacing = chartValuesSpacing;
	}

	public void setChartValuesTextAlign(Paint.Align chartValuesTextAlign) {
		this.chartValuesTextAlign = chartValuesTextAlign;
	}
}
