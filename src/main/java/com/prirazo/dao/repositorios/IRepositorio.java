/*
 * Declares the per-table contract the repositories implement: writes from ContentValues, counting,
 * a Cursor over rows, cursor-to-object mapping, listing, transaction begin and end, and closing
 * the database.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;
import java.util.Map;

public interface IRepositorio<T> {

    long insert(T obj);
    long insertOrUpdate(T obj);
    int update(T obj);
    long count();
    boolean isEmpty();
    Cursor getCursor();
    Map<String, Integer> getIndices(Cursor cursor);
    T createObject(Cursor cursor);
    ContentValues createContentValues(T obj);
    List<T> listar();
    void comecaTransacao();
    void terminaTransacao(boolean sucesso);
    void fecharDB();

}
