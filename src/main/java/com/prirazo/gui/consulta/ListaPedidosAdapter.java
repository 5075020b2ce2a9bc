/*
 * Adapter that shows VendaC orders, one row each in the lista_itens_titulo_sumario layout. For
 * every row, getView looks up the order's client by code through a RepositorioCliente bound to the
 * configured registration code, then fills the title, the date and total summary, and an
 * inactive-client flag. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.prirazo.gui.consulta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.VendaC;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.util.Conversor;
import com.prirazo.util.Data;

import java.util.List;

public class ListaPedidosAdapter extends BaseAdapter
{
	private List<VendaC> listaPedido;
	private Context contexto;
	/**
	 * Built once per adapter with codRegistro from Configs; each row drawn runs one client query.
	 */
	private RepositorioCliente repositorioCliente; 

	public ListaPedidosAdapter(Context cont, List<VendaC> p)
	{
		super();
		this.contexto = cont;
		this.listaPedido = p;
		
		RepositorioConfigs repconfigs = new RepositorioConfigs(contexto);
		Configs configs = repconfigs.buscaConfigs();
		
		this.repositorioCliente = new RepositorioCliente(contexto, configs.getCodRegistro());
	}
	
	@Override
	public int getCount() 
	{
		return listaPedido.size();
	}

	@Override
	public Object getItem(int posicao) 
	{
		return listaPedido.get(posicao);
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
		
		VendaC p = (VendaC) getItem(posicao);
		 
		if (view == null)
		{
			LayoutInflater inflater =
					(LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lista_itens_titulo_sumario, null);
			holder = new ViewHolder();
			holder.titulo = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_rotulo_titulo);
			holder.sumario = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_rotulo_sumario);
			holder.texto = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_rotulo_texto);
			view.setTag(holder);
		} 
		else
			holder = (ViewHolder) view.getTag();
		
		// The result may be null when no client has this code; the cases below handle it.
		Cliente cliente = repositorioCliente.buscarPorCodigo(p.getCodCliente());
		
		// A null client makes getNome throw; the exception is caught here and the title becomes,
		// for example, "15 | CLIENTE NÃO CADASTRADO" instead of the row failing.
		try
		{
			holder.titulo.setText(String.format(
				"%s | %s",
				p.getCodPedido(), 
				cliente.getNome()));
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			holder.titulo.setText(String.format(
					"%s | CLIENTE NÃO CADASTRADO",
					p.getCodPedido()));
				
		}
		
		holder.sumario.setText(String.format( "DATA: %s | TOTAL: R$ %s",
				Data.dateToString(p.getDataEmissao(), "/"), 
				Conversor.converteDoubleParaStringMoeda(p.getTotalPedido())));
		
		// Only an explicit "N" marks the client inactive; a null client or a null flag counts as
		// active. The else branch clears text and color because a recycled view keeps the previous
		// row's highlight.
		if(cliente != null && cliente.getAtivo() != null && cliente.getAtivo().equalsIgnoreCase("N"))
		{
			holder.texto.setText("Cliente inativo");
			holder.texto.setBackgroundColor(contexto.getResources().getColor(R.color.vermelho_suave));
		}
		else
		{
			holder.texto.setText("");
			holder.texto.setBackgroundColor(0);
		}
		
		return view;
	}

	private class ViewHolder 
	{
		TextView titulo;
		TextView sumario;
		TextView texto;
	}

	public void removeItem(int posicao)
	{
		// Removes by object through List.remove(Object), which drops the first equal element, then
		// notifyDataSetChanged redraws the list.
		listaPedido.remove(getItem(posicao)); // remove o item do adapter
		notifyDataSetChanged();
	}
}
