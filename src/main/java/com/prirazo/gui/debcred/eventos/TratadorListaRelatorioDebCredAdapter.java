/*
 * Fills a product ListView with the items of a sale, once at construction and again each time a
 * row of the sales list is clicked. The constructor loads items by order code unless that code is
 * "-1". onItemClick takes the clicked CcVendCRealizados, records it and its position on the owning
 * AtividadeRelatorioDebCred, and then rebuilds the list. Each item becomes a
 * ProdutoListaRelatorioDebCred holding name, price and quantity, and the items are sorted by name
 * before going to ListaDebCredItemPedidoAdapter. The constructor and the click handler share the
 * activity, context, target ListView, registry code and VendaI repository.
 */
package com.prirazo.gui.debcred.eventos;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirazo.classes.CcVendCRealizados;
import com.prirazo.classes.Produto;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCcVendCRealizados;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.gui.debcred.AtividadeRelatorioDebCred;
import com.prirazo.gui.debcred.ListaDebCredItemPedidoAdapter;
import com.prirazo.util.ItemSelecionadoClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TratadorListaRelatorioDebCredAdapter extends ItemSelecionadoClickListener{

	private AtividadeRelatorioDebCred atividade;
	private Context contexto;
	private ListView listaProduto;
	private String codRegistro;
	private RepositorioVendaI repositorioVendaI;
	
	public TratadorListaRelatorioDebCredAdapter(Context context, 
				final ListView listaProduto, String codPedido, String codRegistro) {
		// The cast requires the given context to be an AtividadeRelatorioDebCred, since
		// onItemClick later stores the selection on it; any other Context makes construction throw
		// ClassCastException.
		atividade = (AtividadeRelatorioDebCred) context;
		contexto = context;
		
		this.listaProduto = listaProduto;
		this.codRegistro = codRegistro;
		
		repositorioVendaI = new RepositorioVendaI(context);
		
		// "-1" means there is no order to show, and the ListView keeps whatever adapter it already
		// had. Any other code must be numeric: here a NumberFormatException is not caught and
		// leaves the constructor.
		if(!codPedido.equalsIgnoreCase("-1")) {
			List<VendaI> vendas = repositorioVendaI.buscarPorCodPedido(Integer.parseInt(codPedido));
			List<ProdutoListaRelatorioDebCred> produtos = new ArrayList<TratadorListaRelatorioDebCredAdapter.ProdutoListaRelatorioDebCred>();
			
			for(VendaI vendaI : vendas) {
				ProdutoListaRelatorioDebCred prodList = new ProdutoListaRelatorioDebCred();
				
				RepositorioProduto repProduto = new RepositorioProduto(context, codRegistro);
				Produto produto = repProduto.buscarPorCodProduto(vendaI.getCodProduto(), null);
				
				prodList.setNomeProduto(produto.getNome());
				prodList.setPreco(vendaI.getPrecoCV());
				prodList.setQuantidade(vendaI.getQuantidadeCV());
				
				produtos.add(prodList);
			}
			
			// String.compareTo sorts case-sensitively, so uppercase names come before lowercase
			// ones, e.g. "Zebra" before "arroz".
			Collections.sort(produtos, new Comparator<ProdutoListaRelatorioDebCred>() {

				@Override
				public int compare(ProdutoListaRelatorioDebCred lhs, ProdutoListaRelatorioDebCred rhs) {
					return lhs.getNomeProduto().compareTo(rhs.getNomeProduto());
				}
			});
			
			ListaDebCredItemPedidoAdapter adapter = new ListaDebCredItemPedidoAdapter(context, produtos, codRegistro);
			listaProduto.setAdapter(adapter);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posicao, long id) {
		super.onItemClick(parent, view, posicao, id);
		// The position and the selected sale are stored on the activity before any loading, so the
		// activity's selection is updated even when the item lookup below fails.
		atividade.setPosicao(posicao);
		
		final CcVendCRealizados vendaC = (CcVendCRealizados) parent.getItemAtPosition(posicao);
		atividade.setVendaCAtual(vendaC);
		
		try {
			String codVenda = vendaC.getCodVenda();
			// The sale code is parsed as an integer; a non-numeric code jumps to the catch block,
			// which shows an empty list.
			List<VendaI> vendasIs = repositorioVendaI.buscarPorCodPedido(Integer.parseInt(codVenda));
			List<ProdutoListaRelatorioDebCred> produtos = new ArrayList<TratadorListaRelatorioDebCredAdapter.ProdutoListaRelatorioDebCred>();
			
			
			// When no VendaI rows exist for this sale, the items are read from the
			// CcVendCRealizados records with the same sale code and matched to products by
			// barcode.
			if(vendasIs.size() > 0) {
				for(VendaI vendaI : vendasIs) {
					ProdutoListaRelatorioDebCred prodList = new ProdutoListaRelatorioDebCred();
					
					RepositorioProduto repProduto = new RepositorioProduto(contexto, codRegistro);
					Produto produto = repProduto.buscarPorCodProduto(vendaI.getCodProduto(), null);
					
					prodList.setNomeProduto(produto.getNome());
					prodList.setPreco(vendaI.getPrecoCV());
					prodList.setQuantidade(vendaI.getQuantidadeCV());
					
					produtos.add(prodList);
				}
				
			} else {			
				List<CcVendCRealizados> produtosBuscar = new RepositorioCcVendCRealizados(contexto, codRegistro).buscarPorCodVenda(vendaC.getCodVenda());
				for(CcVendCRealizados produtoVendaC : produtosBuscar){
					ProdutoListaRelatorioDebCred prodList = new ProdutoListaRelatorioDebCred();
					
					Produto produto = new RepositorioProduto(contexto, codRegistro).buscarPorCodBarra(produtoVendaC.getCodigoBarras(), null);
					// A barcode with no matching product still adds a row named "sem nome" with
					// price and quantity 0, so every record found appears in the list.
					if(produto != null) {
						prodList.setNomeProduto(produto.getNome());
						prodList.setPreco(produtoVendaC.getPrecoVenda());
						prodList.setQuantidade(produtoVendaC.getQuantidade());
					} else {
						prodList.setNomeProduto("sem nome");
						prodList.setPreco(0.00);
						prodList.setQuantidade(0.00);
					}
					produtos.add(prodList);
				}			
			}
			
			Collections.sort(produtos, new Comparator<ProdutoListaRelatorioDebCred>() {

				@Override
				public int compare(ProdutoListaRelatorioDebCred lhs,ProdutoListaRelatorioDebCred rhs) {
					return lhs.getNomeProduto().compareTo(rhs.getNomeProduto());
				}
			});
			
			ListaDebCredItemPedidoAdapter adapter = new ListaDebCredItemPedidoAdapter(contexto,produtos, codRegistro);
			listaProduto.setAdapter(adapter);
			
		} catch(NumberFormatException e) {
			e.printStackTrace();
			// An empty adapter replaces the previous one, so the items of an earlier selection do
			// not stay on screen after a bad code.
			ListaDebCredItemPedidoAdapter adapter = new ListaDebCredItemPedidoAdapter(contexto,new ArrayList<TratadorListaRelatorioDebCredAdapter.ProdutoListaRelatorioDebCred>(), codRegistro);
			listaProduto.setAdapter(adapter);
		}
		
	}
	
	/**
	 * Row model read by ListaDebCredItemPedidoAdapter. As a non-static inner class, each instance
	 * is tied to an instance of the enclosing handler.
	 */
	public class ProdutoListaRelatorioDebCred {
		private String nomeProduto;
		private double preco;
		private double quantidade;
		
		public String getNomeProduto() {
			return nomeProduto;
		}
		public void setNomeProduto(String nomeProduto) {
			this.nomeProduto = nomeProduto;
		}
		public double getPreco() {
			return preco;
		}
		public void setPreco(double preco) {
			this.preco = preco;
		}
		public double getQuantidade() {
			return quantidade;
		}
		public void setQuantidade(double quantidade) {
			this.quantidade = quantidade;
		}
		
		
		
	}
}
