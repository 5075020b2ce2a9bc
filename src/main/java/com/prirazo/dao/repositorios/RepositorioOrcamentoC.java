/*
 * Persists header records of the SQLite table TMOrcamentoC, mapping OrcamentoC objects (and VendaC
 * objects, for writes) to column values and rows back to OrcamentoC objects. Writes go through
 * createContentValues, and every read funnels rows through createObject, which resolves column
 * positions with getIndices. The codRegistro given to the constructor scopes nearly every query,
 * count and delete, so one instance only sees rows for that code. Transaction helpers wrap the
 * shared database handle and tolerate being called when a transaction is already open.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.prirazo.classes.OrcamentoC;
import com.prirazo.classes.VendaC;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioOrcamentoC implements IRepositorio<OrcamentoC> {

	/**
	 * Handle taken from the DatabaseHelper singleton at construction; fecharDB closes it and
	 * nothing here reopens it.
	 */
	private SQLiteDatabase db;
	/**
	 * Row filter applied to deletes, counts and listings; update and obterPrimeiroIdVenda take the
	 * code from their argument instead.
	 */
	private String codRegistro;
	private static final String NOME_TABELA = "TMOrcamentoC";

	public RepositorioOrcamentoC(Context context, String codRegistro) {
		this.db = DatabaseHelper.getInstance(context).getDb();
		this.codRegistro = codRegistro;
	}

	@Override
	public ContentValues createContentValues(OrcamentoC orcamentoC) {
		ContentValues values = new ContentValues();
		values.put("codregistro", orcamentoC.getCodRegistro());
		values.put("codcliente", orcamentoC.getCodCliente());
		values.put("codvendedor", orcamentoC.getCodVendedor());
		values.put("totalpedido", orcamentoC.getTotalPedido());
		values.put("codpag", orcamentoC.getCodPag());
		values.put("observacao", orcamentoC.getObservacao());
		values.put("usuario", orcamentoC.getUsuario());
		values.put("tipovenda", orcamentoC.getTipoVenda());
		values.put("frete", orcamentoC.getFrete());
		values.put("codpedidoret", orcamentoC.getCodPedidoRet());
		values.put("numeronf", orcamentoC.getNumeroNF());
		values.put("dataemissao", Data.dateToStringSQL(orcamentoC.getDataEmissao()));
		values.put("datatransmit", Data.dateToStringSQL(orcamentoC.getDataTransmit()));
		values.put("exportado", orcamentoC.getExportado());
		values.put("descproddef", orcamentoC.getDescProdDef());
		values.put("vlrcreddev", orcamentoC.getVlrCredDev());
		values.put("acfinan", orcamentoC.getAcFinan());
		values.put("debprazomedio", orcamentoC.getDebPrazoMedio());
		values.put("custoboleta", orcamentoC.getCustoBoleta());
		values.put("descproddefvend", orcamentoC.getDescProdDefVend());
		values.put("vlrcreddevvend", orcamentoC.getVlrCredDevVend());
		values.put("acfinanvend", orcamentoC.getAcFinanVend());
		values.put("debprazomediovend", orcamentoC.getDebPrazoMedioVend());
		values.put("valbolvend", orcamentoC.getValBolVend());
		values.put("codformapagamento", orcamentoC.getCodFormaPagamento());
		values.put("acrescimo", orcamentoC.getAcrescimo());
		values.put("cod_exportacao", orcamentoC.getCodExportacao());
		values.put("origem_backup", orcamentoC.getOrigemBackup());
		values.put("hash_exportacao", orcamentoC.getHashExportacao());
		if(orcamentoC.getOrcamento() != null)
			values.put("orcamento", orcamentoC.getOrcamento());

		return values;
	}

	/**
	 * Same column mapping as the OrcamentoC overload, reading identically named getters from a
	 * VendaC, so a VendaC can be stored in this table; keep both lists in step when a column
	 * changes.
	 */
	public ContentValues createContentValues(VendaC orcamentoC) {
		ContentValues values = new ContentValues();
		values.put("codregistro", orcamentoC.getCodRegistro());
		values.put("codcliente", orcamentoC.getCodCliente());
		values.put("codvendedor", orcamentoC.getCodVendedor());
		values.put("totalpedido", orcamentoC.getTotalPedido());
		values.put("codpag", orcamentoC.getCodPag());
		values.put("observacao", orcamentoC.getObservacao());
		values.put("usuario", orcamentoC.getUsuario());
		values.put("tipovenda", orcamentoC.getTipoVenda());
		values.put("frete", orcamentoC.getFrete());
		values.put("codpedidoret", orcamentoC.getCodPedidoRet());
		values.put("numeronf", orcamentoC.getNumeroNF());
		values.put("dataemissao", Data.dateToStringSQL(orcamentoC.getDataEmissao()));
		values.put("datatransmit", Data.dateToStringSQL(orcamentoC.getDataTransmit()));
		values.put("exportado", orcamentoC.getExportado());
		values.put("descproddef", orcamentoC.getDescProdDef());
		values.put("vlrcreddev", orcamentoC.getVlrCredDev());
		values.put("acfinan", orcamentoC.getAcFinan());
		values.put("debprazomedio", orcamentoC.getDebPrazoMedio());
		values.put("custoboleta", orcamentoC.getCustoBoleta());
		values.put("descproddefvend", orcamentoC.getDescProdDefVend());
		values.put("vlrcreddevvend", orcamentoC.getVlrCredDevVend());
		values.put("acfinanvend", orcamentoC.getAcFinanVend());
		values.put("debprazomediovend", orcamentoC.getDebPrazoMedioVend());
		values.put("valbolvend", orcamentoC.getValBolVend());
		values.put("codformapagamento", orcamentoC.getCodFormaPagamento());
		values.put("acrescimo", orcamentoC.getAcrescimo());
		values.put("cod_exportacao", orcamentoC.getCodExportacao());
		values.put("origem_backup", orcamentoC.getOrigemBackup());
		values.put("hash_exportacao", orcamentoC.getHashExportacao());
		if(orcamentoC.getOrcamento() != null)
			values.put("orcamento", orcamentoC.getOrcamento());

		return values;
	}

	@Override
	public long insert(OrcamentoC orcamento) {
		ContentValues values = createContentValues(orcamento);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert(NOME_TABELA, "", values);
	}

	public long insert(VendaC orcamento) {
		ContentValues values = createContentValues(orcamento);
		return db.insert(NOME_TABELA, "", values);
	}

	@Override
	public long insertOrUpdate(OrcamentoC orcamento) {
		ContentValues values = createContentValues(orcamento);
		// With CONFLICT_REPLACE, a row breaking a unique or primary key constraint is deleted and
		// the new values inserted in its place; the returned value is the new row id, or -1 on
		// failure.
		return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int delete(int codPedido) {
		// Returns the number of rows removed; 0 when no row for this codRegistro has that
		// codpedido.
		return db.delete(NOME_TABELA, String.format("%s=? AND %s=?", "codpedido", "codregistro"),
				new String[]{String.valueOf(codPedido), codRegistro});
	}

	/**
	 * Removes every row still marked exportado = "N" for this codRegistro, whatever its
	 * "orcamento" value.
	 */
	public int deleteNaoExportados() {
		return db.delete(NOME_TABELA, String.format("%s=? AND %s=?", "exportado", "codregistro"),
				new String[]{"N", codRegistro});
	}
	
	public int deleteNaoExportado(int codPedido) {
		// Deletes only if the given record is still unexported, so an already exported record
		// survives and the result is 0.
		return db.delete(NOME_TABELA, String.format("%s=? and %s=? and %s=?", "exportado",
				"codpedido", "codregistro"),
				new String[]{"N",String.valueOf(codPedido),codRegistro});
	}

	public int deleteTudo() {
		// Removes every row of this codRegistro, exported or not.
		return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[]{codRegistro});
	}

	@Override
	public int update(OrcamentoC orcamento) {
		ContentValues values = createContentValues(orcamento);
		// The WHERE uses the object's own codRegistro, not the repository field, so it can change
		// rows of another registro. Returns the number of rows changed.
		return db.update(NOME_TABELA, values, String.format("%s=? AND %s=?", "codpedido",
				"codregistro"), new String[]{String.valueOf(orcamento.getCodPedido()), orcamento.getCodRegistro()});
	}

	public int update(VendaC orcamento) {
		ContentValues values = createContentValues(orcamento);
		return db.update(NOME_TABELA, values, String.format("%s=? AND %s=?", "codpedido",
				"codregistro"), new String[]{String.valueOf(orcamento.getCodPedido()), orcamento.getCodRegistro()});
	}

	/**
	 * The parameter shadows the field, so the filter uses the caller's code. Among unexported rows
	 * ordered by cod_exportacao ascending, the first gives the smallest code: rows with 7, 3 and
	 * 12 yield 3; no matching row yields 0.
	 */
	public long obterPrimeiroIdVenda(String codRegistro) {
		Cursor cursor = db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.format("%s=? AND %s=?",
				"exportado", "codregistro"), new String[]{"N", codRegistro}, null, null, String.format("%s ASC",
                "cod_exportacao"));
		long codExportacao = 0;
		if (cursor.moveToFirst())
			codExportacao = createObject(cursor).getCodExportacao();
		cursor.close();
		return codExportacao;
	}

	@Override
	public boolean isEmpty() {
		// Counts only rows of this codRegistro, so other registros' rows do not make it non-empty.
		return this.count() == 0;
	}

	@Override
	public long count() {
		// The code is inlined as a quoted SQL literal by DatabaseUtils.sqlEscapeString, which
		// doubles embedded quotes, rather than bound as an argument.
		SQLiteStatement sqLiteStatement = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s",
				NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(this.codRegistro)));
		long l = sqLiteStatement.simpleQueryForLong();
		sqLiteStatement.close();
		return l;
	}

	@Override
	public Cursor getCursor() {
		try {
			// Rows come back without ORDER BY, so SQLite decides their order. On SQLException the
			// message is logged and null is returned.
			return db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.format("%s=?", "codregistro"),
					new String[]{codRegistro}, null, null, null);
		} catch (SQLException e) {
			Log.d("excecao", e.getMessage());
			return null;
		}
	}

	@Override
	public Map<String, Integer> getIndices(Cursor cursor) {
		// getColumnIndex gives -1 for a column absent from the cursor, so a projection lacking one
		// of COLUNAS leaves -1 in the map.
		Map<String, Integer> indices = new HashMap<String, Integer>();
		for (String coluna : OrcamentoC.OrcamentosC.COLUNAS)
			indices.put(coluna, cursor.getColumnIndex(coluna));
		return indices;
	}

	@Override
	public OrcamentoC createObject(Cursor cursor) {
		// Reads the row the cursor is on and never moves it; callers must position it first.
		Map<String, Integer> indices = getIndices(cursor);
		OrcamentoC orcamento = new OrcamentoC();
		orcamento.setCodRegistro(cursor.getString(indices.get("codregistro")));
		orcamento.setCodPedido(cursor.getInt(indices.get("codpedido")));
		orcamento.setCodVendedor(cursor.getString(indices.get("codvendedor")));
		orcamento.setCodCliente(cursor.getString((indices.get("codcliente"))));
		orcamento.setTotalPedido(cursor.getDouble(indices.get("totalpedido")));
		orcamento.setCodPag(cursor.getString(indices.get("codpag")));
		orcamento.setObservacao(cursor.getString(indices.get("observacao")));
		orcamento.setUsuario(cursor.getString(indices.get("usuario")));
		orcamento.setTipoVenda(cursor.getString(indices.get("tipovenda")));
		orcamento.setFrete(cursor.getDouble(indices.get("frete")));
		orcamento.setCodPedidoRet(cursor.getString(indices.get("codpedidoret")));
		orcamento.setNumeroNF(cursor.getString(indices.get("numeronf")));
		orcamento.setDataEmissao(Data.stringSQLToDate(cursor.getString(indices.get("dataemissao"))));
		orcamento.setDataTransmit(Data.stringSQLToDate(cursor.getString(indices.get("datatransmit"))));
		orcamento.setExportado(cursor.getString(indices.get("exportado")));
		orcamento.setDescProdDef(cursor.getDouble(indices.get("descproddef")));
		orcamento.setVlrCredDev(cursor.getDouble(indices.get("vlrcreddev")));
		orcamento.setAcFinan(cursor.getDouble(indices.get("acfinan")));
		orcamento.setDebPrazoMedio(cursor.getDouble(indices.get("debprazomedio")));
		orcamento.setCustoBoleta(cursor.getDouble(indices.get("custoboleta")));
		// These *Vend columns are read as text although the similar non-Vend columns above are
		// read as doubles.
		orcamento.setDescProdDefVend(cursor.getString(indices.get("descproddefvend")));
		orcamento.setVlrCredDevVend(cursor.getString(indices.get("vlrcreddevvend")));
		orcamento.setAcFinanVend(cursor.getString(indices.get("acfinanvend")));
		orcamento.setDebPrazoMedioVend(cursor.getString(indices.get("debprazomediovend")));
		orcamento.setValBolVend(cursor.getString(indices.get("valbolvend")));
		orcamento.setCodFormaPagamento(cursor.getString(indices.get("codformapagamento")));
		orcamento.setAcrescimo(cursor.getDouble(indices.get("acrescimo")));
		orcamento.setCodExportacao(cursor.getLong(indices.get("cod_exportacao")));
		orcamento.setOrigemBackup(cursor.getInt(indices.get("origem_backup")));
		orcamento.setHashExportacao(cursor.getString(indices.get("hash_exportacao")));
		// Only a non-null "orcamento" is copied, so a NULL column leaves whatever default
		// OrcamentoC gives that field.
		if(cursor.getString(indices.get("orcamento")) != null){
			orcamento.setOrcamento(cursor.getString(indices.get("orcamento")));
		}

		return orcamento;
	}

	@Override
	public List<OrcamentoC> listar() {
		Cursor cursor = getCursor();
		List<OrcamentoC> orcamentosC = new ArrayList<OrcamentoC>();
		// moveToFirst is false on an empty result, giving an empty list.
		if (cursor.moveToFirst()) {
			do {
				orcamentosC.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return orcamentosC;
	}

	public OrcamentoC buscarPorCodigo(int codPedido) {
		Cursor cursor = db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.format("%s=? AND %s=?",
						"codpedido", "codregistro"), new String[]{String.valueOf(codPedido), codRegistro}, null, null,
				null);
		OrcamentoC orcamento = null;
		if (cursor.moveToFirst()) {
			orcamento = createObject(cursor);
		}
		cursor.close();
		return orcamento;
	}

	public List<OrcamentoC> listarNaoExportados() {
		// Requires both exportado and orcamento to equal "N"; a row whose orcamento is NULL fails
		// the SQL comparison and is not listed.
		Cursor cursor = db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.format("%s=? AND %s=? AND %s=?",
						"exportado", "codregistro", "orcamento"), new String[]{"N", codRegistro, "N"}, null,
				null, null);
		List<OrcamentoC> orcamentos = new ArrayList<OrcamentoC>();
		if (cursor.moveToFirst()) {
			do {
				orcamentos.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return orcamentos;
	}
	
	public List<OrcamentoC> listarNaoExportados(String codRegistro, String codCliente) {
		// Both codRegistro and codCliente come from the arguments; the parameter hides the field
		// of the same name.
		Cursor cursor = db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.format("%s=? AND %s=? AND %s=? AND %s=?",
						"exportado", "codregistro", "codcliente", "orcamento"), new String[]{"N", codRegistro,
				codCliente, "N"}, null,
				null, null);
		List<OrcamentoC> orcamentos = new ArrayList<OrcamentoC>();
		if (cursor.moveToFirst()) {
			do {
				orcamentos.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return orcamentos;
	}

	public List<OrcamentoC> listarPorCliente(String codCliente) {
		Cursor cursor = db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.format("%s=? AND %s=?",
						"codcliente", "codregistro"),
				new String[]{codCliente, codRegistro}, null, null, null);
		List<OrcamentoC> orcamentosC = new ArrayList<OrcamentoC>();
		if (cursor.moveToFirst()) {
			do {
				orcamentosC.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return orcamentosC;
	}

	public List<OrcamentoC> listarPorCliente(String codCliente,
											 int posicao, int tamanhoPagina) {
		// Newest first by the stored dataemissao text.
		Cursor cursor = db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.
						format("%s=? AND %s=?", "codcliente", "codregistro"), new String[]{
						codCliente, codRegistro}, null, null,
				"dataemissao DESC");
		List<OrcamentoC> orcamentosC = new ArrayList<OrcamentoC>();
		int cont = 0;
		if (cursor.moveToFirst()) {
			// A position past the end restarts at row 0 instead of returning an empty page: with
			// 25 rows and a page size of 10, posicao 20 yields rows 20 to 24, while posicao 30
			// yields rows 0 to 9.
			if (cursor.getCount() > posicao)
				cursor.moveToPosition(posicao);
			else
				cursor.moveToFirst();
			do {
				// The counter caps the page; tamanhoPagina 0 breaks on the first pass and returns
				// an empty list.
				if (cont < tamanhoPagina) {
					orcamentosC.add(createObject(cursor));
					cont++;
				} else {
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return orcamentosC;
	}

	public List<OrcamentoC> listarPorCliente(String codCliente, String dataInicio, String dataFim,
											 int posicao, int tamanhoPagina) {
		// BETWEEN is inclusive at both ends and compares stored text, so dataInicio and dataFim
		// must be in the same form Data.dateToStringSQL writes.
		Cursor cursor = db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.
				format("%s=? AND %s BETWEEN ? AND ? AND %s=?", "codcliente", "dataemissao",
						"codregistro"), new String[]{
				codCliente, dataInicio, dataFim, codRegistro}, null, null,
				"dataemissao DESC");
		List<OrcamentoC> orcamentosC = new ArrayList<OrcamentoC>();
		int cont = 0;
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > posicao)
				cursor.moveToPosition(posicao);
			else
				cursor.moveToFirst();
			do {
				if (cont < tamanhoPagina) {
					orcamentosC.add(createObject(cursor));
					cont++;
				} else {
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return orcamentosC;
	}

	/**
	 * Lista uma página de orçamentos a partir da posição informada
	 */
	public List<OrcamentoC> listarTodos(int posicao, int tamanhoPagina) {
		// Pages over getCursor, which has no ORDER BY, so page contents follow SQLite's row order.
		// Same out-of-range rule as listarPorCliente: a posicao at or beyond the row count
		// restarts at row 0.
		Cursor cursor = getCursor();
		List<OrcamentoC> orcamentosC = new ArrayList<OrcamentoC>();
		int cont = 0;
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > posicao)
				cursor.moveToPosition(posicao);
			else
				cursor.moveToFirst();
			do {
				if (cont < tamanhoPagina) {
					orcamentosC.add(createObject(cursor));
					cont++;
				} else {
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return orcamentosC;
	}

	public List<OrcamentoC> listarPedConfCs(String dataInicio, String dataFim, int posicao,
											int tamanhoPagina) {
		// Covers every client of this codRegistro within the inclusive emission date range, newest
		// first, paged like listarPorCliente.
		Cursor cursor = db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.
						format("%s BETWEEN ? AND ? AND %s=?", "dataemissao", "codregistro"),
				new String[]{dataInicio, dataFim, codRegistro}, null, null,
				"dataemissao DESC");
		List<OrcamentoC> orcamentosC = new ArrayList<OrcamentoC>();
		int cont = 0;
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > posicao)
				cursor.moveToPosition(posicao);
			else
				cursor.moveToFirst();
			do {
				if (cont < tamanhoPagina) {
					orcamentosC.add(createObject(cursor));
					cont++;
				} else {
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return orcamentosC;
	}
	
	public List<OrcamentoC> listarPedConfCsASC(String dataInicio, String dataFim) {
		// Returns every match, oldest first, with no paging.
		Cursor cursor = db.query(NOME_TABELA, OrcamentoC.OrcamentosC.COLUNAS, String.
						format("%s BETWEEN ? AND ? AND %s=?", "dataemissao", "codregistro"),
				new String[]{dataInicio, dataFim, codRegistro}, null, null,
				"dataemissao ASC");
		List<OrcamentoC> orcamentosC = new ArrayList<OrcamentoC>();
		if (cursor.moveToFirst()) {
			do {
				orcamentosC.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return orcamentosC;
	}

	@Override
	public void comecaTransacao() {
		// An open transaction is reused rather than nested, so a second begin is a no-op.
		if (!db.inTransaction())
			db.beginTransaction();
	}

	@Override
	public void terminaTransacao(boolean ok) {
		// Ends whichever transaction is open, including one started by an earlier comecaTransacao.
		// When ok is false, setTransactionSuccessful is skipped and endTransaction rolls the work
		// back; with no open transaction nothing happens.
		if (db.inTransaction()) {
			if (ok)
				db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	@Override
	public void fecharDB() {
		// Guarded so repeated calls, or a handle already closed, do nothing.
		if (db != null && db.isOpen())
			db.close();
	}

}
