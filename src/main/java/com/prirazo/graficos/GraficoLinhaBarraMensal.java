/*
 * Builds a single-series line or bar chart intent of sales over a day range, with values looked up
 * by day number. executar fills one y value per day from diaInicial to diaFinal, rounds it to a
 * whole number and lowers the min field to the smallest value. It then styles the renderer through
 * AbstractGrafico and picks the chart type from TIPO_GRAFICO in titulos.
 */
package com.prirazo.graficos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraficoLinhaBarraMensal {

	private double min;
	private double max;

	private int diaInicial;
	private int diaFinal;

    private Map<String, String> titulos;
    
	/**
	 * Sales values keyed by the day number as a plain string, such as "5".
	 */
	private Map<String, Double> valoresDias;

	public GraficoLinhaBarraMensal(Map<String, Double> valoresDias, double min, double max, int diaInicial, int diaFinal, Map<String, String> titulos) {
		this.valoresDias = valoresDias;

		this.min = min;
		this.max = max;
		this.diaInicial = diaInicial;
		this.diaFinal = diaFinal;
		this.titulos = titulos;
	}

	public Intent executar(Context context) {

		String[] titulos = new String[1];
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();

		// Number of days in the inclusive range: days 3 to 7 give 5. A range that ends more than
		// one day before it starts makes the array allocation below throw.
		int sum = this.diaFinal - this.diaInicial + 1;

		double[] xValues = new double[sum];
		
		// The series title shows the range only when it covers more than one day; a single day
		// uses DATA_INICIO alone.
		if(sum > 1){
			titulos[0] = this.titulos.get("DATA_INICIO") + " à " + this.titulos.get("DATA_FIM");   	

		}else{
			titulos[0] = this.titulos.get("DATA_INICIO");
		}
		
		for (int i = 0; i < xValues.length; i++) {
			xValues[i] = (double) i + this.diaInicial;
		}

		double[] yValues = new double[xValues.length];
		
		for (int i = 0; i < xValues.length; i++) {

			yValues[i] = 0;

			if (this.valoresDias.containsKey(String.valueOf(this.diaInicial + i))) {
				// Rounds to a whole number, so 99.5 becomes 100 and the printed value labels carry
				// no decimals.
				yValues[i] = Double.parseDouble(String.format("%.0f", this.valoresDias.get(String.valueOf(this.diaInicial + i))));
			}

			// This assigns the min field, so a missing day (0) pulls the y axis floor down to 0 on
			// this call and on later ones.
			if (yValues[i] < min) {
				min = yValues[i];
			}

		}

		values.add(yValues);

		x.add(xValues);

		// One color and one style, matching the single series.
		int[] colors = AbstractGrafico.getCores(context, 1);
		PointStyle[] styles = AbstractGrafico.getEstilos(1);
		
		XYMultipleSeriesRenderer renderer = AbstractGrafico.buildRenderer(colors, styles);
		renderer.setPointSize(9.5f);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setLineWidth(5);
			r.setFillPoints(true);
			// Value labels are printed at each point or bar, spaced 23 and right-aligned.
			r.setDisplayChartValues(true);
			r.setChartValuesTextSize(17);
			r.setChartValuesSpacing((float) 23);
			r.setChartValuesTextAlign(Paint.Align.RIGHT);
		}

		// The x axis is padded by one day on each side; y runs from 300 below min to max plus a
		// twelfth, so max 2400 tops out at 2600.
		AbstractGrafico.setChartSettings(renderer, "Análise de Dados das Vendas",
				"Período", "Valores Das Vendas", this.diaInicial - 1,
				this.diaFinal + 1, this.min - 300.00, this.max
						+ (this.max / 12), Color.LTGRAY, Color.LTGRAY);

		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
		renderer.setLabelsColor(Color.GRAY);
		

		XYMultipleSeriesDataset dataset = AbstractGrafico.buildDataset(titulos, x, values);

		// Crio o grafico de linha ou de barras
		Intent graficoIntent = null;
		// Without TIPO_GRAFICO in titulos this throws NullPointerException. A value containing
		// LINHA draws lines; anything else draws bars.
		if(this.titulos.get("TIPO_GRAFICO").contains("LINHA")){
			graficoIntent = ChartFactory.getLineChartIntent(context, dataset, renderer, "Vendas do Período de " + this.titulos.get("DATA_INICIO") +" à "+ this.titulos.get("DATA_FIM"));
		}else{
			renderer.setBarSpacing(.5d);
			graficoIntent = ChartFactory.getBarChartIntent(context, dataset, renderer,  BarChart.Type.DEFAULT, "Vendas do Período de " + this.titulos.get("DATA_INICIO") +" à "+ this.titulos.get("DATA_FIM"));
		}

		return graficoIntent;

	}

}
