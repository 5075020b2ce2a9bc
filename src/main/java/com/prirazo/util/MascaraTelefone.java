package com.prirazo.util;

import android.widget.EditText;

/**
 * Phone mask without spaces: (##)####-#### for up to 10 digits, (##)#####-#### for 11.
 */
public class MascaraTelefone extends Mascara {

	public MascaraTelefone(EditText campo) {
		super("(##)####-####", campo);
	}

	@Override
	protected String getMascara(String digitos) {
		return digitos.length() > 10 ? "(##)#####-####" : "(##)####-####";
	}
}
