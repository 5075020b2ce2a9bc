/*
 * Walks one pending order through the unsent-orders screen, using helpers from the order screen
 * test to build it. The order gets two barcode items and is finalized, then the list and its total
 * are checked. Next the order is edited: the list screen starts an Intent, and the test launches
 * that Intent itself as an order activity, changes the first item's quantity and finalizes again.
 * The repositories for order header, items and debit/credit entries are read directly to confirm
 * what was stored. Finally a fresh screen deletes the order and the test checks that both lists
 * and the stored rows are empty.
 */
package com.prirazo.gui.consulta;

import static com.prirazo.gui.pedido.AtividadePedidoTest.adicionarPorCodigo;
import static com.prirazo.gui.pedido.AtividadePedidoTest.confirmar;
import static com.prirazo.gui.pedido.AtividadePedidoTest.contexto;
import static com.prirazo.gui.pedido.AtividadePedidoTest.finalizar;
import static com.prirazo.gui.pedido.AtividadePedidoTest.itemDoMenu;
import static com.prirazo.gui.pedido.AtividadePedidoTest.novoPedido;
import static com.prirazo.gui.pedido.AtividadePedidoTest.numero;
import static com.prirazo.gui.pedido.AtividadePedidoTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.classes.VendaC;
import com.prirazo.dao.repositorios.RepositorioCcVendC;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.gui.pedido.AtividadePedido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtividadePedidosAEnviarTest {

    @Test
    public void pedidoAEnviarEAlteradoEExcluido() {
        Apoio.registrarEImportar();
        AtividadePedido pedido = novoPedido();
        adicionarPorCodigo(pedido, "7891000000001", "10,00", null);
        adicionarPorCodigo(pedido, "7891000000002", "3,00", null);
        finalizar(pedido);

        AtividadePedidosAEnviar tela = abrir();
        ListView pedidos = tela.findViewById(R.id.atividade_pedidos_exportados_lista_pedidos);
        assertEquals(1, pedidos.getCount());
        // The expected total is the sum of the two item totals, 13.5 for the ten units of the
        // first item and 23.7 for the second, kept as separate terms so each item's share stays
        // visible.
        assertEquals(13.5 + 23.7, numero(tela, R.id.atividade_pedidos_exportados_campo_texto_total_pedido_final), 0.001);

        shadowOf(pedidos).performItemClick(0);
        // alterar asks for confirmation; confirmar accepts the dialog, after which the screen has
        // queued the edit Intent read below.
        tela.alterar(null);
        confirmar();
        Intent edicao = shadowOf(tela).getNextStartedActivity();
        assertEquals("pedido_venda", edicao.getAction());
        // Robolectric does not start queued activities by itself, so the captured Intent is built
        // into a real AtividadePedido to carry on the edit.
        AtividadePedido alteracao = Robolectric.buildActivity(AtividadePedido.class, edicao).setup().get();
        // The context menu action is sent while the third tab is current; the new quantity then
        // goes through the same adicionarItem path used when adding items.
        alteracao.getTabHost().setCurrentTab(2);
        alteracao.onContextItemSelected(itemDoMenu(1, 0));
        texto(alteracao, R.id.aba_venda_campo_texto_quantidade, "4,00");
        alteracao.adicionarItem(null);
        finalizar(alteracao);

        // Registration 1001 has a single order here, so index 0 is the edited one.
        VendaC venda = new RepositorioVendaC(contexto(), "1001").listar().get(0);
        int codPedido = venda.getCodPedido();
        // Four units of the first item give 5.4, the 13.5 for ten units scaled down at 1.35 each,
        // while the second item's 23.7 is unchanged.
        assertEquals(5.4 + 23.7, venda.getTotalPedido(), 0.001);
        assertEquals(4.0, new RepositorioVendaI(contexto()).buscarPorCodPedido(codPedido).get(0).getQuantidadeCV(), 0.001);
        // O item alterado troca o seu lançamento de débito/crédito, não soma outro.
        assertEquals(2, new RepositorioCcVendC(contexto(), "1001").buscarPorCodPedido(codPedido).size());

        // A new screen instance is opened so the list reflects the edited order before the delete.
        tela = abrir();
        pedidos = tela.findViewById(R.id.atividade_pedidos_exportados_lista_pedidos);
        shadowOf(pedidos).performItemClick(0);
        tela.excluir(null);
        confirmar();
        // Deleting empties both the order list and the product list on the same screen, and the
        // header and item rows are removed from storage.
        assertEquals(0, pedidos.getCount());
        assertEquals(0, ((ListView) tela.findViewById(R.id.atividade_pedidos_exportados_lista_produtos)).getCount());
        assertTrue(new RepositorioVendaC(contexto(), "1001").listar().isEmpty());
        assertTrue(new RepositorioVendaI(contexto()).buscarPorCodPedido(codPedido).isEmpty());
    }

    /**
     * Builds and sets up the screen from its Intent action each time it is needed.
     */
    private static AtividadePedidosAEnviar abrir() {
        return Robolectric.buildActivity(AtividadePedidosAEnviar.class, new Intent("pedidos_a_enviar")).setup().get();
    }
}
