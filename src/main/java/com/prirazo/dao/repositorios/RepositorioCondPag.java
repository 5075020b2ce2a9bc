/*
 * Maps CondPag objects to and from rows of the SQLite table TMCondPag. Every read, count and
 * delete is limited to the codRegistro passed to the constructor, while rows written take
 * codregistro from the object itself. Writes go through createContentValues, which copies all six
 * fields into one ContentValues. Reads resolve column positions by name with getIndices, build one
 * CondPag per row with createObject, and close the cursor before returning. The transaction
 * methods wrap the database's begin and end calls so callers can group several writes and commit
 * or roll them back together.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.CondPag;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioCondPag implements IRepositorio<CondPag> {
    private static final String NOME_TABELA = "TMCondPag";

    private SQLiteDatabase db;
    /**
     * Key applied as a filter by every read, count and delete here; inserts and updated values
     * take the key from the object instead.
     */
    private String codRegistro;

    public RepositorioCondPag(final Context context, final String codRegistro) {
        // All methods of this repository run on the database object obtained here, and fecharDB
        // closes it.
        this.db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    @Override
    public ContentValues createContentValues(final CondPag condPag) {
        // Keys are the table's column names; codregistro comes from the object, not from this
        // repository's field.
        ContentValues values = new ContentValues();
        values.put("codregistro", condPag.getCodRegistro());
        values.put("codpag", condPag.getCodPag());
        values.put("nome", condPag.getNome());
        values.put("valor_minimo_pedido", condPag.getValorMinimoPedido());
        values.put("codkraft", condPag.getCodkraft());
        values.put("ultima_data_atualizacao", condPag.getUltimaDataAtualizacao());
        return values;
    }

    @Override
    public long insert(final CondPag condPag) {
        ContentValues valores = createContentValues(condPag);
        // Returns the new row ID, or -1 when the insert fails.
        return db.insert(NOME_TABELA, "", valores) ;
    }

    @Override
    public long insertOrUpdate(final CondPag condPag) {
        ContentValues valores = createContentValues(condPag);
        // On a constraint conflict SQLite deletes the clashing row and inserts this one, so the
        // result is a new row ID rather than an in-place update; -1 signals failure.
        return db.insertWithOnConflict(NOME_TABELA, "", valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteTudo() {
        // Removes only this registry's rows and returns how many were deleted; rows of other
        // registries stay.
        return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[] { codRegistro });
    }

    public int delete(final String id) {
        // id is compared as text with codpag; returns 0 when no row of this registry has it.
        return db.delete(NOME_TABELA, String.format("%s=? AND %s=?", "codpag", "codregistro"), new String[] { id, codRegistro });
    }

    @Override
    public int update(final CondPag condPag) {
        ContentValues valores = createContentValues(condPag);
        // Rewrites all six columns, codregistro included, of rows whose codpag matches the
        // object's within this repository's registry, and returns how many changed.
        return db.update(NOME_TABELA, valores, String.format("%s=? AND %s=?", "codpag", "codregistro"), new String[] { String.valueOf(condPag.getCodPag()), codRegistro });
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public long count() {
        // codRegistro is written into the SQL rather than bound, so sqlEscapeString quotes it: A'B
        // becomes 'A''B', keeping the quote inside the literal.
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro));
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    @Override
    public Cursor getCursor() {
        try {
            // Rows come sorted by nome; an SQLException yields null instead of a cursor, and the
            // caller must close the cursor it gets.
            return db.query(NOME_TABELA, CondPag.CondPags.COLUNAS, String.format("%s=?", "codregistro"), new String[] { codRegistro }, null, null, "nome ASC");
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public Map<String, Integer> getIndices(final Cursor cursor) {
        // A listed column that the cursor lacks maps to -1, the value getColumnIndex gives for
        // unknown names.
        final Map<String, Integer> indices =  new HashMap<>();

        for (final String COLUMN : CondPag.CondPags.COLUNAS) {
            indices.put(COLUMN, cursor.getColumnIndex(COLUMN));
        }

        return indices;
    }

    @Override
    public CondPag createObject(final Cursor cursor) {
        // Reads only the row the cursor is on; the caller moves the cursor. Indices are resolved
        // again for each row.
        final Map<String, Integer> indices = getIndices(cursor);
        final CondPag condPag = new CondPag();
        condPag.setCodRegistro(cursor.getString(indices.get("codregistro")));
        condPag.setCodPag(cursor.getString(indices.get("codpag")));
        condPag.setNome(cursor.getString(indices.get("nome")));
        condPag.setValorMinimoPedido(cursor.getDouble(indices.get("valor_minimo_pedido")));
        condPag.setCodkraft(cursor.getString(indices.get("codkraft")));
        condPag.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));
        return condPag;
    }

    @Override
    public List<CondPag> listar() {
        Cursor cursor = getCursor();
        List<CondPag> condPags = new ArrayList<>();

        // moveToFirst is false on an empty result, so the loop never runs and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                CondPag condPag = createObject(cursor);
                condPags.add(condPag);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return condPags;
    }

    public List<CondPag> listarExcluindoCodKraft(final String codkraft) {
        // In SQL, codkraft<>? is unknown when codkraft is NULL, so rows with no codkraft are left
        // out along with matching ones. No ordering is applied.
        Cursor cursor = db.query(NOME_TABELA, CondPag.CondPags.COLUNAS, String.format("%s<>? AND %s=?", "codkraft", "codregistro"), new String[] { codkraft, codRegistro }, null, null, null);
        List<CondPag> condpags = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                CondPag condpag = createObject(cursor);
                condpags.add(condpag);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return condpags;
    }

    public CondPag buscarPorCodigo(final String codigo) {
        // Only the first matching row is used if several exist; null when none match.
        Cursor cursor = db.query(NOME_TABELA, CondPag.CondPags.COLUNAS, String.format("%s=? AND %s=?", "codpag", "codregistro"), new String[] { codigo, codRegistro }, null, null, null);
        CondPag condPag = null;

        if (cursor.moveToFirst()) {
            condPag = createObject(cursor);
        }

        cursor.close();
        return condPag;
    }

    public String getUltimaDataAtualizacao() {
        // Picks the largest stored value, compared in SQLite order, not by date parsing. Gives
        // null when this registry has no rows.
        Cursor cursor = db.rawQuery(String.format("SELECT ultima_data_atualizacao FROM %s WHERE %s=? ORDER BY ultima_data_atualizacao DESC LIMIT 1", NOME_TABELA, "codregistro"), new String[] { codRegistro });
        String ultimaDataAtualizacao = null;
        // The query returns one column, so only ultima_data_atualizacao resolves; the other names
        // map to -1 and are never read.
        Map<String, Integer> indices = getIndices(cursor);

        if (cursor.moveToFirst()) {
            ultimaDataAtualizacao = cursor.getString(indices.get("ultima_data_atualizacao"));
        }

        cursor.close();
        return ultimaDataAtualizacao;
    }

    @Override
    public void comecaTransacao() {
        // Begins only when no transaction is open, so a call made inside an existing one joins it
        // instead of nesting.
        if(!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public void terminaTransacao(final boolean sucesso) {
        if(db.inTransaction()) {
            // Without this mark endTransaction rolls back every change made since
            // beginTransaction.
            if (sucesso) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // Does nothing when the database is already closed.
        if(db != null && db.isOpen()) {
            db.close();
        }
    }
}
