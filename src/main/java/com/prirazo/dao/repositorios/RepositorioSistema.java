/*
 * Reads and writes the TMSistema table, whose rows hold a registro code, company code and check
 * date under an id_sistema, with no registro filter, so each method works on the whole table.
 * Writes are built by createContentValues and rows are turned back into Sistema objects by
 * createObject. buscaSistema fetches the row whose id_sistema is 1, and the transaction and close
 * methods behave as in the other repositories.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Sistema;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see IRepositorio
 */
public class RepositorioSistema implements IRepositorio<Sistema>
{
    private SQLiteDatabase db;

    private static final String NOME_TABELA = "TMSistema";

    public RepositorioSistema(Context context)
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getDb();
    }

    @Override
    public ContentValues createContentValues(Sistema sistema)
    {
        ContentValues values = new ContentValues();
        // The id is written as well, so insert and insertOrUpdate keep the id the object carries
        // instead of letting SQLite pick one.
        values.put("id_sistema", sistema.getIdSistema());
        values.put("codregistro", sistema.getCodRegistro());
        values.put("codempresa", sistema.getCodempresa());
        values.put("data_conferencia", sistema.getDataConferencia());
        return values;
    }

    @Override
    public long insert(Sistema sistema)
    {
        ContentValues values = createContentValues(sistema);
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(Sistema sistema)
    {
        ContentValues values = createContentValues(sistema);
        // A conflicting row is deleted and this one inserted, so saving an object with an existing
        // key overwrites that row whole.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteTudo()
    {
        // A null WHERE clause removes every row in the table.
        return db.delete(NOME_TABELA, null, null);
    }

    @Override
    public int update(Sistema sistema)
    {
        ContentValues values = createContentValues(sistema);
        // Only the row with the object's id changes; the result is the number of rows changed, 0
        // when that id is absent.
        String where = String.format("%s=?", "id_sistema");
        return db.update(NOME_TABELA, values, where, new String[]{String.valueOf(sistema.getIdSistema())});
    }

    @Override
    public boolean isEmpty()
    {
        return count() == 0;
    }

    @Override
    public long count()
    {
        // WHERE 1 is always true, so this counts every row.
        SQLiteStatement statement = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE 1", NOME_TABELA));

        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    @Override
    public Cursor getCursor()
    {
        try
        {
            // Every row and column, in no set order; null when the query throws.
            return db.query(NOME_TABELA, Sistema.Sistemas.COLUNAS, null, null, null, null, null);
        } catch (SQLException e)
        {
            return null;
        }
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor)
    {
        Map<String, Integer> map = new HashMap<>();
        for (String coluna : Sistema.Sistemas.COLUNAS)
            map.put(coluna, cursor.getColumnIndex(coluna));
        return map;
    }

    @Override
    public Sistema createObject(Cursor cursor)
    {
        // A column the cursor lacks gets index -1.
        Map<String, Integer> colunas = getIndices(cursor);

        Sistema sistema = new Sistema();
        sistema.setIdSistema(cursor.getInt(colunas.get("id_sistema")));
        sistema.setCodRegistro(cursor.getString(colunas.get("codregistro")));
        sistema.setCodempresa(cursor.getString(colunas.get("codempresa")));
        sistema.setDataConferencia(cursor.getString(colunas.get("data_conferencia")));
        return sistema;
    }

    @Override
    public List<Sistema> listar()
    {
        Cursor cursor = getCursor();
        List<Sistema> lista = new ArrayList<>();
        if (cursor.moveToFirst())
            do
            {
                lista.add(createObject(cursor));
            } while (cursor.moveToNext());
        cursor.close();
        return lista;
    }

    public Sistema buscaSistema()
    {
        Sistema sistema = null;
        String where = String.format("%s=?", "id_sistema");
        // The id is fixed at 1; any other row is ignored, and null comes back when row 1 does not
        // exist.
        Cursor cursor = db.query(NOME_TABELA, Sistema.Sistemas.COLUNAS, where, new String[]{"1"},
                null, null, null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
                sistema = createObject(cursor);
            cursor.close();
        }

        return sistema;
    }

    @Override
    public void comecaTransacao()
    {
        // Begins only when no transaction is already open.
        if (!db.inTransaction())
            db.beginTransaction();
    }

    @Override
    public void terminaTransacao(boolean sucesso)
    {
        if (db.inTransaction())
        {
            // Commits only when sucesso is true; otherwise endTransaction rolls the writes back.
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
