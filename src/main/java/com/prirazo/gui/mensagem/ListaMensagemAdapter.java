/*
 * Adapter that shows Mensagem objects as list rows using the itens_lista_mensagem layout, reusing
 * row views through a ViewHolder kept in each view's tag. Each row carries a descending number,
 * the subject, the sender and the formatted send date, and unread messages are highlighted. The
 * backing list is the one the caller passes in, and removeItem changes that same list.
 */
package com.prirazo.gui.mensagem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Mensagem;
import com.prirazo.util.Data;

import java.util.List;

public class ListaMensagemAdapter extends BaseAdapter {

	private Context contexto;
	private List<Mensagem> listaMensagens;

	public ListaMensagemAdapter(Context contexto, List<Mensagem> listaMensagens){
		this.contexto = contexto;
		this.listaMensagens = listaMensagens;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		if(listaMensagens!=null)
			return listaMensagens.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return listaMensagens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when earlier items are removed.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Mensagem mensagem = (Mensagem) this.getItem(position);
		// Rows are inflated and their four text views looked up only when no recycled view is
		// given; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.itens_lista_mensagem, null);
			holder = new ViewHolder();
			holder.titulo = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_titulo);
			holder.sumario = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_sumario);
			holder.texto = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_texto);
			holder.naoLido = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_nao_lido);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}		
		
		// Numbers count down from the total: with 5 messages, position 0 shows 5 and position 4
		// shows 1.
		if(mensagem.getAssunto()!=null)
			holder.titulo.setText(String.format("%d %s", this.getCount() - position, mensagem.getAssunto()));
		else
			holder.titulo.setText(String.format("%d (sem assunto)", this.getCount() - position));
		
		holder.sumario.setText(String.format("%s", mensagem.getNomeRemetente()));
		holder.texto.setText(String.format("Data: %s", Data.timestampToString(mensagem.getDataEnvioMensagem())));
		// Only "N", ignoring case, marks a message unread. The else branch resets visibility and
		// colour, which a recycled row may carry over from an unread one.
		if(mensagem.getVisualizado().equalsIgnoreCase("N")){
			holder.naoLido.setText("Não Lido");
			holder.naoLido.setVisibility(View.VISIBLE);
			holder.titulo.setTextColor(Color.GREEN);
		}else{
			holder.naoLido.setVisibility(View.GONE);
			holder.titulo.setTextColor(Color.WHITE);
		}
		return convertView;
	}

	/**
	 * Removal is by object through equals, not by index. This method does not call
	 * notifyDataSetChanged, so the caller has to refresh the list.
	 */
	public void removeItem(int position) {
		Mensagem msg = (Mensagem) getItem(position);
		listaMensagens.remove(msg);
	}


	private class ViewHolder{
		TextView titulo;
		TextView sumario;
		TextView texto;
		TextView naoLido;
	}

}
