/*
 * Maps VendaC sale headers to rows of the TMVendasCExportado table and back, and limits most
 * queries, counts and deletes to the codRegistro given to the constructor. Writes go through
 * createContentValues. Reads query the VendaC.VendasC.COLUNAS columns and turn each row into an
 * object with createObject, which finds column positions through getIndices. Rows whose exportado
 * column is "N" count as pending, and several list, delete and lookup methods select only those.
 * comecaTransacao and terminaTransacao group a batch of these calls into one SQLite transaction on
 * the handle taken from DatabaseHelper.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.prirazo.classes.VendaC;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioVendaCExportado implements IRepositorio<VendaC> {

    private static final String NOME_TABELA = "TMVendasCExportado";

    private SQLiteDatabase db;
    /**
     * Registry code fixed at construction. Filters and delete conditions compare the codregistro
     * column against it, so one instance only reads and removes that registry's rows.
     */
    private String codRegistro;

    public RepositorioVendaCExportado(Context context, String codRegistro) {
        this.db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    @Override
    public ContentValues createContentValues(VendaC object) {
        ContentValues valores = new ContentValues();
        valores.put("codregistro", object.getCodRegistro());
        valores.put("codpedido", object.getCodPedido());
        valores.put("codcliente", object.getCodCliente());
        valores.put("codvendedor", object.getCodVendedor());
        valores.put("totalpedido", object.getTotalPedido());
        valores.put("codpag", object.getCodPag());
        valores.put("observacao", object.getObservacao());
        valores.put("usuario", object.getUsuario());
        valores.put("tipovenda", object.getTipoVenda());
        valores.put("frete", object.getFrete());
        valores.put("codpedidoret", object.getCodPedidoRet());
        valores.put("numeronf", object.getNumeroNF());
        // Dates are stored as text by Data.dateToStringSQL so that createObject can parse them
        // back with Data.stringSQLToDate.
        valores.put("dataemissao", Data.dateToStringSQL(object.getDataEmissao()));
        valores.put("datatransmit", Data.dateToStringSQL(object.getDataTransmit()));
        valores.put("exportado", object.getExportado());
        valores.put("descproddef", object.getDescProdDef());
        valores.put("vlrcreddev", object.getVlrCredDev());
        valores.put("acfinan", object.getAcFinan());
        valores.put("debprazomedio", object.getDebPrazoMedio());
        valores.put("custoboleta", object.getCustoBoleta());
        valores.put("descproddefvend", object.getDescProdDefVend());
        valores.put("vlrcreddevvend", object.getVlrCredDevVend());
        valores.put("acfinanvend", object.getAcFinanVend());
        valores.put("debprazomediovend", object.getDebPrazoMedioVend());
        valores.put("valbolvend", object.getValBolVend());
        valores.put("codformapagamento", object.getCodFormaPagamento());
        valores.put("acrescimo", object.getAcrescimo());
        valores.put("cod_exportacao", object.getCodExportacao());
        valores.put("origem_backup", object.getOrigemBackup());

        return valores;
    }

    @Override
    public long insert(VendaC object) {
        ContentValues valores = createContentValues(object);
        // Returns the new row id, or -1 when SQLite reports an error. The codregistro written
        // comes from the object, not from this repository's field.
        return db.insert(NOME_TABELA, "", valores);
    }

    @Override
    public long insertOrUpdate(VendaC object) {
        ContentValues valores = createContentValues(object);
        // With CONFLICT_REPLACE, SQLite deletes any existing row that breaks a uniqueness
        // constraint and then inserts this one, so saving again overwrites instead of failing.
        return db.insertWithOnConflict(NOME_TABELA, "", valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the sale with this codpedido only within the bound registry. Returns the number of
     * rows deleted, or 0 when none matched.
     */
    public int delete(int codigo) {
        return db.delete(NOME_TABELA, String.format("%s=? AND %s=?",
                "codpedido", "codregistro"), new String[]{String.valueOf(codigo), codRegistro});
    }

    /**
     * Clears every pending sale (exportado = "N") of the bound registry and keeps the exported
     * ones.
     */
    public int deleteNaoExportados() {
        return db.delete(NOME_TABELA, String.format("%s=? AND %s=?",
                "exportado", "codregistro"), new String[]{"N", codRegistro});
    }

    /**
     * Same filter as deleteNaoExportados, narrowed to one codpedido, so an exported sale with that
     * code is kept.
     */
    public int deleteNaoExportado(int codigo) {
        return db.delete(NOME_TABELA, String.format("%s=? and %s=? and %s=?",
                "exportado", "codpedido", "codregistro"), new String[]{"N", String.valueOf(codigo), codRegistro});
    }

    /**
     * Deletes all rows of the bound registry, exported or not. Rows of other registries stay.
     */
    public int deleteTudo() {
        return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[]{codRegistro});
    }

    @Override
    public int update(VendaC object) {
        ContentValues valores = createContentValues(object);
        return db.update(NOME_TABELA, valores, String.format("%s=? AND %s=?",
                "codpedido", "codregistro"), new String[]{String.valueOf(object.getCodPedido()), object.getCodRegistro()});
    }

    /**
     * Returns the smallest cod_exportacao among the pending sales of the given registry, or 0 when
     * there are none. The parameter shadows the field, so the bound registry is not used here.
     * Example: pending rows with cod_exportacao 7, 3 and 9 give 3, because the query sorts
     * ascending and only the first row is read.
     */
    public long obterPrimeiroIdVenda(String codRegistro) {

        long id = 0;

        Cursor cursor =  db.query(NOME_TABELA,
                VendaC.VendasC.COLUNAS,
                String.format("%s=? AND %s=?",
                        "exportado", "codregistro"),
                new String[]{"N", codRegistro}, null, null,
                String.format("%s ASC", "cod_exportacao"));

        if (cursor.moveToFirst()) {

            VendaC vendaC = createObject(cursor);

            id = vendaC.getCodExportacao();

        }
        // Closed on both paths, whether or not a row matched, before the id is returned.
        cursor.close();

        return id;

    }

    @Override
    public boolean isEmpty() {
        // Empty means the bound registry has no rows, not that the whole table is empty.
        return count() == 0;
    }

    @Override
    public long count() {
        // The compiled statement takes no bound arguments, so sqlEscapeString quotes the registry
        // code inline. For example, A'B becomes 'A''B'.
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=%s",
                NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro));
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    @Override
    public Cursor getCursor() {
        try {
            // Returns a cursor over all mapped columns of the bound registry's rows, and the
            // caller must close it. On SQLException it logs the message and returns null.
            return db.query(NOME_TABELA, VendaC.VendasC.COLUNAS,
                    String.format("%s=?", "codregistro"), new String[]{codRegistro}, null, null, null);
        } catch (SQLException e) {
            Log.d("excecao", e.getMessage());
        }
        return null;
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        // Builds a map from column name to cursor position. getColumnIndex gives -1 for any name
        // the cursor lacks.
        Map<String, Integer> indices = new HashMap<>();
        for (String coluna : VendaC.VendasC.COLUNAS) {
            indices.put(coluna, cursor.getColumnIndex(coluna));
        }
        return indices;
    }

    @Override
    public VendaC createObject(Cursor cursor) {
        Map<String, Integer> indices = getIndices(cursor);
        VendaC object = new VendaC();
        object.setCodRegistro(cursor.getString(indices.get("codregistro")));
        object.setCodPedido(cursor.getInt(indices.get("codpedido")));
        object.setCodVendedor(cursor.getString(indices.get("codvendedor")));
        object.setCodCliente(cursor.getString(indices.get("codcliente")));
        object.setTotalPedido(cursor.getDouble(indices.get("totalpedido")));
        object.setCodPag(cursor.getString(indices.get("codpag")));
        object.setObservacao(cursor.getString(indices.get("observacao")));
        object.setUsuario(cursor.getString(indices.get("usuario")));
        object.setTipoVenda(cursor.getString(indices.get("tipovenda")));
        object.setFrete(cursor.getDouble(indices.get("frete")));
        object.setCodPedidoRet(cursor.getString(indices.get("codpedidoret")));
        object.setNumeroNF(cursor.getString(indices.get("numeronf")));
        object.setDataEmissao(Data.stringSQLToDate(cursor.getString(indices.get("dataemissao"))));
        object.setDataTransmit(Data.stringSQLToDate(cursor.getString(indices.get("datatransmit"))));
        object.setExportado(cursor.getString(indices.get("exportado")));
        object.setDescProdDef(cursor.getDouble(indices.get("descproddef")));
        object.setVlrCredDev(cursor.getDouble(indices.get("vlrcreddev")));
        object.setAcFinan(cursor.getDouble(indices.get("acfinan")));
        object.setDebPrazoMedio(cursor.getDouble(indices.get("debprazomedio")));
        object.setCustoBoleta(cursor.getDouble(indices.get("custoboleta")));
        object.setDescProdDefVend(cursor.getString(indices.get("descproddefvend")));
        object.setVlrCredDevVend(cursor.getString(indices.get("vlrcreddevvend")));
        object.setAcFinanVend(cursor.getString(indices.get("acfinanvend")));
        object.setDebPrazoMedioVend(cursor.getString(indices.get("debprazomediovend")));
        object.setValBolVend(cursor.getString(indices.get("valbolvend")));
        object.setCodFormaPagamento(cursor.getString(indices.get("codformapagamento")));
        object.setAcrescimo(cursor.getDouble(indices.get("acrescimo")));
        object.setCodExportacao(cursor.getLong(indices.get("cod_exportacao")));
        object.setOrigemBackup(cursor.getInt(indices.get("origem_backup")));

        return object;
    }

    @Override
    public List<VendaC> listar() {
        Cursor cursor = getCursor();
        List<VendaC> objects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                objects.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return objects;
    }

    /**
     * Returns the row with this codpedido in the bound registry, or null when there is none.
     */
    public VendaC buscarPorCodigo(int codigo) {
        Cursor cursor = db.query(NOME_TABELA, VendaC.VendasC.COLUNAS,
                String.format("%s=? AND %s=?", "codpedido", "codregistro"),
                new String[]{String.valueOf(codigo), codRegistro}, null, null, null);
        VendaC object = null;
        if (cursor.moveToFirst()) object = createObject(cursor);
        cursor.close();
        return object;
    }

    /**
     * Pending sales of the bound registry. No ORDER BY is given, so the order is whatever SQLite
     * returns.
     */
    public List<VendaC> listarNaoExportados() {
        Cursor cursor = db.query(NOME_TABELA, VendaC.VendasC.COLUNAS,
                String.format("%s=? AND %s=?", "exportado", "codregistro"), new String[]{"N",  codRegistro}, null, null, null);
        List<VendaC> objects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {

                objects.add(createObject(cursor));

            } while (cursor.moveToNext());

        }
        cursor.close();
        return objects;
    }

    /**
     * Pending sales filtered by customer code as well as by the bound registry.
     */
    public List<VendaC> listarNaoExportados(String codCliente) {
        Cursor cursor = db.query(NOME_TABELA, VendaC.VendasC.COLUNAS,
                String.format("%s=? AND %s=? AND %s=?", "exportado", "codregistro", "codcliente"), new String[]{"N", codRegistro, codCliente}, null, null, null);
        List<VendaC> objects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                objects.add(createObject(cursor));
            } while (cursor.moveToNext());

        }
        cursor.close();
        return objects;
    }

    /**
     * All sales of one customer in the bound registry, pending or exported.
     */
    public List<VendaC> listarPorCliente(String codCliente) {
        Cursor cursor = db.query(NOME_TABELA, VendaC.VendasC.COLUNAS,
                String.format("%s=? AND %s=?", "codcliente", "codregistro"), new String[]{codCliente,  codRegistro}, null, null, null);
        List<VendaC> objects = new ArrayList<>();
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
