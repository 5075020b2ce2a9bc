/*
 * Covers company selection when a device registers more than one registration code. The first test
 * registers two codes from the start screen and checks that the selection screen is queued only
 * once among the started activities. It then picks the second company and confirms that the stored
 * configs and the menu follow that choice. The second test starts from an existing registration
 * and asks to add a company, expecting the start screen to reopen prefilled with the stored code.
 * It also checks that a failed server check leaves the stored config alone, restarting the stopped
 * server in a finally block.
 */
package com.prirazo.gui.empresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.app.AtividadeMenuInicial;
import com.prirazo.gui.app.MaisVendas;
import com.prirazo.util.Preferencia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AtividadeSelecionaEmpresaTest {

	@Test
	public void registroComDoisCodigosAbreEscolhaQueTornaAtualEAbreMenu() {
		// Prepares the app without registering, so the start screen is shown with empty code
		// fields.
		Apoio.preparar();
		MaisVendas inicial = Robolectric.buildActivity(MaisVendas.class).setup().get();
		LinearLayout campos = inicial.findViewById(R.id.atividade_inicial_layout_cod_registros);
		((Spinner) inicial.findViewById(R.id.atividade_inicial_spinner_numero_cod_registros)).setSelection(1);
		// Choosing the second spinner entry makes the screen build two code fields; the test waits
		// until both exist before filling them.
		Apoio.esperar(() -> campos.getChildCount() == 2);
		((EditText) campos.getChildAt(0)).setText("1001");
		((EditText) campos.getChildAt(1)).setText("1002");
		// Both requests finish before either task reports, so both reports see every config stored.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		inicial.verificaRegistro(null);
		// The start screen finishes once registration completes; the queued Intents are then read
		// in start order.
		Apoio.esperar(inicial::isFinishing);
		Intent escolha = shadowOf(inicial).getNextStartedActivity();
		assertEquals("seleciona_empresa", escolha.getAction());
		// Drains the remaining started Intents to prove the selection screen was started only
		// once, even with two codes.
		for (Intent outra = shadowOf(inicial).getNextStartedActivity(); outra != null; outra = shadowOf(inicial).getNextStartedActivity()) {
			assertNotEquals("seleciona_empresa", outra.getAction());
		}

		AtividadeSelecionaEmpresa atividade = Robolectric.buildActivity(AtividadeSelecionaEmpresa.class, escolha).setup().get();
		RadioGroup grupo = atividade.findViewById(R.id.atividade_seleciona_empresa_radio_group_empresas);
		// One radio button per stored registration code, the second being 1002 as entered.
		assertEquals(2, grupo.getChildCount());
		RadioButton segunda = (RadioButton) grupo.getChildAt(1);
		assertEquals("1002", segunda.getText().toString());
		segunda.performClick();
		// selecionar reads the checked radio button, so the click must come first.
		atividade.selecionar(null);

		RepositorioConfigs repositorio = new RepositorioConfigs(atividade);
		// The stored config now belongs to the chosen code, including the company name stored for
		// it.
		assertEquals("1002", repositorio.buscaConfigs().getCodRegistro());
		assertEquals("Atacado Modelo", repositorio.buscaConfigs().getNomeEmpresa());
		// After choosing, the selection screen starts the menu and finishes itself.
		Intent menu = shadowOf(atividade).getNextStartedActivity();
		assertEquals("menu_inicial", menu.getAction());
		assertTrue(atividade.isFinishing());
		AtividadeMenuInicial telaMenu = Robolectric.buildActivity(AtividadeMenuInicial.class, menu).setup().get();
		// Waits until the menu has set the import/export lock preference to 0, then checks the
		// menu stays open.
		Apoio.esperar(() -> "0".equals(new Preferencia(telaMenu, "maivendas_preferencias").getStringPreferencia("bloqueio_imp_exp")));
		assertFalse(telaMenu.isFinishing());
	}

	@Test
	public void adicionarEmpresaReabreRegistroEmModoAtualizacao() throws Exception {
		Apoio.registrar();
		AtividadeSelecionaEmpresa atividade = Robolectric.buildActivity(AtividadeSelecionaEmpresa.class, new Intent("seleciona_empresa")).setup().get();
		// The returned Intent names MaisVendas by class rather than by action, so the component is
		// compared instead.
		atividade.adicionarEmpresa(null);
		Intent registro = shadowOf(atividade).getNextStartedActivity();
		assertEquals(MaisVendas.class.getName(), registro.getComponent().getClassName());

		MaisVendas inicial = Robolectric.buildActivity(MaisVendas.class, registro).setup().get();
		LinearLayout campos = inicial.findViewById(R.id.atividade_inicial_layout_cod_registros);
		// The code field is filled after setup, so the test waits for a single field that already
		// has text.
		Apoio.esperar(() -> campos.getChildCount() == 1 && ((EditText) campos.getChildAt(0)).length() > 0);
		assertEquals("1001", ((EditText) campos.getChildAt(0)).getText().toString());
		assertFalse(inicial.isFinishing());

		// A failed check keeps the companies already stored.
		ServidorDeTeste.iniciar().parar();
		try {
			inicial.verificaRegistro(null);
			// ProgressDialog is itself an AlertDialog, so the wait skips it and stops only at the
			// dialog shown after the failure.
			Apoio.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			assertEquals("1001", new RepositorioConfigs(inicial).buscaConfigs().getCodRegistro());
		} finally {
			ServidorDeTeste.iniciar().reiniciar();
		}
	}
}
