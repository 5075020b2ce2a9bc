/*
 * Holds one price-table row that Gson fills from the JSON keys named in @SerializedName, and
 * loadJson replaces the stored table with a parsed batch of such rows. loadJson casts its obj
 * argument to the inner JsonTabelaPreco wrapper and clears the repository. It then inserts each
 * row of the "tb_precos" list in fixed-size transactions and reports progress to the
 * TarefaImportacaoDados task. TabelaPrecos repeats the JSON keys as column names.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioTabelaPreco;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.Date;
import java.util.List;

public class TabelaPreco {

	@SerializedName("codregistro")
	private String codRegistro; 
	@SerializedName("codempresa")
	private String codEmpresa; 
	@SerializedName("codbarra")
	private String codBarra; 
	@SerializedName("codpreco")
	private String codPreco; 
	@SerializedName("codrota")
	private String codRota; 
	@SerializedName("preco")
	private double preco;
	@SerializedName("nome")
	private String nome;
	@SerializedName("dt_inicial")
	private Date dtInicial;
	@SerializedName("dt_final")
	private Date dtFinal;
    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

	public String getCodRegistro(){
		return codRegistro;
	}

	public void setCodRegistro(String codRegistro){
		this.codRegistro = codRegistro;
	}
	
	public String getCodEmpresa(){
		return codEmpresa;
	}

	public void setCodEmpresa(String codEmpresa){
		this.codEmpresa = codEmpresa;
	}
	
	public String getCodBarra(){
		return codBarra;
	}

	public void setCodBarra(String codBarra){
		this.codBarra = codBarra;
	}
	
	public String getCodPreco(){
		return codPreco;
	}

	public void setCodPreco(String codPreco){
		this.codPreco = codPreco;
	}
	
	public String getCodRota(){
		return codRota;
	}

	public void setCodRota(String codRota){
		this.codRota = codRota;
	}	
	
	public double getPreco(){
		return preco;
	}

	public void setPreco(double preco){
		this.preco = preco;
	}
	
	public String getNome(){
		return nome;
	}

	public void setNome(String nome){
		this.nome = nome;
	}
	
	public Date getDtInicial(){
		return dtInicial;
	}

	public void setDtInicial(Date dtInicial){
		this.dtInicial = dtInicial;
	}
	
	public Date getDtFinal(){
		return dtFinal;
	}

	public void setDtFinal(Date dtFinal){
		this.dtFinal = dtFinal;
	}

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Returns true once every item is written and false on any exception. It reads only its
     * arguments, never this instance's fields. The delete and the first batch share one
     * transaction, so a failure before the first batch boundary ends the delete with false as
     * well. Batches already ended with true were closed before the failure.
     */
    public boolean loadJson(TarefaImportacaoDados data, Object obj, Context context, String databaseName) {
        boolean ret = true;
        RepositorioTabelaPreco repositorio = null;
        // Lets the catch block end a transaction only when one was begun. If the repository
        // constructor throws, this stays false and the null repositorio is never used.
        boolean emTransacao = false;

        try {
            repositorio = new RepositorioTabelaPreco(context, databaseName);
            int qtd = 0, qtdGeral = 0;

            repositorio.comecaTransacao();
            emTransacao = true;

            repositorio.deleteTudo();

            for (TabelaPreco item : ((JsonTabelaPreco) obj).getTabelaPrecos()) {
                repositorio.insertOrUpdate(item);
                qtd += 1;

                data.publishProgresso(qtd);

                // Splits the import into batches. If getMaxRegistrosTransacao returns 500, a list
                // of 1200 items ends transactions after items 500 and 1000, and the final call
                // below ends the last 200.
                if (qtd % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorio.terminaTransacao(true);
                    emTransacao = false;
                    repositorio.comecaTransacao();
                    emTransacao = true;
                }

                qtdGeral += 1;
            }

            repositorio.terminaTransacao(true);
            emTransacao = false;

            // Publishes one step past the item count and then the end signal. For 1200 items the
            // last value is 1201.
            data.publishProgresso(qtd + 1);
            data.publishFimProgresso();
            data.setQtdeRegistrosGravados(qtdGeral);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (emTransacao) {
                try {
                    repositorio.terminaTransacao(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            data.setQtdeRegistrosGravados(0);
            ret = false;
        }

        return ret;
    }

    public class JsonTabelaPreco {

        @SerializedName("tb_precos")
        private List<TabelaPreco> tabelaPrecos;

        List<TabelaPreco> getTabelaPrecos() {
            return tabelaPrecos;
        }
    }

	public static final class TabelaPrecos {
		public static final String CODROTA = "codrota";
		public static final String COD_BARRA = "codbarra";
		public static final String COD_EMPRESA = "codempresa";
		public static final String COD_PRECO = "codpreco";
		public static final String COD_REGISTRO = "codregistro";
		public static final String DT_FINAL = "dt_final";
		public static final String DT_INICIAL = "dt_inicial";
		public static final String NOME = "nome";
		public static final String PRECO = "preco";
		public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

		/**
		 * Lists the ten columns in an order that differs from the fields, because CODROTA comes
		 * after DT_FINAL. Code reading columns by position must follow this array.
		 */
		public static final String[] COLUNAS = new String[] {
			COD_REGISTRO, 
			COD_EMPRESA,
			COD_BARRA,
			COD_PRECO,
			PRECO,
			NOME,
			DT_INICIAL,
			DT_FINAL,
			CODROTA,
			ULTIMA_DATA_ATUALIZACAO
		};
	}
}
