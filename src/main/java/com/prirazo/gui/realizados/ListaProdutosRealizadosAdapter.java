/*
 * Feeds the items of one placed order into a list view: each row shows barcode and product name,
 * unit and packaging, quantity with unit and line price, and a warning when the product is marked
 * inactive. The product is looked up on every bind through a repository built with the item's own
 * registration code. Rows reuse inflated views through a holder of four labels kept in the view's
 * tag, and every label is rewritten on each bind. The removal methods edit the list handed in by
 * the caller.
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
import com.prirazo.classes.PedConfI;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.util.Conversor;

import java.util.List;

public class ListaProdutosRealizadosAdapter extends BaseAdapter {

    private Context contexto;
    /**
     * The caller's list is kept as given, so changes here are seen by its owner.
     */
    private List<PedConfI> listaItens;

    public ListaProdutosRealizadosAdapter(Context contexto, List<PedConfI> listaItens) {
        this.contexto = contexto;
        this.listaItens = listaItens;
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
    public View getView(final int posicao, View vistaConvertida, ViewGroup grupo) {

        ViewHolder holder = null;
        RepositorioProduto repositorioProduto;

        final PedConfI item = (PedConfI)getItem(posicao);

        // busca o produto do item para verificar se ele está ativo
        repositorioProduto = new RepositorioProduto(contexto, item.getCodRegistro());
        // A null result is treated below as an active product.
        Produto produto = repositorioProduto.buscarPorCodBarra(item.getCodBarra(), null);

        if (vistaConvertida == null) {

            LayoutInflater infletor = (LayoutInflater)this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vistaConvertida = infletor.inflate(R.layout.lista_itens_titulo_sumario_texto, null);

            holder = new ViewHolder();
            holder.titulo = (TextView)vistaConvertida.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_titulo);
            holder.sumario = (TextView)vistaConvertida.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_sumario);
            holder.texto = (TextView)vistaConvertida.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto);
            holder.texto2 = (TextView)vistaConvertida.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto2);

            vistaConvertida.setTag(holder);

        } else {
            // Recycled row: the labels come from the holder stored with setTag.
            holder = (ViewHolder)vistaConvertida.getTag();
        }

        holder.titulo.setText(String.format("%s | %s", item.getCodBarra(), item.getNomeProduto()));
        holder.sumario.setText(String.format("UNIDADE: %s | %s", item.getUnidade(), item.getEmbalagem()));
        // The line total is quantity times unit price, e.g. 3 x 4.50 gives 13.5 before formatting;
        // the quantity uses the plain number format and both prices use the currency format.
        holder.texto.setText(String.format("QTDE: %s | PRE\u00c7O UNIT: R$ %s | PRE\u00c7O TOTAL: R$ %s",
                Conversor.converteDoubleParaString(item.getQuantidade()),
                Conversor.converteDoubleParaStringMoeda(item.getPrecoUnit()),
                Conversor.converteDoubleParaStringMoeda(item.getQuantidade() * item.getPrecoUnit())));

        // exibe um aviso caso o produto esteja desativado
        if (produto != null && produto.getAtivo().equalsIgnoreCase("N")) {
            holder.texto2.setText("Produto inativo");
            holder.texto2.setBackgroundColor(contexto.getResources().getColor(R.color.vermelho_suave));
        } else {
            // Cleared on every bind so a recycled row does not keep an earlier product's warning
            // or red background.
            holder.texto2.setText("");
            holder.texto2.setBackgroundColor(Color.TRANSPARENT);
        }

        return vistaConvertida;

    }

    private class ViewHolder {
        TextView titulo;
        TextView sumario;
        TextView texto;
        TextView texto2;
    }

    public void removeItem(int posicao) {
        // Removes through List.remove(Object), so the first element equal to that item goes, not
        // an index.
        listaItens.remove(getItem(posicao));
    }

    public void removeTudo() {
        // Passing the list to its own removeAll empties it.
        listaItens.removeAll(listaItens);
    }

}
