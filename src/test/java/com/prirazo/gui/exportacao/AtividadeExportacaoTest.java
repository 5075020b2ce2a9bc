/*
 * Exercises data export to the test server. The first test inserts a locally created client with a
 * temporary code, plus two orders: one for an imported client and one for the new client. After
 * export it checks on the server that the client was stored under a numeric code. It also checks
 * that each order arrived, matched by its export hash, with the right client code. Locally, both
 * orders must leave the pending list and appear among exported orders, and a later import must
 * keep the server's code and mark the client processed. The second test stops the shared server,
 * expects the connection error text and restarts the server afterwards.
 */
package com.prirazo.gui.exportacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.gui.consulta.AtividadePedidosAEnviar;
import com.prirazo.gui.importacao.AtividadeImportacaoDados;
import com.prirazo.gui.vendas.AtividadePedidosExportados;
import com.prirazo.stubs.ServidorEmpresa;
import com.prirazo.util.Criptografia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AtividadeExportacaoTest {
    /**
     * CNPJ used to find the new client both locally and in the server's ncliente rows.
     */
    private static final String CNPJ_NOVO = "98.765.432/0001-10";

    @Test
    public void exportaPedidoEClienteNovo() {
        Apoio.registrarEImportar();
        Context c = RuntimeEnvironment.getApplication();
        RepositorioCliente clientes = new RepositorioCliente(c, "1001");
        Cliente novo = new Cliente();
        novo.setCodRegistro("1001");
        novo.setNome("Cliente Novo da Exportacao");
        novo.setCnpj(CNPJ_NOVO);
        novo.setCodVendedor("001");
        novo.setExportado("N");
        novo.setProcessadoEgestao("N");
        novo.setAtivo("S");
        // The temporary code is C followed by the next local id padded to seven digits, e.g. last
        // id 41 gives C0000042; after export the code must be all digits.
        novo.setCodCliSistema(String.format("C%07d", clientes.getUltimoId() + 1));
        clientes.insert(novo);
        String hash101 = salvarPedido("101", 2);
        String hashNovo = salvarPedido(novo.getCodCliSistema(), 3);
        // Counts unsent orders for registration 1001 before export; the exported-orders screen
        // must later list exactly this many.
        int pendentes = new RepositorioVendaC(c, "1001").listarNaoExportados().size();

        String texto = exportar();
        assertTrue(texto, texto.contains("Clientes exportados com sucesso.") && texto.contains("Vendas exportadas com sucesso."));

        ServidorEmpresa servidor = ServidorDeTeste.iniciar();
        String codigo = clientes.buscarPorCpfCnpj("1001", CNPJ_NOVO).getCodCliSistema();
        assertTrue(codigo, codigo.matches("\\d+"));
        boolean guardado = false;
        for (JsonObject linha : servidor.linhas("ncliente")) {
            // The |= keeps the flag true once any ncliente row matches both the CNPJ and the new
            // numeric code.
            guardado |= CNPJ_NOVO.equals(linha.get("cnpj").getAsString()) && codigo.equals(linha.get("codclisistema").getAsString());
        }
        assertTrue(guardado);
        assertEquals("101", recebida(servidor, hash101).get("codcliente").getAsString());
        // The second order was saved with the temporary C-code, yet the server received the
        // numeric code, so export must send orders with the client's new code.
        assertEquals(codigo, recebida(servidor, hashNovo).get("codcliente").getAsString());
        assertEquals(0, new RepositorioVendaC(c, "1001").listarNaoExportados().size());
        // Both order screens share one list id: the exported screen shows every order that was
        // pending and the unsent screen shows none.
        assertEquals(pendentes, pedidosListados(Robolectric.buildActivity(AtividadePedidosExportados.class, new Intent("vendas_exportadas")).setup().get()));
        assertEquals(0, pedidosListados(Robolectric.buildActivity(AtividadePedidosAEnviar.class, new Intent("pedidos_a_enviar")).setup().get()));

        AtividadeImportacaoDados importacao = Robolectric.buildActivity(AtividadeImportacaoDados.class, new Intent("importacao_dados")).setup().get();
        EditText informacao = importacao.findViewById(R.id.atividade_importacao_campo_texto_informacao);
        importacao.importar(null);
        // Import writes its result into the information field, so non-empty text marks that it has
        // finished.
        Apoio.esperar(() -> informacao.getText().length() > 0);
        Cliente importado = clientes.buscarPorCpfCnpj("1001", CNPJ_NOVO);
        assertEquals(codigo, importado.getCodCliSistema());
        // Import keeps the numeric code from export and marks the client as processed.
        assertEquals("S", importado.getProcessadoEgestao());
    }

    @Test
    public void semServidorMostraMensagemDeConexao() throws Exception {
        Apoio.registrar();
        ServidorEmpresa servidor = ServidorDeTeste.iniciar();
        // With the server stopped the export cannot connect; the finally block restarts the server
        // so later tests find it running.
        servidor.parar();
        try {
            String texto = exportar();
            assertTrue(texto, texto.contains("Erro ao Conectar no Servidor."));
        } finally {
            servidor.reiniciar();
        }
    }

    /**
     * Runs a full export from a fresh screen and returns the text it reports, waiting until the
     * field is non-empty.
     */
    private static String exportar() {
        AtividadeExportacao tela = Robolectric.buildActivity(AtividadeExportacao.class, new Intent("exportacao_dados")).setup().get();
        EditText informacao = tela.findViewById(R.id.atividade_exportacao_campo_texto_informar);
        tela.exportarDados(null);
        Apoio.esperar(() -> informacao.getText().length() > 0);
        return informacao.getText().toString();
    }

    /** Saves an order the way TratadorAtividadePedido.insereRepositorio does; returns its export hash. */
    private static String salvarPedido(String codCliente, double quantidade) {
        Context c = RuntimeEnvironment.getApplication();
        RepositorioVendaC vendas = new RepositorioVendaC(c, "1001");
        // nanoTime gives a different export code for each of the two calls in a test, so the
        // orders get different hashes that recebida can tell apart.
        long codigo = System.nanoTime();
        VendaC venda = new VendaC();
        venda.setCodRegistro("1001");
        venda.setCodCliente(codCliente);
        venda.setObservacao("");
        // Each order has one item at 1.5, so the header total is quantity x 1.5, e.g. 3 units
        // gives 4.5.
        venda.setTotalPedido(quantidade * 1.5);
        venda.setCodPag("030");
        venda.setDataEmissao(new Date());
        venda.setExportado("N");
        venda.setCodVendedor("001");
        venda.setOrcamento("N");
        venda.setCodExportacao(codigo);
        venda.setHashExportacao(Criptografia.gerarHash(String.valueOf(codigo), "SHA-256"));
        // The header is inserted first to get its row id, which then becomes the order code, hence
        // the update right after.
        long id = vendas.insert(venda);
        venda.setCodPedido((int) id);
        vendas.update(venda);
        VendaI item = new VendaI();
        // The item is tied to the header by that id and shares its export code and hash.
        item.setCodPedido(id);
        item.setCodProduto("0000001");
        item.setQuantidadeCV(quantidade);
        item.setPrecoCV(1.5);
        item.setCodPreco("01");
        item.setExportado("N");
        item.setCodExportacao(codigo);
        item.setHashExportacao(venda.getHashExportacao());
        new RepositorioVendaI(c).insert(item);
        return venda.getHashExportacao();
    }

    private static JsonObject recebida(ServidorEmpresa servidor, String hash) {
        // Returns the received order whose hash_exportacao equals the given hash and asserts it
        // carries items; rows without that field are skipped, and no match fails the test.
        for (JsonObject venda : servidor.linhas("vendas_recebidas")) {
            if (venda.has("hash_exportacao") && hash.equals(venda.get("hash_exportacao").getAsString())) {
                assertFalse(venda.getAsJsonArray("itens_vendasi").isEmpty());
                return venda;
            }
        }
        throw new AssertionError("venda não recebida");
    }

    private static int pedidosListados(android.app.Activity tela) {
        // Counts rows on either order screen, since both use the same list id.
        return ((ListView) tela.findViewById(R.id.atividade_pedidos_exportados_lista_pedidos)).getAdapter().getCount();
    }
}
