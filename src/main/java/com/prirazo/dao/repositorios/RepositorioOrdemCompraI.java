/*
 * Stores OrdemCompraI items in the TMOrdComI table, and the listing, counting and bulk delete only
 * cover the codRegistro passed to the constructor. createContentValues and createObject convert
 * between objects and rows, turning the delivery date into SQL text with Data and back, and
 * createObject uses getIndices to find column positions. Single-row update and delete find a row
 * by codregistro, codempresa, codbarra and codordcomp taken from the object itself, not from the
 * constructor's codRegistro. getUltimaDataAtualizacao reads across the whole table, and the
 * transaction methods bracket batches of writes.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.OrdemCompraI;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioOrdemCompraI implements IRepositorio<OrdemCompraI> {

    private SQLiteDatabase db;
    /**
     * Fixed at construction; deleteTudo, count, getCursor and listar only see rows whose
     * codregistro equals this value.
     */
    private String codRegistro;
    private final static String NOME_TABELA = "TMOrdComI";

    public RepositorioOrdemCompraI(Context context, String codRegistro){
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        db = helper.getDb();
        this.codRegistro = codRegistro;
    }

    /**
     * dt_entrega is stored as text from Data.dateToStringSQL, and createObject parses it back with
     * Data.stringSQLToDate, so the two must agree on the format.
     */
    @Override
    public ContentValues createContentValues(OrdemCompraI ordemCompraI){
        ContentValues values = new ContentValues();
        values.put("codregistro", ordemCompraI.getCodRegistro());
        values.put("codempresa", ordemCompraI.getCodEmpresa());
        values.put("codbarra", ordemCompraI.getCodBarra());
        values.put("codordcomp", ordemCompraI.getCodOrdComp());
        values.put("qtde", ordemCompraI.getQtde());
        values.put("nomefornecedor", ordemCompraI.getNomeFornecedor());
        values.put("dt_entrega", Data.dateToStringSQL(ordemCompraI.getDataEntrega()));
        values.put("ultima_data_atualizacao", ordemCompraI.getUltimaDataAtualizacao());

        return values;
    }

    /**
     * The cursor must already be positioned on a row and contain each column read here, because an
     * absent column maps to index -1.
     */
    @Override
    public OrdemCompraI createObject(Cursor cursor) {
        Map<String, Integer> indices = getIndices(cursor);
        OrdemCompraI ordemCompraI = new OrdemCompraI();
        ordemCompraI.setCodRegistro(cursor.getString(indices.get("codregistro")));
        ordemCompraI.setCodEmpresa(cursor.getString(indices.get("codempresa")));
        ordemCompraI.setCodBarra(cursor.getString(indices.get("codbarra")));
        ordemCompraI.setCodOrdComp(cursor.getString(indices.get("codordcomp")));
        ordemCompraI.setQtde(cursor.getDouble(indices.get("qtde")));
        ordemCompraI.setNomeFornecedor(cursor.getString(indices.get("nomefornecedor")));
        ordemCompraI.setDataEntrega(Data.stringSQLToDate(cursor.getString(indices.get("dt_entrega"))));
        ordemCompraI.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));

        return ordemCompraI;
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        // Has one entry for each name in COLUNAS, with -1 for any name the cursor does not
        // contain.
        Map<String, Integer> mapIndices = new HashMap<>();

        for (String coluna : OrdemCompraI.OrdemComprasI.COLUNAS)
            mapIndices.put(coluna, cursor.getColumnIndex(coluna));

        return  mapIndices;
    }

    @Override
    public long insert(OrdemCompraI ordemCompraI) {
        ContentValues values = createContentValues(ordemCompraI);

        // Returns the new row id, or -1 if the insert fails.
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(OrdemCompraI ordemCompraI) {
        ContentValues values = createContentValues(ordemCompraI);

        // Replaces an existing row only when the values break a unique or primary key constraint
        // declared for the table.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteTudo() {
        // Removes only the rows of the constructor's codRegistro, leaving rows of other registers
        // untouched, and returns how many were deleted.
        String whereClause = String.format("%s=?", "codregistro");
        String[] whereArgs = { codRegistro };

        return db.delete(NOME_TABELA, whereClause, whereArgs);
    }

    public int delete(OrdemCompraI ordemCompraI) {
        // A row is removed only when all four key columns equal the object's values.
        String whereClause = String.format("%s=? AND %s=? AND %s=? AND %s=?",
                "codregistro",
                "codempresa",
                "codbarra",
                "codordcomp");
        String[] whereArgs = {
                ordemCompraI.getCodRegistro(),
                ordemCompraI.getCodEmpresa(),
                ordemCompraI.getCodBarra(),
                ordemCompraI.getCodOrdComp()
        };

        return db.delete(NOME_TABELA, whereClause, whereArgs);
    }

    @Override
    public int update(OrdemCompraI ordemCompraI) {
        ContentValues values = createContentValues(ordemCompraI);

        // The same four values both find the row and are written back, so this call cannot change
        // the key columns themselves; it returns 0 when no row matches.
        String whereClause = String.format("%s=? AND %s=? AND %s=? AND %s=?",
                "codregistro",
                "codempresa",
                "codbarra",
                "codordcomp");
        String[] whereArgs = {
                ordemCompraI.getCodRegistro(),
                ordemCompraI.getCodEmpresa(),
                ordemCompraI.getCodBarra(),
                ordemCompraI.getCodOrdComp()
        };

        return db.update(NOME_TABELA, values, whereClause, whereArgs);
    }


    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public long count() {
        // codRegistro is embedded as a literal quoted by sqlEscapeString, which wraps it in single
        // quotes and doubles any quote inside, so O'X becomes 'O''X'.
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=%s",
                NOME_TABELA,
                "codregistro",
                DatabaseUtils.sqlEscapeString(codRegistro));
        SQLiteStatement statement = db.compileStatement(sql);

        long result = statement.simpleQueryForLong();
        statement.close();

        return result;
    }

    @Override
    public Cursor getCursor() {
        Cursor cursor;
        try {
            String tabela = NOME_TABELA;
            String[] colunas = OrdemCompraI.OrdemComprasI.COLUNAS;
            String selecao = String.format("%s=?", "codregistro");
            String[] argumentos = { codRegistro };
            String agrupadoPor = null;
            String possuindo = null;
            // Passed as the ORDER BY argument, so rows come back sorted by codbarra in ascending
            // order.
            String agruparPor = "codbarra ASC";

            cursor = db.query(tabela, colunas, selecao, argumentos, agrupadoPor, possuindo, agruparPor);
        } catch (SQLException e) {
            cursor = null;
        }

        return cursor;
    }

    @Override
    public List<OrdemCompraI> listar() {
        // Converts each row of the register into an object; a register with no rows gives an empty
        // list.
        Cursor cursor = getCursor();
        List<OrdemCompraI> listaItensOrdemCompraI = new ArrayList<>();

        if(cursor.moveToFirst()) {
            do {
                OrdemCompraI ordemCompraI = createObject(cursor);

                listaItensOrdemCompraI.add(ordemCompraI);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listaItensOrdemCompraI;
    }


    public String getUltimaDataAtualizacao() {
        // Not limited to codRegistro: takes the largest ultima_data_atualizacao across all rows as
        // SQLite orders the stored values, and returns null when the table is empty.
        String sql = String.format("SELECT ultima_data_atualizacao FROM %s ORDER BY ultima_data_atualizacao DESC LIMIT 1",
                NOME_TABELA);
        Cursor cursor = db.rawQuery(sql, null);

        // The raw query selects only one column, so every other name maps to -1 and only the
        // ultima_data_atualizacao index is read.
        Map<String, Integer> indices = getIndices(cursor);

        String ultimaDataAtualizacao = null;
        if(cursor.moveToFirst()) {
            ultimaDataAtualizacao = cursor.getString(indices.get("ultima_data_atualizacao"));
        }
        cursor.close();

        return ultimaDataAtualizacao;
    }

    @Override
    public void comecaTransacao() {
        // Begins a transaction only when none is open, so repeated calls join the one already
        // running.
        if(!db.inTransaction())
            db.beginTransaction();
    }

    @Override
    public void terminaTransacao(boolean commit) {
        // Does nothing without an open transaction; with commit false, endTransaction rolls back
        // the writes.
        if(db.inTransaction()) {
            if(commit)
                db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // The null and isOpen checks let repeated calls pass without error.
        if(db != null && db.isOpen())
            db.close();
    }
}
