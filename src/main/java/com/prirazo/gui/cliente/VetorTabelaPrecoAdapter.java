package com.prirazo.gui.cliente;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.TabelaPreco;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a spinner of price tables whose first entry is a "Selecione..." placeholder, held in a
 * list built separately from the one given to the parent class. Counts and lookups use that list,
 * so position 0 is the placeholder and position i maps to the caller's item i-1.
 */
public class VetorTabelaPrecoAdapter extends ArrayAdapter<TabelaPreco>
{
	private Context context;
	private List<TabelaPreco> tabelaPreco;
	
	public VetorTabelaPrecoAdapter(Context context, int resource, List<TabelaPreco> result) 
	{
		super(context, resource, result);
		
		this.context = context;
		
		this.tabelaPreco = new ArrayList<TabelaPreco>();
		
		TabelaPreco tabelaPrecoLabel = new TabelaPreco();
		tabelaPrecoLabel.setNome("Selecione...");
		
		tabelaPreco.add(tabelaPrecoLabel);
		
		// Copies references only, so later changes to the caller's list don't reach this adapter.
		for(TabelaPreco precoItem : result)
		{
			tabelaPreco.add(precoItem);
		}
	}
	
	@Override
	public int getCount() 
	{
		return tabelaPreco.size();
	}
	
	@Override
	public TabelaPreco getItem(int posicao) 
	{		
		return tabelaPreco.get(posicao);
	}
	
	@Override
	public long getItemId(int posicao)
	{
		return posicao;
	} 
	
	@Override
	public View getView(int posicao, View view, ViewGroup parent)
	{
	   TextView texto;
	   
		if (view == null)
		{
			// The context must be an Activity, since its layout inflater is used here.
			texto = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_item, null);			
		}
		else
		{
			texto = (TextView) view;
		}	   
	  
	   // The placeholder has no price code, so only its name is shown; other rows show "code -
	   // name".
	   if(posicao == 0)	   
		   texto.setText(tabelaPreco.get(posicao).getNome());
	   else
		   texto.setText(tabelaPreco.get(posicao).getCodPreco() + " - " + tabelaPreco.get(posicao).getNome());
	   
	   return texto;
	}
	
	@Override
	public View getDropDownView(int posicao, View view, ViewGroup parent) 
	{
		   TextView texto;
		   
			if (view == null)
			{
				// Same layout choice as getView, but using the dropdown item layout for the open
				// list.
				texto = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_dropdown_item, null);			
			}
			else
			{
				texto = (TextView) view;
			}	   
		  
		   if(posicao == 0)	   
			   texto.setText(tabelaPreco.get(posicao).getNome());
		   else
			   texto.setText(tabelaPreco.get(posicao).getCodPreco() + " - " + tabelaPreco.get(posicao).getNome());
		   
		   return texto;
	}
	
	
	
}
