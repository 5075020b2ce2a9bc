package com.prirazo.graficos;

import android.content.Context;
import android.graphics.Color;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Shared chart building: one series renderer per color, one series per title.
 */
public abstract class AbstractGrafico {

	private static final int[] CORES = { Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE };

	public static XYMultipleSeriesRenderer buildRenderer(int[] cores, PointStyle[] estilos) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < cores.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(cores[i]);
			r.setPointStyle(estilos[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	public static void setChartSettings(XYMultipleSeriesRenderer renderer, String titulo, String tituloX, String tituloY,
			double xMin, double xMax, double yMin, double yMax, int corEixos, int corRotulos) {
		renderer.setChartTitle(titulo);
		renderer.setXTitle(tituloX);
		renderer.setYTitle(tituloY);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(corEixos);
		renderer.setLabelsColor(corRotulos);
	}

	public static XYMultipleSeriesDataset buildDataset(String[] titulos, List<double[]> valoresX, List<double[]> valoresY) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titulos.length; i++) {
			XYSeries serie = new XYSeries(titulos[i]);
			double[] x = valoresX.get(i);
			double[] y = valoresY.get(i);
			for (int j = 0; j < x.length; j++) {
				serie.add(x[j], y[j]);
			}
			dataset.addSeries(serie);
		}
		return dataset;
	}

	/**
	 * n series colors, repeating the palette when n is larger.
	 */
	public static int[] getCores(Context contexto, int n) {
		int[] cores = new int[n];
		for (int i = 0; i < n; i++) {
			cores[i] = CORES[i % CORES.length];
		}
		return cores;
	}

	public static PointStyle[] getEstilos(int n) {
		PointStyle[] estilos = new PointStyle[n];
		for (int i = 0; i < n; i++) {
			estilos[i] = PointStyle.CIRCLE;
		}
		return estilos;
	}

	public static DefaultRenderer buildCategoryRenderer(int[] cores) {
		DefaultRenderer renderer = new DefaultRenderer();
		for (int cor : cores) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(cor);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
}
