/*
 * Maps one PedConfC header record received as JSON, and loads a whole import of headers and their
 * item rows into local storage. Gson fills the fields through their @SerializedName keys. loadJson
 * then takes the JsonPedConfC envelope and writes every PedConfC through RepositorioPedConfC, then
 * every PedConfI through RepositorioPedConfI, committing in chunks of
 * SQLHelper.getMaxRegistrosTransacao() records. Progress and the saved-record count go back to the
 * calling TarefaImportacaoDados. PedConfCs repeats the 25 key strings as constants and lists them
 * in field order in COLUNAS.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioPedConfC;
import com.prirazo.dao.repositorios.RepositorioPedConfI;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Every field's JSON key is the same string as the matching constant in PedConfCs, so a key
 * renamed in one place must be renamed in the other.
 */
public class PedConfC {

    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codempresa")
    private String codEmpresa;

    @SerializedName("codvenda")
    private String codVenda;

    @SerializedName("origem")
    private String origem;

    @SerializedName("codvendadisp")
    private String codVendaDisp;

    @SerializedName("dt_venda")
    private Date dtVenda;

    @SerializedName("dt_emissaonf")
    private Date dtEmissaoNF;

    @SerializedName("codvendedor")
    private String codVendedor;

    @SerializedName("numeronf")
    private String numeroNF;

    @SerializedName("serie")
    private String serie;

    @SerializedName("transportadora")
    private String transportadora;

    @SerializedName("ordemproduc")
    private String ordemProduc;

    @SerializedName("obsentrega")
    private String obsEntrega;

    @SerializedName("dt_saida")
    private Date dtSaida;

    @SerializedName("carga")
    private String carga;

    @SerializedName("status")
    private String status;

    @SerializedName("nomecliente")
    private String nomeCliente;

    @SerializedName("codcliente")
    private String codCliente;

    @SerializedName("nomevendedor")
    private String nomeVendedor;

    @SerializedName("autorizado")
    private String autorizado;

    @SerializedName("dt_autoriza")
    private Date dtAutoriza;

    @SerializedName("autorizadopor")
    private String autorizadoPor;

    @SerializedName("obsautoriza")
    private String obsAutoriza;

    /**
     * Unlike the Date fields above, this one is kept as a String exactly as it arrives in the
     * JSON.
     */
    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    @SerializedName("cod_vendedor_interno")
    private String codVendedorInterno;

    /**
     * Gson builds instances through this no-arg constructor, so any key absent from the JSON
     * leaves its field null.
     */
    public PedConfC() {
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

    public String getCodVenda() {
        return codVenda;
    }

    public void setCodVenda(String codVenda) {
        this.codVenda = codVenda;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getCodVendaDisp() {
        return codVendaDisp;
    }

    public void setCodVendaDisp(String codVendaDisp) {
        this.codVendaDisp = codVendaDisp;
    }

    public Date getDtVenda() {
        return dtVenda;
    }

    public void setDtVenda(Date dtVenda) {
        this.dtVenda = dtVenda;
    }

    public Date getDtEmissaoNF() {
        return dtEmissaoNF;
    }

    public void setDtEmissaoNF(Date dtEmissaoNF) {
        this.dtEmissaoNF = dtEmissaoNF;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getNumeroNF() {
        return numeroNF;
    }

    public void setNumeroNF(String numeroNF) {
        this.numeroNF = numeroNF;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getTransportadora() {
        return transportadora;
    }

    public void setTransportadora(String transportadora) {
        this.transportadora = transportadora;
    }

    public String getOrdemProduc() {
        return ordemProduc;
    }

    public void setOrdemProduc(String ordemProduc) {
        this.ordemProduc = ordemProduc;
    }

    public String getObsEntrega() {
        return obsEntrega;
    }

    public void setObsEntrega(String obsEntrega) {
        this.obsEntrega = obsEntrega;
    }

    public Date getDtSaida() {
        return dtSaida;
    }

    public void setDtSaida(Date dtSaida) {
        this.dtSaida = dtSaida;
    }

    public String getCarga() {
        return carga;
    }

    public void setCarga(String carga) {
        this.carga = carga;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public String getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public String getNomeVendedor() {
        return nomeVendedor;
    }

    public void setNomeVendedor(String nomeVendedor) {
        this.nomeVendedor = nomeVendedor;
    }

    public String getAutorizado() {
        return autorizado;
    }

    public void setAutorizado(String autorizado) {
        this.autorizado = autorizado;
    }

    public Date getDtAutoriza() {
        return dtAutoriza;
    }

    public void setDtAutoriza(Date dtAutoriza) {
        this.dtAutoriza = dtAutoriza;
    }

    public String getAutorizadoPor() {
        return autorizadoPor;
    }

    public void setAutorizadoPor(String autorizadoPor) {
        this.autorizadoPor = autorizadoPor;
    }

    public String getObsAutoriza() {
        return obsAutoriza;
    }

    public void setObsAutoriza(String obsAutoriza) {
        this.obsAutoriza = obsAutoriza;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    public String getCodVendedorInterno() {
        return codVendedorInterno;
    }

    public void setCodVendedorInterno(String codVendedorInterno) {
        this.codVendedorInterno = codVendedorInterno;
    }

    /**
     * Returns true only after every header and item has been written and both transactions
     * committed. Any exception, including a ClassCastException when jsonObject is not a
     * JsonPedConfC or a NullPointerException when either list is missing, makes it return false
     * with a saved count of 0. The empresa value is handed to both repository constructors.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaAtt, Object jsonObject, Context context, String empresa) {
        RepositorioPedConfC repositorio = null;
        RepositorioPedConfI repositorioPedConfI = null;
        // These flags record which repository currently holds an open transaction, so the catch
        // block ends only the transactions that were actually opened.
        boolean transacaoAberta = false;
        boolean transacaoItensAberta = false;
        try {
            repositorio = new RepositorioPedConfC(context, empresa);

            PedConfC.JsonPedConfC jsonPedConfC = (PedConfC.JsonPedConfC) jsonObject;

            int i;
            int qtdeRegistrosGravados = 0;

            repositorio.comecaTransacao();
            transacaoAberta = true;

            // insere todos os pedidos conforme
            i = 0;
            Iterator<PedConfC> iterator = jsonPedConfC.getPedConfCS().iterator();
            while (iterator.hasNext()) {
                PedConfC conforme = iterator.next();
                // Each header goes through insertOrUpdate, so a record already stored under the
                // same key is handled by the repository instead of failing as a duplicate.
                repositorio.insertOrUpdate(conforme);

                i++;
                // The value reported is the running count of headers written so far, starting at
                // 1.
                tarefaAtt.publishProgresso(i);

                // Commits a chunk and opens a new transaction. Example: if
                // getMaxRegistrosTransacao() returns 500, 1200 headers are committed after records
                // 500 and 1000, and the last 200 are committed after both loops. If it returned 0,
                // the modulo would throw ArithmeticException and the method would return false.
                if (i % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorio.terminaTransacao(true);
                    repositorio.comecaTransacao();
                }
                // This counts headers only, so item rows never add to the total reported through
                // setQtdeRegistrosGravados.
                qtdeRegistrosGravados++;

            }

            // insere todos os itens dos pedidos conformes
            repositorioPedConfI = new RepositorioPedConfI(context, empresa);
            // The header transaction is still open here. Items get their own transaction on a
            // separate repository, and both stay open until the commits below.
            repositorioPedConfI.comecaTransacao();
            transacaoItensAberta = true;
            // The counter restarts, so progress reported from here on counts items from 1, not
            // headers plus items.
            i = 0;
            Iterator<PedConfI> iteratorPedConfI = jsonPedConfC.getPedConfIS().iterator();
            while (iteratorPedConfI.hasNext()) {
                PedConfI pedConfI = iteratorPedConfI.next();
                repositorioPedConfI.insertOrUpdate(pedConfI);

                i++;
                tarefaAtt.publishProgresso(i);

                if (i % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorioPedConfI.terminaTransacao(true);
                    repositorioPedConfI.comecaTransacao();
                }
            }

            // Headers are committed before items. Each flag is cleared right after its commit, so
            // a failure in the second commit rolls back only the item transaction.
            repositorio.terminaTransacao(true);
            transacaoAberta = false;
            repositorioPedConfI.terminaTransacao(true);
            transacaoItensAberta = false;

            // This reports one past the last item count. With an empty item list, i is 0 and 1 is
            // reported.
            tarefaAtt.publishProgresso(i + 1);
            tarefaAtt.publishFimProgresso();
            tarefaAtt.setQtdeRegistrosGravados(qtdeRegistrosGravados);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (transacaoItensAberta) {
                    repositorioPedConfI.terminaTransacao(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (transacaoAberta) {
                    repositorio.terminaTransacao(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The count is reset to 0 even when earlier chunks were already committed.
            tarefaAtt.setQtdeRegistrosGravados(0);
            return false;
        }
    }


    /**
     * Envelope Gson fills from the import JSON: the "pedConfC" key holds the header list and
     * "pedConfI" the item list. loadJson reads both through the package-private getters.
     */
    public class JsonPedConfC {

        @SerializedName("pedConfC")
        private List<PedConfC> pedConfCS;

        @SerializedName("pedConfI")
        private List<PedConfI> pedConfIS;

        List<PedConfC> getPedConfCS() {
            return pedConfCS;
        }

        List<PedConfI> getPedConfIS() {
            return pedConfIS;
        }

    }

    /**
     * Key and column name constants for PedConfC. COLUNAS holds all 25 in the same order as the
     * fields are declared.
     */
    public final static class PedConfCs {

        public final static String COD_REGISTRO = "codregistro";
        public final static String COD_EMPRESA = "codempresa";
        public final static String COD_VENDA = "codvenda";
        public final static String ORIGEM = "origem";
        public final static String COD_VENDA_DISP = "codvendadisp";
        public final static String DT_VENDA = "dt_venda";
        public final static String DT_EMISSAO_NF = "dt_emissaonf";
        public final static String COD_VENDEDOR = "codvendedor";
        public final static String NUMERO_NF = "numeronf";
        public final static String SERIE = "serie";
        public final static String TRANSPORTADORA = "transportadora";
        public final static String ORDEM_PRODUC = "ordemproduc";
        public final static String OBS_ENTREGA = "obsentrega";
        public final static String DT_SAIDA = "dt_saida";
        public final static String CARGA = "carga";
        public final static String STATUS = "status";
        public final static String NOME_CLIENTE = "nomecliente";
        public final static String COD_CLIENTE = "codcliente";
        public final static String NOME_VENDEDOR = "nomevendedor";
        public final static String AUTORIZADO = "autorizado";
        public final static String DT_AUTORIZA = "dt_autoriza";
        public final static String AUTORIZADO_POR = "autorizadopor";
        public final static String OBS_AUTORIZA = "obsautoriza";
        public final static String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";
        public final static String COD_VENDEDOR_INTERNO = "cod_vendedor_interno";

        public final static String COLUNAS[] = new String[]{
                COD_REGISTRO,
                COD_EMPRESA,
                COD_VENDA,
                ORIGEM,
                COD_VENDA_DISP,
                DT_VENDA,
                DT_EMISSAO_NF,
                COD_VENDEDOR,
                NUMERO_NF,
                SERIE,
                TRANSPORTADORA,
                ORDEM_PRODUC,
                OBS_ENTREGA,
                DT_SAIDA,
                CARGA,
                STATUS,
                NOME_CLIENTE,
                COD_CLIENTE,
                NOME_VENDEDOR,
                AUTORIZADO,
                DT_AUTORIZA,
                AUTORIZADO_POR,
                OBS_AUTORIZA,
                ULTIMA_DATA_ATUALIZACAO,
                COD_VENDEDOR_INTERNO
        };
    }

}
