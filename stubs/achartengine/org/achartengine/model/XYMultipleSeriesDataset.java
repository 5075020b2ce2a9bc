/*
 * Stand-in for AChartEngine (org.achartengine), not the library: only the classes and members the
 * app calls. It holds the data it is given; GraphicalActivity shows it as text.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {

	private List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries serie) {
		series.add(serie);
	}

	public void addSeries(int index, XYSeries serie) {
		series.add(index, serie);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
