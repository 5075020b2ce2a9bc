/*
 * Shows a product's past sales as two-line rows: the order code with its date, then the quantity
 * with the unit price. The adapter reuses row views through a ViewHolder kept in the view tag.
 * removeItem deletes an entry from the list given to the constructor and asks the list to redraw.
 */
package com.prirazo.gui.produto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.UltimasVendas;
import com.prirazo.util.Conversor;
import com.prirazo.util.Data;

import java.util.List;

public class ListaUltimasVendasAdapter extends BaseAdapter{
	
	private List<UltimasVendas> listaVendas;
	private Context contexto;
	
	public ListaUltimasVendasAdapter(Context contexto, List<UltimasVendas> list){
		this.contexto = contexto;
		listaVendas = list;
	}
	@Override
	public int getCount() {
		// The list passed to the constructor must not be null, because it is used here without a
		// check.
		return listaVendas.size();
	}

	@Override
	public Object getItem(int i) {
		return listaVendas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		
		ViewHolder holder;
		
		final UltimasVendas item = (UltimasVendas) getItem(i);
		if(view == null){
			LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lista_itens_titulo_sumario, null);
			// Recupera os campos de texto do layout de acordo com a ID.
			holder = new ViewHolder();
			holder.titulo = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_rotulo_titulo);
			holder.sumario = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_rotulo_sumario);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Preenche o título e o sumário da linha com os dados da venda.
		holder.titulo.setText(item.getCodPedido() + " | " +  Data.dateToString(item.getDataPedido(), "/"));		
		// Quantity goes through the integer formatter and unit price through the currency
		// formatter, so neither is printed as a raw double.
		holder.sumario.setText("QTDE: " + Conversor.converteDoubleParaStringInteger(item.getQuantidade()) + " | PREÇO UNIT: R$ " + 
				Conversor.converteDoubleParaStringMoeda(item.getPrecoUnit()));
				
		return view;
	}	
	
	/**
	 * Removes by element: getItem(i) fetches the object, and List.remove(Object) drops its first
	 * equal occurrence. The caller's list, being the same object, changes too, and
	 * notifyDataSetChanged makes the list redraw.
	 */
	public void removeItem(int i){
		listaVendas.remove(getItem(i));
		notifyDataSetChanged();
	}
	
	/**
	 * Guarda os elementos visuais do Layout da linha da lista.
	 *
	 */
	private class ViewHolder{
		TextView titulo;
		TextView sumario;
	}
}
