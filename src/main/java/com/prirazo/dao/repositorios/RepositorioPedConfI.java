/*
 * Stores PedConfI objects as rows of the SQLite table TMPedConfI and reads them back, with
 * quantidade, precounit and descvalor handled as doubles. createContentValues and createObject map
 * the same column names in opposite directions. Update and delete match rows on the same five
 * columns RepositorioPedConfC uses. Only count, listarPorCodigoVendaC and listarPorCodigoBarra
 * limit themselves to the codRegistro given at construction; the other reads, and deleteTudo, span
 * the whole table.
 */
package com.prirazo.dao.repositorios;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.PedConfI;
import com.prirazo.dao.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The format strings only insert fixed column names, so the locale does not affect them.
 */
@SuppressLint("DefaultLocale")
public class RepositorioPedConfI implements IRepositorio<PedConfI> {

	private static final String NOME_TABELA = "TMPedConfI";

	/**
	 * Sorts items by product name A to Z; getCursor and both listarPor methods use it.
	 */
	private static String orderBy = "nomeproduto ASC";

	private SQLiteDatabase db;
	
	/**
	 * Read by count, listarPorCodigoVendaC and listarPorCodigoBarra only.
	 */
	private String codRegistro;

	public RepositorioPedConfI(Context ctx, String codRegistro) {
  	  db = DatabaseHelper.getInstance(ctx).getDb();
	  this.codRegistro = codRegistro;
	}

	@Override
	public ContentValues createContentValues(PedConfI conf) {
		ContentValues values = new ContentValues();
		values.put("codregistro", conf.getCodRegistro());
		values.put("codempresa", conf.getCodEmpresa());
		values.put("codvenda", conf.getCodVenda());
		values.put("origem", conf.getOrigem());
		values.put("codvendadisp", conf.getCodVendaDisp());
		values.put("codbarra", conf.getCodBarra());
		values.put("quantidade", conf.getQuantidade());
		values.put("precounit", conf.getPrecoUnit());
		values.put("nomeproduto", conf.getNomeProduto());
		values.put("unidade", conf.getUnidade());
		values.put("codfabricante", conf.getCodFabricante());
		values.put("embalagem", conf.getEmbalagem());
		values.put("descvalor", conf.getDescValor());
		values.put("item_bloq_desc", conf.getItemBloqDesc());
		return values;
	}
	
	@Override
	public long insert(PedConfI pedconfI) {
		ContentValues values = createContentValues(pedconfI);
		return db.insert(NOME_TABELA, "", values);

	}
	
	@Override
	public long insertOrUpdate(PedConfI pedconfI) {
		ContentValues values = createContentValues(pedconfI);
		// A row that clashes with a uniqueness constraint is replaced rather than rejected.
		return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	@Override
	public boolean isEmpty() {
		return count() == 0;
	}

	@Override
	public long count() {
	  // The value is inlined, so sqlEscapeString quotes it and doubles inner quotes.
	  String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s=%s",
			  NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro));
	  SQLiteStatement statement = db.compileStatement(sql);
	  long count = statement.simpleQueryForLong();
	  statement.close();
	  return count;
	}
	
	/**
	 * Matches on codvenda alone, across every codregistro, with no ordering.
	 */
	public List<PedConfI> buscarPorCodPedido(String codPedido) {

		Cursor cursor = db.query(NOME_TABELA, 
				PedConfI.PedConfIs.COLUNAS, 
				String.format("%s = ?", "codvenda"), 
				new String[] { codPedido }, 
				null,
				null, 
				null);

		List<PedConfI> produtos = new ArrayList<PedConfI>();

		if (cursor.moveToFirst()) {
			do {
				produtos.add(createObject(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return produtos;

	}
	
	public int deleteTudo() {
		// The where clause "1" deletes every row, for all codregistro values, and makes SQLite
		// report how many rows were removed.
		return db.delete(NOME_TABELA, 
				"1", 
				null);
	}
	
	/**
	 * Matches on codregistro, codempresa, codvenda, origem and codvendadisp, all taken from the
	 * object.
	 */
	public int delete(PedConfI pedConfc) {
		return db.delete(NOME_TABELA, 
				String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=?",
						"codregistro",
						"codempresa",
						"codvenda",
						"origem",
						"codvendadisp"),
				new String[]{ pedConfc.getCodRegistro(),
								pedConfc.getCodEmpresa(),
								pedConfc.getCodVenda(),
								pedConfc.getOrigem(),
								pedConfc.getCodVendaDisp()
				});
	}
	
	@Override
	public int update(PedConfI pedConfI) {
		ContentValues values = createContentValues(pedConfI);
		return db.update(NOME_TABELA, 
				values, 
				String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=?",
						"codregistro",
						"codempresa",
						"codvenda",
						"origem",
						"codvendadisp"),
				new String[]{ pedConfI.getCodRegistro(),
								pedConfI.getCodEmpresa(),
								pedConfI.getCodVenda(),
								pedConfI.getOrigem(),
								pedConfI.getCodVendaDisp()
				});
	}
	
	@Override
	public Cursor getCursor() {
		try {
		    return db.query(NOME_TABELA, 
		    				PedConfI.PedConfIs.COLUNAS, 
		    				null,
		    				null, 
		    				null, 
		    				null, 
		    				orderBy);
		}
		catch (SQLException e) {
		    return null;
		}
	}

	@Override
	public Map<String, Integer> getIndices(Cursor cursor) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		for (String c : PedConfI.PedConfIs.COLUNAS)
			map.put(c, cursor.getColumnIndex(c));
		
		return map;

	}

	@Override
	public PedConfI createObject(Cursor cursor) {
		Map<String, Integer> map = getIndices(cursor);
		
		PedConfI pdi = new PedConfI();
		
		pdi.setCodRegistro(cursor.getString(map.get("codregistro")));
		pdi.setCodEmpresa(cursor.getString(map.get("codempresa")));
		pdi.setCodVenda(cursor.getString(map.get("codvenda")));
		pdi.setOrigem(cursor.getString(map.get("origem")));
		pdi.setCodVendaDisp(cursor.getString(map.get("codvendadisp")));
		pdi.setCodBarra(cursor.getString(map.get("codbarra")));
		pdi.setQuantidade(cursor.getDouble(map.get("quantidade")));
		pdi.setPrecoUnit(cursor.getDouble(map.get("precounit")));
		pdi.setNomeProduto(cursor.getString(map.get("nomeproduto")));
		pdi.setUnidade(cursor.getString(map.get("unidade")));
		pdi.setCodFabricante(cursor.getString(map.get("codfabricante")));
		pdi.setEmbalagem(cursor.getString(map.get("embalagem")));
		pdi.setDescValor(cursor.getDouble(map.get("descvalor")));
		pdi.setItemBloqDesc(cursor.getString(map.get("item_bloq_desc")));
		
		return pdi;
	}

	/**
	 * Returns the items of codVenda within codRegistro, sorted by product name.
	 */
	public List<PedConfI> listarPorCodigoVendaC(String codVenda) {
		Cursor cursor = db.query(NOME_TABELA, 
				PedConfI.PedConfIs.COLUNAS, 
				String.format("%s=? AND %s=?", "codregistro", "codvenda"), 
				new String[]  { codRegistro, codVenda }, 
				null,
				null, 
				orderBy);

		List<PedConfI> listaNomes = new ArrayList<PedConfI>();
		if (cursor.moveToFirst()) {
			
			do {
				listaNomes.add(createObject(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return listaNomes;
		
	}

	/**
	 * Returns every item of codRegistro with this bar code, which may span several orders.
	 */
	public List<PedConfI> listarPorCodigoBarra(String codigoBarra) {
		Cursor cursor = db.query(NOME_TABELA, 
				PedConfI.PedConfIs.COLUNAS, 
				String.format("%s=? AND %s=?", "codregistro", "codbarra"), 
				new String[]  { codRegistro, codigoBarra }, 
				null,
				null, 
				orderBy);

		List<PedConfI> listaNomes = new ArrayList<PedConfI>();
		if (cursor.moveToFirst()) {
			do {
				listaNomes.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return listaNomes;
		
	}

	@Override
	public List<PedConfI> listar() {
		Cursor cursor = this.getCursor();
		List<PedConfI> artigos = new ArrayList<PedConfI>();
		
		if (cursor.moveToFirst()) {
			do {
				artigos.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return artigos;
	}
	
	@Override
	public void comecaTransacao() {
		if (!db.inTransaction())
			db.beginTransaction();
	}

	@Override
	public void terminaTransacao(boolean sucesso) {
		// Commits only when sucesso is true; otherwise endTransaction rolls back.
		if (db.inTransaction()) {
			if (sucesso)
				db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	@Override
	public void fecharDB() {
		if (db != null && db.isOpen())
			db.close();
	}

}
