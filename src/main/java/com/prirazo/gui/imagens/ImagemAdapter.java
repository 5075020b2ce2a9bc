/*
 * Adapts a product list to Gallery cards, each showing a thumbnail and text lines with code, name,
 * barcode, packaging, stock, sale price, maker code and price with ST. The constructors scan the
 * app's private files once to collect which product codes have images, and load the sale item list
 * once; getView then uses both for every card. When a client code is given, prices come from that
 * client's price table by barcode, with the product's own price as fallback. Cards whose product
 * code appears among the loaded sale items are greyed and tagged "ADICIONADO".
 */
package com.prirazo.gui.imagens;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.PrClien;
import com.prirazo.classes.Produto;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioPrClien;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.util.Arquivo;
import com.prirazo.util.Conversor;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter simples para usarmos com um Gallery ou um ListView para exibir uma
 * lista de imagens de forma genérica
 *
 */
public class ImagemAdapter extends BaseAdapter {
    /**
     * Índice do plano de fundo selecionado
     */
    private int GalItemBg;

    /**
     * Contexto usado para realizar as chamadas que dependem da atividade atual
     */
    private Context contexto;

    /**
     * Bitmaps dos arquivos a serem exibidos
     */
    private Bitmap[] imagens;

    /**
     * Lista de produtos que querem ter suas imagens exibidas
     */
    private List<Produto> produtos;
    
    /**
     * Null when built with the three-argument constructor, in which case every card shows the
     * product's own price.
     */
    private String codcliente;

    /**
     * May be null; getView then loads it from the configs on first use and keeps it for later
     * cards.
     */
    private String codRegistro;
    
    /**
     * Loaded once at construction, so sale items added afterwards are only seen by a new adapter.
     */
    private List<VendaI> pedidosRealizados;
    /**
     * Distinct file name prefixes before the first "_"; for example, "R123_1.jpg" and "R123_2.jpg"
     * give the single entry "R123", and a name with no "_" is kept whole.
     */
    private List<String> imagensApp;

    /**
     * Cria um novo adapter para que possamos adaptar os dados da lista de
     * produtos ao componente de exibição
     * @param context Contexto usado para realizar as chamadas que dependem da atividade atual
     * @param produtos Lista de produtos que querem ter suas imagens exibidas
     */
    public ImagemAdapter(Context context, List<Produto> produtos, String codRegistro) {
    	
    	this.codRegistro = codRegistro;
        contexto = context;
        // Only sized, never filled; getCount uses its length, so the card count is fixed at the
        // list size when the adapter is built.
        imagens = new Bitmap[produtos.size()];
        this.produtos = produtos;
        TypedArray atributos = context.obtainStyledAttributes(R.styleable.GalleryTheme);
        // Resource id of the first GalleryTheme attribute, or 0 when it is not defined; the
        // TypedArray is recycled right after, as the Android API requires.
        GalItemBg = atributos.getResourceId(0, 0);
        atributos.recycle();
        
        imagensApp = new ArrayList<String>();

        String[] arquivos = context.fileList();
        
        for (String arquivo : arquivos) {
		    String[] s = arquivo.split("_");
		    String codImagem = s[0];
		    
		    // The contains check keeps one entry per prefix, however many numbered images a
		    // product has.
		    if (!imagensApp.contains(codImagem)) {
		    	imagensApp.add(codImagem);
		    }
        }
        
        pedidosRealizados = new RepositorioVendaIT(context).listar();
    }
    
    /**
     * Same setup as the three-argument constructor, plus the client code used for price lookups.
     */
    public ImagemAdapter(Context context, List<Produto> produtos, String codRegistro, String codcliente) {
    	
    	this.codRegistro = codRegistro;
        contexto = context;
        imagens = new Bitmap[produtos.size()];
        this.produtos = produtos;
        TypedArray atributos = context.obtainStyledAttributes(R.styleable.GalleryTheme);
        GalItemBg = atributos.getResourceId(0, 0);
        atributos.recycle();
        
        imagensApp = new ArrayList<String>();

        String[] arquivos = context.fileList();
        
        for (String arquivo : arquivos) {
		    String[] s = arquivo.split("_");
		    String codImagem = s[0];
		    
		    if (!imagensApp.contains(codImagem)) {
		    	imagensApp.add(codImagem);
		    }
        }
        
        pedidosRealizados = new RepositorioVendaIT(context).listar();
        this.codcliente = codcliente;
    }

    @Override
    public int getCount() {
        return imagens.length;
    }

    @Override
    public Object getItem(int posicao) {
        return produtos.get(posicao);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Monta a vista do item com a imagem e os dados do produto
     */
    @Override
    public View getView(int posicao, View vistaExibition, ViewGroup root) {
    	
        Produto produto = (Produto)getItem(posicao);

        View vista = vistaExibition;
        
        // A recycled view is reused as it is; a new one is inflated only when none is passed.
        if (vista == null)
            vista = ((Activity)contexto).getLayoutInflater()
            .inflate(R.layout.image_gallery_item, null);

        ImageView iv = (ImageView)vista.findViewById(R.id.image_gallery_item_imagem);
        TextView lista_rotulo_texto_rotulo_titulo = (TextView)vista.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_titulo);
        TextView lista_rotulo_texto_rotulo_sumario = (TextView)vista.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_sumario);
        TextView lista_rotulo_texto_rotulo_texto = (TextView)vista.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto);
        TextView lista_rotulo_texto_rotulo_texto2 = (TextView)vista.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto2);
        TextView lista_rotulo_texto_rotulo_texto3 = (TextView)vista.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto3);
        
        if (codRegistro == null) {
            codRegistro = new RepositorioConfigs(contexto).buscaConfigs().getCodRegistro();
        }

        // The thumbnail is loaded only when figura1 is "S" in any case and a file with the
        // matching prefix exists. The file name is codRegistro, then the product code, then
        // "_1.jpg", for example "R123_1.jpg"; a missing file falls back to the sem_foto image.
        if (produto.getfigura1()!=null && produto.getfigura1().equalsIgnoreCase("S") && imagensApp.contains(codRegistro + produto.getCodProduto())) {
	        try {
				iv.setImageBitmap(Arquivo.carregaBitmap(contexto,codRegistro + produto.getCodProduto() + "_1.jpg"));
			} catch (FileNotFoundException e) {
				iv.setImageResource(R.drawable.sem_foto);
			}
        } else {
        	iv.setImageResource(R.drawable.sem_foto);
        }

        iv.setBackgroundResource(GalItemBg);
        
        // Names over 25 characters are cut to their first 25 characters plus the ellipsis string,
        // so a 30-character name shows 25 characters and the ellipsis.
        String nomeProduto = produto.getNome().length() > 25 ? produto.getNome().substring(0, 25) + contexto.getResources().getString(R.string.menu_reticencias) : produto.getNome();
        
        String codigoProduto = produto.getCodProduto();
        
    	String preco = "";
    	
    	if (codRegistro == null) {
    		codRegistro = new RepositorioConfigs(contexto).buscaConfigs().getCodRegistro();
    	}
    	
    	if (codcliente != null) {
    		// The client price row is looked up by client code and the product's barcode.
    		PrClien prClien = new RepositorioPrClien(contexto, codRegistro).buscarPorCodClienteCodBarra(codcliente, produto.getCodBarra());

    		// Se não tiver preço, usa o preço que vem no produto
    		if (prClien != null) {
    			preco = Conversor.converteDoubleParaStringMoeda(prClien.getPreco());
    		} else {
    			preco = Conversor.converteDoubleParaStringMoeda(produto.getPreco());
    		}
    	} else {
    		preco = Conversor.converteDoubleParaStringMoeda(produto.getPreco());
    	}
    	
        lista_rotulo_texto_rotulo_titulo.setText(String.format("%s | %s", codigoProduto, nomeProduto));
        
        lista_rotulo_texto_rotulo_sumario.setText(
        		String.format("Cod. Barra: %s | %s", 
        				produto.getCodBarra(), produto.getEmbalagem()));
        
        lista_rotulo_texto_rotulo_texto.setText(String.format("Estoque: %s | Preço Venda: R$ %s", 
        		Conversor.converteDoubleParaString(produto.getEstoque()), preco));
        
        lista_rotulo_texto_rotulo_texto2.setText(String.format("Cod. Fabricante: %s", produto.getCodFabricante()));
        
        // The ST price shows with two decimals only when it is positive; otherwise the label ends
        // empty after the colon.
        if (produto.getPrecoProdComSt() > 0 ) {
        	lista_rotulo_texto_rotulo_texto3.setText(String.format("Preço com ST: R$ %.02f",produto.getPrecoProdComSt()));
        } else {
        	lista_rotulo_texto_rotulo_texto3.setText(String.format("Preço com ST: "));
        }
        
        // A card whose code matches a sale item, ignoring case, gets " - ADICIONADO" and grey
        // text. The method returns at that first match, so the tag is added only once.
        if (pedidosRealizados != null) {
	        for (VendaI it : pedidosRealizados) {
	    		if (it.getCodProduto().equalsIgnoreCase(codigoProduto)) {
	    			lista_rotulo_texto_rotulo_titulo.setText(String.format("%s - ADICIONADO", lista_rotulo_texto_rotulo_titulo.getText().toString()));
	    			lista_rotulo_texto_rotulo_titulo.setTextColor(Color.rgb(113, 114, 114));
	    			lista_rotulo_texto_rotulo_sumario.setTextColor(Color.rgb(113, 114, 114));
	    			lista_rotulo_texto_rotulo_texto.setTextColor(Color.rgb(113, 114, 114));
	    			lista_rotulo_texto_rotulo_texto2.setTextColor(Color.rgb(113, 114, 114));
	    			lista_rotulo_texto_rotulo_texto3.setTextColor(Color.rgb(113, 114, 114));
	    			return vista;
	    		} else {
	    			// Each non-matching item sets the text back to white, which undoes grey left
	    			// on a recycled view by an earlier product.
	    			lista_rotulo_texto_rotulo_titulo.setTextColor(Color.rgb(255, 255, 255));
	    			lista_rotulo_texto_rotulo_sumario.setTextColor(Color.rgb(255, 255, 255));
	    			lista_rotulo_texto_rotulo_texto.setTextColor(Color.rgb(255, 255, 255));
	    			lista_rotulo_texto_rotulo_texto2.setTextColor(Color.rgb(255, 255, 255));
	    			lista_rotulo_texto_rotulo_texto3.setTextColor(Color.rgb(255, 255, 255));
	    		}
	    	}
        }

        return vista;
    }
}
