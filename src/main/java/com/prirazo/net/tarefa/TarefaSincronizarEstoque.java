/*
 * Refreshes product stock from the server. It first authenticates with the saved registry code,
 * seller code, seller type and release, then reuses the same HTTP client for a GET to the
 * sincronizar_estoque import URL. The parsed JSON is kept in jsonEstoque during the background
 * step. It is written to the product repository only in onPostExecute, on the main thread, and
 * only when the status is 200. The activity finally receives "OK" or "ERRO" together with the last
 * status code.
 */
package com.prirazo.net.tarefa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.Response;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.util.Constantes;

import java.util.HashMap;
import java.util.List;

public class TarefaSincronizarEstoque extends AsyncTask<String, Integer, Integer> {
    private IImportacaoExportacao atividadeExportacao;
    private ProgressDialog progressDialog;
    private Produto.Estoque.JsonEstoque jsonEstoque;
    private RepositorioProduto repositorioProduto;
    private Configs configs;
    private String idDevice;
    // RESPOSTA
    private String resposta;
    private int codResposta;
    private ClienteHttp clienteHttp;

    /**
     * Configs are read once here, and their registry code also scopes the product repository.
     */
    public TarefaSincronizarEstoque(final Context contexto, final IImportacaoExportacao atividadeExportacao, final ProgressDialog progressDialog){
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(contexto);
        this.atividadeExportacao = atividadeExportacao;
        this.progressDialog = progressDialog;
        this.configs = repositorioConfigs.buscaConfigs();
        repositorioProduto = new RepositorioProduto(contexto, configs.getCodRegistro());
        idDevice = Constantes.getImei(contexto);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setMessage("Atualizando estoque...");
    }

    @Override
    protected Integer doInBackground(String... strings) {
        // 1º verifica autenticacao
        codResposta = verificaCodRegistro();
        // Any authentication status other than 200 is returned as it is, and the stock request is
        // skipped.
        if(codResposta == 200) {
            // String.format fills the placeholder in URL_IMPORTACAO with the endpoint name.
            String url = String.format(Constantes.URL_IMPORTACAO, "sincronizar_estoque");
            clienteHttp.setUrl(url);
            final Response respostaEstoque = clienteHttp.enviaRequisicao("GET", "");
            // A missing response is reported as ClienteHttp.HTTP_INTERNAL_SERVER_ERROR, so the
            // later check always compares a real number.
            codResposta = respostaEstoque != null ? respostaEstoque.code() : ClienteHttp.HTTP_INTERNAL_SERVER_ERROR;
            if(codResposta == 200){
                jsonEstoque = (Produto.Estoque.JsonEstoque) clienteHttp.loadJson(respostaEstoque, Produto.Estoque.JsonEstoque.class);
                resposta = "OK";
            }else{
                resposta = "ERRO";
            }
        }else{
            resposta = "ERRO";
        }
        return codResposta;
    }

    /**
     * Returns the authentication status, or 500 when no response arrived. It also sets clienteHttp
     * for the stock request, so it must run before that request.
     */
    private int verificaCodRegistro(){
        clienteHttp = new ClienteHttp(Constantes.URL_AUTENTICACAO, new HashMap<String, String>(), new HashMap<String, String>());
        clienteHttp.adicionarParametro("cod_registro", configs.getCodRegistro());
        clienteHttp.adicionarParametro("id_device", idDevice);
        clienteHttp.adicionarParametro("cod_vendedor", configs.getCodVendedor());
        clienteHttp.adicionarParametro("tipovendedor", configs.getTipoVendedor());
        clienteHttp.adicionarParametro("release", configs.getVersaoMaisvendas());
        Response response = clienteHttp.enviaRequisicao("POST", "");
        if(response != null){
            return response.code();
        }else{
            return 500;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if(integer == 200){
            List<Produto.Estoque> listaEstoque = jsonEstoque.getEstoque();
            // A repository failure turns the message into "ERRO" while codResposta stays 200, so
            // the activity receives both values.
            try {
                repositorioProduto.updateEstoque(listaEstoque);
            } catch (Exception e) {
                e.printStackTrace();
                resposta = "ERRO";
            }
        }
        progressDialog.dismiss();
        atividadeExportacao.terminouExecucao(resposta, true, "0", codResposta);
    }
}
