/*
 * Stores and reads messages in the TMMensagem SQLite table, with most reads and deletes limited to
 * the record code given to the constructor. createContentValues turns a Mensagem into column
 * values for insert, insertOrUpdate and update. getIndices and createObject turn the current
 * cursor row back into a Mensagem, and listar, listarPorCodVendedor and buscarMensagemEnviar build
 * their results from these rows. comecaTransacao and terminaTransacao wrap a batch of calls on the
 * same database handle, and fecharDB closes that handle.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Mensagem;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioMensagem implements IRepositorio<Mensagem> {

    private static final String NOME_TABELA = "TMMensagem";
    private SQLiteDatabase db;
    /**
     * Record code matched by count, getCursor, the list queries, update, deleteTudo and
     * deleteMensagemEnviada; insert and insertOrUpdate write the message's own code instead, so a
     * row stored with another code is not seen by this instance's reads.
     */
    private String codRegistro;

    public RepositorioMensagem(Context context, String codRegistro) {
        db = DatabaseHelper.getInstance(context).getDb();
        this.codRegistro = codRegistro;
    }

    @Override
    public ContentValues createContentValues(Mensagem mensagem) {
        ContentValues values = new ContentValues();
        values.put("codregistro", mensagem.getCodRegistro());
        values.put("idmensagem", mensagem.getIdMensagem());
        values.put("codvendedor", mensagem.getCodVendedor());
        values.put("coddestinatario", mensagem.getCodDestinatario());
        values.put("nomeremetente", mensagem.getNomeRemetente());
        values.put("mensagem", mensagem.getMensagem());
        values.put("assunto", mensagem.getAssunto());
        // Dates are stored as SQL strings; createObject parses them back only when the column is
        // not null, so a null date stays unset on the object.
        values.put("data_envio_mensagem", Data.timestampToStringSQL(mensagem.getDataEnvioMensagem()));
        values.put("data_leitura_mensagem", Data.timestampToStringSQL(mensagem.getDataLeituraMensagem()));
        values.put("data_resposta_mensagem", Data.timestampToStringSQL(mensagem.getDataRespostaMensagem()));
        values.put("visualizado", mensagem.getVisualizado());
        values.put("id_mensagem_resposta", mensagem.getIdMensagemResposta());
        values.put("ultima_data_atualizacao", mensagem.getUltimaDataAtualizacao());
        return values;
    }

    @Override
    public long insert(Mensagem mensagem) {
        ContentValues values = createContentValues(mensagem);
        // Android's insert returns the new row id, or -1 when the insert fails.
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(Mensagem mensagem) {
        ContentValues values = createContentValues(mensagem);

        // If the row breaks a unique constraint of the table, SQLite removes the conflicting row
        // and inserts this one in its place.
        return db.insertWithOnConflict(NOME_TABELA, "", values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes only this record code's rows and returns how many were deleted.
     */
    public int deleteTudo() {
        return db.delete(NOME_TABELA, String.format("%s=?",
                "codregistro"), new String[]{codRegistro});
    }

    /**
     * Matches on idmensagem alone, so rows with the same id under any record code are all removed.
     */
    public void delete(Mensagem mensagem) {
        db.delete(NOME_TABELA, String.format("%s=?",
                "idmensagem"),
                new String[]{String.valueOf(mensagem.getIdMensagem())});
    }

    @Override
    public int update(Mensagem mensagem) {
        ContentValues values = createContentValues(mensagem);
        // Both the record code and the id must match; returns the number of rows changed, 0 when
        // none matched.
        return db.update(NOME_TABELA, values,
                String.format("%s=? AND %s=?",
                        "codregistro",
                        "idmensagem"),
                new String[]{codRegistro, String.valueOf(mensagem.getIdMensagem())});
    }

    @Override
    public boolean isEmpty() {
        long c = count();
        return c == 0;
    }

    @Override
    public long count() {
        String tabela = NOME_TABELA;

        // The record code is put into the SQL text rather than bound, so sqlEscapeString quotes
        // it; for example O'X becomes 'O''X'.
        SQLiteStatement statement = db
                .compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s",
                        tabela, "codregistro",
                        DatabaseUtils.sqlEscapeString(codRegistro)));
        long c = statement.simpleQueryForLong();
        statement.close();

        return c;
    }

    @Override
    public Cursor getCursor() {
        try {

            // Rows come back ordered by idmensagem; on SQLException the method returns null, which
            // listar treats as an empty result.
            return db.query(NOME_TABELA, Mensagem.Mensagens.COLUNAS,
                    String.format("%s=?",
                            "codregistro"),
                    new String[]{codRegistro}, null, null,
                    "idmensagem ASC");

        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public Map<String, Integer> getIndices(Cursor cursor) {
        Map<String, Integer> indices = new HashMap<String, Integer>();

        for (String coluna : Mensagem.Mensagens.COLUNAS) {
            // getColumnIndex gives -1 for a column the cursor lacks, so a cursor with fewer
            // columns still yields a full map.
            indices.put(coluna, cursor.getColumnIndex(coluna));
        }

        return indices;
    }

    @Override
    public Mensagem createObject(Cursor cursor) {

        // Reads only the row the cursor is on now and never moves the cursor; the callers do the
        // looping.
        Map<String, Integer> indices = getIndices(cursor);
        Mensagem mensagem = new Mensagem();

        mensagem.setCodRegistro(cursor.getString(indices.get("codregistro")));
        mensagem.setIdMensagem(cursor.getInt(indices.get("idmensagem")));
        mensagem.setCodVendedor(cursor.getString(indices.get("codvendedor")));
        mensagem.setCodDestinatario(cursor.getString(indices.get("coddestinatario")));
        mensagem.setNomeRemetente(cursor.getString(indices.get("nomeremetente")));
        mensagem.setAssunto(cursor.getString(indices.get("assunto")));
        mensagem.setMensagem(cursor.getString(indices.get("mensagem")));
        String data = cursor.getString(indices.get("data_envio_mensagem"));

        if (data != null) {
            mensagem.setDataEnvioMensagem(Data.stringToTimestampDefault(data));
        }
        data = cursor.getString(indices.get("data_leitura_mensagem"));
        if (data != null) {
            mensagem.setDataLeituraMensagem(Data.stringToTimestampDefault(data));
        }
        data = cursor.getString(indices.get("data_resposta_mensagem"));
        if (data != null) {
            mensagem.setDataRespostaMensagem(Data.stringToTimestampDefault(data));
        }
        mensagem.setVisualizado(cursor.getString(indices.get("visualizado")));
        mensagem.setIdMensagemResposta(cursor.getInt(indices.get("id_mensagem_resposta")));
        mensagem.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));

        return mensagem;
    }

    @Override
    public List<Mensagem> listar() {
        Cursor cursor = getCursor();
        List<Mensagem> lista = new ArrayList<>();
        if (cursor == null) {
            return lista;
        }
        if (cursor.moveToFirst()) {
            do {
                Mensagem mensagem = createObject(cursor);
                lista.add(mensagem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return lista;
    }

    public List<Mensagem> listarPorCodVendedor(String codVendedor) {
        List<Mensagem> lista = new ArrayList<>();
        // The given code is compared with the coddestinatario column, together with this record
        // code.
        Cursor cursor = db.query(NOME_TABELA, Mensagem.Mensagens.COLUNAS, String.format("%s=? AND %s=?",
                "codregistro", "coddestinatario"),
                new String[]{codRegistro, codVendedor}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Mensagem mensagem = createObject(cursor);
                lista.add(mensagem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return lista;
    }

    /**
     * Walks this record code's rows in the order the query returns them and gives back the first
     * one with no send date, closing the cursor before that early return; returns null when every
     * row has a date or there are no rows.
     */
    public Mensagem buscarMensagemEnviar() {
        Cursor cursor = db.query(NOME_TABELA, Mensagem.Mensagens.COLUNAS, String.format("%s=?",
                "codregistro"),
                new String[]{codRegistro}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Mensagem mensagem = createObject(cursor);
                if (mensagem.getDataEnvioMensagem() == null) {
                    cursor.close();
                    return mensagem;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return null;
    }

    /**
     * Removes the message buscarMensagemEnviar returns (the first row with no send date) once it
     * was sent; the server serves it back, with its id, on the next import.
     */
    public void deleteMensagemEnviada() {
        // Deletes at most one row: among this record code's rows with a null send date, the one
        // with the smallest codmensagem; for example, with unsent rows 4 and 7, only 4 is removed.
        db.delete(NOME_TABELA, String.format("codmensagem = (SELECT MIN(codmensagem) FROM %s WHERE codregistro=? AND data_envio_mensagem IS NULL)",
                NOME_TABELA), new String[]{codRegistro});
    }

    public String getUltimaDataAtualizacao() {
        // Not limited to this record code, so the newest value across the whole table is read; the
        // DESC order compares the stored values, and an empty table gives null.
        Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1",
                "ultima_data_atualizacao", NOME_TABELA, "ultima_data_atualizacao"), null);
        Map<String, Integer> indices = getIndices(cursor);

        String retorno = null;
        if (cursor.moveToFirst()) {
            retorno = cursor.getString(indices.get("ultima_data_atualizacao"));
        }

        cursor.close();

        return retorno;
    }

    @Override
    public void comecaTransacao() {
        // Begins a transaction only when none is open on this handle, so a call made inside an
        // existing transaction joins it instead of nesting.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public void terminaTransacao(boolean commit) {
        // With commit false, endTransaction runs without setTransactionSuccessful, which rolls
        // back everything since comecaTransacao; with no open transaction the call does nothing.
        if (db.inTransaction()) {
            if (commit) {
                db.setTransactionSuccessful();
            }

            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        // Checks that the handle exists and is still open before closing it, so a repeated call
        // does nothing.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
