/*
 * Handles clicks on the placed-orders list: the chosen position and order are recorded on the
 * screen's activity, and the order's items are loaded and shown in a second list view through a
 * fresh ListaProdutosRealizadosAdapter. The constructor can fill that second list up front for an
 * order code passed in.
 */
package com.prirazo.gui.realizados.eventos;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirazo.classes.PedConfC;
import com.prirazo.dao.repositorios.RepositorioPedConfI;
import com.prirazo.gui.realizados.AtividadePedidosRealizados;
import com.prirazo.gui.realizados.ListaProdutosRealizadosAdapter;
import com.prirazo.util.ItemSelecionadoClickListener;

public class TratadorListaRealizadosAdapter extends ItemSelecionadoClickListener {

    private AtividadePedidosRealizados atividade;
    private RepositorioPedConfI repositorioPedConfI;
    private Context contexto;
    private ListView listaProduto;

    public TratadorListaRealizadosAdapter(Context contexto, ListView listaProduto, String codVenda, String codRegistro) {

        // The context must be an AtividadePedidosRealizados; any other context makes this cast
        // throw ClassCastException.
        this.atividade = (AtividadePedidosRealizados)contexto;
        this.contexto = contexto;
        this.listaProduto = listaProduto;
        repositorioPedConfI = new RepositorioPedConfI(contexto, codRegistro);

        // caso nenhum pedido foi selecionado, ele não exibe a lista de itens
        if (!codVenda.equalsIgnoreCase("-1")) {
            listaProduto.setAdapter(new ListaProdutosRealizadosAdapter(contexto,
                            repositorioPedConfI.buscarPorCodPedido(codVenda))
            );
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View vistaClicada, int posicao, long id) {
        // The parent's click handling runs first, before the activity state is updated.
        super.onItemClick(adapterView, vistaClicada, posicao, id);

        atividade.setPosicao(posicao);

        PedConfC pedido = (PedConfC)adapterView.getItemAtPosition(posicao);
        atividade.setPedConfCAtual(pedido);

        // exibe a lista de itens do pedido selecionado
        String codVenda = pedido.getCodVenda();

        // A new adapter is built on every click instead of updating the old one, so the item list
        // shows the repository's items as they are at click time.
        ListaProdutosRealizadosAdapter listaItemPedidoAdapter = new ListaProdutosRealizadosAdapter(
                contexto, repositorioPedConfI.buscarPorCodPedido(codVenda)
        );

        listaProduto.setAdapter(listaItemPedidoAdapter);
    }
}
