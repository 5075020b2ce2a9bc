/*
 * Actions an implementing screen runs for its three menu entries.
 */
package com.prirazo.gui;

public interface IMenu {
	
	public void configuracoes();	
	public void vendasExportadas();
	public void relatorioDebCred();
		
}
