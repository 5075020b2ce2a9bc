/*
 * Lists stored orders (PedConfC with their PedConfI items) for a date range, optionally narrowed
 * to the client passed in the starting intent, fifty per page, with a value total and an order
 * count, and fills the detail and authorization tabs for the order held in pedConfCAtual.
 * copiarPedido turns that order into a new sale: it rebuilds sale items from the order lines and
 * merges repeated products. When stock sync is on, it also drops lines that exceed stock, lowers
 * local stock and exports it, and it then opens the sale screen. Searches and paging share
 * pedidos, pagina and the cached date strings, so a search must run before the page buttons are
 * used. Background tasks report back through comecouExecucao, mostrarMensagem and
 * terminouExecucao, which all work on the progressDialog created just before each task starts.
 */
package com.prirazo.gui.realizados;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.PedConfC;
import com.prirazo.classes.PedConfI;
import com.prirazo.classes.Produto;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioPedConfC;
import com.prirazo.dao.repositorios.RepositorioPedConfI;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.realizados.eventos.TratadorListaRealizadosAdapter;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaExportacaoDados;
import com.prirazo.net.tarefa.TarefaSincronizarEstoque;
import com.prirazo.util.Conversor;
import com.prirazo.util.Criptografia;
import com.prirazo.util.Data;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.TelaNotificacao;
import com.prirazo.util.Validador;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AtividadePedidosRealizados extends Atividade implements IMenu, IImportacaoExportacao {

	private EditText campoDataInicial;
	private EditText campoDataFinal;
	private Button botaoAnterior;
	private Button botaoSeguinte;
	private List<PedConfC> pedidos;
	private String dataInicial, dataFinal;
	private RepositorioPedConfC repositorioPedConfC;
	private RepositorioPedConfI repositorioPedConfI;
	private ListView listaPedido, listaProduto;
	/**
	 * Order whose details, authorization data and copy are acted on; it is only set through
	 * setPedConfCAtual and stays null until then, in which case copiarPedido shows a prompt and
	 * preencheDetalhesPedido does nothing.
	 */
	private PedConfC pedConfCAtual;
	private int numeroItensPorPagina = 50;
	/**
	 * pagina holds the index of the next page to load, not the page on screen: after page k
	 * (counting from 0) is shown it is k + 1. posicao starts at -1 and is only read and written
	 * through its getter and setter.
	 */
	private int posicao = -1, pagina = 0;
	private String codRegistro;
	private Configs configs;
	/**
	 * Client from the intent extra CLIENTE_SELECIONADO; when non-null every search is limited to
	 * its getCodCliSistema. copiarPedido replaces it with the client looked up from the copied
	 * order.
	 */
	private Cliente cliente;
	/**
	 * Recreated before each background task; the task callbacks below show, update and dismiss
	 * whichever instance is current.
	 */
	private ProgressDialog progressDialog;
	private LogAcoesPrograma lap;
	/**
	 * Product names left out of the last copy for lack of stock, each followed by ", ";
	 * createListaVendaI resets it and terminouExecucao trims the trailing separator before showing
	 * it.
	 */
	private String itensSemEstoque = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lap = new LogAcoesPrograma(this);

		setContentView(R.layout.atividade_pedidos_realizados);

		campoDataInicial = (EditText) findView(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_campo_texto_data_inicial);
		campoDataFinal = (EditText) findView(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_campo_texto_data_final);
		listaPedido = (ListView) findViewById(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_lista_pedidos);
		listaProduto = (ListView) findViewById(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_lista_produtos);
		botaoAnterior = (Button) findViewById(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_botao_anterior);
		botaoSeguinte = (Button) findViewById(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_botao_proximo);

		campoDataInicial.setText("01/01/2013");
		// The end of the default period is the last day of the current year, written with "/"
		// separators.
		campoDataFinal.setText(Data.dateToString(Data.getUltimoDiaAnoAtual(), "/"));

		RepositorioConfigs re = new RepositorioConfigs(this);
		// Read once here; every flag checked later (stock sync, debit/credit report, refresh
		// interval) comes from this one object.
		configs = re.buscaConfigs();
		codRegistro = configs.getCodRegistro();
		// Both repositories receive the register code taken from configs.
		repositorioPedConfC = new RepositorioPedConfC(this, codRegistro);
		repositorioPedConfI = new RepositorioPedConfI(this, codRegistro);
		cliente = (Cliente) getIntent().getSerializableExtra("CLIENTE_SELECIONADO");

		TabHost tabs = (TabHost) findViewById(R.id.atividade_pedido_tabHost);
		// setup() must run before tabs are added, since this TabHost comes from a layout rather
		// than from a TabActivity.
		tabs.setup();

		String pedidosRealizados = getResources().getString(R.string.titulo_aba_pedidos_realizados);
		// The tab title doubles as its tag, which is what onTabChanged receives and compares
		// below.
		TabHost.TabSpec spec = tabs.newTabSpec(pedidosRealizados);
		spec.setIndicator(pedidosRealizados);
		spec.setContent(R.id.atividade_pedidos_realizados_aba_pedidos_realizados);

		String itensPedidos = getResources().getString(R.string.titulo_aba_itens_pedido);
		TabHost.TabSpec spec1 = tabs.newTabSpec(itensPedidos);
		spec1.setIndicator(itensPedidos);
		spec1.setContent(R.id.atividade_pedidos_realizados_aba_itens);

		String detalhesPedidos = getResources().getString(R.string.titulo_aba_detalhes_pedidos);
		TabHost.TabSpec spec2 = tabs.newTabSpec(detalhesPedidos);
		spec2.setIndicator(detalhesPedidos);
		spec2.setContent(R.id.atividade_pedidos_realizados_aba_detalhes_pedidos);

		String dadosAutorizacao = getResources().getString(R.string.titulo_aba_dados_autorizacao);
		TabHost.TabSpec spec3 = tabs.newTabSpec(dadosAutorizacao);
		spec3.setIndicator(dadosAutorizacao);
		spec3.setContent(R.id.atividade_pedidos_realizados_aba_dados_autorizacao);
		
		tabs.addTab(spec);
		tabs.addTab(spec1);
		tabs.addTab(spec2);
		tabs.addTab(spec3);

		// Colors each tab's title text; the cast relies on each indicator holding a TextView with
		// android.R.id.title, as the default string indicator does.
		for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(getResources().getColor(R.color.texto_cor));
		}

		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Only the details tab triggers a refresh; preencheDetalhesPedido also fills the
				// authorization tab's fields, so those show the values from the last visit to the
				// details tab.
				if (tabId.equals(getResources().getString(R.string.titulo_aba_detalhes_pedidos))) {
					preencheDetalhesPedido();
				}
			}
		});

		campoDataInicial.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Logs the typed value only when focus leaves the field, so edits are logged once
				// per visit rather than per keystroke.
				if (!hasFocus) {
					lap.salvarLog("atividade_pedidos_realizados", "campoDataInicial", campoDataInicial.getText().toString());
				}
			}
		});

		campoDataFinal.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					lap.salvarLog("atividade_pedidos_realizados", "campoDataFinal", campoDataFinal.getText().toString());
				}
			}
		});

		// With stock sync enabled, local stock is refreshed through TarefaSincronizarEstoque each
		// time the screen opens, before any copy compares quantities against it.
		if (configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
			atualizarEstoque();
		}
	}

	private void atualizarEstoque() {
		lap.salvarLog("atividade_pesquisa_produto", "importar_estoque");
		// The dialog is created and stored even when there is no connection; in that case no task
		// shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Atualizando o estoque...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		// Without a connection only an OK alert with the no-connection text appears and no task
		// runs.
		if (Conexao.verificaConexao(this)) {
			new TarefaSincronizarEstoque(this, this, progressDialog).execute(new String[0]);
		} else {
			DialogoAlerta.createDialogOk(this, null, getResources().getString(R.string.texto_conexao_internet_titulo), getResources()
					.getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
		}
	}

	public void voltar(View v) {
		lap.salvarLog("atividade_pedidos_realizados", "voltar");
		finish();
	}

	/**
	 * Copies client, register, seller and delivery note from the current order into a new sale
	 * header; other header fields keep VendaC's defaults.
	 */
	private VendaC createVendaC() {
		VendaC v = new VendaC();

		v.setCodCliente(pedConfCAtual.getCodCliente());
		v.setCodRegistro(pedConfCAtual.getCodRegistro());
		v.setCodVendedor(pedConfCAtual.getCodVendedor());
		v.setCodCliente(pedConfCAtual.getCodCliente());
		v.setObservacao(pedConfCAtual.getObsEntrega());
		return v;
	}

	private List<VendaI> createListaVendaI() {
		// Cleared first so the names listed come only from this copy.
		itensSemEstoque = "";
		List<PedConfI> pedConfIs = repositorioPedConfI.buscarPorCodPedido(pedConfCAtual.getCodVenda());
		List<VendaI> itens = new ArrayList<VendaI>();
		RepositorioProduto repositorioProduto = new RepositorioProduto(this, pedConfCAtual.getCodRegistro());
		// Orders items by product code; the list is kept sorted by it so binarySearch can find an
		// earlier line for the same product.
		Comparator<VendaI> comparator = new Comparator<VendaI>() {

			@Override
			public int compare(VendaI primeiro, VendaI segundo) {
				return primeiro.getCodProduto().compareTo(segundo.getCodProduto());
			}
		};

		for (PedConfI pedConfI : pedConfIs) {
			boolean deveAdicionar = true;
			VendaI vendaI = new VendaI();
			// The order line's barcode value is tried first as a barcode and then as a product
			// code.
			Produto produto = repositorioProduto.buscarPorCodBarra(pedConfI.getCodBarra(), null);
			
			if (produto == null) {
				produto = repositorioProduto.buscarPorCodProduto(pedConfI.getCodBarra(), null);
			}
			
			// Each order line's quantity is compared on its own against stock; a line above stock
			// is skipped and its product name is queued for the message in terminouExecucao.
			if (configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
				if (pedConfI.getQuantidade() > produto.getEstoque()) {
					deveAdicionar = false;
					itensSemEstoque = String.format("%s%s, ", itensSemEstoque, produto.getNome());
				}
			}

			if (deveAdicionar) {
				vendaI.setCodProduto(produto.getCodProduto());
				// Example: lines for products B (2), A (1), B (3) give [A:1, B:5]. The first B
				// misses in the empty list (-1) and goes to 0, A misses with -1 and goes to 0, and
				// the second B is found at 1, where its quantity grows to 5.
				int index = Collections.binarySearch(itens, vendaI, comparator);

				if (index < 0) {
					Calendar calendario = new GregorianCalendar();
					// Builds a 17-digit key: the four-digit year, then month (Calendar.MONTH is
					// zero-based, hence +1), day, hour, minute and second padded to two digits,
					// and milliseconds padded to three. It fits in a long, which holds up to 19
					// digits. The count of items already built is added, so items built within
					// one millisecond still get different keys.
					long codExp = itens.size() + Long.parseLong(String.format("%d%02d%02d%02d%02d%02d%03d",
							calendario.get(Calendar.YEAR),
							calendario.get(Calendar.MONTH) + 1,
							calendario.get(Calendar.DAY_OF_MONTH),
							calendario.get(Calendar.HOUR_OF_DAY),
							calendario.get(Calendar.MINUTE),
							calendario.get(Calendar.SECOND), 
							calendario.get(Calendar.MILLISECOND)));

					// Prices come from the product record, not from the order line, and every new
					// item is marked not exported with price code "01".
					vendaI.setPrecoCusto(produto.getPrecoCusto());
					vendaI.setPrecoCV(produto.getPreco());
					vendaI.setQuantidadeCV(pedConfI.getQuantidade());
					vendaI.setExportado("N");
					vendaI.setPrecoBasePont(produto.getPrecoBasePont());
					vendaI.setCodPreco("01");
					vendaI.setCodExportacao(codExp);
					// The hash is taken over the decimal text of codExp.
					vendaI.setHashExportacao(Criptografia.gerarHash(String.valueOf(codExp), "SHA-256"));
					// -index - 1 turns binarySearch's negative result back into the insertion
					// point, keeping the list sorted.
					itens.add(-index - 1, vendaI);
				} else {
					// Repeated product: only the quantity is added; prices and codes stay those of
					// its first line.
					VendaI v = itens.get(index);
					v.setQuantidadeCV(v.getQuantidadeCV() + pedConfI.getQuantidade());
				}
			}
		}

		return itens;
	}

	public void copiarPedido(View v) {
		lap.salvarLog("atividade_pedidos_realizados", "copiar_pedido");

		// When the periodic data refresh is overdue, the prompt from
		// verificarAtualizacaoDadosTablet is the only outcome.
		if (verificarAtualizacaoDadosTablet()) {
			if (pedConfCAtual != null) {
				VendaC vendaC = createVendaC();

				try {
					// Empties RepositorioVendaIT before the new items are built, so the sale
					// starts only with this copy; this runs before anything in the try body can
					// fail, so a failed copy leaves it empty.
					new RepositorioVendaIT(this).deleteTudo();

					List<VendaI> itens = createListaVendaI();
					
					// Looked up by the order's client code, replacing the client from the intent;
					// null when that client is not registered, which keeps the sale screen from
					// opening.
					cliente = new RepositorioCliente(this, pedConfCAtual.getCodRegistro()).buscarPorCodigo(pedConfCAtual.getCodCliente());

					// Stock is lowered only for items that passed the stock check in
					// createListaVendaI, by their merged quantity, and is then exported for the
					// current order.
					if (cliente != null && configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
						for (VendaI vendaI : itens) {
							RepositorioProduto repositorioProduto = new RepositorioProduto(this, configs.getCodRegistro());
							Produto produto = repositorioProduto.buscarPorCodProduto(vendaI.getCodProduto(), null);
							produto.setEstoque(produto.getEstoque() - vendaI.getQuantidadeCV());
							repositorioProduto.update(produto);
						}
						
						sincronizarEstoque();
					}
					
					// Items are stored before the client check below, so they are written in both
					// branches.
					RepositorioVendaIT repositorioVendaI = new RepositorioVendaIT(this);
					repositorioVendaI.insertListaI(itens);
					Intent i = new Intent("pedido_venda");
					i.putExtra("CLIENTE_SELECIONADO", cliente);
					// The sale screen receives the client and the header built by createVendaC.
					i.putExtra("Pedido", vendaC);

					if (cliente != null) {
						lap.salvarLog("atividade_pedidos_realizados",
									  "copiar_pedido_dados_venda",
									  String.format("codcliente:%s-total:%.02f-data:%s", vendaC.getCodCliente(), vendaC.getTotalPedido(), vendaC.getDataEmissao()));
						
						startActivity(i);
						// With stock sync on, the activity stays open; the export started above
						// reports to terminouExecucao here, which shows the skipped items.
						if (configs.getTrabEstoqueSincronizado() == null || !configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
							finish();
						}
					} else {
						lap.salvarLog("atividade_pedidos_realizados", "copiar_pedido_dados_venda", "cliente_nao_cadastrado");
						Toast.makeText(this, "Cliente da venda não existe no sistema", Toast.LENGTH_SHORT).show();
					}

				} catch (NullPointerException e) {
					// A product found by neither lookup leaves produto null, and its first use in
					// createListaVendaI or in the stock loop throws the NullPointerException
					// handled here.
					e.printStackTrace();
					lap.salvarLog("atividade_pedidos_realizados", "copiar_pedido_dados_venda", String.format("exception: %s", e.getMessage()));
					Toast.makeText(this, "Não foi possível copiar o pedido, porque existe(m) produto(s) não existe(m) no sistema.",
							Toast.LENGTH_LONG).show();
				}
				
			} else {
				Toast.makeText(AtividadePedidosRealizados.this, "Escolha um pedido", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void buscaPedidosRealizados(View v) {
		lap.salvarLog("atividade_pedidos_realizados", "buscar_pedidos_realizados");
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(campoDataInicial.getWindowToken(), 0);
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(campoDataFinal.getWindowToken(), 0);
		// Hides the keyboard from both date fields before the search runs.
		buscaPedidosRealizados();
	}

	private void buscaPedidosRealizados() {
		// A new search always restarts at the first page, so every offset below is zero.
		pagina = 0;
		dataInicial = campoDataInicial.getText().toString();
		dataFinal = campoDataFinal.getText().toString();

		// Sem período informado, lista todos os pedidos (do cliente, se houver)
		if (dataInicial.equals("") && dataFinal.equals("")) {
			if (cliente != null) {
				pedidos = repositorioPedConfC.listarPorCliente(cliente.getCodCliSistema(), getNumeroItensPorPagina() * pagina, getNumeroItensPorPagina());
			} else {
				pedidos = repositorioPedConfC.listarTodos(getNumeroItensPorPagina() * pagina, getNumeroItensPorPagina());
			}
		} else if (validaCampos()) {
			// A single empty field is not an empty period: both fields are validated, and if
			// either is invalid no query runs and pedidos keeps the list from the previous search
			// (null before any), which is shown again below.
			if (cliente != null) {
				// Dates are converted from the field format with Data.stringDataToMySqlStringData
				// before querying.
				pedidos = repositorioPedConfC.listarPorCliente(cliente.getCodCliSistema(), Data.stringDataToMySqlStringData(dataInicial),
															   Data.stringDataToMySqlStringData(dataFinal), 
															   getNumeroItensPorPagina() * pagina, getNumeroItensPorPagina());
			} else {
				pedidos = repositorioPedConfC.listarPedConfCs(Data.stringDataToMySqlStringData(dataInicial),
															  Data.stringDataToMySqlStringData(dataFinal), 
															  getNumeroItensPorPagina() * pagina, getNumeroItensPorPagina());
			}
		}

		if (pedidos != null) {
			atualizaTotal(pedidos);
			
			// Seguinte is shown when the page came back full, since more orders may follow; a
			// short page does not hide it here.
			if (pedidos.size() >= getNumeroItensPorPagina()) {
				botaoSeguinte.setVisibility(View.VISIBLE);
			}

			ListaPedidosRealizadoAdapter adapter = new ListaPedidosRealizadoAdapter(this, pedidos, codRegistro);
			listaPedido.setAdapter(adapter);

			if (pedidos.size() > 0) {
				// The item-click handler receives the product list view and the first order's
				// codVenda, or "-1" when the page is empty.
				listaPedido.setOnItemClickListener(new TratadorListaRealizadosAdapter(this, listaProduto,
																					  pedidos.get(0).getCodVenda(),
																					  codRegistro));
			} else {
				listaPedido.setOnItemClickListener(new TratadorListaRealizadosAdapter(this, listaProduto, "-1", codRegistro));
			}
			
			// The first page is on screen, so the next page to load is index 1.
			pagina = 1;
		}
	}

	public void paginaAnterior(View v) {
		lap.salvarLog("atividade_pedidos_realizados", "botao_anterior");

		// Going back always leaves a later page, so Seguinte is shown again.
		botaoSeguinte.setVisibility(View.VISIBLE);

		// Example: on the third page (index 2) pagina is 3; subtracting 2 gives 1, carregarItens
		// loads index 1 and leaves pagina at 2. From the second page pagina goes 2 → 0 → 1, and
		// Anterior is hidden. With pagina 1 or 0 nothing is loaded.
		if (pagina > 1) {
			pagina -= 2;

			carregarItens();

			if (pagina == 1) {
				botaoAnterior.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void paginaSeguinte(View v) {
		lap.salvarLog("atividade_pedidos_realizados", "botao_seguinte");

		// Moving forward always leaves an earlier page, so Anterior is shown.
		botaoAnterior.setVisibility(View.VISIBLE);

		carregarItens();

		// A page shorter than the page size is taken as the last one.
		if (pedidos.size() < getNumeroItensPorPagina()) {
			botaoSeguinte.setVisibility(View.INVISIBLE);
		} else {
			botaoSeguinte.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the page at index pagina using the dates cached by the last search, not the fields'
	 * current text, although validaCampos still checks the fields, and then moves pagina one page
	 * ahead.
	 */
	private void carregarItens() {
		// Sem período informado, lista todos os pedidos (do cliente, se houver)
		if (dataInicial.equals("") && dataFinal.equals("")) {

			if (cliente != null) {
				pedidos = repositorioPedConfC.listarPorCliente(cliente.getCodCliSistema(), getNumeroItensPorPagina() * pagina, getNumeroItensPorPagina());
			} else {
				pedidos = repositorioPedConfC.listarTodos(getNumeroItensPorPagina() * pagina, getNumeroItensPorPagina());
			}
		} else if (validaCampos()) {
			if (cliente != null) {
				pedidos = repositorioPedConfC.listarPorCliente(cliente.getCodCliSistema(), Data.stringDataToMySqlStringData(dataInicial),
															   Data.stringDataToMySqlStringData(dataFinal),
															   getNumeroItensPorPagina() * pagina, getNumeroItensPorPagina());
			} else {
				pedidos = repositorioPedConfC.listarPedConfCs(Data.stringDataToMySqlStringData(dataInicial),
															  Data.stringDataToMySqlStringData(dataFinal), 
															  getNumeroItensPorPagina() * pagina, getNumeroItensPorPagina());
			}
		}

		// Keeps pagina one ahead of the page now on screen.
		pagina++;
		atualizaTotal(pedidos);
		ListaPedidosRealizadoAdapter adapter = new ListaPedidosRealizadoAdapter(this, pedidos, codRegistro);
		listaPedido.setAdapter(adapter);

		if (pedidos.size() > 0) {
			listaPedido.setOnItemClickListener(new TratadorListaRealizadosAdapter(this, listaProduto, pedidos.get(0).getCodVenda(), codRegistro));
		} else {
			listaPedido.setOnItemClickListener(new TratadorListaRealizadosAdapter(this, listaProduto, "-1", codRegistro));
		}

	}

	/**
	 * Both dates are checked before the results are combined, so each invalid field gets its own
	 * error mark in one pass and a valid one has its old mark cleared.
	 */
	private boolean validaCampos() {
		String sDataInicial, sDataFinal;
		boolean validaDataInicial, validaDataFinal;

		sDataInicial = campoDataInicial.getText().toString();
		sDataFinal = campoDataFinal.getText().toString();

		validaDataInicial = Validador.validarData(sDataInicial);
		validaDataFinal = Validador.validarData(sDataFinal);

		if (!validaDataInicial) {
			campoDataInicial.setError("Data inválida");
		} else {
			campoDataInicial.setError(null);
		}

		if (!validaDataFinal) {
			campoDataFinal.setError("Data inválida");
		} else {
			campoDataFinal.setError(null);
		}

		return validaDataInicial && validaDataFinal;

	}

	// DatePicker
	private static final int DATA_INICIAL_DIALOG_ID = 1;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATA_FINAL_DIALOG_ID = 2;

	public int getPosicao() {
		return posicao;
	}

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public void mostraDatePickerInicial(View v) {
		lap.salvarLog("atividade_pedidos_realizados", "mostrar_datepicker_data_inicial");
		// onCreateDialog runs only on the first call for each id; later calls reuse the dialog it
		// built.
		showDialog(DATA_INICIAL_DIALOG_ID);
	}

	public void mostraDatePickerFinal(View v) {
		lap.salvarLog("atividade_pedidos_realizados", "mostrar_datepicker_data_final");
		showDialog(DATA_FINAL_DIALOG_ID);
	}

	// Ouvintes de eventos de data, invocados quando a data
	// é escolhida no DatePicker.
	private DatePickerDialog.OnDateSetListener mDateSetListenerInicial = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based, hence the +1 before building the text.
			String texto = Data.criarDataString(dayOfMonth, monthOfYear + 1, year);
			campoDataInicial.setText(texto);

			// The field's text is read back and validated, so the error mark reflects what the
			// field now holds.
			String data = campoDataInicial.getText().toString();

			if (!data.equals("")) {
				if (!Validador.validarData(data)) {
					campoDataInicial.setError("Data inválida");
				} else {
					campoDataInicial.setError(null);
				}
			}
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListenerFinal = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String texto = Data.criarDataString(dayOfMonth, monthOfYear + 1, year);
			campoDataFinal.setText(texto);

			String data = campoDataFinal.getText().toString();

			if (!data.equals("")) {
				if (!Validador.validarData(data)) {
					campoDataFinal.setError("Data inválida");
				} else {
					campoDataFinal.setError(null);
				}
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both pickers open on the current day; an id other than the two constants returns null.
		Calendar calendario = Calendar.getInstance();
		DatePickerDialog dateDialog = null;

		int ano, mes, dia;

		ano = calendario.get(Calendar.YEAR);
		mes = calendario.get(Calendar.MONTH);
		dia = calendario.get(Calendar.DAY_OF_MONTH);

		switch (id) {
		case DATA_INICIAL_DIALOG_ID:
			dateDialog = new DatePickerDialog(this, mDateSetListenerInicial, ano, mes, dia);
			break;
		case DATA_FINAL_DIALOG_ID:
			dateDialog = new DatePickerDialog(this, mDateSetListenerFinal, ano, mes, dia);
			break;
		}
		return dateDialog;
	}

	private void atualizaTotal(List<PedConfC> pedConfCs) {
		double valorTotal = 0;
		double quantidade = 0;

		for (PedConfC pedConfC : pedConfCs) {
			double valor = 0;
			List<PedConfI> pedConfIs = repositorioPedConfI.listarPorCodigoVendaC(pedConfC.getCodVenda());

			for (PedConfI pedConfI : pedConfIs) {
				valor += pedConfI.getQuantidade() * pedConfI.getPrecoUnit();
			}

			valorTotal += valor;
			quantidade++;
		}

		setDoubleToStringCampoTexto(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_campo_texto_total_pedido_final, valorTotal);
		EditText et = (EditText) findView(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_campo_texto_numero_pedidos);
		// The count is accumulated as a double, so it is converted to whole-number text for the
		// field.
		et.setText(Conversor.converteDoubleParaStringInteger(quantidade));
	}

	public void preencheDetalhesPedido() {

		// With no order chosen, both tabs keep whatever they showed before.
		if (pedConfCAtual != null) {
			EditText campoTextoNumeroNf, campoTextoSerieNf, campoTextoDataEmissaoNf, campoTextoTransportadora, campoTextoNumeroCarga, campoTextoObservacaoEntrega, campoTextoNumeroOrdemProducao, campoTextoPedidoAutorizado, campoTextoDataAutorizacao, campoTextoAutorizadoPor, campoTextoObservacaoAutorizacao;

			campoTextoNumeroNf = (EditText) findView(R.id.atividade_pedidos_realizados_aba_detalhes_pedidos_campo_texto_numero_nf);
			campoTextoSerieNf = (EditText) findView(R.id.atividade_pedidos_realizados_aba_detalhes_pedidos_campo_texto_serie_nf);
			campoTextoDataEmissaoNf = (EditText) findView(R.id.atividade_pedidos_realizados_aba_detalhes_pedidos_campo_texto_data_emissao_nf);
			campoTextoTransportadora = (EditText) findView(R.id.atividade_pedidos_realizados_aba_detalhes_pedidos_campo_texto_transportadora);
			campoTextoNumeroCarga = (EditText) findView(R.id.atividade_pedidos_realizados_aba_detalhes_pedidos_campo_texto_numero_carga);
			campoTextoObservacaoEntrega = (EditText) findView(R.id.atividade_pedidos_realizados_aba_detalhes_pedidos_campo_texto_observacao_entrega);
			campoTextoNumeroOrdemProducao = (EditText) findView(R.id.atividade_pedidos_realizados_aba_detalhes_pedidos_campo_texto_numero_ordem_producao);

			// These four fields are on the authorization tab but are filled here as well.
			campoTextoPedidoAutorizado = (EditText) findView(R.id.atividade_pedidos_realizados_aba_dados_autorizacao_campo_texto_pedido_autorizado);
			campoTextoDataAutorizacao = (EditText) findView(R.id.atividade_pedidos_realizados_aba_dados_autorizacao_campo_texto_data_autorizacao);
			campoTextoAutorizadoPor = (EditText) findView(R.id.atividade_pedidos_realizados_aba_dados_autorizacao_campo_texto_autorizado_por);
			campoTextoObservacaoAutorizacao = (EditText) findView(R.id.atividade_pedidos_realizados_aba_dados_autorizacao_campo_texto_observacao_autorizacao);

			campoTextoNumeroNf.setText(pedConfCAtual.getNumeroNF());
			campoTextoSerieNf.setText(pedConfCAtual.getSerie());
			campoTextoDataEmissaoNf.setText(Data.dateToString(pedConfCAtual.getDtEmissaoNF(), "/"));
			campoTextoTransportadora.setText(pedConfCAtual.getTransportadora());
			campoTextoNumeroCarga.setText(pedConfCAtual.getCarga());
			campoTextoObservacaoEntrega.setText(pedConfCAtual.getObsEntrega());
			campoTextoNumeroOrdemProducao.setText(pedConfCAtual.getOrdemProduc());

			// A null authorization date, author or note clears its field, while a null autorizado
			// leaves that field's current text untouched. Any autorizado value other than S or N
			// also leaves it unchanged.
			if (pedConfCAtual.getAutorizado() != null) {
				if (pedConfCAtual.getAutorizado().equalsIgnoreCase("S")) {
					campoTextoPedidoAutorizado.setText("Sim");
				} else if (pedConfCAtual.getAutorizado().equalsIgnoreCase("N")) {
					campoTextoPedidoAutorizado.setText("Não");
				}
			}
			
			if (pedConfCAtual.getDtAutoriza() != null) {
				campoTextoDataAutorizacao.setText(Data.dateToString(pedConfCAtual.getDtAutoriza(), "/"));
			} else {
				campoTextoDataAutorizacao.setText("");
			}

			if (pedConfCAtual.getAutorizadoPor() != null) {
				campoTextoAutorizadoPor.setText(pedConfCAtual.getAutorizadoPor());
			} else {
				campoTextoAutorizadoPor.setText("");
			}

			if (pedConfCAtual.getObsAutoriza() != null) {
				campoTextoObservacaoAutorizacao.setText(pedConfCAtual.getObsAutoriza());
			} else {
				campoTextoObservacaoAutorizacao.setText("");
			}
		}
	}

	public PedConfC getPedConfCAtual() {
		return pedConfCAtual;
	}

	public void setPedConfCAtual(PedConfC pedConfCAtual) {
		this.pedConfCAtual = pedConfCAtual;
	}

	public int getNumeroItensPorPagina() {
		return numeroItensPorPagina;
	}

	public void setNumeroItensPorPagina(int numeroItensPorPagina) {
		this.numeroItensPorPagina = numeroItensPorPagina;
	}

	public boolean verificarAtualizacaoDadosTablet() {
		// A refresh interval of zero turns the overdue check off.
		if (configs.getTempoAtualizacaoTablet() != 0) {
			// Compares the next scheduled refresh with now in milliseconds; once it is past, the
			// prompt is shown and false is returned whichever button is pressed, so the caller
			// does not go on.
			if (configs.getDataProximaAtualizacao().getTime() < new Date().getTime()) {
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("MaisVendas")
						.setMessage("O MaisVendas precisa atualizar os dados. Deseja atuallizar agora?")

						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent("importacao_dados"));
							}
						}).setNegativeButton("Não", null).show();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// The debit/credit setting picks which menu resource is inflated.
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
		case R.id.menu_vendas_exportadas:
			vendasExportadas();
			return true;
		case R.id.menu_relatorio_debcred:
			// The setting is checked here and again in relatorioDebCred, so the report opens only
			// when it is enabled, whichever menu shows the item.
			if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
				relatorioDebCred();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configuracoes() {
		// Menu actions start their screens by intent action name.
		startActivity(new Intent("configuracoes"));
	}

	@Override
	public void vendasExportadas() {
		startActivity(new Intent("vendas_exportadas"));
	}

	@Override
	public void relatorioDebCred() {
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			startActivity(new Intent("relatorio_debcred"));
		}
	}

	public void sincronizarEstoque() {
		// Does nothing unless stock sync is enabled; pedConfCAtual must be set, since its codVenda
		// is sent with the "sincronizar_estoque" operation.
		if (configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
			lap.salvarLog("atividade_pedidos_realizados", "exportar_estoque");
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Atualizando o estoque...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			if (Conexao.verificaConexao(this)) {
				new TarefaExportacaoDados(this).execute(new String[] { "sincronizar_estoque", pedConfCAtual.getCodVenda() });
			} else {
				DialogoAlerta.createDialogOk(this, null, getResources().getString(R.string.texto_conexao_internet_titulo), getResources()
																																  .getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
			}
		}
	}

	@Override
	public void comecouExecucao() {
		// The null checks cover callbacks that arrive when no dialog has been created.
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	public void mostrarMensagem(String msg) {
		if (progressDialog != null) {
			progressDialog.setMessage(msg);
		}
	}

	@Override
	public void terminouExecucao(String msg, boolean ok, String tipoImportacao, int codigoStatus) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// The result of the stock export is judged by the literal message "OK", case ignored; only
		// then, with sync on, is the skipped-items list shown.
		if (tipoImportacao.equalsIgnoreCase("sincronizar_estoque")) {
			if (!msg.equalsIgnoreCase("OK")) {
				Toast.makeText(this, "Erro ao sincronizar estoque", Toast.LENGTH_LONG).show();
			} else if (configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
				if (!itensSemEstoque.equalsIgnoreCase("")) {
					// Drops the trailing ", " left by createListaVendaI, so "A, B, " becomes "A,
					// B". It is not cleared here and stays until the next copy resets it.
					itensSemEstoque = itensSemEstoque.substring(0, itensSemEstoque.length() - 2);
					Toast.makeText(this,
								   String.format("Este(s) item(s) não será(ão) adicionado(s), por que não há estoque suficiente:%s", itensSemEstoque),
								   Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// For other operations, status 403 brings up a notice that the app version is
			// outdated, and 400 brings up a stock-update failure notice when sync is on; other
			// codes show nothing.
			if (codigoStatus == 403) {
				TelaNotificacao.criarTelaNotificacao(this,
						"Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.");
			} else if (codigoStatus == 400) {
				if (configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
					TelaNotificacao.criarTelaNotificacao(this, "Não foi possível atualizar o estoque.");
				}
			}
		}
	}
}
