/*
 * Runs the order-entry screen: it turns what the seller types into temporary order items, totals,
 * stock changes and debit/credit entries, and finally into a saved order or quote. The constructor
 * loads the configuration, the pending temp items and the spinner lists. adicionarItem checks the
 * typed line and then inserts or updates a temp item, queues a CcVendC entry in memory, recomputes
 * totals and adjusts stock. alterarItem and excluirItem undo those effects for one line. The
 * finalize flows call salvaPedido, which builds the header and hands it to insereRepositorio;
 * insereCcVendCRepositorio then writes the queued entries using the id that save returned. The
 * fields listaCcVendC, idGeral, codProdutoEstoqueDevolvido and idPedidoFinalizado carry state from
 * one of these calls to the next.
 */
package com.prirazo.gui.pedido.eventos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.CadVend;
import com.prirazo.classes.CcVendC;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.CondPag;
import com.prirazo.classes.CondPagCliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.FormaPagamento;
import com.prirazo.classes.Produto;
import com.prirazo.classes.TipoVenda;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCadVend;
import com.prirazo.dao.repositorios.RepositorioCcVendC;
import com.prirazo.dao.repositorios.RepositorioCondPag;
import com.prirazo.dao.repositorios.RepositorioCondPagCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioFormaPagamento;
import com.prirazo.dao.repositorios.RepositorioOrcamentoC;
import com.prirazo.dao.repositorios.RepositorioOrcamentoI;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.gui.pedido.AtividadePedido;
import com.prirazo.gui.pedido.ListaItensPedidoAdapter;
import com.prirazo.gui.pedido.OutrosDadosVenda;
import com.prirazo.gui.pedido.VetorCondPagAdapter;
import com.prirazo.gui.pedido.VetorFormaPagamentoAdapter;
import com.prirazo.gui.pedido.VetorVendedorAdapter;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaConsultaSaldoDebCred;
import com.prirazo.util.Criptografia;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.TelaNotificacao;
import com.prirazo.util.Validador;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the state of one order in progress between UI events; it reads and writes the screen's
 * fields only through AtividadePedido.
 */
public class TratadorAtividadePedido {
	/**
	 * The screen whose fields are read and filled; it is also the Context passed to every
	 * repository, toast and dialog.
	 */
	private AtividadePedido atividadePedido;
	/**
	 * Stays -1 until insereRepositorio stores the new order id; salvaPedido resets it to -1 first,
	 * so the send and print flows can tell whether this save reached the insert.
	 */
	private long idPedidoFinalizado;
	/**
	 * Item number given to the next CcVendC entry. The constructor sets it to 1, adicionarItem
	 * sets it to the temp item count plus one, and alterarItem restores the number of the entry
	 * being edited.
	 */
	private int idGeral;
	private Cliente cliente;
	/**
	 * Debit/credit entries built for each added item; they exist only in memory until
	 * insereCcVendCRepositorio stores them against a saved order id.
	 */
	private List<CcVendC> listaCcVendC;
	// The product whose stock alterarItem gave back, until adicionarItem takes it again.
	private String codProdutoEstoqueDevolvido;
	
	private RepositorioConfigs repositorioConfigs;
	/**
	 * Loaded once in the constructor; its "S"/"N" flags choose most branches below, and
	 * insereRepositorio writes it back after each save.
	 */
	private Configs configs;
	/**
	 * Temporary items of the order being built. Its listar() is the source for totals, and its
	 * rows are deleted as they move to VendaI on save.
	 */
	private RepositorioVendaIT repositorioVendaIT;
	private RepositorioProduto repositorioProduto;
	private RepositorioVendaC repositorioVendaC;
	private RepositorioVendaI repositorioVendaI;
	private RepositorioOrcamentoC repositorioOrcamentoC;
	private RepositorioOrcamentoI repositorioOrcamentoI;
	private RepositorioCcVendC repositorioCcVendC;
	
	
	/**
	 * Configs must load first, because its codRegistro scopes most of the repositories created
	 * next.
	 */
	public TratadorAtividadePedido(AtividadePedido atividadePedido, Cliente cliente) {
		this.atividadePedido = atividadePedido;
		idPedidoFinalizado = -1;
		listaCcVendC = new ArrayList<CcVendC>();
		
		repositorioConfigs = new RepositorioConfigs(atividadePedido);
		configs = repositorioConfigs.buscaConfigs();
		String codRegistro = configs.getCodRegistro();
		repositorioVendaIT = new RepositorioVendaIT(atividadePedido);
		repositorioProduto = new RepositorioProduto(atividadePedido, codRegistro);
		repositorioVendaC = new RepositorioVendaC(atividadePedido, codRegistro);
		repositorioVendaI = new RepositorioVendaI(atividadePedido);
		repositorioOrcamentoC = new RepositorioOrcamentoC(atividadePedido, codRegistro);
		repositorioOrcamentoI = new RepositorioOrcamentoI(atividadePedido);
		RepositorioCondPag repositorioCondPag = new RepositorioCondPag(atividadePedido, codRegistro);
		RepositorioFormaPagamento repositorioFormaPagamento = new RepositorioFormaPagamento(atividadePedido, codRegistro);
		RepositorioCadVend repositorioCadVend = new RepositorioCadVend(atividadePedido, codRegistro);
		repositorioCcVendC = new RepositorioCcVendC(atividadePedido, codRegistro);
		RepositorioCondPagCliente repositorioCondPagCliente = new RepositorioCondPagCliente(atividadePedido, codRegistro);
		
		this.cliente = cliente;
		// Temp items left from an unfinished order are shown and totalled at once, so the order
		// picks up where it stopped.
		List<VendaI> listaItensPedido = repositorioVendaIT.listar();
		ListaItensPedidoAdapter listaItensAdapter = new ListaItensPedidoAdapter(atividadePedido, listaItensPedido);
		atividadePedido.setListaItensAdapter(listaItensAdapter);
		tratamentoTotais(listaItensPedido);
		// Payment conditions tied to this client, used below to narrow the condition spinner.
		List<CondPagCliente> listaCondPagCliente = repositorioCondPagCliente.listarPorCodCliSistema(this.cliente.getCodCliSistema());
		List<CondPag> listaCondPagFiltrada = new ArrayList<CondPag>(); 
		
		// When the block flag is "S" and the client's codPag is not "000", only the first
		// condition matching the client's own code is offered; the list can end up empty if none
		// matches. All three listings leave out codKraft "ES".
		if(configs.getBloqCondPag().equalsIgnoreCase("S") && 
				!this.cliente.getCodPag().equalsIgnoreCase("000")) {
			for(CondPag condPag: repositorioCondPag.listarExcluindoCodKraft("ES")) {
				if(condPag.getCodPag().equalsIgnoreCase(this.cliente.getCodPag())) {
					listaCondPagFiltrada.add(condPag); break;
				}
			}
		} else {	
			// A client with no linked conditions sees every condition; otherwise only conditions
			// present in both lists, in repository order.
			if(listaCondPagCliente.size()==0) {
				listaCondPagFiltrada.addAll(repositorioCondPag.listarExcluindoCodKraft("ES"));
			} else {
				for(CondPag condPag: repositorioCondPag.listarExcluindoCodKraft("ES")) {
					for(CondPagCliente condPagCliente: listaCondPagCliente) {
						if(condPagCliente.getCodPag().equalsIgnoreCase(condPag.getCodPag())) {
							listaCondPagFiltrada.add(condPag);
							// The break adds each condition at most once, even if the client list
							// repeats a code.
							break;
						}
					}
				}
			}
		}
		
		VetorCondPagAdapter adapter = new VetorCondPagAdapter(atividadePedido, R.layout.spinner_item, listaCondPagFiltrada);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		atividadePedido.getabaFinalizarPedidoSpinnerCondPags().setAdapter(adapter);
		
		
		ArrayList<FormaPagamento> listaFormasPagamento = new ArrayList<FormaPagamento>(repositorioFormaPagamento.listar());
		VetorFormaPagamentoAdapter adapter2 = new VetorFormaPagamentoAdapter(atividadePedido, R.layout.spinner_item, listaFormasPagamento);
		adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
		atividadePedido.getabaFinalizarPedidoSpinnerFormaPagamento().setAdapter(adapter2);
		
		// The seller spinner appears only when TrabInfoVendedor is "S"; salvaPedido reads the
		// seller code under the same flag.
		if(configs.getTrabInfoVendedor() != null &&  configs.getTrabInfoVendedor().equalsIgnoreCase("S")) {
			ArrayList<CadVend> listaVendedores = new ArrayList<CadVend>(repositorioCadVend.listarAtivos());
			List<CadVend> listaVendedores2 = new ArrayList<CadVend>();
			
			// A placeholder with code "00000" goes first, so no real seller is selected by
			// default.
			CadVend itemDummy = new CadVend();
			itemDummy.setCodRegistro(codRegistro);
			itemDummy.setCodVendedor("00000");
			itemDummy.setNome("Selecione um vendedor...");
			itemDummy.setAtivo("S");
			
			listaVendedores2.add(itemDummy);
			
			listaVendedores2.addAll(listaVendedores);
			
			VetorVendedorAdapter adapter3 = new VetorVendedorAdapter(atividadePedido, R.layout.spinner_item, listaVendedores2);
			adapter3.setDropDownViewResource(R.layout.spinner_dropdown_item);
			atividadePedido.getAbaFinalizarPedidoSpinnerVendedor().setAdapter(adapter3);
		}
		// Set after the loaded items are shown; it is not derived from how many temp items exist
		// until adicionarItem recomputes it.
		idGeral = 1;
	}

	/**
	 * Clears the sale tab and shows the product under the code kind the user searched by. A null
	 * search type becomes "codBarra" and is stored; an unknown type shows the internal product
	 * code.
	 */
	public void preencheCampos(Produto produto) {
		limparCamposAbaVenda(-1);
		
		if(atividadePedido.getTipoBusca()==null || atividadePedido.getTipoBusca().equals("codBarra")) {
			atividadePedido.setCodigoProduto(produto.getCodBarra());
			atividadePedido.setTipoBusca("codBarra");
		}
		else if(atividadePedido.getTipoBusca().equals("codProduto")) {
			atividadePedido.setCodigoProduto(produto.getCodProduto());
		}
		else if(atividadePedido.getTipoBusca().equals("codFabricante")) {
			atividadePedido.setCodigoProduto(produto.getCodFabricante());
		} else {
			atividadePedido.setCodigoProduto(produto.getCodProduto());
		} 		
		// Packs of more than one unit also show the unit price: preco 12.00 with volume 6 shows
		// the embalagem followed by "/ R$ 2.00", with the default locale's decimal separator.
		if(produto.getVolume() > 1) {
			atividadePedido.setEmbalagem(String.format("%s / R$ %.2f",produto.getEmbalagem(), produto.getPreco() / produto.getVolume()));
		} else
			atividadePedido.setEmbalagem(produto.getEmbalagem());
		atividadePedido.setPreco(produto.getPreco());
		atividadePedido.setPrecoSt(produto.getPrecoProdComSt());
		atividadePedido.setNomeProduto(produto.getNome());

		// A fresh line starts at quantity 1, overwriting nothing saved; verificaResultado replaces
		// it if the product is already in the order.
		atividadePedido.setQuantidade(1.0);
	}

	/**
	 * Fills the fields from the current product, then, if a temp item exists under the code now
	 * shown, replaces quantity, price, discounts and total with the saved values so the user edits
	 * that line.
	 */
	public void verificaResultado() {
		preencheCampos(atividadePedido.getProdutoAtual());
		VendaI vendaI = repositorioVendaIT.buscarPorCodProduto(atividadePedido.getCodigoProduto());		
		if(vendaI != null) {
			atividadePedido.setQuantidade(vendaI.getQuantidadeCV());
			atividadePedido.setPreco(vendaI.getPrecoCV());
			atividadePedido.setDescontoDinheiro(vendaI.getDescValor());
			atividadePedido.setDescontoPorcentagem(vendaI.getDescPerc());
			atividadePedido.setTotalProduto(vendaI.calculaTotalProduto());
		}
	}

	/**
	 * Recomputes the order totals from the given items, pushes them to both the screen state and
	 * the items-tab texts, and rebuilds the list adapter.
	 */
	public void tratamentoTotais(List<VendaI> listaItensPedido) {
		double custoFixo = 0.0;
		custoFixo = this.configs.getCustoFixo();
		double totalBruto = 0.0, totalDesconto = 0.0, totalLiquido = 0.0, rentabilidade = 0.0;
		double custoTotal = 0.0;
		int numeroItens = 0;
		
		for (VendaI vendaI : listaItensPedido) {
			totalBruto += vendaI.getQuantidadeCV()*vendaI.getPrecoCV();
			// Only the money discount is summed here; descPerc does not enter these totals.
			totalDesconto += vendaI.getDescValor();
			custoTotal += (vendaI.getPrecoCusto() * vendaI.getQuantidadeCV());
			numeroItens++;
		}

		totalLiquido = totalBruto - totalDesconto;
		// Fixed cost is a percentage of the net total. With net 200.00, custoFixo 10 and item cost
		// 120.00: (200 - (20 + 120)) / 200 * 100 = 30.
		rentabilidade = ((totalLiquido - ((custoFixo * totalLiquido / 100) + custoTotal)) / (totalLiquido) * 100);

		atividadePedido.setTotalBruto(totalBruto);
		atividadePedido.setTotalDesconto(totalDesconto);
		atividadePedido.setTotalLiquido(totalLiquido);
		
		// With the profitability routine on, adicionarItem accumulates the screen's rentabilidade
		// itself, so this value is not stored there; the items-tab text still receives it.
		if(!configs.getTrabRotinaRentabilidade().equalsIgnoreCase("S")) {
			atividadePedido.setRentabilidade(rentabilidade);
		}

		atividadePedido.setNumeroItens(numeroItens);
		
		atividadePedido.setAbaItensCampoTextoTotalBruto(totalBruto);
		atividadePedido.setAbaItensCampoTextoTotalDesconto(totalDesconto);
		atividadePedido.setAbaItensCampoTextoTotalLiquido(totalLiquido);
		atividadePedido.setAbaItensCampoTextoRentabilidade(rentabilidade);
		atividadePedido.setAbaItensCampoTextoNumeroItens(numeroItens);
		
		ListaItensPedidoAdapter listaItensAdapter = new ListaItensPedidoAdapter(atividadePedido, listaItensPedido);
		atividadePedido.setListaItensAdapter(listaItensAdapter);
	}

	/**
	 * Delegates to the screen; -1 is passed whenever no list row is selected.
	 */
	public void limparCamposAbaVenda(int indexItemSelecionado) {		
		atividadePedido.limparCamposAbaVenda(indexItemSelecionado);
	}

	/**
	 * Checks run in order: empty fields, discount limit, code match, stock, quantity, price floors
	 * and debit/credit balance; any failure shows a message and stops before the temp item
	 * changes.
	 */
	public void adicionarItem() {
		Double blockedDiscountValue = null;
		Double quantidade = atividadePedido.getQuantidade();
		Double preco = atividadePedido.getPrecoInformado();
		Double descDinheiro = atividadePedido.getDescontoDinheiro();
		Double descPercentual = atividadePedido.getDescontoPorcentagem();
		int itemOK = 1;
		Double saldoAtual = 0.0;		
		double valorUnitario = 0;
		
		// All four fields must hold numbers; nothing is changed otherwise.
		if(quantidade == null || preco == null || descDinheiro == null || descPercentual == null) {
			Toast.makeText(atividadePedido, "Preencha Todos os Campos", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A percentage above the seller's limit only flags the item with itemBloqDesc "S"; it is
		// refused just when the check below applies.
		if(configs.getPercDescVend() > 0 && descPercentual > configs.getPercDescVend()) {
			blockedDiscountValue = descDinheiro;
		}
		
		String itemBloqDesc = "N";
		if(blockedDiscountValue!=null) {
			itemBloqDesc = "S";
		}
		// The limit is enforced only when TrabDescVend is "S", product-level percentages are off
		// and the limit is positive; on refusal both discount fields are reset to 0.
		if(configs.getTrabDescVend().equalsIgnoreCase("S")) {
			if(configs.getTrabPercDescProduto().equalsIgnoreCase("N") && configs.getPercDescVend() > 0) {						
				// The money discount is for the whole line, so it is turned into a percentage of the
				// line total. With 2 units of 50.00 and a discount of 5.00, that is 5%.
				if( (((descDinheiro * 100) / (preco * quantidade)) > configs.getPercDescVend()) || descPercentual > configs.getPercDescVend()) {						
					Toast.makeText(atividadePedido, String.format("Desconto maior que o permitido. Seu limite de desconto é de: %.2f%%.", configs.getPercDescVend()), Toast.LENGTH_LONG).show();
					atividadePedido.setDescontoDinheiro(0.0);
					atividadePedido.setDescontoPorcentagem(0.0);
					return;
				}
			}
		}	

		// Over-100% or over-total discounts are only marked here; the toast for them comes at the
		// itemOK check, after the price and balance checks.
		if(descPercentual > 100 || descDinheiro > (preco*quantidade)) {
			itemOK = -1;
		}		
		String codProd = atividadePedido.getCodigoProduto();
		Produto produtoAtual = atividadePedido.getProdutoAtual();
		String tipoBusca = atividadePedido.getTipoBusca();
		
		// The typed code must still match the selected product under the current search type;
		// codProd then becomes the internal product code, which keys the temp items.
		if(produtoAtual != null) {
			if( (tipoBusca.equalsIgnoreCase("codBarra") && codProd.equals(produtoAtual.getCodBarra())) ||
				(tipoBusca.equalsIgnoreCase("codFabricante") && codProd.equals(produtoAtual.getCodFabricante())) ||
				(tipoBusca.equalsIgnoreCase("codProduto") && codProd.equals(produtoAtual.getCodProduto()))) {
				codProd = produtoAtual.getCodProduto();
			} else {
				Toast.makeText(atividadePedido, "Código diferente do produto pesquisado", Toast.LENGTH_SHORT).show();
				return;
			}

		} else {
			Toast.makeText(atividadePedido, "Selecione um Produto", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Stock is compared against the product already loaded on the screen, before the quantity
		// sign is checked.
		if(configs.getTrabEstoqueSincronizado()!=null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
			if(produtoAtual.getEstoque()<quantidade) {
				Toast.makeText(atividadePedido, "Não há estoque soficiente para a quantidade informada", Toast.LENGTH_LONG).show();
				return;
			}
		}

		if(quantidade > 0) {
			
			String msgErro = "";
			boolean aceitarPrecoInformado = true;
			boolean permitirInserirItem = true;
			
			// With product-level percentages the net unit price must reach precoMinimo. Price
			// 10.00 with a 4.00 discount over 2 units nets 8.00, which fails against a minimum of
			// 9.00.
			if(configs.getTrabPercDescProduto().equalsIgnoreCase("S") && (preco - descDinheiro / quantidade) < produtoAtual.getPrecoMinimo()) {
				msgErro = String.format("O preço do produto deve ser superior ao preço mínimo R$ %s", 
						String.format("%.02f", produtoAtual.getPrecoMinimo()).replace(".", ","));
				aceitarPrecoInformado = false;
				permitirInserirItem = false;
			}

			// With debit/credit on, the floor depends on flags: NaoTravaDebcred "S" uses cost,
			// DebCredPrecVend "S" uses cost only if TrabPrecoBaseMin is "S", otherwise the minimum
			// price under TrabPrecoBaseMin.
			if(configs.getTrabDebCredVenda()!=null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {				
				if(configs.getNaoTravaDebcred().equalsIgnoreCase("S")) {
					if(preco < produtoAtual.getPrecoCusto()) {
						msgErro = String.format("O preço do produto deve ser superior ao preço de custo R$ %.02f",
								produtoAtual.getPrecoCusto());
						aceitarPrecoInformado = false;
						permitirInserirItem = false;
					}
				} else if(configs.getDebCredPrecVend().equalsIgnoreCase("S")) {
					if(configs.getTrabPrecoBaseMin().equalsIgnoreCase("S") && preco < produtoAtual.getPrecoCusto()) {
						msgErro = String.format("O preço do produto deve ser superior ao preço de custo R$ %.02f", 
								produtoAtual.getPrecoCusto());
						aceitarPrecoInformado = false;
						permitirInserirItem = false;
					}
				} else {
					if(configs.getTrabPrecoBaseMin().equalsIgnoreCase("S") && preco < produtoAtual.getPrecoMinimo()) {
						msgErro = String.format("O preço do produto deve ser superior ao preço mínimo R$ %.02f", 
								produtoAtual.getPrecoMinimo());
						aceitarPrecoInformado = false;
						permitirInserirItem = false;
					}
				}

			} else {
				if(configs.getTrabPrecoBaseMin().equalsIgnoreCase("S") && preco < produtoAtual.getPrecoMinimo()) {
					msgErro = String.format("O preço do produto deve ser superior ao preço mínimo R$ %s", 
							String.format("%.02f", produtoAtual.getPrecoMinimo()).replace(".", ","));
					aceitarPrecoInformado = false;
					permitirInserirItem = false;
				}
			}
			
			// Each failing check overwrites msgErro, so only the last failing check's text is
			// shown.
			if(msgErro.length()>0) {
				TelaNotificacao.criarTelaNotificacao(atividadePedido, msgErro);
			}

			Double saldoTotal = 0.0;
			// Works out how this line moves the seller's debit/credit balance, using the product's
			// base price as the zero point.
			if(configs.getTrabDebCredVenda()!=null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {

				Double saldoInicialConfigs = configs.getSaldoDebCred();
				Double saldoInicial = TarefaConsultaSaldoDebCred.getSaldoDebCred(atividadePedido, configs.getCodRegistro());	
				// Formatting with Locale.US keeps a dot separator, so Double.valueOf can parse the
				// rounded value back.
				saldoInicial = Double.valueOf(String.format(Locale.US, "%.2f",saldoInicial));
				Double valorTotalVenda = 0.0;
				
				saldoAtual = configs.getSaldoDebCred();
				// The line total is read from the screen's total field, with a comma decimal
				// turned into a dot before parsing.
				valorTotalVenda =  Double.valueOf(String.format(Locale.US, "%.2f",Double.parseDouble(
						atividadePedido.getAbaVendaCampoTextoTotalProduto().getText().toString().replace(',', '.'))));

				// Unit value from the screen total: 90.00 for 3 units gives 30.00. Against a base
				// of 25.00 that is a credit of 3 * 5 = 15; against 35.00, a debit of 15.
				valorUnitario = valorTotalVenda / quantidade;

				double precoVendaBase = 0;
				double valorBase = 0;
				
				if(valorUnitario >= produtoAtual.getPrecoBasePont()) {
					valorBase = valorUnitario - produtoAtual.getPrecoBasePont();
					precoVendaBase = quantidade * valorBase;
					saldoTotal = Double.valueOf(String.format(Locale.US, "%.2f",saldoInicial + precoVendaBase));
				} else {
					valorBase = produtoAtual.getPrecoBasePont() - valorUnitario;
					precoVendaBase = quantidade * valorBase;
					
					// The balance cap applies only when NaoTravaDebcred and TrabPercDescProduto
					// are both "N": with saldoAtual 10 and saldoInicial 5, a debit of 20 exceeds
					// 15 and is refused.
					if(configs.getNaoTravaDebcred().equalsIgnoreCase("N") && configs.getTrabPercDescProduto().equalsIgnoreCase("N") && 
							(saldoInicial > saldoAtual ? precoVendaBase > (saldoAtual+saldoInicial) : precoVendaBase > (saldoAtual+saldoInicial))) {
						aceitarPrecoInformado = false;
					}

					if(aceitarPrecoInformado) {
						saldoTotal = Double.valueOf(String.format(Locale.US, "%.2f",saldoInicial - precoVendaBase));
					} else if(permitirInserirItem) {
						Toast.makeText(atividadePedido, String.format("Você não possui saldo suficiente para fazer esta venda. Seu saldo é de R$ %.02f.", 
								saldoInicial), Toast.LENGTH_LONG).show();
					}
				}
			}
			
			if(aceitarPrecoInformado) {
				
				if(itemOK==1) {					
					// Further floors: the registered price when AltPrecoIten and BarraVlrInf are
					// "S", and the cost price when BarraVlrInfC is "S"; either one blocks the line
					// with a toast.
					if( configs!=null && configs.getAltPrecoIten().equals("S") && configs.getBarraVlrInf().equals("S") &&
						produtoAtual.getPreco() > preco) {
	
						Toast.makeText(atividadePedido, "O Preco do Produto na Venda Deve Ser Maior Que o Preco do Produto Cadastrado", Toast.LENGTH_SHORT).show();
	
					} else if(configs!=null && configs.getBarraVlrInfC().equals("S") &&
						produtoAtual.getPrecoCusto() > preco) {
	
						Toast.makeText(atividadePedido, "O Preco do Produto na Venda Deve Ser Maior Que o Preco de Custo do Produto", Toast.LENGTH_SHORT).show();
	
					} else {
						// The line's score is the running margin of all temp items plus this line,
						// over this line's net value, and it is added to the screen's accumulated
						// rentabilidade.
						if(configs.getTrabRotinaRentabilidade().equalsIgnoreCase("S")) {
							Double saldoVenda = (preco*quantidade) - descDinheiro;
							Double saldoProduto = calcularSaldoVenda(quantidade, preco, descPercentual, produtoAtual.getPrecoBasePont());
							
							Double vendaRent = calcularRentabilidade(saldoProduto, saldoVenda);
							
							atividadePedido.setRentabilidade(atividadePedido.getRentabilidade()+vendaRent);
							Toast.makeText(atividadePedido, String.format("Seu Score é de %.02f e a rentabilidade é de %.02f", configs.getScoreVenda(), vendaRent), Toast.LENGTH_LONG).show();
						}
						VendaI vendaI = repositorioVendaIT.buscarPorCodProduto(codProd);
						String codPreco = atividadePedido.getCodPreco();
						// "-1" means no price table was chosen, so table "01" is used.
						if(codPreco.equalsIgnoreCase("-1")) {
							codPreco = "01";
						} 	
						
						Calendar cal = new GregorianCalendar();
						double quantidadeAnterior = 0;
						
						// A new item copies cost, minimum and base prices from the product, and
						// its export hash comes from a timestamp code.
						if(vendaI == null) {
							vendaI = new VendaI();
							vendaI.setCodProduto(codProd);
							vendaI.setQuantidadeCV(quantidade);
							vendaI.setPrecoCV(preco);
							vendaI.setDescValor(descDinheiro);
							vendaI.setDescPerc(descPercentual);
							vendaI.setPrecoCusto(produtoAtual.getPrecoCusto());
							vendaI.setPrecoMinimo(produtoAtual.getPrecoMinimo());
							vendaI.setCodPreco(codPreco);
							vendaI.setExportado("N");
							vendaI.setPrecoBasePont(produtoAtual.getPrecoBasePont());
							// Year, then month, day, hour, minute and second as two digits and
							// milliseconds as three, giving a 17-digit number that fits in a long.
							long codigoItem = Long.parseLong(String.format("%d%02d%02d%02d%02d%02d%03d", cal.get(Calendar.YEAR),
									(cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
									cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND)));
							vendaI.setHashExportacao(Criptografia.gerarHash(String.valueOf(codigoItem),"SHA-256"));
							vendaI.setItemBloqDesc(itemBloqDesc);
							repositorioVendaIT.insert(vendaI);
						} else {
							// The new quantity replaces the old one, so the old one goes back to
							// stock, unless alterarItem gave it back already.
							if(!codProd.equals(codProdutoEstoqueDevolvido)) {
								quantidadeAnterior = vendaI.getQuantidadeCV();
							}
							vendaI.setQuantidadeCV(quantidade);
							vendaI.setPrecoCV(preco);
							vendaI.setDescValor(descDinheiro);
							vendaI.setDescPerc(descPercentual);
							vendaI.setCodPreco(codPreco);
							vendaI.setExportado("N");
							long codigoItem = Long.parseLong(String.format("%d%02d%02d%02d%02d%02d%03d", cal.get(Calendar.YEAR),
									(cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
									cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND)));
							// An item that already has a hash keeps it, so an edited line keeps
							// its export identity; only null, empty or "0" hashes are replaced.
							if(vendaI.getHashExportacao()==null || vendaI.getHashExportacao().equalsIgnoreCase("") || vendaI.getHashExportacao().equalsIgnoreCase("0")) {								
								vendaI.setHashExportacao(Criptografia.gerarHash(String.valueOf(codigoItem), "SHA-256"));
							}
							vendaI.setItemBloqDesc(itemBloqDesc);
							// Drops the queued entry for this barcode; the replacement built below
							// becomes the only one for the line.
							Iterator<CcVendC> itCc = this.listaCcVendC.iterator();
							while(itCc.hasNext()) {
								CcVendC ccAnterior = itCc.next();
								if(produtoAtual.getCodBarra()!=null && produtoAtual.getCodBarra().equalsIgnoreCase(ccAnterior.getCodigoBarras())) {
									itCc.remove();
								}
							}
							repositorioVendaIT.update(vendaI);
						}
						Toast.makeText(atividadePedido, "Item Alterado", Toast.LENGTH_LONG).show();
	
						// valorUnitario stays 0 when debit/credit is off, so the entry's value
						// then rests on the base price alone.
						CcVendC ccVend = executaRotinaDebitoCredito(produtoAtual, vendaI, preco, descDinheiro, descPercentual, valorUnitario, quantidade);
						
						this.listaCcVendC.add(ccVend);
	
						List<VendaI> listaItensPedido = repositorioVendaIT.listar();
						tratamentoTotais(listaItensPedido);
						atividadePedido.setProdutoAtual(null);
						limparCamposAbaVenda(-1);
						atividadePedido.setCodPreco("-1");
						atividadePedido.setPrecoAnt("-1");
						
						// The next entry number follows the temp item count: with 3 items stored,
						// idGeral becomes 4.
						idGeral = repositorioVendaIT.listar().size()+1;
	
						// Net stock change is estoque + quantidadeAnterior - quantidade. Stock 7
						// with 3 already ordered and 5 now gives 5; after alterarItem returned the
						// 3 (stock 10, quantidadeAnterior 0), the result is also 5.
						if(configs.getTrabEstoqueSincronizado()!=null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
							RepositorioProduto repositorioProduto2 = new RepositorioProduto(atividadePedido, configs.getCodRegistro());
							Produto produtoEstoque = repositorioProduto2.buscarPorCodProduto(produtoAtual.getCodProduto(), null);					
							produtoEstoque.setEstoque(produtoEstoque.getEstoque() + quantidadeAnterior - quantidade);
							// Clearing the marker ends the edit started by alterarItem, so later
							// updates return the old quantity again.
							codProdutoEstoqueDevolvido = null;
							repositorioProduto2.updateEstoque(
									produtoEstoque.getCodRegistro(), 
									produtoEstoque.getCodProduto(), 
									produtoEstoque.getEstoque());
							
							atividadePedido.sincronizarEstoque(codProd, produtoEstoque.getEstoque());
						}
					}
				} else {
					Toast.makeText(atividadePedido, "Desconto Maior Que Preco de Venda", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(atividadePedido, "Quantidade deve ser maior que zero", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds one debit/credit entry for an added line; codVenda stays "0" until
	 * insereCcVendCRepositorio stores the order id. Without a sale type, only the descriptive
	 * fields are filled, with no valor, total, debCred or precoLiquido.
	 */
	public CcVendC executaRotinaDebitoCredito(Produto produtoAtual, VendaI vendaI, Double preco, Double descDinheiro, Double descPercentual, double valorAux, Double quantidade) {
		TipoVenda tipoVenda = atividadePedido.getTipoVenda();
		
		CcVendC ccVendC = new CcVendC();
		ccVendC.setCodCliente(cliente.getCodCliSistema());
		ccVendC.setCodigoBarras(produtoAtual.getCodBarra());
		ccVendC.setCodRegistro(this.configs.getCodRegistro());
		ccVendC.setCodVenda("0");
		ccVendC.setCodVendaDisp("");
		ccVendC.setCodVendedor(this.configs.getCodVendedor());
		ccVendC.setDataVenda(new Date());
		// The quantity is cut to an int, so 2.5 units are stored as 2.
		ccVendC.setQuantidade((int) vendaI.getQuantidadeCV());
		ccVendC.setOrigem("");
		ccVendC.setItem(idGeral);
		ccVendC.setPrecoVenda(preco);
		ccVendC.setPrecoMinimo(produtoAtual.getPrecoMinimo());
		ccVendC.setPrecoBasePont(produtoAtual.getPrecoBasePont());
		ccVendC.setPrecoCusto(produtoAtual.getPrecoCusto());
		ccVendC.setPrecoUnitario(produtoAtual.getPreco());
		
		Calendar cal = new GregorianCalendar();
		long codigoItem = Long.parseLong(String.format("%d%02d%02d%02d%02d%02d%03d", cal.get(Calendar.YEAR),
				(cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND)));

		ccVendC.setHashExportacao(Criptografia.gerarHash(String.valueOf(codigoItem), "SHA-256"));

		if(tipoVenda!=null) {
			ccVendC.setTipoVenda(tipoVenda.getTipoVenda());
		
			if(descDinheiro > 0) {
				// preco becomes the net unit price; a money discount takes precedence over a
				// percentage. 20.00 with 6.00 off over 3 units gives 18.00, as does 20.00 with
				// 10%.
				preco = preco - descDinheiro / quantidade;
			} else if(descPercentual > 0) {
				preco = preco - preco * descPercentual / 100;
			}
					
			// Here the sign of the total decides: a positive total is a credit "C", zero or less a
			// debit "D".
			if(this.configs.getNaoTravaDebcred().equalsIgnoreCase("S")){			
				ccVendC.setValor(valorAux - produtoAtual.getPrecoBasePont());
				ccVendC.setTotal((valorAux - produtoAtual.getPrecoBasePont())*quantidade);
	
				if(ccVendC.getTotal()>0){
					ccVendC.setDebCred("C");
				}else{
					ccVendC.setDebCred("D");
				}
					
			} else if(tipoVenda.getTipoVenda().equals("12") || tipoVenda.getTipoVenda().equals("04")) {
				ccVendC.setDebCred("D");
				ccVendC.setValor(produtoAtual.getPrecoBasePont() - preco);
				ccVendC.setTotal((produtoAtual.getPrecoBasePont() - preco)*quantidade);
			} else {
				// With dcCalculoIntegral "I" the entry takes the sale type's debit/credit flag as
				// it stands; otherwise a negative difference swaps "C" and "D".
				if(tipoVenda.getDcCalculoIntegral().equals("I")) {
					if(tipoVenda.getDcDebitoCredito().equals("C"))
						ccVendC.setDebCred("C");
					else if(tipoVenda.getDcDebitoCredito().equals("D"))
						ccVendC.setDebCred("D");
					
					ccVendC.setValor(valorAux - produtoAtual.getPrecoBasePont());
					ccVendC.setTotal((valorAux - produtoAtual.getPrecoBasePont())*quantidade);					
					ccVendC.setDebCred(tipoVenda.getDcDebitoCredito());
				} else {					
					Double precoAux = (valorAux - produtoAtual.getPrecoBasePont());
		
					if(precoAux>=0) {
						if(tipoVenda.getDcDebitoCredito().equals("C"))
							ccVendC.setDebCred("C");
						else if(tipoVenda.getDcDebitoCredito().equals("D"))
							ccVendC.setDebCred("D");
					} else {
						if(tipoVenda.getDcDebitoCredito().equals("C"))
							ccVendC.setDebCred("D");
						else if(tipoVenda.getDcDebitoCredito().equals("D"))
							ccVendC.setDebCred("C");
					}
					ccVendC.setValor(valorAux - produtoAtual.getPrecoBasePont());
					ccVendC.setTotal((valorAux - produtoAtual.getPrecoBasePont())*quantidade);
				}		
			}
				
			// The net unit price is stored only when a sale type exists.
			ccVendC.setPrecoLiquido(preco);		
		}
		return ccVendC;
	}
	
	/**
	 * Loads an existing order line into the sale tab, showing the product code kind that matches
	 * the search type; any other type shows the internal product code.
	 */
	public void preencheCampos(VendaI vendaI) {		
		Produto produto = repositorioProduto.buscarPorCodProduto(vendaI.getCodProduto(), null);
		String tipoBusca = atividadePedido.getTipoBusca(); 
		String codigoProduto = "";

		switch(tipoBusca) {
		case "codFabricante":
			codigoProduto = produto.getCodFabricante();
			break;
		case "codBarra":
			codigoProduto = produto.getCodBarra();			
			break;
		default:
			codigoProduto = vendaI.getCodProduto();
		}
		
		atividadePedido.setCodigoProduto(codigoProduto);
		atividadePedido.setQuantidade(vendaI.getQuantidadeCV());
		atividadePedido.setPreco(vendaI.getPrecoCV());
		atividadePedido.setDescontoDinheiro(vendaI.getDescValor());
		atividadePedido.setDescontoPorcentagem(vendaI.getDescPerc());
		atividadePedido.setTotalProduto(vendaI.calculaTotalProduto());
	}

	/**
	 * Asks before cancelling; "Não" only closes the dialog.
	 */
	public void cancelarPedido() {
		AlertDialog.Builder alert = new AlertDialog.Builder(atividadePedido);

		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle("Pedido nao finalizado");
		alert.setMessage("Deseja cancelar o pedido?");
		alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// With synced stock, every temp item's quantity goes back to its product before
				// the items are dropped.
				if(configs.getTrabEstoqueSincronizado()!=null) {
					
					if(configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {						
						List<VendaI> temp = repositorioVendaIT.listar();
						
						for(VendaI vendaI : temp) {
							RepositorioProduto rep = new RepositorioProduto(atividadePedido, configs.getCodRegistro());
							Produto prod = rep.buscarPorCodProduto(vendaI.getCodProduto(), null);
							prod.setEstoque(prod.getEstoque() + vendaI.getQuantidadeCV());
							rep.update(prod);
						}
						
						// Online, the stock sync's reply clears the items and finishes the screen.
						if(Conexao.verificaConexao(atividadePedido)) {
							atividadePedido.sincronizarEstoque();
						} else {
							repositorioVendaIT.deleteTudo();
							Toast.makeText(atividadePedido, "Pedido cancelado", Toast.LENGTH_SHORT).show();
							atividadePedido.finish();
						}
					} else {
						repositorioVendaIT.deleteTudo();
						Toast.makeText(atividadePedido, "Pedido cancelado", Toast.LENGTH_SHORT).show();
						atividadePedido.finish();
					}
				} else {
					repositorioVendaIT.deleteTudo();
					Toast.makeText(atividadePedido, "Pedido cancelado", Toast.LENGTH_SHORT).show();
					atividadePedido.finish();
				}
			}
		});

		alert.setNegativeButton("Não", null);
		alert.show();
	}

	/**
	 * Saves locally, queues debit/credit entries for orders only, and closes the screen on
	 * success; on failure the screen stays open.
	 */
	public void finalizarPedidoAbaFinalizar(final List<VendaI> listaItensTemp, final boolean orcamento) {
		AlertDialog.Builder alert = new AlertDialog.Builder(atividadePedido);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle("Confirmação");
		alert.setMessage("Deseja finalizar o pedido?");
		alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				long idPedido = salvaPedido(listaItensTemp, orcamento);
				if(idPedido != -1) {
					Toast.makeText(atividadePedido, "Pedido Finalizado", Toast.LENGTH_SHORT).show();
					if(!orcamento) {
						insereCcVendCRepositorio(idPedido);
					}
					atividadePedido.finish();
				} else {
					Toast.makeText(atividadePedido, "Erro ao finalizar pedido", Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton("Não", null);
		alert.show();
	}

	/**
	 * Requires a connection before anything is saved; offline, a dialog is shown and the order
	 * stays in the temp table.
	 */
	public void finalizarPedidoEnviarAbaFinalizar(final List<VendaI> listaItensTemp, final boolean orcamento) {
		AlertDialog.Builder alert = new AlertDialog.Builder(atividadePedido);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle("Confirmação");
		alert.setMessage("Deseja finalizar o pedido?");
		alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(Conexao.verificaConexao(atividadePedido)){
					long idVenda = salvaPedido(listaItensTemp, orcamento);
					if(idVenda != -1) {
						// idPedidoFinalizado confirms this save reached insereRepositorio before
						// the order is exported.
						if(idPedidoFinalizado != -1) {
							insereCcVendCRepositorio(idVenda);
							atividadePedido.exportarClienteEVenda(idVenda);
						} else {
							Toast.makeText(atividadePedido, "Erro ao finalizar pedido", Toast.LENGTH_SHORT).show();
						}
					} 
				} else {
					DialogoAlerta.createDialogOk(atividadePedido, null,
							atividadePedido.getResources().getString(R.string.texto_conexao_internet_titulo),
							atividadePedido.getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
				}
			}
		});
		alert.setNegativeButton("Não", null);
		alert.show();
	}

	/**
	 * Printing goes through the e-mail prompt, which saves and generates the statement.
	 */
	public void finalizarPedidoImprimir(final List<VendaI> listaItensTemp, final boolean orcamento) {
		mostrarPromptEmail(listaItensTemp, orcamento);
	}
		
	/**
	 * Pre-fills the prompt with the client's e-mail in lower case; "Gerar" validates the address
	 * and connection, saves, then generates the statement for that address.
	 */
	public void mostrarPromptEmail(final List<VendaI> listaItensTemp, final boolean orcamento) {	
		LayoutInflater li = LayoutInflater.from(atividadePedido);
		View promptsView = li.inflate(R.layout.layout_dialogo_alerta_prompt, null);
		final EditText campoEmail = promptsView.findViewById(R.id.layout_dialogo_alerta_prompt_campo_texto);
		if(cliente.getE_mail()!=null && !cliente.getE_mail().equalsIgnoreCase("")) {
			campoEmail.setText(cliente.getE_mail().toLowerCase());
		}
	
		AlertDialog.Builder builder = new AlertDialog.Builder(atividadePedido);
	
		builder.setView(promptsView);
		
		builder.setCancelable(true)
				.setTitle("MaisVendas")
				.setPositiveButton("Gerar",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(Validador.validarEmail(campoEmail.getText().toString())) {
								if(Conexao.verificaConexao(atividadePedido)){
									long idVenda = salvaPedido(listaItensTemp, orcamento);
									if(idVenda != -1) {
										if(idPedidoFinalizado != -1) {
											if(!orcamento) {
												insereCcVendCRepositorio(idVenda);
											}
											atividadePedido.gerarExtrato(idVenda, campoEmail.getText().toString());				
										} else {
											Toast.makeText(atividadePedido, "Erro ao finalizar pedido", Toast.LENGTH_SHORT).show();
										}				
									} 
								} else {
									DialogoAlerta.createDialogOk(atividadePedido, null,
											atividadePedido.getResources().getString(R.string.texto_conexao_internet_titulo),
											atividadePedido.getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
								}
							} else {
								Toast.makeText(atividadePedido, "Forneça um e-mail válido.", Toast.LENGTH_LONG).show();
							}
							// The prompt closes after every outcome, including an invalid e-mail,
							// so the user must open it again.
							dialog.cancel();
						}
					});	
			
				// create alert dialog
				AlertDialog alertDialog = builder.create();
		
				// show it
				alertDialog.show();
	}

	/**
	 * Must run after insereRepositorio returns a valid id; the entries stay in the list after
	 * being written.
	 */
	public void insereCcVendCRepositorio(long idPedido) {
		for(CcVendC ccVendC: this.listaCcVendC) {
			Calendar cal = new GregorianCalendar();
			
			// Entries now point at the saved order, and each gets its own timestamp export code,
			// plus its position so entries saved within one millisecond still differ.
			ccVendC.setCodVenda(String.valueOf(idPedido));
			ccVendC.setCodVendaDisp(String.valueOf(idPedido));
			// Position 2 in the list adds 2 to the timestamp code.
			long codigoItem = this.listaCcVendC.indexOf(ccVendC) + Long.parseLong(String.format("%d%02d%02d%02d%02d%02d%03d", cal.get(Calendar.YEAR),
					(cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND)));
			ccVendC.setCodExportacao(codigoItem);
			repositorioCcVendC.insertOrUpdate(ccVendC);
		}		
	}
	/**
	 * Returns the new order id, or -1 when the score is too low or the order misses the payment
	 * condition's minimum; in those cases no header or item is written.
	 */
	public long salvaPedido(List<VendaI> listaItensTemp, boolean orcamento) {
		idPedidoFinalizado = -1;
		EditText textoObservacao = (EditText) atividadePedido.findViewById(R.id.aba_finalizar_pedido_campo_texto_observacao);
		EditText textoCodCondPag = (EditText) atividadePedido.findViewById(R.id.aba_finalizar_pedido_campo_texto_codigo_cond_pagto);
		EditText textoCodFormaPag = (EditText) atividadePedido.findViewById(R.id.aba_finalizar_pedido_campo_texto_codigo_forma_pagto);
		EditText textoCodVendedor = (EditText) atividadePedido.findViewById(R.id.aba_finalizar_pedido_campo_texto_codigo_vendedor);
		EditText textoValorAcrescimo = (EditText) atividadePedido.findViewById(R.id.aba_finalizar_pedido_campo_texto_valor_acrescimo);
		double totalBruto = 0;
		double totalDesconto = 0;
		double totalLiquido = 0;
		double valorAcrescimo = 0;
		double saldoVenda = 0.0;
		
		// Each item gets an export code and, if missing, a hash; items with a base price above 0
		// add their margin to saldoVenda.
		for(VendaI vendaI : listaItensTemp) {
			Calendar cal = new GregorianCalendar();
			// The item's position is added, so items saved within one millisecond still get
			// different codes.
			long codigoItem = listaItensTemp.indexOf(vendaI) + Long.parseLong(String.format("%d%02d%02d%02d%02d%02d%03d", cal.get(Calendar.YEAR),
					(cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND)));
			totalBruto += vendaI.getQuantidadeCV()*vendaI.getPrecoCV();
			totalDesconto += vendaI.getDescValor();
			if(vendaI.getHashExportacao()==null || vendaI.getHashExportacao().equalsIgnoreCase("") || vendaI.getHashExportacao().equalsIgnoreCase("0")) {
				vendaI.setHashExportacao(Criptografia.gerarHash(String.valueOf(codigoItem),"SHA-256"));
			}
			vendaI.setCodExportacao(codigoItem);
			if(vendaI.getPrecoBasePont() > 0) {
				double valorTotalItem = vendaI.getQuantidadeCV()*vendaI.getPrecoCV();
				// Margin is net value minus base cost: 4 units at 10.00 with 5% off and base 8.00
				// give 40 - 2 - 32 = 6.
				saldoVenda += valorTotalItem - (valorTotalItem*vendaI.getDescPerc()/100) - (vendaI.getQuantidadeCV()*vendaI.getPrecoBasePont());
			}
		}

		totalLiquido = totalBruto - totalDesconto;
		
		// Below the configured score nothing is saved, but the items' export codes set above stay
		// on the passed objects.
		if(configs.getTrabRotinaRentabilidade().equalsIgnoreCase("S")) {
			Double rentabilidade = calcularRentabilidade(saldoVenda, totalLiquido);
			if(rentabilidade < configs.getScoreVenda()) {
				DialogoAlerta.createDialogOk(atividadePedido, null, 
						atividadePedido.getResources().getString(R.string.descricao_mais_vendas),
						String.format("Score da venda abaixo do permitido. Seu Score é de %.02f e a rentabilidade é %.02f", 
								configs.getScoreVenda(), rentabilidade), true);
				return -1;
			}
		}		
		
		Date dataAtual = new Date(Calendar.getInstance().getTimeInMillis());
		VendaC vendaC = new VendaC();
		vendaC.setCodRegistro(configs.getCodRegistro());
		vendaC.setCodCliente(cliente.getCodCliSistema());
		vendaC.setObservacao(textoObservacao.getText().toString());
		
		OutrosDadosVenda outrosDadosVenda = atividadePedido.getOutrosDadosVenda();

		// An acréscimo counts only when TrabAcPedFinal is "S"; net 250.00 plus 10.00 gives a total
		// of 260.00.
		if(configs.getTrabAcPedFinal().equalsIgnoreCase("S")) {
			try {
				// A comma decimal is read as a dot. Text that still fails to parse counts as an acréscimo of 0.
				valorAcrescimo = Double.parseDouble(textoValorAcrescimo.getText().toString().replace(',', '.'));
			} catch(Exception e) {
				valorAcrescimo = 0.0;
			}
			vendaC.setTotalPedido(totalLiquido + valorAcrescimo);
		} else {
			vendaC.setTotalPedido(totalLiquido);
		}
	
		vendaC.setDescProdDef(outrosDadosVenda.getDescProdDef());
		vendaC.setDescProdDefVend(outrosDadosVenda.getDescProdDefVend());
		vendaC.setVlrCredDev(outrosDadosVenda.getVlrCredDev());
		vendaC.setVlrCredDevVend(outrosDadosVenda.getVlrCredDevVend());
		vendaC.setAcFinan(outrosDadosVenda.getAcFinan());
		vendaC.setAcFinanVend(outrosDadosVenda.getAcFinanVend());
		vendaC.setDebPrazoMedio(outrosDadosVenda.getDebPrazoMedio());
		vendaC.setDebPrazoMedioVend(outrosDadosVenda.getDebPrazoMedioVend());
		vendaC.setCustoBoleta(outrosDadosVenda.getCustoBoleta());
		vendaC.setValBolVend(outrosDadosVenda.getValBolVend());
		vendaC.setCodPag(textoCodCondPag.getText().toString());
		vendaC.setCodFormaPagamento(textoCodFormaPag.getText().toString());
		if(configs.getTrabInfoVendedor() != null && configs.getTrabInfoVendedor().equalsIgnoreCase("S") ) {
			vendaC.setCodVendedorInterno(textoCodVendedor.getText().toString());
		}
		vendaC.setDataEmissao(dataAtual);
		vendaC.setExportado("N");
		vendaC.setCodVendedor(configs.getCodVendedor());
		
		vendaC.setOrigemBackup(0);

		if(orcamento) {
			vendaC.setOrcamento("S");
		} else {
			vendaC.setOrcamento("N");
		}
		
		// The header gets its own timestamp export code and a hash of it.
		Calendar cal = new GregorianCalendar();
		long codigoItem = Long.parseLong(String.format("%d%02d%02d%02d%02d%02d%03d", cal.get(Calendar.YEAR),
				(cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND)));
		vendaC.setCodExportacao(codigoItem);
		vendaC.setHashExportacao(Criptografia.gerarHash(String.valueOf(codigoItem),"SHA-256"));
		// A condition with a positive minimum refuses a total below it only when no acréscimo was
		// typed; any positive acréscimo is accepted without comparing. Minimum 300 with total 250
		// and no acréscimo is refused.
		if(configs.getTrabAcPedFinal().equalsIgnoreCase("S")) {
			RepositorioCondPag repCond = new RepositorioCondPag(atividadePedido, configs.getCodRegistro());
			CondPag cond = repCond.buscarPorCodigo(textoCodCondPag.getText().toString());
			if(cond==null || cond.getValorMinimoPedido()<=0) {
				vendaC.setAcrescimo(valorAcrescimo);
				return insereRepositorio(listaItensTemp, vendaC, orcamento);
			} else {
				if(valorAcrescimo>0) {
					vendaC.setAcrescimo(valorAcrescimo);
					return insereRepositorio(listaItensTemp, vendaC, orcamento);						
				} else {
					if(vendaC.getTotalPedido() < cond.getValorMinimoPedido()) {
						Toast.makeText(atividadePedido, "O valor do pedido é inferior ao valor mínimo da condição de pagamento. Forneça um valor de acréscimo.", Toast.LENGTH_LONG).show();
						return -1;
					} else {
						vendaC.setAcrescimo(valorAcrescimo);
						return insereRepositorio(listaItensTemp, vendaC, orcamento);
					}
				}
			}
		} else {
			vendaC.setAcrescimo(0.0);
			return insereRepositorio(listaItensTemp, vendaC, orcamento);
		}
	}

	/**
	 * Margin of every temp item plus the candidate line, each as net value minus quantity times
	 * base; it returns 0 when precoMinimo is not positive, which makes the score 0.
	 */
	private double calcularSaldoVenda(double quantidade, double preco, double descontoPercentual, double precoMinimo) {
		double saldoVenda = 0;
		if(precoMinimo > 0) {
			List<VendaI> listaItens = repositorioVendaIT.listar();
			for(VendaI vendaI: listaItens) {
				double valorTotal = (vendaI.getQuantidadeCV()*vendaI.getPrecoCV());
				double valorDesconto = (valorTotal*vendaI.getDescPerc()/100);
				double custo = vendaI.getQuantidadeCV() * vendaI.getPrecoBasePont();
				saldoVenda += ((valorTotal) - valorDesconto) - custo;
			}
			double valorTotalAtual = quantidade*preco;
			saldoVenda += (valorTotalAtual) - (valorTotalAtual*descontoPercentual/100) - (quantidade*precoMinimo);
		}
		return saldoVenda;
	}

	/**
	 * Writes the header to the quote or order table, stores the returned id back into it, then
	 * attaches each item.
	 */
	public long insereRepositorio(List<VendaI> listaItensTemp, VendaC vendaC, boolean orcamento) {
		long idNovoPedido;
		
		if(orcamento) {
			idNovoPedido = repositorioOrcamentoC.insert(vendaC);
		} else {
			idNovoPedido = repositorioVendaC.insert(vendaC);
		}
			
		// The header is inserted first because its codPedido is the id the insert returns; the
		// update stores that id.
		vendaC.setCodPedido((int) idNovoPedido);
		if(orcamento) {
			repositorioOrcamentoC.update(vendaC);
		} else {
			repositorioVendaC.update(vendaC);
		}
		
		// Quote items are upserted and stay in the temp table; order items are inserted into
		// VendaI and their temp row, found by idGeral, is deleted.
		for(VendaI venda : listaItensTemp) {
			venda.setCodPedido(idNovoPedido);
			if(orcamento) {
				repositorioOrcamentoI.insertOrUpdate(venda);
			} else {
				repositorioVendaI.insert(venda);
				repositorioVendaIT.delete(venda.getIdGeral());
			}
		}
		
		idPedidoFinalizado = idNovoPedido;
		// Configs are written back after every save, whether order or quote.
		repositorioConfigs.update(configs);
		
		return idNovoPedido;
	}

	/**
	 * Opens a saved line for editing: it removes its stored entry, loads the product and line into
	 * the fields, and switches to the "Venda" tab.
	 */
	public void alterarItem(final VendaI vendaI) {
		repositorioCcVendC.delete((int)vendaI.getCodPedido(), vendaI.getCodProduto());
		atividadePedido.setProdutoAtual(repositorioProduto.buscarPorCodProduto(vendaI.getCodProduto(), null));
		if(atividadePedido.getProdutoAtual()!=null) {
			preencheCampos(atividadePedido.getProdutoAtual());
		}
		// Runs after the product fill, so the line's saved quantity, price and discounts replace
		// the defaults.
		preencheCampos(vendaI);
		Iterator<CcVendC> it = this.listaCcVendC.iterator();
		while(it.hasNext()) {
			CcVendC temp = it.next();
			if(temp.getCodVenda().equalsIgnoreCase(String.valueOf((int)vendaI.getCodPedido())) && 
					temp.getCodigoBarras().equalsIgnoreCase(atividadePedido.getProdutoAtual().getCodBarra())) {
				// The edited entry's item number is restored, so the replacement built in
				// adicionarItem keeps the same number.
				idGeral = temp.getItem();
				it.remove();
				break;
			}
		}
		
		// The quantity goes back to stock now, and the marker tells adicionarItem not to return it
		// a second time.
		if(configs.getTrabEstoqueSincronizado()!=null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
			RepositorioProduto rep = new RepositorioProduto(atividadePedido, configs.getCodRegistro());
			Produto prod = rep.buscarPorCodProduto(vendaI.getCodProduto(), null);					
			prod.setEstoque(prod.getEstoque() + vendaI.getQuantidadeCV());
			rep.update(prod);
			codProdutoEstoqueDevolvido = vendaI.getCodProduto();
			atividadePedido.sincronizarEstoque(vendaI.getCodProduto(), prod.getEstoque());
		}
		atividadePedido.getTabHost().setCurrentTabByTag("Venda");
	}

	/**
	 * Gives the quantity back to stock, removes the temp row and its debit/credit entry and
	 * recomputes the totals.
	 */
	public void excluirItem(final VendaI vendaI, int position) {
		// With synced stock, the removed quantity is added back to the product and the screen is
		// told of the new level.
		if(configs.getTrabEstoqueSincronizado()!=null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
			RepositorioProduto rep = new RepositorioProduto(atividadePedido, configs.getCodRegistro());
			Produto prod = rep.buscarPorCodProduto(vendaI.getCodProduto(), null);					
			prod.setEstoque(prod.getEstoque() + vendaI.getQuantidadeCV());
			rep.update(prod);
			atividadePedido.sincronizarEstoque(vendaI.getCodProduto(), prod.getEstoque());
		}
		// Temp rows are keyed by idGeral, not by product code.
		repositorioVendaIT.delete(vendaI.getIdGeral());
		// The item's in-memory debit/credit entry goes too, so that saving writes none for it.
		String codBarra = repositorioProduto.buscarPorCodProduto(vendaI.getCodProduto(), null).getCodBarra();
		Iterator<CcVendC> it = this.listaCcVendC.iterator();
		while(it.hasNext()) {
			CcVendC temp = it.next();
			if(temp.getCodVenda().equalsIgnoreCase(String.valueOf((int)vendaI.getCodPedido())) && temp.getCodigoBarras().equalsIgnoreCase(codBarra)) {
				it.remove();
			}
		}
		// The adapter row goes before totals are rebuilt from the repository.
		atividadePedido.removeItenListaItens(position);
		List<VendaI> listaItensPedido = repositorioVendaIT.listar();
		tratamentoTotais(listaItensPedido);
		Toast.makeText(atividadePedido, "Item Excluido.", Toast.LENGTH_SHORT).show();
	}

	public int getIdGeral() {
		return idGeral;
	}

	public void setIdGeral(int idGeral) {
		this.idGeral = idGeral;
	}
	
	/**
	 * Returns the field itself, so changes to it change what insereCcVendCRepositorio writes.
	 */
	public List<CcVendC> getListaCcVendC() {
		return listaCcVendC;
	}
	
	/**
	 * A zero total gives 0 instead of dividing; otherwise a margin of 30 on 150 gives 20.
	 */
	private double calcularRentabilidade(double saldoVenda, double totalVenda) {
		if(totalVenda!=0) {
			return saldoVenda / totalVenda * 100;
		} else {
			return 0;
		}
	}
}
