/*
 * Fixes the pattern; '#' takes digits, so at most eight are kept.
 */
package com.prirazo.util;

import android.widget.EditText;

/**
 * CEP mask #####-###.
 */
public class MascaraCep extends Mascara {

	public MascaraCep(EditText campo) {
		super("#####-###", campo);
	}
}
