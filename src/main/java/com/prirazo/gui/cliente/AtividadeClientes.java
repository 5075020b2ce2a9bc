/*
 * Lists the clients of the current registry code, filtered by the search text and the field chosen
 * in the spinner. A tap on a row opens a dialog of actions, and each action starts another screen
 * by intent action with the client as an extra. The Configs read in onCreate supply the registry
 * code for RepositorioCliente and the flag that picks the options menu. buscar runs on every
 * resume and from the search button, and each user action is written to the action log through
 * LogAcoesPrograma.
 */
package com.prirazo.gui.cliente;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.pedido.AtividadePedido;
import com.prirazo.util.LogAcoesPrograma;

import java.util.List;

/**
 * Lista de clientes (action "clientes"): busca por código, nome, nome fantasia ou CPF/CNPJ e abre, para
 * o cliente escolhido, pedido, dados, edição, financeiro, orçamentos ou pedidos realizados.
 */
public class AtividadeClientes extends Atividade implements IMenu {

	private Configs configs;
	private LogAcoesPrograma lap;
	private RepositorioCliente repositorioCliente;
	private Spinner spinnerCampoBusca;
	private EditText campoTextoBusca;
	private ListView listaClientes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_clientes);

		lap = new LogAcoesPrograma(this);
		// Configs are read once per creation, so a change saved on another screen is seen here
		// only after the activity is recreated. buscaConfigs must return a record, because the
		// next line reads its registry code.
		configs = new RepositorioConfigs(this).buscaConfigs();
		repositorioCliente = new RepositorioCliente(this, configs.getCodRegistro());

		spinnerCampoBusca = (Spinner) findViewById(R.id.atividade_clientes_spinner_campo_busca);
		campoTextoBusca = (EditText) findViewById(R.id.atividade_clientes_campo_texto_busca);
		listaClientes = (ListView) findViewById(R.id.atividade_clientes_lista_clientes);

		listaClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int posicao, long id) {
				// The cast expects ListaClientesAdapter to return the Cliente for each position.
				escolherAcao((Cliente) adapter.getItemAtPosition(posicao));
			}
		});
	}

	/**
	 * A lista é refeita ao voltar de um cadastro ou edição.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A null view marks the refresh as automatic, so buscar skips its log entry; returning
		// from a new or edited client therefore shows current data without logging a search.
		buscar(null);
	}

	public void buscar(View view) {
		// Only a real button click passes a view, so only user searches are logged, with the raw
		// text before trimming.
		if (view != null)
			lap.salvarLog("atividade_clientes", "buscar", campoTextoBusca.getText().toString());

		String texto = campoTextoBusca.getText().toString().trim();
		List<Cliente> clientes;
		// Spinner positions 0, 2 and 3 select code, trade name and CPF/CNPJ. Position 1, or any
		// other value, falls to the default and searches by name.
		switch (spinnerCampoBusca.getSelectedItemPosition()) {
		case 0:
			// Offset 0 with Integer.MAX_VALUE as the limit asks for every match, so the list has
			// no paging.
			clientes = repositorioCliente.listarPorCodigo(texto, 0, Integer.MAX_VALUE);
			break;
		case 2:
			clientes = repositorioCliente.listarPorNomeFantasia(texto, 0, Integer.MAX_VALUE);
			break;
		case 3:
			clientes = repositorioCliente.listarPorCnpjCpf(texto, 0, Integer.MAX_VALUE);
			break;
		default:
			clientes = repositorioCliente.listarPorNome(texto, 0, Integer.MAX_VALUE);
		}

		// A new adapter on each search replaces the whole list.
		listaClientes.setAdapter(new ListaClientesAdapter(this, clientes));
	}

	private void escolherAcao(final Cliente cliente) {
		new AlertDialog.Builder(this)
				.setTitle(cliente.getNome())
				.setItems(R.array.clientes_acoes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped position in R.array.clientes_acoes, passed on
						// unchanged.
						acaoCliente(cliente, which);
					}
				})
				.setNegativeButton("Cancelar", null).show();
	}

	/**
	 * Posições de R.array.clientes_acoes.
	 */
	private void acaoCliente(Cliente cliente, int acao) {
		Intent it;
		// Positions 0 to 4 map to fixed actions, and 5 or any higher value opens
		// pedidos_realizados. The extra key differs by target: constants for the order and data
		// screens, "cliente" for editing, "CLIENTE_SELECIONADO" for the rest. Each target must
		// read the key used here.
		switch (acao) {
		case 0:
			it = new Intent("pedido_venda");
			it.putExtra(AtividadePedido.CLIENTE_SELECIONADO_IDENTIFICADOR, cliente);
			break;
		case 1:
			it = new Intent("dados_cliente");
			it.putExtra(AtividadeDadosCliente.CLIENTE_SELECIONADO, cliente);
			break;
		case 2:
			it = new Intent("novo_cliente");
			it.putExtra("cliente", cliente);
			break;
		case 3:
			it = new Intent("financeiro");
			it.putExtra("CLIENTE_SELECIONADO", cliente);
			break;
		case 4:
			it = new Intent("orcamento");
			it.putExtra("CLIENTE_SELECIONADO", cliente);
			break;
		default:
			it = new Intent("pedidos_realizados");
			it.putExtra("CLIENTE_SELECIONADO", cliente);
		}
		// The log stores the intent action as the element and the client's system code as the
		// description, before the screen starts.
		lap.salvarLog("atividade_clientes", it.getAction(), cliente.getCodCliSistema());
		startActivity(it);
	}

	public void novoCliente(View view) {
		lap.salvarLog("atividade_clientes", "novo_cliente");
		// Uses the same action as editing, but with no "cliente" extra, so the target gets no
		// client.
		startActivity(new Intent("novo_cliente"));
	}

	public void voltar(View view) {
		lap.salvarLog("atividade_clientes", "voltar");
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Only a TrabDebCredVenda of "S" in any letter case inflates R.menu.menu. A null or any
		// other value gives menu2.
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			inflater.inflate(R.menu.menu, menu);
		} else {
			inflater.inflate(R.menu.menu2, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_configuracoes:
			configuracoes();
			return true;
		case R.id.menu_relatorio_debcred:
			relatorioDebCred();
			return true;
		case R.id.menu_vendas_exportadas:
			vendasExportadas();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configuracoes() {
		startActivity(new Intent("configuracoes"));
	}

	@Override
	public void vendasExportadas() {
		startActivity(new Intent("vendas_exportadas"));
	}

	@Override
	public void relatorioDebCred() {
		// The flag is checked again, so the report opens only when it is "S", even if this method
		// is reached by another path.
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			startActivity(new Intent("relatorio_debcred"));
		}
	}
}
