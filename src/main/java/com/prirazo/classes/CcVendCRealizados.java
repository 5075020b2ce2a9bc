package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioCcVendCRealizados;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.Date;
import java.util.List;

/**
 * Same fields, JSON keys and column names as CcVendC, stored through RepositorioCcVendCRealizados.
 * Unlike CcVendC, it is not Serializable.
 */
public class CcVendCRealizados {

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codvendedor")
    private String codVendedor;

    @SerializedName("codvendadisp")
    private String codVendaDisp;

    @SerializedName("codbarra")
    private String codigoBarras;

    @SerializedName("item")
    private int item;

    @SerializedName("debcred")
    private String debCred;

    @SerializedName("quantidade")
    private int quantidade;

    @SerializedName("valor")
    private double valor;

    @SerializedName("total")
    private double total;

    @SerializedName("precounit")
    private double precoUnitario;

    @SerializedName("precocusto")
    private double precoCusto;

    @SerializedName("precovenda")
    private double precoVenda;

    @SerializedName("precominimo")
    private double precoMinimo;

    @SerializedName("precobasepont")
    private double precoBasePont;

    @SerializedName("codcliente")
    private String codCliente;

    @SerializedName("tipovenda")
    private String tipoVenda;

    @SerializedName("precoliquido")
    private double precoLiquido;

    @SerializedName("codvenda")
    private String codVenda;

    @SerializedName("origem")
    private String origem;

    @SerializedName("id_vendedor")
    private int idVendedor;

    @SerializedName("dt_venda")
    private Date dataVenda;

    @SerializedName("cod_exportacao")
    private long codExportacao;

    @SerializedName("hash_exportacao")
    private String hashExportacao;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    public static final class CcvendsCRealizados {

        public static final String COD_REGISTRO = "codregistro";

        public static final String COD_VENDEDOR = "codvendedor";

        public static final String COD_VENDA_DISP = "codvendadisp";

        public static final String COD_BARRA = "codbarra";

        public static final String ITEM = "item";

        public static final String DEB_CRED = "debcred";

        public static final String QUANTIDADE = "quantidade";

        public static final String VALOR = "valor";

        public static final String TOTAL = "total";

        public static final String PRECO_UNITARIO = "precounit";

        public static final String PRECO_CUSTO = "precocusto";

        public static final String PRECO_VENDA = "precovenda";

        public static final String PRECO_MINIMO = "precominimo";

        public static final String PRECO_BASE_PONT = "precobasepont";

        public static final String COD_CLIENTE = "codcliente";

        public static final String TIPO_VENDA = "tipovenda";

        public static final String PRECO_LIQUIDO = "precoliquido";

        public static final String COD_VENDA = "codvenda";

        public static final String ORIGEM = "origem";

        public static final String COD_EXPORTACAO = "cod_exportacao";

        public static final String HASH_EXPORTACAO = "hash_exportacao";

        public static final String ID_VENDEDOR = "id_vendedor";

        public static final String DATA_VENDA = "dt_venda";

        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

        public static final String[] COLUNAS = new String[]{COD_REGISTRO, COD_VENDEDOR, COD_VENDA_DISP, DATA_VENDA, COD_BARRA, ITEM, DEB_CRED, QUANTIDADE, VALOR,
                TOTAL, PRECO_UNITARIO, PRECO_CUSTO, PRECO_VENDA, PRECO_MINIMO, PRECO_BASE_PONT, COD_CLIENTE, TIPO_VENDA, PRECO_LIQUIDO, COD_VENDA, ORIGEM, COD_EXPORTACAO,
                HASH_EXPORTACAO, ID_VENDEDOR, ULTIMA_DATA_ATUALIZACAO};
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getCodVendaDisp() {
        return codVendaDisp;
    }

    public void setCodVendaDisp(String codVendaDisp) {
        this.codVendaDisp = codVendaDisp;
    }

    public Date getDataVenda() {
        return dataVenda;
    }

    public void setDataVenda(Date dataVenda) {
        this.dataVenda = dataVenda;
    }

    public String getCodigoBarras() {
        return codigoBarras;
    }

    public void setCodigoBarras(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public String getDebCred() {
        return debCred;
    }

    public void setDebCred(String debCred) {
        this.debCred = debCred;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getPrecoUnitario() {
        return precoUnitario;
    }

    public void setPrecoUnitario(double precoUnitario) {
        this.precoUnitario = precoUnitario;
    }

    public double getPrecoCusto() {
        return precoCusto;
    }

    public void setPrecoCusto(double precoCusto) {
        this.precoCusto = precoCusto;
    }

    public double getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
    }

    public double getPrecoMinimo() {
        return precoMinimo;
    }

    public void setPrecoMinimo(double precoMinimo) {
        this.precoMinimo = precoMinimo;
    }

    public double getPrecoBasePont() {
        return precoBasePont;
    }

    public void setPrecoBasePont(double precoBasePont) {
        this.precoBasePont = precoBasePont;
    }

    public String getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public String getTipoVenda() {
        return tipoVenda;
    }

    public void setTipoVenda(String tipoVenda) {
        this.tipoVenda = tipoVenda;
    }

    public double getPrecoLiquido() {
        return precoLiquido;
    }

    public void setPrecoLiquido(double precoLiquido) {
        this.precoLiquido = precoLiquido;
    }

    public String getCodVenda() {
        return codVenda;
    }

    public void setCodVenda(String codVenda) {
        this.codVenda = codVenda;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public long getCodExportacao() {
        return codExportacao;
    }

    public void setCodExportacao(long codExportacao) {
        this.codExportacao = codExportacao;
    }

    public String getHashExportacao() {
        return hashExportacao;
    }

    public void setHashExportacao(String hashExportacao) {
        this.hashExportacao = hashExportacao;
    }

    public int getIdVendedor() {
        return idVendedor;
    }

    public void setIdVendedor(int idVendedor) {
        this.idVendedor = idVendedor;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Same import loop as CcVendC, except that failures are caught. A ClassCastException when
     * object is not a JsonCcVendCRealizados, a NullPointerException when the list is null, or any
     * repository error prints the stack trace, reports 0 records written and returns false. On
     * success, the count reported equals the number of records in the list.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaImportacaoDados, Object object, Context context, String usuario) {
        int contador = 0;
        int qtdeRegistrosGravados = 0;
        RepositorioCcVendCRealizados repositorioCcVendCRealizados = null;
        boolean transacaoAberta = false;
        try {
            repositorioCcVendCRealizados = new RepositorioCcVendCRealizados(context, usuario);
            // Opened before the loop so every insertOrUpdate runs inside a transaction.
            repositorioCcVendCRealizados.comecaTransacao();
            transacaoAberta = true;
            for (CcVendCRealizados ccVendCRealizados : ((JsonCcVendCRealizados) object).getCcVendCRealizados()) {
                repositorioCcVendCRealizados.insertOrUpdate(ccVendCRealizados);
                contador++;

                tarefaImportacaoDados.publishProgresso(contador);

                // Commits what has been written so far and reopens at once, so later writes still
                // run inside a transaction.
                if (contador % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorioCcVendCRealizados.terminaTransacao(true);
                    repositorioCcVendCRealizados.comecaTransacao();
                }

                // Incremented after the write and any commit, so at the end it always equals
                // contador. On an exception it is discarded in favour of 0.
                qtdeRegistrosGravados++;
            }
            repositorioCcVendCRealizados.terminaTransacao(true);
            transacaoAberta = false;
            // Ends one past the record count: 40 records publish 41, and an empty list publishes
            // 1.
            tarefaImportacaoDados.publishProgresso(contador + 1);
            tarefaImportacaoDados.publishFimProgresso();

            tarefaImportacaoDados.setQtdeRegistrosGravados(qtdeRegistrosGravados);

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            if (transacaoAberta) {
                try {
                    repositorioCcVendCRealizados.terminaTransacao(false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // Reported as 0 however many records insertOrUpdate wrote or committed before the
            // failure.
            tarefaImportacaoDados.setQtdeRegistrosGravados(0);

            return false;
        }
    }

    public class JsonCcVendCRealizados {

        /**
         * Uses the same JSON key "ccvendc" as CcVendC.JsonCcVendC. Which class a payload becomes
         * is decided by the type the caller deserializes into, not by the payload.
         */
        @SerializedName("ccvendc")
        private List<CcVendCRealizados> ccVendCRealizados;

        List<CcVendCRealizados> getCcVendCRealizados() {
            return ccVendCRealizados;
        }
    }
}
