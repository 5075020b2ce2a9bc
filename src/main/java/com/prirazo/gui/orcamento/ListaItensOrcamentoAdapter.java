/*
 * Adapts a list of OrcamentoI items to list rows, each showing the product's barcode and name, its
 * unit and packaging, the quantity with unit and total price, and a red "Produto inativo" flag.
 * Each time a row is bound, getView looks up the product through RepositorioProduto: first by
 * product code, then by barcode using the same code. Inflated rows are reused through a ViewHolder
 * kept in the view's tag. The adapter keeps the caller's list rather than a copy, so removeItem
 * and removeTudo change that same list.
 */
package com.prirazo.gui.orcamento;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.OrcamentoI;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.util.Conversor;

import java.util.List;

public class ListaItensOrcamentoAdapter extends BaseAdapter {
	private List<OrcamentoI> listaItens;
	private Context contexto;
	private String codregistro;

	public ListaItensOrcamentoAdapter(Context contexto, List<OrcamentoI> listaItens, String codregistro) {
		this.contexto = contexto; 
        this.listaItens = listaItens; 
        this.codregistro = codregistro;
	}

	@Override
	public int getCount() {
		// The row count follows the shared list, so removals are reflected once the list view is
		// told the data changed.
		return listaItens.size();
	}

	@Override
	public Object getItem(int posicao) {
		return listaItens.get(posicao);
	}

	@Override
	public long getItemId(int posicao) {
		// The id is just the position, so after a removal the same item can report a different id.
		return posicao;
	}

	@Override
	public View getView(int posicao, View view, ViewGroup pai) {  
		OrcamentoI orcamentoI = (OrcamentoI) getItem(posicao);
		// Runs on every bind: if no product has this code, the code is retried as a barcode; if
		// both lookups return null, the row is left blank.
		Produto produto = new RepositorioProduto(contexto, codregistro).buscarPorCodProduto(orcamentoI.getCodProduto(), null);
		if (produto == null){
			produto = new RepositorioProduto(contexto, codregistro).buscarPorCodBarra(orcamentoI.getCodProduto(), null);
		}
		ViewHolder holder;
        // Inflates and looks up the TextViews only for a new row; a recycled row gets its holder
        // back from the tag.
        if (view == null) {  
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_itens_titulo_sumario_texto, null); 
            holder = new ViewHolder();
            
            holder.titulo = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_titulo);
            holder.sumario = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_sumario);
            holder.texto = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto);
            holder.texto2 = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto2);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }  
      
        // Every field and the red background are cleared first because a recycled row still
        // carries the previous item's text. Without this, a row with no product or an active
        // product would show stale data.
        holder.titulo.setText("");
        holder.sumario.setText("");
        holder.texto.setText("");
        holder.texto2.setText("");
        holder.texto2.setBackgroundColor(Color.TRANSPARENT);
        if(produto!=null){
        	holder.titulo.setText(String.format("%s | %s", produto.getCodBarra(), produto.getNome()));
			holder.sumario.setText(String.format("UNIDADE: %s | %s", produto.getUnidade(), produto.getEmbalagem()));
			// The total is quantity times unit price with no discount, e.g. 3 × 2.50 = 7.50.
			holder.texto.setText(String.format("QTDE: %s | PREÇO UNIT: R$ %s | PREÇO TOTAL: R$ %s", Conversor.converteDoubleParaString(orcamentoI.getQuantidadeCV()),
					Conversor.converteDoubleParaStringMoeda(orcamentoI.getPrecoCV()), Conversor.converteDoubleParaStringMoeda(orcamentoI.getQuantidadeCV() * orcamentoI.getPrecoCV())));
			// Only "N", in any case, marks a product inactive; any other value counts as active.
			if (produto.getAtivo().equalsIgnoreCase("N")) {
				holder.texto2.setText("Produto inativo");
				holder.texto2.setBackgroundColor(this.contexto.getResources().getColor(R.color.vermelho_suave));				
			}
        }
        
        // The image-button container of the shared layout is hidden on every row.
        view.findViewById(R.id.lista_itens_titulo_sumario_texto_container_botao_imagem).setVisibility(View.GONE);
		return view;
	}
	
	/**
	 * Removes the first element equal to the one at this position. The list view redraws only
	 * after the caller calls notifyDataSetChanged.
	 */
	public void removeItem(int posicao) {
		this.listaItens.remove(getItem(posicao));
	}
	
	/**
	 * Empties the list shared with the caller.
	 */
	public void removeTudo(){
		this.listaItens.removeAll(this.listaItens);
	}
	
	private class ViewHolder {  
        TextView titulo;  
        TextView sumario;  
        TextView texto;  
        TextView texto2;
    } 
}
