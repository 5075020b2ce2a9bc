/*
 * Persists rows of the TMCadmtvi SQLite table, scoped by the constructor's codRegistro, and
 * converts the two Date fields to and from SQL date strings through Data. Every write builds its
 * values in createContentValues, and every read maps the current cursor row back in createObject
 * via getIndices, so listar yields objects ordered by codbarra. update and delete locate rows by
 * codregistro, codempresa and codigo taken from the object, while count, deleteTudo and getCursor
 * use the constructor's code. getUltimaDataAtualizacao returns the greatest stored stamp, and the
 * transaction pair brackets batches of writes.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Cadmtvi;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioCadmtvi implements IRepositorio<Cadmtvi> {

    private static final String NOME_TABELA = "TMCadmtvi";

    private SQLiteDatabase db;
    /**
     * Scopes count, deleteTudo and getCursor; update and delete match on the object's own
     * codRegistro instead.
     */
    private String codRegistro;

    public RepositorioCadmtvi(Context context, String codRegistro) {
        this.db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    /**
     * Maps thirteen fields to columns; dt_inicio and dt_final are stored as text from
     * Data.dateToStringSQL, and createObject parses them back with Data.stringSQLToDate, so both
     * must agree on one format.
     */
    @Override
    public ContentValues createContentValues(Cadmtvi obj) {
        ContentValues values = new ContentValues();

        values.put("codregistro", obj.getCodRegistro());
        values.put("codempresa", obj.getCodEmpresa());
        values.put("codigo", obj.getCodigo());
        values.put("codbarra", obj.getCodBarra());
        values.put("valor", obj.getValor());
        values.put("quantidade", obj.getQuantidade());
        values.put("grupo", obj.getGrupo());
        values.put("subgrupo", obj.getSubGrupo());
        values.put("codvendedor", obj.getCodVendedor());
        values.put("tpmeta", obj.getTpMeta());
        values.put("dt_inicio", Data.dateToStringSQL(obj.getDataInicio()));
        values.put("dt_final", Data.dateToStringSQL(obj.getDataFinal()));
        values.put("ultima_data_atualizacao", obj.getUltimaDataAtualizacao());

        return values;
    }

    @Override
    public long insert(Cadmtvi obj) {
        ContentValues valores = createContentValues(obj);
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(NOME_TABELA, "", valores);
    }

    @Override
    public long insertOrUpdate(Cadmtvi obj) {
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
     * A row is identified by the three columns codregistro, codempresa and codigo, all taken from
     * the object; returns 0 when nothing matches.
     */
    public int delete(Cadmtvi obj){
        String where = String.format("%s=? AND %s=? AND %s=?", "codregistro",
                "codempresa", "codigo");
        String[] whereArgs = {
                obj.getCodRegistro(),
                obj.getCodEmpresa(),
                obj.getCodigo()
        };
        return db.delete(NOME_TABELA, where, whereArgs);
    }

    @Override
    public int update(Cadmtvi obj) {
        // Rewrites all thirteen columns, the three key columns included, on the row the object's
        // keys find; returns the number of rows changed.
        ContentValues valores = createContentValues(obj);
        String where = String.format("%s=? AND %s=? AND %s=?", "codregistro",
                "codempresa", "codigo");
        String[] whereArgs = {
                obj.getCodRegistro(),
                obj.getCodEmpresa(),
                obj.getCodigo()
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
        // The code is inlined quoted by sqlEscapeString because the statement has no bound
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

            // Rows come back sorted by codbarra ascending, which sets listar's order.
            return db.query(NOME_TABELA, Cadmtvi.Cadmtvis.COLUNAS, where, whereArgs, null, null, "codbarra ASC");
        } catch (SQLException e){
            // A failing query gives null instead of throwing.
            return null;
        }
    }


    /**
     * Resolves each column in Cadmtvis.COLUNAS to its cursor position; getColumnIndex gives -1 for
     * a column the cursor lacks.
     */
    @Override
    public Map<String, Integer> getIndices(Cursor c) {
        Map<String, Integer> indices = new HashMap<>();

        for (String col : Cadmtvi.Cadmtvis.COLUNAS){
            indices.put(col, c.getColumnIndex(col));
        }

        return indices;
    }

    @Override
    public Cadmtvi createObject(Cursor cursor) {
        // Positions are recomputed for each row, since only the cursor is passed in.
        Map<String, Integer> indices = getIndices(cursor);
        Cadmtvi obj = new Cadmtvi();

        obj.setCodRegistro(cursor.getString(indices.get("codregistro")));
        obj.setCodEmpresa(cursor.getString(indices.get("codempresa")));
        obj.setCodigo(cursor.getString(indices.get("codigo")));
        obj.setCodBarra(cursor.getString(indices.get("codbarra")));
        obj.setCodVendedor(cursor.getString(indices.get("codvendedor")));
        // valor is read with getDouble and quantidade with getInt; the two date columns go through
        // Data.stringSQLToDate, and the other columns are read as strings.
        obj.setValor(cursor.getDouble(indices.get("valor")));
        obj.setQuantidade(cursor.getInt(indices.get("quantidade")));
        obj.setGrupo(cursor.getString(indices.get("grupo")));
        obj.setSubGrupo(cursor.getString(indices.get("subgrupo")));
        obj.setTpMeta(cursor.getString(indices.get("tpmeta")));
        obj.setDataInicio(Data.stringSQLToDate(cursor.getString(indices.get("dt_inicio"))));
        obj.setDataFinal(Data.stringSQLToDate(cursor.getString(indices.get("dt_final"))));
        obj.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));

        return obj;
    }

    @Override
    public List<Cadmtvi> listar() {
        Cursor c = getCursor();
        List<Cadmtvi> cadmtvis = new ArrayList<>();

        // An empty result skips the loop and yields an empty list; the cursor is closed either
        // way.
        if (c.moveToFirst()){
            do{
                Cadmtvi aCadmtvi = createObject(c);
                cadmtvis.add(aCadmtvi);
            } while (c.moveToNext());
        }

        c.close();

        return cadmtvis;
    }

    public String getUltimaDataAtualizacao(){
        // Sorts every row of the table, of any registration code, by ultima_data_atualizacao
        // descending and keeps the first; as a text sort it follows time order only when all
        // stamps share one fixed-width format.
        String sql = String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1",
                "ultima_data_atualizacao", NOME_TABELA, "ultima_data_atualizacao");

        Cursor c = db.rawQuery(sql, null);
        // The cursor carries just this column, so the other index entries are -1 and unused.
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
        // Begins only when no transaction is open, so repeated calls do not nest.
        if (!db.inTransaction())
            db.beginTransaction();
    }

    @Override
    public void terminaTransacao(boolean sucesso) {
        if (db.inTransaction()){
            // Without setTransactionSuccessful, endTransaction rolls back everything since
            // comecaTransacao; with it, the writes are committed.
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
