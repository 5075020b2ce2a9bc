/*
 * Holds one sale-type record that Gson fills through the @SerializedName keys, and loadJson stores
 * a parsed batch of these records. loadJson casts obj to the inner JsonTipoVenda wrapper and
 * passes each item of its "tpvenda" list to insertOrUpdate inside batched transactions. It reports
 * progress and the saved count to the TarefaImportacaoDados task. Nothing is deleted first, so
 * stored rows absent from the batch are left in place.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioTipoVenda;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.io.Serializable;
import java.util.List;

public class TipoVenda implements Serializable {

    /**
     * Fixed so that objects written with Java serialization can still be read after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -6557589613002255459L;

    @SerializedName("codregistro")
    private String codRegistro;
	@SerializedName("tipovenda")
	private String tipoVenda;
	@SerializedName("nome")
	private String nome;
	@SerializedName("dc_calc_integ")
	private String dcCalculoIntegral;
	@SerializedName("dc_deb_cred")
	private String dcDebitoCredito;
    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

	public String getCodRegistro(){
		return codRegistro;
	}

	public void setCodRegistro(String codRegistro){
		this.codRegistro = codRegistro;
	}
	
	public String getTipoVenda(){
		return tipoVenda;
	}

	public void setTipoVenda(String tipoVenda){
		this.tipoVenda = tipoVenda;
	}
	
	public String getNome(){
		return nome;
	}

	public void setNome(String nome){
		this.nome = nome;
	}	
	
	public String getDcCalculoIntegral(){
		return dcCalculoIntegral;
	}

	public void setDcCalculoIntegral(String dcCalculoIntegral){
		this.dcCalculoIntegral = dcCalculoIntegral;
	}	
	
	public String getDcDebitoCredito(){
		return dcDebitoCredito;
	}

	public void setDcDebitoCredito(String dcDebitoCredito){
		this.dcDebitoCredito = dcDebitoCredito;
	}	

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

	/**
	 * Uses nome as the display text, so a record without a name yields null.
	 */
	@Override
	public String toString() {
		return nome;
	}

    /**
     * Returns true when every item is written and false on any exception; on failure the task is
     * told zero records were saved. emTransacao makes the catch end a transaction with false only
     * after one was begun.
     */
    public boolean loadJson(TarefaImportacaoDados data, Object obj, Context context, String databaseName) {
        boolean ret = true;
        RepositorioTipoVenda repositorio = null;
        boolean emTransacao = false;

        try {
            repositorio = new RepositorioTipoVenda(context, databaseName);
            int qtd = 0, qtdGeral = 0;

            repositorio.comecaTransacao();
            emTransacao = true;

            for (TipoVenda item : ((JsonTipoVenda) obj).getTipoVenda()) {
                repositorio.insertOrUpdate(item);
                qtd += 1;

                data.publishProgresso(qtd);

                // Every getMaxRegistrosTransacao items, the current transaction is ended with true
                // and a new one begun. With a limit of 500 and 700 items this happens once, and
                // the final call ends the remaining 200.
                if (qtd % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorio.terminaTransacao(true);
                    repositorio.comecaTransacao();
                }

                qtdGeral += 1;
            }

            repositorio.terminaTransacao(true);
            emTransacao = false;

            // Publishes one past the item count before signalling the end of progress.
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

    /**
     * Gson target for the whole response, whose "tpvenda" array becomes the list that loadJson
     * iterates.
     */
    public class JsonTipoVenda {

        @SerializedName("tpvenda")
        private List<TipoVenda> tipoVenda;

        List<TipoVenda> getTipoVenda() {
            return tipoVenda;
        }
    }

	public static final class TipoVendas {
		public static final String COD_REGISTRO = "codregistro";
		public static final String TIPO_VENDA = "tipovenda";
		public static final String NOME = "nome";
		public static final String DEB_CRED_CALCULO_INTEGRAL = "dc_calc_integ";
		public static final String DEB_CRED = "dc_deb_cred";
		public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

		/**
		 * Six columns, in the same order as the fields.
		 */
		public static final String[] COLUNAS = new String[] {
			COD_REGISTRO,
			TIPO_VENDA,
			NOME,
			DEB_CRED_CALCULO_INTEGRAL,
			DEB_CRED,
			ULTIMA_DATA_ATUALIZACAO
		};
	}
}
