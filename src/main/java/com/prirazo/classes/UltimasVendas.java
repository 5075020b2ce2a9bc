package com.prirazo.classes;

import java.util.Date;

/**
 * One earlier sale of a product, shown in the latest-sales list. The natural order puts the newest
 * order date first.
 */
public class UltimasVendas implements Comparable<UltimasVendas> {

    private String codPedido;

    private Date dataPedido;

    private double quantidade;

    private double precoUnit;

    public String getCodPedido() {
        return codPedido;
    }

    public void setCodPedido(String codPedido) {
        this.codPedido = codPedido;
    }

    public Date getDataPedido() {
        return dataPedido;
    }

    public void setDataPedido(Date dataPedido) {
        this.dataPedido = dataPedido;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getPrecoUnit() {
        return precoUnit;
    }

    public void setPrecoUnit(double precoUnit) {
        this.precoUnit = precoUnit;
    }

    @Override
    public int compareTo(UltimasVendas outra) {
        return outra.getDataPedido().compareTo(dataPedido);
    }
}
