/*
 * Holds a pairing of codUnidade with codBarra under a codRegistro. The Gson keys on the fields are
 * repeated by UniProds as column names, so JSON keys and columns share the same names.
 */
package com.prirazo.classes;

import com.google.gson.annotations.SerializedName;

public class UniProd {

	@SerializedName("codregistro")
	private String codRegistro; 
	@SerializedName("codunidade")
	private String codUnidade; 
	@SerializedName("codbarra")
	private String codBarra; 
	
	public String getCodRegistro(){
		return codRegistro;
	}

	public void setCodRegistro(String codRegistro){
		this.codRegistro = codRegistro;
	}
	
	public String getCodUnidade(){
		return codUnidade;
	}

	public void setCodUnidade(String codUnidade){
		this.codUnidade = codUnidade;
	}
	
	public String getCodBarra(){
		return codBarra;
	}

	public void setCodBarra(String codBarra){
		this.codBarra = codBarra;
	}		
	
	public static final class UniProds {
		public static final String CODREGISTRO = "codregistro";
		public static final String CODUNIDADE = "codunidade";
		public static final String CODBARRA = "codbarra";

		/**
		 * The three columns follow the order in which the fields are declared.
		 */
		public static final String[] COLUNAS = new String[] {
			CODREGISTRO,
			CODUNIDADE,
			CODBARRA
		};
	}
}
