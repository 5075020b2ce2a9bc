/*
 * Converts between numbers and text for money, percentages and plain counts, using DecimalFormat
 * in the default locale.
 */
package com.prirazo.util;

import java.text.DecimalFormat;

public final class Conversor {

	private Conversor() {

	}

	public static Double converterStringMoedaParaDouble(String string) {
		// Every comma becomes a dot, so "12,50" parses to 12.5. "1.234,56" becomes "1.234.56" and
		// throws NumberFormatException, and null throws NullPointerException.
		String aux = string.replace(",", ".");
		return Double.parseDouble(aux);
	}

	/**
	 * Representação de um double como uma String no padrão monetario.
	 * 
	 * @param valor - Valor a ser formatado;
	 * @return A representação do numero como uma String monetária válida;
	 */
	public static String converteDoubleParaStringMoeda(double valor) {

		// Gives exactly two decimals and at least one integer digit, with no grouping and
		// half-even rounding. For example, 0.5 gives "0.50" with the locale's decimal separator,
		// and NaN prints as zero.
		DecimalFormat decimalFormat = new DecimalFormat("##.##");
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMinimumIntegerDigits(1);

		if (!Double.isNaN(valor)) {
			return decimalFormat.format(valor);
		} else {
			return decimalFormat.format(0.0);
		}
	}

	public static String converteDoubleParaString(double valor, int casasDecimais) {
		DecimalFormat decimalFormat = new DecimalFormat("##.##");
		decimalFormat.setMaximumFractionDigits(casasDecimais);
		decimalFormat.setMinimumFractionDigits(casasDecimais);
		decimalFormat.setMinimumIntegerDigits(1);

		if (!Double.isNaN(valor)) {
			return decimalFormat.format(valor);
		} else {
			return decimalFormat.format(0.0);
		}
	}

	public static String converteDoubleParaString(double valor) {
		return converteDoubleParaString(valor, 2);
	}
	
	/**
	 * Produces the same two-decimal output as converteDoubleParaString, with no percent sign
	 * added.
	 */
	public static String converteDoubleParaStringPorcentagem(double valor) {
		return converteDoubleParaString(valor, 2);
	}

	public static String converteDoubleParaStringInteger(double valor) {
		// Uses no decimals and half-even rounding, so 2.5 gives "2" and 3.5 gives "4".
		DecimalFormat decimalFormat = new DecimalFormat("##");
		decimalFormat.setMaximumFractionDigits(0);
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setMinimumIntegerDigits(1);

		if (!Double.isNaN(valor)) {
			return decimalFormat.format(valor);
		} else {
			return decimalFormat.format(0L);
		}
	}
	
}
