package com.prirazo.classes;

import java.util.Date;

/**
 * One sold item with its debit/credit, as listed in the debit/credit report. The quantity is kept
 * as a double because the list formats it with %.02f.
 */
public class ItemDebCredListagem {

    private String codVenda;

    private Date dataVenda;

    private String nomeProduto;

    private double precoVenda;

    private double quantidade;

    private double debCred;

    public String getCodVenda() {
        return codVenda;
    }

    public void setCodVenda(String codVenda) {
        this.codVenda = codVenda;
    }

    public Date getDataVenda() {
        return dataVenda;
    }

    public void setDataVenda(Date dataVenda) {
        this.dataVenda = dataVenda;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public double getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getDebCred() {
        return debCred;
    }

    public void setDebCred(double debCred) {
        this.debCred = debCred;
    }
}
