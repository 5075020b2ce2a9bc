/*
 * Stores and queries VendaC sale rows in one SQLite table, scoped by a registration code given to
 * the constructor, with exportado set to "N" marking rows still to be exported. Writes map the
 * object to columns through createContentValues. Every read builds objects through getIndices and
 * createObject, one row at a time. Most queries filter on the instance's code, but
 * obterPrimeiroIdVenda and the two-argument listarNaoExportados take the code as a parameter, and
 * update uses the code inside the object. Transactions go through comecaTransacao and
 * terminaTransacao on the shared handle.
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

public class RepositorioVendaC implements IRepositorio<VendaC> {

    private static final String NOME_TABELA = "TMVendasC";

    private SQLiteDatabase db;

    /**
     * Registration code that scopes count, getCursor, the deletes, buscarPorCodigo,
     * listarPorCliente and the no-argument listarNaoExportados.
     */
    private String codRegistro;

    public RepositorioVendaC(Context context, String codigo) {
        db = DatabaseHelper.getInstance(context).getDb();
        codRegistro = codigo;
    }

    @Override
    public ContentValues createContentValues(VendaC venda) {
        ContentValues values = new ContentValues();
        // codpedido is never put in the map, so inserts do not set it and updates never change it;
        // update uses it only in its where clause.
        values.put("codregistro", venda.getCodRegistro());
        values.put("codcliente", venda.getCodCliente());
        values.put("codvendedor", venda.getCodVendedor());
        values.put("totalpedido", venda.getTotalPedido());
        values.put("codpag", venda.getCodPag());
        values.put("observacao", venda.getObservacao());
        values.put("usuario", venda.getUsuario());
        values.put("tipovenda", venda.getTipoVenda());
        values.put("frete", venda.getFrete());
        values.put("codpedidoret", venda.getCodPedidoRet());
        values.put("numeronf", venda.getNumeroNF());
        // Both dates are stored as text by Data.dateToStringSQL, and createObject reads them back
        // with Data.stringSQLToDate, so the formats must agree.
        values.put("dataemissao", Data.dateToStringSQL(venda.getDataEmissao()));
        values.put("datatransmit", Data.dateToStringSQL(venda.getDataTransmit()));
        values.put("exportado", venda.getExportado());
        values.put("descproddef", venda.getDescProdDef());
        values.put("vlrcreddev", venda.getVlrCredDev());
        values.put("acfinan", venda.getAcFinan());
        values.put("debprazomedio", venda.getDebPrazoMedio());
        values.put("custoboleta", venda.getCustoBoleta());
        values.put("descproddefvend", venda.getDescProdDefVend());
        values.put("vlrcreddevvend", venda.getVlrCredDevVend());
        values.put("acfinanvend", venda.getAcFinanVend());
        values.put("debprazomediovend", venda.getDebPrazoMedioVend());
        values.put("valbolvend", venda.getValBolVend());
        values.put("codformapagamento", venda.getCodFormaPagamento());
        values.put("acrescimo", venda.getAcrescimo());
        values.put("cod_exportacao", venda.getCodExportacao());
        values.put("origem_backup", venda.getOrigemBackup());
        values.put("hash_exportacao", venda.getHashExportacao());
        // When orcamento is null the column is left out of the map: an insert then gets the column
        // default, and an update keeps the stored value.
        if (venda.getOrcamento() != null)
            values.put("orcamento", venda.getOrcamento());
        values.put("cod_vendedor_interno", venda.getCodVendedorInterno());
        return values;
    }

    @Override
    public long insert(VendaC vendaC) {
        ContentValues values = createContentValues(vendaC);

        // Returns the new row id, or -1 if the insert fails.
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(VendaC vendaC) {
        ContentValues values = createContentValues(vendaC);

        // CONFLICT_REPLACE deletes a row that clashes on a uniqueness constraint and inserts this
        // one, so columns left out, such as a null orcamento, fall back to their defaults.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes one sale by codpedido under the instance's code and returns the count removed, 0 if
     * none matched.
     */
    public int delete(int codPedido) {
        return db.delete(
                NOME_TABELA,
                String.format(
                        "%s=? AND %s=?",
                        "codpedido",
                        "codregistro"
                ),
                new String[] { String.valueOf(codPedido), codRegistro }
        );
    }

    /**
     * Removes every pending row (exportado "N") of this code whatever its orcamento value, which
     * is wider than what listarNaoExportados returns.
     */
    public int deleteNaoExportados() {
        return db.delete(
                NOME_TABELA,
                String.format(
                        "%s=? AND %s=?",
                        "exportado",
                        "codregistro"
                ),
                new String[] { "N", codRegistro }
        );
    }

    /**
     * Deletes the given sale only while it is still pending; an exported sale with that codpedido
     * stays.
     */
    public int deleteNaoExportado(int codPedido) {
        return db.delete(
                NOME_TABELA,
                String.format(
                        "%s=? and %s=? and %s=?",
                        "exportado",
                        "codpedido",
                        "codregistro"
                ),
                new String[] { "N", String.valueOf(codPedido), codRegistro }
        );
    }

    /**
     * Clears only this registration code's sales.
     */
    public int deleteTudo() {
        return db.delete(
                NOME_TABELA,
                String.format(
                        "%s=?",
                        "codregistro"

                ),
                new String[] { codRegistro }
        );
    }

    @Override
    public int update(VendaC venda) {
        ContentValues values = createContentValues(venda);

        // Keyed by the object's own codpedido and codregistro; returns the number of rows changed,
        // 0 when none match.
        return db.update(
                NOME_TABELA,
                values,
                String.format(
                        "%s=? AND %s=?",
                        "codpedido",
                        "codregistro"
                ),
                new String[] { String.valueOf(venda.getCodPedido()), venda.getCodRegistro() }
        );
    }


    /**
     * Uses the codRegitro argument, not the field. Pending rows are sorted by cod_exportacao
     * ascending, so the first row carries the smallest value; with pending codes 7 and 3, it
     * returns 3.
     */
    public long obterPrimeiroIdVenda(String codRegitro) {
        Cursor cursor = db.query(NOME_TABELA,
                VendaC.VendasC.COLUNAS,
                String.format(
                        "%s=? AND %s=?",
                        "exportado",
                        "codregistro"
                ),
                new String[] { "N", codRegitro },
                null,
                null,
                String.format("%s ASC", "cod_exportacao"));

        // 0 is returned when no pending row exists for that code.
        long codExportacao = 0;
        if (cursor.moveToFirst()) {
            codExportacao = createObject(cursor).getCodExportacao();
        }

        cursor.close();

        return codExportacao;
    }

    @Override
    public boolean isEmpty() {
        return (this.count() == 0);
    }

    @Override
    public long count() {
        // The code is pasted into the SQL text, so sqlEscapeString wraps it in quotes and doubles
        // any inner quote.
        String query = String.format(
                "SELECT COUNT(*) FROM %s WHERE %s=%s",
                RepositorioVendaC.NOME_TABELA,
                "codregistro",
                DatabaseUtils.sqlEscapeString(codRegistro)
        );

        SQLiteStatement statement = db.compileStatement(query);

        // COUNT(*) yields a single value, read by simpleQueryForLong before the statement is
        // closed.
        long count = statement.simpleQueryForLong();
        statement.close();

        return count;
    }

    @Override
    public Cursor getCursor() {
        Cursor cursor;
        try {
            cursor = db.query(
                    NOME_TABELA,
                    VendaC.VendasC.COLUNAS,
                    String.format("%s=?", "codregistro"),
                    new String[] { codRegistro },
                    null,
                    null,
                    null
            );

        } catch (SQLException ex) {
            // On SQLException the message is logged and null is returned instead of a cursor.
            cursor = null;
            Log.d("excecao", ex.getMessage());
        }

        return cursor;
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> indices = new HashMap<String, Integer>();
        for (String coluna : VendaC.VendasC.COLUNAS) {
            // getColumnIndex gives -1 for a column absent from the cursor, and that -1 is kept in
            // the map.
            int indice = cursor.getColumnIndex(coluna);
            indices.put(coluna, indice);
        }

        return indices;
    }

    @Override
    public VendaC createObject(Cursor cursor) {
        // Reads the row the cursor is on now; callers move the cursor before calling.
        Map<String, Integer> indices = this.getIndices(cursor);
        VendaC venda = new VendaC();

        venda.setCodRegistro(cursor.getString(indices.get("codregistro")));
        venda.setCodPedido(cursor.getInt(indices.get("codpedido")));
        venda.setCodVendedor(cursor.getString(indices.get("codvendedor")));
        venda.setCodCliente(cursor.getString(indices.get("codcliente")));
        venda.setTotalPedido(cursor.getDouble(indices.get("totalpedido")));
        venda.setCodPag(cursor.getString(indices.get("codpag")));
        venda.setObservacao(cursor.getString(indices.get("observacao")));
        venda.setUsuario(cursor.getString(indices.get("usuario")));
        venda.setTipoVenda(cursor.getString(indices.get("tipovenda")));
        venda.setFrete(cursor.getDouble(indices.get("frete")));
        venda.setCodPedidoRet(cursor.getString(indices.get("codpedidoret")));
        venda.setNumeroNF(cursor.getString(indices.get("numeronf")));
        venda.setDataEmissao(Data.stringSQLToDate(cursor.getString(indices.get("dataemissao"))));
        venda.setDataTransmit(Data.stringSQLToDate(cursor.getString(indices.get("datatransmit"))));
        venda.setExportado(cursor.getString(indices.get("exportado")));
        venda.setDescProdDef(cursor.getDouble(indices.get("descproddef")));
        venda.setVlrCredDev(cursor.getDouble(indices.get("vlrcreddev")));
        venda.setAcFinan(cursor.getDouble(indices.get("acfinan")));
        venda.setDebPrazoMedio(cursor.getDouble(indices.get("debprazomedio")));
        venda.setCustoBoleta(cursor.getDouble(indices.get("custoboleta")));
        // The five vend columns are read as strings, while their counterparts above are read as
        // doubles.
        venda.setDescProdDefVend(cursor.getString(indices.get("descproddefvend")));
        venda.setVlrCredDevVend(cursor.getString(indices.get("vlrcreddevvend")));
        venda.setAcFinanVend(cursor.getString(indices.get("acfinanvend")));
        venda.setDebPrazoMedioVend(cursor.getString(indices.get("debprazomediovend")));
        venda.setValBolVend(cursor.getString(indices.get("valbolvend")));
        venda.setCodFormaPagamento(cursor.getString(indices.get("codformapagamento")));
        venda.setAcrescimo(cursor.getDouble(indices.get("acrescimo")));
        venda.setCodExportacao(cursor.getLong(indices.get("cod_exportacao")));
        venda.setOrigemBackup(cursor.getInt(indices.get("origem_backup")));
        venda.setHashExportacao(cursor.getString(indices.get("hash_exportacao")));
        // orcamento is set only when the column is not null; otherwise the object keeps whatever
        // value VendaC starts with.
        if (cursor.getString(indices.get("orcamento")) != null)
            venda.setOrcamento(cursor.getString(indices.get("orcamento")));
        venda.setCodVendedorInterno(cursor.getString(indices.get("cod_vendedor_interno")));
        return venda;

    }

    @Override
    public List<VendaC> listar() {
        Cursor cursor = getCursor();
        List<VendaC> vendas = new ArrayList<VendaC>();

        // An empty result makes moveToFirst false and leaves the list empty; the cursor is closed
        // either way.
        if (cursor.moveToFirst()) {
            do {
                vendas.add(createObject(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return vendas;
    }

    /**
     * Returns the first matching sale, or null when codpedido has no row under this code.
     */
    public VendaC buscarPorCodigo(int codPedido) {
        Cursor cursor = db.query(
                NOME_TABELA,
                VendaC.VendasC.COLUNAS,
                String.format(
                        "%s=? AND %s=?",
                        "codpedido",
                        "codregistro"
                ),
                new String[] { String.valueOf(codPedido), codRegistro },
                null, null, null
        );

        VendaC venda = null;
        if (cursor.moveToFirst()) {
            venda = createObject(cursor);
        }

        cursor.close();

        return venda;
    }

    /**
     * Only rows with orcamento equal to "N" are listed; a row whose orcamento is NULL does not
     * match, because NULL = 'N' is not true in SQL.
     */
    public List<VendaC> listarNaoExportados() {
        Cursor cursor = db.query(
                NOME_TABELA,
                VendaC.VendasC.COLUNAS,
                String.format(
                        "%s=? AND %s=? AND %s=?",
                        "exportado",
                        "codregistro",
                        "orcamento"
                ),
                new String[] { "N", codRegistro, "N" },
                null, null, null
        );

        List<VendaC> vendas = new ArrayList<VendaC>();
        if (cursor.moveToFirst()) {
            do {
                vendas.add(createObject(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return vendas;
    }

    /**
     * The codRegistro parameter hides the field, so this overload filters on the argument, not on
     * the instance's code.
     */
    public List<VendaC> listarNaoExportados(String codRegistro, String codCliente) {
        Cursor cursor = db.query(
                NOME_TABELA,
                VendaC.VendasC.COLUNAS,
                String.format(
                        "%s=? AND %s=? AND %s=? AND %s=?",
                        "exportado",
                        "codregistro",
                        "codcliente",
                        "orcamento"
                ),
                new String[] { "N", codRegistro, codCliente, "N" },
                null, null, null
        );

        List<VendaC> vendas = new ArrayList<VendaC>();
        if (cursor.moveToFirst()) {
            do {
                vendas.add(createObject(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return vendas;
    }

    /**
     * Lists every sale of one customer under the instance's code, exported or not.
     */
    public List<VendaC> listarPorCliente(String codCliente) {
        Cursor cursor = db.query(
                NOME_TABELA,
                VendaC.VendasC.COLUNAS,
                String.format(
                        "%s=? AND %s=?",
                        "codcliente",
                        "codregistro"
                ),
                new String[] { codCliente, codRegistro },
                null, null, null
        );

        List<VendaC> vendas = new ArrayList<VendaC>();
        if (cursor.moveToFirst()) {
            do {
                vendas.add(createObject(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return vendas;
    }

    @Override
    public void comecaTransacao() {
        // Begins a transaction only if none is open, so nested calls share one transaction and one
        // terminaTransacao ends it.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public void terminaTransacao(boolean efetivar) {
        // Commits when efetivar is true, otherwise endTransaction rolls back; does nothing if no
        // transaction is open.
        if (db.inTransaction()) {
            if (efetivar) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // Closing is guarded, so calling this again after the handle is closed does nothing.
        if (db != null && db.isOpen())
            db.close();
    }
}
