/*
 * Stand-in for AChartEngine (org.achartengine), not the library: only the classes and members the
 * app calls. It holds the data it is given; GraphicalActivity shows it as text.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYSeries implements Serializable {

	private String title;
	private List<double[]> pontos = new ArrayList<double[]>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		pontos.add(new double[] { x, y });
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return pontos.size();
	}

	public double getX(int index) {
		return pontos.get(index)[0];
	}

	public double getY(int index) {
		return pontos.get(index)[1];
	}
}
