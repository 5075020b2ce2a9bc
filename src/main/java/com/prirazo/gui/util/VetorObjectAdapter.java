/*
 * Generic spinner adapter that shows each object's toString in a TextView, with one layout for the
 * closed spinner and another for the drop-down rows. It keeps its own reference to the list, which
 * it also hands to ArrayAdapter, and reads items from that list directly.
 */
package com.prirazo.gui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirazo.R;

import java.util.List;

public class VetorObjectAdapter<T> extends ArrayAdapter<T> {

    private Context context;
    private List<T> objetos;

    /**
     * The context must be an Activity, since both views are inflated through its layout inflater.
     */
    public VetorObjectAdapter(Context context, int textViewResourceId, List<T> objetos) {
        super(context, textViewResourceId, objetos);
        this.context = context;
        this.objetos = objetos;
    }

    @Override
    public int getCount() {
        return objetos.size();
    }

    @Override
    public T getItem(int i) {
        return objetos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View vistaConvertida, ViewGroup contexto) {

        // Both layouts must have a TextView as root, because new and recycled views alike are cast
        // to TextView.
        TextView texto = (vistaConvertida == null) ?
                (TextView)((Activity) context).getLayoutInflater().inflate(R.layout.spinner_item, null) :
                (TextView)vistaConvertida;

        texto.setText(objetos.get(i).toString());

        return texto;

    }

    @Override
    public View getDropDownView(int i, View vistaConvertida, ViewGroup contexto) {
        TextView texto = (vistaConvertida == null) ?
                (TextView)((Activity) context).getLayoutInflater().inflate(R.layout.spinner_dropdown_item, null) :
                (TextView)vistaConvertida;

        texto.setText(objetos.get(i).toString());

        return texto;
    }

}
