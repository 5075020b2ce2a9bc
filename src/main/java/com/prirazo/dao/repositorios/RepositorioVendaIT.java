/*
 * Stores sale items in the table TMVendasIT and reads them back as VendaI objects, with a
 * hash_exportacao column and a batched list insert. Objects become ContentValues via
 * createContentValues for every write. Rows come back through getIndices and createObject, which
 * use the VendasIT column list. insertListaI drives the transaction helpers, which act on the same
 * db handle that every other method uses.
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
import com.prirazo.classes.VendaIT;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioVendaIT implements IRepositorio<VendaI> {
    private static final String NOME_TABELA = "TMVendasIT";

    /**
     * Handle from DatabaseHelper, used by every method here; fecharDB closes it for good.
     */
    private SQLiteDatabase db;

    public RepositorioVendaIT(Context ctx) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
        db = dbHelper.getDb();
    }


    @Override
    public ContentValues createContentValues(VendaI vendaIT) {
        // idgeral is left out, so inserts get their id from the database and update keeps the
        // row's id.
        ContentValues values = new ContentValues();
        values.put("codpedido", vendaIT.getCodPedido());
        values.put("codproduto", vendaIT.getCodProduto());
        values.put("quantidadecv", vendaIT.getQuantidadeCV());
        values.put("precocv", vendaIT.getPrecoCV());
        values.put("precocusto", vendaIT.getPrecoCusto());
        values.put("descvalor", vendaIT.getDescValor());
        values.put("descperc", vendaIT.getDescPerc());
        values.put("codpreco", vendaIT.getCodPreco());
        values.put("precominimo", vendaIT.getPrecoMinimo());
        values.put("precobasepont", vendaIT.getPrecoBasePont());
        values.put("cod_exportacao", vendaIT.getCodExportacao());
        values.put("exportado", vendaIT.getExportado());
        values.put("hash_exportacao", vendaIT.getHashExportacao());
        values.put("item_bloq_desc", vendaIT.getItemBloqDesc());
        return values;
    }


    public VendaI buscarPorCodProduto(String codProduto) {
        // Returns only the first matching row, or null if none; codProduto is bound as given.
        Cursor c = db.query(NOME_TABELA, VendaIT.VendasIT.COLUNAS, String.format("%s = ?", "codproduto"), new String[]{codProduto}, null, null, null);
        VendaI vendaIT = null;
        if (c.moveToFirst()) {
            vendaIT = createObject(c);
        }
        c.close();
        return vendaIT;
    }


    /**
     * If a transaction is already open when this is called, comecaTransacao joins it and the first
     * batch commit ends that outer transaction.
     */
    public List<Long> insertListaI(List<VendaI> listaVendaIT) {
        List<Long> listaIds = new ArrayList<>();
        ContentValues values;

        // Confirma a transação a cada 10 inserções
        comecaTransacao();
        // Commits after every tenth row and opens a new transaction: with 25 items it commits
        // after 10 and 20, and the final terminaTransacao commits the last 5; an empty list opens
        // and commits an empty transaction.
        int contador = 0;
        for (VendaI vendaIT : listaVendaIT) {
            values = createContentValues(vendaIT);
            // Each id is -1 if that insert failed; the list has one entry per input, in the same
            // order.
            listaIds.add(db.insert(NOME_TABELA, "", values));

            contador++;
            if (contador % 10 == 0) {
                terminaTransacao(true);
                comecaTransacao();
            }
        }
        terminaTransacao(true);

        return listaIds;
    }


    @Override
    public long insert(VendaI vendaIT) {
        ContentValues values = createContentValues(vendaIT);
        return db.insert(NOME_TABELA, "", values);
    }


    @Override
    public long insertOrUpdate(VendaI vendaIT) {
        ContentValues values = createContentValues(vendaIT);
        // CONFLICT_REPLACE deletes a row that breaks a uniqueness constraint and inserts this one
        // in its place.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(long codVendaIT) {
        return db.delete(NOME_TABELA, String.format("%s=?", "idgeral"), new String[]{String.valueOf(codVendaIT)});
    }


    @Override
    public int update(VendaI vendaIT) {
        ContentValues values = createContentValues(vendaIT);
        // Finds the row by the object's idgeral and returns how many rows changed, 0 if none.
        return db.update(NOME_TABELA, values, String.format("%s=?", "idgeral"), new String[]{String.valueOf(vendaIT.getIdGeral())});
    }


    @Override
    public boolean isEmpty() {
        return count() == 0L;
    }


    @Override
    public long count() {
        // Counts all rows in the table, with no filter.
        Log.d("RepositorioVendaIT", "Count usado nao usa codRegistro");
        SQLiteStatement stmt = db.compileStatement(String.format("SELECT COUNT(*) FROM %s", NOME_TABELA));
        long count = stmt.simpleQueryForLong();
        stmt.close();
        return count;
    }


    @Override
    public Cursor getCursor() {
        try {
            // On SQLException the caller gets null instead of a cursor.
            return db.query(NOME_TABELA, VendaIT.VendasIT.COLUNAS, null, null, null, null, null);
        } catch (SQLException e) {
            return null;
        }
    }


    @Override
    public VendaI createObject(Cursor c) {
        // Indices come from VendasIT.COLUNAS, so the cursor must hold those columns; only the
        // current row is read.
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
        venda.setHashExportacao(c.getString(mapIndices.get("hash_exportacao")));
        venda.setItemBloqDesc(c.getString(mapIndices.get("item_bloq_desc")));
        return venda;
    }


    @Override
    public Map<String, Integer> getIndices(Cursor c) {
        Map<String, Integer> mapIndices = new HashMap<>();
        for (String coluna : VendaIT.VendasIT.COLUNAS) {
            // getColumnIndex gives -1 for a column the cursor lacks; the map is rebuilt for each
            // row.
            mapIndices.put(coluna, c.getColumnIndex(coluna));
        }
        return mapIndices;
    }


    @Override
    public List<VendaI> listar() {
        Cursor c = getCursor();
        List<VendaI> lista = new ArrayList<>();
        // An empty table leaves the list empty; the cursor is closed before returning.
        if (c.moveToFirst()) {
            do {
                lista.add(createObject(c));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }


    public int deleteTudo() {
        // The where clause "1" matches every row and makes delete return the count removed.
        return db.delete(NOME_TABELA, "1", null);
    }


    @Override
    public void comecaTransacao() {
        // Does nothing if a transaction is already open, so a nested call joins the outer
        // transaction.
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
