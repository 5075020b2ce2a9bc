/*
 * Runs the full data import on the user's request and reports its progress. importar builds a
 * horizontal, non-cancellable progress dialog, sets the shared preference imp_completa to "1" and
 * starts TarefaImportacaoDados with "tudo". The task then calls back comecouExecucao,
 * mostrarMensagem and terminouExecucao, which all drive that same dialog, so importar must run
 * before any callback. terminouExecucao sets imp_completa back to "0" and writes the outcome into
 * the text field. The options menu opens other screens through implicit intents, and the configs
 * flag gates the debit/credit report.
 */
package com.prirazo.gui.importacao;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.gui.IMenu;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaImportacaoDados;
import com.prirazo.util.ConferenciaDataHora;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.Preferencia;
import com.prirazo.util.TelaNotificacao;

public class AtividadeImportacaoDados extends Atividade implements IImportacaoExportacao, IMenu {

	/**
	 * Settings read once in onCreate; they decide which menu is inflated and whether the
	 * debit/credit report may open.
	 */
	private Configs configs;
	/**
	 * Created anew on each importar call and used by every task callback; it stays null until
	 * importar runs.
	 */
	private ProgressDialog dialogoProcesso;
	private EditText campoTextoInformacao;
	private LogAcoesPrograma lap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lap = new LogAcoesPrograma(this);
		setContentView(R.layout.atividade_importacao);
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(this);
		configs = repositorioConfigs.buscaConfigs();
		campoTextoInformacao = (EditText) findView(R.id.atividade_importacao_campo_texto_informacao);
	}

	/**
	 * Without a connection only an alert is shown: no task starts, the preference stays unchanged
	 * and no callback fires.
	 */
	public void importar(View v) {
		lap.salvarLog("atividade_importacao","importar");
		dialogoProcesso = new ProgressDialog(this);
		dialogoProcesso.setMessage("Começando a Importação...");
		dialogoProcesso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogoProcesso.setCancelable(false);
		if (Conexao.verificaConexao(this)) {
			Preferencia p = new Preferencia(this, "maivendas_preferencias");
			// The flag stays "1" for the whole run, and terminouExecucao sets it back to "0"
			// whatever the outcome.
			p.putStringPreferencia("imp_completa", "1");
			new TarefaImportacaoDados(AtividadeImportacaoDados.this,
					"tudo").execute();
		} else {
			DialogoAlerta
					.createDialogOk(
							this,
							null,
							getResources().getString(R.string.texto_conexao_internet_titulo),
							getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg),
							true);
		}
	}

	public void voltar(View v) {
		lap.salvarLog("atividade_importacao","voltar");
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
		// Messages from the task follow a small protocol: "{TAMANHO}=n" sets the bar's maximum and
		// resets it, "{PROGRESSO}=n" moves it, "{FIM}" fills it, and any other text replaces the
		// dialog message. For example, "{TAMANHO}=250" followed by "{PROGRESSO}=300" leaves the
		// bar at 0, because 300 exceeds the maximum of 250.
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
				// A progress value that is not a number is only logged, and the bar keeps its
				// previous position.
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
		Preferencia p = new Preferencia(this, "maivendas_preferencias");
		p.putStringPreferencia("imp_completa", "0");
		// Status 403 shows the outdated-version notice, and -1 means an automatic import is
		// already running; neither case touches the conference date. Any other status, whether the
		// flag is true or not, shows estado2 and records the conference date and time.
		if (httpStatus == 403) {
			TelaNotificacao.criarTelaNotificacao(this,
					"Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.");
		} else if (httpStatus == -1) {
			campoTextoInformacao.setText("Importação automática em andamento. Por favor, aguarde um momento para poder realizar esta operação");
		} else {
			campoTextoInformacao.setText(estado2);
			// registra a data/hora da conferência
			ConferenciaDataHora cdh = new ConferenciaDataHora(this);
			cdh.atualizarDataConferencia();
		}
	}

	// --------------------------------------------------------------//

	// Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// A null configs falls back to menu2, the same as a flag that is absent or not "S".
		if (configs != null) {
			if (configs.getTrabDebCredVenda() != null
					&& configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
				inflater.inflate(R.menu.menu, menu);

			} else {
				inflater.inflate(R.menu.menu2, menu);
			}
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
		// The item is consumed even when the flag is off, so nothing else handles it.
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
		// Screens are opened by action string, so each target must declare a matching intent
		// filter.
		Intent atividadeConfiguracoes = new Intent("configuracoes");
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
		// The flag is checked again here, so a direct call cannot open the report while the
		// feature is off.
		if (configs.getTrabDebCredVenda() != null
				&& configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			Intent atividadeRelatorioDebCred = new Intent(
					"relatorio_debcred");
			startActivity(atividadeRelatorioDebCred);
		}
	}
}
