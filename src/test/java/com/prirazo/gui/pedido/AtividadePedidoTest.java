/*
 * Drives the sale-order screen through its tabs (sale, items, finish) under Robolectric and checks
 * the stored orders and temporary items. The public static helpers are shared with other screen
 * tests. novoPedido opens an order for client 101 from the client list. abrir and devolver pass
 * results between screens through the static pedida, so each abrir must be followed by devolver
 * for that same screen before the next abrir. Prices, discounts and totals in the assertions come
 * from the imported stub data and the configs changed through configurar.
 */
package com.prirazo.gui.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.classes.CondPag;
import com.prirazo.classes.Configs;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCcVendC;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.gui.cliente.AtividadeClientes;
import com.prirazo.gui.preco.AtividadeTabelaPrecos;
import com.prirazo.gui.produto.AtividadePesquisaProduto;
import com.prirazo.util.Conversor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AtividadePedidoTest {

    @Test
    public void pedidoComProdutoPorCodigoEDaPesquisaFicaGravadoParaEnvio() {
        Apoio.registrarEImportar();
        AtividadePedido pedido = novoPedido();

        // Código do produto digitado sem os zeros à esquerda.
        adicionarPorCodigo(pedido, "1", "10,00", null);

        // The search screen is opened for a result; the first hit for "ARROZ" is picked and
        // returned to the order.
        pedido.pesquisarProduto(null);
        AtividadePesquisaProduto pesquisa = abrir(pedido, AtividadePesquisaProduto.class);
        texto(pesquisa, R.id.atividade_pesquisa_produto_campo_texto_informe, "ARROZ");
        pesquisa.pesquisarProduto(null);
        shadowOf((ListView) pesquisa.findViewById(R.id.atividade_pesquisa_produto_lista_itens_pesquisa)).performItemClick(0);
        pesquisa.trataEventoMenu(0);
        devolver(pedido, pesquisa);
        texto(pedido, R.id.aba_venda_campo_texto_quantidade, "2,00");
        pedido.adicionarItem(null);

        // Other data: the seller pays the bank slip cost of 2,50, stored as valBolVend "S" and
        // custoBoleta 2.5.
        pedido.outrosDados(null);
        AtividadeOutrosDadosVenda telaOutros = abrir(pedido, AtividadeOutrosDadosVenda.class);
        ((CheckBox) telaOutros.findViewById(R.id.atividade_outros_dados_venda_checkbox_valor_boleta)).setChecked(true);
        texto(telaOutros, R.id.atividade_outros_dados_venda_campo_texto_valor_boleta, "2,50");
        telaOutros.voltar(null);
        devolver(pedido, telaOutros);

        Spinner condicoes = pedido.findViewById(R.id.aba_finalizar_pedido_combo_box_cond_pagamento);
        // The last payment condition is picked so the stored codPag can be checked against the
        // spinner's selection.
        condicoes.setSelection(condicoes.getCount() - 1);
        finalizar(pedido);

        VendaC venda = new RepositorioVendaC(contexto(), "1001").listar().get(0);
        assertEquals("101", venda.getCodCliente());
        assertEquals("N", venda.getExportado());
        assertEquals(((CondPag) condicoes.getSelectedItem()).getCodPag(), venda.getCodPag());
        assertEquals("S", venda.getValBolVend());
        assertEquals(2.5, venda.getCustoBoleta(), 0.001);
        // 10 x 1,35 (preço do cliente) + 2 x 24,90 (tabela do cliente) - desconto máximo (10%) de uma unidade
        assertEquals(13.5 + 49.8 - 2.49, venda.getTotalPedido(), 0.001);
        List<VendaI> itens = new RepositorioVendaI(contexto()).buscarPorCodPedido(venda.getCodPedido());
        assertEquals("0000001", itens.get(0).getCodProduto());
        // Cost prices are stored per item from the product data: 0.90 for product 0000001 and
        // 14.94 for 0000006.
        assertEquals(0.9, itens.get(0).getPrecoCusto(), 0.001);
        assertEquals("0000006", itens.get(1).getCodProduto());
        assertEquals(14.94, itens.get(1).getPrecoCusto(), 0.001);
        // Finishing moves the items into the order, leaving the temporary items table empty.
        assertTrue(new RepositorioVendaIT(contexto()).listar().isEmpty());
    }

    @Test
    public void itemSemCodigoOuSemQuantidadeERecusadoECancelarLimpaOsItens() {
        Apoio.registrarEImportar();
        AtividadePedido pedido = novoPedido();

        // An empty code leaves no product selected, so adding is refused even with price and
        // discount filled in.
        adicionarPorCodigo(pedido, "", "1,00", null);
        texto(pedido, R.id.aba_venda_campo_texto_preco, "5,00");
        texto(pedido, R.id.aba_venda_campo_texto_desconto_dinheiro, "0,00");
        pedido.adicionarItem(null);
        assertEquals("Selecione um Produto", ShadowToast.getTextOfLatestToast());

        adicionarPorCodigo(pedido, "7891000000002", "0,00", null);
        assertEquals("Quantidade deve ser maior que zero", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt writes a temporary item.
        assertTrue(new RepositorioVendaIT(contexto()).listar().isEmpty());

        adicionarPorCodigo(pedido, "7891000000003", "1,00", null);
        assertEquals(1, new RepositorioVendaIT(contexto()).listar().size());
        // Cancelling asks for confirmation; after it, the temporary items are gone and the screen
        // is finishing.
        pedido.cancelarPedido(null);
        confirmar();
        assertEquals("Pedido cancelado", ShadowToast.getTextOfLatestToast());
        assertTrue(new RepositorioVendaIT(contexto()).listar().isEmpty());
        assertTrue(pedido.isFinishing());
    }

    @Test
    public void precoDaTabelaDescontoEExclusaoDeItem() {
        Apoio.registrarEImportar();
        // Enables the seller's discount with an 8% limit, turns off the per-product percentage
        // limit, and sets the other flags the discount and the finish-tab extra need.
        configurar(c -> {
            c.setDescFin("S");
            c.setTrabDescVend("S");
            c.setTrabPercDescProduto("N");
            c.setPercDescVend(8.0);
            c.setTrabAcPedFinal("S");
        });
        AtividadePedido pedido = novoPedido();

        digitarCodigo(pedido, "7891000000001");
        pedido.tabelaPreco(null);
        AtividadeTabelaPrecos telaTabela = abrir(pedido, AtividadeTabelaPrecos.class);
        ListView tabelas = telaTabela.findViewById(R.id.atividade_tabela_precos_lista_itens);
        // Cada linha traz os preços mínimo e base do produto.
        TextView linha = tabelas.getAdapter().getView(0, null, tabelas).findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto);
        assertEquals(String.format("PREÇO MÍNIMO: R$: %s | PREÇO BASE: R$: %s", Conversor.converteDoubleParaStringMoeda(1.35),
                Conversor.converteDoubleParaStringMoeda(1.42)), linha.getText().toString());
        // Picks the second table row; its base price 1.42 fills both price fields and price code
        // "02" goes with the item.
        shadowOf(tabelas).performItemClick(1);
        devolver(pedido, telaTabela);
        assertEquals(1.42, numero(pedido, R.id.aba_venda_campo_texto_preco), 0.001);
        assertEquals(1.42, numero(pedido, R.id.aba_venda_campo_texto_preco_st), 0.001);
        texto(pedido, R.id.aba_venda_campo_texto_quantidade, "10,00");
        pedido.adicionarItem(null);
        // O limite do vendedor (8%) vale sobre o total da linha.
        adicionarPorCodigo(pedido, "7891000000002", "4,00", "12,00");
        assertEquals(String.format("Desconto maior que o permitido. Seu limite de desconto é de: %.2f%%.", 8.0), ShadowToast.getTextOfLatestToast());
        // 5% is within the 8% limit, so this item is added.
        adicionarPorCodigo(pedido, "7891000000002", "4,00", "5,00");

        // 10 x 1,42 + 4 x 7,90 - 5% de 31,60.
        assertEquals(1.58, numero(pedido, R.id.aba_itens_campo_texto_total_desconto), 0.001);
        assertEquals(44.22, numero(pedido, R.id.aba_itens_campo_texto_total_liquido), 0.001);
        assertEquals("02", new RepositorioVendaIT(contexto()).listar().get(0).getCodPreco());

        // The items tab must be current; context item id 2 on position 0 deletes the first item,
        // so 44.22 - 14.20 leaves 30.02.
        pedido.getTabHost().setCurrentTab(2);
        pedido.onContextItemSelected(itemDoMenu(2, 0));
        assertEquals(30.02, numero(pedido, R.id.aba_itens_campo_texto_total_liquido), 0.001);
        List<VendaI> temporarios = new RepositorioVendaIT(contexto()).listar();
        assertEquals(1, temporarios.size());
        assertEquals("0000002", temporarios.get(0).getCodProduto());

        // Acréscimo digitado com vírgula decimal.
        texto(pedido, R.id.aba_finalizar_pedido_campo_texto_valor_acrescimo, "1,50");
        // The extra 1,50 is stored on the order and added to the total: 30.02 + 1.5 gives 31.52.
        finalizar(pedido);
        VendaC venda = new RepositorioVendaC(contexto(), "1001").listar().get(0);
        assertEquals(1.5, venda.getAcrescimo(), 0.001);
        assertEquals(30.02 + 1.5, venda.getTotalPedido(), 0.001);
        // Um lançamento de débito/crédito por item gravado; o item excluído não deixa o seu.
        assertEquals(1, new RepositorioCcVendC(contexto(), "1001").buscarPorCodPedido(venda.getCodPedido()).size());
    }

    /** Lista de clientes → primeiro cliente (101) → ação "Pedido"; abre a aba de venda. */
    public static AtividadePedido novoPedido() {
        // Uses the first client in the list and the first item of its action dialog, so it depends
        // on that order in the imported data.
        AtividadeClientes clientes = Robolectric.buildActivity(AtividadeClientes.class, new Intent("clientes")).setup().get();
        shadowOf((ListView) clientes.findViewById(R.id.atividade_clientes_lista_clientes)).performItemClick(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent intent = shadowOf(clientes).getNextStartedActivity();
        assertEquals("pedido_venda", intent.getAction());
        AtividadePedido pedido = Robolectric.buildActivity(AtividadePedido.class, intent).setup().get();
        // Tab 1 is the sale tab, where the product fields live.
        pedido.getTabHost().setCurrentTab(1);
        return pedido;
    }

    public static void digitarCodigo(AtividadePedido pedido, String codigo) {
        EditText campo = pedido.findViewById(R.id.aba_venda_campo_texto_produto);
        campo.requestFocus();
        campo.setText(codigo);
        // Only a key-down Enter is sent; the product is looked up from that event on the code
        // field.
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Código + Enter, quantidade e desconto em % (se houver, saindo do campo), e adiciona. */
    public static void adicionarPorCodigo(AtividadePedido pedido, String codigo, String quantidade, String descontoPorcentagem) {
        digitarCodigo(pedido, codigo);
        texto(pedido, R.id.aba_venda_campo_texto_quantidade, quantidade);
        if (descontoPorcentagem != null) {
            EditText desconto = pedido.findViewById(R.id.aba_venda_campo_texto_desconto_porcentagem);
            // The discount field takes focus before the text is set and loses it to quantity
            // afterwards, so its leave-field handling runs before adicionarItem.
            desconto.requestFocus();
            desconto.setText(descontoPorcentagem);
            pedido.findViewById(R.id.aba_venda_campo_texto_quantidade).requestFocus();
        }
        pedido.adicionarItem(null);
    }

    public static void finalizar(AtividadePedido pedido) {
        // Tab 3 is the finish tab; the seller spinner is set to index 1 before finalizing.
        pedido.getTabHost().setCurrentTab(3);
        ((Spinner) pedido.findViewById(R.id.aba_finalizar_pedido_combo_box_vendedor)).setSelection(1);
        Apoio.esperar(() -> true);
        // Finalizing asks for confirmation, which confirmar accepts.
        pedido.finalizarPedido(null);
        confirmar();
    }

    /**
     * Clicks the positive button of the most recent dialog, whatever screen opened it.
     */
    public static void confirmar() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Apoio.esperar(() -> true);
    }

    /**
     * Request intent of the last screen opened by abrir; devolver sends the result back under it,
     * so a later abrir replaces it.
     */
    private static Intent pedida;

    /** A tela que a origem abriu para ter resultado. */
    public static <T extends Activity> T abrir(Activity origem, Class<T> classe) {
        pedida = shadowOf(origem).getNextStartedActivityForResult().intent;
        // The screen is built from a copy, while the original request is kept for receiveResult.
        return Robolectric.buildActivity(classe, new Intent(pedida)).setup().get();
    }

    public static void devolver(Activity origem, Activity tela) {
        // Hands the screen's result code and data back to the origin, as if the opened screen had
        // finished.
        shadowOf(origem).receiveResult(pedida, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
    }

    public static RoboMenuItem itemDoMenu(int id, int posicao) {
        // onContextItemSelected reads the row from getMenuInfo, so a menu item with id id returns
        // an AdapterContextMenuInfo for row posicao (row id also posicao, no view).
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, posicao, posicao);
            }
        };
    }

    public static void texto(Activity atividade, int id, String valor) {
        ((EditText) atividade.findViewById(id)).setText(valor);
    }

    public static double numero(Activity atividade, int id) {
        // Reads a currency field through the same converter the screen uses, so "1,42" gives 1.42.
        return Conversor.converterStringMoedaParaDouble(((EditText) atividade.findViewById(id)).getText().toString());
    }

    public static void configurar(Consumer<Configs> mudanca) {
        // Reads the stored configs, applies the change and writes them back before any screen is
        // opened, so the screen reads the new values.
        RepositorioConfigs repositorio = new RepositorioConfigs(contexto());
        Configs configs = repositorio.buscaConfigs();
        mudanca.accept(configs);
        repositorio.update(configs);
    }

    public static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }
}
