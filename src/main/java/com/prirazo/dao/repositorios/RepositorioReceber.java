/*
 * Stores and reads a registro's receivables in the TMReceber SQLite table, turning Receber objects
 * into rows and back. Every write builds its row with createContentValues and every read builds
 * objects with createObject, which finds columns by name through getIndices. Every query, count
 * and delete except getUltimaDataAtualizacao is limited to the codRegistro given to the
 * constructor, so one instance only sees that registro's rows. comecaTransacao and
 * terminaTransacao wrap batches of writes, and after fecharDB the handle can no longer be used by
 * the other methods.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Receber;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see IRepositorio
 */
public class RepositorioReceber implements IRepositorio<Receber>
{
    private SQLiteDatabase db;

    /**
     * Registro code bound into the WHERE clause of lists, counts and deletes; writes use the code
     * stored in each Receber instead.
     */
    private String codRegistro;

    /**
     * Newest due date first; applied by getCursor, and so by listar, and by listarPorCodigo.
     */
    private final String orderBy = String.format("%s DESC", "datavencimento");

    private static final String NOME_TABELA = "TMReceber";

    public RepositorioReceber(Context context, String codRegistro)
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getDb();
        this.codRegistro = codRegistro;
    }

    @Override
    public ContentValues createContentValues(Receber receber)
    {
        ContentValues values = new ContentValues();
        values.put("codregistro", receber.getCodRegistro());
        values.put("codcliente", receber.getCodCliente());
        values.put("codtipo", receber.getCodTipo());
        // Dates are stored as text through Data.dateToStringSQL, and createObject reads them back
        // with Data.stringSQLToDate, so the two must stay a matching pair.
        values.put("dataemissao", Data.dateToStringSQL(receber.getDataEmissao()));
        values.put("datapagamento", Data.dateToStringSQL(receber.getDataPagamento()));
        values.put("datavencimento", Data.dateToStringSQL(receber.getDataVencimento()));
        values.put("documento", receber.getDocumento());
        values.put("original", receber.getOriginal());
        values.put("status", receber.getStatus());
        values.put("valor", receber.getValor());
        values.put("valorrecebido", receber.getValorRecebido());
        values.put("codvendedor", receber.getCodVendedor());
        values.put("ultima_data_atualizacao", receber.getUltimaDataAtualizacao());
        return values;
    }

    @Override
    public long insert(Receber receber)
    {
        ContentValues values = createContentValues(receber);
        // The empty nullColumnHack only matters for an empty row, and values always has 13 keys;
        // the result is the new row id, or -1 when the insert fails.
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(Receber receber)
    {
        ContentValues values = createContentValues(receber);
        // On a key conflict the stored row is deleted and this one inserted, so an existing
        // receivable is overwritten whole, not merged.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(int codCliente)
    {
        // Removes every receivable of the client in this registro, whatever its type or document,
        // and returns how many rows went.
        String where = String.format("%s=? AND %s=?", "codcliente", "codregistro");
        return db.delete(NOME_TABELA, where, new String[]{String.valueOf(codCliente), codRegistro});
    }

    public int deleteTudo()
    {
        String where = String.format("%s=?", "codregistro");
        // Only this registro's rows are removed; other registros in the table stay.
        return db.delete(NOME_TABELA, where, new String[]{codRegistro});
    }

    @Override
    public int update(Receber receber)
    {
        ContentValues values = createContentValues(receber);
        // The row is found by the whole primary key, so the client's other receivables are left
        // alone.
        String where = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=?", "codcliente", "codregistro", "codtipo", "documento", "original");
        return db.update(NOME_TABELA, values, where,
                new String[]{String.valueOf(receber.getCodCliente()), receber.getCodRegistro(), receber.getCodTipo(), receber.getDocumento(), receber.getOriginal()});
    }

    @Override
    public boolean isEmpty()
    {
        return count() == 0;
    }

    @Override
    public long count()
    {
        // The registro is inlined as a quoted literal by sqlEscapeString, which doubles single
        // quotes, e.g. O'X becomes 'O''X'.
        SQLiteStatement statement =
                db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro",
                        DatabaseUtils.sqlEscapeString(codRegistro)));
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    @Override
    public Cursor getCursor()
    {
        try
        {
            String where = String.format("%s=?", "codregistro");
            return db.query(NOME_TABELA, Receber.Recebers.COLUNAS, where, new String[]{codRegistro},
                    null, null, orderBy);
        } catch (SQLException e)
        {
            // Callers get null instead of a cursor when the query throws.
            return null;
        }
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor)
    {
        Map<String, Integer> map = new HashMap<>();
        // getColumnIndex gives -1 for a listed column the cursor lacks, as with the one-column
        // cursor of getUltimaDataAtualizacao.
        for (String coluna : Receber.Recebers.COLUNAS)
            map.put(coluna, cursor.getColumnIndex(coluna));
        return map;
    }

    @Override
    public Receber createObject(Cursor cursor)
    {
        // The index map is rebuilt on every call, so listing n rows repeats the column lookup n
        // times.
        Map<String, Integer> colunas = getIndices(cursor);

        Receber receber = new Receber();
        receber.setCodRegistro(cursor.getString(colunas.get("codregistro")));
        receber.setCodCliente(cursor.getString(colunas.get("codcliente")));
        receber.setCodTipo(cursor.getString(colunas.get("codtipo")));
        String dataEmissao = cursor.getString(colunas.get("dataemissao"));
        receber.setDataEmissao(Data.stringSQLToDate(dataEmissao));
        String dataPagamento = cursor.getString(colunas.get("datapagamento"));
        receber.setDataPagamento(Data.stringSQLToDate(dataPagamento));
        String dataVencimento = cursor.getString(colunas.get("datavencimento"));
        receber.setDataVencimento(Data.stringSQLToDate(dataVencimento));
        receber.setDocumento(cursor.getString(colunas.get("documento")));
        receber.setOriginal(cursor.getString(colunas.get("original")));
        receber.setStatus(cursor.getString(colunas.get("status")));
        receber.setValor(cursor.getDouble(colunas.get("valor")));
        receber.setValorRecebido(cursor.getDouble(colunas.get("valorrecebido")));
        receber.setCodVendedor(cursor.getString(colunas.get("codvendedor")));
        receber.setUltimaDataAtualizacao(cursor.getString(colunas.get("ultima_data_atualizacao")));
        return receber;
    }

    @Override
    public List<Receber> listar()
    {
        Cursor cursor = getCursor();
        List<Receber> lista = new ArrayList<>();
        // An empty result makes moveToFirst false, so an empty list comes back without calling
        // createObject.
        if (cursor.moveToFirst())
            do
            {
                lista.add(createObject(cursor));
            } while (cursor.moveToNext());
        cursor.close();
        return lista;
    }

    public Receber buscarPorCodigo(String codigo)
    {
        Receber receber = null;

        // Exact client match with no ORDER BY: when the client has several receivables, the one
        // returned is whichever row SQLite yields first, and the result is null when there are
        // none.
        String where = String.format("%s=? AND %s=?", "codcliente", "codregistro");
        Cursor cursor = db.query(NOME_TABELA, Receber.Recebers.COLUNAS, where, new String[]{codigo, codRegistro},
                null, null, null);

        if (cursor.moveToFirst())
        {
            receber = createObject(cursor);
        }

        cursor.close();

        return receber;
    }

    public List<Receber> buscarVencidosPorCodigo(String codigo)
    {
        // DATE('now') is SQLite's current UTC date as YYYY-MM-DD text, compared with the stored
        // text; the test is strictly less, so receivables due today are left out.
        String where = String.format("%s=? AND %s=? AND %s < DATE('now')", "codcliente", "codregistro", "datavencimento");
        Cursor cursor = db.query(NOME_TABELA, Receber.Recebers.COLUNAS, where, new String[]{codigo, codRegistro},
                null, null, null);

        List<Receber> lista = new ArrayList<>();

        if (cursor.moveToFirst())
        {
            do
            {
                lista.add(createObject(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return lista;
    }

    /**
     * Localiza registros em que a coluna codcliente comece com o codigo informado
     *
     * @param codigo que será comparado
     * @return lista com os registros encontrados
     */
    public List<Receber> listarPorCodigo(String codigo)
    {
        // The trailing % makes codigo a prefix: 12 matches clients 12, 120 and 1234 but not 312,
        // and any % or _ inside codigo also acts as a wildcard.
        String where = String.format("%s LIKE ? AND %s=?", "codcliente", "codregistro");
        Cursor cursor = db.query(NOME_TABELA, Receber.Recebers.COLUNAS, where,
                new String[]{codigo + "%", codRegistro}, null, null, orderBy);

        List<Receber> lista = new ArrayList<>();

        if (cursor.moveToFirst())
        {
            do
            {
                lista.add(createObject(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return lista;
    }

    public String getUltimaDataAtualizacao()
    {
        // No codregistro filter, so this gives the largest ultima_data_atualizacao of any
        // registro, compared as text, and null for an empty table.
        Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1",
                "ultima_data_atualizacao", NOME_TABELA, "ultima_data_atualizacao"), null);
        Map<String, Integer> colunas = getIndices(cursor);

        String ultimaData = null;
        if (cursor.moveToFirst())
            ultimaData = cursor.getString(colunas.get("ultima_data_atualizacao"));
        cursor.close();

        return ultimaData;
    }


    @Override
    public void comecaTransacao()
    {
        // Begins only when no transaction is open, so a call inside an open one joins it instead
        // of nesting.
        if (!db.inTransaction())
            db.beginTransaction();
    }


    @Override
    public void terminaTransacao(boolean sucesso)
    {
        // Writes since comecaTransacao are kept only when sucesso is true; otherwise
        // endTransaction rolls them back, and with no open transaction nothing happens.
        if (db.inTransaction())
        {
            if (sucesso)
                db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB()
    {
        if (db != null && db.isOpen())
            db.close();
    }
}
