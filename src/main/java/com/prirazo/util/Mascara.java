package com.prirazo.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats the digits of a field with a pattern where '#' takes one digit, for example
 * "###.###.###-##". Separators appear only once a digit follows them; extra digits are dropped.
 */
public class Mascara implements TextWatcher {

	private String mascara;
	private EditText campo;
	private boolean atualizando;

	public Mascara(String mascara, EditText campo) {
		this.mascara = mascara;
		this.campo = campo;
	}

	public static String removerMascara(String texto) {
		return texto.replaceAll("[^0-9]", "");
	}

	/**
	 * Pattern used for the given digits; subclasses may pick it by length.
	 */
	protected String getMascara(String digitos) {
		return mascara;
	}

	public void aplicarMascara() {
		formatar(campo.getText());
	}

	private void formatar(Editable texto) {
		if (atualizando) {
			return;
		}
		String digitos = removerMascara(texto.toString());
		String padrao = getMascara(digitos);
		StringBuilder formatado = new StringBuilder();
		int i = 0;
		for (char c : padrao.toCharArray()) {
			if (i >= digitos.length()) {
				break;
			}
			if (c == '#') {
				formatado.append(digitos.charAt(i++));
			} else {
				formatado.append(c);
			}
		}
		if (!formatado.toString().equals(texto.toString())) {
			atualizando = true;
			texto.replace(0, texto.length(), formatado);
			atualizando = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		formatar(s);
	}
}
