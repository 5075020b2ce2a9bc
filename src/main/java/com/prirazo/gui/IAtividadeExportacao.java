/*
 * Callbacks to lock and unlock controls, show a message and report a finished export.
 */
package com.prirazo.gui;

public interface IAtividadeExportacao {

	public void travarElementos();
	public void destravarElementos(boolean travarNavegacao);	
	public void setMensagem(String mensagem);
	public void terminouExportacao(String mensagem,boolean aindaPossuiVendas);
}
