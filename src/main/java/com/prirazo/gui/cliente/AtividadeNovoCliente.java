/*
 * Shows a form for creating a client or, when a serialized "cliente" extra is present, editing
 * that client, spread over a basic tab and an additional tab. onCreate binds every view, attaches
 * input masks and logging focus listeners, picks the individual (CPF) or company (CNPJ) layout,
 * and fills the fields from the loaded client. Leaving the CEP or CPF/CNPJ field starts a
 * background lookup, and setCamposEndereco and setCarregandoCpfCnpj update the form with the
 * results. Saving runs verificaCampos and asks for confirmation. It then rejects an already
 * registered document for new clients, builds the object in createCliente and inserts it; an edit
 * replaces the old row. The fields tipoPessoa, numeroAba, editar, codPrecoTabPreco and the reused
 * cliente carry state between the listeners, validation and persistence.
 */
package com.prirazo.gui.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.CEP;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.TabelaPreco;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioTabelaPreco;
import com.prirazo.gui.IMenu;
import com.prirazo.net.tarefa.IAtividadeCEP;
import com.prirazo.net.tarefa.IAtividadeCpfCnpj;
import com.prirazo.net.tarefa.TarefaObtemDadosCEP;
import com.prirazo.net.tarefa.TarefaVerificarCpfCnpj;
import com.prirazo.util.Criptografia;
import com.prirazo.util.Data;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.Mascara;
import com.prirazo.util.MascaraCep;
import com.prirazo.util.MascaraTelefone;
import com.prirazo.util.Mascaras;
import com.prirazo.util.Validador;
import com.prirazo.util.ValidadorCNPJ;
import com.prirazo.util.ValidadorCPF;
import com.prirazo.util.ValidadorInscricaoEstadual;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Activity da tela de cadastro de clientes
 * Usada também pra editar dados do cliente
 * 
 */
public class AtividadeNovoCliente extends Activity implements IAtividadeCEP, IAtividadeCpfCnpj, IMenu{
	
	/**
	 * Request code that mostraDatePicker passes to showDialog and that onCreateDialog matches to
	 * build the birth-date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;

	// Constantes que indicam se a pessoa e fisico ou juridico
	private static final int TIPO_PESSOA_JURIDICA = 1;
	/**
	 * createCliente compares tipoPessoa with the literal 1, so the value of TIPO_PESSOA_JURIDICA
	 * must stay 1 for that check to keep meaning "company".
	 */
	private static final int TIPO_PESSOA_FISICA = 2;

	/**
	 * Fixed price code that createCliente writes to every saved client through setCodPreco; the
	 * price table the user picks is stored separately, from codPrecoTabPreco.
	 */
	private static final String COD_PRECO_PADRAO = "00";
	
	/**
	 * Starts as company. onCreate resets it from the loaded client's document shape and the radio
	 * group changes it later. verificaCampos, createCliente, verificarCpfCnpj and the duplicate
	 * messages all branch on it.
	 */
	private int tipoPessoa = TIPO_PESSOA_JURIDICA;

	private EditText campoNome;
    private EditText campoNomeFantasia;
	private EditText campoInscricaoEstadual;
	private EditText campoCPFCNPJ;
	private EditText campoTelefone;
	private EditText campoDataNascimento;
	private EditText campoLimiteCredito;
	private EditText campoCEP;
	private EditText campoEndereco;
	private EditText campoNumeroEndereco;
	private EditText campoBairro;
	private EditText campoCidade;
	private EditText campoFax;
	private EditText campoEmail;
	private EditText campoContato;
	private EditText campoComplemento;
	private EditText campoHomepage;
	private TextView textViewNomeFantasia, textViewInscricaoEstadual;
	private TextView textViewCpfCnpj;
	private Spinner spinnerEstado;
	private CheckBox opcaoIsento;
	/**
	 * Set to 1 while the basic tab is shown and 2 for the additional tab. The validators use it to
	 * show a toast only when the failing field lies on the tab that is not in front.
	 */
	private int numeroAba;
	/**
	 * The CPF and CNPJ watchers both work on campoCPFCNPJ. The person-type methods swap them so
	 * that only one of the two is attached at a time.
	 */
	private TextWatcher textWatcherMascaraCPF;
	private TextWatcher textWatcherMascaraCNPJ;
	private TextWatcher textWatcherMascaraTelefone;
	private TextWatcher textWatcherMascaraFax;
	/**
	 * Both bars start invisible. The CEP bar is toggled through setCarregandoCEP, and the CPF/CNPJ
	 * bar is shown by the field's focus listener and hidden again in verificarCpfCnpj or
	 * setCarregandoCpfCnpj.
	 */
	private ProgressBar barraProgressoCep;
	private ProgressBar barraProgressoCpfCnpj;
	/**
	 * Records user actions. Every focus loss, list selection and dialog answer below calls
	 * salvarLog with a screen tag, a control name and usually the current value.
	 */
	private LogAcoesPrograma lap;
	/**
	 * Loaded once in onCreate. It supplies codRegistro for the repositories and the lookup task,
	 * and the flags read by verificaCampos and the options menu.
	 */
	private Configs configs;
	private RepositorioConfigs repositorioConfigs;

	// Relaciona a sigla do estado com a posicao no spinner de estados
	private Map<String, Integer> mapCep;
	/**
	 * Built from R.array.vetor_estados. Its positions are the ones stored in mapCep, so both must
	 * come from the same array for setCamposEndereco to select the right state.
	 */
	private ArrayAdapter<CharSequence> adapterEstado;

	private RepositorioCliente repositorioCliente;
	private boolean editar; //true p/ editar um cliente, false p/ criar um novo cliente
	private Cliente cliente; //cliente a ser editado
	/**
	 * Code of the chosen price table, or null when none is chosen. It starts from the edited
	 * client, the price-table spinner updates it, and createCliente stores it.
	 */
	private String codPrecoTabPreco;


	/**
	 * Mensagem padrAo para a validaAAo dos campos quando ficam vazios
	 */
	private String msgErroCampoVazio = "Campo %s deve ser preenchido";
	


	/**
	 * The steps below run in a fixed order because later ones read what earlier ones set: configs
	 * before the repositories, the mask watchers before the person-type switch, and the state
	 * adapter before preencherDadosAdicionais selects a state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_novo_cliente);

		lap = new LogAcoesPrograma(this);

		// A missing extra means a new client with no price table chosen. A present one switches
		// the title to edit mode and keeps the client's price-table code for preselection further
		// down.
		this.cliente = (Cliente)this.getIntent().getSerializableExtra("cliente");
		if(this.cliente == null){
			setTitle(R.string.titulo_atividade_novo_cliente);
			this.codPrecoTabPreco = null;
		}else{
			this.setTitle(R.string.titulo_atividade_novo_cliente_editar);
			this.codPrecoTabPreco = this.cliente.getCodPrecoTabPrecoPadrao();
		}

		// Buscando as configurações do bd
		repositorioConfigs = new RepositorioConfigs(this);
		configs = repositorioConfigs.buscaConfigs();
		
		// Both repositories are scoped by the registration code read from configs, so buscaConfigs
		// must have returned a usable object before this line.
		RepositorioTabelaPreco repositorioTabelaPreco = new RepositorioTabelaPreco(this, configs.getCodRegistro());

		this.repositorioCliente = new RepositorioCliente(this, configs.getCodRegistro());

		//configuração dos elementos da IU
		this.campoNome = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_nome);
		// Each text field below logs its value when it loses focus. None of these listeners
		// validates; checking happens only in verificaCampos and the verificaCampo helpers.
		this.campoNome.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoNome", campoNome.getText().toString());
				}
			}
		});
        this.campoNomeFantasia = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_nome_fantasia);
        this.campoNomeFantasia.setOnFocusChangeListener(new OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    lap.salvarLog("atividade_novo_editar_cliente", "campoNomeFantasia", campoNomeFantasia.getText().toString());
                }
            }
        });
		// The CPF/CNPJ field gets its focus listener later, because that listener also starts the
		// duplicate lookup.
		this.campoCPFCNPJ = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_cpfcnpj);
		this.campoInscricaoEstadual = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_inscricao_estadual);
		this.campoInscricaoEstadual.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoInscricaoEstadual", campoInscricaoEstadual.getText().toString());
				}
			}
		});
		this.campoTelefone = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_telefone);
		this.campoTelefone.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoTelefone", campoTelefone.getText().toString());
				}
			}
		});
		this.campoEmail = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_email);
		this.campoEmail.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoEmail", campoEmail.getText().toString());
				}				
			}
		});
		this.campoDataNascimento = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_data_nascimento);
		this.campoDataNascimento.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoDataNascimento", campoDataNascimento.getText().toString());
				}				
			}
		});
		this.campoLimiteCredito = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_limite_credito);
		this.campoLimiteCredito.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoLimiteCredito", campoLimiteCredito.getText().toString());
				}	
			}
		});
		this.campoFax = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_fax);
		this.campoFax.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoFax", campoFax.getText().toString());
				}	
			}
		});
		//dados complementares
		this.campoCEP = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_cep);
		this.campoEndereco = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_endereco);
		this.campoEndereco.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoEndereco", campoEndereco.getText().toString());
				}	
			}
		});
		this.campoNumeroEndereco = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_numero_endereco);
		this.campoNumeroEndereco.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoNumeroEndereco", campoNumeroEndereco.getText().toString());
				}	
			}
		});
		this.campoBairro = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_bairro);
		this.campoBairro.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoBairro", campoBairro.getText().toString());
				}	
			}
		});
		this.campoCidade = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_cidade);
		this.campoCidade.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoCidade", campoCidade.getText().toString());
				}	
			}
		});
		this.spinnerEstado = (Spinner) this.findViewById(R.id.atividade_novo_cliente_spinner_estado);

		// informações adicionais
		this.campoContato = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_contato);
		this.campoContato.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoContato", campoContato.getText().toString());
				}
			}
		});
		this.campoComplemento = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_complemento);
		this.campoComplemento.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoComplemento", campoComplemento.getText().toString());
				}
			}
		});
		this.campoHomepage = (EditText) this.findViewById(R.id.atividade_novo_cliente_campo_texto_homepage);
		this.campoHomepage.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoHomepage", campoHomepage.getText().toString());
				}
			}
		});
		this.textViewNomeFantasia = (TextView) this.findViewById(R.id.atividade_novo_cliente_rotulo_nome_fantasia);
		this.textViewInscricaoEstadual = (TextView) this.findViewById(R.id.atividade_novo_cliente_rotulo_inscricao_estadual);
		this.textViewCpfCnpj = (TextView) this.findViewById(R.id.atividade_novo_cliente_rotulo_cpfcnpj);

		//radio group para opcao pessoa juridica / pessoa fisica
		RadioGroup radioGroupTipoCliente = (RadioGroup) this.findViewById(R.id.atividade_novo_cliente_radio_group_tipo_cliente);

		opcaoIsento = (CheckBox) findViewById(R.id.atividade_novo_cliente_checkbox_opcao_isento);
		
		// Lista de tabela de preços
		final Spinner listaTabelasPreco = (Spinner)findViewById(R.id.atividade_novo_cliente_lista_tabelas_preco);
		final List<TabelaPreco> lista = repositorioTabelaPreco.listarSeletorCadastroCliente();
		// An empty list hides the spinner and its label, and codPrecoTabPreco keeps whatever value
		// onCreate gave it.
		if(lista.size() == 0){
			listaTabelasPreco.setVisibility(View.GONE);
			TextView rotuloListaTabelasPreco = (TextView)findViewById(R.id.atividade_novo_cliente_rotulo_lista_tabelas_preco);
			rotuloListaTabelasPreco.setVisibility(View.GONE);
		}else{
			VetorTabelaPrecoAdapter adapterListaTabelasPreco = new VetorTabelaPrecoAdapter(this, R.layout.spinner_item, lista);
			adapterListaTabelasPreco.setDropDownViewResource(R.layout.spinner_dropdown_item);
			listaTabelasPreco.setAdapter(adapterListaTabelasPreco);
			if(this.codPrecoTabPreco != null){
				// Counting starts at 1 because list element k sits at spinner position k+1, as the
				// selection listener below shows. For example, a match on the first element
				// selects position 1. When nothing matches, the selection is left alone.
				int indextListaTabelasPreco = 1;
				for(TabelaPreco tabelaPreco : lista){
					if(tabelaPreco.getCodPreco().equalsIgnoreCase(this.codPrecoTabPreco)){
						listaTabelasPreco.setSelection(indextListaTabelasPreco);
						break;
					}
					++indextListaTabelasPreco;
				}
			}
			listaTabelasPreco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					lap.salvarLog("atividade_novo_editar_cliente", "listaTabelasPreco", String.format("indice_lista: %d", position));
					// Position 0 is not a table and clears the choice. Position 3, for instance,
					// maps to lista.get(2).
					if(position>0){
						codPrecoTabPreco = lista.get(position-1).getCodPreco();
					}else{
						codPrecoTabPreco = null;
					}
				}
				
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
		//Monta os Mascaras
		this.textWatcherMascaraCPF = new Mascara("###.###.###-##", this.campoCPFCNPJ);
		this.textWatcherMascaraCNPJ = new Mascara("##.###.###/####-##", this.campoCPFCNPJ);
		this.textWatcherMascaraTelefone = new MascaraTelefone(this.campoTelefone);
		this.textWatcherMascaraFax = new MascaraTelefone(this.campoFax);
		MascaraCep cep = new MascaraCep(this.campoCEP);
		this.campoTelefone.addTextChangedListener(this.textWatcherMascaraTelefone);
		this.campoFax.addTextChangedListener(this.textWatcherMascaraFax);
		this.campoCEP.addTextChangedListener(cep);
		this.campoTelefone.setRawInputType(Configuration.KEYBOARD_12KEY);
		this.campoFax.setRawInputType(Configuration.KEYBOARD_12KEY);
		this.campoCEP.setRawInputType(Configuration.KEYBOARD_12KEY);
		
		//verifica se a edicao sera de um cliente pessoa fisica ou juridica
		if(this.cliente != null && (Pattern.matches("^[0-9]{3}.[0-9]{3}.[0-9]{3}-[0-9]{2}$", this.cliente.getCnpj()))){
			this.exibirFormularioPessoaFisica();
			radioGroupTipoCliente.check(R.id.atividade_novo_cliente_radio_group_tipo_cliente_button_fisica);
			this.tipoPessoa = TIPO_PESSOA_FISICA;
		}else{
			this.exibirFormularioPessoaJuridica();
			radioGroupTipoCliente.check(R.id.atividade_novo_cliente_radio_group_tipo_cliente_button_juridica);
			this.tipoPessoa = TIPO_PESSOA_JURIDICA;
		}

		// The listener is attached after the initial check() call, so selecting the starting
		// button neither logs a choice nor runs the form switch a second time.
		radioGroupTipoCliente.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.atividade_novo_cliente_radio_group_tipo_cliente_button_fisica:
					Log.d("Opcao marcada","pessoa fisica");
					lap.salvarLog("atividade_novo_cliente", "radioGroupTipoCliente", "pessoa_fisica");
					tipoPessoa = TIPO_PESSOA_FISICA;
					exibirFormularioPessoaFisica();
					break;

				case R.id.atividade_novo_cliente_radio_group_tipo_cliente_button_juridica:
					Log.d("Opcao marcada","pessoa juridica");
					lap.salvarLog("atividade_novo_cliente", "radioGroupTipoCliente", "pessoa_juridica");
					tipoPessoa = TIPO_PESSOA_JURIDICA;
					exibirFormularioPessoaJuridica();
					break;
				}
			}
		});

		//barra de progresso para busca de CEP e CPFCNPJ
		this.barraProgressoCep = (ProgressBar) findViewById(R.id.atividade_novo_cliente_progress_bar_cep);
		barraProgressoCep.setVisibility(View.INVISIBLE);
		this.barraProgressoCpfCnpj = (ProgressBar) findViewById(R.id.atividade_novo_cliente_progress_bar_cpf_cnpj);
		barraProgressoCpfCnpj.setVisibility(View.INVISIBLE);

		//barra de busca de CEP
		this.adapterEstado = ArrayAdapter.createFromResource(this, R.array.vetor_estados, R.layout.spinner_item);
		this.adapterEstado.setDropDownViewResource(R.layout.spinner_dropdown_item);
		this.spinnerEstado.setAdapter(adapterEstado);
		this.spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				lap.salvarLog("atividade_novo_editar_cliente", "spinnerEstado", String.format("indice_lista: %d", position));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//cria o mapa para o CEP
		String siglas[] = getResources().getStringArray(R.array.vetor_estados);
		mapCep = new HashMap<String, Integer> ();
		for(int i=0;i<siglas.length;i++){
			mapCep.put(siglas[i], i);
		}

		// Leaving the field logs it and starts the address lookup. buscaCep itself ignores values
		// that are not eight characters once the dash is removed.
		this.campoCEP.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoCEP", campoCEP.getText().toString());
					AtividadeNovoCliente.this.buscaCep();
				}
			}
		});

		//Campo CPF/CNPJ
		this.campoCPFCNPJ.setOnFocusChangeListener(new OnFocusChangeListener() {

			// The bar is shown before verificarCpfCnpj runs, and that method hides it again when
			// the field is empty and no lookup starts.
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					lap.salvarLog("atividade_novo_editar_cliente", "campoCPFCNPJ", campoCPFCNPJ.getText().toString());
					barraProgressoCpfCnpj.setVisibility(View.VISIBLE);
					AtividadeNovoCliente.this.verificarCpfCnpj();
				}
			}
		});

		//configuraAAo das abas
		TabHost host = (TabHost) findViewById(R.id.atividade_novo_cliente_tabHost);
		// A TabHost found by id must have setup() called before addTab, otherwise adding tabs
		// fails.
		host.setup();

		// The basic tab is added first and is the one shown when the screen opens, so the tracker
		// starts at 1.
		this.numeroAba = 1; //inicializa o numero da aba atual

		//cria a aba de informaAAes bAsicas
		String tituloAbaInfBasico = getResources().getString (R.string.titulo_aba_dados_cliente_inf_baisco);
		// The tab id is the translated title string, which is how the change listener below tells
		// the two tabs apart.
		TabSpec infBasico = host.newTabSpec(tituloAbaInfBasico);
		infBasico.setIndicator(tituloAbaInfBasico);
		infBasico.setContent(R.id.atividade_novo_cliente_aba_inf_basico);

		//cria a aba de informaAAes Adicionais
		String tituloAbaInfAdicional = getResources().getString (R.string.titulo_aba_dados_cliente_inf_adicionais);
		TabSpec infAdicional = host.newTabSpec(tituloAbaInfAdicional);
		infAdicional.setIndicator(tituloAbaInfAdicional);
		infAdicional.setContent(R.id.atividade_novo_cliente_aba_inf_adicionais);

		//adiciona as abas na IU
		host.addTab(infBasico);
		host.addTab(infAdicional);

		//define a cor dos titulos
		int wCount = host.getTabWidget().getChildCount();

		// Recolours the title TextView inside each tab indicator. The loop covers both tabs added
		// above.
		for (int i = 0; i < wCount; i++) {
			TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(this.getResources().getColor(R.color.texto_cor));
		}

		//Preenche os campos se o cliente for diferente de null
		this.preencherDadosBasico();
		this.preencherDadosAdicionais();

		//configuraAAo do listener de mudaA de aba
		host.setOnTabChangedListener(new OnTabChangeListener() {
			// Compares the id with the two title strings. Any other id leaves numeroAba unchanged.
			public void onTabChanged(String tabId) {
				if (tabId.equals(getResources().getString (R.string.titulo_aba_dados_cliente_inf_adicionais)))
					numeroAba = 2; //aba de informaAAes adicionais
				else if (tabId.equals(getResources().getString (R.string.titulo_aba_dados_cliente_inf_baisco)))
					numeroAba = 1; //aba de informaAAes bAsicas
			}
		});
		
		// The limit field is configured here, after preencherDadosBasico has already written the
		// stored limit, so the monetary mask is attached to text that is already present.
		Mascaras mascaras = new Mascaras();
        mascaras.setCamposPontoFlutuante(this.campoLimiteCredito);
        //inicializa com uma string vazia para o formato de moeda nao vir automatico no campo
        mascaras.setValoresAnteriores("");
        mascaras.aplicaMascaraMonetaria();
        mascaras.bloqueiaEventoCopiarColar();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Listener para marcar se cliente e isento ou nao
	 * @param view
	 */
	public void verificarOpcaoIsento (View view){
		// The view must be the exempt CheckBox. Checking it writes ISENTO, which verificaCampos
		// then skips. Unchecking it empties the field, discarding any number typed there.
		boolean checked = ((CheckBox) view).isChecked();
		//OpAAo isento foi marcada
		if (checked){
			lap.salvarLog("atividade_login_vendedor", "opcaoIsento", "isento");
			campoInscricaoEstadual.setText("ISENTO");
		}
		//OpAAo isento NaO foi marcada
		else{
			lap.salvarLog("atividade_login_vendedor", "opcaoIsento", "nao");
			campoInscricaoEstadual.setText("");
		}
	}

	/**
	 * Para preencher os dados bAsicos
	 */
	public void preencherDadosBasico(){

		// Sets editar from whether a client was loaded. preencherDadosAdicionais sets it the same
		// way, so either call alone leaves the flag correct.
		if (cliente == null){
			this.editar = false; //novo cliente
		}
		else{
			this.editar = true; //editar um cliente
			//Preenche os campos com os dados do Cliente
			//EditText nome
			campoNome.setText(cliente.getNome());
            campoNomeFantasia.setText(cliente.getNomeFantasia());
			campoInscricaoEstadual.setText(cliente.getInscricaoEstadual());
			campoEmail.setText(cliente.getE_mail());
			campoDataNascimento.setText(Data.dateToString(cliente.getDataNascimento(), "/"));
			// Shows the stored number as Java prints a double, so a limit of 150 appears as
			// "150.0".
			campoLimiteCredito.setText(String.valueOf(cliente.getLimiteCredito()));
			if(cliente.getTelefone().length() > 0){
				((MascaraTelefone)textWatcherMascaraTelefone).aplicarMascara();
			}
			if(cliente.getFax().length() > 0){
				((MascaraTelefone)textWatcherMascaraFax).aplicarMascara();
			}
			// A stored document of exactly 14 characters triggers the CNPJ watcher's
			// aplicarMascara. Any other non-empty length triggers the CPF watcher's.
			if(cliente.getCnpj().length() > 0){
				if(cliente.getCnpj().length() == 14)
					((Mascara)textWatcherMascaraCNPJ).aplicarMascara();
				else
					((Mascara)textWatcherMascaraCPF).aplicarMascara();
			}
			// These three values are written through whichever phone, fax and document watchers
			// are attached at this moment.
			campoTelefone.setText(cliente.getTelefone());
			campoCPFCNPJ.setText(cliente.getCnpj());
			campoFax.setText(cliente.getFax());
		}

	}

	/**
	 * Para preencher os dados adicionais
	 */
	public void preencherDadosAdicionais(){
		if (cliente == null){
			this.editar = false; //novo cliente
		}
		else {
			this.editar = true; //editar um cliente

			campoCEP.setText(cliente.getCep());
			campoEndereco.setText(cliente.getEndereco());
			campoNumeroEndereco.setText(cliente.getNumero());
			campoBairro.setText(cliente.getBairro());
			campoCidade.setText(cliente.getCidade());
			campoContato.setText(cliente.getContato());
			campoComplemento.setText(cliente.getEndComplemento());
			campoHomepage.setText(cliente.getHomepage());

			//busca o estado correspondente a sigla
			for(int i=0; i< adapterEstado.getCount(); i++){
				String siglaEstado = cliente.getEstado();
				if(siglaEstado != null){
					if( siglaEstado.equalsIgnoreCase( adapterEstado.getItem(i).toString())){
						spinnerEstado.setSelection(i);
					}
				}

			}
		}
	}

	/**
	 * Exibe o seletor de data
	 * @param view
	 */
	public void mostraDatePicker(View view) {
		// Opens the picker through the managed-dialog mechanism, which calls onCreateDialog with
		// this id.
		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Campos para pessoa fisica
	 */
	private void exibirFormularioPessoaFisica (){

		//campo nome vai para o campo cep
		this.campoNome.setNextFocusDownId(R.id.atividade_novo_cliente_campo_texto_cep);
		//campo cpf vai para o campo telefone
		this.campoCPFCNPJ.setNextFocusDownId(R.id.atividade_novo_cliente_campo_texto_telefone);
		// Clears any error left over from the other person type, since the same field is reused
		// for both documents.
		this.campoCPFCNPJ.setError(null);

		//esconde campos de pessoa juridica
		this.textViewNomeFantasia.setVisibility(View.INVISIBLE);
		// INVISIBLE keeps the layout space of the hidden company fields, so the rows below them do
		// not shift when the type changes.
		this.campoNomeFantasia.setVisibility(View.INVISIBLE);
		this.textViewInscricaoEstadual.setVisibility(View.INVISIBLE);
		this.campoInscricaoEstadual.setVisibility(View.INVISIBLE);
		this.opcaoIsento.setVisibility(View.INVISIBLE);
		this.campoInscricaoEstadual.setError(null);

		//muda informaAAen
		this.textViewCpfCnpj.setText(this.getResources().getString(R.string.rotulo_cpf));

		//formata o campo CPF/CNPJ
		String cpfCnpj = Mascara.removerMascara(this.campoCPFCNPJ.getText().toString());
		// The CNPJ watcher is removed before setText, so the shortened text is not reformatted as
		// a CNPJ. Text of 11 characters or more keeps only its first 11; a 14-character value, for
		// example, loses its last three. The CPF watcher is added afterwards and applied once to
		// the result.
		this.campoCPFCNPJ.removeTextChangedListener(textWatcherMascaraCNPJ);
		if (cpfCnpj.length() >= 11)
			this.campoCPFCNPJ.setText(cpfCnpj.subSequence(0, 11));
		this.campoCPFCNPJ.addTextChangedListener(this.textWatcherMascaraCPF);
		((Mascara)textWatcherMascaraCPF).aplicarMascara();
	}

	/**
	 * Campos para pessoa juridica
	 */
	private void exibirFormularioPessoaJuridica (){

		//campo nome vai para o campo nome fantasia
		this.campoNome.setNextFocusDownId(R.id.atividade_novo_cliente_campo_texto_nome_fantasia);
		//campo cnpj vai para o campo inscricao estadual
		this.campoCPFCNPJ.setNextFocusDownId(R.id.atividade_novo_cliente_campo_texto_inscricao_estadual);
		// Clears any error left from the individual form.
		this.campoCPFCNPJ.setError(null);

		//mostra campos de pessoa juridica
		this.textViewNomeFantasia.setVisibility(View.VISIBLE);
		this.campoNomeFantasia.setVisibility(View.VISIBLE);
		this.textViewInscricaoEstadual.setVisibility(View.VISIBLE);
		this.campoInscricaoEstadual.setVisibility(View.VISIBLE);
		this.opcaoIsento.setVisibility(View.VISIBLE);
		this.campoInscricaoEstadual.setError(null);

		//muda informaAAen
		this.textViewCpfCnpj.setText(this.getResources().getString(R.string.rotulo_cnpj));

		//formata o campo CPF/CNPJ
		this.campoCPFCNPJ.removeTextChangedListener(textWatcherMascaraCPF);
		// Unlike the individual switch, this one keeps the current text and only swaps the
		// watchers, removing the CPF one first so that the two never format the field together.
		this.campoCPFCNPJ.addTextChangedListener(textWatcherMascaraCNPJ);
		((Mascara)textWatcherMascaraCNPJ).aplicarMascara();
	}

	/**
	 * Verifica a data de nascimento
	 * @return
	 */
	public boolean validarDataNascimento() {
		// Expects dd/MM/yyyy, e.g. "15/03/1990" gives day "15", month "03" and year "1990". Text
		// too short to split, or with non-numeric parts, is treated as an invalid date.
		String texto = this.campoDataNascimento.getText().toString().trim();


		try {
		//pega o ano, mes, dia informados
		String ano = texto.substring(6);
		String mes = texto.substring(3, 5);
		String dia = texto.substring(0, 2);

		// Compares year, then month, then day with today, using Date's getters that count years
		// from 1900 and months from zero. A year before the current one returns true at once. In
		// the current month, today's day returns true and tomorrow's returns false.
		if ( Integer.parseInt(ano) < new Date().getYear() + 1900) //verifica ano
			return true;
		else if (Integer.parseInt(ano) > new Date().getYear() + 1900)//verifica ano
			return false;
		else if (Integer.parseInt(mes) < new Date().getMonth()+1) //verifica mss
			return true;
		else if (Integer.parseInt(mes) > new Date().getMonth()+1) //verifica mas
			return false;
		else if(Integer.parseInt(dia) <= new Date().getDate()) //verifica dias
			return true;
		else
			return false;
		} catch (IndexOutOfBoundsException e) {
			// Reached for text that is too short to split. "1/2", for example, has no character at
			// index 6.
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * Verifica o preenchimento do campo endereço
	 */
	public boolean verificaCampoEndereco(){
		// Called by verificaCampos and setCamposEndereco. It sets or clears the field error and
		// returns whether the trimmed text is non-empty.
		String texto = this.campoEndereco.getText().toString().trim();
				
		if(texto.equals("")){ // se campo endereço vazio
			// The toast appears only while the basic tab is in front, and its text points the user
			// at the additional-information tab.
			if(this.numeroAba  == 1){
				Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Adicionais. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
				aviso.show();
			}
			campoEndereco.setError(String.format(this.msgErroCampoVazio, "Endereço"));
			return false;
		}
		campoEndereco.setError(null);
		return true;
	}
	
	
	/**
	 * Verifica o preenchimento do campo bairro
	 */
	public boolean verificaCampoBairro(){
		// Same rule as verificaCampoEndereco, applied to the neighbourhood field, including the
		// toast only on tab 1.
		String texto = this.campoBairro.getText().toString().trim();
				
		if(texto.equals("")){ // se campo bairro vazio
			if(this.numeroAba  == 1){
				Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Adicionais. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
				aviso.show();
			}
			campoBairro.setError(String.format(this.msgErroCampoVazio, "Bairro"));
			return false;
		}
		campoBairro.setError(null);
		return true;
	}
	
	/**
	 * Verifica o preenchimento do campo cidade
	 */
	public boolean verificaCampoCidade(){
		// Same rule as verificaCampoEndereco, applied to the city field.
		String texto = this.campoCidade.getText().toString().trim();
				
		if(texto.equals("")){ // se campo cidade vazio
			if(this.numeroAba  == 1){
				Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Adicionais. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
				aviso.show();
			}
			campoCidade.setError(String.format(this.msgErroCampoVazio, "Cidade"));
			return false;
		}
		campoCidade.setError(null);
		return true;
	}
	
	/**
	 * Verifica o preenchimento do campo data de nascimento
	 */
	private boolean verificaCampoDataNascimento(){
		// Called only after a date is picked. It checks that the text is present and in valid
		// form; whether the date lies in the past is checked separately by validarDataNascimento
		// inside verificaCampos.
		String texto = this.campoDataNascimento.getText().toString().trim();
				
		if(texto.equals("")){ // se campo data de nascimento vazio
			// Here the toast fires only while tab 2 is in front.
			if(this.numeroAba  == 2){
				Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Adicionais. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
				aviso.show();
			}
			campoDataNascimento.setError(String.format(this.msgErroCampoVazio, "Data de Nascimento"));
			return false;
		}
		// Validador.validarData decides the format. A failure sets its own message, distinct from
		// the empty-field message.
		if(!Validador.validarData(texto)){ // valida a data
			if(this.numeroAba  == 2){
				Toast aviso = Toast.makeText(this,  "Erros encontrados na aba e Informações Adicionais. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
				aviso.show();
			}
			campoDataNascimento.setError("Data de Nascimento inválida");
			return false;
		}
		
		campoDataNascimento.setError(null);
		return true;
	}
	
	/**
	 * Verificação dos campos
	 * @return
	 */
	public boolean verificaCampos(){
		// Reads every field once and then checks them in screen order, returning false at the
		// first failure, so each call marks at most one field. Internal runs of whitespace in the
		// name are collapsed to single spaces.
		String nome = this.campoNome.getText().toString().replaceAll("\\s+", " ");
		String cpfCnpj = this.campoCPFCNPJ.getText().toString().trim();
		String inscricaoEstadual = this.campoInscricaoEstadual.getText().toString().trim();
		String telefone = this.campoTelefone.getText().toString().trim();
		String dataNascimento = this.campoDataNascimento.getText().toString().trim();
		String limiteCredito = this.campoLimiteCredito.getText().toString().trim();
		String cep = this.campoCEP.getText().toString().trim();
		String numeroEndereco = this.campoNumeroEndereco.getText().toString().trim();
		// The selected state entry is read as a String. It is used only for the state-registration
		// check.
		String spinnerEstadoStr = (String) spinnerEstado.getSelectedItem();
		String email = this.campoEmail.getText().toString().trim();
		String homepage = this.campoHomepage.getText().toString().trim();
		
		// Verifica o campo nome
		if(nome.equals("")){
			if(this.numeroAba  == 2){
				Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
				aviso.show();
			}
			campoNome.setError(String.format(this.msgErroCampoVazio, "Nome"));
			return false;
		}

		// Each toast in the basic-field checks fires only while tab 2 is in front, because these
		// fields are on the basic tab. The message names CPF or CNPJ according to tipoPessoa.
		if(cpfCnpj.equals("")){ // se campo cpf/cnpj vazio
			if(this.tipoPessoa == TIPO_PESSOA_FISICA){
				if(this.numeroAba  == 2){
					Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}
				campoCPFCNPJ.setError(String.format(this.msgErroCampoVazio, "CPF"));
			}
			else{
				if(this.numeroAba  == 2){
					Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}
				campoCPFCNPJ.setError(String.format(this.msgErroCampoVazio, "CNPJ"));
			}

			return false;
		}

		if (this.tipoPessoa == TIPO_PESSOA_FISICA) {
			// 14 is the length of the masked CPF "###.###.###-##". An unmasked 11-digit CPF also
			// fails here.
			if(cpfCnpj.length() != 14){ // se cpf incompleto
				if(this.numeroAba  == 2){
					Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}
				campoCPFCNPJ.setError("CPF incompleto");
				return false;
			}
			if(!ValidadorCPF.validar(cpfCnpj)){ // se cpf inválido
				if(this.numeroAba  == 2){
					Toast aviso = Toast.makeText(this,  "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}
				campoCPFCNPJ.setError("CPF inválido");
				return false;
			}
		}else if(this.tipoPessoa == TIPO_PESSOA_JURIDICA){
			// 18 is the length of the masked CNPJ "##.###.###/####-##". State registration is
			// validated only for companies.
			if(cpfCnpj.length() != 18){ // se cnpj incompleto
				if(this.numeroAba  == 2){
					Toast aviso = Toast.makeText(this,  "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}

				campoCPFCNPJ.setError("CNPJ incompleto");
				return false;
			}
			if(!ValidadorCNPJ.validar(cpfCnpj)){ // se cnpj inválido
				if(this.numeroAba  == 2){
					Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}

				campoCPFCNPJ.setError("CNPJ inválido");
				return false;
			}

			// An empty field or ISENTO, in any case, skips the state-registration check entirely.
			if(inscricaoEstadual.length() > 0 && !inscricaoEstadual.equalsIgnoreCase("ISENTO")){

				// Without a state the registration cannot be checked against its rules, so the
				// save stops here. No toast is shown for this case.
				if(spinnerEstadoStr.length() == 0){
					campoInscricaoEstadual.setError("Forneça o UF do endereço do cliente para completar o cadastro.");
					return false;
				}else{
					// Valida a Inscrição Estadual
					if(!ValidadorInscricaoEstadual.validarInscricaoEstadual(inscricaoEstadual, spinnerEstadoStr)){
						if(this.numeroAba  == 2){
							Toast aviso = Toast.makeText(this,  "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
							aviso.show();
						}

						campoInscricaoEstadual.setError("Inscrição Estadual inválida");
						return false;
					}
				}
				
			}
		}
		
		// Valida o telefone opcional
		if(telefone.length() > 0 && !Validador.validarTelefone(telefone)){
			if(this.numeroAba  == 2){
				Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
				aviso.show();
			}
			campoTelefone.setError("Número de telefone inválido");
			return false;
		}

		// Valida a data de nascimento, se informada
		if(dataNascimento.length()>0){
			if(!validarDataNascimento()){
				if(this.numeroAba  == 2){
					Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}
				campoDataNascimento.setError("Forneça uma data de nascimento inferior a data atual.");
				return false;
			}
		}
		
		// With the flag set to "S", an empty or unparsable limit fails as invalid and zero fails
		// as too low. Only a comma is turned into a dot, so "150,00" becomes 150.0 and passes,
		// while "0,00" becomes 0.0 and fails.
		if(this.configs.getBloqLimiteCreditoZero().equalsIgnoreCase("S")){ // Parâmetro para verificar se bloqueia o limite de crédito zero
			try {
				double limiteCreditoValor = Double.parseDouble(limiteCredito.replaceAll(",", "."));
				if(limiteCreditoValor == 0){
					// The zero case sets the error but shows no toast, even from the other tab.
					campoLimiteCredito.setError( "Limite de crédito deve ser maior que zero.");
					return false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				if(this.numeroAba  == 2){
					Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}
				campoLimiteCredito.setError("Limite de crédito inválido");
				return false;
			}
		}else{ // Valida o limite de crédito opcional
			// Without the flag, an empty limit is accepted and a non-empty one only has to parse.
			// The parsed value itself is not used.
			try {
				if(!limiteCredito.equalsIgnoreCase("")){
					double limiteCreditoValor = Double.parseDouble(limiteCredito.replaceAll(",", "."));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				if(this.numeroAba  == 2){
					Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Básicas. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}

				campoLimiteCredito.setError("Limite de crédito inválido");
				return false;
			}
		}
		
		// Se campo cep vazio
		if(cep.equals("")){
			if(this.numeroAba  == 1){
				Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Adicionais. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
				aviso.show();
			}
			campoCEP.setError("CEP inválido.");
			return false;			
		}
		
		
		// Se campo endereço vazio
		if(!this.verificaCampoEndereco()){
			return false;
		}
		
		// Se campo número de endereço vazio
		if(numeroEndereco.equals("")){
			if(this.numeroAba  == 1){
				Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Adicionais. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
				aviso.show();
			}
			campoNumeroEndereco.setError("Número inválido.");
			return false;			
		}
		
		// Se campo bairro vazio
		if(!this.verificaCampoBairro()){
			return false;
		}

		// Se campo cidade vazio
		if(!this.verificaCampoCidade()){
			return false;
		}
		
		// valida o e-mail, se não for vazio
		if(!email.equals("")){ 
			if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
				if(this.numeroAba  == 1){
					Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Adicionais. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}
				campoEmail.setError("E-mail inválido");
				return false;
			}
		}
		
		// valida o homepage, se não for vazio
		if(!homepage.equals("")){ 
			if(!Patterns.WEB_URL.matcher(homepage).matches()){
				if(this.numeroAba  == 1){
					Toast aviso = Toast.makeText(this, "Erros encontrados na aba e Informações Adicionais. Verifique o(s) campo(s)." , Toast.LENGTH_LONG);
					aviso.show();
				}

				campoHomepage.setError("Homepage inválida");
				return false;
			}
		}
		return true;
	}

	/**
	 * Informar ao usuário das modificaAAes a serem salvas
	 */
	@Override
	public void onBackPressed(){
		// Back goes through the same confirmation as the Voltar button instead of closing the
		// screen at once.
		this.confirmaCancelar();
	}
	
	/**
	 * Monta o objeto cliente a partir dos campo da IU
	 */
	private Cliente createCliente(){

		//dados bAsicos
		String nome = this.campoNome.getText().toString().trim().replaceAll("\\s+", " ");
		String cpfCnpj = this.campoCPFCNPJ.getText().toString().trim();
		String inscricaoEstadual = this.campoInscricaoEstadual.getText().toString().trim();
		String telefone = this.campoTelefone.getText().toString().trim();
		String dataNascimento = this.campoDataNascimento.getText().toString().trim();
		// Called only from salvar after verificaCampos has passed. An empty field gives 0.0 and
		// "150,00" gives 150.0. Unparsable text here would make parseDouble throw
		// NumberFormatException.
		double limiteCredito = this.campoLimiteCredito.getText().toString().equalsIgnoreCase("") ? 0.0 : Double.parseDouble(this.campoLimiteCredito.getText().toString().replace(",",".").trim());
		String email = this.campoEmail.getText().toString().trim();
        String nomeFantasia = this.campoNomeFantasia.getText().toString().trim();
		String fax = this.campoFax.getText().toString().trim();
		String codVendedor;

		// Dados adicionais
		String cep = this.campoCEP.getText().toString().trim();
		String endereco = this.campoEndereco.getText().toString().trim();
		String numeroEndereco = this.campoNumeroEndereco.getText().toString().trim();
		String bairro = this.campoBairro.getText().toString().trim();
		String cidade = this.campoCidade.getText().toString().trim();
		String estado = (String) this.spinnerEstado.getSelectedItem();
		String contato = this.campoContato.getText().toString().trim();
		// Complemento is the only value stored without trimming.
		String complemento = this.campoComplemento.getText().toString();
		String homepage = this.campoHomepage.getText().toString().trim();

		// Configs are read again from the repository. This local copy hides the field, and
		// codVendedor and codRegistro come from it.
		Configs configs = repositorioConfigs.buscaConfigs();
		codVendedor = configs.getCodVendedor();

		Cliente cliente;

		// When editing, the loaded object is updated in place, so properties the form never sets
		// keep their values. These include the id and codCliSistema, which salvar reads. A new
		// client is created once and kept in this.cliente.
		if(this.cliente == null){
			this.cliente = new Cliente();
		}
		cliente = this.cliente;
		
		cliente.setCodRegistro(configs.getCodRegistro());
        cliente.setBairro(bairro);
        cliente.setCep(cep);
        cliente.setCidade(cidade);
        cliente.setCnpj(cpfCnpj);
        cliente.setContato(contato);
        // The single contact field fills both contact properties.
        cliente.setContato_1(contato);
        if(!dataNascimento.equals(""))
            cliente.setDataNascimento(Data.stringToDate(dataNascimento, '/'));
        cliente.setEndereco(endereco);
        cliente.setEndComplemento(complemento);
        cliente.setE_mail(email);
        cliente.setEstado(estado);
        cliente.setExportado("N");
        // 1 is TIPO_PESSOA_JURIDICA, so the state registration and trade name are written only for
        // companies. An individual client keeps whatever those properties already held.
        if(this.tipoPessoa == 1){
            cliente.setInscricaoEstadual(inscricaoEstadual);
        }
        cliente.setLimiteCredito(limiteCredito);
        cliente.setNome(nome);
        if(this.tipoPessoa == 1){
            cliente.setNomeFantasia(nomeFantasia);
        }
        cliente.setNumero(numeroEndereco);
        cliente.setTelefone(telefone);
        cliente.setFax(fax);
        cliente.setHomepage(homepage);
        cliente.setCodVendedor(codVendedor);
		
        // Fixed values for every save: price code "00", payment code "000", not processed, active,
        // and not exported.
        cliente.setCodPreco(COD_PRECO_PADRAO);
		cliente.setCodPag("000");
		cliente.setCodPrecoTabPrecoPadrao(this.codPrecoTabPreco);
		cliente.setProcessadoEgestao("N");
		cliente.setAtivo("S");
		// The registration code is joined to the document with dots, dashes and slashes removed.
		// Registration "5" with "123.456.789-01" gives "512345678901". salvar replaces this hash
		// before inserting.
		String hashExportacao = String.format("%s%s", cliente.getCodRegistro(), cliente.getCnpj().replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", ""));
		cliente.setHashExportacao(hashExportacao);
		return cliente;
	}

	/**
	 * MÃ©odo para salvar o cliente
	 * @param view
	 */
	public void salvar(View view){

		//verifica os campos se tiver OK, sql cadastro do cliente
		if(this.verificaCampos()){
			
			// The save runs only inside the "Sim" handler, so validation happens before the dialog
			// and the duplicate check happens after it.
			AlertDialog.Builder dialogo = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Confirmar gravação do cliente")
			.setMessage("Confirma a operação?")
			.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					String cpfCnpj = campoCPFCNPJ.getText().toString().trim();

					// A duplicate document blocks only new clients. When editing, the check is
					// skipped, so the client's own stored document is not treated as a duplicate.
					if (repositorioCliente.cnpjCpfExists(cpfCnpj) &&  !editar){

						String msgCpfCnpj;
						if( tipoPessoa == TIPO_PESSOA_FISICA ){
							lap.salvarLog("atividade_login_vendedor", "botao_salvar", "cpf_cadastrado");
							msgCpfCnpj = "CPF já cadastrado no sistema";
						}
						else {
							lap.salvarLog("atividade_login_vendedor", "botao_salvar", "cnpj_cadastrado");
							msgCpfCnpj = "CNPJ já cadastrado no sistema";
						}
						
						Toast.makeText(getThis(), msgCpfCnpj, Toast.LENGTH_SHORT).show();
						campoCPFCNPJ.setError(msgCpfCnpj);
					} else {
						campoCPFCNPJ.setError(null);
						Cliente cli = createCliente();
						
						// Next code after the highest id. A last id of 41 gives 42, and a new
						// client's codCliSistema becomes "C0000042". It is computed in both
						// branches but used only for new clients.
						Long cod = repositorioCliente.getUltimoId()+1;
						
						Date date = new Date();
						
						// An edit is stored as a delete of the existing id followed by the insert
						// below, both using the same object, in one transaction so a failed insert
						// keeps the existing client.
						if (editar) { 
							repositorioCliente.comecaTransacao();
							repositorioCliente.delete(cli.getIdCliente());
							// A numeric codCliSistema is re-prefixed, so "123" becomes "E0000123".
							// A code that does not parse, such as "C0000042", is left unchanged
							// and only the stack trace is printed.
							try {
								int codCliSistemaEnv = Integer.parseInt(cli.getCodCliSistema());
								cli.setCodCliSistema(String.format("E%07d", codCliSistemaEnv));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} else {
							cli.setCodCliSistema(String.format("C%07d", cod));
						}
					      // Formatar a data em formato de String no padrao (yyyyMMddHHmmss)
						long codExportacao = Long.parseLong(String.format("%d%02d%02d%02d%02d%02d",
								date.getYear() + 1900,
								date.getMonth() + 1,
								date.getDate(),
								date.getHours(),
								date.getMinutes(),
								date.getSeconds()));
						// The save time packed into 14 digits fits in a long. Its decimal text,
						// hashed with SHA-256, becomes the export hash, so two saves in the same
						// second get the same code and hash.
						cli.setCodExportacao(codExportacao);
						cli.setHashExportacao(Criptografia.gerarHash(String.valueOf(codExportacao), "SHA-256"));
						// A positive insert result counts as success. terminaTransacao receives
						// that result, and only a successful save closes the screen; a failure
						// keeps the form open.
						boolean gravou = repositorioCliente.insert(cli) > 0;
						repositorioCliente.terminaTransacao(gravou);
						if(gravou){
							lap.salvarLog("atividade_login_vendedor", "botao_salvar", "cliente_gravado");
							Toast.makeText(getThis(), "Cliente gravado com sucesso", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							lap.salvarLog("atividade_login_vendedor", "botao_salvar", "erro_gravar_cliente");
							Toast.makeText(getThis(), "Erro ao gravar cliente", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			// Declining only logs the choice; the form stays as it is.
			dialogo.setNegativeButton("Não", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					lap.salvarLog("atividade_login_vendedor", "botao_salvar", "cadastro_cancelado");
				}
			});
	
			dialogo.show();
		}
	}
	
	/**
	 * MÃ©odo para voltar a Atividade anterior
	 * @param view
	 */
	public void voltar(View view){
		this.confirmaCancelar();
	}
	

	
	/**
	 * ConfirmaAAo do usuÃ¡rio se realmente deseja cancelar as ediAAes
	 */
	public void confirmaCancelar(){

		String mensagem;
		// Only the wording of the question depends on editar. Both answers are logged, and "Sim"
		// closes without saving.
		if (!this.editar){ //se nAo esta editando
			mensagem = "Deseja Cancelar o Cadastro do Novo Cliente?";
		}
		else { //se esta editando
			mensagem = "Deseja Cancelar a Edição do Cliente?";
		}

		AlertDialog.Builder dialogo = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Confirmação")
		.setMessage(mensagem)
		.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				lap.salvarLog("atividade_login_vendedor", "botao_volar", "sim");
				finish();
			}
		});

		dialogo.setNegativeButton("Não", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				lap.salvarLog("atividade_login_vendedor", "botao_volar", "nao");
			}
		});
		dialogo.show();

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// utiliza a data atual como a data inicial do DatePicker
		final Calendar c = Calendar.getInstance();
		// The Activity's managed-dialog mechanism calls this the first time showDialog runs for an
		// id and reuses that dialog afterwards. The picker therefore starts at the current date
		// only when it is first opened.
		lap.salvarLog("atividade_login_vendedor", "seletor_data");
		int ano = c.get(Calendar.YEAR);
		int mes = c.get(Calendar.MONTH);
		int dia = c.get(Calendar.DAY_OF_MONTH);
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this,
					mDateSetListener,ano, mes, dia);
		}
		// Any id other than DATE_DIALOG_ID gets no dialog.
		return null;
	}

	/**
	 * Listener da Caixa de DiÃ¡logo, utilizado para exibir o seletor de data
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1. The text is written to the field and then
			// checked, which sets or clears the field error.
			String texto = Data.criarDataString(dayOfMonth, monthOfYear+1, year);
			lap.salvarLog("atividade_login_vendedor", "seletor_data", texto);
			campoDataNascimento.setText(texto);
			/* verificaA a data de nascimento */
			AtividadeNovoCliente.this.verificaCampoDataNascimento();
		}
	};
	/**
	 * MÃ©todo busca os dados do CEP
	 */
	private void buscaCep(){
		// The lookup runs only for exactly eight characters once the dash is removed, so
		// "12345-678" becomes "12345678". Any other length starts nothing and leaves the CEP bar
		// as it was.
		TarefaObtemDadosCEP buscaCep = new TarefaObtemDadosCEP(this, this);
		String numeroCep =  this.campoCEP.getText().toString().replace("-", "");
		if(!numeroCep.equals("") && numeroCep.length() == 8)
			buscaCep.execute(numeroCep);
	}

	/**
	 * MÃ©todo que checa se o CPF ou CNPJ esta disponivel
	 */
	private void verificarCpfCnpj(){
		// Only raw text of exactly 11 characters (individual) or 14 characters (company) is
		// formatted; masked text is passed on as typed. "12345678901" becomes "123.456.789-01",
		// and "12345678000190" becomes "12.345.678/0001-90".
		String cpfCnpj = this.campoCPFCNPJ.getText().toString();
		// Formata o CPF ou CNPJ para verificar hash
		if(this.tipoPessoa == TIPO_PESSOA_FISICA){
			if(cpfCnpj.length() == 11){
				cpfCnpj = String.format("%s.%s.%s-%s", cpfCnpj.substring(0, 3), cpfCnpj.substring(3, 6), cpfCnpj.substring(6, 9), cpfCnpj.substring(9, 11));
			}
		}else{
			if(cpfCnpj.length() == 14){
				cpfCnpj = String.format("%s.%s.%s/%s-%s", cpfCnpj.substring(0, 2), cpfCnpj.substring(2, 5), cpfCnpj.substring(5, 8), cpfCnpj.substring(8, 12), cpfCnpj.substring(12, 14));
			}
		}
		
		// The task receives this activity, the application context and the registration code.
		// Empty text starts nothing and hides the bar that the focus listener showed.
		TarefaVerificarCpfCnpj verificarCpfCnpj = new  TarefaVerificarCpfCnpj(this, this.getApplicationContext(), this.configs.getCodRegistro());
		if(!cpfCnpj.equals(""))
			verificarCpfCnpj.execute(cpfCnpj);
		else
			this.barraProgressoCpfCnpj.setVisibility(View.INVISIBLE);;
			
	}

	/**
	 * Ativa logo enquanto carrega
	 * @param carregar
	 */
	public void setCarregandoCEP(boolean carregar) {
		// Shows the CEP bar for true and hides it for false.
		if(carregar){
			barraProgressoCep.setVisibility(View.VISIBLE);
		}
		else
			barraProgressoCep.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setCamposEndereco(CEP cep) {
		// Upper-casing uses Portuguese (Brazil) locale rules.
		Locale location = new Locale("pt","br");

		// A null result or an empty CEP leaves every field unchanged.
		if(cep != null && cep.getCep() != null && !cep.getCep().equals("")){
			//Escreve na UI
			this.campoCEP.setText(cep.getCep().toUpperCase(location));
			this.campoBairro.setText(cep.getBairro().toUpperCase(location));
			this.campoCidade.setText(cep.getLocalidade().toUpperCase(location));
			this.campoEndereco.setText(cep.getLogradouro().toUpperCase(location));
			//Verifica os campos automaticamente
			this.verificaCampoBairro();
			this.verificaCampoCidade();
			this.verificaCampoEndereco();
			//Seleciona a opção da UF
			String uf = cep.getUf().toUpperCase(location);
			// A UF that is not in mapCep leaves the state spinner unchanged.
			if(this.mapCep.containsKey(uf))
				this.spinnerEstado.setSelection(mapCep.get(uf));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates menu when TrabDebCredVenda is "S" (case ignored), and menu2 otherwise,
		// including when the flag is null.
		if (this.configs.getTrabDebCredVenda() != null && this.configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			inflater.inflate(R.menu.menu, menu);
		}else{
			inflater.inflate(R.menu.menu2, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_configuracoes:
			this.configuracoes();
			return true;
		case R.id.menu_relatorio_debcred:
			// The report entry checks the flag again, and relatorioDebCred repeats the test once
			// more before starting anything.
			if (this.configs.getTrabDebCredVenda() != null && this.configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
				this.relatorioDebCred();
			}
			return true;
		case R.id.menu_vendas_exportadas:
			this.vendasExportadas();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void configuracoes(){
		// Each menu action starts an activity by an implicit action string, so the target is
		// whichever component declares that action.
		startActivity(new Intent("configuracoes"));
	}

	public void vendasExportadas(){
		startActivity(new Intent("vendas_exportadas"));
	}

	public void relatorioDebCred(){
		if (this.configs.getTrabDebCredVenda() != null && this.configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
			startActivity(new Intent("relatorio_debcred"));
		}
	}

	public void setCarregandoCpfCnpj(boolean carregar) {

		// The bar is always hidden. A true argument means the document is already registered: the
		// error is shown and the field is cleared, which also runs the attached mask watcher. When
		// editing, the client's own stored document is not a duplicate.
		this.barraProgressoCpfCnpj.setVisibility(View.INVISIBLE);
		// editar is true only when a client was loaded, so the short-circuit never reads cliente
		// while it is null.
		if(carregar && !(editar && campoCPFCNPJ.getText().toString().equals(cliente.getCnpj()))){
			if (this.tipoPessoa == TIPO_PESSOA_FISICA)
				this.campoCPFCNPJ.setError("Este CPF já está cadastrado no sistema.");
			else
				this.campoCPFCNPJ.setError("Este CNPJ já está cadastrado no sistema.");

			this.campoCPFCNPJ.setText("");
		}
	}
	
	/**
	 * Used inside the anonymous dialog listeners in salvar, where this would refer to the listener
	 * instead of the activity.
	 */
	public AtividadeNovoCliente getThis(){
		return this;
	}
}
