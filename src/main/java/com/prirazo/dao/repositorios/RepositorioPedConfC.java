/*
 * Stores PedConfC objects as rows of the SQLite table TMPedConfC and reads them back. The
 * constructor takes the database from DatabaseHelper and a codRegistro that scopes counting, bulk
 * deletion and almost every query. createContentValues and createObject are mirror images: each
 * maps the same column names, turning dates into text with Data and parsing them back. The list
 * methods run a query, convert each row with createObject and close the cursor; the paged ones
 * skip offset rows and then take at most limite rows in memory. comecaTransacao and
 * terminaTransacao are meant to be called as a pair around a batch of writes.
 */
package com.prirazo.dao.repositorios;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.PedConfC;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every String.format here only substitutes %s with fixed text, so the default locale cannot
 * change the output; the annotation silences the lint warning about it.
 */
@SuppressLint("DefaultLocale")
public class RepositorioPedConfC implements IRepositorio<PedConfC> {

	private static final String NOME_TABELA = "TMPedConfC";

	private SQLiteDatabase db;
	
	/**
	 * Filters count, deleteTudo, getCursor and the query methods other than
	 * getUltimaDataAtualizacao; insert, update and delete take codregistro from the object
	 * instead.
	 */
	private String codRegistro;
	
	/**
	 * Expands to "dt_venda DESC, dt_emissaonf DESC, nomecliente ASC": newest sale first, then
	 * newest emission, then client name A to Z. Dates are ordered as the text written by
	 * Data.dateToStringSQL.
	 */
	private final String orderBy = String.format("%s DESC, %s DESC, %s ASC", "dt_venda", "dt_emissaonf", "nomecliente");
	
	private final String orderByAsc = String.format("%s ASC", "dt_venda");

	public RepositorioPedConfC(Context ctx, String codRegistro) {
	    db = DatabaseHelper.getInstance(ctx).getDb();
	    this.codRegistro = codRegistro;
	  }

	@Override
	public ContentValues createContentValues(PedConfC conf) {
		ContentValues values = new ContentValues();
		values.put("codregistro", conf.getCodRegistro());
		values.put("codempresa", conf.getCodEmpresa());
		values.put("codvenda", conf.getCodVenda());
		values.put("origem", conf.getOrigem());
		values.put("codvendadisp", conf.getCodVendaDisp());
		values.put("dt_venda", Data.dateToStringSQL(conf.getDtVenda()));
		values.put("dt_emissaonf", Data.dateToStringSQL(conf.getDtEmissaoNF()));
		values.put("codvendedor", conf.getCodVendedor());
		values.put("numeronf", conf.getNumeroNF());
		values.put("serie", conf.getSerie());
		values.put("transportadora", conf.getTransportadora());
		values.put("ordemproduc", conf.getOrdemProduc());
		values.put("obsentrega", conf.getObsEntrega());
		values.put("dt_saida", Data.dateToStringSQL(conf.getDtSaida()));
		values.put("carga", conf.getCarga());
		values.put("status", conf.getStatus());
		values.put("nomecliente", conf.getNomeCliente());
		values.put("codcliente", conf.getCodCliente());
		values.put("nomevendedor", conf.getNomeVendedor());
		values.put("autorizado", conf.getAutorizado());
		values.put("dt_autoriza", Data.dateToStringSQL(conf.getDtAutoriza()));
		values.put("autorizadopor", conf.getAutorizadoPor());
		values.put("obsautoriza", conf.getObsAutoriza());
		values.put("ultima_data_atualizacao", conf.getUltimaDataAtualizacao());
		values.put("cod_vendedor_interno", conf.getCodVendedorInterno());
		return values;
	}

	@Override
	public long insert(PedConfC pedconfC) {
		ContentValues values = createContentValues(pedconfC);
		// The empty nullColumnHack is passed through as is; the result is the new row id, or -1 if
		// the insert fails.
		return db.insert(NOME_TABELA, "", values);

	}
	
	@Override
	public long insertOrUpdate(PedConfC pedconfC) {
		ContentValues values = createContentValues(pedconfC);
		// If the row clashes with a uniqueness constraint of the table, SQLite deletes the old row
		// and inserts this one, so the call doubles as an upsert.
		return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);

	}

	/**
	 * Removes only the rows of this repository's codRegistro and returns how many were deleted.
	 */
	public int deleteTudo() {
		return db.delete(NOME_TABELA, 
				String.format("%s=?", "codregistro"), 
				new String[]{ codRegistro });
	}

	/**
	 * Matches on the five columns codregistro, codempresa, codvenda, origem and codvendadisp, all
	 * taken from the given object.
	 */
	public int delete(PedConfC pedConfC) {
		return db.delete(NOME_TABELA, 
				String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=?",
						"codregistro",
						"codempresa",
						"codvenda",
						"origem",
						"codvendadisp"),
				new String[]{ pedConfC.getCodRegistro(),
								pedConfC.getCodEmpresa(),
								pedConfC.getCodVenda(),
								pedConfC.getOrigem(),
								pedConfC.getCodVendaDisp()});
	}
	
	@Override
	public int update(PedConfC pedConfC) {
		ContentValues values = createContentValues(pedConfC);
		return db.update(NOME_TABELA, 
				values, 
				String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=?",
						"codregistro",
						"codempresa",
						"codvenda",
						"origem",
						"codvendadisp"),
				new String[]{ pedConfC.getCodRegistro(),
								pedConfC.getCodEmpresa(),
								pedConfC.getCodVenda(),
								pedConfC.getOrigem(),
								pedConfC.getCodVendaDisp()});
	}
	
	@Override
	public boolean isEmpty() {
		return count() == 0;
	}

	@Override
	public long count() {
	  // The value is inlined rather than bound, so sqlEscapeString quotes it and doubles inner
	  // quotes: O'X becomes 'O''X'.
	  String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=%s",
			  NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro));
	  SQLiteStatement statement = db.compileStatement(sql);
	  long count = statement.simpleQueryForLong();
	  statement.close();
	  return count;
	}
	
	@Override
	public Cursor getCursor() {
		try {
		    return db.query(NOME_TABELA, 
		    		PedConfC.PedConfCs.COLUNAS, 
		    		String.format("%s=?", "codregistro"), 
		    		new String[] { codRegistro }, 
		    		null, 
		    		null, 
		    		orderBy);
		}
		catch (SQLException e) {
		    return null;
		}
	}

	@Override
	public Map<String, Integer> getIndices(Cursor cursor) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		for (String c : PedConfC.PedConfCs.COLUNAS)
			map.put(c, cursor.getColumnIndex(c));
		
		return map;

	}

	@Override
	public PedConfC createObject(Cursor cursor) {
		Map<String, Integer> map = getIndices(cursor);
		
		PedConfC conf = new PedConfC();
		
		conf.setCodRegistro(cursor.getString(map.get("codregistro")));
		conf.setCodEmpresa(cursor.getString(map.get("codempresa")));
		conf.setCodVenda(cursor.getString(map.get("codvenda")));
		conf.setOrigem(cursor.getString(map.get("origem")));
		conf.setCodVendaDisp(cursor.getString(map.get("codvendadisp")));
		// Date columns go back through Data.stringSQLToDate, the reverse of createContentValues.
		conf.setDtVenda(Data.stringSQLToDate(cursor.getString(map.get("dt_venda"))));
		conf.setDtEmissaoNF(Data.stringSQLToDate(cursor.getString(map.get("dt_emissaonf"))));
		conf.setCodVendedor(cursor.getString(map.get("codvendedor")));
		conf.setNumeroNF(cursor.getString(map.get("numeronf")));
		conf.setSerie(cursor.getString(map.get("serie")));
		conf.setTransportadora(cursor.getString(map.get("transportadora")));
		conf.setOrdemProduc(cursor.getString(map.get("ordemproduc")));
		conf.setObsEntrega(cursor.getString(map.get("obsentrega")));
		conf.setDtSaida(Data.stringSQLToDate(cursor.getString(map.get("dt_saida"))));
		conf.setCarga(cursor.getString(map.get("carga")));
		conf.setStatus(cursor.getString(map.get("status")));
		conf.setNomeCliente(cursor.getString(map.get("nomecliente")));
		conf.setCodCliente(cursor.getString(map.get("codcliente")));
		conf.setNomeVendedor(cursor.getString(map.get("nomevendedor")));
		conf.setAutorizado(cursor.getString(map.get("autorizado")));
		conf.setDtAutoriza(Data.stringSQLToDate(cursor.getString(map.get("dt_autoriza"))));
		conf.setAutorizadoPor(cursor.getString(map.get("autorizadopor")));
		conf.setObsAutoriza(cursor.getString(map.get("obsautoriza")));
		conf.setUltimaDataAtualizacao(cursor.getString(map.get("ultima_data_atualizacao")));
		conf.setCodVendedorInterno(cursor.getString(map.get("cod_vendedor_interno")));
		
		return conf;
	}

	/**
	 * Returns the first match for codvenda within codRegistro, in orderBy order, or null if none;
	 * further rows with the same codvenda are ignored.
	 */
	public PedConfC buscarPorCodigo(String codPedConfC) {
		Cursor cursor = db.query(NOME_TABELA, 
				PedConfC.PedConfCs.COLUNAS, 
				String.format("%s=? AND %s=?", "codvenda", "codregistro"), 
				new String[]  { codPedConfC, codRegistro }, 
				null,
				null, 
				orderBy);
		PedConfC ped = null;
		if (cursor.moveToFirst()) {
			ped = createObject(cursor);
		}
		cursor.close();
		return ped;
	}


	/**
	 * Paging example: 7 rows, offset 5, limite 10 gives rows 5 and 6. If offset is not below the
	 * row count, reading starts at row 0 instead, so 3 rows with offset 5 and limite 2 gives rows
	 * 0 and 1. A limite of 0 or less gives an empty list.
	 */
	public List<PedConfC> listarPorCliente(String codCliente, int offset, int limite) {
		Cursor cursor = db.query(NOME_TABELA, 
				PedConfC.PedConfCs.COLUNAS, 
				String.format("%s=? AND %s=?", "codcliente", "codregistro"), 
				new String[]  { codCliente, codRegistro }, 
				null,
				null, 
				orderBy);
		List<PedConfC> listaNomes = new ArrayList<PedConfC>();
        int i = 0;
		// moveToFirst fails on an empty result, which skips the loop and returns an empty list.
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > offset) {
				cursor.moveToPosition(offset);
			} else {
				cursor.moveToFirst();
			}
			
			do {
				// The limit is checked before each add, so at most limite objects are created.
				if (i >= limite) {
					break;
				} else {
					listaNomes.add(createObject(cursor));
					i++;
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		return listaNomes;
		
	}
	
	/**
	 * BETWEEN includes both bounds and compares text, so dtInicial and dtFinal must be written in
	 * the same format that createContentValues stores in dt_venda.
	 */
	public List<PedConfC> listarPorCliente(String codCliente, String dtInicial, String dtFinal, int offset, int limite) {
		Cursor cursor = db.query(NOME_TABELA, 
				PedConfC.PedConfCs.COLUNAS, 
				String.format("%s=? AND %s BETWEEN ? AND ? AND %s=?", 
						"codcliente", 
						"dt_venda", 
						"codregistro"), 
				new String[]  { 
						codCliente, 
						dtInicial,
						dtFinal,
						codRegistro}, 
				null,
				null, 
				orderBy);
		
		List<PedConfC> listaNomes = new ArrayList<PedConfC>();
        int i = 0;
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > offset) {
				cursor.moveToPosition(offset);
			} else {
				cursor.moveToFirst();
			}
			
			do {
				if (i >= limite) {
					break;
				} else {
					listaNomes.add(createObject(cursor));
					i++;
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		return listaNomes;
		
	}
	
	/**
	 * Same date range and paging as above, but across every client of codRegistro.
	 */
	public List<PedConfC> listarPedConfCs(String dtInicial, String dtFinal, int offset, int limite) {
		Cursor cursor = db.query(NOME_TABELA, 
				PedConfC.PedConfCs.COLUNAS, 
				String.format("%s BETWEEN ? AND ? AND %s=?", 
						"dt_venda",
						"codregistro"), 
				new String[]  { dtInicial, dtFinal, codRegistro }, 
				null,
				null, 
				orderBy);
		
		List<PedConfC> listaNomes = new ArrayList<PedConfC>();
        int i = 0;
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > offset) {
				cursor.moveToPosition(offset);
			} else {
				cursor.moveToFirst();
			}
			
			do {
				if (i >= limite) {
					break;
				} else {
					listaNomes.add(createObject(cursor));
					i++;
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		return listaNomes;
		
	}

	/**
	 * Sorted by dt_venda oldest first, with no tie-break and no paging: every matching row is
	 * returned.
	 */
	public List<PedConfC> listarPedConfCsASC(String dtInicial, String dtFinal) {
		Cursor cursor = db.query(NOME_TABELA, 
				PedConfC.PedConfCs.COLUNAS, 
				String.format("%s BETWEEN ? AND ? AND %s=?", 
						"dt_venda",
						"codregistro"), 
				new String[]  { dtInicial, dtFinal, codRegistro }, 
				null,
				null, 
				orderByAsc);
		
		List<PedConfC> listaNomes = new ArrayList<PedConfC>();

		if (cursor.moveToFirst()) {
			
			do {
					listaNomes.add(createObject(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return listaNomes;
		
	}

	/**
	 * Returns every row of codVenda within codRegistro, which can be several when codempresa,
	 * origem or codvendadisp differ.
	 */
	public List<PedConfC> listarPorCodigoVenda(String codVenda) {
		Cursor cursor = db.query(NOME_TABELA, 
				PedConfC.PedConfCs.COLUNAS, 
				String.format("%s=? AND %s=?", "codvenda", "codregistro"), 
				new String[]  { codVenda, codRegistro }, 
				null,
				null, 
				orderBy);
		List<PedConfC> listaNomes = new ArrayList<PedConfC>();

		if (cursor.moveToFirst()) {
			do {
				listaNomes.add(createObject(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return listaNomes;
		
	}


	public List<PedConfC> listarPorCodVendaAndCodCliente(String codVenda, String codCliente) {
		Cursor cursor = db.query(NOME_TABELA, 
				PedConfC.PedConfCs.COLUNAS, 
				String.format("%s=? AND %s=? AND %s=?", "codvenda", "codcliente", "codregistro"), 
				new String[]  { codVenda, codCliente, codRegistro }, 
				null,
				null, 
				orderBy);
		List<PedConfC> listaNomes = new ArrayList<PedConfC>();
		if (cursor.moveToFirst()) {
			do {
				listaNomes.add(createObject(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return listaNomes;
		
	}

	@Override
	public List<PedConfC> listar() {
		Cursor cursor = this.getCursor();
		List<PedConfC> pedido = new ArrayList<PedConfC>();
		
		if (cursor.moveToFirst()) {
			do {
				pedido.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return pedido;
	}

	/**
	 * Same offset and limite handling as listarPorCliente, applied to all rows of codRegistro.
	 */
	public List<PedConfC> listarTodos(int offset, int limite) {
		Cursor cursor = this.getCursor();
		List<PedConfC> pedido = new ArrayList<PedConfC>();
		
        int i = 0;
		
		if (cursor.moveToFirst()) {
			
			if (cursor.getCount() > offset) {
				cursor.moveToPosition(offset);
			} else {
				cursor.moveToFirst();
			}
			
			do {
				if (i >= limite) {
					break;
				} else {
					pedido.add(createObject(cursor));
					i++;
				}
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return pedido;
	}

	/**
	 * Not filtered by codRegistro: takes the largest ultima_data_atualizacao in the whole table by
	 * text order. Returns null when the table is empty or that value is NULL.
	 */
	public String getUltimaDataAtualizacao() {
		Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1", 
				"ultima_data_atualizacao",
				NOME_TABELA,
				"ultima_data_atualizacao"), null);

		// The cursor has only one column, so the other entries of the map are -1 and go unused.
		Map<String, Integer> map = getIndices(cursor);
		
		String data = null;
		
		if (cursor.moveToFirst()) {
			data = cursor.getString(map.get("ultima_data_atualizacao"));
		}
		
		cursor.close();
		
		return data;
	}
	
	@Override
	public void comecaTransacao() {
		if (!db.inTransaction())
			db.beginTransaction();
	}

	@Override
	public void terminaTransacao(boolean sucesso) {
		// Commits only when sucesso is true; ending without setTransactionSuccessful rolls the
		// writes back. It also ends a transaction begun by another caller on the same connection.
		if (db.inTransaction()) {
			if (sucesso)
				db.setTransactionSuccessful();
			db.endTransaction();
		}

	}
	
	@Override
	public void fecharDB() {
		if (db != null && db.isOpen())
			db.close();
	}

}
