package com.prirazo.net.tarefa;

import com.prirazo.classes.CEP;

/**
 * Implemented by screens that fill address fields from a CEP lookup and show its loading state.
 */
public interface IAtividadeCEP {
	void setCamposEndereco(CEP cep);
	void setCarregandoCEP(boolean carregandoCEP);
}
