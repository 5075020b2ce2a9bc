/*
 * Lets the seller type a new password twice and, when both match, passes its SHA-512 hash to
 * TarefaLoginVendedor, either registering it or, with a recovery code from the Intent, replacing
 * it. onCreate reads the mode from the Intent's boolean extra; cadastrar builds the progress
 * dialog, checks connectivity and starts the task. The ITarefaloginVendedor callbacks drive that
 * dialog and handle the result. On status 200 the hash is stored in Configs and saved; other
 * statuses show a notification.
 */
package com.prirazo.gui.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.Atividade;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaLoginVendedor;
import com.prirazo.util.Criptografia;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.TelaNotificacao;

public class AtividadeCadastrarSenha extends Atividade implements TarefaLoginVendedor.ITarefaloginVendedor{
	
	/**
	 * Intent extra key for the mode: true or absent means registration, false means recovery.
	 */
	public static final String CADASTRAR_SENHA = "CADASTRAR_SENHA";
	/**
	 * Intent extra key for the recovery code sent as the fifth task argument in recovery mode.
	 */
	public static final String SENHA_RECUPERACAO = "SENHA_RECUPERACAO";
	
	private EditText campotextoSenha,campotextorepetirSenha;
	
	private LogAcoesPrograma lap;
	
	/**
	 * Rebuilt on each cadastrar call before the task starts; the callbacks show, update and
	 * dismiss this instance.
	 */
	private ProgressDialog dialogoProcesso;
	
	private RepositorioConfigs repositorioConfigs;
	private Configs configs;
	
	private boolean clienteNovo = true;
	
	private String senhaRecuperacao;
	/**
	 * Kept between request and response so terminouExecucao stores the same hash that was sent.
	 */
	private String hashSenha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lap = new LogAcoesPrograma(AtividadeCadastrarSenha.this);
		
		setContentView(R.layout.atividade_cadastrar_senha);
		
		campotextoSenha = (EditText)findViewById(R.id.atividade_cadastrar_senha_campo_senha);
		campotextorepetirSenha = (EditText) findViewById(R.id.atividade_cadastrar_senha_campo_repetir_senha);
		
		repositorioConfigs = new RepositorioConfigs(AtividadeCadastrarSenha.this);
		
		configs = repositorioConfigs.buscaConfigs();
		
		Intent intent = getIntent();
		clienteNovo = intent.getBooleanExtra(CADASTRAR_SENHA, true);
		// May be null when the extra is absent; only the recovery branch uses it.
		senhaRecuperacao = intent.getStringExtra(SENHA_RECUPERACAO);
		
		campotextoSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean focado) {
				// Logs only when the field loses focus, not when it gains it.
				if(!focado){
					lap.salvarLog("atividade_cadastrar_senha", "campotextoSenha");
				}
				
			}
		});
		
		campotextorepetirSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean focado) {
				if(!focado){
					lap.salvarLog("atividade_cadastrar_senha", "campotextorepetirSenha");
				}
				
			}
		});
		
	}
	
	public void cadastrar(View view){
		
		lap.salvarLog("atividade_cadastrar_senha", "cadastrar");
		
		String senha = campotextoSenha.getText().toString();
		// Exact, case-sensitive comparison; two empty fields count as matching and go on to
		// hashing.
		if(senha.equals(campotextorepetirSenha.getText().toString())){
			
			if(clienteNovo){
				// Only the hash goes into the task arguments, not the typed text.
				this.hashSenha = Criptografia.getSha512Hash(senha);
				
				dialogoProcesso = new ProgressDialog(this);
				dialogoProcesso.setMessage("Cadastrando senha...");
				dialogoProcesso.setCancelable(false);
				// Without a connection the dialog is created but never shown and no task runs; an
				// alert is shown instead.
				if(Conexao.verificaConexao(this)){
					TarefaLoginVendedor tarefaLoginVendedor = new TarefaLoginVendedor(this, dialogoProcesso, getApplicationContext());
		        	// Argument order: action "cadastro", registration code, seller code, password
		        	// hash.
		        	tarefaLoginVendedor.execute(new String[] { "cadastro", configs.getCodRegistro(), configs.getCodVendedor(),hashSenha});
				}else{
					DialogoAlerta.createDialogOk(
							AtividadeCadastrarSenha.this,
							null,							
							getResources().getString(R.string.texto_conexao_internet_titulo),
							getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg),	
							true);
				}
			}else{
				this.hashSenha = Criptografia.getSha512Hash(senha);
				
				dialogoProcesso = new ProgressDialog(this);
				dialogoProcesso.setMessage("Cadastrando nova senha...");
				dialogoProcesso.setCancelable(false);
				
				if(Conexao.verificaConexao(this)){
					TarefaLoginVendedor tarefaLoginVendedor = new TarefaLoginVendedor(this, dialogoProcesso, getApplicationContext());
		        	// Same order as registration but with action "recuperar" and the recovery code
		        	// appended.
		        	tarefaLoginVendedor.execute(new String[] { "recuperar", configs.getCodRegistro(), configs.getCodVendedor(), hashSenha, senhaRecuperacao});
				}else{
					DialogoAlerta.createDialogOk(
							AtividadeCadastrarSenha.this,
							null,							
							getResources().getString(R.string.texto_conexao_internet_titulo),
							getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg),	
							true);
				}
			}
			
		}else{
			// On mismatch only the repeat field is cleared and flagged, so the user retypes it
			// while the first field keeps its text.
			campotextorepetirSenha.setError("As senhas fornecidas são diferentes");
			campotextorepetirSenha.setText("");
		}		
	}	
	
	public void voltar(View v){
		lap.salvarLog("atividade_cadastrar_senha", "voltar");
		finish();
	}
	
	/**
	 * Métodos abstratos de ITarefaLoginVendedor
	 */

	@Override
	public void comecouExecucao() {
		dialogoProcesso.show();
	}

	@Override
	public void terminouExecucao(String resposta,String erro,int codigoStatus) {		
		// Dismissed first so the dialog closes whatever the outcome.
		dialogoProcesso.dismiss();
		
		// Status 200 is success, 403 an outdated-version notice, -1 an automatic import in
		// progress; any other code shows the task's error text.
		if(codigoStatus == 200){
			
			if(clienteNovo){
				new AlertDialog.Builder(AtividadeCadastrarSenha.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("MaisVendas")
				.setMessage("Senha cadastrada com sucesso.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog,int arg1) {
						
						dialog.cancel();
						// Pressing OK closes this screen and returns to the previous one.
						finish();
					}					
				}).show();

			}else{
				new AlertDialog.Builder(AtividadeCadastrarSenha.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("MaisVendas")
				.setMessage("Senha alterada com sucesso.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog,int arg1) {
						
						dialog.cancel();
						finish();
						
						
					}					
				}).show();
			}	
			
			// Runs right after show(), which does not block, so the hash is saved before the user
			// presses OK and only on status 200.
			configs.setSenhaLogin(hashSenha);
			repositorioConfigs.insertOrUpdate(configs);
			
		}else if(codigoStatus == 403){
			TelaNotificacao.criarTelaNotificacao(this,"Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.");
		}else if(codigoStatus == -1){
			TelaNotificacao.criarTelaNotificacao(this,"Importação automática em andamento. Por favor, aguarde um momento para poder realizar esta operação");
		}else{
			TelaNotificacao.criarTelaNotificacao(this,erro);
		}				
		
	}

	@Override
	public void mostrarMensagem(String m) {
		// Replaces the progress text while the task runs.
		dialogoProcesso.setMessage(m);		
	}

}
