/*
 * Stores and reads sale types in the TMTpVenda SQLite table for the register code fixed at
 * construction. Writes turn a TipoVenda into ContentValues, and createObject rebuilds one from a
 * cursor using column positions from TipoVendas.COLUNAS. update, delete and buscarPorTipo locate
 * rows by register and tipovenda. listar returns all of the register's rows, sorted by name. Batch
 * writes go between comecaTransacao and terminaTransacao.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.TipoVenda;
import com.prirazo.classes.TipoVenda.TipoVendas;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioTipoVenda implements IRepositorio<TipoVenda> {

	private static final String NOME_TABELA = "TMTpVenda";
	private SQLiteDatabase db;
	private String codRegistro;
	
	public RepositorioTipoVenda(Context context, String codRegistro) {
		
		db = DatabaseHelper.getInstance(context).getDb();
		this.codRegistro = codRegistro;
	}

	@Override
	public ContentValues createContentValues(TipoVenda t) {

		ContentValues cv = new ContentValues();
		
		cv.put("codregistro", t.getCodRegistro());
		cv.put("dc_deb_cred", t.getDcDebitoCredito());
		cv.put("dc_calc_integ", t.getDcCalculoIntegral());
		cv.put("nome", t.getNome());
		cv.put("tipovenda", t.getTipoVenda());
		cv.put("ultima_data_atualizacao", t.getUltimaDataAtualizacao());
		
		return cv;
	}

	@Override
	public long insert(TipoVenda t) {
		
		ContentValues cv = createContentValues(t);
		
		return db.insert(NOME_TABELA, "", cv);
	}

	@Override
	public long insertOrUpdate(TipoVenda t) {
		
		ContentValues cv = createContentValues(t);
		
		// CONFLICT_REPLACE replaces a stored row that conflicts on a constraint instead of
		// failing; the result is the row id, or -1 on error.
		return db.insertWithOnConflict(NOME_TABELA, "", cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public int deleteTudo() {
		// Removes every sale type of this register.
		return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[] { codRegistro });
	}
	
	public int delete(String cod) {
		// The register comes from the field, so only this register's row with that tipovenda is
		// removed.
		return db.delete(NOME_TABELA, String.format("%s=? AND %s=?", "codregistro", "tipovenda"), new String[] { codRegistro, cod });
	}

	@Override
	public int update(TipoVenda t) {

		ContentValues cv = createContentValues(t);
		
		// The WHERE uses the field's register but the SET writes t.getCodRegistro(), so an object
		// carrying another register moves the row into that register.
		return db.update(NOME_TABELA, cv, String.format("%s=? AND %s=?", "codregistro", "tipovenda"), new String[] { codRegistro, t.getTipoVenda() });
	}

	@Override
	public boolean isEmpty() {
		
		return count() == 0;
	}

	@Override
	public long count() {
		// The register code is quoted by sqlEscapeString and placed in the statement text instead
		// of being bound.
		SQLiteStatement s = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro)));
		
		long count = s.simpleQueryForLong();
		
		s.close();
		
		return count;
	}

	@Override
	public Cursor getCursor() {
		
		try {
			
			// Rows are sorted by name ascending; a failed query returns null instead of throwing.
			return db.query(NOME_TABELA, TipoVendas.COLUNAS, String.format("%s=?", "codregistro"),
					new String[] { codRegistro }, null, null, "nome ASC");
		} 
		catch (SQLException e) {
			
			return null;
		}
	}

	@Override
	public Map<String, Integer> getIndices(Cursor cursor) {
		
		Map<String, Integer> indices = new HashMap<>();
		
		for (String coluna : TipoVendas.COLUNAS) {
			indices.put(coluna, cursor.getColumnIndex(coluna));
		}
		
		return indices;
	}
	
	@Override
	public TipoVenda createObject(Cursor cursor) {

		Map<String, Integer> indices = getIndices(cursor);
		
		TipoVenda t = new TipoVenda();
		
		t.setCodRegistro(cursor.getString(indices.get("codregistro")));
		t.setDcDebitoCredito(cursor.getString(indices.get("dc_deb_cred")));
		t.setDcCalculoIntegral(cursor.getString(indices.get("dc_calc_integ")));
		t.setNome(cursor.getString(indices.get("nome")));
		t.setTipoVenda(cursor.getString(indices.get("tipovenda")));
		t.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));
		
		return t;
	}

	@Override
	public List<TipoVenda> listar() {
		
		Cursor cursor = getCursor();
		List<TipoVenda> tipoVendas = new ArrayList<>();
		
		if (cursor.moveToFirst()) {
			do {
				tipoVendas.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return tipoVendas;
	}

	public TipoVenda buscarPorTipo(String tipoVenda) {
		
		// Returns the first match or null; with no ORDER BY, SQLite decides which row comes first
		// when duplicates exist.
		Cursor cursor = db.query(NOME_TABELA, TipoVendas.COLUNAS, String.format("%s=? AND %s=?", "codregistro", "tipovenda"),
				new String[] { codRegistro, tipoVenda }, null, null, null);
		
		TipoVenda t = null;
		
		if (cursor.moveToFirst()) {
			t = createObject(cursor);
		}
		
		cursor.close();
		
		return t;
	}

	public String getUltimaDataAtualizacao() {
		
		// Scans every register, not just this one, and returns the text-wise greatest value, or
		// null if the table is empty.
		Cursor cursor = db.rawQuery(String.format("SELECT ultima_data_atualizacao FROM %s ORDER BY ultima_data_atualizacao DESC LIMIT 1", NOME_TABELA), null);

		String data = null;
		
		// Only one column is selected, so every other column maps to -1 and is never read.
		Map<String, Integer> indices = getIndices(cursor);
		
		if (cursor.moveToFirst()) {
			data = cursor.getString(indices.get("ultima_data_atualizacao"));
		}
		
		cursor.close();
		
		return data;
	}
	
	@Override
	public void comecaTransacao() {
		
		// Begins a transaction only if none is open, so a repeated call joins the running
		// transaction.
		if (!db.inTransaction()) {
			db.beginTransaction();
		}
	}

	@Override
	public void terminaTransacao(boolean setSuccessful) {
		
		if (db.inTransaction()) {
			
			if (setSuccessful) {
				// Without this call, endTransaction rolls back the writes made since
				// comecaTransacao.
				db.setTransactionSuccessful();
			}
			
			db.endTransaction();
		}
	}

	@Override
	public void fecharDB() {
		
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
