/*
 * Maps one PrecoVend record, linking a codvendedor to a codpreco with a principal marker, and
 * loads an imported list of them into local storage. Gson fills the JsonPrecoVend envelope from
 * the "preco_vend" key. loadJson writes each record through RepositorioPrecoVend, committing every
 * SQLHelper.getMaxRegistrosTransacao() records, and reports progress and the saved count to the
 * TarefaImportacaoDados. PrecoVends holds the five key strings, listed in COLUNAS in declaration
 * order.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioPrecoVend;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.Iterator;
import java.util.List;

public class PrecoVend {

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codvendedor")
    private String codVendedor;

    @SerializedName("codpreco")
    private String codPreco;

    /**
     * The marker is kept as a String as received; this class gives it no meaning.
     */
    @SerializedName("principal")
    private String principal;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    public PrecoVend() {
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

    public String getCodPreco() {
        return codPreco;
    }

    public void setCodPreco(String codPreco) {
        this.codPreco = codPreco;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Returns true once every record is written and committed. It returns false with a saved count
     * of 0 on any exception, including a wrong jsonObject type or a null list.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaAtt, Object jsonObject, Context context, String empresa) {
        RepositorioPrecoVend repositorio = null;
        boolean transacaoAberta = false;
        try {
            repositorio = new RepositorioPrecoVend(context, empresa);

            PrecoVend.JsonPrecoVend jsonPedPrecoVend = (PrecoVend.JsonPrecoVend) jsonObject;

            int i;
            int qtdeRegistrosGravados = 0;

            // The flag is raised only after comecaTransacao returns, so a failure while opening
            // the transaction skips the rollback call.
            repositorio.comecaTransacao();
            transacaoAberta = true;
            i = 0;
            Iterator<PrecoVend> iterator = jsonPedPrecoVend.getPrecoVends().iterator();
            while (iterator.hasNext()) {
                PrecoVend precoVend = iterator.next();
                repositorio.insertOrUpdate(precoVend);

                i++;
                tarefaAtt.publishProgresso(i);

                // With a limit of 500, 1200 records commit after records 500 and 1000, and the
                // last 200 are committed after the loop.
                if (i % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorio.terminaTransacao(true);
                    repositorio.comecaTransacao();
                }
                qtdeRegistrosGravados++;
            }
            repositorio.terminaTransacao(true);
            transacaoAberta = false;

            tarefaAtt.publishProgresso(i + 1);
            tarefaAtt.publishFimProgresso();
            tarefaAtt.setQtdeRegistrosGravados(qtdeRegistrosGravados);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the repository constructor itself throws, repositorio is still null and the
            // rollback is skipped.
            if (repositorio != null && transacaoAberta) {
                try {
                    repositorio.terminaTransacao(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tarefaAtt.setQtdeRegistrosGravados(0);
            return false;
        }
    }

    /**
     * Gson fills this from the JSON key "preco_vend"; loadJson reads the list through
     * getPrecoVends.
     */
    public class JsonPrecoVend {

        @SerializedName("preco_vend")
        private List<PrecoVend> precoVends;

        List<PrecoVend> getPrecoVends() {
            return precoVends;
        }

    }

    public final static class PrecoVends {

        public final static String COD_REGISTRO = "codregistro";
        public final static String COD_VENDEDOR = "codvendedor";
        public final static String COD_PRECO = "codpreco";
        public final static String PRINCIPAL = "principal";
        public final static String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

        /**
         * Lists the five column names in the same order as the constants and fields above.
         */
        public final static String COLUNAS[] = new String[]{
                COD_REGISTRO,
                COD_VENDEDOR,
                COD_PRECO,
                PRINCIPAL,
                ULTIMA_DATA_ATUALIZACAO
        };
    }

}
