/*
 * Plain data holder for one LogAcoes entry. Gson maps the JSON keys idlog, tela, elemento,
 * datahora and descricao onto the fields, and the class has no database or import logic of its
 * own.
 */
package com.prirazo.classes;

import com.google.gson.annotations.SerializedName;

public class LogAcoes {

    /**
     * Primitive, so an entry without "idlog" leaves 0.
     */
    @SerializedName("idlog")
    private int idLog;

    @SerializedName("tela")
    private String tela;

    @SerializedName("elemento")
    private String elemento;

    /**
     * Kept as a String, so no date parsing happens when Gson reads it.
     */
    @SerializedName("datahora")
    private String dataHora;

    @SerializedName("descricao")
    private String descricao;


    public int getIdLog() {
        return idLog;
    }

    public void setIdLog(int idLog) {
        this.idLog = idLog;
    }

    public String getTela() {
        return tela;
    }

    public void setTela(String tela) {
        this.tela = tela;
    }

    public String getElemento() {
        return elemento;
    }

    public void setElemento(String elemento) {
        this.elemento = elemento;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public static final class LogsAcoes {
        public static final String IDLOG = "idlog";
        public static final String TELA = "tela";
        public static final String ELEMENTO = "elemento";
        public static final String DATAHORA = "datahora";
        public static final String DESCRICAO = "descricao";

        /**
         * Column names in field order. Each string equals the JSON key on the matching field, so a
         * renamed key must change in both places.
         */
        public static final String[] COLUNAS = {IDLOG, TELA, ELEMENTO, DATAHORA, DESCRICAO};
    }
}
