/*
 * Maps CondPagCliente objects, each holding a codpag and a codclisistema, to rows of the SQLite
 * table TMCondpag_cliente. Reads, counts and deletes are filtered by the codRegistro given to the
 * constructor, while written rows take codregistro from the object. createContentValues turns an
 * object into four column values for insert, insertOrUpdate and update. Query methods resolve
 * column positions with getIndices, build one object per row with createObject and close each
 * cursor before returning. Transaction helpers let callers commit or roll back a group of writes
 * as one.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.CondPagCliente;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioCondPagCliente implements IRepositorio<CondPagCliente> {
    private static final String NOME_TABELA = "TMCondpag_cliente";

    private SQLiteDatabase db;
    /**
     * Filter used by every query and delete; update ignores it and uses the object's own
     * codregistro.
     */
    private String codRegistro;

    public RepositorioCondPagCliente(final Context context, final String codRegistro) {
        this.db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    @Override
    public ContentValues createContentValues(final CondPagCliente condPagCliente) {
        ContentValues values = new ContentValues();
        values.put("codregistro", condPagCliente.getCodRegistro());
        values.put("codpag", condPagCliente.getCodPag());
        values.put("codclisistema", condPagCliente.getCodclisistema());
        // Only these four columns are written; the keys must match the table's column names.
        values.put("ultima_data_atualizacao", condPagCliente.getUltimaDataAtualizacao());
        return values;
    }

    @Override
    public long insert(final CondPagCliente condPagCliente) {
        ContentValues valores = createContentValues(condPagCliente);
        return db.insert(NOME_TABELA, "", valores) ;
    }

    @Override
    public long insertOrUpdate(final CondPagCliente condPagCliente) {
        ContentValues valores = createContentValues(condPagCliente);
        // A conflicting row is deleted and replaced by this one; the result is the new row ID, or
        // -1 on failure.
        return db.insertWithOnConflict(NOME_TABELA, "", valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteTudo() {
        // Deletes only rows of this repository's registry and returns their count.
        return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[] { codRegistro });
    }

    @Override
    public int update(final CondPagCliente condPagCliente) {
        ContentValues valores = createContentValues(condPagCliente);
        // Matches by codclisistema and the object's codregistro, so every row sharing both gets
        // the same values: two rows with codclisistema 7 in one registry are both overwritten with
        // this object's codpag.
        return db.update(NOME_TABELA, valores, String.format("%s=? AND %s=?", "codclisistema", "codregistro"), new String[] { String.valueOf(condPagCliente.getCodclisistema()), condPagCliente.getCodRegistro() });
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public long count() {
        // The key is quoted with sqlEscapeString because the statement takes no bound arguments:
        // A'B becomes 'A''B'.
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro));
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    @Override
    public Cursor getCursor() {
        try {
            // No ORDER BY, so row order is whatever SQLite returns; null when the query throws
            // SQLException.
            return db.query(NOME_TABELA, CondPagCliente.CondPagClientes.COLUNAS, String.format("%s=?", "codregistro"), new String[] { codRegistro }, null, null, null);
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public Map<String, Integer> getIndices(final Cursor cursor) {
        // Names absent from the cursor map to -1.
        final Map<String, Integer> indices =  new HashMap<>();

        for (final String COLUMN : CondPagCliente.CondPagClientes.COLUNAS) {
            indices.put(COLUMN, cursor.getColumnIndex(COLUMN));
        }

        return indices;
    }

    @Override
    public CondPagCliente createObject(final Cursor cursor) {
        // Uses the row the cursor is on now; column positions are looked up for every call.
        final Map<String, Integer> indices = getIndices(cursor);
        final CondPagCliente condPagCliente = new CondPagCliente();
        condPagCliente.setCodRegistro(cursor.getString(indices.get("codregistro")));
        condPagCliente.setCodclisistema(cursor.getString(indices.get("codclisistema")));
        condPagCliente.setCodPag(cursor.getString(indices.get("codpag")));
        condPagCliente.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));
        return condPagCliente;
    }

    @Override
    public List<CondPagCliente> listar() {
        Cursor cursor = getCursor();
        List<CondPagCliente> condPagClientes = new ArrayList<>();

        // Returns an empty list when the query finds no rows.
        if (cursor.moveToFirst()) {
            do {
                CondPagCliente condPagCliente = createObject(cursor);
                condPagClientes.add(condPagCliente);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return condPagClientes;
    }

    public List<CondPagCliente> listarPorCodCliSistema(final String codCliSistema) {
        // LIKE with a trailing % matches by prefix: codCliSistema 12 finds 12, 123 and 12A. A % or
        // _ inside the argument also acts as a wildcard, and SQLite's LIKE ignores ASCII case.
        Cursor cursor = db.query(NOME_TABELA, CondPagCliente.CondPagClientes.COLUNAS, String.format("%s LIKE ? AND %s=?", "codclisistema", "codregistro"), new String[] { codCliSistema + "%", codRegistro }, null, null, null);
        List<CondPagCliente> condPagClientes = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                CondPagCliente condPagCliente = createObject(cursor);
                condPagClientes.add(condPagCliente);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return condPagClientes;
    }

    public String getUltimaDataAtualizacao() {
        // Takes the greatest stored value in SQLite ordering. Gives null when codRegistro has no rows.
        Cursor cursor = db.rawQuery(String.format("SELECT ultima_data_atualizacao FROM %s WHERE codregistro=? ORDER BY ultima_data_atualizacao DESC LIMIT 1", NOME_TABELA), new String[] { codRegistro });
        String ultimaDataAtualizacao = null;
        // Only ultima_data_atualizacao exists in this one-column result, so it alone gets a real
        // index.
        Map<String, Integer> indices = getIndices(cursor);

        if (cursor.moveToFirst()) {
            ultimaDataAtualizacao = cursor.getString(indices.get("ultima_data_atualizacao"));
        }

        cursor.close();
        return ultimaDataAtualizacao;
    }

    @Override
    public void comecaTransacao() {
        // An already open transaction is reused rather than nested.
        if(!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public void terminaTransacao(final boolean sucesso) {
        if(db.inTransaction()) {
            // Skipping setTransactionSuccessful makes endTransaction discard all changes since the
            // begin.
            if (sucesso) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // Skips the close when the database is missing or already closed.
        if(db != null && db.isOpen()) {
            db.close();
        }
    }
}
