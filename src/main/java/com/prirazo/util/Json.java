/*
 * Holds classes that Gson fills by reflection from server answers, so each field name comes from
 * its SerializedName and only getters are exposed. A key missing from the answer leaves the field
 * at its Java default: null for arrays and strings, and false or 0 otherwise.
 */
package com.prirazo.util;

import com.google.gson.annotations.SerializedName;
import com.prirazo.classes.Produto;

/**
 * Shapes of server answers: the stock refresh product list and the per-record export results.
 */
public final class Json {

	private Json() {

	}

	/**
	 * Wrapper for the "produtos" array. getProdutos returns null when the key is absent.
	 */
	public static class JsonProdutos {
		@SerializedName("produtos")
		private Produto[] produtos;

		public Produto[] getProdutos() {
			return produtos;
		}
	}

	/**
	 * One result per exported client. The cnpj and codCliSistema fields identify which local
	 * record the result belongs to.
	 */
	public static class ResultadoExportacaoCliente {
		@SerializedName("erro")
		private boolean erro;
		@SerializedName("erros")
		private String[] erros;
		@SerializedName("cnpj")
		private String cnpj;
		@SerializedName("codCliSistema")
		private String codCliSistema;

		public boolean isErro() {
			return erro;
		}

		public String[] getErros() {
			return erros;
		}

		public String getCnpj() {
			return cnpj;
		}

		public String getCodCliSistema() {
			return codCliSistema;
		}
	}

	public static class ResultadoExportacaoMensagem {
		@SerializedName("erro")
		private boolean erro;
		@SerializedName("idMensagem")
		private int idMensagem;

		public boolean isErro() {
			return erro;
		}
	}

	public static class ResultadoExportacaoLog {
		@SerializedName("erro")
		private boolean erro;

		public boolean isErro() {
			return erro;
		}
	}

	/**
	 * erro and erroItens are separate flags, so a sale header and its items can fail
	 * independently.
	 */
	public static class ResultadoExportacaoVenda {
		@SerializedName("erro")
		private boolean erro;
		@SerializedName("erroItens")
		private boolean erroItens;

		public boolean isErro() {
			return erro;
		}

		public boolean isErroItens() {
			return erroItens;
		}
	}

	public static class ResultadoGeracaoExtrato {
		@SerializedName("erro")
		private boolean erro;

		public boolean isErro() {
			return erro;
		}
	}
}
