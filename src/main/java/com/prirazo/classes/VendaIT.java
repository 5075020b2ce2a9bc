/*
 * Holds one item row as a plain bean whose fifteen fields Gson maps to and from JSON through the
 * keys in the nested VendasIT class. Each field has only a getter and a setter with no checks, so
 * values pass through unchanged. VendasIT also gathers the same fifteen keys into COLUNAS, so one
 * constant sets both a field's JSON key and its entry in that list.
 */
package com.prirazo.classes;

import com.google.gson.annotations.SerializedName;

public class VendaIT {

	/**
	 * The key comes from a VendasIT constant, not from the field name. Renaming a field keeps its
	 * JSON key, while editing the constant changes the key and the COLUNAS entry together.
	 */
	@SerializedName(value = VendasIT.COD_EXPORTACAO)
	private long codExportacao;

	@SerializedName(value = VendasIT.COD_PRODUTO)
	private String codProduto;

	/**
	 * Declared as double, so a JSON number such as 1234 is read as 1234.0, and the getter and
	 * setter exchange doubles.
	 */
	@SerializedName(value = VendasIT.COD_PEDIDO)
	private double codPedido;

	@SerializedName(value = VendasIT.QUANTIDADE_CV)
	private double quantidadeCV;

	@SerializedName(value = VendasIT.PRECO_CV)
	private double precoCV;

	@SerializedName(value = VendasIT.PRECO_CUSTO)
	private double precoCusto;

	@SerializedName(value = VendasIT.DESC_PERC)
	private double descPerc;

	@SerializedName(value = VendasIT.DESC_VALOR)
	private double descValor;

	@SerializedName(value = VendasIT.PRECO_MINIMO)
	private double precoMinimo;

	@SerializedName(value = VendasIT.PRECO_BASE_PONT)
	private double precoBasePont;

	@SerializedName(value = VendasIT.COD_PRECO)
	private String codPreco;

	/**
	 * When the JSON lacks a key, Gson leaves the primitive fields at 0 and the String fields at
	 * null.
	 */
	@SerializedName(value = VendasIT.ID_GERAL)
	private long idGeral;

	@SerializedName(value = VendasIT.EXPORTADO)
	private String exportado;

	@SerializedName(value = VendasIT.HASH_EXPORTACAO)
	private String hashExportacao;

	@SerializedName(value = VendasIT.ITEM_BLOQ_DESC)
	private String itemBloqDesc;

	public long getIdGeral() {
		return idGeral;
	}

	public void setIdGeral(long idGeral) {
		this.idGeral = idGeral;
	}

	public double getCodPedido() {
		return codPedido;
	}

	public void setCodPedido(double codPedido) {
		this.codPedido = codPedido;
	}

	public String getCodProduto() {
		return codProduto;
	}

	public void setCodProduto(String codProduto) {
		this.codProduto = codProduto;
	}

	public double getQuantidadeCV() {
		return quantidadeCV;
	}

	public void setQuantidadeCV(double quantidadeCV) {
		this.quantidadeCV = quantidadeCV;
	}

	public double getPrecoCV() {
		return precoCV;
	}

	public void setPrecoCV(double precoCV) {
		this.precoCV = precoCV;
	}

	public double getPrecoCusto() {
		return precoCusto;
	}

	public void setPrecoCusto(double precoCusto) {
		this.precoCusto = precoCusto;
	}

	public double getDescValor() {
		return descValor;
	}

	public void setDescValor(double descValor) {
		this.descValor = descValor;
	}

	public double getDescPerc() {
		return descPerc;
	}

	public void setDescPerc(double descPerc) {
		this.descPerc = descPerc;
	}

	public String getCodPreco() {
		return codPreco;
	}

	public void setCodPreco(String codPreco) {
		this.codPreco = codPreco;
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

	public long getCodExportacao() {
		return codExportacao;
	}

	public void setCodExportacao(long codExportacao) {
		this.codExportacao = codExportacao;
	}

	public String getExportado() {
		return exportado;
	}

	public void setExportado(String exportado) {
		this.exportado = exportado;
	}

	public String getHashExportacao() {
		return hashExportacao;
	}

	public void setHashExportacao(String hashExportacao) {
		this.hashExportacao = hashExportacao;
	}

	public String getItemBloqDesc() {
		return itemBloqDesc;
	}

	public void setItemBloqDesc(String itemBloqDesc) {
		this.itemBloqDesc = itemBloqDesc;
	}

	/**
	 * Key names are lowercase strings that Gson matches exactly. cod_exportacao, hash_exportacao
	 * and item_bloq_desc use underscores, while the others run their words together.
	 */
	public static final class VendasIT {
		public static final String ID_GERAL = "idgeral";
		public static final String COD_PEDIDO = "codpedido";
		public static final String COD_PRODUTO = "codproduto";
		public static final String QUANTIDADE_CV = "quantidadecv";
		public static final String PRECO_CV = "precocv";
		public static final String PRECO_CUSTO = "precocusto";
		public static final String DESC_VALOR = "descvalor";
		public static final String DESC_PERC = "descperc";
		public static final String COD_PRECO = "codpreco";
		public static final String PRECO_MINIMO = "precominimo";
		public static final String PRECO_BASE_PONT = "precobasepont";
		public static final String COD_EXPORTACAO = "cod_exportacao";
		public static final String EXPORTADO = "exportado";
		public static final String HASH_EXPORTACAO = "hash_exportacao";
		public static final String ITEM_BLOQ_DESC = "item_bloq_desc";

		/**
		 * Lists all fifteen keys in an order that differs from the field declarations, starting
		 * with idgeral and ending with item_bloq_desc. A new field needs its constant added here
		 * as well to keep the list complete.
		 */
		public static final String[] COLUNAS = {
			ID_GERAL,
			COD_PEDIDO,
			COD_PRODUTO,
			QUANTIDADE_CV,
			PRECO_CV,
			PRECO_CUSTO,
			DESC_VALOR,
			DESC_PERC,
			COD_PRECO,
			PRECO_MINIMO,
			PRECO_BASE_PONT,
			COD_EXPORTACAO,
			EXPORTADO,
			HASH_EXPORTACAO,
			ITEM_BLOQ_DESC
		};
	}
}
