/*
 * Maps one PrClien record, with a barcode, a client code and a double price, from JSON and loads
 * an imported list of them into local storage. Gson fills the JsonPrClien envelope from the
 * "pr_clien" key, then loadJson walks that list and writes each record through RepositorioPrClien.
 * It commits every SQLHelper.getMaxRegistrosTransacao() records and reports progress and the saved
 * count to the TarefaImportacaoDados. PrCliens holds the six key strings used both for JSON and in
 * COLUNAS.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioPrClien;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.Iterator;
import java.util.List;

public class PrClien {

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codempresa")
    private String codEmpresa;

    @SerializedName("codbarra")
    private String codBarra;

    /**
     * This stays 0.0 when the JSON omits the key or sends null for it.
     */
    @SerializedName("preco")
    private double preco;

    @SerializedName("codcliente")
    private String codCliente;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    public PrClien() {
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getCodEmpresa() {
        return codEmpresa;
    }

    public void setCodEmpresa(String codEmpresa) {
        this.codEmpresa = codEmpresa;
    }

    public String getCodBarra() {
        return codBarra;
    }

    public void setCodBarra(String codBarra) {
        this.codBarra = codBarra;
    }

    public double getPreco() {
        return preco;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public String getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Returns true after all records are committed and the count is published. It returns false
     * with a count of 0 on any exception, such as jsonObject not being a JsonPrClien or its list
     * being null.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaAtt, Object jsonObject, Context context, String empresa) {
        RepositorioPrClien repositorio = null;
        boolean transacaoAberta = false;
        try {
            repositorio = new RepositorioPrClien(context, empresa);

            PrClien.JsonPrClien jsonPedPrClien = (PrClien.JsonPrClien) jsonObject;

            int i;
            int qtdeRegistrosGravados = 0;

            // The flag is raised before comecaTransacao, so an exception thrown by that call still
            // leads to terminaTransacao(false) in the catch block.
            transacaoAberta = true;
            repositorio.comecaTransacao();
            i = 0;
            Iterator<PrClien> iterator = jsonPedPrClien.getPrCliens().iterator();
            while (iterator.hasNext()) {
                PrClien prClien = iterator.next();
                repositorio.insertOrUpdate(prClien);

                i++;
                tarefaAtt.publishProgresso(i);

                // Example: if the limit is 500, records 500 and 1000 each commit and reopen a
                // transaction, and the rest are committed after the loop.
                if (i % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorio.terminaTransacao(true);
                    repositorio.comecaTransacao();
                }
                qtdeRegistrosGravados++;
            }
            repositorio.terminaTransacao(true);
            transacaoAberta = false;

            tarefaAtt.publishProgresso(i + 1);
            tarefaAtt.publishFimProgresso();
            tarefaAtt.setQtdeRegistrosGravados(qtdeRegistrosGravados);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Only the chunk not yet committed is rolled back; earlier chunks stay stored.
            if (transacaoAberta) {
                try {
                    repositorio.terminaTransacao(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tarefaAtt.setQtdeRegistrosGravados(0);
            return false;
        }
    }

    /**
     * Gson fills this from the JSON key "pr_clien"; loadJson reads the list through getPrCliens.
     */
    public class JsonPrClien {

        @SerializedName("pr_clien")
        private List<PrClien> prCliens;

        List<PrClien> getPrCliens() {
            return prCliens;
        }

    }

    public final static class PrCliens {

        public final static String COD_REGISTRO = "codregistro";
        public final static String COD_EMPRESA = "codempresa";
        public final static String COD_BARRA = "codbarra";
        public final static String PRECO = "preco";
        public final static String COD_CLIENTE = "codcliente";
        public final static String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

        /**
         * Here codcliente comes before codbarra, unlike the constant order above, so anything
         * reading columns by position must follow this array.
         */
        public final static String COLUNAS[] = new String[]{
                COD_REGISTRO,
                COD_EMPRESA,
                COD_CLIENTE,
                COD_BARRA,
                PRECO,
                ULTIMA_DATA_ATUALIZACAO
        };
    }

}
