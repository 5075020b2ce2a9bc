/*
 * Checks in the background whether a CPF or CNPJ already exists among the clients stored under a
 * registry code. The boolean is then passed to the activity's setCarregandoCpfCnpj on the main
 * thread.
 */
package com.prirazo.net.tarefa;

import android.content.Context;
import android.os.AsyncTask;

import com.prirazo.classes.Cliente;
import com.prirazo.dao.repositorios.RepositorioCliente;

public class TarefaVerificarCpfCnpj extends AsyncTask<String, Cliente, Boolean> {
    private IAtividadeCpfCnpj atividade;
    private Context contexto;
    private String codRegistro;

    public TarefaVerificarCpfCnpj(final IAtividadeCpfCnpj atividade, final Context contexto, final String codRegistro){
        this.atividade = atividade;
        this.contexto = contexto;
        this.codRegistro = codRegistro;
    }

    @Override
    protected void onProgressUpdate(Cliente... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Only the first argument is read. The repository is built on each run with the registry
        // code given at construction.
        final String cpfCnpj = strings[0];
        final RepositorioCliente repositorioCliente = new RepositorioCliente(contexto, codRegistro);
        return repositorioCliente.cnpjCpfExists(cpfCnpj);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        atividade.setCarregandoCpfCnpj(aBoolean);
    }
}
