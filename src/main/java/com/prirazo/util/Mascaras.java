/*
 * Attaches watchers to decimal fields that turn '.' into ',' and undo any edit that breaks the
 * pattern. They can also disable the text-selection menu on those fields. The fields and their
 * last valid values are two arrays matched by index.
 */
package com.prirazo.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Decimal fields with a comma separator: a typed '.' becomes ',', and text that is not digits with
 * at most one comma is replaced by the field's previous valid value.
 */
public class Mascaras {

	private EditText[] campos = new EditText[0];
	/**
	 * Must hold at least as many entries as campos, set before typing starts, because each watcher
	 * reads and writes its own index.
	 */
	private String[] valoresAnteriores = new String[0];

	public void setCamposPontoFlutuante(EditText... campos) {
		this.campos = campos;
	}

	public void setValoresAnteriores(String... valores) {
		this.valoresAnteriores = valores;
	}

	/**
	 * Call this after both setters. Each call adds another watcher to every field.
	 */
	public void aplicaMascaraMonetaria() {
		for (int i = 0; i < campos.length; i++) {
			// The index is copied to a final local so each watcher keeps its own field's slot.
			final int indice = i;
			campos[i].addTextChangedListener(new TextWatcher() {
				private boolean atualizando;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// s.replace below fires afterTextChanged again, and this flag stops that
					// nested call.
					if (atualizando) {
						return;
					}
					String texto = s.toString().replace('.', ',');
					// The empty string matches, so clearing is allowed. For example, "12.5"
					// becomes "12,5", matches, and is stored. "1,2,3" fails, so the stored value
					// is put back.
					if (texto.matches("[0-9]*,?[0-9]*")) {
						valoresAnteriores[indice] = texto;
					} else {
						texto = valoresAnteriores[indice];
					}
					if (!texto.equals(s.toString())) {
						atualizando = true;
						s.replace(0, s.length(), texto);
						atualizando = false;
					}
				}
			});
		}
	}

	public void bloqueiaEventoCopiarColar() {
		for (EditText campo : campos) {
			campo.setLongClickable(false);
			// Returning false from onCreateActionMode stops the selection menu, which together
			// with disabling long click keeps copy and paste off these fields.
			campo.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}
			});
		}
	}
}
