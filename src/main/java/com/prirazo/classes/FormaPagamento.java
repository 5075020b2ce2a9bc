/*
 * Holds one FormaPagamento record, filled by Gson from the @SerializedName keys, and imports a
 * list of them into the local database through RepositorioFormaPagamento. JsonFormaPagamento wraps
 * the list under "formaPagamento". loadJson upserts each entry, commits every
 * SQLHelper.getMaxRegistrosTransacao() records and reports progress and the saved count to the
 * import task. A separate reference, repositorioEmTransacao, marks when a transaction is open.
 * FormaPagamentos lists the column names.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioFormaPagamento;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.Iterator;
import java.util.List;

public class FormaPagamento {

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codformapagamento")
    private String codFormaPagamento;

    @SerializedName("nome")
    private String nome;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    /**
     * The accessors are spelled Codforma with a lower-case f while the field is codFormaPagamento.
     * Gson maps JSON through the field, so this spelling does not affect parsing.
     */
    public String getCodformaPagamento() {
        return codFormaPagamento;
    }

    public void setCodformaPagamento(String codFormaPagamento) {
        this.codFormaPagamento = codFormaPagamento;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Wrapper for the JSON object whose "formaPagamento" key holds the list that loadJson
     * iterates.
     */
    public class JsonFormaPagamento {

        @SerializedName("formaPagamento")
        private List<FormaPagamento> formaPagamentos;

        List<FormaPagamento> getFormaPagamentos() {
            return formaPagamentos;
        }
    }

    /**
     * Returns true only when all records were written and the last commit succeeded. Any exception
     * is printed, an open transaction is ended without success, and the saved count becomes 0.
     */
    public boolean loadJson(final TarefaImportacaoDados tarefaImportacaoDados, Object dadosJson, Context context, String usuario) {
        boolean importou = false;
        // Non-null only from the moment comecaTransacao returns until the final commit. The catch
        // block uses it to roll back only in that window.
        RepositorioFormaPagamento repositorioEmTransacao = null;

        try {
            // Criando uma instância do repositório
            final RepositorioFormaPagamento repositorioFormaPagamento = new RepositorioFormaPagamento(context, usuario);

            // Inserindo no banco de dados usando uma transação.
            repositorioFormaPagamento.comecaTransacao();
            repositorioEmTransacao = repositorioFormaPagamento;

            FormaPagamento.JsonFormaPagamento jsonFormaPagamento = (FormaPagamento.JsonFormaPagamento) dadosJson;
            // A null list throws NullPointerException and a dadosJson of another type throws
            // ClassCastException, both handled by the catch.
            Iterator iterator = jsonFormaPagamento.getFormaPagamentos().iterator();

            int cont = 0;
            int registros = 0;

            while (iterator.hasNext()) {
                // Adiciona ou atualiza o registro caso ele já exista no banco
                repositorioFormaPagamento.insertOrUpdate((FormaPagamento) (iterator.next()));

                // Incrementando o contador
                cont++;

                // Atualizando a barra de progresso
                tarefaImportacaoDados.publishProgresso(cont);

                // Commitando a transação no banco de dados
                if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    // With a limit of 300 and 700 records, commits follow records 300 and 600, and
                    // the final 100 commit after the loop. Work committed in earlier batches is
                    // not undone if a later record fails.
                    repositorioFormaPagamento.terminaTransacao(true);
                    repositorioFormaPagamento.comecaTransacao();
                }

                // Incrementando a quantidade de registros gravados
                registros++;
            }

            // Terminando a transação com sucesso.
            repositorioFormaPagamento.terminaTransacao(true);
            // Cleared right after the final commit, so an exception from the progress calls below
            // does not try to roll back data already committed.
            repositorioEmTransacao = null;
            // Reports one past the count, for example 701 for 700 records, then signals the end.
            tarefaImportacaoDados.publishProgresso(cont + 1);
            tarefaImportacaoDados.publishFimProgresso();

            // Mostrando a quantidade de registros gravados
            tarefaImportacaoDados.setQtdeRegistrosGravados(registros);

            // Indicando que a importação foi realizada com sucesso.
            importou = true;
        } catch (final Exception e) {
            e.printStackTrace();

            // Encerrando a transação aberta sem sucesso
            if (repositorioEmTransacao != null) {
                try {
                    // A failing rollback is printed and swallowed so the saved count below is
                    // still set to 0.
                    repositorioEmTransacao.terminaTransacao(false);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Mostrando a quantidade de registros gravados
            tarefaImportacaoDados.setQtdeRegistrosGravados(0);
        }
        return importou;
    }

    public static final class FormaPagamentos {
        public static final String CODREGISTRO = "codregistro";
        public static final String CODFORMAPAGAMENTO = "codformapagamento";
        public static final String NOME = "nome";
        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";
        /**
         * Column names in field order, each equal to the JSON key on its field.
         */
        public static final String[] COLUNAS = {CODREGISTRO, CODFORMAPAGAMENTO, NOME, ULTIMA_DATA_ATUALIZACAO};
    }

}
