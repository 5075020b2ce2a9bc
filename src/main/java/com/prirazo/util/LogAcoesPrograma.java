/*
 * Writes one TMLogAcoes row per user action, stamped with the current time in the database string
 * format.
 */
package com.prirazo.util;

import android.content.Context;

import com.prirazo.classes.LogAcoes;
import com.prirazo.dao.repositorios.RepositorioLogAcoes;

import java.sql.Timestamp;

/**
 * Records user actions in TMLogAcoes. A failure to write is only printed, never thrown.
 */
public class LogAcoesPrograma {

	private Context contexto;

	public LogAcoesPrograma(Context contexto) {
		this.contexto = contexto;
	}

	public void salvarLog(String tela, String elemento) {
		// The two-argument form stores a null description.
		salvarLog(tela, elemento, null);
	}

	public void salvarLog(String tela, String elemento, String descricao) {
		try {
			LogAcoes logAcoes = new LogAcoes();
			logAcoes.setTela(tela);
			logAcoes.setElemento(elemento);
			logAcoes.setDescricao(descricao);
			logAcoes.setDataHora(Data.timestampToStringDB(new Timestamp(System.currentTimeMillis())));
			// A new repository is created on each call. The catch covers both building the row and
			// the insert.
			new RepositorioLogAcoes(this.contexto).insert(logAcoes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
