/*
 * Stand-in for AChartEngine (org.achartengine), not the library: only the classes and members the
 * app calls. It holds the data it is given; GraphicalActivity shows it as text.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

	private String chartTitle;
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private int labelsColor;
	private boolean displayValues;
	private List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setApplyBackgroundColor(boolean applyBackgroundColor) {
		this.applyBackgroundColor = applyBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public void setDisplayValues(boolean displayValues) {
		this.displayValues = displayValues;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
		renderers.add(index, renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}
}
