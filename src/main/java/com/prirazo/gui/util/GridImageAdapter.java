/*
 * Supplies the cells of a grid menu, pairing each name in a string array with the drawable at the
 * same index of a typed array. The context passed in must also implement IGridImageAdapter, since
 * each cell click plays a short fade on the cell and then hands its position to that interface's
 * trataEventoMenu. Cells are recycled, and text, image and click listener are all rebound on each
 * getView.
 */
package com.prirazo.gui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.util.IGridImageAdapter;

public class GridImageAdapter extends BaseAdapter {

    private Context contexto;
    private IGridImageAdapter iGridImageAdapter;
    private String[] nomesMenus;
    private TypedArray imagensMenus;

    public GridImageAdapter(Context contexto, String[] nomes, TypedArray imagens) {

        // Checked up front so a wrong context fails at construction rather than at the first
        // click.
        if (!(contexto instanceof IGridImageAdapter)) {
            throw new IllegalArgumentException("Argumento contexto deve implementar IGridImageAdapter");
        }

        this.iGridImageAdapter = (IGridImageAdapter)contexto;
        this.contexto = contexto;
        this.nomesMenus = nomes;
        this.imagensMenus = imagens;
    }

    @Override
    public int getCount() {
        // The count comes from the names alone, so the image array needs at least as many entries.
        return this.nomesMenus.length;
    }

    @Override
    public Object getItem(int posicao) {
        return this.nomesMenus[posicao];
    }

    @Override
    public long getItemId(int posicao) {
        return posicao;
    }

    @Override
    public View getView(int posicao, View vistaConvertida, ViewGroup contexto) {

        if (vistaConvertida == null) {
            LayoutInflater vi = (LayoutInflater) this.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false takes layout params from the grid without
            // adding the view to it here; the parameter named contexto is the parent ViewGroup,
            // not the field.
            vistaConvertida = vi.inflate(R.layout.item_menu_inicial, contexto, false);
        }

        TextView texto = (TextView)vistaConvertida.findViewById(R.id.item_menu_inicial_icone_texto);
        texto.setText(this.nomesMenus[posicao]);

        ImageView imagem = (ImageView)vistaConvertida.findViewById(R.id.item_menu_inicial_icone_imagem);
        imagem.setImageDrawable(this.imagensMenus.getDrawable(posicao));

        final int finalPosicao = posicao;

        // A new listener is set on every bind so a recycled cell reports its current position, not
        // the one it was first built for.
        vistaConvertida.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Animation animacao = new AlphaAnimation(1, 0);
                animacao.setDuration(300);
                view.startAnimation(animacao);
                // Fades from fully opaque to transparent over 300 ms; the menu callback runs right
                // after starting, without waiting for the fade to end.
                view.getAnimation().startNow();

                iGridImageAdapter.trataEventoMenu(finalPosicao);
            }
        });

        return vistaConvertida;

    }
}
