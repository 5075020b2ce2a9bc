package com.prirazo.gui.pedido;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.CondPag;

import java.util.List;

/**
 * Cria e obtêm as informações para o objeto {@link TextView} que serão atribuídos aos itens do
 * {@link android.widget.Spinner}.
 *
 */
public class VetorCondPagAdapter extends ArrayAdapter<CondPag> {

    /**
     * Contexto que será da atividade, ao qual o adaptador é utilizado.
     */
    private Context context;
    /**
     * Lista com os objetos de condições de pagamento.
     */
    private List<CondPag> condsPag;

    /**
     * Construtor da classe simples.
     *
     * @param context      O contexto atual
     * @param resource     O identificador para um {@link TextView} primitivo de layout, que se tornará o
     *                     {@link TextView} exibido nos itens do  Spinner ".
     * @param condsPag     A lista de condições de pagamento para que serão adicionadas ao Spinner.
     */
    public VetorCondPagAdapter(Context context, int resource, List<CondPag> condsPag){
        // The same list goes to the superclass and into condsPag. getCount, getItem and both view
        // methods read condsPag on every call, so the list must stay in step with what the Spinner
        // shows.
        super(context, resource, condsPag);
        // getView and getDropDownView cast this to Activity, so a context that is not an Activity
        // throws ClassCastException on the first row.
        this.context = context;
        this.condsPag = condsPag;
    }

    @Override
    public int getCount() {
        return condsPag.size();
    }

    @Override
    public CondPag getItem(int i) {
        return condsPag.get(i);
    }

    /**
     * Retorna um objeto textview com o nome da condição de pagamento a ser exibido como item selecionado
     * do Spinner.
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
            // The resource passed to the constructor is not used here; the closed Spinner always
            // uses spinner_item. The layout root must be a TextView for the cast to hold.
            txtView = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_item, null);
        }
        else {
            // A recycled view is assumed to be a TextView built by this method.
            txtView = (TextView) view;
        }
            // The text is set on new and recycled views alike, so a reused view never keeps a
            // previous name.
            txtView.setText(this.condsPag.get(i).getNome());
        return  txtView;
    }

    /**
     * Retorna um objeto textview com o nome da condição de pagamento a ser exibido na lista do Spinner aberto.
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
            // The open list uses its own spinner_dropdown_item layout, separate from the closed
            // Spinner.
            txtView = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_dropdown_item, null);
        }
        else {
            txtView = (TextView) view;
        }
        txtView.setText(this.condsPag.get(i).getNome());
        return txtView;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it follows the list order and not the CondPag itself.
        return i;
    }


}
