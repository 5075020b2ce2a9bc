package com.prirazo.util;

import android.view.View;
import android.widget.AdapterView;

/**
 * Remembers the last clicked list position (-1 while none) and marks that row as selected.
 */
public class ItemSelecionadoClickListener implements AdapterView.OnItemClickListener {

	private int posicaoSelecionada = -1;

	public ItemSelecionadoClickListener() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.posicaoSelecionada = position;
		if (view != null) {
			view.setSelected(true);
		}
	}

	public int getPosicaoSelecionada() {
		return posicaoSelecionada;
	}

	public void setPosicaoSelecionada(int posicaoSelecionada) {
		this.posicaoSelecionada = posicaoSelecionada;
	}
}
