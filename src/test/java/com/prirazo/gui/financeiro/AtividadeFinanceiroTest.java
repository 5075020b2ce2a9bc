/*
 * Checks the receivables screen for imported client 101, passed as an Intent extra: its title,
 * open and overdue counts, longest delay, totals and interest. The second test changes the company
 * interest type in configs, reopens the screen each time and compares only the interest and
 * total-with-interest fields.
 */
package com.prirazo.gui.financeiro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtividadeFinanceiroTest {

	@Test
	public void mostraTitulosAbertosComJurosDoCliente() {
		Apoio.registrarEImportar();
		Intent it = new Intent("financeiro");
		it.putExtra("CLIENTE_SELECIONADO", new RepositorioCliente(RuntimeEnvironment.getApplication(), "1001").buscarPorCodigo("101"));
		AtividadeFinanceiro tela = Robolectric.buildActivity(AtividadeFinanceiro.class, it).setup().get();

		assertEquals("Financeiro de Mercado Bom Preço Ltda", ((TextView) tela.findViewById(R.id.atividade_financeiro_rotulo_titulo)).getText().toString());
		// Two open titles, one of them overdue; the 1300.00 open total includes the 500.00
		// overdue.
		assertEquals(2, ((ListView) tela.findViewById(R.id.atividade_financeiro_lista_receber)).getAdapter().getCount());
		assertEquals("2", texto(tela, R.id.atividade_financeiro_campo_texto_numero_titulos_abertos));
		assertEquals("1", texto(tela, R.id.atividade_financeiro_campo_texto_titulos_em_atraso));
		assertEquals("20", texto(tela, R.id.atividade_financeiro_campo_texto_maior_numero_dias_atraso));
		assertEquals("1300.00", texto(tela, R.id.atividade_financeiro_campo_texto_total_aberto));
		assertEquals("500.00", texto(tela, R.id.atividade_financeiro_campo_texto_total_titulos_em_atraso));
		assertEquals("6.67", texto(tela, R.id.atividade_financeiro_campo_texto_total_juros));
		// Total with interest is the overdue total plus interest: 500.00 + 6.67 = 506.67.
		assertEquals("506.67", texto(tela, R.id.atividade_financeiro_campo_texto_total_com_juros));
	}

	@Test
	public void jurosSeguemTipoDeJurosDaEmpresa() {
		Apoio.registrarEImportar();
		// Interest type C gives 6.71 on the same 500.00 overdue, 0.04 more than in the first test,
		// while null gives no interest at all.
		assertEquals("6.71 506.71", totalJuros("C"));
		assertEquals("0.00 500.00", totalJuros(null));
	}

	private static String totalJuros(String tipoJuros) {
		// Stores the new interest type before the screen is built, then returns the interest and
		// total-with-interest fields joined by a space.
		RepositorioConfigs repositorio = new RepositorioConfigs(RuntimeEnvironment.getApplication());
		Configs configs = repositorio.buscaConfigs();
		configs.setTipoJuros(tipoJuros);
		repositorio.update(configs);
		Intent it = new Intent("financeiro");
		it.putExtra("CLIENTE_SELECIONADO", new RepositorioCliente(RuntimeEnvironment.getApplication(), "1001").buscarPorCodigo("101"));
		AtividadeFinanceiro tela = Robolectric.buildActivity(AtividadeFinanceiro.class, it).setup().get();
		return texto(tela, R.id.atividade_financeiro_campo_texto_total_juros) + " " + texto(tela, R.id.atividade_financeiro_campo_texto_total_com_juros);
	}

	private static String texto(AtividadeFinanceiro tela, int id) {
		// These values sit in EditText fields, unlike the title label.
		return ((EditText) tela.findViewById(id)).getText().toString();
	}
}
