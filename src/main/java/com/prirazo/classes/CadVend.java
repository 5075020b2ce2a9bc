/*
 * Maps a seller row to and from JSON through its SerializedName keys, and imports one page of
 * sellers. The import task parses the page into a JsonCadvends wrapper and passes it to loadJson.
 * loadJson writes each seller through RepositorioCadVend in batched transactions and reports
 * progress and the written count back to the same task.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioCadVend;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.List;

/**
 * Seller of the company (TMCadVend row), offered in the order screen when the company works with
 * seller information.
 */
public class CadVend {

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codvendedor")
    private String codVendedor;

    @SerializedName("nome")
    private String nome;

    @SerializedName("ativo")
    private String ativo;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    /**
     * Wrapper for the ncadvend import. The list is read from the "cadvend" key.
     */
    public class JsonCadvends {

        /**
         * A missing "cadvend" key leaves this list null; the for-each in loadJson then throws, and
         * the catch turns that into a false result.
         */
        @SerializedName("cadvend")
        private List<CadVend> cadVends;

        List<CadVend> getCadVends() {
            return cadVends;
        }
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Writes every record of the page held in dadosJson (a JsonCadvends). Returns false, with 0 records,
     * on any exception.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaImportacaoDados, Object dadosJson, Context context, String codRegistro) {
        // Stays false unless the whole loop and the final commit finish without an exception.
        boolean importou = false;
        RepositorioCadVend repositorio = null;

        try {
            repositorio = new RepositorioCadVend(context, codRegistro);
            repositorio.comecaTransacao();

            int cont = 0;
            int registros = 0;

            // The cast throws ClassCastException when dadosJson is not a JsonCadvends, and that
            // exception is handled by the catch below.
            for (CadVend item : ((JsonCadvends) dadosJson).getCadVends()) {
                // Adiciona ou atualiza o registro caso ele já exista no banco
                repositorio.insertOrUpdate(item);

                cont++;
                tarefaImportacaoDados.publishProgresso(cont);

                // Ends the open transaction after every getMaxRegistrosTransacao() records and
                // opens a new one, so no single transaction grows past that size.
                if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorio.terminaTransacao(true);
                    repositorio.comecaTransacao();
                }

                registros++;
            }

            repositorio.terminaTransacao(true);
            // Progress is pushed to one past the record count once the last commit is done; an
            // empty page reports 1.
            tarefaImportacaoDados.publishProgresso(cont + 1);
            tarefaImportacaoDados.publishFimProgresso();

            tarefaImportacaoDados.setQtdeRegistrosGravados(registros);

            importou = true;
        } catch (Exception e) {
            e.printStackTrace();
            // The null check covers a failure inside the repository constructor, before any
            // transaction was opened. Only the open transaction is ended with false here; batches
            // already ended with true are left as they are.
            if (repositorio != null) {
                repositorio.terminaTransacao(false);
            }

            tarefaImportacaoDados.setQtdeRegistrosGravados(0);
        }

        return importou;
    }

    public static final class CadVends {
        public static final String[] COLUNAS = {
                "codregistro", "codvendedor", "nome", "ativo", "ultima_data_atualizacao"
        };
    }
}
