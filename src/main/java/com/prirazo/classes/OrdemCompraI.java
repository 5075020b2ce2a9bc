/*
 * Maps one line record from JSON through Gson and imports a batch of such records into local
 * storage. loadJson takes the already-parsed JsonOrdemCompraI wrapper, writes each OrdemCompraI
 * through RepositorioOrdemCompraI in chunked transactions, and reports progress and the final
 * count back to the TarefaImportacaoDados task that called it. OrdemComprasI names the same keys
 * as column constants.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioOrdemCompraI;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.Date;
import java.util.List;

public class OrdemCompraI {

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codempresa")
    private String codEmpresa;

    @SerializedName("codbarra")
    private String codBarra;

    @SerializedName("codordcomp")
    private String codOrdComp;

    @SerializedName("qtde")
    private double qtde;

    @SerializedName("nomefornecedor")
    private String nomeFornecedor;

    /**
     * Parsed as a Date using the format configured on the Gson instance, while
     * ultimaDataAtualizacao is kept as the raw String.
     */
    @SerializedName("dt_entrega")
    private Date dataEntrega;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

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

    public String getCodOrdComp() {
        return codOrdComp;
    }

    public void setCodOrdComp(String codOrdComp) {
        this.codOrdComp = codOrdComp;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public String getNomeFornecedor() {
        return nomeFornecedor;
    }

    public void setNomeFornecedor(String nomeFornecedor) {
        this.nomeFornecedor = nomeFornecedor;
    }

    public Date getDataEntrega() {
        return dataEntrega;
    }

    public void setDataEntrega(Date dataEntrega) {
        this.dataEntrega = dataEntrega;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Reads none of the receiver's own fields; the records come entirely from o. Returns true once
     * every record is written and the last transaction ended with true. Any exception is caught —
     * including a ClassCastException when o is not a JsonOrdemCompraI, or a NullPointerException
     * when its list is null. The open transaction is then ended with false, zero is reported as
     * the stored count, and false is returned.
     */
    public boolean loadJson(
            TarefaImportacaoDados importacaoDados, Object o, Context context, String idEmpresa) {
        RepositorioOrdemCompraI repositorioOrdemCompraI = null;
        try {
            repositorioOrdemCompraI =
                    new RepositorioOrdemCompraI(context, idEmpresa);
            // A transaction must be open before the first insertOrUpdate; the loop closes and
            // reopens it so each one holds at most SQLHelper.getMaxRegistrosTransacao() records.
            repositorioOrdemCompraI.comecaTransacao();
            int progressoCount = 0;
            int numeroRegistros = 0;
            for (OrdemCompraI oci : ((JsonOrdemCompraI) o).getOrdemCompraIS()) {
                repositorioOrdemCompraI.insertOrUpdate(oci);
                progressoCount++;
                importacaoDados.publishProgresso(progressoCount);
                // With a limit of 500 and 1200 records, transactions end after records 500 and
                // 1000, and the call after the loop ends the one holding the last 200. A limit of
                // 0 throws ArithmeticException here, which the catch turns into a false return.
                if (progressoCount % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorioOrdemCompraI.terminaTransacao(true);
                    repositorioOrdemCompraI.comecaTransacao();
                }
                numeroRegistros++;
            }
            repositorioOrdemCompraI.terminaTransacao(true);
            // Publishes one step past the record count, so an empty list still reports progress 1
            // before the end signal.
            importacaoDados.publishProgresso(progressoCount + 1);
            importacaoDados.publishFimProgresso();
            importacaoDados.setQtdeRegistrosGravados(numeroRegistros);
        } catch (Exception e) {
            e.printStackTrace();
            // The repository is null only when its constructor threw. Chunks already ended with
            // true are not touched here; only the one open when the exception hit is ended with
            // false, yet the reported count is 0 regardless.
            if (repositorioOrdemCompraI != null) {
                repositorioOrdemCompraI.terminaTransacao(false);
            }
            importacaoDados.setQtdeRegistrosGravados(0);
            return false;
        }
        return true;
    }

    public static final class OrdemComprasI {
        public static final String COD_REGISTRO = "codregistro";
        public static final String COD_EMPRESA = "codempresa";
        public static final String COD_BARRA = "codbarra";
        public static final String COD_ORD_COMP = "codordcomp";
        public static final String QTDE = "qtde";
        public static final String NOME_FORNECEDOR = "nomefornecedor";
        public static final String DATA_ENTREGA = "dt_entrega";
        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

        public static final String[] COLUNAS =
                new String[]{
                        COD_REGISTRO,
                        COD_EMPRESA,
                        COD_BARRA,
                        COD_ORD_COMP,
                        QTDE,
                        NOME_FORNECEDOR,
                        DATA_ENTREGA,
                        ULTIMA_DATA_ATUALIZACAO
                };
    }

    /**
     * Non-static inner class, so creating it with new requires an enclosing OrdemCompraI; Gson
     * fills ordemCompraIS from the ordem_compra_i array.
     */
    public class JsonOrdemCompraI {
        @SerializedName("ordem_compra_i")
        private List<OrdemCompraI> ordemCompraIS;

        /**
         * Package-private; loadJson iterates the returned list directly, so a null value fails
         * there.
         */
        List<OrdemCompraI> getOrdemCompraIS() {
            return ordemCompraIS;
        }
    }
}
