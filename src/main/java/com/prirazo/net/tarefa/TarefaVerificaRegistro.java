/*
 * Checks a registry code against the authentication URL. On status 200 it loads the returned JSON
 * into the saved configuration through Configs.loadJson. After the progress dialog is dismissed,
 * terminouExecucao receives the status and, for any other status, the response body text.
 */
package com.prirazo.net.tarefa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.Response;
import com.prirazo.classes.Configs;
import com.prirazo.util.Constantes;
import com.prirazo.util.Preferencia;

import java.util.HashMap;

public class TarefaVerificaRegistro extends AsyncTask<String, Integer, Integer> {
    private ITarefaVerificaRegistro atividade;
    private ProgressDialog dialogoProcesso;
    private Preferencia preferencia;
    private String textoResposta;
    private Context context;

    /**
     * The atividade passed in must also be a Context, because doInBackground casts it to reach the
     * application context.
     */
    public TarefaVerificaRegistro(ITarefaVerificaRegistro atividade, Context context, ProgressDialog dialogoProcesso){
        this.atividade = atividade;
        this.dialogoProcesso = dialogoProcesso;
        preferencia = new Preferencia(context, "maivendas_preferencias");
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // An error while showing the dialog is only printed, so the request still runs.
        try{
            dialogoProcesso.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        atividade.mostrarMensagem("Conectando ao Servidor...");
    }

    @Override
    protected Integer doInBackground(String... strings) {
        // Arguments are: 0 registry code, 1 release, and an optional 2 seller code. With only two
        // items, the seller code is sent as an empty string.
        final String codVendedor = strings.length > 2 ? strings[2] : "";
        ClienteHttp clienteHttp = new ClienteHttp(Constantes.URL_AUTENTICACAO, new HashMap<String, String>(), new HashMap<String, String>());
        int codigoResposta;
        clienteHttp.adicionarParametro("cod_registro", strings[0]);
        clienteHttp.adicionarParametro("id_device", Constantes.getImei(context));
        clienteHttp.adicionarParametro("cod_vendedor", codVendedor);
        clienteHttp.adicionarParametro("release", strings[1]);

        Response resposta = clienteHttp.enviaRequisicao("POST", "");

        //analise resposta
        if(resposta!=null){
            codigoResposta = resposta.code();
            if(codigoResposta == 200){
                Configs configs = new Configs();
                configs.loadJson(clienteHttp.loadJson(resposta, Configs.class), ((Context) atividade).getApplicationContext());
                textoResposta = "";
            }else{
                String erro;
                try {
                    // The error body becomes the text shown by the screen, and if reading it fails
                    // the text is empty.
                    erro = resposta.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    erro = "";
                }
                textoResposta = erro;
            }
        }else{
            textoResposta = "";
            // Without a response, the status comes from the client itself, from whatever code it
            // recorded for the failed call.
            codigoResposta = clienteHttp.getCodResposta();
        }

        return codigoResposta;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        dialogoProcesso.dismiss();
        atividade.terminouExecucao(integer, textoResposta);
    }

    //-----------------------------------------------------
    //  ####                   ##        #
    //   ##      ## ##    ##       ###       ##     ## ##
    //   ##      #  #  #  ##        ##      # ##    #  #
    //   ##      #  #   ##          ##     ##  #    #  #
    //  ####     #  #  ##         ###      ##  #    #  #
    //-----------------------------------------------------

    public interface ITarefaVerificaRegistro {
        void comecouExecucao();
        void mostrarMensagem(String i);
        void terminouExecucao(int codigoResposta, String textoResposta);
    }
}
