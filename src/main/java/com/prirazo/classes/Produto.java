/*
 * Holds one product record as Gson maps it from import JSON, and writes a downloaded batch of such
 * records into local storage. Each field carries a @SerializedName key, and the nested Produtos
 * class gathers the matching column names in COLUNAS. JsonProduto wraps the "produtos" array.
 * loadJson casts its argument to that wrapper, upserts each product through RepositorioProduto in
 * fixed-size transactions, and reports progress and the saved count back to the calling import
 * task. Estoque and its JsonEstoque wrapper carry a smaller stock-only record taken from the
 * "sincronizar_estoque" array.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Produto implements Serializable {

    /**
     * Fixed so that Java serialization stays compatible as fields change; altering it makes
     * instances serialized under the current value fail to deserialize.
     */
    private static final long serialVersionUID = -563939192826871458L;

    /**
     * Codigo do Produto
     */
    @SerializedName("codproduto")
    private String codProduto;
    /**
     * Nome
     */
    @SerializedName("nome")
    private String nome;
    /**
     * Codigo de Barra
     */
    @SerializedName("codbarra")
    private String codBarra;
    /**
     * Codigo do Fabricante
     */
    @SerializedName("codfabricante")
    private String codFabricante;
    /**
     * Unidade
     */
    @SerializedName("unidade")
    private String unidade;
    /**
     * Embalagem
     */
    @SerializedName("embalagem")
    private String embalagem;
    /**
     * Volume
     */
    @SerializedName("volume")
    private double volume;
    /**
     * Localizacao
     */
    @SerializedName("localizacao")
    private String localizacao;
    /**
     * Familia
     */
    @SerializedName("familia")
    private String familia;
    /**
     * Price fields are primitive doubles, so a key missing from the JSON leaves them at 0.0 rather
     * than null.
     */
    @SerializedName("preco")
    private double preco;

    @SerializedName("precobasepont")
    private double precoBasePont;
    @SerializedName("precocusto")
    private double precoCusto;
    @SerializedName("precopromocao")
    private double precoPromocao;
    @SerializedName("precoprodcomst")
    private double precoProdComSt;

    @SerializedName("estoque")
    private double estoque;
    @SerializedName("dataestoque")
    private Date dataEstoque;

    @SerializedName("figura1")
    private String figura1;
    
    /**
     * Boxed Double, unlike the other numeric fields, so an absent or null "rentalmin" stays null
     * here; getRentalMin turns that into 0.0.
     */
    @SerializedName("rentalmin")
    private Double rentalMin;

    /**
     * Preco minimo
     */
    @SerializedName("precominimo")
    private double precoMinimo;

    /**
     * Codigo Registro
     */
    @SerializedName("codregistro")
    private String codRegistro;

    /**
     * Informacao
     */
    @SerializedName("informacao")
    private String informacao;

    @SerializedName("descmaximo")
    private double descMaximo;

    @SerializedName("codgrupo")
    private String codGrupo;
    @SerializedName("codsubgrupo")
    private String codSubGrupo;

    @SerializedName("IcmsSubstituicao")
    private double icmsSubstituicao;
    @SerializedName("IcmsUfEmpresa")
    private double icmsUfEmpresa;

    /**
     * Kept as the raw JSON string, not parsed into a Date like dataEstoque.
     */
    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    @SerializedName("ativo")
    private String ativo;
    
    @SerializedName("complemento")
    private String complemento;


    public static final class Produtos {

        public static final String COD_PRODUTO = "codproduto";
        public static final String NOME = "nome";
        public static final String COD_BARRA = "codbarra";
        public static final String COD_FABRICANTE = "codfabricante";
        public static final String UNIDADE = "unidade";
        public static final String EMBALAGEM = "embalagem";
        public static final String VOLUME = "volume";
        public static final String LOCALIZACAO = "localizacao";
        public static final String FAMILIA = "familia";
        public static final String PRECO = "preco";
        public static final String PRECO_CUSTO = "precocusto";
        public static final String PRECO_MINIMO = "precominimo";
        public static final String PRECO_PROMOCAO = "precopromocao";
        public static final String PRECO_PROD_COM_ST = "precoprodcomst";
        public static final String ESTOQUE = "estoque";
        public static final String DATA_ESTOQUE = "dataestoque";
        public static final String FIGURA_1 = "figura1";
        public static final String RENTAL_MIN = "rentalmin";
        public static final String INFORMACAO = "informacao";
        public static final String COD_REGISTRO = "codregistro";
        public static final String PRECO_BASE_PONT = "precobasepont";
        public static final String DESC_MAXIMO = "descMaximo";
        public static final String COD_GRUPO = "codgrupo";
        public static final String COD_SUB_GRUPO = "codsubgrupo";
        public static final String ICMS_SUBSTITUICAO = "IcmsSubstituicao";
        public static final String ICMS_UF_EMPRESA = "IcmsUfEmpresa";
        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";
        public static final String ATIVO = "ativo";
        public static final String COMPLEMENTO = "complemento";


        /**
         * Lists each of the 29 constants once, with COD_REGISTRO moved to the front; a new column
         * constant has to be added here as well to be included.
         */
        public static final String[] COLUNAS = {
                COD_REGISTRO, COD_PRODUTO, NOME, COD_BARRA, COD_FABRICANTE, UNIDADE,
                EMBALAGEM, VOLUME, LOCALIZACAO, FAMILIA, PRECO, PRECO_CUSTO,
                PRECO_PROMOCAO, PRECO_PROD_COM_ST, ESTOQUE, DATA_ESTOQUE,
                FIGURA_1, RENTAL_MIN, INFORMACAO, PRECO_MINIMO,
                PRECO_BASE_PONT, DESC_MAXIMO, COD_GRUPO, COD_SUB_GRUPO,
                ICMS_SUBSTITUICAO, ICMS_UF_EMPRESA, ULTIMA_DATA_ATUALIZACAO,
                ATIVO, COMPLEMENTO
        };
    }

    public String getCodProduto() {
        return codProduto;
    }

    public void setCodProduto(String codProduto) {
        this.codProduto = codProduto;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCodBarra() {
        return codBarra;
    }

    public void setCodBarra(String codBarra) {
        this.codBarra = codBarra;
    }

    public String getCodFabricante() {
        return codFabricante;
    }

    public void setCodFabricante(String codFabricante) {
        this.codFabricante = codFabricante;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public String getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(String embalagem) {
        this.embalagem = embalagem;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public String getLocalizacao() {
        return localizacao;
    }

    public void setLocalizacao(String localizacao) {
        this.localizacao = localizacao;
    }

    public String getFamilia() {
        return familia;
    }

    public void setFamilia(String familia) {
        this.familia = familia;
    }

    public double getPreco() {
        return preco;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public double getPrecoBasePont() {
        return precoBasePont;
    }

    public void setPrecoBasePont(double precoBasePont) {
        this.precoBasePont = precoBasePont;
    }

    public double getPrecoCusto() {
        return precoCusto;
    }

    public void setPrecoCusto(double precoCusto) {
        this.precoCusto = precoCusto;
    }

    public double getPrecoPromocao() {
        return precoPromocao;
    }

    public void setPrecoPromocao(double precoPromocao) {
        this.precoPromocao = precoPromocao;
    }

    public double getPrecoProdComSt() {
        return precoProdComSt;
    }

    public void setPrecoProdComSt(double precoProdComSt) {
        this.precoProdComSt = precoProdComSt;
    }

    public double getEstoque() {
        return estoque;
    }

    public void setEstoque(double estoque) {
        this.estoque = estoque;
    }

    public Date getDataEstoque() {
        return dataEstoque;
    }

    public void setDataEstoque(Date dataEstoque) {
        this.dataEstoque = dataEstoque;
    }

    /**
     * @return the figura1
     */
    public String getfigura1() {
        return figura1;
    }

    /**
     * @param figura1 the figura1 to set
     */
    public void setfigura1(String figura1) {
        this.figura1 = figura1;
    }

    public double getRentalMin() {
    	// The null check is needed because unboxing a null Double throws NullPointerException.
    	// Example: JSON without "rentalmin" leaves the field null and this returns 0.0.
    	if(rentalMin == null){
    		return 0.0;
    	}else{
    		return rentalMin;
    	}
    }

    public void setRentalMin(double rentalMin) {
        // The primitive argument is autoboxed, so after this call the field is never null.
        this.rentalMin = rentalMin;
    }

    public double getPrecoMinimo() {
        return precoMinimo;
    }

    public void setPrecoMinimo(double precoMinimo) {
        this.precoMinimo = precoMinimo;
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

    public String getInformacao() {
        return informacao;
    }

    public void setInformacao(String informacao) {
        this.informacao = informacao;
    }

    public double getDescMaximo() {
        return descMaximo;
    }

    public void setDescMaximo(double descMaximo) {
        this.descMaximo = descMaximo;
    }

    public String getCodGrupo() {
        return codGrupo;
    }

    public void setCodGrupo(String codGrupo) {
        this.codGrupo = codGrupo;
    }

    public String getCodSubGrupo() {
        return codSubGrupo;
    }

    public void setCodSubGrupo(String codSubGrupo) {
        this.codSubGrupo = codSubGrupo;
    }

    public double getIcmsSubstituicao() {
        return icmsSubstituicao;
    }

    public void setIcmsSubstituicao(double icmsSubstituicao) {
        this.icmsSubstituicao = icmsSubstituicao;
    }

    public double getIcmsUfEmpresa() {
        return icmsUfEmpresa;
    }

    public void setIcmsUfEmpresa(double icmsUfEmpresa) {
        this.icmsUfEmpresa = icmsUfEmpresa;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }
    
    public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	/**
	 * Gson target for the import payload: the JSON object's "produtos" array becomes this list.
	 * Being a non-static inner class, each instance belongs to an enclosing Produto.
	 */
	public class JsonProduto {
        @SerializedName("produtos")
        private List<Produto> produtos;

        /**
         * Returns null when the payload had no "produtos" key; the for-each in loadJson then
         * throws and the import returns false.
         */
        List<Produto> getProdutos() {
            return this.produtos;
        }
    }

    /**
     * Returns true only when every product was written and the final transaction ended with true.
     * Any exception, including a ClassCastException when obj is not a JsonProduto, is printed,
     * ends the open batch with false and returns false with a saved count of 0. Batches already
     * ended with true before the failure are not revisited.
     */
    public boolean loadJson(TarefaImportacaoDados itarefa, Object obj, Context context, String nomeEmpresa) {
        RepositorioProduto repositorioProduto = null;
        // Tracks whether a transaction is open so the catch block only ends one that exists; it
        // stays false if the repository constructor or the first comecaTransacao throws.
        boolean transacaoAberta = false;
        try {
            repositorioProduto = new RepositorioProduto(context, nomeEmpresa);
            repositorioProduto.comecaTransacao();
            transacaoAberta = true;

            // The cast runs after the transaction is begun, so a wrong payload type reaches the
            // catch with transacaoAberta true and the transaction is ended with false.
            final List<Produto> produtos = ((JsonProduto) obj).getProdutos();

            int posicao = 0;
            int registrosInseridos = 0;
            for (final Produto produto : produtos) {
                repositorioProduto.insertOrUpdate(produto);
                ++posicao;
                // Progress values run from 1 up to the number of products.
                itarefa.publishProgresso(posicao);
                // Each time posicao reaches a multiple of SQLHelper.getMaxRegistrosTransacao(), the
                // open transaction is ended and a new one begun, so the records up to that point
                // are not held in the transaction that stays open to the end. Example: with a
                // limit of 500 and 1200 products, the splits happen right after products 500 and 1000.
                if (posicao % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    // Cleared before ending the transaction: if terminaTransacao or the following
                    // comecaTransacao throws, the catch does not try to end a transaction that is
                    // no longer open.
                    transacaoAberta = false;
                    repositorioProduto.terminaTransacao(true);
                    repositorioProduto.comecaTransacao();
                    transacaoAberta = true;
                }
                ++registrosInseridos;
            }

            // Same ordering as in the loop, so a failure in this final terminaTransacao is not
            // followed by a second end call.
            transacaoAberta = false;
            repositorioProduto.terminaTransacao(true);
            // One step past the record count marks completion: with 3 products the task sees 1, 2,
            // 3 and then 4, and an empty list publishes only 1.
            itarefa.publishProgresso(posicao + 1);
            itarefa.publishFimProgresso();

            // registrosInseridos equals posicao at this point, since both rise once per product.
            itarefa.setQtdeRegistrosGravados(registrosInseridos);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (transacaoAberta) {
                repositorioProduto.terminaTransacao(false);
            }
            itarefa.setQtdeRegistrosGravados(0);
            return false;
        }
    }

    /**
     * Non-static inner class holding only a product code, record code and stock quantity, read
     * with the same JSON keys as the matching Produto fields.
     */
    public class Estoque {
        @SerializedName("codproduto")
        private String codProduto;
        @SerializedName("codregistro")
        private String codRegistro;
        @SerializedName("estoque")
        private double estoque;

        public String getCodRegistro() {
            return codRegistro;
        }

        public void setCodRegistro(String codRegistro) {
            this.codRegistro = codRegistro;
        }

        public String getCodProduto() {
            return codProduto;
        }

        public void setCodProduto(String codProduto) {
            this.codProduto = codProduto;
        }

        public double getEstoque() {
            return estoque;
        }

        public void setEstoque(double estoque) {
            this.estoque = estoque;
        }

        /**
         * Gson wrapper for the "sincronizar_estoque" array; its getEstoque returns that list, not
         * a quantity, and returns null when the key is absent.
         */
        public class JsonEstoque {
            @SerializedName("sincronizar_estoque")
            private List<Estoque> estoques;

            public List<Estoque> getEstoque() {
                return this.estoques;
            }
        }
    }
}
