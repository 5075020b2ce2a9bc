/*
 * Holds one Fabricante record, with Gson filling each field from its @SerializedName key, and
 * imports a list of them into the local database through RepositorioFabricante. JsonFabricante
 * wraps the array under "fabricantes". loadJson casts dadosJson to that wrapper and upserts each
 * entry, committing every SQLHelper.getMaxRegistrosTransacao() records. It reports progress and
 * the saved count to the import task. toString yields nome, so anything that prints the object
 * shows that value.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioFabricante;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class Fabricante implements Serializable {

    private static final long serialVersionUID = 8356710580442604613L;

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codfabricante")
    private String codFabricante;

    @SerializedName("nome")
    private String nome;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    /**
     * Wrapper for the JSON object whose "fabricantes" key holds the array that loadJson iterates.
     */
    public class JsonFabricante {

        @SerializedName("fabricantes")
        private List<Fabricante> fabricantes;

        List<Fabricante> getFabricantes() {
            return fabricantes;
        }
    }

    public String getCodFabricante() {
        return codFabricante;
    }

    public void setCodFabricante(String codFabricante) {
        this.codFabricante = codFabricante;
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

    @Override
    public String toString() {
        // Returns null when nome was never set.
        return nome;
    }

    /**
     * Returns true only after all records are written and the final commit succeeds. On any
     * exception it prints the error, ends the transaction without success and sets the saved count
     * to 0.
     */
    public boolean loadJson(final TarefaImportacaoDados tarefaImportacaoDados, Object dadosJson, Context context, String usuario) {
        boolean importou = false;
        // Stays null until the constructor returns, so the catch block skips ending a transaction
        // when building the repository fails.
        RepositorioFabricante repositorioFabricante = null;

        try {
            // Criando uma instância do repositório
            repositorioFabricante = new RepositorioFabricante(context, usuario);

            // Inserindo no banco de dados usando uma transação.
            repositorioFabricante.comecaTransacao();

            JsonFabricante jsonFabricante = (JsonFabricante) dadosJson;
            // A null list makes iterator() throw NullPointerException, and a dadosJson of another
            // type throws ClassCastException; both land in the catch.
            Iterator iterator = jsonFabricante.getFabricantes().iterator();

            int cont = 0;
            int registros = 0;

            while (iterator.hasNext()) {
                // Adiciona ou atualiza o registro caso ele já exista no banco
                repositorioFabricante.insertOrUpdate((Fabricante) (iterator.next()));

                // Incrementando o contador
                cont++;

                // Atualizando a barra de progresso
                tarefaImportacaoDados.publishProgresso(cont);

                // Commitando a transação no banco de dados
                if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    // With a limit of 100 and 250 records, commits follow records 100 and 200 and
                    // a fresh transaction opens each time. The last 50 commit after the loop.
                    // Committed batches remain even if a later record fails.
                    repositorioFabricante.terminaTransacao(true);
                    repositorioFabricante.comecaTransacao();
                }

                // Incrementando a quantidade de registros gravados
                registros++;
            }

            // Terminando a transação com sucesso.
            repositorioFabricante.terminaTransacao(true);
            // Reports cont + 1, for example 251 for 250 records, before signalling the end of
            // progress.
            tarefaImportacaoDados.publishProgresso(cont + 1);
            tarefaImportacaoDados.publishFimProgresso();

            // Mostrando a quantidade de registros gravados
            tarefaImportacaoDados.setQtdeRegistrosGravados(registros);

            // Indicando que a importação foi realizada com sucesso.
            importou = true;
        } catch (Exception e) {
            e.printStackTrace();
            // This call is not wrapped in its own try, so an exception from it leaves loadJson
            // before the count reset below runs.
            if (repositorioFabricante != null) {
                repositorioFabricante.terminaTransacao(false);
            }

            // Mostrando a quantidade de registros gravados
            tarefaImportacaoDados.setQtdeRegistrosGravados(0);
        }

        return importou;
    }

    public static final class Fabricantes {
        public static final String COD_REGISTRO = "codregistro";
        public static final String COD_FABRICANTE = "codfabricante";
        public static final String NOME = "nome";
        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";
        /**
         * Column names in field order, each equal to the JSON key on the matching field.
         */
        public static final String[] COLUNAS = {COD_REGISTRO, COD_FABRICANTE,
                NOME, ULTIMA_DATA_ATUALIZACAO};
    }
}
