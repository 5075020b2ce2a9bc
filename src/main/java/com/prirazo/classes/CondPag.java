package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioCondPag;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.List;

/**
 * Row of the cond_pag import, written through a repository scoped by usuario.
 */
public class CondPag {

    @SerializedName("codpag")
    private String codPag;

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("nome")
    private String nome;

    /**
     * Left at 0.0, the Java default for double, when the JSON omits this key.
     */
    @SerializedName("valor_minimo_pedido")
    private double valorMinimoPedido;

    @SerializedName("codkraft")
    private String codkraft;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    public String getCodPag() {
        return codPag;
    }

    public void setCodPag(String codPag) {
        this.codPag = codPag;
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

    public double getValorMinimoPedido() {
        return valorMinimoPedido;
    }

    public void setValorMinimoPedido(double valorMinimoPedido) {
        this.valorMinimoPedido = valorMinimoPedido;
    }

    public String getCodkraft() {
        return codkraft;
    }

    public void setCodkraft(String codkraft) {
        this.codkraft = codkraft;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    @Override
    public String toString() {
        return nome;
    }

    /**
     * Same import loop as Cidade. A wrong object type, a null list or a repository error prints
     * the trace, reports 0 records and returns false. Success reports the list size, and the final
     * progress value is that size plus one.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaImportacaoDados, Object object, Context context, String usuario) {
        int contador = 0;
        int qtdeRegistrosGravados = 0;
        RepositorioCondPag repositorioCondPag = null;
        boolean transacaoAberta = false;

        try {
            repositorioCondPag = new RepositorioCondPag(context, usuario);

            repositorioCondPag.comecaTransacao();
            transacaoAberta = true;
            for (CondPag condPag : ((JsonCondPag) object).getCondPags()) {
                repositorioCondPag.insertOrUpdate(condPag);
                contador++;

                tarefaImportacaoDados.publishProgresso(contador);

                // Commits the writes so far and reopens a transaction before the next record.
                if (contador % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorioCondPag.terminaTransacao(true);
                    transacaoAberta = false;
                    repositorioCondPag.comecaTransacao();
                    transacaoAberta = true;
                }

                qtdeRegistrosGravados++;
            }
            repositorioCondPag.terminaTransacao(true);
            transacaoAberta = false;
            tarefaImportacaoDados.publishProgresso(contador + 1);
            tarefaImportacaoDados.publishFimProgresso();

            tarefaImportacaoDados.setQtdeRegistrosGravados(qtdeRegistrosGravados);

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            if (transacaoAberta) {
                try {
                    repositorioCondPag.terminaTransacao(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            tarefaImportacaoDados.setQtdeRegistrosGravados(0);

            return false;
        }
    }

    public class JsonCondPag {

        /**
         * When "cond_pag" is absent this stays null, and the loop's NullPointerException becomes a
         * false return.
         */
        @SerializedName("cond_pag")
        private List<CondPag> condPags;

        List<CondPag> getCondPags() {
            return condPags;
        }
    }

    public static final class CondPags {

        public static final String COD_REGISTRO = "codregistro";

        public static final String COD_PAG = "codpag";

        public static final String NOME = "nome";

        public static final String VALOR_MINIMO_PEDIDO = "valor_minimo_pedido";

        public static final String CODKRAFT = "codkraft";

        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

        public static final String[] COLUNAS = new String[]{COD_REGISTRO, COD_PAG, NOME, VALOR_MINIMO_PEDIDO, CODKRAFT, ULTIMA_DATA_ATUALIZACAO};
    }
}
