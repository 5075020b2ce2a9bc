/*
 * Stand-in for AChartEngine (org.achartengine), not the library: only the classes and members the
 * app calls. It holds the data it is given; GraphicalActivity shows it as text.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategorySeries implements Serializable {

	private String title;
	private List<String> categorias = new ArrayList<String>();
	private List<Double> valores = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(String categoria, double valor) {
		categorias.add(categoria);
		valores.add(valor);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return categorias.size();
	}

	public String getCategory(int index) {
		return categorias.get(index);
	}

	public double getValue(int index) {
		return valores.get(index);
	}
}
