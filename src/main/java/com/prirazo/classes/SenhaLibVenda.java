/*
 * Models a sale-release password tied to a seller code, as Gson reads it from import JSON, and
 * stores a downloaded batch of them. SenhaLibVendas holds the four column names, and
 * JsonSenhaLibVenda wraps the "senhas_liberacao_venda" array. loadJson upserts each entry through
 * RepositorioSenhaLibVenda in fixed-size transactions while reporting progress to the import task.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioSenhaLibVenda;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.io.Serializable;
import java.util.List;

/**
 * Modelo que representa uma senha de liberacao de venda
 */
public class SenhaLibVenda implements Serializable {

    /**
     * Fixed serialization id; changing it breaks reading instances serialized under the current
     * value.
     */
    private static final long serialVersionUID = 6733218298866299269L;

    /**
     * Codigo do Vendedor
     */
    @SerializedName("codvendedor")
    private String codvendedor;

    /**
     * Senha
     */
    @SerializedName("senha_lib_venda")
    private String senhaLibVenda;

    /**
     * Codigo Registro
     */
    @SerializedName("codregistro")
    private String codRegistro;

    /**
     * Data Hora Atualizacao
     */
    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    /**
     * Classe principal de senhas, contem os nomes de atributos da tabela do banco
     *
     */
    public static final class SenhaLibVendas {

        public static final String CODREGISTRO = "codregistro";
        public static final String CODVENDEDOR = "codvendedor";
        public static final String SENHA_LIB_VENDA = "senha_lib_venda";
        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

        /**
         * Lists each of the four column constants once; each value equals the JSON key of its
         * field.
         */
        public static final String[] COLUNAS = {
                CODREGISTRO, CODVENDEDOR, SENHA_LIB_VENDA, ULTIMA_DATA_ATUALIZACAO
        };

    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getCodvendedor() {
        return codvendedor;
    }

    public void setCodvendedor(String codvendedor) {
        this.codvendedor = codvendedor;
    }

    public String getSenhaLibVenda() {
        return senhaLibVenda;
    }

    public void setSenhaLibVenda(String senhaLibVenda) {
        this.senhaLibVenda = senhaLibVenda;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    public class JsonSenhaLibVenda {

        @SerializedName("senhas_liberacao_venda")
        private List<SenhaLibVenda> senhaLibVendas;

        /**
         * Null when the payload has no "senhas_liberacao_venda" key, which makes the loop in
         * loadJson throw and the import return false.
         */
        List<SenhaLibVenda> getSenhaLibVendas() {
            return this.senhaLibVendas;
        }

    }

    /**
     * Returns true after all entries are written and the last transaction ended with true,
     * otherwise false with a count of 0. Existing rows are not cleared first, unlike
     * Receber.loadJson.
     */
    public boolean loadJson(TarefaImportacaoDados itarefa, Object obj, Context context, String nomeEmpresa) {

        RepositorioSenhaLibVenda repositorioSenhaLibVenda = null;
        try {

            repositorioSenhaLibVenda = new RepositorioSenhaLibVenda(context, nomeEmpresa);
            repositorioSenhaLibVenda.comecaTransacao();

            final List<SenhaLibVenda> senhaLibVendas = ((JsonSenhaLibVenda) obj).getSenhaLibVendas();

            int posicao = 0;
            int registrosInseridos = 0;
            for (final SenhaLibVenda senhaLibVenda : senhaLibVendas) {

                repositorioSenhaLibVenda.insertOrUpdate(senhaLibVenda);

                ++posicao;
                itarefa.publishProgresso(posicao);
                if (posicao % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorioSenhaLibVenda.terminaTransacao(true);
                    repositorioSenhaLibVenda.comecaTransacao();
                }
                ++registrosInseridos;

            }

            repositorioSenhaLibVenda.terminaTransacao(true);
            itarefa.publishProgresso(posicao + 1);
            itarefa.publishFimProgresso();

            itarefa.setQtdeRegistrosGravados(registrosInseridos);
            return true;

        } catch (Exception e) {

            e.printStackTrace();
            // A null repository means its constructor threw and there is nothing to end. Otherwise
            // terminaTransacao(false) is tried even when no transaction may be open, as after a
            // failed comecaTransacao, and the inner try discards any error so the method still
            // returns false.
            if (repositorioSenhaLibVenda != null) {
                try {
                    repositorioSenhaLibVenda.terminaTransacao(false);
                } catch (Exception ignored) {
                }
            }
            itarefa.setQtdeRegistrosGravados(0);
            return false;

        }

    }

}
