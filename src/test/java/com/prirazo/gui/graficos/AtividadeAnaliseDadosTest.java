/*
 * Tests the data analysis screen, which starts an achartengine GraphicalActivity to show its
 * figures. Each test sets dates or picks a chart type by radio id, then calls processar. It then
 * reads the chart text through textoDoGrafico from the first view inside the chart screen's scroll
 * view. A period longer than six months and a period with no sales each end in a toast, and no
 * chart is started.
 */
package com.prirazo.gui.graficos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.util.Data;

import org.achartengine.GraphicalActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AtividadeAnaliseDadosTest {

	@Test
	public void vendasDoDiaAbremOGraficoComOsValores() {
		Apoio.registrarEImportar();
		AtividadeAnaliseDados analise = abrir(new Intent("analise_dados"));
		// Start and end are both today, written by Data.dateToString with a slash separator.
		String hoje = Data.dateToString(new Date(), "/");
		((TextView) analise.findViewById(R.id.atividade_analise_dados_campo_texto_data_inicial)).setText(hoje);
		((TextView) analise.findViewById(R.id.atividade_analise_dados_campo_texto_data_final)).setText(hoje);
		analise.processar(null);
		String grafico = textoDoGrafico(analise);
		// Venda 5001 de hoje: 10 x 7,90 + 5 x 24,90 = 203,50, no dia de hoje.
		int dia = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Each chart line reads day: value, so today's day of month is paired with 203.5.
		assertTrue(grafico, grafico.contains(dia + ": 203.5"));
	}

	@Test
	public void metaDoMesEAcompanhamentoUsamAsMetasImportadas() {
		Apoio.registrarEImportar();
		AtividadeAnaliseDados analise = abrir(new Intent("analise_dados"));
		RadioGroup tipos = analise.findViewById(R.id.atividade_analise_dados_radio_group_tipo_graficos);
		// Meta do mês (M02, 20.000,00) e vendas do mês (203,50): 1% vendido, 99% a vender.
		tipos.check(1);
		// RadioGroup.check selects by view id, so 1 and 2 must be the ids the screen gives its
		// chart type buttons.
		analise.processar(null);
		String pizza = textoDoGrafico(analise);
		// Percentages are whole numbers: 203.50 of 20,000.00 is about 1.02%, shown as 1, leaving
		// 99.
		assertTrue(pizza, pizza.contains("VENDAS: 1\nMETA: 99"));
		// No toast was shown, so neither period warning fired for this chart.
		assertEquals(0, ShadowToast.shownToastCount());

		tipos.check(2);
		analise.processar(null);
		String combinado = textoDoGrafico(analise);
		int mes = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// The combined chart rounds to integers, so 203.50 shows as 204 and the goal as 20000,
		// both under the month number; Calendar months start at 0, hence the +1.
		assertTrue(combinado, combinado.contains("Vendas\n" + mes + ": 204\n"));
		assertTrue(combinado, combinado.contains("META\n" + mes + ": 20000\n"));
	}

	@Test
	public void periodoAcimaDeSeisMesesContaOsAnos() {
		Apoio.registrarEImportar();
		AtividadeAnaliseDados analise = abrir(new Intent("analise_dados"));
		TextView inicio = analise.findViewById(R.id.atividade_analise_dados_campo_texto_data_inicial);
		TextView fim = analise.findViewById(R.id.atividade_analise_dados_campo_texto_data_final);
		Calendar anoPassado = Calendar.getInstance();
		anoPassado.add(Calendar.YEAR, -1);
		inicio.setText(Data.dateToString(anoPassado.getTime(), "/"));
		fim.setText(Data.dateToString(new Date(), "/"));
		analise.processar(null);
		// A one-year span is over six months and is rejected with a toast.
		assertEquals("Escolha um Período Menor que 6 Meses.", ShadowToast.getTextOfLatestToast());

		// Novembro a janeiro são três meses: passa da regra e cai em "sem vendas".
		inicio.setText("01/11/2020");
		fim.setText("31/01/2021");
		analise.processar(null);
		assertEquals("Não Existem Vendas para esse Período", ShadowToast.getTextOfLatestToast());
		// With no sales, no chart activity is started.
		assertNull(shadowOf(analise).getNextStartedActivity());
	}

	private static String textoDoGrafico(Activity origem) {
		// The chart may be started after processar returns, so the test waits until an Intent is
		// queued; peek leaves it in the queue for the next call to take.
		Apoio.esperar(() -> shadowOf(origem).peekNextStartedActivity() != null);
		Intent intent = shadowOf(origem).getNextStartedActivity();
		assertEquals(GraphicalActivity.class.getName(), intent.getComponent().getClassName());
		GraphicalActivity grafico = Robolectric.buildActivity(GraphicalActivity.class, intent).setup().get();
		// The chart screen's content root holds a ScrollView whose first child is the TextView
		// with the values.
		ScrollView rolagem = (ScrollView) ((android.view.ViewGroup) grafico.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) rolagem.getChildAt(0)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T abrir(Intent intent) {
		try {
			// Resolves the activity class from the Intent action and builds it, then empties the
			// started-Intent queue so textoDoGrafico sees only the chart Intent.
			String classe = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			T atividade = Robolectric.buildActivity((Class<T>) Class.forName(classe), intent).setup().get();
			// Descarta as telas abertas antes (login após o registro...).
			while (shadowOf(atividade).getNextStartedActivity() != null) {
			}
			return atividade;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
