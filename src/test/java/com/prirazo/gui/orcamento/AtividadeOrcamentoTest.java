/*
 * Checks that a saved quote shows up for its client and can be sent as an extract by e-mail and
 * turned into a sale order. salvarOrcamento writes quotes straight through the repositories. The
 * screen is then driven by calling its button handlers, and the order screen it starts is finished
 * with AtividadePedidoTest's helper. The results are read back from the stub server's "extratos"
 * rows and from the local sale repositories.
 */
package com.prirazo.gui.orcamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.OrcamentoC;
import com.prirazo.classes.OrcamentoI;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioOrcamentoC;
import com.prirazo.dao.repositorios.RepositorioOrcamentoI;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.gui.pedido.AtividadePedido;
import com.prirazo.gui.pedido.AtividadePedidoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtividadeOrcamentoTest {

    @Test
    public void orcamentoViraPedidoEGeraExtrato() {
        Apoio.registrarEImportar();
        Context c = RuntimeEnvironment.getApplication();
        // Two quotes for different clients, so the list can be shown to hold only the chosen
        // client's quotes.
        int codOrcamento = salvarOrcamento("101", "0000002", 3);
        salvarOrcamento("102", "0000001", 5);
        Cliente cliente = new RepositorioCliente(c, "1001").buscarPorCodigo("101");

        // The client goes in as the CLIENTE_SELECIONADO extra, which decides whose quotes are
        // listed.
        AtividadeOrcamento tela = Robolectric.buildActivity(AtividadeOrcamento.class,
                new Intent("orcamento").putExtra("CLIENTE_SELECIONADO", cliente)).setup().get();
        tela.buscarOrcamentos(null);
        ListView orcamentos = tela.findViewById(R.id.atividade_orcamento_lista_orcamento);
        int posicao = -1;
        // Every listed quote must be client 101's; the loop also finds the row of the quote saved
        // first.
        for (int i = 0; i < orcamentos.getAdapter().getCount(); i++) {
            OrcamentoC orcamento = (OrcamentoC) orcamentos.getAdapter().getItem(i);
            assertEquals("101", orcamento.getCodCliente());
            posicao = orcamento.getCodPedido() == codOrcamento ? i : posicao;
        }
        assertNotEquals(-1, posicao);
        // Clicking the quote fills the items list with its single product, 0000002.
        shadowOf(orcamentos).performItemClick(posicao);
        ListView itens = tela.findViewById(R.id.atividade_orcamento_lista_itens);
        assertEquals("0000002", ((OrcamentoI) itens.getAdapter().getItem(0)).getCodProduto());

        // Number of extracts before the request, so the wait below detects the new one.
        int extratos = ServidorDeTeste.iniciar().linhas("extratos").size();
        tela.gerarExtrato(null);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.layout_dialogo_alerta_prompt_campo_texto)).setText("cliente101@cliente.example");
        // Confirming the e-mail prompt sends a "gerar_extrato" request with that address.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Apoio.esperar(() -> ServidorDeTeste.iniciar().linhas("extratos").size() > extratos);
        List<JsonObject> recebidos = ServidorDeTeste.iniciar().linhas("extratos");
        JsonObject extrato = recebidos.get(recebidos.size() - 1);
        assertEquals("gerar_extrato", extrato.get("tipo").getAsString());
        assertEquals("cliente101@cliente.example", extrato.get("email").getAsString());
        // After the send, a new dialog must say the extract will be sent.
        Apoio.esperar(() -> String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())
                .contains("O extrato será enviado"));

        // Count of unsent sales before converting, so exactly one new sale can be expected.
        int pendentes = new RepositorioVendaC(c, "1001").listarNaoExportados().size();
        tela.gerarPedido(null);
        // gerarPedido starts the order screen with action "pedido_venda"; it is built from that
        // intent and finished like a normal order.
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals("pedido_venda", intent.getAction());
        AtividadePedido pedido = Robolectric.buildActivity(AtividadePedido.class, intent).setup().get();
        AtividadePedidoTest.finalizar(pedido);
        Apoio.esperar(pedido::isFinishing);
        List<VendaC> vendas = new RepositorioVendaC(c, "1001").listarNaoExportados();
        assertEquals(pendentes + 1, vendas.size());
        // The new sale is taken as the last unsent one and must carry the quote's client and its
        // single item with quantity 3.
        VendaC nova = vendas.get(vendas.size() - 1);
        assertEquals("101", nova.getCodCliente());
        List<VendaI> vendidos = new RepositorioVendaI(c).buscarPorCodPedido(nova.getCodPedido());
        assertEquals(1, vendidos.size());
        assertEquals("0000002", vendidos.get(0).getCodProduto());
        assertEquals(3, vendidos.get(0).getQuantidadeCV(), 0.001);
    }

    /** Saves a quote the way TratadorAtividadePedido.insereRepositorio does with orcamento set. */
    private static int salvarOrcamento(String codCliente, String codProduto, double quantidade) {
        // Builds a quote the way the order screen stores one with orcamento set, then returns its
        // row id, which is also the order code.
        Context c = RuntimeEnvironment.getApplication();
        RepositorioOrcamentoC orcamentos = new RepositorioOrcamentoC(c, "1001");
        VendaC orcamento = new VendaC();
        orcamento.setCodRegistro("1001");
        orcamento.setCodCliente(codCliente);
        orcamento.setObservacao("");
        // Total is quantity times the unit price 7.9; with quantity 3 that gives 23.7.
        orcamento.setTotalPedido(quantidade * 7.9);
        orcamento.setDataEmissao(new Date());
        orcamento.setExportado("N");
        orcamento.setCodVendedor("001");
        orcamento.setOrcamento("S");
        // insert returns the new row id, which becomes the header's codPedido; the update stores
        // that code on the row.
        long id = orcamentos.insert(orcamento);
        orcamento.setCodPedido((int) id);
        orcamentos.update(orcamento);
        VendaI item = new VendaI();
        // The item is linked to its header through the same row id.
        item.setCodPedido(id);
        item.setCodProduto(codProduto);
        item.setQuantidadeCV(quantidade);
        item.setPrecoCV(7.9);
        item.setCodPreco("01");
        item.setExportado("N");
        new RepositorioOrcamentoI(c).insertOrUpdate(item);
        return (int) id;
    }
}
