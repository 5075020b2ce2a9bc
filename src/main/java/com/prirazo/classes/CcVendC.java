package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioCcVendC;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CcVendC implements Serializable {

    /**
     * Kept fixed so Java deserialization accepts streams written before fields changed; with the
     * same value, added fields come back at their defaults.
     */
    private static final long serialVersionUID = 9029867559103497637L;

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

    /**
     * This field is a Date, while ultimaDataAtualizacao is a String. Gson must parse this key with
     * its date format, and a value it can't parse makes deserialization throw.
     */
    @SerializedName("dt_venda")
    private Date dataVenda;

    @SerializedName("cod_exportacao")
    private long codExportacao;

    @SerializedName("hash_exportacao")
    private String hashExportacao;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    public static final class CcvendsC {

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
     * Writes every record in object through RepositorioCcVendC and publishes progress after each
     * one. object must be a JsonCcVendC, or the cast throws ClassCastException. Nothing is swallowed
     * here: a cast failure, a null list (key "ccvendc" missing) or a repository error rolls back the
     * open transaction and propagates to the caller, so a normal return is always true. Unlike the sibling imports, this one never
     * calls setQtdeRegistrosGravados.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaImportacaoDados, Object object, Context context, String usuario) {
        int contador = 0;
        RepositorioCcVendC repositorioCcVendC = new RepositorioCcVendC(context, usuario);
        // Opened before the loop so the first insertOrUpdate already runs inside a transaction.
        repositorioCcVendC.comecaTransacao();
        try {
            for (CcVendC ccVendC : ((JsonCcVendC) object).getCcVendCList()) {
                repositorioCcVendC.insertOrUpdate(ccVendC);
                contador++;

                tarefaImportacaoDados.publishProgresso(contador);

                // Commits what has been written so far and reopens at once, so the loop never writes
                // outside a transaction.
                if (contador % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorioCcVendC.terminaTransacao(true);
                    repositorioCcVendC.comecaTransacao();
                }
            }
        } catch (RuntimeException e) {
            repositorioCcVendC.terminaTransacao(false);
            throw e;
        }
        // Closes the last open transaction. With an empty list, this commits the one opened before
        // the loop with no writes.
        repositorioCcVendC.terminaTransacao(true);
        // The final progress value is one past the record count. For example, 40 records end at
        // 41, and an empty list still publishes 1.
        tarefaImportacaoDados.publishProgresso(contador + 1);
        tarefaImportacaoDados.publishFimProgresso();
        return true;

    }

    /**
     * Wrapper that Gson fills from the top-level "ccvendc" array. getCcVendCList returns null when
     * that key is absent.
     */
    public class JsonCcVendC {

        @SerializedName("ccvendc")
        private List<CcVendC> ccVendCList;

        List<CcVendC> getCcVendCList() {
            return ccVendCList;
        }
    }
}
