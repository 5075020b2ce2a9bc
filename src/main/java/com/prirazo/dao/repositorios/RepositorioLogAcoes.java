/*
 * Records user-action log entries (screen, element, timestamp, description) in the TMLogAcoes
 * SQLite table, with no registry scoping. createContentValues builds each write without the idlog
 * column, while update and createObject use idlog to identify or read rows. getCursor returns
 * every row ordered by idlog, and listar maps each one through createObject. count, deleteTudo and
 * the transaction helpers all act on the whole table through the handle from DatabaseHelper, which
 * fecharDB closes.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.LogAcoes;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioLogAcoes implements IRepositorio<LogAcoes> {
    private static final String NOME_TABELA = "TMLogAcoes";

    private SQLiteDatabase db;

    public RepositorioLogAcoes(Context context) {
        this.db = DatabaseHelper.getInstance(context).getDb();
    }

    @Override
    public ContentValues createContentValues(LogAcoes logAcoes) {
        // idlog is left out, so insert relies on the table definition for its value, and update
        // never rewrites it.
        ContentValues values = new ContentValues();
        values.put("tela", logAcoes.getTela());
        values.put("elemento", logAcoes.getElemento());
        values.put("datahora", logAcoes.getDataHora());
        values.put("descricao", logAcoes.getDescricao());
        return values;
    }

    @Override
    public long insert(LogAcoes logAcoes) {
        ContentValues values = createContentValues(logAcoes);
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(LogAcoes object) {
        ContentValues values = createContentValues(object);
        // Since idlog is not supplied, a replace can only follow a conflict on a constraint over
        // the four written columns, if the table declares one.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteTudo() {
        // An empty where clause makes SQLite delete every row; the return value is how many were
        // removed.
        return db.delete(NOME_TABELA, "", new String[] { });
    }

    @Override
    public int update(LogAcoes logAcoes) {
        ContentValues values = createContentValues(logAcoes);
        // The row whose idlog equals the object's id gets the four columns rewritten; 0 is
        // returned when no row has that id.
        return db.update(NOME_TABELA, values, String.format("%s=?", "idlog"), new String[] { String.valueOf(logAcoes.getIdLog()) });
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public long count() {
        // Counts the whole table, since log rows carry no registry code.
        SQLiteStatement stm = db.compileStatement(String.format("SELECT COUNT(*) FROM %s", NOME_TABELA));
        long retorno = stm.simpleQueryForLong();
        stm.close();
        return retorno;
    }

    @Override
    public Cursor getCursor() {
        Cursor cursor = null;
        try {
            // An empty selection returns all rows, oldest idlog first. A SQLException yields null
            // instead of propagating.
            cursor = db.query(NOME_TABELA, LogAcoes.LogsAcoes.COLUNAS, "", new String[] { }, null, null, "idlog ASC");
        } catch (SQLException sqle) {
            cursor = null;
        }
        return cursor;
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> colunas = new HashMap<>();
        for (String coluna : LogAcoes.LogsAcoes.COLUNAS) {
            colunas.put(coluna, cursor.getColumnIndex(coluna));
        }
        return colunas;
    }

    @Override
    public LogAcoes createObject(Cursor cursor) {
        // The cursor must be on a row, and every column in COLUNAS should be present or its index
        // is -1.
        Map<String, Integer> colunas = getIndices(cursor);
        LogAcoes logAcoes = new LogAcoes();
        logAcoes.setIdLog(cursor.getInt(colunas.get("idlog")));
        logAcoes.setTela(cursor.getString(colunas.get("tela")));
        logAcoes.setElemento(cursor.getString(colunas.get("elemento")));
        logAcoes.setDescricao(cursor.getString(colunas.get("descricao")));
        logAcoes.setDataHora(cursor.getString(colunas.get("datahora")));
        return logAcoes;
    }

    @Override
    public List<LogAcoes> listar() {
        Cursor cursor = getCursor();
        List<LogAcoes> retorno = new ArrayList<>();
        // With no rows, moveToFirst fails and an empty list is returned. The cursor is closed in
        // either case.
        if (cursor.moveToFirst()) {
            do {
                retorno.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retorno;
    }

    @Override
    public void comecaTransacao() {
        // Opens a transaction only when this thread has none, so repeated calls join the existing
        // one.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public void terminaTransacao(boolean sucesso) {
        if (db.inTransaction()) {
            // Marking success before endTransaction commits; skipping it rolls back all writes
            // since comecaTransacao.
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
