/*
 * Opens the initial menu and checks that its title names the company and the seller. It then
 * clicks each grid item in order and resolves the started intent through the package manager,
 * confirming it targets the expected activity class.
 */
package com.prirazo.gui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prirazo.Apoio;
import com.prirazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtividadeMenuInicialTest {

	@Test
	public void cadaItemDaGradeAbreSuaTela() {
		Apoio.registrar();
		AtividadeMenuInicial menu = Robolectric.buildActivity(AtividadeMenuInicial.class, new Intent("menu_inicial")).setup().get();
		String titulo = ((TextView) menu.findViewById(R.id.atividade_menu_inicial_rotulo_titulo)).getText().toString();
		assertTrue(titulo, titulo.contains("Comercial Exemplo") && titulo.contains("Ana Souza"));

		// Expected targets in grid order, relative to com.prirazo.gui. The count check below fails
		// if items are added or removed without updating this list.
		String[] telas = { "cliente.AtividadeClientes", "consulta.AtividadePedidosAEnviar", "vendas.AtividadePedidosExportados",
				"consulta.AtividadeConsultaPrecos", "importacao.AtividadeImportacaoDados", "exportacao.AtividadeExportacao",
				"mensagem.AtividadeMensagem", "graficos.AtividadeAnaliseDados", "debcred.AtividadeCalculoDebCred",
				"localizacao.AtividadeLocalizacao", "app.AtividadeConfiguracoes" };
		GridView grade = menu.findViewById(R.id.atividade_menu_inicial_menu);
		ListAdapter itens = grade.getAdapter();
		assertEquals(telas.length, itens.getCount());
		for (int i = 0; i < telas.length; i++) {
			// A null convertView makes the adapter build a fresh item view. Clicking that view
			// must start the item's activity, which is then popped.
			itens.getView(i, null, grade).performClick();
			Intent intent = shadowOf(menu).getNextStartedActivity();
			// The intent's action serves as the failure message, so a mismatch shows which action
			// resolved to the wrong class.
			assertEquals(intent.getAction(), "com.prirazo.gui." + telas[i],
					menu.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		}
	}
}
