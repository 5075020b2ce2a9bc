package com.prirazo.gui.produto;

import static com.prirazo.gui.pedido.AtividadePedidoTest.adicionarPorCodigo;
import static com.prirazo.gui.pedido.AtividadePedidoTest.contexto;
import static com.prirazo.gui.pedido.AtividadePedidoTest.novoPedido;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.gui.imagens.AtividadePesquisaProdutoImagem;
import com.prirazo.gui.pedido.AtividadePedido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtividadePesquisaProdutoTest {

    @Test
    public void pesquisaFiltraPaginaMostraUltimasVendasEDevolveOProduto() {
        Apoio.registrarEImportar();
        AtividadePedido pedido = novoPedido();
        AtividadePesquisaProduto tela = Robolectric.buildActivity(AtividadePesquisaProduto.class, abrirPesquisa(pedido, "consulta_produto")).setup().get();
        ListView lista = tela.findViewById(R.id.atividade_pesquisa_produto_lista_itens_pesquisa);

        assertEquals(1, buscar(tela, 1, 1, "GAS", lista));
        assertEquals(2, buscar(tela, 1, 0, "AGUA", lista));
        assertEquals(1, buscar(tela, 2, 2, "7891000000006", lista));
        assertEquals(5, buscar(tela, 3, 2, "F01", lista));

        ((Spinner) tela.findViewById(R.id.atividade_pesquisa_produto_combo_box_filtrar_por)).setSelection(0);
        tela.preencheFiltros();
        ((Spinner) tela.findViewById(R.id.atividade_pesquisa_produto_combo_box_filtrar_por_valores)).setSelection(1);
        assertEquals(5, buscar(tela, 1, 1, "", lista));
        assertEquals("0006", ((Produto) lista.getItemAtPosition(0)).getCodProduto());

        tela.setNumeroItensPorPagina(3);
        View anterior = tela.findViewById(R.id.atividade_pesquisa_produto_botao_anterior);
        assertEquals(3, buscar(tela, 1, 1, "", lista));
        tela.paginaSeguinte(null);
        assertEquals("0009", ((Produto) lista.getItemAtPosition(0)).getCodProduto());
        assertEquals(View.VISIBLE, anterior.getVisibility());
        tela.paginaAnterior(null);
        assertEquals("0006", ((Produto) lista.getItemAtPosition(0)).getCodProduto());
        assertEquals(View.INVISIBLE, anterior.getVisibility());

        tela.setNumeroItensPorPagina(50);
        assertEquals(1, buscar(tela, 2, 2, "7891000000002", lista));
        shadowOf(lista).performItemClick(0);
        tela.trataEventoMenu(3);
        Intent ultimas = shadowOf(tela).getNextStartedActivityForResult().intent;
        AtividadeUltimasVendas vendas = Robolectric.buildActivity(AtividadeUltimasVendas.class, new Intent(ultimas)).setup().get();
        ListView listaVendas = vendas.findViewById(R.id.atividade_produtos_ultimas_vendas_lista_produtos);
        assertEquals(1, listaVendas.getCount());
        assertEquals("5001", ((com.prirazo.classes.UltimasVendas) listaVendas.getItemAtPosition(0)).getCodPedido());
        vendas.voltar(null);
        shadowOf(tela).receiveResult(ultimas, shadowOf(vendas).getResultCode(), shadowOf(vendas).getResultIntent());

        tela.trataEventoMenu(0);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("0002", ((Produto) shadowOf(tela).getResultIntent().getSerializableExtra("PRODUTO_SELECIONADO")).getCodProduto());
    }

    @Test
    public void galeriaMostraFotosEDevolveOProduto() {
        Apoio.registrarEImportar();
        alterarConfigs("N", null);
        AtividadePedido pedido = novoPedido();
        AtividadePesquisaProdutoImagem tela = Robolectric.buildActivity(AtividadePesquisaProdutoImagem.class, abrirPesquisa(pedido, "consulta_produto_imagem")).setup().get();
        ((EditText) tela.findViewById(R.id.atividade_pesquisa_produto_campo_texto_informe)).setText("AGUA MINERAL");
        tela.pesquisarProduto(null);
        Gallery galeria = tela.findViewById(R.id.atividade_pesquisa_produto_imagem_galeria);
        assertEquals(1, galeria.getCount());
        galeria.setSelection(0);
        shadowOf(galeria).performItemClick(0);
        assertEquals(1, ((Gallery) ShadowAlertDialog.getLatestDialog().findViewById(R.id.show_galeria_galeria)).getCount());

        tela.trataEventoMenu(0);
        assertEquals("0001", ((Produto) shadowOf(tela).getResultIntent().getSerializableExtra("PRODUTO_SELECIONADO")).getCodProduto());
    }

    @Test
    public void estoqueSincronizadoComOServidor() {
        Apoio.registrarEImportar();
        alterarConfigs(null, "S");
        RepositorioProduto produtos = new RepositorioProduto(contexto(), "1001");
        produtos.updateEstoque("1001", "0007", 1.0);
        double noServidor = estoqueNoServidor("0007");

        AtividadePedido pedido = novoPedido();
        Robolectric.buildActivity(AtividadePesquisaProduto.class, abrirPesquisa(pedido, "consulta_produto")).setup();
        Apoio.esperar(() -> produtos.buscarPorCodProduto("0007", null).getEstoque() == noServidor);

        adicionarPorCodigo(pedido, "7891000000007", "2,00", null);
        Apoio.esperar(() -> estoqueNoServidor("0007") == noServidor - 2);
        assertEquals(noServidor - 2, produtos.buscarPorCodProduto("0007", null).getEstoque(), 0.001);

        pedido.cancelarPedido(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Apoio.esperar(() -> estoqueNoServidor("0007") == noServidor);
    }

    private static Intent abrirPesquisa(AtividadePedido pedido, String acao) {
        pedido.pesquisarProduto(null);
        Intent busca = shadowOf(pedido).getNextStartedActivityForResult().intent;
        assertEquals(acao, busca.getAction());
        return new Intent(busca);
    }

    /** Buscar por (código, nome, cód. barras, cód. fabricante), forma (começa com, contém, igual), texto. */
    private static int buscar(AtividadePesquisaProduto tela, int buscarPor, int forma, String texto, ListView lista) {
        ((Spinner) tela.findViewById(R.id.atividade_pesquisa_produto_combo_box_buscar_por)).setSelection(buscarPor);
        ((Spinner) tela.findViewById(R.id.atividade_pesquisa_produto_combo_box_buscar_por_tipo)).setSelection(forma);
        ((EditText) tela.findViewById(R.id.atividade_pesquisa_produto_campo_texto_informe)).setText(texto);
        tela.pesquisarProduto(null);
        return lista.getCount();
    }

    private static void alterarConfigs(String iconeImagemExibicao, String estoqueSincronizado) {
        RepositorioConfigs repositorio = new RepositorioConfigs(contexto());
        Configs configs = repositorio.buscaConfigs();
        if (iconeImagemExibicao != null) {
            configs.setIconeImagemExibicao(iconeImagemExibicao);
        }
        if (estoqueSincronizado != null) {
            configs.setTrabEstoqueSincronizado(estoqueSincronizado);
        }
        repositorio.update(configs);
    }

    private static double estoqueNoServidor(String codProduto) {
        for (JsonObject produto : ServidorDeTeste.iniciar().linhas("nproduto")) {
            if ("1001".equals(produto.get("codregistro").getAsString()) && codProduto.equals(produto.get("codproduto").getAsString())) {
                return produto.get("estoque").getAsDouble();
            }
        }
        return -1;
    }
}
