/*
 * Writes two exported orders straight into the exported-sales repositories. It opens the
 * pending-orders screen and reaches the exported-orders screen through its menu, using the
 * recorded intent. The test checks the order count, the grand total, and that the item list
 * follows the selected order.
 */
package com.prirazo.gui.vendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioVendaCExportado;
import com.prirazo.dao.repositorios.RepositorioVendaIExportado;
import com.prirazo.gui.consulta.AtividadePedidosAEnviar;
import com.prirazo.util.Conversor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AtividadePedidosExportadosTest {

    @Test
    public void listaPedidosExportadosComItensETotais() {
        Apoio.registrarEImportar();
        // Order 1 totals 4 × 1.5 = 6.0 and order 2 totals 2 × 7.9 = 15.8, giving 21.8.
        exportado(1, "101", "0000001", 4, 1.5);
        exportado(2, "102", "0000002", 2, 7.9);

        AtividadePedidosAEnviar aEnviar = Robolectric.buildActivity(AtividadePedidosAEnviar.class, new Intent("pedidos_a_enviar")).setup().get();
        shadowOf(aEnviar).clickMenuItem(R.id.menu_vendas_exportadas);
        Intent intent = shadowOf(aEnviar).getNextStartedActivity();
        assertEquals("vendas_exportadas", intent.getAction());
        AtividadePedidosExportados tela = Robolectric.buildActivity(AtividadePedidosExportados.class, intent).setup().get();

        ListView pedidos = tela.findViewById(R.id.atividade_pedidos_exportados_lista_pedidos);
        assertEquals(2, pedidos.getAdapter().getCount());
        // The expected text goes through Conversor, so it matches the screen's number format.
        assertEquals(Conversor.converteDoubleParaString(4 * 1.5 + 2 * 7.9),
                ((EditText) tela.findViewById(R.id.atividade_pedidos_exportados_campo_texto_total_pedido_final)).getText().toString());
        // The order count is also shown as a formatted double.
        assertEquals(Conversor.converteDoubleParaString(2),
                ((EditText) tela.findViewById(R.id.atividade_pedidos_exportados_campo_texto_numero_pedidos)).getText().toString());

        ListView itens = tela.findViewById(R.id.atividade_pedidos_exportados_lista_produtos);
        // Before any click, the item list holds the single item of one order.
        assertEquals(1, itens.getAdapter().getCount());
        // Clicking position 1 selects the second order, so its item 0000002 replaces the list
        // contents.
        pedidos.performItemClick(pedidos.getAdapter().getView(1, null, pedidos), 1, 1);
        assertEquals("0000002", ((VendaI) itens.getAdapter().getItem(0)).getCodProduto());
        TextView titulo = itens.getAdapter().getView(0, null, itens).findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_titulo);
        // The failure message shows the actual title text.
        assertTrue(titulo.getText().toString(), titulo.getText().toString().contains("REFRIGERANTE COLA 2L"));
    }

    /** Writes an exported order as TarefaExportacaoDados.apagaVenda moves it. */
    private static void exportado(int codPedido, String codCliente, String codProduto, double quantidade, double preco) {
        // The header carries registro 1001 and the total quantity × price; the item is linked to
        // it by codPedido.
        Context c = RuntimeEnvironment.getApplication();
        VendaC venda = new VendaC();
        venda.setCodRegistro("1001");
        venda.setCodPedido(codPedido);
        venda.setCodCliente(codCliente);
        venda.setTotalPedido(quantidade * preco);
        venda.setDataEmissao(new Date());
        venda.setExportado("N");
        venda.setCodVendedor("001");
        new RepositorioVendaCExportado(c, "1001").insert(venda);
        VendaI item = new VendaI();
        item.setCodPedido(codPedido);
        item.setCodProduto(codProduto);
        item.setQuantidadeCV(quantidade);
        item.setPrecoCV(preco);
        item.setExportado("N");
        new RepositorioVendaIExportado(c).insert(item);
    }
}
