/*
 * Checks that the settings screen's help button starts an activity with action "ajuda". It then
 * builds the help screen from that same intent and verifies the device id, app version, company
 * name and seller name it shows.
 */
package com.prirazo.gui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.prirazo.Apoio;
import com.prirazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtividadeAjudaTest {

    @Test
    public void ajudaMostraAparelhoEmpresaEVendedor() {
        // The expected values below depend on the state Apoio.registrar leaves, so changing that
        // setup changes these assertions.
        Apoio.registrar();
        AtividadeConfiguracoes configuracoes = Robolectric.buildActivity(AtividadeConfiguracoes.class, new Intent("configuracoes")).setup().get();
        configuracoes.findViewById(R.id.atividade_configuracoes_botao_ajuda).performClick();
        // getNextStartedActivity pops the intent the click recorded without launching it. The help
        // screen is therefore built by hand from that intent, keeping any extras the settings
        // screen added.
        Intent intent = shadowOf(configuracoes).getNextStartedActivity();
        assertEquals("ajuda", intent.getAction());

        AtividadeAjuda ajuda = Robolectric.buildActivity(AtividadeAjuda.class, intent).setup().get();
        String aparelho = ((TextView) ajuda.findViewById(R.id.atividade_ajuda_id_aparelho)).getText().toString();
        // endsWith lets the label carry any text before the id; the version check below works the
        // same way.
        assertTrue(aparelho, aparelho.endsWith("aparelho-teste-01"));
        assertTrue(((TextView) ajuda.findViewById(R.id.atividade_ajuda_versao_mais_vendas)).getText().toString().endsWith("1.0"));
        assertEquals("Empresa: Comercial Exemplo", ((TextView) ajuda.findViewById(R.id.atividade_ajuda_rotulo_nome_empresa_atual)).getText().toString());
        assertEquals("Vendedor: Ana Souza", ((TextView) ajuda.findViewById(R.id.atividade_ajuda_rotulo_nome_vendedor_atual)).getText().toString());
    }
}
