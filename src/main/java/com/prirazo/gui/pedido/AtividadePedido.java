/*
 * Drives an order-entry screen with four tabs: the user looks up or scans a product, sets price,
 * quantity and discounts, adds items, then saves, exports or prints the order or quote. Product
 * lookups and price choices land in produtoAtual and the sale-tab fields, while
 * TratadorAtividadePedido, given this activity, receives the add, change, remove, cancel and
 * finish requests. Results from the search, price-table, extra-data and scanner screens return
 * through onActivityResult. Export and stock tasks are started with a ProgressDialog that
 * comecouExecucao shows and terminouExecucao dismisses, and modoAtualizacaoEstoque decides there
 * what happens once a stock sync ends.
 */
package com.prirazo.gui.pedido;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.prirazo.R;
import com.prirazo.classes.CadVend;
import com.prirazo.classes.CcVendC;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.CondPag;
import com.prirazo.classes.Configs;
import com.prirazo.classes.FormaPagamento;
import com.prirazo.classes.OrcamentoC;
import com.prirazo.classes.PrClien;
import com.prirazo.classes.PrecoVend;
import com.prirazo.classes.Produto;
import com.prirazo.classes.TabelaPreco;
import com.prirazo.classes.TipoVenda;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioOrcamentoC;
import com.prirazo.dao.repositorios.RepositorioPrClien;
import com.prirazo.dao.repositorios.RepositorioPrecoVend;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioTabelaPreco;
import com.prirazo.dao.repositorios.RepositorioTipoVenda;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.imagens.ImagemAdapterFullScreen;
import com.prirazo.gui.pedido.eventos.TratadorAtividadePedido;
import com.prirazo.gui.pedido.eventos.TratadorEventoCampos;
import com.prirazo.gui.pedido.eventos.TratadorEventoTecladoAtividadePedido;
import com.prirazo.gui.produto.DadosBuscaProduto;
import com.prirazo.gui.util.VetorObjectAdapter;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaExportacaoDados;
import com.prirazo.net.tarefa.TarefaSincronizarEstoque;
import com.prirazo.util.ConferenciaDataHora;
import com.prirazo.util.Conversor;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.Mascaras;
import com.prirazo.util.StringUtils;
import com.prirazo.util.TelaNotificacao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Besides the Activity lifecycle, it implements the IImportacaoExportacao callbacks at the end of
 * the class and the IMenu actions configuracoes, vendasExportadas and relatorioDebCred, which
 * onOptionsItemSelected calls for the matching menu items.
 */
public class AtividadePedido extends Activity implements IImportacaoExportacao, IMenu {

    /**
     * Recreated by each method that starts a background task, just before execute, shown only from
     * comecouExecucao and dismissed in terminouExecucao; starting a second task replaces the
     * reference, so only the latest dialog is reachable from here.
     */
    private ProgressDialog progressDialog;
    private EditText abaVendaCampoTextoProduto;
    private EditText abaVendaCampoTextoNomeProduto;
    private EditText abaVendaCampoTextoEmbalagem;
    private EditText abaVendaCampoTextoPreco;
    private EditText abaVendaCampoTextoPrecoSt;
    private EditText abaVendaCampoTextoQuantidade;
    private EditText abaVendaCampoTextoDescontoDinheiro;
    private EditText abaVendaCampoTextoDescontoPorcentagem;
    private EditText abaVendaCampoTextoTotalProduto;
    private EditText abaVendaCampoTextoNumeroItens;
    private EditText abaVendaCampoTextoTotalBruto;
    private EditText abaVendaCampoTextoTotalLiquido;
    private EditText abaVendaCampoTextoTotalDesconto;

    private EditText abaVendaCampoTextoRentabilidade;
    private EditText abaVendaCampoTextoScore;

    private EditText abaItensCampoTextoNumeroItens;
    private EditText abaItensCampoTextoTotalBruto;
    private EditText abaItensCampoTextoTotalLiquido;
    private EditText abaItensCampoTextoTotalDesconto;
    private EditText abaItensCampoTextoRentabilidade;

    private EditText abaFinalizarPedidoCampoTextoCodigoCliente;
    private EditText abaFinalizarPedidoCampoTextoNomeCliente;
    private EditText abaFinalizarPedidoCampoTextoCodPag;
    private EditText abaFinalizarPedidoCampoTextoFormaPagamento;
    private EditText abaFinalizarPedidoCampoTextoVendedor;

    private EditText abaFinalizarPedidoCampoTextoValorAcrescimo;

    private CheckBox abaFinalizarPedidoCheckboxOrcamento;

    private Spinner abaFinalizarPedidoSpinnerTipoVenda;
    private Spinner abaFinalizarPedidoSpinnerCondPags;
    private Spinner abaFinalizarPedidoSpinnerFormaPagamento;
    private Spinner abaFinalizarPedidoSpinnerVendedor;

    private Button botaoGravar;
    private Button botaoGravarEExportar;
    private Button botaoImprimir;
    private TabHost tabHost;
    /**
     * Product on the sale tab. Set by the product field's Enter handler, the search-screen and
     * scanner results and pesquisarProduto(View); it becomes null when a lookup fails, when the
     * product's getAtivo is not "S" or, with the stock filter on, when its stock is zero or less.
     * fotoInfo, tabelaPreco and escolherPreco refuse to run while it is null.
     */
    private Produto produtoAtual;
    private Cliente cliente;
    /**
     * Key type of the last lookup, one of "codBarra", "codProduto" or "codFabricante".
     * pesquisarProduto sets it to the last key it tried, even when nothing was found, and
     * abreTelaPesquisaProduto overwrites it from trabApcBarra before opening the search screen.
     */
    private String tipoBusca;
    /**
     * Search text cache handed to and returned from the search screen; the read in onCreate and
     * the one in the search result only touch it when configs.getCachePesquisa() is "S".
     */
    private String cachePesquisa;
    /**
     * Together with posicaoUltimoProdutoPesquisado, sent as COD_PRODUTO and POSICAO_PRODUTO when
     * the search screen is reopened. Both are filled from the last search result, and -1 matches
     * the default used when reading POSICAO_PRODUTO, meaning no position yet.
     */
    private String codUltimoProdutoPesquisado;
    private int posicaoUltimoProdutoPesquisado = -1;
    /**
     * First entry of the ESTADO_BUSCA list from the last search result, passed back unchanged as
     * ESTADO_BUSCA the next time the search opens; null until a search returns.
     */
    private Parcelable estadoBusca;
    private DadosBuscaProduto dadosBuscaPesquisaProduto;
    private RepositorioVendaC repositorioVendaC;
    private RepositorioVendaIT repositorioVendaIT;
    private RepositorioProduto repositorioProduto;
    private RepositorioCliente repositorioCliente;
    private RepositorioPrClien repositorioPrClien;
    private RepositorioTipoVenda repositorioTipoVenda;
    private RepositorioPrecoVend repositorioPrecoVend;
    private RepositorioConfigs repositorioConfigs;
    private Configs configs;
    /**
     * Lookup mode read once in onCreate. In pesquisarProduto null, "" or "T" try barcode, then
     * product code, then manufacturer code; "B", "P" and "F" each use a single key, and any other
     * value finds nothing unless modoBarcode is set.
     */
    private String trabApcBarra;
    private VendaC pedido;
    private ListView listaItens;
    private TratadorEventoCampos tratadorCampos;
    private TratadorAtividadePedido tratadorAtividadePedido;
    /**
     * Price code for the item being entered. resetarCodPreco sets it to "01" or the PrecoVend
     * code; the route price table and the price-table screen overwrite it with the COD_PRECO
     * extra, which is null if that extra is missing.
     */
    private String codPreco;
    /**
     * False when the configuration disables price editing. escolherPreco then refuses to open, the
     * price field is not focusable, and adicionarItem returns focus to the product field instead
     * of the money discount.
     */
    private boolean alterarPreco = true;
    private PrecoVend precoVend;
    /**
     * Last chosen price as text, read by getPrecoAnt. resetarCodPreco stores a price code here and
     * the price selections overwrite it; depending on the path the decimal mark is "." or what
     * Conversor.converteDoubleParaStringMoeda produces, which is why the discount maths after a
     * search replaces ',' before parsing.
     */
    private String precoAnt;
    private String valorAnterior = "";
    /**
     * Extra sale data edited on the screen started by outrosDados; a result replaces it only when
     * it is OK and carries a non-null OUTROS_DADOS_VENDA, so a cancelled result keeps the previous
     * data.
     */
    private OutrosDadosVenda outrosDadosVenda;
    /**
     * Mirrors the quote checkbox. It changes the buttons in verificaVendaOrcamento and the tab
     * listener, lets imprimir run with no items, switches gerarExtrato to the quote repository,
     * makes exportarClienteEVenda do nothing and picks the quote wording in terminouExecucao.
     */
    private boolean orcamento = false;
    /**
     * Set true by pesquisarProdutoBarcode; the next onActivityResult then parses a scanner result
     * instead of switching on request codes and sets it back to false. While true,
     * pesquisarProduto also forces a barcode lookup for the "B", "P" and "F" settings.
     */
    private boolean modoBarcode;

    /**
     * Intent extra keys: CLIENTE_SELECIONADO and Pedido are read in onCreate, and
     * CLIENTE_SELECIONADO and cache_pesquisa are also sent to the product search screen.
     */
    public static final String CACHE_PESQUISA = "cache_pesquisa";
    public static final String PEDIDO_IDENTIFICADOR = "Pedido";
    public static final String CLIENTE_SELECIONADO_IDENTIFICADOR = "CLIENTE_SELECIONADO";
    public static final String CLIENTE = "cliente";
    public static final int CODIGO_FINALIZAR = 57892555;

    //Menu
    private static final int MENU_ALTERAR = Menu.FIRST;
    /**
     * Context-menu item ids, offsets from Menu.FIRST for Alterar, Excluir and Cancelar;
     * onCreateContextMenu adds them and onContextItemSelected switches on them.
     */
    private static final int MENU_EXCLUIR = Menu.FIRST + 1;
    private static final int MENU_CANCELAR = Menu.FIRST + 2;

    /**
     * Receives screen, action and optional detail strings through salvarLog for user actions,
     * spinner selections and focus loss throughout the class.
     */
    private LogAcoesPrograma lap;


    /*
    1 - Atualizar o estoque que mostra em tela.
    2 - Cancelar um pedido e devolver o estoque.
    3 - Dar baixa no estoque de um item. */
    private int modoAtualizacaoEstoque = 0;

    /**
     * True when onCreate received a VendaC in the Pedido extra; the item table is then kept and
     * its items are replayed into the handler's CcVendC list instead of being cleared.
     */
    private boolean modoEdicao = false;

	/* Métodos Públicos */

    public void onCreate(Bundle savedInstanceState) {
        // instanciarObjetos must come first among the setup steps: it loads configs and the
        // repositories that inicializarCodPreco, getReferenciasViews, the handler and the rest of
        // this method use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_pedido);

        lap = new LogAcoesPrograma(this);

        // A missing CLIENTE_SELECIONADO leaves cliente null, which modificarViews dereferences, so
        // callers must pass it; a missing Pedido means a new order.
        Intent intent = getIntent();
        cliente = (Cliente) intent.getSerializableExtra(CLIENTE_SELECIONADO_IDENTIFICADOR);
        pedido = (VendaC) intent.getSerializableExtra(PEDIDO_IDENTIFICADOR);
        modoBarcode = false;

		/* instanciar repositórios */
        instanciarObjetos();

        // Runs after instanciarObjetos so repositorioPrecoVend exists; called before it, it would
        // return without touching codPreco or precoAnt, leaving both null.
        inicializarCodPreco();

        // getCachePesquisa is dereferenced without a null check here, in the search result and in
        // abreTelaPesquisaProduto, so the configuration must hold a value.
        if (configs.getCachePesquisa().equalsIgnoreCase("S")) {
            cachePesquisa = intent.getStringExtra(CACHE_PESQUISA);
        }

        // View lookup reads configs for the rentability, score and seller widgets, so it also
        // needs instanciarObjetos to have run.
        getReferenciasViews();

        tratadorAtividadePedido = new TratadorAtividadePedido(this, cliente);

        // Keeps the PrecoVend that resetarCodPreco reads on every later reset.
        precoVend = repositorioPrecoVend.buscar();

        // New order: with stock sync set to "S", each item left in the item table is returned to
        // local stock and the new stock is sent with sincronizarEstoque; stock 10 and a leftover
        // quantity of 3 store and send 13. The table is cleared afterwards whether or not sync is
        // on.
        if (pedido == null) {
            setModoEdicao(false);

            //Sincroniza o estoque.
            if (configs.getTrabEstoqueSincronizado() != null) {
                if (configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
                    List<VendaI> itens_pedido = new RepositorioVendaIT(this).listar();

                    for (VendaI it : itens_pedido) {

                        RepositorioProduto rp = new RepositorioProduto(this, configs.getCodRegistro());
                        Produto p = rp.buscarPorCodProduto(it.getCodProduto(), null);

                        double quantidade = p.getEstoque();

                        p.setEstoque(quantidade + it.getQuantidadeCV());

                        rp.update(p);

                        sincronizarEstoque(it.getCodProduto(), p.getEstoque());
                    }
                }
            }

            //Apaga a lista de itens.
            new RepositorioVendaIT(this).deleteTudo();
        } else {
            // Editing: the item table is left intact, because its items are replayed into the
            // handler further down.
            setModoEdicao(true);
        }

        // Read once; changing the lookup setting while this screen is open does not affect
        // pesquisarProduto.
        trabApcBarra = configs.getTrabApcBarra();

        // The extra-data button is disabled and hidden when the configured boleta value is exactly
        // 0.0.
        if (configs.getValorBoleta() == 0.0) {
            Button b = (Button) findViewById(R.id.aba_finalizar_pedido_botao_outros_dados);
            b.setEnabled(false);
            b.setVisibility(View.INVISIBLE);
        }

        // modificarViews hides the save, export and print buttons; the tab listener set in
        // adicionarAbas shows them again when the finish tab is selected.
        adicionarAbas();
        modificarViews();
        final EditText campoTextoObservacao = (EditText) findViewById(R.id.aba_finalizar_pedido_campo_texto_observacao);
        // First filter: each inserted chunk must match letters, digits and . - , + * / with no
        // spaces. When spaces are allowed the whole array is replaced below, since setFilters
        // keeps only the filters passed in its last call.
        campoTextoObservacao.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                        // An empty source is a deletion and always passes. Any other inserted text
                        // is rejected as a whole if one character is outside letters A–Z, digits,
                        // and . - , + * /. A pasted "Ação" is dropped entirely.
                        if (charSequence.equals("")) { // for backspace
                            return charSequence;
                        }
                        if (charSequence.toString().matches("[a-zA-Z0-9\\.\\-,\\+\\*\\/]+")) {
                            return charSequence;
                        }
                        return "";
                    }
                }
        });
        if (configs.getPermiteEspacosCampObs() != null) {
            if (configs.getPermiteEspacosCampObs().equalsIgnoreCase("S")) {
                // Replacement filter with a space added to the character class: "a b" is accepted,
                // while "água" is still rejected as a whole.
                campoTextoObservacao.setFilters(new InputFilter[]{
                        new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                                if (charSequence.equals("")) { // for backspace
                                    return charSequence;
                                }
                                if (charSequence.toString().matches("[a-zA-Z 0-9\\.\\-,\\+\\*\\/]+")) {
                                    return charSequence;
                                }
                                return "";
                            }
                        }
                });
            }
        }
        // Edited order: restore the observation text, then select the payment condition, payment
        // method and, when seller info is on, the seller whose codes match the stored order,
        // comparing case-insensitively. When nothing matches, the spinner keeps its current
        // selection and its text field stays as it was.
        if (pedido != null) { // Caso tenha sido editado um pedido

            campoTextoObservacao.setText(pedido.getObservacao());

            // Logging of observation edits is attached only for an edited order.
            campoTextoObservacao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean gotfocus) {
                    if (!gotfocus) {
                        lap.salvarLog("atividade_pedido", "campoTextoObservacao", campoTextoObservacao.getText().toString());
                    }
                }
            });

            SpinnerAdapter adapter = getabaFinalizarPedidoSpinnerCondPags().getAdapter();
            SpinnerAdapter adapter2 = getabaFinalizarPedidoSpinnerFormaPagamento().getAdapter();

            for (int i = 0; i < adapter.getCount(); i++) {
                CondPag cp = (CondPag) adapter.getItem(i);
                if (cp.getCodPag().equalsIgnoreCase(pedido.getCodPag())) {
                    abaFinalizarPedidoSpinnerCondPags.setSelection(i);
                    abaFinalizarPedidoCampoTextoCodPag.setText(cp.getNome());
                    break;
                }
            }
            for (int i = 0; i < adapter2.getCount(); i++) {
                FormaPagamento fp = (FormaPagamento) adapter2.getItem(i);
                if (fp.getCodformaPagamento().equalsIgnoreCase(pedido.getCodFormaPagamento())) {
                    abaFinalizarPedidoSpinnerFormaPagamento.setSelection(i);
                    abaFinalizarPedidoCampoTextoFormaPagamento.setText(fp.getNome());
                    break;
                }
            }

            if (configs.getTrabInfoVendedor() != null) {
                if (configs.getTrabInfoVendedor().equalsIgnoreCase("S")) {
                    SpinnerAdapter adapter3 = getAbaFinalizarPedidoSpinnerVendedor().getAdapter();
                    for (int i = 0; i < adapter3.getCount(); i++) {
                        CadVend cv = (CadVend) adapter3.getItem(i);
                        // Sellers are matched on the order's internal seller code, and the seller
                        // field shows that code.
                        if (cv.getCodVendedor().equalsIgnoreCase(pedido.getCodVendedorInterno())) {
                            abaFinalizarPedidoSpinnerVendedor.setSelection(i);
                            abaFinalizarPedidoCampoTextoVendedor.setText(cv.getCodVendedor());
                            break;
                        }
                    }
                }
            }
        }

        //se o valor de altera preço não existir ou for igual a N


        if (configs != null) {

            // Price editing is off when the setting is null or exactly "N"; this check is
            // case-sensitive, so any other value, "n" included, enables it.
            if (configs.getAltPrecoIten() == null || configs.getAltPrecoIten().equals("N")) {
                alterarPreco = false;
                abaVendaCampoTextoPreco.setFocusable(false);
            } else {
                alterarPreco = true;
            }
        }

        if (configs != null) {
            // Both discount fields stay focusable only when the setting is exactly "S"; null or
            // anything else makes them non-focusable.
            if (configs.getDescFin() == null || !configs.getDescFin().equals("S")) {
                abaVendaCampoTextoDescontoDinheiro.setFocusable(false);
                abaVendaCampoTextoDescontoPorcentagem.setFocusable(false);
            }
        }

        // Select-all on focus means typing replaces the previous value instead of appending to it.
        abaVendaCampoTextoPreco.setSelectAllOnFocus(true);
        abaVendaCampoTextoPreco.selectAll();
        abaVendaCampoTextoQuantidade.setSelectAllOnFocus(true);
        abaVendaCampoTextoQuantidade.selectAll();
        abaVendaCampoTextoDescontoDinheiro.setSelectAllOnFocus(true);
        abaVendaCampoTextoDescontoDinheiro.selectAll();
        abaVendaCampoTextoDescontoPorcentagem.setSelectAllOnFocus(true);
        abaVendaCampoTextoDescontoPorcentagem.selectAll();
        abaVendaCampoTextoPrecoSt.setSelectAllOnFocus(true);
        abaVendaCampoTextoPrecoSt.selectAll();

        if (configs.getBloqInfPrecoSt() != null) { //Tranca o campo preço ST.
            if (configs.getBloqInfPrecoSt().equalsIgnoreCase("S")) {
                abaVendaCampoTextoPrecoSt.setEnabled(false);
            }
        }

        // getExibirQtdeTelaPedido is dereferenced without a null check; onActivityResult repeats
        // the same choice after each non-scanner result.
        if (configs.getExibirQtdeTelaPedido().equalsIgnoreCase("S")) { //Preenche o campo quantidade com 1.
            abaVendaCampoTextoQuantidade.setText("1,00");
        } else { //Deixa o campo quantidade em branco.
            abaVendaCampoTextoQuantidade.setText("");
        }

        // The list is fetched again and registered so a long press on an item opens the menu built
        // in onCreateContextMenu.
        listaItens = (ListView) findViewById(R.id.aba_itens_lista_todos_itens);
        registerForContextMenu(listaItens);

        // When the date check fails, a non-cancelable dialog offers only OK, which finishes the
        // activity; show() does not block, so the rest of onCreate still runs behind it.
        ConferenciaDataHora cdh = new ConferenciaDataHora(this);
        boolean condicao = cdh.verificarDataConferencia();
        if (!condicao) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Data e Hora desatualizadas")
                    .setMessage("A data e hora do seu aparelho estão desatualizadas. Favor, atualize a data e hora.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }

        // Edited order: each stored item is turned into a CcVendC by the handler and collected in
        // its list, with idGeral counting up once per item. The nominal value is 0.0 unless
        // debit/credit is "S", in which case it is price minus discount rounded to two places,
        // e.g. 10.456 − 0.2 = 10.256 → "10.26" → 10.26.
        if (pedido != null) {

            List<VendaI> itensPedido = new RepositorioVendaIT(this).listar();

            for (VendaI vi : itensPedido) {
                double vlrNominal = 0.0;

                if (configs.getTrabDebCredVenda() != null) {
                    if (configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
                        double total = vi.getPrecoCV() - vi.getDescValor();
                        // Locale.US gives a "." decimal mark, which Double.valueOf requires; a
                        // locale using "," would make the parse fail.
                        total = Double.valueOf(String.format(Locale.US, "%.2f", total));
                        vlrNominal = total;
                    }
                }

                Produto p = new RepositorioProduto(this, configs.getCodRegistro()).buscarPorCodProduto(vi.getCodProduto(), null);
                CcVendC ccVendC = tratadorAtividadePedido.executaRotinaDebitoCredito(p, vi, vi.getPrecoCV(), vi.getDescValor(), vi.getDescPerc(), vlrNominal, vi.getQuantidadeCV());

                // The order code is cast to int and stored as text on the CcVendC, so any
                // fractional part is dropped.
                ccVendC.setCodVenda(String.valueOf((int) vi.getCodPedido()));
                tratadorAtividadePedido.getListaCcVendC().add(ccVendC);
                tratadorAtividadePedido.setIdGeral(tratadorAtividadePedido.getIdGeral() + 1);
            }
        } else {
            // New order: the item table is cleared again, after the same clear earlier in this
            // method.
            repositorioVendaIT.deleteTudo();
        }
    }

    /**
     * Returns without effect while repositorioPrecoVend is null; otherwise loads PrecoVend and
     * applies resetarCodPreco.
     */
    private void inicializarCodPreco() {
        if (repositorioPrecoVend != null) {
            this.precoVend = repositorioPrecoVend.buscar();
            resetarCodPreco();
        }
    }

    /**
     * Both values start at "01"; a loaded PrecoVend with a non-null code overrides codPreco, and
     * precoAnt takes that same code. For code "03" both become "03"; with no PrecoVend both stay
     * "01". The search result calls this before its price lookups, so a code chosen for the
     * previous product does not carry over.
     */
    public void resetarCodPreco() {
        codPreco = "01";
        precoAnt = "01";

        if (precoVend != null) {

            // This local shadows the field; this.codPreco is the one being assigned.
            String codPreco = this.precoVend.getCodPreco();
            if (codPreco != null) {
                this.codPreco = codPreco;
            }
            precoAnt = this.codPreco;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listaItens = (ListView) findViewById(R.id.aba_itens_lista_todos_itens);
        registerForContextMenu(listaItens);
    }

    /**
     * Configs is loaded first because its codRegistro is passed to every repository except
     * RepositorioVendaIT and RepositorioConfigs itself; a null Configs makes this throw at
     * getCodRegistro.
     */
    private void instanciarObjetos() {
        repositorioConfigs = new RepositorioConfigs(this);
        configs = repositorioConfigs.buscaConfigs();
        String codRegistro = configs.getCodRegistro();
        outrosDadosVenda = new OutrosDadosVenda();
        repositorioVendaIT = new RepositorioVendaIT(this);
        repositorioVendaC = new RepositorioVendaC(this, codRegistro);
        repositorioCliente = new RepositorioCliente(this, codRegistro);
        repositorioProduto = new RepositorioProduto(this, codRegistro);
        repositorioPrClien = new RepositorioPrClien(this, codRegistro);
        repositorioTipoVenda = new RepositorioTipoVenda(this, codRegistro);
        tratadorCampos = new TratadorEventoCampos(this);
        repositorioPrecoVend = new RepositorioPrecoVend(this, codRegistro);
    }

    /**
     * Looks up the views, attaches focus-loss logging and masks, sets visibility from configs, and
     * adds logging listeners to the four spinners and the quote checkbox listener. modificarViews
     * later replaces the focus listeners of the product, quantity, price and discount fields and
     * the item listeners of the payment condition, payment method and seller spinners, since each
     * view holds one listener of each kind; only the sale-type spinner keeps its logging.
     */
    private void getReferenciasViews() {
        tabHost = (TabHost) findViewById(R.id.atividade_pedido_tabHost);
        listaItens = (ListView) findViewById(R.id.aba_itens_lista_todos_itens);
        botaoGravar = (Button) findViewById(R.id.aba_finalizar_pedido_botao_gravar);
        botaoGravarEExportar = (Button) findViewById(R.id.aba_finalizar_pedido_botao_gravar_enviar);
        botaoImprimir = (Button) findViewById(R.id.aba_finalizar_pedido_botao_imprimir);

        abaVendaCampoTextoProduto = (EditText) findViewById(R.id.aba_venda_campo_texto_produto);
        abaVendaCampoTextoProduto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotfocus) {
                if (!gotfocus) {
                    lap.salvarLog("atividade_pedido", "abaVendaCampoTextoProduto", abaVendaCampoTextoProduto.getText().toString());
                }
            }
        });
        abaVendaCampoTextoNomeProduto = (EditText) findViewById(R.id.aba_venda_campo_texto_nome_produto);
        abaVendaCampoTextoEmbalagem = (EditText) findViewById(R.id.aba_venda_campo_texto_embalagem);
        abaVendaCampoTextoQuantidade = (EditText) findViewById(R.id.aba_venda_campo_texto_quantidade);
        abaVendaCampoTextoQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotfocus) {
                if (!gotfocus) {
                    lap.salvarLog("atividade_pedido", "abaVendaCampoTextoQuantidade", abaVendaCampoTextoQuantidade.getText().toString());
                }
            }
        });
        abaVendaCampoTextoDescontoDinheiro = (EditText) findViewById(R.id.aba_venda_campo_texto_desconto_dinheiro);
        abaVendaCampoTextoDescontoDinheiro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotfocus) {
                if (!gotfocus) {
                    lap.salvarLog("atividade_pedido", "abaVendaCampoTextoDescontoDinheiro", abaVendaCampoTextoDescontoDinheiro.getText().toString());
                }
            }
        });
        abaVendaCampoTextoDescontoPorcentagem = (EditText) findViewById(R.id.aba_venda_campo_texto_desconto_porcentagem);
        abaVendaCampoTextoDescontoPorcentagem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotfocus) {
                if (!gotfocus) {
                    lap.salvarLog("atividade_pedido", "abaVendaCampoTextoDescontoPorcentagem", abaVendaCampoTextoDescontoPorcentagem.getText().toString());
                }
            }
        });
        abaVendaCampoTextoPreco = (EditText) findViewById(R.id.aba_venda_campo_texto_preco);
        abaVendaCampoTextoPreco.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotfocus) {
                if (!gotfocus) {
                    lap.salvarLog("atividade_pedido", "abaVendaCampoTextoPreco", abaVendaCampoTextoPreco.getText().toString());
                }
            }
        });
        abaVendaCampoTextoPrecoSt = (EditText) findViewById(R.id.aba_venda_campo_texto_preco_st);
        abaVendaCampoTextoTotalProduto = (EditText) findViewById(R.id.aba_venda_campo_texto_total_produto);
        abaVendaCampoTextoNumeroItens = (EditText) findViewById(R.id.aba_venda_campo_texto_numero_itens);
        abaVendaCampoTextoTotalBruto = (EditText) findViewById(R.id.aba_venda_campo_texto_total_bruto);
        abaVendaCampoTextoTotalDesconto = (EditText) findViewById(R.id.aba_venda_campo_texto_total_desconto);
        abaVendaCampoTextoTotalLiquido = (EditText) findViewById(R.id.aba_venda_campo_texto_total_liquido);
        abaVendaCampoTextoRentabilidade = (EditText) findViewById(R.id.aba_venda_campo_texto_rentabilidade);
        abaVendaCampoTextoScore = (EditText) findViewById(R.id.aba_venda_campo_texto_score);

        final TextView textoRentabilidadeVenda = (TextView) findViewById(R.id.aba_venda_rotulo_rantabilidade);
        final TextView textoScoreVenda = (TextView) findViewById(R.id.aba_venda_rotulo_score);

        abaItensCampoTextoNumeroItens = (EditText) findViewById(R.id.aba_itens_campo_texto_numero_itens);
        abaItensCampoTextoTotalBruto = (EditText) findViewById(R.id.aba_itens_campo_texto_total_bruto);
        abaItensCampoTextoTotalDesconto = (EditText) findViewById(R.id.aba_itens_campo_texto_total_desconto);
        abaItensCampoTextoTotalLiquido = (EditText) findViewById(R.id.aba_itens_campo_texto_total_liquido);
        abaItensCampoTextoRentabilidade = (EditText) findViewById(R.id.aba_itens_campo_texto_renatabilidade);

        abaItensCampoTextoRentabilidade = (EditText) findViewById(R.id.aba_itens_campo_texto_renatabilidade);

        final TextView textoRentabilidadeItens = (TextView) findViewById(R.id.aba_itens_rotulo_rantabilidade);

        abaFinalizarPedidoCampoTextoCodigoCliente = (EditText) findViewById(R.id.aba_finalizar_pedido_campo_texto_codigo_cliente);
        abaFinalizarPedidoCampoTextoNomeCliente = (EditText) findViewById(R.id.aba_finalizar_pedido_campo_texto_nome_cliente);
        abaFinalizarPedidoCampoTextoCodPag = (EditText) findViewById(R.id.aba_finalizar_pedido_campo_texto_codigo_cond_pagto);
        abaFinalizarPedidoCampoTextoFormaPagamento = (EditText) findViewById(R.id.aba_finalizar_pedido_campo_texto_codigo_forma_pagto);
        abaFinalizarPedidoCampoTextoVendedor = (EditText) findViewById(R.id.aba_finalizar_pedido_campo_texto_codigo_vendedor);
        abaFinalizarPedidoSpinnerCondPags = (Spinner) findViewById(R.id.aba_finalizar_pedido_combo_box_cond_pagamento);
        abaFinalizarPedidoSpinnerTipoVenda = (Spinner) findViewById(R.id.aba_finalizar_pedido_combo_box_tipo_venda);
        abaFinalizarPedidoSpinnerFormaPagamento = (Spinner) findViewById(R.id.aba_finalizar_pedido_combo_box_forma_pagamento);
        abaFinalizarPedidoSpinnerVendedor = (Spinner) findViewById(R.id.aba_finalizar_pedido_combo_box_vendedor);

        abaFinalizarPedidoCampoTextoValorAcrescimo = (EditText) findViewById(R.id.aba_finalizar_pedido_campo_texto_valor_acrescimo);

        abaFinalizarPedidoCheckboxOrcamento = (CheckBox) findViewById(R.id.aba_finalizar_pedido_checkbox_orcamento);

        // The surcharge field and label start hidden; the tab listener shows them on the finish
        // tab when getTrabAcPedFinal is "S".
        abaFinalizarPedidoCampoTextoValorAcrescimo.setVisibility(View.GONE);
        TextView textoRotuloAcrescimo = (TextView) findViewById(R.id.aba_finalizar_pedido_rotulo_valor_acrescimo);
        textoRotuloAcrescimo.setVisibility(View.GONE);

        // Quantity, both discounts and price get Mascaras with empty previous values, the monetary
        // mask and blocked copy and paste.
        Mascaras mascaras = new Mascaras();
        mascaras.setCamposPontoFlutuante(abaVendaCampoTextoQuantidade, abaVendaCampoTextoDescontoDinheiro, abaVendaCampoTextoDescontoPorcentagem, abaVendaCampoTextoPreco);
        mascaras.setValoresAnteriores("", "", "", "");
        mascaras.aplicaMascaraMonetaria();
        mascaras.bloqueiaEventoCopiarColar();

        //Sem custo fixo e sem rotina de rentabilidade, oculta os campos de rentabilidade.
        if ((configs.getCustoFixo() == 0) && (!configs.getTrabRotinaRentabilidade().equalsIgnoreCase("S"))) {
            abaVendaCampoTextoRentabilidade.setVisibility(View.INVISIBLE);
            textoRentabilidadeVenda.setVisibility(View.INVISIBLE);
            abaItensCampoTextoRentabilidade.setVisibility(View.INVISIBLE);
            textoRentabilidadeItens.setVisibility(View.INVISIBLE);
        }

        // Score is shown only when the rentability routine is "S", and then starts at the
        // configured score with rentability 0.0; like the check above, getTrabRotinaRentabilidade
        // must not be null.
        if (!configs.getTrabRotinaRentabilidade().equalsIgnoreCase("S")) {
            abaVendaCampoTextoScore.setVisibility(View.INVISIBLE);
            textoScoreVenda.setVisibility(View.INVISIBLE);
        } else {
            setScore(configs.getScoreVenda());
            setRentabilidade(0.0);
        }

        // Seller widgets and their label are visible only when getTrabInfoVendedor is "S"; null
        // counts as off, and validaVendedor skips its check in that case.
        if (configs.getTrabInfoVendedor() != null) {
            if (configs.getTrabInfoVendedor().equalsIgnoreCase("S")) {
                abaFinalizarPedidoCampoTextoVendedor.setVisibility(View.VISIBLE);
                abaFinalizarPedidoSpinnerVendedor.setVisibility(View.VISIBLE);
            } else {
                abaFinalizarPedidoCampoTextoVendedor.setVisibility(View.GONE);
                abaFinalizarPedidoSpinnerVendedor.setVisibility(View.GONE);
                TextView tv = (TextView) findViewById(R.id.aba_finalizar_pedido_rotulo_vendedor);
                tv.setVisibility(View.GONE);
            }
        } else {
            abaFinalizarPedidoCampoTextoVendedor.setVisibility(View.GONE);
            abaFinalizarPedidoSpinnerVendedor.setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.aba_finalizar_pedido_rotulo_vendedor);
            tv.setVisibility(View.GONE);
        }

        abaFinalizarPedidoSpinnerTipoVenda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int indice_lista, long id) {
                lap.salvarLog("atividade_pedido", "abaFinalizarPedidoSpinnerTipoVenda", String.format("indice_lista: %d", indice_lista));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        abaFinalizarPedidoSpinnerCondPags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int indice_lista, long id) {
                lap.salvarLog("atividade_pedido", "abaFinalizarPedidoSpinnerCondPags", String.format("indice_lista: %d", indice_lista));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        abaFinalizarPedidoSpinnerFormaPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int indice_lista, long id) {
                lap.salvarLog("atividade_pedido", "abaFinalizarPedidoSpinnerFormaPagamento", String.format("indice_lista: %d", indice_lista));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        abaFinalizarPedidoSpinnerVendedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int indice_lista, long arg3) {
                lap.salvarLog("atividade_pedido", "abaFinalizarPedidoSpinnerVendedoro", String.format("indice_lista: %d", indice_lista));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // Checking or unchecking the quote box passes the new checked state to
        // verificaVendaOrcamento.
        abaFinalizarPedidoCheckboxOrcamento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean gotfocus) {
                verificaVendaOrcamento(gotfocus);
            }
        });
    }

    /**
     * Stores the quote state and sets the buttons: a quote hides save-and-export and turns the
     * print button into an extract button; clearing it restores the print label and icon and shows
     * save-and-export only when the current tab is the finish tab, index 3.
     */
    private void verificaVendaOrcamento(boolean gotfocus) {
        orcamento = gotfocus;
        if (orcamento) {
            botaoGravarEExportar.setVisibility(View.GONE);
            botaoImprimir.setText(R.string.botao_gerar_extrato);
            botaoImprimir.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gerar_extrato, 0, 0, 0);
        } else {
            if (tabHost.getCurrentTab() == ID_ABA_FINALIZAR_PEDIDO) {
                botaoGravarEExportar.setVisibility(View.VISIBLE);
            } else {
                botaoGravarEExportar.setVisibility(View.GONE);
            }
            botaoImprimir.setText(R.string.botao_imprimir);
            botaoImprimir.setCompoundDrawablesWithIntrinsicBounds(R.drawable.imprimir, 0, 0, 0);
        }
    }

    /**
     * Adds four tabs in a fixed order, so indices 0 to 3 line up with ID_ABA_ITENS = 2 and
     * ID_ABA_FINALIZAR_PEDIDO = 3. Each tab's tag is its localized title, and the change listener
     * below compares the tag it receives with those titles.
     */
    private void adicionarAbas() {
        tabHost.setup();

        String tituloAbaIniciarPedido = getResources().getString(R.string.titulo_aba_iniciar_pedido);
        String tituloAbaVenda = getResources().getString(R.string.titulo_aba_venda);
        String tituloAbaItens = getResources().getString(R.string.titulo_aba_itens);
        String tituloAbaFinalizarPedidos = getResources().getString(R.string.titulo_aba_finalizar_pedidos);

        TabHost.TabSpec specIniciar = tabHost.newTabSpec(tituloAbaIniciarPedido);
        TabHost.TabSpec specVenda = tabHost.newTabSpec(tituloAbaVenda);
        TabHost.TabSpec specItens = tabHost.newTabSpec(tituloAbaItens);
        TabHost.TabSpec specFinalizar = tabHost.newTabSpec(tituloAbaFinalizarPedidos);

        specIniciar.setIndicator(tituloAbaIniciarPedido);
        specVenda.setIndicator(tituloAbaVenda);
        specItens.setIndicator(tituloAbaItens);
        specFinalizar.setIndicator(tituloAbaFinalizarPedidos);

        specIniciar.setContent(R.id.aba_finalizar_pedido);
        specVenda.setContent(R.id.aba_venda_tabela_venda);
        specItens.setContent(R.id.aba_itens_tabela_itens);
        specFinalizar.setContent(R.id.aba_finalizar_pedido);

        tabHost.addTab(specIniciar);
        tabHost.addTab(specVenda);
        tabHost.addTab(specItens);
        tabHost.addTab(specFinalizar);

        // Every tab title TextView gets the app's text color.
        int childCount = tabHost.getTabWidget().getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(R.color.texto_cor));
        }

        // Only the first and finish tabs change anything. The first tab hides all three buttons
        // and, when getTrabAcPedFinal is "S", the surcharge field. The finish tab reloads configs
        // into the field, so settings changed elsewhere apply from then on, shows save and print,
        // shows save-and-export unless this is a quote, and shows the surcharge field when that
        // setting is "S". The sale and items tabs leave the buttons as they were.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String nomeAba) {
                TextView textoRotuloAcrescimo = (TextView) findViewById(R.id.aba_finalizar_pedido_rotulo_valor_acrescimo);
                if (tituloAbaIniciarPedido.equals(nomeAba)) {
                    botaoGravar.setVisibility(View.INVISIBLE);
                    botaoGravarEExportar.setVisibility(View.INVISIBLE);
                    botaoImprimir.setVisibility(View.INVISIBLE);

                    if (configs.getTrabAcPedFinal().equalsIgnoreCase("S")) {
                        abaFinalizarPedidoCampoTextoValorAcrescimo.setVisibility(View.GONE);
                        textoRotuloAcrescimo.setVisibility(View.GONE);
                    }
                }
                if (tituloAbaFinalizarPedidos.equals(nomeAba)) {
                    botaoGravar.setVisibility(View.VISIBLE);
                    if (!orcamento) {
                        botaoGravarEExportar.setVisibility(View.VISIBLE);
                    }

                    configs = repositorioConfigs.buscaConfigs();
                    botaoImprimir.setVisibility(View.VISIBLE);

                    if (configs.getTrabAcPedFinal().equalsIgnoreCase("S")) {
                        abaFinalizarPedidoCampoTextoValorAcrescimo.setVisibility(View.VISIBLE);
                        textoRotuloAcrescimo.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Hides the three action buttons until the finish tab is chosen, makes summary and client
     * fields read-only, fills the sale-type spinner, and wires the product field's key, focus and
     * editor-action handlers.
     */
    private void modificarViews() {
        botaoGravar.setVisibility(View.INVISIBLE);
        botaoGravarEExportar.setVisibility(View.INVISIBLE);
        botaoImprimir.setVisibility(View.INVISIBLE);

        // These spinner listeners copy the selected item's code into the read-only field next to
        // it; a null code leaves the field unchanged. validaVendedor reads the seller field filled
        // this way.
        abaFinalizarPedidoSpinnerCondPags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                CondPag condPag = (CondPag) arg0.getAdapter().getItem(arg2);
                if (condPag.getCodPag() != null) {
                    abaFinalizarPedidoCampoTextoCodPag.setText(condPag.getCodPag());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        abaFinalizarPedidoSpinnerFormaPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                FormaPagamento formaPagamento = (FormaPagamento) arg0.getAdapter().getItem(arg2);
                if (formaPagamento.getCodformaPagamento() != null) {
                    abaFinalizarPedidoCampoTextoFormaPagamento.setText(formaPagamento.getCodformaPagamento());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        abaFinalizarPedidoSpinnerVendedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                CadVend cadVend = (CadVend) arg0.getAdapter().getItem(arg2);
                String codVendedor = cadVend.getCodVendedor();
                if (codVendedor != null) {
                    abaFinalizarPedidoCampoTextoVendedor.setText(codVendedor);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // getTipoVenda lists the sale types again and indexes that list by the spinner position,
        // so both lists must come back in the same order.
        List<TipoVenda> tiposVenda = repositorioTipoVenda.listar();
        abaFinalizarPedidoSpinnerTipoVenda.setAdapter(new VetorObjectAdapter(this, android.R.id.text1, tiposVenda));

        // Key presses on the product field are handed to TratadorEventoTecladoAtividadePedido with
        // this activity.
        abaVendaCampoTextoProduto.setOnKeyListener(new TratadorEventoTecladoAtividadePedido(this));

        // setKeyListener(null) stops typing into these fields while setText from code still
        // updates them.
        abaVendaCampoTextoNomeProduto.setKeyListener(null);
        abaVendaCampoTextoEmbalagem.setKeyListener(null);
        abaVendaCampoTextoNumeroItens.setKeyListener(null);
        abaVendaCampoTextoTotalProduto.setKeyListener(null);
        abaVendaCampoTextoTotalBruto.setKeyListener(null);
        abaVendaCampoTextoTotalDesconto.setKeyListener(null);
        abaVendaCampoTextoTotalLiquido.setKeyListener(null);

        abaItensCampoTextoNumeroItens.setKeyListener(null);
        abaItensCampoTextoTotalBruto.setKeyListener(null);
        abaItensCampoTextoTotalDesconto.setKeyListener(null);
        abaItensCampoTextoTotalLiquido.setKeyListener(null);

        // tratadorCampos becomes the focus listener of every editable sale field, replacing the
        // logging listeners set in getReferenciasViews; adicionarItem moves focus through these
        // fields so each handler runs.
        abaVendaCampoTextoQuantidade.setOnFocusChangeListener(tratadorCampos);
        abaVendaCampoTextoPreco.setOnFocusChangeListener(tratadorCampos);
        abaVendaCampoTextoPrecoSt.setOnFocusChangeListener(tratadorCampos);
        abaVendaCampoTextoDescontoDinheiro.setOnFocusChangeListener(tratadorCampos);
        abaVendaCampoTextoDescontoPorcentagem.setOnFocusChangeListener(tratadorCampos);
        abaVendaCampoTextoProduto.setOnFocusChangeListener(tratadorCampos);

        abaFinalizarPedidoCampoTextoCodigoCliente.setKeyListener(null);
        abaFinalizarPedidoCampoTextoNomeCliente.setKeyListener(null);
        abaFinalizarPedidoCampoTextoCodPag.setKeyListener(null);
        abaFinalizarPedidoCampoTextoFormaPagamento.setKeyListener(null);

        // cliente is used without a null check, so the intent must carry CLIENTE_SELECIONADO.
        abaFinalizarPedidoCampoTextoCodigoCliente.setText(cliente.getCodCliSistema());
        abaFinalizarPedidoCampoTextoNomeCliente.setText(cliente.getNome());

        abaVendaCampoTextoProduto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only key events with ENTER or BACKSLASH trigger the lookup; a null event, as
                // some soft-keyboard actions send, returns false and leaves the default handling.
                if (event != null) {
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            || (event.getKeyCode() == KeyEvent.KEYCODE_BACKSLASH)) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(abaVendaCampoTextoProduto.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        Produto produto = pesquisarProduto();

                        // The empty branch leaves a null product as it is; a found product whose
                        // getAtivo is not "S" is treated as not found.
                        if (produto == null) {
                        } else {
                            if (!produto.getAtivo().equalsIgnoreCase("S")) {
                                produto = null;
                            }
                        }
                        setProdutoAtual(produto);
                        if (getProdutoAtual() != null) {
                            Produto p = getProdutoAtual();
                            // With a volume above 1 the packaging also shows the unit price: a
                            // volume of 12 and a price of 24.00 give "<packaging> / R$ 2.00", with
                            // the decimal mark of the default locale.
                            if (p.getVolume() > 1.0) {
                                abaVendaCampoTextoEmbalagem.setText(String.format("%s / R$ %.2f", p.getEmbalagem(), (p.getPreco() / p.getVolume())));
                            } else {
                                abaVendaCampoTextoEmbalagem.setText(p.getEmbalagem());
                            }
                            abaVendaCampoTextoNomeProduto.setText(getProdutoAtual().getNome());
                            abaVendaCampoTextoPreco.setText(Conversor.converteDoubleParaStringMoeda(getProdutoAtual().getPreco()));
                            abaVendaCampoTextoPrecoSt.setText(Conversor.converteDoubleParaStringMoeda(getProdutoAtual().getPrecoProdComSt()));
                            // A found product resets the entry to quantity 1,00, zero discounts
                            // and a total equal to the unit price; a failed lookup clears the
                            // fields through the handler with code 1.
                            abaVendaCampoTextoQuantidade.setText("1,00");
                            abaVendaCampoTextoDescontoDinheiro.setText("0,00");
                            abaVendaCampoTextoDescontoPorcentagem.setText("0,00");
                            abaVendaCampoTextoNumeroItens.setText("0,00");
                            abaVendaCampoTextoTotalProduto.setText(Conversor.converteDoubleParaStringMoeda(getProdutoAtual().getPreco()));
                        } else {
                            tratadorAtividadePedido.limparCamposAbaVenda(1);
                        }
                        // Returning true marks the Enter event as consumed.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        modoAtualizacaoEstoque = 2;
        tratadorAtividadePedido.cancelarPedido();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Non-scanner results are dispatched by request code: 625987451 from
        // abreTelaPesquisaProduto, 834732384 from tabelaPreco and 59581673 from outrosDados.
        // Scanner results are recognised only by modoBarcode, not by request code.
        super.onActivityResult(requestCode, resultCode, intent);
        if (!modoBarcode) {
            switch (requestCode) {
                case 625987451:
                    // Product search result. ESTADO_BUSCA must hold at least one entry and
                    // PRODUTO_SELECIONADO a product, since both are used without checks.
                    if (resultCode == Activity.RESULT_OK) {
                        Produto produto = (Produto) intent.getSerializableExtra("PRODUTO_SELECIONADO");
                        setProdutoAtual(produto);
                        // The client's own price is looked up first and applied only after
                        // verificaResultado, overriding the product price in memory.
                        Double precoCliente = getPrecoParaCliente(produto, cliente.getCodCliSistema());
                        dadosBuscaPesquisaProduto = (DadosBuscaProduto) intent.getSerializableExtra("DADOS_BUSCA");
                        ArrayList<Parcelable> estadoListaEstoque = intent.getParcelableArrayListExtra("ESTADO_BUSCA");
                        estadoBusca = estadoListaEstoque.get(0);
                        if (configs.getCachePesquisa().equalsIgnoreCase("S")) {
                            cachePesquisa = intent.getStringExtra(CACHE_PESQUISA);
                        }
                        codUltimoProdutoPesquisado = produtoAtual.getCodProduto();
                        posicaoUltimoProdutoPesquisado = intent.getIntExtra("POSICAO_PRODUTO", -1);
                        tratadorAtividadePedido.verificaResultado();
                        abaVendaCampoTextoQuantidade.requestFocus();

                        if (precoCliente != null) {
                            produtoAtual.setPreco(precoCliente);
                        }

                        // Price code and precoAnt are reset before the table lookups below, so the
                        // route table can still set its own code afterwards.
                        resetarCodPreco();
                        String preco = "00,00";
                        try {
                            // With route pricing "S" and both a client route and a product
                            // barcode, the route table price replaces the field, the product price
                            // and the price code. Otherwise preco is the product price with "." as
                            // decimal mark.
                            if (configs.getGerTabPercRota().equalsIgnoreCase("S") && cliente.getCodRota() != null && produtoAtual.getCodBarra() != null) {
                                RepositorioTabelaPreco repositorioTabelaPreco = new RepositorioTabelaPreco(this, configs.getCodRegistro());
                                TabelaPreco tabelaPreco = repositorioTabelaPreco.buscar(cliente.getCodRegistro(), cliente.getCodRota(), produtoAtual.getCodBarra());
                                preco = Conversor.converteDoubleParaStringMoeda(tabelaPreco.getPreco());
                                abaVendaCampoTextoPreco.setText(preco);
                                getProdutoAtual().setPreco(tabelaPreco.getPreco());

                                setCodPreco(intent.getStringExtra("COD_PRECO"));
                            } else {
                                preco = Conversor.converteDoubleParaStringMoeda(produtoAtual.getPreco()).replace(",", ".");
                            }

                            // A client default price table then overrides the field and preco, but
                            // not the product object's price.
                            if(cliente.getCodPrecoTabPrecoPadrao() != null) {
                                RepositorioTabelaPreco repositorioTabelaPreco = new RepositorioTabelaPreco(this, configs.getCodRegistro());
                                TabelaPreco tabelaPreco = repositorioTabelaPreco.buscar(cliente.getCodPrecoTabPrecoPadrao(), getProdutoAtual().getCodBarra());
                                preco = Conversor.converteDoubleParaStringMoeda(tabelaPreco.getPreco());
                                preco = preco.replace(",", ".");
                                abaVendaCampoTextoPreco.setText(preco);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            preco = "00,00";
                        }

                        // resetarCodPreco ran before the price lookups, so precoAnt and a route
                        // table codPreco are kept.
                        setPrecoAnt(preco);

                        // Focus passes through the product field and lands on quantity, so the
                        // focus handlers of both fields run.
                        abaVendaCampoTextoProduto.requestFocus();
                        abaVendaCampoTextoQuantidade.requestFocus();

                        // A positive maximum discount is pre-filled: money discount = preco / 100
                        // × maximum, so a preco of 20.00 and a maximum of 5 give 1.00 off and a
                        // total of 19.00. The maths uses the preco text, not the product object,
                        // turning a comma into a point first, so "00,00" gives 0.
                        if (produtoAtual.getDescMaximo() > 0) {
                            abaVendaCampoTextoDescontoPorcentagem.setText(Conversor.converteDoubleParaStringMoeda(produtoAtual.getDescMaximo()));

                            double desconto = (Double.parseDouble(preco.replace(',', '.')) / 100) * produtoAtual.getDescMaximo();
                            abaVendaCampoTextoDescontoDinheiro.setText(Conversor.converteDoubleParaStringMoeda(desconto));
                            abaVendaCampoTextoTotalProduto.setText(Conversor.converteDoubleParaStringMoeda((Double.parseDouble(preco.replace(',', '.')) - desconto)));
                        }
                    }
                    break;
                case 834732384:
                    if (resultCode == RESULT_OK) {
                        // -1 marks an absent extra. A price of exactly -1 is therefore never
                        // applied. The price table sends no PRECO_ST, so the ST price is worked
                        // out from the chosen price as in escolherPreco.
                        double preco = intent.getDoubleExtra("PRECO", -1);
                        double preco_st = intent.getDoubleExtra("PRECO_ST", (getProdutoAtual().getIcmsSubstituicao() / 100.0) * preco * (getProdutoAtual().getIcmsUfEmpresa() / 100.0) + preco);
                        if (preco != -1) {
                            setPrecoAnt(Conversor.converteDoubleParaStringMoeda(preco).replace(",", "."));
                            getProdutoAtual().setPreco(preco);
                            abaVendaCampoTextoPreco.setText(Conversor.converteDoubleParaStringMoeda(preco));
                            abaVendaCampoTextoPrecoSt.setText(Conversor.converteDoubleParaStringMoeda(preco_st));

                            if (!abaVendaCampoTextoQuantidade.getText().toString().equalsIgnoreCase("")) {
                                // Quantity text is normalised by dropping "." thousands marks and
                                // turning "," into ".": "1.234,50" becomes 1234.5, and a price of
                                // 2.50 with quantity "4,00" gives a total of 10.00.
                                double valorAux = Double.parseDouble(abaVendaCampoTextoQuantidade.getText().toString().replace(".", "").replace(",", "."));
                                abaVendaCampoTextoTotalProduto.setText(Conversor.converteDoubleParaStringMoeda((preco * valorAux)));
                            }
                            // Focus leaves the product field first, so that its handler, which
                            // resets the price code, runs before the chosen code is kept.
                            abaVendaCampoTextoQuantidade.requestFocus();
                            setCodPreco(intent.getStringExtra("COD_PRECO"));
                        }
                    }
                    break;
                case 59581673:
                    if (resultCode == RESULT_OK) {
                        OutrosDadosVenda outros = (OutrosDadosVenda) intent.getSerializableExtra("OUTROS_DADOS_VENDA");
                        if (outros != null) {
                            outrosDadosVenda = outros;
                        }
                    }
                    break;
            }
            // After every non-scanner result, including cancelled ones and unlisted request codes,
            // the quantity is reset to "1,00" or emptied as configured, selected, and the soft
            // keyboard is forced open.
            if (configs.getExibirQtdeTelaPedido().equalsIgnoreCase("S")) { //preenche o campo quantidade como 1
                abaVendaCampoTextoQuantidade.setText("1,00");
            } else { //deixa o campo quantidade em branco.
                abaVendaCampoTextoQuantidade.setText("");
            }
            abaVendaCampoTextoQuantidade.setSelectAllOnFocus(true);
            abaVendaCampoTextoQuantidade.selectAll();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            //barcode
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // parseActivityResult returns null for results that are not scanner results, which
            // shows the error toast; a scan with no contents, such as a cancelled one, changes
            // nothing but still clears modoBarcode.
            if (scanningResult != null) {
                String scanContent = scanningResult.getContents();
                scanningResult.getFormatName();
                if (scanContent != null) {
                    // The scanned text goes into the product field and runs the same lookup as
                    // typing it; modoBarcode is still true here, so the "B", "P" and "F" settings
                    // all search by barcode.
                    abaVendaCampoTextoProduto.setText(scanContent);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(abaVendaCampoTextoProduto.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    Produto produto = pesquisarProduto();
                    if (produto == null) {
                    } else {
                        if (!produto.getAtivo().equalsIgnoreCase("S")) {
                            produto = null;
                        }
                    }

                    setProdutoAtual(produto);
                    if (getProdutoAtual() != null) {
                        // With stock sync "S", mode 1 starts atualizarEstoque and the fields are
                        // filled later by preencheProduto from terminouExecucao; without a
                        // connection no task runs and the fields stay unfilled. Otherwise the
                        // fields are filled at once.
                        if (configs.getTrabEstoqueSincronizado() != null) {
                            if (configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
                                this.modoAtualizacaoEstoque = 1;
                                atualizarEstoque();
                            } else {
                                modoAtualizacaoEstoque = 0;
                                preencheProduto();
                            }
                        } else {
                            modoAtualizacaoEstoque = 0;
                            preencheProduto();
                        }
                    } else {
                        tratadorAtividadePedido.limparCamposAbaVenda(1);
                    }
                }
            } else {
                Toast toast;
                toast = Toast.makeText(getApplicationContext(), "Erro na leitura do código de barras!", Toast.LENGTH_SHORT);
                toast.show();
            }
            modoBarcode = false;
        }
    }

    /**
     * Fills the sale fields from produtoAtual with quantity 1,00, zero discounts and total equal
     * to the unit price, like the Enter path; produtoAtual must be non-null.
     */
    private void preencheProduto() {
        Produto p = getProdutoAtual();

        if (p.getVolume() > 1.0) {
            abaVendaCampoTextoEmbalagem.setText(String.format("%s / R$ %.2f", p.getEmbalagem(), (p.getPreco() / p.getVolume())));
        } else {
            abaVendaCampoTextoEmbalagem.setText(p.getEmbalagem());
        }
        abaVendaCampoTextoNomeProduto.setText(getProdutoAtual().getNome());
        abaVendaCampoTextoPreco.setText(Conversor.converteDoubleParaStringMoeda(getProdutoAtual().getPreco()));
        abaVendaCampoTextoPrecoSt.setText(Conversor.converteDoubleParaStringMoeda(getProdutoAtual().getPrecoProdComSt()));
        abaVendaCampoTextoQuantidade.setText("1,00");
        abaVendaCampoTextoDescontoDinheiro.setText("0,00");
        abaVendaCampoTextoDescontoPorcentagem.setText("0,00");
        abaVendaCampoTextoNumeroItens.setText("0,00");
        abaVendaCampoTextoTotalProduto.setText(Conversor.converteDoubleParaStringMoeda(getProdutoAtual().getPreco()));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the item list gets this menu; its three entries use the ids handled in
        // onContextItemSelected.
        if (v.getId() == R.id.aba_itens_lista_todos_itens) {
            menu.add(Menu.NONE, MENU_ALTERAR, 0, "Alterar");
            menu.add(Menu.NONE, MENU_EXCLUIR, 1, "Excluir");
            menu.add(Menu.NONE, MENU_CANCELAR, 2, "Cancelar");
            menu.setHeaderTitle("Escolha uma opção abaixo");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The long-pressed row is read from listaItens by the menu's position. Alterar and Excluir
        // pass it to the handler, Excluir with its position; Cancelar only logs. true is returned
        // for every id, so menu selections never reach the superclass.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        VendaI vendaItem = (VendaI) listaItens.getItemAtPosition(info.position);

        switch (menuItemIndex) {
            case MENU_ALTERAR:
                lap.salvarLog("atividade_pedido", "alterar_item_aba_itens", String.format("codproduto:%s", vendaItem.getCodProduto()));
                tratadorAtividadePedido.alterarItem(vendaItem);
                break;
            case MENU_EXCLUIR:
                lap.salvarLog("atividade_pedido", "excluir_item_aba_itens", String.format("codproduto:%s", vendaItem.getCodProduto()));
                tratadorAtividadePedido.excluirItem(vendaItem, info.position);
                break;
            case MENU_CANCELAR:
                lap.salvarLog("atividade_pedido", "excluir_item_aba_itens", "cancelar");
                break;
        }
        return true;
    }

    /* Métodos para tratar eventos dos botões */

    public void fotoInfo(View v) {
        // Needs a product with a barcode. Image files are found among the app's private files: a
        // name whose text before the first "_" equals codRegistro plus product code belongs to
        // this product, and its key is what follows codRegistro. With codRegistro "7" and product
        // "0000345", "70000345_1.jpg" gives key "0000345_1.jpg".
        if (produtoAtual == null || produtoAtual.getCodBarra() == null) {
            lap.salvarLog("atividade_pedido", "foto_info", "selecione_produto");
            Toast.makeText(this, "Selecione um Produto", Toast.LENGTH_SHORT).show();
        } else {
            lap.salvarLog("atividade_pedido", "foto_info", "ok");
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.show_galeria_com_informacao);
            Button botao_voltar = (Button) dialog.findViewById(R.id.show_galeria_com_informacao_botao_voltar);
            botao_voltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }

            });
            // The title is the product name, and the text falls back to a fixed message when the
            // product has no information.
            dialog.setTitle(getProdutoAtual().getNome());
            TextView informacoes = (TextView) dialog.findViewById(R.id.show_galeria_com_informacao_texto_informacao);
            if (produtoAtual.getInformacao() != null) {
                informacoes.setText(produtoAtual.getInformacao());
            } else {
                informacoes.setText("Nenhuma Informação Sobre esse Produto.");
            }

            List<String> keys = new ArrayList<String>();
            String codRegistro = repositorioConfigs.buscaConfigs().getCodRegistro();
            for (String s : fileList()) {
                try {
                    String s1 = s.split("_")[0];
                    if (s1.equalsIgnoreCase(codRegistro + getProdutoAtual().getCodProduto())) { // arquivo de imagem deste produto
                        String s2 = s.split(codRegistro)[1]; // nome do arquivo sem o codRegistro
                        keys.add(s2);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            Gallery gallery = (Gallery) dialog.findViewById(R.id.show_galeria_galeria);
            gallery.setAdapter(new ImagemAdapterFullScreen(this, keys,
                    repositorioConfigs.buscaConfigs()
                            .getCodRegistro()));

            // The dialog is sized to the screen minus 80 pixels each way, applied after show().
            // With no image keys it is cancelled without being shown, so the information text
            // alone is not displayed.
            WindowManager.LayoutParams novyaDlgShirina = new WindowManager.LayoutParams();
            novyaDlgShirina.copyFrom(dialog.getWindow().getAttributes());
            Point tamanho = Atividade.getTamanhoTela(this);
            int largura = tamanho.x;
            int altura = tamanho.y;

            novyaDlgShirina.width = largura - 80;
            novyaDlgShirina.height = altura - 80;

            if (keys.isEmpty()) {
                dialog.cancel();
            } else {
                dialog.show();
                dialog.getWindow().setAttributes(novyaDlgShirina);
            }
        }
    }

    public void adicionarItem(View v) {
        // Mode 3 marks an item being added; if a stock sync finishes while it is set,
        // terminouExecucao only reports a result other than "OK".
        modoAtualizacaoEstoque = 3;
        // Força o blur no campo preço para atualizar o valor.
        abaVendaCampoTextoPreco.requestFocus();
        abaVendaCampoTextoPrecoSt.requestFocus();
        abaVendaCampoTextoQuantidade.requestFocus();
        abaVendaCampoTextoDescontoDinheiro.requestFocus();
        abaVendaCampoTextoDescontoPorcentagem.requestFocus();
        // The focus moves above fire each field's focus handler in turn before the handler adds
        // the item; afterwards focus goes to the money discount when price editing is on, else
        // back to the product field.
        tratadorAtividadePedido.adicionarItem();
        if(alterarPreco){
            abaVendaCampoTextoDescontoDinheiro.requestFocus();
        } else {
            abaVendaCampoTextoProduto.requestFocus();
        }
        lap.salvarLog("atividade_pedido", "adicionar_item");
    }

    public void tabelaPreco(View v) {
        // Requires a product with a barcode; the price-table screen gets COD_BARRA and the PEDIDO
        // marker, and its result returns under 834732384 with PRECO and COD_PRECO.
        if (produtoAtual == null || produtoAtual.getCodBarra() == null) {
            lap.salvarLog("atividade_pedido", "tabela_preco", "selecione_produto");
            Toast.makeText(this, "Selecione um Produto", Toast.LENGTH_SHORT).show();
        } else {
            Intent tabela_precos = new Intent("tabela_precos");
            tabela_precos.putExtra("COD_BARRA", produtoAtual.getCodBarra());
            tabela_precos.putExtra("PEDIDO", "PEDIDO");
            lap.salvarLog("atividade_pedido", "tabela_preco", String.format("codbarra:%s", produtoAtual.getCodBarra()));
            startActivityForResult(tabela_precos, 834732384);
        }
    }

    public void pesquisarProduto(View v) {
        // Looks up whatever is in the product field first, clearing inactive products, and stores
        // the outcome in produtoAtual without filling the fields; the search screen is opened
        // whatever the outcome.
        lap.salvarLog("atividade_pedido", "pesquisa_produto");
        modoBarcode = false;
        Produto prod = pesquisarProduto();
        if (prod == null) {
        } else {
            if (!prod.getAtivo().equalsIgnoreCase("S")) {
                prod = null;
            }
        }
        produtoAtual = prod;
        abreTelaPesquisaProduto();
    }

    public void pesquisarProdutoBarcode(View v) {
        // modoBarcode routes the scanner's answer to the scan branch of onActivityResult;
        // IntentIntegrator starts the scanner for a result.
        modoBarcode = true;
        lap.salvarLog("atividade_pedido", "pesquisa_produto_barcode");
        IntentIntegrator integrator = new IntentIntegrator(AtividadePedido.this);
        integrator.initiateScan();
    }

    public void cancelarPedido(View v) {
        // Same cancel path as Back, with mode 2.
        lap.salvarLog("atividade_pedido", "cancelar_pedido");
        modoAtualizacaoEstoque = 2;
        tratadorAtividadePedido.cancelarPedido();
    }

    public void finalizarPedido(View v) {
        // The seller check comes first. From the items tab this only switches to the finish tab;
        // on the finish tab it finalizes when the item table has rows; on the other tabs it does
        // nothing.
        modoAtualizacaoEstoque = 0;
        if (validaVendedor()) {
            if (tabHost.getCurrentTab() == ID_ABA_ITENS) {
                lap.salvarLog("atividade_pedido", "finalizar_pedido", "aba_itens");
                tabHost.setCurrentTab(ID_ABA_FINALIZAR_PEDIDO);
            } else if (tabHost.getCurrentTab() == ID_ABA_FINALIZAR_PEDIDO) {

                List<VendaI> itens = repositorioVendaIT.listar();
                if (!itens.isEmpty()) {
                    lap.salvarLog("atividade_pedido", "finalizar_pedido", "aba_finalizar_pedido");
                    tratadorAtividadePedido.finalizarPedidoAbaFinalizar(itens, orcamento);
                } else {
                    lap.salvarLog("atividade_pedido", "finalizar_pedido", "nao_ha_itens");
                    Toast toast = Toast.makeText(this, "Não há itens no pedido", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    public void finalizarPedidoEnviar(View v) {
        // Like finalizarPedido on the finish tab but without a tab check, handing the items and
        // the quote flag to the handler's finish-and-send path.
        if (validaVendedor()) {
            modoAtualizacaoEstoque = 0;

            List<VendaI> itens = repositorioVendaIT.listar();
            if (!itens.isEmpty()) {
                lap.salvarLog("atividade_pedido", "finalizar_e_exportar", "ok");
                tratadorAtividadePedido.finalizarPedidoEnviarAbaFinalizar(itens, orcamento);
            } else {
                lap.salvarLog("atividade_pedido", "finalizar_e_exportar", "nao_ha_itens");
                Toast toast = Toast.makeText(this, "Não há itens no pedido", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    private boolean validaVendedor() {
        // With seller info "S", a seller field holding "00000" blocks finishing with a toast; any
        // other text, even empty, passes. With the setting off or null the check always passes.
        if (configs.getTrabInfoVendedor() != null) {
            if (configs.getTrabInfoVendedor().equalsIgnoreCase("S")) {
                if (abaFinalizarPedidoCampoTextoVendedor.getText().toString().equalsIgnoreCase("00000")) {
                    lap.salvarLog("atividade_pedido", "finalizar_e_exportar", "vendedor_nao_selecionado");
                    Toast.makeText(AtividadePedido.this, "Selecione um vendedor.", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    lap.salvarLog("atividade_pedido", "finalizar_e_exportar",
                            String.format("vendedor_selecionado_%s", abaFinalizarPedidoCampoTextoVendedor.getText().toString()));
                }
            }
        }
        return true;
    }

    public void outrosDados(View v) {
        // The current extra data travels in OUTROS_DADOS_VENDA, and the edited copy comes back
        // under request 59581673.
        Intent it = new Intent("outros_dados_venda");
        lap.salvarLog("atividade_pedido", "outros_dados_venda");
        it.putExtra("OUTROS_DADOS_VENDA", outrosDadosVenda);
        this.startActivityForResult(it, 59581673);
    }

    public void imprimir(View v) {

        modoAtualizacaoEstoque = 0;

        // A quote can be printed with an empty item table; an order needs at least one item.
        List<VendaI> itens = repositorioVendaIT.listar();
        if (!itens.isEmpty() || orcamento) {
            lap.salvarLog("atividade_pedido", "exportar_e_gerar_extrato", "ok");
            tratadorAtividadePedido.finalizarPedidoImprimir(itens, orcamento);
        } else {
            lap.salvarLog("atividade_pedido", "exportar_e_gerar_extrato", "nao_ha_itens");
            Toast toast = Toast.makeText(this, "Não há itens no pedido", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void escolherPreco(View v) {

        // Opens a single-choice list of the product's prices, refusing when price editing is off
        // or no product is selected. A volume below 1.0 is raised to 1.0 on the product object
        // itself, and the cost price is a fourth entry only when getMostrarPrecoCusto is "S".
        if (!alterarPreco) {
            lap.salvarLog("atividade_pedido", "escolher_preco", "opcao_desabilitada");
            Toast.makeText(this, "A alteração do preço está desabilitada", Toast.LENGTH_SHORT).show();
            return;
        }

        if (produtoAtual == null) {
            lap.salvarLog("atividade_pedido", "escolher_preco", "selecione_produto");
            Toast.makeText(this, "Selecione um produto", Toast.LENGTH_SHORT).show();
            return;
        }

        if(produtoAtual.getVolume() < 1.0) {
            produtoAtual.setVolume(1.0);
        }

        String[] precos;

        if(configs.getMostrarPrecoCusto() != null) {
            if(configs.getMostrarPrecoCusto().equalsIgnoreCase("S")) {
                precos = new String[4];
                precos[3] = String.format("Preço de Custo: R$ %.2f", produtoAtual.getPrecoCusto());
            } else {
                precos = new String[3];
            }
        } else {
            precos = new String[3];
        }

        precos[0] = String.format("Preço: R$ %.2f", produtoAtual.getPreco());
        precos[1] = String.format("Preço Base: R$ %.2f", produtoAtual.getPrecoBasePont());
        precos[2] = String.format("Preço Mínimo: R$ %.2f", produtoAtual.getPrecoMinimo());

        // The preselected entry compares the field's price with the base and then the minimum
        // price using exact double equality: "8,50" with a base of 8.5 preselects 1. If both
        // match, base wins; if neither does, entry 0 is preselected. An empty or unparseable field
        // counts as 0.0.
        int possuiPreco = 0;

        double preco = 0.0;
        if (abaVendaCampoTextoPreco.getText().toString().length() > 0) {
            try {
                preco = Conversor.converterStringMoedaParaDouble(abaVendaCampoTextoPreco.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (preco == produtoAtual.getPrecoBasePont()) {
            possuiPreco = 1;
        } else if (preco == produtoAtual.getPrecoMinimo()) {
            possuiPreco = 2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(AtividadePedido.this);
        builder.setTitle("Selecione o preço");
        builder.setSingleChoiceItems(precos, possuiPreco, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                double preco = 0;
                switch (i) {
                    case 0:
                        abaVendaCampoTextoPreco.setText(Conversor.converteDoubleParaStringMoeda(produtoAtual.getPreco()));
                        lap.salvarLog("atividade_pedido", "escolher_preco", String.format("preco:%.02f", produtoAtual.getPreco()));
                        preco = produtoAtual.getPreco();
                        break;
                    case 1:
                        abaVendaCampoTextoPreco.setText(Conversor.converteDoubleParaStringMoeda(produtoAtual.getPrecoBasePont()));
                        lap.salvarLog("atividade_pedido", "escolher_preco", String.format("preco_base_pont:%.02f", produtoAtual.getPrecoBasePont()));
                        preco = produtoAtual.getPrecoBasePont();
                        break;
                    case 2:
                        abaVendaCampoTextoPreco.setText(Conversor.converteDoubleParaStringMoeda(produtoAtual.getPrecoMinimo()));
                        lap.salvarLog("atividade_pedido", "escolher_preco", String.format("preco_minimo:%.02f", produtoAtual.getPrecoMinimo()));
                        preco = produtoAtual.getPrecoMinimo();
                        break;
                    case 3:
                        abaVendaCampoTextoPreco.setText(Conversor.converteDoubleParaStringMoeda(produtoAtual.getPrecoCusto()));
                        lap.salvarLog("atividade_pedido", "escolher_preco", String.format("preco_custo:%.02f", produtoAtual.getPrecoCusto()));
                        preco = produtoAtual.getPrecoCusto();
                        break;
                }

                // The ST price is the chosen price plus its substitution percentage times the
                // company-state ICMS percentage: price 100, substitution 40 and ICMS 18 give 0.40
                // × 100 × 0.18 + 100 = 107.20. The price code is not changed here.
                setPrecoSt((produtoAtual.getIcmsSubstituicao() / 100.0) * preco * (produtoAtual.getIcmsUfEmpresa() / 100.0) + preco);

                dialogInterface.dismiss();
            }
        });
        AlertDialog alerta = builder.create();
        // The neutral Cancelar button has no message, so pressing it only dismisses the dialog.
        alerta.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancelar", (Message) null);
        alerta.show();
    }

	/* Getters e Setters */

    public Produto getProdutoAtual() {
        return produtoAtual;
    }

    public void setProdutoAtual(Produto produtoAtual) {
        this.produtoAtual = produtoAtual;
    }

    public TabHost getTabHost() {
        return tabHost;
    }

    public void setListaItensAdapter(ListaItensPedidoAdapter listaItensPedidoAdapter) {
        listaItens.setAdapter(listaItensPedidoAdapter);
    }

    /**
     * Assumes the list's adapter is a ListaItensPedidoAdapter, as set by setListaItensAdapter;
     * invalidateViews redraws the rows after the removal.
     */
    public void removeItenListaItens(int position) {
        ((ListaItensPedidoAdapter) listaItens.getAdapter()).removeItem(position);
        listaItens.invalidateViews();
    }

    public Spinner getabaFinalizarPedidoSpinnerCondPags() {
        return abaFinalizarPedidoSpinnerCondPags;
    }

    public Spinner getabaFinalizarPedidoSpinnerFormaPagamento() {
        return abaFinalizarPedidoSpinnerFormaPagamento;
    }

    public Spinner getAbaFinalizarPedidoSpinnerVendedor() {
        return abaFinalizarPedidoSpinnerVendedor;
    }

    public TipoVenda getTipoVenda() {
        // Lists the sale types again and picks the one at the spinner's selected position; with no
        // types, or when the position is out of range such as -1 for no selection, null is
        // returned.
        List<TipoVenda> tiposVenda = repositorioTipoVenda.listar();
        if (tiposVenda.size() > 0) {
            try {
                int pos = abaFinalizarPedidoSpinnerTipoVenda.getSelectedItemPosition();
                return tiposVenda.get(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public DadosBuscaProduto getDadosBuscaPesquisaProduto() {
        return dadosBuscaPesquisaProduto;
    }

    public Parcelable getEstadoBusca() {
        return estadoBusca;
    }

    public void setEstadoBusca(Parcelable estadoBusca) {
        this.estadoBusca = estadoBusca;
    }

    public String getCodUltimoProdutoPesquisado() {
        return codUltimoProdutoPesquisado;
    }

    public void setCodUltimoProdutoPesquisado(String codUltimoProdutoPesquisado) {
        this.codUltimoProdutoPesquisado = codUltimoProdutoPesquisado;
    }

    public String getTipoBusca() {
        return tipoBusca;
    }

    public void setTipoBusca(String tipoBusca) {
        this.tipoBusca = tipoBusca;
    }

    public String getCodPreco() {
        return codPreco;
    }

    public void setCodPreco(String codPreco) {
        this.codPreco = codPreco;
    }

    public void exportarClienteEVenda(long cod) {
        // Quotes are not exported. For an order the saved VendaC is reloaded by code into pedido;
        // when found and a network is connected, a full "tudo" export runs with a fresh dialog,
        // otherwise a toast explains. An unknown code does nothing.
        if (orcamento) {

        } else {
            pedido = repositorioVendaC.buscarPorCodigo((int) cod);
            if (pedido != null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Verificando Código de Registro...");
                progressDialog.setCancelable(false);
                if (Conexao.verificaConexao(AtividadePedido.this)) {
                    new TarefaExportacaoDados(this).execute("tudo");
                } else {
                    Toast.makeText(this, "Nenhuma rede conectada.\nSeu dispositivo não está conectado à internet", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    public void gerarExtrato(long cod, String tipo_extrato) {
        // Requests an extract for a saved order or quote. For an order, a client whose
        // getExportado is "N" is sent along as "clientes_imprimir" with order code, client id and
        // extract type; otherwise "imprimir" sends order code and type. For a quote, read from
        // RepositorioOrcamentoC, orcamento is true, so "gerar_extrato" is used. Without a network,
        // or when the code finds nothing, a toast is shown and no task runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // The task is created up front but executed at most once, in whichever branch applies.
        TarefaExportacaoDados tarefa = new TarefaExportacaoDados(AtividadePedido.this);
        if (!orcamento) {
            pedido = repositorioVendaC.buscarPorCodigo((int) cod);
            if (pedido != null) {

                Cliente c = repositorioCliente.buscarPorCodigo(pedido.getCodCliente());

                if (Conexao.verificaConexao(AtividadePedido.this)) {
                    if (!orcamento) {
                        progressDialog.setMessage("Verificando Código de Registro...");

                        if (c != null && c.getExportado().equalsIgnoreCase("N")) {
                            tarefa.execute("clientes_imprimir",
                                    String.valueOf(pedido.getCodPedido()),
                                    String.valueOf(c.getIdCliente()),
                                    tipo_extrato);
                        } else {
                            tarefa.execute("imprimir",
                                    String.valueOf(pedido.getCodPedido()),
                                    tipo_extrato);
                        }
                    } else {
                        progressDialog.setMessage("Gerando extrato...");
                        tarefa.execute("gerar_extrato", String.valueOf(pedido.getCodPedido()), tipo_extrato);
                    }
                } else {
                    Toast.makeText(this, "Nenhuma rede conectada.\nSeu dispositivo não está conectado à internet", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Não há pedidos a serem enviados.", Toast.LENGTH_LONG).show();
            }
        } else {
            RepositorioOrcamentoC repositorioOrcamentoC = new RepositorioOrcamentoC(this, configs.getCodRegistro());
            OrcamentoC orcamentoC = repositorioOrcamentoC.buscarPorCodigo((int) cod);
            if (orcamentoC != null) {
                Cliente c = repositorioCliente.buscarPorCodigo(orcamentoC.getCodCliente());

                if (Conexao.verificaConexao(AtividadePedido.this)) {
                    if (!orcamento) {
                        progressDialog.setMessage("Verificando Código de Registro...");

                        if (c != null && c.getExportado().equalsIgnoreCase("N")) {
                            tarefa.execute("clientes_imprimir",
                                    String.valueOf(orcamentoC.getCodPedido()),
                                    String.valueOf(c.getIdCliente()),
                                    tipo_extrato);
                        } else {
                            tarefa.execute("imprimir",
                                    String.valueOf(orcamentoC.getCodPedido()),
                                    tipo_extrato);
                        }
                    } else {
                        progressDialog.setMessage("Gerando extrato...");
                        tarefa.execute("gerar_extrato", String.valueOf(orcamentoC.getCodPedido()), tipo_extrato);
                    }
                } else {
                    Toast.makeText(this, "Nenhuma rede conectada.\nSeu dispositivo não está conectado à internet", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Não há pedidos a serem enviados.", Toast.LENGTH_LONG).show();
            }
        }

    }

    public Produto pesquisarProduto() {
        // Looks up the product field's trimmed text; empty text returns null. Under "T", null or
        // empty settings the barcode is tried, then the text passed through
        // StringUtils.preencheZerosEsquerda with 7 as a product code, written back into the field
        // when found, then the manufacturer code, so tipoBusca ends on the last key tried. Under
        // modoBarcode the "P" and "F" settings search by barcode instead.
        Produto produto = null;
        String codigo = abaVendaCampoTextoProduto.getText().toString().trim();
        if (!codigo.equals("")) {
            if (trabApcBarra == null || trabApcBarra.equals("") || trabApcBarra.equals("T")) {
                produto = repositorioProduto.buscarPorCodBarra(codigo, null);
                tipoBusca = "codBarra";
                if (produto == null) {
                    String codigoProduto = StringUtils.preencheZerosEsquerda(codigo, 7);
                    produto = repositorioProduto.buscarPorCodProduto(codigoProduto, null);
                    if (produto != null) {
                        abaVendaCampoTextoProduto.setText(codigoProduto);
                    }
                    tipoBusca = "codProduto";
                }
                if (produto == null) {
                    produto = repositorioProduto.buscarPorCodFabricante(codigo, null);
                    tipoBusca = "codFabricante";
                }
            } else if (trabApcBarra.equals("B") || modoBarcode) {
                produto = repositorioProduto.buscarPorCodBarra(codigo, null);
                tipoBusca = "codBarra";
            } else if (trabApcBarra.equals("P")) {
                codigo = StringUtils.preencheZerosEsquerda(codigo, 7);
                produto = repositorioProduto.buscarPorCodProduto(codigo, null);
                if (produto != null) {
                    abaVendaCampoTextoProduto.setText(codigo);
                }
                tipoBusca = "codProduto";
            } else if (trabApcBarra.equals("F")) {
                produto = repositorioProduto.buscarPorCodFabricante(codigo, null);
                tipoBusca = "codFabricante";
            }
        }
        // A client-specific price replaces the found product's price in memory, and with the stock
        // filter "S" a product with stock of zero or less is returned as null.
        if (produto != null) {
            Double precoPreferencial = getPrecoParaCliente(produto, cliente.getCodCliSistema());
            if (precoPreferencial != null) {
                produto.setPreco(precoPreferencial);
            }
        }
        if (configs.getExibeProdComEstoque() != null) {
            if (configs.getExibeProdComEstoque().equalsIgnoreCase("S")) {
                if (produto != null) { //aqui, o produto existe, com a quantidade em estoque
                    if (produto.getEstoque() <= 0) {
                        produto = null;
                    }
                }
            }
        }
        return produto;
    }

    private Double getPrecoParaCliente(Produto produto, String codCliSistema) {
        // Returns the PrClien price for the client code and product barcode, or null when none
        // exists so callers keep the product price.
        PrClien prClien = repositorioPrClien.buscarPorCodClienteCodBarra(
                codCliSistema, produto.getCodBarra()
        );
        if (prClien != null) {
            return prClien.getPreco();
        }
        return null;
    }

    public void abreTelaPesquisaProduto() {

        // Picks the image search screen only when images are "S" and the icon display setting is
        // "N", using freshly loaded configs. tipoBusca is then set from trabApcBarra, where "T",
        // null and "" search by product code, and the client, last search data and state, last
        // product code and position are sent, plus the cache when enabled.
        Configs configs = repositorioConfigs.buscaConfigs();
        Intent activityIntent2;
        if (configs.getImagem() != null
                && configs.getImagem().equalsIgnoreCase("S")
                && configs.getIconeImagemExibicao() != null
                && configs.getIconeImagemExibicao().equalsIgnoreCase("N")) {

            activityIntent2 = new Intent("consulta_produto_imagem");

        } else {
            activityIntent2 = new Intent("consulta_produto");
        }

        if (trabApcBarra == null || trabApcBarra.equals("") || trabApcBarra.equals("T")) {
            tipoBusca = "codProduto";
        } else if (trabApcBarra.equals("P")) {
            tipoBusca = "codProduto";
        } else if (trabApcBarra.equals("B")) {
            tipoBusca = "codBarra";
        } else if (trabApcBarra.equals("F")) {
            tipoBusca = "codFabricante";
        }

        DadosBuscaProduto dados = getDadosBuscaPesquisaProduto();
        Parcelable estadoListaEstoque = getEstadoBusca();
        String codUltimoProdutoPesquisado = getCodUltimoProdutoPesquisado();

        activityIntent2.putExtra(CLIENTE_SELECIONADO_IDENTIFICADOR, cliente);
        activityIntent2.putExtra("DADOS_BUSCA", dados);
        activityIntent2.putExtra("ESTADO_BUSCA", estadoListaEstoque);
        activityIntent2.putExtra("COD_PRODUTO", codUltimoProdutoPesquisado);
        activityIntent2.putExtra("POSICAO_PRODUTO", posicaoUltimoProdutoPesquisado);
        if (this.configs.getCachePesquisa().equalsIgnoreCase("S")) {
            activityIntent2.putExtra(CACHE_PESQUISA, cachePesquisa);
        }
        startActivityForResult(activityIntent2, 625987451);
    }

    public String getPrecoAnt() {
        return precoAnt;
    }

    public void setPrecoAnt(String precoAnt) {
        this.precoAnt = precoAnt;
    }

    public OutrosDadosVenda getOutrosDadosVenda() {
        return outrosDadosVenda;
    }

    public void atualizarEstoque() {
        // Starts TarefaSincronizarEstoque with this activity and a horizontal, non-cancelable
        // dialog when a network is connected; otherwise an alert is shown and no task runs, so a
        // pending mode 1 never fills the product fields.
        lap.salvarLog("atividade_pesquisa_produto", "importar_estoque");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Atualizando o estoque...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        if (Conexao.verificaConexao(this)) {
            new TarefaSincronizarEstoque(this, this, progressDialog).execute();
        } else {
            String titulo = getResources().getString(R.string.texto_conexao_internet_titulo);
            String msgErro = getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg);
            DialogoAlerta.createDialogOk(this, null, titulo, msgErro, true);
        }
    }

    /**
     * @param codProdutos código do produto cujo estoque será enviado
     * @param qtd         quantidade em estoque a ser enviada
     */
    public void sincronizarEstoque(String codProdutos, Double qtd) {
        // Only with stock sync "S": sends a "sincronizar_estoque" export with the product code and
        // the quantity as text, so 13.0 is sent as "13.0". Without a network an alert is shown
        // instead.
        if (configs.getTrabEstoqueSincronizado() != null) {
            if (configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
                lap.salvarLog("atividade_pedido", "exportar_estoque");
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Atualizando o estoque...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                if (Conexao.verificaConexao(this)) {
                    new TarefaExportacaoDados(this).execute("sincronizar_estoque", codProdutos, String.valueOf(qtd));
                } else {
                    String titulo = getResources().getString(R.string.texto_conexao_internet_titulo);
                    String msgErro = getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg);
                    DialogoAlerta.createDialogOk(this, null, titulo, msgErro, true);
                }
            }
        }
    }

    public void sincronizarEstoque() {
        // Same as the two-argument version but sends "-1" and "int" in place of a code and
        // quantity.
        if (configs.getTrabEstoqueSincronizado() != null) {
            if (configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
                lap.salvarLog("atividade_pedidos_realizados", "exportar_estoque");
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Atualizando o estoque...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                if (Conexao.verificaConexao(this)) {
                    new TarefaExportacaoDados(this).execute("sincronizar_estoque", "-1", "int");
                } else {
                    String titulo = getResources().getString(R.string.texto_conexao_internet_titulo);
                    String msgErro = getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg);
                    DialogoAlerta.createDialogOk(this, null, titulo, msgErro, true);
                }
            }
        }
    }

    @Override
    public void comecouExecucao() {
        // Shows the dialog created for the latest task, if any.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void mostrarMensagem(String mensagem) {
        // Relabels the current dialog with the given text.
        if (progressDialog != null) {
            progressDialog.setMessage(mensagem);
        }
    }

    @Override
    public void terminouExecucao(String resultado, boolean exportou, String tipoExecucao, int cod) {
        // Dismisses the dialog, then reacts: 403 shows the result text as a notification, -1 says
        // an automatic import is running, otherwise the message depends on tipoExecucao. Export
        // types pick wording from exportou and orcamento; a failed extract reports invalid
        // credentials when resultado is "email_senha_invalido".
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (cod == 403) {
            TelaNotificacao.criarTelaNotificacao(this, resultado, this);
        } else if (cod == -1) {
            TelaNotificacao.criarTelaNotificacao(this, "Importação automática em andamento. " +
                    "Por favor, aguarde um momento para poder realizar esta operação");
        } else {

            if (tipoExecucao.equalsIgnoreCase("vendas") || tipoExecucao.equalsIgnoreCase("tudo")) {
                if (exportou) {
                    TelaNotificacao.criarTelaNotificacao(this, "Pedido Finalizado e Exportado", this);
                } else {
                    TelaNotificacao.criarTelaNotificacao(this, "Pedido Finalizado, mas não Exportado", this);
                }
            } else if (tipoExecucao.equalsIgnoreCase("imprimir") || tipoExecucao.equalsIgnoreCase("gerar_extrato") || tipoExecucao.equalsIgnoreCase("clientes_imprimir")) {
                if (exportou) {
                    if (!orcamento) {
                        TelaNotificacao.criarTelaNotificacao(this, "Pedido Finalizado e Exportado. " +
                                "O extrato será enviado para o e-mail fornecido", this);
                    } else {
                        TelaNotificacao.criarTelaNotificacao(this, "Orçamento Finalizado e Exportado. O extrato será enviado para o e-mail fornecido", this);
                    }
                } else {
                    if (resultado.equalsIgnoreCase("email_senha_invalido")) {
                        TelaNotificacao.criarTelaNotificacao(this, "Email ou senha inválidos.", this);
                    } else {
                        if (!orcamento) {
                            TelaNotificacao.criarTelaNotificacao(this, "Seu pedido foi finalizado e " +
                                    "exportado, mas ocorreu um erro ao gerar o extrato do pedido.", this);
                        } else {
                            TelaNotificacao.criarTelaNotificacao(this, "Seu orçamento foi finalizado e " +
                                    "exportado, mas ocorreu um erro ao gerar o extrato do orçamento.", this);
                        }
                    }
                }
            } else if(tipoExecucao.equalsIgnoreCase("sincronizar_estoque")) {
                // After a stock sync with sync "S": mode 1 fills the product fields; mode 2 clears
                // the item table, says the order is cancelled and finishes whatever the result;
                // modes 0 and 3 only report a result other than "OK".
                if(configs.getTrabEstoqueSincronizado() != null) {
                    if(configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
                        if (modoAtualizacaoEstoque == 1) {
                            preencheProduto();
                        } else if (modoAtualizacaoEstoque == 2) {
                            if (!resultado.equalsIgnoreCase("OK")) {
                                Toast.makeText(this, "Erro ao sincronizar estoque", Toast.LENGTH_LONG).show();
                            }
                            new RepositorioVendaIT(this).deleteTudo();
                            Toast.makeText(this, "Pedido cancelado", Toast.LENGTH_SHORT).show();
                            this.finish();
                        } else {
                            if (!resultado.equalsIgnoreCase("OK")) {
                                Toast.makeText(this, "Erro ao sincronizar estoque", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } else {
                // Any other task type fills the product fields in mode 1 with sync "S", so the
                // scanner path completes whichever type the stock task reports.
                if(modoAtualizacaoEstoque == 1) {
                    if(configs.getTrabEstoqueSincronizado() != null) {
                        if (configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
                            preencheProduto();
                        }
                    }
                }
            }
        }
    }

    public void limparCamposAbaVenda(int resultCode) {
        // The product code is cleared only for Activity.RESULT_OK (-1); any other code keeps the
        // typed code and clears the rest of the sale fields.
        if (resultCode == Activity.RESULT_OK) {
            abaVendaCampoTextoProduto.setText("");
        }
        abaVendaCampoTextoNomeProduto.setText("");
        abaVendaCampoTextoEmbalagem.setText("");
        abaVendaCampoTextoPreco.setText("");
        abaVendaCampoTextoPrecoSt.setText("");
        abaVendaCampoTextoQuantidade.setText("");
        abaVendaCampoTextoDescontoDinheiro.setText("");
        abaVendaCampoTextoDescontoPorcentagem.setText("");
        abaVendaCampoTextoTotalProduto.setText("");
    }

    public String getCodigoProduto() {
        return abaVendaCampoTextoProduto.getText().toString();
    }

    public Double getPrecoInformado() throws NumberFormatException {
        // With a comma, dots are dropped as thousands marks and the comma becomes the decimal
        // point: "1.234,56" gives 1234.56. Without one the text is parsed as is, so "12.5" gives
        // 12.5. Empty or unparseable text returns null; the NumberFormatException is caught here,
        // not thrown.
        String precoInfomadoString = abaVendaCampoTextoPreco.getText().toString();
        Double valor;
        try {
            if (precoInfomadoString.contains(",")) {
                precoInfomadoString = precoInfomadoString.replace(".", "");
                precoInfomadoString = precoInfomadoString.replace(",", ".");
                valor = Double.parseDouble(precoInfomadoString);
            } else {
                valor = Double.parseDouble(precoInfomadoString);
            }
            return valor;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Retorna o preço informado como texto, sem conversão.
     */
    public String getPrecoInformadoAsString() {
        return abaVendaCampoTextoPreco.getText().toString();
    }

    public Double getQuantidade() {
        // Same parsing as getPrecoInformado; an empty field returns null rather than the 0.0 it
        // starts with.
        String quantidadeString = abaVendaCampoTextoQuantidade.getText().toString();
        Double quantidade = 0.0d;
        try {
            if (quantidadeString.contains(",")) {
                quantidadeString = quantidadeString.replace(".", "");
                quantidadeString = quantidadeString.replace(",", ".");
                quantidade = Double.parseDouble(quantidadeString);
            } else {
                quantidade = Double.parseDouble(quantidadeString);
            }
            return quantidade;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Double getDescontoDinheiro() {
        // Only the comma is replaced: "12,50" gives 12.5, while grouped text such as "1.234,56"
        // does not parse and returns null, as does empty text.
        String descontoString = abaVendaCampoTextoDescontoDinheiro.getText().toString();
        Double desconto;
        try {
            if (descontoString.contains(",")) {
                descontoString = descontoString.replace(",", ".");
                desconto = Double.parseDouble(descontoString);
            } else {
                desconto = Double.parseDouble(descontoString);
            }
            return desconto;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Double getDescontoPorcentagem() {
        // Parsed like getDescontoDinheiro: comma to point, null for empty or unparseable text.
        String descontoString = abaVendaCampoTextoDescontoPorcentagem.getText().toString();
        Double desconto;
        try {
            if (descontoString.contains(",")) {
                descontoString = descontoString.replace(",", ".");
                desconto = Double.parseDouble(descontoString);
            } else {
                desconto = Double.parseDouble(descontoString);
            }
            return desconto;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPreco(double valor) {
        abaVendaCampoTextoPreco.setText(Conversor.converteDoubleParaStringMoeda(valor));
    }

    public void setEmbalagem(String embalagem) {
        abaVendaCampoTextoEmbalagem.setText(embalagem);
    }

    public void setNomeProduto(String nome_produto) {
        abaVendaCampoTextoNomeProduto.setText(nome_produto);
    }

    public void setPrecoSt(double preco_st) {
        abaVendaCampoTextoPrecoSt.setText(Conversor.converteDoubleParaStringMoeda(preco_st));
    }

    public void setCodigoProduto(String codigo_produto) {
        abaVendaCampoTextoProduto.setText(codigo_produto);
    }

    public void setDescontoPorcentagem(double desconto) {
        // Uses Conversor.converteDoubleParaString, not the currency formatter the other setters
        // use.
        abaVendaCampoTextoDescontoPorcentagem.setText(Conversor.converteDoubleParaString(desconto));
    }

    public void setDescontoDinheiro(double desconto) {
        abaVendaCampoTextoDescontoDinheiro.setText(Conversor.converteDoubleParaStringMoeda(desconto));
    }

    public void setTotalProduto(double totalProduto) {
        abaVendaCampoTextoTotalProduto.setText(Conversor.converteDoubleParaStringMoeda(totalProduto));
    }

    public void setQuantidade(double quantidade) {
        // A setting of "0" truncates toward zero, so 2.7 shows "2". Otherwise the setting is
        // spliced into a format, "2" giving "%.2f", so 2.5 shows "2.50" with the default locale's
        // decimal mark; a non-numeric setting makes String.format throw.
        if (configs.getNumeroCasasDecimais().equalsIgnoreCase("0")) { // preenche quantidades sem nenhum decimal.
            abaVendaCampoTextoQuantidade.setText(String.valueOf((int) quantidade));
        } else { // usa o número de casas decimais configurado.
            String concatenacao;
            concatenacao = "%." + configs.getNumeroCasasDecimais() + "f";
            abaVendaCampoTextoQuantidade.setText(String.format(concatenacao, (quantidade)));
        }
    }

    public void setTotalBruto(double totalBruto) {
        abaVendaCampoTextoTotalBruto.setText(Conversor.converteDoubleParaStringMoeda(totalBruto));
    }

    public void setTotalLiquido(double totalLiquido) {
        abaVendaCampoTextoTotalLiquido.setText(Conversor.converteDoubleParaStringMoeda(totalLiquido));
    }

    public void setTotalDesconto(double totalDesconto) {
        abaVendaCampoTextoTotalDesconto.setText(Conversor.converteDoubleParaStringMoeda(totalDesconto));
    }

    public double getRentabilidade() {
        // Parses the rentability field back through Conversor, so it returns the last value set,
        // not a new calculation.
        return Conversor.converterStringMoedaParaDouble(abaVendaCampoTextoRentabilidade.getText().toString());
    }

    public void setRentabilidade(double rentabilidade) {
        abaVendaCampoTextoRentabilidade.setText(Conversor.converteDoubleParaStringMoeda(rentabilidade));
        abaItensCampoTextoRentabilidade.setText(Conversor.converteDoubleParaStringMoeda(rentabilidade));
    }

    public double getScore() {
        return Conversor.converterStringMoedaParaDouble(abaVendaCampoTextoScore.getText().toString());
    }

    public void setScore(double score) {
        abaVendaCampoTextoScore.setText(Conversor.converteDoubleParaStringMoeda(score));
    }

    public void setNumeroItens(double numeroItens) {
        abaVendaCampoTextoNumeroItens.setText(Conversor.converteDoubleParaStringMoeda(numeroItens));
    }

    public EditText getAbaVendaCampoTextoDescontoPorcentagem() {
        return abaVendaCampoTextoDescontoPorcentagem;
    }

    public EditText getAbaVendaCampoTextoDescontoDinheiro() {
        return abaVendaCampoTextoDescontoDinheiro;
    }

    public EditText getAbaVendaCampoTextoTotalProduto() {
        return abaVendaCampoTextoTotalProduto;
    }

    public void setAbaItensCampoTextoNumeroItens(int numeroItens) {
        // The int count is widened to double and formatted with the currency converter, like the
        // totals.
        abaItensCampoTextoNumeroItens.setText(Conversor.converteDoubleParaStringMoeda(numeroItens));
    }

    public void setAbaItensCampoTextoTotalBruto(Double val) {
        // val is unboxed, so a null argument throws; the same holds for the three setters below.
        abaItensCampoTextoTotalBruto.setText(Conversor.converteDoubleParaStringMoeda(val.doubleValue()));
    }

    public void setAbaItensCampoTextoTotalDesconto(Double val) {
        abaItensCampoTextoTotalDesconto.setText(Conversor.converteDoubleParaStringMoeda(val.doubleValue()));
    }

    public void setAbaItensCampoTextoTotalLiquido(Double val) {
        abaItensCampoTextoTotalLiquido.setText(Conversor.converteDoubleParaStringMoeda(val.doubleValue()));
    }

    public void setAbaItensCampoTextoRentabilidade(Double val) {
        abaItensCampoTextoRentabilidade.setText(Conversor.converteDoubleParaStringMoeda(val.doubleValue()));
    }

    /**
     * Tab indices follow the addTab order in adicionarAbas: 0 start, 1 sale, 2 items, 3 finish.
     */
    private static final int ID_ABA_ITENS = 2;
    private static final int ID_ABA_FINALIZAR_PEDIDO = 3;

    public boolean isModoEdicao() {
        return modoEdicao;
    }

    public void setModoEdicao(boolean modoEdicao) {
        this.modoEdicao = modoEdicao;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The debit/credit menu is inflated only when getTrabDebCredVenda is "S"; null or other
        // values use the second menu.
        MenuInflater infl = getMenuInflater();

        if (configs.getTrabDebCredVenda() != null) {
            if (configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
                infl.inflate(R.menu.menu, menu);

            } else {
                infl.inflate(R.menu.menu2, menu);

            }
        } else {
            infl.inflate(R.menu.menu2, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The debit/credit report opens only when the setting is "S"; every handled item returns
        // true, unhandled ones go to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_configuracoes:
                configuracoes();
                return true;
            case R.id.menu_relatorio_debcred:
                if(configs.getTrabDebCredVenda() != null){
                    if(configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
                        relatorioDebCred();
                    }
                }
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
        // The three IMenu actions start screens by action string.
        Intent i = new Intent("configuracoes");
        this.startActivity(i);
    }

    @Override
    public void vendasExportadas() {
        Intent i = new Intent("vendas_exportadas");
        this.startActivity(i);
    }

    @Override
    public void relatorioDebCred() {
        // The setting is checked again here so a direct call through IMenu also respects it.
        if (configs.getTrabDebCredVenda() != null) {
            if (configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
                Intent i = new Intent("relatorio_debcred");
                this.startActivity(i);
            }
        }
    }
}
