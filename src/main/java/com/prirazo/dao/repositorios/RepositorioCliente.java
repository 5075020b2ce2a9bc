/*
 * Stores and reads client rows in the TMCliente SQLite table through an Android SQLiteDatabase
 * handle obtained from DatabaseHelper. Most operations are limited to the registration code given
 * to the constructor. Writes go through createContentValues and reads come back through
 * createObject, which uses the column positions from getIndices. The paged listing methods build
 * their WHERE clause in realizaBusca, which adds an optional extra filter from criaFiltro. They
 * then skip to a start offset and copy at most one page of rows. The transaction helpers act on
 * the same handle that every query uses.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Repository for Cliente whose reads and deletes are scoped by the codregistro column, and whose
 * search modes and filter names are compared against localized string resources.
 */
public class RepositorioCliente implements IRepositorio<Cliente> {
	private static final String NOME_TABELA = "TMCliente";
	/**
	 * Database handle shared by all queries and by the transaction helpers below.
	 */
	private SQLiteDatabase db;
	private Context contexto;
	/**
	 * Search mode used by realizaBusca whenever a caller passes a null formaBusca.
	 */
	private String formaBuscaPadrao;
	/**
	 * Registration code that scopes queries, counts and deletes to one set of rows.
	 */
	private String codRegistro;
	
	/**
	 * Default ordering by name and then trade name, used by getCursor, the lookups, and
	 * realizaBusca when it is given no ordering.
	 */
	private final String orderBy = String.format("%s ASC, %s ASC", 
			"nome", "nomefantasia");

	public RepositorioCliente(Context contexto, String codRegistro) {
		this.db = DatabaseHelper.getInstance(contexto).getDb();
		this.contexto = contexto;
		// Defaults to the approximation mode, so a search with no explicit mode matches the search
		// text anywhere in the column.
		formaBuscaPadrao = contexto.getResources().getString(R.string.texto_aproximacao);								
		this.codRegistro = codRegistro;
	}

	@Override
	public ContentValues createContentValues(Cliente cliente) {
		ContentValues ctv = new ContentValues();
		ctv.put("codregistro", cliente.getCodRegistro());
		ctv.put("codclisistema", cliente.getCodCliSistema());
		// idcliente is left out when it is 0, so a write never stores an id of 0, and an update
		// then leaves the stored id unchanged.
		if(cliente.getIdCliente() != 0)
			ctv.put("idcliente", cliente.getIdCliente());
		ctv.put("nome", cliente.getNome());
		ctv.put("endereco", cliente.getEndereco());
		ctv.put("numero", cliente.getNumero());
		ctv.put("bairro", cliente.getBairro());
		ctv.put("cidade", cliente.getCidade());
		ctv.put("estado", cliente.getEstado());
		ctv.put("cep", cliente.getCep());
		ctv.put("telefone", cliente.getTelefone());
		ctv.put("cnpj", cliente.getCnpj());
		ctv.put("inscricaoestadual", cliente.getInscricaoEstadual());
		ctv.put("limitecredito", cliente.getLimiteCredito());
		ctv.put("spc", cliente.getSpc());
		ctv.put("fax", cliente.getFax());
		ctv.put("contato", cliente.getContato());
		// Stored as the SQL-style date string from Data.dateToStringSQL; createObject reverses it
		// with Data.stringSQLToDate.
		ctv.put("datanascimento", Data.dateToStringSQL(cliente.getDataNascimento()));
		ctv.put("nomefantasia", cliente.getNomeFantasia());
		ctv.put("codvendedor", cliente.getCodVendedor());
		ctv.put("e_mail", cliente.getE_mail());
		ctv.put("homepage", cliente.getHomepage());
		ctv.put("contato_1", cliente.getContato_1());
		ctv.put("end_complemento", cliente.getEndComplemento());
		ctv.put("exportado", cliente.getExportado());
		ctv.put("codpreco", cliente.getCodPreco());
		ctv.put("codpag", cliente.getCodPag());
		ctv.put("codrota", cliente.getCodRota());
		ctv.put("codpreco_tab_preco_padrao", cliente.getCodPrecoTabPrecoPadrao());
		ctv.put("processado_egestao", cliente.getProcessadoEgestao());
		ctv.put("cod_exportacao", cliente.getCodExportacao());
		ctv.put("hash_exportacao", cliente.getHashExportacao());
		ctv.put("ultima_data_atualizacao", cliente.getUltimaDataAtualizacao());
		ctv.put("ativo", cliente.getAtivo());

		return ctv;
	}
	@Override
	public long insert(Cliente cliente){
		ContentValues ctv = createContentValues(cliente);
		// Returns the new row id, or -1 if SQLiteDatabase.insert fails.
		return db.insert(RepositorioCliente.NOME_TABELA, "", ctv);
	}
	@Override
	public long insertOrUpdate(Cliente cliente){
		ContentValues ctv = createContentValues(cliente);
		// With CONFLICT_REPLACE, a uniqueness conflict deletes the clashing row and inserts this
		// one in its place, so any column not written here takes its default.
		return db.insertWithOnConflict(RepositorioCliente.NOME_TABELA, "", ctv, SQLiteDatabase.CONFLICT_REPLACE);
	}
	/**
	 * Deletes by local id within this registration only and returns the number of rows removed.
	 */
	public int delete(int idCliente){
		return db.delete(
				NOME_TABELA,
				String.format("%s=? AND %s=?", "idcliente", "codregistro"),
				new String[] { String.valueOf(idCliente), this.codRegistro });
	}

	/**
	 * Removes only the rows already marked processed ("S"); rows still marked "N" are the ones
	 * listarNaoExportados returns.
	 */
	public int deleteTodosExportados() {
		return db.delete(
				NOME_TABELA,
				String.format("%s=? AND %s=?", "processado_egestao", "codregistro"),
				new String[]{
						"S",
						this.codRegistro
				}
		);
	}

	/**
	 * Clears every client of this registration while leaving other registrations' rows in place.
	 */
	public int deleteTudo(){
		return db.delete(NOME_TABELA,
				String.format("%s=?", "codregistro"),
				new String[] { this.codRegistro });
	}
	@Override
	public int update(Cliente cliente){
		ContentValues ctv = createContentValues(cliente);
		return db.update(NOME_TABELA, 
				ctv,
				String.format("%s=? AND %s=?", "codclisistema", "codregistro"),
				new String[]{String.valueOf(cliente.getCodCliSistema()), cliente.getCodRegistro()});
	}
        
	/**
	 * Same write as update, but it locates the row by local id, so it can change codclisistema.
	 */
	public int updateIdCliente(Cliente cliente){
		ContentValues ctv = createContentValues(cliente);
		return db.update(NOME_TABELA, 
				ctv,
				String.format("%s=? AND %s=?", "idcliente", "codregistro"),
				new String[]{String.valueOf(cliente.getIdCliente()), cliente.getCodRegistro()});
		
	} 
	@Override
	public boolean isEmpty(){
		return count() == 0;
	}
	@Override
	public long count(){
		// The registration code is inlined with sqlEscapeString, which quotes it and doubles inner
		// quotes, so a code such as O'B becomes 'O''B'.
		SQLiteStatement statement = db.compileStatement(String.format("SELECT COUNT(*) FROM %s WHERE %s=%s",
				RepositorioCliente.NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(this.codRegistro)));
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}
	
	/**
	 * Sorts by idcliente descending with a limit of 1 to get the largest id, and returns 0 when
	 * this registration has no rows.
	 */
	public long getUltimoId() {
		int ultimoId = 0;
		
		Cursor cursor = db.query(NOME_TABELA, Cliente.Clientes.COLUNAS,
				String.format("%s=?", "codregistro"),
				new String[] { this.codRegistro }, null, null, String.format(
						"%s DESC", "idcliente"), "1");
		Cliente cli = null;
		if (cursor.moveToFirst())
			cli = createObject(cursor);

		if (cli != null)
			ultimoId = cli.getIdCliente();

		cursor.close();

		return ultimoId;
	}

	@Override
	public Cursor getCursor(){
		// Returns null on SQLException; otherwise the caller owns the cursor and must close it.
		try{
			return db.query(NOME_TABELA, Cliente.Clientes.COLUNAS, 
					String.format("%s=?", "codregistro"), 
					new String[]{this.codRegistro}, null, null, orderBy);
		}catch (SQLException e) {
			return null;
		}		
	}	
	
	@Override
	public Map<String, Integer> getIndices(Cursor cursor) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		for (String coluna : Cliente.Clientes.COLUNAS) {
			map.put(coluna, cursor.getColumnIndex(coluna));
		}
		
		return map;
	}

	@Override
	public Cliente createObject(Cursor cursor) {
		Map<String, Integer> map = getIndices(cursor);
		
		Cliente cliente = new Cliente();
		cliente.setCodRegistro(cursor.getString(map.get("codregistro")));
		cliente.setIdCliente(cursor.getInt(map.get("idcliente")));
		cliente.setCodCliSistema(cursor.getString(map.get("codclisistema")));
		cliente.setNome(cursor.getString(map.get("nome")));
		cliente.setEndereco(cursor.getString(map.get("endereco")));
		cliente.setNumero(cursor.getString(map.get("numero")));
		cliente.setBairro(cursor.getString(map.get("bairro")));
		cliente.setCidade(cursor.getString(map.get("cidade")));
		cliente.setEstado(cursor.getString(map.get("estado")));
		cliente.setCep(cursor.getString(map.get("cep")));
		cliente.setTelefone(cursor.getString(map.get("telefone")));
		cliente.setCnpj(cursor.getString(map.get("cnpj")));
		cliente.setInscricaoEstadual(cursor.getString(map.get("inscricaoestadual")));
		cliente.setLimiteCredito(cursor.getDouble(map.get("limitecredito")));
		cliente.setSpc(cursor.getString(map.get("spc")));
		cliente.setFax(cursor.getString(map.get("fax")));
		cliente.setContato(cursor.getString(map.get("contato")));
		cliente.setDataNascimento(Data.stringSQLToDate(cursor.getString(map.get("datanascimento"))));
		cliente.setNomeFantasia(cursor.getString(map.get("nomefantasia")));
		cliente.setCodVendedor(cursor.getString(map.get("codvendedor")));
		cliente.setE_mail(cursor.getString(map.get("e_mail")));
		cliente.setHomepage(cursor.getString(map.get("homepage")));
		cliente.setContato_1(cursor.getString(map.get("contato_1")));
		cliente.setEndComplemento(cursor.getString(map.get("end_complemento")));
		cliente.setExportado(cursor.getString(map.get("exportado")));
		cliente.setCodPreco(cursor.getString(map.get("codpreco")));
		cliente.setCodPag(cursor.getString(map.get("codpag")));
		cliente.setCodRota(cursor.getString(map.get("codrota")));
		cliente.setCodPrecoTabPrecoPadrao(cursor.getString(map.get("codpreco_tab_preco_padrao")));
		cliente.setProcessadoEgestao(cursor.getString(map.get("processado_egestao")));
		// The export code is read as a long, unlike the other codes, which are read as strings.
		cliente.setCodExportacao(cursor.getLong(map.get("cod_exportacao")));
		cliente.setHashExportacao(cursor.getString(map.get("hash_exportacao")));
		cliente.setUltimaDataAtualizacao(cursor.getString(map.get("ultima_data_atualizacao")));
		cliente.setAtivo(cursor.getString(map.get("ativo")));
		
		return cliente;
	}

	@Override
	public List<Cliente> listar() {
		Cursor cursor = getCursor();
		List<Cliente> clientes = new ArrayList<Cliente>();
		
		if(cursor.moveToFirst()){
			do{
				clientes.add(createObject(cursor));
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return clientes;
	}
	
	/**
	 * Returns null when no row matches, and the first row in name order if several do.
	 */
	public Cliente buscarPorId(int idCliente){
		Cursor cursor = db.query(NOME_TABELA, Cliente.Clientes.COLUNAS,
						String.format("%s=? AND %s=?", "idcliente", "codregistro"),
						new String[] { String.valueOf(idCliente), this.codRegistro }, null, null, orderBy);
		Cliente cliente = null;
		
		if(cursor.moveToFirst()){
			cliente = createObject(cursor);
		}
		cursor.close();
		
		return cliente;
	}

	public Cliente buscarPorCodigo(String codigo) {
		Cursor cursor = db.query(NOME_TABELA, Cliente.Clientes.COLUNAS,
				String.format("%s=? AND %s=?", "codclisistema", "codregistro"),
				new String[] { codigo, this.codRegistro }, null, null,
				orderBy);
		Cliente cliente = null;

		if (cursor.moveToFirst()) {
			cliente = createObject(cursor);
		}
		cursor.close();

		return cliente;
	}

	/**
	 * Uses its own codRegistro parameter instead of the field, so it can look up a CNPJ/CPF in a
	 * registration other than this repository's.
	 */
	public Cliente buscarPorCpfCnpj(String codRegistro, String cnpjCpf){

		Cursor cursor = db.query(NOME_TABELA, Cliente.Clientes.COLUNAS,
				String.format("%s=? AND %s=?", "cnpj", "codregistro"),
				new String[] { cnpjCpf, codRegistro }, null, null,
				orderBy);

		Cliente cliente = null;
		if (cursor.moveToFirst()) {
			cliente = createObject(cursor);
		}
		cursor.close();

		return cliente;
	}


	/**
	 * Paging works as follows: with 25 matches, inicio 20 and pagina 10, the cursor jumps to row
	 * 20 and copies rows 20–24. If inicio is at or past the row count, e.g. 30, it restarts at the
	 * first row and returns rows 0–9. A pagina of 0 returns an empty list.
	 */
	public List<Cliente> listarPorCodigo(String codigo, String tipoFiltro, 
			Object nomeFiltro, String formaBusca, int inicio, int pagina, String ativo) {
		int cont = 0;
		Cursor cursor;
		List<Cliente> clientes = new ArrayList<Cliente>();

		// Orders by client code alone, overriding the name ordering that realizaBusca would
		// otherwise use.
		String orderBy_local = String.format("%s ASC", "codclisistema");

		cursor = realizaBusca(codigo, tipoFiltro, nomeFiltro, formaBusca, 
				"codclisistema", orderBy_local, ativo);
		
		if (cursor.moveToFirst()) {
			if(cursor.getCount() > inicio)
				cursor.moveToPosition(inicio);
			else
				cursor.moveToFirst();

			do {
				// Checked before each add, so the list never grows beyond pagina entries.
				if (cont >= pagina)
					break;

				clientes.add(createObject(cursor));
				cont++;
			} while (cursor.moveToNext());
		}

		cursor.close();

		return clientes;
	}

	public List<Cliente> listarPorCodigo(String codigo, int inicio, int pagina) {
		// No extra filter, the default search mode, and only active ("S") or unprocessed clients.
		return listarPorCodigo(codigo, null, null, null, inicio, pagina, "S");
	}
	
		/**
		 * Same paging as listarPorCodigo, but it searches the nome column and orders by name and
		 * then trade name.
		 */
		public List<Cliente> listarPorNome(String nome, String tipoFiltro, 
				Object nomeFiltro, String formaBusca, int inicio, int pagina, String ativo) {
			int cont = 0;
			Cursor cursor;
			List<Cliente> clientes = new ArrayList<Cliente>();

			String orderBy_local = String.format("%s ASC, %s ASC", 
					"nome", "nomefantasia");

			cursor = realizaBusca(nome, tipoFiltro, nomeFiltro, formaBusca, 
					"nome", orderBy_local, ativo);
			
			if (cursor.moveToFirst()) {
				if(cursor.getCount() > inicio)
					cursor.moveToPosition(inicio);
				else
					cursor.moveToFirst();

				do {
					if (cont >= pagina)
						break;

					clientes.add(createObject(cursor));
					cont++;
				} while (cursor.moveToNext());
			}

			cursor.close();

			return clientes;
		}
		
	public List<Cliente> listarPorNome(String nome, int inicio, int pagina) {
		return listarPorNome(nome, null, null, null, inicio, pagina, "S");
	}
	
	/**
	 * Same paging as listarPorCodigo, searching nomefantasia and ordering by trade name and then
	 * name.
	 */
	public List<Cliente> listarPorNomeFantasia(String nomeFantasia, String tipoFiltro, 
			Object nomeFiltro, String formaBusca, int inicio, int pagina, String ativo) {
		int cont = 0;
		Cursor cursor;
		List<Cliente> clientes = new ArrayList<Cliente>();

		String orderBy_local = String.format("%s ASC, %s ASC", 
				"nomefantasia", "nome");

		cursor = realizaBusca(nomeFantasia, tipoFiltro, nomeFiltro, formaBusca, 
				"nomefantasia", orderBy_local, ativo);
		
		if (cursor.moveToFirst()) {
			if(cursor.getCount() > inicio)
				cursor.moveToPosition(inicio);
			else
				cursor.moveToFirst();

			do {
				if (cont >= pagina)
					break;

				clientes.add(createObject(cursor));
				cont++;
			} while (cursor.moveToNext());
		}

		cursor.close();

		return clientes;
	}

	public List<Cliente> listarPorNomeFantasia(String nomeFantasia, int inicio, int pagina) {
		return listarPorNomeFantasia(nomeFantasia, null, null, null, inicio, pagina, "S");
	}

	/**
	 * Same paging as listarPorCodigo, searching and ordering by the cnpj column.
	 */
	public List<Cliente> listarPorCnpjCpf(String cnpjCpf, String tipoFiltro, 
			Object nomeFiltro, String formaBusca, int inicio, int pagina, String ativo) {
		int cont = 0;
		Cursor cursor;
		List<Cliente> clientes = new ArrayList<Cliente>();

		String orderBy_local = String.format("%s ASC", 
				"cnpj");

		cursor = realizaBusca(cnpjCpf, tipoFiltro, nomeFiltro, formaBusca, 
				"cnpj", orderBy_local, ativo);
		
		if (cursor.moveToFirst()) {
			if(cursor.getCount() > inicio)
				cursor.moveToPosition(inicio);
			else
				cursor.moveToFirst();

			do {
				if (cont >= pagina)
					break;

				clientes.add(createObject(cursor));
				cont++;
			} while (cursor.moveToNext());
		}

		cursor.close();

		return clientes;
	}

	public List<Cliente> listarPorCnpjCpf(String cnpjCpf, int inicio, int pagina) {
		return listarPorCnpjCpf(cnpjCpf, null, null, null, inicio, pagina, "S");
	}
	
	/**
	 * True when at least one row of this registration has this CNPJ/CPF.
	 */
	public boolean cnpjCpfExists(String cnpjCpf) {
		Cursor cursor = db.query(NOME_TABELA, Cliente.Clientes.COLUNAS,
				String.format("%s=? AND %s=?", "codregistro", "cnpj"), 
				new String[] { this.codRegistro, cnpjCpf}, null, null, null);
		
		boolean exists = cursor.moveToFirst();
		
		cursor.close();
		
		return exists;
	}

	/**
	 * Returns the rows of this registration still marked "N" in processado_egestao, in the default
	 * name order.
	 */
	public List<Cliente> listarNaoExportados(){
		Cursor cursor = db.query(NOME_TABELA, Cliente.Clientes.COLUNAS,
				String.format("%s=? AND %s=?", "processado_egestao", "codregistro"),
				new String[] { "N", this.codRegistro }, null, null, orderBy);

		List<Cliente> clientes = new ArrayList<Cliente>();
		
		if (cursor.moveToFirst()) {
			do{
				Cliente cliente = createObject(cursor);
				clientes.add(cliente);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return clientes;
	}
	
	/**
	 * Returns a map with the keys tipo_filtro, filtro and texto_filtro. When tipoFiltro is null or
	 * equals the "none" resource text, all three values are null and realizaBusca adds no
	 * condition. Otherwise nomeFiltro must be non-null, because toString is called on it.
	 */
	private Map<String, String> criaFiltro(String tipoFiltro, Object nomeFiltro){
		String filtro = null;
		String textoFiltro = null;
		
		if (tipoFiltro == null || 
				contexto != null && 
				tipoFiltro.equals(contexto.getResources().getString(R.string.texto_nenhum))) {
			tipoFiltro = null;
		}else{		
			// The localized "city" label is mapped to the cidade column, and any other value is
			// used as the column name as given.
			if(contexto != null &&
					tipoFiltro.equals(contexto.getResources(
						).getString(R.string.texto_cidade)))
				tipoFiltro = "cidade";
			
			textoFiltro = nomeFiltro.toString();
			
			// "todas" matches every value of the filter column
			if(contexto != null &&
					textoFiltro.equalsIgnoreCase(
							contexto.getResources().getString(
							R.string.texto_todas))){
				// LIKE '%' is never true for NULL, so rows whose filter column is NULL are still
				// excluded.
				filtro = String.format("%s LIKE ?", tipoFiltro);
				textoFiltro = "%";
			}else{
				// Exact match on the filter column, with nomeFiltro's text as the bound value.
				filtro = String.format("%s=?", tipoFiltro);
			}
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("tipo_filtro", tipoFiltro);
		map.put("filtro", filtro);	
		map.put("texto_filtro", textoFiltro);
		
		return map;
	}
	
	/**
	 * Builds a selection whose placeholders are, in order, the search text, the registration code,
	 * the optional filter value and the active flag. For example, with nome, approximation mode
	 * and text "ana", the selection is nome LIKE ? AND codregistro=? AND (ativo LIKE ? OR
	 * processado_egestao = 'N') and the bound values are %ana%, the code and "S".
	 */
	private Cursor realizaBusca(String proximo, String tipoFiltro, 
			Object nomeFiltro, String formaBusca, String campoBusca, String orderBy, String ativo){
		Cursor cursor;
		
		Map<String, String> map = criaFiltro(tipoFiltro, nomeFiltro);
		String texto_filtro = map.get("texto_filtro");
		
		// A null mode falls back to formaBuscaPadrao, which is set to the approximation mode.
		String forma = formaBusca == null ? this.formaBuscaPadrao : formaBusca;
		
		String selecao;
		String textoBusca;
		if (forma.equals(contexto.getResources().getString(R.string.texto_igual))) {
			selecao = String.format("%s=? AND %s=?", campoBusca, "codregistro");
			textoBusca = proximo;
		} else if (forma.equals(contexto.getResources().getString(R.string.texto_aproximacao))) {
			selecao = String.format("%s LIKE ? AND %s=?", campoBusca, "codregistro");
			// In the format, each %% yields a literal %, so "ana" becomes "%ana%", which matches
			// anywhere in the column.
			textoBusca = String.format("%%%s%%", proximo);
		} else {
			// Any mode other than exact or approximation is treated like approximation.
			selecao = String.format("%s LIKE ? AND %s=?", campoBusca, "codregistro");
			textoBusca = String.format("%%%s%%", proximo);
		}
		
		String filtro = map.get("filtro");
		String[] args;
		if (filtro != null) {
			selecao = selecao + String.format(" AND %s", filtro);
			// The values must follow the placeholder order; the filter value sits between the
			// registration code and the active flag because the filter is appended before the
			// ativo clause.
			args = new String[] { textoBusca, this.codRegistro, texto_filtro, String.valueOf(ativo) };
		} else {
			args = new String[] { textoBusca, this.codRegistro, String.valueOf(ativo) };
		}
		
		// clients not yet processed are listed regardless of their active flag
		selecao = selecao + " AND (ativo LIKE ? OR processado_egestao = 'N')";
		
		// The orderBy parameter shadows the field; a null value falls back to the default name
		// ordering.
		cursor = db.query(NOME_TABELA, Cliente.Clientes.COLUNAS, selecao, args, null, null,
				orderBy == null ? this.orderBy : orderBy);
		
		return cursor;
	}
	
	/**
	 * Reads the largest ultima_data_atualizacao across the whole table, not just this
	 * registration, and returns null when the table is empty.
	 */
	public String getUltimaDataAtualizacao(){
		Cursor cursor = db.rawQuery(
				String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1", 
				"ultima_data_atualizacao", NOME_TABELA, 
				"ultima_data_atualizacao"), null);
		
		// The cursor has only one column, so every other entry in the map is -1 and only the
		// present column is read.
		Map<String, Integer> indices = getIndices(cursor);
		String ultimaData = null;
		if(cursor.moveToFirst()){
			ultimaData = cursor.getString(
					indices.get("ultima_data_atualizacao"));
		}
		
		cursor.close();
		
		return ultimaData;
	}
	
	@Override
	public void comecaTransacao() {
		if (!db.inTransaction())
			db.beginTransaction();		
	}
	
	@Override
	public void terminaTransacao(boolean b) {
		if (db.inTransaction()) {
			if (b)
				db.setTransactionSuccessful();
			db.endTransaction();
		}		
	}

	@Override
	public void fecharDB() {
		if(db != null && db.isOpen())
			db.close();
		
	}

}
