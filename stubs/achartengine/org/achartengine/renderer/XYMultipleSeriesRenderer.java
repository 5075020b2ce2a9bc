/*
 * Stand-in for AChartEngine (org.achartengine), not the library: only the classes and members the
 * app calls. It holds the data it is given; GraphicalActivity shows it as text.
 */
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

	private String xTitle;
	private String yTitle;
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	private int axesColor;
	private float pointSize;
	private int xLabels;
	private int yLabels;
	private boolean showGrid;
	private double barSpacing;

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public void setXAxisMin(double xAxisMin) {
		this.xAxisMin = xAxisMin;
	}

	public void setXAxisMax(double xAxisMax) {
		this.xAxisMax = xAxisMax;
	}

	public void setYAxisMin(double yAxisMin) {
		this.yAxisMin = yAxisMin;
	}

	public void setYAxisMax(double yAxisMax) {
		this.yAxisMax = yAxisMax;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public void setBarSpacing(double barSpacing) {
		this.barSpacing = barSpacing;
	}
}
