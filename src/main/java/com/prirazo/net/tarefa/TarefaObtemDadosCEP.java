/*
 * Fills a postal code into the URL_CEP template and fetches the address with a GET. The run is
 * guarded by the shared "bloqueio_imp_exp" preference, so it does not overlap other tasks that use
 * the same flag. onPreExecute and onPostExecute bracket the run with setCarregandoCEP(true) and
 * setCarregandoCEP(false). A parsed CEP reaches setCamposEndereco from onProgressUpdate, on the
 * main thread.
 */
package com.prirazo.net.tarefa;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Response;
import com.prirazo.classes.CEP;
import com.prirazo.util.Constantes;
import com.prirazo.util.Preferencia;

import java.io.IOException;
import java.util.HashMap;

/**
 * Looks up an address on ViaCEP and hands it to the activity through progress updates. The result
 * is the HTTP status, 0 when no response arrived, or -1 when the flag blocked the run.
 */
public class TarefaObtemDadosCEP extends AsyncTask<String, CEP, Integer> {
    // objetos
    private Preferencia preferencia;
    private IAtividadeCEP atividade;

    public TarefaObtemDadosCEP(final IAtividadeCEP atividade, final Context contexto){
        this.atividade = atividade;
        this.preferencia = new Preferencia(contexto, "maivendas_preferencias");
    }

    @Override
    protected void onProgressUpdate(CEP... values) {
        super.onProgressUpdate(values);
        // A null array, published when the request or the read failed, leaves the address fields
        // untouched.
        if(values != null){
            atividade.setCamposEndereco(values[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        atividade.setCarregandoCEP(true);
    }

    @Override
    protected Integer doInBackground(final String... strings) {
        final String bloqueioImport = preferencia.getStringPreferencia("bloqueio_imp_exp");
        if(bloqueioImport.equalsIgnoreCase("0")) {
            preferencia.putStringPreferencia("bloqueio_imp_exp", "1");
            String cep = strings[0];
            // The code is URI-encoded before it replaces the {CEP} placeholder, so characters such
            // as spaces cannot break the URL.
            String url = Constantes.URL_CEP.replace("{CEP}", Uri.encode(cep));
            ClienteHttp clienteHttp = new ClienteHttp(url, new HashMap<String, String>(), new HashMap<String, String>());
            final Response resposta = clienteHttp.enviaRequisicao("GET", "");
            // This stays 0 when no response arrived, because resposta.code() then throws the
            // NullPointerException caught below.
            int codResposta = 0;
            final Gson gson = new Gson();
            try {
                codResposta = resposta.code();
                String corpoResposta = resposta.body().string();
                // This exact body, matched ignoring case, marks a code that was not found. An
                // empty CEP is then published so the screen clears its fields.
                if(!corpoResposta.equalsIgnoreCase("{\"erro\":true}")) {
                    try {
                        CEP cepClasse = gson.fromJson(corpoResposta, CEP.class);
                        publishProgress(cepClasse);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    // limpar os dados, informar que o CEP não foi encontrado
                    publishProgress(new CEP());
                }
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress((CEP[]) null);
            } catch (NullPointerException e) {
                publishProgress((CEP[]) null);
            }
            return codResposta;
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // Releases the flag unless this run was blocked by it, and hides the loading state.
        if(integer == null || integer != -1) {
            preferencia.putStringPreferencia("bloqueio_imp_exp", "0");
        }
        atividade.setCarregandoCEP(false);
    }
}
