/*
 * Keeps salesperson rows in the TMCadVend SQLite table, scoped by the codRegistro passed to the
 * constructor. createContentValues feeds every write, and createObject, through getIndices, turns
 * the current cursor row back into a CadVend, so listar, listarAtivos and buscarPorCodigo share
 * one mapping. update and delete locate a row by codregistro plus codvendedor taken from the
 * object itself. getUltimaDataAtualizacao reads the greatest stored update stamp, and
 * comecaTransacao with terminaTransacao bracket batches of writes.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.CadVend;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioCadVend implements IRepositorio<CadVend> {

    private static final String NOME_TABELA = "TMCadVend";

    private SQLiteDatabase db;
    /**
     * Scopes count, deleteTudo, getCursor, buscarPorCodigo and listarAtivos; update and delete use
     * the object's own code.
     */
    private String codRegistro;

    public RepositorioCadVend(Context context, String codRegistro) {
        this.db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    /**
     * Maps five fields to same-named columns; createObject reads all five back as strings.
     */
    @Override
    public ContentValues createContentValues(CadVend obj) {
        ContentValues values = new ContentValues();

        values.put("codregistro", obj.getCodRegistro());
        values.put("codvendedor", obj.getCodVendedor());
        values.put("nome", obj.getNome());
        values.put("ativo", obj.getAtivo());
        values.put("ultima_data_atualizacao", obj.getUltimaDataAtualizacao());

        return values;

    }

    @Override
    public long insert(CadVend obj) {
        ContentValues valores = createContentValues(obj);

        // Returns the new row id, or -1 when the insert fails.
        return db.insert(NOME_TABELA, "", valores);
    }

    @Override
    public long insertOrUpdate(CadVend obj) {
        ContentValues valores = createContentValues(obj);
        // With CONFLICT_REPLACE, a row clashing on a unique or primary-key constraint is deleted
        // and this one inserted; the result is the new row id or -1.
        return db.insertWithOnConflict(NOME_TABELA, "", valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes every row of this codRegistro and returns the count removed.
     */
    public int deleteTudo(){
        String where = String.format("%s=?", "codregistro");
        String[] whereArgs = {
            codRegistro
        };

        return db.delete(NOME_TABELA, where, whereArgs);
    }

    /**
     * Removes the row whose codregistro and codvendedor equal the object's, returning 0 when none
     * match.
     */
    public int delete(CadVend obj) {
        String where = String.format("%s=? AND %s=?", "codregistro", "codvendedor");
        String[] whereArgs = {
                obj.getCodRegistro(),
                obj.getCodVendedor()
        };

        return db.delete(NOME_TABELA, where, whereArgs);
    }

    /**
     * Rewrites all five columns, key columns included, on the row found by the object's keys;
     * returns the number of rows changed.
     */
    @Override
    public int update(CadVend obj) {
        ContentValues valores = createContentValues(obj);
        String where = String.format("%s=? AND %s=?", "codregistro", "codvendedor");
        String[] whereArgs = {
                obj.getCodRegistro(),
                obj.getCodVendedor()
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
        // The code is inlined quoted by sqlEscapeString since the statement has no bound
        // arguments; O'X becomes 'O''X'.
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

            // No ORDER BY is given, so listar returns rows in whatever order SQLite yields.
            return db.query(NOME_TABELA, CadVend.CadVends.COLUNAS, where, whereArgs, null, null, null);

        } catch (SQLException e){
            // A failing query gives null instead of throwing.
            return null;
        }
    }



    /**
     * Resolves each column in CadVends.COLUNAS to its cursor position; getColumnIndex gives -1 for
     * a column the cursor lacks.
     */
    @Override
    public Map<String, Integer> getIndices(Cursor c) {
        Map<String, Integer> indices = new HashMap<>();

        for (String col : CadVend.CadVends.COLUNAS){
            indices.put(col, c.getColumnIndex(col));
        }

        return indices;
    }

    @Override
    public CadVend createObject(Cursor cursor) {
        // Positions are looked up again per row, since only the cursor is passed in.
        Map<String, Integer> indices = getIndices(cursor);

        CadVend obj = new CadVend();

        obj.setCodRegistro(cursor.getString(indices.get("codregistro")));
        obj.setCodVendedor(cursor.getString(indices.get("codvendedor")));
        obj.setNome(cursor.getString(indices.get("nome")));
        obj.setAtivo(cursor.getString(indices.get("ativo")));
        obj.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));

        return obj;

    }

    /**
     * Finds one salesperson by code within this codRegistro: the first matching row, or null when
     * none match.
     */
    public CadVend buscarPorCodigo(String codVendedor){
        Cursor c = db.query(NOME_TABELA, CadVend.CadVends.COLUNAS, String.format("%s=? AND %s=?",
                        "codregistro", "codvendedor"), new String[] {
                        codRegistro, codVendedor}, null, null, null);
        CadVend vend = null;

        if (c.moveToFirst()){
            vend = createObject(c);
        }

        c.close();

        return vend;
    }

    @Override
    public List<CadVend> listar() {
        Cursor c = getCursor();
        List<CadVend> vends = new ArrayList<>();

        // An empty result skips the loop and yields an empty list; the cursor is closed either
        // way.
        if (c.moveToFirst()){
            do{
                CadVend vend = createObject(c);
                vends.add(vend);
            } while(c.moveToNext());
        }

        c.close();

        return vends;
    }

    public List<CadVend> listarAtivos(){
        // Only rows whose ativo is exactly the string S are returned, sorted by nome; any other
        // value, such as s or N, is left out.
        Cursor c = db.query(NOME_TABELA, CadVend.CadVends.COLUNAS, String.format("%s=? AND %s=?",
                "codregistro", "ativo"), new String[] {
                codRegistro, "S"}, null, null, "nome ASC");

        List<CadVend> vends = new ArrayList<>();

        if (c.moveToFirst()){
            do{
                CadVend vend = createObject(c);
                vends.add(vend);
            } while(c.moveToNext());
        }

        c.close();

        return vends;
    }

    public String getUltimaDataAtualizacao(){
        // Sorts every row of the table, of any registration code, by ultima_data_atualizacao
        // descending and takes the top one; as a text sort it follows time order only when all
        // stamps share one fixed-width format.
        String sql = String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1",
                "ultima_data_atualizacao", NOME_TABELA, "ultima_data_atualizacao");

        Cursor c = db.rawQuery(sql, null);
        // The cursor holds only this one column, so the other entries in indices are -1 and go
        // unused.
        Map<String, Integer> indices = getIndices(c);
        String ultimaData = null;

        // An empty table leaves moveToFirst false, and null is returned.
        if (c.moveToFirst()){
            ultimaData = c.getString(indices.get("ultima_data_atualizacao"));
        }

        c.close();

        return ultimaData;

    }

    @Override
    public void comecaTransacao() {
        // Begins only when no transaction is open, so a repeated call does nothing instead of
        // nesting.
        if (!db.inTransaction())
            db.beginTransaction();
    }

    @Override
    public void terminaTransacao(boolean sucesso) {
        if (db.inTransaction()){
            // Without setTransactionSuccessful, endTransaction rolls back the batch; with it, the
            // batch is committed.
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
