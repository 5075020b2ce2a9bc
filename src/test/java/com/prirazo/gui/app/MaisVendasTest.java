/*
 * Tests the first-run registration screen. It starts with one registration-code field and a
 * version label, and the count spinner adds fields, with empty ones flagged. An unknown code shows
 * an error dialog and stores nothing. The valid code 1001 is saved, and the screen hands over to
 * seller login.
 */
package com.prirazo.gui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.dao.repositorios.RepositorioConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MaisVendasTest {

    @Test
    public void inicioMostraCamposDeRegistroEExigePreenchimento() {
        Apoio.preparar();
        MaisVendas atividade = Robolectric.buildActivity(MaisVendas.class).setup().get();
        LinearLayout campos = atividade.findViewById(R.id.atividade_inicial_layout_cod_registros);
        // The screen starts with one field, matching spinner position 0.
        assertEquals(1, campos.getChildCount());
        TextView versao = atividade.findViewById(R.id.atividade_inicial_rotulo_versao_aplicativo);
        assertTrue(versao.getText().toString().endsWith("1.0"));

        Spinner quantidade = atividade.findViewById(R.id.atividade_inicial_spinner_numero_cod_registros);
        // Position 1 asks for two fields. The test waits for the second field instead of assuming
        // it appears at once.
        quantidade.setSelection(1);
        Apoio.esperar(() -> campos.getChildCount() == 2);

        ((EditText) campos.getChildAt(0)).setText("1001");
        // Only the empty second field gets an error; the filled first one stays clear.
        atividade.verificaRegistro(null);
        assertNull(((EditText) campos.getChildAt(0)).getError());
        assertEquals("Preencha o campo", String.valueOf(((EditText) campos.getChildAt(1)).getError()));
    }

    @Test
    public void registroRecusaCodigoInvalidoEComUmCodigoAbreLogin() {
        Apoio.preparar();
        MaisVendas atividade = Robolectric.buildActivity(MaisVendas.class).setup().get();
        EditText campo = (EditText) ((LinearLayout) atividade.findViewById(R.id.atividade_inicial_layout_cod_registros)).getChildAt(0);
        campo.setText("9999");
        atividade.verificaRegistro(null);
        // Skips the progress dialog shown during the check and ends when the message dialog
        // appears. ProgressDialog is itself an AlertDialog, hence both tests.
        Apoio.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Código de Registro inválido", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(atividade.isFinishing());
        // A refused code writes no configuration row and leaves the screen open.
        assertEquals(0, new RepositorioConfigs(atividade).listar().size());

        // Reusing the same activity shows that a refusal does not block a later valid
        // registration.
        campo.setText("1001");
        atividade.verificaRegistro(null);
        Apoio.esperar(atividade::isFinishing);
        assertEquals("login_vendedor", shadowOf(atividade).getNextStartedActivity().getAction());
        assertEquals("1001", new RepositorioConfigs(atividade).buscaConfigs().getCodRegistro());
    }
}
