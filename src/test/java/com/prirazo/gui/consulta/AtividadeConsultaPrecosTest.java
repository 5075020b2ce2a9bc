package com.prirazo.gui.consulta;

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
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.util.Conversor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class AtividadeConsultaPrecosTest {

    @Test
    public void consultaMostraPrecosEEstoqueAtualizado() {
        Apoio.registrarEImportar();
        // atualiza_estoque não nomeia o produto: o servidor manda o alterado por último.
        JsonObject maisRecente = ServidorDeTeste.iniciar().linhas("nproduto").stream().filter(p -> "1001".equals(p.get("codregistro").getAsString()))
                .max(Comparator.comparing(p -> p.get("ultima_data_atualizacao").getAsString())).get();
        String codProduto = maisRecente.get("codproduto").getAsString();
        new RepositorioProduto(RuntimeEnvironment.getApplication(), "1001").updateEstoque("1001", codProduto, 1.0);

        AtividadeConsultaPrecos tela = Robolectric.buildActivity(AtividadeConsultaPrecos.class, new Intent("consulta_precos")).setup().get();
        ((EditText) tela.findViewById(R.id.atividade_consulta_precos_campo_texto_busca)).setText(maisRecente.get("nome").getAsString());
        tela.buscar(null);
        shadowOf((ListView) tela.findViewById(R.id.atividade_consulta_precos_lista_produtos)).performItemClick(0);
        TextView rotulo = tela.findViewById(R.id.atividade_consulta_precos_rotulo_produto);
        String texto = rotulo.getText().toString();
        assertTrue(texto, texto.contains("Preço: R$ " + Conversor.converteDoubleParaStringMoeda(maisRecente.get("preco").getAsDouble())));
        assertTrue(texto, texto.contains("Estoque: " + Conversor.converteDoubleParaString(1.0)));

        tela.atualizarEstoque(null);
        String estoque = "Estoque: " + Conversor.converteDoubleParaString(maisRecente.get("estoque").getAsDouble());
        Apoio.esperar(() -> rotulo.getText().toString().contains(estoque));
    }
}
