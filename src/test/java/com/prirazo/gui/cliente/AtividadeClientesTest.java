/*
 * Opens the client list through the menu's first item and searches with the term "ltda". It checks
 * that every listed name contains it in any case and that three known clients appear. Choosing one
 * client and then the fourth action in its dialog must start the financial screen with that
 * client. The expected names depend on the client data Apoio.registrarEImportar leaves.
 */
package com.prirazo.gui.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.gui.app.AtividadeMenuInicial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtividadeClientesTest {

	@Test
	public void buscaPorParteDoNomeEAbreAcaoDoClienteEscolhido() {
		Apoio.registrarEImportar();
		AtividadeMenuInicial menu = Robolectric.buildActivity(AtividadeMenuInicial.class, new Intent("menu_inicial")).setup().get();
		// Index 0 of the menu must resolve to AtividadeClientes, as the next assertion checks.
		menu.trataEventoMenu(0);
		Intent clientes = shadowOf(menu).getNextStartedActivity();
		assertEquals(AtividadeClientes.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(clientes, 0).activityInfo.name);
		AtividadeClientes tela = Robolectric.buildActivity(AtividadeClientes.class, clientes).setup().get();

		((Spinner) tela.findViewById(R.id.atividade_clientes_spinner_campo_busca)).setSelection(1);
		((EditText) tela.findViewById(R.id.atividade_clientes_campo_texto_busca)).setText("ltda");
		// With spinner position 1 and the lowercase term ltda, the results must include names
		// stored as "Ltda".
		tela.findViewById(R.id.atividade_clientes_botao_buscar).performClick();
		ListView lista = tela.findViewById(R.id.atividade_clientes_lista_clientes);
		List<String> nomes = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			nomes.add(((Cliente) lista.getAdapter().getItem(i)).getNome());
			// Lowercasing each name before the check lets matches in any case pass.
			assertTrue(nomes.get(i), nomes.get(i).toLowerCase().contains("ltda"));
		}
		assertTrue(nomes.containsAll(Arrays.asList("Mercado Bom Preço Ltda", "Padaria Pão Quente Ltda", "Restaurante Sabor Ltda")));

		// Clicks by the index found in the collected names, so the test does not depend on list
		// order.
		shadowOf(lista).performItemClick(nomes.indexOf("Mercado Bom Preço Ltda"));
		// Item 3 of the client's action dialog must start the financial screen. Reordering that
		// dialog breaks this test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent financeiro = shadowOf(tela).getNextStartedActivity();
		assertEquals("financeiro", financeiro.getAction());
		// The intent carries the chosen client under CLIENTE_SELECIONADO; 101 is that client's
		// system code in the test data.
		assertEquals("101", ((Cliente) financeiro.getSerializableExtra("CLIENTE_SELECIONADO")).getCodCliSistema());
	}
}
