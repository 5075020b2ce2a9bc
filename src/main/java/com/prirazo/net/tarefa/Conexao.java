/*
 * Static check, used before starting server tasks, that reports whether the device's active
 * network exists and is connected.
 */
package com.prirazo.net.tarefa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Conexao {

	private Conexao() {

	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean verificaConexao(Context contexto) {
		ConnectivityManager gerenciador = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = gerenciador.getActiveNetworkInfo();
		// The active network is null when there is none, and this returns false.
		return rede != null && rede.isConnected();
	}
}
