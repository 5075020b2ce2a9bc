/*
 * Stores and reads family records in the TMFamilia SQLite table, scoping most reads and deletes to
 * the registry code given at construction. Every write first turns the object into ContentValues
 * through createContentValues. Reads come back through getCursor, getIndices and createObject,
 * which listar chains into a list sorted by name. count and isEmpty run a compiled COUNT over the
 * same registry scope. comecaTransacao and terminaTransacao bracket a batch of writes on the
 * handle the constructor takes from DatabaseHelper, and fecharDB closes that handle.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Familia;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioFamilia implements IRepositorio<Familia>{
    private static final String NOME_TABELA = "TMFamilia";

    private SQLiteDatabase db;
    /**
     * Registry code that scopes delete, deleteTudo, count and getCursor; insert and update instead
     * use the code carried by the object.
     */
    private String codRegistro;

    public RepositorioFamilia(Context context, String codRegistro) {
        this.db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    @Override
    public ContentValues createContentValues(Familia familia) {
        ContentValues values = new ContentValues();
        values.put("codregistro", familia.getCodRegistro());
        values.put("codfamilia", familia.getCodFamilia());
        values.put("nome", familia.getNome());
        values.put("ultima_data_atualizacao", familia.getUltimaDataAtualizacao());
        return values;
    }

    @Override
    public long insert(Familia familia) {
        ContentValues values = createContentValues(familia);
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(Familia familia) {
        ContentValues values = createContentValues(familia);
        // With CONFLICT_REPLACE, SQLite deletes any row that clashes on a unique or primary key
        // before inserting this one; the result is the new row id, or -1 on error.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(String cod) {
        // Removes one family only inside this object's registry and returns the number of rows
        // deleted, which is 0 when the code is not there.
        return db.delete(NOME_TABELA, String.format("%s=? AND %s=?", "codfamilia", "codregistro"), new String[] { cod, this.codRegistro });
    }

    public int deleteTudo() {
        return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[] { this.codRegistro });
    }

    @Override
    public int update(Familia familia) {
        ContentValues values = createContentValues(familia);
        return db.update(NOME_TABELA, values, String.format("%s=? AND %s=?", "codfamilia", "codregistro"), new String[] { String.valueOf(familia.getCodFamilia()), familia.getCodRegistro() });
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public long count() {
        // sqlEscapeString wraps the code in quotes and doubles inner quotes, so ab'c becomes
        // 'ab''c'. simpleQueryForLong then reads the single count cell.
        SQLiteStatement stm = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(this.codRegistro)));
        long retorno = stm.simpleQueryForLong();
        stm.close();
        return retorno;
    }

    @Override
    public Cursor getCursor() {
        Cursor cursor = null;
        try {
            cursor = db.query(NOME_TABELA, Familia.Familias.COLUNAS, String.format("%s=?", "codregistro"), new String[] { this.codRegistro }, null, null, "nome ASC");
        } catch (SQLException sqle) {
            // A failed query is reported as a null cursor instead of an exception.
            cursor = null;
        }
        return cursor;
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> colunas = new HashMap<>();
        for (String coluna : Familia.Familias.COLUNAS) {
            // getColumnIndex gives -1 for a column the cursor lacks, so a cursor with a narrower
            // projection yields -1 entries.
            colunas.put(coluna, cursor.getColumnIndex(coluna));
        }
        return colunas;
    }

    @Override
    public Familia createObject(Cursor cursor) {
        // The index map is rebuilt on each call, so listar repeats the lookup per row. The cursor
        // must already sit on a row.
        Map<String, Integer> colunas = getIndices(cursor);
        Familia familia = new Familia();
        familia.setCodRegistro(cursor.getString(colunas.get("codregistro")));
        familia.setCodFamilia(cursor.getString(colunas.get("codfamilia")));
        familia.setNome(cursor.getString(colunas.get("nome")));
        familia.setUltimaDataAtualizacao(cursor.getString(colunas.get("ultima_data_atualizacao")));
        return familia;
    }

    @Override
    public List<Familia> listar() {
        Cursor cursor = getCursor();
        List<Familia> retorno = new ArrayList<>();
        // moveToFirst is false for an empty result, which leaves the list empty. Otherwise the
        // do-while reads the current row before advancing.
        if (cursor.moveToFirst()) {
            do {
                retorno.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retorno;
    }

    public String getUltimaDataAtualizacao() {
        String retorno = null;
        // Takes the largest stored stamp across the whole table, not just this registry, as SQLite
        // orders the column's values; the result stays null when the table is empty.
        Cursor cursor = db.rawQuery(String.format("SELECT ultima_data_atualizacao FROM %s ORDER BY ultima_data_atualizacao DESC LIMIT 1", NOME_TABELA), null);
        Map<String, Integer> colunas = getIndices(cursor);
        if (cursor.moveToFirst()) {
            // Only this column is selected, so the other map entries are -1 and go unused here.
            retorno = cursor.getString(colunas.get("ultima_data_atualizacao"));
        }
        cursor.close();
        return retorno;
    }

    @Override
    public void comecaTransacao() {
        // Begins only when no transaction is open on this thread, so repeated calls share one
        // transaction instead of nesting.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public void terminaTransacao(boolean sucesso) {
        if (db.inTransaction()) {
            // Without setTransactionSuccessful, endTransaction rolls back every write made since
            // comecaTransacao.
            if (sucesso) db.setTransactionSuccessful();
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
