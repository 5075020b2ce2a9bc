package com.prirazo.net.tarefa;

/**
 * Implemented by screens that show whether a CPF/CNPJ lookup is running.
 */
public interface IAtividadeCpfCnpj {
	void setCarregandoCpfCnpj(boolean carregandoCPFCNPJ);
}
