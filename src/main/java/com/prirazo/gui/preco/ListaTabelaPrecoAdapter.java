/*
 * Binds a list of TabelaPreco entries to a ListView, one three-line row per entry: code and name,
 * price with start and end dates, then the product's minimum and base prices. getView queries the
 * product repository by the entry's barcode on every call and reuses recycled rows through a
 * ViewHolder stored as the view's tag. The adapter keeps the list it was given, so removeItem also
 * changes the caller's list.
 */
package com.prirazo.gui.preco;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Produto;
import com.prirazo.classes.TabelaPreco;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.util.Conversor;
import com.prirazo.util.Data;

import java.util.List;

public class ListaTabelaPrecoAdapter extends BaseAdapter {

	private Context contexto;
	private List<TabelaPreco> listaTabelaPreco;
	private RepositorioProduto repositorioProduto;
	
	public ListaTabelaPrecoAdapter(Context contexto, List<TabelaPreco> listaTabelaPreco, RepositorioProduto repositorioProduto) {
		this.contexto = contexto;
		this.listaTabelaPreco = listaTabelaPreco;
		this.repositorioProduto = repositorioProduto;
	}
	
	@Override
	public int getCount() {
		return listaTabelaPreco.size();
	}

	@Override
	public Object getItem(int posicao) {
		return listaTabelaPreco.get(posicao);
	}

	@Override
	public long getItemId(int posicao) {
		// The id is only the position, so it changes when earlier items are removed.
		return posicao;
	}

	@Override
	public View getView(int posicao, View view, ViewGroup parent) {
		
		ViewHolder holder;
		TabelaPreco tabelaPreco = (TabelaPreco) getItem(posicao);
		
		// The row's product gives the minimum and base prices. One that is not stored shows
		// zeros.
		Produto produto = repositorioProduto.buscarPorCodBarra(tabelaPreco.getCodBarra(), null);
		if(produto == null) {
			produto = new Produto();
			produto.setCodBarra(tabelaPreco.getCodBarra());
		}
		
		// A null view means there is no recycled row: inflate one and cache its three TextViews in
		// the tag; otherwise reuse the cached holder.
		if(view == null) { 
			LayoutInflater mInflater = (LayoutInflater)
					contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.lista_itens_titulo_sumario_texto, null); 
			holder = new ViewHolder();
			holder.codigo = (TextView)
					view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_titulo);
			holder.nome = (TextView)
					view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_sumario);
			holder.preco = (TextView)
					view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto);

			view.setTag(holder);
		} else{
			holder = (ViewHolder) view.getTag();
		}
		// For code "01" and name "VAREJO" the first line reads "01 | VAREJO".
		holder.codigo.setText(String.format("%s | %s", tabelaPreco.getCodPreco(), tabelaPreco.getNome()));
		holder.nome.setText(String.format("PREÇO: R$ %s | DT INICIAL: %s | DT FINAL: %s", 
				Conversor.converteDoubleParaStringMoeda(tabelaPreco.getPreco()),
				Data.dateToString(tabelaPreco.getDtInicial(), "/"),
				Data.dateToString(tabelaPreco.getDtFinal(), "/")
				));
		holder.preco.setText(String.format("PREÇO MÍNIMO: R$: %s | PREÇO BASE: R$: %s", 
				Conversor.converteDoubleParaStringMoeda(produto.getPrecoMinimo()),
				Conversor.converteDoubleParaStringMoeda(produto.getPrecoBasePont())));
		
		return view;
	}
	
	/**
	 * Removes by object, so List.remove(Object) drops the first element equal to the one at this
	 * position, then redraws the list.
	 */
	public void removeItem(int posicao) {
		listaTabelaPreco.remove(getItem(posicao));
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView codigo;
		TextView nome;
		TextView preco;
	}

}
