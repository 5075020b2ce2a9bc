package com.prirazo.gui.financeiro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Receber;
import com.prirazo.util.Calculo;
import com.prirazo.util.Conversor;
import com.prirazo.util.Data;

import java.util.List;

/**
 * Classe responsavel pelo adaptador de lista de titulos financeiros de um
 * cliente.
 */
public class ListaReceberAdapter extends BaseAdapter {

	/**
	 * Shows one row per title, with interest worked out the same way as the totals screen.
	 */
	private List<Receber> listaReceber;
	private Context contexto;
	private String tipoJuros;
	private double taxaJuros;

	/**
	 * Construtor da classe.
	 * 
	 * @param context
	 *            Contexto que sera utilizado.
	 * @param lista
	 *            Lista de objetos do tipo Recebivel com todos os dados de um
	 *            cliente.
	 * @param tipoJuros
	 *            Tipo de juros que sera aplicado.
	 * @param valorJuros
	 *            Valor do juros que sera aplicado.
	 */
	public ListaReceberAdapter(Context context, List<Receber> lista,
			String tipoJuros, double valorJuros) {
		this.contexto = context;
		listaReceber = lista;
		this.tipoJuros = tipoJuros;
		this.taxaJuros = valorJuros;
	}

	/**
	 * Retorna o numero da lista.
	 */
	public int getCount() {
		return listaReceber.size();
	}

	/**
	 * Retorna o item cem uma posicao determinada.
	 */
	public Object getItem(int posicao) {
		return listaReceber.get(posicao);
	}

	/**
	 * Retorna o id de uma posicao determinada.
	 */
	public long getItemId(int posicao) {
		// The id is just the position, so it changes after removeItem.
		return posicao;
	}

	/**
	 * Metodo responsavel por exibir a lista de dados de um financeiro em uma
	 * posicao determinada.
	 * 
	 * @param posicao
	 * @param parte
	 * @return
	 */
	public View getView(int posicao, View parte, ViewGroup pai) {
		// Rows are recycled. A new view stores its ViewHolder as its tag, and a reused view reads
		// it back.
		View view = parte;
		ViewHolder titulares;

		Receber item = (Receber) getItem(posicao);

		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) contexto
					.getSystemService(contexto.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(
					R.layout.lista_itens_titulo_sumario_texto, null);

			titulares = new ViewHolder();

			titulares.titulo = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_titulo);

			titulares.sumario = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_sumario);

			titulares.texto = (TextView) view
					.findViewById(R.id.lista_itens_titulo_sumario_texto_rotulo_texto);

			view.setTag(titulares);
		} else {
			titulares = (ViewHolder) view.getTag();
		}

		/*
		 * Efetua uma verificacao de data para saber se o titulo esta ou nao em
		 * atraso.
		 */
		String vJuros = "0.00";
		String juros;
		String valorJuros;
		int numeroDiasAtraso = 0;

		// Both branches set the title color, because a recycled row keeps the previous row's
		// color.
		if (Data.comparaDataComAtual(item.getDataVencimento()) == 1) {

			titulares.titulo.setTextColor(this.contexto.getResources().getColor(
					R.color.ligth_red));

			numeroDiasAtraso = Integer.parseInt(Data.diferencaDataAtual(
					item.getDataVencimento()).toString());

			// -1 marks that no interest type is set. The row then shows a not-defined text instead
			// of amounts.
			double mValorJuros = -1;

			if (this.tipoJuros != null) {
				if (this.tipoJuros.equals("S")) {
					mValorJuros = Calculo.jurosSimples(item.getValor(),
							this.taxaJuros, numeroDiasAtraso);
				} else {
					mValorJuros = Calculo.jurosComposto(item.getValor(),
							this.taxaJuros, numeroDiasAtraso);
				}
			}

			if (mValorJuros != -1) {
				vJuros = String.valueOf(Conversor
						.converteDoubleParaStringMoeda(mValorJuros));
				juros = vJuros;
				valorJuros = String.valueOf(Conversor
						.converteDoubleParaStringMoeda(item.getValor()
								+ mValorJuros));
			} else {
				vJuros = "N\u00e3o definido";
				juros = vJuros;
				valorJuros = "N\u00e3o definido";
			}

		} else {

			// A title that is not overdue shows interest "0.00", zero days, and its plain value as
			// the value with interest.
			titulares.titulo.setTextColor(this.contexto.getResources().getColor(
					R.color.ligth_green));

			juros = vJuros;
			valorJuros = String.valueOf(Conversor
					.converteDoubleParaStringMoeda(item.getValor()));
		}

		titulares.titulo.setText("Emiss\u00e3o: "
				+ Data.dateToString(item.getDataEmissao(), "/")
				+ " | Vencimento: "
				+ Data.dateToString(item.getDataVencimento(), "/")
				+ " | Documento: " + item.getDocumento());

		titulares.sumario.setText("Valor: R$ "
				+ Conversor.converteDoubleParaStringMoeda(item.getValor())
				+ " | Dias Em Atraso: "
				+ Conversor.converteDoubleParaStringInteger(numeroDiasAtraso));

		titulares.texto.setText("Juros: R$ " + juros + " | Valor Com Juros: R$ "
				+ valorJuros + " | Status: " + item.getStatus());

		return view;
	}

	/**
	 * Metodo para apagar um item da lista.
	 * 
	 * @param position
	 */
	public void removeItem(int position) {
		// This removes the first element equal to the item at that position, then redraws the
		// list.
		listaReceber.remove(getItem(position));

		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView titulo;
		TextView sumario;
		TextView texto;
	}
}
