package com.prirazo.classes;

/**
 * Address answered by ViaCEP; Gson fills the fields by their names (the ViaCEP keys). A new CEP()
 * has every field null and stands for "CEP not found".
 */
public class CEP {

    private String cep;

    private String logradouro;

    private String bairro;

    private String localidade;

    private String uf;

    public String getCep() {
        return cep;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public String getBairro() {
        return bairro;
    }

    public String getLocalidade() {
        return localidade;
    }

    public String getUf() {
        return uf;
    }
}
