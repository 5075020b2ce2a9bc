/*
 * Screen for writing a new message, or for replying to the message passed in the intent extra
 * "MENSAGEM_SELECIONADA". onCreate fills the locked sender field from the stored Configs. It then
 * either limits the recipient spinner to the original sender or starts an import of the seller
 * list. The import task reports back through the IImportacaoExportacao callbacks, where
 * terminouExecucao rebuilds the spinner. enviar stores the composed message locally and starts an
 * export task, whose result returns through the same callbacks and is told apart by table name.
 * The vendedores list and the spinner must stay aligned, because the recipient code is read by
 * spinner index.
 */
package com.prirazo.gui.mensagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Mensagem;
import com.prirazo.classes.Vendedor;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioMensagem;
import com.prirazo.dao.repositorios.RepositorioVendedor;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.gui.IMenu;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaExportacaoDados;
import com.prirazo.net.tarefa.TarefaImportacaoDados;
import com.prirazo.util.Constantes;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.TelaNotificacao;

import java.util.ArrayList;
import java.util.List;

public class AtividadeNovaResponderMensagem extends Activity implements IImportacaoExportacao, IMenu {

	private static final String MENSAGEM_ENVIANDO_MENSGAEM = "Enviando mensagem...";
	private static final String MENSAGEM_OBTENDO_LISTA_VENDEDORES = "obtenado lista de vendedores...";
	
	private Spinner spinerDestinatario;
	private EditText campoAssunto;
	private MultiAutoCompleteTextView campoTextoMensagem;

	private Mensagem mensagem;
	private ProgressDialog progressDialog;

	private Configs configs;
	/**
	 * Text for the progress dialog. mostrarMensagem re-applies it in place of the text the task
	 * reports, so the dialog keeps whichever of the two fixed messages the current operation set.
	 */
	private String mensagemDialogo;
	/**
	 * Sellers whose names fill the spinner, in the same order. terminouExecucao removes the
	 * device's own entry so that index i here matches spinner position i. It stays empty when the
	 * spinner holds only the original sender.
	 */
	private List<Vendedor> vendedores = new ArrayList<Vendedor>();
	private LogAcoesPrograma lap;
	/**
	 * True when no message came in the intent; it decides which arguments enviar passes to the
	 * export task.
	 */
	private boolean mensagemNova;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lap = new LogAcoesPrograma(this);
		setContentView(R.layout.atividade_nova_responder_mensagem);
		// Null for a new message, otherwise the message being answered.
		this.mensagem = (Mensagem) this.getIntent().getSerializableExtra("MENSAGEM_SELECIONADA");
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(this);
		configs = repositorioConfigs.buscaConfigs();
		EditText campoRemetente = (EditText) findViewById(R.id.atividade_nova_responder_mensagem_campo_texto_nome_remetente);
		this.spinerDestinatario = (Spinner) findViewById(R.id.atividade_nova_responder_mensagem_spinner_nome_destinatario);
		this.campoAssunto = (EditText) findViewById(R.id.atividade_nova_responder_mensagem_campo_texto_assunto);
		this.campoTextoMensagem = (MultiAutoCompleteTextView) findViewById(R.id.atividade_nova_responder_mensagem_campo_texto_mensagem);
		campoRemetente.setText(this.configs.getNomeVendedor());
		campoRemetente.setEnabled(false);
		if (mensagem != null) {
			mensagemNova = false;
			/**Vendedor do tipo "V" só pode responder ao remetente da mensagem original,
			 * portanto a lista de destinatários contém apenas esse remetente*/
			if(this.configs.getTipoVendedor().equalsIgnoreCase("V")){
				List<String> listaTemp = new ArrayList<String>();
				listaTemp.add(mensagem.getNomeRemetente());
				ArrayAdapter<String> adptadorTemp = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, listaTemp);
				this.spinerDestinatario.setAdapter(adptadorTemp);
			}
			/**Caso contrario, o vendedor poderá selecionar qualquer destinatário da lista de vendedores*/
			else{
				obterListaVendedores();
			}
			// The prefix is added on every reply, so answering a message whose subject is "RE:
			// Preço" gives "RE: RE: Preço".
			this.campoAssunto.setText("RE: " + mensagem.getAssunto());
		}else{
			mensagemNova = true;
			obterListaVendedores();
		}

		// Each of the three focus listeners below writes the field's current text to the action
		// log when the field loses focus.
		campoRemetente.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean temFoco) {
				if(!temFoco)
				lap.salvarLog("atividade_nova_responder_mensagem", "campoRemetente", campoRemetente.getText().toString());
			}
		});
		
		campoAssunto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean temFoco) {
				if(!temFoco)
				lap.salvarLog("atividade_nova_responder_mensagem", "campoAssunto", campoAssunto.getText().toString());
			}
		});
		
		
		campoTextoMensagem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean temFoco) {
				if(!temFoco)
				lap.salvarLog("atividade_nova_responder_mensagem", "campoTextoMensagem", campoTextoMensagem.getText().toString());
			}
		});
		
		spinerDestinatario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The index is checked against vendedores because, in a type "V" reply, the
				// spinner holds one name while vendedores is empty, so nothing is logged there.
				int posicao = spinerDestinatario.getSelectedItemPosition();
				if (posicao >= 0 && posicao < vendedores.size())
					lap.salvarLog("atividade_nova_responder_mensagem", "spinerDestinatario", vendedores.get(posicao).getCodVendedor());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**Busca no servidor a lista de vendedores para preencher os destinatários.*/
	public void obterListaVendedores() {
		// Configs are reloaded here, replacing the copy read in onCreate.
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(this);
		configs = repositorioConfigs.buscaConfigs();
		mensagemDialogo = MENSAGEM_OBTENDO_LISTA_VENDEDORES;
		// The dialog is only created here. comecouExecucao shows it once the task starts, and
		// terminouExecucao dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(mensagemDialogo);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		if(Conexao.verificaConexao(this)){
			// The table name "vendedores" comes back in terminouExecucao and separates this result
			// from a message export.
			TarefaImportacaoDados tarefaImportacaoDados = new TarefaImportacaoDados(this, "vendedores");
			tarefaImportacaoDados.execute();
		}else{
			// Without a connection only an alert appears and vendedores stays empty, so a new
			// message from enviar then gets destination "0".
			DialogoAlerta.createDialogOk(this, null, getResources().getString(R.string.texto_conexao_internet_titulo), getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
		}
	}

	public void enviar(View view) {
		lap.salvarLog("atividade_nova_responder_mensagem", "enviar");
		Mensagem mensagemAux = new Mensagem();
		// An empty body stops the send with a toast. The check is on the exact text, so a body of
		// only spaces passes.
		if(campoTextoMensagem.getText().toString().equalsIgnoreCase("")){
			Toast.makeText(this, "Você não escreveu nenhuma mensagem.", Toast.LENGTH_LONG).show();
		}else{
			mensagemAux.setAssunto(campoAssunto.getText().toString());
			mensagemAux.setCodRegistro(configs.getCodRegistro());
			mensagemAux.setCodVendedor(configs.getCodVendedor());
			mensagemAux.setMensagem(campoTextoMensagem.getText().toString());
			mensagemAux.setNomeRemetente(configs.getNomeVendedor());
			// A new message goes to the seller at the spinner position, or to "0" when no sellers
			// were loaded. A reply from a non-"V" seller with a loaded list also uses the spinner
			// choice. Any other reply goes back to the original message's seller code.
			if(mensagem==null){
				if(vendedores.size()>0)
					mensagemAux.setCodDestinatario(vendedores.get(spinerDestinatario.getSelectedItemPosition()).getCodVendedor());
				else
					mensagemAux.setCodDestinatario("0");
			}else if(!configs.getTipoVendedor().equalsIgnoreCase("V") && vendedores.size()>0)
				mensagemAux.setCodDestinatario(vendedores.get(spinerDestinatario.getSelectedItemPosition()).getCodVendedor());
			else
				mensagemAux.setCodDestinatario(mensagem.getCodVendedor());

			RepositorioMensagem repositorioMensagem = new RepositorioMensagem(this, configs.getCodRegistro());
			// The insert happens before the connection check, so the message is written locally
			// whether or not the export can start.
			repositorioMensagem.insert(mensagemAux);
			mensagemDialogo = MENSAGEM_ENVIANDO_MENSGAEM;
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(mensagemDialogo);
			progressDialog.setCancelable(false);
			if(Conexao.verificaConexao(this)){
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				TarefaExportacaoDados tarefaExportacaoDados = new TarefaExportacaoDados(this);
				// A new message is exported with id 0 and flag "S"; a reply passes the original
				// message's id with flag "N".
				if(mensagemNova){
					tarefaExportacaoDados.execute("mensagem", String.valueOf(0), "S");	
				}else{
					tarefaExportacaoDados.execute("mensagem", String.valueOf(mensagem.getIdMensagem()), "N");
				}
			}else{
				progressDialog.setMessage("Nenhuma rede conectada.\nSeu dispositivo não está conectado à internet");
				DialogoAlerta.createDialogOk(this, null, getResources().getString(R.string.texto_conexao_internet_titulo), getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
			}
		}
	}

	@Override
	public void comecouExecucao() {
		// The check keeps a repeated start callback from showing the dialog a second time.
		if(!progressDialog.isShowing())
			progressDialog.show();

	}

	@Override
	public void mostrarMensagem(String mensagem) {
		progressDialog.setMessage(mensagemDialogo);
	}

	@Override
	public void terminouExecucao(String mensagem, boolean sucesso, String tabela, int statusCodeHttp) {
		// Results are sorted first by HTTP status: 403 shows the returned text in a dialog, and -1
		// means an automatic import is running. Otherwise the table name decides: "vendedores"
		// rebuilds the recipient list, and anything else is the message export result.
		if(statusCodeHttp==403){
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("MaisVendas")
			.setMessage(mensagem)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dia, int botao) {
					dia.cancel();
				}
			}).show();
		}else if(statusCodeHttp==-1){
			TelaNotificacao.criarTelaNotificacao(this, "Importação automática em andamento. Por favor, aguarde um momento para poder realizar esta operação");
		}else if(tabela.equalsIgnoreCase("vendedores")) {
			RepositorioVendedor repositorioVendedor = new RepositorioVendedor(this, configs.getCodRegistro());
			vendedores = repositorioVendedor.listar();
			List<String> listaTemp = new ArrayList<String>();
			if(vendedores!=null){
				// Entries whose device id matches this device's IMEI are removed so the user
				// cannot pick themselves. i is stepped back after a removal so that the element
				// shifting into index i is not skipped. With [A, self, B], self is removed at i=1,
				// i returns to 0 and then advances to 1, which is now B.
				for (int i = 0; i < vendedores.size(); i++) {
					if(!vendedores.get(i).getIdAparelho().equalsIgnoreCase(Constantes.getImei(this)))
						listaTemp.add(vendedores.get(i).getNomeVendedor());
					else {
						vendedores.remove(i);
						i--;
					}
				}
			}
			// When the repository returns null, listaTemp is empty and the spinner is cleared.
			ArrayAdapter<String> adptadorTemp = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, listaTemp);
			spinerDestinatario.setAdapter(adptadorTemp);
		}else {
			if(sucesso){
				TelaNotificacao.criarTelaNotificacao(this, "Mensagem enviada com sucesso.");
			}else{
				TelaNotificacao.criarTelaNotificacao(this, "Erro ao enviar mensagem.");
			}

		}
		// This runs after every branch and closes whichever dialog the import or send created.
		progressDialog.dismiss();
	}

	public void voltar(View v) {
		verificaSaida();
	}
	
	@Override
	public void onBackPressed() {
		verificaSaida();
	}
	
	/**
	 * Both the back key and the on-screen back button ask for confirmation. Only "Sim" finishes
	 * the activity; "Não" just closes the dialog.
	 */
	public void verificaSaida(){
		lap.salvarLog("atividade_nova_responder_mensagem", "voltar");
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("MaisVendas")
		.setMessage("Deseja cancelar o envio da mensagem?")
		.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dia, int botao) {
				finish();
			}
		}).setNegativeButton("Não", null).show();
	}
	
	
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = getMenuInflater();
        // The menu with the debit/credit report is inflated only when TrabDebCredVenda is "S",
        // ignoring case; otherwise menu2 is used.
        if(configs.getTrabDebCredVenda()!=null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
        	menuInflater.inflate(R.menu.menu, menu);
		else
        	menuInflater.inflate(R.menu.menu2, menu);
        return true;
   	}

   	public boolean onOptionsItemSelected(MenuItem item){
       	switch (item.getItemId()) {
       	case R.id.menu_configuracoes:
       		configuracoes();
       		return true;
       	case R.id.menu_relatorio_debcred:
       		// The flag is checked again here and once more in relatorioDebCred, and the item is
       		// consumed either way.
       		if(configs.getTrabDebCredVenda()!=null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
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
		// Screens are opened through implicit intent action strings, which have to match the
		// actions the target activities declare.
		startActivity(new Intent("configuracoes"));
	}

	@Override
	public void vendasExportadas() {
		startActivity(new Intent("vendas_exportadas"));
	}

	@Override
	public void relatorioDebCred() {
		if(configs.getTrabDebCredVenda()!=null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
			startActivity(new Intent("relatorio_debcred"));
	}
}
