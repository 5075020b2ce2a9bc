/*
 * Keeps a check timestamp in the single Sistema row, creating it with id 1 and the current time on
 * first use. It compares that value with the device clock as 14-digit yyyyMMddHHmmss strings
 * parsed to double.
 */
package com.prirazo.util;

import android.content.Context;

import com.prirazo.classes.Sistema;
import com.prirazo.dao.repositorios.RepositorioSistema;

import java.util.Date;

public class ConferenciaDataHora {

	private Context	context;
	private Sistema	dadosSistema;

	public ConferenciaDataHora(Context contexto) {
		this.context = contexto;
		dadosSistema = new RepositorioSistema(context).buscaSistema();
		if (dadosSistema == null) {
			dadosSistema = new Sistema();
			dadosSistema.setIdSistema(1);
			dadosSistema.setDataConferencia(getDataAtual());
			RepositorioSistema repositorio = new RepositorioSistema(context);
			repositorio.insert(dadosSistema);
		}
	}

	public void atualizarDataConferencia() {
		try {
			String atual = getDataAtual();
			// Fourteen digits stay below 2^53, so the double comparison is exact; the stored time
			// only moves forward, and parse errors are just logged.
			if (Double.parseDouble(atual) > Double.parseDouble(dadosSistema.getDataConferencia())) {
				salvarDataConferencia(atual);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void salvarDataConferencia(String data) {
		dadosSistema.setDataConferencia(data);
		RepositorioSistema repositorio = new RepositorioSistema(context);
		repositorio.update(dadosSistema);
	}

	public boolean verificarDataConferencia() {
		// True when the clock is later than the stored time; unlike the update, a parse error
		// propagates.
		return (Double.parseDouble(getDataAtual()) > Double.parseDouble(dadosSistema.getDataConferencia()));
	}

	private String getDataAtual() {
		Date date = new Date();
		// Uses local time; getYear counts from 1900 and getMonth from 0, hence the offsets.
		return String.format("%04d%02d%02d%02d%02d%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
	}

}
