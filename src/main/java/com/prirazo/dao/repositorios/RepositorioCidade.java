/*
 * Maintains the TMCadCidade city table: rows are written through createContentValues and read back
 * through createObject, using the column index map from getIndices. getCursor returns all cities
 * sorted by name. The constructor builds a fixed entry for all cities from the texto_todas string
 * resource and the codes 0000 and 0000000000, and listarCidadesComOpcaoTodas places it ahead of
 * the stored rows. Nothing here is limited by a registration code, so counts and deletes cover the
 * whole table. Bulk loads can be wrapped between comecaTransacao and terminaTransacao.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.R;
import com.prirazo.classes.Cidade;
import com.prirazo.classes.Cidade.Cidades;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe reponsável por realizar operações com o BD na tabela das cidades.
 *
 */
public class RepositorioCidade implements IRepositorio<Cidade>{

    private static final String NOME_TABELA = "TMCadCidade";

    private SQLiteDatabase db;

    /**
     * Sentinel entry built once per repository. The same instance is placed first in every list
     * returned by listarCidadesComOpcaoTodas.
     */
    private Cidade cidadeTodas;

    public RepositorioCidade(Context context) {
        cidadeTodas = new Cidade();
        cidadeTodas.setCodCidade("0000");
        cidadeTodas.setUf("");
        // The display name comes from the context's resources, while uf is set to empty text
        // rather than null.
        cidadeTodas.setNome(context.getResources().getString(R.string.texto_todas));
        cidadeTodas.setCodMunicipio("0000000000");
        db = DatabaseHelper.getInstance(context).getDb();
    }

    public ContentValues createContentValues(Cidade cidade){
        ContentValues cv = new ContentValues();
        cv.put("codcidade", cidade.getCodCidade());
        cv.put("uf", cidade.getUf());
        cv.put("nome", cidade.getNome());
        cv.put("codmunicipio", cidade.getCodMunicipio());
        cv.put("ultima_data_atualizacao", cidade.getUltimaDataAtualizacao());
        return cv;
    }

    public long insert(Cidade cidade){
        ContentValues cv = createContentValues(cidade);
        return db.insert(NOME_TABELA, "", cv);
    }

    /**
     * Insere todos os valores da cidade se não existir ou atualiza o valor se existir.
     * @param cidade - Objeto que representa a cidade.
     * @return - Retorna o id da linha inserida, ou -1 em caso de erro.
     */
    public long insertOrUpdate(Cidade cidade) {
        ContentValues cv = createContentValues(cidade);
        // With CONFLICT_REPLACE, SQLite deletes any existing row that clashes on a uniqueness
        // constraint before inserting, so reloading a city replaces that row instead of failing.
        return db.insertWithOnConflict(NOME_TABELA, "", cv, SQLiteDatabase.CONFLICT_REPLACE);
    }


    public void comecaTransacao() {
        // Begins only when the current thread has no transaction pending, so repeated calls do not
        // nest.
        if(!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    public void terminaTransacao(boolean sucesso) {
        // Commits when sucesso is true, otherwise rolls back. Does nothing when no transaction is
        // open.
        if(db.inTransaction()) {
            if (sucesso) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    public int deleteTudo(){
        // The where clause "1" is true for every row, so the whole table is emptied. Returns the
        // number of rows removed.
        return db.delete(NOME_TABELA, "1", null);
    }

    public int delete(String codCidade){
        return db.delete(
                NOME_TABELA,
                String.format("%s=?", "codcidade"),
                new String[]{codCidade});
    }

    public int update(Cidade cidade){
        ContentValues cv = createContentValues(cidade);
        // Rewrites every column, codcidade included, for the row whose codcidade equals the
        // object's code. Returns 0 when no city has that code.
        return db.update(
                NOME_TABELA,
                cv,
                String.format("%s=?", "codcidade"),
                new String[]{String.valueOf(cidade.getCodCidade())});
    }

    public boolean isEmpty(){
        return this.count() == 0;
    }

    public long count(){
        // Counts every row, since this table has no per-registration filter.
        SQLiteStatement query = db.compileStatement(String.format("SELECT COUNT(*) FROM %s", NOME_TABELA));
        long total = query.simpleQueryForLong();
        query.close();
        return total;
    }

    public Cursor getCursor(){
        try {
            return db.query(
                    NOME_TABELA,
                    Cidades.COLUNAS,
                    null,
                    null,
                    null,
                    null,
                    "nome ASC");
        } catch (SQLException e) {
            // An SQLException yields null instead of a cursor.
            return null;
        }
    }

    public Map<String, Integer> getIndices(Cursor c){
        Map<String, Integer> mapIndices = new HashMap<>();
        for (String coluna : Cidades.COLUNAS)
            mapIndices.put(coluna, c.getColumnIndex(coluna));
        return mapIndices;
    }

    /**
     * Reads the current row. The cursor must be positioned on a row and expose the Cidades.COLUNAS
     * columns.
     */
    public Cidade createObject(Cursor c){
        Map<String, Integer> indices = getIndices(c);
        Cidade cidade = new Cidade();
        cidade.setCodCidade(c.getString(indices.get("codcidade")));
        cidade.setUf(c.getString(indices.get("uf")));
        cidade.setNome(c.getString(indices.get("nome")));
        cidade.setCodMunicipio(c.getString(indices.get("codmunicipio")));
        cidade.setUltimaDataAtualizacao(c.getString(indices.get("ultima_data_atualizacao")));
        return cidade;
    }

    public List<Cidade> listar(){
        Cursor c = getCursor();
        List<Cidade> listaCdads = new ArrayList<>();
        if (c.moveToFirst())
            do {
                listaCdads.add(createObject(c));
            } while (c.moveToNext());
        c.close();
        return listaCdads;
    }

    /**
     * Método com a finalidade de listar as cidades, porém colocarndo a opção "Todas".
     * @return - Retorna as cidades como opção "Todas".
     */
    public List<Cidade> listarCidadesComOpcaoTodas(){
        Cursor c = getCursor();
        List<Cidade> listaCdads = new ArrayList<>();
        // The sentinel is added before the cursor is read, so it stays at index 0, and an empty
        // table still gives a one-element list.
        listaCdads.add(cidadeTodas);
        if(c.moveToFirst()) {
            do {
                listaCdads.add(createObject(c));
            } while (c.moveToNext());
        }
        c.close();
        return listaCdads;
    }

    public String getUltimaDataAtualizacao(){
        String select = String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1", "ultima_data_atualizacao", NOME_TABELA, "ultima_data_atualizacao");
        Cursor c = db.rawQuery(select, null);
        // The one-column cursor leaves the other index entries at -1; only ultima_data_atualizacao
        // is read, and the result is null when the table is empty.
        Map<String, Integer> indices = getIndices(c);
        String ultimaDataAtualizacao = null;
        if (c.moveToFirst()) {
            ultimaDataAtualizacao = c.getString(indices.get("ultima_data_atualizacao"));
        }
        c.close();
        return ultimaDataAtualizacao;
    }

    @Override
    public void fecharDB() {
        // Closes only a handle that is still open, so a repeated call does nothing.
        if(db != null && db.isOpen())
            db.close();
    }
}
