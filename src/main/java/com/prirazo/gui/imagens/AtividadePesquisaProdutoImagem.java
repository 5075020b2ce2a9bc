/*
 * Shows product search results as a horizontal Gallery of product cards built by ImagemAdapter, on
 * top of the search logic inherited from AtividadePesquisaProdutoBase. onCreate loads the configs
 * and the client passed in the Intent. The base class then drives iniciaComponenteLista,
 * addListeners and setListaAdapter, which rebuilds the adapter for each result list and can put
 * back the last selected position. Tapping a card opens a dialog with a second Gallery of every
 * stored image file for that product, with buttons to select the product or go back. Menu events
 * select a product, show its prices, or open other screens through Intent action strings.
 */
package com.prirazo.gui.imagens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Produto;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.produto.AtividadePesquisaProdutoBase;
import com.prirazo.gui.produto.IAtividadePesquisaProduto;
import com.prirazo.util.IGridImageAdapter;
import com.prirazo.util.LogAcoesPrograma;

import java.util.ArrayList;
import java.util.List;

public class AtividadePesquisaProdutoImagem extends
		AtividadePesquisaProdutoBase implements IAtividadePesquisaProduto, IGridImageAdapter, IMenu {

	/**
	 * Componente que mostra a lista de imagens
	 */
	private Gallery galeria;
	/**
	 * Loaded once in onCreate; the options menu methods read its TrabDebCredVenda flag from here.
	 */
	private Configs configs;
	/**
	 * Writes usage log entries, such as the price text shown from the menu.
	 */
	private LogAcoesPrograma lap;

	public AtividadePesquisaProdutoImagem() {
		super(R.layout.atividade_pesquisa_produto_imagem);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configs = new RepositorioConfigs(this).buscaConfigs();
		lap = new LogAcoesPrograma(this);
		// The client comes from the Intent extra under the key "CLIENTE_SELECIONADO" and stays
		// null when that extra is absent; when it is set, setListaAdapter builds adapters that
		// look up this client's prices.
		this.cliente = (Cliente) getIntent().getSerializableExtra("CLIENTE_SELIONADO".equals("") ? null : "CLIENTE_SELECIONADO");
	}

	/**
	 * Inicia o componente que conterá a lista
	 */
	@Override
	public void iniciaComponenteLista() {
		// Must run before addListeners and setListaAdapter, since both use galeria.
		galeria = (Gallery)findViewById(R.id.atividade_pesquisa_produto_imagem_galeria);
	}

	@Override
	public void addListeners() {
		galeria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Kept in the inherited field so setListaAdapter can restore the selection after
				// the list is rebuilt.
				posicaoUltimoProdutoPesquisado = position;
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});

		galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new dialog is built on every tap; its layout holds its own Gallery and the two
				// buttons.
				final Dialog dialog = new Dialog(AtividadePesquisaProdutoImagem.this);

				dialog.setCancelable(true);
				dialog.setContentView(R.layout.show_galeria_com_botoes);

				Button btnSelecionar = (Button)dialog.findViewById(R.id.show_galeria_com_botoes_botao_selecionar);

				btnSelecionar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is closed first, then the inherited selecionarProduto runs
						// with the tapped button as its view.
						dialog.cancel();
						selecionarProduto(v);
					}
				});

				Button btnVoltar = (Button)dialog.findViewById(R.id.show_galeria_com_botoes_botao_voltar);

				btnVoltar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				// position is the tapped card, so this is the product shown on it, taken from the
				// current adapter.
				Produto produto = (Produto) listaAdapter.getItem(position);

				dialog.setTitle(produto.getNome());

				List<String> imagens = new ArrayList<String>();

				for (String f : fileList()) {
					try {
						Log.d("file",f.split("_")[0]);
						String[] s = f.split("_");
						String codImagem = s[0];
						
						// Only the part of the file name before the first "_" is compared,
						// ignoring case. With codRegistro "R" and product "123", both "R123_1.jpg"
						// and "r123_2.jpg" match, but "R1234_1.jpg" does not.
						if (codImagem.equalsIgnoreCase(codRegistro + produto.getCodProduto())) {
							// The name without its leading codRegistro is kept. For example, with
							// codRegistro "R" and file "R123_1.jpg", "123_1.jpg" is kept.
							// ImagemAdapterFullScreen adds codRegistro back when it loads the file.
							imagens.add(f.substring(codRegistro.length()));
						}
					} catch (Exception e) {
						// A file name that throws here is only printed and skipped, so the loop
						// goes on with the remaining files.
						e.printStackTrace();
					}
				}

				Gallery galeria = (Gallery)dialog.findViewById(R.id.show_galeria_galeria);

				galeria.setAdapter(new ImagemAdapterFullScreen(AtividadePesquisaProdutoImagem.this, imagens,codRegistro));

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialog.getWindow().getAttributes());

				Point size = Atividade.getTamanhoTela(AtividadePesquisaProdutoImagem.this);

				int width;
				int height;

				width = size.x;
				height = size.y;

				// The dialog is 80 pixels narrower and shorter than the screen; on a 1080 x 1920
				// screen it becomes 1000 x 1840.
				lp.width  = width  - 80;
				lp.height = height - 80;

				// When the product has no image files, the dialog is never shown, so the tap has
				// no visible effect.
				if (imagens.size() <= 0) 
					dialog.cancel();
				else {
					dialog.show();

					// The size is applied once the dialog is showing; every other window attribute
					// is copied from the dialog's own window.
					dialog.getWindow().setAttributes(lp); 
				}
			}

		});

		this.addListenersSpinners();
	}

	/* (non-Javadoc)
	 * @see com.prirazo.gui.produto.AtividadePesquisaProdutoBase#setListaAdapter(java.util.List, boolean)
	 */
	@Override
	protected void setListaAdapter(List<Produto> produtos, boolean setarPosicao) {
		// A saved position other than -1 is restored only when the caller asks for it. Both
		// branches build the same adapter, using the four-argument constructor when a client is
		// set so that prices come from that client's table.
		if (posicaoUltimoProdutoPesquisado != -1 && setarPosicao) {
			if (cliente!=null) {
				listaAdapter = new ImagemAdapter(this, produtos,codRegistro, cliente.getCodCliSistema());
			} else {
				listaAdapter = new ImagemAdapter(this, produtos,codRegistro);
			}
			galeria.setAdapter(listaAdapter);

			galeria.setSelection(posicaoUltimoProdutoPesquisado, true);

			// estado, the list state held by the base class, is applied after the selection when
			// present.
			if (estado != null)
				galeria.onRestoreInstanceState(estado);
		} else {
			if (cliente!=null) {
				listaAdapter = new ImagemAdapter(this, produtos,codRegistro, cliente.getCodCliSistema());
			} else {
				listaAdapter = new ImagemAdapter(this, produtos,codRegistro);
			}			
			galeria.setAdapter(listaAdapter);
		}
	}

	/**
	 * Define o estado da lista
	 */ 
	@Override
	protected void setListaItensRestoreInstanceState(Parcelable parcelable) {
		galeria.onRestoreInstanceState(parcelable);
	}

	/**
	 * Obtém o estado da lista
	 */
	@Override
	protected Parcelable getListaItensSavedInstanceState() {
		return galeria.onSaveInstanceState();
	}

	@Override
	protected boolean temProdutoSelecionado() {
		// The Gallery returns a null selected item when nothing is selected, for example on an
		// empty list, and this reports false.
		return galeria.getSelectedItem() != null;
	}

	@Override
	protected Produto getProdutoSelecionado() {
		return (Produto)galeria.getSelectedItem();
	}

	@Override
	protected void limpaDadosCamposProduto() {
		// Returns at once without clearing anything.
		return;
	}

	/**
	 * Obtém o índice do item selecionado da lista
	 * @return A posição do item selecionado da lista
	 */
	@Override
	protected int getPosicaoItemSelecionado() {
		return galeria.getSelectedItemPosition();
	}
	
	@Override
	public void trataEventoMenu(int evento) {
		// Codes 0 to 4 map to menu actions; any other code does nothing.
		switch(evento) {
		case 0: // selecionar produto
			selecionarProduto(null);
			break;
		case 1: // preços do produto
			Produto p = getProdutoSelecionado();
			
			if (p != null) {
				// Each price is formatted with two decimals in the default locale, so 12.5 prints
				// as 12.50 or 12,50 depending on it.
				String preco = "Preço: R$ " + String.format("%.2f", p.getPreco()) + 
						"\nPreço Base: R$ " + String.format("%.2f", p.getPrecoBasePont()) +
						"\nPreço Mínimo: R$ " + String.format("%.2f", p.getPrecoMinimo());
	        	
	        	AlertDialog.Builder alerta = new AlertDialog.Builder(this);
	        	alerta.setTitle("Lista de preços");
		    	alerta.setMessage(preco);
		    	AlertDialog alertaExibicao = alerta.create();
		    	// The only button is a neutral "Cancelar" with no Message, so tapping it just
		    	// dismisses the alert.
		    	alertaExibicao.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancelar", (Message)null);
		    	alertaExibicao.show();
	        	
		    	// The log stores the same text that the alert shows.
		    	lap.salvarLog("atividade_pesquisa_produto", "precos", preco);
			} else {
				// With no selected product, only a marker is logged and the user gets a short
				// toast.
				lap.salvarLog("atividade_pesquisa_produto", "precos", "selecione_produto");
				Toast.makeText(this, "Escolha um Produto.", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2: // tabela de preço
			tabelaPreco(null);
			break;
		case 3: // últimas vendas
			ultimasVendas(null);
			break;
		case 4: // voltar
			voltar(null);
			break;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// A null flag counts as not "S". With "S" in any case, R.menu.menu is inflated; otherwise
		// R.menu.menu2 is used.
		if (configs.getTrabDebCredVenda()!=null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			inflater.inflate(R.menu.menu, menu);
		} else {
			inflater.inflate(R.menu.menu2, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_vendas_exportadas:
			vendasExportadas();
			return true;
		case R.id.menu_relatorio_debcred:
			// The flag is checked again, so the report opens only when it is enabled; the event is
			// consumed either way.
			if (configs.getTrabDebCredVenda()!=null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
				relatorioDebCred();
			}
			return true;
		case R.id.menu_configuracoes:
			configuracoes();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configuracoes() {
		Intent i = new Intent("configuracoes");
		startActivity(i);
	}

	@Override
	public void vendasExportadas() {
		Intent i = new Intent("vendas_exportadas");
		startActivity(i);
		
	}

	@Override
	public void relatorioDebCred() {
		// Same flag check as in the menu, so a direct call also does nothing when the flag is off.
		if (configs.getTrabDebCredVenda()!=null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			Intent i = new Intent("relatorio_debcred");
			startActivity(i);
		}
		
	}
}
