/*
 * Builds an AChartEngine intent that draws monthly sales as bars over a line of per-period
 * targets. The constructor only stores its inputs. executar builds one target series and one sales
 * series, styles a shared renderer through AbstractGrafico helpers, and returns a combined chart
 * intent whose type array must line up with the series order. Period keys in periodos are numeric
 * strings: targets are looked up one above the key, and sales at the key itself.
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
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraficoLinhaBarraCombinada {

	private double min;
	private double max;
	
	private int diaInicial;
	private int diaFinal;
	
	/**
	 * Sales totals keyed by the raw period strings in periodos; a period with no entry here makes
	 * the number parsing in executar throw.
	 */
	private Map<String, Double> valoresMes;
	/**
	 * Targets keyed by the period number plus one, as a string, which is also the x position where
	 * the point is plotted.
	 */
	private Map<String, Double> metas;
    private Map<String, String> titulos;

	private List<String> periodos;

	public GraficoLinhaBarraCombinada(Map<String, Double> metas, List<String> periodos, Map<String, Double> valoresMes,   double min, double max, int diaInicial, int diaFinal, Map<String, String> titulos) {

		this.min = min;
		this.max = max;
		this.diaInicial = diaInicial;
		this.diaFinal = diaFinal;
		this.metas = metas;   
		this.periodos = periodos;   
		this.valoresMes = valoresMes;   
		this.titulos = titulos;
	}

	public Intent executar(Context context) {

		// This local array shadows the titulos field, which is still read through this.titulos for
		// the window title.
		String[] titulos = new String[] { "META" };   
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		
		//loop para fazer o primeiro grafico de linha com a meta de cada periodo
		double[] xValues = new double[this.periodos.size()];
		double[] yValues = new double[this.periodos.size()];
		int cont = 0;
		for (String key : this.periodos) {
			// Key "0" becomes period "1": the point sits at x = 1 and its target is read from
			// metas under "1". A non-numeric key throws NumberFormatException.
			String periodo = String.valueOf(Integer.parseInt(key)+1);
			xValues[cont] = Double.parseDouble(periodo);
			
			// Periods with no target plot at 0, so the line has one point per entry in periodos.
			if(this.metas.containsKey(periodo)){
				yValues[cont] = this.metas.get(periodo);
				cont++;
			}else{
				yValues[cont] = 0;
				cont++;
			}
			
		}
	
		x.add(xValues);
		values.add(yValues);
		
		int[] colors = new int[] { Color.GREEN };
		
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		// The bar renderer is only added later, so the loop below styles just the target line.
		XYMultipleSeriesRenderer renderer = AbstractGrafico.buildRenderer(colors, styles);
		renderer.setPointSize(9.5f);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setLineWidth(5f);
			r.setFillPoints(true);
		}
		
	   double xIni = 0, xFim = 0;
	   
	   // The x axis runs from diaInicial to two past diaFinal; with 1 and 12 it spans 1 to 14.
	   xIni = this.diaInicial ;
       xFim = this.diaFinal + 2;
	
	   // The y axis runs from 1500 below min to one fifth above max: min 2000 and max 10000 give
	   // 500 to 12000.
	   AbstractGrafico.setChartSettings(
				renderer,
				"Acompanhamento de Metas Por Período",
				"Período (Mês)", "Valor", 
				xIni, xFim,
				this.min - 1500.00,
				this.max + (this.max/5),
				Color.BLACK, 
				Color.LTGRAY);
		
		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
        renderer.setLabelsColor(Color.GRAY);
        
        //adiciona os valores da serie das barras (vendas)
        XYSeries series1 = new XYSeries("Vendas");
        for (String key : this.periodos) {
			
        // Bars use the same key-plus-one x as the targets, so each bar lines up with its target
        // point. The sale is rounded to a whole number, so 1234.5 becomes 1235.
        series1.add(Double.parseDouble(key)+1, Double.parseDouble(String.format("%.0f", this.valoresMes.get(key))));
		}
		
		renderer.setBarSpacing(.5d);
        // This renderer and the sales series are both inserted at index 0, so the bars take
        // position 0 and the target line moves to 1, matching the {"Bar", "Line"} order passed to
        // ChartFactory.
        XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.argb(250, 0, 210, 250));
		
		//buildDataset faz o grafico de linha
		XYMultipleSeriesDataset dataset = AbstractGrafico.buildDataset(titulos, x, values);
		//adiciona dados na serie das barras (vendas)
		dataset.addSeries(0, series1);
		//adiciona a renderizacao do grafico de barras
		renderer.addSeriesRenderer(0,r);
		
		// Value labels are enabled only on the bar renderer, so sales totals are printed but
		// targets are not.
		r.setDisplayChartValues(true);
		r.setChartValuesTextSize(17);
		r.setChartValuesSpacing((float) 12);
		r.setChartValuesTextAlign(Paint.Align.RIGHT);
		
		//CHARTFACTORY PASSANDO O ARRAY COM OS TIPOS DE GRAFICO
		return ChartFactory.getCombinedXYChartIntent(context, dataset, renderer, new String[] {"Bar", "Line"},"Análise de Metas do Período de " + this.titulos.get("DATA_INICIO") +" à "+ this.titulos.get("DATA_FIM"));
		
	}

}
