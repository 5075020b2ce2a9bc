/*
 * Screen listing orders still to be sent. On creation it loads the stored Configs once and uses
 * the valido flag to decide whether the change and delete actions are allowed. Those actions must
 * also pass a stale-data check before they are handed to TratadorAtividadePedidosAEnviar. The
 * options menu opens other screens by intent action name, and the debit/credit setting chooses
 * which menu resource is used. sincronizarEstoque starts a TarefaExportacaoDados task, and this
 * activity, as IImportacaoExportacao, receives its start, message and end callbacks; codVenda and
 * progressDialog carry state from the start call into those callbacks.
 */
package com.prirazo.gui.consulta;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioCcVendC;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.consulta.eventos.TratadorAtividadePedidosAEnviar;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaExportacaoDados;
import com.prirazo.util.Data;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.Preferencia;
import com.prirazo.util.TelaNotificacao;

import java.util.Date;

public class AtividadePedidosAEnviar extends Atividade implements IMenu,IImportacaoExportacao
{
	private TratadorAtividadePedidosAEnviar tratador;
	private LogAcoesPrograma lap;
	private Configs configs;
	/**
	 * Order code remembered by sincronizarEstoque so that terminouExecucao can delete that order's
	 * rows; stays 0 if no sync was started on this instance.
	 */
	private int codVenda;
	private ProgressDialog progressDialog;
	/**
	 * Becomes false when automatic import/export is on and neither the last import nor the last
	 * export compares equal to today; while false, alterar and excluir only show a notice.
	 */
	private boolean valido;
	
	public AtividadePedidosAEnviar() {
		super();
	}
	
    /** Chamado quando a atividade eh criada pela primeira vez */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	lap = new LogAcoesPrograma(this);
    	    	
        setContentView(R.layout.atividade_pedidos_a_enviar);
        
        tratador = new TratadorAtividadePedidosAEnviar(this, this, null);
        
        RepositorioConfigs repconfigs = new RepositorioConfigs(this);
		configs = repconfigs.buscaConfigs();
		
		// Actions are allowed by default; only the automatic import/export mode can revoke this
		// below.
		valido = true;
		
		if(configs.getImportacaoExportacaoAutomatica() != null
			&& configs.getImportacaoExportacaoAutomatica().equalsIgnoreCase("S"))
		{
			Preferencia p = new Preferencia(this, "maivendas_preferencias");
			Date hoje = Data.getDataAtual();
			// The copy keeps today's clock time while its year, month and day are overwritten
			// below, so each comparison with hoje differs only by calendar date.
			Date c = (Date) hoje.clone();
			
			Date importacao = Data.stringToDate(p.getStringPreferencia("data_ultima_importacao"),'/');
			Date exportacao = Data.stringToDate(p.getStringPreferencia("data_ultima_exportacao"),'/');
			
			// If either stored date is null, the screen is blocked as if no import or export had
			// been done.
			if(importacao != null && exportacao != null)
			{
				c.setYear(importacao.getYear());
				c.setMonth(importacao.getMonth());
				c.setDate(importacao.getDate());
				
				// Example: last import yesterday and last export today make the first comparison
				// differ and the second match, so valido stays true; if both are on earlier days
				// it becomes false.
				if(Data.comparaData(hoje, c)!= 0)
				{				
					c.setYear(exportacao.getYear());
					c.setMonth(exportacao.getMonth());
					c.setDate(exportacao.getDate());
					
					if(Data.comparaData(hoje, c)!= 0)
						valido = false;
				}
			}
			else
				valido = false;
		}
    }
    
    public void alterar(View v)
    {
    	if(valido)
    	{
			lap.salvarLog("atividade_pedido_enviar", "alterar");
    		
    		// The log entry is written before the update check, so an attempt blocked by expired
    		// data is still logged.
    		if(verificarAtualizacaoDadosTablet())
				tratador.alterarPedido();
    	}
    	else
			TelaNotificacao.criarTelaNotificacao(this, "Faça ao menos uma importação e exportação antes de entrar nesta opção.");
    }
    
    public void excluir(View v)
    {
    	if(valido)
    	{
			lap.salvarLog("atividade_pedido_enviar", "excluir");
    		
    		if(verificarAtualizacaoDadosTablet())
				tratador.excluirPedido();
    	}
    	else
			TelaNotificacao.criarTelaNotificacao(this, "Faça ao menos uma importação e exportação antes de entrar nesta opção.");
    }
    
    public void voltar(View v)
    {
		lap.salvarLog("atividade_pedido_enviar", "voltar");
    	
    	finish();
    }
    
    public boolean verificarAtualizacaoDadosTablet()
	{
    	if(configs.getTempoAtualizacaoTablet() != 0) //o tablet tem a configuracao 
		{
			// Assumes getDataProximaAtualizacao is non-null whenever the interval is non-zero; the
			// data count as expired once that moment is earlier than now.
			if(configs.getDataProximaAtualizacao().getTime() < (new Date()).getTime()) //a data de atualizacao expirou
			{
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("MaisVendas")
				.setMessage("O MaisVendas precisa atualizar os dados. Deseja atuallizar agora?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						Intent i = new Intent("importacao_dados");
						
						startActivity(i);
					}
				})
				.setNegativeButton("Não", null)
				.show();
				
				// The dialog does not block, so false is returned at once and the requested action
				// is dropped even if the user picks "Sim", which only opens the import screen.
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		boolean createOptList = false;
		
		MenuInflater mi = getMenuInflater();
		
		// The menu with the debit/credit report entry is used only when the setting is "S";
		// otherwise menu2 is inflated.
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
			mi.inflate(R.menu.menu, menu);
		else
			mi.inflate(R.menu.menu2, menu);
		
		createOptList = true;
		
		return createOptList;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean optSelec = false;
		
		switch (item.getItemId()) 
		{
			case R.id.menu_vendas_exportadas:
				
				vendasExportadas();
				optSelec = true;
				
				break;
	
			case R.id.menu_configuracoes:
				
				configuracoes();
				optSelec = true;
				
				break;
				
			// The item is reported as handled even when the setting is off, so nothing else
			// processes it; relatorioDebCred repeats the same check.
			case R.id.menu_relatorio_debcred:
				
				if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
					relatorioDebCred();
				
				optSelec = true;
				
				break;
	
			default:
				optSelec = super.onOptionsItemSelected(item);
			
				break;
			}
		return optSelec;
	}
	
	public void configuracoes() 
	{
		Intent i = new Intent("configuracoes");
		startActivity(i);
	}
	
	public void vendasExportadas() 
	{
		Intent i = new Intent("vendas_exportadas");
		startActivity(i);
	}
	
	public void relatorioDebCred() 
	{
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
		{
			Intent i = new Intent("relatorio_debcred");
			startActivity(i);
		}
	}
	
	public void sincronizarEstoque(int codVenda) 
	{
		if(configs.getTrabEstoqueSincronizado() != null 
			&& configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S"))
		{
			// Stored before the task starts because terminouExecucao receives no order code of its
			// own.
			this.codVenda = codVenda;
			lap.salvarLog("atividade_pedidos_realizados", "exportar_estoque");
			
	    	// The dialog is built before the connection test so comecouExecucao has one to show;
	    	// with no connection it is created but never shown.
	    	progressDialog = new ProgressDialog(this);
	    	progressDialog.setMessage("Atualizando o estoque...");
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	progressDialog.setCancelable(false);
	    	
	    	if(Conexao.verificaConexao(this))
	    	{
	    		TarefaExportacaoDados tarefaExportacaoDados =
					new TarefaExportacaoDados(this);
	    		
	    		// Arguments passed to the task: the operation type, the order code as text, and
	    		// the type tag "int".
	    		tarefaExportacaoDados.execute("sincronizar_estoque",String.valueOf(codVenda),"int");
	    	}
	    	else
				DialogoAlerta.createDialogOk(	this,
											null,
											getResources().getString(R.string.texto_conexao_internet_titulo),
											getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg),
											true);
		}
	}
	
	@Override
	public void comecouExecucao() 
	{
		// progressDialog is null only when no stock sync has been started on this instance.
		if(progressDialog != null)
			progressDialog.show();
	}

	@Override
	public void mostrarMensagem(String msg) 
	{
		if(progressDialog != null)
			progressDialog.setMessage(msg);
	}

	@Override
	public void terminouExecucao(String parans, boolean ok, String tipo, int total) 
	{
		if(progressDialog != null)
			progressDialog.dismiss();
		
		// For a stock sync, any result text other than "OK" (case-insensitive) is reported as an
		// error; tipo, and parans for that type, must be non-null.
		if(tipo.equalsIgnoreCase("sincronizar_estoque") && !parans.equalsIgnoreCase("OK"))
		{
			Toast t = Toast.makeText(this, "Erro ao sincronizar estoque", Toast.LENGTH_LONG);
			t.show();
		}
		
		// When the stock-sync setting is on, the order's local item and ccvendc rows are deleted
		// whatever ok or parans report.
		if(configs.getTrabEstoqueSincronizado() != null 
				&& configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S"))
		{
			RepositorioVendaI rep = new RepositorioVendaI(this);

			rep.deletePorCodPedido(codVenda);

			RepositorioCcVendC repccvendc = new RepositorioCcVendC(
					this, configs.getCodRegistro());
			repccvendc.delete(codVenda);
		}
	}
	
	public AtividadePedidosAEnviar getThis()
	{
		return this;
	}
}
