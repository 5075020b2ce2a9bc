/*
 * Adapter that shows VendaI order items, one row per item in the five-field
 * lista_itens_titulo_sumario_texto layout. For each row it fetches the product by code, then
 * writes the barcode and name, the unit and quantity, the unit and line prices, a discount line
 * and an inactive-product flag. Items whose discount flag is "S" are highlighted in red and also
 * show the allowed discount percentage from Configs. Rows are recycled through a ViewHolder in the
 * view tag, so each branch sets or resets every text and background it uses.
 */
package com.prirazo.gui.consulta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Produto;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.util.Conversor;

import java.util.List;

public class ListaProdutosAdapter extends BaseAdapter
{
	private List<VendaI> listaItens;
	private Context contexto;
	private RepositorioProduto repositorioProduto; 
	/**
	 * Holds the settings read for the allowed discount percentage shown on flagged items.
	 */
	private Configs configs;

	public ListaProdutosAdapter(Context cont, List<VendaI> listaItens)
	{
		super();
		this.contexto = cont;
		this.listaItens = listaItens;
		
		RepositorioConfigs repconfigs = new RepositorioConfigs(contexto);
		// This local copy only supplies the registration code; the field is filled by a second
		// buscaConfigs call just below.
		Configs configs = repconfigs.buscaConfigs();
		
		this.repositorioProduto = new RepositorioProduto(contexto, configs.getCodRegistro());
		this.configs = new RepositorioConfigs(contexto).buscaConfigs();
	}
	
	@Override
	public int getCount() 
	{
		return listaItens.size();
	}

	@Override
	public Object getItem(int posicao) 
	{
		return listaItens.get(posicao);
	}

	@Override
	public long getItemId(int id) 
	{
		// The position itself serves as the id, so ids shift when items are removed.
		return id;
	}

	@Override
	public View getView(int posicao, View view, ViewGroup pai)
	{
		ViewHolder holder;
		
		VendaI i = (VendaI) getItem(posicao);
		 
		if (view == null)
		{
			LayoutInflater inflater =
					(LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lista_itens_titulo_sumario_texto, null);
			holder = new ViewHolder();
			holder.titulo = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_titulo);
			holder.sumario = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_sumario);
			holder.texto = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto);
			holder.texto2 = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto2);
			holder.texto3 = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto3);
			view.setTag(holder);
		} 
		else
			holder = (ViewHolder) view.getTag();
		
		// A product lookup runs for each row drawn. If the product is not found, the row's fields
		// are cleared.
		Produto produto = repositorioProduto.buscarPorCodProduto(i.getCodProduto(), null);
		
		if(produto != null)
		{
			holder.titulo.setText(produto.getCodBarra() + " | " + produto.getNome());
			
			holder.sumario.setText("UNIDADE: " + produto.getUnidade() + " | QTDE: " + 
						Conversor.converteDoubleParaString(i.getQuantidadeCV()));
			
			// The line total is computed here as quantity times unit price rather than read from
			// the item, for example 3 × 2.50 = 7.5, then formatted as currency.
			holder.texto.setText("PREÇO UNIT: R$ " + 
					Conversor.converteDoubleParaStringMoeda(i.getPrecoCV()) + 
					" | PREÇO TOTAL: R$ " + 
					Conversor.converteDoubleParaStringMoeda( (i.getQuantidadeCV() * i.getPrecoCV())));
			
			// Only "S" (case-insensitive) flags the discount; null or any other value gives the
			// plain discount line with the backgrounds reset.
			if(i.getItemBloqDesc() != null) 
			{
				if(i.getItemBloqDesc().equalsIgnoreCase("S"))
				{
					// The allowed percentage is unboxed from configs.getPercDescVend, which must
					// be non-null for flagged items.
					holder.texto2.setText("% DESC.:" + 
							Conversor.converteDoubleParaStringMoeda(i.getDescPerc()) +
							" | % DESC. PERMITIDO: " +
							Conversor.converteDoubleParaStringMoeda(configs.getPercDescVend().doubleValue()));
					
					holder.titulo.setBackgroundColor(contexto.getResources().getColor(R.color.vermelho_suave));
					holder.texto2.setBackgroundColor(contexto.getResources().getColor(R.color.vermelho_suave));
				}
				else
				{
					holder.texto2.setText("% DESC.:" + 
							Conversor.converteDoubleParaStringMoeda(i.getDescPerc()));
					
					holder.titulo.setBackgroundColor(0);
					holder.texto2.setBackgroundColor(0);
				}
			}
			else
			{
				holder.texto2.setText("% DESC.:" + 
						Conversor.converteDoubleParaStringMoeda(i.getDescPerc()));
				
				holder.titulo.setBackgroundColor(0);
				holder.texto2.setBackgroundColor(0);
			}
			
			// Only an explicit "N" marks the product inactive; a null flag counts as active.
			if(produto.getAtivo() != null && produto.getAtivo().equalsIgnoreCase("N"))
			{
				holder.texto3.setText("Produto inativo");
				holder.texto3.setBackgroundColor(contexto.getResources().getColor(R.color.vermelho_suave));
			}
			else
			{
				holder.texto3.setText("");
				holder.texto3.setBackgroundColor(0);
			}
		}
		else
		{
			// sumario and texto never receive a background color, so only titulo, texto2 and
			// texto3 need resetting.
			holder.titulo.setText("");
			holder.sumario.setText("");
			holder.texto.setText("");
			holder.texto2.setText("");
			holder.texto3.setText("");
			holder.titulo.setBackgroundColor(0);
			holder.texto2.setBackgroundColor(0);
			holder.texto3.setBackgroundColor(0);
		}
		
		return view;
	}

	private class ViewHolder 
	{
		TextView titulo;
		TextView sumario;
		TextView texto;
		TextView texto2;
		TextView texto3;
	}

	public void removeItem(int posicao)
	{
		// Unlike removeTudo, this does not call notifyDataSetChanged, so the list view updates
		// only when something later notifies it; removal by object drops the first equal element.
		listaItens.remove(getItem(posicao)); // remove o item do adapter
	}
	
	public void removeTudo()
	{
		// Removing the list from itself empties it, and the list is redrawn empty.
		listaItens.removeAll(listaItens);
		this.notifyDataSetChanged();
	}
}
