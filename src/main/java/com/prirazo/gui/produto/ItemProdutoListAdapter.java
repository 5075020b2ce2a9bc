/*
 * Turns a list of products into list rows, filling each row through a cached ViewHolder with code
 * and description, barcode and packaging, stock and price, manufacturer code, price with ST, an
 * optional cost price and the last update date. Configs flags control which of these are shown. If
 * no Configs is passed in, getView loads it once and keeps it for the later rows. Depending on the
 * constructor, the adapter either greys out products already in the order or marks the last
 * searched product as selected and reports its position to a listener. A per-row image button
 * opens a dialog with a gallery of that product's stored image files.
 */
package com.prirazo.gui.produto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.classes.PrClien;
import com.prirazo.classes.Produto;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioPrClien;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.imagens.ImagemAdapterFullScreen;
import com.prirazo.util.Arquivo;
import com.prirazo.util.Conversor;
import com.prirazo.util.Data;
import com.prirazo.util.ItemSelecionadoClickListener;

import java.io.FileNotFoundException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Cria uma lista adaptadora de acordo com a lista de produtos passada.
 * 
 */
public class ItemProdutoListAdapter extends BaseAdapter {

	private List<Produto> listaProdutos;
	/**
	 * Sale items used to mark rows as already added; only the constructors without a listener load
	 * it, so in the other two it stays null and no row is marked.
	 */
	private List<VendaI> pedidosRealizados;
	private Activity atividade;
	private Context contexto;
	/**
	 * Product code whose row is selected and reported to itemSelecionadoListener; it is only used
	 * when the listener is also set.
	 */
	private String codUltimoPesquisado;
	/**
	 * When not null, each row's price is looked up in the client price table by barcode instead of
	 * being taken from the product.
	 */
	private String codcliente;
	private ItemSelecionadoClickListener itemSelecionadoListener;
	/**
	 * May be null on construction; getView then loads it from RepositorioConfigs on the first call
	 * and reuses it afterwards.
	 */
	private com.prirazo.classes.Configs configs;
	
	/**
	 * Reads the order items once, here, so the ADICIONADO marks reflect the items stored at
	 * construction; codcliente stays null, so the product's own price is shown.
	 */
	public ItemProdutoListAdapter(final Activity itemAtivity, final List<Produto> list, final Configs configs){
		atividade = itemAtivity;
		listaProdutos = list;
		pedidosRealizados = new RepositorioVendaIT(atividade).listar();
		this.configs = configs;
		contexto = atividade;
		codcliente = null;
	}
	
	/**
	 * Leaves pedidosRealizados null, which turns off the ADICIONADO marking; in its place, rows
	 * matching codUltimoPesquisado are selected.
	 */
	public ItemProdutoListAdapter(final Activity itemAtivity, final List<Produto> list, 
			String codUltimoPesquisado, ItemSelecionadoClickListener itemSelecionadoListener, final Configs configs){
		atividade = itemAtivity;
		listaProdutos = list;
		this.codUltimoPesquisado = codUltimoPesquisado;
		this.itemSelecionadoListener = itemSelecionadoListener;
		this.configs = configs;
		contexto = atividade;
		codcliente = null;
	}
	
	/**
	 * Same as the first constructor, but with the given client code, so prices come from that
	 * client's price table where a row exists.
	 */
	public ItemProdutoListAdapter(final Activity itemAtivity, final List<Produto> list, final Configs configs, String codcliente){
		atividade = itemAtivity;
		listaProdutos = list;
		pedidosRealizados = new RepositorioVendaIT(atividade).listar();
		this.configs = configs;
		contexto = atividade;
		this.codcliente = codcliente;
	}
	
	/**
	 * Selection mode as in the second constructor, plus client-specific prices.
	 */
	public ItemProdutoListAdapter(final Activity itemAtivity, final List<Produto> list, 
			String codUltimoPesquisado, ItemSelecionadoClickListener itemSelecionadoListener, 
			final Configs configs, String codcliente){
		atividade = itemAtivity;
		listaProdutos = list;
		this.codUltimoPesquisado = codUltimoPesquisado;
		this.itemSelecionadoListener = itemSelecionadoListener;
		this.configs = configs;
		contexto = atividade;
		this.codcliente = codcliente;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing instead of failing.
		if(listaProdutos != null)
			return listaProdutos.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int i) {
		if(listaProdutos != null)
			return listaProdutos.get(i);
		else
			return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		
		ViewHolder holder;
		final Produto produtoItem = (Produto) getItem(i);
		
		// Lazy load: configs is needed below for the display flags and for codRegistro.
		if (configs == null)
			configs = new RepositorioConfigs(atividade).buscaConfigs();
		
		// A new row is inflated only when no recycled view is given; its child views are looked up
		// once and stored in the tag for reuse.
		if(view == null){
			LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lista_itens_titulo_sumario_texto, null);
			// Recupera os campos de texto do layout de acordo com a ID.
			holder = new ViewHolder();
			holder.titulo = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_titulo);
			holder.sumario = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_sumario);
			holder.texto = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto);
			holder.textoCodFabricante = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto2);
			holder.textoPrecoSt = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto3);
			holder.textoPrecoCusto = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto4);
			holder.textoUltimaDataAtualizacao = (TextView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto5);
			holder.botaoImagens = (RelativeLayout) view.findViewById(R.id.lista_itens_titulo_sumario_texto_container_botao_imagem);
			holder.iconeBotaoImagem = (ImageView) view.findViewById(R.id.lista_itens_titulo_sumario_texto_botao_imagens);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Needs both the listener and the code. On a match, the row is selected and its position
		// is handed to the listener so the screen can track it.
		if (itemSelecionadoListener != null && codUltimoPesquisado != null){
			if(produtoItem.getCodProduto().equals(codUltimoPesquisado)){
				view.setSelected(true);
				itemSelecionadoListener.setPosicaoSelecionada(i);
			}
		}
		
		// With mostrarCodfabricante equal to "S" in any case and a manufacturer code present, the
		// manufacturer code replaces the product code in the title. The same value is later
		// compared against the order items.
		String codProduto = produtoItem.getCodProduto();
		if (configs.getMostrarCodfabricante() != null){
			if (configs.getMostrarCodfabricante().equalsIgnoreCase("S")){
				if (produtoItem.getCodFabricante() != null)
					codProduto = produtoItem.getCodFabricante();
			}
		}
		
		// With mostrarComplemento set to "S", nome "Arroz" and complemento "5kg" give "Arroz -
		// 5kg"; a null complemento leaves the name alone.
		String descricao = produtoItem.getNome();
		if (configs.getMostrarComplemento() != null){
			if (configs.getMostrarComplemento().equalsIgnoreCase("S")){
				if (produtoItem.getComplemento() != null)
					descricao = String.format("%s - %s", descricao, produtoItem.getComplemento());
			}
		}
		
		// A client price found by codcliente and barcode takes precedence. With no client, or no
		// matching row, the product price is used.
		double preco = 0;
		if (codcliente != null){
			PrClien prClien = new RepositorioPrClien(atividade, configs.getCodRegistro()).
					buscarPorCodClienteCodBarra(codcliente, produtoItem.getCodBarra());
			if(prClien != null)
				preco = prClien.getPreco();
			else
				preco = produtoItem.getPreco();
		}else
			preco = produtoItem.getPreco();
		
		
		// Preenche os textos da linha com os dados do produto.
		holder.titulo.setText(String.format("%s | %s", codProduto, descricao));
		holder.sumario.setText(String.format("Cod. Barra: %s | %s", produtoItem.getCodBarra(), produtoItem.getEmbalagem()));
		holder.texto.setText(String.format("Estoque: %s | Preço Venda: R$ %s", 
				Conversor.converteDoubleParaString(produtoItem.getEstoque()),
				Conversor.converteDoubleParaStringMoeda(preco)));
		holder.textoCodFabricante.setText(String.format("Cod. Fabricante: %s", produtoItem.getCodFabricante()));
		// A zero or negative ST price shows only the label, with no amount.
		if (produtoItem.getPrecoProdComSt() > 0){
			holder.textoPrecoSt.setText(String.format("Preço com ST: R$ %.02f", produtoItem.getPrecoProdComSt()));
		}else{
			holder.textoPrecoSt.setText("Preço com ST: ");
		}
		// The cost price is shown only when the flag is "S"; a null or other flag hides the field
		// and clears its text.
		if (configs.getMostrarPrecoCusto() != null){
			if (configs.getMostrarPrecoCusto().equalsIgnoreCase("S")) {
				holder.textoPrecoCusto.setText(String.format("Preço de custo: R$ %.02f", produtoItem.getPrecoCusto()));
				holder.textoPrecoCusto.setVisibility(TextView.VISIBLE);
			} else {
				holder.textoPrecoCusto.setText("");
				holder.textoPrecoCusto.setVisibility(TextView.GONE);
			}
		}else {
			holder.textoPrecoCusto.setText("");
			holder.textoPrecoCusto.setVisibility(TextView.GONE);
		}
		// seta a data da última atualização.
		try {
			// Parses the stored text as yyyy-MM-dd HH:mm:ss and reformats it through
			// Data.timestampToString. A null or unparsable value lands in the catch, and the row
			// shows only the label.
			String texto = String.format("Data última atualização: %s", Data.timestampToString(new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(produtoItem.getUltimaDataAtualizacao()).getTime())));
			holder.textoUltimaDataAtualizacao.setText(texto);
		} catch (Exception ex){
			ex.printStackTrace();
			holder.textoUltimaDataAtualizacao.setText("Data última atualização:");
		}
		
		// Se o produto já estiver sido incluído no pedido, esse indicador será posto no nome do produto para informar ao usuário.
		if(pedidosRealizados != null){
			// Walks the order items until one matches codProduto. Each item that does not match
			// sets six fields white; a match appends " - ADICIONADO" and greys those same fields,
			// with the cost price not included. With an empty list, no colour is set here.
			for (VendaI vendaI : pedidosRealizados) {
				if (vendaI.getCodProduto().equalsIgnoreCase(codProduto)) {
					holder.titulo.setText(String.format("%s - ADICIONADO", holder.titulo.getText().toString()));
					holder.titulo.setTextColor(Color.rgb(113, 114, 114));
					holder.sumario.setTextColor(Color.rgb(113, 114, 114));
					holder.texto.setTextColor(Color.rgb(113, 114, 114));
					holder.textoCodFabricante.setTextColor(Color.rgb(113, 114, 114));
					holder.textoPrecoSt.setTextColor(Color.rgb(113, 114, 114));
					holder.textoUltimaDataAtualizacao.setTextColor(Color.rgb(113, 114, 114));
					break;
				} else {
					holder.titulo.setTextColor(Color.rgb(255, 255, 255));
					holder.sumario.setTextColor(Color.rgb(255, 255, 255));
					holder.texto.setTextColor(Color.rgb(255, 255, 255));
					holder.textoCodFabricante.setTextColor(Color.rgb(255, 255, 255));
					holder.textoPrecoSt.setTextColor(Color.rgb(255, 255, 255));
					holder.textoUltimaDataAtualizacao.setTextColor(Color.rgb(255, 255, 255));
				}
			}
		}
		
		// The button shows only when the iconeImagemExibicao, imagem and figura1 flags are all
		// "S". A NullPointerException from a null flag hides it.
		try{
			// Carrega o ícone da imagem do produto.
			if (configs.getIconeImagemExibicao().equalsIgnoreCase("S")){
				if (configs.getImagem().equalsIgnoreCase("S")){
					// Se o produto tiver imagens, o botão que permite a exibição das imagens é mostrado. Se não, 
					// o botão é escondido.
					if(produtoItem.getfigura1() != null) {
						if (produtoItem.getfigura1().equalsIgnoreCase("S")) {
							try {
								// The icon file is named codRegistro + the product code (not the
								// manufacturer code shown in the title) + "_1.jpg"; if the file is
								// missing, the sem_foto drawable is used instead.
								holder.iconeBotaoImagem.setImageBitmap(Arquivo.carregaBitmap(contexto, configs.getCodRegistro() + produtoItem.getCodProduto() + "_1.jpg"));
							} catch (FileNotFoundException ex) {
								holder.iconeBotaoImagem.setImageResource(R.drawable.sem_foto);
							}
							holder.botaoImagens.setVisibility(RelativeLayout.VISIBLE);
						} else {
							holder.botaoImagens.setVisibility(RelativeLayout.GONE);
						}
					}else {
						holder.botaoImagens.setVisibility(RelativeLayout.GONE);
					}
				}else {
					holder.botaoImagens.setVisibility(RelativeLayout.GONE);
				}
			}else {
				holder.botaoImagens.setVisibility(RelativeLayout.GONE);
			}
		}catch(NullPointerException ex) {
			holder.botaoImagens.setVisibility(RelativeLayout.GONE);
		}		
		
		// A new listener is attached on every bind, replacing the one from a recycled view, so a
		// click always refers to this row's product.
		holder.botaoImagens.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(contexto);
		    	 
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.show_galeria_com_botoes);
		 
				// Esconde o botão de selecionar que não é usado por essa tela.
				Button btnSelecionar = (Button) dialog.findViewById(R.id.show_galeria_com_botoes_botao_selecionar);
				// The select button is not needed in this screen; only the back button stays, and
				// it cancels the dialog.
				btnSelecionar.setVisibility(Button.GONE);
				// Ação do botão de voltar usado no lugar do botão selecionar.
				Button btnVoltar = (Button) dialog.findViewById(R.id.show_galeria_com_botoes_botao_voltar);
				btnVoltar.setOnClickListener(new View.OnClickListener() {	 
					@Override
					public void onClick(View v) {
						// fecha o Dialog que está sendo mostrado.
						dialog.cancel();
					}
				});
		 
				dialog.setTitle(produtoItem.getNome());
				
				List<String> lista = new ArrayList<String>();
				// Keeps files whose name up to the first "_" equals codRegistro + codProduto, then
				// drops the codRegistro prefix. With codRegistro "R1" and product "10",
				// "R110_2.jpg" becomes "10_2.jpg".
				for (String arquivo : contexto.fileList()) {
					// A failure while testing one file name is logged, and only that name is
					// skipped.
					try{
						if (arquivo.split("_")[0].equalsIgnoreCase(configs.getCodRegistro() + produtoItem.getCodProduto()))
							lista.add(arquivo.substring(configs.getCodRegistro().length()));
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
					
				final Gallery imgGalery = (Gallery) dialog.findViewById(R.id.show_galeria_galeria);
				// Receives names without the codRegistro prefix, together with codRegistro itself.
				ImagemAdapterFullScreen galeria = new ImagemAdapterFullScreen(contexto, lista, configs.getCodRegistro());				
				//Adapter do tipo imagem especificado anteriormente
				imgGalery.setAdapter(galeria);
		         
				// Ajusta o layout 
				WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
				// Starts from the dialog window's current attributes, so only the width and height
				// differ.
				winParams.copyFrom(dialog.getWindow().getAttributes());
				// Recupera o tamanho da tela.
		    	Point tamanho = Atividade.getTamanhoTela(atividade);
		    	
		    	int x = tamanho.x;
		    	int y = tamanho.y;
				// For example, a 1080 x 1920 screen gives a 1070 x 1900 dialog.
				winParams.width  = x - 10;	// 10 a menos do tamanho total do eixo x
				winParams.height = y - 20;	// 20 a menos do tamanho total do eixo y
								
				// With no matching image files, the dialog is cancelled without ever being shown.
				if (lista.isEmpty())
					dialog.cancel();
				else{
					dialog.show();
					// The size is applied after show(), on the window that is now displayed.
					dialog.getWindow().setAttributes(winParams);
				}
			}
	    });
		
		return view;
	}	
	
	/**
	 * Caches the row's child views in the view tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder{
		TextView titulo;
		TextView sumario;
		TextView texto;
		TextView textoCodFabricante;
		TextView textoPrecoSt;
		TextView textoPrecoCusto;
		TextView textoUltimaDataAtualizacao;
		ImageView iconeBotaoImagem;
		RelativeLayout botaoImagens;
	}
}
