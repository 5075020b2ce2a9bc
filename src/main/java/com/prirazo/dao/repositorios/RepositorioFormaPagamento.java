/*
 * Keeps payment-method records in the TMFormaPagamento SQLite table, tied to the registry code
 * passed to the constructor. Writes go through createContentValues. Reads flow from getCursor,
 * which filters by that registry and sorts by name, through getIndices and createObject into
 * listar's list. count and isEmpty share the same registry filter. comecaTransacao and
 * terminaTransacao let callers group writes into one transaction on the DatabaseHelper handle,
 * which fecharDB closes.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.FormaPagamento;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioFormaPagamento implements IRepositorio<FormaPagamento>{
    private static final String NOME_TABELA = "TMFormaPagamento";

    private SQLiteDatabase db;
    /**
     * Registry scope for deleteTudo, update's match, count and getCursor; the values written still
     * take the registry from the object itself.
     */
    private String codRegistro;

    public RepositorioFormaPagamento(Context context, String codRegistro) {
        this.db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    @Override
    public ContentValues createContentValues(FormaPagamento formaPagamento) {
        ContentValues values = new ContentValues();
        values.put("codregistro", formaPagamento.getCodRegistro());
        values.put("codformapagamento", formaPagamento.getCodformaPagamento());
        values.put("nome", formaPagamento.getNome());
        values.put("ultima_data_atualizacao", formaPagamento.getUltimaDataAtualizacao());
        return values;
    }

    @Override
    public long insert(FormaPagamento formaPagamento) {
        ContentValues values = createContentValues(formaPagamento);
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(FormaPagamento formaPagamento) {
        ContentValues values = createContentValues(formaPagamento);
        // A row that conflicts on a unique or primary key is removed and this one inserted in its
        // place; -1 is returned if the insert fails.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteTudo() {
        // Clears every payment method of this registry and leaves other registries' rows
        // untouched; the return value is the count removed.
        return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[] { this.codRegistro });
    }

    @Override
    public int update(FormaPagamento formaPagamento) {
        ContentValues values = createContentValues(formaPagamento);
        // The row is matched by its code plus this object's registry, while the SET values carry
        // the object's own registry. If the two differ, the matched row moves to the object's
        // registry. The return value is the number of rows changed, 0 when nothing matched.
        return db.update(NOME_TABELA, values, String.format("%s=? AND %s=?", "codformapagamento", "codregistro"), new String[] { String.valueOf(formaPagamento.getCodformaPagamento()), this.codRegistro });
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public long count() {
        // The registry code is inlined as an escaped literal, with quotes doubled, so 'x' becomes
        // '''x'''; the query yields one long.
        SQLiteStatement stm = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(this.codRegistro)));
        long retorno = stm.simpleQueryForLong();
        stm.close();
        return retorno;
    }

    @Override
    public Cursor getCursor() {
        Cursor cursor = null;
        try {
            cursor = db.query(NOME_TABELA, FormaPagamento.FormaPagamentos.COLUNAS, String.format("%s=?", "codregistro"), new String[] { this.codRegistro }, null, null, "nome ASC");
        } catch (SQLException sqle) {
            // On SQLException the caller receives null rather than a cursor.
            cursor = null;
        }
        return cursor;
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> colunas = new HashMap<>();
        for (String coluna : FormaPagamento.FormaPagamentos.COLUNAS) {
            // Columns missing from the cursor map to -1 from getColumnIndex.
            colunas.put(coluna, cursor.getColumnIndex(coluna));
        }
        return colunas;
    }

    @Override
    public FormaPagamento createObject(Cursor cursor) {
        // Column indices are looked up again on every row, and the cursor has to be on a valid row
        // already.
        Map<String, Integer> colunas = getIndices(cursor);
        FormaPagamento formaPagamento = new FormaPagamento();
        formaPagamento.setCodRegistro(cursor.getString(colunas.get("codregistro")));
        formaPagamento.setCodformaPagamento(cursor.getString(colunas.get("codformapagamento")));
        formaPagamento.setNome(cursor.getString(colunas.get("nome")));
        formaPagamento.setUltimaDataAtualizacao(cursor.getString(colunas.get("ultima_data_atualizacao")));
        return formaPagamento;
    }

    @Override
    public List<FormaPagamento> listar() {
        Cursor cursor = getCursor();
        List<FormaPagamento> retorno = new ArrayList<>();
        // An empty result skips the loop. Otherwise each row, starting with the first, becomes one
        // object in cursor order.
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
        // Spans all rows of the table regardless of registry and keeps the top value of the
        // descending sort; the result is null when no row exists.
        Cursor cursor = db.rawQuery(String.format("SELECT ultima_data_atualizacao FROM %s ORDER BY ultima_data_atualizacao DESC LIMIT 1", NOME_TABELA), null);
        Map<String, Integer> colunas = getIndices(cursor);
        if (cursor.moveToFirst()) {
            // The raw query selects only this column, so every other index in the map is -1.
            retorno = cursor.getString(colunas.get("ultima_data_atualizacao"));
        }
        cursor.close();
        return retorno;
    }

    @Override
    public void comecaTransacao() {
        // A transaction already open on this thread is reused, so nested calls do not start a
        // second one.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public void terminaTransacao(boolean sucesso) {
        if (db.inTransaction()) {
            // Writes are committed only when sucesso is true; otherwise endTransaction discards
            // them.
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
