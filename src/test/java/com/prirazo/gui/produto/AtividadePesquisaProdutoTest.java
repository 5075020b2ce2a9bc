/*
 * Robolectric tests for the product search screens opened from an order screen, driven through the
 * static helpers of AtividadePedidoTest. The first test sets the search spinners and text, runs
 * the search and checks list counts. It then checks the family filter, paging, the last-sales
 * screen and the product returned in the result intent. The second test does the same for the
 * gallery variant and for the photo dialog of the order screen. The third test compares local and
 * ServidorDeTeste stock for product 0000007 while items are added and the order is cancelled.
 */
package com.prirazo.gui.produto;

import static com.prirazo.gui.pedido.AtividadePedidoTest.abrir;
import static com.prirazo.gui.pedido.AtividadePedidoTest.adicionarPorCodigo;
import static com.prirazo.gui.pedido.AtividadePedidoTest.configurar;
import static com.prirazo.gui.pedido.AtividadePedidoTest.confirmar;
import static com.prirazo.gui.pedido.AtividadePedidoTest.contexto;
import static com.prirazo.gui.pedido.AtividadePedidoTest.devolver;
import static com.prirazo.gui.pedido.AtividadePedidoTest.digitarCodigo;
import static com.prirazo.gui.pedido.AtividadePedidoTest.novoPedido;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.classes.Produto;
import com.prirazo.classes.UltimasVendas;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.gui.imagens.AtividadePesquisaProdutoImagem;
import com.prirazo.gui.pedido.AtividadePedido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AtividadePesquisaProdutoTest {

    @Test
    public void pesquisaFiltraPaginaMostraUltimasVendasEDevolveOProduto() {
        Apoio.registrarEImportar();
        AtividadePedido pedido = novoPedido();
        // The helper also asserts that the started screen carries the action "consulta_produto".
        AtividadePesquisaProduto tela = pesquisar(pedido, AtividadePesquisaProduto.class, "consulta_produto");
        ListView lista = tela.findViewById(R.id.atividade_pesquisa_produto_lista_itens_pesquisa);

        // Per the buscar doc, 1 is nome and 0 is começa com, so two products have names starting
        // with "AGUA".
        assertEquals(2, buscar(tela, 1, 0, "AGUA", lista));
        // 3 is cód. fabricante and 2 is igual, giving five matches for "F01".
        assertEquals(5, buscar(tela, 3, 2, "F01", lista));
        // Código digitado sem os zeros à esquerda.
        assertEquals(1, buscar(tela, 0, 2, "10", lista));
        // The single match is stored with the code left-padded to seven digits.
        assertEquals("0000010", codigo(lista.getItemAtPosition(0)));

        // Position 0 is família; the helper refreshes the filters right after the selection
        // changes.
        filtrarPorFamilia(tela, 0);
        ((Spinner) tela.findViewById(R.id.atividade_pesquisa_produto_combo_box_filtrar_por_valores)).setSelection(1);
        // Família MERCEARIA, por nome: açúcar, arroz, café, feijão, óleo; 3 por página.
        tela.setNumeroItensPorPagina(3);
        // A search that contains an empty text lists the whole MERCEARIA family, but only the
        // first page of 3 out of 5 items is counted.
        assertEquals(3, buscar(tela, 1, 1, "", lista));
        // Sorted by name, the first item on page one is 0000008.
        assertEquals("0000008", codigo(lista.getItemAtPosition(0)));
        tela.paginaSeguinte(null);
        // The next page starts with 0000007, and going back restores 0000008.
        assertEquals("0000007", codigo(lista.getItemAtPosition(0)));
        tela.paginaAnterior(null);
        assertEquals("0000008", codigo(lista.getItemAtPosition(0)));

        // Position 2 is nenhum, which drops the family filter before an exact barcode search.
        filtrarPorFamilia(tela, 2);
        assertEquals(1, buscar(tela, 2, 2, "7891000000002", lista));
        // Selecting the only row makes menu index 3 open AtividadeUltimasVendas, which abrir then
        // picks up.
        shadowOf(lista).performItemClick(0);
        tela.trataEventoMenu(3);
        AtividadeUltimasVendas vendas = abrir(tela, AtividadeUltimasVendas.class);
        ListView listaVendas = vendas.findViewById(R.id.atividade_produtos_ultimas_vendas_lista_produtos);
        assertEquals(1, listaVendas.getCount());
        // The product's only past sale is order 5001.
        assertEquals("5001", ((UltimasVendas) listaVendas.getItemAtPosition(0)).getCodPedido());
        vendas.voltar(null);
        devolver(tela, vendas);

        // Menu index 0 returns the row selected earlier in extra PRODUTO_SELECIONADO; that row is
        // the barcode match 0000002.
        tela.trataEventoMenu(0);
        assertEquals("0000002", codigo(shadowOf(tela).getResultIntent().getSerializableExtra("PRODUTO_SELECIONADO")));
    }

    @Test
    public void galeriaMostraFotosEDevolveOProduto() {
        Apoio.registrarEImportar();
        // With this setting set to "N", the order screen is expected to open the image search
        // screen, whose action the helper checks.
        configurar(c -> c.setIconeImagemExibicao("N"));
        AtividadePedido pedido = novoPedido();
        AtividadePesquisaProdutoImagem tela = pesquisar(pedido, AtividadePesquisaProdutoImagem.class, "consulta_produto_imagem");
        ((EditText) tela.findViewById(R.id.atividade_pesquisa_produto_campo_texto_informe)).setText("AGUA MINERAL");
        // The exact full name matches one product, so the gallery has one entry.
        tela.pesquisarProduto(null);
        Gallery galeria = tela.findViewById(R.id.atividade_pesquisa_produto_imagem_galeria);
        assertEquals(1, galeria.getCount());
        galeria.setSelection(0);
        // Clicking the entry opens a dialog with its own gallery, holding one photo.
        shadowOf(galeria).performItemClick(0);
        assertEquals(1, ((Gallery) ShadowAlertDialog.getLatestDialog().findViewById(R.id.show_galeria_galeria)).getCount());

        // Menu index 0 returns the product shown in the gallery, 0000001.
        tela.trataEventoMenu(0);
        assertEquals("0000001", codigo(shadowOf(tela).getResultIntent().getSerializableExtra("PRODUTO_SELECIONADO")));

        // On the order screen, fotoInfo for a typed barcode shows the same kind of dialog, titled
        // with the product name.
        digitarCodigo(pedido, "7891000000002");
        pedido.fotoInfo(null);
        assertEquals("REFRIGERANTE COLA 2L", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle());
        assertEquals(1, ((Gallery) ShadowAlertDialog.getLatestDialog().findViewById(R.id.show_galeria_galeria)).getCount());
    }

    @Test
    public void estoqueSincronizadoComOServidor() {
        Apoio.registrarEImportar();
        configurar(c -> c.setTrabEstoqueSincronizado("S"));
        RepositorioProduto produtos = new RepositorioProduto(contexto(), "1001");
        // Local stock is set to 1.0 first, so the later wait depends on the local value being
        // brought in line with the server.
        produtos.updateEstoque("1001", "0000007", 1.0);
        double noServidor = estoqueNoServidor("0000007");

        AtividadePedido pedido = novoPedido();
        pesquisar(pedido, AtividadePesquisaProduto.class, "consulta_produto");
        // With sync on, opening the search screen is expected to copy the server stock into the
        // local table.
        Apoio.esperar(() -> produtos.buscarPorCodProduto("0000007", null).getEstoque() == noServidor);

        adicionarPorCodigo(pedido, "7891000000007", "2,00", null);
        // O envio do estoque prende a tela num diálogo que não se cancela até a resposta chegar;
        // só depois o vendedor pode cancelar (a resposta tardia, já no modo cancelar, apagaria os itens).
        ProgressDialog envio = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog closes only once the server replies, so the stock checks below see the sent
        // change.
        Apoio.esperar(() -> !envio.isShowing());
        // Both copies drop by the 2 units just added.
        assertEquals(noServidor - 2, estoqueNoServidor("0000007"), 0.001);
        assertEquals(noServidor - 2, produtos.buscarPorCodProduto("0000007", null).getEstoque(), 0.001);

        // O mesmo produto de novo troca a quantidade: o estoque cai só pela nova.
        adicionarPorCodigo(pedido, "7891000000007", "3,00", null);
        ProgressDialog reenvio = (ProgressDialog) ShadowDialog.getLatestDialog();
        Apoio.esperar(() -> !reenvio.isShowing());
        // The total drop is 3, not 5, because the second add replaced the quantity.
        assertEquals(noServidor - 3, estoqueNoServidor("0000007"), 0.001);
        assertEquals(noServidor - 3, produtos.buscarPorCodProduto("0000007", null).getEstoque(), 0.001);

        // confirmar answers the cancel prompt, after which the server stock is expected to return
        // to its starting value.
        pedido.cancelarPedido(null);
        confirmar();
        Apoio.esperar(() -> estoqueNoServidor("0000007") == noServidor);
    }

    /**
     * Casts to Produto, so list items and serializable extras of another type throw
     * ClassCastException.
     */
    private static String codigo(Object produto) {
        return ((Produto) produto).getCodProduto();
    }

    /** Filtrar por: 0 família, 2 nenhum. */
    private static void filtrarPorFamilia(AtividadePesquisaProduto tela, int posicao) {
        ((Spinner) tela.findViewById(R.id.atividade_pesquisa_produto_combo_box_filtrar_por)).setSelection(posicao);
        tela.preencheFiltros();
    }

    /**
     * Starts the search from the order screen, takes the started activity through abrir and checks
     * its intent action.
     */
    private static <T extends Activity> T pesquisar(AtividadePedido pedido, Class<T> classe, String acao) {
        pedido.pesquisarProduto(null);
        T tela = abrir(pedido, classe);
        assertEquals(acao, tela.getIntent().getAction());
        return tela;
    }

    /** Buscar por (código, nome, cód. barras, cód. fabricante), forma (começa com, contém, igual), texto. */
    private static int buscar(AtividadePesquisaProduto tela, int buscarPor, int forma, String texto, ListView lista) {
        ((Spinner) tela.findViewById(R.id.atividade_pesquisa_produto_combo_box_buscar_por)).setSelection(buscarPor);
        ((Spinner) tela.findViewById(R.id.atividade_pesquisa_produto_combo_box_buscar_por_tipo)).setSelection(forma);
        ((EditText) tela.findViewById(R.id.atividade_pesquisa_produto_campo_texto_informe)).setText(texto);
        // With paging set, the count is at most one page, not the full result.
        tela.pesquisarProduto(null);
        return lista.getCount();
    }

    /**
     * Finds the first nproduto row for registro 1001 and the given code; if there is no such row,
     * get() throws NoSuchElementException.
     */
    private static double estoqueNoServidor(String codProduto) {
        return ServidorDeTeste.iniciar().linhas("nproduto").stream().filter(p -> "1001".equals(p.get("codregistro").getAsString())
                && codProduto.equals(p.get("codproduto").getAsString())).findFirst().get().get("estoque").getAsDouble();
    }
}
