/*
 * Feeds a list of placed orders into a list view, one row per order showing its code and client
 * name, then date, total and status, plus a warning when the client is marked inactive. The total
 * is not stored on the order: each getView call asks the item repository for the order's items and
 * sums quantity times unit price. Rows reuse inflated views through a holder kept in the view's
 * tag, so every field is rewritten on each bind. removeItem edits the caller's list and then asks
 * the view to redraw.
 */
package com.prirazo.gui.realizados;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.PedConfC;
import com.prirazo.classes.PedConfI;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioPedConfI;
import com.prirazo.util.Conversor;
import com.prirazo.util.Data;

import java.util.List;

public class ListaPedidosRealizadoAdapter extends BaseAdapter {

    private Context contexto;
    private RepositorioPedConfI repositorioPedConfI;
    /**
     * The caller's list itself is kept, so removals here change that list too.
     */
    private List<PedConfC> listaPedido;

    public ListaPedidosRealizadoAdapter(Context contexto, List<PedConfC> listaPedido, String codRegistro) {
        this.contexto = contexto;
        this.listaPedido = listaPedido;
        // Built once with the registration code given to the adapter, and used for every row's
        // item lookup.
        repositorioPedConfI = new RepositorioPedConfI(contexto, codRegistro);
    }

    @Override
    public int getCount() {
        return listaPedido.size();
    }

    @Override
    public Object getItem(int posicao) {
        return listaPedido.get(posicao);
    }

    @Override
    public long getItemId(int posicao) {
        // Ids are just positions, so they shift when an item is removed.
        return posicao;
    }

    @Override
    public View getView(final int posicao, View vistaConvertida, ViewGroup grupo) {

        ViewHolder holder = null;
        double total = 0.0;

        final PedConfC pedido = (PedConfC)getItem(posicao);

        // busca o cliente do pedido para verificar se ele está ativo
        RepositorioCliente repositorioCliente = new RepositorioCliente(contexto, pedido.getCodRegistro());
        // The client is looked up with the order's own registration code; a null result is treated
        // below as an active client.
        Cliente cliente = repositorioCliente.buscarPorCodigo(pedido.getCodCliente());

        if (vistaConvertida == null) {

            LayoutInflater infletor = (LayoutInflater)this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vistaConvertida = infletor.inflate(R.layout.lista_itens_titulo_sumario, null);

            holder = new ViewHolder();
            holder.titulo = (TextView)vistaConvertida.findViewById(R.id.lista_itens_titulo_sumario_rotulo_titulo);
            holder.sumario = (TextView)vistaConvertida.findViewById(R.id.lista_itens_titulo_sumario_rotulo_sumario);
            holder.texto = (TextView)vistaConvertida.findViewById(R.id.lista_itens_titulo_sumario_rotulo_texto);

            vistaConvertida.setTag(holder);

        } else {
            // Recycled row: the holder stored by setTag gives back the three labels without
            // searching the layout again.
            holder = (ViewHolder)vistaConvertida.getTag();
        }

        List<PedConfI> listaItem = repositorioPedConfI.buscarPorCodPedido(pedido.getCodVenda());
        for (PedConfI item : listaItem) {
            // For example, items of 2 x 3.50 and 1 x 10.00 give a total of 17.0; an order with no
            // items shows 0.0.
            total += item.getQuantidade() * item.getPrecoUnit();
        }

        holder.titulo.setText(String.format("%s | %s", pedido.getCodVenda(), pedido.getNomeCliente()));
        holder.sumario.setText(String.format("DATA: %s | TOTAL: R$ %s | STATUS: %s",
                Data.dateToString(pedido.getDtVenda(), "/"),
                Conversor.converteDoubleParaString(total),
                pedido.getStatus()));

        // exibe um aviso caso o cliente esteja desativado
        if (cliente != null && cliente.getAtivo().equalsIgnoreCase("N")) {
            holder.texto.setText("Cliente inativo");
            holder.texto.setBackgroundColor(contexto.getResources().getColor(R.color.vermelho_suave));
        } else {
            // The warning must be cleared explicitly because a recycled row may still carry the
            // text and red background of an inactive client.
            holder.texto.setText("");
            holder.texto.setBackgroundColor(Color.TRANSPARENT);
        }

        return vistaConvertida;

    }

    private class ViewHolder {
        TextView titulo;
        TextView sumario;
        TextView texto;
    }

    public void removeItem(int posicao) {
        // getItem returns Object, so this calls remove(Object), dropping the first element equal
        // to that order rather than an index.
        listaPedido.remove(getItem(posicao));
        notifyDataSetChanged();
    }
}
