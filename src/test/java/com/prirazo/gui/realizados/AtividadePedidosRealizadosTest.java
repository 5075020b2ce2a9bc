/*
 * Opens the realized-orders screen for client 101, selects order 5001 and checks each tab. It then
 * copies that order into a new order and finalizes it. The test expects exactly one new
 * non-exported order for the same client, with two items whose quantities add to 15 and whose
 * export keys and hashes differ.
 */
package com.prirazo.gui.realizados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.PedConfC;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.gui.pedido.AtividadePedido;
import com.prirazo.gui.pedido.AtividadePedidoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtividadePedidosRealizadosTest {

    @Test
    public void abasECopiaDoPedidoRealizado() {
        Apoio.registrarEImportar();
        Context c = RuntimeEnvironment.getApplication();
        // The client is passed to the screen in the extra CLIENTE_SELECIONADO.
        Cliente cliente = new RepositorioCliente(c, "1001").buscarPorCodigo("101");
        AtividadePedidosRealizados tela = Robolectric.buildActivity(AtividadePedidosRealizados.class,
                new Intent("pedidos_realizados").putExtra("CLIENTE_SELECIONADO", cliente)).setup().get();
        tela.buscaPedidosRealizados(null);
        ListView pedidos = tela.findViewById(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_lista_pedidos);
        int posicao = 0;
        // The scan assumes 5001 is present and stops at its first match.
        while (!"5001".equals(((PedConfC) pedidos.getAdapter().getItem(posicao)).getCodVenda())) {
            posicao++;
        }
        shadowOf(pedidos).performItemClick(posicao);

        TabHost abas = tela.findViewById(R.id.atividade_pedido_tabHost);
        // Tab 1 lists the items, tab 2 holds the order details and tab 3 holds the authorization
        // data.
        abas.setCurrentTab(1);
        ListView itens = tela.findViewById(R.id.atividade_pedidos_realizados_aba_pedidos_realizados_lista_produtos);
        assertEquals(2, itens.getAdapter().getCount());
        abas.setCurrentTab(2);
        assertEquals("005001", texto(tela, R.id.atividade_pedidos_realizados_aba_detalhes_pedidos_campo_texto_numero_nf));
        assertEquals("Transportes Rapido", texto(tela, R.id.atividade_pedidos_realizados_aba_detalhes_pedidos_campo_texto_transportadora));
        abas.setCurrentTab(3);
        assertEquals("Sim", texto(tela, R.id.atividade_pedidos_realizados_aba_dados_autorizacao_campo_texto_pedido_autorizado));
        assertEquals("Bruno Lima", texto(tela, R.id.atividade_pedidos_realizados_aba_dados_autorizacao_campo_texto_autorizado_por));

        // Counted before the copy, so the assertion proves exactly one order was added.
        int pendentes = new RepositorioVendaC(c, "1001").listarNaoExportados().size();
        tela.copiarPedido(null);
        // Robolectric only records the started intent, so the order screen is built from it by
        // hand.
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals("pedido_venda", intent.getAction());
        AtividadePedido pedido = Robolectric.buildActivity(AtividadePedido.class, intent).setup().get();
        AtividadePedidoTest.finalizar(pedido);
        // Finalizing ends by finishing the screen, so waiting for this lets the save complete
        // first.
        Apoio.esperar(pedido::isFinishing);
        List<VendaC> vendas = new RepositorioVendaC(c, "1001").listarNaoExportados();
        assertEquals(pendentes + 1, vendas.size());
        // The newest order is taken to be last in the list returned by listarNaoExportados.
        VendaC nova = vendas.get(vendas.size() - 1);
        assertEquals("101", nova.getCodCliente());
        List<VendaI> copiados = new RepositorioVendaI(c).buscarPorCodPedido(nova.getCodPedido());
        assertEquals(2, copiados.size());
        double quantidade = 0;
        for (VendaI item : copiados) {
            quantidade += item.getQuantidadeCV();
        }
        // Quantities are summed because the order of the copied items is not fixed.
        assertEquals(15, quantidade, 0.001);
        // Cada item leva a sua chave e o seu hash de exportação.
        assertNotEquals(copiados.get(0).getCodExportacao(), copiados.get(1).getCodExportacao());
        assertNotEquals(copiados.get(0).getHashExportacao(), copiados.get(1).getHashExportacao());
    }

    private static String texto(AtividadePedidosRealizados tela, int id) {
        return ((EditText) tela.findViewById(id)).getText().toString();
    }
}
