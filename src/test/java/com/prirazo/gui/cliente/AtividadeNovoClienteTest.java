/*
 * Drives the new and edit client form through helpers that act on the open screen held in tela.
 * The helpers type into fields, fire a field's focus-loss listener to trigger CPF or CEP checks,
 * and confirm the save dialog before draining the main looper. Tests cover a new individual client
 * whose address comes from a CEP lookup, editing an imported client, and field validation
 * messages. They also cover a state registration that needs a UF, refusal of a duplicate CPF, and
 * an unknown CEP.
 */
package com.prirazo.gui.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.dao.repositorios.RepositorioCliente;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtividadeNovoClienteTest {

	/**
	 * Set by abrir. Every helper reads this screen, so each test must call abrir first.
	 */
	private AtividadeNovoCliente tela;

	@Test
	public void novoClienteComCepConsultadoEhGravadoEListado() {
		Apoio.registrarEImportar();
		AtividadeClientes clientes = Robolectric.buildActivity(AtividadeClientes.class, new Intent("clientes")).setup().get();
		clientes.findViewById(R.id.atividade_clientes_botao_novo).performClick();
		// Opens the form with the intent the clients screen's new button started.
		abrir(shadowOf(clientes).getNextStartedActivity());

		pessoaFisica("José Teste", "41823796591");
		texto(R.id.atividade_novo_cliente_campo_texto_telefone, "11987654321");
		// The address, city and state asserted below come from this lookup, not from typed text;
		// they are stored in upper case.
		consultarCep("01001000");
		texto(R.id.atividade_novo_cliente_campo_texto_numero_endereco, "25");
		confirmarGravacao();

		assertEquals("Cliente gravado com sucesso", ShadowToast.getTextOfLatestToast());
		// The lookup uses the formatted CPF: the 11 typed digits 41823796591 are saved as
		// 418.237.965-91, and the phone 11987654321 as (11)98765-4321.
		Cliente gravado = repositorio().buscarPorCpfCnpj("1001", "418.237.965-91");
		assertEquals("PRAÇA DA SÉ", gravado.getEndereco());
		assertEquals("SÃO PAULO", gravado.getCidade());
		assertEquals("SP", gravado.getEstado());
		assertEquals("(11)98765-4321", gravado.getTelefone());
		// A new client is marked not exported (N) and gets a system code starting with C.
		assertEquals("N", gravado.getExportado());
		assertTrue(gravado.getCodCliSistema().startsWith("C"));

		// A fresh list screen searches for josé and must return only the saved client.
		clientes = Robolectric.buildActivity(AtividadeClientes.class, new Intent("clientes")).setup().get();
		((Spinner) clientes.findViewById(R.id.atividade_clientes_spinner_campo_busca)).setSelection(1);
		((EditText) clientes.findViewById(R.id.atividade_clientes_campo_texto_busca)).setText("josé");
		clientes.buscar(null);
		ListView lista = clientes.findViewById(R.id.atividade_clientes_lista_clientes);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals(gravado.getCodCliSistema(), ((Cliente) lista.getAdapter().getItem(0)).getCodCliSistema());
	}

	@Test
	public void edicaoAlteraClienteGravado() {
		Apoio.registrarEImportar();
		Intent it = new Intent("novo_cliente");
		// Passing an existing client under the cliente extra opens the form in edit mode.
		it.putExtra("cliente", repositorio().buscarPorCodigo("104"));
		abrir(it);
		// The CPF check runs on focus loss. The test waits until its progress bar is hidden before
		// going on.
		sairDoCampo(R.id.atividade_novo_cliente_campo_texto_cpfcnpj);
		Apoio.esperar(() -> campo(R.id.atividade_novo_cliente_progress_bar_cpf_cnpj).getVisibility() != View.VISIBLE);
		texto(R.id.atividade_novo_cliente_campo_texto_telefone, "2133334444");
		confirmarGravacao();

		Cliente editado = repositorio().buscarPorCpfCnpj("1001", "123.456.789-09");
		assertEquals("(21)3333-4444", editado.getTelefone());
		assertEquals("Maria Oliveira", editado.getNome());
		// Saving imported client 104 re-keys it: the row gets system code E0000104 and is
		// unexported, and a lookup by the old code 104 returns null.
		assertEquals("E0000104", editado.getCodCliSistema());
		assertEquals("N", editado.getExportado());
		assertNull(repositorio().buscarPorCodigo("104"));
	}

	@Test
	public void cpfInvalidoOuCampoObrigatorioVazioSaoRecusados() {
		Apoio.registrar();
		abrir(new Intent("novo_cliente"));
		// Order of errors seen here: empty name first, then a wrong CPF check digit (…92), then
		// only 10 digits, then the missing CEP.
		pessoaFisica("", "41823796591");
		tela.salvar(null);
		assertEquals("Campo Nome deve ser preenchido", erro(R.id.atividade_novo_cliente_campo_texto_nome));

		pessoaFisica("José Teste", "41823796592");
		tela.salvar(null);
		assertEquals("CPF inválido", erro(R.id.atividade_novo_cliente_campo_texto_cpfcnpj));

		texto(R.id.atividade_novo_cliente_campo_texto_cpfcnpj, "4182379659");
		tela.salvar(null);
		assertEquals("CPF incompleto", erro(R.id.atividade_novo_cliente_campo_texto_cpfcnpj));

		texto(R.id.atividade_novo_cliente_campo_texto_cpfcnpj, "41823796591");
		tela.salvar(null);
		assertEquals("CEP inválido.", erro(R.id.atividade_novo_cliente_campo_texto_cep));
		// None of these failures reached the confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void inscricaoEstadualExigeUfEValidacao() {
		Apoio.registrar();
		abrir(new Intent("novo_cliente"));
		texto(R.id.atividade_novo_cliente_campo_texto_nome, "Empresa Teste Ltda");
		// A 14-digit CNPJ with a state registration. Without a UF the registration cannot be
		// checked; once SP is chosen, 123456 is rejected.
		texto(R.id.atividade_novo_cliente_campo_texto_cpfcnpj, "45821077000160");
		texto(R.id.atividade_novo_cliente_campo_texto_inscricao_estadual, "123456");
		texto(R.id.atividade_novo_cliente_campo_texto_cep, "99999999");
		texto(R.id.atividade_novo_cliente_campo_texto_endereco, "Rua A");
		texto(R.id.atividade_novo_cliente_campo_texto_numero_endereco, "1");
		texto(R.id.atividade_novo_cliente_campo_texto_bairro, "Centro");
		texto(R.id.atividade_novo_cliente_campo_texto_cidade, "Cidade");
		tela.salvar(null);
		assertEquals("Forneça o UF do endereço do cliente para completar o cadastro.", erro(R.id.atividade_novo_cliente_campo_texto_inscricao_estadual));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Spinner uf = (Spinner) campo(R.id.atividade_novo_cliente_spinner_estado);
		// Looks up SP's index in vetor_estados so the spinner position is not hard-coded.
		uf.setSelection(Arrays.asList(tela.getResources().getStringArray(R.array.vetor_estados)).indexOf("SP"));
		tela.salvar(null);
		assertEquals("Inscrição Estadual inválida", erro(R.id.atividade_novo_cliente_campo_texto_inscricao_estadual));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cpfJaCadastradoEhRecusado() {
		Apoio.registrarEImportar();
		abrir(new Intent("novo_cliente"));
		pessoaFisica("Outra Maria", "12345678909");
		// Leaving the field with an already stored CPF sets an error and clears the field.
		sairDoCampo(R.id.atividade_novo_cliente_campo_texto_cpfcnpj);
		Apoio.esperar(() -> erro(R.id.atividade_novo_cliente_campo_texto_cpfcnpj) != null);
		assertEquals("Este CPF já está cadastrado no sistema.", erro(R.id.atividade_novo_cliente_campo_texto_cpfcnpj));
		assertEquals("", ((EditText) campo(R.id.atividade_novo_cliente_campo_texto_cpfcnpj)).getText().toString());

		// Typing the CPF again and saving anyway is caught at save time with a toast.
		texto(R.id.atividade_novo_cliente_campo_texto_cpfcnpj, "12345678909");
		consultarCep("20040002");
		texto(R.id.atividade_novo_cliente_campo_texto_numero_endereco, "5");
		confirmarGravacao();
		assertEquals("CPF já cadastrado no sistema", ShadowToast.getTextOfLatestToast());
		// Exactly one row with this CPF remains after the refused save.
		assertEquals(1, repositorio().listarPorCnpjCpf("123.456.789-09", 0, 10).size());
	}

	@Test
	public void cepDesconhecidoNaoPreencheEndereco() {
		Apoio.registrar();
		abrir(new Intent("novo_cliente"));
		((TabHost) campo(R.id.atividade_novo_cliente_tabHost)).setCurrentTab(1);
		texto(R.id.atividade_novo_cliente_campo_texto_cep, "99999999");
		// An unknown CEP is still formatted as 99999-999, but the address stays empty once the
		// progress bar hides.
		sairDoCampo(R.id.atividade_novo_cliente_campo_texto_cep);
		Apoio.esperar(() -> campo(R.id.atividade_novo_cliente_progress_bar_cep).getVisibility() != View.VISIBLE);
		assertEquals("99999-999", ((EditText) campo(R.id.atividade_novo_cliente_campo_texto_cep)).getText().toString());
		assertEquals("", ((EditText) campo(R.id.atividade_novo_cliente_campo_texto_endereco)).getText().toString());
	}

	private void abrir(Intent it) {
		// Clears the dialogs Robolectric recorded, so assertNull on the latest dialog sees only
		// dialogs this screen shows.
		ShadowAlertDialog.reset();
		tela = Robolectric.buildActivity(AtividadeNovoCliente.class, it).setup().get();
	}

	private void pessoaFisica(String nome, String cpf) {
		campo(R.id.atividade_novo_cliente_radio_group_tipo_cliente_button_fisica).performClick();
		texto(R.id.atividade_novo_cliente_campo_texto_nome, nome);
		texto(R.id.atividade_novo_cliente_campo_texto_cpfcnpj, cpf);
	}

	private void consultarCep(String cep) {
		EditText endereco = (EditText) campo(R.id.atividade_novo_cliente_campo_texto_endereco);
		// Clears the address first, so the wait below ends only when the lookup fills it and not
		// on leftover text.
		endereco.setText("");
		((TabHost) campo(R.id.atividade_novo_cliente_tabHost)).setCurrentTab(1);
		texto(R.id.atividade_novo_cliente_campo_texto_cep, cep);
		sairDoCampo(R.id.atividade_novo_cliente_campo_texto_cep);
		Apoio.esperar(() -> endereco.getText().length() > 0);
	}

	private void confirmarGravacao() {
		tela.salvar(null);
		// salvar shows a confirmation dialog. Its positive button does the write, and idling the
		// looper completes it before the assertions run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sairDoCampo(int id) {
		View v = campo(id);
		// Calls the field's focus listener directly with hasFocus false, so CPF and CEP checks
		// start without real focus changes.
		v.getOnFocusChangeListener().onFocusChange(v, false);
	}

	private void texto(int id, String texto) {
		((EditText) campo(id)).setText(texto);
	}

	private String erro(int id) {
		CharSequence erro = ((EditText) campo(id)).getError();
		// Returns null when the field has no error, so callers can use assertNull or wait on it.
		return erro == null ? null : erro.toString();
	}

	private View campo(int id) {
		return tela.findViewById(id);
	}

	/**
	 * Creates a new repository for registration 1001 on each call.
	 */
	private static RepositorioCliente repositorio() {
		return new RepositorioCliente(RuntimeEnvironment.getApplication(), "1001");
	}
}
