/*
 * Searches the local product table from the text field and lists the matches as lines of code and
 * name. Tapping a line shows that product's prices and stock in a label. produtos holds the list
 * behind the rows, and produtoAtual holds the product on display. The stock refresh runs only when
 * a product is chosen and the network is connected, and the product is reloaded from the database
 * when its progress dialog is dismissed. Menu handling follows the TrabDebCredVenda flag, as on
 * the client list.
 */
package com.prirazo.gui.consulta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IMenu;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaAtualizaEstoque;
import com.prirazo.util.Conversor;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;

import java.util.ArrayList;
import java.util.List;

/**
 * Consulta de preços (action "consulta_precos"): busca produtos por código ou nome e mostra os preços e o
 * estoque do produto escolhido, cujo estoque pode ser atualizado do servidor (TarefaAtualizaEstoque).
 */
public class AtividadeConsultaPrecos extends Atividade implements IMenu {

	private Configs configs;
	private LogAcoesPrograma lap;
	private RepositorioProduto repositorioProduto;
	private EditText campoTextoBusca;
	private ListView listaProdutos;
	private TextView rotuloProduto;
	/**
	 * Starts empty and is replaced on each search. Its order matches the adapter lines, so a
	 * tapped position indexes it directly.
	 */
	private List<Produto> produtos = new ArrayList<Produto>();
	/**
	 * Stays null until a row is tapped. A new search keeps the previous product and label until
	 * another row is tapped.
	 */
	private Produto produtoAtual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_consulta_precos);

		lap = new LogAcoesPrograma(this);
		configs = new RepositorioConfigs(this).buscaConfigs();
		repositorioProduto = new RepositorioProduto(this, configs.getCodRegistro());

		campoTextoBusca = (EditText) findViewById(R.id.atividade_consulta_precos_campo_texto_busca);
		listaProdutos = (ListView) findViewById(R.id.atividade_consulta_precos_lista_produtos);
		rotuloProduto = (TextView) findViewById(R.id.atividade_consulta_precos_rotulo_produto);

		listaProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int posicao, long id) {
				// The position is valid here because the lines at 285 are built from produtos in
				// the same order.
				produtoAtual = produtos.get(posicao);
				lap.salvarLog("atividade_consulta_precos", "produto", produtoAtual.getCodProduto());
				mostrarProduto();
			}
		});
	}

	public Produto getProdutoAtual() {
		return produtoAtual;
	}

	/**
	 * Busca pelo código; sem resultado, pelo nome.
	 */
	public void buscar(View view) {
		String texto = campoTextoBusca.getText().toString().trim();
		lap.salvarLog("atividade_consulta_precos", "buscar", texto);

		// Searching by name runs only when the code search finds nothing. For example, text that
		// matches a product code shows only the code matches, even if names also match it. The
		// remaining arguments are passed as they stand for both queries.
		produtos = repositorioProduto.listarPorCodProduto(texto, null, null, null, 0, Integer.MAX_VALUE, "S");
		if (produtos.isEmpty())
			produtos = repositorioProduto.listarPorNome(texto, null, null, null, 0, Integer.MAX_VALUE, "S");

		List<String> linhas = new ArrayList<String>();
		for (Produto produto : produtos)
			linhas.add(String.format("%s | %s", produto.getCodProduto(), produto.getNome()));
		// The list shows plain strings, so a click reads the Produto back from produtos rather
		// than from the adapter.
		listaProdutos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, linhas));
	}

	private void mostrarProduto() {
		// The prices are formatted as currency by Conversor, and the stock is followed by the
		// product's unit.
		rotuloProduto.setText(String.format(
				"%s | %s\nPreço: R$ %s | Promoção: R$ %s\nPreço com ST: R$ %s | Preço mínimo: R$ %s\nEstoque: %s %s",
				produtoAtual.getCodProduto(), produtoAtual.getNome(),
				Conversor.converteDoubleParaStringMoeda(produtoAtual.getPreco()),
				Conversor.converteDoubleParaStringMoeda(produtoAtual.getPrecoPromocao()),
				Conversor.converteDoubleParaStringMoeda(produtoAtual.getPrecoProdComSt()),
				Conversor.converteDoubleParaStringMoeda(produtoAtual.getPrecoMinimo()),
				Conversor.converteDoubleParaString(produtoAtual.getEstoque()), produtoAtual.getUnidade()));
	}

	/**
	 * A tarefa fecha o diálogo ao terminar; o produto é então relido do banco.
	 */
	public void atualizarEstoque(View view) {
		lap.salvarLog("atividade_consulta_precos", "atualizar_estoque");
		// Without a product there is nothing to reload after the refresh, so the task does not
		// start.
		if (produtoAtual == null) {
			Toast.makeText(this, "Selecione um produto.", Toast.LENGTH_SHORT).show();
			return;
		}

		// Conexao.verificaConexao is false when there is no active network, so the task starts
		// only with a connected network.
		if (Conexao.verificaConexao(this)) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Atualizando o estoque...");
			// The dialog cannot be cancelled, so the user waits until the task dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismiss, whether or not the task succeeded. If the code is no
					// longer in the table, the old product and its label stay on screen.
					Produto produto = repositorioProduto.buscarPorCodProduto(produtoAtual.getCodProduto(), null);
					if (produto != null) {
						produtoAtual = produto;
						mostrarProduto();
					}
				}
			});
			// The task receives the dialog and is responsible for dismissing it, which triggers
			// the reload above.
			new TarefaAtualizaEstoque(this, progressDialog).execute();
		} else {
			// Without a network, the user sees an OK alert with the connection strings, and no
			// task runs.
			DialogoAlerta.createDialogOk(this, null,
					getResources().getString(R.string.texto_conexao_internet_titulo),
					getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
		}
	}

	public void voltar(View view) {
		lap.salvarLog("atividade_consulta_precos", "voltar");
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
		// The flag is checked again, so the report opens only when it is "S".
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			startActivity(new Intent("relatorio_debcred"));
		}
	}
}
