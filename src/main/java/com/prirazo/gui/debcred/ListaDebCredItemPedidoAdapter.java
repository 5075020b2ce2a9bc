/*
 * Lists the products of a debit/credit report, one row per ProdutoListaRelatorioDebCred, with the
 * product name as title and price and quantity as summary. Rows reuse views through a ViewHolder
 * kept in the tag. removeItem edits the shared list and then asks the list view to redraw.
 */
package com.prirazo.gui.debcred;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.gui.debcred.eventos.TratadorListaRelatorioDebCredAdapter.ProdutoListaRelatorioDebCred;

import java.util.List;

public class ListaDebCredItemPedidoAdapter extends BaseAdapter {

    private Context contexto;
    private List<ProdutoListaRelatorioDebCred> listaItens;
    private String codregistro;

    public ListaDebCredItemPedidoAdapter(final Context context,
                                         final List<ProdutoListaRelatorioDebCred> listaItensPedido,
                                         final String codregistro) {
        this.contexto = context;
        this.listaItens = listaItensPedido;
        this.codregistro = codregistro;
    }

    @Override
    public int getCount() {
        // The list is not null-checked, so the constructor needs a non-null list.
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
    public View getView(int posicao, View recycler, ViewGroup parent) {
        ProdutoListaRelatorioDebCred itemPedido = (ProdutoListaRelatorioDebCred) getItem(posicao);
        ViewHolder holder = null;

        // Inflation and the two lookups happen only when no recycled row is supplied.
        if (recycler == null) {
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            recycler = inflater.inflate(R.layout.lista_itens_titulo_sumario, null);

            holder = new ViewHolder();
            holder.titulo = (TextView) recycler.findViewById(R.id.lista_itens_titulo_sumario_rotulo_titulo);
            holder.sumario = (TextView) recycler.findViewById(R.id.lista_itens_titulo_sumario_rotulo_sumario);
            recycler.setTag(holder);
        } else {
            holder = (ViewHolder) recycler.getTag();
        }

        try{
            holder.titulo.setText(String.format("%s", itemPedido.getNomeProduto()));
        } catch (NullPointerException npe) {
            holder.titulo.setText("PRODUTO NÃO CADASTRADO");
        }

        // Example: price 12.5 and quantity 3 show as Preço: 12.50 | Quantidade: 3.00, with
        // separators following the default locale.
        holder.sumario.setText(String.format("Preço: %.02f | Quantidade: %.02f", itemPedido.getPreco(), itemPedido.getQuantidade()));
        return recycler;
    }

    private class ViewHolder {

        TextView titulo;
        TextView sumario;
    }

    public void removeItem(int position) {
        // Removes the first element equal to the row's item through remove(Object); the notify
        // call then makes the view rebind its rows.
        listaItens.remove(getItem(position));
        notifyDataSetChanged();
    }
}
