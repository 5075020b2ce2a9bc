/*
 * Builds a line or bar chart intent of daily sales, with one series per entry in periodos over a
 * shared day axis. The constructor stores the inputs. executar turns each period into a y array by
 * looking up period-plus-day keys, and lowers the min field to the smallest plotted value. It then
 * sizes colors and point styles to the number of series through AbstractGrafico and picks the
 * chart type from the TIPO_GRAFICO entry of titulos.
 */
package com.prirazo.graficos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraficoLinhaBarraDiario {

	private double min;
	private double max;
	
	private int diaInicial;
	private int diaFinal;
	
	/**
	 * Daily values keyed by a period, the literal text {SEPARADOR}, and the day number.
	 */
	private Map<String, Double> valoresDias;	
	private List<String> periodos;
    /**
     * Read by executar: DATA_INICIO and DATA_FIM for the window title, and TIPO_GRAFICO, which
     * must be present, for the chart type.
     */
    private Map<String, String> titulos;
	
	public GraficoLinhaBarraDiario(List<String> periodos, Map<String, Double> valoresDias, double min, double max, int diaInicial, int diaFinal, Map<String, String> titulos) {
		
		this.periodos = periodos;
		this.valoresDias = valoresDias;
		this.min = min;
		this.max = max;
		this.diaInicial = diaInicial;
		this.diaFinal = diaFinal;
		this.titulos = titulos;

	}

	public Intent executar(Context context) {

		// Each period key becomes its series title in list order, so titles line up with the y
		// arrays added below.
		String[] titulos = new String[this.periodos.size()];   	
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		
		int cont = 0;
		for (String key : this.periodos) {
		       titulos[cont] = key;
		   cont++;

		}
		
		// One point per day from diaInicial to diaFinal inclusive: 1 and 31 give 31 points, x 1 to
		// 31. A diaFinal below diaInicial - 1 throws NegativeArraySizeException.
		double[] xValues = new double[this.diaFinal - this.diaInicial + 1];
		for (int i = 0; i < xValues.length; i++) {
			xValues[i] = (double) i + this.diaInicial;
		}
		
		
		// Every series shares the same xValues array, so all periods plot over the same days.
		for (String key : this.periodos) {
			double[] yValues = new double[xValues.length];
				
			for (int i = 0; i < xValues.length; i++) {
				
				yValues[i] = 0;
				
				// The suffix is the day of month, as the task stores it. Days without data plot as 0.
				if(this.valoresDias.containsKey(key+"{SEPARADOR}"+(this.diaInicial + i))){
				    yValues[i] = this.valoresDias.get(key+"{SEPARADOR}"+(this.diaInicial + i));
				}
				
				// This writes the min field itself, so the y axis floor drops to cover zero-filled
				// days. For example, min 500 with a missing day becomes 0, and the field keeps the
				// lowered value for later calls.
				if(yValues[i]<min){
					min = yValues[i];
				}
				
			}
			
			values.add(yValues);
			
			x.add(xValues);

		}
		
		int newSize = this.periodos.size();
		
		// Colors and point styles are sized to the number of periods, one per series.
		int[] colors = AbstractGrafico.getCores(context, newSize );
		
		PointStyle[] styles = AbstractGrafico.getEstilos(newSize);
		XYMultipleSeriesRenderer renderer = AbstractGrafico.buildRenderer(colors, styles);
		renderer.setPointSize(9.5f);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			r.setLineWidth(5);
			r.setFillPoints(true);

		}
		
		// The x axis is padded by one day on each side, and y runs from 300 below min to one
		// twelfth above max: days 1 to 30 with min 0 and max 1200 give x 0 to 31 and y -300 to
		// 1300.
		AbstractGrafico.setChartSettings(
				renderer,
				"Análise de Dados das Vendas",
				"Período", "Valores Das Vendas",
				this.diaInicial - 1, this.diaFinal + 1,
				this.min - 300.00,
				this.max + (this.max/12),
				Color.LTGRAY, 
				Color.LTGRAY);
		
		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
        renderer.setLabelsColor(Color.GRAY);
			    
		XYMultipleSeriesDataset dataset = AbstractGrafico.buildDataset(titulos, x, values);
				
		// Crio o gráfico de linha ou de barras
		Intent graficoIntent = null;
		// Any TIPO_GRAFICO value containing LINHA gives a line chart; every other value gives bars
		// spaced at 0.5.
		if(this.titulos.get("TIPO_GRAFICO").contains("LINHA")){
			Log.d("dataset", String.valueOf(dataset.getSeriesCount()));
			Log.d("renderer", String.valueOf(renderer.getSeriesRendererCount()));
			graficoIntent = ChartFactory.getLineChartIntent(context, dataset, renderer, "Vendas do Período de " + this.titulos.get("DATA_INICIO") +" à "+ this.titulos.get("DATA_FIM"));
		}else{
			renderer.setBarSpacing(.5d);
			graficoIntent = ChartFactory.getBarChartIntent(context, dataset, renderer,  BarChart.Type.DEFAULT, "Vendas do Período de " + this.titulos.get("DATA_INICIO") +" à "+ this.titulos.get("DATA_FIM"));
		}
	
		return graficoIntent;
		
	}

}
