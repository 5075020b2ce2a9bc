/*
 * Maps CcVendC objects to and from rows of the SQLite table TMCCVendC and offers counting,
 * listing, lookup, update and delete over them. createContentValues turns an object into column
 * values for writes, and createObject rebuilds an object from the current cursor row using the
 * column positions from getIndices. The list and lookup methods run a query, walk the cursor
 * through createObject and close it before returning. Many reads and deletes are limited to the
 * registration code fixed in the constructor, but several lookups filter only on their own
 * arguments. The Configs loaded at construction decide whether buscarPorCodVendedor keeps only
 * current-month rows. Writes can be grouped between comecaTransacao and terminaTransacao.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.CcVendC;
import com.prirazo.classes.Configs;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioCcVendC implements IRepositorio<CcVendC> {

    /**
     * Table name written into every query, insert, update and delete below.
     */
    private static final String NOME_TABELA = "TMCCVendC";

    private SQLiteDatabase db;
    /**
     * Registration code fixed for the instance; count, getCursor, the delete methods, deleteTudo
     * and the WHERE clause of update filter on it.
     */
    private String codRegistro;
    /**
     * Read once in the constructor, so later changes to the stored configuration are not seen by
     * this instance.
     */
    private Configs configs;

    public RepositorioCcVendC(Context context, String codRegistro) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        db = helper.getDb();
        this.codRegistro = codRegistro;
        // Settings are loaded here because buscarPorCodVendedor reads getDebCredSdMes on every row
        // it returns.
        this.configs = new RepositorioConfigs(context).buscaConfigs();
    }

    @Override
    public long count() {
        // The code is quoted with DatabaseUtils.sqlEscapeString because it goes straight into the
        // SQL text instead of being bound as an argument.
        String sql = String.format(
                "SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro));
        SQLiteStatement statement = db.compileStatement(sql);
        // simpleQueryForLong reads the single COUNT(*) value from the first row.
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    @Override
    public ContentValues createContentValues(CcVendC object) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("codregistro", object.getCodRegistro());
        contentValues.put("item", object.getItem());
        contentValues.put("codvendedor", object.getCodVendedor());
        contentValues.put("codvendadisp", object.getCodVendaDisp());
        // The date is stored as text from Data.dateToStringSQL; the deletes and updates rebuild
        // the same text to match rows, so the two must use the same conversion.
        contentValues.put("dt_venda", Data.dateToStringSQL(object.getDataVenda()));
        contentValues.put("codbarra", object.getCodigoBarras());
        contentValues.put("debcred", object.getDebCred());
        contentValues.put("quantidade", object.getQuantidade());
        contentValues.put("valor", object.getValor());
        contentValues.put("total", object.getTotal());
        contentValues.put("precounit", object.getPrecoUnitario());
        contentValues.put("precocusto", object.getPrecoCusto());
        contentValues.put("precovenda", object.getPrecoVenda());
        contentValues.put("precominimo", object.getPrecoMinimo());
        contentValues.put("precobasepont", object.getPrecoBasePont());
        contentValues.put("codcliente", object.getCodCliente());
        contentValues.put("tipovenda", object.getTipoVenda());
        contentValues.put("precoliquido", object.getPrecoLiquido());
        contentValues.put("codvenda", object.getCodVenda());
        contentValues.put("origem", object.getOrigem());
        contentValues.put("cod_exportacao", object.getCodExportacao());
        contentValues.put("hash_exportacao", object.getHashExportacao());
        contentValues.put("id_vendedor", object.getIdVendedor());
        contentValues.put("ultima_data_atualizacao", object.getUltimaDataAtualizacao());
        return contentValues;
    }

    @Override
    public CcVendC createObject(Cursor cursor) {
        // The cursor must hold every column in COLUNAS; getColumnIndex gives -1 for a missing one,
        // and reading with -1 fails.
        Map<String, Integer> indices = getIndices(cursor);
        CcVendC object = new CcVendC();
        object.setCodRegistro(cursor.getString(indices.get("codregistro")));
        object.setCodVendedor(cursor.getString(indices.get("codvendedor")));
        object.setCodVendaDisp(cursor.getString(indices.get("codvendadisp")));
        object.setDataVenda(Data.stringSQLToDate(cursor.getString(indices.get("dt_venda"))));
        object.setCodigoBarras(cursor.getString(indices.get("codbarra")));
        object.setItem(cursor.getInt(indices.get("item")));
        object.setDebCred(cursor.getString(indices.get("debcred")));
        object.setQuantidade(cursor.getInt(indices.get("quantidade")));
        object.setValor(cursor.getDouble(indices.get("valor")));
        object.setTotal(cursor.getDouble(indices.get("total")));
        object.setPrecoUnitario(cursor.getDouble(indices.get("precounit")));
        object.setPrecoCusto(cursor.getDouble(indices.get("precocusto")));
        object.setPrecoVenda(cursor.getDouble(indices.get("precovenda")));
        object.setPrecoMinimo(cursor.getDouble(indices.get("precominimo")));
        object.setPrecoBasePont(cursor.getDouble(indices.get("precobasepont")));
        object.setCodCliente(cursor.getString(indices.get("codcliente")));
        object.setTipoVenda(cursor.getString(indices.get("tipovenda")));
        object.setPrecoLiquido(cursor.getDouble(indices.get("precoliquido")));
        object.setCodVenda(cursor.getString(indices.get("codvenda")));
        object.setOrigem(cursor.getString(indices.get("origem")));
        object.setCodExportacao(cursor.getLong(indices.get("cod_exportacao")));
        object.setHashExportacao(cursor.getString(indices.get("hash_exportacao")));
        object.setIdVendedor(cursor.getInt(indices.get("id_vendedor")));
        object.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));
        return object;
    }

    @Override
    public Cursor getCursor() {
        try {
            // Returns all columns of the rows for this registration code, with no ordering; a
            // SQLException yields null instead of a cursor.
            return db.query(
                    NOME_TABELA, CcVendC.CcvendsC.COLUNAS, String.format("%s=?", "codregistro"), new String[]{codRegistro}, null, null, null);
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> indices = new HashMap<>();
        // Builds a name-to-position map so createObject can read columns without depending on
        // their order in the query.
        for (String coluna : CcVendC.CcvendsC.COLUNAS) {
            indices.put(coluna, cursor.getColumnIndex(coluna));
        }
        return indices;
    }

    @Override
    public long insert(CcVendC object) {
        ContentValues contentValues = createContentValues(object);
        // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
        return db.insert(NOME_TABELA, "", contentValues);
    }

    @Override
    public long insertOrUpdate(CcVendC object) {
        ContentValues contentValues = createContentValues(object);
        // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and this
        // one inserted in its place, so the call never fails on such a clash.
        return db.insertWithOnConflict(NOME_TABELA, "", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(CcVendC object) {
        // Matches on six columns, but the registration code comes from this repository, not from
        // the object, so an object with a different code matches nothing under another code.
        // Returns the number of rows removed.
        return db.delete(
                NOME_TABELA,
                String.format(
                        "%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?",
                        "codregistro",
                        "codvendedor",
                        "codvendadisp",
                        "dt_venda",
                        "codbarra",
                        "item"),
                new String[]{
                        codRegistro,
                        object.getCodVendedor(),
                        object.getCodVendaDisp(),
                        Data.dateToStringSQL(object.getDataVenda()),
                        object.getCodigoBarras(),
                        String.valueOf(object.getItem())
                }
        );
    }

    public int delete(int codVenda) {
        // The int is turned into a string for binding; only rows of this registration code are
        // removed.
        return db.delete(
                NOME_TABELA,
                String.format("%s=? AND %s=?", "codvenda", "codregistro"),
                new String[]{String.valueOf(codVenda), codRegistro}
        );
    }

    public int delete(int codVenda, String codBarra) {
        // Narrows the previous delete to one barcode within the sale.
        return db.delete(
                NOME_TABELA,
                String.format("%s=? AND %s=? AND %s=?", "codvenda", "codregistro", "codbarra"),
                new String[]{String.valueOf(codVenda), codRegistro, codBarra}
        );
    }

    public int deleteTudo() {
        // Empties the table only for this registration code; rows of other codes stay.
        return db.delete(
                NOME_TABELA, String.format("%s=?", "codregistro"), new String[]{codRegistro});
    }

    @Override
    public boolean isEmpty() {
        // Uses count(), so it is scoped to this registration code as well.
        return count() == 0;
    }

    @Override
    public List<CcVendC> listar() {
        // The cursor is limited to this registration code and comes in no set order.
        Cursor cursor = getCursor();
        List<CcVendC> lista = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                lista.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public List<CcVendC> listar(String orderBy, int inicio, int quantidade) {
        // The selection is empty, so rows of every registration code are read. orderBy is placed
        // raw into the ORDER BY clause with DESC appended, so it must be a valid column
        // expression.
        Cursor cursor =
                db.query(
                        NOME_TABELA,
                        CcVendC.CcvendsC.COLUNAS,
                        "",
                        null, null, null, String.format("%s DESC", orderBy)
                );
        List<CcVendC> lista = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // An offset past the end restarts from the first row
            if (cursor.getCount() > inicio)
                cursor.moveToPosition(inicio);

            else
                cursor.moveToFirst();

            // i counts rows added; the check runs before each add, so at most quantidade rows are
            // returned and quantidade 0 gives an empty list. With 10 rows, inicio 3 and quantidade
            // 5, rows at positions 3 to 7 are returned; with inicio 12 the same call returns
            // positions 0 to 4.
            int i = 0;
            do {
                if (i >= quantidade) {
                    break;
                }
                lista.add(createObject(cursor));
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public List<CcVendC> listarPorVendedor(String vendedor, String orderBy, int inicio, int quantidade) {
        // Same paging as the unfiltered listar, restricted to one seller code and not to the
        // registration code.
        Cursor cursor =
                db.query(
                        NOME_TABELA,
                        CcVendC.CcvendsC.COLUNAS,
                        String.format("%s=?", "codvendedor"),
                        new String[]{vendedor}, null, null, String.format("%s DESC", orderBy)
                );
        List<CcVendC> lista = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // When inicio is past the end, paging restarts at the first row, as in listar.
            if (cursor.getCount() > inicio)
                cursor.moveToPosition(inicio);

            else
                cursor.moveToFirst();

            int i = 0;
            do {
                if (i >= quantidade) {
                    break;
                }
                lista.add(createObject(cursor));
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public List<CcVendC> listarPorVendedor(String vendedor, String orderBy, int inicio, int quantidade, String dataInicio, String dataFin) {
        // BETWEEN includes both ends and compares the stored dt_venda values directly, so
        // dataInicio and dataFin should use the text format createContentValues writes.
        Cursor cursor =
                db.query(
                        NOME_TABELA,
                        CcVendC.CcvendsC.COLUNAS,
                        String.format("%s=? AND %s BETWEEN ? AND ?", "codvendedor", "dt_venda", "dt_venda"),
                        new String[]{vendedor, dataInicio, dataFin}, null, null, String.format("%s DESC", orderBy)
                );
        List<CcVendC> lista = new ArrayList<>();
        if (cursor.moveToFirst()) {
            if (cursor.getCount() > inicio)
                cursor.moveToPosition(inicio);

            else
                cursor.moveToFirst();

            int i = 0;
            do {
                if (i >= quantidade) {
                    break;
                }
                lista.add(createObject(cursor));
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    @Override
    public int update(CcVendC object) {
        ContentValues contentValues = createContentValues(object);
        // The key columns appear both in the new values and in the WHERE clause; the WHERE uses
        // this repository's registration code while the values carry the object's own code.
        return db.update(
                NOME_TABELA,
                contentValues,
                String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?",
                        "codregistro",
                        "codvendedor",
                        "codvendadisp", "dt_venda", "codbarra", "item"),
                new String[]{
                        codRegistro,
                        object.getCodVendedor(),
                        object.getCodVendaDisp(),
                        Data.dateToStringSQL(object.getDataVenda()),
                        object.getCodigoBarras(),
                        String.valueOf(object.getItem())
                });
    }

    public int atualizar(CcVendC cc) {
        ContentValues cv = createContentValues(cc);
        // Matches only on date and barcode, across every registration code and seller, so it can
        // update several rows at once; the return value is how many were changed.
        return db.update(NOME_TABELA, cv, String.format("%s=? AND %s=?", "dt_venda", "codbarra"), new String[]{Data.dateToStringSQL(cc.getDataVenda()), cc.getCodigoBarras()});
    }

    /**
     * The registration code is the codiEmpr argument here, not the field; only the first matching
     * row is returned, or null when none match.
     */
    public CcVendC buscar(String codiEmpr, String codiPven, String codiProd) {
        Cursor cursor =
                db.query(
                        NOME_TABELA,
                        CcVendC.CcvendsC.COLUNAS,
                        String.format("%s=? AND %s=? AND %s=?", "codregistro", "codvendedor", "codbarra"),
                        new String[]{codiEmpr, codiPven, codiProd}, null, null, null
                );
        CcVendC conta = null;
        if (cursor.moveToFirst()) {
            conta = createObject(cursor);
        }
        cursor.close();
        return conta;
    }

    public List<CcVendC> buscarPorCodPedido(int codPedido) {
        // Not limited to the registration code; the int is bound as its string form.
        Cursor cursor =
                db.query(
                        NOME_TABELA,
                        CcVendC.CcvendsC.COLUNAS,
                        String.format("%s = ?", "codvenda"),
                        new String[]{String.valueOf(codPedido)}, null, null, null
                );
        List<CcVendC> conta = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                conta.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return conta;
    }

    public List<CcVendC> buscarPorCodVendedor(String cod) {
        Cursor cursor =
                db.query(
                        NOME_TABELA,
                        CcVendC.CcvendsC.COLUNAS,
                        String.format("%s = ?", "codvendedor"),
                        new String[]{cod}, null, null, null
                );
        List<CcVendC> conta = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                CcVendC ccVendsC = createObject(cursor);

                // When configured, only entries from the current month are returned
                if (configs.getDebCredSdMes().equalsIgnoreCase("S")) {
                    // The check is made in Java after the row is read, so rows from other months
                    // are still fetched and then skipped.
                    Date date = ccVendsC.getDataVenda();
                    Date today = new Date();
                    // Month and year must both match the current date in the default time zone. A
                    // sale on 31 January is dropped on 1 February, and a sale in the same month of
                    // the previous year is dropped by the year check.
                    if(date.getMonth() == today.getMonth() && date.getYear() == today.getYear()) {
                        conta.add(ccVendsC);
                    }
                }else {
                    conta.add(ccVendsC);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return conta;
    }

    public List<CcVendC> buscarPorCodCliente(String cod) {
        // Returns every row for the client across all registration codes, in no set order.
        Cursor cursor =
                db.query(
                        NOME_TABELA,
                        CcVendC.CcvendsC.COLUNAS,
                        String.format("%s=?", "codcliente"),
                        new String[]{cod}, null, null, null
                );
        List<CcVendC> conta = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                conta.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return conta;
    }

    public List<CcVendC> buscarPorCodVenda(String codVenda) {
        // Same filter as buscarPorCodPedido, but takes the sale code as a string, so it is bound
        // unchanged.
        Cursor cursor =
                db.query(
                        NOME_TABELA,
                        CcVendC.CcvendsC.COLUNAS,
                        String.format("%s = ?", "codvenda"),
                        new String[]{codVenda}, null, null, null
                );
        List<CcVendC> ccvend = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ccvend.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ccvend;
    }

    public String getUltimaDataAtualizacao() {
        // Reads one column across the whole table, not only this registration code; ORDER BY on
        // the stored text with DESC and LIMIT 1 gives the greatest value.
        String query = String.format("SELECT ultima_data_atualizacao FROM %s ORDER BY ultima_data_atualizacao DESC LIMIT 1", NOME_TABELA);
        Cursor cursor = db.rawQuery(query, null);
        // Only ultima_data_atualizacao exists in this cursor, so the other entries in the map are
        // -1 and must not be read.
        Map<String, Integer> indices = getIndices(cursor);
        String ultimaDataAtualizacao = null;
        // An empty table leaves the result null.
        if (cursor.moveToFirst()){
            ultimaDataAtualizacao = cursor.getString(indices.get("ultima_data_atualizacao"));
        }
        cursor.close();
        return ultimaDataAtualizacao;
    }

    @Override
    public void comecaTransacao() {
        // Begins only when no transaction is open, so repeated calls do not nest; one
        // terminaTransacao call then closes it.
        if (!db.inTransaction()) db.beginTransaction();
    }

    @Override
    public void terminaTransacao(boolean commit) {
        // With no open transaction the call does nothing, so a second call after the first is
        // harmless.
        if (db.inTransaction()) {
            // Without setTransactionSuccessful, endTransaction rolls back every write since
            // comecaTransacao.
            if (commit) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // The checks let this be called more than once, or on an already closed database, without
        // error.
        if (db != null && db.isOpen())
            db.close();
    }
}
