/*
 * Holds one PedConfI item row as Gson reads it from the "pedConfI" list of the PedConfC import
 * JSON. It has no loader of its own: PedConfC.loadJson writes each instance through
 * RepositorioPedConfI in the same chunked transactions it uses for headers. It carries the same
 * codregistro, codempresa, codvenda, origem and codvendadisp keys that PedConfC uses, plus
 * product, quantity and price data. PedConfIs repeats the 14 key strings as constants and lists
 * them in COLUNAS in field order.
 */
package com.prirazo.classes;

import com.google.gson.annotations.SerializedName;

public class PedConfI {

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codempresa")
    private String codEmpresa;

    @SerializedName("codvenda")
    private String codVenda;

    @SerializedName("origem")
    private String origem;

    @SerializedName("codvendadisp")
    private String codVendaDisp;

    @SerializedName("codbarra")
    private String codBarra;

    /**
     * The three double fields default to 0.0. Gson leaves them at 0.0 when the key is missing, and
     * also when the JSON value is null, because a null is never assigned to a primitive field.
     */
    @SerializedName("quantidade")
    private double quantidade;

    @SerializedName("precounit")
    private double precoUnit;

    @SerializedName("nomeproduto")
    private String nomeProduto;

    @SerializedName("unidade")
    private String unidade;

    @SerializedName("codfabricante")
    private String codFabricante;

    @SerializedName("embalagem")
    private String embalagem;

    @SerializedName("descvalor")
    private double descValor;

    /**
     * This is kept as a String as received; no conversion is done on it here.
     */
    @SerializedName("item_bloq_desc")
    private String itemBloqDesc;

    /**
     * Gson creates instances through this constructor, so missing String keys stay null and
     * missing numeric keys stay 0.0.
     */
    public PedConfI() {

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

    public String getCodVendaDisp() {
        return codVendaDisp;
    }

    public void setCodVendaDisp(String codVendaDisp) {
        this.codVendaDisp = codVendaDisp;
    }

    public String getCodBarra() {
        return codBarra;
    }

    public void setCodBarra(String codBarra) {
        this.codBarra = codBarra;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getPrecoUnit() {
        return precoUnit;
    }

    public void setPrecoUnit(double precoUnit) {
        this.precoUnit = precoUnit;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public String getCodFabricante() {
        return codFabricante;
    }

    public void setCodFabricante(String codFabricante) {
        this.codFabricante = codFabricante;
    }

    public String getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(String embalagem) {
        this.embalagem = embalagem;
    }

    public double getDescValor() {
        return descValor;
    }

    public void setDescValor(double descValor) {
        this.descValor = descValor;
    }

    public String getItemBloqDesc() {
        return itemBloqDesc;
    }

    public void setItemBloqDesc(String itemBloqDesc) {
        this.itemBloqDesc = itemBloqDesc;
    }

    public final static class PedConfIs {

        public final static String COD_REGISTRO = "codregistro";
        public final static String COD_EMPRESA = "codempresa";
        public final static String COD_VENDA = "codvenda";
        public final static String ORIGEM = "origem";
        public final static String COD_VENDA_DISP = "codvendadisp";
        public final static String COD_BARRA = "codbarra";
        public final static String QUANTIDADE = "quantidade";
        public final static String PRECO_UNIT = "precounit";
        public final static String NOME_PRODUTO = "nomeproduto";
        public final static String UNIDADE = "unidade";
        public final static String COD_FABRICANTE = "codfabricante";
        public final static String EMBALAGEM = "embalagem";
        public final static String DESC_VALOR = "descvalor";
        public final static String ITEM_BLOQ_DESC = "item_bloq_desc";

        public final static String COLUNAS[] = new String[]{
                COD_REGISTRO,
                COD_EMPRESA,
                COD_VENDA,
                ORIGEM,
                COD_VENDA_DISP,
                COD_BARRA,
                QUANTIDADE,
                PRECO_UNIT,
                NOME_PRODUTO,
                UNIDADE,
                COD_FABRICANTE,
                EMBALAGEM,
                DESC_VALOR,
                ITEM_BLOQ_DESC
        };
    }

}
