/*
 * Shows orders that were already exported, read-only. The constructor reads the configuration for
 * its registration code, loads the headers from the exported-orders repository (one client's or
 * all of them), writes the totals and binds the list. It then attaches a TratadorListaAdpater,
 * which fills the product list from the exported items and records the tapped row in posicao.
 * Nothing here changes stored data.
 */
package com.prirazo.gui.consulta.eventos;

import android.widget.ListView;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.VendaC;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioVendaCExportado;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.consulta.ListaPedidosAdapter;
import com.prirazo.gui.consulta.ListaProdutosAdapter;

import java.util.ArrayList;
import java.util.List;

public class TratadorAtividadePedidosExportados {
	/**
	 * The selected row's index, or -1 when none is selected. It is written by TratadorListaAdpater
	 * when a row is tapped.
	 */
	public int posicao = -1;
	/** Atividade onde o tratador dos eventos é criado*/
	private Atividade atividade;
	/**
	 * Assigned by TratadorListaAdpater each time it builds the product list for an order.
	 */
	public ListaProdutosAdapter listaProdutosAdpter;
	
	/**
	 * Metodo construtor do tratador, inicializando os varios objetos do AtividadePedido
	 * especificados nos parametros da atividade.
	 */
	public TratadorAtividadePedidosExportados(Atividade atividade, Cliente cliente) {
		
		this.atividade = atividade;
		
		//****************************************************************************************
		//Buscando referencia a lista de pedidos, e a lista de produtos referente ao pedido selecionado.
		ListView listaPedido = (ListView) atividade.findViewById(R.id.atividade_pedidos_exportados_lista_pedidos);
		ListView listaProduto = (ListView) atividade.findViewById(R.id.atividade_pedidos_exportados_lista_produtos);
		
		
		//****************************************************************************************
		//**********************CONFIGS*********************************************************** 
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(atividade);
		Configs configs = repositorioConfigs.buscaConfigs();
		String codRegistroDispositivo = configs.getCodRegistro();
		//****************************************************************************************
		//***************************CONEXÕES*****************************************************
		// Connexão para vendas_cab_exportado
		RepositorioVendaCExportado repositorioVendaCExportado	= new RepositorioVendaCExportado(atividade, codRegistroDispositivo);
		
		//****************************************************************************************
		List<VendaC> listaPedidos;
		
		if (cliente != null){
			listaPedidos = repositorioVendaCExportado.listarPorCliente(cliente.getCodCliSistema());
		}
		else{
			// Without a client filter, a NullPointerException from listar is caught and replaced
			// by an empty list. The screen then opens with zero totals and an empty product list.
			// The filtered path has no such guard.
			try{
				listaPedidos = repositorioVendaCExportado.listar();
			}
			catch(NullPointerException e){
				e.printStackTrace();
				listaPedidos = new ArrayList<VendaC>();
			}
		}
		atualizaTotal(listaPedidos);
		ListaPedidosAdapter listaPedidosAdpter = new ListaPedidosAdapter(atividade, listaPedidos);
		listaPedido.setAdapter(listaPedidosAdpter);

		// The first order's items are preloaded into the product list, and -1 leaves that list
		// empty when there are no orders.
		if (listaPedidos.size()>0){
			listaPedido.setOnItemClickListener(new TratadorListaAdpater(atividade, this, listaProduto, listaPedidos.get(0).getCodPedido()));
		}else
			listaPedido.setOnItemClickListener(new TratadorListaAdpater(atividade, this, listaProduto, -1));
	}
	/**
	 * Writes the sum of getTotalPedido and the number of orders to the same two text fields that
	 * the unexported-orders screen uses.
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
}
