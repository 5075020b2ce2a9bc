/*
 * Maps a client row to and from JSON, where each SerializedName key is the column name, and
 * imports one page of clients. The import task parses the page into a JsonCliente and calls
 * loadJson. loadJson writes each client through RepositorioCliente bound to one codRegistro,
 * commits every SQLHelper.getMaxRegistrosTransacao() records, and reports progress and the written
 * count to the task. Because the class is Serializable, an instance can also travel between
 * screens as a single object. COLUNAS gives the column names in field order.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Client of one company (TMCliente row). Passed between screens in Intents. Its JSON keys are the
 * column names, for the ncliente import and the client export alike.
 */
public class Cliente implements Serializable {

    /**
     * Fixed so that a Cliente serialized before a field was added or removed can still be read
     * back; changing this value makes such stored or passed instances fail to deserialize.
     */
    private static final long serialVersionUID = 4630282756920941073L;

    /**
     * Every field with a SerializedName key is both read by the ncliente import and written by
     * Gson when a Cliente is turned into JSON, so renaming a key affects both directions.
     */
    @SerializedName("codregistro")
    private String codRegistro;

    @SerializedName("codclisistema")
    private String codCliSistema;

    /**
     * Local key only (no JSON key): an imported row keeps 0 here, so the table gives it its own id.
     */
    private int idCliente;

    @SerializedName("nome")
    private String nome;

    @SerializedName("endereco")
    private String endereco;

    @SerializedName("numero")
    private String numero;

    @SerializedName("bairro")
    private String bairro;

    @SerializedName("cidade")
    private String cidade;

    @SerializedName("estado")
    private String estado;

    @SerializedName("cep")
    private String cep;

    @SerializedName("telefone")
    private String telefone;

    @SerializedName("cnpj")
    private String cnpj;

    @SerializedName("inscricaoestadual")
    private String inscricaoEstadual;

    /**
     * A primitive, so a client whose JSON has no "limitecredito" key gets 0.0, not null.
     */
    @SerializedName("limitecredito")
    private double limiteCredito;

    @SerializedName("spc")
    private String spc;

    @SerializedName("fax")
    private String fax;

    @SerializedName("contato")
    private String contato;

    /**
     * Gson parses this key into a Date on import and formats it back on export, using the date
     * format of the Gson instance that does the work.
     */
    @SerializedName("datanascimento")
    private Date dataNascimento;

    @SerializedName("nomefantasia")
    private String nomeFantasia;

    @SerializedName("codvendedor")
    private String codVendedor;

    @SerializedName("e_mail")
    private String e_mail;

    @SerializedName("homepage")
    private String homepage;

    @SerializedName("contato_1")
    private String contato_1;

    @SerializedName("end_complemento")
    private String endComplemento;

    /**
     * Kept as text; this class gives it no meaning and passes it through to the repository
     * unchanged.
     */
    @SerializedName("exportado")
    private String exportado;

    @SerializedName("codpreco")
    private String codPreco;

    @SerializedName("codpag")
    private String codPag;

    @SerializedName("codrota")
    private String codRota;

    @SerializedName("codpreco_tab_preco_padrao")
    private String codPrecoTabPrecoPadrao;

    @SerializedName("processado_egestao")
    private String processadoEgestao;

    /**
     * A long with no null state, so a client without this key comes in with 0.
     */
    @SerializedName("cod_exportacao")
    private long codExportacao;

    @SerializedName("hash_exportacao")
    private String hashExportacao;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    @SerializedName("ativo")
    private String ativo;

    /**
     * Wrapper for the ncliente import. The list is read from the "clientes" key.
     */
    public class JsonCliente {

        /**
         * When the page lacks the "clientes" key, this list stays null and loadJson's loop throws,
         * which the catch reports as a failed import.
         */
        @SerializedName("clientes")
        private List<Cliente> clientes;

        /**
         * Package-private, so only code in this package, such as loadJson, reads the parsed list.
         */
        List<Cliente> getClientes() {
            return clientes;
        }
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public String getCodCliSistema() {
        return codCliSistema;
    }

    public void setCodCliSistema(String codCliSistema) {
        this.codCliSistema = codCliSistema;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getInscricaoEstadual() {
        return inscricaoEstadual;
    }

    public void setInscricaoEstadual(String inscricaoEstadual) {
        this.inscricaoEstadual = inscricaoEstadual;
    }

    public double getLimiteCredito() {
        return limiteCredito;
    }

    public void setLimiteCredito(double limiteCredito) {
        this.limiteCredito = limiteCredito;
    }

    public String getSpc() {
        return spc;
    }

    public void setSpc(String spc) {
        this.spc = spc;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getE_mail() {
        return e_mail;
    }

    public void setE_mail(String e_mail) {
        this.e_mail = e_mail;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getContato_1() {
        return contato_1;
    }

    public void setContato_1(String contato_1) {
        this.contato_1 = contato_1;
    }

    public String getEndComplemento() {
        return endComplemento;
    }

    public void setEndComplemento(String endComplemento) {
        this.endComplemento = endComplemento;
    }

    public String getExportado() {
        return exportado;
    }

    public void setExportado(String exportado) {
        this.exportado = exportado;
    }

    public String getCodPreco() {
        return codPreco;
    }

    public void setCodPreco(String codPreco) {
        this.codPreco = codPreco;
    }

    public String getCodPag() {
        return codPag;
    }

    public void setCodPag(String codPag) {
        this.codPag = codPag;
    }

    public String getCodRota() {
        return codRota;
    }

    public void setCodRota(String codRota) {
        this.codRota = codRota;
    }

    public String getCodPrecoTabPrecoPadrao() {
        return codPrecoTabPrecoPadrao;
    }

    public void setCodPrecoTabPrecoPadrao(String codPrecoTabPrecoPadrao) {
        this.codPrecoTabPrecoPadrao = codPrecoTabPrecoPadrao;
    }

    public String getProcessadoEgestao() {
        return processadoEgestao;
    }

    public void setProcessadoEgestao(String processadoEgestao) {
        this.processadoEgestao = processadoEgestao;
    }

    public long getCodExportacao() {
        return codExportacao;
    }

    public void setCodExportacao(long codExportacao) {
        this.codExportacao = codExportacao;
    }

    public String getHashExportacao() {
        return hashExportacao;
    }

    public void setHashExportacao(String hashExportacao) {
        this.hashExportacao = hashExportacao;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }

    /**
     * Writes every client of the page held in dadosJson (a JsonCliente). Returns false, with 0
     * records, on any exception.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaImportacaoDados, Object dadosJson, Context context, String codRegistro) {
        // Becomes true only after every client in the page is written and the last transaction is
        // ended with true.
        boolean importou = false;
        RepositorioCliente repositorioCliente = null;

        try {
            // Built inside the try, so a failure in the constructor still reaches the catch, where
            // the null check skips the rollback.
            repositorioCliente = new RepositorioCliente(context, codRegistro);
            repositorioCliente.comecaTransacao();

            int cont = 0;
            int registros = 0;

            // Throws ClassCastException when dadosJson is any other type and NullPointerException
            // when the list is null; both are caught below.
            for (Cliente cliente : ((JsonCliente) dadosJson).getClientes()) {
                // Adiciona ou atualiza o registro caso ele já exista no banco
                repositorioCliente.insertOrUpdate(cliente);

                cont++;
                tarefaImportacaoDados.publishProgresso(cont);

                // Worked example: with getMaxRegistrosTransacao() at 500 and 1200 clients, the
                // transaction is ended and reopened at clients 500 and 1000, and the remaining 200
                // are committed after the loop. A zero limit would make % throw
                // ArithmeticException on the first client, which the catch turns into false.
                if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorioCliente.terminaTransacao(true);
                    repositorioCliente.comecaTransacao();
                }

                // Always equal to cont on the way out of the loop; kept as its own variable for
                // the count stored on the task.
                registros++;
            }

            repositorioCliente.terminaTransacao(true);
            // For the 1200-client example, progress goes 1, 2, …, 1200 during the loop and then
            // 1201 here, followed by the end signal.
            tarefaImportacaoDados.publishProgresso(cont + 1);
            tarefaImportacaoDados.publishFimProgresso();

            // An empty page still reaches this line: it commits an empty transaction, sets 0
            // records and returns true.
            tarefaImportacaoDados.setQtdeRegistrosGravados(registros);

            importou = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Ends only the batch still open with false. Batches committed before the failure stay
            // in the table, while the count reported to the task becomes 0.
            if (repositorioCliente != null) {
                repositorioCliente.terminaTransacao(false);
            }

            tarefaImportacaoDados.setQtdeRegistrosGravados(0);
        }

        return importou;
    }

    public static final class Clientes {
        /**
         * Entries follow the field declaration order. "idcliente" is the one column with no JSON
         * key on its field.
         */
        public static final String[] COLUNAS = {
                "codregistro", "codclisistema", "idcliente", "nome", "endereco", "numero",
                "bairro", "cidade", "estado", "cep", "telefone", "cnpj", "inscricaoestadual",
                "limitecredito", "spc", "fax", "contato", "datanascimento", "nomefantasia",
                "codvendedor", "e_mail", "homepage", "contato_1", "end_complemento", "exportado",
                "codpreco", "codpag", "codrota", "codpreco_tab_preco_padrao", "processado_egestao",
                "cod_exportacao", "hash_exportacao", "ultima_data_atualizacao", "ativo"
        };
    }
}
