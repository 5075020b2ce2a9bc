package com.prirazo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and builds its schema from the arrays DatabaseHelper hands over.
 */
public class SQLHelper extends SQLiteOpenHelper {

    /**
     * Number of records an import loader writes before it commits and reopens its transaction.
     */
    private static final int MAX_REGISTROS_TRANSACAO = 500;

    private final String[] scriptCriacao;
    private final String[] tabelasRemovidas;

    /**
     * The name is used as it is (no ".db"), since the backup copies databases/maisvendas by path.
     * The tables array is not used: those tables are never dropped on an upgrade.
     */
    public SQLHelper(Context contexto, String nomeBanco, int versao, String[] tabelas, String[] scriptCriacao, String[] tabelasRemovidas) {
        super(contexto, nomeBanco, null, versao);
        this.scriptCriacao = scriptCriacao;
        this.tabelasRemovidas = tabelasRemovidas;
    }

    public static int getMaxRegistrosTransacao() {
        return MAX_REGISTROS_TRANSACAO;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : scriptCriacao) {
            db.execSQL(sql);
        }
    }

    /**
     * Drops only the removed tables and then runs every CREATE ... IF NOT EXISTS again, so new
     * tables appear and the existing ones (with unsent orders) keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int versaoNova) {
        for (String tabela : tabelasRemovidas) {
            db.execSQL("DROP TABLE IF EXISTS " + tabela);
        }
        onCreate(db);
    }
}
