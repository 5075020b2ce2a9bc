/*
 * Product search screen built on AtividadePesquisaProdutoBase, which this class supplies with its
 * ListView, its adapter and the selection accessors. When the stock-sync setting is "S", opening
 * the screen starts TarefaSincronizarEstoque, and this activity receives its callbacks:
 * comecouExecucao shows the progress dialog, mostrarMensagem updates it through a small
 * tagged-message protocol, and terminouExecucao dismisses it and reports failures. trataEventoMenu
 * maps menu option numbers to selecting a product, a price dialog, last sales, the price table or
 * going back. Fields such as cliente, estado, codUltimoProdutoPesquisado and
 * listaSelecionadoListener are inherited.
 */
package com.prirazo.gui.produto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.gui.IMenu;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaSincronizarEstoque;
import com.prirazo.util.DialogoAlerta;
import com.prirazo.util.IGridImageAdapter;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.TelaNotificacao;

import java.util.List;

public class AtividadePesquisaProduto extends AtividadePesquisaProdutoBase 
	implements IAtividadePesquisaProduto, IGridImageAdapter, IMenu, IImportacaoExportacao {

	private ListView listaItens;
	private Configs configs;
	private ProgressDialog dialogoProcesso;
	private LogAcoesPrograma lap;
	
	public AtividadePesquisaProduto() {
		// The layout id is handed to the base class, which sets it as the content view.
		super(R.layout.atividade_pesquisa_produto);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lap = new LogAcoesPrograma(this);
		configs = new RepositorioConfigs(this).buscaConfigs();
		
		Intent i = getIntent();
		// Stays null when no client is passed, which makes setListaAdapter use the adapter
		// constructors without a client code.
		cliente = (Cliente) i.getSerializableExtra("CLIENTE_SELECIONADO");
		
		if(configs.getTrabEstoqueSincronizado() != null && configs.getTrabEstoqueSincronizado().equalsIgnoreCase("S")) {
			sincronizarEstoque();
		}
	}

	private void sincronizarEstoque() {
		lap.salvarLog("atividade_pesquisa_produto", "importar_estoque");
		
		// The sync callbacks below all use this dialog, and it is only assigned here, so they rely
		// on this method having run first.
		dialogoProcesso = new ProgressDialog(AtividadePesquisaProduto.this);
		dialogoProcesso.setMessage("Atualizando o estoque...");
		dialogoProcesso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogoProcesso.setCancelable(false);

		// Without a connection only an alert is shown and no task starts, so no callbacks arrive.
		if(Conexao.verificaConexao(AtividadePesquisaProduto.this)) {
			TarefaSincronizarEstoque tarefa = new TarefaSincronizarEstoque(
					AtividadePesquisaProduto.this, AtividadePesquisaProduto.this, dialogoProcesso);
			
			tarefa.execute();
		} else {
			DialogoAlerta.createDialogOk(
				AtividadePesquisaProduto.this, null,
				getResources().getString(R.string.texto_conexao_internet_titulo),
				getResources().getString(R.string.texto_conexao_internet_sem_conexao_msg), true);
		}
	}
	
	@Override
	public void iniciaComponenteLista() {
		listaItens = (ListView)
				findViewById(R.id.atividade_pesquisa_produto_lista_itens_pesquisa);
	}
	
	@Override
	public void addListeners() {
		addListenersSpinners();
		listaItens.setOnItemClickListener(listaSelecionadoListener);
	}
		
	@Override
	protected void setListaAdapter(List<Produto> lista, boolean usaUltimoProdPesquisado) {
		// The last-searched product code and the selection listener go to the adapter only when a
		// code exists and the caller asks for it; the saved list state is then restored so the
		// list returns to its previous position.
		if (codUltimoProdutoPesquisado != null && usaUltimoProdPesquisado) {
			if(cliente != null) {
				listaItens.setAdapter(new ItemProdutoListAdapter(
						this, lista, codUltimoProdutoPesquisado, listaSelecionadoListener, configs, cliente.getCodCliSistema()));
			} else {
				listaItens.setAdapter(new ItemProdutoListAdapter(
						this, lista, codUltimoProdutoPesquisado, listaSelecionadoListener, configs));
			}
			if (estado != null) {
				listaItens.onRestoreInstanceState(estado);
			}
		} else {
			if(cliente != null) {
				listaItens.setAdapter(new ItemProdutoListAdapter(this, lista, configs, cliente.getCodCliSistema()));
			} else {
				listaItens.setAdapter(new ItemProdutoListAdapter(this, lista, configs));
			}
		}
	}

	@Override
	protected boolean temProdutoSelecionado() {
		// A negative position means no row is selected.
		return this.listaSelecionadoListener.getPosicaoSelecionada() >= 0;
	}

	@Override
	protected Produto getProdutoSelecionado() {
		return (Produto) listaItens
				.getItemAtPosition(listaSelecionadoListener.getPosicaoSelecionada());
	}

	@Override
	protected int getPosicaoItemSelecionado() {
		return listaSelecionadoListener.getPosicaoSelecionada();
	}

	@Override
	protected void limpaDadosCamposProduto() {
		
	}

	@Override
	protected void setListaItensRestoreInstanceState(Parcelable state) {
		this.listaItens.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable getListaItensSavedInstanceState() {
		return this.listaItens.onSaveInstanceState();
	}
	
	@Override
	public void trataEventoMenu(int opcao) {
		
		AlertDialog mensagem = null;
		String msg = "";
		
		// Option 0 selects, 1 shows prices, 2 opens the price table, 3 the last sales, and 4 goes
		// back; other numbers do nothing.
		switch(opcao) {
			case 0:
				selecionarProduto(null);
				break;
			case 1:
				Produto produtoSelecionado = getProdutoSelecionado();
				
				if(produtoSelecionado != null) {
					// Each price is printed with two decimals, e.g. 12.5 becomes "12.50" in a
					// locale that uses a dot.
					msg = String.format(" - Preço: R$ %.2f\n - Preço Base: R$ %.2f\n - Preço Mínimo: R$ %.2f",
									 produtoSelecionado.getPreco(), 
									 produtoSelecionado.getPrecoBasePont(), 
									 produtoSelecionado.getPrecoMinimo());
					
					// The cost price line is appended only when the show-cost setting is "S".
					if (configs.getMostrarPrecoCusto() != null && configs.getMostrarPrecoCusto().equalsIgnoreCase("S")) {
						msg = String.format("%s\n - Preço de Custo: R$ %.2f", msg, produtoSelecionado.getPrecoCusto());
					}
					
					mensagem = new AlertDialog.Builder(this).create();
					mensagem.setTitle("Lista de preços");
					mensagem.setMessage(msg);
					
					// A button with a null Message just dismisses the dialog.
					mensagem.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancelar",(Message)null);
					
					mensagem.show();
					
					// The full message text is logged along with the action.
					lap.salvarLog("atividade_pesquisa_produto", "precos", msg);
				} else {
					lap.salvarLog("atividade_pesquisa_produto", "precos", "selecione_produto");
					Toast.makeText(this, "Escolha um Produto.", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 3:
				ultimasVendas(null);
				break;
			case 2:
				tabelaPreco(null);
				break;
			case 4:
				voltar(null);
				break;
		}
	}
	
	public void voltar(View botaoVoltar) {
		
		lap.salvarLog("atividade_pesquisa_produto", "botao_voltar");
		finish();
		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			menuInflater.inflate(R.menu.menu, menu);
		} else {
			menuInflater.inflate(R.menu.menu2, menu);
		}
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_configuracoes:
				configuracoes();
				return true;
			case R.id.menu_relatorio_debcred:
				if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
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
		
	public void configuracoes() {
		Intent telaNotificacao = new Intent("configuracoes"); 
		startActivity(telaNotificacao);
	}
	
	public void vendasExportadas() {
		Intent telaNotificacao = new Intent("vendas_exportadas"); 
		startActivity(telaNotificacao);
	}
	
	public void relatorioDebCred() {
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			Intent telaNotificacao = new Intent("relatorio_debcred"); 
			startActivity(telaNotificacao);
		}
	}
		
	@Override
	public void comecouExecucao() {
		if(!dialogoProcesso.isShowing()) {
			dialogoProcesso.show();
		}
	}
	
	@Override
	public void mostrarMensagem(String mensagem) {
		
		// "{TAMANHO}=200" sets the maximum to 200 and resets progress; "{PROGRESSO}=50" then shows
		// 50 of 200, while "{PROGRESSO}=250" is ignored because it exceeds the maximum. "{FIM}"
		// fills the bar, and any other text replaces the dialog message.
		if (mensagem.startsWith("{TAMANHO}=")) {
			int tamanho = Integer.parseInt(mensagem.replace("{TAMANHO}=", ""));
			
			this.dialogoProcesso.setMax(tamanho);
			this.dialogoProcesso.setProgress(0);
		} else if (mensagem.equals("{FIM}")) {
			this.dialogoProcesso.setProgress(this.dialogoProcesso.getMax());
		} else if (mensagem.startsWith("{PROGRESSO}=")) {
			// Only the progress value's parse is guarded; a malformed number is logged and the bar
			// keeps its value.
			try {
				int progresso = Integer.parseInt(mensagem.replace("{PROGRESSO}=", ""));
				
				if (progresso <= this.dialogoProcesso.getMax()) {
					this.dialogoProcesso.setProgress(progresso);
				}
			} catch (NumberFormatException e) {
				Log.d("mostrarMensagem erro", e.getMessage());
			}
		} else {
			this.dialogoProcesso.setMessage(mensagem);
		}
		
	}
	
	@Override
	public void terminouExecucao(String caminhoArquivo, boolean executouComSucesso, String helpForum, int codigoResposta) {
		// The dialog closes whatever the outcome; only codes 403 and 400 show a notification, and
		// the success flag and file path go unused here.
		dialogoProcesso.dismiss();
		
		if (codigoResposta == 403) {
			TelaNotificacao.criarTelaNotificacao(this, "Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.");
		} else if (codigoResposta == 400) {
			TelaNotificacao.criarTelaNotificacao(this, "Não foi possível atualizar o estoque.");
		}
		
	}
	
}
