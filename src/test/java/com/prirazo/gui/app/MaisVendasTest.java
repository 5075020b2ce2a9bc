package com.prirazo.gui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirazo.Apoio;
import com.prirazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaisVendasTest {

    @Test
    public void inicioMostraCamposDeRegistroEExigePreenchimento() {
        Apoio.preparar();
        MaisVendas atividade = Robolectric.buildActivity(MaisVendas.class).setup().get();
        LinearLayout campos = atividade.findViewById(R.id.atividade_inicial_layout_cod_registros);
        assertEquals(1, campos.getChildCount());
        TextView versao = atividade.findViewById(R.id.atividade_inicial_rotulo_versao_aplicativo);
        assertTrue(versao.getText().toString().endsWith("1.0"));

        Spinner quantidade = atividade.findViewById(R.id.atividade_inicial_spinner_numero_cod_registros);
        quantidade.setSelection(1);
        Apoio.esperar(() -> campos.getChildCount() == 2);

        ((EditText) campos.getChildAt(0)).setText("1001");
        atividade.verificaRegistro(null);
        assertNull(((EditText) campos.getChildAt(0)).getError());
        assertEquals("Preencha o campo", String.valueOf(((EditText) campos.getChildAt(1)).getError()));
    }
}
