/*
 * Shows price-table entries, either all of them or only those for the barcode passed as
 * "COD_BARRA", and, when opened with a "PEDIDO" extra, returns the tapped entry to the caller.
 * onCreate reads the extras, wires the click listener and builds both repositories from the
 * configured registration code. onStart runs the query and sets a fresh adapter, so the list
 * reloads each time the screen starts. The options menu and the three launcher methods read the
 * configs loaded in onCreate; when the debit/credit setting is "S", a different menu resource is
 * inflated and the debit/credit report can be opened.
 */
package com.prirazo.gui.preco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Produto;
import com.prirazo.classes.TabelaPreco;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioTabelaPreco;
import com.prirazo.gui.IMenu;

import java.util.List;

public class AtividadeTabelaPrecos extends Activity implements IMenu{

	public static final int CODIGO_ACTIVITY = 834732384;
	private ListView listaTabelaPrecos;
	private String codBarra;
	private RepositorioTabelaPreco repositorioTabelaPreco;
	private RepositorioProduto repositorioProduto;
	private Configs configs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_tabela_precos);
		listaTabelaPrecos =
				(ListView)findViewById(R.id.atividade_tabela_precos_lista_itens);
		
		Intent i = getIntent();
		// Stays null when the extra is absent, which makes onStart list every entry instead of one
		// product's entries.
		codBarra = i.getStringExtra("COD_BARRA");
		
		// Only with "PEDIDO" does a tap return the entry; otherwise the list is read-only.
		if(i.hasExtra("PEDIDO")) {
			listaTabelaPrecos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int posicao, long id) {
					TabelaPreco tabelaPreco = (TabelaPreco) listaTabelaPrecos.getItemAtPosition(posicao);
					retornaTabela(tabelaPreco);
				}
			});
		}
		
		// Configs must load first because their registration code scopes both repositories built
		// below.
		configs = new RepositorioConfigs(this).buscaConfigs();
		String codRegistro = configs.getCodRegistro();
		
		repositorioTabelaPreco = new RepositorioTabelaPreco(this, codRegistro);
		repositorioProduto = new RepositorioProduto(this, codRegistro);
	}
	
	/**
	 * Puts the entry's price under "PRECO" and its code under "COD_PRECO", then finishes with
	 * RESULT_OK, so a caller that started this screen for a result receives the chosen entry.
	 */
	private void retornaTabela(TabelaPreco tabelaPreco) {
		Intent i = new Intent();
		i.putExtra("PRECO", tabelaPreco.getPreco());
		i.putExtra("COD_PRECO", tabelaPreco.getCodPreco());
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		List<TabelaPreco> tabelaPrecos;
		
		if(codBarra != null) {
			tabelaPrecos = repositorioTabelaPreco.listarPorCodBarra(codBarra);
			Produto p = repositorioProduto.buscarPorCodBarra(codBarra, "S");
			String nomeProduto = p.getNome();
			
			TextView titulo = (TextView) findViewById(R.id.atividade_tabela_precos_rotulo_titulo);
			titulo.setText("Tabela de Preços de " + nomeProduto);
			
			// Com débito/crédito na venda, a tela se fecha sozinha após 5 segundos
			if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
				// A new delayed finish is posted on every onStart, so returning to the screen
				// restarts the 5000 ms countdown with an extra pending callback.
				final Handler handler = new Handler();
		        handler.postDelayed(new Runnable() { 
		        	public void run() { finish();}
		        }, 5000);
			}
		} else {
			tabelaPrecos = repositorioTabelaPreco.listar();
			
			TextView titulo = (TextView) findViewById(R.id.atividade_tabela_precos_rotulo_titulo);
			titulo.setText("Tabela de Preços");
		}
		
		// The product repository goes to the adapter because each row looks up its own product's
		// minimum and base prices.
		listaTabelaPrecos.setAdapter(new ListaTabelaPrecoAdapter(this, tabelaPrecos, repositorioProduto));
	}
	
	public void voltar(View botaoVoltar) {
		finish();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		
		// Same "S" test as in onStart: with debit/credit on, R.menu.menu is used, otherwise
		// R.menu.menu2.
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			menuInflater.inflate(R.menu.menu, menu);
		} else {
			menuInflater.inflate(R.menu.menu2, menu);
		}
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_vendas_exportadas:
			vendasExportadas();
			return true;
		case R.id.menu_configuracoes:
			configuracoes();
			return true;
		case R.id.menu_relatorio_debcred:
			if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
				relatorioDebCred();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void configuracoes() {
		// Screens are opened by action string through implicit intents, so the target is whichever
		// activity declares that action.
		Intent telaNotificacao = new Intent("configuracoes"); 
		startActivity(telaNotificacao);
	}

	public void vendasExportadas() {
		Intent telaNotificacao = new Intent("vendas_exportadas"); 
		startActivity(telaNotificacao);
		
	}
	
	public void relatorioDebCred() {
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			Intent telaNotificacao = new Intent("relatorio_debcred"); 
			startActivity(telaNotificacao);
		}
	}
	
}
