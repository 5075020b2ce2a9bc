/*
 * Holds one unit-of-measure row: its codes, its description, two conversion-type codes and the
 * unit and price factors that go with them. Plain getters and setters give access to every field.
 * The nested COLUNAS lists the matching column names.
 */
package com.prirazo.classes;

/**
 * Unit of measure with its conversion factors (TMCadUnid row, used only by RepositorioCadUnid).
 */
public class CadUnid {

    private String codRegistro;

    private String codUnidade;

    private String unidadeMedida;

    private String descricaoUnidade;

    private String tipoConvUnidade;

    private String tipoConvPreco;

    /**
     * A primitive double, so a factor that was never set reads as 0.0 rather than null; the same
     * holds for fatorPreco.
     */
    private double fatorUnidade;

    private double fatorPreco;

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getCodUnidade() {
        return codUnidade;
    }

    public void setCodUnidade(String codUnidade) {
        this.codUnidade = codUnidade;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }

    public String getDescricaoUnidade() {
        return descricaoUnidade;
    }

    public void setDescricaoUnidade(String descricaoUnidade) {
        this.descricaoUnidade = descricaoUnidade;
    }

    public String getTipoConvUnidade() {
        return tipoConvUnidade;
    }

    public void setTipoConvUnidade(String tipoConvUnidade) {
        this.tipoConvUnidade = tipoConvUnidade;
    }

    public String getTipoConvPreco() {
        return tipoConvPreco;
    }

    public void setTipoConvPreco(String tipoConvPreco) {
        this.tipoConvPreco = tipoConvPreco;
    }

    public double getFatorUnidade() {
        return fatorUnidade;
    }

    public void setFatorUnidade(double fatorUnidade) {
        this.fatorUnidade = fatorUnidade;
    }

    public double getFatorPreco() {
        return fatorPreco;
    }

    public void setFatorPreco(double fatorPreco) {
        this.fatorPreco = fatorPreco;
    }

    public static final class CadUnids {
        /**
         * Each entry is the lower-cased name of the field at the same position, from codRegistro
         * down to fatorPreco.
         */
        public static final String[] COLUNAS = {
                "codregistro", "codunidade", "unidademedida", "descricaounidade", "tipoconvunidade",
                "tipoconvpreco", "fatorunidade", "fatorpreco"
        };
    }
}
