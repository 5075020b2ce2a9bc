/*
 * Click listener shared by both order screens. The constructor used decides which mode it works
 * in: unexported orders (items read through RepositorioVendaI) or exported orders (items read
 * through RepositorioVendaIExportado). Only one of tratador and tratadorpedidoExportado is set,
 * and onItemClick branches on whether tratador is null. Each constructor preloads the product list
 * for the given code unless that code is -1. Each click stores the position in the handler's
 * posicao, builds a new product adapter and places it in the handler's public field, where the
 * handler can reach it later.
 */
package com.prirazo.gui.consulta.eventos;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirazo.classes.VendaC;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.dao.repositorios.RepositorioVendaIExportado;
import com.prirazo.gui.consulta.ListaProdutosAdapter;
import com.prirazo.util.ItemSelecionadoClickListener;

public class TratadorListaAdpater extends ItemSelecionadoClickListener {
	
	
	private RepositorioVendaI repositorioVendaI;
	private ListView listaProduto;
	private Context contexto;

	private TratadorAtividadePedidosAEnviar tratador;

	private RepositorioVendaIExportado repositorioVendaIExportado;

	private TratadorAtividadePedidosExportados tratadorpedidoExportado;

	public TratadorListaAdpater(Context contexto,
			TratadorAtividadePedidosAEnviar tratadorPedidos,
			ListView listaPedido, ListView listaProduto, int codigoPedido) {
		
		this.tratador = tratadorPedidos;
		this.contexto = contexto;
		this.listaProduto = listaProduto;
		// Only this mode's item repository is created; the exported-items repository stays null in
		// this mode.
		this.repositorioVendaI = new RepositorioVendaI(contexto);
		
		//Carregando a o listaProduto com os itens do listaPedidos na posicao 0
		if (codigoPedido != -1){
						
			tratador.listaProdutosAdpter = new ListaProdutosAdapter(this.contexto, this.repositorioVendaI.buscarPorCodPedido(codigoPedido));
	
			listaProduto.setAdapter(tratador.listaProdutosAdpter);
		}
		
	}

	public TratadorListaAdpater(Context contexto,
			TratadorAtividadePedidosExportados tratadorpedidosExport,
			ListView listaProduto, int codigoPedido) {
		this.tratadorpedidoExportado = tratadorpedidosExport;
		this.contexto = contexto;
		this.listaProduto = listaProduto;
		// Only the exported-items repository is created here, so repositorioVendaI and tratador
		// stay null and clicks take the exported branch.
		this.repositorioVendaIExportado = new RepositorioVendaIExportado(contexto);
		
		//Carregando a o listaProduto com os itens do listaPedidos na posicao 0
		if (codigoPedido != -1){
					
			tratadorpedidoExportado.listaProdutosAdpter = new ListaProdutosAdapter(this.contexto, this.repositorioVendaIExportado.buscarPorCodPedido(codigoPedido));

			listaProduto.setAdapter(tratadorpedidoExportado.listaProdutosAdpter);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		
		//Pedidos a enviar montam a lista de produtos com as vendasI; pedidos exportados, com as vendasI exportadas.
		if (tratador != null){
			this.tratador.posicao = position;
			// The order code comes from the clicked row's header object, not from a stored list,
			// so it matches what the adapter currently shows.
			int codigoPedido = ((VendaC)parent.getItemAtPosition(position)).getCodPedido();
			
			tratador.listaProdutosAdpter = new ListaProdutosAdapter(this.contexto, this.repositorioVendaI.buscarPorCodPedido(codigoPedido));

			listaProduto.setAdapter(tratador.listaProdutosAdpter);
		}else{
			this.tratadorpedidoExportado.posicao = position;
			// Same steps as the unexported branch, but the items are read from the exported-items
			// table.
			int codigoPedido = ((VendaC)parent.getItemAtPosition(position)).getCodPedido();
			
			tratadorpedidoExportado.listaProdutosAdpter = new ListaProdutosAdapter(this.contexto, this.repositorioVendaIExportado.buscarPorCodPedido(codigoPedido));

			listaProduto.setAdapter(tratadorpedidoExportado.listaProdutosAdpter);
		}

	}

	

}
