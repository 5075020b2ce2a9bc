/*
 * Holds one CondPagCliente record and imports a batch of them into the local database through
 * RepositorioCondPagCliente. Gson fills each field from the key named in its @SerializedName.
 * JsonCondPagCliente wraps the list found under "condPagCliente". loadJson casts the parsed data
 * to that wrapper and upserts each record inside transactions that are committed every
 * SQLHelper.getMaxRegistrosTransacao() records. It then reports progress and the saved count to
 * the import task. CondPagClientes repeats the same keys as column names.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioCondPagCliente;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class CondPagCliente implements Serializable {

    private static final long serialVersionUID = 6662579203520962054L;

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codpag")
    private String codPag;

    @SerializedName("codclisistema")
    private String codclisistema;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    /**
     * Wrapper for the JSON object whose "condPagCliente" key holds the record array. loadJson
     * expects dadosJson to be an instance of it.
     */
    public class JsonCondPagCliente {

        @SerializedName("condPagCliente")
        private List<CondPagCliente> condPagClientes;

        List<CondPagCliente> getCondPagClientes() {
            return condPagClientes;
        }
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getCodPag() {
        return codPag;
    }

    public void setCodPag(String codPag) {
        this.codPag = codPag;
    }

    public String getCodclisistema() {
        return codclisistema;
    }

    public void setCodclisistema(String codclisistema) {
        this.codclisistema = codclisistema;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Returns true only when every record was written and the last commit succeeded. Any exception
     * is printed and yields false with a saved count of 0. This includes a ClassCastException when
     * dadosJson is another type and a NullPointerException when the wrapped list is null.
     */
    public boolean loadJson(final TarefaImportacaoDados tarefaImportacaoDados,
                            final Object dadosJson,
                            final Context context,
                            final String usuario) {

        boolean importou = false;
        RepositorioCondPagCliente repositorioCondPagCliente = null;
        // Tells the catch block whether a transaction is open, so it attempts a rollback only
        // then.
        boolean transacaoAberta = false;

        try {
            repositorioCondPagCliente = new RepositorioCondPagCliente(context, usuario);

            repositorioCondPagCliente.comecaTransacao();
            transacaoAberta = true;

            CondPagCliente.JsonCondPagCliente condPagCliente = (CondPagCliente.JsonCondPagCliente) dadosJson;
            Iterator iterator = condPagCliente.getCondPagClientes().iterator();

            int cont = 0;
            int registros = 0;

            while (iterator.hasNext()) {
                repositorioCondPagCliente.insertOrUpdate((CondPagCliente) (iterator.next()));
                cont++;
                tarefaImportacaoDados.publishProgresso(cont);

                // With a limit of 500 and 1200 records, commits follow records 500 and 1000, and a
                // new transaction opens each time. The last 200 commit after the loop. Batches
                // already committed stay in the database if a later record fails. A limit of 0
                // makes the modulo throw ArithmeticException.
                if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    // The flag is cleared before the commit, so if terminaTransacao(true) itself
                    // throws, the catch does not try a rollback.
                    transacaoAberta = false;
                    repositorioCondPagCliente.terminaTransacao(true);
                    repositorioCondPagCliente.comecaTransacao();
                    transacaoAberta = true;
                }

                registros++;
            }

            transacaoAberta = false;
            repositorioCondPagCliente.terminaTransacao(true);
            // Publishes one past the record count, for example 1201 for 1200 records or 1 for an
            // empty list, and only then signals the end.
            tarefaImportacaoDados.publishProgresso(cont + 1);
            tarefaImportacaoDados.publishFimProgresso();
            tarefaImportacaoDados.setQtdeRegistrosGravados(registros);

            importou = true;
        } catch (final Exception e) {
            e.printStackTrace();

            // A failing rollback is only printed, so the saved count below is still reset to 0.
            if (transacaoAberta) {
                try {
                    repositorioCondPagCliente.terminaTransacao(false);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Mostrando a quantidade de registros gravados
            tarefaImportacaoDados.setQtdeRegistrosGravados(0);
        }

        return importou;
    }

    public static final class CondPagClientes {
        public static final String CODREGISTRO = "codregistro";
        public static final String CODPAG = "codpag";
        public static final String CODCLISISTEMA = "codclisistema";
        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";
        /**
         * Column names in field order; each string equals the JSON key on the matching field.
         */
        public static final String[] COLUNAS = {CODREGISTRO, CODPAG, CODCLISISTEMA, ULTIMA_DATA_ATUALIZACAO};
    }
}
