package com.prirazo.net.tarefa;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.Response;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.util.Constantes;
import com.prirazo.util.Preferencia;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks a message as viewed after authenticating. params[0] is the registration code and params[1]
 * the message id.
 */
public class TarefaAtualizacaoMensagemVisualizado extends AsyncTask<String, Integer, Integer> {
	private Context contexto;
	private Configs configs;
	private ClienteHttp clienteHttp;
	private Preferencia preferencia;
	private int codigoResposta;

	public TarefaAtualizacaoMensagemVisualizado(Context contexto) {
		this.contexto = contexto;
		configs = new RepositorioConfigs(this.contexto).buscaConfigs();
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
		
		if(resposta != null) {
			// The auth status is kept, so a rejected authentication returns that status. With no
			// response the field keeps its earlier value, 0 at first.
			codigoResposta = resposta.code();
			switch(codigoResposta) {
				case ClienteHttp.HTTP_OK:
					resultado = true;
					break;
			}
		}
		
		return resultado;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// Same shared lock as the other tasks. Once taken, it is released on every path below.
		if(preferencia.getStringPreferencia("bloqueio_imp_exp").equalsIgnoreCase("0")) {
			preferencia.putStringPreferencia("bloqueio_imp_exp", "1");
			
			if(realizarAutenticacao()) {
				JSONObject dados = new JSONObject();
				
				try {
					dados.put("codRegistro", params[0]);
					dados.put("idMensagem", params[1]);
					Response response;
					clienteHttp.setUrl(Constantes.URL_ATUALIZAR_MENSAGEM_VISUALIZADO);
					// ClienteHttp sends this object wrapped as {"json": {...}}.
					response = clienteHttp.enviaRequisicao("POST", dados.toString());
					
					if(response != null)
						codigoResposta = response.code();
					else
						codigoResposta = ClienteHttp.HTTP_INTERNAL_SERVER_ERROR;
				} catch (JSONException e) {
					e.printStackTrace();
					codigoResposta = ClienteHttp.HTTP_INTERNAL_SERVER_ERROR;
				}
			}
			
			preferencia.putStringPreferencia("bloqueio_imp_exp", "0");
			return codigoResposta;
		}
		
		return -1;
	}
}
