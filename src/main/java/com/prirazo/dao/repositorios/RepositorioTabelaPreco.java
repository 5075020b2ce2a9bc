/*
 * Reads and writes price-table rows in the TMTBPreco SQLite table for the register code given at
 * construction. Writes turn a TabelaPreco into ContentValues, and createObject rebuilds one from a
 * cursor using column positions from TabelaPrecos.COLUNAS. Most reads keep only rows whose
 * dt_inicial is before and dt_final after SQLite's CURRENT_DATE, and sort them newest start date
 * first. listar limits rows to the price codes linked in RepositorioPrecoVend, and
 * listarPorCodBarra does so only when the configuration flag read by getGerTabPercRota is not "S".
 * Batch writes go between comecaTransacao and terminaTransacao.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Configs;
import com.prirazo.classes.PrecoVend;
import com.prirazo.classes.TabelaPreco;
import com.prirazo.classes.TabelaPreco.TabelaPrecos;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioTabelaPreco implements IRepositorio<TabelaPreco> {

	private static final String NOME_TABELA = "TMTBPreco";
	private SQLiteDatabase db;
	private String codRegistro;
	private String orderBy;
    private RepositorioPrecoVend repositorioPrecoVend;
    private String codVendedor;
    private Configs configs;
    
	public RepositorioTabelaPreco(Context context, String codRegistro) {
		db = DatabaseHelper.getInstance(context).getDb();
		this.codRegistro = codRegistro;
		// Newest start date first, then newest end date, so the first row a query reads is the
		// most recent table.
		this.orderBy = String.format("%s DESC, %s DESC", "dt_inicial", "dt_final");
		this.repositorioPrecoVend = new RepositorioPrecoVend(context, codRegistro);
		// The seller code and configuration are loaded once here and reused by listarPorCodBarra
		// for every call.
		this.codVendedor = new RepositorioConfigs(context).buscaConfigs().getCodVendedor();
		this.configs = new RepositorioConfigs(context).buscaConfigs();
	}

	@Override
	public ContentValues createContentValues(TabelaPreco t) {

		ContentValues cv = new ContentValues();
		
		cv.put("codregistro", t.getCodRegistro());
		cv.put("codempresa", t.getCodEmpresa());
		cv.put("codbarra", t.getCodBarra());
		cv.put("codpreco", t.getCodPreco());
		cv.put("codrota", t.getCodRota());
		cv.put("preco", t.getPreco());
		cv.put("nome", t.getNome());
		// Dates are stored as the text from Data.dateToStringSQL, and the queries compare that
		// text with CURRENT_DATE.
		cv.put("dt_inicial", Data.dateToStringSQL(t.getDtInicial()));
		cv.put("dt_final", Data.dateToStringSQL(t.getDtFinal()));
		cv.put("ultima_data_atualizacao", t.getUltimaDataAtualizacao());
		
		return cv;
	}

	@Override
	public long insert(TabelaPreco t) {
		
		ContentValues cv = createContentValues(t);
		
		return db.insert(NOME_TABELA, "", cv);
	}

	@Override
	public long insertOrUpdate(TabelaPreco t) {
		
		ContentValues cv = createContentValues(t);
		
		// With CONFLICT_REPLACE, a row that breaks a table constraint replaces the conflicting
		// stored row instead of failing; the result is the new row id, or -1 on error.
		return db.insertWithOnConflict(NOME_TABELA, "", cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public int deleteTudo() {
		// Removes every price row of this register, whatever its dates.
		return db.delete(NOME_TABELA, String.format("%s=?", "codregistro"), new String[] { codRegistro });
	}
	
	public int delete(TabelaPreco t) {
		// Matches on five columns; the price is bound as its String.valueOf text, so 12.5 is sent
		// as "12.5".
		return db.delete(NOME_TABELA, String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=?", "codregistro", "codempresa", "codbarra", "codpreco", "preco"),
				new String[] { t.getCodRegistro(), t.getCodEmpresa(), t.getCodBarra(), t.getCodPreco(), String.valueOf(t.getPreco()) });
	}

	@Override
	public int update(TabelaPreco t) {

		ContentValues cv = createContentValues(t);
		
		// Every column is rewritten, and the row is located by the object's current key values, so
		// an object whose price was changed no longer matches its stored row.
		return db.update(NOME_TABELA, cv, String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=?", "codregistro", "codempresa", "codbarra", "codpreco", "preco"),
				new String[] { t.getCodRegistro(), t.getCodEmpresa(), t.getCodBarra(), t.getCodPreco(), String.valueOf(t.getPreco()) });
	}

	@Override
	public boolean isEmpty() {
		return count() == 0;
	}

	@Override
	public long count() {
		// The register code is quoted by sqlEscapeString and placed in the statement text instead
		// of being bound.
		SQLiteStatement s = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro)));
		
		long count = s.simpleQueryForLong();
		
		s.close();
		
		return count;
	}

	@Override
	public Cursor getCursor() {
		
		try {
			
			// Strict comparisons with CURRENT_DATE keep only tables whose validity period spans
			// today; a failed query returns null instead of throwing.
			return db.query(NOME_TABELA, TabelaPrecos.COLUNAS, String.format("%s=? AND %s<CURRENT_DATE AND %s>CURRENT_DATE", "codregistro", "dt_inicial", "dt_final"),
					new String[] { codRegistro }, null, null, orderBy);
		} 
		catch (SQLException e) {
			return null;
		}
	}

	public Cursor getCursor(Map<String, Object> map) {
		
		try {
			
			// Both entries come from createFiltroPrecoVend: an OR list of codpreco=? placeholders
			// and the codes to bind to them, in the same order.
			String filtro = (String) map.get("texto_filtro");
			List<String> codPrecoVend = (List<String>) map.get("lista_codpreco");
			
			// Slot 0 is the register code and the price codes follow, so codes A and B give args
			// {codRegistro, A, B}, matching the placeholder order.
			String[] args = new String[codPrecoVend.size() + 1];
			args[0] = codRegistro;
			
            for (int i = 1; i < args.length; i++) {
                args[i] = codPrecoVend.get(i-1);
            }
			
			// Parentheses keep the OR list inside the register and date conditions
			filtro = !filtro.equals("") ? "AND (" + filtro + ")" : filtro;

			return db.query(NOME_TABELA, TabelaPrecos.COLUNAS, String.format("%s=? AND %s<CURRENT_DATE AND %s>CURRENT_DATE %s", "codregistro", "dt_inicial", "dt_final", filtro),
					args, null, null, orderBy);
		}
		catch (SQLException e) {
			return null;
		}
	}
	
	@Override
	public Map<String, Integer> getIndices(Cursor cursor) {
		
		Map<String, Integer> indices = new HashMap<>();
		
		for (String coluna : TabelaPrecos.COLUNAS) {
			indices.put(coluna, cursor.getColumnIndex(coluna));
		}
		
		return indices;
	}
	
	@Override
	public TabelaPreco createObject(Cursor cursor) {

		Map<String, Integer> indices = getIndices(cursor);
		
		TabelaPreco t = new TabelaPreco();
		
		t.setCodRegistro(cursor.getString(indices.get("codregistro")));
		t.setCodEmpresa(cursor.getString(indices.get("codempresa")));
		t.setCodBarra(cursor.getString(indices.get("codbarra")));
		t.setCodPreco(cursor.getString(indices.get("codpreco")));
		t.setCodRota(cursor.getString(indices.get("codrota")));
		t.setPreco(cursor.getDouble(indices.get("preco")));
		t.setNome(cursor.getString(indices.get("nome")));
		t.setDtInicial(Data.stringSQLToDate(cursor.getString(indices.get("dt_inicial"))));
		t.setDtFinal(Data.stringSQLToDate(cursor.getString(indices.get("dt_final"))));
		t.setUltimaDataAtualizacao(cursor.getString(indices.get("ultima_data_atualizacao")));
		
		return t;
	}

	@Override
	public List<TabelaPreco> listar() {

		// If no price codes are linked, the filter is empty, so every table valid today for this
		// register is listed.
		Cursor cursor = getCursor(createFiltroPrecoVend());
		List<TabelaPreco> tabelas = new ArrayList<>();
		
		if (cursor.moveToFirst()) {
			do {
				tabelas.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return tabelas;
	}
	
	public List<TabelaPreco> listarSeletorCadastroCliente() {

		List<TabelaPreco> tabelas = new ArrayList<>();

		// Grouping by codpreco, with no date filter, gives one row per price code; SQLite fills
		// the other columns from one row of each group, not necessarily the newest.
		Cursor cursor = db.query(NOME_TABELA, TabelaPrecos.COLUNAS, String.format("%s=?", "codregistro"),
				new String[] { codRegistro }, String.format("codpreco"), null, orderBy);
		
		if (cursor.moveToFirst()) {
			do {
				tabelas.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return tabelas;
	}
	
	public List<TabelaPreco> listarPorCodBarra(String cod) {

        final List<TabelaPreco> tabelas = new ArrayList<>();
		final Cursor cursor = db.query(NOME_TABELA, TabelaPrecos.COLUNAS, String.format("%s=? AND %s=? AND %s<CURRENT_DATE AND %s>CURRENT_DATE", "codregistro", "codbarra", "dt_inicial", "dt_final"),
				new String[] { codRegistro, cod }, null, null, orderBy);
        // The price-code links are loaded even when the flag below does not use them.
        final List<PrecoVend> listarPrecosVend = repositorioPrecoVend.listar();

		if (cursor.moveToFirst()) {

            // Flag "S" keeps every valid row for the barcode. Otherwise a row is kept only if some
            // link has this seller's code and the row's price code, both compared ignoring case.
            if (configs.getGerTabPercRota().equalsIgnoreCase("S")) {
                do {
                    tabelas.add(createObject(cursor));
                } while (cursor.moveToNext());
            }
            else {
                do {
                    final TabelaPreco tabelaPreco = createObject(cursor);

                    for (PrecoVend vend : listarPrecosVend) {
                        // The loop does not stop at the first match, so a row is added once for
                        // each matching link; two identical links add it twice.
                        if (vend.getCodVendedor().equalsIgnoreCase(codVendedor) && tabelaPreco.getCodPreco().equalsIgnoreCase(vend.getCodPreco())) {
                            tabelas.add(tabelaPreco);
                        }
                    }
                } while (cursor.moveToNext());
            }
		}
		
		cursor.close();
		
		return tabelas;
	}
	
	public TabelaPreco buscar(String cod, String cod2) {
		
		// cod2 is bound to the barcode and cod to the price code. Only the first row is returned,
		// the one with the latest dt_inicial, or null if none match.
		Cursor cursor = db.query(NOME_TABELA, TabelaPrecos.COLUNAS, String.format("%s=? AND %s=? AND %s=? AND %s<CURRENT_DATE AND %s>CURRENT_DATE", "codregistro", "codbarra", "codpreco", "dt_inicial", "dt_final"),
				new String[] { codRegistro, cod2, cod }, null, null, orderBy);

		TabelaPreco t = null;

		if (cursor.moveToFirst()) {
			t = createObject(cursor);
		}
		
		cursor.close();
		
		return t;
	}

	public TabelaPreco buscar(String registro, String codRota, String codProd) {

		// Uses the register passed in, not the field. With no ORDER BY, SQLite decides which row
		// comes first when several match.
		Cursor cursor = db.query(NOME_TABELA, TabelaPrecos.COLUNAS, String.format("%s=? AND %s=? AND %s=? AND %s<CURRENT_DATE AND %s>CURRENT_DATE", "codrota", "codregistro", "codbarra",
				"dt_inicial", "dt_final"), new String[] { codRota, registro, codProd }, null, null, null);

		TabelaPreco t = null;

		if (cursor.moveToFirst()) {
			t = createObject(cursor);
		}

		cursor.close();

		return t;
	}
	
	private Map<String, Object> createFiltroPrecoVend() {
	    
	    StringBuilder argumentos = new StringBuilder();
        List<String> codPrecoVend = new ArrayList<>();
        Map<String, Object> extras = new HashMap<>();

        List<PrecoVend> listarPrecosVend = repositorioPrecoVend.listar();

        if (listarPrecosVend.size() > 0) {
            for (PrecoVend cur : listarPrecosVend) {
                // Each code appends "codpreco=? OR "; the trailing " OR " (4 characters) is cut
                // below, so codes A and B give "codpreco=? OR codpreco=?".
                argumentos.append(String.format("%s=? OR ", "codpreco"));
                codPrecoVend.add(cur.getCodPreco());
            }
            argumentos.delete(argumentos.length()-4, argumentos.length());
        }
        else {
            // The filter stays empty, and getCursor(Map) then adds no price-code condition.
            argumentos.append("");
        }

        extras.put("texto_filtro", argumentos.toString());
        extras.put("lista_codpreco", codPrecoVend);

	    return extras;
    }
	
	public String getUltimaDataAtualizacao() {
		
		// Not limited to this register: returns the text-wise greatest value across all rows, or
		// null if the table is empty.
		Cursor cursor = db.rawQuery(String.format("SELECT ultima_data_atualizacao FROM %s ORDER BY ultima_data_atualizacao DESC LIMIT 1", NOME_TABELA), null);

		String data = null;
		
		// Only ultima_data_atualizacao is selected, so the other columns map to -1 and are never
		// read.
		Map<String, Integer> indices = getIndices(cursor);
		
		if (cursor.moveToFirst()) {
			data = cursor.getString(indices.get("ultima_data_atualizacao"));
		}
		
		cursor.close();
		
		return data;
	}
	
	@Override
	public void comecaTransacao() {
		
		// Begins a transaction only if none is open, so a second call joins the running
		// transaction instead of nesting.
		if (!db.inTransaction()) {
			db.beginTransaction();
		}
	}

	@Override
	public void terminaTransacao(boolean setSuccessful) {
		
		if (db.inTransaction()) {
			
			// Without setTransactionSuccessful, endTransaction rolls back every write made since
			// comecaTransacao.
			if (setSuccessful) {
				db.setTransactionSuccessful();
			}
			
			db.endTransaction();
		}
	}

	@Override
	public void fecharDB() {
		
		// After this, queries through this db field fail because the connection is closed.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
