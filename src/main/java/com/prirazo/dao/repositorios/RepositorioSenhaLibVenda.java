/*
 * Keeps each salesperson's sale-release password for a registro in the TMSenhaLibVenda table,
 * turning SenhaLibVenda objects into rows with createContentValues and back with createObject.
 * Lists, counts and deletes are limited to the codRegistro given to the constructor, while update
 * matches on the registro stored in the object itself. Batches of writes are wrapped by
 * comecaTransacao and terminaTransacao, and fecharDB closes the handle.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.SenhaLibVenda;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see IRepositorio
 */
public class RepositorioSenhaLibVenda implements IRepositorio<SenhaLibVenda>
{
    private SQLiteDatabase db;

    /**
     * Used by lists, counts and deletes; insert, update and getUltimaDataAtualizacao do not read
     * it.
     */
    private String codRegistro;

    private static final String NOME_TABELA = "TMSenhaLibVenda";

    public RepositorioSenhaLibVenda(Context context, String codRegistro)
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getDb();
        this.codRegistro = codRegistro;
    }

    @Override
    public ContentValues createContentValues(SenhaLibVenda venda)
    {
        ContentValues values = new ContentValues();
        values.put("codregistro", venda.getCodRegistro());
        values.put("codvendedor", venda.getCodvendedor());
        values.put("senha_lib_venda", venda.getSenhaLibVenda());
        values.put("ultima_data_atualizacao", venda.getUltimaDataAtualizacao());
        return values;
    }

    @Override
    public long insert(SenhaLibVenda venda)
    {
        ContentValues values = createContentValues(venda);
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(SenhaLibVenda venda)
    {
        ContentValues values = createContentValues(venda);
        // A row with the same key is deleted and this one inserted, so a changed password
        // overwrites the old row.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(String codVendedor)
    {
        String where = String.format("%s=? AND %s=?", "codregistro", "codvendedor");
        // Deletes only the given salesperson's password, and only within this instance's registro.
        return db.delete(NOME_TABELA, where, new String[]{codRegistro, codVendedor});
    }

    public int deleteTudo()
    {
        String where = String.format("%s=?", "codregistro");
        return db.delete(NOME_TABELA, where, new String[]{codRegistro});
    }

    @Override
    public int update(SenhaLibVenda venda)
    {
        ContentValues values = createContentValues(venda);
        // Row chosen by the object's registro and salesperson; String.valueOf turns a null
        // registro into the text null rather than matching rows whose registro is NULL.
        String where = String.format("%s=? AND %s=?", "codregistro", "codvendedor");
        return db.update(NOME_TABELA, values, where,
                new String[]{String.valueOf(venda.getCodRegistro()), venda.getCodvendedor()});
    }

    @Override
    public boolean isEmpty()
    {
        return count() == 0;
    }

    @Override
    public long count()
    {
        // The registro goes in as an escaped literal with its single quotes doubled, not as a
        // bound argument.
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
            // No sort order, so rows come back in whatever order SQLite yields them, or null when
            // the query throws.
            return db.query(NOME_TABELA, SenhaLibVenda.SenhaLibVendas.COLUNAS, where, new String[]{codRegistro},
                    null, null, null);
        } catch (SQLException e)
        {
            return null;
        }
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor)
    {
        Map<String, Integer> map = new HashMap<>();
        for (String coluna : SenhaLibVenda.SenhaLibVendas.COLUNAS)
            map.put(coluna, cursor.getColumnIndex(coluna));
        return map;
    }

    @Override
    public SenhaLibVenda createObject(Cursor cursor)
    {
        // Indices are looked up by name on each call; a column the cursor lacks gets -1.
        Map<String, Integer> colunas = getIndices(cursor);

        SenhaLibVenda venda = new SenhaLibVenda();
        venda.setCodRegistro(cursor.getString(colunas.get("codregistro")));
        venda.setCodvendedor(cursor.getString(colunas.get("codvendedor")));
        venda.setSenhaLibVenda(cursor.getString(colunas.get("senha_lib_venda")));
        venda.setUltimaDataAtualizacao(cursor.getString(colunas.get("ultima_data_atualizacao")));
        return venda;
    }

    @Override
    public List<SenhaLibVenda> listar()
    {
        Cursor cursor = getCursor();
        List<SenhaLibVenda> lista = new ArrayList<>();
        // An empty result gives an empty list; the cursor is closed before returning.
        if (cursor.moveToFirst())
            do
            {
                lista.add(createObject(cursor));
            } while (cursor.moveToNext());
        cursor.close();
        return lista;
    }

    public String getUltimaDataAtualizacao()
    {
        // Reads the largest ultima_data_atualizacao in the whole table, of any registro, compared
        // as text, or null when the table is empty; getIndices gives -1 for the other columns,
        // which are never read.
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
        // Starts a transaction only if none is open, so inner calls join the outer one.
        if (!db.inTransaction())
            db.beginTransaction();
    }

    @Override
    public void terminaTransacao(boolean sucesso)
    {
        // Commits only when sucesso is true, otherwise rolls back; does nothing outside a
        // transaction.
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
