/*
 * Stores OrcamentoI line items in the TMOrcamentoI table through the SQLiteDatabase handle taken
 * from DatabaseHelper in the constructor. Writes go through createContentValues, which maps
 * getters to column names. Reads go through getCursor or a filtered query, and createObject then
 * rebuilds each row using the column positions that getIndices resolves. VendaI items are written
 * into the same table with the same column set, so both kinds share one row layout.
 * comecaTransacao and terminaTransacao bracket batches of writes, and fecharDB closes the handle
 * that every other method uses.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.prirazo.classes.OrcamentoI;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioOrcamentoI implements IRepositorio<OrcamentoI> {

    /**
     * Assigned once in the constructor, and every query and write goes through it, so any call
     * made after fecharDB runs against a closed database.
     */
    private SQLiteDatabase db;
    private final static String NOME_TABELA = "TMOrcamentoI";

    public RepositorioOrcamentoI(Context context){
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        db = helper.getDb();
    }

    /**
     * Maps every persisted field except idgeral, so an insert leaves idgeral to the table
     * definition and update never rewrites it.
     */
    @Override
    public ContentValues createContentValues(OrcamentoI orcamentoI){
        ContentValues values = new ContentValues();
        values.put("codpedido", orcamentoI.getCodPedido());
        values.put("codproduto", orcamentoI.getCodProduto());
        values.put("quantidadecv", orcamentoI.getQuantidadeCV());
        values.put("precocv", orcamentoI.getPrecoCV());
        values.put("precocusto", orcamentoI.getPrecoCusto());
        values.put("descvalor", orcamentoI.getDescValor());
        values.put("descperc", orcamentoI.getDescPerc());
        values.put("codpreco", orcamentoI.getCodPreco());
        values.put("precominimo", orcamentoI.getPrecoMinimo());
        values.put("precobasepont", orcamentoI.getPrecoBasePont());
        values.put("cod_exportacao", orcamentoI.getCodExportacao());
        values.put("exportado", orcamentoI.getExportado());
        values.put("hash_exportacao", orcamentoI.getHashExportacao());
        values.put("item_bloq_desc", orcamentoI.getItemBloqDesc());

        return values;
    }

    /**
     * Same column mapping as the OrcamentoI overload but read from a VendaI, so a sale item lands
     * in TMOrcamentoI with an identical layout; a column added to one overload must also be added
     * to the other to keep them aligned.
     */
    public ContentValues createContentValues(VendaI vendaI) {
        ContentValues values = new ContentValues();
        values.put("codpedido", vendaI.getCodPedido());
        values.put("codproduto", vendaI.getCodProduto());
        values.put("quantidadecv", vendaI.getQuantidadeCV());
        values.put("precocv", vendaI.getPrecoCV());
        values.put("precocusto", vendaI.getPrecoCusto());
        values.put("descvalor", vendaI.getDescValor());
        values.put("descperc", vendaI.getDescPerc());
        values.put("codpreco", vendaI.getCodPreco());
        values.put("precominimo", vendaI.getPrecoMinimo());
        values.put("precobasepont", vendaI.getPrecoBasePont());
        values.put("cod_exportacao", vendaI.getCodExportacao());
        values.put("exportado", vendaI.getExportado());
        values.put("hash_exportacao", vendaI.getHashExportacao());
        values.put("item_bloq_desc", vendaI.getItemBloqDesc());

        return values;
    }

    /**
     * Reads the row the cursor currently points at, so the cursor must already be positioned on a
     * row and contain each column read here; getIndices maps an absent column to -1, which is not
     * a valid column index.
     */
    @Override
    public OrcamentoI createObject(Cursor cursor) {
        Map<String, Integer> indices = getIndices(cursor);
        OrcamentoI orcamentoI = new OrcamentoI();
        orcamentoI.setIdGeral(cursor.getLong(indices.get("idgeral")));
        orcamentoI.setCodPedido(cursor.getDouble(indices.get("codpedido")));
        orcamentoI.setCodProduto(cursor.getString(indices.get("codproduto")));
        orcamentoI.setQuantidadeCV(cursor.getDouble(indices.get("quantidadecv")));
        orcamentoI.setPrecoCV(cursor.getDouble(indices.get("precocv")));
        orcamentoI.setPrecoCusto(cursor.getDouble(indices.get("precocusto")));
        orcamentoI.setDescValor(cursor.getDouble(indices.get("descvalor")));
        orcamentoI.setDescPerc(cursor.getDouble(indices.get("descperc")));
        orcamentoI.setCodPreco(cursor.getString(indices.get("codpreco")));
        orcamentoI.setPrecoMinimo(cursor.getDouble(indices.get("precominimo")));
        orcamentoI.setPrecoBasePont(cursor.getDouble(indices.get("precobasepont")));
        orcamentoI.setCodExportacao(cursor.getLong(indices.get("cod_exportacao")));
        orcamentoI.setExportado(cursor.getString(indices.get("exportado")));
        orcamentoI.setHashExportacao(cursor.getString(indices.get("hash_exportacao")));
        orcamentoI.setItemBloqDesc(cursor.getString(indices.get("item_bloq_desc")));

        return orcamentoI;
    }

    /**
     * Builds one entry for each name in COLUNAS; Cursor.getColumnIndex returns -1 for a name the
     * cursor does not contain, so the map still holds every listed name.
     */
    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> mapIndices = new HashMap<>();

        for (String coluna : OrcamentoI.OrcamentosI.COLUNAS)
            mapIndices.put(coluna, cursor.getColumnIndex(coluna));

        return  mapIndices;
    }

    /**
     *
     *  Insert o orcamento no banco
     *
     */
    @Override
    public long insert(OrcamentoI orcamentoI) {
        ContentValues values = createContentValues(orcamentoI);

        // Returns the new row id, or -1 if the insert fails.
        return db.insert(NOME_TABELA, "", values);
    }

    /**
     *
     *  Insert ou update orcamento no banco
     *
     */
    @Override
    public long insertOrUpdate(OrcamentoI orcamentoI) {
        ContentValues values = createContentValues(orcamentoI);

        // With CONFLICT_REPLACE, a row that breaks a unique or primary key constraint is deleted
        // and the new values are inserted; because idgeral is not written, which rows collide
        // depends on the constraints declared for the table.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /***Insert ou Update ITENS DA VENDA***/
    public long insertOrUpdate(VendaI vendaI) {
        ContentValues values = createContentValues(vendaI);

        // Same replace semantics as the OrcamentoI overload, applied to a sale item.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(long idGeral) {
        // Deletes the row with this idgeral and returns the number of rows removed, 0 when none
        // matches.
        String whereClause = String.format("%s=?", "idgeral");
        String[] whereArgs = { String.valueOf(idGeral) };

        return db.delete(NOME_TABELA, whereClause, whereArgs);
    }

    /**
     *
     *  Deleta os itens de acordo com o codigo do pedido
     *
     */
    public int deletePorCodPedido(int codigoOrcamento) {
        // Removes every item whose codpedido equals the given code; for example,
        // deletePorCodPedido(7) deletes all items of order 7 and returns how many there were.
        String whereClause = String.format("%s=?", "codpedido");
        String[] whereArgs = { String.valueOf(codigoOrcamento) };

        return db.delete(NOME_TABELA, whereClause, whereArgs);
    }

    /**
     *
     *  Deleta todos os orcamentosI salvas
     *
     */
    public int deleteTudo() {
        // A where clause of "1" matches every row, so the whole table is emptied and delete
        // returns the number of rows removed.
        String whereClause = "1";
        String[] whereArgs = null;

        return db.delete(NOME_TABELA, whereClause, whereArgs);
    }

    @Override
    public int update(OrcamentoI orcamentoI) {
        // Rewrites all mapped columns of the row identified by the object's idgeral and returns 0
        // when no row has that id.
        ContentValues values = createContentValues(orcamentoI);

        String whereClause = String.format("%s=?", "idgeral");
        String[] whereArgs = { String.valueOf(orcamentoI.getIdGeral()) };

        return db.update(NOME_TABELA, values, whereClause, whereArgs);
    }


    @Override
    public boolean isEmpty() {
        // True only when count finds no rows in the whole table.
        return count() == 0;
    }

    @Override
    public long count() {
        //TODO ta contando tudo
        Log.d("RepositorioOrcamentoI", "Count usado nao usa codRegistro");

        // Counts every row of TMOrcamentoI with no filter; the statement is compiled and closed on
        // each call.
        String sql = String.format("SELECT COUNT(*) FROM %s",
                NOME_TABELA);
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
            String[] colunas = OrcamentoI.OrcamentosI.COLUNAS;
            String selecao = null;
            String[] argumentos = null;
            String agrupadoPor = null;
            String possuindo = null;
            String agruparPor = null;

            // The seventh argument of query is the ORDER BY clause; with selection, grouping,
            // having and ordering all null, every row is returned in SQLite's default order.
            cursor = db.query(tabela, colunas, selecao, argumentos, agrupadoPor, possuindo, agruparPor);
        } catch (SQLException e) {
            // An SQLException makes the method return null instead of throwing.
            cursor = null;
        }

        return cursor;
    }

    /**
     *
     *  Buscar por OrcamentosI referentes a um orcamento
     *
     */
    public List<OrcamentoI> buscarPorCodPedido(int codigoOrcamento) {
        String tabela = NOME_TABELA;
        String[] colunas = OrcamentoI.OrcamentosI.COLUNAS;
        String selecao = String.format("%s = ?", "codpedido");
        String[] argumentos = { String.valueOf(codigoOrcamento) };
        String agrupadoPor = null;
        String possuindo = null;
        String agruparPor = null;

        Cursor cursor = db.query(tabela, colunas, selecao, argumentos, agrupadoPor, possuindo, agruparPor);

        List<OrcamentoI> listaOrcamentosI = new ArrayList<>();
        // moveToFirst is false for an empty result, which gives an empty list; otherwise the
        // do-while reads the first row before advancing.
        if(cursor.moveToFirst()) {
            do {
                OrcamentoI orcamentoI = createObject(cursor);

                listaOrcamentosI.add(orcamentoI);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listaOrcamentosI;
    }

    /**
     *
     *  Busca o item pelo seu idgeral
     *
     */
    public OrcamentoI buscarPorId(int idGeral) {
        // Only the first matching row is used, and null is returned when no row has this idgeral.
        Cursor cursor = db.query(NOME_TABELA, OrcamentoI.OrcamentosI.COLUNAS, String.format("%s = ?", "idgeral"), new String[]{String.valueOf(idGeral)}, null, null, null);

        OrcamentoI orcamentoI = null;
        if(cursor.moveToFirst()) {
            orcamentoI = createObject(cursor);
        }
        cursor.close();

        return orcamentoI;
    }


    @Override
    public List<OrcamentoI> listar() {
        // Turns every row from getCursor into an object; an empty table yields an empty list.
        Cursor cursor = getCursor();
        List<OrcamentoI> orcamentoI = new ArrayList<>();

        if(cursor.moveToFirst()) {
            do {
                OrcamentoI vendaO = createObject(cursor);

                orcamentoI.add(vendaO);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return orcamentoI;
    }

    @Override
    public void comecaTransacao() {
        // Begins a transaction only when none is open, so a second call joins the transaction
        // already running instead of nesting another.
        if(!db.inTransaction())
            db.beginTransaction();
    }

    @Override
    public void terminaTransacao(boolean commit) {
        // Does nothing without an open transaction; when commit is false, setTransactionSuccessful
        // is skipped, so endTransaction rolls back every write made since comecaTransacao.
        if(db.inTransaction()) {
            if(commit)
                db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // The null and isOpen checks let the method be called more than once without error.
        if(db != null && db.isOpen())
            db.close();
    }
}
