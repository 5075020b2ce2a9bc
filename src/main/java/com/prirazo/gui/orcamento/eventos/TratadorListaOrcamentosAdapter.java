/*
 * Handles clicks on the order-header list by loading the chosen order's items into a second
 * ListView. The context must be an AtividadeOrcamento, because the constructor casts it to that
 * type. On each click the handler stores the position and the selected OrcamentoC in that
 * activity. It then builds a new ListaItensOrcamentoAdapter from RepositorioOrcamentoI. The
 * constructor can preload one order's items.
 */
package com.prirazo.gui.orcamento.eventos;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirazo.classes.OrcamentoC;
import com.prirazo.dao.repositorios.RepositorioOrcamentoI;
import com.prirazo.gui.orcamento.AtividadeOrcamento;
import com.prirazo.gui.orcamento.ListaItensOrcamentoAdapter;
import com.prirazo.util.ItemSelecionadoClickListener;

public class TratadorListaOrcamentosAdapter extends ItemSelecionadoClickListener {
	private AtividadeOrcamento atividade;
	private Context contexto; 
	private ListView listaProduto;
	private RepositorioOrcamentoI repositorioOrcamentoI;
	
	public TratadorListaOrcamentosAdapter(Context contexto, ListView listaProduto, int codPedido, String codRegistro) {
		this.atividade = (AtividadeOrcamento) contexto;
		this.contexto = contexto;
		this.listaProduto = listaProduto;
		this.repositorioOrcamentoI = new RepositorioOrcamentoI(this.contexto);

		// Only a positive order code preloads items; with zero or below, the item list keeps its
		// current adapter.
		if (codPedido > 0) {
			listaProduto.setAdapter(new ListaItensOrcamentoAdapter(this.contexto, repositorioOrcamentoI.buscarPorCodPedido(codPedido), codRegistro));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long id) {
		super.onItemClick(adapterView, view, posicao, id);
		
		atividade.setPosicao(posicao);
		
		// The clicked list must hold OrcamentoC items, or this cast fails.
		OrcamentoC orcamentoC = (OrcamentoC) adapterView.getItemAtPosition(posicao);
		atividade.setPedConfCAtual(orcamentoC);
		
		int codPedido = orcamentoC.getCodPedido();
		// A new adapter is built on every click, using the clicked header's codRegistro for the
		// product lookups.
		ListaItensOrcamentoAdapter listaItensOrcamentoAdapter = new ListaItensOrcamentoAdapter(this.contexto, repositorioOrcamentoI.buscarPorCodPedido(codPedido), orcamentoC.getCodRegistro());
		listaProduto.setAdapter(listaItensOrcamentoAdapter);
	}
}
