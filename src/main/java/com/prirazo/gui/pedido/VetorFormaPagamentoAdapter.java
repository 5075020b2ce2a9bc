package com.prirazo.gui.pedido;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.FormaPagamento;

import java.util.List;

/**
 * Cria e obtêm as informações para o objeto {@link TextView} que serão atribuídos aos itens do
 * {@link android.widget.Spinner}.
 *
 */
public class VetorFormaPagamentoAdapter extends ArrayAdapter<FormaPagamento> {

    /**
     * Contexto que será da atividade, ao qual o adaptador é utilizado.
     */
    private Context context;
    /**
     * Lista com os objetos de Formas de pagamento.
     */
    private List<FormaPagamento> formaPagamentos;

    /**
     * Construtor da classe simples.
     *
     * @param context      O contexto atual
     * @param resource     O identificador para um {@link TextView} primitivo de layout, que se tornará o
     *                     {@link TextView} exibido nos itens do  Spinner ".
     * @param formaPagamentos     A lista de formas de pagamento para que serão adicionadas ao Spinner.
     */
    public VetorFormaPagamentoAdapter(Context context, int resource, List<FormaPagamento> formaPagamentos){
        // The same list goes to the superclass and into formaPagamentos. Every count, item and row
        // is read from it, so it must match what the Spinner shows.
        super(context, resource, formaPagamentos);
        // The view methods cast this to Activity to inflate rows, so passing an application
        // context throws ClassCastException.
        this.context = context;
        this.formaPagamentos = formaPagamentos;
    }

    @Override
    public int getCount() {
        return formaPagamentos.size();
    }

    @Override
    public FormaPagamento getItem(int i) {
        return formaPagamentos.get(i);
    }

    /**
     * Retorna um objeto textview com o nome da forma de pagamento a ser exibido como item selecionado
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
            // This always inflates spinner_item and ignores the constructor's resource id. The
            // layout root has to be a TextView.
            txtView = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_item, null);
        }
        else {
            // Reuse assumes the recycled view came from this method and is a TextView.
            txtView = (TextView) view;
        }
        // The name is set on both new and recycled views, so a reused row shows the right entry.
        txtView.setText(formaPagamentos.get(i).getNome());

        return  txtView;
    }

    /**
     * Retorna um objeto textview com o nome da forma de pagamento a ser exibido na lista do Spinner aberto.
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
            // Rows in the open list come from spinner_dropdown_item, not from the layout used for
            // the closed Spinner.
            txtView = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_dropdown_item, null);
        }
        else {
            txtView = (TextView) view;
        }
        txtView.setText(formaPagamentos.get(i).getNome());
        return txtView;
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when the list is reordered.
        return i;
    }

}
