/*
 * Starts a data export and shows its progress and result. exportarDados creates a non-cancelable
 * progress dialog. When Conexao reports a connection, it runs TarefaExportacaoDados with "tudo",
 * passing this screen. The IImportacaoExportacao callbacks use that dialog: comecouExecucao shows
 * it, mostrarMensagem changes its text, and terminouExecucao dismisses it and chooses the final
 * message by result code. The options menu is gated by TrabDebCredVenda in the same way as on the
 * company screen.
 */
package com.prirazo.gui.exportacao;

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
import com.prirazo.net.tarefa.TarefaExportacaoDados;
import com.prirazo.util.ConferenciaDataHora;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;

public class AtividadeExportacao extends Atividade implements IImportacaoExportacao, IMenu{

	private EditText campoTextoInformacao;
	private ProgressDialog dialogoProcesso;
	
	private LogAcoesPrograma lap;
	
	private Configs configs; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lap = new LogAcoesPrograma(this);
		
		setContentView(R.layout.atividade_exportacao);
		configs = new RepositorioConfigs(this).buscaConfigs();
		
		campoTextoInformacao = (EditText) findView(R.id.atividade_exportacao_campo_texto_informar);
	}
	
	public void exportarDados(View view) {
		lap.salvarLog("atividade_exportacao", "exportacao");
		// The dialog is created before the task starts because every callback below uses
		// dialogoProcesso. A callback arriving before exportarDados has run would find the field
		// null.
		dialogoProcesso = new ProgressDialog(AtividadeExportacao.this);
		dialogoProcesso.setMessage("Começando a Exportação...");
		dialogoProcesso.setCancelable(false);
		
		
		if(Conexao.verificaConexao(this)) {
			TarefaExportacaoDados importacaoDados = new TarefaExportacaoDados(AtividadeExportacao.this);
			importacaoDados.execute("tudo");
		} else {
			// Without a connection only an alert is shown. The dialog is created but never shown.
			DialogoAlerta.createDialogOk(this, 
					null,
					getResources().getString(R.string.texto_conexao_internet_titulo), 
					getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), 
					true);
		}
	}
	
	public void voltar(View view) {
		lap.salvarLog("atividade_exportacao", "voltar");
		finish();
	}

	public void setMensagem(String mensagem) {
		campoTextoInformacao.setText(mensagem);
	}

	@Override
	public void comecouExecucao() {
		try {
			// An exception from show() is caught and printed, so the export continues without a
			// visible progress dialog.
			dialogoProcesso.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void mostrarMensagem(String mensagem) {
		dialogoProcesso.setMessage(mensagem);
	}

	@Override
	public void terminouExecucao(final String mensagem, boolean exibirBotaoOk, String textoBotaoOK, final int codigo) {
		dialogoProcesso.dismiss();
		
		// 403 shows an alert whose OK button closes this screen. 408 reports a server timeout, and
		// -1 means an automatic import is running. Any other code shows the task's message and
		// refreshes the conference date.
		if(codigo == 403) {
			new AlertDialog.Builder(AtividadeExportacao.this)
			    .setIcon(android.R.drawable.ic_dialog_info)
			    .setTitle("MaisVendas")
			    .setMessage(mensagem)
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.cancel();   
			            finish();      
			        }
			    
			    }).show();
		}
		else if(codigo == 408)
			campoTextoInformacao.setText("Tempo de espera de resposta do servidor expirado.");
		else if(codigo == -1)
			campoTextoInformacao.setText("Importação automática em andamento. Por favor, aguarde um momento para poder realizar esta operação");
		else {
			setMensagem(mensagem);
			ConferenciaDataHora conferenciaDataHora = new ConferenciaDataHora(AtividadeExportacao.this);
			// This runs only for codes other than 403, 408 and -1, so rejected, timed-out or
			// blocked exports leave the conference date unchanged.
			conferenciaDataHora.atualizarDataConferencia();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// The full menu, which includes the debit/credit report item, is used only when
		// TrabDebCredVenda equals "S" ignoring case. Otherwise menu2 is inflated.
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
			menuInflater.inflate(R.menu.menu, menu);
		} else {
			menuInflater.inflate(R.menu.menu2, menu);
		}
			
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_configuracoes:
				configuracoes();
				return true;
			case R.id.menu_vendas_exportadas:
				vendasExportadas();
				return true;
			case R.id.menu_relatorio_debcred:
				// The same flag check is repeated here, so the report item does nothing while the
				// flag is off.
				if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
					relatorioDebCred();
				return true;
		}

		return super.onOptionsItemSelected(item);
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
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			startActivity(new Intent("relatorio_debcred"));
		}
	}
	
}
