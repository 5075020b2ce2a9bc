/*
 * Checks the price lookup screen end to end. After import, every local product's stock is forced
 * to 1.0, while the test server's row for product 0000002 of registration 1001 gets stock 77.0, so
 * the local and remote values differ. The test searches by that product's name, clicks the first
 * result and checks that the label shows the server price with the local stock. It then asks the
 * screen to refresh stock and waits for 77 to appear. The server row is put back in a finally
 * block so the change does not outlast this test.
 */
package com.prirazo.gui.consulta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.util.Conversor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtividadeConsultaPrecosTest {

    @Test
    public void consultaMostraPrecosEAtualizaEstoqueDoProdutoEscolhido() {
        Apoio.registrarEImportar();
        RepositorioProduto repositorio = new RepositorioProduto(RuntimeEnvironment.getApplication(), "1001");
        // Setting every product to 1.0 gives a known local baseline that differs from the 77.0
        // placed on the server, so the later checks can tell which source each value came from.
        for (Produto produto : repositorio.listar()) {
            repositorio.updateEstoque("1001", produto.getCodProduto(), 1.0);
        }
        JsonObject escolhido = null;
        // Scans the server's nproduto rows for the one matching registration 1001 and code
        // 0000002; if none matches, escolhido stays null and the next step throws
        // NullPointerException.
        for (JsonObject produto : ServidorDeTeste.iniciar().tabela("nproduto")) {
            if ("1001".equals(produto.get("codregistro").getAsString()) && "0000002".equals(produto.get("codproduto").getAsString())) {
                escolhido = produto;
            }
        }
        // Saved so the finally block can restore the server row after the test changes it.
        double estoqueServidor = escolhido.get("estoque").getAsDouble();
        escolhido.addProperty("estoque", 77.0);
        try {
            AtividadeConsultaPrecos tela = Robolectric.buildActivity(AtividadeConsultaPrecos.class, new Intent("consulta_precos")).setup().get();
            ((EditText) tela.findViewById(R.id.atividade_consulta_precos_campo_texto_busca)).setText(escolhido.get("nome").getAsString());
            // buscar is called directly with a null view, the way a button handler would be
            // called; the click below assumes the chosen product is the first list item.
            tela.buscar(null);
            shadowOf((ListView) tela.findViewById(R.id.atividade_consulta_precos_lista_produtos)).performItemClick(0);
            TextView rotulo = tela.findViewById(R.id.atividade_consulta_precos_rotulo_produto);
            String texto = rotulo.getText().toString();
            // Before any refresh, the price comes from the server row's preco formatted as
            // currency, while the stock still shows the local 1.0 and not the server's 77.0.
            assertTrue(texto, texto.contains("Preço: R$ " + Conversor.converteDoubleParaStringMoeda(escolhido.get("preco").getAsDouble())));
            assertTrue(texto, texto.contains("Estoque: " + Conversor.converteDoubleParaString(1.0)));

            // The test waits on the label text instead of reading it right away, since the
            // refreshed stock is only expected to show up eventually.
            tela.atualizarEstoque(null);
            Apoio.esperar(() -> rotulo.getText().toString().contains("Estoque: " + Conversor.converteDoubleParaString(77.0)));
        } finally {
            escolhido.addProperty("estoque", estoqueServidor);
        }
        // After the refresh only product 0000002 holds 77.0 locally; every other product keeps the
        // 1.0 baseline, which shows the refresh touched just the chosen item.
        for (Produto produto : repositorio.listar()) {
            assertEquals(produto.getCodProduto(), "0000002".equals(produto.getCodProduto()) ? 77.0 : 1.0, produto.getEstoque(), 0.001);
        }
    }
}
