package com.prirazo.classes;

import java.util.Date;

/**
 * User of a company (TMUsuario row, used only by RepositorioUsuario).
 */
public class Usuario {

    private String codRegistro;

    private String email;

    private String senha;

    private Date dataAtualizacao;

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Date getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(Date dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public static final class Usuarios {
        public static final String[] COLUNAS = {
                "codregistro", "email", "senha", "dataatualizacao"
        };
    }
}
