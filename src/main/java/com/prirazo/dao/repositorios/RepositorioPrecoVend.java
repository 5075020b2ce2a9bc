/*
 * Stores and reads rows of the TMPrecoVend table, which pair a seller code with price codes inside
 * a register, on the database handle from DatabaseHelper. The constructor keeps the register code
 * and reads the seller code from RepositorioConfigs; getCursor, listar and buscar filter on both,
 * while deleteTudo() and count filter on the register alone. createContentValues and createObject
 * convert between PrecoVend and a row, and buscar returns the row flagged as principal. Writes can
 * be grouped with comecaTransacao and terminaTransacao.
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

import com.prirazo.classes.PrecoVend;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioPrecoVend implements IRepositorio<PrecoVend>
{

	private static final String NOME_TABELA = "TMPrecoVend";

	private SQLiteDatabase db;
	private String codRegistro;
	/**
	 * Read once from the stored configs when the repository is built, so a later config change is
	 * not seen by this instance.
	 */
	private String codVendedor;

	public RepositorioPrecoVend(Context context, String codRegistro)
	{
		db = DatabaseHelper.getInstance(context).getDb();
		this.codRegistro = codRegistro;
		this.codVendedor = new RepositorioConfigs(context).buscaConfigs().getCodVendedor();
	}

	@Override
	public ContentValues createContentValues(PrecoVend object)
	{

		ContentValues cv = new ContentValues();
		cv.put("codregistro", object.getCodRegistro());
		cv.put("codvendedor", object.getCodVendedor());
		cv.put("codpreco", object.getCodPreco());
		cv.put("principal", object.getPrincipal());
		cv.put("ultima_data_atualizacao", object.getUltimaDataAtualizacao());
		return cv;
	}

	@Override
	public long insert(PrecoVend object)
	{
		ContentValues cv = createContentValues(object);
		return db.insert(NOME_TABELA, "", cv);
	}

	@Override
	public long insertOrUpdate(PrecoVend object)
	{
		ContentValues contentValues = createContentValues(object);
		// A key clash replaces the existing row instead of failing.
		return db.insertWithOnConflict(NOME_TABELA, "", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int deleteTudo()
	{
		String where = format("%s=?", "codregistro");
		String[] whereArgs = {codRegistro};
		return db.delete(NOME_TABELA, where, whereArgs);
	}

	/**
	 * Uses the arguments, not the fields, and removes one seller's rows inside one register.
	 */
	public int deleteTudo(String codRegistro, String codVendedor)
	{
		String where = format("%s=? AND %s=?", "codregistro", "codvendedor");
		String[] whereArgs = {codRegistro, codVendedor};
		return db.delete(NOME_TABELA, where, whereArgs);
	}

	public int delete(PrecoVend object)
	{
		// Register, seller and price codes together identify the row.
		String where = format("%s=? AND %s=? AND %s=?", "codregistro", "codvendedor", "codpreco");
		String[] whereArgs = {object.getCodRegistro(), object.getCodVendedor(), object.getCodPreco()};
		return db.delete(NOME_TABELA, where, whereArgs);
	}

	@Override
	public int update(PrecoVend object)
	{
		ContentValues contentValues = createContentValues(object);
		String where = format("%s=? AND %s=? AND %s=?", "codregistro", "codvendedor", "codpreco");
		String[] whereArgs = {object.getCodRegistro(), object.getCodVendedor(), object.getCodPreco()};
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
		// Counts rows of every seller in the register, so isEmpty can be false while listar
		// returns nothing for this seller.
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
			// Both the register and the configured seller must match.
			String selection = format("%s=? AND %s=?", "codregistro", "codvendedor");
			return db.query(NOME_TABELA, PrecoVend.PrecoVends.COLUNAS, selection, new String[]{codRegistro, codVendedor}, null, null, null);
		} catch (SQLException ignore) {
			// A failed query gives null instead of an exception; listar turns that into an empty
			// list.
			return null;
		}
	}

	@Override
	public Map<String, Integer> getIndices(Cursor cursor)
	{
		Map<String, Integer> indices = new HashMap<String, Integer>();
		for (String col : PrecoVend.PrecoVends.COLUNAS) {
			indices.put(col, cursor.getColumnIndex(col));
		}
		return indices;
	}

	@Override
	public PrecoVend createObject(Cursor cursor)
	{
		Map<String, Integer> indices = getIndices(cursor);

		PrecoVend object = new PrecoVend();
		object.setCodRegistro(cursor.getString(indices.get("codregistro")));
		object.setCodVendedor(cursor.getString(indices.get("codvendedor")));
		object.setCodPreco(cursor.getString(indices.get("codpreco")));
		object.setPrincipal(cursor.getString(indices.get("principal")));
		object.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));
		return object;
	}

	@Override
	public List<PrecoVend> listar()
	{
		Cursor cursor = getCursor();

		List<PrecoVend> objects = new ArrayList<PrecoVend>();
		// Needed because getCursor returns null when the query fails.
		if (cursor == null) {
			return objects;
		}
		if (cursor.moveToFirst()) {
			do {
				objects.add(createObject(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return objects;
	}

	public PrecoVend buscar()
	{
		Cursor cursor = null;
		try {
			// Rows with principal equal to "S" are candidates; if several qualify, only the first
			// one read is returned.
			cursor = db.query(NOME_TABELA, PrecoVend.PrecoVends.COLUNAS,
					format("%s=? AND %s=? AND %s=?", "codregistro", "codvendedor", "principal"),
					new String[]{codRegistro, codVendedor, "S"}, null, null, null);

			PrecoVend precoVend = null;
			// No flagged row leaves the result null.
			if (cursor.moveToFirst()) {
				precoVend = createObject(cursor);
			}
			return precoVend;
		} catch (SQLException e) {
			// Query errors are printed and fall through to return null, the same as no match;
			// finally closes the cursor on every path.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public String getUltimaDataAtualizacao()
	{
		// Takes the largest value over all registers and sellers, or null when the table is empty.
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
		// No nested transaction is begun; the next terminaTransacao ends the open one.
		if (db.inTransaction()) {
			return;
		}
		db.beginTransaction();
	}

	@Override
	public void terminaTransacao(boolean sucesso)
	{
		// Without the success flag, endTransaction rolls back the grouped writes; with no open
		// transaction the call does nothing.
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
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
