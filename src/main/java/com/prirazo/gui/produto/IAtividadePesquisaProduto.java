package com.prirazo.gui.produto;

import android.view.View;

import com.prirazo.classes.Produto;

/**
 * Interface criada para definir os métodos e constantes que serão usados
 * nas implementações de View especializadas em pesquisa de produtos.
 *
 */
public interface IAtividadePesquisaProduto {
	
	// Código de requisição da Activity de pesquisa
	static final int CODIGO_ACTIVITY = 625987451;
	// Chaves usadas para identificar os dados passados
	// entre a Activity que selecionou o produto e a Activity de pesquisa.
	static final String CACHE_PESQUISA = "cache_pesquisa";
	/**
	 * The sending and the receiving screen must use the same key. Renaming one breaks the hand-off
	 * of that value.
	 */
	static final String CLIENTE_SELECIONADO_IDENTIFICADOR = "CLIENTE_SELECIONADO";
	static final String ESTADO_BUSCA_IDENTIFICADOR = "ESTADO_BUSCA";
	static final String POSICAO_PRODUTO_IDENTIFICADO = "POSICAO_PRODUTO";
	static final String COD_PRODUTO_IDENTIFICADO = "COD_PRODUTO";
	static final String PRODUTO_SELECIONADO_IDENTIFICADOR = "PRODUTO_SELECIONADO";
	static final String DADOS_BUSCA_IDENTIFICADOR = "DADOS_BUSCA";
	
	/**
	 * The methods taking a View match the signature Android uses for click handlers.
	 */
	void selecionarProduto(View view);
	void voltar(View view);
	void preencheFiltros();
	void getDadosBusca();
	void setDadosBusca();
	void buscaProdutos(boolean ordenaNome);
	void pesquisarProduto(View view);
	void ultimasVendas(View view);
	void retornaProduto(Produto produto);
	
}
