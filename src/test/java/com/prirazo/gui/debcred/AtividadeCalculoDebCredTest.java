/*
 * Tests the debit/credit balance screen and its report on imported data. The first test reads the
 * vendor balance, the company balance and the difference labels. It then opens the report from the
 * menu and checks the general list and the 30-day order detail. The second test switches configs
 * to the monthly balance and manager mode and adds a sale for vendor 002. It then steps through
 * every vendor in the report spinner, checking the row count and balance of two known vendors.
 * Screens are opened by Intent action through abrir, which resolves the activity class from the
 * package manager and drops activities queued before it.
 */
package com.prirazo.gui.debcred;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.classes.CcVendCRealizados;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioCcVendCRealizados;
import com.prirazo.dao.repositorios.RepositorioConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AtividadeCalculoDebCredTest {

	@Test
	public void saldoERelatorioComOsDebCredImportados() {
		Apoio.registrarEImportar();
		// Vendedora 001, DebCredSdMes "N": (base - venda) x qtde = -4,00 + 6,25 - 5,10 = -2,85; saldo da empresa 150,00.
		Activity calculo = abrir(new Intent("calculo_debcred"));
		assertEquals(String.format("R$ %.2f", -2.85), texto(calculo, R.id.atividade_calculo_debcred_campo_total_preco_custo));
		assertEquals(String.format("R$ %.2f", 150.0), texto(calculo, R.id.atividade_calculo_debcred_campo_total_preco_vendido));
		// The difference is the company balance plus the vendor balance: 150.00 + (-2.85) =
		// 147.15.
		assertEquals(String.format("Diferença de R$ %.2f", 147.15), texto(calculo, R.id.atividade_calculo_debcred_rotulo_situacao));

		// The menu click only queues the report Intent; the test takes it from the shadow and
		// builds it through abrir.
		shadowOf(calculo).clickMenuItem(R.id.menu_relatorio_debcred);
		AtividadeRelatorioDebCred relatorio = abrir(shadowOf(calculo).getNextStartedActivity());
		relatorio.gerarRelatorio(null);
		ListView itens = relatorio.findViewById(R.id.atividade_relatorio_debcred_aba_relatorio_geral_listview_dados);
		// Three rows, one per imported entry, whose sum gives the same -2.85 balance shown on the
		// calculation screen.
		assertEquals(3, itens.getAdapter().getCount());
		assertEquals("Saldo: R$ -2,85", texto(relatorio, R.id.atividade_relatorio_debcred_aba_relatorio_geral_label_total_periodo));

		// Detalhe dos últimos 30 dias: só a venda 5001 (a 5002 é de 35 dias atrás), com seus dois produtos.
		relatorio.gerarRelatorioPedido(null);
		ListView pedidos = relatorio.findViewById(R.id.atividade_relatorio_debcred_aba_detalhes_debcred_lista_pedidos);
		assertEquals(1, pedidos.getAdapter().getCount());
		// Clicking through the ListView itself calls the item click listener, which fills the
		// product list for that order.
		pedidos.performItemClick(null, 0, 0);
		ListView produtos = relatorio.findViewById(R.id.atividade_relatorio_debcred_aba_detalhes_debcred_lista_produtos);
		assertEquals(2, produtos.getAdapter().getCount());
	}

	@Test
	public void saldoDoMesEGerenteEscolheOVendedor() {
		Apoio.registrarEImportar();
		Context contexto = RuntimeEnvironment.getApplication();
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(contexto);
		Configs configs = repositorioConfigs.buscaConfigs();
		// S selects the monthly balance and G the manager mode in which the report offers a vendor
		// choice, as the assertions below expect.
		configs.setDebCredSdMes("S");
		configs.setTipoVendedor("G");
		repositorioConfigs.update(configs);
		// A sale for vendor 002 dated now, so it falls in the current month and gives that vendor
		// a single row with total 4.44.
		CcVendCRealizados doBruno = new CcVendCRealizados();
		doBruno.setCodRegistro("1001");
		doBruno.setCodVendedor("002");
		doBruno.setCodVenda("6001");
		doBruno.setCodigoBarras("7891000000010");
		doBruno.setDataVenda(new Date());
		doBruno.setQuantidade(12);
		doBruno.setTotal(4.44);
		new RepositorioCcVendCRealizados(contexto, "1001").insert(doBruno);

		// Saldo do mês: soma dos totais da vendedora 001 no mês corrente (3,90 - 6,25).
		Activity calculo = abrir(new Intent("calculo_debcred"));
		assertEquals(String.format("R$ %.2f", -2.35), texto(calculo, R.id.atividade_calculo_debcred_campo_total_preco_custo));

		// O Spinner do Robolectric avisa a cada setSelection, mesmo na posição já escolhida; os dois
		// spinners da tela, que se espelham, entrariam em laço. Usa a seleção real.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		AtividadeRelatorioDebCred relatorio = abrir(new Intent("relatorio_debcred"));
		Spinner vendedores = relatorio.findViewById(R.id.atividade_relatorio_debcred_aba_relatorio_geral_spinner_vendedor);
		// The spinner adapter is filled after setup, so the test waits for it before reading its
		// count.
		Apoio.esperar(() -> vendedores.getAdapter() != null);
		ListView itens = relatorio.findViewById(R.id.atividade_relatorio_debcred_aba_relatorio_geral_listview_dados);
		// Every vendor is selected in turn; only two names are asserted, and the report is still
		// generated for any other entry without checks.
		for (int i = 0; i < vendedores.getAdapter().getCount(); i++) {
			vendedores.setSelection(i);
			relatorio.gerarRelatorio(null);
			String saldo = texto(relatorio, R.id.atividade_relatorio_debcred_aba_relatorio_geral_label_total_periodo);
			if ("Ana Souza".equals(vendedores.getAdapter().getItem(i))) {
				// Vendor 001 has two rows this month, summing 3.90 - 6.25 = -2.35, while the other
				// known vendor shows only the inserted 4.44 sale.
				assertEquals(2, itens.getAdapter().getCount());
				assertEquals("Saldo: R$ -2,35", saldo);
			} else if ("Bruno Lima".equals(vendedores.getAdapter().getItem(i))) {
				assertEquals(1, itens.getAdapter().getCount());
				assertEquals("Saldo: R$ 4,44", saldo);
			}
		}
		// Clearing the property gives later tests in the same JVM the default spinner behavior
		// again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private static String texto(Activity atividade, int id) {
		// Reads any TextView label as a plain String for comparison.
		return ((TextView) atividade.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T abrir(Intent intent) {
		try {
			// Asks the package manager which activity handles this Intent's action, so callers
			// only need the action string; the class is then built with the same Intent.
			String classe = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			T atividade = Robolectric.buildActivity((Class<T>) Class.forName(classe), intent).setup().get();
			// Descarta as telas abertas antes (login após o registro...).
			while (shadowOf(atividade).getNextStartedActivity() != null) {
			}
			return atividade;
		} catch (ClassNotFoundException e) {
			// A class named by the package manager but absent from the classpath fails the test as
			// an assertion.
			throw new AssertionError(e);
		}
	}
}
