/*
 * Reads and writes rows of the TMCCVendCRealizados SQLite table, turning CcVendCRealizados objects
 * into rows through createContentValues and rows back into objects through createObject, which
 * uses the column index map from getIndices. The database handle comes from the shared
 * DatabaseHelper instance. The codRegistro given to the constructor limits count, getCursor,
 * listar(), both delete overloads, deleteTudo and update to that registration's rows. The paged
 * listings, the buscarPor methods, atualizar and getUltimaDataAtualizacao query the table without
 * that filter. Batched writes can be wrapped between comecaTransacao and terminaTransacao.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.CcVendCRealizados;
import com.prirazo.classes.CcVendCRealizados.CcvendsCRealizados;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe reponsável por realizar operações com o BD na tabela de vendas realizadas.
 *
 */
public class RepositorioCcVendCRealizados implements IRepositorio<CcVendCRealizados> {

    private static final String NOME_TABELA = "TMCCVendCRealizados";

    private SQLiteDatabase db;
    /**
     * Registration code fixed for the life of the instance. It is bound into the WHERE clause of
     * the scoped calls, so those calls only see that registration's rows.
     */
    private String codRegistro;

    public RepositorioCcVendCRealizados(Context context, String codRegistro) {
        db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    public long count() {
        // The code is written into the SQL text rather than bound, so sqlEscapeString wraps it in
        // single quotes and doubles any quote inside it, e.g. ab'c becomes 'ab''c'.
        SQLiteStatement query = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro)));
        long total = query.simpleQueryForLong();
        query.close();
        return total;
    }

    /**
     * Maps every field to its column, including codregistro taken from the object itself rather
     * than from this repository's codRegistro. insert, insertOrUpdate, update and atualizar all
     * write this full set of columns.
     */
    public ContentValues createContentValues(CcVendCRealizados cc) {
        ContentValues cv = new ContentValues();
        cv.put("codregistro", cc.getCodRegistro());
        cv.put("item", cc.getItem());
        cv.put("codvendedor", cc.getCodVendedor());
        cv.put("codvendadisp", cc.getCodVendaDisp());
        // Dates are stored as the text produced by Data.dateToStringSQL. delete, update and
        // atualizar convert the lookup date with the same helper, so their equality tests compare
        // against that stored text.
        cv.put("dt_venda", Data.dateToStringSQL(cc.getDataVenda()));
        cv.put("codbarra", cc.getCodigoBarras());
        cv.put("debcred", cc.getDebCred());
        cv.put("quantidade", cc.getQuantidade());
        cv.put("valor", cc.getValor());
        cv.put("total", cc.getTotal());
        cv.put("precounit", cc.getPrecoUnitario());
        cv.put("precocusto", cc.getPrecoCusto());
        cv.put("precovenda", cc.getPrecoVenda());
        cv.put("precominimo", cc.getPrecoMinimo());
        cv.put("precobasepont", cc.getPrecoBasePont());
        cv.put("codcliente", cc.getCodCliente());
        cv.put("tipovenda", cc.getTipoVenda());
        cv.put("precoliquido", cc.getPrecoLiquido());
        cv.put("codvenda", cc.getCodVenda());
        cv.put("origem", cc.getOrigem());
        cv.put("cod_exportacao", cc.getCodExportacao());
        cv.put("hash_exportacao", cc.getHashExportacao());
        cv.put("id_vendedor", cc.getIdVendedor());
        cv.put("ultima_data_atualizacao", cc.getUltimaDataAtualizacao());
        return cv;
    }

    /**
     * Builds one object from the cursor's current row. The cursor must already be positioned on a
     * row and expose the CcvendsCRealizados.COLUNAS columns.
     */
    public CcVendCRealizados createObject(Cursor c) {
        // The index map is rebuilt on every call, so a listing of n rows repeats the column
        // lookups n times.
        Map<String, Integer> indices = getIndices(c);
        CcVendCRealizados cc = new CcVendCRealizados();
        cc.setCodRegistro(c.getString(indices.get("codregistro")));
        cc.setCodVendedor(c.getString(indices.get("codvendedor")));
        cc.setCodVendaDisp(c.getString(indices.get("codvendadisp")));
        cc.setDataVenda(Data.stringSQLToDate(c.getString(indices.get("dt_venda"))));
        cc.setCodigoBarras(c.getString(indices.get("codbarra")));
        cc.setItem(c.getInt(indices.get("item")));
        cc.setDebCred(c.getString(indices.get("debcred")));
        cc.setQuantidade(c.getInt(indices.get("quantidade")));
        cc.setValor(c.getDouble(indices.get("valor")));
        cc.setTotal(c.getDouble(indices.get("total")));
        cc.setPrecoUnitario(c.getDouble(indices.get("precounit")));
        cc.setPrecoCusto(c.getDouble(indices.get("precocusto")));
        cc.setPrecoVenda(c.getDouble(indices.get("precovenda")));
        cc.setPrecoMinimo(c.getDouble(indices.get("precominimo")));
        cc.setPrecoBasePont(c.getDouble(indices.get("precobasepont")));
        cc.setCodCliente(c.getString(indices.get("codcliente")));
        cc.setTipoVenda(c.getString(indices.get("tipovenda")));
        cc.setPrecoLiquido(c.getDouble(indices.get("precoliquido")));
        cc.setCodVenda(c.getString(indices.get("codvenda")));
        cc.setOrigem(c.getString(indices.get("origem")));
        cc.setCodExportacao(c.getLong(indices.get("cod_exportacao")));
        cc.setHashExportacao(c.getString(indices.get("hash_exportacao")));
        cc.setIdVendedor(c.getInt(indices.get("id_vendedor")));
        cc.setUltimaDataAtualizacao(c.getString(indices.get("ultima_data_atualizacao")));

        return cc;
    }

    /**
     * Returns every row of this repository's codRegistro in no declared order. listar() is built
     * on it.
     */
    public Cursor getCursor() {
        try {
            return db.query(NOME_TABELA,
                    CcvendsCRealizados.COLUNAS,
                    String.format("%s=?", "codregistro"),
                    new String[]{codRegistro},
                    null,
                    null,
                    null);

        } catch (SQLException e) {
            // An SQLException yields null instead of a cursor, so the exception does not reach the
            // caller.
            return null;
        }
    }

    /**
     * Cursor.getColumnIndex gives -1 for a column the cursor lacks, so the map holds one entry per
     * COLUNAS name even for a narrower cursor.
     */
    public Map<String, Integer> getIndices(Cursor c) {
        Map<String, Integer> mapIndices = new HashMap<>();
        for (String coluna : CcvendsCRealizados.COLUNAS) {
            mapIndices.put(coluna, c.getColumnIndex(coluna));
        }
        return mapIndices;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example on a constraint
     * conflict.
     */
    public long insert(CcVendCRealizados cc) {
        ContentValues cv = createContentValues(cc);
        return db.insert(NOME_TABELA, "", cv);
    }

    /**
     * Insere todos os valores da pedida se não existir ou atualiza o valor se existir.
     * @param cc - Objeto que representa a Venda do Cliente.
     */
    public long insertOrUpdate(CcVendCRealizados cc) {
        ContentValues cv = createContentValues(cc);
        // With CONFLICT_REPLACE, SQLite first deletes any existing row that clashes with the new
        // values on a uniqueness constraint and then inserts. Which row gets replaced therefore
        // depends on the table's constraints.
        return db.insertWithOnConflict(NOME_TABELA, "", cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Matches one row by the six key columns. codregistro comes from this repository rather than
     * from cc, and item is bound as decimal text, e.g. 3 becomes "3".
     */
    public int delete(CcVendCRealizados cc) {
        return db.delete(NOME_TABELA,
                String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?", "codregistro", "codvendedor", "codvendadisp", "dt_venda", "codbarra", "item"),
                new String[]{
                        codRegistro,
                        cc.getCodVendedor(),
                        cc.getCodVendaDisp(),
                        Data.dateToStringSQL(cc.getDataVenda()),
                        cc.getCodigoBarras(),
                        String.valueOf(cc.getItem())});
    }

    /**
     * Apagar os CcVenda de determinado Código da Venda (Pedido)
     * @param codVenda - Código da venda (Pedido)
     * @return - Retorna o número de linhas afetadas pela remoção.
     */
    public int delete(int codVenda) {
        // Removes every line of one sale for this registration only. codVenda is bound as text,
        // e.g. 42 becomes "42".
        return db.delete(NOME_TABELA,
                String.format("%s=? AND %s=?", "codvenda", "codregistro"),
                new String[]{String.valueOf(codVenda), codRegistro});
    }

    /**
     * Clears only this registration's rows; rows of other registrations stay in the table.
     */
    public int deleteTudo() {
        return db.delete(NOME_TABELA,
                String.format("%s=?", "codregistro"),
                new String[]{codRegistro});
    }

    public boolean isEmpty() {
        return this.count() == 0;
    }

    /**
     * Walks the getCursor rows from first to last and closes the cursor afterwards. An empty
     * result gives an empty list.
     */
    public List<CcVendCRealizados> listar() {
        Cursor c = getCursor();
        List<CcVendCRealizados> listaCcVendCRealizados = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                listaCcVendCRealizados.add(createObject(c));
            } while (c.moveToNext());
        }
        c.close();
        return listaCcVendCRealizados;
    }

    /**
     * Lista as vendas realizadas do banco de dados.
     * @param order Coluna de ordem para ser feita a listagem.
     * @param offset A partir de qual registro começará a listagem.
     * @param limit Quantidade de registros que serão buscados
     * @return Retorna um lista com as vendas realizadas com os parâmetros passados.
     */
    public List<CcVendCRealizados> listar(String order, int offset, int limit) {
        // Unlike listar(), this query has no codregistro filter and spans the whole table. It
        // sorts descending by the given column name, which goes into the ORDER BY text as given.
        Cursor c = db.query(NOME_TABELA,
                CcvendsCRealizados.COLUNAS, "",
                null, null, null, String.format("%s DESC", order));
        List<CcVendCRealizados> lista = new ArrayList<>();
        if (c.moveToFirst()) {
            int totalRegistros = 0;
            // Paging happens in memory over the full cursor. With 10 rows, offset 3 and limit 4,
            // the loop reads positions 3 to 6. An offset at or past the row count falls back to
            // position 0, so offset 12 over 10 rows returns rows 0 to 3 instead of an empty page.
            if (c.getCount() > offset) {
                c.moveToPosition(offset);
            } else {
                c.moveToFirst();
            }
            do {
                // totalRegistros counts the rows taken so far, and the loop stops once it reaches
                // limit. A limit of 0 or less yields an empty list.
                if (totalRegistros < limit) {
                    lista.add(createObject(c));
                    totalRegistros++;
                } else {
                    break;
                }
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    /**
     * Lista as vendas realizadas do banco de dados de um vendedor específico.
     * @param codVendedor Código do vendedor que realizou as vendas
     * @param order Coluna de ordem para ser feita a listagem.
     * @param offset A partir de qual registro começará a listagem.
     * @param limit Quantidade de registros que serão buscados
     * @return Retorna um lista com as vendas realizadas com os parâmetros passados.
     */
    public List<CcVendCRealizados> listarPorVendedor(String codVendedor, String order, int offset, int limit) {
        // Uses the same in-memory paging as listar(order, offset, limit), narrowed to one seller
        // and still not filtered by codregistro.
        Cursor c = db.query(NOME_TABELA,
                CcvendsCRealizados.COLUNAS,
                String.format("%s=?", "codvendedor"),
                new String[]{codVendedor},
                null, null, String.format("%s DESC", order));
        List<CcVendCRealizados> lista = new ArrayList<>();
        if (c.moveToFirst()) {
            int totalRegistros = 0;
            if (c.getCount() > offset) {
                c.moveToPosition(offset);
            } else {
                c.moveToFirst();
            }
            do {
                if (totalRegistros < limit) {
                    lista.add(createObject(c));
                    totalRegistros++;
                } else {
                    break;
                }
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    public List<CcVendCRealizados> listarPorVendedor(String codVendedor, String order, int offset, int limit, String dataInicial, String dataFinal) {
        // BETWEEN includes both bounds. The bounds are bound as strings, so they need the same
        // text format that createContentValues stores for dt_venda to compare in date order.
        Cursor c = db.query(NOME_TABELA,
                CcvendsCRealizados.COLUNAS,
                String.format("%s=? AND %s BETWEEN ? AND ?", "codvendedor", "dt_venda"),
                new String[]{codVendedor, dataInicial, dataFinal},
                null, null, String.format("%s DESC", order));
        List<CcVendCRealizados> lista = new ArrayList<>();
        if (c.moveToFirst()) {
            int totalRegistros = 0;
            if (c.getCount() > offset) {
                c.moveToPosition(offset);
            } else {
                c.moveToFirst();
            }
            do {
                if (totalRegistros < limit) {
                    lista.add(createObject(c));
                    totalRegistros++;
                } else {
                    break;
                }
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    public int update(CcVendCRealizados cc) {
        ContentValues cv = createContentValues(cc);
        // Finds the row by the same six key columns as delete(cc) and overwrites every column, key
        // columns included, with cc's values. Returns the number of rows changed, which is 0 when
        // none match.
        return db.update(NOME_TABELA, cv,
                String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s=?", "codregistro", "codvendedor", "codvendadisp", "dt_venda", "codbarra", "item"),
                new String[]{
                        codRegistro,
                        cc.getCodVendedor(),
                        cc.getCodVendaDisp(),
                        Data.dateToStringSQL(cc.getDataVenda()),
                        cc.getCodigoBarras(),
                        String.valueOf(cc.getItem())});
    }

    /**
     * Atualiza a Venda Realizada.
     * @param cc - Objeto que representa a Venda realizada.
     * @return - Retorna o número de linhas afetadas, ou 1 em caso de erro.
     */
    public int atualizar(CcVendCRealizados cc) {
        ContentValues cv = createContentValues(cc);
        try {
            // Matches only dt_venda and codbarra, with no registration, seller or item condition,
            // so every row sharing that date and barcode receives cc's values.
            return db.update(NOME_TABELA, cv, String.format("%s=? AND %s=?", "dt_venda", "codbarra"), new String[]{Data.dateToStringSQL(cc.getDataVenda()), cc.getCodigoBarras()});
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * buscarPorCodPedido and buscarPorCodVenda both query the codvenda column; this one binds the
     * int's decimal text. Neither applies the codregistro filter.
     */
    public List<CcVendCRealizados> buscarPorCodPedido(int codPedido) {
        Cursor c = db.query(NOME_TABELA,
                CcvendsCRealizados.COLUNAS,
                String.format("%s = ?", "codvenda"),
                new String[]{String.valueOf(codPedido)},
                null, null, null);
        List<CcVendCRealizados> lista = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                lista.add(createObject(c));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    /**
     * Returns a client's rows across all registrations, in no declared order.
     */
    public List<CcVendCRealizados> buscarPorCodCliente(String codCliente) {
        Cursor c = db.query(NOME_TABELA,
                CcvendsCRealizados.COLUNAS,
                String.format("%s=?", "codcliente"),
                new String[]{codCliente},
                null, null, null);

        List<CcVendCRealizados> lista = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                lista.add(createObject(c));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    /**
     * Retorna uma lista de Vendas Realizadas pelo código da Venda.
     * @param codVenda Código da Venda
     */
    public List<CcVendCRealizados> buscarPorCodVenda(String codVenda) {
        Cursor c = db.query(NOME_TABELA,
                CcvendsCRealizados.COLUNAS,
                String.format("%s = ?", "codvenda"),
                new String[]{codVenda},
                null, null, null);

        List<CcVendCRealizados> lista = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                lista.add(createObject(c));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    public String getUltimaDataAtualizacao() {
        // DESC with LIMIT 1 yields the greatest ultima_data_atualizacao under SQLite's ordering
        // over the whole table. The result is null when the table is empty.
        String select = String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1", "ultima_data_atualizacao", NOME_TABELA, "ultima_data_atualizacao");
        Cursor c = db.rawQuery(select, null);
        // The cursor holds only one column, so getIndices maps the other COLUNAS names to -1, and
        // only this column's entry is read.
        Map<String, Integer> indices = getIndices(c);
        String ultimaDataAtualizacao = null;
        if (c.moveToFirst()) {
            ultimaDataAtualizacao = c.getString(indices.get("ultima_data_atualizacao"));
        }
        c.close();
        return ultimaDataAtualizacao;
    }


    /**
     * Begins a transaction only when the current thread has none pending, so repeated calls do not
     * nest. Pair each batch with terminaTransacao.
     */
    public void comecaTransacao() {
        if(!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    /**
     * Commits when sucesso is true. Otherwise endTransaction without setTransactionSuccessful
     * rolls back the writes made since comecaTransacao. Does nothing when no transaction is open.
     */
    public void terminaTransacao(boolean sucesso) {
        if(db.inTransaction()) {
            if (sucesso) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // Closes only a handle that is still open, so a repeated call does nothing.
        if(db != null && db.isOpen())
            db.close();
    }

}
