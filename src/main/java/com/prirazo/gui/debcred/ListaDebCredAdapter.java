/*
 * Binds a list of ItemDebCredListagem entries to rows of six white text lines: sale code, product
 * name, date, sale price, quantity and debit/credit amount. The adapter keeps the caller's list
 * reference, so removeItem changes that same list. Row views are inflated once and reused through
 * a ViewHolder stored in each view's tag. Every bind rewrites all six texts and colors.
 */
package com.prirazo.gui.debcred;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.ItemDebCredListagem;
import com.prirazo.util.Data;

import java.util.List;

public class ListaDebCredAdapter extends BaseAdapter {

    private Context contexto;
    private List<ItemDebCredListagem> listaDebCred;

    public ListaDebCredAdapter(final Context context, final List<ItemDebCredListagem> listaDebCred) {
        this.contexto = context;
        this.listaDebCred = listaDebCred;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks for a row and getItem, which
        // has no null check, is not reached.
        if (listaDebCred != null) {
            return listaDebCred.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return listaDebCred.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemDebCredListagem itemDebCredListagem = (ItemDebCredListagem) getItem(position);
        ViewHolder holder = null;

        // Only a fresh row pays for inflation and the six lookups; a recycled row gets its holder
        // back from the tag.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lista_itens_titulo_sumario_texto, null);

            holder = new ViewHolder();
            holder.codVenda = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_titulo);
            holder.nomeProduto = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_sumario);
            holder.dataVenda = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto);
            holder.precoVenda = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto2);
            holder.quantidade = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto3);
            holder.debCred = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        try{
            // Numeric codes are zero-padded to eight characters: 123 becomes 00000123 and -5
            // becomes -0000005. A non-numeric or null code makes parseInt throw
            // NumberFormatException and is shown as is, with null printed as null.
            holder.codVenda.setText(String.format("Cod. Venda: %08d", Integer.parseInt(itemDebCredListagem.getCodVenda())));
        } catch (NumberFormatException ne) {
            holder.codVenda.setText(String.format("Cod. Venda: %s", itemDebCredListagem.getCodVenda()));
        }

        holder.nomeProduto.setText(String.format("Nome produto: %s", itemDebCredListagem.getNomeProduto()));
        holder.dataVenda.setText(String.format("Data: %s", Data.dateToString(itemDebCredListagem.getDataVenda(), "/")));
        // %.02f gives two decimal places, with the separator of the default locale.
        holder.precoVenda.setText(String.format("Preço venda: R$ %.02f", itemDebCredListagem.getPrecoVenda()));
        holder.quantidade.setText(String.format("Quantidade: %.02f", itemDebCredListagem.getQuantidade()));
        holder.debCred.setText(String.format("Débito/Crédito: R$ %.02f", itemDebCredListagem.getDebCred()));

        // Colors are set on every bind, not only at inflation, so a recycled row always ends up
        // white.
        holder.codVenda.setTextColor(Color.WHITE);
        holder.nomeProduto.setTextColor(Color.WHITE);
        holder.dataVenda.setTextColor(Color.WHITE);
        holder.precoVenda.setTextColor(Color.WHITE);
        holder.quantidade.setTextColor(Color.WHITE);
        holder.debCred.setTextColor(Color.WHITE);

        return convertView;
    }

    private class ViewHolder {
        TextView codVenda;
        TextView nomeProduto;
        TextView dataVenda;
        TextView precoVenda;
        TextView quantidade;
        TextView debCred;
    }

    /**
     * getItem returns Object, so List.remove(Object) runs and deletes the first element equal to
     * that item. No notifyDataSetChanged call is made here, so the caller has to trigger the
     * refresh.
     */
    public void removeItem(int position) {
        listaDebCred.remove(getItem(position));
    }
}
