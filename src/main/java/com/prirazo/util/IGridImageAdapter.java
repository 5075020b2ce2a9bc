package com.prirazo.util;

/**
 * Host of a GridImageAdapter menu: receives the position of the clicked cell.
 */
public interface IGridImageAdapter {

	void trataEventoMenu(int posicao);
}
