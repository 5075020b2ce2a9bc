/*
 * Carries one header-level record (customer, totals, payment, freight, invoice and export fields)
 * as a plain data object. Gson maps it to and from JSON through the key in each @SerializedName,
 * and Java serialization can also write it because the class is Serializable. Every field is
 * private and reached only through its getter and setter, with no validation or derived values, so
 * whatever a caller or the JSON supplies is stored as is. The nested OrcamentosC repeats the same
 * keys as string constants plus an ordered COLUNAS array, for code that refers to these values by
 * column name.
 */
package com.prirazo.classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Gson fills instances through the implicit no-argument constructor, so any key absent from the
 * JSON leaves its field at the Java default: 0 for the numeric fields and null for the String and
 * Date ones.
 */
public class OrcamentoC implements Serializable {

    /**
     * Fixed so that instances written earlier can still be read after fields are added or removed;
     * fields missing from an older stream come back as defaults. Changing this value makes
     * previously written instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8165146767874217506L;

    /**
     * Held as int, while OrcamentoI keeps its codpedido as double, so matching items to this
     * header needs a numeric conversion; a JSON value with a fraction or beyond the int range
     * makes Gson fail to parse it.
     */
    @SerializedName("codpedido")
    private int codPedido;

    @SerializedName("codcliente")
    private String codCliente;

    /**
     * A double, so amounts such as 0.1 are held as binary approximations and are not rounded to
     * cents here.
     */
    @SerializedName("totalpedido")
    private double totalPedido;

    @SerializedName("codpag")
    private String codPag;

    @SerializedName("observacao")
    private String observacao;

    @SerializedName("usuario")
    private String usuario;

    @SerializedName("tipovenda")
    private String tipoVenda;

    @SerializedName("frete")
    private double frete;

    @SerializedName("codpedidoret")
    private String codPedidoRet;

    @SerializedName("numeronf")
    private String numeroNF;

    /**
     * Gson parses this with the date format configured on the Gson instance in use; a string in
     * another format makes deserialization fail.
     */
    @SerializedName("dataemissao")
    private Date dataEmissao;

    /**
     * Gson reads and writes this under the key datasaida, whereas OrcamentosC.DATA_TRANSMIT names
     * the column datatransmit, so the JSON and column names for this value differ.
     */
    @SerializedName("datasaida")
    private Date dataTransmit;

    @SerializedName("exportado")
    private String exportado;

    @SerializedName("codvendedor")
    private String codVendedor;

    @SerializedName("codregistro")
    private String codRegistro;

    /**
     * The amounts from here through custoBoleta are doubles, while their counterparts ending in
     * Vend further down are Strings, so converting between a pair needs explicit parsing or
     * formatting.
     */
    @SerializedName("descproddef")
    private double descProdDef;

    @SerializedName("vlrcreddev")
    private double vlrCredDev;

    @SerializedName("acfinan")
    private double acFinan;

    @SerializedName("debprazomedio")
    private double debPrazoMedio;

    @SerializedName("custoboleta")
    private double custoBoleta;

    /**
     * Stored as text even though the matching descProdDef is numeric; nothing in this class checks
     * that the string holds a number.
     */
    @SerializedName("descproddefvend")
    private String descProdDefVend;

    @SerializedName("vlrcreddevvend")
    private String vlrCredDevVend;

    @SerializedName("acfinanvend")
    private String acFinanVend;

    @SerializedName("debprazomediovend")
    private String debPrazoMedioVend;

    @SerializedName("valbolvend")
    private String valBolVend;

    @SerializedName("codformapagamento")
    private String codFormaPagamento;

    @SerializedName("acrescimo")
    private double acrescimo;

    /**
     * A long, unlike the int codPedido, so values beyond the int range fit here.
     */
    @SerializedName("cod_exportacao")
    private long codExportacao;

    @SerializedName("origem_backup")
    private int origemBackup;

    @SerializedName("hash_exportacao")
    private String hashExportacao;

    @SerializedName("orcamento")
    private String orcamento;

    public int getCodPedido() {
        return codPedido;
    }

    public void setCodPedido(int codPedido) {
        this.codPedido = codPedido;
    }

    public String getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public double getTotalPedido() {
        return totalPedido;
    }

    public void setTotalPedido(double totalPedido) {
        this.totalPedido = totalPedido;
    }

    public String getCodPag() {
        return codPag;
    }

    public void setCodPag(String codPag) {
        this.codPag = codPag;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getTipoVenda() {
        return tipoVenda;
    }

    public void setTipoVenda(String tipoVenda) {
        this.tipoVenda = tipoVenda;
    }

    public double getFrete() {
        return frete;
    }

    public void setFrete(double frete) {
        this.frete = frete;
    }

    public String getCodPedidoRet() {
        return codPedidoRet;
    }

    public void setCodPedidoRet(String codPedidoRet) {
        this.codPedidoRet = codPedidoRet;
    }

    public String getNumeroNF() {
        return numeroNF;
    }

    public void setNumeroNF(String numeroNF) {
        this.numeroNF = numeroNF;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    /**
     * Keeps the caller's Date reference rather than a copy, so later changes to that Date object
     * show through this instance.
     */
    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public Date getDataTransmit() {
        return dataTransmit;
    }

    public void setDataTransmit(Date dataTransmit) {
        this.dataTransmit = dataTransmit;
    }

    public String getExportado() {
        return exportado;
    }

    public void setExportado(String exportado) {
        this.exportado = exportado;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public double getDescProdDef() {
        return descProdDef;
    }

    public void setDescProdDef(double descProdDef) {
        this.descProdDef = descProdDef;
    }

    public double getVlrCredDev() {
        return vlrCredDev;
    }

    public void setVlrCredDev(double vlrCredDev) {
        this.vlrCredDev = vlrCredDev;
    }

    public double getAcFinan() {
        return acFinan;
    }

    public void setAcFinan(double acFinan) {
        this.acFinan = acFinan;
    }

    public double getDebPrazoMedio() {
        return debPrazoMedio;
    }

    public void setDebPrazoMedio(double debPrazoMedio) {
        this.debPrazoMedio = debPrazoMedio;
    }

    public double getCustoBoleta() {
        return custoBoleta;
    }

    public void setCustoBoleta(double custoBoleta) {
        this.custoBoleta = custoBoleta;
    }

    public String getDescProdDefVend() {
        return descProdDefVend;
    }

    public void setDescProdDefVend(String descProdDefVend) {
        this.descProdDefVend = descProdDefVend;
    }

    public String getVlrCredDevVend() {
        return vlrCredDevVend;
    }

    public void setVlrCredDevVend(String vlrCredDevVend) {
        this.vlrCredDevVend = vlrCredDevVend;
    }

    public String getAcFinanVend() {
        return acFinanVend;
    }

    public void setAcFinanVend(String acFinanVend) {
        this.acFinanVend = acFinanVend;
    }

    public String getDebPrazoMedioVend() {
        return debPrazoMedioVend;
    }

    public void setDebPrazoMedioVend(String debPrazoMedioVend) {
        this.debPrazoMedioVend = debPrazoMedioVend;
    }

    public String getValBolVend() {
        return valBolVend;
    }

    public void setValBolVend(String valBolVend) {
        this.valBolVend = valBolVend;
    }

    public String getCodFormaPagamento() {
        return codFormaPagamento;
    }

    public void setCodFormaPagamento(String codFormaPagamento) {
        this.codFormaPagamento = codFormaPagamento;
    }

    public double getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(double acrescimo) {
        this.acrescimo = acrescimo;
    }

    public long getCodExportacao() {
        return codExportacao;
    }

    public void setCodExportacao(long codExportacao) {
        this.codExportacao = codExportacao;
    }

    public int getOrigemBackup() {
        return origemBackup;
    }

    public void setOrigemBackup(int origemBackup) {
        this.origemBackup = origemBackup;
    }

    public String getHashExportacao() {
        return hashExportacao;
    }

    public void setHashExportacao(String hashExportacao) {
        this.hashExportacao = hashExportacao;
    }

    public String getOrcamento() {
        return orcamento;
    }

    public void setOrcamento(String orcamento) {
        this.orcamento = orcamento;
    }

    public static final class OrcamentosC {
        public static final String COD_REGISTRO = "codregistro";
        public static final String COD_PEDIDO = "codpedido";
        public static final String COD_CLIENTE = "codcliente";
        public static final String TOTAL_PEDIDO = "totalpedido";
        public static final String COD_PAG = "codpag";
        public static final String OBSERVACAO = "observacao";
        public static final String USUARIO = "usuario";
        public static final String TIPO_VENDA = "tipovenda";
        public static final String FRETE = "frete";
        public static final String COD_PEDIDO_RET = "codpedidoret";
        public static final String NUMERO_NF = "numeronf";
        public static final String DATA_EMISSAO = "dataemissao";
        public static final String DATA_TRANSMIT = "datatransmit";
        public static final String EXPORTADO = "exportado";
        public static final String COD_VENDEDOR = "codvendedor";
        public static final String DESC_PROD_DEF = "descproddef";
        public static final String VLR_CRED_DEV = "vlrcreddev";
        public static final String AC_FINAN = "acfinan";
        public static final String DEB_PRAZO_MEDIO = "debprazomedio";
        public static final String CUSTO_BOLETA = "custoboleta";
        public static final String DESC_PROD_DEF_VEND = "descproddefvend";
        public static final String VLR_CRED_DEV_VEND = "vlrcreddevvend";
        public static final String AC_FINAN_VEND = "acfinanvend";
        public static final String DEB_PRAZO_MEDIO_VEND = "debprazomediovend";
        public static final String VAL_BOL_VEND = "valbolvend";
        public static final String CODFORMAPAGAMENTO = "codformapagamento";
        public static final String ACRESCIMO = "acrescimo";
        public static final String COD_EXPORTACAO = "cod_exportacao";
        public static final String ORIGEM_BACKUP = "origem_backup";
        public static final String HASH_EXPORTACAO = "hash_exportacao";
        public static final String ORCAMENTO = "orcamento";

        /**
         * Lists the names with codregistro first rather than in field order; code that reads
         * results by position depends on this sequence, and inserting a name in the middle shifts
         * the index of every later entry.
         */
        public static final String[] COLUNAS =
                new String[]{
                        COD_REGISTRO,
                        COD_PEDIDO,
                        COD_CLIENTE,
                        TOTAL_PEDIDO,
                        COD_PAG,
                        OBSERVACAO,
                        USUARIO,
                        TIPO_VENDA,
                        FRETE,
                        COD_PEDIDO_RET,
                        NUMERO_NF,
                        DATA_EMISSAO,
                        DATA_TRANSMIT,
                        EXPORTADO,
                        COD_VENDEDOR,
                        DESC_PROD_DEF,
                        VLR_CRED_DEV,
                        AC_FINAN,
                        DEB_PRAZO_MEDIO,
                        CUSTO_BOLETA,
                        DESC_PROD_DEF_VEND,
                        VLR_CRED_DEV_VEND,
                        AC_FINAN_VEND,
                        DEB_PRAZO_MEDIO_VEND,
                        VAL_BOL_VEND,
                        CODFORMAPAGAMENTO,
                        ACRESCIMO,
                        COD_EXPORTACAO,
                        ORIGEM_BACKUP,
                        HASH_EXPORTACAO,
                        ORCAMENTO
                };
    }
}
