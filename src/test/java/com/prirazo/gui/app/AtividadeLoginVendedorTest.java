/*
 * Exercises the seller login screen against the replacement server. On first use the screen forces
 * password registration, and the server's hash is stored locally. A wrong password is refused and
 * the right one accepted. With the server stopped, login warns that the server is down but still
 * refuses 9999 and accepts 1234, a decision made from the locally stored hash. A second test
 * covers recovery: a code request, a wrong code refused, and the right code allowing a reset that
 * clears the server's recovery hash.
 */
package com.prirazo.gui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.dao.repositorios.RepositorioConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AtividadeLoginVendedorTest {

	@Test
	public void primeiraSenhaCadastradaELoginComElaAbreMenuESenhaErradaERecusada() throws Exception {
		Apoio.registrar();
		AtividadeLoginVendedor login = Robolectric.buildActivity(AtividadeLoginVendedor.class, new Intent("login_vendedor")).setup().get();
		// With no stored password, the login screen starts registration at once. CADASTRAR_SENHA
		// true marks a first registration rather than a reset.
		Intent cadastro = shadowOf(login).getNextStartedActivity();
		assertEquals("cadastrar_senha", cadastro.getAction());
		assertTrue(cadastro.getBooleanExtra(AtividadeCadastrarSenha.CADASTRAR_SENHA, false));

		AtividadeCadastrarSenha telaSenha = cadastrar(cadastro, "1234");
		assertEquals("Senha cadastrada com sucesso.", esperarAviso());
		// The locally stored value must equal the server's _hash_senha field for seller 001.
		assertEquals(hashServidor(), new RepositorioConfigs(telaSenha).buscaConfigs().getSenhaLogin());

		EditText senha = login.findViewById(R.id.atividade_login_vendedor_campo_senha_vendedor);
		senha.setText("9999");
		login.login(null);
		// A refused login sets an error on the field and leaves the screen open. Waiting on
		// getError avoids racing the asynchronous check.
		Apoio.esperar(() -> senha.getError() != null);
		assertEquals("Nome do vendedor ou senha inválido.", senha.getError().toString());
		assertFalse(login.isFinishing());

		senha.setText("1234");
		login.login(null);
		// A successful login finishes the login screen and starts the menu.
		Apoio.esperar(login::isFinishing);
		assertEquals("menu_inicial", shadowOf(login).getNextStartedActivity().getAction());

		// Stops the shared server; the finally block restarts it so later tests in the same class
		// loader can still reach it.
		ServidorDeTeste.iniciar().parar();
		try {
			AtividadeLoginVendedor foraDoAr = Robolectric.buildActivity(AtividadeLoginVendedor.class, new Intent("login_vendedor")).setup().get();
			EditText campo = foraDoAr.findViewById(R.id.atividade_login_vendedor_campo_senha_vendedor);
			campo.setText("9999");
			foraDoAr.login(null);
			assertEquals("O servidor está fora do ar.", esperarAviso());
			assertEquals("Nome do vendedor ou senha inválido.", campo.getError().toString());
			campo.setText("1234");
			foraDoAr.login(null);
			assertEquals("O servidor está fora do ar.", esperarAviso());
			Intent menu = shadowOf(foraDoAr).getNextStartedActivity();
			assertEquals("menu_inicial", menu.getAction());
			// The menu's interval request runs in place, so a failure on the missing response surfaces here.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			AtividadeMenuInicial telaMenu = Robolectric.buildActivity(AtividadeMenuInicial.class, menu).setup().get();
			// Idling runs the menu's queued work. The menu must stay open even though its request
			// to the stopped server fails.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(telaMenu.isFinishing());
		} finally {
			ServidorDeTeste.iniciar().reiniciar();
		}
	}

	@Test
	public void recuperacaoEnviaCodigoERedefineSenhaSoComEle() {
		Apoio.registrar();
		AtividadeLoginVendedor login = Robolectric.buildActivity(AtividadeLoginVendedor.class, new Intent("login_vendedor")).setup().get();
		// Discards the registration intent started on creation, so later getNextStartedActivity
		// calls return the intents from the recovery flow.
		shadowOf(login).getNextStartedActivity(); // cadastro da primeira senha
		login.recuperarSenha(null);
		assertTrue(esperarAviso().startsWith("Uma mensagem foi enviada para seu email"));
		// Reads back the last recovery code the replacement server recorded as sent.
		String codigo = ServidorDeTeste.iniciar().ultimoCodigoRecuperacao();

		// Picks a code that is sure to differ from the real one: 000001 when the real code is
		// 000000, otherwise 000000.
		AtividadeCadastrarSenha telaSenha = cadastrar(informarCodigo(login, codigo.equals("000000") ? "000001" : "000000"), "1234");
		assertEquals("codigo de recuperacao invalido", esperarAviso());
		// A refused code leaves no password stored locally.
		assertNull(new RepositorioConfigs(telaSenha).buscaConfigs().getSenhaLogin());

		Intent redefinir = informarCodigo(login, codigo);
		// The default of true makes a missing extra fail the check; the false value marks a reset
		// rather than a first registration.
		assertFalse(redefinir.getBooleanExtra(AtividadeCadastrarSenha.CADASTRAR_SENHA, true));
		telaSenha = cadastrar(redefinir, "1234");
		assertEquals("Senha alterada com sucesso.", esperarAviso());
		assertEquals(hashServidor(), new RepositorioConfigs(telaSenha).buscaConfigs().getSenhaLogin());
		// The reset clears the server's _hash_recuperacao field for this seller.
		assertNull(vendedorServidor().get("_hash_recuperacao"));
	}

	/** Types the recovery code in the login screen's prompt; returns the password screen it opens. */
	private static Intent informarCodigo(AtividadeLoginVendedor login, String codigo) {
		// Opens the code prompt, types the code and confirms it. Idling the looper lets the check
		// finish before the started intent is read.
		login.inserirSenhaRecuperacao(null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.layout_dialogo_alerta_prompt_campo_texto)).setText(codigo);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals("cadastrar_senha", intent.getAction());
		return intent;
	}

	/**
	 * Fills both password fields with the same text so the repeat check passes. Returns the screen
	 * so callers can open a repository with it as context.
	 */
	private static AtividadeCadastrarSenha cadastrar(Intent intent, String senha) {
		AtividadeCadastrarSenha tela = Robolectric.buildActivity(AtividadeCadastrarSenha.class, intent).setup().get();
		((EditText) tela.findViewById(R.id.atividade_cadastrar_senha_campo_senha)).setText(senha);
		((EditText) tela.findViewById(R.id.atividade_cadastrar_senha_campo_repetir_senha)).setText(senha);
		tela.cadastrar(null);
		return tela;
	}

	/** Waits for the next message dialog (not the progress one), closes it and returns its text. */
	private static String esperarAviso() {
		// ProgressDialog is an AlertDialog subclass and can be the latest dialog, so it is
		// excluded. The wait ends on the first message dialog that is showing.
		Apoio.esperar(() -> {
			Dialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
			return dialogo != null && !(dialogo instanceof ProgressDialog) && dialogo.isShowing();
		});
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissing the dialog stops it from satisfying the next call's wait, since it would
		// otherwise still be the latest and showing.
		aviso.dismiss();
		return String.valueOf(shadowOf(aviso).getMessage());
	}

	/**
	 * Scans the server's vendedores rows for registration 1001 and seller 001, and fails the test
	 * if none matches.
	 */
	private static JsonObject vendedorServidor() {
		for (JsonObject vendedor : ServidorDeTeste.iniciar().linhas("vendedores")) {
			if (vendedor.get("codregistro").getAsString().equals("1001") && vendedor.get("codvendedor").getAsString().equals("001")) {
				return vendedor;
			}
		}
		throw new AssertionError("vendedor 001 ausente");
	}

	private static String hashServidor() {
		return vendedorServidor().get("_hash_senha").getAsString();
	}
}
