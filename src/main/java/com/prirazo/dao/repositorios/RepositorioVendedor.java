/*
 * Stores seller records in the table TMVendedor, with deletes, updates and counts limited to the
 * codRegistro given at construction. getCursor and listar read every row whatever its registro,
 * ordered by codvendedor, and createObject maps each row by column name. Writes go through
 * createContentValues, and the transaction helpers act on the same db handle that every other
 * method uses.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Vendedor;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioVendedor implements IRepositorio<Vendedor> {
    private static final String NOME_TABELA = "TMVendedor";

    private SQLiteDatabase db;
    /**
     * The registro this repository is bound to, used in the where clauses of deleteTudo, update
     * and count.
     */
    private String codRegistro;

    public RepositorioVendedor(Context ctx, String codRegistro) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
        db = dbHelper.getDb();
        this.codRegistro = codRegistro;
    }


    @Override
    public ContentValues createContentValues(Vendedor vendedor) {
        ContentValues values = new ContentValues();
        // codregistro comes from the object here, not from the repository's field.
        values.put("codregistro", vendedor.getCodRegistro());
        values.put("idaparelho", vendedor.getIdAparelho());
        values.put("codvendedor", vendedor.getCodVendedor());
        values.put("nomevendedor", vendedor.getNomeVendedor());
        return values;
    }


    @Override
    public long insert(Vendedor vendedor) {
        ContentValues values = createContentValues(vendedor);
        return db.insert(NOME_TABELA, "", values);
    }


    @Override
    public long insertOrUpdate(Vendedor vendedor) {
        ContentValues values = createContentValues(vendedor);
        // CONFLICT_REPLACE deletes a row that breaks a uniqueness constraint and inserts this one
        // in its place.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    public int deleteTudo() {
        // Removes only this registro's rows; rows of other registros stay.
        return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[]{codRegistro});
    }


    @Override
    public int update(Vendedor vendedor) {
        ContentValues values = createContentValues(vendedor);
        // The row is found by this repository's codRegistro plus the object's device and seller
        // codes, but the values written take codregistro from the object, so if the two differ the
        // row moves to the object's registro.
        return db.update(NOME_TABELA, values, String.format("%s=? AND %s=? AND %s=?", "codregistro", "idaparelho", "codvendedor"), new String[]{codRegistro, vendedor.getIdAparelho(), vendedor.getCodVendedor()});
    }


    @Override
    public boolean isEmpty() {
        return count() == 0L;
    }


    @Override
    public long count() {
        // codRegistro is quoted into the SQL text with sqlEscapeString because the compiled
        // statement gets no bound arguments; the count covers only this registro.
        SQLiteStatement stmt = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro)));
        long count = stmt.simpleQueryForLong();
        stmt.close();
        return count;
    }


    @Override
    public Cursor getCursor() {
        try {
            // Rows of every registro are returned, sorted by codvendedor ascending; on
            // SQLException the caller gets null.
            return db.query(NOME_TABELA, Vendedor.Vendedores.COLUNAS, null, null, null, null, "codvendedor ASC");
        } catch (SQLException e) {
            return null;
        }
    }


    @Override
    public Map<String, Integer> getIndices(Cursor c) {
        Map<String, Integer> mapIndices = new HashMap<>();
        for (String coluna : Vendedor.Vendedores.COLUNAS) {
            // getColumnIndex gives -1 for a column the cursor lacks.
            mapIndices.put(coluna, c.getColumnIndex(coluna));
        }
        return mapIndices;
    }


    @Override
    public Vendedor createObject(Cursor c) {
        // The cursor must hold the Vendedores.COLUNAS columns; only the current row is read.
        Map<String, Integer> mapIndices = getIndices(c);

        Vendedor vendedor = new Vendedor();
        vendedor.setCodRegistro(c.getString(mapIndices.get("codregistro")));
        vendedor.setIdAparelho(c.getString(mapIndices.get("idaparelho")));
        vendedor.setCodVendedor(c.getString(mapIndices.get("codvendedor")));
        vendedor.setNomeVendedor(c.getString(mapIndices.get("nomevendedor")));
        return vendedor;
    }


    @Override
    public List<Vendedor> listar() {
        Cursor c = getCursor();
        List<Vendedor> lista = new ArrayList<>();
        // An empty table leaves the list empty; the cursor is closed before returning.
        if (c.moveToFirst()) {
            do {
                lista.add(createObject(c));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }


    @Override
    public void comecaTransacao() {
        // Does nothing if a transaction is already open, so transactions never nest.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }


    @Override
    public void terminaTransacao(boolean setTransactionSuccessful) {
        if (db.inTransaction()) {
            // Without the success mark, endTransaction rolls back all writes since
            // beginTransaction.
            if (setTransactionSuccessful) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();

        }
    }


    @Override
    public void fecharDB() {
        // Skips a null or already closed handle, so a second call does nothing.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
