/*
 * Keeps links between a unit code and a barcode in the TMUniProd SQLite table for one register.
 * Writes map a UniProd to its three columns, and createObject rebuilds one from a cursor using
 * column positions from UniProds.COLUNAS. listar returns all of the register's links ordered by
 * unit code. listarPorCodBarra and listarPorCodUnidadeProduto each filter on one side of the link.
 * Batch writes are wrapped by comecaTransacao and terminaTransacao.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.UniProd;
import com.prirazo.classes.UniProd.UniProds;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioUniProd implements IRepositorio<UniProd> {

	private static final String NOME_TABELA = "TMUniProd";
	private SQLiteDatabase db;
	private String codRegistro;
	
	public RepositorioUniProd(Context context, String codRegistro) {
		
		this.db = DatabaseHelper.getInstance(context).getDb();
		this.codRegistro = codRegistro;
	}

	@Override
	public ContentValues createContentValues(UniProd t) {

		ContentValues cv = new ContentValues();
		
		cv.put("codregistro", t.getCodRegistro());
		cv.put("codunidade", t.getCodUnidade());
		cv.put("codbarra", t.getCodBarra());
		
		return cv;
	}

	@Override
	public long insert(UniProd t) {
		
		ContentValues cv = createContentValues(t);
		
		return db.insert(NOME_TABELA, "", cv);
	}

	@Override
	public long insertOrUpdate(UniProd t) {
		
		ContentValues cv = createContentValues(t);
		
		// CONFLICT_REPLACE replaces a conflicting stored row instead of failing; the result is the
		// row id, or -1 on error.
		return db.insertWithOnConflict(NOME_TABELA, "", cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public int deleteTudo() {
		// Removes every unit link of this register.
		return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[] { codRegistro });
	}

	@Override
	public int update(UniProd t) {

		ContentValues cv = createContentValues(t);
		
		// The row is located by the object's unit and barcode plus the field's register, so only
		// codregistro can actually change. String.valueOf turns a null code into the text "null".
		return db.update(NOME_TABELA, cv, String.format("%s=? AND %s=? AND %s=?", "codunidade", "codbarra", "codregistro"),
				new String[] { String.valueOf(t.getCodUnidade()), String.valueOf(t.getCodBarra()), codRegistro });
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
			
			// A failed query returns null instead of throwing.
			return db.query(NOME_TABELA, UniProds.COLUNAS, String.format("%s=?", "codregistro"), new String[] { codRegistro }, null, null, "codunidade ASC");
		} 
		catch (SQLException e) {
			return null;
		}
	}

	@Override
	public Map<String, Integer> getIndices(Cursor cursor) {
		
		Map<String, Integer> indices = new HashMap<>();
		
		for (String coluna : UniProds.COLUNAS) {
			indices.put(coluna, cursor.getColumnIndex(coluna));
		}
		
		return indices;
	}
	
	@Override
	public UniProd createObject(Cursor cursor) {

		// Column positions are looked up again for every row that is read.
		Map<String, Integer> indices = getIndices(cursor);
		
		UniProd t = new UniProd();
		
		t.setCodRegistro(cursor.getString(indices.get("codregistro")));
		t.setCodUnidade(cursor.getString(indices.get("codunidade")));
		t.setCodBarra(cursor.getString(indices.get("codbarra")));
		
		return t;
	}

	@Override
	public List<UniProd> listar() {
		
		Cursor cursor = getCursor();
		List<UniProd> unidades = new ArrayList<>();
		
		if (cursor.moveToFirst()) {
			do {
				unidades.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return unidades;
	}
	
	public List<UniProd> listarPorCodBarra(String cod) {
		List<UniProd> unidades = new ArrayList<>();
		// Every unit linked to the barcode in this register, in no set order, or an empty list.
		Cursor cursor = db.query(NOME_TABELA, UniProds.COLUNAS, String.format("%s=? AND %s=?", "codregistro", "codbarra"),
				new String[] { codRegistro, cod }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				unidades.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return unidades;
	}

	public List<UniProd> listarPorCodUnidadeProduto(String cod) {
		List<UniProd> unidades = new ArrayList<>();
		// Every barcode linked to the unit in this register, in no set order, or an empty list.
		Cursor cursor = db.query(NOME_TABELA, UniProds.COLUNAS, String.format("%s=? AND %s=?", "codregistro", "codunidade"),
				new String[] { codRegistro, cod }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				unidades.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return unidades;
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
		
		// After this, queries through this db field fail because the connection is closed.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
