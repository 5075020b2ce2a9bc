package com.prirazo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences in the private preference file nome. A missing key reads as "". Writes are
 * committed at once, because some values serve as a lock between tasks.
 */
public class Preferencia {

	private SharedPreferences preferencias;

	public Preferencia(Context contexto, String nome) {
		this.preferencias = contexto.getSharedPreferences(nome, Context.MODE_PRIVATE);
	}

	public String getStringPreferencia(String chave) {
		return this.preferencias.getString(chave, "");
	}

	public void putStringPreferencia(String chave, String valor) {
		this.preferencias.edit().putString(chave, valor).commit();
	}

	public void setStatusBackup(boolean status) {
		this.preferencias.edit().putBoolean("status_backup", status).commit();
	}
}
