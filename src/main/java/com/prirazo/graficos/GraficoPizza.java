/*
 * Builds a pie chart intent comparing the month's sales total with the target, as two slices
 * labeled VENDAS and META drawn with a renderer from AbstractGrafico.
 */
package com.prirazo.graficos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraficoPizza {

	private double valorMesAtual, valorMeta;
	private Map<String, String> titulos;

	/**
	 * The target comes first in the arguments, before the month's sales.
	 */
	public GraficoPizza(double valorMeta, double valorMesAtual, Map<String, String> titulos) {
		this.valorMesAtual = valorMesAtual;
		this.valorMeta = valorMeta;	
		this.titulos = titulos;
	}

	public Intent executar(Context context) {
		
	    // Colors are listed in the same order as the slices are added: sales first, then target.
	    int[] colors = new int[] { Color.BLUE, Color.GREEN };
	    
		DefaultRenderer renderer = AbstractGrafico.buildCategoryRenderer(colors);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
        renderer.setLabelsColor(Color.GRAY);
        
        renderer.setDisplayValues(true);
        
		CategorySeries categorySeries = new CategorySeries("Análise de Meta do Vendedor");
		// Both slices are rounded to whole units, so 1500.6 becomes 1501 and the displayed values
		// have no decimals.
		categorySeries.add("VENDAS", Double.parseDouble(String.format( "%.0f", this.valorMesAtual)));
		categorySeries.add("META",  Double.parseDouble(String.format( "%.0f", this.valorMeta)));
        
		// Only DATA_INICIO is read from titulos, for the window title.
		return ChartFactory.getPieChartIntent(context, categorySeries, renderer, "Análise de Meta do Vendedor do Mês de "+ this.titulos.get("DATA_INICIO"));
		
	}

}
