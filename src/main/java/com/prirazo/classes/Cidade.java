package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioCidade;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.List;

/**
 * Row of the cidades import. Unlike the other imports, its repository is built without a usuario.
 */
public class Cidade {

    @SerializedName("codcidade")
    private String codCidade;

    @SerializedName("uf")
    private String uf;

    @SerializedName("nome")
    private String nome;

    @SerializedName("codmunicipio")
    private String codMunicipio;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    public String getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(String codCidade) {
        this.codCidade = codCidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCodMunicipio() {
        return codMunicipio;
    }

    public void setCodMunicipio(String codMunicipio) {
        this.codMunicipio = codMunicipio;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Returns nome as is, which is null when the JSON omitted it.
     */
    @Override
    public String toString() {
        return nome;
    }

    /**
     * Same import loop. Any failure, including a wrong object type or a null list, prints the
     * trace, reports 0 records and returns false. Success reports the list size, and the final
     * progress value is that size plus one.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaImportacaoDados, Object object, Context context) {
        int contador = 0;
        int qtdeRegistrosGravados = 0;
        RepositorioCidade repositorioCidade = null;
        boolean transacaoAberta = false;

        try {
            repositorioCidade = new RepositorioCidade(context);

            repositorioCidade.comecaTransacao();
            transacaoAberta = true;
            for (Cidade cidade : ((JsonCidade) object).getCidades()) {
                repositorioCidade.insertOrUpdate(cidade);
                contador++;

                tarefaImportacaoDados.publishProgresso(contador);

                // Commits the writes so far and reopens a transaction before the next record.
                if (contador % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorioCidade.terminaTransacao(true);
                    transacaoAberta = false;
                    repositorioCidade.comecaTransacao();
                    transacaoAberta = true;
                }

                qtdeRegistrosGravados++;
            }
            repositorioCidade.terminaTransacao(true);
            transacaoAberta = false;
            tarefaImportacaoDados.publishProgresso(contador + 1);
            tarefaImportacaoDados.publishFimProgresso();

            tarefaImportacaoDados.setQtdeRegistrosGravados(qtdeRegistrosGravados);

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            if (transacaoAberta) {
                try {
                    repositorioCidade.terminaTransacao(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            tarefaImportacaoDados.setQtdeRegistrosGravados(0);

            return false;
        }
    }

    public class JsonCidade {

        /**
         * When "cidades" is absent this stays null, and the loop's NullPointerException becomes a
         * false return.
         */
        @SerializedName("cidades")
        private List<Cidade> cidades;

        List<Cidade> getCidades() {
            return cidades;
        }
    }

    public static final class Cidades {

        public static final String COD_CIDADE = "codcidade";

        public static final String UF = "uf";

        public static final String NOME = "nome";

        public static final String COD_MUNICIPIO = "codmunicipio";

        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

        public static final String[] COLUNAS = new String[]{COD_CIDADE, UF, NOME, COD_MUNICIPIO, ULTIMA_DATA_ATUALIZACAO};
    }
}
