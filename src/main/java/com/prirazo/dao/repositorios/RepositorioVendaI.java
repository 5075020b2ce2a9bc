/*
 * Maps VendaI sale items to rows of the TMVendasI table and back, with no registry filter: count,
 * getCursor, listar and deleteTudo cover the whole table. createContentValues is the write mapping
 * and createObject the read mapping. Reads query the VendaI.VendasI.COLUNAS columns and build each
 * object through getIndices. Single rows are addressed by idgeral, and groups of rows by
 * codpedido. Transactions use the same pattern as the header repository: begin only if none is
 * open, end only if one is open.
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

public class RepositorioVendaI implements IRepositorio<VendaI> {

    private static final String NOME_TABELA = "TMVendasI";

    private SQLiteDatabase db;

    public RepositorioVendaI(Context context) {
        this.db = DatabaseHelper.getInstance(context).getDb();
    }

    @Override
    public ContentValues createContentValues(VendaI venda) {
        ContentValues valores = new ContentValues();
        valores.put("codpedido", venda.getCodPedido());
        valores.put("codproduto", venda.getCodProduto());
        valores.put("quantidadecv", venda.getQuantidadeCV());
        valores.put("precocv", venda.getPrecoCV());
        valores.put("precocusto", venda.getPrecoCusto());
        valores.put("descvalor", venda.getDescValor());
        valores.put("descperc", venda.getDescPerc());
        valores.put("codpreco", venda.getCodPreco());
        valores.put("precominimo", venda.getPrecoMinimo());
        valores.put("precobasepont", venda.getPrecoBasePont());
        valores.put("cod_exportacao", venda.getCodExportacao());
        valores.put("exportado", venda.getExportado());
        valores.put("hash_exportacao", venda.getHashExportacao());
        valores.put("item_bloq_desc", venda.getItemBloqDesc());

        return valores;
    }

    @Override
    public VendaI createObject(Cursor cursor) {
        Map<String, Integer> indices = getIndices(cursor);
        VendaI vendaI = new VendaI();
        vendaI.setIdGeral(cursor.getLong(indices.get("idgeral")));
        vendaI.setCodPedido(cursor.getDouble(indices.get("codpedido")));
        vendaI.setCodProduto(cursor.getString(indices.get("codproduto")));
        vendaI.setQuantidadeCV(cursor.getDouble(indices.get("quantidadecv")));
        vendaI.setPrecoCV(cursor.getDouble(indices.get("precocv")));
        vendaI.setPrecoCusto(cursor.getDouble(indices.get("precocusto")));
        vendaI.setDescValor(cursor.getDouble(indices.get("descvalor")));
        vendaI.setDescPerc(cursor.getDouble(indices.get("descperc")));
        vendaI.setCodPreco(cursor.getString(indices.get("codpreco")));
        vendaI.setPrecoMinimo(cursor.getDouble(indices.get("precominimo")));
        vendaI.setPrecoBasePont(cursor.getDouble(indices.get("precobasepont")));
        vendaI.setCodExportacao(cursor.getLong(indices.get("cod_exportacao")));
        vendaI.setExportado(cursor.getString(indices.get("exportado")));
        vendaI.setHashExportacao(cursor.getString(indices.get("hash_exportacao")));
        vendaI.setItemBloqDesc(cursor.getString(indices.get("item_bloq_desc")));
        return vendaI;
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> indices = new HashMap<>();
        for (String codigo : VendaI.VendasI.COLUNAS) {
            indices.put(codigo, cursor.getColumnIndex(codigo));
        }
        return indices;
    }

    @Override
    public long insert(VendaI venda) {
        ContentValues valores = createContentValues(venda);
        // Returns the new row id, or -1 when SQLite reports an error.
        return db.insert(NOME_TABELA, "", valores);
    }

    @Override
    public long insertOrUpdate(VendaI venda) {
        ContentValues valores = createContentValues(venda);
        // With CONFLICT_REPLACE, SQLite deletes any existing row that breaks a uniqueness
        // constraint and inserts this one in its place.
        return db.insertWithOnConflict(NOME_TABELA, "", valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(long codigo) {
        // Deletes the single item whose idgeral equals codigo and returns how many rows were
        // removed.
        return db.delete(NOME_TABELA, String.format("%s=?", "idgeral"), new String[]{String.valueOf(codigo)});
    }

    public int deletePorCodPedido(int codPedido) {
        // Deletes every item with this codpedido across the whole table.
        return db.delete(NOME_TABELA, String.format("%s=?", "codpedido"), new String[]{String.valueOf(codPedido)});
    }

    public int deleteTudo() {
        // A WHERE clause of "1" matches every row, so this empties the table and still returns the
        // number of rows removed.
        return db.delete(NOME_TABELA, "1", null);
    }

    @Override
    public int update(VendaI venda) {
        ContentValues valores = createContentValues(venda);
        // Overwrites the written columns of the row whose idgeral matches the item. Returns 0 when
        // no row has that id.
        return db.update(NOME_TABELA, valores, String.format("%s=?", "idgeral"), new String[]{String.valueOf(venda.getIdGeral())});
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public long count() {
        // Counts every row in the table, as the debug log says, so isEmpty reports on the whole
        // table.
        Log.d("RepositorioVendaI", "Count usado nao usa codRegistro");
        String sql = String.format("SELECT COUNT(*) FROM %s",
                NOME_TABELA);
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    @Override
    public Cursor getCursor() {
        // Returns a cursor over the whole table, and the caller must close it. A SQLException
        // gives null without logging.
        try {
            return db.query(NOME_TABELA, VendaI.VendasI.COLUNAS,
                    null, null, null, null, null);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Returns the items with this codpedido, or an empty list when there are none. No ORDER BY is
     * given, so the order is whatever SQLite returns.
     */
    public List<VendaI> buscarPorCodPedido(int codPedido) {
        Cursor cursor = db.query(NOME_TABELA, VendaI.VendasI.COLUNAS,
                String.format("%s = ?", "codpedido"), new String[]{String.valueOf(codPedido)}, null, null, null);
        List<VendaI> objects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                objects.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return objects;
    }

    /**
     * Returns the item with this idgeral, or null when there is none. The id is passed as an int
     * here, while delete takes a long.
     */
    public VendaI buscarPorId(int id) {
        Cursor cursor = db.query(NOME_TABELA, VendaI.VendasI.COLUNAS,
                String.format("%s = ?", "idgeral"), new String[]{String.valueOf(id)}, null, null, null);
        VendaI venda = null;
        if (cursor.moveToFirst()) venda = createObject(cursor);
        cursor.close();
        return venda;
    }

    @Override
    public List<VendaI> listar() {
        Cursor cursor = getCursor();
        List<VendaI> objects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                objects.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return objects;
    }

    @Override
    public void comecaTransacao() {
        if (!db.inTransaction()) db.beginTransaction();
    }

    @Override
    public void terminaTransacao(boolean sucesso) {
        if (db.inTransaction()) {
            if (sucesso) db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        if (db != null && db.isOpen())
            db.close();
    }

}
