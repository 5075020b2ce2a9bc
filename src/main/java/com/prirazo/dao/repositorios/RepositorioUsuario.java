/*
 * Stores, reads and deletes Usuario rows in one SQLite table, scoped by a registration code fixed
 * when the instance is built. Each instance keeps the database handle taken from DatabaseHelper
 * and that code, and its count, cursor read and deletes filter on the code. Writes build their
 * column map through createContentValues. Reads go from getCursor through getIndices to
 * createObject, once for each row. Callers group writes with comecaTransacao and terminaTransacao
 * on the same handle.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Usuario;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioUsuario implements IRepositorio<Usuario> {

    private static final String NOME_TABELA = "TMUsuario";

    private SQLiteDatabase db;

    /**
     * Registration code given to the constructor; count, getCursor, delete and deleteTudo filter
     * on it, while insert and update use the code held by the Usuario passed in.
     */
    private String codRegistro;

    public RepositorioUsuario(Context context, String codigo) {
        db = DatabaseHelper.getInstance(context).getDb();
        codRegistro = codigo;
    }

    @Override
    public ContentValues createContentValues(Usuario usuario) {
        ContentValues values = new ContentValues();
        values.put("codregistro", usuario.getCodRegistro());
        values.put("email", usuario.getEmail());
        values.put("senha", usuario.getSenha());
        // The date is stored as text, and createObject turns it back with Data.stringSQLToDate, so
        // both conversions must use the same format.
        values.put("dataatualizacao", Data.dateToStringSQL(usuario.getDataAtualizacao()));

        return values;
    }

    @Override
    public long insert(Usuario usuario) {
        ContentValues values = createContentValues(usuario);

        // Returns the new row id, or -1 if the insert fails.
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(Usuario usuario) {
        ContentValues values = createContentValues(usuario);

        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the table is removed
        // and this one is inserted in its place.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the row with this email under the instance's code and returns how many rows were
     * deleted, 0 if none matched.
     */
    public int delete(String email) {
        return db.delete(
                NOME_TABELA,
                String.format(
                        "%s=? AND %s=?",
                        "email",
                        "codregistro"
                ),
                new String[] { email, codRegistro }
        );
    }

    /**
     * Clears only the rows of the instance's registration code; rows of other codes stay.
     */
    public int deleteTudo() {
        return db.delete(
                NOME_TABELA,
                String.format(
                        "%s=?",
                        "codregistro"

                ),
                new String[] {codRegistro}
        );
    }

    @Override
    public int update(Usuario usuario) {
        ContentValues values = createContentValues(usuario);

        // Matches on the email and code of the object itself, not the instance's code, and returns
        // the number of rows changed, 0 when no row matches.
        return db.update(
                NOME_TABELA,
                values,
                String.format(
                        "%s=? AND %s=?",
                        "email",
                        "codregistro"
                ),
                new String[] { String.valueOf(usuario.getEmail()), usuario.getCodRegistro()}
        );

    }

    @Override
    public boolean isEmpty() {
        return (this.count() == 0);
    }

    @Override
    public long count() {
        // The code is pasted into the SQL text rather than bound, so sqlEscapeString quotes it and
        // doubles inner quotes: O'Neil becomes 'O''Neil'.
        String query = String.format(
                "SELECT COUNT(*) FROM %s WHERE %s=%s",
                RepositorioUsuario.NOME_TABELA,
                "codregistro",
                DatabaseUtils.sqlEscapeString(codRegistro)
        );

        SQLiteStatement statement = db.compileStatement(query);

        // The query yields one row with one column, which simpleQueryForLong reads; the statement
        // is closed right after.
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
                    Usuario.Usuarios.COLUNAS,
                    String.format("%s=?", "codregistro"),
                    new String[] { codRegistro },
                    null,
                    null,
                    null
            );

        } catch (SQLException ex) {
            // On SQLException the method returns null instead of a cursor.
            cursor = null;
        }

        return cursor;
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> indices = new HashMap<String, Integer>();
        for (String coluna : Usuario.Usuarios.COLUNAS) {
            // getColumnIndex gives -1 for a column the cursor lacks, and that -1 is stored as is.
            int indice = cursor.getColumnIndex(coluna);
            indices.put(coluna, indice);
        }

        return indices;
    }

    @Override
    public Usuario createObject(Cursor cursor) {
        // Reads the row the cursor is on now; the caller must have positioned it.
        Map<String, Integer> indices = this.getIndices(cursor);
        Usuario usuario = new Usuario();

        usuario.setCodRegistro(cursor.getString(indices.get("codregistro")));
        usuario.setEmail(cursor.getString(indices.get("email")));
        usuario.setSenha(cursor.getString(indices.get("senha")));
        usuario.setDataAtualizacao(Data.stringSQLToDate(cursor.getString(indices.get("dataatualizacao"))));

        return usuario;

    }

    @Override
    public List<Usuario> listar() {
        Cursor cursor = getCursor();
        List<Usuario> usuarios = new ArrayList<Usuario>();

        // moveToFirst is false on an empty result, so the list comes back empty; the cursor is
        // closed in both cases.
        if (cursor.moveToFirst()) {
            do {
                usuarios.add(createObject(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return usuarios;
    }

    @Override
    public void comecaTransacao() {
        // Starts a transaction only when none is open, so a second call joins the running one and
        // needs just one terminaTransacao.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public void terminaTransacao(boolean efetivar) {
        // Without efetivar, endTransaction rolls the work back; with no open transaction the call
        // does nothing.
        if (db.inTransaction()) {
            if (efetivar) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // The check makes repeated calls harmless once the handle is closed.
        if (db != null && db.isOpen())
            db.close();
    }
}
