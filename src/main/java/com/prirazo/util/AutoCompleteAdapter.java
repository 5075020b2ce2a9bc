package com.prirazo.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter<T> extends ArrayAdapter<T> implements Filterable {

	private List<T>	todosObjetos	= null;
	private List<T>	objetos			= null;

	public AutoCompleteAdapter(Context context, int textViewResourceId, List<T> objeto) {
		super(context, textViewResourceId);

		todosObjetos = objeto;
	}

	@Override
	public int getCount() {
		return objetos.size();
	}

	@Override
	public T getItem(int posicao) {
		return objetos.get(posicao);
	}

	@Override
	public Filter getFilter() {

		// Criamos um novo Filtro personalizado para permitir a autocompletacao
		// do componente.
		return new Filter() {

			/**
			 * Metodo responsavel por indicar como filtrar os dados conforme o usuario digita.
			 * 
			 * @param constraint - Caracteres digitados pelo usuario (argumento de consulta).
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint != null) {

					int tamanhoBusca = 0;
					List<T> objetos = new ArrayList<T>();

					// Buscamos os objetos cujo texto comeca com a string
					// digitada.
					for (T objeto : todosObjetos) {

						if (constraint.toString().length() > objeto.toString().length()) {
							tamanhoBusca = objeto.toString().length();
						} else {
							tamanhoBusca = constraint.toString().length();
						}

						if (constraint.toString().equalsIgnoreCase(objeto.toString().substring(0, tamanhoBusca))) {

							// Caso exista, adicionamos na lista de objetos que
							// serao exibidos.
							objetos.add(objeto);
						}
					}

					filterResults.values = objetos;
					filterResults.count = objetos.size();
				}

				return filterResults;
			}

			/**
			 * Metodo responsavel por notificar o componente visual da mudanca no conteudo
			 * atrelado a este adapter.
			 * 
			 * @param constraint - Caracteres digitados pelo usuario (argumento de consulta).
			 * @param results - Elementos filtrados.
			 */
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				if (results != null && results.values != null) {
					objetos = (List<T>) results.values;
				}

				// Caso existam resultados.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
