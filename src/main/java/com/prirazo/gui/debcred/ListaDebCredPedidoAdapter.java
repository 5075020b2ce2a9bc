/*
 * Lists completed sales (CcVendCRealizados) with the sale code and date as title, the client's
 * name as summary and the configured seller's name as a third line. Each bind runs two repository
 * reads. One looks up the client by code under the sale's registration code, and the other reads
 * Configs for the seller name, so the cost grows with every row drawn. removeItem edits the
 * caller's list and triggers a redraw.
 */
package com.prirazo.gui.debcred;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.CcVendCRealizados;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.util.Data;

import java.util.List;

public class ListaDebCredPedidoAdapter extends BaseAdapter {

    private Context contexto;
    private List<CcVendCRealizados> listaPedido;

    public ListaDebCredPedidoAdapter(final Context context, final List<CcVendCRealizados> listaPedido) {
        this.contexto = context;
        this.listaPedido = listaPedido;
    }

    @Override
    public int getCount() {
        // No null check here, so the list given to the constructor must not be null.
        return listaPedido.size();
    }

    @Override
    public Object getItem(int position) {
        return listaPedido.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CcVendCRealizados debCredSimplificado = (CcVendCRealizados) getItem(position);
        ViewHolder holder = null;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lista_itens_titulo_sumario, null);

            holder = new ViewHolder();
            holder.titulo = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_titulo);
            holder.sumario = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_sumario);
            holder.texto = (TextView) convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_texto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // This default stays whenever the lookup throws for any reason; if buscarPorCodigo returns
        // null, getNome throws and the default is kept.
        String nomeCliente = "CLIENTE NÃO CADASTRADO";
        try {
            nomeCliente = new RepositorioCliente(
                    contexto, debCredSimplificado.getCodRegistro()).buscarPorCodigo(
                    debCredSimplificado.getCodCliente()).getNome();
        } catch (Exception e) {
            // Não faz nada, pois a variável já está setada como tal
        }

        // Read again on every bind, and every row shows the same seller name.
        String nomeVendedor = new RepositorioConfigs(contexto).buscaConfigs().getNomeVendedor();

        if (debCredSimplificado != null) {
            holder.titulo.setText(String.format("COD. VENDA: %s | DATA: %s", debCredSimplificado.getCodVenda() ,
                    Data.dateToString(debCredSimplificado.getDataVenda(), "/")));
        } else {
            // A null item reaches this branch, where getDataVenda throws at once, so the catch
            // prints dashes for both code and date.
            try{
                holder.titulo.setText(String.format("COD. VENDA: - | DATA: %s", Data.dateToString(debCredSimplificado.getDataVenda(), "/")));
            } catch (NullPointerException npe) {
                holder.titulo.setText("COD. VENDA: - | DATA: -");
            }
        }

        holder.sumario.setText(String.format("Cliente: %s", nomeCliente));
        holder.texto.setText(String.format("Vendedor: %s", nomeVendedor));
        return convertView;
    }

    private class ViewHolder {
        TextView titulo;
        TextView sumario;
        TextView texto;
    }

    public void removeItem(int position) {
        // getItem returns Object, so this is List.remove(Object), which drops the first equal
        // element before the view is notified.
        listaPedido.remove(getItem(position));
        notifyDataSetChanged();
    }
}
