/*
 * Stores and reads price rows of the TMPrClien SQLite table, each identified by register, company,
 * barcode and client codes, on the database handle obtained from DatabaseHelper.
 * createContentValues turns a PrClien into a row and createObject turns a cursor row back into
 * one, using getIndices to locate columns by name. The register code given to the constructor
 * limits deleteTudo, count, isEmpty, getCursor and listar to that register, while delete, update
 * and the barcode and client lookups take their keys from the object or the arguments.
 * comecaTransacao and terminaTransacao let a caller group writes into one transaction.
 */
package com.prirazo.dao.repositorios;

import static java.lang.String.format;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.PrClien;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioPrClien implements IRepositorio<PrClien>
{
	private static final String NOME_TABELA = "TMPrClien";

	private SQLiteDatabase db;
	/**
	 * Fixed at construction; it is the only filter used by the whole-register operations.
	 */
	private String codRegistro;

	public RepositorioPrClien(Context context, String codRegistro)
	{
		db = DatabaseHelper.getInstance(context).getDb();
		this.codRegistro = codRegistro;
	}

	@Override
	public ContentValues createContentValues(PrClien object)
	{
		ContentValues cv = new ContentValues();
		cv.put("codregistro", object.getCodRegistro());
		cv.put("codempresa", object.getCodEmpresa());
		cv.put("codcliente", object.getCodCliente());
		cv.put("codbarra", object.getCodBarra());
		cv.put("preco", Double.valueOf(object.getPreco()));
		cv.put("ultima_data_atualizacao", object.getUltimaDataAtualizacao());
		return cv;
	}

	@Override
	public long insert(PrClien object)
	{
		ContentValues cv = createContentValues(object);
		// Returns the new row id, or -1 when SQLite rejects the row.
		return db.insert(NOME_TABELA, "", cv);
	}

	@Override
	public long insertOrUpdate(PrClien object)
	{
		ContentValues contentValues = createContentValues(object);
		// With CONFLICT_REPLACE, a row clashing on a unique or primary key is deleted and this one
		// inserted, so a repeated key overwrites instead of failing.
		return db.insertWithOnConflict(NOME_TABELA, "", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int deleteTudo()
	{
		// Removes only this register's rows and returns how many were deleted.
		String where = format("%s=?", "codregistro");
		String[] whereArgs = {codRegistro};
		return db.delete(NOME_TABELA, where, whereArgs);
	}

	public int delete(PrClien object)
	{
		// All four codes together pick the row; returns 0 when nothing matches.
		String where = format("%s=? AND %s=? AND %s=? AND %s=?", "codregistro", "codempresa", "codbarra", "codcliente");
		String[] whereArgs = {object.getCodRegistro(), object.getCodEmpresa(), object.getCodBarra(), object.getCodCliente()};
		return db.delete(NOME_TABELA, where, whereArgs);
	}

	@Override
	public int update(PrClien object)
	{
		ContentValues contentValues = createContentValues(object);
		// Every column is rewritten, but the match uses the object's own key codes, so the key
		// values stay the same.
		String where = format("%s=? AND %s=? AND %s=? AND %s=?", "codregistro", "codempresa", "codbarra", "codcliente");
		String[] whereArgs = {object.getCodRegistro(), object.getCodEmpresa(), object.getCodBarra(), object.getCodCliente()};
		return db.update(NOME_TABELA, contentValues, where, whereArgs);
	}

	@Override
	public boolean isEmpty()
	{
		return count() == 0;
	}

	@Override
	public long count()
	{
		// The register code is quoted into the SQL text rather than bound, e.g. O'X becomes
		// 'O''X'.
		String countQuery = format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro",
				DatabaseUtils.sqlEscapeString(codRegistro));
		SQLiteStatement statement = db.compileStatement(countQuery);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

	@Override
	public Cursor getCursor()
	{
		try {
			// The SQLException is passed on to the caller.
			return db.query(NOME_TABELA, PrClien.PrCliens.COLUNAS, format("%s=?", "codregistro"), new String[]{codRegistro}, null, null,
					null);
		} catch (SQLException ignore) {
			throw ignore;
		}
	}

	@Override
	public Map<String, Integer> getIndices(Cursor cursor)
	{
		Map<String, Integer> indices = new HashMap<String, Integer>();
		// Each listed column maps to its cursor position, or to -1 when the cursor does not
		// contain it.
		for (String col : PrClien.PrCliens.COLUNAS) {
			indices.put(col, cursor.getColumnIndex(col));
		}
		return indices;
	}

	@Override
	public PrClien createObject(Cursor cursor)
	{
		// Column positions are looked up again for each row that listar converts.
		Map<String, Integer> indices = getIndices(cursor);

		PrClien object = new PrClien();
		object.setCodRegistro(cursor.getString(indices.get("codregistro")));
		object.setCodEmpresa(cursor.getString(indices.get("codempresa")));
		object.setCodBarra(cursor.getString(indices.get("codbarra")));
		object.setCodCliente(cursor.getString(indices.get("codcliente")));
		object.setPreco(cursor.getDouble(indices.get("preco")));
		object.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));
		return object;
	}

	@Override
	public List<PrClien> listar()
	{
		Cursor cursor = getCursor();

		List<PrClien> objects = new ArrayList<PrClien>();
		// moveToFirst is false for an empty result, so no rows gives an empty list.
		if (cursor.moveToFirst()) {
			do {
				objects.add(createObject(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return objects;
	}

	public List<PrClien> listarPorCodBarra(String codBarra)
	{
		// Filters by barcode alone, so rows from every register and client are returned.
		Cursor cursor = db.query(NOME_TABELA, PrClien.PrCliens.COLUNAS, format("%s=?", "codbarra"), new String[]{codBarra}, null, null, null);

		List<PrClien> objects = new ArrayList<PrClien>();
		if (cursor.moveToFirst()) {
			do {
				objects.add(createObject(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return objects;
	}

	public PrClien buscarPorCodClienteCodBarra(String codCliente, String codBarra)
	{
		String where = String.format("%s=? AND %s=?", "codcliente", "codbarra");
		String[] whereArgs = {codCliente, codBarra};
		// Only the first matching row is read; with no match the method returns null.
		String limit = "1";
		Cursor cursor = db.query(NOME_TABELA, PrClien.PrCliens.COLUNAS, where, whereArgs, null, null, null, limit);

		PrClien object = null;
		if (cursor.moveToFirst()) {
			object = createObject(cursor);
		}

		cursor.close();
		return object;
	}

	public String getUltimaDataAtualizacao()
	{
		// Gives the largest stored value across the whole table, not only this register, or null
		// when the table is empty.
		String sql = format("SELECT ultima_data_atualizacao FROM %s ORDER BY ultima_data_atualizacao DESC LIMIT 1", NOME_TABELA);
		Cursor cursor = db.rawQuery(sql, null);
		Map<String, Integer> indices = getIndices(cursor);

		String ultimaDataAtualizacao = null;
		if (cursor.moveToFirst()) {
			ultimaDataAtualizacao = cursor.getString(indices.get("ultima_data_atualizacao"));
		}

		cursor.close();
		return ultimaDataAtualizacao;
	}

	@Override
	public void comecaTransacao()
	{
		// No nested transaction is begun; the next terminaTransacao ends the one already open.
		if (db.inTransaction()) {
			return;
		}
		db.beginTransaction();
	}

	@Override
	public void terminaTransacao(boolean sucesso)
	{
		// Without setTransactionSuccessful, endTransaction rolls back every write since the
		// transaction began; when none is open nothing happens.
		if (db.inTransaction()) {
			if (sucesso) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
	}

	@Override
	public void fecharDB()
	{
		// The check makes a repeated call do nothing.
		if (db != null && db.isOpen())
			db.close();
	}
}
