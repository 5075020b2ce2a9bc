package com.prirazo.gui.vendas;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.consulta.eventos.TratadorAtividadePedidosExportados;
import com.prirazo.util.LogAcoesPrograma;

/**
 * Screen listing exported orders. Its menu depends on the TrabDebCredVenda flag read from Configs.
 */
public class AtividadePedidosExportados extends Atividade implements IMenu {
	private Configs configs;
	private LogAcoesPrograma lap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lap = new LogAcoesPrograma(this);
		setContentView(R.layout.atividade_pedidos_exportados);
		
		// Configs must be loaded here, before the options menu is built, because
		// onCreateOptionsMenu and relatorioDebCred read it.
		configs = new RepositorioConfigs(this).buscaConfigs();
		
		new TratadorAtividadePedidosExportados(this, null);
	}

	public void voltar(View visao) {
		lap.salvarLog("atividade_pedidos_realizados", "voltar");
		finish();
	}
	
	// ActionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// A null flag or any value other than "S" (case ignored) inflates menu2 instead of menu.
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
			inflater.inflate(R.menu.menu, menu);
		else
			inflater.inflate(R.menu.menu2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
		    case R.id.menu_configuracoes:
		        configuracoes();
		        return true;
		    case R.id.menu_vendas_exportadas:
		        vendasExportadas();
		        return true;
		    case R.id.menu_relatorio_debcred:
		    	// The flag is checked again so this item does nothing when the flag is off, though
		    	// the click is still consumed.
		    	if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
		    		relatorioDebCred();
		    	return true;
		    default:
		        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void configuracoes() {
		Intent intent = new Intent("configuracoes");
		startActivity(intent);
	}

	@Override
	public void vendasExportadas() {
		Intent intent = new Intent("vendas_exportadas");
        startActivity(intent);
	}

	@Override
	public void relatorioDebCred() {
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			Intent intent = new Intent("relatorio_debcred");
	        startActivity(intent);
		}
	}
	
	// Metodos Get e Set
	public AtividadePedidosExportados getThis() {return this;}
}
