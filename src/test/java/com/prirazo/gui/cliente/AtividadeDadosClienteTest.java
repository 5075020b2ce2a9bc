/*
 * Opens the client details screen with client 104 of registration 1001, loaded from the local
 * repository. It checks the first tab's fields, then switches tabs and checks the address fields.
 */
package com.prirazo.gui.cliente;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.dao.repositorios.RepositorioCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtividadeDadosClienteTest {

	@Test
	public void abasMostramDadosDoClienteEscolhido() {
		Apoio.registrarEImportar();
		Intent it = new Intent("dados_cliente");
		// The client is read directly from the repository and passed as an extra, without going
		// through the list screen.
		it.putExtra(AtividadeDadosCliente.CLIENTE_SELECIONADO, new RepositorioCliente(RuntimeEnvironment.getApplication(), "1001").buscarPorCodigo("104"));
		AtividadeDadosCliente tela = Robolectric.buildActivity(AtividadeDadosCliente.class, it).setup().get();

		assertEquals("Maria Oliveira", texto(tela, R.id.atividade_dados_cliente_campo_texto_nome));
		assertEquals("123.456.789-09", texto(tela, R.id.atividade_dados_cliente_campo_texto_cpfcnpj));
		assertEquals("15/03/1985", texto(tela, R.id.atividade_dados_cliente_campo_texto_data_nascimento));
		// City reads empty on the first tab but holds Rio de Janeiro after the switch, so address
		// fields are filled when tab 1 is shown.
		assertEquals("", texto(tela, R.id.atividade_dados_cliente_campo_texto_cidade));

		((TabHost) tela.findViewById(R.id.atividade_dados_cliente_tabHost)).setCurrentTab(1);
		assertEquals("Rio de Janeiro", texto(tela, R.id.atividade_dados_cliente_campo_texto_cidade));
		assertEquals("RJ", texto(tela, R.id.atividade_dados_cliente_campo_texto_estado));
		assertEquals("1040", texto(tela, R.id.atividade_dados_cliente_campo_texto_numero_endereco));
	}

	private static String texto(AtividadeDadosCliente tela, int id) {
		return ((EditText) tela.findViewById(id)).getText().toString();
	}
}
