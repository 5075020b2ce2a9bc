/*
 * Serializable holder for the state of a product search: a filter name and its value, two string
 * options for search type and search manner, and the typed text. It can be filled through the full
 * constructor, through the bulk setter, or field by field.
 */
package com.prirazo.gui.produto;

import java.io.Serializable;

public class DadosBuscaProduto implements Serializable {

	private static final long serialVersionUID = -6033338120621495605L;
	private String filtro;
	/**
	 * Typed as Object so the filter value can be of any type, and the reader must cast it back.
	 */
	private Object valorFiltro;
	private String tipoBusca;
	private String formaBusca;
	private String texto;
	
	
	/**
	 * Starts texto as an empty string while the other four fields stay null, so a default instance
	 * never returns null from getTexto.
	 */
	public DadosBuscaProduto() {
		this.texto = "";
	}
	
	public DadosBuscaProduto(String filtro, 
			Object valorFiltro, 
			String tipoBusca, 
			String formaBusca, 
			String texto) {
		this.filtro = filtro;
		this.valorFiltro = valorFiltro;
		this.tipoBusca = tipoBusca;
		this.formaBusca = formaBusca;
		this.texto = texto;
	}
	
	/**
	 * Overwrites all five fields in one call, so one instance can be refilled for a new search;
	 * any nulls passed are stored as they are.
	 */
	public void setDadosBuscaProduto(String filtro, 
			Object valorFiltro, 
			String tipoBusca, 
			String formaBusca, 
			String texto) {
		this.filtro = filtro;
		this.valorFiltro = valorFiltro;
		this.tipoBusca = tipoBusca;
		this.formaBusca = formaBusca;
		this.texto = texto;
	}
	
	public String getFiltro() {
		return filtro;
	}
	public void setFiltro(String filtro) {
		this.filtro = filtro;
	}
	public Object getValorFiltro() {
		return valorFiltro;
	}
	public void setValorFiltro(Object valorFiltro) {
		this.valorFiltro = valorFiltro;
	}
	public String getTipoBusca() {
		return tipoBusca;
	}
	public void setTipoBusca(String tipoBusca) {
		this.tipoBusca = tipoBusca;
	}
	public String getFormaBusca() {
		return formaBusca;
	}
	public void setFormaBusca(String formaBusca) {
		this.formaBusca = formaBusca;
	}
	public String getTexto() {
		return texto;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}

}
