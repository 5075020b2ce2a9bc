/*
 * Maps a company's configuration row to and from JSON, one field per TMConfigs column, and stores
 * it through RepositorioConfigs. The first loadJson stores the single object from the login answer
 * and stamps it with this app's version. The second loadJson imports a page of rows for one
 * codRegistro: it forces that company, seller and version onto each row and copies four
 * device-side values from the stored row before writing. It writes in transactions of at most
 * SQLHelper.getMaxRegistrosTransacao() rows and reports progress and the count to the import task.
 * Configss.COLUNAS names the same columns in field order.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.net.tarefa.TarefaImportacaoDados;
import com.prirazo.util.Release;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Configuration of one company (codregistro) for this device's seller: one TMConfigs row. Gson
 * fills it from the user/login answer and from the nconfig import; the JSON keys are the column
 * names.
 */
public class Configs {
    /**
     * Replaced by the codRegistro argument in the page import, so the value sent in the JSON for
     * this key is not what gets stored.
     */
    @SerializedName("codregistro")
    private String codRegistro;
    /**
     * Likewise replaced by the codVendedor argument on every imported row.
     */
    @SerializedName("codvendedor")
    private String codVendedor;
    @SerializedName("custofixo")
    private double custoFixo;
    @SerializedName("mostracustop")
    private String mostraCustoP;
    /**
     * Mixed-case key; the same spelling appears in COLUNAS, so both have to change together.
     */
    @SerializedName("inccliPalm")
    private String incCliPalm;
    @SerializedName("barravlrinf")
    private String barraVlrInf;
    @SerializedName("altprecoiten")
    private String altPrecoIten;
    @SerializedName("barravlrinfc")
    private String barraVlrInfC;
    @SerializedName("descfin")
    private String descFin;
    @SerializedName("taxajuros")
    private double taxaJuros;
    @SerializedName("tipojuros")
    private String tipoJuros;
    /**
     * Carried over from the stored row during the page import whenever one exists, so the imported
     * value only takes effect on the first import for a company.
     */
    @SerializedName("atual")
    private String atual;
    @SerializedName("imagem")
    private String imagem;
    @SerializedName("nomeempresa")
    private String nomeEmpresa;
    @SerializedName("nomevendedor")
    private String nomeVendedor;
    @SerializedName("valorboleta")
    private double valorBoleta;
    @SerializedName("atualizacao")
    private String atualizacao;
    @SerializedName("trabdebcredvenda")
    private String trabDebCredVenda;
    @SerializedName("trabapcbarra")
    private String trabApcBarra;
    /**
     * The JSON key and column are "tempoatuloc" even though the field name differs. When a stored
     * row exists, the page import keeps the stored value instead of the imported one.
     */
    @SerializedName("tempoatuloc")
    private int tempoEnvioLocalizacaoDispositivo;
    /**
     * A Timestamp that the page import copies from the stored row, so an imported value is used
     * only when the company has no row yet.
     */
    @SerializedName("ultimadataatualizacao")
    private Timestamp ultimaDataAtualizacao;
    @SerializedName("tipovenda")
    private String tipoVenda;
    @SerializedName("tipovendedor")
    private String tipoVendedor;
    /**
     * Not taken from the server as it arrives: login stores
     * Release.obterVersaoMaisVendas(context), and the page import stores the versaoMaisvendas
     * argument.
     */
    @SerializedName("versao_maisvendas")
    private String versaoMaisvendas;
    @SerializedName("bloqcondpag")
    private String bloqCondPag;
    @SerializedName("clisemvendtodos")
    private String cliSemVendTodos;
    @SerializedName("trabdescvend")
    private String trabDescVend;
    /**
     * Stored as a primitive; its getter returns a boxed Double, which can therefore never be null.
     */
    @SerializedName("percdescvend")
    private double percDescVend;
    @SerializedName("endereco")
    private String endereco;
    @SerializedName("numeroendereco")
    private String numeroEndereco;
    @SerializedName("complemento")
    private String complemento;
    @SerializedName("bairro")
    private String bairro;
    @SerializedName("cidade")
    private String cidade;
    @SerializedName("estado")
    private String estado;
    @SerializedName("cep")
    private String cep;
    @SerializedName("email")
    private String email;
    @SerializedName("site")
    private String site;
    @SerializedName("telefone")
    private String telefone;
    @SerializedName("email_vendedor")
    private String emailVendedor;
    @SerializedName("senha_vendedor")
    private String senhaVendedor;
    /**
     * Mixed-case key, mirrored exactly in COLUNAS.
     */
    @SerializedName("trabPrecoBaseMin")
    private String trabPrecoBaseMin;
    @SerializedName("tipobusca")
    private String tipoBusca;
    /**
     * Held as text, so callers that need a number must parse it themselves.
     */
    @SerializedName("numerocasasdecimais")
    private String numeroCasasDecimais;
    /**
     * Kept from the stored row by the page import, so a login password saved on the device is not
     * replaced by what the page sends.
     */
    @SerializedName("senha_login")
    private String senhaLogin;
    @SerializedName("cachepesquisa")
    private String cachePesquisa;
    @SerializedName("gertabpercrota")
    private String gerTabPercRota;
    @SerializedName("deb_cred_sd_mes")
    private String debCredSdMes;
    @SerializedName("trab_ac_ped_final")
    private String trabAcPedFinal;
    @SerializedName("exibir_qtde_tela_pedido")
    private String exibirQtdeTelaPedido;
    @SerializedName("saldo_debcred")
    private double saldoDebCred;
    /**
     * An int, so an absent key yields 0.
     */
    @SerializedName("tempo_atualizacao_tablet")
    private int tempoAtualizacaoTablet;
    /**
     * Gson parses the key into a Date, while ultimaDataAtualizacao uses Timestamp, so the two date
     * columns reach the repository as different types.
     */
    @SerializedName("data_proxima_atualizacao")
    private Date dataProximaAtualizacao;
    @SerializedName("deb_cred_prec_vend")
    private String debCredPrecVend;
    @SerializedName("nao_trava_debcred")
    private String naoTravaDebcred;
    @SerializedName("mostrar_localizacao_vendedores")
    private String mostrarLocalizacaoVendedores;
    @SerializedName("trab_perc_desc_produto")
    private String trabPercDescProduto;
    @SerializedName("trab_comisvfs")
    private String trabComisvfs;
    @SerializedName("icone_imagem_exibicao")
    private String iconeImagemExibicao;
    @SerializedName("verifica_inadimplencia")
    private String verificaInadimplencia;
    @SerializedName("bloq_limite_credito_zero")
    private String bloqLimiteCreditoZero;
    @SerializedName("enviar_conferencia_vendas_email")
    private String enviarConferenciaVendasEmail;
    @SerializedName("email_conferencia_vendas")
    private String emailConferenciaVendas;
    /**
     * An int id, unlike codVendedor, which is text; a row without the key gets 0.
     */
    @SerializedName("id_vendedor")
    private int idVendedor;
    @SerializedName("bloq_inf_preco_st")
    private String bloqInfPrecoSt;
    @SerializedName("senha_lib_venda")
    private String senhaLibVenda;
    @SerializedName("razao_social")
    private String razaoSocial;
    @SerializedName("ativo")
    private String ativo;
    @SerializedName("mostrar_preco_custo")
    private String mostrarPrecoCusto;
    @SerializedName("trab_estoque_sincronizado")
    private String trabEstoqueSincronizado;
    @SerializedName("trab_info_vendedor")
    private String trabInfoVendedor;
    @SerializedName("exibe_prod_com_estoque")
    private String exibeProdComEstoque;
    @SerializedName("importacao_exportacao_automatica")
    private String importacaoExportacaoAutomatica;
    @SerializedName("mostrar_codfabricante")
    private String mostrarCodfabricante;
    @SerializedName("mostrar_complemento")
    private String mostrarComplemento;
    @SerializedName("trab_rotina_rentabilidade")
    private String trabRotinaRentabilidade;
    /**
     * A primitive double, so a missing value reads as 0.0.
     */
    @SerializedName("score_venda")
    private double scoreVenda;
    @SerializedName("permite_espacos_camp_obs")
    private String permiteEspacosCampObs;

    /**
     * Wrapper for the nconfig import. The list is read from the "configs" key.
     */
    public class JsonConfigs {

        /**
         * A page without the "configs" key leaves this list null; the import loop then throws and
         * the method returns false with 0 records.
         */
        @SerializedName("configs")
        private List<Configs> configs;

        List<Configs> getConfigs() {
            return configs;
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
    public double getCustoFixo() {
        return custoFixo;
    }

    public void setCustoFixo(double custoFixo) {
        this.custoFixo = custoFixo;
    }
    public String getMostraCustoP() {
        return mostraCustoP;
    }

    public void setMostraCustoP(String mostraCustoP) {
        this.mostraCustoP = mostraCustoP;
    }
    public String getIncCliPalm() {
        return incCliPalm;
    }

    public void setIncCliPalm(String incCliPalm) {
        this.incCliPalm = incCliPalm;
    }
    public String getBarraVlrInf() {
        return barraVlrInf;
    }

    public void setBarraVlrInf(String barraVlrInf) {
        this.barraVlrInf = barraVlrInf;
    }
    public String getAltPrecoIten() {
        return altPrecoIten;
    }

    public void setAltPrecoIten(String altPrecoIten) {
        this.altPrecoIten = altPrecoIten;
    }
    public String getBarraVlrInfC() {
        return barraVlrInfC;
    }

    public void setBarraVlrInfC(String barraVlrInfC) {
        this.barraVlrInfC = barraVlrInfC;
    }
    public String getDescFin() {
        return descFin;
    }

    public void setDescFin(String descFin) {
        this.descFin = descFin;
    }
    public double getTaxaJuros() {
        return taxaJuros;
    }

    public void setTaxaJuros(double taxaJuros) {
        this.taxaJuros = taxaJuros;
    }
    public String getTipoJuros() {
        return tipoJuros;
    }

    public void setTipoJuros(String tipoJuros) {
        this.tipoJuros = tipoJuros;
    }
    public String getAtual() {
        return atual;
    }

    public void setAtual(String atual) {
        this.atual = atual;
    }
    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }
    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }
    public String getNomeVendedor() {
        return nomeVendedor;
    }

    public void setNomeVendedor(String nomeVendedor) {
        this.nomeVendedor = nomeVendedor;
    }
    public double getValorBoleta() {
        return valorBoleta;
    }

    public void setValorBoleta(double valorBoleta) {
        this.valorBoleta = valorBoleta;
    }
    public String getAtualizacao() {
        return atualizacao;
    }

    public void setAtualizacao(String atualizacao) {
        this.atualizacao = atualizacao;
    }
    public String getTrabDebCredVenda() {
        return trabDebCredVenda;
    }

    public void setTrabDebCredVenda(String trabDebCredVenda) {
        this.trabDebCredVenda = trabDebCredVenda;
    }
    public String getTrabApcBarra() {
        return trabApcBarra;
    }

    public void setTrabApcBarra(String trabApcBarra) {
        this.trabApcBarra = trabApcBarra;
    }
    public int getTempoEnvioLocalizacaoDispositivo() {
        return tempoEnvioLocalizacaoDispositivo;
    }

    public void setTempoEnvioLocalizacaoDispositivo(int tempoEnvioLocalizacaoDispositivo) {
        this.tempoEnvioLocalizacaoDispositivo = tempoEnvioLocalizacaoDispositivo;
    }
    public Timestamp getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(Timestamp ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }
    public String getTipoVenda() {
        return tipoVenda;
    }

    public void setTipoVenda(String tipoVenda) {
        this.tipoVenda = tipoVenda;
    }
    public String getTipoVendedor() {
        return tipoVendedor;
    }

    public void setTipoVendedor(String tipoVendedor) {
        this.tipoVendedor = tipoVendedor;
    }
    public String getVersaoMaisvendas() {
        return versaoMaisvendas;
    }

    public void setVersaoMaisvendas(String versaoMaisvendas) {
        this.versaoMaisvendas = versaoMaisvendas;
    }
    public String getBloqCondPag() {
        return bloqCondPag;
    }

    public void setBloqCondPag(String bloqCondPag) {
        this.bloqCondPag = bloqCondPag;
    }
    public String getCliSemVendTodos() {
        return cliSemVendTodos;
    }

    public void setCliSemVendTodos(String cliSemVendTodos) {
        this.cliSemVendTodos = cliSemVendTodos;
    }
    public String getTrabDescVend() {
        return trabDescVend;
    }

    public void setTrabDescVend(String trabDescVend) {
        this.trabDescVend = trabDescVend;
    }
    /**
     * Autoboxes the primitive field, so the result is never null even if the key never came in the
     * JSON.
     */
    public Double getPercDescVend() {
        return percDescVend;
    }

    public void setPercDescVend(double percDescVend) {
        this.percDescVend = percDescVend;
    }
    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }
    public String getNumeroEndereco() {
        return numeroEndereco;
    }

    public void setNumeroEndereco(String numeroEndereco) {
        this.numeroEndereco = numeroEndereco;
    }
    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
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
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }
    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }
    public String getEmailVendedor() {
        return emailVendedor;
    }

    public void setEmailVendedor(String emailVendedor) {
        this.emailVendedor = emailVendedor;
    }
    public String getSenhaVendedor() {
        return senhaVendedor;
    }

    public void setSenhaVendedor(String senhaVendedor) {
        this.senhaVendedor = senhaVendedor;
    }
    public String getTrabPrecoBaseMin() {
        return trabPrecoBaseMin;
    }

    public void setTrabPrecoBaseMin(String trabPrecoBaseMin) {
        this.trabPrecoBaseMin = trabPrecoBaseMin;
    }
    public String getTipoBusca() {
        return tipoBusca;
    }

    public void setTipoBusca(String tipoBusca) {
        this.tipoBusca = tipoBusca;
    }
    public String getNumeroCasasDecimais() {
        return numeroCasasDecimais;
    }

    public void setNumeroCasasDecimais(String numeroCasasDecimais) {
        this.numeroCasasDecimais = numeroCasasDecimais;
    }
    public String getSenhaLogin() {
        return senhaLogin;
    }

    public void setSenhaLogin(String senhaLogin) {
        this.senhaLogin = senhaLogin;
    }
    public String getCachePesquisa() {
        return cachePesquisa;
    }

    public void setCachePesquisa(String cachePesquisa) {
        this.cachePesquisa = cachePesquisa;
    }
    public String getGerTabPercRota() {
        return gerTabPercRota;
    }

    public void setGerTabPercRota(String gerTabPercRota) {
        this.gerTabPercRota = gerTabPercRota;
    }
    public String getDebCredSdMes() {
        return debCredSdMes;
    }

    public void setDebCredSdMes(String debCredSdMes) {
        this.debCredSdMes = debCredSdMes;
    }
    public String getTrabAcPedFinal() {
        return trabAcPedFinal;
    }

    public void setTrabAcPedFinal(String trabAcPedFinal) {
        this.trabAcPedFinal = trabAcPedFinal;
    }
    public String getExibirQtdeTelaPedido() {
        return exibirQtdeTelaPedido;
    }

    public void setExibirQtdeTelaPedido(String exibirQtdeTelaPedido) {
        this.exibirQtdeTelaPedido = exibirQtdeTelaPedido;
    }
    public double getSaldoDebCred() {
        return saldoDebCred;
    }

    public void setSaldoDebCred(double saldoDebCred) {
        this.saldoDebCred = saldoDebCred;
    }
    public int getTempoAtualizacaoTablet() {
        return tempoAtualizacaoTablet;
    }

    public void setTempoAtualizacaoTablet(int tempoAtualizacaoTablet) {
        this.tempoAtualizacaoTablet = tempoAtualizacaoTablet;
    }
    public Date getDataProximaAtualizacao() {
        return dataProximaAtualizacao;
    }

    public void setDataProximaAtualizacao(Date dataProximaAtualizacao) {
        this.dataProximaAtualizacao = dataProximaAtualizacao;
    }
    public String getDebCredPrecVend() {
        return debCredPrecVend;
    }

    public void setDebCredPrecVend(String debCredPrecVend) {
        this.debCredPrecVend = debCredPrecVend;
    }
    public String getNaoTravaDebcred() {
        return naoTravaDebcred;
    }

    public void setNaoTravaDebcred(String naoTravaDebcred) {
        this.naoTravaDebcred = naoTravaDebcred;
    }
    public String getMostrarLocalizacaoVendedores() {
        return mostrarLocalizacaoVendedores;
    }

    public void setMostrarLocalizacaoVendedores(String mostrarLocalizacaoVendedores) {
        this.mostrarLocalizacaoVendedores = mostrarLocalizacaoVendedores;
    }
    public String getTrabPercDescProduto() {
        return trabPercDescProduto;
    }

    public void setTrabPercDescProduto(String trabPercDescProduto) {
        this.trabPercDescProduto = trabPercDescProduto;
    }
    public String getTrabComisvfs() {
        return trabComisvfs;
    }

    public void setTrabComisvfs(String trabComisvfs) {
        this.trabComisvfs = trabComisvfs;
    }
    public String getIconeImagemExibicao() {
        return iconeImagemExibicao;
    }

    public void setIconeImagemExibicao(String iconeImagemExibicao) {
        this.iconeImagemExibicao = iconeImagemExibicao;
    }
    public String getVerificaInadimplencia() {
        return verificaInadimplencia;
    }

    public void setVerificaInadimplencia(String verificaInadimplencia) {
        this.verificaInadimplencia = verificaInadimplencia;
    }
    public String getBloqLimiteCreditoZero() {
        return bloqLimiteCreditoZero;
    }

    public void setBloqLimiteCreditoZero(String bloqLimiteCreditoZero) {
        this.bloqLimiteCreditoZero = bloqLimiteCreditoZero;
    }
    public String getEnviarConferenciaVendasEmail() {
        return enviarConferenciaVendasEmail;
    }

    public void setEnviarConferenciaVendasEmail(String enviarConferenciaVendasEmail) {
        this.enviarConferenciaVendasEmail = enviarConferenciaVendasEmail;
    }
    public String getEmailConferenciaVendas() {
        return emailConferenciaVendas;
    }

    public void setEmailConferenciaVendas(String emailConferenciaVendas) {
        this.emailConferenciaVendas = emailConferenciaVendas;
    }
    public int getIdVendedor() {
        return idVendedor;
    }

    public void setIdVendedor(int idVendedor) {
        this.idVendedor = idVendedor;
    }
    public String getBloqInfPrecoSt() {
        return bloqInfPrecoSt;
    }

    public void setBloqInfPrecoSt(String bloqInfPrecoSt) {
        this.bloqInfPrecoSt = bloqInfPrecoSt;
    }
    public String getSenhaLibVenda() {
        return senhaLibVenda;
    }

    public void setSenhaLibVenda(String senhaLibVenda) {
        this.senhaLibVenda = senhaLibVenda;
    }
    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }
    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }
    public String getMostrarPrecoCusto() {
        return mostrarPrecoCusto;
    }

    public void setMostrarPrecoCusto(String mostrarPrecoCusto) {
        this.mostrarPrecoCusto = mostrarPrecoCusto;
    }
    public String getTrabEstoqueSincronizado() {
        return trabEstoqueSincronizado;
    }

    public void setTrabEstoqueSincronizado(String trabEstoqueSincronizado) {
        this.trabEstoqueSincronizado = trabEstoqueSincronizado;
    }
    public String getTrabInfoVendedor() {
        return trabInfoVendedor;
    }

    public void setTrabInfoVendedor(String trabInfoVendedor) {
        this.trabInfoVendedor = trabInfoVendedor;
    }
    public String getExibeProdComEstoque() {
        return exibeProdComEstoque;
    }

    public void setExibeProdComEstoque(String exibeProdComEstoque) {
        this.exibeProdComEstoque = exibeProdComEstoque;
    }
    public String getImportacaoExportacaoAutomatica() {
        return importacaoExportacaoAutomatica;
    }

    public void setImportacaoExportacaoAutomatica(String importacaoExportacaoAutomatica) {
        this.importacaoExportacaoAutomatica = importacaoExportacaoAutomatica;
    }
    public String getMostrarCodfabricante() {
        return mostrarCodfabricante;
    }

    public void setMostrarCodfabricante(String mostrarCodfabricante) {
        this.mostrarCodfabricante = mostrarCodfabricante;
    }
    public String getMostrarComplemento() {
        return mostrarComplemento;
    }

    public void setMostrarComplemento(String mostrarComplemento) {
        this.mostrarComplemento = mostrarComplemento;
    }
    public String getTrabRotinaRentabilidade() {
        return trabRotinaRentabilidade;
    }

    public void setTrabRotinaRentabilidade(String trabRotinaRentabilidade) {
        this.trabRotinaRentabilidade = trabRotinaRentabilidade;
    }
    public double getScoreVenda() {
        return scoreVenda;
    }

    public void setScoreVenda(double scoreVenda) {
        this.scoreVenda = scoreVenda;
    }
    public String getPermiteEspacosCampObs() {
        return permiteEspacosCampObs;
    }

    public void setPermiteEspacosCampObs(String permiteEspacosCampObs) {
        this.permiteEspacosCampObs = permiteEspacosCampObs;
    }
    /**
     * Stores the configuration answered by user/login (dadosJson is the parsed Configs) with the
     * version of this app, which later requests send as "release". Returns false when nothing was
     * stored, e.g. a null or unparsable answer.
     */
    public boolean loadJson(Object dadosJson, Context context) {
        try {
            // A Gson answer of JSON null arrives here as null and fails on the next line; the
            // catch returns false.
            Configs configs = (Configs) dadosJson;
            // The version is set before the write, so the stored row carries the running app's
            // version and not any value the server sent.
            configs.setVersaoMaisvendas(Release.obterVersaoMaisVendas(context));
            // This repository is built without a codRegistro, so the row is keyed by the
            // codRegistro inside the object itself.
            new RepositorioConfigs(context).insertOrUpdate(configs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the nconfig rows for codRegistro. The stored row is replaced as a whole, so the values
     * kept only on the device (current flag, login password, last update date and location
     * interval) are carried over from it.
     */
    public boolean loadJson(TarefaImportacaoDados tarefaImportacaoDados, Object dadosJson, Context context, String codVendedor, String versaoMaisvendas, String codRegistro) {
        boolean importou = false;
        RepositorioConfigs repositorioConfigs = null;

        try {
            // Unlike the other imports, the repository takes no codRegistro; the company is set on
            // each row instead.
            repositorioConfigs = new RepositorioConfigs(context);
            repositorioConfigs.comecaTransacao();

            int cont = 0;
            int registros = 0;

            for (Configs configs : ((JsonConfigs) dadosJson).getConfigs()) {
                // The stored row is read again for every record, inside the open transaction,
                // before the incoming values are changed.
                Configs configsGravado = repositorioConfigs.buscaConfigs(codRegistro);
                // These three setters run for every record, so all rows of the page end up with
                // the same company, seller and version.
                configs.setCodRegistro(codRegistro);
                configs.setCodVendedor(codVendedor);
                configs.setVersaoMaisvendas(versaoMaisvendas);
                // With no stored row, which is the case on the first import for a company, the
                // four values below stay as Gson filled them from the page: null or 0 for any key
                // the page lacks.
                if (configsGravado != null) {
                    configs.setAtual(configsGravado.getAtual());
                    configs.setSenhaLogin(configsGravado.getSenhaLogin());
                    configs.setUltimaDataAtualizacao(configsGravado.getUltimaDataAtualizacao());
                    configs.setTempoEnvioLocalizacaoDispositivo(configsGravado.getTempoEnvioLocalizacaoDispositivo());
                }

                // Adiciona ou atualiza o registro caso ele já exista no banco
                repositorioConfigs.insertOrUpdate(configs);

                cont++;
                tarefaImportacaoDados.publishProgresso(cont);

                // Example: with a limit of 1 every row gets its own transaction, because 1 % 1 ==
                // 0 ends and reopens it after each write.
                if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    repositorioConfigs.terminaTransacao(true);
                    repositorioConfigs.comecaTransacao();
                }

                registros++;
            }

            repositorioConfigs.terminaTransacao(true);
            // Cleared once the final commit has run, so that an exception thrown later by the
            // progress calls does not lead the catch to end an already-ended transaction with
            // false.
            repositorioConfigs = null;
            // Progress goes one past the row count before the end signal; for a page of 3 rows the
            // task sees 1, 2, 3 and then 4.
            tarefaImportacaoDados.publishProgresso(cont + 1);
            tarefaImportacaoDados.publishFimProgresso();

            tarefaImportacaoDados.setQtdeRegistrosGravados(registros);

            importou = true;
        } catch (Exception e) {
            e.printStackTrace();

            if (repositorioConfigs != null) {
                // The rollback has its own try, so a failure while ending the transaction with
                // false still lets the count be set to 0 and false be returned.
                try {
                    repositorioConfigs.terminaTransacao(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Reached for any failure, including one on the first row; rows committed in earlier
            // batches are not counted here.
            tarefaImportacaoDados.setQtdeRegistrosGravados(0);
        }

        return importou;
    }

    /**
     * TMConfigs column names. RepositorioConfigs queries and indexes with COLUNAS.
     */
    public static final class Configss {
        /**
         * Entries follow the field declaration order and each one equals that field's
         * SerializedName key, "tempoatuloc" and the mixed-case "inccliPalm" and "trabPrecoBaseMin"
         * included; a new field needs an entry here as well as its key.
         */
        public static final String[] COLUNAS = {
                "codregistro", "codvendedor", "custofixo", "mostracustop", "inccliPalm",
                "barravlrinf", "altprecoiten", "barravlrinfc", "descfin", "taxajuros", "tipojuros",
                "atual", "imagem", "nomeempresa", "nomevendedor", "valorboleta", "atualizacao",
                "trabdebcredvenda", "trabapcbarra", "tempoatuloc", "ultimadataatualizacao",
                "tipovenda", "tipovendedor", "versao_maisvendas", "bloqcondpag", "clisemvendtodos",
                "trabdescvend", "percdescvend", "endereco", "numeroendereco", "complemento",
                "bairro", "cidade", "estado", "cep", "email", "site", "telefone", "email_vendedor",
                "senha_vendedor", "trabPrecoBaseMin", "tipobusca", "numerocasasdecimais",
                "senha_login", "cachepesquisa", "gertabpercrota", "deb_cred_sd_mes",
                "trab_ac_ped_final", "exibir_qtde_tela_pedido", "saldo_debcred",
                "tempo_atualizacao_tablet", "data_proxima_atualizacao", "deb_cred_prec_vend",
                "nao_trava_debcred", "mostrar_localizacao_vendedores", "trab_perc_desc_produto",
                "trab_comisvfs", "icone_imagem_exibicao", "verifica_inadimplencia",
                "bloq_limite_credito_zero", "enviar_conferencia_vendas_email",
                "email_conferencia_vendas", "id_vendedor", "bloq_inf_preco_st", "senha_lib_venda",
                "razao_social", "ativo", "mostrar_preco_custo", "trab_estoque_sincronizado",
                "trab_info_vendedor", "exibe_prod_com_estoque", "importacao_exportacao_automatica",
                "mostrar_codfabricante", "mostrar_complemento", "trab_rotina_rentabilidade",
                "score_venda", "permite_espacos_camp_obs"
        };
    }
}
