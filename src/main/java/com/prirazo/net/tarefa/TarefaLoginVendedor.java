/*
 * Sends one of four seller account requests to the server as a POST: login, password registration,
 * sending a recovery password, or recovery. It hands the status code and the body text to the
 * calling screen. The operation name in the first argument chooses the URL and the password
 * parameters. All four then add the release from the saved configuration, the registry code, the
 * id_device value from Constantes.getImei and the seller code. A progress dialog is shown before
 * the request and dismissed before terminouExecucao receives the registry code, the response text
 * and the status.
 */
package com.prirazo.net.tarefa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.Response;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.util.Constantes;
import com.prirazo.util.Preferencia;

import java.io.IOException;
import java.util.HashMap;

public class TarefaLoginVendedor extends AsyncTask<String, Integer, Integer> {
    // CONSTANTES
    public static final String LOGIN = "login";
    public static final String CADASTRAR_SENHA = "cadastro";
    public static final String ENVIAR_SENHA_RECUPERACAO = "enviar_senha_recuperacao";
    public static final String RECUPERAR_SENHA = "recuperar";
    // DADOS RESPOSTA
    private String textoresposta;
    private int codResposta;
    // objetos
    private ITarefaloginVendedor atividade;
    private Configs configs;
    private ClienteHttp clienteHttp;
    private String codRegistro;
    private Preferencia preferencia;
    private ProgressDialog progressDialog;
    private Context contexto;

    public TarefaLoginVendedor(final ITarefaloginVendedor atividade, final ProgressDialog progressDialog, final Context contexto){
        this.atividade = atividade;
        this.progressDialog = progressDialog;
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(contexto);
        this.configs = repositorioConfigs.buscaConfigs();
        this.preferencia = new Preferencia(contexto, "maivendas_preferencias");
        this.contexto = contexto;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        atividade.mostrarMensagem("Conectando ao Servidor...");
    }

    @Override
    protected Integer doInBackground(final String... strings) {
        // Arguments by position are: 0 operation, 1 registry code, 2 seller code, 3 password hash,
        // 4 recovery hash. Only RECUPERAR_SENHA reads index 4, and ENVIAR_SENHA_RECUPERACAO reads
        // no hash, so three items are enough for it.
        final String operacao = strings[0];
        codRegistro = strings[1];

        if(operacao.equalsIgnoreCase(TarefaLoginVendedor.LOGIN)){
            clienteHttp = new ClienteHttp(Constantes.URL_LOGIN_VENDEDOR, new HashMap<String, String>(), new HashMap<String, String>());
            clienteHttp.adicionarParametro("hash_senha", strings[3]);
        } else if(operacao.equalsIgnoreCase(TarefaLoginVendedor.CADASTRAR_SENHA)){
            clienteHttp = new ClienteHttp(Constantes.URL_CADASTRAR_SENHA_VENDEDOR, new HashMap<String, String>(), new HashMap<String, String>());
            clienteHttp.adicionarParametro("hash_senha", strings[3]);
        } else if(operacao.equalsIgnoreCase(TarefaLoginVendedor.ENVIAR_SENHA_RECUPERACAO)){
            clienteHttp = new ClienteHttp(Constantes.URL_ENVIAR_SENHA_RECUPERACAO_VENDEDOR, new HashMap<String, String>(), new HashMap<String, String>());
        } else if(operacao.equalsIgnoreCase(TarefaLoginVendedor.RECUPERAR_SENHA)){
            clienteHttp = new ClienteHttp(Constantes.URL_RECUPERAR_SENHA_VENDEDOR, new HashMap<String, String>(), new HashMap<String, String>());
            clienteHttp.adicionarParametro("hash_senha_recuperacao", strings[4]);
            clienteHttp.adicionarParametro("hash_senha", strings[3]);
        }
        // These parameters are shared by every operation and are added after the
        // operation-specific ones.
        final String release = configs.getVersaoMaisvendas();
        clienteHttp.adicionarParametro("release", release);
        clienteHttp.adicionarParametro("cod_registro", codRegistro);
        clienteHttp.adicionarParametro("id_device", Constantes.getImei(contexto));
        clienteHttp.adicionarParametro("cod_vendedor", strings[2]);

        //realizando requisicao
        Response resposta = clienteHttp.enviaRequisicao("POST", "");
        //analisando resultado
        if(resposta!=null){
            // The body is read for every status: on errors it is the text the screens show.
            codResposta = resposta.code();
                try {
                    textoresposta = resposta.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    textoresposta = "";
                }
        }else{
            // With no response the server is taken as unreachable, so the screen checks the stored password.
            codResposta = ClienteHttp.HTTP_REQUEST_TIMEOUT;
            textoresposta = "";
        }

        return codResposta;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // An exception from dismiss is only printed, so terminouExecucao is still called with the
        // result.
        try{
            progressDialog.dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }
        atividade.terminouExecucao(codRegistro, textoresposta, codResposta);
    }

    //-----------------------------------------------------
    //  ####                   ##        #
    //   ##      ## ##    ##       ###       ##     ## ##
    //   ##      #  #  #  ##        ##      # ##    #  #
    //   ##      #  #   ##          ##     ##  #    #  #
    //  ####     #  #  ##         ###      ##  #    #  #
    //-----------------------------------------------------

    public interface ITarefaloginVendedor {
        void comecouExecucao();
        void mostrarMensagem(String i);
        void terminouExecucao(String codigoRegistro, String textoResposta, int codigoResposta);
    }
}
