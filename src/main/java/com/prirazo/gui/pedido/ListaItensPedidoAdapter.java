/*
 * Shows VendaI order items as list rows: the product code and name, a summary of quantity, price,
 * discounts and total, the product's last update date, and an inactive flag. The constructor loads
 * Configs once and builds a RepositorioProduto with the config's codRegistro. It also caches
 * TrabApcBarra, which decides which product code each row shows. getView looks up the product each
 * time a row is bound. If the product is found it fills all four fields; otherwise it shows only
 * the item's code and clears the rest, so recycled rows never keep stale data.
 */
package com.prirazo.gui.pedido;

import android.content.Context;
import android.graphics.Color;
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
import com.prirazo.util.Data;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListaItensPedidoAdapter extends BaseAdapter {
	private List<VendaI> listaItens;
	private Context contexto;
	private Configs configs;
	private RepositorioProduto repositorioProduto;
	private String trabApcBarra;
	
	public ListaItensPedidoAdapter(Context contexto, List<VendaI> listaItens) {
		super();
		this.contexto	   	 = contexto;
        this.listaItens    	 = listaItens;
        
        RepositorioConfigs repConfigs = new RepositorioConfigs(contexto);  
        // Configs is read once here; changes made later are not seen until a new adapter is built.
        this.configs = repConfigs.buscaConfigs(); 
        String codRegistro = this.configs.getCodRegistro();
        this.repositorioProduto = new RepositorioProduto(contexto, codRegistro);
        this.trabApcBarra = configs.getTrabApcBarra();
	}
	
	@Override
	public int getCount() {
		return listaItens.size();
	}

	@Override
	public Object getItem(int posicao) {
		return listaItens.get(posicao);
	}

	@Override
	public long getItemId(int posicao) {
		return posicao;
	}

	@Override
	public View getView(int posicao, View view, ViewGroup pai) {  
		VendaI vendaI = (VendaI) getItem(posicao);
		
		ViewHolder holder;  
        if (view == null) {  
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_itens_titulo_sumario, null); 
            holder = new ViewHolder(); 
            
            holder.codigo = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_rotulo_titulo);
            holder.nome = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_rotulo_sumario);
            holder.texto = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_rotulo_texto); 
            holder.texto2 = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_rotulo_texto2);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        } 
        
        // The lookup is by product code only, with no retry by barcode.
        Produto produto = repositorioProduto.buscarPorCodProduto(vendaI.getCodProduto(), null);
        if(produto!=null){
        	String TrabApcBarraExibido ="";
	        // Which code is shown: null, "", "T" or "P" show the item's product code, "B" shows
	        // the barcode, and "F" shows the manufacturer code. Any other value leaves it empty,
	        // so the title starts with " | ".
	        if (this.trabApcBarra != null){
	        	if (this.trabApcBarra.equals("") || this.trabApcBarra.equals("T") || this.trabApcBarra.equals("P")){
	        		TrabApcBarraExibido = vendaI.getCodProduto();
	        	} else if (this.trabApcBarra.equals("B")){
	        		TrabApcBarraExibido = produto.getCodBarra();
	        	} else if (this.trabApcBarra.equals("F")){
	        		TrabApcBarraExibido = produto.getCodFabricante();
	        	}
	        } else {
	        	TrabApcBarraExibido = vendaI.getCodProduto();
	        }
        	
			holder.codigo.setText(TrabApcBarraExibido + " | " + produto.getNome());
			String sumario = "";
			// The summary is built one segment at a time. "%%" in a format produces a literal
			// percent sign.
			sumario = String.format("QTDE: %s", Conversor.converteDoubleParaStringInteger(vendaI.getQuantidadeCV()));
			sumario = String.format("%s | PREÇO: R$ %s", sumario, Conversor.converteDoubleParaStringMoeda(vendaI.getPrecoCV()));
			sumario = String.format("%s | DESC: R$ %s", sumario, Conversor.converteDoubleParaStringMoeda(vendaI.getDescValor()));
			sumario = String.format("%s | DESC: %% %s", sumario, Conversor.converteDoubleParaStringPorcentagem(vendaI.getDescPerc()));
			// The total subtracts only the discount value, e.g. 4 × 12.50 − 5.00 = 45.00. The
			// discount percentage is shown but not applied again.
			sumario = String.format("%s | TOTAL: R$ %s", sumario, Conversor.converteDoubleParaStringMoeda((vendaI.getQuantidadeCV() * vendaI.getPrecoCV()) - vendaI.getDescValor()));
			
			// A discount-blocked item ("S" in any case) gets the allowed discount percentage from
			// Configs appended and a red background. Every other case clears the background,
			// because a recycled row may still be red.
			if (vendaI.getItemBloqDesc() != null){
				if (vendaI.getItemBloqDesc().equalsIgnoreCase("S")){
					sumario = String.format("%s | %% DESC. PERMITIDO: %s", sumario, Conversor.converteDoubleParaStringMoeda(configs.getPercDescVend()));
					holder.nome.setBackgroundColor(Color.parseColor("#dc4236"));
			        holder.nome.setBackgroundColor(Color.parseColor("#dc4236"));
				} else {
					holder.nome.setBackgroundColor(0);
			        holder.nome.setBackgroundColor(0);
				}
			} else {
				holder.nome.setBackgroundColor(0);
		        holder.nome.setBackgroundColor(0);
			}
			holder.nome.setText(sumario);
			
			// The date is expected as "yyyy-MM-dd HH:mm:ss". A missing or badly formatted value
			// goes to the catch block, which shows "-".
			try {
				Date data = null;
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				data = simpleDateFormat.parse(produto.getUltimaDataAtualizacao());
				holder.texto.setText(String.format("ùltima data de atualização: %s", Data.timestampToString(new Timestamp(data.getTime()))));
			} catch (Exception e) {
				e.printStackTrace();
				holder.texto.setText("-");
				
			}
			
			// Only "N" in any case marks the product inactive. The else branch clears the text and
			// background left by a recycled row.
			if (produto.getAtivo().equalsIgnoreCase("N")) {
				holder.texto2.setText("Produto inativo");
				holder.texto2.setBackgroundColor(this.contexto.getResources().getColor(R.color.vermelho_suave));
			} else {
				holder.texto2.setText("");
				holder.texto2.setBackgroundColor(0);
			}
        } else {
        	// Product not found: the row shows the item's code and resets every other field and
        	// background.
        	holder.codigo.setText(vendaI.getCodProduto());
        	holder.nome.setText("");
        	holder.nome.setBackgroundColor(0);
        	holder.texto.setText("-");
        	holder.texto2.setText("");
        	holder.texto2.setBackgroundColor(0);
        }
        
		return view;
	}

	/**
	 * Removes the first element equal to the one at this position. The caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void removeItem(int posicao) {
		this.listaItens.remove(getItem(posicao));
	}
	
	private class ViewHolder {  
        TextView codigo;  
        TextView nome;  
        TextView texto;  
        TextView texto2;  
    }  
}
