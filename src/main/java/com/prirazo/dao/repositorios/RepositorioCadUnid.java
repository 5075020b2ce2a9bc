/*
 * Stores and reads unit-of-measure rows in the TMCadUnid SQLite table, scoped to the codRegistro
 * given at construction. Every write builds its values in createContentValues, and every read maps
 * the current cursor row back through createObject, which resolves column positions with
 * getIndices. listar joins getCursor and createObject, while count, deleteTudo and getCursor
 * filter on the constructor's codRegistro. terminaTransacao only acts when a transaction is open,
 * so a batch of writes is bracketed by one comecaTransacao and one terminaTransacao.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.CadUnid;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioCadUnid implements IRepositorio<CadUnid> {

    private static final String NOME_TABELA = "TMCadUnid";

    private SQLiteDatabase db;
    /**
     * Scopes count, deleteTudo, getCursor and the WHERE of update; createContentValues writes the
     * object's own code instead.
     */
    private String codRegistro;

    public RepositorioCadUnid(Context context, String codRegistro) {
        this.db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    /**
     * Maps all eight fields to same-named columns; insert, insertOrUpdate and update all take
     * their values from here, so a new column must be added here and in createObject.
     */
    @Override
    public ContentValues createContentValues(CadUnid obj) {

        ContentValues values = new ContentValues();

        values.put("codregistro", obj.getCodRegistro());
        values.put("codunidade", obj.getCodUnidade());
        values.put("unidademedida", obj.getUnidadeMedida());
        values.put("descricaounidade", obj.getDescricaoUnidade());
        values.put("tipoconvunidade", obj.getTipoConvUnidade());
        values.put("tipoconvpreco", obj.getTipoConvPreco());
        values.put("fatorunidade", obj.getFatorUnidade());
        values.put("fatorpreco", obj.getFatorPreco());

        return values;
    }

    @Override
    public long insert(CadUnid obj) {
        ContentValues valores = createContentValues(obj);
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(NOME_TABELA, "", valores);
    }

    @Override
    public long insertOrUpdate(CadUnid obj) {
        ContentValues valores = createContentValues(obj);
        // With CONFLICT_REPLACE, SQLite deletes any row clashing on a unique or primary-key
        // constraint and inserts this one, returning the new row id or -1 on failure.
        return db.insertWithOnConflict(NOME_TABELA, "", valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes every row of this codRegistro and returns how many went; rows of other registration
     * codes stay.
     */
    public int deleteTudo(){
        String where = String.format("%s=?", "codregistro");
        String[] whereArgs = {
                codRegistro
        };

        return db.delete(NOME_TABELA, where, whereArgs);
    }


    @Override
    public int update(CadUnid obj) {
        ContentValues valores = createContentValues(obj);
        // Matches on the object's codunidade but on this repository's codRegistro, and returns the
        // number of rows changed, 0 when none match.
        String where = String.format("%s=? AND %s=?", "codunidade", "codregistro");
        String[] whereArgs = {
                String.valueOf(obj.getCodUnidade()),
                codRegistro
        };
        return db.update(NOME_TABELA, valores, where, whereArgs);
    }

    @Override
    public boolean isEmpty() {
        long numReg = count();
        return numReg == 0;
    }

    @Override
    public long count() {
        // The code is quoted inline with sqlEscapeString because the compiled statement runs
        // without bound arguments; for example O'X becomes 'O''X'.
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=%s",
                NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro));

        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        // Closing right after the single value is read releases the compiled statement.
        statement.close();

        return count;
    }

    @Override
    public Cursor getCursor() {
        try {
            String where = String.format("%s=?", "codregistro");
            String[] whereArgs = {
                    codRegistro
            };

            // Rows come back sorted by descricaounidade ascending, so listar yields units in
            // description order.
            return db.query(NOME_TABELA, CadUnid.CadUnids.COLUNAS, where, whereArgs, null, null,
                    "descricaounidade ASC");
        } catch (SQLException e) {
            // A failing query gives null instead of throwing.
            return null;
        }
    }

    /**
     * Resolves each column in CadUnids.COLUNAS to its cursor position; getColumnIndex gives -1 for
     * a column the cursor lacks.
     */
    @Override
    public Map<String, Integer> getIndices(Cursor c) {
        Map<String, Integer> indices = new HashMap<String, Integer>();
        for (String col : CadUnid.CadUnids.COLUNAS) {
            indices.put(col, c.getColumnIndex(col));
        }
        return indices;
    }

    @Override
    public CadUnid createObject(Cursor cursor) {

        // Column positions are looked up again for each row, since createObject receives only the
        // cursor.
        Map<String, Integer> indices = getIndices(cursor);

        CadUnid obj = new CadUnid();

        obj.setCodRegistro(cursor.getString(indices.get("codregistro")));
        obj.setCodUnidade(cursor.getString(indices.get("codunidade")));
        obj.setUnidadeMedida(cursor.getString(indices.get("unidademedida")));
        obj.setDescricaoUnidade(cursor.getString(indices.get("descricaounidade")));
        obj.setTipoConvUnidade(cursor.getString(indices.get("tipoconvunidade")));
        obj.setTipoConvPreco(cursor.getString(indices.get("tipoconvpreco")));
        // The two factors are read as doubles; every other column is read as a string.
        obj.setFatorUnidade(cursor.getDouble(indices.get("fatorunidade")));
        obj.setFatorPreco(cursor.getDouble(indices.get("fatorpreco")));

        return obj;
    }

    @Override
    public List<CadUnid> listar() {

        Cursor c = getCursor();
        List<CadUnid> CadUnids = new ArrayList<>();

        // On an empty result moveToFirst is false, the loop is skipped and an empty list is
        // returned; the cursor is closed either way.
        if (c.moveToFirst()){
            do {
                CadUnid aUnid = createObject(c);
                CadUnids.add(aUnid);
            } while(c.moveToNext());
        }
        c.close();
        return CadUnids;
    }

    @Override
    public void comecaTransacao() {
        // Begins only when no transaction is open, so a second call while one is active does
        // nothing instead of nesting.
        if (!db.inTransaction())
            db.beginTransaction();
    }

    @Override
    public void terminaTransacao(boolean sucesso) {
        if (db.inTransaction()){
            // Without setTransactionSuccessful, endTransaction rolls back the writes since
            // comecaTransacao; with it, they are committed.
            if (sucesso)
                db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // Closes the database this repository holds.
        if (db != null && db.isOpen())
            db.close();
    }
}
