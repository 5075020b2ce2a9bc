/*
 * Stores and reads manufacturer rows in the TMFabricante table, scoped to the codregistro passed
 * to the constructor. Deletes, counts and the cursor filter by that stored code, while inserts and
 * updates take the code from each Fabricante, so an entity belonging to another registry can still
 * be written. createContentValues and createObject mirror the same four columns, and listar walks
 * getCursor through createObject.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Fabricante;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioFabricante implements IRepositorio<Fabricante> {

	private SQLiteDatabase db;
	/**
	 * Registry code that limits delete, deleteTudo, count and getCursor to a single registry's
	 * rows.
	 */
	private String codRegistro;
	private static final String NOME_TABELA = "TMFabricante";
	
	public RepositorioFabricante(Context context, String codRegistro) {
		db = DatabaseHelper.getInstance(context).getDb();
		this.codRegistro = codRegistro;
	}

	@Override
	public ContentValues createContentValues(Fabricante f) {
		ContentValues values = new ContentValues();
		values.put("codregistro", f.getCodRegistro());
		values.put("codfabricante", f.getCodFabricante());
		values.put("nome", f.getNome());
		values.put("ultima_data_atualizacao", f.getUltimaDataAtualizacao());
		
		return values;
	}

	@Override
	public long insert(Fabricante f) {
		ContentValues values = createContentValues(f);
		return db.insert(NOME_TABELA, "", values);
	}
	
	@Override
	public long insertOrUpdate(Fabricante f) {
		ContentValues values = createContentValues(f);
		return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Removes the manufacturer with this code within the repository's registry and returns the
	 * number of rows deleted.
	 */
	public int delete(String codFabricante) {
		String whereCondition = String.format("%s=? AND %s=?", "codfabricante", "codregistro");
		return db.delete(NOME_TABELA, whereCondition, new String[] { codFabricante, this.codRegistro });
	}
	
	public int deleteTudo() {
		return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[] { this.codRegistro });
	}
	
	/**
	 * Matches on codfabricante plus the entity's own codregistro, not the repository's field.
	 */
	@Override
	public int update(Fabricante f) {
		ContentValues values = createContentValues(f);
		String whereCondition = String.format("%s=? AND %s=?", "codfabricante", "codregistro");
		return db.update(NOME_TABELA, values, whereCondition, new String[] {String.valueOf(f.getCodFabricante()), f.getCodRegistro()});
	}
	
	@Override
	public boolean isEmpty() {
		return this.count() == 0;
	}
	
	/**
	 * Counts only this registry's rows; the code is inlined as a quoted SQL literal through
	 * sqlEscapeString rather than bound as a parameter.
	 */
	@Override
	public long count() {
		SQLiteStatement statement = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(this.codRegistro)));
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}
	
	/**
	 * Returns this registry's rows ordered by nome, or null when the query throws SQLException.
	 */
	@Override
	public Cursor getCursor() {
		try {
			return db.query(NOME_TABELA, Fabricante.Fabricantes.COLUNAS, String.format("%s=?", "codregistro"), new String[] { this.codRegistro }, null, null, "nome ASC");
		} catch (SQLException e) {
			return null;
		}
	}
	
	@Override
	public Map<String, Integer> getIndices(Cursor cursor) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		for (String coluna : Fabricante.Fabricantes.COLUNAS) {
			map.put(coluna, cursor.getColumnIndex(coluna));
		}
		
		return map;
	}
	
	@Override
	public Fabricante createObject(Cursor cursor) {
		Map<String, Integer> indices = getIndices(cursor);
		
		Fabricante f = new Fabricante();
		f.setCodRegistro(cursor.getString(indices.get("codregistro")));
		f.setCodFabricante(cursor.getString(indices.get("codfabricante")));
		f.setNome(cursor.getString(indices.get("nome")));
		f.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));
		
		return f;
	}
	
	/**
	 * Returns this registry's manufacturers sorted by nome, or an empty list when there are none,
	 * and closes the cursor.
	 */
	@Override
	public List<Fabricante> listar() {
		Cursor cursor = getCursor();
		
		List<Fabricante> fabricantes = new ArrayList<Fabricante>();
		if (cursor.moveToFirst()) {
			do {
				fabricantes.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return fabricantes;
	}
	
	/**
	 * Returns the value that sorts first under a descending sort across the whole table, not just
	 * this registry, or null when the table is empty. The cursor holds only that one column, so
	 * getIndices maps it and gives -1 for the others.
	 */
	public String getUltimaDataAtualizacao(){
		Cursor cursor = db.rawQuery(String.format("SELECT ultima_data_atualizacao FROM %s ORDER BY ultima_data_atualizacao DESC LIMIT 1", 
				NOME_TABELA), null);
		Map<String, Integer> indices = getIndices(cursor);
		String ultimaData = null;
		
		if(cursor.moveToFirst()){
			ultimaData = cursor.getString(indices.get("ultima_data_atualizacao"));
		}
		
		cursor.close();
		
		return ultimaData;
	}

	/**
	 * Starts a transaction only if the calling thread has none open.
	 */
	@Override
	public void comecaTransacao() {
		if (!this.db.inTransaction()) {
			this.db.beginTransaction();
		}
	}

	/**
	 * Commits if bln is true and rolls back otherwise; does nothing when no transaction is open.
	 */
	@Override
	public void terminaTransacao(boolean bln) {
		if (this.db.inTransaction()) {
			if (bln) {
				this.db.setTransactionSuccessful();
			}
			
			this.db.endTransaction();
		}
	}
	
	/**
	 * Closes the handle only if it is still open.
	 */
	@Override
	public void fecharDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
