package com.prirazo.net.tarefa;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.Response;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Localizacao;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.util.Constantes;
import com.prirazo.util.Preferencia;

import java.util.HashMap;

/**
 * Imports locations in the background. When it finishes it resets the shared
 * "bloqueio_imp_exp" flag if this task set it, and asks the activity to draw the map, whatever the result.
 */
public class TarefaImportacacaoGeoLocalizacao extends AsyncTask<String, Integer, Boolean> {
    // objetos
    private IAtividadeLocalizacao atividadeLocalizacao;
    private Preferencia preferencia;
    private Context contexto;
    private Configs configs;
    private ClienteHttp clienteHttp;
    // dados de execucao
    private int codigoResposta;
    private boolean adquiriuBloqueio;
    private String codRegistro;
    private String codVendedor;

    public TarefaImportacacaoGeoLocalizacao(final Context contexto, final String codRegistro, final String codVendedor) {
        this.contexto = contexto;
        this.codRegistro = codRegistro;
        this.codVendedor = codVendedor;
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(contexto);
        configs = repositorioConfigs.buscaConfigs();
        // The context must implement IAtividadeLocalizacao because onPostExecute calls gerarMapa
        // on it. Any other context is rejected here with IllegalArgumentException.
        if(this.contexto instanceof IAtividadeLocalizacao){
            this.atividadeLocalizacao = (IAtividadeLocalizacao) this.contexto;
        }else{
            throw new IllegalArgumentException("Contexto não é uma instância de IAtividadeLocalizacao.");
        }
        // variaveis permanentes
        preferencia = new Preferencia(contexto, "maivendas_preferencias");
    }

    @Override
    protected Boolean doInBackground(final String... strings) {
        // "bloqueio_imp_exp" is a flag shared by the import tasks. Work only runs when it reads
        // "0", and it is set to "1" before any request so tasks checking it meanwhile skip their
        // work.
        final String bloqueioImport = preferencia.getStringPreferencia("bloqueio_imp_exp");
        if(bloqueioImport.equalsIgnoreCase("0")){
            preferencia.putStringPreferencia("bloqueio_imp_exp", "1");
            adquiriuBloqueio = true;
            final boolean autenticou = realizarAutenticacao();
            if(autenticou){
                // The location request reuses the client built in realizarAutenticacao and only
                // swaps the URL, so authentication must come first.
                final Response resposta = enviaRequisicao();
                codigoResposta = resposta != null ? resposta.code() : codigoResposta;
                if(resposta != null && codigoResposta == 200){
                    Localizacao.JsonLocalizacao jsonLocalizacao = (Localizacao.JsonLocalizacao) clienteHttp.loadJson(resposta, Localizacao.JsonLocalizacao.class);
                    return new Localizacao().loadJson(jsonLocalizacao, this.contexto, codRegistro, codVendedor);
                }
            }
        }
        // false when the flag was not "0", authentication did not return 200, or the import
        // answered with another status.
        return false;
    }

    /**
     * realiza a autenticacao para obtencao dos dados pertinentes ao disposito em execucao
     * @return boolean true autenticacao realizada com sucesso, false erro ao efetuar autenticacao
     */
    private boolean realizarAutenticacao() {
        // codigoResposta keeps the authentication status until the import request replaces it.
        final String url = Constantes.URL_AUTENTICACAO;
        clienteHttp = new ClienteHttp(url, new HashMap<String, String>(), new HashMap<String, String>());
        clienteHttp.adicionarParametro("cod_registro", codRegistro);
        clienteHttp.adicionarParametro("id_device", Constantes.getImei(contexto));
        clienteHttp.adicionarParametro("cod_vendedor", codVendedor);
        clienteHttp.adicionarParametro("tipovendedor", configs.getTipoVendedor());
        clienteHttp.adicionarParametro("release", configs.getVersaoMaisvendas());
        final Response resposta = clienteHttp.enviaRequisicao("POST", "");
        if(resposta != null){
            codigoResposta = resposta.code();
            return codigoResposta == 200;
        }
        return false;
    }

    /**
     * envia a requisicao HTTP para importacao das localizacoes
     * @return Response, objeto contendo o response da chamada HTTP
     */
    private Response enviaRequisicao() {
        final String url = Constantes.URL_LOCALIZACAO_IMPORTACAO;
        clienteHttp.setUrl(url);
        return clienteHttp.enviaRequisicao("GET", "");
    }

    @Override
    protected void onPostExecute(final Boolean aBoolean) {
        // The flag goes back to "0" on every outcome of a run that set it.
        if(adquiriuBloqueio){
            preferencia.putStringPreferencia("bloqueio_imp_exp", "0");
        }
        atividadeLocalizacao.gerarMapa();
    }

    //-----------------------------------------------------
    //  ####                   ##        #
    //   ##      ## ##    ##       ###       ##     ## ##
    //   ##      #  #  #  ##        ##      # ##    #  #
    //   ##      #  #   ##          ##     ##  #    #  #
    //  ####     #  #  ##         ###      ##  #    #  #
    //-----------------------------------------------------

    public interface IAtividadeLocalizacao {
        void gerarMapa();
    }
}
