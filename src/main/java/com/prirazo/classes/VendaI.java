/*
 * Holds one order item, with product, quantity, prices, discounts and export data, filled by Gson
 * through the @SerializedName keys. VendasI names the matching columns. calculaTotalProduto is the
 * only computed value, built from quantity, unit price and the value discount.
 */
package com.prirazo.classes;

import com.google.gson.annotations.SerializedName;

public class VendaI {
	
	/**
	 * A long that defaults to 0 when the JSON omits it.
	 */
	@SerializedName("idgeral")	
	private long idGeral; 
	/**
	 * A double here, while VendaC keeps codPedido as an int, so linking an item to its order needs
	 * a numeric conversion. An order code of 15 is stored here as 15.0.
	 */
	@SerializedName("codpedido")
	private double codPedido;
	@SerializedName("codproduto")
	private String codProduto;
	@SerializedName("quantidadecv")
	private double quantidadeCV;
	@SerializedName("precocv")
	private double precoCV;
	@SerializedName("precocusto")
	private double precoCusto;
	/**
	 * An absolute amount taken off the line total. descPerc is kept beside it, but
	 * calculaTotalProduto reads only descValor.
	 */
	@SerializedName("descvalor")
	private double descValor;
	@SerializedName("descperc")
	private double descPerc;
	@SerializedName("codpreco")
	private String codPreco;
	@SerializedName("precominimo")
	private double precoMinimo;
	@SerializedName("precobasepont")
	private double precoBasePont;
    @SerializedName("cod_exportacao")
    private long codExportacao;
    @SerializedName("exportado")
    private String exportado;
    @SerializedName("hash_exportacao")
    private String hashExportacao;
    @SerializedName("item_bloq_desc")
    private String itemBloqDesc;
	
	public long getIdGeral(){
		return idGeral;
	}

	public void setIdGeral(long idGeral){
		this.idGeral = idGeral;
	}

	public double getCodPedido(){
		return codPedido;
	}

	public void setCodPedido(double codPedido){
		this.codPedido = codPedido;
	}
	
	public String getCodProduto(){
		return codProduto;
	}

	public void setCodProduto(String codProduto){
		this.codProduto = codProduto;
	}
	
	public double getQuantidadeCV(){
		return quantidadeCV;
	}

	public void setQuantidadeCV(double quantidadeCV){
		this.quantidadeCV = quantidadeCV;
	}
	
	public double getPrecoCV(){
		return precoCV;
	}

	public void setPrecoCV(double precoCV){
		this.precoCV = precoCV;
	}
	
	public double getPrecoCusto(){
		return precoCusto;
	}

	public void setPrecoCusto(double precoCusto){
		this.precoCusto = precoCusto;
	}
	
	public double getDescValor(){
		return descValor;
	}

	public void setDescValor(double descValor){
		this.descValor = descValor;
	}
	
	public double getDescPerc(){
		return descPerc;
	}

	public void setDescPerc(double descPerc){
		this.descPerc = descPerc;
	}
	
	public String getCodPreco(){
		return codPreco;
	}

	public void setCodPreco(String codPreco){
		this.codPreco = codPreco;
	}
	
	public double getPrecoMinimo(){
		return precoMinimo;
	}

	public void setPrecoMinimo(double precoMinimo){
		this.precoMinimo = precoMinimo;
	}
	
	public double getPrecoBasePont(){
		return precoBasePont;
	}

	public void setPrecoBasePont(double precoBasePont){
		this.precoBasePont = precoBasePont;
	}
	
	/**
	 * Multiplies quantity by unit price and subtracts descValor, ignoring descPerc and
	 * precoMinimo. For example, 3 units at 10.50 with descValor 2.00 give 31.50 - 2.00 = 29.50.
	 * The result is a plain double, so it can carry small binary rounding errors. A discount
	 * larger than the gross amount gives a negative total.
	 */
	public double calculaTotalProduto() {
        return getQuantidadeCV() * getPrecoCV() - getDescValor();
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

	public static final class VendasI {
	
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
		 * Fifteen columns, one per field, in the same order as the declarations.
		 */
		public static final String[] COLUNAS = new String[] {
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
