/*
 * Persists Configs records in the TMConfigs SQLite table and reads them back, keyed by
 * codregistro. createContentValues and createObject are the two halves of one column mapping:
 * every write (insert, insertOrUpdate, update) sends the full set of mapped columns, and every
 * read (listar and both buscaConfigs) turns each cursor row into a Configs through createObject.
 * One row at a time is meant to be marked current with atual = "S", and setAtual moves that mark
 * between rows using the lookups and update. All methods share the single database handle taken in
 * the constructor, including the transaction helpers and fecharDB.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.classes.Configs;
import com.prirazo.dao.DatabaseHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioConfigs implements IRepositorio<Configs> {

	private static final String NOME_TABELA = "TMConfigs";

	/**
	 * Sort clause "codregistro ASC", used only by listar; getCursor and both lookups return rows
	 * in whatever order SQLite yields.
	 */
	private final String orderBy;
	/**
	 * Handle obtained once from DatabaseHelper in the constructor; every query and write goes
	 * through it until fecharDB closes it.
	 */
	private SQLiteDatabase db;

	public RepositorioConfigs(Context context) {
		db = DatabaseHelper.getInstance(context).getDb();
		orderBy = String.format("%s ASC", "codregistro");
	}

	/**
	 * Maps every Configs property to its column name; these keys must match the names in
	 * Configs.Configss.COLUNAS exactly, including mixed case such as "inccliPalm" and
	 * "trabPrecoBaseMin", because createObject reads the same names back. Since update sends this
	 * whole map, every column listed here is overwritten with whatever the getters return at that
	 * moment.
	 */
	@Override
	public ContentValues createContentValues(Configs c) {
		ContentValues values = new ContentValues();
		values.put("codregistro", c.getCodRegistro());
		values.put("codvendedor", c.getCodVendedor());
		values.put("custofixo", c.getCustoFixo());
		values.put("mostracustop", c.getMostraCustoP());
		values.put("inccliPalm", c.getIncCliPalm());
		values.put("barravlrinf", c.getBarraVlrInf());
		values.put("altprecoiten", c.getAltPrecoIten());
		values.put("barravlrinfc", c.getBarraVlrInfC());
		values.put("descfin", c.getDescFin());
		values.put("taxajuros", c.getTaxaJuros());
		values.put("tipojuros", c.getTipoJuros());
		values.put("atual", c.getAtual());
		values.put("imagem", c.getImagem());
		values.put("nomeempresa", c.getNomeEmpresa());
		values.put("nomevendedor", c.getNomeVendedor());
		values.put("valorboleta", c.getValorBoleta());
		values.put("atualizacao", c.getAtualizacao());
		values.put("trabdebcredvenda", c.getTrabDebCredVenda());
		values.put("trabapcbarra", c.getTrabApcBarra());
		values.put("tempoatuloc", c.getTempoEnvioLocalizacaoDispositivo());
		
		// Dates are stored as epoch milliseconds and only when set; when null the key is left out,
		// so update keeps the column's stored value, while a row replaced by insertOrUpdate starts
		// from the column default instead.
		if (c.getUltimaDataAtualizacao() != null) {
			values.put("ultimadataatualizacao", c.getUltimaDataAtualizacao().getTime());
		}
		values.put("tipovenda", c.getTipoVenda());
		values.put("tipovendedor", c.getTipoVendedor());
		values.put("versao_maisvendas", c.getVersaoMaisvendas());
		values.put("bloqcondpag", c.getBloqCondPag());
		values.put("clisemvendtodos", c.getCliSemVendTodos());
		values.put("trabdescvend", c.getTrabDescVend());
		values.put("percdescvend", c.getPercDescVend());
		values.put("endereco", c.getEndereco());
		values.put("numeroendereco", c.getNumeroEndereco());
		values.put("complemento", c.getComplemento());
		values.put("bairro", c.getBairro());
		values.put("cidade", c.getCidade());
		values.put("estado", c.getEstado());
		values.put("cep", c.getCep());
		values.put("email", c.getEmail());
		values.put("site", c.getSite());
		values.put("telefone", c.getTelefone());
		values.put("email_vendedor", c.getEmailVendedor());
		values.put("senha_vendedor", c.getSenhaVendedor());
		values.put("trabPrecoBaseMin", c.getTrabPrecoBaseMin());
		values.put("tipobusca", c.getTipoBusca());
		values.put("numerocasasdecimais", c.getNumeroCasasDecimais());
		values.put("senha_login", c.getSenhaLogin());
		values.put("cachepesquisa", c.getCachePesquisa());
		values.put("gertabpercrota", c.getGerTabPercRota());
		values.put("deb_cred_sd_mes", c.getDebCredSdMes());
		values.put("trab_ac_ped_final", c.getTrabAcPedFinal());
		values.put("exibir_qtde_tela_pedido", c.getExibirQtdeTelaPedido());
		values.put("saldo_debcred", c.getSaldoDebCred());
		values.put("tempo_atualizacao_tablet", c.getTempoAtualizacaoTablet());
		// Same rule as ultimadataatualizacao: written as milliseconds when set, omitted when null.
		if (c.getDataProximaAtualizacao() != null) {
			values.put("data_proxima_atualizacao", c.getDataProximaAtualizacao().getTime());
		}
		values.put("deb_cred_prec_vend", c.getDebCredPrecVend());
		values.put("nao_trava_debcred", c.getNaoTravaDebcred());
		values.put("mostrar_localizacao_vendedores", c.getMostrarLocalizacaoVendedores());
		values.put("trab_perc_desc_produto", c.getTrabPercDescProduto());
		values.put("trab_comisvfs", c.getTrabComisvfs());	
		values.put("icone_imagem_exibicao", c.getIconeImagemExibicao());
		values.put("verifica_inadimplencia", c.getVerificaInadimplencia());
		values.put("bloq_limite_credito_zero", c.getBloqLimiteCreditoZero());
		values.put("enviar_conferencia_vendas_email", c.getEnviarConferenciaVendasEmail());
		values.put("email_conferencia_vendas", c.getEmailConferenciaVendas());
		values.put("id_vendedor", c.getIdVendedor());
		values.put("bloq_inf_preco_st", c.getBloqInfPrecoSt());
		values.put("senha_lib_venda", c.getSenhaLibVenda());
		values.put("razao_social", c.getRazaoSocial());
		values.put("ativo", c.getAtivo());
		values.put("mostrar_preco_custo", c.getMostrarPrecoCusto());
		values.put("trab_estoque_sincronizado", c.getTrabEstoqueSincronizado());
		values.put("trab_info_vendedor", c.getTrabInfoVendedor());
		values.put("exibe_prod_com_estoque", c.getExibeProdComEstoque());
		values.put("importacao_exportacao_automatica", c.getImportacaoExportacaoAutomatica());
		values.put("mostrar_codfabricante", c.getMostrarCodfabricante());	
		values.put("mostrar_complemento", c.getMostrarComplemento());
		values.put("trab_rotina_rentabilidade", c.getTrabRotinaRentabilidade());
		values.put("score_venda", c.getScoreVenda());
		values.put("permite_espacos_camp_obs", c.getPermiteEspacosCampObs());
		return values;
	}
	
	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, for example on a constraint
	 * conflict.
	 */
	@Override
	public long insert(Configs c) {
		ContentValues values = createContentValues(c);
		return db.insert(NOME_TABELA, "", values);
	}
	
	/**
	 * With CONFLICT_REPLACE, a row that clashes on a unique or primary key constraint is deleted
	 * and the new values inserted, so columns absent from the map fall back to their defaults
	 * rather than keeping old data; returns the row id or -1.
	 */
	@Override
	public long insertOrUpdate(Configs c) {
		ContentValues values = createContentValues(c);
		return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Both delete overloads remove rows whose codregistro equals the given code and return how
	 * many were removed, 0 when none matched.
	 */
	public int delete(Configs c) {
		String whereCondition = String.format("%s=?", "codregistro");
		return db.delete(NOME_TABELA, whereCondition, new String[] { c.getCodRegistro() });
	}
	
	public int delete(String codRegistro) {
		String whereCondition = String.format("%s=?", "codregistro");
		return db.delete(NOME_TABELA, whereCondition, new String[] { codRegistro });
	}
	
	/**
	 * The where clause "1" matches every row; passing it instead of null makes SQLite report the
	 * number of rows deleted.
	 */
	public int deleteTudo() {
		return db.delete(NOME_TABELA, "1", null);
	}
	
	/**
	 * Rewrites every mapped column of the rows matching the object's codregistro and returns the
	 * count changed; 0 means no row had that code, and no row is inserted in that case.
	 */
	@Override
	public int update(Configs c) {
		ContentValues values = createContentValues(c);
		String whereCondition = String.format("%s=?", "codregistro");
		return db.update(NOME_TABELA, values, whereCondition, new String[] { c.getCodRegistro() });
	}

	@Override
	public boolean isEmpty() {
		return this.count() == 0;
	}

	/**
	 * Runs COUNT(*) over the whole table through a compiled statement, which is closed once the
	 * single value has been read.
	 */
	@Override
	public long count() {
		SQLiteStatement statement = db.compileStatement(String.format("SELECT COUNT(*) FROM %s", NOME_TABELA));
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

	/**
	 * Returns every row with the COLUNAS columns in no set order, or null if the query throws
	 * SQLException, so callers must check for null and close the cursor themselves.
	 */
	@Override
	public Cursor getCursor() {
		try {
			return db.query(NOME_TABELA, Configs.Configss.COLUNAS, null, null, null, null, null);
		} catch (SQLException e) {
			return null;
		}
	}
	
	/**
	 * Looks up each COLUNAS name in the cursor; a name the cursor lacks maps to -1.
	 */
	@Override
	public Map<String, Integer> getIndices(Cursor cursor) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		for (String coluna : Configs.Configss.COLUNAS) {
			map.put(coluna, cursor.getColumnIndex(coluna));
		}
		
		return map;
	}
	
	/**
	 * Reads the cursor's current row, so the cursor must already be positioned on a row. The index
	 * map is rebuilt on every call, so listar repeats the column lookup once per row.
	 */
	@Override
	public Configs createObject(Cursor cursor) {
		Map<String, Integer> indices = getIndices(cursor);
		
		Configs c = new Configs();
		c.setCodRegistro(cursor.getString(indices.get("codregistro")));
		c.setCodVendedor(cursor.getString(indices.get("codvendedor")));
        c.setCustoFixo(cursor.getDouble(indices.get("custofixo")));
        c.setMostraCustoP(cursor.getString(indices.get("mostracustop")));
        c.setIncCliPalm(cursor.getString(indices.get("inccliPalm")));
        c.setBarraVlrInf(cursor.getString(indices.get("barravlrinf")));
        c.setAltPrecoIten(cursor.getString(indices.get("altprecoiten")));
        c.setBarraVlrInfC(cursor.getString(indices.get("barravlrinfc")));
        c.setDescFin(cursor.getString(indices.get("descfin")));
        c.setTaxaJuros(cursor.getDouble(indices.get("taxajuros")));
        c.setTipoJuros(cursor.getString(indices.get("tipojuros")));
        c.setAtual(cursor.getString(indices.get("atual")));
        c.setImagem(cursor.getString(indices.get("imagem")));     
        c.setValorBoleta(cursor.getDouble(indices.get("valorboleta")));
        c.setNomeEmpresa(cursor.getString(indices.get("nomeempresa")));
        c.setNomeVendedor(cursor.getString(indices.get("nomevendedor")));
        c.setAtualizacao(cursor.getString(indices.get("atualizacao")));
        c.setTrabDebCredVenda(cursor.getString(indices.get("trabdebcredvenda")));
        c.setTrabApcBarra(cursor.getString(indices.get("trabapcbarra")));
      
        // A stored 0 is taken as no date and leaves the field unset; any other value, such as
        // 1700000000000, becomes a java.sql.Timestamp at that millisecond, whereas
        // data_proxima_atualizacao below becomes a plain java.util.Date.
        long ultimaDataAtualizacao = cursor.getLong(indices.get("ultimadataatualizacao"));
        if (ultimaDataAtualizacao != 0) {
        	c.setUltimaDataAtualizacao(new Timestamp(ultimaDataAtualizacao));
        }
        
        c.setTipoVenda(cursor.getString(indices.get("tipovenda")));
        
        c.setTempoEnvioLocalizacaoDispositivo(cursor.getInt(indices.get("tempoatuloc")));

		c.setTipoVendedor(cursor.getString(indices.get("tipovendedor")));
        c.setVersaoMaisvendas(cursor.getString(indices.get("versao_maisvendas")));
        c.setBloqCondPag(cursor.getString(indices.get("bloqcondpag")));
        c.setCliSemVendTodos(cursor.getString(indices.get("clisemvendtodos")));
        c.setTrabDescVend(cursor.getString(indices.get("trabdescvend")));
        c.setPercDescVend(cursor.getDouble(indices.get("percdescvend")));
        c.setEndereco(cursor.getString(indices.get("endereco")));
        c.setNumeroEndereco(cursor.getString(indices.get("numeroendereco")));
        c.setComplemento(cursor.getString(indices.get("complemento")));
        c.setBairro(cursor.getString(indices.get("bairro")));
        c.setCidade(cursor.getString(indices.get("cidade")));
        c.setEstado(cursor.getString(indices.get("estado")));
        c.setCep(cursor.getString(indices.get("cep")));
        c.setTelefone(cursor.getString(indices.get("telefone")));
        c.setEmail(cursor.getString(indices.get("email")));
        c.setSite(cursor.getString(indices.get("site")));
        c.setEmailVendedor(cursor.getString(indices.get("email_vendedor")));
        c.setSenhaVendedor(cursor.getString(indices.get("senha_vendedor")));
        c.setTrabPrecoBaseMin(cursor.getString(indices.get("trabPrecoBaseMin")));
        c.setTipoBusca(cursor.getString(indices.get("tipobusca")));
        c.setNumeroCasasDecimais(cursor.getString(indices.get("numerocasasdecimais")));
        c.setSenhaLogin(cursor.getString(indices.get("senha_login")));
        c.setCachePesquisa(cursor.getString(indices.get("cachepesquisa")));
        c.setGerTabPercRota(cursor.getString(indices.get("gertabpercrota")));
        c.setDebCredSdMes(cursor.getString(indices.get("deb_cred_sd_mes")));
        c.setTrabAcPedFinal(cursor.getString(indices.get("trab_ac_ped_final")));
        c.setExibirQtdeTelaPedido(cursor.getString(indices.get("exibir_qtde_tela_pedido")));
        c.setSaldoDebCred(cursor.getDouble(indices.get("saldo_debcred")));
        c.setTempoAtualizacaoTablet(cursor.getInt(indices.get("tempo_atualizacao_tablet")));
        // Same zero-means-unset rule, but the value becomes a java.util.Date.
        long dataProximaAtualizacao = cursor.getLong(indices.get("data_proxima_atualizacao"));
        if (dataProximaAtualizacao != 0) {
        	c.setDataProximaAtualizacao(new Date(dataProximaAtualizacao));
        }
        c.setDebCredPrecVend(cursor.getString(indices.get("deb_cred_prec_vend")));
        c.setNaoTravaDebcred(cursor.getString(indices.get("nao_trava_debcred")));
        c.setMostrarLocalizacaoVendedores(cursor.getString(indices.get("mostrar_localizacao_vendedores")));
        c.setTrabPercDescProduto(cursor.getString(indices.get("trab_perc_desc_produto")));
        c.setTrabComisvfs(cursor.getString(indices.get("trab_comisvfs")));
        c.setIconeImagemExibicao(cursor.getString(indices.get("icone_imagem_exibicao")));
        c.setVerificaInadimplencia(cursor.getString(indices.get("verifica_inadimplencia")));
        c.setBloqLimiteCreditoZero(cursor.getString(indices.get("bloq_limite_credito_zero")));
        c.setEnviarConferenciaVendasEmail(cursor.getString(indices.get("enviar_conferencia_vendas_email")));
        c.setEmailConferenciaVendas(cursor.getString(indices.get("email_conferencia_vendas")));
        c.setIdVendedor(cursor.getInt(indices.get("id_vendedor")));
        c.setBloqInfPrecoSt(cursor.getString(indices.get("bloq_inf_preco_st")));
        c.setSenhaLibVenda(cursor.getString(indices.get("senha_lib_venda")));
        c.setRazaoSocial(cursor.getString(indices.get("razao_social")));
        c.setAtivo(cursor.getString(indices.get("ativo")));
        c.setMostrarPrecoCusto(cursor.getString(indices.get("mostrar_preco_custo")));
        c.setTrabEstoqueSincronizado(cursor.getString(indices.get("trab_estoque_sincronizado")));
        c.setTrabInfoVendedor(cursor.getString(indices.get("trab_info_vendedor")));
        c.setExibeProdComEstoque(cursor.getString(indices.get("exibe_prod_com_estoque")));
        c.setImportacaoExportacaoAutomatica(cursor.getString(indices.get("importacao_exportacao_automatica")));
        c.setMostrarCodfabricante(cursor.getString(indices.get("mostrar_codfabricante")));
        c.setMostrarComplemento(cursor.getString(indices.get("mostrar_complemento")));
        c.setTrabRotinaRentabilidade(cursor.getString(indices.get("trab_rotina_rentabilidade")));
        c.setScoreVenda(cursor.getDouble(indices.get("score_venda")));
        c.setPermiteEspacosCampObs(cursor.getString(indices.get("permite_espacos_camp_obs")));
        
		return c;
	}
	
	/**
	 * Loads all rows sorted by codregistro; an empty table yields an empty list, not null, and the
	 * cursor is closed before returning.
	 */
	@Override
	public List<Configs> listar() {
		List<Configs> list = new ArrayList<Configs>();
		Cursor cursor = db.query(NOME_TABELA, Configs.Configss.COLUNAS, null, null, null, null, orderBy);
		if (cursor.moveToFirst()) {
			do {
				list.add(createObject(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns the first row whose atual is "S", or null when there is none; if several rows carry
	 * "S", which one comes first is not fixed, since no order is given.
	 */
	public Configs buscaConfigs() {
		Cursor cursor = db.query(NOME_TABELA, Configs.Configss.COLUNAS, 
				String.format("%s=?", "atual"), 
				new String[] { "S" }, null, null, null);
		Configs c = null;
		if (cursor.moveToFirst()) {
			c = createObject(cursor);
		}
		cursor.close();
		
		return c;
	}
	
	/**
	 * Finds the row with exactly this codregistro, or returns null when it is absent.
	 */
	public Configs buscaConfigs(String codRegistro) {
		Cursor cursor = db.query(NOME_TABELA, Configs.Configss.COLUNAS, 
				String.format("%s=?", "codregistro"), 
				new String[] { codRegistro }, null, null, null);
		Configs c = null;
		if (cursor.moveToFirst()) {
			c = createObject(cursor);
		}
		cursor.close();
		
		return c;
	}
	
	/**
	 * Makes codRegistro the current row: the previous current row, if any, is written back with
	 * atual "N" and the selected row with "S". Nothing is written when the selected row is already
	 * current, compared ignoring case; e.g. with "01" current, calling with "02" performs two
	 * updates, while calling with "01" performs none. The updates run inside whatever transaction
	 * the caller opened with comecaTransacao; without one, each commits on its own.
	 */
	public void setAtual(String codRegistro) {
		Configs configs = buscaConfigs();
		Configs configsSelecionado = buscaConfigs(codRegistro);
		
		if (configs == null || !configsSelecionado.getCodRegistro().equalsIgnoreCase(configs.getCodRegistro())) {
			if (configs != null) {
				configs.setAtual("N");
				this.update(configs);
			}
			configsSelecionado.setAtual("S");
			this.update(configsSelecionado);		
		}
	}

	/**
	 * Begins a transaction only when the calling thread has none open, so repeated calls do not
	 * nest; terminaTransacao is the matching end.
	 */
	@Override
	public void comecaTransacao() {
		if (!this.db.inTransaction()) {
			this.db.beginTransaction();
		}
	}
	
	/**
	 * Commits when bln is true and rolls back otherwise; does nothing when no transaction is open,
	 * so a second call is harmless.
	 */
	@Override
	public void terminaTransacao(boolean bln) {
		if (this.db.inTransaction()) {
			if (bln) {
				this.db.setTransactionSuccessful();
			}
			
			this.db.endTransaction();
		}
	}
	
	/**
	 * Closes the handle only while it is open; after this the repository can no longer run
	 * queries.
	 */
	@Override
	public void fecharDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

}
