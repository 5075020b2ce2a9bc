/*
 * An Android screen base for searching products, letting the user narrow a product query with four
 * spinners and a text field, page through the results 50 at a time and hand the chosen product
 * back to the calling screen. onCreate loads the Configs record, reads the launching Intent,
 * builds the repositories from the registry code and wires the widgets, then restores or resets
 * the search criteria before the first query. Every query goes through buscaProdutos, which copies
 * the widget state into dadosBusca, calls the repository method for the chosen search type and
 * passes the page to the subclass. The subclass supplies the result list widget through the
 * abstract hooks, and the shared pagina counter drives the previous and next buttons.
 * buscaProdutos does nothing while pesquisaAtiva is false.
 */
package com.prirazo.gui.produto;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Fabricante;
import com.prirazo.classes.Familia;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioFabricante;
import com.prirazo.dao.repositorios.RepositorioFamilia;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.util.GridImageAdapter;
import com.prirazo.gui.util.VetorObjectAdapter;
import com.prirazo.util.ItemSelecionadoClickListener;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses pass their layout id to the constructor and implement the abstract list hooks; this
 * class calls them but never touches the list widget directly.
 */
public abstract class AtividadePesquisaProdutoBase extends Atividade implements
		IAtividadePesquisaProduto, IMenu 
{

	/**
	 * Icons for the grid menu; held in a field so onDestroy can recycle it.
	 */
	private TypedArray imagensMenu;

	protected RepositorioProduto repositorioProduto;
	protected RepositorioFamilia repositorioFamilia;
	protected RepositorioFabricante repositorioFabricante;

	private Button botaoAnterior;
	private Button botaoSeguinte;

	protected Spinner spinnerFiltrarPor;
	protected Spinner spinnerFiltrarPorValores;
	protected Spinner spinnerBuscarPor;
	protected Spinner spinnerBuscarPorTipo;
	protected EditText campoTextoInforme;
	protected GridView gridMenu;

	/**
	 * Read only here: when non-null, onCreate restores the previous criteria from dadosBusca and
	 * page changes reuse them instead of reading the widgets.
	 */
	protected String codUltimoProdutoPesquisado;
	/**
	 * Filled from the POSICAO_PRODUTO extra, -1 when absent, and overwritten with the list
	 * position when a product is returned.
	 */
	protected int posicaoUltimoProdutoPesquisado;
	protected Produto produto;
	protected Cliente cliente = null;
	protected DadosBuscaProduto dadosBusca;
	protected String tipoFiltro;
	/**
	 * Zero-based index of the next page to fetch; buscaProdutos uses it as the offset multiplier
	 * and then increments it, so after a fetch it equals the one-based number of the page on
	 * screen.
	 */
	private int pagina = 0;
	/**
	 * Page size and query limit; the offset is this value times pagina, so page index 2 starts at
	 * row 100.
	 */
	private int numeroItensPorPagina = 50;
	/**
	 * The page last returned by the repository; paginaSeguinte checks its size to decide whether
	 * another page can exist.
	 */
	private List<Produto> produtos = new ArrayList<Produto>();

	protected String codRegistro;
	/**
	 * List scroll state sent back to the caller in retornaProduto.
	 */
	protected Parcelable estado;
	/**
	 * List scroll state kept across the trip to the last-sales screen and restored when it
	 * returns.
	 */
	protected Parcelable estadoDois;

	protected BaseAdapter listaAdapter;
	protected ItemSelecionadoClickListener listaSelecionadoListener;
	protected int layout;
	private Configs configs;
	/**
	 * Search text carried between launches when the cachePesquisa config is "S": read from the
	 * cache_pesquisa extra and written back on return.
	 */
	private String cachePesquisa;
	/**
	 * Gate for buscaProdutos; set by onResume and by the cache branch of onCreate.
	 */
	protected boolean pesquisaAtiva;

	/**
	 * One flag per spinner, in the order filter, filter value, search by, search mode; each is
	 * cleared by its spinner's first selection event so that the event Android fires while laying
	 * out the widget does not run a search.
	 */
	protected boolean[] iniciacaoPadraoSpinner;

	private LogAcoesPrograma lap;

	/**
	 * The layout id is only stored here and applied by setContentView in onCreate.
	 */
	public AtividadePesquisaProdutoBase(int leiaute) {
		super();
		layout = leiaute;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		lap = new LogAcoesPrograma(this);
		
		setContentView(layout);

		// All four flags start true so the first callback from each spinner is swallowed by the
		// listeners set in addListenersSpinners.
		iniciacaoPadraoSpinner = new boolean[4];
		boolean buscaPorUltimoProdutoSelecionado = false;

		for (int indice = 0; indice < iniciacaoPadraoSpinner.length; indice++) {
			iniciacaoPadraoSpinner[indice] = true;
		}

		listaSelecionadoListener = new ItemSelecionadoClickListener();

		gridMenu = (GridView) findViewById(R.id.atividade_pesquisa_produto_menu);

		imagensMenu = getResources().obtainTypedArray(
				R.array.pesquisa_produto_grid_imagens_menus);

		gridMenu.setAdapter(new GridImageAdapter(this, getResources()
				.getStringArray(R.array.pesquisa_produto_grid_nomes_menus),
				imagensMenu));

		botaoAnterior = (Button) findViewById(R.id.atividade_pesquisa_produto_botao_anterior);
		botaoSeguinte = (Button) findViewById(R.id.atividade_pesquisa_produto_botao_proximo);

		// Configs must be loaded before getDadosIntent, which reads the cache setting from it.
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(this);
		configs = repositorioConfigs.buscaConfigs();

		getDadosIntent();

		codRegistro = configs.getCodRegistro();

		// All three repositories are scoped to the same registry code taken from Configs.
		repositorioProduto = new RepositorioProduto(this, codRegistro);
		repositorioFamilia = new RepositorioFamilia(this, codRegistro);
		repositorioFabricante = new RepositorioFabricante(this, codRegistro);

		campoTextoInforme = (EditText) findViewById(R.id.atividade_pesquisa_produto_campo_texto_informe);

		campoTextoInforme
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean consumida = false;

						// Only a hardware Enter key event hides the keyboard and consumes the
						// action; IME actions that arrive with a null event are left to the
						// default handling.
						if (event != null) {
							if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										campoTextoInforme
												.getApplicationWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);

								consumida = true;
							}
						}
						return consumida;
					}
				});

		// The typed text is logged once the field loses focus, not on each keystroke.
		campoTextoInforme.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					lap.salvarLog("atividade_pesquisa_produto", "campoTextoInforme", campoTextoInforme.getText().toString());
				}
			}
		});
		
		spinnerFiltrarPor = (Spinner) findViewById(R.id.atividade_pesquisa_produto_combo_box_filtrar_por);

		ArrayAdapter<CharSequence> vetorFiltrarProduto = ArrayAdapter
				.createFromResource(this,
						R.array.vetor_atividade_pesquisa_produto_filtrar_por,
						R.layout.spinner_item);
		vetorFiltrarProduto
				.setDropDownViewResource(R.layout.spinner_dropdown_item);

		spinnerFiltrarPor.setAdapter(vetorFiltrarProduto);
		// These logging listeners only record the chosen index; a spinner keeps a single listener,
		// so addListenersSpinners replaces them with ones that run searches.
		spinnerFiltrarPor.setSelection(2);
		spinnerFiltrarPor
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) 
					{
						lap.salvarLog("atividade_pesquisa_produto", "spinnerFiltrarPor", String.format("indice_lista: %d", position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) 
					{}
				});

		spinnerFiltrarPorValores = (Spinner) findViewById(R.id.atividade_pesquisa_produto_combo_box_filtrar_por_valores);
		spinnerFiltrarPorValores.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				lap.salvarLog("atividade_pesquisa_produto", "spinnerFiltrarPorValores", String.format("indice_lista: %d", position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{}
		});

		spinnerBuscarPor = (Spinner) findViewById(R.id.atividade_pesquisa_produto_combo_box_buscar_por);

		ArrayAdapter<CharSequence> spinnerTiposBusca = ArrayAdapter
				.createFromResource(this,
						R.array.vetor_atividade_pesquisa_produto_buscar_por,
						R.layout.spinner_item);
		spinnerTiposBusca
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinnerBuscarPor.setAdapter(spinnerTiposBusca);
		spinnerBuscarPor.setSelection(1);
		spinnerBuscarPor
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) 
					{
						lap.salvarLog("atividade_pesquisa_produto", "spinnerBuscarPor", String.format("indice_lista: %d", position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) 
					{}
				});

		spinnerBuscarPorTipo = (Spinner) findViewById(R.id.atividade_pesquisa_produto_combo_box_buscar_por_tipo);

		ArrayAdapter<CharSequence> spinnerTiposBuscaTipo = ArrayAdapter
				.createFromResource(this,
						R.array.vetor_busca_aproximacao_igual_conteudo,
						R.layout.spinner_item);
		spinnerTiposBuscaTipo
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinnerBuscarPorTipo.setAdapter(spinnerTiposBuscaTipo);
		spinnerBuscarPorTipo
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) 
					{
						lap.salvarLog("atividade_pesquisa_produto", "spinnerBuscarPorTipo", String.format("indice_lista: %d", position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) 
					{}
				});

		// Maps the configured letter to a position in the search-mode spinner: "A" to 0, "C" to 1,
		// "I" to 2; a null or other value keeps the adapter's first item.
		if (configs.getTipoBusca() != null) 
		{	
			if(configs.getTipoBusca().equalsIgnoreCase("A"))
			{
				spinnerBuscarPorTipo.setSelection(0);
			}
			else if(configs.getTipoBusca().equalsIgnoreCase("C"))
			{
				spinnerBuscarPorTipo.setSelection(1);
			}
			else if(configs.getTipoBusca().equalsIgnoreCase("I"))
			{
				spinnerBuscarPorTipo.setSelection(2);
			}
		}

		// The list component must exist before any search, since buscaProdutos ends by calling
		// setListaAdapter and limpaDadosCamposProduto.
		iniciaComponenteLista();

		// Without a previous product the criteria start empty and are read from the widgets on the
		// first search; otherwise the spinners and text are set from dadosBusca, which
		// getDadosIntent filled from the Intent.
		if (codUltimoProdutoPesquisado == null) 
		{
			dadosBusca = new DadosBuscaProduto();
			preencheFiltros();
		} 
		else 
		{
			buscaPorUltimoProdutoSelecionado = true;

			setDadosBusca();
			preencheFiltros();
		}

		addListeners();

		// A cached search text overrides the restored criteria: the text is put back, the criteria
		// reset so they are read from the widgets, and the search runs as a fresh one.
		if (configs.getCachePesquisa().equalsIgnoreCase("S")) 
		{
			if (cachePesquisa != null) 
			{
				campoTextoInforme.setText(cachePesquisa);

				dadosBusca = new DadosBuscaProduto();
				preencheFiltros();

				buscaPorUltimoProdutoSelecionado = false;
				pesquisaAtiva = true;
			}
		}

		// Runs only if pesquisaAtiva was set above; otherwise the first results appear after a
		// later search action.
		buscaProdutos(buscaPorUltimoProdutoSelecionado);
	}

	/**
	 * Reads the extras a caller passes when relaunching this screen, using the same keys
	 * retornaProduto writes; configs must already be loaded.
	 */
	protected void getDadosIntent() {
		Intent intent = getIntent();

		dadosBusca = (DadosBuscaProduto) intent
				.getSerializableExtra("DADOS_BUSCA");
		estado = intent
				.getParcelableExtra("ESTADO_BUSCA");
		posicaoUltimoProdutoPesquisado = intent.getIntExtra(
				"POSICAO_PRODUTO", -1);
		cliente = (Cliente) intent
				.getSerializableExtra("CLIENTE_SELECIONADO");

		if (configs.getCachePesquisa().equalsIgnoreCase("S")) 
		{
			cachePesquisa = intent.getStringExtra("cache_pesquisa");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// This request code matches the one used by ultimasVendas; the returned list must hold at
		// least one element, the saved list state.
		if (625987451 == requestCode) 
		{
			if (resultCode == RESULT_OK) 
			{
				ArrayList<Parcelable> listaParcelable = data.getParcelableArrayListExtra("ESTADO_BUSCA");
				estadoDois = listaParcelable.get(0);

				setListaItensRestoreInstanceState(estadoDois);
			}
		}
	}

	/**
	 * Spinner listeners that rerun the search from page zero when the user changes a selection;
	 * changing the filter first rebuilds the filter values spinner.
	 */
	protected void addListenersSpinners() {
		spinnerFiltrarPor
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The first event for each spinner only clears its flag, so setting
						// default selections in onCreate starts no search.
						if (iniciacaoPadraoSpinner[0]) {
							iniciacaoPadraoSpinner[0] = false;

						} else {
							preencheFiltros();

							pagina = 0;
							buscaProdutos(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		spinnerFiltrarPorValores
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (iniciacaoPadraoSpinner[1]) {
							iniciacaoPadraoSpinner[1] = false;
						} else {
							pagina = 0;
							buscaProdutos(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		spinnerBuscarPor
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (iniciacaoPadraoSpinner[2]) {
							iniciacaoPadraoSpinner[2] = false;
						} else {
							pagina = 0;
							buscaProdutos(false);
						}

						// Runs on every selection of this spinner, including the swallowed first
						// one, so the scroll position saved before visiting the last-sales screen
						// is reapplied after its list is rebuilt.
						if (estadoDois != null) {
							setListaItensRestoreInstanceState(estadoDois);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		spinnerBuscarPorTipo
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (iniciacaoPadraoSpinner[3]) {
							iniciacaoPadraoSpinner[3] = false;
						} else {
							pagina = 0;
							buscaProdutos(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Enables searching each time the screen comes to the foreground.
		pesquisaAtiva = true;
	}

	@Override
	public void preencheFiltros() {
		String filtro = spinnerFiltrarPor.getSelectedItem().toString();

		// The values spinner is rebuilt only when the filter text differs from tipoFiltro, so
		// repeat calls with the same filter keep the current value selection.
		if (!filtro.equals(tipoFiltro)) {
			tipoFiltro = filtro;

			if (filtro.equalsIgnoreCase(getResources().getString(
					R.string.texto_familia))) 
			{
				List<Familia> familias = repositorioFamilia.listar();
				
				if(familias.size() > 0)
				{
					VetorObjectAdapter<Familia> vetorSpinnerFamilias = new VetorObjectAdapter<Familia>(
						this, R.layout.spinner_item, familias);

					vetorSpinnerFamilias.setDropDownViewResource(R.layout.spinner_dropdown_item);

					spinnerFiltrarPorValores.setAdapter(vetorSpinnerFamilias);
					spinnerFiltrarPorValores.setVisibility(View.VISIBLE);
				}
				else
				{
					// With no families the spinner is hidden but keeps whatever adapter it had.
					spinnerFiltrarPorValores.setVisibility(View.INVISIBLE);
				}
			} 
			else if (filtro.equalsIgnoreCase(getResources().getString(
					R.string.texto_fabricante))) 
			{
				List<Fabricante> fabricantes = repositorioFabricante.listar();

				if(fabricantes.size() > 0)
				{
					VetorObjectAdapter<Fabricante> vetorSpinnerFabricantes = new VetorObjectAdapter<Fabricante>(
						this, R.layout.spinner_item, fabricantes);

					vetorSpinnerFabricantes.setDropDownViewResource(R.layout.spinner_dropdown_item);

					spinnerFiltrarPorValores.setAdapter(vetorSpinnerFabricantes);
					spinnerFiltrarPorValores.setVisibility(View.VISIBLE);
				}
				else
				{
					spinnerFiltrarPorValores.setVisibility(View.INVISIBLE);
				}
			} 
			else if (filtro.equalsIgnoreCase(getResources().getString(
					R.string.texto_nenhum))) 
			{
				// The "none" filter gets an empty adapter, so getSelectedItem returns null and the
				// search runs with a null filter value.
				ArrayAdapter<CharSequence> vetorSpinner = new ArrayAdapter(this,R.layout.spinner_item, new ArrayList<CharSequence>());

				spinnerFiltrarPorValores.setAdapter(vetorSpinner);
				vetorSpinner.setDropDownViewResource(R.layout.spinner_dropdown_item);

				spinnerFiltrarPorValores.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Opens the price table for the selected product, passing its barcode, or shows a toast when
	 * nothing is selected.
	 */
	public void tabelaPreco(View v) 
	{
		// Fetched before the check; used only when temProdutoSelecionado is true.
		Produto produto = getProdutoSelecionado();

		if (temProdutoSelecionado()) 
		{
			Intent tabela_precos = new Intent("tabela_precos");
			tabela_precos.putExtra("COD_BARRA", produto.getCodBarra());

			lap.salvarLog("atividade_pesquisa_produto", "tabela_preco", String.format("codbarra:%s", produto.getCodBarra()));
			startActivity(tabela_precos);
		}
		else
		{
			lap.salvarLog("atividade_pesquisa_produto", "tabela_preco", "escolha_produto");
			Toast.makeText(this, "Selecione um Produto", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void voltar(View v) {
		finish();
	}

	@Override
	public void ultimasVendas(View v) 
	{
		// Relies on getProdutoSelecionado returning null when nothing is chosen.
		produto = getProdutoSelecionado();

		if (produto != null) 
		{
			Intent ultimasVendas = new Intent("ultimas_vendas");
			ultimasVendas.putExtra("PRODUTO_SELECIONADO", produto);
			ultimasVendas.putExtra("CLIENTE_SELECIONADO",cliente);

			// The list state is saved and sent along so the last-sales screen can return it in
			// onActivityResult and the scroll position can be restored.
			estadoDois = getListaItensSavedInstanceState();

			ArrayList<Parcelable> listaParcelable = new ArrayList<Parcelable>();
			listaParcelable.add(estadoDois);

			lap.salvarLog("atividade_pesquisa_produto", "ultimas_vendas", String.format("codbarra:%s", produto.getCodBarra()));
			ultimasVendas.putParcelableArrayListExtra("ESTADO_BUSCA", listaParcelable);

			startActivityForResult(ultimasVendas, 625987451);
		} 
		else 
		{
			lap.salvarLog("atividade_pesquisa_produto", "ultimas_vendas", "escolha_produto");
			Toast.makeText(this, "Escolha um Produto.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void selecionarProduto(View v) 
	{
		produto = getProdutoSelecionado();

		if (produto != null) 
		{
			boolean temEstoque = true;

			// Only when stock is synchronised ("S") is a zero-stock product refused; with any
			// other or null setting the product is returned whatever its stock.
			if (configs.getTrabEstoqueSincronizado() != null) 
			{
				if (configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S"))
				{	
					if(produto.getEstoque() == 0)
					{
						Toast.makeText(this, "Este produto não tem estoque disponível.", Toast.LENGTH_LONG).show();
						temEstoque = false;
					}
				}
			}

			if (temEstoque) 
			{
				lap.salvarLog("atividade_pesquisa_produto", "selecionar_produto", String.format("codbarra:%s", produto.getCodBarra()));
				retornaProduto(produto);
			}
		} else {
			lap.salvarLog("atividade_pesquisa_produto", "selecionar_produto", "escolha_produto");
			Toast.makeText(this, "Escolha um Produto.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void getDadosBusca() 
	{
		// Copies the current widget values into the existing dadosBusca, so it must be non-null
		// when this is called.
		String tipoBusca = spinnerBuscarPor.getSelectedItem().toString();
		String texto = campoTextoInforme.getText().toString().trim();
		String filtro = spinnerFiltrarPor.getSelectedItem().toString();
		String formaBusca = spinnerBuscarPorTipo.getSelectedItem().toString();
		Object valorFiltro = spinnerFiltrarPorValores.getSelectedItem();

		dadosBusca.setDadosBuscaProduto(filtro, valorFiltro, tipoBusca,formaBusca, texto);
	}

	@Override
	public void setDadosBusca() 
	{
		// Looks up each saved value by equality in the spinner adapters; ArrayAdapter.getPosition
		// gives -1 for a value not found.
		int posicaoSpinnerBuscaPor = ((ArrayAdapter<CharSequence>) spinnerBuscarPor
				.getAdapter())
				.getPosition(dadosBusca.getTipoBusca());
		int posicaoSpinnerBuscaTipo = ((ArrayAdapter<CharSequence>) spinnerBuscarPorTipo
				.getAdapter())
				.getPosition(dadosBusca.getFormaBusca());
		int posicaoSpinnerFiltrarPor = ((ArrayAdapter<CharSequence>) spinnerFiltrarPor
				.getAdapter()).getPosition(dadosBusca.getFiltro());

		// The filter is selected and preencheFiltros run before the value lookup, because the
		// lookup must search the rebuilt values adapter for that filter.
		spinnerFiltrarPor.setSelection(posicaoSpinnerFiltrarPor);

		preencheFiltros();

		int posicaoSpinnerFiltrarPorValor = -1;

		if (dadosBusca.getFiltro().equalsIgnoreCase(
				getResources().getString(R.string.texto_fabricante))) 
		{
			if (dadosBusca.getValorFiltro() instanceof Fabricante) 
			{
				posicaoSpinnerFiltrarPorValor = ((ArrayAdapter<Fabricante>) spinnerFiltrarPorValores
						.getAdapter()).getPosition((Fabricante) dadosBusca
						.getValorFiltro());
			}
		} 
		else if (dadosBusca.getFiltro().equalsIgnoreCase(
				getResources().getString(R.string.texto_familia))) 
		{
			if (dadosBusca.getValorFiltro() instanceof Familia) 
			{
				posicaoSpinnerFiltrarPorValor = ((ArrayAdapter<Familia>) spinnerFiltrarPorValores
						.getAdapter()).getPosition((Familia) dadosBusca
						.getValorFiltro());
			}
		}
		spinnerBuscarPor.setSelection(posicaoSpinnerBuscaPor);
		spinnerBuscarPorTipo.setSelection(posicaoSpinnerBuscaTipo);

		// A saved value that is missing or of the wrong type leaves the values spinner on its
		// current item.
		if (posicaoSpinnerFiltrarPorValor != -1) {
			spinnerFiltrarPorValores.setSelection(posicaoSpinnerFiltrarPorValor);
		}
		campoTextoInforme.setText(dadosBusca.getTexto());
	}

	@Override
	public void retornaProduto(Produto produto) 
	{
		// Builds the result for the caller: product, criteria, list state, list position and, when
		// enabled, the search text, then closes the screen.
		estado = getListaItensSavedInstanceState();

		Intent intent = new Intent();
		intent.putExtra("PRODUTO_SELECIONADO",
				produto);
		intent.putExtra("DADOS_BUSCA", dadosBusca);

		cachePesquisa = campoTextoInforme.getText().toString();

		if (configs.getCachePesquisa().equalsIgnoreCase("S")) {
			intent.putExtra("cache_pesquisa", cachePesquisa);
		}

		ArrayList<Parcelable> listaParcelable = new ArrayList<Parcelable>();
		listaParcelable.add(estado);

		intent.putParcelableArrayListExtra("ESTADO_BUSCA",listaParcelable);

		// Stored so a caller relaunching the screen can pass it back as POSICAO_PRODUTO.
		posicaoUltimoProdutoPesquisado = getPosicaoItemSelecionado();

		intent.putExtra("POSICAO_PRODUTO",posicaoUltimoProdutoPesquisado);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void pesquisarProduto(View v) 
	{
		lap.salvarLog("atividade_pesquisa_produto", "pesquisar_produto");
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				campoTextoInforme.getWindowToken(), 0);

		pagina = 0;

		buscaProdutos(false);
	}

	public void paginaAnterior(View v) 
	{
		lap.salvarLog("atividade_pesquisa_produto", "botao_anterior");
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				campoTextoInforme.getWindowToken(), 0);

		botaoSeguinte.setVisibility(View.VISIBLE);

		// pagina already points past the page on screen, so it is stepped back twice before the
		// fetch; with pagina 3 (third page shown) it becomes 1, the fetch reads offset 50 and
		// leaves pagina at 2. Nothing happens on the first page.
		if (pagina >= 2) {
			pagina--;
			pagina--;

			if (codUltimoProdutoPesquisado == null)
				buscaProdutos(false);
			else
				buscaProdutos(true);

			// Going from the second page back to the first leaves pagina at 1, which hides the
			// previous button.
			if (pagina == 1) {
				botaoAnterior.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void paginaSeguinte(View v) {
		lap.salvarLog("atividade_pesquisa_produto", "botao_proximo");
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				campoTextoInforme.getWindowToken(), 0);

		botaoAnterior.setVisibility(View.VISIBLE);

		// Fetches the page at the current pagina, which is the one after the page on screen.
		if (codUltimoProdutoPesquisado == null)
			buscaProdutos(false);
		else
			buscaProdutos(true);

		// A short page means no further rows: with 120 matches the third page holds 20, fewer than
		// 50, so the next button is hidden.
		if (produtos.size() < getNumeroItensPorPagina()) {
			botaoSeguinte.setVisibility(View.INVISIBLE);
		} else {
			botaoSeguinte.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void buscaProdutos(boolean buscaPorUltimoProdutoSelecionado) 
	{	
		// Returns without clearing the list or advancing pagina.
		if (!pesquisaAtiva) 
		{
			return;
		}

		limpaDadosCamposProduto();

		// Restoring a previous search uses the stored criteria as they are; any other search reads
		// them from the widgets first.
		if (!buscaPorUltimoProdutoSelecionado || dadosBusca == null) {
			getDadosBusca();
		}

		String tipoBusca = dadosBusca.getTipoBusca();
		String texto = dadosBusca.getTexto();
		String filtro = dadosBusca.getFiltro();
		String formaBusca = dadosBusca.getFormaBusca();
		Object valorFiltro = dadosBusca.getValorFiltro();

		if (tipoBusca.equalsIgnoreCase(getResources().getString(
				R.string.texto_codigo))) 
		{
			// The code text is normalised by StringUtils.preencheZerosEsquerda with a width of 7
			// before the lookup.
			String codProduto = StringUtils.preencheZerosEsquerda(texto, 7);

			produtos = repositorioProduto.listarPorCodProduto(codProduto,
					filtro, valorFiltro, formaBusca,
					getNumeroItensPorPagina() * pagina,
					getNumeroItensPorPagina(), "S");
		} 
		else if (tipoBusca.equalsIgnoreCase(getResources().getString(
				R.string.texto_nome))) 
		{
			produtos = repositorioProduto.listarPorNome(texto, filtro,
					valorFiltro, formaBusca, getNumeroItensPorPagina()
							* pagina, getNumeroItensPorPagina(), "S");
		} 
		else if (tipoBusca.equalsIgnoreCase(getResources().getString(
				R.string.texto_cod_barra))) 
		{
			produtos = repositorioProduto.listarPorCodBarra(texto, filtro,
					valorFiltro, formaBusca, getNumeroItensPorPagina()
							* pagina, getNumeroItensPorPagina(), "S");
		} 
		else if (tipoBusca.equalsIgnoreCase(getResources().getString(
				R.string.texto_cod_fabricante))) 
		{
			produtos = repositorioProduto.listarPorCodFabricante(texto,
					filtro, valorFiltro, formaBusca,
					getNumeroItensPorPagina() * pagina,
					getNumeroItensPorPagina(), "S");
		}
		// Advanced after every fetch, including one whose search type matched none of the four
		// options and so kept the previous list.
		pagina++;

		// Button setup for the first page applies only when images are off, or on with icon
		// display; the next button is shown only for a full page.
		if (pagina == 1) 
		{
			if (configs.getImagem().equalsIgnoreCase("N")
					|| (configs.getImagem().equalsIgnoreCase("S") && configs
							.getIconeImagemExibicao().equalsIgnoreCase("S"))) 
			{
				if (produtos.size() >= getNumeroItensPorPagina()) 
				{
					botaoSeguinte.setVisibility(View.VISIBLE);
				}
				botaoAnterior.setVisibility(View.INVISIBLE);
			}
		}
		setListaAdapter(produtos, buscaPorUltimoProdutoSelecionado);
	}

	/**
	 * Page size used both as query limit and in the offset calculation.
	 */
	public int getNumeroItensPorPagina() {
		return numeroItensPorPagina;
	}

	public void setNumeroItensPorPagina(int numeroItensPorPagina) {
		this.numeroItensPorPagina = numeroItensPorPagina;
	}

	/**
	 * Creates the result list widget; called in onCreate before any search.
	 */
	public abstract void iniciaComponenteLista();

	/**
	 * Called once in onCreate after the criteria are restored.
	 */
	public abstract void addListeners();

	/**
	 * Must return null when nothing is selected; ultimasVendas and selecionarProduto rely on that.
	 */
	protected abstract Produto getProdutoSelecionado();

	protected abstract int getPosicaoItemSelecionado();

	protected abstract void setListaItensRestoreInstanceState(
			Parcelable estadoLista);

	/**
	 * The Parcelable is sent inside an ArrayList extra and later handed back to
	 * setListaItensRestoreInstanceState.
	 */
	protected abstract Parcelable getListaItensSavedInstanceState();

	/**
	 * Receives each fetched page together with the flag telling whether a previous search is being
	 * restored.
	 */
	protected abstract void setListaAdapter(List<Produto> produtos,
			boolean buscaPorUltimoProdutoSelecionado);

	/**
	 * Called at the start of every search that passes the pesquisaAtiva gate.
	 */
	protected abstract void limpaDadosCamposProduto();

	protected abstract boolean temProdutoSelecionado();

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		// A TypedArray from obtainTypedArray must be recycled once it is no longer used.
		imagensMenu.recycle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only the settings entry is handled here; other items fall through to the superclass.
		switch (item.getItemId()) 
		{
			case R.id.menu_configuracoes:

				configuracoes();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void configuracoes() 
	{
		// Opens the settings screen by action string, without expecting a result.
		startActivity(new Intent("configuracoes"));
	}

}
