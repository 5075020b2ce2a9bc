/*
 * Stand-in for AChartEngine (org.achartengine), not the library: only the classes and members the
 * app calls. It holds the data it is given; GraphicalActivity shows it as text.
 */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Every chart intent is an explicit Intent for GraphicalActivity with extras TITLE (the title
 * argument), CHART_TITLE (the renderer's chart title), TYPES (String[] chart types) and either
 * DATASET (XYMultipleSeriesDataset) or SERIES (CategorySeries).
 */
public class ChartFactory {

	public static final String TITLE = "title";
	public static final String CHART_TITLE = "chart_title";
	public static final String TYPES = "types";
	public static final String DATASET = "dataset";
	public static final String SERIES = "series";

	public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String title) {
		return criarIntent(context, renderer, new String[] { "Line" }, title).putExtra(DATASET, dataset);
	}

	public static Intent getBarChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type, String title) {
		return criarIntent(context, renderer, new String[] { "Bar" }, title).putExtra(DATASET, dataset);
	}

	public static Intent getCombinedXYChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types, String title) {
		return criarIntent(context, renderer, types, title).putExtra(DATASET, dataset);
	}

	public static Intent getPieChartIntent(Context context, CategorySeries dataset, DefaultRenderer renderer, String title) {
		return criarIntent(context, renderer, new String[] { "Pie" }, title).putExtra(SERIES, dataset);
	}

	private static Intent criarIntent(Context context, DefaultRenderer renderer, String[] types, String title) {
		Intent intent = new Intent(context, GraphicalActivity.class);
		intent.putExtra(TITLE, title);
		intent.putExtra(CHART_TITLE, renderer.getChartTitle());
		intent.putExtra(TYPES, types);
		return intent;
	}
}
