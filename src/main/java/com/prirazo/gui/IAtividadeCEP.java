/*
 * Callbacks for a screen to show CEP loading and receive results.
 */
package com.prirazo.gui;

import com.prirazo.classes.CEP;

public interface IAtividadeCEP {
	
	public void setCarregandoCEP(boolean carregando);
	public void setCamposEndereco(CEP cadastroCEP);
	
}
