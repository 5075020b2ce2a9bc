/*
 * Drives the screen that lists orders not yet exported. The constructor reads the configuration,
 * opens the repositories, fills the order list (one client's orders or all of them) and the
 * totals, and attaches a TratadorListaAdpater. That listener fills the product list and writes the
 * tapped row into posicao. alterarPedido and excluirPedido both start from posicao, refuse orders
 * whose origem-backup flag is not 0, and touch the database only after the user confirms in a
 * dialog. Editing moves the order's items into the temporary items table, deletes the order and
 * opens the "pedido_venda" screen. Deleting removes the header and then either restores stock or
 * removes the items.
 */
package com.prirazo.gui.consulta.eventos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Produto;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCcVendC;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.consulta.AtividadePedidosAEnviar;
import com.prirazo.gui.consulta.ListaPedidosAdapter;
import com.prirazo.gui.consulta.ListaProdutosAdapter;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.TelaNotificacao;

import java.util.List;

public class TratadorAtividadePedidosAEnviar {
	/**
	 * Index of the selected row in the order list, or -1 when none is selected. It is written by
	 * TratadorListaAdpater.onItemClick and reset to -1 after a successful edit or delete. Both
	 * action methods check it before doing anything else.
	 */
	public int posicao = -1;
	/** Atividade onde o tratador dos eventos é criado*/
	private Atividade atividade;
	private AtividadePedidosAEnviar atividadePedidosAEnviar;
	
	/** Representa a lista que é montada dos pedido a serem exportados*/
	private ListView listaPedido;
	/** Objeto para inserir os logs das açoes dos botoes*/
	private LogAcoesPrograma lap;
	/**
	 * Adapter of the selected order's product list. It is assigned by TratadorListaAdpater, never
	 * by this class, and excluirPedido clears it after a deletion.
	 */
	public ListaProdutosAdapter listaProdutosAdpter;
	/**
	 * Read once in the constructor. Its registration code scopes the repositories, and its
	 * stock-sync flag decides what excluirPedido does with the items.
	 */
	private Configs configs;
	/** Objeto para conexão com a tabela vendas_cab*/
	private RepositorioVendaC repositorioVendaC;
	/** Objeto para conexão com a tabela de itens das vendas*/
	private RepositorioVendaI repositorioVendaI;
	/** Objeto para conexão com a tabela vendas_itens_temp*/
	private RepositorioVendaIT repositorioVendaIT;
	/** Objeto para conexão com a tabela Clientes*/
	private RepositorioCliente repositorioCliente;
	/** Objeto para conexão com a tabela CcVendC*/
	private RepositorioCcVendC repositorioCcVendC;
	/**
	 * Kept so that excluirPedido can drop the deleted row from the list without rebuilding the
	 * adapter.
	 */
	private ListaPedidosAdapter listaPedidosAdpter;
	
	
	/** codigo do pedido a ser alterado*/
	private int codPedido;
	/** Cliente usado para filtrar a lista, ou null quando todos os pedidos sao listados*/
	private Cliente clienteFiltro;
	
	/**
	 * Metodo construtor do tratador, inicializando os varios objetos do AtividadePedido
	 * especificados nos parametros da atividade.
	 */
	public TratadorAtividadePedidosAEnviar(Atividade			 atividade
					   					  ,AtividadePedidosAEnviar   atividadePedidosAEnviar
					   					  , Cliente cliente) {
		
		this.atividade = atividade;
		this.atividadePedidosAEnviar = atividadePedidosAEnviar;
		this.clienteFiltro = cliente;
		this.lap = new LogAcoesPrograma(atividade);
		this.listaPedido = (ListView) atividade.findViewById(R.id.atividade_pedidos_exportados_lista_pedidos);
		ListView listaProduto = (ListView) atividade.findViewById(R.id.atividade_pedidos_exportados_lista_produtos);
		
		//****************************************************************************************
		//**********************CONFIGS*********************************************************** 
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(atividade);
		// The configuration must be read before the repositories are created, because its
		// registration code is passed to the header, client and CcVendC repositories.
		this.configs = repositorioConfigs.buscaConfigs();
		String codRegistroDispositivo = this.configs.getCodRegistro();
		//****************************************************************************************
		//***************************CONEXÕES*****************************************************
		this.repositorioVendaC	= new RepositorioVendaC(atividade, codRegistroDispositivo);
		this.repositorioVendaI	= new RepositorioVendaI(atividade);
		this.repositorioVendaIT	= new RepositorioVendaIT(atividade);
		this.repositorioCliente = new RepositorioCliente(atividade, codRegistroDispositivo);
		this.repositorioCcVendC = new RepositorioCcVendC(atividade, codRegistroDispositivo);
		
		//****************************************************************************************
		List<VendaC> listaPedidos;
		
		// With a client, only that client's orders are listed, matched by its system code. Without
		// one, every order from listar is shown.
		if (cliente != null){
			listaPedidos = repositorioVendaC.listarPorCliente(cliente.getCodCliSistema());
		}
		else{
			listaPedidos = repositorioVendaC.listar();
		}
		atualizaTotal(listaPedidos);

		this.listaPedidosAdpter = new ListaPedidosAdapter(atividade, listaPedidos);
		listaPedido.setAdapter(listaPedidosAdpter);
		// The first order's code is passed so its items appear in the product list at once, and -1
		// tells the listener to leave that list empty. posicao still stays -1, so the actions keep
		// asking for a selection until a row is tapped.
		if (listaPedidos.size()>0)
			listaPedido.setOnItemClickListener(new TratadorListaAdpater(atividade, this, listaPedido, listaProduto, listaPedidos.get(0).getCodPedido()));
		else
			listaPedido.setOnItemClickListener(new TratadorListaAdpater(atividade, this, listaPedido, listaProduto, -1));
	}

	/**
	 * Adds getTotalPedido over the list and counts the entries, then writes the sum to the
	 * final-total field and the count to the order-count field. For example, orders of 100.0 and
	 * 50.5 give 150.5 and a count of 2; an empty list writes zero to both.
	 */
	public void atualizaTotal(List<VendaC> listaPedidos) {
		double totalQuantidade = 0.0;
		double totalPedidos = 0.0;
		for (VendaC pedido : listaPedidos) {
			totalQuantidade += pedido.getTotalPedido();
			totalPedidos ++;			
		}
		atividade.setDoubleToStringCampoTexto(R.id.atividade_pedidos_exportados_campo_texto_total_pedido_final, totalQuantidade);
		atividade.setDoubleToStringCampoTexto(R.id.atividade_pedidos_exportados_campo_texto_numero_pedidos, totalPedidos);
		
	}
	/**
	 * Realiza a açao referente ao botao alterar:
	 * 1 - Busca na tabela Vendas_cab o pedido a ser alterado
	 * 2 - Busca as VendasI do pedido em Vendas_i
	 * 3 - Insere os registros buscados em VendasIT
	 * 
	 */
	public void alterarPedido() {
		// Only a selected order whose origem-backup flag is 0 can be edited. Its code is saved in
		// codPedido because the dialog callback runs later and reads it from there.
		if (posicao != -1) {
			// Verificando se o pedido veio de backup
			if(((VendaC) this.listaPedido.getItemAtPosition(posicao)).getOrigemBackup() == 0){
				
				// Recebendo o codigo selecionado pelo usuario...
				codPedido = ((VendaC) this.listaPedido.getItemAtPosition(posicao)).getCodPedido();

				//Mostrando o dialog de confirmaçao ao usuario...
				new AlertDialog.Builder(this.atividade)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Confirmação")
				.setMessage("Deseja realmente alterar o pedido " + codPedido + "?")
				.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								lap.salvarLog(
										"atividade_pedido_enviar",
										"alterar", "sim");

								//Inserindo a vendaC e seus itens temporariamente
								VendaC pedidoCliente = repositorioVendaC.buscarPorCodigo(codPedido);
								// The temporary items table is emptied before the lookup result is
								// checked. Leftover items from an earlier edit are therefore
								// cleared even when the order is not found.
								RepositorioVendaIT v = new RepositorioVendaIT(atividade);
								v.deleteTudo();
								if (pedidoCliente != null){
									// The order's client is looked up by the order's client code.
									// The edit stops if either the order or the client is missing.
									Cliente cliente = repositorioCliente.buscarPorCodigo(pedidoCliente.getCodCliente());
									if (cliente != null){
										Toast.makeText(atividade,"Preparando pedido para ser alterado...", Toast.LENGTH_SHORT).show();

										//Excluir pedido
										int excluidoC = repositorioVendaC.deleteNaoExportado(codPedido);
										// deleteNaoExportado returns 0 when no unexported header
										// matched, for example when the order was already
										// exported, and then the CcVendC delete is skipped. Both
										// counts must be nonzero for the edit to go on.
										int excluidoCc = excluidoC != 0 ? repositorioCcVendC.delete(codPedido) : 0;
										if (excluidoC != 0 && excluidoCc != 0){

											// The items are copied into the temporary table before
											// they are deleted from the items table. In the other
											// order they would be lost.
											List<VendaI> listaItens = repositorioVendaI.buscarPorCodPedido(codPedido);
											repositorioVendaIT.insertListaI(listaItens);
											repositorioVendaI.deletePorCodPedido(codPedido);
											// The order-entry screen is opened through the action
											// "pedido_venda", with the client and the header as
											// extras, while the order's items wait in the
											// temporary table.
											Intent intent = new Intent("pedido_venda");
											intent.putExtra("CLIENTE_SELECIONADO", cliente);
											intent.putExtra("Pedido", pedidoCliente);

											// The selection is cleared, and this screen is
											// finished so it is not left showing an order that no
											// longer exists.
											posicao = -1;
											atividade.startActivity(intent);
											atividade.finish();
										}
										else
											TelaNotificacao.criarTelaNotificacao(atividade,"Nao foi possivel alterar\nPedido ja exportado!");
									}else
										TelaNotificacao.criarTelaNotificacao(atividade,"cliente nao encontrado\nNao foi possivel alterar");
								}else
									TelaNotificacao.criarTelaNotificacao(atividade,"Pedido nao encontrado\nNao foi possivel alterar");
							}
						})
						.setNegativeButton("Não",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										lap.salvarLog(
												"atividade_pedido_enviar",
												"alterar", "nao");
									}
								}).show();
			}else
				TelaNotificacao.criarTelaNotificacao(atividade,"Você não pode alterar os dados deste pedido. Exporte os dados primeiro.");
		}else
			TelaNotificacao.criarTelaNotificacao(atividade,"Selecione o pedido que deseja alterar");
	}
	/**
	 * Uses the same guards as alterarPedido: a row must be selected and its origem-backup flag
	 * must be 0. The order code is saved in codPedido for the confirmation callback.
	 */
	public void excluirPedido() {
		if (posicao != -1) {
			// Verificando se o pedido veio de backup
			if(((VendaC) this.listaPedido.getItemAtPosition(posicao)).getOrigemBackup() == 0){

				this.codPedido = ((VendaC) this.listaPedido.getItemAtPosition(posicao)).getCodPedido();

				//Mostrando o dialog de confirmaçao ao usuario...
				new AlertDialog.Builder(this.atividade)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Confirmação")
				.setMessage("Deseja realmente excluir o pedido " + codPedido + "?")
				.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								lap.salvarLog(
										"atividade_pedido_enviar",
										"excluir", "sim");

								// Only an unexported header can be deleted. A result of 0 leaves
								// everything else untouched and shows the already-exported
								// message.
								if (repositorioVendaC.deleteNaoExportado(codPedido) != 0){
									//Se o codigo de sincronizar estoque n for nulo
									if (configs.getTrabEstoqueSincronizado() != null){
										//Se for igual a 'S' faz-se necessario reatualizar o estoque de cada produto.
										if (configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")){
											// When the stock-sync flag equals "S" (any case), each
											// item's getQuantidadeCV is added back to its
											// product's stock, so a stock of 8 with an item of 2
											// becomes 10. This branch does not delete the items or
											// the CcVendC row itself; it passes the order code to
											// the activity's sincronizarEstoque.
											List<VendaI> listaItens = repositorioVendaI.buscarPorCodPedido(codPedido);

											for (VendaI vendaItens : listaItens){
												RepositorioProduto repositorioProduto = new RepositorioProduto(atividade
														, configs.getCodRegistro());
												Produto produto = repositorioProduto.buscarPorCodProduto(vendaItens.getCodProduto()
														, null);
												// An item whose product is not found is skipped, and
												// no stock is restored for it.
												if (produto == null)
													continue;
												double estoque = produto.getEstoque()
														+ vendaItens.getQuantidadeCV();

												produto.setEstoque(estoque);
												repositorioProduto.update(produto);
											}

											atividadePedidosAEnviar.sincronizarEstoque(codPedido);
										}
										//Senão sera feito apenas a exclusao dos itens/cc do pedido.
										else{
											// When the flag is anything other than "S", the items
											// and the CcVendC row are deleted and stock is left
											// unchanged.
											repositorioVendaI.deletePorCodPedido(codPedido);
											repositorioCcVendC.delete(codPedido);
										}
									}
									else{
										// A null stock-sync flag is handled like a value other
										// than "S": the items and the CcVendC row are deleted
										// without any stock change.
										repositorioVendaI.deletePorCodPedido(codPedido);
										repositorioCcVendC.delete(codPedido);
									}
									// The row is removed from the adapter by position and the
									// product list is cleared. The totals are then recomputed from
									// a fresh query that uses the same client filter as the
									// constructor.
									listaPedidosAdpter.removeItem(posicao);
									listaProdutosAdpter.removeTudo();
									TelaNotificacao.criarTelaNotificacao(atividade,"Pedido excluido com sucesso!");
									posicao = -1;
									atualizaTotal(clienteFiltro != null
											? repositorioVendaC.listarPorCliente(clienteFiltro.getCodCliSistema())
											: repositorioVendaC.listar());
								}
								else
									TelaNotificacao.criarTelaNotificacao(atividade,"Nao foi possivel excluir\nPedido ja exportado!");
							}
						})
						.setNegativeButton("Não",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										lap.salvarLog(
												"atividade_pedido_enviar",
												"excluir", "nao");
									}
								}).show();
			}
			else
				TelaNotificacao.criarTelaNotificacao(atividade,"Você não pode excluir este pedido. Exporte os dados primeiro.");
		}else
			TelaNotificacao.criarTelaNotificacao(atividade,"Selecione o pedido que deseja excluir.");
	}
}
