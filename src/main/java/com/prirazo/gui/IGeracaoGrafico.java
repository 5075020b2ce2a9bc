/*
 * Callbacks for run start, messages, and a finish delivering month labels, value maps and extreme
 * values.
 */
package com.prirazo.gui;

import java.util.List;
import java.util.Map;

public interface IGeracaoGrafico {

	public void comecouExecucao();
	public void terminouExecucao(List<String> meses,Map<String,Double> valorVendas,double maiorValor,double menorValor,int menorMes,int maiorMes,Map<String,String> arquivo);
	public void mostrarMensagem(String mensagem);
	
}
