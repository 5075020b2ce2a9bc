package com.prirazo.net.tarefa;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.Response;
import com.prirazo.classes.Configs;
import com.prirazo.util.Constantes;
import com.prirazo.util.Preferencia;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device position after authenticating. params[0] is latitude and params[1] longitude.
 */
public class TarefaExportacaoGeoLocalizacao extends AsyncTask<Double, Integer, Integer> {
	private Context contexto;
	private Configs configs;
	private ClienteHttp clienteHttp;
	private Preferencia preferencia;
	
	public TarefaExportacaoGeoLocalizacao(Context contexto, Configs configs) {
		this.contexto = contexto;
		this.configs = configs;	
		preferencia = new Preferencia(contexto, "maivendas_preferencias");
	}
	
	private boolean realizarAutenticacao() {
		boolean resultado = false;
		Response resposta;
		
		clienteHttp = new ClienteHttp(Constantes.URL_AUTENTICACAO, new HashMap<String, String>(), new HashMap<String, String>());
		clienteHttp.adicionarParametro("cod_registro", configs.getCodRegistro());
		clienteHttp.adicionarParametro("id_device", Constantes.getImei(contexto));
		clienteHttp.adicionarParametro("cod_vendedor", configs.getCodVendedor());
		clienteHttp.adicionarParametro("tipovendedor", configs.getTipoVendedor());
		clienteHttp.adicionarParametro("release", configs.getVersaoMaisvendas());
		resposta = clienteHttp.enviaRequisicao(ClienteHttp.POST, "");
		
		if(resposta != null && resposta.code() == 200)
			resultado = true;
		
		return resultado;
	}
	
	@Override
	protected Integer doInBackground(Double... params) {
		if(preferencia.getStringPreferencia("bloqueio_imp_exp").equalsIgnoreCase("0")) {
			preferencia.putStringPreferencia("bloqueio_imp_exp", "1");
			
			if(realizarAutenticacao()) {
				JSONObject request = new JSONObject();
				
				try {
					request.put("codRegistro", configs.getCodRegistro());
					request.put("release", configs.getVersaoMaisvendas());
					request.put("latitude", String.valueOf(params[0]));
					request.put("longitude", String.valueOf(params[1]));
					request.put("id_device", Constantes.getImei(contexto));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The lock is released before the location request, so another task may start
				// while it runs.
				preferencia.putStringPreferencia("bloqueio_imp_exp", "0");
				clienteHttp.setUrl(Constantes.URL_LOCALIZACAO);
				Response resposta = clienteHttp.enviaRequisicao(ClienteHttp.POST, request.toString());
				// No response counts as 500. Elsewhere, -1 means the lock was busy and 500 means
				// authentication failed.
				return resposta != null ? resposta.code() : 500;
			}
			
			preferencia.putStringPreferencia("bloqueio_imp_exp", "0");
			return 500;
		}
		
		return -1;
	}
}
