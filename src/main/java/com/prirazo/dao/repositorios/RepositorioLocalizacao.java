/*
 * Persists device location points for sellers in the TMLocalizacaoDispositivo SQLite table,
 * holding both a registry code and a seller code. Writes convert a Localizacao to ContentValues,
 * turning its timestamp into a database string via Data. Reads turn cursor rows back into objects,
 * parsing that string back to a timestamp. Filters differ between members: count uses registry and
 * seller, while getCursor and deleteTudo use only the registry. Transactions are opened and closed
 * through comecaTransacao and terminaTransacao on the DatabaseHelper handle, which fecharDB
 * closes.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Localizacao;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioLocalizacao implements IRepositorio<Localizacao>{
    private static final String NOME_TABELA = "TMLocalizacaoDispositivo";

    private SQLiteDatabase db;
    private String codRegistro ;
    /**
     * Seller code that narrows count, and through it isEmpty, but no other query here.
     */
    private String codVendedor;

    public RepositorioLocalizacao(Context context, String codRegistro, String codVendedor) {
        this.db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
        this.codVendedor = codVendedor;
    }

    @Override
    public void comecaTransacao() {
        // Starts a transaction only if none is active on this thread, so callers can invoke it
        // repeatedly without nesting.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public long count() {
        // Both codes are inlined as quoted, escaped literals. Because listar filters only by
        // registry, it can return more rows than this count when other sellers share the registry.
        SQLiteStatement stm = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s AND %s=%s",
                NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(this.codRegistro),
                "codvendedor", DatabaseUtils.sqlEscapeString(this.codVendedor)));
        long retorno = stm.simpleQueryForLong();
        stm.close();
        return retorno;
    }

    @Override
    public ContentValues createContentValues(Localizacao localizacao) {
        ContentValues values = new ContentValues();
        values.put("codregistro", localizacao.getCodRegistro());
        values.put("id_localizacaodispositivo", localizacao.getIdLocalizacaoDispositivo());
        values.put("codvendedor", localizacao.getCodVendedor());
        values.put("idaparelho", localizacao.getIdAparelho());
        values.put("latitude", localizacao.getLatitude());
        values.put("longitude", localizacao.getLongitude());
        values.put("nome_vendedor", localizacao.getNomeVendedor());
        // The timestamp is stored as text produced by Data, which createObject parses back with
        // Data.stringSQLToTimestamp.
        values.put("data_ultima_atualizacao", Data.timestampToStringDB(localizacao.getDataUltimaAtualizacao()));

        return values;
    }

    @Override
    public Localizacao createObject(Cursor cursor) {
        Map<String, Integer> colunas = getIndices(cursor);
        Localizacao localizacao = new Localizacao();
        localizacao.setCodRegistro(cursor.getString(colunas.get("codregistro")));
        localizacao.setIdLocalizacaoDispositivo(cursor.getInt(colunas.get("id_localizacaodispositivo")));
        localizacao.setCodVendedor(cursor.getString(colunas.get("codvendedor")));
        localizacao.setIdAparelho(cursor.getString(colunas.get("idaparelho")));
        localizacao.setLatitude(cursor.getDouble(colunas.get("latitude")));
        localizacao.setLongitude(cursor.getDouble(colunas.get("longitude")));
        localizacao.setNomeVendedor(cursor.getString(colunas.get("nome_vendedor")));
        // A null or empty stored date leaves the object's date at whatever the Localizacao
        // constructor sets, instead of calling the parser.
        String dataUltimaAtualizacao = cursor.getString(colunas.get("data_ultima_atualizacao"));
        if (dataUltimaAtualizacao != null && !dataUltimaAtualizacao.equals("")) {
            localizacao.setDataUltimaAtualizacao(Data.stringSQLToTimestamp(dataUltimaAtualizacao));
        }
        return localizacao;
    }

    @Override
    public void fecharDB() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    @Override
    public Cursor getCursor() {
        Cursor cursor = null;
        try {
            // No ordering is given, so rows arrive in SQLite's own order. A query failure returns
            // null.
            cursor = db.query(NOME_TABELA, Localizacao.Localizacoes.COLUNAS, String.format("%s=?", "codregistro"), new String[] { this.codRegistro }, null, null, null);
        } catch (SQLException sqle) {
            cursor = null;
        }
        return cursor;
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> colunas = new HashMap<>();
        for (String coluna : Localizacao.Localizacoes.COLUNAS) {
            // Any column absent from the cursor is recorded as -1.
            colunas.put(coluna, cursor.getColumnIndex(coluna));
        }
        return colunas;
    }

    @Override
    public long insert(Localizacao localizacao) {
        ContentValues values = createContentValues(localizacao);
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(Localizacao localizacao) {
        ContentValues values = createContentValues(localizacao);
        // A row that conflicts on a unique or primary key is replaced; the return value is the new
        // row id, or -1 on failure.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteTudo() {
        // Deletes all locations of this registry for every seller, since the seller code is not
        // part of the filter.
        return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[] { this.codRegistro });
    }

    public List<Localizacao> buscarLocalizacao(String cod) {
        // Filters by the registry passed in, not the one held by this object, and covers all
        // sellers. The cursor is read fully and closed before returning.
        Cursor cursor = db.query(NOME_TABELA, Localizacao.Localizacoes.COLUNAS, String.format("%s=?", "codregistro"), new String[] { cod }, null, null, null);
        List<Localizacao> retorno = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                retorno.add(createObject(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return retorno;
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public List<Localizacao> listar() {
        Cursor cursor = getCursor();
        List<Localizacao> retorno = new ArrayList<>();
        // An empty result gives an empty list. The do-while otherwise reads from the first row
        // through the last.
        if (cursor.moveToFirst()) {
            do {
                retorno.add(createObject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retorno;
    }

    @Override
    public void terminaTransacao(boolean sucesso) {
        if (db.inTransaction()) {
            // A false sucesso skips setTransactionSuccessful, so endTransaction rolls the batch
            // back.
            if (sucesso) db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public int update(Localizacao localizacao) {
        ContentValues values = createContentValues(localizacao);
        // The match uses the object's registry and seller, so every location row of that pair is
        // overwritten with the same values. String.valueOf turns a null registry into the text
        // null.
        return db.update(NOME_TABELA, values, String.format("%s=? AND %s=?", "codregistro", "codvendedor"),
                new String[] { String.valueOf(localizacao.getCodRegistro()), localizacao.getCodVendedor() });
    }
}
