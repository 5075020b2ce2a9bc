/*
 * Shows each OrcamentoC order header as a row: the order code and client name, the emission date
 * with the order total, and a red "Cliente inativo" flag. Each time a row is bound, getView loads
 * the client from RepositorioCliente using the header's own codRegistro. It then loads the order's
 * items from the shared RepositorioOrcamentoI and adds up their values, so totals are recomputed
 * on every bind. Rows are reused through a ViewHolder, and removeItem updates the list and
 * refreshes the view in one step.
 */
package com.prirazo.gui.orcamento;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.OrcamentoC;
import com.prirazo.classes.OrcamentoI;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioOrcamentoI;
import com.prirazo.util.Conversor;
import com.prirazo.util.Data;

import java.util.List;

public class ListaOrcamentosAdapter extends BaseAdapter {
	private List<OrcamentoC> listaOrcamentos;
	private Context contexto;
	private RepositorioOrcamentoI repositorioOrcamentoI;


	public ListaOrcamentosAdapter(Context contexto, List<OrcamentoC> listaOrcamentos, String codRegistro) {
		this.contexto = contexto;
        this.listaOrcamentos = listaOrcamentos;
        // One items repository is created here and reused for every row's total.
        this.repositorioOrcamentoI = new RepositorioOrcamentoI(contexto);
	}
	
	@Override
	public int getCount() {
		return listaOrcamentos.size();
	}

	@Override
	public Object getItem(int posicao) {
		return listaOrcamentos.get(posicao);
	}

	@Override
	public long getItemId(int posicao) {
		return posicao;
	}

	@Override
	public View getView(int posicao, View view, ViewGroup pai) {  
		OrcamentoC orcamentoC = (OrcamentoC) getItem(posicao);
		
		// The client lookup uses the registro stored on the header, not one passed to the
		// constructor.
		Cliente cliente = new RepositorioCliente(contexto, orcamentoC.getCodRegistro()).buscarPorCodigo(orcamentoC.getCodCliente());
		ViewHolder holder;  
        if (view == null) {  
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_itens_titulo_sumario, null); 
            holder = new ViewHolder(); 
            
            holder.titulo = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_rotulo_titulo);
            holder.sumario = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_rotulo_sumario);
            holder.texto = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_rotulo_texto); 
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The total is the sum of quantity × price over the order's items, e.g. (2 × 10.00) + (1 ×
        // 5.50) = 25.50. An order with no items shows 0.
        double total = 0.00;
        List<OrcamentoI> listaOrcamentoIs = repositorioOrcamentoI.buscarPorCodPedido(orcamentoC.getCodPedido());
        for (OrcamentoI orcamentoI : listaOrcamentoIs) {
        	total = total + (orcamentoI.getQuantidadeCV() * orcamentoI.getPrecoCV());
		}
        
        // If the client isn't found, the title shows the order code followed by an empty name.
        holder.titulo.setText(String.format("%s | %s", orcamentoC.getCodPedido(), cliente != null ? cliente.getNome() : "")); 
		holder.sumario.setText(String.format("DATA: %s | TOTAL: R$ %s",
				Data.dateToString((orcamentoC.getDataEmissao()), "/"), Conversor.converteDoubleParaString(total)));
		
		// The else branch clears the text and background so a recycled row doesn't keep another
		// order's inactive flag.
		if (cliente != null && cliente.getAtivo().equalsIgnoreCase("N")) {
			holder.texto.setText("Cliente inativo");
			holder.texto.setBackgroundColor(this.contexto.getResources().getColor(R.color.vermelho_suave));
		} else {
			holder.texto.setText("");
			holder.texto.setBackgroundResource(0);
		}
		return view;  
	}
	
	/**
	 * Notifies right after removing so the list redraws at once.
	 */
	public void removeItem(int posicao) {
		this.listaOrcamentos.remove(this.getItem(posicao));   
		this.notifyDataSetChanged();	
	}
	
	private class ViewHolder {  
        TextView titulo;  
        TextView sumario;  
        TextView texto;    
    }
}
