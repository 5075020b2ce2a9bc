package com.prirazo.util;

public final class Calculo {

	private Calculo() {

	}

	/**
	 * Método utilizado para realizar cálculo de juros composto.
	 * 
	 * @param valor Valor a ser calculado.
	 * @param taxa Taxa mensal a ser aplicada.
	 * @param dias Quantidade de dias antes do vencimento
	 * @return o Valor total dos juros
	 */
	public static double jurosComposto(double valor, double taxa, double dias) {
		return (valor * Math.pow((1 + ((taxa / 30) / 100)), dias)) - valor;
	}

	/**
	 * Método utilizado para realizar cálculo de juros simples.
	 * 
	 * @param valor Valor a ser calculado.
	 * @param taxa Taxa mensal a ser aplicada.
	 * @param dias Quantidade de dias antes do vencimento
	 * @return o Valor total dos juros
	 */
	public static double jurosSimples(double valor, double taxa, double dias) {
		return (valor * ((taxa / 30 / 100 * dias) + 1)) - valor;
	}
}
