/*
 * Callbacks for run start, messages, and finish with errors and request code.
 */
package com.prirazo.gui;

public interface IImportacaoExportacao {

	public void comecouExecucao();
	public void mostrarMensagem(String m);
	public void terminouExecucao(String m,boolean erros,String requisicao,int codRequisicao);
	
}
