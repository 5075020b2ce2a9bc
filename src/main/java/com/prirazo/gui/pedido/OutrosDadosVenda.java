/*
 * Holds extra sale figures as six doubles that start at 0.0, plus five "S"/"N" flag strings that
 * start at "N", all reached only through plain getters and setters with no validation or
 * computation; being Serializable, any change to the field set must keep the serialVersionUID in
 * mind.
 */
package com.prirazo.gui.pedido;

import java.io.Serializable;

/**
 * Armazena campos adicionais que podem ser utilizados na atividade da venda.
 *
 */
public class OutrosDadosVenda implements Serializable {

    /**
     * Número de série para a serialização.
     */
    private static final long serialVersionUID = 1805168677941109572L;
    /**
     * These doubles have no initializer, so a fresh instance reports 0.0 for each until its setter
     * is called.
     */
    private double descProdDef;
    private double vlrCredDev;
    private double acFinan;
    private double debPrazoMedio;
    private double custoBoleta;
    /**
     * Unlike the five values above it, valorAcrescimo has no flag field of its own.
     */
    private double valorAcrescimo;

    /*Indicadores "S"/"N" associados a cada valor acima*/
    private String descProdDefVend = "N";
    /**
     * The setters store any string they receive, including null or values other than "S"/"N"; only
     * the initial "N" comes from this class.
     */
    private String vlrCredDevVend = "N";
    private String acFinanVend = "N";
    private String debPrazoMedioVend = "N";
    private String valBolVend = "N";

    /**
     * The no-arg constructor leaves every field at its declared default: zeros for the amounts and
     * "N" for the flags.
     */
    public OutrosDadosVenda() {
    }

    public double getDescProdDef() {
        return descProdDef;
    }

    public void setDescProdDef(double descProdDef) {
        this.descProdDef = descProdDef;
    }

    public double getVlrCredDev() {
        return vlrCredDev;
    }

    public void setVlrCredDev(double vlrCredDev) {
        this.vlrCredDev = vlrCredDev;
    }

    public double getAcFinan() {
        return acFinan;
    }

    public void setAcFinan(double acFinan) {
        this.acFinan = acFinan;
    }

    public double getDebPrazoMedio() {
        return debPrazoMedio;
    }

    public void setDebPrazoMedio(double debPrazoMedio) {
        this.debPrazoMedio = debPrazoMedio;
    }

    public double getCustoBoleta() {
        return custoBoleta;
    }

    public void setCustoBoleta(double custoBoleta) {
        this.custoBoleta = custoBoleta;
    }

    public String getDescProdDefVend() {
        return descProdDefVend;
    }

    public void setDescProdDefVend(String descProdDefVend) {
        this.descProdDefVend = descProdDefVend;
    }

    public String getVlrCredDevVend() {
        return vlrCredDevVend;
    }

    public void setVlrCredDevVend(String vlrCredDevVend) {
        this.vlrCredDevVend = vlrCredDevVend;
    }

    public String getAcFinanVend() {
        return acFinanVend;
    }

    public void setAcFinanVend(String acFinanVend) {
        this.acFinanVend = acFinanVend;
    }

    public String getDebPrazoMedioVend() {
        return debPrazoMedioVend;
    }

    public void setDebPrazoMedioVend(String debPrazoMedioVend) {
        this.debPrazoMedioVend = debPrazoMedioVend;
    }

    public String getValBolVend() {
        return valBolVend;
    }

    public void setValBolVend(String valBolVend) {
        this.valBolVend = valBolVend;
    }

    public double getValorAcrescimo() {
        return valorAcrescimo;
    }

    /**
     * Each setter stores the value exactly as passed, with no rounding or range or sign check.
     */
    public void setValorAcrescimo(double valorAcrescimo) {
        this.valorAcrescimo = valorAcrescimo;
    }
}
