package com.prirazo.net.tarefa;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.squareup.okhttp.Response;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.gui.consulta.AtividadeConsultaPrecos;
import com.prirazo.util.Constantes;
import com.prirazo.util.Json;
import com.prirazo.util.Preferencia;
import com.prirazo.util.TelaNotificacao;

import java.util.HashMap;

/**
 * Authenticates, then fetches the chosen product's stock and saves the first product returned.
 * The result is the HTTP status, or -1 when the lock was busy.
 */
public class TarefaAtualizaEstoque extends AsyncTask<String, Integer, Integer> {
	private AtividadeConsultaPrecos atividadeConsultaPrecos;
	private ProgressDialog progressDialog;
	private Configs configs;
	private RepositorioProduto repositorioProduto;
	private String idDevice;
	private ClienteHttp clienteHttp;
	private Json.JsonProdutos jsonProdutos;
	private Preferencia preferencia;

	// Metodos Construtores
	public TarefaAtualizaEstoque(AtividadeConsultaPrecos atividadeConsultaPrecos, ProgressDialog progressDialog) {
		this.atividadeConsultaPrecos = atividadeConsultaPrecos;
		this.progressDialog = progressDialog;
		configs = new RepositorioConfigs(atividadeConsultaPrecos).buscaConfigs();
		String codRegistro = configs.getCodRegistro();
		repositorioProduto = new RepositorioProduto(atividadeConsultaPrecos, codRegistro);
		idDevice = Constantes.getImei(this.atividadeConsultaPrecos);
		preferencia = new Preferencia(atividadeConsultaPrecos, "maivendas_preferencias");
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is the current attempt, shown against a fixed total of 5.
		progressDialog.setMessage("Conectando ao servidor em... (" + values[0] + "/" + 5 + ")");
	}

	@Override
	protected Integer doInBackground(String... params) {
		int codigoResposta = -1;

		// "bloqueio_imp_exp" is a lock shared with the other import/export tasks: "0" means free
		// and "1" means busy. When busy, no request is made and -1 is returned.
		if(preferencia.getStringPreferencia("bloqueio_imp_exp").equalsIgnoreCase("0")) {
			preferencia.putStringPreferencia("bloqueio_imp_exp", "1");
			// verificaCodRegistro creates clienteHttp. The stock request reuses it, with its
			// cookies and auth parameters.
			codigoResposta = verificaCodRegistro();
			
			if(codigoResposta == ClienteHttp.HTTP_OK) {				
				String pathConexao = String.format(Constantes.URL_IMPORTACAO, "atualiza_estoque");
				Response response;
				
				// setUrl appends the auth parameters and the chosen product to the stock URL as a query string.
				clienteHttp.adicionarParametro("cod_produto", atividadeConsultaPrecos.getProdutoAtual().getCodProduto());
				clienteHttp.setUrl(pathConexao);
				response = clienteHttp.enviaRequisicao(ClienteHttp.GET, "");
				// Sem resposta do servidor cai no erro de conexao. As in verificaCodRegistro it
				// counts as 500, since -1 means the lock was not taken.
				codigoResposta = response != null ? response.code() : ClienteHttp.HTTP_INTERNAL_SERVER_ERROR;
				
				if(codigoResposta == ClienteHttp.HTTP_OK) {
					jsonProdutos = (Json.JsonProdutos) clienteHttp.loadJson(response, Json.JsonProdutos.class);
					// A body that does not parse is an error; an empty list means nothing to update.
					if(jsonProdutos == null || jsonProdutos.getProdutos() == null) {
						codigoResposta = ClienteHttp.HTTP_INTERNAL_SERVER_ERROR;
					} else if(jsonProdutos.getProdutos().length == 0) {
						codigoResposta = ClienteHttp.HTTP_NO_CONTENT;
					}
				}
				else if(codigoResposta == ClienteHttp.HTTP_PAYMENT_REQUIRED) {
					TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "O Vendedor desse Dispositivo Está Inativo.");
				} else if(codigoResposta == ClienteHttp.HTTP_UNAUTHORIZED) {
					TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Código de Registro Inválido.");
				} else if(codigoResposta == ClienteHttp.HTTP_BAD_REQUEST) {
					TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Id do Aparelho Inválido.");
				} else if(codigoResposta == ClienteHttp.HTTP_INTERNAL_SERVER_ERROR) {
					TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Erro no envio do extato do pedido para o e-mail.");
				} else if(codigoResposta == ClienteHttp.HTTP_FORBIDDEN) {
					TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Versão do MaisVendas desatualizada. Favor, atualize sua versão.");
				}
				else {
					TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Erro ao Conectar no Servidor");
				}
			}
		}
		
		return codigoResposta;
	}

	/**
	 * Posts the device credentials. A call with no response is reported as 500.
	 */
	private int verificaCodRegistro() {
		int codigoResposta = -1;
		Response response;

		clienteHttp = new ClienteHttp(Constantes.URL_AUTENTICACAO, new HashMap<String, String>(), new HashMap<String, String>());
		clienteHttp.adicionarParametro("cod_registro", configs.getCodRegistro());
		clienteHttp.adicionarParametro("id_device", idDevice);
		clienteHttp.adicionarParametro("cod_vendedor", configs.getCodVendedor());
		clienteHttp.adicionarParametro("tipovendedor", configs.getTipoVendedor());
		clienteHttp.adicionarParametro("release", configs.getVersaoMaisvendas());
		response = clienteHttp.enviaRequisicao(ClienteHttp.POST, "");
		
		if(response != null)
			codigoResposta = response.code();
		else
			codigoResposta = 500;
		
		return codigoResposta;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == ClienteHttp.HTTP_OK) {
			// Requires a current product in the screen.
			progressDialog.setMessage("Atualizando o Produto " + atividadeConsultaPrecos.getProdutoAtual().getNome() + "...");
			// Only the first product of a 200 reply is used. doInBackground turns a 200 with no
			// product into 204.
			Produto produtoAtualizado = jsonProdutos.getProdutos()[0]; 
			
			try {
				repositorioProduto.update(produtoAtualizado);
				
				TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Produto " + produtoAtualizado.getNome() + " Atualizado.");
			} catch (Exception e) {
				TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Não Foi Possível Atualizar o Produto " + produtoAtualizado.getNome());
			}
		} else if (result == ClienteHttp.HTTP_NO_CONTENT) {
			TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Nada a Atualizar Nesse Produto.");
		} else if (result == ClienteHttp.HTTP_PAYMENT_REQUIRED) {
			TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "O Vendedor desse Dispositivo Esta Inativo.");
		} else if (result == ClienteHttp.HTTP_UNAUTHORIZED) {
			TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Codigo de Registro Invalido.");
		} else if (result == ClienteHttp.HTTP_BAD_REQUEST) {
			TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Id do Aparelho Invalido.");
		} else if(result == ClienteHttp.HTTP_FORBIDDEN) {
			TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.");
		}
		else {
			TelaNotificacao.criarTelaNotificacao(atividadeConsultaPrecos, "Erro ao Conectar no Servidor");
		}

		// The lock is released unless this run was blocked by it.
		progressDialog.dismiss();
		if (result != -1) {
			preferencia.putStringPreferencia("bloqueio_imp_exp", "0");
		}
	}
}
