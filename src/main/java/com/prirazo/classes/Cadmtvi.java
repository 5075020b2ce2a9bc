/*
 * Maps a sales-goal row to and from JSON through its SerializedName keys, and imports one page of
 * goals. The task that downloads the page parses it into a JsonCadmtvi and calls loadJson.
 * loadJson writes each goal through RepositorioCadmtvi, splits the writes into transactions of at
 * most SQLHelper.getMaxRegistrosTransacao() records, and reports progress and the final count back
 * to that task. COLUNAS lists the same keys in field order, for use as column names.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioCadmtvi;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.Date;
import java.util.List;

/**
 * Sales goal (TMCadmtvi row): a value to reach between dt_inicio and dt_final; tpmeta "M" marks a
 * monthly goal.
 */
public class Cadmtvi {

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codempresa")
    private String codEmpresa;

    @SerializedName("codigo")
    private String codigo;

    @SerializedName("codbarra")
    private String codBarra;

    /**
     * A primitive double, so a goal whose JSON lacks "valor" keeps 0.0 here; quantidade below
     * likewise keeps 0 when its key is absent.
     */
    @SerializedName("valor")
    private double valor;

    @SerializedName("quantidade")
    private int quantidade;

    @SerializedName("grupo")
    private String grupo;

    @SerializedName("subgrupo")
    private String subGrupo;

    @SerializedName("codvendedor")
    private String codVendedor;

    @SerializedName("tpmeta")
    private String tpMeta;

    /**
     * Gson converts the "dt_inicio" text into a Date; a value it cannot parse makes parsing of the
     * whole page fail before loadJson is ever reached.
     */
    @SerializedName("dt_inicio")
    private Date dataInicio;

    @SerializedName("dt_final")
    private Date dataFinal;

    /**
     * Kept as the raw text from the server, unlike the two period dates above, which are converted
     * into Date objects.
     */
    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    /**
     * Wrapper for the ncadmtvi import. The list is read from the "cadmtvi" key.
     */
    public class JsonCadmtvi {

        /**
         * A null list here, from a page without the "cadmtvi" key, makes the for-each in loadJson
         * throw, which the catch reports as a failed import with 0 records.
         */
        @SerializedName("cadmtvi")
        private List<Cadmtvi> cadmtvis;

        List<Cadmtvi> getCadmtvis() {
            return cadmtvis;
        }
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getCodEmpresa() {
        return codEmpresa;
    }

    public void setCodEmpresa(String codEmpresa) {
        this.codEmpresa = codEmpresa;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodBarra() {
        return codBarra;
    }

    public void setCodBarra(String codBarra) {
        this.codBarra = codBarra;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getSubGrupo() {
        return subGrupo;
    }

    public void setSubGrupo(String subGrupo) {
        this.subGrupo = subGrupo;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getTpMeta() {
        return tpMeta;
    }

    public void setTpMeta(String tpMeta) {
        this.tpMeta = tpMeta;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Writes every record of the page held in dadosJson (a JsonCadmtvi). Returns false, with 0 records,
     * on any exception.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaImportacaoDados, Object dadosJson, Context context, String codRegistro) {
        boolean importou = false;
        RepositorioCadmtvi repositorio = null;

        try {
            // The repository is bound to codRegistro, so every goal in this page is written for
            // that one company.
            repositorio = new RepositorioCadmtvi(context, codRegistro);
            repositorio.comecaTransacao();

            int cont = 0;
            int registros = 0;

            // Each goal is handed over as Gson built it; loadJson does not change any of its
            // fields before writing it.
            for (Cadmtvi item : ((JsonCadmtvi) dadosJson).getCadmtvis()) {
                // Adiciona ou atualiza o registro caso ele já exista no banco
                repositorio.insertOrUpdate(item);

                cont++;
                tarefaImportacaoDados.publishProgresso(cont);

                // The record counter is checked right after each write. With a batch size of 100
                // and a page of 250 goals, batches end at records 100 and 200, and the last 50 are
                // committed after the loop.
                if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorio.terminaTransacao(true);
                    repositorio.comecaTransacao();
                }

                // Grows together with cont, so on success both hold the number of goals in the
                // page.
                registros++;
            }

            repositorio.terminaTransacao(true);
            // Pushes progress one step past the last record, and only after the final commit has
            // run.
            tarefaImportacaoDados.publishProgresso(cont + 1);
            tarefaImportacaoDados.publishFimProgresso();

            tarefaImportacaoDados.setQtdeRegistrosGravados(registros);

            importou = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Only the open batch is ended with false here; batches that were already ended with
            // true are not undone. The task's record count is then set to 0 no matter how many
            // goals were written.
            if (repositorio != null) {
                repositorio.terminaTransacao(false);
            }

            tarefaImportacaoDados.setQtdeRegistrosGravados(0);
        }

        return importou;
    }

    public static final class Cadmtvis {
        public static final String[] COLUNAS = {
                "codregistro", "codempresa", "codigo", "codbarra", "valor", "quantidade", "grupo",
                "subgrupo", "codvendedor", "tpmeta", "dt_inicio", "dt_final",
                "ultima_data_atualizacao"
        };
    }
}
