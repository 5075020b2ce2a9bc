/*
 * Runs one automatic sync when the broadcast arrives. It starts the notification service and then,
 * only if a connection exists, imports everything. When the configs flag is "S", it first exports
 * everything and starts the import from the completion callback. Failures are logged and the
 * broadcast ends normally.
 */
package com.prirazo.servico;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaExportacaoDados;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

public class Receiver extends BroadcastReceiver implements IImportacaoExportacao {

	private boolean							exportaPrimeiro;
	private TarefaImportacaoDados	tarefaImportacaoDados;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			Intent iService = new Intent(context, MyNewIntentService.class);
			try {
				// From API 26 this can throw IllegalStateException while the app is in the
				// background; the sync still goes ahead.
				context.startService(iService);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			if (Conexao.verificaConexao(context)) {
				RepositorioConfigs repositorioConfigs = new RepositorioConfigs(context);

				Configs configs = repositorioConfigs.buscaConfigs();
				exportaPrimeiro = false;
				if (configs.getImportacaoExportacaoAutomatica() != null && configs.getImportacaoExportacaoAutomatica().equalsIgnoreCase("S")) {
					exportaPrimeiro = true;
				}
				
				// The task is built before the branch so terminouExecucao can run this same task
				// after the export finishes.
				tarefaImportacaoDados = new TarefaImportacaoDados(context, this, "tudo");
				if (exportaPrimeiro) {
					new TarefaExportacaoDados(context, this).execute("tudo");
				} else {
					tarefaImportacaoDados.execute();
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void comecouExecucao() {

	}

	@Override
	public void terminouExecucao(String msg, boolean sucesso, String arquivo, int codigoImportacao) {
		if (exportaPrimeiro) {
			// The flag is cleared first, so the import's own completion callback does not start
			// the import again.
			exportaPrimeiro = false;
			tarefaImportacaoDados.execute();
		}

	}

	@Override
	public void mostrarMensagem(String mensagem) {
	}
}
