/*
 * Lists past sales of one product. onCreate reads the product, the saved search state and an
 * optional client from the intent. onStart matches each item row for the product's barcode
 * (PedConfI) with the header rows (PedConfC) of the same sale code, limited to the client when one
 * is set, and keeps only the items for which a header supplies a date. The result is sorted and
 * shown, and voltar hands the received search state back unchanged as the activity's result.
 */
package com.prirazo.gui.produto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.PedConfC;
import com.prirazo.classes.PedConfI;
import com.prirazo.classes.Produto;
import com.prirazo.classes.UltimasVendas;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioPedConfC;
import com.prirazo.dao.repositorios.RepositorioPedConfI;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AtividadeUltimasVendas extends Atividade implements IMenu {
	
	private ListView listaItens;
	private RepositorioPedConfC repositorioPedConfC;
	private RepositorioPedConfI repositorioPedConfI;
	private String codBarra;
	private Parcelable estado;
	private Configs configs;
	private String codCliente = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.atividade_produtos_ultimas_vendas);
		
		Intent i = getIntent();
		Produto produto = (Produto) i.getSerializableExtra("PRODUTO_SELECIONADO");
		
		codBarra = produto.getCodBarra(); 
		
		// Expects a "ESTADO_BUSCA" list and keeps its first element, so it can be returned to the
		// caller in voltar.
		estado = i.getParcelableArrayListExtra("ESTADO_BUSCA").get(0);
		
		// getSerializableExtra returns null when no client was passed, so c.getCodCliSistema
		// throws; the catch turns that into "no client filter".
		try {
			Cliente c = (Cliente) i.getSerializableExtra("CLIENTE_SELECIONADO");
			codCliente = c.getCodCliSistema();
		} catch (Exception e) {
			codCliente = null;
		}
		
		listaItens = (ListView)
				findView(R.id.atividade_produtos_ultimas_vendas_lista_produtos);
		
		configs = new RepositorioConfigs(this).buscaConfigs();
		String codRegistro = configs.getCodRegistro();
		
		repositorioPedConfC = new RepositorioPedConfC(this, codRegistro);
		repositorioPedConfI = new RepositorioPedConfI(this, codRegistro);
		
		TextView titulo = (TextView) findView(R.id.atividade_produtos_ultimas_rotulo_titulo);
		titulo.setText("Últimas Vendas de " + produto.getNome());
	}
	
	@Override
	protected void onStart() {
		
		List<PedConfI> listaPedidosI = repositorioPedConfI.listarPorCodigoBarra(codBarra);
		List<UltimasVendas> listaUltimasVendas = new ArrayList<UltimasVendas>();
		
		// Runs one header query per item, so the number of queries grows with the product's sales.
		for (PedConfI p: listaPedidosI) {
			
			UltimasVendas u = new UltimasVendas();
			u.setCodPedido(p.getCodVenda());
			u.setQuantidade(p.getQuantidade());
			u.setPrecoUnit(p.getPrecoUnit());
			
			List<PedConfC> listaPedidosC;
			
			if(codCliente == null) {
				listaPedidosC = repositorioPedConfC.listarPorCodigoVenda(p.getCodVenda());
			} else {
				listaPedidosC = repositorioPedConfC.listarPorCodVendaAndCodCliente(p.getCodVenda(), codCliente);
			}
			
			// With several matching headers the last one's date wins.
			for(PedConfC pc: listaPedidosC) {
				u.setDataPedido(pc.getDtVenda());
			}
			
			// Items with no matching header are dropped: sale 10 whose header belongs to client A
			// returns no headers when filtering by client B, so its date stays null and it is
			// skipped.
			if(u.getDataPedido() != null)
				listaUltimasVendas.add(u);
		}
		
		// Ordering comes from UltimasVendas' own natural order.
		if(!listaUltimasVendas.isEmpty())
			Collections.sort(listaUltimasVendas);
		
		listaItens.setAdapter(new ListaUltimasVendasAdapter(this, listaUltimasVendas));
		
		super.onStart();
	}	
	
	public void voltar(View botaoVoltar) {
	
		Intent i = new Intent();
		
		// The state is wrapped in a list again because the caller sent and reads it as a
		// Parcelable ArrayList under the same key.
		ArrayList listaEstadoBusca = new ArrayList();
		listaEstadoBusca.add(estado);
		
		i.putParcelableArrayListExtra("ESTADO_BUSCA", listaEstadoBusca);
		
		setResult(RESULT_OK, i);
		finish();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		
		// Same rule as the other screens: debit/credit "S" inflates R.menu.menu, otherwise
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
			case R.id.menu_configuracoes:
				configuracoes();
				return true;
			case R.id.menu_relatorio_debcred:
				if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
					relatorioDebCred();
				}
				return true;
			case R.id.menu_vendas_exportadas:
				vendasExportadas();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void configuracoes() {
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
