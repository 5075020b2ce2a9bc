/*
 * Stores sale line items in the table TMVendasIExportado and reads them back through the
 * repository interface. An object becomes a ContentValues via createContentValues for insert,
 * insertOrUpdate and update. A query row becomes an object via getIndices and createObject, which
 * find each column by name. Every method uses the one SQLiteDatabase handle taken in the
 * constructor; the transaction helpers open and end transactions on it, and fecharDB closes it.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.prirazo.classes.VendaI;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioVendaIExportado implements IRepositorio<VendaI> {
    private static final String NOME_TABELA = "TMVendasIExportado";

    /**
     * Handle from DatabaseHelper, used by every method here; nothing reopens it after fecharDB
     * closes it.
     */
    private SQLiteDatabase db;

    public RepositorioVendaIExportado(Context ctx) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
        db = dbHelper.getDb();
    }


    @Override
    public ContentValues createContentValues(VendaI venda) {
        // idgeral is never put here, so insert leaves the id to the database and update never
        // changes a row's id.
        ContentValues values = new ContentValues();
        values.put("codpedido", venda.getCodPedido());
        values.put("codproduto", venda.getCodProduto());
        values.put("quantidadecv", venda.getQuantidadeCV());
        values.put("precocv", venda.getPrecoCV());
        values.put("precocusto", venda.getPrecoCusto());
        values.put("descvalor", venda.getDescValor());
        values.put("descperc", venda.getDescPerc());
        values.put("codpreco", venda.getCodPreco());
        values.put("precominimo", venda.getPrecoMinimo());
        values.put("precobasepont", venda.getPrecoBasePont());
        values.put("cod_exportacao", venda.getCodExportacao());
        values.put("exportado", venda.getExportado());
        values.put("item_bloq_desc", venda.getItemBloqDesc());
        return values;
    }


    @Override
    public VendaI createObject(Cursor c) {
        // The indices come from VendasI.COLUNAS, so the cursor must be queried with those columns;
        // only the current row is read, and the caller positions the cursor.
        Map<String, Integer> mapIndices = getIndices(c);

        VendaI venda = new VendaI();
        venda.setIdGeral(c.getLong(mapIndices.get("idgeral")));
        venda.setCodPedido(c.getDouble(mapIndices.get("codpedido")));
        venda.setCodProduto(c.getString(mapIndices.get("codproduto")));
        venda.setQuantidadeCV(c.getDouble(mapIndices.get("quantidadecv")));
        venda.setPrecoCV(c.getDouble(mapIndices.get("precocv")));
        venda.setPrecoCusto(c.getDouble(mapIndices.get("precocusto")));
        venda.setDescValor(c.getDouble(mapIndices.get("descvalor")));
        venda.setDescPerc(c.getDouble(mapIndices.get("descperc")));
        venda.setCodPreco(c.getString(mapIndices.get("codpreco")));
        venda.setPrecoMinimo(c.getDouble(mapIndices.get("precominimo")));
        venda.setPrecoBasePont(c.getDouble(mapIndices.get("precobasepont")));
        venda.setCodExportacao(c.getLong(mapIndices.get("cod_exportacao")));
        venda.setExportado(c.getString(mapIndices.get("exportado")));
        venda.setItemBloqDesc(c.getString(mapIndices.get("item_bloq_desc")));
        return venda;
    }


    @Override
    public Map<String, Integer> getIndices(Cursor c) {
        Map<String, Integer> mapIndices = new HashMap<>();
        for (String coluna : VendaI.VendasI.COLUNAS) {
            // getColumnIndex gives -1 for a column the cursor lacks; the map is rebuilt on each
            // createObject call, so once per row.
            mapIndices.put(coluna, c.getColumnIndex(coluna));
        }
        return mapIndices;
    }


    @Override
    public long insert(VendaI venda) {
        ContentValues values = createContentValues(venda);
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return db.insert(NOME_TABELA, "", values);
    }


    @Override
    public long insertOrUpdate(VendaI venda) {
        ContentValues values = createContentValues(venda);
        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint is deleted and this one
        // inserted, so the id returned can differ from the replaced row's.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(long codVendaIExportado) {
        // Returns how many rows were deleted, 0 if no row has that idgeral.
        return db.delete(NOME_TABELA, String.format("%s=?", "idgeral"), new String[]{String.valueOf(codVendaIExportado)});
    }

    public int deletePorCodPedido(int codPedido) {
        // Removes every item of the order, not a single one; returns the number removed.
        return db.delete(NOME_TABELA, String.format("%s=?", "codpedido"), new String[]{String.valueOf(codPedido)});
    }

    public int deleteTudo() {
        // The where clause "1" matches every row and makes delete return the count removed.
        return db.delete(NOME_TABELA, "1", null);
    }


    @Override
    public int update(VendaI venda) {
        ContentValues values = createContentValues(venda);
        // Finds the row by the object's idgeral; returns 0 if no row has it.
        return db.update(NOME_TABELA, values, String.format("%s=?", "idgeral"), new String[]{String.valueOf(venda.getIdGeral())});
    }


    @Override
    public boolean isEmpty() {
        return count() == 0L;
    }


    @Override
    public long count() {
        // Counts every row in the table; nothing filters by registro here.
        Log.d("RepositorioVendaI", "Count usado nao usa codRegistro");
        // The statement is compiled on each call and closed right after, so no statement is held
        // between calls.
        SQLiteStatement stmt = db.compileStatement(String.format("SELECT COUNT(*) FROM %s", NOME_TABELA));
        long count = stmt.simpleQueryForLong();
        stmt.close();
        return count;
    }


    @Override
    public Cursor getCursor() {
        try {
            // On SQLException the caller gets null instead of a cursor.
            return db.query(NOME_TABELA, VendaI.VendasI.COLUNAS, null, null, null, null, null);
        } catch (SQLException e) {
            return null;
        }
    }


    public List<VendaI> buscarPorCodPedido(int codPedido) {
        // Maps every row of the order; an order with no items gives an empty list, not null.
        Cursor c = db.query(NOME_TABELA, VendaI.VendasI.COLUNAS, String.format("%s = ?", "codpedido"), new String[]{String.valueOf(codPedido)}, null, null, null);
        List<VendaI> lista = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                lista.add(createObject(c));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }


    public VendaI buscarPorId(int codVendaI) {
        // Returns null when no row has that id; only the first row is read.
        Cursor c = db.query(NOME_TABELA, VendaI.VendasI.COLUNAS, String.format("%s = ?", "idgeral"), new String[]{String.valueOf(codVendaI)}, null, null, null);
        VendaI venda = null;
        if (c.moveToFirst()) {
            venda = createObject(c);
        }
        c.close();
        return venda;
    }


    @Override
    public List<VendaI> listar() {
        Cursor c = getCursor();
        List<VendaI> lista = new ArrayList<>();
        // moveToFirst is false on an empty table, which leaves the list empty; the cursor is
        // closed before returning.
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
        // Does nothing if a transaction is already open, so transactions never nest and the next
        // terminaTransacao ends the outer one.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }


    @Override
    public void terminaTransacao(boolean setTransactionSuccessfull) {
        if (db.inTransaction()) {
            // Without the success mark, endTransaction rolls back all writes since
            // beginTransaction.
            if (setTransactionSuccessfull) {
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
