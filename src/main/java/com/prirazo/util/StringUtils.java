package com.prirazo.util;

public final class StringUtils {

	private StringUtils() {

	}

	/**
	 * Left-pads texto with '0' up to largura characters: ("123", 7) gives "0000123". Longer text is
	 * returned unchanged.
	 */
	public static String preencheZerosEsquerda(String texto, int largura) {
		StringBuilder resultado = new StringBuilder();
		for (int i = texto.length(); i < largura; i++) {
			resultado.append('0');
		}
		return resultado.append(texto).toString();
	}
}
