package com.prirazo.gui.imagens;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prirazo.R;
import com.prirazo.util.Arquivo;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Adapter simples para usarmos com um Gallery ou um ListView para exibir uma
 * lista de imagens em full screen
 *
 */
public class ImagemAdapterFullScreen extends BaseAdapter {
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
    private List<String> produtos;

    /**
     * Parâmetros do layout da imagem
     */
    private Gallery.LayoutParams layoutParamsImagem;

    /**
     * Índice do plano de fundo selecionado
     */
    private int GalItemBg;
    
    /**
     * Prefix added to each list entry to form the full private file name.
     */
    private String codRegistro;

    /**
     * Cria um novo adapter para que possamos adaptar os dados da lista de
     * produtos ao componente de exibição
     * @param context Contexto usado para realizar as chamadas que dependem da atividade atual
     * @param produtos Lista de produtos que querem ter suas imagens exibidas
     */
    public ImagemAdapterFullScreen(Context context, List<String> produtos, String codRegistro) {
        contexto = context;
        // The array is only sized, never filled. Its length fixes getCount at the size of the list
        // passed in.
        imagens = new Bitmap[produtos.size()];
        this.produtos = produtos;
        layoutParamsImagem = new Gallery.LayoutParams((int)context.getResources().getDimension(R.dimen.imagem_gallery_fullscreen_width),
                (int)context.getResources().getDimension(R.dimen.imagem_gallery_fullscreen_height));
        TypedArray atributos = context.obtainStyledAttributes(R.styleable.GalleryTheme);
        GalItemBg = atributos.getResourceId(0, 0);
        atributos.recycle();
        this.codRegistro = codRegistro;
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
    public long getItemId(int posicao) {
        return posicao;
    }

    /**
     * Monta a vista da imagem do arquivo na posição informada
     */
    @Override    	
    public View getView(int posicao, View vistaConvertida, ViewGroup grupoPai) {
        // Entries are file names without the codRegistro prefix. For example, "123_1.jpg" with
        // codRegistro "R" loads "R123_1.jpg".
        String arquivo = (String)getItem(posicao);

        // A recycled view is taken to be the ImageView inflated below.
        ImageView vistaImagem = (ImageView)vistaConvertida;

        if (vistaConvertida == null)
            vistaImagem = (ImageView)((Activity)contexto).getLayoutInflater().inflate(R.layout.image_gallery_item_imagem, null);

        try {
			vistaImagem.setImageBitmap(Arquivo.carregaBitmap(contexto, codRegistro + arquivo));
		} catch (FileNotFoundException e) {
			vistaImagem.setImageResource(R.drawable.sem_foto);
		}
        // The fixed size from the dimension resources is applied again on every call, including to
        // recycled views.
        vistaImagem.setLayoutParams (layoutParamsImagem);
        vistaImagem.setBackgroundResource(GalItemBg);

        return vistaImagem;
    }
}
