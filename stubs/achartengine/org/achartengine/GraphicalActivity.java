/*
 * Stand-in for AChartEngine (org.achartengine), not the library: only the classes and members the
 * app calls. It holds the data it is given; GraphicalActivity shows it as text.
 */
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

/**
 * Shows a chart intent from ChartFactory as text: titles, chart types, then each series' title
 * and its values (x: y, or category: value).
 */
public class GraphicalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(ChartFactory.TITLE);
		setTitle(title);

		StringBuilder texto = new StringBuilder();
		texto.append(title).append('\n');
		String chartTitle = getIntent().getStringExtra(ChartFactory.CHART_TITLE);
		if (chartTitle != null) {
			texto.append(chartTitle).append('\n');
		}
		texto.append(String.join(", ", getIntent().getStringArrayExtra(ChartFactory.TYPES))).append('\n');

		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(ChartFactory.DATASET);
		if (dataset != null) {
			for (int i = 0; i < dataset.getSeriesCount(); i++) {
				XYSeries serie = dataset.getSeriesAt(i);
				texto.append('\n').append(serie.getTitle()).append('\n');
				for (int j = 0; j < serie.getItemCount(); j++) {
					texto.append(numero(serie.getX(j))).append(": ").append(numero(serie.getY(j))).append('\n');
				}
			}
		}
		CategorySeries series = (CategorySeries) getIntent().getSerializableExtra(ChartFactory.SERIES);
		if (series != null) {
			texto.append('\n').append(series.getTitle()).append('\n');
			for (int i = 0; i < series.getItemCount(); i++) {
				texto.append(series.getCategory(i)).append(": ").append(numero(series.getValue(i))).append('\n');
			}
		}

		TextView textView = new TextView(this);
		textView.setText(texto);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}

	private static String numero(double valor) {
		return valor == Math.rint(valor) ? String.valueOf((long) valor) : String.valueOf(valor);
	}
}
