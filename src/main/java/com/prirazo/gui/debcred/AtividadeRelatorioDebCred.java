/*
 * Shows a paged debit/credit report of a vendor's sales in two tabs: a general list with a period
 * balance, and a detail list of sales within a date range whose click handler fills a product
 * list. When the configured vendor type is "G", onCreate starts a vendor import that reports
 * through comecouExecucao, mostrarMensagem and terminouExecucao, and only a successful finish
 * fills listaVendedores and both vendor spinners; otherwise listaVendedores is an empty list and
 * the vendor controls are hidden. Nothing is queried until gerarRelatorio runs. ccVendCs holds the
 * last page of rows read and is shared by both tabs, so the detail tab does nothing before
 * gerarRelatorio has filled it. Both tabs read ten rows per page by offset from the repository.
 */
package com.prirazo.gui.debcred;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.CcVendCRealizados;
import com.prirazo.classes.Configs;
import com.prirazo.classes.ItemDebCredListagem;
import com.prirazo.classes.Vendedor;
import com.prirazo.dao.repositorios.RepositorioCcVendCRealizados;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioVendedor;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.debcred.eventos.TratadorListaRelatorioDebCredAdapter;
import com.prirazo.gui.util.VetorObjectAdapter;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaConsultaSaldoDebCred;
import com.prirazo.net.tarefa.TarefaImportacaoDados;
import com.prirazo.util.Data;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.ItemSelecionadoClickListener;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.TelaNotificacao;
import com.prirazo.util.Validador;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AtividadeRelatorioDebCred  extends Atividade implements IImportacaoExportacao, IMenu {
	
	/**
	 * Both spinners list vendor names in the order of listaVendedores, so a selected position
	 * indexes that list directly.
	 */
	private Spinner spinnerVendedores;
	private Spinner spinnerVendedoresRelatorioDetalhado;
	private ListView listaItens;
	private ListView listaPedidos;
	private ListView listaProduto;
	
	private ProgressDialog dialogoProcesso;
	
	private LogAcoesPrograma lap;
	
	private Configs configs;
	
	/**
	 * Stays true from onCreate until gerarRelatorio, keeping criarGridTabela from querying before
	 * the user asks for a report.
	 */
	private boolean primeiraExecucao;
	
	/**
	 * Rows shown in the general tab, rebuilt on each criarGridTabela call; its size decides the
	 * Next button after paging forward.
	 */
	private List<ItemDebCredListagem> listaDebCreds;
	/**
	 * Last page of raw sale rows read by either tab; gerarRelatorio sums its balances and
	 * criarGridRelatorio needs it non-null to run.
	 */
	private List<CcVendCRealizados> ccVendCs;
	/**
	 * Detail tab rows, one per sale code, taken from the current ccVendCs page.
	 */
	private List<CcVendCRealizados> listaDebCredsPedidos;

	private Button abaRelatorioGeralBotaoAnterior;
	private Button abaRelatorioGeralBotaoSeguinte;
	private Button abaDetalhesDebcredBotaoAnterior;
	private Button abaDetalhesDebcredBotaoSeguinte;
	
	private CcVendCRealizados vendaAtual;
	
	/**
	 * Stays -1 until a caller uses setPosicao.
	 */
	private int posicao = -1;
	
	/**
	 * Pages are 1-based once a report is generated; page p reads from offset numeroItensPorPagina
	 * * (p - 1), so page 3 starts at row 20.
	 */
	private int paginaRelatorioGeral = 0;
	private int paginaRelatorioDetalhado = 0;
	private int numeroItensPorPagina = 10;
	
	private List<Vendedor> listaVendedores;
	
	private EditText campoDataInicial;
	private EditText campoDataFinal;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog to pick the start or end date
	 * listener.
	 */
	private static final int DATA_INICIAL_DIALOG_ID = 1;
	private static final int DATA_FINAL_DIALOG_ID = 2;
	
	private TextView campoTextoTotalPeriodo;
	
	/**
	 * DatePicker months are 0-based, hence monthOfYear + 1 before building the text. The field is
	 * then re-read and checked with Validador, so a bad value gets an error mark and a good one
	 * clears any earlier mark.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListenerInicial =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                	String dia = Data.criarDataString(dayOfMonth, monthOfYear + 1, year);
            		
            		lap.salvarLog("atividade_relatorio_debcred", "datepicker_inicial", dia);

                    campoDataInicial.setText(dia);
                    
                    String data = campoDataInicial.getText().toString();
        			
        			if (!data.equals("")) {
        				if (!Validador.validarData(data)) {
        					campoDataInicial.setError("Data inválida");
        				} else {
        					campoDataInicial.setError(null);
        				}
        			}
                }
            };
            
    /**
     * Same steps as the start date listener, applied to the end date field.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerFinal =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                	String dia = Data.criarDataString(dayOfMonth, monthOfYear + 1, year);
            		
            		lap.salvarLog("atividade_relatorio_debcred", "datepicker_final", dia);

                    campoDataFinal.setText(dia);
                    
                    String data = campoDataFinal.getText().toString();
        			
        			if (!data.equals("")) {
        				if (!Validador.validarData(data)) {
        					campoDataFinal.setError("Data inválida");
        				} else {
        					campoDataFinal.setError(null);
        				}
        			}
                }
            };
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lap = new LogAcoesPrograma(this);
		
		setContentView(R.layout.atividade_relatorio_debcred);
		
		// Read once here; vendor type, vendor code, registry code and the menu flag used below all
		// come from this snapshot.
		configs = (new RepositorioConfigs(this)).buscaConfigs();
		
		campoTextoTotalPeriodo = (TextView) findViewById(R.id.atividade_relatorio_debcred_aba_relatorio_geral_label_total_periodo);
		
		spinnerVendedores = (Spinner) findViewById(R.id.atividade_relatorio_debcred_aba_relatorio_geral_spinner_vendedor);
		spinnerVendedoresRelatorioDetalhado = (Spinner) findViewById(R.id.atividade_relatorio_debcred_aba_detalhes_debcred_spinner_vendedor);
		listaItens = (ListView) findViewById(R.id.atividade_relatorio_debcred_aba_relatorio_geral_listview_dados);
		listaPedidos = (ListView) findViewById(R.id.atividade_relatorio_debcred_aba_detalhes_debcred_lista_pedidos);
		listaProduto = (ListView) findViewById(R.id.atividade_relatorio_debcred_aba_detalhes_debcred_lista_produtos);
		campoDataInicial = (EditText) findView(R.id.atividade_relatorio_debcred_aba_detalhes_debcred_campo_texto_data_inicial);
		campoDataFinal = (EditText) findView(R.id.atividade_relatorio_debcred_aba_detalhes_debcred_campo_texto_data_final);

		abaRelatorioGeralBotaoAnterior = (Button) findViewById(R.id.atividade_relatorio_debcred_aba_relatorio_geral_botao_anterior);
		abaRelatorioGeralBotaoSeguinte = (Button) findViewById(R.id.atividade_relatorio_debcred_aba_relatorio_geral_botao_proximo);
		
		abaDetalhesDebcredBotaoAnterior = (Button) findViewById(R.id.atividade_relatorio_debcred_aba_detalhes_debcred_botao_anterior);
		abaDetalhesDebcredBotaoSeguinte = (Button) findViewById(R.id.atividade_relatorio_debcred_aba_detalhes_debcred_botao_proximo);
		
		primeiraExecucao = true;
		
		// The start date defaults to 30 days before today as dd/MM/yyyy, with the month shifted up
		// from Calendar's 0-based value; the end date defaults to today.
		Calendar trintaDiasAtras = Calendar.getInstance();
        trintaDiasAtras.add(Calendar.DAY_OF_MONTH, -30);
        
		campoDataInicial.setText(String.format("%02d/%02d/%04d", trintaDiasAtras.get(Calendar.DAY_OF_MONTH), trintaDiasAtras.get(Calendar.MONTH) + 1, trintaDiasAtras.get(Calendar.YEAR)));
        campoDataFinal.setText(Data.dateToString(new Date(), "/"));
        
        ItemSelecionadoClickListener itemSelecionadoClickListener = new ItemSelecionadoClickListener();
		
		listaItens.setOnItemClickListener(itemSelecionadoClickListener);
		
		
        // Vendor type "G" picks the vendor from a spinner filled by a network import; any other
        // type reports on configs.getCodVendedor() alone, so the vendor controls are hidden and
        // listaVendedores is set to an empty, non-null list that lets criarGridTabela proceed.
        if (configs.getTipoVendedor().equalsIgnoreCase("G")) {
			// The progress dialog is created only in this branch, and the import callbacks below
			// use it, so they depend on this branch having run.
			dialogoProcesso = new ProgressDialog(this);
			dialogoProcesso.setMessage("Começando a Importação...");
			dialogoProcesso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialogoProcesso.setCancelable(false);
			
			// Without a connection an alert is shown and listaVendedores stays null, so
			// criarGridTabela shows its no-vendors notice and criarGridRelatorio does nothing.
			if (Conexao.verificaConexao(this)) {
				new TarefaImportacaoDados(this, "vendedores").execute();
			} else {
				DialogoAlerta.createDialogOk(
					this, 
					null, 
					getResources().getString(R.string.texto_conexao_internet_titulo),
					getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg),
					true
				);
			}
		} else {
			listaVendedores = new ArrayList<Vendedor>();
			((TextView) findViewById(R.id.atividade_relatorio_debcred_aba_relatorio_geral_label_escolha_vendedor)).setVisibility(View.INVISIBLE);
			spinnerVendedores.setVisibility(View.INVISIBLE);
			spinnerVendedoresRelatorioDetalhado.setVisibility(View.INVISIBLE);
		}
        
        
        TabHost tabs = (TabHost) findViewById(R.id.atividade_relatorio_debcred_tabHost);
        // setup() must be called before tabs are added to a TabHost looked up by id.
        tabs.setup();
        
        String tituloAbaRelatorioGeral = getResources().getString(R.string.titulo_aba_relatorio_geral);
        
        TabHost.TabSpec specGeral = tabs.newTabSpec(tituloAbaRelatorioGeral);
        specGeral.setIndicator(tituloAbaRelatorioGeral);
        specGeral.setContent(R.id.atividade_relatorio_debcred_aba_relatorio_geral);
        
        String tituloAbaDetalheDebcred = getResources().getString(R.string.titulo_aba_detalhe_debcred);
        
        TabHost.TabSpec specEstoque = tabs.newTabSpec(tituloAbaDetalheDebcred);
        specEstoque.setIndicator(tituloAbaDetalheDebcred);
        specEstoque.setContent(R.id.atividade_relatorio_debcred_aba_detalhes_debcred);
        
        
        tabs.addTab(specGeral);
        tabs.addTab(specEstoque);
        
        // Recolors each tab title by finding the standard android.R.id.title view inside each tab
        // indicator.
        int qtdTabs = tabs.getTabWidget().getChildCount();
        
        for (int i = 0; i < qtdTabs; i++) {
        	TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
        	tv.setTextColor(getResources().getColor(R.color.texto_cor));
        }
        
        
        
        // These logging listeners are replaced in terminouExecucao after a successful import,
        // after which spinner changes are synced between the tabs rather than logged.
        spinnerVendedores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				lap.salvarLog("atividade_relatorio_debcred", "spinnerVendedores", String.format("indice_lista: %d", position));	
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
        
        
        spinnerVendedoresRelatorioDetalhado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				lap.salvarLog("atividade_relatorio_debcred", "spinnerVendedoresRelatorioDetalhado", String.format("indice_lista: %d", position));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
	}
	
	/**
	 * Resets to page 1 and builds the grid, then sums the balance of every row in ccVendCs,
	 * including rows the month filter kept out of the list. A sum of 1234.5 formats as "Saldo: R$
	 * 1234.50" and becomes "Saldo: R$ 1234,50" once the point is swapped for a comma. The paging
	 * buttons rebuild the grid but leave this total as it is.
	 */
	public void gerarRelatorio(View v) {
		lap.salvarLog("atividade_relatorio_debcred", "gerar_relatorio");
		
		paginaRelatorioGeral = 1;
		primeiraExecucao = false;
		
		criarGridTabela();

		if (ccVendCs != null) {
			double saldoTotal = 0;

			for (CcVendCRealizados ccVendCRealizado : ccVendCs) {
				saldoTotal += TarefaConsultaSaldoDebCred.getSaldoDebCred(this, ccVendCRealizado);
			}

			campoTextoTotalPeriodo.setText(
				String.format("Saldo: R$ %.02f", saldoTotal).replace(".", ",")
			);
		}
		
	}
	
	// Começa a execução
	public void comecouExecucao() {
		// Shows the dialog only if hidden, so repeated start calls do not stack it.
		if (!dialogoProcesso.isShowing()) {
			dialogoProcesso.show();
		}
	}
	
	/**
	 * Messages follow a small protocol: "{TAMANHO}=n" sets the bar's maximum and resets it to 0,
	 * "{FIM}" fills the bar, "{PROGRESSO}=n" moves it, and any other text replaces the dialog
	 * message. After "{TAMANHO}=250", for example, "{PROGRESSO}=300" is ignored because it exceeds
	 * the maximum.
	 */
	public void mostrarMensagem(String mensagem) {
		
		if (mensagem.startsWith("{TAMANHO}=")) {
			int tamanho = Integer.parseInt(mensagem.replace("{TAMANHO}=", ""));
			dialogoProcesso.setMax(tamanho);
			dialogoProcesso.setProgress(0);
		} else if (mensagem.equals("{FIM}")) {
			dialogoProcesso.setProgress(dialogoProcesso.getMax());
		} else if (mensagem.startsWith("{PROGRESSO}=")) {	
			// A malformed progress number is only logged, leaving the bar unchanged.
			try {
				int progresso = Integer.parseInt(mensagem.replace("{PROGRESSO}=", ""));
				if (progresso <= dialogoProcesso.getMax()) {
					dialogoProcesso.setProgress(progresso);
				}
			} catch(NumberFormatException e) {
				Log.d("mostrarMensagem erro", e.getMessage());
			}
		} else {
			dialogoProcesso.setMessage(mensagem);
		}
	}
	
	// Termina a execução
	public void terminouExecucao(String mensagem, boolean sucesso, String cod, int codigoStatusHttp) {
		// Dismissed first, so every outcome below starts with the dialog gone.
		dialogoProcesso.dismiss();

		// The status code is checked before the success flag: 403 shows an update notice and -1 an
		// import-in-progress notice, and both keep the activity open; a plain failure shows a
		// toast and closes it.
		if (codigoStatusHttp == 403) {
			TelaNotificacao.criarTelaNotificacao(this, "Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.");
		} else if (codigoStatusHttp == -1) {
			TelaNotificacao.criarTelaNotificacao(this, "Importação automática em andamento. Por favor, aguarde um momento para poder realizar esta operação");
		} else if (!sucesso) {
			Toast.makeText(this, "Erro ao obter Vendedores", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Vendors are read back from the local repository after the import, and their names
			// are added in the same order, so a spinner position maps to the same index in
			// listaVendedores.
			listaVendedores = new RepositorioVendedor(this, configs.getCodRegistro())
		    	.listar();
			
			List<String> nomesVendedores = new ArrayList<String>();
			for(Vendedor vendedor : listaVendedores) {
				nomesVendedores.add(vendedor.getNomeVendedor());
			}
			
			spinnerVendedores.setAdapter(new VetorObjectAdapter(this, android.R.id.text1, nomesVendedores));
			spinnerVendedoresRelatorioDetalhado.setAdapter(new VetorObjectAdapter(this, android.R.id.text1, nomesVendedores));
			
			// Each spinner mirrors the other's selection, so both tabs report on the same vendor.
			// Setting a Spinner to the position it already holds fires no new selection event,
			// which ends the echo.
			spinnerVendedores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					spinnerVendedoresRelatorioDetalhado.setSelection(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {								
				}
	        	
	        });
			
			spinnerVendedoresRelatorioDetalhado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					spinnerVendedores.setSelection(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {								
				}
	        	
	        });
		}
	}
	
	
	/**
	 * Runs only after gerarRelatorio; it reads one page of rows for the current vendor and fills
	 * the general list. If listaVendedores is still null, or type "G" has no spinner selection, a
	 * no-vendors notice is shown instead, listaDebCreds is left empty and ccVendCs keeps its old
	 * value.
	 */
	private void criarGridTabela() {
		if (!primeiraExecucao) {
			
			listaDebCreds = new ArrayList<ItemDebCredListagem>();
			
			if (listaVendedores != null && !(configs.getTipoVendedor().equalsIgnoreCase("G") && spinnerVendedores.getSelectedItemPosition() < 0)) {
				if(configs.getTipoVendedor().equalsIgnoreCase("G")) {
					// The vendor comes from listaVendedores at the spinner's position, and rows
					// are ordered by dt_venda with offset and limit derived from the current page.
					ccVendCs = (new RepositorioCcVendCRealizados(this, configs.getCodRegistro())).listarPorVendedor(
							listaVendedores.get(spinnerVendedores.getSelectedItemPosition()).getCodVendedor(), 
								"dt_venda", getNumeroItensPorPagina() * (paginaRelatorioGeral - 1), getNumeroItensPorPagina());
				} else {
					ccVendCs = (new RepositorioCcVendCRealizados(this, configs.getCodRegistro())).listarPorVendedor(
							configs.getCodVendedor(), 
								"dt_venda", getNumeroItensPorPagina() * (paginaRelatorioGeral - 1), getNumeroItensPorPagina());
				}
				
				// This loop variable hides the vendaAtual field, which is not touched here.
				for (CcVendCRealizados vendaAtual : ccVendCs) {
					Calendar calendar = Calendar.getInstance();
					int mesAtual = calendar.get(Calendar.MONTH) + 1;
					int anoAtual = calendar.get(Calendar.YEAR);
					
					Calendar calendar2 = new GregorianCalendar();
					calendar2.setTime(vendaAtual.getDataVenda());
					
					int mesVenda = calendar2.get(Calendar.MONTH) + 1; 
					int anoVenda = calendar2.get(Calendar.YEAR);
					
					// Paging is done by the repository before this filter. With any setting other
					// than "N", a page keeps only rows of the chosen vendor dated in the current
					// month and year, so it can hold fewer than getNumeroItensPorPagina() items.
					if (configs.getDebCredSdMes().equalsIgnoreCase("N")) {
						adicionarItemDebCred(vendaAtual);
					}
					else {
						if (
									mesAtual == mesVenda && 
									anoAtual == anoVenda
						) {
							adicionarItemDebCred(vendaAtual);
						}
					}
				}
				
				ListaDebCredAdapter adapter = new ListaDebCredAdapter(this, listaDebCreds);
				listaItens.setAdapter(adapter);
				
				// Next is only ever shown here, never hidden; abaRelatorioGeralBotaoSeguinte hides
				// it when a page comes back short.
				if (listaDebCreds.size() == getNumeroItensPorPagina()) {
					abaRelatorioGeralBotaoSeguinte.setVisibility(View.VISIBLE);
				}
			}
			else {
				TelaNotificacao.criarTelaNotificacao(this, "Não há vendedores para serem exibidos.");
			}
		}
	}
	
	/**
	 * Copies sale fields into a list item, gets its balance from TarefaConsultaSaldoDebCred and
	 * its product name by barcode, and appends it to listaDebCreds, which criarGridTabela must
	 * already have created.
	 */
	public void adicionarItemDebCred(CcVendCRealizados vendaAtual) {
		ItemDebCredListagem itemDebCredListagem = new ItemDebCredListagem();
		itemDebCredListagem.setCodVenda(vendaAtual.getCodVenda());
		itemDebCredListagem.setDataVenda(vendaAtual.getDataVenda());
		itemDebCredListagem.setPrecoVenda(vendaAtual.getPrecoLiquido());
		itemDebCredListagem.setQuantidade(vendaAtual.getQuantidade());
		itemDebCredListagem.setDebCred(TarefaConsultaSaldoDebCred.getSaldoDebCred(this, vendaAtual));

		// A NullPointerException anywhere in the lookup chain, such as when no product matches the
		// barcode, labels the row as an unregistered product instead of breaking the whole list.
		try {
			itemDebCredListagem.setNomeProduto(
				(new RepositorioProduto(this, configs.getCodRegistro()))
					.buscarPorCodBarra(vendaAtual.getCodigoBarras(), null)
					.getNome()
			);
		} catch(NullPointerException e) {
			e.printStackTrace();
			itemDebCredListagem.setNomeProduto("produto não cadastrado");
		}

		listaDebCreds.add(itemDebCredListagem);
	}
	
	/**
	 * Next is re-shown on every press. The page only drops while above 1, and Previous is hidden
	 * on arriving at page 1.
	 */
	public void abaRelatorioGeralBotaoAnterior(View v) {
		lap.salvarLog("atividade_relatorio_debcred", "abaRelatorioGeralBotaoAnterior");
		abaRelatorioGeralBotaoSeguinte.setVisibility(View.VISIBLE);
		if (paginaRelatorioGeral > 1) {
			paginaRelatorioGeral--;
			criarGridTabela();
			if (paginaRelatorioGeral == 1) {
				abaRelatorioGeralBotaoAnterior.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * The page advances with no upper bound, and Next is hidden when the rebuilt list holds fewer
	 * than getNumeroItensPorPagina() items. That check uses listaDebCreds after month filtering,
	 * so a filtered page of 10 raw rows can come back short and hide Next.
	 */
	public void abaRelatorioGeralBotaoSeguinte(View v) {
		lap.salvarLog("atividade_relatorio_debcred", "abaRelatorioGeralBotaoSeguinte");
		paginaRelatorioGeral++;
		abaRelatorioGeralBotaoAnterior.setVisibility(View.VISIBLE);
		
		criarGridTabela();
		if (listaDebCreds.size() < getNumeroItensPorPagina()) {
			abaRelatorioGeralBotaoSeguinte.setVisibility(View.INVISIBLE);
		} else {
			abaRelatorioGeralBotaoSeguinte.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same steps as the general tab's Previous button, rebuilding through criarGridRelatorio.
	 */
	public void abaRelatorioDetalhadoBotaoAnterior(View v) {
		lap.salvarLog("atividade_relatorio_debcred", "abaRelatorioDetalhadoBotaoAnterior");
		abaDetalhesDebcredBotaoSeguinte.setVisibility(View.VISIBLE);
		if (paginaRelatorioDetalhado > 1) {
			paginaRelatorioDetalhado--;
			criarGridRelatorio();
			if (paginaRelatorioDetalhado == 1) {
				abaDetalhesDebcredBotaoAnterior.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Here the short-page test uses ccVendCs, the raw rows read, not the deduplicated list shown,
	 * so a full page of 10 rows with repeated sale codes still keeps Next visible.
	 */
	public void abaRelatorioDetalhadoBotaoSeguinte(View v) {
		lap.salvarLog("atividade_relatorio_debcred", "abaRelatorioDetalhadoBotaoSeguinte");
		paginaRelatorioDetalhado++;
		abaDetalhesDebcredBotaoAnterior.setVisibility(View.VISIBLE);
		
		criarGridRelatorio();
		if (ccVendCs.size() < getNumeroItensPorPagina()) {
			abaDetalhesDebcredBotaoSeguinte.setVisibility(View.INVISIBLE);
		} else {
			abaDetalhesDebcredBotaoSeguinte.setVisibility(View.VISIBLE);
		}
	}

	
	public void voltar(View v) {
		lap.salvarLog("atividade_relatorio_debcred", "voltar");
		
		finish();
	}

	/**
	 * Restarts the detail tab at page 1; nothing is shown until gerarRelatorio has filled
	 * ccVendCs.
	 */
	public void gerarRelatorioPedido(View v) {
		lap.salvarLog("atividade_relatorio_debcred", "gerar_relatorio_pedido");
		
		paginaRelatorioDetalhado = 1;
		criarGridRelatorio();
	}

	/**
	 * Needs listaVendedores and ccVendCs to be non-null and both date fields to be non-empty,
	 * otherwise it returns and leaves the list as it was. It reads one page of rows between the
	 * two dates, converted by Data.stringDataToMySqlStringData, keeps the first row for each sale
	 * code, and overwrites the shared ccVendCs.
	 */
	public void criarGridRelatorio() {
		
		if (listaVendedores != null && ccVendCs != null) {
			
			String dataInicial = campoDataInicial.getText().toString();
			String dataFinal = campoDataFinal.getText().toString();
			
			if (dataInicial.equals("") || dataFinal.equals("")) {
				return;
			}
			
			listaDebCredsPedidos = new ArrayList<CcVendCRealizados>();

			// The vendor comes from spinnerVendedores; after a successful import the detail
			// spinner is kept on the same position.
			if(configs.getTipoVendedor().equalsIgnoreCase("G")) {
				ccVendCs = (new RepositorioCcVendCRealizados(this, configs.getCodRegistro()))			
				.listarPorVendedor(
							listaVendedores.get(spinnerVendedores.getSelectedItemPosition()).getCodVendedor(), 
									"dt_venda", getNumeroItensPorPagina() * (paginaRelatorioDetalhado - 1), getNumeroItensPorPagina(),
									Data.stringDataToMySqlStringData(dataInicial),
									Data.stringDataToMySqlStringData(dataFinal)
								);
			} else {
				ccVendCs = (new RepositorioCcVendCRealizados(this, configs.getCodRegistro()))			
				.listarPorVendedor(
							configs.getCodVendedor(), 
									"dt_venda", getNumeroItensPorPagina() * (paginaRelatorioDetalhado - 1), getNumeroItensPorPagina(),
									Data.stringDataToMySqlStringData(dataInicial),
									Data.stringDataToMySqlStringData(dataFinal)
								);
			}

			// Deduplication is by sale code, ignoring case, and keeps the order read: rows coded
			// A1, a1, B2 give two entries, A1 and B2.
			for (CcVendCRealizados vendaAtual : ccVendCs) {
				if (!verificaCodVenda(listaDebCredsPedidos, vendaAtual.getCodVenda())) {
					listaDebCredsPedidos.add(vendaAtual);
				}
			}
			
			ListaDebCredPedidoAdapter adapter = new ListaDebCredPedidoAdapter(this, listaDebCredsPedidos);

			listaPedidos.setAdapter(adapter);
			// Clicking a sale hands it to TratadorListaRelatorioDebCredAdapter, which is given
			// listaProduto to fill.
			listaPedidos.setOnItemClickListener(
				new TratadorListaRelatorioDebCredAdapter(
					this, 
					listaProduto, 
					"-1", 
					configs.getCodRegistro()
				)
			);
			
			// The button is shown only when the page of rows read is full.
			if (ccVendCs.size() == getNumeroItensPorPagina()) {
				abaDetalhesDebcredBotaoSeguinte.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Linear scan that returns true at the first case-insensitive code match; an empty list gives
	 * false.
	 */
	public boolean verificaCodVenda (List<CcVendCRealizados> listaVendas, String codVenda) {
		for(CcVendCRealizados vendaAtual : listaVendas) {
			if (vendaAtual.getCodVenda().equalsIgnoreCase(codVenda)) {
				return true;
			}
		}
		
		return false;
	}
	
	public int getPosicao() {
		return posicao;
	}

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public void setVendaCAtual(CcVendCRealizados vendaAtual) {
		this.vendaAtual = vendaAtual;
	}
	
	/**
	 * Serves as the page limit, as the factor for page offsets, and as the size that pages are
	 * compared with to show or hide Next.
	 */
	public int getNumeroItensPorPagina() {
		return numeroItensPorPagina;
	}
	
	/**
	 * With managed dialogs, showDialog calls onCreateDialog the first time an id is used and
	 * reuses that dialog afterwards.
	 */
	public void mostraDatePickerInicial(View v) {
    	lap.salvarLog("atividade_relatorio_debcred", "datepicker_inicial");
    	
        showDialog(DATA_INICIAL_DIALOG_ID);
    }
	
	public void mostraDatePickerFinal(View v) {
    	lap.salvarLog("atividade_relatorio_debcred", "datepicker_final");
    	
        showDialog(DATA_FINAL_DIALOG_ID);
    }
	
    /**
     * Both pickers open on today's date rather than on the field's current text; an unknown id
     * yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	final Calendar c = Calendar.getInstance();
        int ano = c.get(Calendar.YEAR);
        int mes = c.get(Calendar.MONTH);
        int dia = c.get(Calendar.DAY_OF_MONTH);
        
        switch (id) {
        case DATA_INICIAL_DIALOG_ID:
           return new DatePickerDialog(this, mDateSetListenerInicial, ano, mes, dia);
        case DATA_FINAL_DIALOG_ID:
            return new DatePickerDialog(this, mDateSetListenerFinal, ano, mes, dia);
        }
        return null;
    }

	/**
	 * The flag is null-checked before comparing; only "S", in any case, chooses R.menu.menu, and
	 * anything else, including null, chooses R.menu.menu2.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		if (configs.getTrabDebCredVenda() != null && 
			configs.getTrabDebCredVenda().equalsIgnoreCase("S")
		) {
			inflater.inflate(R.menu.menu, menu);
		} else {
			inflater.inflate(R.menu.menu2, menu);
		}
		
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Monta o comportamento para cada botão
		switch (item.getItemId()) {
			case R.id.menu_configuracoes:
				configuracoes();
				return true;
			case R.id.menu_vendas_exportadas:
				vendasExportadas();
				return true;
			// The item is consumed even when the flag is off, in which case nothing opens.
			case R.id.menu_relatorio_debcred:
				if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
					relatorioDebCred();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configuracoes() {
		// Activities here are started by action string.
		Intent intent = new Intent("configuracoes");
		startActivity(intent);
	}

	@Override
	public void vendasExportadas() {
		Intent intent = new Intent("vendas_exportadas");
		startActivity(intent);
	}

	@Override
	public void relatorioDebCred() {
		// Repeats the flag check, so a direct call also opens nothing unless the flag is "S".
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			Intent intent = new Intent("relatorio_debcred");
			startActivity(intent);
		}
	}

}
