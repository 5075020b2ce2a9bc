/*
 * Holds one Familia record, filled by Gson from the @SerializedName keys, and imports a list of
 * them into the local database through RepositorioFamilia. JsonFamilia wraps the array under
 * "familias". loadJson casts dadosJson to that wrapper and upserts each entry in transactions
 * committed every SQLHelper.getMaxRegistrosTransacao() records. It reports progress and the saved
 * count to the import task. The transacaoAberta flag decides whether a failure triggers a
 * rollback. toString yields nome.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioFamilia;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class Familia implements Serializable {

    private static final long serialVersionUID = 6733218298866299269L;

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codfamilia")
    private String codFamilia;

    @SerializedName("nome")
    private String nome;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    public String getCodFamilia() {
        return codFamilia;
    }

    public void setCodFamilia(String codFamilia) {
        this.codFamilia = codFamilia;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Wrapper for the JSON object whose "familias" key holds the array that loadJson walks.
     */
    public class JsonFamilia {

        @SerializedName("familias")
        private List<Familia> familias;

        List<Familia> getFamilias() {
            return familias;
        }
    }

    @Override
    public String toString() {
        // Returns null when nome was never set.
        return nome;
    }

    /**
     * Returns true only when all records were written and the final commit succeeded. Otherwise it
     * prints the exception, rolls back an open transaction and reports 0 saved records. A wrong
     * dadosJson type, a null list or a repository error all take that path.
     */
    public boolean loadJson(final TarefaImportacaoDados tarefaImportacaoDados, Object dadosJson, Context context, String usuario) {
        boolean importou = false;
        RepositorioFamilia repositorioFamilia = null;
        // True only between a successful comecaTransacao and the matching commit; the catch block
        // reads it to decide on a rollback.
        boolean transacaoAberta = false;

        try {
            // Criando uma instância do repositório
            repositorioFamilia = new RepositorioFamilia(context, usuario);

            // Inserindo no banco de dados usando uma transação.
            repositorioFamilia.comecaTransacao();
            transacaoAberta = true;

            JsonFamilia jsonFamilia = (JsonFamilia) dadosJson;
            Iterator iterator = jsonFamilia.getFamilias().iterator();

            int cont = 0;
            int registros = 0;

            while (iterator.hasNext()) {
                // Adiciona ou atualiza o registro caso ele já exista no banco
                repositorioFamilia.insertOrUpdate((Familia) (iterator.next()));

                // Incrementando o contador
                cont++;

                // Atualizando a barra de progresso
                tarefaImportacaoDados.publishProgresso(cont);

                // Commitando a transação no banco de dados
                if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    // With a limit of 200 and 450 records, commits follow records 200 and 400, and
                    // the last 50 commit after the loop. The flag is cleared only after each
                    // commit returns, so a commit that throws still gets a rollback attempt. A
                    // limit of 0 makes the modulo throw ArithmeticException.
                    repositorioFamilia.terminaTransacao(true);
                    transacaoAberta = false;
                    repositorioFamilia.comecaTransacao();
                    transacaoAberta = true;
                }

                // Incrementando a quantidade de registros gravados
                registros++;
            }

            // Terminando a transação com sucesso.
            repositorioFamilia.terminaTransacao(true);
            transacaoAberta = false;
            // Reports one past the count, for example 451 for 450 records or 1 for an empty list,
            // then signals the end.
            tarefaImportacaoDados.publishProgresso(cont + 1);
            tarefaImportacaoDados.publishFimProgresso();

            // Mostrando a quantidade de registros gravados
            tarefaImportacaoDados.setQtdeRegistrosGravados(registros);

            // Indicando que a importação foi realizada com sucesso.
            importou = true;
        } catch (Exception e) {
            e.printStackTrace();

            // A failing rollback is printed and swallowed so the saved count is still reset.
            if (transacaoAberta) {
                try {
                    repositorioFamilia.terminaTransacao(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Mostrando a quantidade de registros gravados
            tarefaImportacaoDados.setQtdeRegistrosGravados(0);
        }

        return importou;
    }

    public static final class Familias {
        public static final String COD_REGISTRO = "codregistro";
        public static final String COD_FAMILIA = "codfamilia";
        public static final String NOME = "nome";
        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";
        /**
         * Column names in field order, each matching the JSON key of its field.
         */
        public static final String[] COLUNAS = {COD_REGISTRO, COD_FAMILIA,
                NOME, ULTIMA_DATA_ATUALIZACAO};
    }

}
