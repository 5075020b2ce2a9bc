/*
 * Downloads the seller's messages, lists them and lets the user read and answer one. onCreate
 * prepares the progress dialog and, when online, starts TarefaImportacaoDados with "mensagens".
 * The task drives the dialog through mostrarMensagem and ends in terminouExecucao. Only a
 * successful end wires the list's click handler, creates the repository and fills the list, so
 * listarMensagens and the click handler depend on that order. Tapping a message marks it read both
 * locally and on the server, then opens a dialog with its details and a reply button.
 */
package com.prirazo.gui.mensagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Mensagem;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioMensagem;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.gui.IMenu;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaAtualizacaoMensagemVisualizado;
import com.prirazo.net.tarefa.TarefaImportacaoDados;
import com.prirazo.util.Data;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.TelaNotificacao;

import java.util.ArrayList;
import java.util.List;

public class AtividadeMensagem extends Activity implements IImportacaoExportacao, IMenu {
	
	/**
	 * Intent extra key under which the chosen message is passed to the reply screen.
	 */
	public static final String MENSAGEM_SELECIONADA = "MENSAGEM_SELECIONADA";

	/**
	 * Stays null until a successful import ends; listarMensagens and the click handler both use
	 * it.
	 */
	private RepositorioMensagem repositorioMensagem;
	/**
	 * Replaced on each listing. The click handler reads it at click time, so a row position
	 * indexes the same list the adapter shows.
	 */
	private List<Mensagem> mensagens = new ArrayList<Mensagem>();
	private ListView listaMensagens;
	private Configs configs;
	private ProgressDialog dialogoProcesso;
	private LogAcoesPrograma lap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lap = new LogAcoesPrograma(this);
		setContentView(R.layout.atividade_mensagem);
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(this);
		configs = repositorioConfigs.buscaConfigs();
		// Built here, before the task starts, so every callback finds a dialog.
		dialogoProcesso = new ProgressDialog(this);
		dialogoProcesso.setMessage("Começando a Importação...");
		dialogoProcesso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogoProcesso.setCancelable(false);
		if (Conexao.verificaConexao(this)) {
			new TarefaImportacaoDados(AtividadeMensagem.this, "mensagens")
					.execute();
		} else {
			// Offline, only the alert appears; the list and its handler are never set up, since
			// that happens in terminouExecucao.
			DialogoAlerta
					.createDialogOk(
							this,
							null,
							getResources().getString(R.string.texto_conexao_internet_titulo),
							getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg),
							true);
		}
	}

	/**
	 * Needs repositorioMensagem and listaMensagens to be assigned, which terminouExecucao does
	 * right before calling this.
	 */
	public void listarMensagens() {
		mensagens = repositorioMensagem.listarPorCodVendedor(configs
				.getCodVendedor());
		ListaMensagemAdapter listaMensagemAdapter = new ListaMensagemAdapter(this, mensagens);
		listaMensagens.setAdapter(listaMensagemAdapter);
	}

	public void voltar(View v) {
		lap.salvarLog("atividade_mensagem","voltar");
		finish();
	}

	// ------------- IImportacaoExportacao ---------------------------//
	@Override
	public void comecouExecucao() {
		if (!dialogoProcesso.isShowing())
			dialogoProcesso.show();
	}

	@Override
	public void mostrarMensagem(String mensagem) {
		// "{TAMANHO}=n" sets the maximum and resets the bar, "{PROGRESSO}=n" moves it when not
		// above the maximum, "{FIM}" fills it, and other text becomes the dialog message. For
		// example, with "{TAMANHO}=40", "{PROGRESSO}=10" shows a quarter of the bar.
		if (mensagem.startsWith("{TAMANHO}=")) {
			int total = Integer
					.parseInt(mensagem.replace("{TAMANHO}=", ""));
			dialogoProcesso.setMax(total);
			dialogoProcesso.setProgress(0);
		} else if (mensagem.equals("{FIM}")) {
			dialogoProcesso.setProgress(dialogoProcesso.getMax());

		} else if (mensagem.startsWith("{PROGRESSO}=")) {
			try {
				int progresso = Integer.parseInt(mensagem.replace(
						"{PROGRESSO}=", ""));
				if (progresso <= dialogoProcesso.getMax()) {
					dialogoProcesso.setProgress(progresso);
				}
			} catch (NumberFormatException e) {
				Log.d("mostrarMensagem erro", e.getMessage());
			}
		} else {
			dialogoProcesso.setMessage(mensagem);
		}
	}

	@Override
	public void terminouExecucao(String estado2, boolean flag, String erroMsg,
			int httpStatus) {
		dialogoProcesso.dismiss();
		// Status 403 and -1 both end in a notification and leave the screen without a list; a
		// false flag shows an error and closes the screen.
		if (httpStatus == 403) {
			String msg = "Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.";
			TelaNotificacao.criarTelaNotificacao(this, msg);
		} else if (httpStatus == -1) {
			String msg = "Importação automática em andamento. Por favor, aguarde um momento para poder realizar esta operação";
			TelaNotificacao.criarTelaNotificacao(this, msg);
		} else {
			if (!flag) {
				TelaNotificacao.criarTelaNotificacao(this,
						"Erro ao atualizar as mensagens.");
				finish();
			} else {
				Button novaMensagem = (Button) findViewById(R.id.atividade_mensagem_botao_novo);
				// The new-message button stays visible only for sellers of type "G", in any letter
				// case.
				if (!configs.getTipoVendedor().equalsIgnoreCase("G")) {
					novaMensagem.setVisibility(View.GONE);
				}
				listaMensagens = (ListView) findViewById(R.id.atividade_mensagem_lista_mensagens);
				listaMensagens
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapter,
									View view, int position, long id) {
								final Mensagem mensagem = mensagens
										.get(position);
								// An unread message is reported as read to the server with the
								// registration code and message id, and set to "S" locally at
								// once, so later taps on it skip the request.
								if (mensagem.getVisualizado().equalsIgnoreCase(
										"N")) {
									new TarefaAtualizacaoMensagemVisualizado(
											AtividadeMensagem.this)
											.execute(
													configs.getCodRegistro(),
													String.valueOf(mensagem
															.getIdMensagem()));
									mensagem.setVisualizado("S");
									repositorioMensagem
											.insertOrUpdate(mensagem);
								}
								// The details dialog is inflated anew on each tap and filled from
								// the tapped message.
								LayoutInflater layoutInflater = LayoutInflater
										.from(AtividadeMensagem.this);
								View dialogo = layoutInflater
										.inflate(
												R.layout.layout_dialogo_alerta_prompt_mensagem,
												null);
								EditText remetenteText = (EditText) dialogo
										.findViewById(R.id.layout_dialogo_alerta_prompt_mensagem_campo_texto_remetente);
								EditText assuntoText = (EditText) dialogo
										.findViewById(R.id.layout_dialogo_alerta_prompt_mensagem_campo_texto_assunto);
								EditText dataText = (EditText) dialogo
										.findViewById(R.id.layout_dialogo_alerta_prompt_mensagem_campo_texto_data);
								MultiAutoCompleteTextView mensagemText = (MultiAutoCompleteTextView) dialogo
										.findViewById(R.id.layout_dialogo_alerta_prompt_mensagem_campo_texto_mensagem);
								Button voltar = (Button) dialogo
										.findViewById(R.id.layout_dialogo_alerta_prompt_mensagem_botao_voltar);
								Button responder = (Button) dialogo
										.findViewById(R.id.layout_dialogo_alerta_prompt_mensagem_botao_responder);
								remetenteText.setText(mensagem
										.getNomeRemetente());
								assuntoText.setText(mensagem.getAssunto());
								dataText.setText(Data.timestampToString(mensagem.getDataEnvioMensagem()));
								mensagemText.setText(mensagem.getMensagem());
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										AtividadeMensagem.this);
								alertDialogBuilder.setView(dialogo);
								alertDialogBuilder.setCancelable(true).setTitle(
										"MaisVendas");
								// create alert dialog
								final AlertDialog alertDialog = alertDialogBuilder.create();
								// show it
								alertDialog.show();
								// The buttons are wired after show, using the final alertDialog so
								// that voltar can cancel it.
								voltar.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										alertDialog.cancel();
									}
								});
								responder.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// A reply starts the same action as novaMensagem but
										// carries the message under MENSAGEM_SELECIONADA.
										Intent novaMensagem = new Intent("nova_responder_mensagem");
										novaMensagem.putExtra(AtividadeMensagem.MENSAGEM_SELECIONADA, mensagem);
										startActivity(novaMensagem);
									}
								});
							}
						});
				// Created only here, just before listarMensagens needs it; the listener set above
				// reads it only when a row is tapped.
				repositorioMensagem = new RepositorioMensagem(this,
						configs.getCodRegistro());
				listarMensagens();
			}
		}
	}

	// --------------------------------------------------------------//

	public void novaMensagem(View v) {
		lap.salvarLog("atividade_mensagem","nova_mensagem");
		// Started without the MENSAGEM_SELECIONADA extra that the reply button adds.
		Intent novaMensagem = new Intent("nova_responder_mensagem");
		startActivity(novaMensagem);
	}

	// -----------Menu------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Uses menu when the debit/credit flag is "S" in any letter case, otherwise menu2.
		if (configs.getTrabDebCredVenda() != null
				&& configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			inflater.inflate(R.menu.menu, menu);

		} else {
			inflater.inflate(R.menu.menu2, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_configuracoes:
			configuracoes();

			return true;
		// The item is consumed even when the flag is off.
		case R.id.menu_relatorio_debcred:
			if (configs.getTrabDebCredVenda() != null
					&& configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
				relatorioDebCred();
			}
			return true;
		case R.id.menu_vendas_exportadas:
			vendasExportadas();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configuracoes() {
		// Opened by action string, so the target needs a matching intent filter.
		Intent atividadeConfiguracoes = new Intent(
				"configuracoes");
		startActivity(atividadeConfiguracoes);

	}

	@Override
	public void vendasExportadas() {
		Intent atividadeVendasExportadas = new Intent(
				"vendas_exportadas");
		startActivity(atividadeVendasExportadas);
	}

	@Override
	public void relatorioDebCred() {
		// Checks the flag again, so a direct call also respects it.
		if (configs.getTrabDebCredVenda() != null
				&& configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			Intent atividadeRelatorioDebCred = new Intent(
					"relatorio_debcred");
			startActivity(atividadeRelatorioDebCred);
		}
	}
}
