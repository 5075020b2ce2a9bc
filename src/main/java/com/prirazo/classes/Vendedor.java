/*
 * Holds one seller record mapped by Gson, and loadJson stores a parsed list of such records
 * through RepositorioVendedor. The list is written in transactions that are closed and reopened
 * every SQLHelper.getMaxRegistrosTransacao() records. Progress and the saved count go back to the
 * TarefaImportacaoDados caller.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioVendedor;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.List;

public class Vendedor {

	@SerializedName(value = Vendedores.CODREGISTRO)
	private String codRegistro;

	@SerializedName(value = Vendedores.IDAPARELHO)
	private String idAparelho;

	@SerializedName(value = Vendedores.CODVENDEDOR)
	private String codVendedor;

	@SerializedName(value = Vendedores.NOMEVENDEDOR)
	private String nomeVendedor;

	public String getCodRegistro() {
		return codRegistro;
	}

	public void setCodRegistro(String codRegistro) {
		this.codRegistro = codRegistro;
	}

	public String getIdAparelho() {
		return idAparelho;
	}

	public void setIdAparelho(String idAparelho) {
		this.idAparelho = idAparelho;
	}

	public String getCodVendedor() {
		return codVendedor;
	}

	public void setCodVendedor(String codVendedor) {
		this.codVendedor = codVendedor;
	}

	public String getNomeVendedor() {
		return nomeVendedor;
	}

	public void setNomeVendedor(String nomeVendedor) {
		this.nomeVendedor = nomeVendedor;
	}

	/**
	 * Returns true after every record is written and false on any exception. objeto must be a
	 * JsonVendedor, or the cast throws and the method returns false.
	 */
	public boolean loadJson(TarefaImportacaoDados dados, Object objeto, Context contexto,
													String nomeBanco) {
		RepositorioVendedor repositorioVendedor = null;
		// Tracks whether a transaction is open, so the catch block only closes one when it exists.
		boolean emTransacao = false;
		try {
			repositorioVendedor = new RepositorioVendedor(contexto, nomeBanco);
			repositorioVendedor.comecaTransacao();
			emTransacao = true;
			// A null list, as when the JSON has no vendedor key, makes the loop throw and ends in
			// the catch block.
			List<Vendedor> vendedores = ((JsonVendedor) objeto).getVendedores();

			int progresso = 0;
			int qtdeRegsGravados = 0;

			for (Vendedor o : vendedores) {
				repositorioVendedor.insertOrUpdate(o);
				dados.publishProgresso(++progresso);
				// Each time the counter reaches a multiple of SQLHelper.getMaxRegistrosTransacao(),
				// the rows so far are committed and a new transaction is started.
				if (progresso % SQLHelper.getMaxRegistrosTransacao() == 0) {
					repositorioVendedor.terminaTransacao(true);
					repositorioVendedor.comecaTransacao();
				}
				++qtdeRegsGravados;
			}

			// Closes the last, partial batch. With a limit of 100 and 250 records, batches end at
			// 100, at 200 and here at 250.
			repositorioVendedor.terminaTransacao(true);
			emTransacao = false;

			// Publishes one step past the record count, so 250 records end with 251.
			dados.publishProgresso(progresso + 1);
			dados.publishFimProgresso();
			dados.setQtdeRegistrosGravados(qtdeRegsGravados);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			if (emTransacao) {
				try {
					repositorioVendedor.terminaTransacao(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// On failure the reported count is 0, regardless of how many records the loop had
			// already passed.
			dados.setQtdeRegistrosGravados(0);
			return false;
		}
	}

	public class JsonVendedor {
		@SerializedName(value = "vendedor")
		private List<Vendedor> vendedores;

		List<Vendedor> getVendedores() {
			return vendedores;
		}
	}

	public static final class Vendedores {
		public static final String CODREGISTRO = "codregistro";
		public static final String IDAPARELHO = "idaparelho";
		public static final String CODVENDEDOR = "codvendedor";
		public static final String NOMEVENDEDOR = "nomevendedor";

		public static final String[] COLUNAS = {
			CODREGISTRO,
			IDAPARELHO,
			CODVENDEDOR,
			NOMEVENDEDOR
		};
	}
}
