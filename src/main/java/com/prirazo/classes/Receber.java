/*
 * Maps one receivable entry from import JSON through Gson and replaces the stored set of entries
 * with a downloaded batch. Fields use @SerializedName keys, while the nested Recebers class lists
 * the column names; its three date columns (dataemissao, datavencimento, datapagamento) are not
 * the dt_ JSON keys. JsonReceber wraps the "receber" array, and loadJson clears the repository,
 * writes each entry in fixed-size transactions, and reports progress and the saved count to the
 * import task.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioReceber;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.Date;
import java.util.List;

public class Receber  {

    /**
     * Codigo do Cliente
     */
    @SerializedName("codcliente")
    private String codCliente;
    /**
     * Codigo do Tipo
     */
    @SerializedName("codtipo")
    private String codTipo;
    /**
     * Documento
     */
    @SerializedName("documento")
    private String documento;
    /**
     * Original
     */
    @SerializedName("original")
    private String original;
    /**
     * Valor
     */
    @SerializedName("valor")
    private double valor;
    /**
     * Data de Emissao
     */
    @SerializedName("dt_emissao")
    private Date dataEmissao;
    /**
     * Data de Vencimento
     */
    @SerializedName("dt_vencimento")
    private Date dataVencimento;
    /**
     * Data de Pagamento
     */
    @SerializedName("dt_pagamento")
    private Date dataPagamento;
    /**
     * Status
     */
    @SerializedName("status")
    private String status;
    /**
     * Codigo Registro
     */
    @SerializedName("codregistro")
    private String codRegistro;

    /**
     * Valor Recebido
     */
    @SerializedName("valorrecebido")
    private double valorRecebido;

    /**
     * Codigo do Vendedor
     */
    @SerializedName("codvendedor")
    private String codVendedor;

    /**
     * Kept as raw text, while the three dates above are parsed into Date by Gson.
     */
    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;


    public static final class Recebers {
        public static final String COD_REGISTRO = "codregistro";
        public static final String COD_CLIENTE = "codcliente";
        public static final String COD_TIPO = "codtipo";
        public static final String DOCUMENTO = "documento";
        public static final String ORIGINAL = "original";
        public static final String VALOR = "valor";
        public static final String VALOR_RECEBIDO = "valorrecebido";
        public static final String DATA_EMISSAO = "dataemissao";
        public static final String DATA_VENCIMENTO = "datavencimento";
        public static final String DATA_PAGAMENTO = "datapagamento";
        public static final String STATUS = "status";
        public static final String COD_VENDEDOR = "codvendedor";
        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

        /**
         * Lists each of the 13 column constants once, with COD_REGISTRO first.
         */
        public static final String[] COLUNAS = {
                COD_REGISTRO, COD_CLIENTE, COD_TIPO, DOCUMENTO,
                ORIGINAL, VALOR, VALOR_RECEBIDO, DATA_EMISSAO,
                DATA_VENCIMENTO, DATA_PAGAMENTO, STATUS, COD_VENDEDOR, ULTIMA_DATA_ATUALIZACAO
        };
    }

    public String getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public String getCodTipo() {
        return codTipo;
    }

    public void setCodTipo(String codTipo) {
        this.codTipo = codTipo;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public Date getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public Date getDataPagamento() {
        return dataPagamento;
    }

    public void setDataPagamento(Date dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the codRegistro
     */
    public String getCodRegistro() {
        return codRegistro;
    }

    /**
     * @param codRegistro the codRegistro to set
     */
    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    /**
     * @return the valorRecebido
     */
    public double getValorRecebido() {
        return valorRecebido;
    }

    /**
     * @param valorRecebido the valorRecebido to set
     */
    public void setValorRecebido(double valorRecebido) {
        this.valorRecebido = valorRecebido;
    }

    /**
     * @return the codVendedor
     */
    public String getCodVendedor() {
        return codVendedor;
    }

    /**
     * @param codVendedor the codVendedor to set
     */
    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Gson target for an object whose "receber" array fills this list; a missing key leaves it
     * null, so loadJson fails inside its inner try.
     */
    public class JsonReceber {
        @SerializedName("receber")
        private List<Receber> recebers;

        List<Receber> getRecebers() {
            return this.recebers;
        }
    }

    /**
     * Returns true after every entry is written and the last transaction ended with true;
     * otherwise prints the exception and returns false with a saved count of 0.
     */
    public boolean loadJson(TarefaImportacaoDados itarefa, Object obj, Context context, String nomeEmpresa) {
        try {
            final RepositorioReceber repositorioReceber = new RepositorioReceber(context, nomeEmpresa);

            // Runs before the first comecaTransacao, so it lies outside the transactions the inner
            // catch ends with false; if it throws, no transaction has begun and only the outer
            // catch runs.
            repositorioReceber.deleteTudo();

            repositorioReceber.comecaTransacao();

            int posicao = 0;
            int registrosInseridos = 0;
            try {
                final List<Receber> recebers = ((JsonReceber) obj).getRecebers();

                for (final Receber receber : recebers) {
                    repositorioReceber.insertOrUpdate(receber);
                    ++posicao;
                    itarefa.publishProgresso(posicao);
                    // After every multiple of SQLHelper.getMaxRegistrosTransacao() entries the
                    // transaction is ended with true and a new one begun. Example: a limit of 200
                    // and 450 entries gives batches of 200, 200 and 50, the last closed after the
                    // loop.
                    if (posicao % SQLHelper.getMaxRegistrosTransacao() == 0) {
                        repositorioReceber.terminaTransacao(true);
                        repositorioReceber.comecaTransacao();
                    }
                    ++registrosInseridos;
                }

                repositorioReceber.terminaTransacao(true);
            } catch (Exception e) {
                // There is no open-transaction flag here, so this runs even when the failure came
                // from terminaTransacao(true) or comecaTransacao inside the loop; if this call
                // throws, that exception replaces e in the outer catch.
                repositorioReceber.terminaTransacao(false);
                throw e;
            }
            // posicao + 1 signals completion; an empty list publishes 1 after deleting the
            // existing entries and writing nothing.
            itarefa.publishProgresso(posicao + 1);
            itarefa.publishFimProgresso();

            itarefa.setQtdeRegistrosGravados(registrosInseridos);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            itarefa.setQtdeRegistrosGravados(0);
            return false;
        }
    }
}
