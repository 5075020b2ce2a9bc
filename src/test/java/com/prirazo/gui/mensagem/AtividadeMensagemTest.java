/*
 * Exercises the message inbox and the compose/reply screen against the stub server. Opening a
 * message must mark it read on the server, and a reply must be stored as a new server row that
 * points back to the original. A manager ("G") can also write new messages to a chosen seller.
 * abrir resolves each screen's class from its intent action and discards screens queued before it,
 * so getNextStartedActivity later returns only what the test triggered.
 */
package com.prirazo.gui.mensagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Mensagem;
import com.prirazo.dao.repositorios.RepositorioConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtividadeMensagemTest {

	@Test
	public void abrirMarcaLidaEResponderGravaNoServidor() {
		// Registers and imports, so the inbox has message 1 of company 1001 to open.
		Apoio.registrarEImportar();
		Activity caixa = abrir(new Intent("mensagem"));
		ListView lista = caixa.findViewById(R.id.atividade_mensagem_lista_mensagens);
		Apoio.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
		// The list order is not fixed, so the test looks for message id 1 by scanning the adapter.
		int posicao = 0;
		while (((Mensagem) lista.getAdapter().getItem(posicao)).getIdMensagem() != 1) {
			posicao++;
		}
		lista.performItemClick(null, posicao, 0);
		// The click marks the message read on the server; the wait lasts until visualizado turns
		// "S".
		Apoio.esperar(() -> "S".equals(mensagemDoServidor(1).get("visualizado").getAsString()));

		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Meta do mes", ((TextView) dialogo.findViewById(R.id.layout_dialogo_alerta_prompt_mensagem_campo_texto_assunto)).getText().toString());
		dialogo.findViewById(R.id.layout_dialogo_alerta_prompt_mensagem_botao_responder).performClick();
		// The reply button starts the compose screen, which abrir builds from the started intent.
		AtividadeNovaResponderMensagem resposta = abrir(shadowOf(caixa).getNextStartedActivity());

		resposta.enviar(null);
		// An empty text is refused with a toast and nothing is sent.
		assertEquals("Você não escreveu nenhuma mensagem.", ShadowToast.getTextOfLatestToast());

		// Server row count before sending; the reply is expected at exactly this index.
		int antes = ServidorDeTeste.iniciar().linhas("nmensagem").size();
		((TextView) resposta.findViewById(R.id.atividade_nova_responder_mensagem_campo_texto_mensagem)).setText("Vou fechar a meta.");
		resposta.enviar(null);
		Apoio.esperar(() -> ServidorDeTeste.iniciar().linhas("nmensagem").size() > antes);
		JsonObject gravada = ServidorDeTeste.iniciar().linhas("nmensagem").get(antes);
		// A reply prefixes the subject with "RE: ", goes to sender 002 and refers to message 1 in
		// id_mensagem_resposta.
		assertEquals("RE: Meta do mes", gravada.get("assunto").getAsString());
		assertEquals("002", gravada.get("coddestinatario").getAsString());
		assertEquals(1, gravada.get("id_mensagem_resposta").getAsInt());
		// The original message also gets a reply date on the server.
		assertTrue(mensagemDoServidor(1).has("data_resposta_mensagem"));
	}

	@Test
	public void gerenteEscreveNovasMensagensAUmVendedor() {
		Apoio.registrarEImportar();
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(RuntimeEnvironment.getApplication());
		Configs configs = repositorioConfigs.buscaConfigs();
		// Type "G" is changed in the stored configs before the inbox opens, so the screen sees it
		// and shows the New button.
		configs.setTipoVendedor("G");
		repositorioConfigs.update(configs);
		Activity caixa = abrir(new Intent("mensagem"));
		View novo = caixa.findViewById(R.id.atividade_mensagem_botao_novo);
		Apoio.esperar(() -> ((ListView) caixa.findViewById(R.id.atividade_mensagem_lista_mensagens)).getAdapter() != null);
		assertEquals(View.VISIBLE, novo.getVisibility());
		novo.performClick();
		AtividadeNovaResponderMensagem nova = abrir(shadowOf(caixa).getNextStartedActivity());
		Spinner destinatarios = nova.findViewById(R.id.atividade_nova_responder_mensagem_spinner_nome_destinatario);
		Apoio.esperar(() -> destinatarios.getAdapter() != null);
		// Finds Bruno Lima's position in the recipients spinner instead of relying on the list
		// order.
		int bruno = 0;
		while (!"Bruno Lima".equals(destinatarios.getAdapter().getItem(bruno))) {
			bruno++;
		}
		destinatarios.setSelection(bruno);

		// Two sends in a row each append one row, which shows the screen can send again after a
		// send.
		for (String texto : new String[] { "Primeira", "Segunda" }) {
			int antes = ServidorDeTeste.iniciar().linhas("nmensagem").size();
			((TextView) nova.findViewById(R.id.atividade_nova_responder_mensagem_campo_texto_mensagem)).setText(texto);
			nova.enviar(null);
			Apoio.esperar(() -> ServidorDeTeste.iniciar().linhas("nmensagem").size() > antes);
			JsonObject gravada = ServidorDeTeste.iniciar().linhas("nmensagem").get(antes);
			assertEquals(texto, gravada.get("mensagem").getAsString());
			assertEquals("002", gravada.get("coddestinatario").getAsString());
			// A new message, unlike a reply, has id_mensagem_resposta 0.
			assertEquals(0, gravada.get("id_mensagem_resposta").getAsInt());
		}
	}

	/**
	 * Row of company 1001 with the given idmensagem, read fresh from the stub; a missing one fails
	 * the test.
	 */
	private static JsonObject mensagemDoServidor(int id) {
		for (JsonObject linha : ServidorDeTeste.iniciar().linhas("nmensagem")) {
			if ("1001".equals(linha.get("codregistro").getAsString()) && linha.get("idmensagem").getAsInt() == id) {
				return linha;
			}
		}
		throw new AssertionError("mensagem " + id);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T abrir(Intent intent) {
		try {
			// The screen class is looked up from the intent's action, so the same helper opens the
			// inbox and whatever intent a click started.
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
