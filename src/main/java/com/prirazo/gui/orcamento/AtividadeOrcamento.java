/*
 * Lists saved quotes in pages of up to 50, filtered by a date range and, when a client arrives in
 * the starting Intent, by that client, and turns the chosen quote into a new sale. onCreate loads
 * the settings, builds the repositories, may start a stock sync, then runs the first search. The
 * list's item click handler is built with this activity, and setPedConfCAtual stores the quote
 * that gerarPedido and gerarExtrato act on. gerarPedido builds the sale header and merged items,
 * lowers local stock when stock sync is on, stores the items and opens the sale screen. Background
 * tasks get this activity and report back through comecouExecucao, mostrarMensagem and
 * terminouExecucao, which share the progressDialog field with the methods that start those tasks.
 */
package com.prirazo.gui.orcamento;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.OrcamentoC;
import com.prirazo.classes.OrcamentoI;
import com.prirazo.classes.Produto;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioOrcamentoC;
import com.prirazo.dao.repositorios.RepositorioOrcamentoI;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.orcamento.eventos.TratadorListaOrcamentosAdapter;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaExportacaoDados;
import com.prirazo.net.tarefa.TarefaSincronizarEstoque;
import com.prirazo.util.Criptografia;
import com.prirazo.util.Data;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.TelaNotificacao;
import com.prirazo.util.Validador;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AtividadeOrcamento extends Atividade implements IMenu, IImportacaoExportacao
{	
    private ListView                            listaOrcamentos;
    private ListView                            listaItens;
    private EditText                            campoDataInicial;
    private EditText                            campoDataFinal;
    private Button                              botaoAnterior;
    private Button                              botaoSeguinte;
    private RepositorioOrcamentoC               repositorioOrcamentoC;
    private RepositorioOrcamentoI               repositorioOrcamentoI;
    /**
     * Quote chosen through setPedConfCAtual; null until then, and gerarPedido and gerarExtrato
     * refuse to act while it is null.
     */
    private OrcamentoC                          orcamentoCAtual;
    /**
     * Result of the latest search or page load; it stays null until the first query runs.
     */
    private List<OrcamentoC>                    orcamentos;
    /**
     * Client filter for searches. It starts as the Intent extra and may be null, meaning all
     * clients. gerarPedido overwrites it with the converted quote's client, so later searches
     * filter by that client.
     */
    private Cliente                             cliente;
    /**
     * Page size, used both as the query limit and as the offset step (offset = size * page).
     */
    private int                                 numeroItensPorPagina = 50;
    private int                                 posicao = -1;
    /**
     * Index of the next page to load, not of the page on screen. After the first search it is 1,
     * because page 0 is shown.
     */
    private int                                 pagina = 0;
    /**
     * Names of products skipped for lack of stock, each followed by ", ". It is filled by
     * createListaVendaI and shown, without its last separator, when the stock sync task ends.
     */
    private String                              itensSemEstoque = "";
    /**
     * Date texts captured by the last search; carregarItens reuses them when paging.
     */
    private String                              dataInicial;
    private String                              dataFinal;
    private Configs                             configs;
    /**
     * Built by whichever method starts a task, shown by comecouExecucao and dismissed by
     * terminouExecucao, so it always refers to the most recently started task.
     */
    private ProgressDialog                      progressDialog;
    private LogAcoesPrograma                    lap;
    private String                              codRegistro;
    /**
     * Ids passed to showDialog and matched in onCreateDialog to pick the start or end date picker.
     */
    private static final int DATA_INICIAL_DIALOG_ID = 1;
    private static final int DATA_FINAL_DIALOG_ID = 2;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        lap = new LogAcoesPrograma(this);
        
        setContentView(R.layout.atividade_orcamento);
                
        campoDataInicial = (EditText)findView(R.id.atividade_orcamento_campo_texto_data_inicial);
        campoDataFinal = (EditText)findView(R.id.atividade_orcamento_campo_texto_data_final);
        listaOrcamentos = (ListView)findViewById(R.id.atividade_orcamento_lista_orcamento);
        listaItens = (ListView)findViewById(R.id.atividade_orcamento_lista_itens);
        botaoAnterior = (Button)findViewById(R.id.atividade_orcamento_botao_anterior);
        botaoSeguinte = (Button)findViewById(R.id.atividade_orcamento_botao_proximo);
        
        // Presets the range to the current month, with the day and month padded to two digits and
        // the year to four, the same day/month/year text that validaCampos and
        // Data.stringDataToMySqlStringData later read.
        campoDataInicial.setText(String.format("%02d/%02d/%04d",
                Data.getPrimeiroDiaMes(new Date()),
                (Data.getMes(new Date())+1),
                Data.getAno(new Date())));
        campoDataFinal.setText(String.format("%02d/%02d/%04d",
                Data.getUltimoDiaMes(new Date()),
                (Data.getMes(new Date())+1),
                Data.getAno(new Date())));
        
        // Settings must load before the quote repository, because that repository is scoped by the
        // registration code taken from them.
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(this);
		configs = repositorioConfigs.buscaConfigs(); 
        this.codRegistro = configs.getCodRegistro();
        repositorioOrcamentoC = new RepositorioOrcamentoC(this, this.codRegistro);
        repositorioOrcamentoI = new RepositorioOrcamentoI(this);
        
        // Absent when the screen is opened without a client, which leaves the list unfiltered by
        // client.
        cliente = (Cliente)this.getIntent().getSerializableExtra("CLIENTE_SELECIONADO");
        
        // Each date field logs its text when it loses focus, recording what the user typed by
        // hand.
        campoDataInicial.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(!hasFocus){
					lap.salvarLog("atividade_orcamento", "campoDataInicial", campoDataInicial.getText().toString());
				}
			}
        });
        
        campoDataFinal.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(!hasFocus){
					lap.salvarLog("atividade_orcamento", "campoDataFinal", campoDataFinal.getText().toString());
				}
			}
        });
        
		// A null stock-sync flag counts as off; only "S", in any case, turns on the startup sync.
		if(configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")){
			atualizarEstoque();
		}
		
        buscaOrcamentos();
    }
    
    /**
     * Prepares a non-cancelable horizontal progress dialog and hands it to
     * TarefaSincronizarEstoque together with this activity as the callback. Without a connection
     * it shows an alert and runs no sync.
     */
    private void atualizarEstoque()
    {
    	lap.salvarLog("atividade_orcamento", "importar_estoque");
		progressDialog = new ProgressDialog(this);	
		
		progressDialog.setMessage("Atualizando o estoque...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		
		if(Conexao.verificaConexao(this)){
			TarefaSincronizarEstoque tarefaSincronizarEstoque = new TarefaSincronizarEstoque(this, this, progressDialog);			
			tarefaSincronizarEstoque.execute();
		}else{
			DialogoAlerta.createDialogOk(this, null, 
					getResources().getString(R.string.texto_conexao_internet_titulo), 
					getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
		}
    }

    public void voltar(View view)
    {
        lap.salvarLog("_atividade_orcamento", "voltar");
        this.finish();
    }
    
    /**
     * Copies the client, registration, seller and note of the current quote into a new sale
     * header; items are built separately by createListaVendaI.
     */
    private VendaC createVendaC()
    {    	
    	VendaC v = new VendaC();
    	
    	v.setCodCliente(orcamentoCAtual.getCodCliente());
    	v.setCodRegistro(orcamentoCAtual.getCodRegistro());
    	v.setCodVendedor(orcamentoCAtual.getCodVendedor());
    	v.setCodCliente(orcamentoCAtual.getCodCliente());
        v.setObservacao(orcamentoCAtual.getObservacao());
    	
    	return v;
    }
    
    /**
     * Turns the current quote's lines into sale items. Each line's product is looked up by product
     * code, then by barcode. With stock sync on, a line asking for more than the product's stock
     * is skipped and its name is recorded. The rest are merged by product code into a list that
     * stays sorted. If both lookups return null, the next use of the product throws
     * NullPointerException, and gerarPedido catches it.
     */
    private List<VendaI> createListaVendaI()
    {  
    	List<OrcamentoI> orcamentoI = repositorioOrcamentoI.buscarPorCodPedido(orcamentoCAtual.getCodPedido());
    	List<VendaI> vendaI = new ArrayList<VendaI>();
        VendaI item;
        
        String codProduto;
        
        //hash
        long codExportacao;
        Calendar now;
        
    	RepositorioProduto repProd = new RepositorioProduto(this, orcamentoCAtual.getCodRegistro());
    	Produto produto;
    	
        // Orders sale items by product code. It must match the order the list is kept in, or
        // binarySearch gives wrong positions.
        Comparator<VendaI> comp = new Comparator<VendaI>(){ 
            @Override
            public int compare(VendaI o1, VendaI o2) { 
                return o1.getCodProduto().compareTo(o2.getCodProduto()); 
            }
        };    	
    	
    	boolean foiAdicionado = false;
    	
    	for(OrcamentoI i : orcamentoI)
    	{    		
    		item = new VendaI();
    		foiAdicionado = false;
    		
    		codProduto = i.getCodProduto();
    		// The merge key is the product's own code, not the quote line's code. So a line found
    		// by barcode and a line found by product code merge into one item.
    		produto = repProd.buscarPorCodProduto(codProduto, null);
			
			if(produto == null){
				produto = repProd.buscarPorCodBarra(codProduto, null);
			}
			
			// The stock check looks at each quote line on its own quantity against the product's
			// stock.
			if(configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S") && 
					i.getQuantidadeCV() > produto.getEstoque()){
				itensSemEstoque += String.format("%s, ", produto.getNome());
			}else{
				foiAdicionado = true;
			}
			
			if(foiAdicionado){
				item.setCodProduto(produto.getCodProduto());
				
				// A negative result encodes the insertion point as -(point + 1). For example, with
				// codes [A, C], searching for B returns -2, and inserting at -(-2 + 1) = 1 gives
				// [A, B, C].
				int pos = Collections.binarySearch(vendaI, item, comp);
				
				if(pos < 0){
					item.setCodProduto(produto.getCodProduto());
					item.setPrecoCusto(i.getPrecoCusto());
					item.setPrecoCV(i.getPrecoCV());
					item.setQuantidadeCV(i.getQuantidadeCV());
					item.setExportado("N");
					item.setPrecoBasePont(i.getPrecoBasePont());
					// New items are marked not exported and get price code "01"; prices and
					// quantity come from the quote line.
					item.setCodPreco("01");
					
					now = new GregorianCalendar();
					// The export code packs the current time as a 4-digit year, then month, day,
					// hour, minute and second at two digits each and milliseconds at three, giving
					// 17 digits. A long holds up to 19 digits, so the parse fits. MONTH gets +1
					// because Calendar months run from 0 to 11. The count of items already built is
					// added, so items built within one millisecond still get different codes.
					codExportacao = vendaI.size() + Long.parseLong(
							String.format("%d%02d%02d%02d%02d%02d%03d", 
									now.get(Calendar.YEAR), 
									now.get(Calendar.MONTH)+1,
									now.get(Calendar.DAY_OF_MONTH), 
									now.get(Calendar.HOUR_OF_DAY), 
									now.get(Calendar.MINUTE), 
									now.get(Calendar.SECOND), 
									now.get(Calendar.MILLISECOND)));
					
					item.setCodExportacao(codExportacao);
					item.setHashExportacao(Criptografia.gerarHash(String.valueOf(codExportacao), "SHA-256"));
	            	
					// Inserting at the decoded point keeps the list sorted, which the next
					// binarySearch needs.
					vendaI.add(-(pos + 1), item);
				}else{
					// A repeated product in the quote is not added again. The existing sale item
					// gains the repeated line's quantity.
					VendaI temp = vendaI.get(pos);
					double qtdTemp = temp.getQuantidadeCV();
					temp.setQuantidadeCV(qtdTemp + i.getQuantidadeCV());
				}
			}
    	}
    	
    	return vendaI;
    }
    
    /**
     * Converts the current quote into a sale. It stops first when the data refresh is overdue or
     * no quote is chosen. Then it replaces the stored sale items, reloads the client, and, with
     * stock sync on, lowers local stock and starts the server sync before opening the sale screen.
     */
    public void gerarPedido(View v)
    {
    	lap.salvarLog("atividade_orcamento", "converter_orcamento_venda");
        if(verificarAtualizacaoDadosTablet())
        {
            if(orcamentoCAtual != null)
            {            	
                VendaC pedido = createVendaC();
                try
                {
                    RepositorioVendaIT repositorioVendaIT = new RepositorioVendaIT(this);
                    // Every stored sale item row is deleted first, so after the insert below only
                    // this quote's items remain.
                    repositorioVendaIT.deleteTudo();

                    List<VendaI> vendaIT = createListaVendaI();
                    
                    // Reloads the client by the quote's client code. A null result means the
                    // client is not stored on this device.
                    RepositorioCliente repositorioCliente = new RepositorioCliente(this, orcamentoCAtual.getCodRegistro());
                    cliente = repositorioCliente.buscarPorCodigo(orcamentoCAtual.getCodCliente());
                    
                    if(cliente != null && configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")){
	                    /// atualizar estoque
	            		RepositorioProduto repository;
	            		Produto p;

	            		// Local stock drops by each merged item's quantity. The lookup by product
	            		// code finds the product, because items carry the product's own code.
	            		for(VendaI i : vendaIT){
	            			repository = new RepositorioProduto(this, configs.getCodRegistro());
	            			p = repository.buscarPorCodProduto(i.getCodProduto(), null);
	            			p.setEstoque(p.getEstoque() - i.getQuantidadeCV());
	            			repository.update(p);
	            		}
	                    // The server sync runs only after every local stock update, so it sees the
	                    // lowered values.
	                    sincronizarEstoque();
                    }
                    
                    // Items are stored even when the client is missing, though the sale screen is
                    // then not opened.
                    repositorioVendaIT.insertListaI(vendaIT);
                    
                    Intent it = new Intent("pedido_venda");
                    it.putExtra("CLIENTE_SELECIONADO", cliente);//enviando cliente para a Activity Pedido
                    it.putExtra("Pedido", pedido);

                    // The sale screen opens only when the quote's client exists locally, and this
                    // one closes then unless a stock sync is running. Otherwise the user stays
                    // here with a message.
                    if(cliente != null)
                    {
                    	lap.salvarLog("_atividade_orcamento", "copiar_pedido_dados_venda", 
                    			String.format("codcliente:%s-total:%.02f-data:%s", 
                    					pedido.getCodCliente(), pedido.getTotalPedido(), pedido.getDataEmissao()));
                        startActivity(it);
                        // With stock sync on, this activity stays alive, so terminouExecucao can
                        // still close the progress dialog and list the skipped products.
                        if(configs.getTrabEstoqueSincronizado() == null || !configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")){
                            finish();
                        }
                    }
                    else
                    {
                    	lap.salvarLog("_atividade_orcamento", "copiar_pedido_dados_venda", 
                    			"cliente_nao_cadastrado");
                        Toast.makeText(this, "Cliente da venda não existe no sistema", Toast.LENGTH_SHORT).show();
                    }
                }
                catch(NullPointerException e)
                {
                    // Reached when a quote line's product is found neither by code nor by barcode,
                    // among other null dereferences in the steps above.
                    e.printStackTrace();
                    lap.salvarLog("_atividade_orcamento", "copiar_pedido_dados_venda", 
                			String.format("exception: %s", e.getMessage()));
                	Toast.makeText(this, "Não foi possível copiar o pedido, porque existe(m) produto(s) não existe(m) no sistema.", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, "Escolha um orçamento", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Asks for an e-mail to send the chosen quote's statement to; without a chosen quote it only
     * shows a toast.
     */
    public void gerarExtrato(View v){
    	lap.salvarLog("atividade_orcamento", "botao_gerar_extrato");
        if(orcamentoCAtual != null){
            try{
            	lap.salvarLog("atividade_orcamento", "gerar_extrato", "ok");
            	mostrarPromptEmail();
            }
            catch(NullPointerException e){
                e.printStackTrace();
                lap.salvarLog("_atividade_orcamento", "copiar_pedido_dados_venda", 
            			String.format("exception: %s", e.getMessage()));
            	Toast.makeText(this, "Não foi possível gerar o extrato do orçamento.", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, "Escolha um orçamento", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Builds a cancelable prompt whose button checks the e-mail and the connection, then starts
     * the export task with the action name, the quote's order code and the e-mail. The prompt
     * closes after the click whatever the outcome.
     */
    public void mostrarPromptEmail(){
    	View promptsView = LayoutInflater.from(this).inflate(R.layout.layout_dialogo_alerta_prompt, null);
    	
    	final EditText campoEmail = (EditText)promptsView.findViewById(R.id.layout_dialogo_alerta_prompt_campo_texto);
 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // seta o layout do prompt para o alertdialog
        builder.setView(promptsView);
        // configura a caixa de dialogo
        builder.setCancelable(true).setTitle("MaisVendas").setPositiveButton("Gerar",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
               //email valido?
            	if(Validador.validarEmail(campoEmail.getText().toString())){
            		//os dados devem ser transferidos, entao vamos verificar se o tablet esta com alguma rede conectada            
                	
                	if((Conexao.verificaConexao(AtividadeOrcamento.this))){
	                	// The progress dialog is only prepared here; comecouExecucao shows it once
	                	// the task starts.
	                	progressDialog = new ProgressDialog(AtividadeOrcamento.this);
	             		progressDialog.setCancelable(false);
	                	TarefaExportacaoDados tarefa = new TarefaExportacaoDados(AtividadeOrcamento.this);
	                    
                     	if(Conexao.verificaConexao(AtividadeOrcamento.this)){
                     		progressDialog.setMessage("Gerando extrato...");
                     		// The first argument is the action name, which terminouExecucao later
                     		// compares to pick the result message.
                     		tarefa.execute("gerar_extrato", String.valueOf(orcamentoCAtual.getCodPedido()), campoEmail.getText().toString());
                     	}else{
                     		progressDialog.setMessage("Nenhuma rede conectada.\nSeu dispositivo não está conectado à internet");
                     	}
                	}else{
                		DialogoAlerta.createDialogOk(AtividadeOrcamento.this, null, 
        						getResources().getString(R.string.texto_conexao_internet_titulo), 
        						getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
                	}
                         
            	}else{
            		Toast.makeText(AtividadeOrcamento.this, "Forneça um e-mail válido.", Toast.LENGTH_LONG).show();
            	}
            	dialog.cancel();
            }
          })
        ;
 
        // cria o alertdialog e mostra
        AlertDialog alertDialog = builder.create();
 
        alertDialog.show();
    	
    }
    
    /**
     * Search button handler: hides the keyboard for both date fields and restarts from page 0, so
     * a new filter never keeps the old page offset.
     */
    public void buscarOrcamentos(View v)
    {
    	lap.salvarLog("_atividade_orcamento", "buscar_pedidos_realizados");
        InputMethodManager inputMethodManager =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(campoDataInicial.getWindowToken(), 0);
        inputMethodManager =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(campoDataFinal.getWindowToken(), 0);
        pagina = 0;
        buscaOrcamentos();
    }
    
    /**
     * Runs a query for page pagina and shows it. With both fields empty there is no date filter.
     * Otherwise the query runs only when both dates are valid; if they are not, the previous
     * results, if any, are shown again.
     */
    private void buscaOrcamentos()
    {
        dataInicial = campoDataInicial.getText().toString();
        dataFinal = campoDataFinal.getText().toString();
        //nenhuma data preenchida
        if(dataInicial.equals("") && dataFinal.equals("")){
            if(cliente != null){
                orcamentos = repositorioOrcamentoC.listarPorCliente(cliente.getCodCliSistema(), getNumeroItensPorPagina()*pagina, getNumeroItensPorPagina());
            }else{
                orcamentos = repositorioOrcamentoC.listarTodos(getNumeroItensPorPagina()*pagina, getNumeroItensPorPagina());
            }
        }
        //datas preenchidas e validas
        else if(validaCampos()){
            if(cliente != null){
                orcamentos = repositorioOrcamentoC.listarPorCliente(cliente.getCodCliSistema(), Data.stringDataToMySqlStringData(dataInicial),
                		Data.stringDataToMySqlStringData(dataFinal),getNumeroItensPorPagina()*pagina, getNumeroItensPorPagina());
            }else{
                orcamentos = repositorioOrcamentoC.listarPedConfCs(Data.stringDataToMySqlStringData(dataInicial), 
                		Data.stringDataToMySqlStringData(dataFinal), getNumeroItensPorPagina()*pagina, getNumeroItensPorPagina());
            }
        }
        
        // The list can still be null here only when no query has run yet and the dates were
        // invalid.
        if(orcamentos != null)
        {
            // A full page of 50 suggests more rows may follow, so the next button appears. Nothing
            // here hides it.
            if(orcamentos.size() >= getNumeroItensPorPagina())
            {
                botaoSeguinte.setVisibility(View.VISIBLE);
            }

            ListaOrcamentosAdapter adapter = new ListaOrcamentosAdapter(this, orcamentos, this.codRegistro);
            listaOrcamentos.setAdapter(adapter);
            // The click handler gets the first quote's order code, or -1 when the page is empty.
            if(orcamentos.size() > 0){
            	listaOrcamentos.setOnItemClickListener(new TratadorListaOrcamentosAdapter(this, listaItens, orcamentos.get(0).getCodPedido(), this.codRegistro));
            }else{
            	listaOrcamentos.setOnItemClickListener(new TratadorListaOrcamentosAdapter(this, listaItens, -1, this.codRegistro));
            }
            // Page 0 is now shown, so the next load should fetch page 1.
            pagina = 1;
        }
    }
    
    /**
     * Goes back one page. pagina points one past the shown page, so it steps back twice and then
     * carregarItens adds one. For example, with page 2 shown pagina is 3; it becomes 1, page 1
     * loads, and pagina ends at 2. With the first page shown (pagina 1 or less) nothing happens.
     */
    public void paginaAnterior(View v)
    {
    	lap.salvarLog("_atividade_orcamento", "botao_anterior");
        botaoSeguinte.setVisibility(View.VISIBLE);
        if(pagina > 1)
        {
            pagina--;
            pagina--;
            carregarItens();
            
            // pagina is 1 only when page 0 was just loaded, so there is no earlier page to go to.
            if(pagina == 1)
            {
                botaoAnterior.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Loads the page at pagina and hides the next button when it comes back short. For example,
     * with 120 matches pages 0 and 1 hold 50 each, and page 2 holds 20, which hides the button.
     */
    public void paginaSeguinte(View v)
    {
    	lap.salvarLog("_atividade_orcamento", "botao_seguinte");
        botaoAnterior.setVisibility(View.VISIBLE);
        carregarItens();
        
        if(orcamentos.size() < getNumeroItensPorPagina())
        {
            botaoSeguinte.setVisibility(View.INVISIBLE);
        }
        else
        {
            botaoSeguinte.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Fetches page pagina with the same filters as buscaOrcamentos, using the date texts captured
     * by the last search, then advances pagina. Validity, though, is checked on the fields'
     * current text.
     */
    private void carregarItens()
    {
        if(dataInicial.equals("") && dataFinal.equals(""))
        {
            if(cliente != null)
            {
                orcamentos = repositorioOrcamentoC.listarPorCliente(cliente.getCodCliSistema(), getNumeroItensPorPagina()*pagina, getNumeroItensPorPagina());
            }
            else
            {
                orcamentos = repositorioOrcamentoC.listarTodos(getNumeroItensPorPagina()*pagina, getNumeroItensPorPagina());
            }
        }
        else if(validaCampos())
        {
            if(cliente != null)
            {
                orcamentos = repositorioOrcamentoC.listarPorCliente(cliente.getCodCliSistema(), Data.stringDataToMySqlStringData(dataInicial),
                		Data.stringDataToMySqlStringData(dataFinal), getNumeroItensPorPagina()*pagina, getNumeroItensPorPagina());
            }
            else
            {
                orcamentos = repositorioOrcamentoC.listarPedConfCs(Data.stringDataToMySqlStringData(dataInicial),
                		Data.stringDataToMySqlStringData(dataFinal),getNumeroItensPorPagina()*pagina, getNumeroItensPorPagina());
            }
        }
        // Incremented after the query, so pagina again points one past the shown page.
        pagina++;
        ListaOrcamentosAdapter adapter = new ListaOrcamentosAdapter(this, orcamentos, this.codRegistro);
        listaOrcamentos.setAdapter(adapter);
        if(orcamentos.size() > 0){
        	listaOrcamentos.setOnItemClickListener(new TratadorListaOrcamentosAdapter(this, listaItens, orcamentos.get(0).getCodPedido(), this.codRegistro));
        }else{
        	listaOrcamentos.setOnItemClickListener(new TratadorListaOrcamentosAdapter(this, listaItens, -1, this.codRegistro));
        }
    }
    
    /**
     * Checks both date fields without stopping early, so each invalid field gets its own error
     * mark. A field whose text Validador.validarData accepts has its error cleared. The flag named
     * dataNula is true when the date is accepted.
     */
    private boolean validaCampos(){
        boolean ok = true;
        EditText campo;
        String data;
        boolean dataNula;
        
        campo = campoDataInicial;
        data = campo.getText().toString();
        dataNula = Validador.validarData(data);
        
        if((!dataNula)){
        	campo.setError("Data inválida");
            ok = false;
        }else{
        	campo.setError(null);
        }
        
        campo = campoDataFinal;
        data = campo.getText().toString();
        
        dataNula = Validador.validarData(data);
        
        if(!dataNula){
        	campo.setError("Data inválida");
            ok = false;
        }else{
        	campo.setError(null);
        }
        
        return ok;
    }
    
    /**
     * Position stored through setPosicao; this class only holds it.
     */
    public int getPosicao()
    {
        return posicao;
    }

    public void setPosicao(int posicao)
    {
        this.posicao = posicao;
    }
    
    /**
     * Opens the managed start date dialog built by onCreateDialog.
     */
    public void mostraDatePickerInicial(View v){
    	lap.salvarLog("_atividade_orcamento", "mostrar_datepicker_data_inicial");
    	showDialog(DATA_INICIAL_DIALOG_ID);
    }
    
    public void mostraDatePickerFinal(View v){
    	lap.salvarLog("_atividade_orcamento", "mostrar_datepicker_data_final");
    	showDialog(DATA_FINAL_DIALOG_ID);
    }
    
	/**
	 * DatePicker months run from 0 to 11, hence the +1 before formatting. The formatted text is
	 * validated at once, so a bad date is marked before any search.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListenerInicial =
		    new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {
				String dataFormatada = Data.criarDataString(dayOfMonth, monthOfYear + 1, year);
				campoDataInicial.setText(dataFormatada);
				String campo = campoDataInicial.getText().toString();
		    	boolean dataNula;
		    	if(!campo.equals("")){
		    		dataNula = Validador.validarData(campo);
		    		if(!dataNula){
		    			campoDataInicial.setError("Data inválida");
		            }else{
		            	campoDataInicial.setError(null);
		            }
		    	}
			}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListenerFinal =
		    new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {
				String dataFormatada = Data.criarDataString(dayOfMonth, monthOfYear + 1, year);
				campoDataFinal.setText(dataFormatada);
				String campo = campoDataFinal.getText().toString();
		    	boolean dataNula;
		    	if(!campo.equals("")){
		    		dataNula = Validador.validarData(campo);
		    		if(!dataNula){
		    			campoDataFinal.setError("Data inválida");
		            }else{
		            	campoDataFinal.setError(null);
		            }
		    	}
			}
	};
	
	/**
	 * The activity builds each managed dialog the first time its id is shown and reuses it after
	 * that, so the picker opens on the date of that first call. Unknown ids give null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar.getInstance();
		int ano = c.get(Calendar.YEAR);
		int mes = c.get(Calendar.MONTH);
		int dia = c.get(Calendar.DAY_OF_MONTH);
		switch (id) {
			case DATA_INICIAL_DIALOG_ID:
				return new DatePickerDialog(this, mDateSetListenerInicial,ano, mes, dia);
			case DATA_FINAL_DIALOG_ID:
				return new DatePickerDialog(this, mDateSetListenerFinal,ano, mes, dia);
		}
		return null;
	}
    
    /**
     * Called with the quote picked in the list; conversion and statement actions use this value.
     */
    public void setPedConfCAtual(OrcamentoC pedidoConfirmadoAtual){
        this.orcamentoCAtual = pedidoConfirmadoAtual;
    }
    
    public int getNumeroItensPorPagina(){
        return numeroItensPorPagina;
    }
    
    /**
     * Returns false, and offers to open the data import screen, when an update interval is set and
     * the next update time has passed. A zero interval turns the check off. The caller stops
     * either way, whatever the user answers.
     */
    public boolean verificarAtualizacaoDadosTablet(){    	
    	if(configs.getTempoAtualizacaoTablet() != 0){
    		Date now = new Date();
    		if(configs.getDataProximaAtualizacao().getTime() < now.getTime()){
    			AlertDialog.Builder alert = new AlertDialog.Builder(this);
    			alert
    				.setIcon(android.R.drawable.ic_dialog_alert)
    				.setTitle("MaisVendas")
    	            .setMessage("O MaisVendas precisa atualizar os dados. Deseja atuallizar agora?")
    	            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
    	                public void onClick(DialogInterface dialog, int which) {
    	                	startActivity(new Intent("importacao_dados"));
    	                }
    	            })
    	            .setNegativeButton("Não", null)
    	            .show();
    			return false;
    		}
    	}
    	
    	return true;
    	
    }
    
    /**
     * With the debit and credit option set to "S", the menu that includes the debit and credit
     * report is used; otherwise the other menu.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {        
    	MenuInflater inflater = getMenuInflater();
    	
    	if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
    		inflater.inflate(R.menu.menu, menu);
    	}else{
    		inflater.inflate(R.menu.menu2, menu);
    	}
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    { 
        switch (item.getItemId())
        {  
            case R.id.menu_configuracoes:
            	configuracoes();
                return true;
            case R.id.menu_relatorio_debcred:
            	// The report option is checked again, so the item does nothing when the option is
            	// off.
            	if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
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
    public void configuracoes()
    {
    	startActivity(new Intent("configuracoes"));
    }
    
    @Override
    public void vendasExportadas()
    {
    	startActivity(new Intent("vendas_exportadas"));
    }
    
    @Override
    public void relatorioDebCred(){
    	if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
    		startActivity(new Intent("relatorio_debcred"));
    	}
    }    
    
    /**
     * Sends the quote's order code to the export task under the "sincronizar_estoque" action,
     * which terminouExecucao matches. It does nothing when stock sync is off, and only shows an
     * alert when there is no connection.
     */
    public void sincronizarEstoque(){ 	
    	if(configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")){
    		lap.salvarLog("_atividade_orcamento", "exportar_estoque");
    		progressDialog = new ProgressDialog(this);	

    		progressDialog.setMessage("Atualizando o estoque...");
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		progressDialog.setCancelable(false);

    		if(Conexao.verificaConexao(this)){
    			TarefaExportacaoDados tarefa = new TarefaExportacaoDados(this);
    			tarefa.execute("sincronizar_estoque", 
    		            String.valueOf(orcamentoCAtual.getCodPedido()));

    		}else{
    			DialogoAlerta.createDialogOk(this, null, 
    					getResources().getString(R.string.texto_conexao_internet_titulo), 
    					getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
    		}
    	}
    }
    
        
    /**
     * Callback from the background tasks when they start; shows whatever dialog the last starter
     * prepared.
     */
    @Override
    public void comecouExecucao(){
    	if(progressDialog != null)
    		progressDialog.show();
    }

	/**
	 * Progress text from a running task goes into the current dialog.
	 */
	@Override
	public void mostrarMensagem(String mensagem) {
		if(progressDialog != null)
			progressDialog.setMessage(mensagem);
	}

	/**
	 * Closes the progress dialog, then picks the message by task name. Any name other than the
	 * stock sync and the statement falls into the last branch, which checks the HTTP status code.
	 */
	@Override
	public void terminouExecucao(String resultado, boolean sucesso, String nomeTarefa,
			int codigo) {
		if(progressDialog != null)
			progressDialog.dismiss();
		if(nomeTarefa.equalsIgnoreCase("sincronizar_estoque")){
			// Only an "OK" result counts as success. On success, with skipped products recorded,
			// the last two characters are cut, so "A, B, " becomes "A, B".
			if(!resultado.equalsIgnoreCase("OK")){
				Toast.makeText(this, "Erro ao sincronizar estoque", Toast.LENGTH_LONG).show();
        	}else if(configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")
        			&& !itensSemEstoque.equalsIgnoreCase("")){
        		// remove o ", " final da lista de itens
        		itensSemEstoque = itensSemEstoque.substring(0, itensSemEstoque.length() - 2);
        		Toast.makeText(this, String.format("Este(s) item(s) não será(ão) adicionado(s), por que não há estoque suficiente:%s",
        				itensSemEstoque), Toast.LENGTH_LONG).show();
        	}
		}else if(nomeTarefa.equalsIgnoreCase("gerar_extrato")){
			// Without success, an invalid e-mail or password gets its own message; any other
			// failure still says the quote was exported.
			if(sucesso){
				TelaNotificacao.criarTelaNotificacao(this, "Orçamento Finalizado e Exportado. O extrato será enviado para o e-mail fornecido");
            }else{
            	if(resultado.equalsIgnoreCase("email_senha_invalido")){
            		TelaNotificacao.criarTelaNotificacao(this, "Email ou senha inválidos.");
            	}else{
            		TelaNotificacao.criarTelaNotificacao(this, "Seu orçamento foi finalizado e exportado, mas ocorreu um erro ao gerar o extrato do orçamento.");
            	}
            	
            }
		}else{
			// A 403 status is read as an outdated app version. A 400 status gets a message only
			// when stock sync is on.
			if(codigo == HttpURLConnection.HTTP_FORBIDDEN){
				TelaNotificacao.criarTelaNotificacao(this, "Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.");
			}else if(codigo == HttpURLConnection.HTTP_BAD_REQUEST){
				if(configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")){
					TelaNotificacao.criarTelaNotificacao(this, "Não foi possível atualizar o estoque.");
        		}
			}
		}
	}
}
