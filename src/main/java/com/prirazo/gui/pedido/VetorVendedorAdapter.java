package com.prirazo.gui.pedido;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.CadVend;

import java.util.List;

/**
 * Cria e obtêm as informações para o objeto {@link TextView} que serão atribuídos aos itens do
 * {@link android.widget.Spinner}.
 *
 */
public class VetorVendedorAdapter extends ArrayAdapter<CadVend> {

    /**
     * Contexto que será da atividade, ao qual o adaptador é utilizado.
     */
    private Context context;
    /**
     * Lista com os objetos de CadVends.
     */
    private List<CadVend> cadVends;

    /**
     * Construtor da classe simples.
     *
     * @param context      O contexto atual
     * @param resource     O identificador para um {@link TextView} primitivo de layout, que se tornará o
     *                     {@link TextView} exibido nos itens do  Spinner ".
     * @param cadVends     A lista de CadVends para que serão adicionados ao Spinner.
     */
    public VetorVendedorAdapter(Context context, int resource, List<CadVend> cadVends) {
        // The same list goes to the superclass and into cadVends. All counts, items and rows come
        // from it, so it must not drift from the Spinner's contents.
        super(context, resource, cadVends);
        // The view methods cast this to Activity, so the adapter fails with ClassCastException
        // under a non-Activity context.
        this.context = context;
        this.cadVends = cadVends;
    }

    @Override
    public int getCount() {
        return this.cadVends.size();
    }

    @Override
    public CadVend getItem(int i) {
        return this.cadVends.get(i);
    }

    /**
     * Retorna um objeto textview com o nome do CadVend a ser exibido como item selecionado do Spinner.
     *
     * @param i Posição atual do objeto na lista, que não deve ser confundida com o item selecionado.
     * @param view Instância atual do objeto textview que será modificado no "item" selecionado.
     * @param viewGroup O grupo pai da view.
     * @return Retorna o objeto textview, modificado para ser exibido como "item".
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TextView txtView;
        if (view == null) {
            // This uses the fixed spinner_item layout, not the constructor's resource. The root
            // must be a TextView.
            txtView = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_item, null);
        }
        else {
            // A recycled view is cast back to TextView, which holds only for views this method
            // created.
            txtView = (TextView) view;
        }
        // The name is written on every call, so a recycled view does not show a previous CadVend.
        txtView.setText(this.cadVends.get(i).getNome());
        return  txtView;
    }

    /**
     * Retorna um objeto textview com o nome do CadVend a ser exibido na lista do Spinner aberto.
     *
     * @param i Posição atual do objeto na lista, que não deve ser confundida com o item selecionado.
     * @param view Instância atual do objeto textview que será modificado na "lista"
     * @param viewGroup O grupo pai da view.
     * @return Retorna o objeto textview, modificado para ser exibido na lista.
     */
    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {

        TextView txtView;
        if (view == null) {
            // The open list inflates spinner_dropdown_item instead.
            txtView = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_dropdown_item, null);
        }
        else {
            txtView = (TextView) view;
        }
        txtView.setText(this.cadVends.get(i).getNome());
        return txtView;
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position and changes if the list order changes.
        return i;
    }
}
