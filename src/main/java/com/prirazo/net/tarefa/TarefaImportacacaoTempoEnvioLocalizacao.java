/*
 * Fetches from the server how often the device should send its location, stores it in the saved
 * configuration and reports the interval back to the activity that started the task. The
 * background step runs only when the shared "bloqueio_imp_exp" preference reads "0", and sets it
 * to "1" while it works. onPostExecute puts it back to "0" and calls verificaTempoEnvioLocalizacao
 * with whatever interval configs holds at that point, whether or not the request succeeded.
 */
package com.prirazo.net.tarefa;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.Response;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.util.Constantes;
import com.prirazo.util.Preferencia;

import java.util.HashMap;

public class TarefaImportacacaoTempoEnvioLocalizacao extends AsyncTask<String, Integer, Boolean> {
    // objetos
    private IAtividadeAtualizacaoEnvioLocalizacao atividadeAtualizacaoEnvioLocalizacao;
    private Preferencia preferencia;
    private Context contexto;
    private Configs configs;

    /**
     * A context that does not implement IAtividadeAtualizacaoEnvioLocalizacao is rejected here, so
     * onPostExecute can call the callback without a check.
     */
    public TarefaImportacacaoTempoEnvioLocalizacao(final Context contexto) {
        this.contexto = contexto;
        if(this.contexto instanceof IAtividadeAtualizacaoEnvioLocalizacao){
            this.atividadeAtualizacaoEnvioLocalizacao = (IAtividadeAtualizacaoEnvioLocalizacao) this.contexto;
        }else{
            throw new IllegalArgumentException("Contexto não é uma instância de IAtividadeAtualizacaoEnvioLocalizacao.");
        }
        // variaveis permanentes
        preferencia = new Preferencia(contexto, "maivendas_preferencias");
    }

    @Override
    protected Boolean doInBackground(final String... strings) {
        // Configs are read before the gate, so onPostExecute always has the stored interval and
        // the saved record carries the other current values.
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(contexto);
        configs = repositorioConfigs.buscaConfigs();
        final String bloqueioImport = preferencia.getStringPreferencia("bloqueio_imp_exp");
        // When another task holds the flag, this run returns false without a request, and
        // onPostExecute then reports the interval already stored in configs.
        if(bloqueioImport.equalsIgnoreCase("0")){
            preferencia.putStringPreferencia("bloqueio_imp_exp", "1");
            Response resposta = enviaRequisicao();
            if(resposta != null && resposta.code() == 200){
                try {
                    String retorno = resposta.body().string();
                    // The whole body must be a plain integer, so "300" becomes 300. Any other text
                    // throws NumberFormatException, which is caught below, so the run returns
                    // false and the stored interval is left as it was.
                    int tempoEnvioLocalizacao = Integer.parseInt(retorno);
                    configs.setTempoEnvioLocalizacaoDispositivo(tempoEnvioLocalizacao);
                    repositorioConfigs.insertOrUpdate(configs);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resposta != null) {
                try {
                    resposta.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * envia a requisicao HTTP para obter o tempo de envio da localizacao
     * @return Response, objeto contendo o response da chamada HTTP
     */
    private Response enviaRequisicao() {
        final String url = Constantes.URL_TEMPO_ENVIO_LOCALIZACAO;
        ClienteHttp clienteHttp = new ClienteHttp(url, new HashMap<String, String>(), new HashMap<String, String>());
        return clienteHttp.enviaRequisicao("POST", "");
    }

    @Override
    protected void onPostExecute(final Boolean aBoolean) {
        // The flag is reset on every outcome, including runs that found it already set to "1" and
        // skipped the request.
        preferencia.putStringPreferencia("bloqueio_imp_exp", "0");
        atividadeAtualizacaoEnvioLocalizacao.verificaTempoEnvioLocalizacao(configs.getTempoEnvioLocalizacaoDispositivo());
    }

    //-----------------------------------------------------
    //  ####                   ##        #
    //   ##      ## ##    ##       ###       ##     ## ##
    //   ##      #  #  #  ##        ##      # ##    #  #
    //   ##      #  #   ##          ##     ##  #    #  #
    //  ####     #  #  ##         ###      ##  #    #  #
    //-----------------------------------------------------

    public interface IAtividadeAtualizacaoEnvioLocalizacao {
        void verificaTempoEnvioLocalizacao(int i);
    }
}
