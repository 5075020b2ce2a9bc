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

import com.prirazo.Apoio;
import com.prirazo.R;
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

@RunWith(RobolectricTestRunner.class)
public class AtividadePedidoTest {

    @Test
    public void pedidoComProdutoPorCodigoEDaPesquisaFicaGravadoParaEnvio() {
        Apoio.registrarEImportar();
        AtividadePedido pedido = novoPedido();

        adicionarPorCodigo(pedido, "7891000000001", "10,00", null);

        pedido.pesquisarProduto(null);
        Intent busca = shadowOf(pedido).getNextStartedActivityForResult().intent;
        AtividadePesquisaProduto pesquisa = Robolectric.buildActivity(AtividadePesquisaProduto.class, new Intent(busca)).setup().get();
        texto(pesquisa, R.id.atividade_pesquisa_produto_campo_texto_informe, "ARROZ");
        pesquisa.pesquisarProduto(null);
        shadowOf((ListView) pesquisa.findViewById(R.id.atividade_pesquisa_produto_lista_itens_pesquisa)).performItemClick(0);
        pesquisa.trataEventoMenu(0);
        shadowOf(pedido).receiveResult(busca, shadowOf(pesquisa).getResultCode(), shadowOf(pesquisa).getResultIntent());
        texto(pedido, R.id.aba_venda_campo_texto_quantidade, "2,00");
        pedido.adicionarItem(null);

        pedido.outrosDados(null);
        Intent outros = shadowOf(pedido).getNextStartedActivityForResult().intent;
        AtividadeOutrosDadosVenda telaOutros = Robolectric.buildActivity(AtividadeOutrosDadosVenda.class, new Intent(outros)).setup().get();
        ((CheckBox) telaOutros.findViewById(R.id.atividade_outros_dados_venda_checkbox_valor_boleta)).setChecked(true);
        texto(telaOutros, R.id.atividade_outros_dados_venda_campo_texto_valor_boleta, "2,50");
        telaOutros.voltar(null);
        shadowOf(pedido).receiveResult(outros, shadowOf(telaOutros).getResultCode(), shadowOf(telaOutros).getResultIntent());

        finalizar(pedido);

        assertEquals("Pedido Finalizado", ShadowToast.getTextOfLatestToast());
        List<VendaC> vendas = new RepositorioVendaC(contexto(), "1001").listar();
        assertEquals(1, vendas.size());
        VendaC venda = vendas.get(0);
        assertEquals("101", venda.getCodCliente());
        assertEquals("N", venda.getExportado());
        assertEquals("S", venda.getValBolVend());
        assertEquals(2.5, venda.getCustoBoleta(), 0.001);
        // 10 x 1,35 (preço do cliente) + 2 x 24,90 (tabela padrão do cliente) - desconto máximo do produto
        // (10%), preenchido para uma unidade: 2,49.
        assertEquals(13.5 + 49.8 - 2.49, venda.getTotalPedido(), 0.001);
        List<VendaI> itens = new RepositorioVendaI(contexto()).buscarPorCodPedido(venda.getCodPedido());
        assertEquals(2, itens.size());
        assertEquals("0001", itens.get(0).getCodProduto());
        assertEquals(0.9, itens.get(0).getPrecoCusto(), 0.001);
        assertEquals("0006", itens.get(1).getCodProduto());
        assertEquals(14.94, itens.get(1).getPrecoCusto(), 0.001);
        assertTrue(new RepositorioVendaIT(contexto()).listar().isEmpty());
        assertTrue(pedido.isFinishing());
    }

    @Test
    public void itemSemCodigoOuSemQuantidadeERecusado() {
        Apoio.registrarEImportar();
        AtividadePedido pedido = novoPedido();

        adicionarPorCodigo(pedido, "", "1,00", null);
        texto(pedido, R.id.aba_venda_campo_texto_preco, "5,00");
        texto(pedido, R.id.aba_venda_campo_texto_desconto_dinheiro, "0,00");
        pedido.adicionarItem(null);
        assertEquals("Selecione um Produto", ShadowToast.getTextOfLatestToast());

        adicionarPorCodigo(pedido, "7891000000002", "0,00", null);
        assertEquals("Quantidade deve ser maior que zero", ShadowToast.getTextOfLatestToast());
        assertTrue(new RepositorioVendaIT(contexto()).listar().isEmpty());
    }

    @Test
    public void precoDaTabelaDescontoExclusaoDeItemECancelamento() {
        Apoio.registrarEImportar();
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(contexto());
        Configs configs = repositorioConfigs.buscaConfigs();
        configs.setDescFin("S");
        repositorioConfigs.update(configs);
        AtividadePedido pedido = novoPedido();

        digitarCodigo(pedido, "7891000000001");
        pedido.tabelaPreco(null);
        Intent tabela = shadowOf(pedido).getNextStartedActivityForResult().intent;
        AtividadeTabelaPrecos telaTabela = Robolectric.buildActivity(AtividadeTabelaPrecos.class, new Intent(tabela)).setup().get();
        ListView precos = telaTabela.findViewById(R.id.atividade_tabela_precos_lista_itens);
        shadowOf(precos).performItemClick(1);
        shadowOf(pedido).receiveResult(tabela, shadowOf(telaTabela).getResultCode(), shadowOf(telaTabela).getResultIntent());
        assertEquals("1,42", valor(pedido, R.id.aba_venda_campo_texto_preco));
        assertEquals(1.42, numero(pedido, R.id.aba_venda_campo_texto_preco_st), 0.001);
        texto(pedido, R.id.aba_venda_campo_texto_quantidade, "10,00");
        pedido.adicionarItem(null);
        adicionarPorCodigo(pedido, "7891000000002", "3,00", "10,00");

        // Totais: 10 x 1,42 + 3 x 7,90 = 37,90 bruto, 10% de 23,70 = 2,37 de desconto.
        assertEquals(37.9, numero(pedido, R.id.aba_itens_campo_texto_total_bruto), 0.001);
        assertEquals(2.37, numero(pedido, R.id.aba_itens_campo_texto_total_desconto), 0.001);
        assertEquals(35.53, numero(pedido, R.id.aba_itens_campo_texto_total_liquido), 0.001);

        pedido.getTabHost().setCurrentTab(2);
        pedido.onContextItemSelected(itemDoMenu(2, 1));
        assertEquals(14.2, numero(pedido, R.id.aba_itens_campo_texto_total_liquido), 0.001);
        List<VendaI> temporarios = new RepositorioVendaIT(contexto()).listar();
        assertEquals(1, temporarios.size());
        assertEquals("02", temporarios.get(0).getCodPreco());

        finalizar(pedido);
        VendaC venda = new RepositorioVendaC(contexto(), "1001").listar().get(0);
        assertEquals(14.2, venda.getTotalPedido(), 0.001);
        // Um lançamento de débito/crédito por item gravado; o item excluído não deixa o seu.
        assertEquals(1, new RepositorioCcVendC(contexto(), "1001").buscarPorCodPedido(venda.getCodPedido()).size());

        AtividadePedido outro = novoPedido();
        adicionarPorCodigo(outro, "7891000000003", "1,00", null);
        outro.cancelarPedido(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Apoio.esperar(() -> true);
        assertEquals("Pedido cancelado", ShadowToast.getTextOfLatestToast());
        assertTrue(new RepositorioVendaIT(contexto()).listar().isEmpty());
        assertTrue(outro.isFinishing());
    }

    /** Lista de clientes → primeiro cliente (101) → ação "Pedido"; abre a aba de venda. */
    public static AtividadePedido novoPedido() {
        AtividadeClientes clientes = Robolectric.buildActivity(AtividadeClientes.class, new Intent("clientes")).setup().get();
        shadowOf((ListView) clientes.findViewById(R.id.atividade_clientes_lista_clientes)).performItemClick(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent intent = shadowOf(clientes).getNextStartedActivity();
        assertEquals("pedido_venda", intent.getAction());
        AtividadePedido pedido = Robolectric.buildActivity(AtividadePedido.class, intent).setup().get();
        pedido.getTabHost().setCurrentTab(1);
        return pedido;
    }

    public static void digitarCodigo(AtividadePedido pedido, String codigo) {
        EditText campo = pedido.findViewById(R.id.aba_venda_campo_texto_produto);
        campo.requestFocus();
        campo.setText(codigo);
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Digita o código + Enter, a quantidade e o desconto em % (se houver), sai do campo do desconto e adiciona. */
    public static void adicionarPorCodigo(AtividadePedido pedido, String codigo, String quantidade, String descontoPorcentagem) {
        digitarCodigo(pedido, codigo);
        texto(pedido, R.id.aba_venda_campo_texto_quantidade, quantidade);
        if (descontoPorcentagem != null) {
            EditText desconto = pedido.findViewById(R.id.aba_venda_campo_texto_desconto_porcentagem);
            assertTrue(desconto.requestFocus());
            desconto.setText(descontoPorcentagem);
            pedido.findViewById(R.id.aba_venda_campo_texto_quantidade).requestFocus();
        }
        pedido.adicionarItem(null);
    }

    public static void finalizar(AtividadePedido pedido) {
        pedido.getTabHost().setCurrentTab(3);
        ((Spinner) pedido.findViewById(R.id.aba_finalizar_pedido_combo_box_vendedor)).setSelection(1);
        Apoio.esperar(() -> true);
        pedido.finalizarPedido(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Apoio.esperar(() -> true);
    }

    public static RoboMenuItem itemDoMenu(int id, int posicao) {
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

    public static String valor(Activity atividade, int id) {
        return ((EditText) atividade.findViewById(id)).getText().toString();
    }

    public static double numero(Activity atividade, int id) {
        return Conversor.converterStringMoedaParaDouble(valor(atividade, id));
    }

    public static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }
}
