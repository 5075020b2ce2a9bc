/*
 * Shows the seller's stored identity data read-only and lets them log in, ask for a password
 * recovery email, or enter a recovery code. A login hashes the typed password with SHA-512 and
 * either sends it through TarefaLoginVendedor, when Conexao.verificaConexao returns true, or
 * compares it with the hash kept in Configs. Login and recovery share one task type, so the field
 * OPERACAO_CORRENTE records which one was started and terminouExecucao reads it to interpret the
 * returned code. A successful login reschedules a repeating broadcast alarm, resets two preference
 * flags, clears RepositorioVendaIT and opens the main menu.
 */
package com.prirazo.gui.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.gui.Atividade;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaLoginVendedor;
import com.prirazo.servico.Receiver;
import com.prirazo.util.Constantes;
import com.prirazo.util.Criptografia;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.Preferencia;
import com.prirazo.util.TelaNotificacao;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives comecouExecucao, mostrarMensagem and terminouExecucao from TarefaLoginVendedor, which
 * is passed this activity as its listener.
 */
public class AtividadeLoginVendedor extends Atividade implements TarefaLoginVendedor.ITarefaloginVendedor {

	public static final String VERSAO_MAISVENDAS = "VERSAO_MAISVENDAS";
	/**
	 * Key read from the saved instance state in onCreate and forwarded as an extra to the main
	 * menu intent.
	 */
	public static final String VERIFICAR_VENDEDOR = "VERIFICAR_VENDEDOR";

	private Configs configs;

	/**
	 * Index 0 is login and index 1 is recovery; each value is both the task's first argument and
	 * the tag stored in OPERACAO_CORRENTE.
	 */
	private String[] arrayOperacos = { "login", "enviar_senha_recuperacao" };
	/**
	 * Set before a task starts, so the result callback can tell a login result from a recovery
	 * result.
	 */
	private String OPERACAO_CORRENTE = "login";

	/**
	 * Created anew by each login or recovery request; the task callbacks use it without a null
	 * check, so they rely on one of those requests having run first.
	 */
	private ProgressDialog dialogoProcesso;
	private boolean verificarVendedor;
	private EditText campoTextoSenhaVendedor;

	private LogAcoesPrograma lap;

	/**
	 * Minutes, used as both the first alarm delay and its repeat interval.
	 */
	private int tempoImportacao = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lap = new LogAcoesPrograma(this);

		setContentView(R.layout.atividade_login_vendedor);

		EditText campoVersaoAndroid = (EditText) findViewById(R.id.atividade_login_vendedor_campo_versao_android);
		EditText campoVersaoAplicativo = (EditText) findViewById(R.id.atividade_login_vendedor_campo_versao_aplicativo);
		EditText campoImei = (EditText) findViewById(R.id.atividade_login_vendedor_campo_imei);
		final EditText campoTextoNomeVendedor = (EditText) findViewById(R.id.atividade_login_vendedor_campo_nome_vendedor);
		final EditText campoCodigoVendedor = (EditText) findViewById(R.id.atividade_login_vendedor_campo_codigo_vendedor);
		campoTextoSenhaVendedor = (EditText) findViewById(R.id.atividade_login_vendedor_campo_senha_vendedor);

		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(this);
		// Loaded once; login and recovery read the registration and seller codes from this
		// snapshot.
		configs = repositorioConfigs.buscaConfigs();

		// Settando os valores dos campos de acordo com as configuracoes da
		// base de dados
		campoTextoNomeVendedor.setText(configs.getNomeVendedor());
		campoImei.setText(Constantes.getImei(this));
		campoCodigoVendedor.setText(configs.getCodVendedor());
		campoVersaoAndroid.setText(getVersaoAndroid());
		campoVersaoAplicativo.setText(getNomeVersaoSistema());

		// These fields only display values, so they cannot receive focus for editing.
		campoTextoNomeVendedor.setFocusable(false);
		campoImei.setFocusable(false);
		campoCodigoVendedor.setFocusable(false);
		campoVersaoAndroid.setFocusable(false);
		campoVersaoAplicativo.setFocusable(false);

		verificarVendedor = false;

		if (savedInstanceState != null) {
			verificarVendedor = savedInstanceState.getBoolean(VERIFICAR_VENDEDOR);
		}

		// A null stored hash means no password was registered yet, so the registration screen
		// opens with CADASTRAR_SENHA true; onCreate still finishes setting up this screen.
		if (configs.getSenhaLogin() == null) {
			Intent it = new Intent("cadastrar_senha");
			it.putExtra("CADASTRAR_SENHA", true);

			startActivity(it);
		}

		campoTextoNomeVendedor.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					lap.salvarLog("atividade_login_vendedor", "campoTextoNomeVendedor", campoTextoNomeVendedor
							.getText().toString());
				}
			}
		});

		campoTextoSenhaVendedor.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Unlike the name field, only the field name is logged here, never the typed
					// text.
					lap.salvarLog("atividade_login_vendedor", "campoTextoSenhaVendedor");
				}
			}
		});
	}

	public void login(View v) {
		String senha = campoTextoSenhaVendedor.getText().toString();

		final String CODIGO_REGISTRO = configs.getCodRegistro();
		final String CODIGO_VENDEDOR = configs.getCodVendedor();

		OPERACAO_CORRENTE = arrayOperacos[0];
		lap.salvarLog("atividade_login_vendedor", "login");

		// Comparing with the empty string under equalsIgnoreCase is the same as an emptiness test.
		if (!senha.equalsIgnoreCase("")) {
			// The hash is computed before both branches, so the server and the offline check each
			// get the hash, never the plain text.
			senha = Criptografia.getSha512Hash(senha);

			dialogoProcesso = new ProgressDialog(this);
			dialogoProcesso.setMessage("Come\u00e7ando a Exporta\u00e7\u00e3o...");
			dialogoProcesso.setCancelable(false);

			if (Conexao.verificaConexao(this)) {
				TarefaLoginVendedor tarefaLoginVendedor = new TarefaLoginVendedor(this, dialogoProcesso, this
						.getApplicationContext());
				// Arguments in order: operation, registration code, seller code, hashed password.
				tarefaLoginVendedor.execute(arrayOperacos[0], CODIGO_REGISTRO, CODIGO_VENDEDOR, senha);
			} else {
				// Sem conexao: valida com a senha salva localmente
				if (senha.equalsIgnoreCase(configs.getSenhaLogin())) {
					// Offline, a match with the stored hash opens the menu without any server
					// contact.
					chamaAtividadeMenuInicial(verificarVendedor);
				} else {

					campoTextoSenhaVendedor.setError("Nome do vendedor ou senha inv\u00e1lido.");
				}
			}
		} else {
			Toast.makeText(AtividadeLoginVendedor.this, "Forne\u00e7a uma senha v\u00e1lida", Toast.LENGTH_LONG).show();
			campoTextoSenhaVendedor.setError("Forne\u00e7a uma senha v\u00e1lida");
		}
	}

	public void recuperarSenha(View v) {

		final String CODIGO_REGISTRO = configs.getCodRegistro();
		final String CODIGO_VENDEDOR = configs.getCodVendedor();

		OPERACAO_CORRENTE = arrayOperacos[1];
		lap.salvarLog("atividade_login_vendedor", "recuperar_senha");

		dialogoProcesso = new ProgressDialog(this);
		dialogoProcesso.setMessage("Gerando senha de acesso...");
		dialogoProcesso.setCancelable(false);

		if (Conexao.verificaConexao(this)) {
			TarefaLoginVendedor tarefaLoginVendedor = new TarefaLoginVendedor(this, dialogoProcesso, this
					.getApplicationContext());
			// Recovery sends no password, only the operation and the two codes.
			tarefaLoginVendedor.execute(arrayOperacos[1], CODIGO_REGISTRO, CODIGO_VENDEDOR);
		} else {
			// Without a connection no task is started, so dialogoProcesso is never shown.
			DialogoAlerta.createDialogOk(this, null, getResources().getString(R.string.texto_conexao_internet_titulo),
					getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
		}
	}

	public void inserirSenhaRecuperacao(View v) {
		lap.salvarLog("atividade_login_vendedor", "inserir_senha_recuperacao");
		LayoutInflater inflator = LayoutInflater.from(this);
		View dialogo = inflator.inflate(R.layout.layout_dialogo_alerta_prompt, null);
		final EditText campoEmail = (EditText) dialogo.findViewById(R.id.layout_dialogo_alerta_prompt_campo_texto);
		TextView labelMensagem = (TextView) dialogo.findViewById(R.id.layout_dialogo_alerta_prompt_label_mensagem1);

		labelMensagem.setText("Forne\u00e7a a senha de recupera\u00e7\u00e3o que foi enviada para seu Email");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogo);

		builder.setCancelable(true).setTitle("MaisVendas").setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						String senhaRecuperacao = campoEmail.getText().toString();
						// Any code whose length is not exactly 6 is rejected; for example "12345"
						// shows the toast and nothing opens.
						if (senhaRecuperacao.length() != 6) {
							Toast.makeText(AtividadeLoginVendedor.this, "Senha de recupera\u00e7\u00e3o inv\u00e1lida.",
									Toast.LENGTH_LONG).show();
						} else {
							Intent it = new Intent("cadastrar_senha");
							it.putExtra("CADASTRAR_SENHA", false);
							// Only the SHA-512 hash of the recovery code reaches the registration
							// screen, which is opened with CADASTRAR_SENHA false.
							it.putExtra("SENHA_RECUPERACAO", Criptografia.getSha512Hash(senhaRecuperacao));

							startActivity(it);
						}

						// Runs after both branches, so the prompt closes even when the code was
						// rejected.
						dialog.cancel();
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shared by the online success path, the offline match and the timeout fallback.
	 */
	public void chamaAtividadeMenuInicial(boolean verificarVendedor) {

		// Reagenda o alarme de importacao automatica periodica
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread tempoImportacao minutes after login; with
				// tempoImportacao 1 the alarm is set 60000 ms later and then repeats every 60000
				// ms from that moment.
				Intent intent = new Intent(AtividadeLoginVendedor.this.getApplicationContext(), Receiver.class);
				PendingIntent sender2 = PendingIntent.getBroadcast(AtividadeLoginVendedor.this, 1, intent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
				AlarmManager am1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// An existing broadcast for Receiver with request code 1 is cancelled before an
				// identical one is registered with setRepeating.
				am1.cancel(sender2);

				intent = new Intent(AtividadeLoginVendedor.this.getApplicationContext(), Receiver.class);
				sender2 = PendingIntent.getBroadcast(AtividadeLoginVendedor.this.getApplicationContext(), 1, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
				am1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

				am1.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), tempoImportacao * 60000,
						sender2);
			}
		}, 60000 * tempoImportacao);

		Intent it = new Intent("menu_inicial");
		// Both flags are reset to "0" on every successful entry to the menu.
		new Preferencia(this, "maivendas_preferencias").putStringPreferencia("bloqueio_imp_exp",
				"0");
		new Preferencia(this, "maivendas_preferencias").putStringPreferencia("imp_completa", "0");

		it.putExtra(VERIFICAR_VENDEDOR, verificarVendedor);

		// Clears every row of this repository before the menu opens.
		new RepositorioVendaIT(this).deleteTudo();

		startActivity(it);

		// Finishing removes the login screen, so going back from the menu does not return here.
		finish();
	}

	public void voltar(View v) {
		lap.salvarLog("atividade_login_vendedor", "voltar");
		this.finish();
	}

	@Override
	public void comecouExecucao() {
		dialogoProcesso.show();
	}

	@Override
	public void terminouExecucao(String resultado, String status, int codigo) {
		// Dismissed first, for every result code and both operations.
		dialogoProcesso.dismiss();

		if (OPERACAO_CORRENTE.equalsIgnoreCase(arrayOperacos[0])) {

			if (codigo == 200) {

				/*
				 * Carrega o menu
				 */
				chamaAtividadeMenuInicial(verificarVendedor);
			} else if (codigo == 501) {
				campoTextoSenhaVendedor.setError("Nome do vendedor ou senha inv\u00e1lido.");
			} else if (codigo == 500) {
				TelaNotificacao.criarTelaNotificacao(this, "Erro interno do servidor. Verifique com seu gerente.");
			} else if (codigo == 403) {
				TelaNotificacao
						.criarTelaNotificacao(
								this,
								"Sua vers\u00e3o do MaisVendas est\u00e1 desatualizada. Acesse o GooglePlay para obter a vers\u00e3o mais recente do aplicativo.");

			} else if (codigo == 408) {
				TelaNotificacao.criarTelaNotificacao(this, "O servidor est\u00e1 fora do ar.");
				// On a 408 timeout the login falls back to the stored hash, just as the offline
				// path does.
				if (senhaConfereComSalva()) {
					chamaAtividadeMenuInicial(verificarVendedor);
				} else {
					campoTextoSenhaVendedor.setError("Nome do vendedor ou senha inv\u00e1lido.");
				}
			} else if (codigo == -1) {
				TelaNotificacao
						.criarTelaNotificacao(
								this,
								"Importa\u00e7\u00e3o autom\u00e1tica em andamento. Por favor, aguarde um momento para poder realizar esta opera\u00e7\u00e3o");
			} else {
				// Any code not listed above shows this generic failure.
				TelaNotificacao.criarTelaNotificacao(this, "N\u00e3o foi poss\u00edvel realizar o login. Tente novamente.");
			}

		} else if (OPERACAO_CORRENTE.equalsIgnoreCase(arrayOperacos[1])) {

			if (codigo == 200) {
				TelaNotificacao
						.criarTelaNotificacao(
								this,
								"Uma mensagem foi enviada para seu email, cadastrado no sistema, com as instru\u00e7\u00f5es para recupera\u00e7\u00e3o da senha de acesso.");
			} else if (codigo == 404) {

				TelaNotificacao.criarTelaNotificacao(this,
						"Vendedor n\u00e3o cadastrado no sistema. Verifique com seu gerente.");
			} else if (codigo == 500) {
				TelaNotificacao.criarTelaNotificacao(this,
						"N\u00e3o h\u00e1 email cadastrado no sistema. Entre em contato com a ger\u00eancia.");
			} else if (codigo == 403) {
				TelaNotificacao
						.criarTelaNotificacao(
								this,
								"Sua vers\u00e3o do MaisVendas est\u00e1 desatualizada. Acesse o GooglePlay para obter a vers\u00e3o mais recente do aplicativo.");

			} else if (codigo == 408) {
				TelaNotificacao.criarTelaNotificacao(this, "O servidor est\u00e1 fora do ar.");
				// A recovery timeout can still open the menu when the typed password matches the
				// stored hash; on a mismatch no error is set.
				if (senhaConfereComSalva()) {
					chamaAtividadeMenuInicial(verificarVendedor);
				}
			} else if (codigo == -1) {
				TelaNotificacao
						.criarTelaNotificacao(
								this,
								"Importa\u00e7\u00e3o autom\u00e1tica em andamento. Por favor, aguarde um momento para poder realizar esta opera\u00e7\u00e3o");
			}
		}
	}

	@Override
	public void mostrarMensagem(String mensagem) {
		// Lets the task replace the progress text while it runs.
		dialogoProcesso.setMessage(mensagem);
	}

	/**
	 * The hash is computed again from the current field text; an empty field returns false without
	 * hashing.
	 */
	private boolean senhaConfereComSalva() {
		String senha = campoTextoSenhaVendedor.getText().toString();
		return !senha.equalsIgnoreCase("")
				&& Criptografia.getSha512Hash(senha).equalsIgnoreCase(configs.getSenhaLogin());
	}

}
