package com.prirazo.gui.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.prirazo.net.tarefa.TarefaExportarBackup;
import com.prirazo.util.BackupBancoDeDados;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.TelaNotificacao;

/**
 * Configurações (action "configuracoes"): empresas, backup no servidor, backup e restauração no
 * aparelho e ajuda.
 */
public class AtividadeConfiguracoes extends Atividade implements IImportacaoExportacao, IMenu {

	private Configs configs;
	private LogAcoesPrograma lap;
	private ProgressDialog dialogoProcesso;
	private EditText campoTextoInformacao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_configuracoes);
		lap = new LogAcoesPrograma(this);
		configs = new RepositorioConfigs(this).buscaConfigs();
		campoTextoInformacao = (EditText) findView(R.id.atividade_configuracoes_campo_texto_informacao);
	}

	/**
	 * Sem CHAMAR_MENU_INICIAL a tela de empresas só troca a empresa atual e fecha.
	 */
	public void empresas(View view) {
		lap.salvarLog("atividade_configuracoes", "empresas");
		startActivity(new Intent("seleciona_empresa"));
	}

	public void enviarBackupServidor(View view) {
		lap.salvarLog("atividade_configuracoes", "backup_servidor");
		dialogoProcesso = new ProgressDialog(this);
		dialogoProcesso.setMessage("Começando o envio do backup...");
		dialogoProcesso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogoProcesso.setCancelable(false);
		if (Conexao.verificaConexao(this)) {
			new TarefaExportarBackup(this).execute();
		} else {
			DialogoAlerta.createDialogOk(this, null,
					getResources().getString(R.string.texto_conexao_internet_titulo),
					getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
		}
	}

	public void salvarBackupLocal(View view) {
		lap.salvarLog("atividade_configuracoes", "backup_local");
		if (new BackupBancoDeDados(this).enviarBackup())
			TelaNotificacao.criarTelaNotificacao(this, "Backup salvo no aparelho.");
		else
			TelaNotificacao.criarTelaNotificacao(this, "Não foi possível salvar o backup.");
	}

	/**
	 * Substitui o banco pelo backup do aparelho, após confirmação.
	 */
	public void restaurarBackupLocal(View view) {
		lap.salvarLog("atividade_configuracoes", "restaurar_backup");
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Restaurar backup")
				.setMessage("Os dados atuais serão substituídos pelos do backup. Continuar?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int resultado = new BackupBancoDeDados(AtividadeConfiguracoes.this).carregarBackup();
						if (resultado == 0)
							TelaNotificacao.criarTelaNotificacao(AtividadeConfiguracoes.this, "Backup restaurado.");
						else if (resultado == 1)
							TelaNotificacao.criarTelaNotificacao(AtividadeConfiguracoes.this, "Arquivo de backup não encontrado.");
						else
							TelaNotificacao.criarTelaNotificacao(AtividadeConfiguracoes.this, "Não foi possível restaurar o backup.");
					}
				})
				.setNegativeButton("Não", null).show();
	}

	public void ajuda(View view) {
		lap.salvarLog("atividade_configuracoes", "ajuda");
		startActivity(new Intent("ajuda"));
	}

	public void voltar(View view) {
		lap.salvarLog("atividade_configuracoes", "voltar");
		finish();
	}

	// ------------- IImportacaoExportacao ---------------------------//
	@Override
	public void comecouExecucao() {
		if (!dialogoProcesso.isShowing())
			dialogoProcesso.show();
	}

	/**
	 * "{PROGRESSO}=n" move a barra; qualquer outro texto vira a mensagem do diálogo.
	 */
	@Override
	public void mostrarMensagem(String mensagem) {
		if (mensagem.startsWith(TarefaExportarBackup.MSG_CONTROLE_PROGRESSO_IMPORTACAO)) {
			dialogoProcesso.setProgress(Integer.parseInt(
					mensagem.replace(TarefaExportarBackup.MSG_CONTROLE_PROGRESSO_IMPORTACAO, "")));
		} else {
			dialogoProcesso.setMessage(mensagem);
		}
	}

	@Override
	public void terminouExecucao(String mensagem, boolean erros, String requisicao, int codRequisicao) {
		dialogoProcesso.dismiss();
		campoTextoInformacao.setText(mensagem);
	}

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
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
		case R.id.menu_relatorio_debcred:
			relatorioDebCred();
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
		startActivity(new Intent("configuracoes"));
	}

	@Override
	public void vendasExportadas() {
		startActivity(new Intent("vendas_exportadas"));
	}

	@Override
	public void relatorioDebCred() {
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			startActivity(new Intent("relatorio_debcred"));
		}
	}
}
