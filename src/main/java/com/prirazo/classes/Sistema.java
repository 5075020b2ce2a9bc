/*
 * Plain Gson model for a system record holding a numeric system id, a record code, a company code
 * and a conference date kept as text, with Sistemas listing the matching column names.
 */
package com.prirazo.classes;

import com.google.gson.annotations.SerializedName;

public class Sistema {
    /**
     * Id do Sistema.
     */
    @SerializedName("id_sistema")
    private int idSistema;

    /**
     * Codigo Registro
     */
    @SerializedName("codregistro")
    private String codRegistro;

    /**
     * Codigo da empresa
     */
    @SerializedName("codempresa")
    private String codempresa;

    /**
     * Stored as the raw JSON string, not parsed into a Date.
     */
    @SerializedName("data_conferencia")
    private String dataConferencia;

    //Classe de sistemas, contem os nomes das colunas
    public static final class Sistemas {
        public static final String ID_SISTEMA = "id_sistema";
        public static final String CODREGISTRO = "codregistro";
        public static final String CODEMPRESA = "codempresa";
        public static final String DATA_CONFERENCIA = "data_conferencia";

        //Vetor de strings com todos os atributos de sistema
        public static final String[] COLUNAS = {
                ID_SISTEMA, CODREGISTRO, CODEMPRESA, DATA_CONFERENCIA
        };
    }

    /**
     * Returns 0 when the JSON had no id_sistema key, since the field is a primitive int.
     */
    public int getIdSistema() {
        return idSistema;
    }

    public void setIdSistema(int idSistema) {
        this.idSistema = idSistema;
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getCodempresa() {
        return codempresa;
    }

    public void setCodempresa(String codempresa) {
        this.codempresa = codempresa;
    }

    public String getDataConferencia() {
        return dataConferencia;
    }

    public void setDataConferencia(String dataConferencia) {
        this.dataConferencia = dataConferencia;
    }
}
