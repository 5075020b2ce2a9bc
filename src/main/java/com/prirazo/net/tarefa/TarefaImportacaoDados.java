/*
 * Runs a background import that authenticates the device with the server, then downloads each
 * selected table page by page into the local database, and reports progress and a final summary to
 * an IImportacaoExportacao screen. The constructor decides which tables to fetch and pairs each
 * with the date it is fetched from. doInBackground first calls realizarAutenticacao, which creates
 * the shared ClienteHttp and sets dataFinal; later requests reuse both. Each table then goes
 * through either obterImagens or the paged loop and gravarDadosBanco, and
 * atualizarCodClienteVendas runs last. Progress goes out as plain text or prefixed control
 * strings, and summary lines collect in mensagemFinal. onPostExecute returns them to the screen
 * together with the last HTTP code.
 */
package com.prirazo.net.tarefa;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.squareup.okhttp.Response;
import com.prirazo.classes.CadVend;
import com.prirazo.classes.Cadmtvi;
import com.prirazo.classes.CcVendCRealizados;
import com.prirazo.classes.Cidade;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.CondPag;
import com.prirazo.classes.CondPagCliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Fabricante;
import com.prirazo.classes.Familia;
import com.prirazo.classes.FormaPagamento;
import com.prirazo.classes.Mensagem;
import com.prirazo.classes.OrdemCompraI;
import com.prirazo.classes.PedConfC;
import com.prirazo.classes.PrClien;
import com.prirazo.classes.PrecoVend;
import com.prirazo.classes.Produto;
import com.prirazo.classes.Receber;
import com.prirazo.classes.SenhaLibVenda;
import com.prirazo.classes.TabelaPreco;
import com.prirazo.classes.TipoVenda;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.Vendedor;
import com.prirazo.dao.repositorios.RepositorioCadVend;
import com.prirazo.dao.repositorios.RepositorioCadmtvi;
import com.prirazo.dao.repositorios.RepositorioCcVendCRealizados;
import com.prirazo.dao.repositorios.RepositorioCidade;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioCondPag;
import com.prirazo.dao.repositorios.RepositorioCondPagCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioFabricante;
import com.prirazo.dao.repositorios.RepositorioFamilia;
import com.prirazo.dao.repositorios.RepositorioFormaPagamento;
import com.prirazo.dao.repositorios.RepositorioMensagem;
import com.prirazo.dao.repositorios.RepositorioOrdemCompraI;
import com.prirazo.dao.repositorios.RepositorioPedConfC;
import com.prirazo.dao.repositorios.RepositorioPrClien;
import com.prirazo.dao.repositorios.RepositorioPrecoVend;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioSenhaLibVenda;
import com.prirazo.dao.repositorios.RepositorioTipoVenda;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.util.Arquivo;
import com.prirazo.util.Constantes;
import com.prirazo.util.Data;
import com.prirazo.util.Preferencia;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Classe responsavel por importar dados do servidor
 */
public class TarefaImportacaoDados extends AsyncTask<String, String, Integer> {

    // Atualização completa
    public static final String IMPORTAR_TODOS_OS_DADOS = "tudo";

    //Atualizar dados CCVenDC
    public static final String IMPORTAR_DADOS_CCVENDC = "ccvendc";

    // Atualizar Mensagens
    public static final String IMPORTAR_MENSAGENS = "mensagens";

    // Atualizar Vendedores
    public static final String IMPORTAR_VENDEDORES = "vendedores";

    /**
     * Prefixes and markers of the control strings sent through publishProgress: the total size,
     * the current progress, and the end of a progress cycle. The private marker, passed as a
     * second value, asks onProgressUpdate to keep the text for the final summary.
     */
    public static final String MSG_CONTROLE_TAMANHO_TOTAL = "{TAMANHO}=";
    public static final String MSG_CONTROLE_PROGRESSO_IMPORTACAO = "{PROGRESSO}=";
    public static final String MSG_CONTROLE_FIM_IMPORTACAO = "{FIM}";
    private static final String MSG_CONTROLE_MENSAGEM_FINAL = "mensagem_final";

    /**
     * User-facing texts for server refusals: 402 inactive seller, 401 invalid registration code,
     * 400 invalid device id, 403 outdated app, anything else a connection error.
     */
    private final String msgVendedorInativo = "O Vendedor desse Dispositivo Estão Inativo.";
    private final String msgCodRegistroInvalido = "Código de Registro Inválido.";
    private final String msgIdAparelhoInvalido = "Id do Aparelho Inválido.";
    private final String msgErroConectarServidor = "Erro ao Conectar no Servidor.";
    private final String msgAtualizarApp = "Versão do MaisVendas desatualizada. Favor, atualize sua versão.";

    /**
     * Loaded once in construtor; doInBackground and onPostExecute read configs, and
     * realizarAutenticacao reloads and updates its own copy through the repository.
     */
    private RepositorioConfigs repositorioConfigs;
    private Configs configs;

    private Context contexto;
    private IImportacaoExportacao atividadeImportacao;
    private Preferencia preferencia;
    /**
     * Summary built during the run and handed to terminouExecucao; it is created in onPreExecute,
     * so it exists before doInBackground appends to it.
     */
    private StringBuffer mensagemFinal;

    private long memoriaHeap; // Memória máxima da JVM, em MB.
    /**
     * Last total sent by publishTamanho; publishProgresso always publishes a value equal to it,
     * whatever the heap size.
     */
    private int tamanhoAtual;
    private String tipoImportacao;
    private String codRegistro;
    private String codVendedor;
    private String tipoVendedor;
    /**
     * Device identifier from Constantes.getImei, sent as id_device during authentication.
     */
    private String idDevice;
    private String release;
    /**
     * Upper date bound returned by the server during authentication; sent as data_final in every
     * table request when not empty.
     */
    private String dataFinal;
    /**
     * Last HTTP code seen by any request, shared by authentication, image download and table loop,
     * and returned by doInBackground.
     */
    private int codigoResposta;
    /**
     * Each entry is {table name sent in the URL, data_inicial value}; the order of the list is the
     * order of import.
     */
    private List<String[]> tabelas;
    /**
     * Created in realizarAutenticacao and reused with new URL and parameters by every later
     * request.
     */
    private ClienteHttp clienteHttp;
    /**
     * Clients not yet exported, captured before any table is imported so atualizarCodClienteVendas
     * can relink their sales afterwards.
     */
    private List<Cliente> clientesNovos;

    /**
     * Quando a classe tarefaImportacao for chamada de outra classe que não seja uma atividade.
     *
     * @param contexto Contexto da aplicação
     * @param atividadeImportacao Atividade de importação ou exportação
     * @param tipoImportacao Tipo de dados para ser importado
     */
    public TarefaImportacaoDados(Context contexto, IImportacaoExportacao atividadeImportacao, String tipoImportacao) {
        // The context must be set before construtor, which builds repositories and reads
        // preferences with it.
        this.contexto = contexto;
        construtor(atividadeImportacao, tipoImportacao);
    }

    // Quando a classe for chamada de uma atividade
    public TarefaImportacaoDados(IImportacaoExportacao atividadeImportacao, String tipoImportacao) {
        // Without an explicit context the screen itself must be a Context; anything else fails at
        // construction with IllegalArgumentException.
        if (atividadeImportacao instanceof Context) {
            contexto = (Context)atividadeImportacao;
            construtor(atividadeImportacao, tipoImportacao);
        } else {
            throw new IllegalArgumentException("AtividadeImportacao deve ser um Context");
        }
    }

    /**
     * Métodos construtor
     *
     * @param atividadeImportacao AtividadeDados da atividade de importação.
     * @param tipoImportacao Tipo de tabelas para ser importada.
     */
    private void construtor (IImportacaoExportacao atividadeImportacao, String tipoImportacao) {
        // Reads registration, seller and version data from the stored Configs, then builds the
        // list of tables for the requested import type; the type is compared ignoring case.
        this.tipoImportacao = tipoImportacao;
        this.atividadeImportacao = atividadeImportacao;

        repositorioConfigs = new RepositorioConfigs(contexto);
        configs = repositorioConfigs.buscaConfigs();

        codRegistro = configs.getCodRegistro();
        codVendedor = configs.getCodVendedor();
        tipoVendedor = configs.getTipoVendedor();

        preferencia = new Preferencia(contexto, "maivendas_preferencias");
        idDevice = Constantes.getImei(contexto);

        // Maximum heap in whole megabytes, e.g. 25165824 bytes gives 24, which puts
        // publishProgresso in its every-tenth-step mode.
        memoriaHeap = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
        release = configs.getVersaoMaisvendas();

        tabelas = new ArrayList<String[]>();

        if (this.tipoImportacao.equalsIgnoreCase(IMPORTAR_TODOS_OS_DADOS)) {

            // In a full import nconfig comes first. Tables paired with "" still send an empty
            // data_inicial, while a null date from a repository leaves the parameter out in
            // doInBackground.
            tabelas.add(new String[]{"nconfig", ""});

            // Cidade
            RepositorioCidade repositorioCidade = new RepositorioCidade(contexto);
            tabelas.add(new String[]{"ncidade", repositorioCidade.getUltimaDataAtualizacao()});
            tabelas.add(new String[]{"ncliente", ""});

            RepositorioCondPag repositorioCondPag = new RepositorioCondPag(contexto, codRegistro);
            tabelas.add(new String[]{"ncondpag", repositorioCondPag.getUltimaDataAtualizacao()});

            RepositorioFabricante repositorioFabricante = new RepositorioFabricante(contexto, codRegistro);
            tabelas.add(new String[]{"nfabricante", repositorioFabricante.getUltimaDataAtualizacao()});

            RepositorioFamilia repositorioFamilia = new RepositorioFamilia(contexto, codRegistro);
            tabelas.add(new String[]{"nfamilia", repositorioFamilia.getUltimaDataAtualizacao()});

            tabelas.add(new String[]{"nproduto", ""});

            RepositorioPedConfC repositorioPedConfC = new RepositorioPedConfC(contexto, codRegistro);
            tabelas.add(new String[]{"npedconfc", repositorioPedConfC.getUltimaDataAtualizacao()});

            tabelas.add(new String[]{"nreceber", ""});

            // Tabelas de preço
            tabelas.add(new String[]{"ntbpreco", ""});

            // Preço do cliente
            RepositorioPrClien repositorioPrClien = new RepositorioPrClien(contexto, codRegistro);
            tabelas.add(new String[]{"nprclien", repositorioPrClien.getUltimaDataAtualizacao()});

            // Preço do vendedor
            RepositorioPrecoVend repositorioPrecoVend = new RepositorioPrecoVend(contexto, codRegistro);
            tabelas.add(new String[]{"nprecovend", repositorioPrecoVend.getUltimaDataAtualizacao()});

            // Ordem de compra
            RepositorioOrdemCompraI repositorioOrdemCompraI = new RepositorioOrdemCompraI(contexto, codRegistro);
            tabelas.add(new String[]{"nordcomi", repositorioOrdemCompraI.getUltimaDataAtualizacao()});

            // Cadmtv
            RepositorioCadmtvi repositorioCadmtvi = new RepositorioCadmtvi(contexto, codRegistro);
            tabelas.add(new String[]{"ncadmtvi", repositorioCadmtvi.getUltimaDataAtualizacao()});

            // TipoVenda
            RepositorioTipoVenda repositorioTipoVenda = new RepositorioTipoVenda(contexto, codRegistro);
            tabelas.add(new String[]{"ntpvenda", repositorioTipoVenda.getUltimaDataAtualizacao()});

            // CCVendC
            RepositorioCcVendCRealizados repositorioCcVendCRealizados = new RepositorioCcVendCRealizados(contexto, codRegistro);
            tabelas.add(new String[]{"nccvendc", repositorioCcVendCRealizados.getUltimaDataAtualizacao()});

            // CondPag Cliente
            RepositorioCondPagCliente repositorioCondPagCliente = new RepositorioCondPagCliente(contexto, codRegistro);
            tabelas.add(new String[]{"ncondpag_cliente", repositorioCondPagCliente.getUltimaDataAtualizacao()});

            // Forma Pagamento
            RepositorioFormaPagamento repositorioFormaPagamento = new RepositorioFormaPagamento(contexto, codRegistro);
            tabelas.add(new String[]{"nforma_pagamento", repositorioFormaPagamento.getUltimaDataAtualizacao()});

            // Mensagem
            RepositorioMensagem repositorioMensagem = new RepositorioMensagem(contexto, codRegistro);
            tabelas.add(new String[]{"nmensagem", repositorioMensagem.getUltimaDataAtualizacao()});

            // Senhas_liberacao_venda
            RepositorioSenhaLibVenda repositorioSenhaLibVenda = new RepositorioSenhaLibVenda(contexto, codRegistro);
            tabelas.add(new String[]{"nsenhas_liberacao_venda", repositorioSenhaLibVenda.getUltimaDataAtualizacao()});

            // Product images are only requested when the configuration flag is "S" (any case); the
            // entry is handled by obterImagens instead of the paged loop.
            if (configs.getImagem() != null && configs.getImagem().equalsIgnoreCase("S")) {
                tabelas.add(new String[]{"imagens_produtos", ""});
            }

            // Seller records are added only when that configuration flag is "S".
            if (configs.getTrabInfoVendedor() != null && configs.getTrabInfoVendedor().equalsIgnoreCase("S")) {
                RepositorioCadVend repositorioCadVend = new RepositorioCadVend(contexto, codRegistro);
                tabelas.add(new String[]{"ncadvend", repositorioCadVend.getUltimaDataAtualizacao()});
            }

        } else if (this.tipoImportacao.equalsIgnoreCase(IMPORTAR_DADOS_CCVENDC)) {
            RepositorioCcVendCRealizados repositorioCcVendCRealizados = new RepositorioCcVendCRealizados(contexto, codRegistro);
            tabelas.add(new String[]{"nccvendc", repositorioCcVendCRealizados.getUltimaDataAtualizacao()});
        } else if (this.tipoImportacao.equalsIgnoreCase(IMPORTAR_MENSAGENS)) {
            RepositorioMensagem repositorioMensagem = new RepositorioMensagem(contexto, codRegistro);
            tabelas.add(new String[]{"nmensagem", repositorioMensagem.getUltimaDataAtualizacao()});
        } else if (this.tipoImportacao.equalsIgnoreCase(IMPORTAR_VENDEDORES)) {
            tabelas.add(new String[]{"nvendedor", ""});
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The screen is told first, then the summary buffer is created before any background work
        // can append to it.
        atividadeImportacao.comecouExecucao();
        mensagemFinal = new StringBuffer();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        // Progress-value strings are too frequent to log, so only other messages reach the debug
        // log.
        if (!values[0].contains(MSG_CONTROLE_PROGRESSO_IMPORTACAO)) {
            Log.d("Msg publishProgress", values[0]);
        }

        // Every value, control strings included, is forwarded to the screen unchanged.
        atividadeImportacao.mostrarMensagem(values[0]);

        // A second value equal to the final-message marker copies the text, with a newline, into
        // the summary. This runs on the UI thread while doInBackground appends on its own thread,
        // and StringBuffer synchronizes those appends.
        if (values.length > 1 && values[1].equalsIgnoreCase(MSG_CONTROLE_MENSAGEM_FINAL)) {
            mensagemFinal.append(String.format("%s\n", values[0]));
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // Grava a data da ultima sincronização
        if (configs.getImportacaoExportacaoAutomatica() != null && configs.getImportacaoExportacaoAutomatica().equalsIgnoreCase("S")) {
            // The last-import timestamp is saved only for automatic imports that ended with 200 or
            // 204; result is unboxed for these comparisons.
            if (result == HttpURLConnection.HTTP_OK || result == HttpURLConnection.HTTP_NO_CONTENT) {
                Timestamp ultimaData = new Timestamp(Data.getDataAtual().getTime());
                preferencia.putStringPreferencia("data_ultima_importacao", Data.timestampToString(ultimaData));
            }
        }

        // codigoResposta holds the same value doInBackground returned as result.
        atividadeImportacao.terminouExecucao(mensagemFinal.toString(), true, tipoImportacao, codigoResposta);
    }

    /**
     * Autentica o dispositivo no servidor e informa se o vendedor está ativo.
     */
    private boolean realizarAutenticacao() {
        // Reloads the configuration for this registration code so the last update date is current.
        // That date, formatted as yyyy-MM-dd HH:mm:ss, becomes data_inicial.
        Configs configs = repositorioConfigs.buscaConfigs(codRegistro);

        // Conversão de data
        String dataInicial = null;
        if (configs.getUltimaDataAtualizacao() != null) {
            SimpleDateFormat formatoDataEHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dataInicial = formatoDataEHora.format(configs.getUltimaDataAtualizacao());
        }
        // dataFinal is cleared before each authentication, so a refused request leaves it null and
        // table requests then omit data_final.
        dataFinal = null;
        // The authentication phase uses a total of 100; publishProgresso(100) below equals that
        // total, so it is published even on small heaps, followed by the end marker.
        publishTamanho(100);

        Map<String, String> headers = new HashMap<>();
        Map<String, String> parametros = new HashMap<>();
        // The client is created here with empty maps and filled through adicionarParametro; later
        // methods depend on this instance existing.
        clienteHttp = new ClienteHttp(Constantes.URL_AUTENTICACAO, parametros, headers);

        // Parâmetros da requisição.
        clienteHttp.adicionarParametro("cod_registro", codRegistro);
        clienteHttp.adicionarParametro("id_device", idDevice);
        clienteHttp.adicionarParametro("cod_vendedor", codVendedor);
        clienteHttp.adicionarParametro("tipovendedor", tipoVendedor);
        clienteHttp.adicionarParametro("release", release);

        if (dataInicial != null && dataInicial.length() > 0) {
            clienteHttp.adicionarParametro("data_inicial", dataInicial);
        }
        clienteHttp.adicionarParametro("data_final", dataFinal);
        publishProgresso(100);
        publishFimProgresso();

        //Realiza a requisição de conexão com o servidor.
        Response resposta = clienteHttp.enviaRequisicao("POST","");

        // A refusal (non-200) shows its code's message. A null response leaves codigoResposta at 0,
        // which shows the generic connection error.
        if (resposta != null) {
            codigoResposta = resposta.code();
            if (codigoResposta == HttpURLConnection.HTTP_OK) {
                // On 200 the body is parsed as Configs, carrying the server's update date and the
                // seller's active flag.
                Configs configsAux = (Configs) clienteHttp.loadJson(resposta, Configs.class);

                try {
                    // The server date is converted to a SQL-style string, kept as dataFinal for
                    // later requests, and parsed back into a Timestamp stored as the local last
                    // update date.
                    dataFinal = Data.timestampToStringSql(configsAux.getUltimaDataAtualizacao());
                    SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date data = formatoData.parse(dataFinal);

                    Timestamp dataTimestamp = new Timestamp(data.getTime());
                    configs.setUltimaDataAtualizacao(dataTimestamp);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // The configuration is saved even when the date conversion threw, in which case it
                // keeps its previous date.
                repositorioConfigs.update(configs);

                // Only an active flag of "S" (any case) lets the import continue; otherwise the
                // inactive message goes into the summary and false is returned.
                if (configsAux.getAtivo().equalsIgnoreCase("S")) {
                    return true;
                } else {
                    publishProgress(msgVendedorInativo, MSG_CONTROLE_MENSAGEM_FINAL);
                }

            }
        }
        // Runs only for refusals or a missing response, since an inactive seller with 200 already
        // got its message above.
        if (resposta == null || codigoResposta != HttpURLConnection.HTTP_OK) {

            if (codigoResposta == 402)
                publishProgress(msgVendedorInativo, MSG_CONTROLE_MENSAGEM_FINAL);
            else if (codigoResposta == 401)
                publishProgress(msgCodRegistroInvalido, MSG_CONTROLE_MENSAGEM_FINAL);
            else if (codigoResposta == 400)
                publishProgress(msgIdAparelhoInvalido, MSG_CONTROLE_MENSAGEM_FINAL);
            else if (codigoResposta == 403)
                publishProgress(msgAtualizarApp, MSG_CONTROLE_MENSAGEM_FINAL);
            else
                publishProgress(msgErroConectarServidor, MSG_CONTROLE_MENSAGEM_FINAL);
        }

        return false;
    }

    /**
     * Método responsavel por fazer o download das imagens dos produtos.
     * @return true caso o servidor responda com sucesso, false caso contrário.
     */
    private boolean obterImagens() {
        // Download path shared by the zip file and extracted directories; it is appended to
        // external storage when mounted, else to the data directory.
        final String DIRETORIO_IMPORTACAO_IMG = "/maisvendas_data/";
        String caminhoFinalImg;

        publishProgress("Obtendo as imagens...");

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("tipovendedor", tipoVendedor);
        parametros.put("release", release);
        // Replaces all previous parameters, so no dates or paging values from the table loop are
        // sent with this request.
        parametros.put("total_registros", "1");
        parametros.put("cod_registro", configs.getCodRegistro());
        clienteHttp.setParametros(parametros);
        clienteHttp.setUrl(String.format(Constantes.URL_IMPORTACAO, "imagens_produtos"));

        Response resposta = clienteHttp.enviaRequisicao("GET", "");
        if (resposta != null) {
            codigoResposta = resposta.code();
            if (codigoResposta == HttpURLConnection.HTTP_OK) {

                try {
                    // Any exception while checking storage state falls back to the data directory,
                    // the same choice as an unmounted card.
                    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                        caminhoFinalImg = Environment.getExternalStorageDirectory().getPath() + DIRETORIO_IMPORTACAO_IMG;
                    } else {
                        caminhoFinalImg = Environment.getDataDirectory().getPath() + DIRETORIO_IMPORTACAO_IMG;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    caminhoFinalImg = Environment.getDataDirectory().getPath() + DIRETORIO_IMPORTACAO_IMG;
                }

                try {
                    File diretorioDados = new File(caminhoFinalImg);
                    // Extraction goes ahead only when the directory exists or can be created;
                    // otherwise a permission message is added and the method still returns true
                    // below.
                    if (diretorioDados.exists() || diretorioDados.mkdirs()) {

                        // Força o download do arquivo.
                        InputStream in = clienteHttp.loadStream(resposta);
                        BufferedInputStream buffin = new BufferedInputStream(in);
                        OutputStream out = null;
                        try {
                        // The whole body is written to disk in 1024-byte chunks before extraction,
                        // so the file is read again as a zip afterwards.
                        out = new FileOutputStream(new File(caminhoFinalImg + "imagens_zipadas" + ".gz"));

                        int byteLido;
                        byte[] buffer = new byte[1024];
                        while ((byteLido = buffin.read(buffer)) != -1) {
                            out.write(buffer, 0, byteLido);
                        }
                        out.flush();
                        } finally {
                            // The output file is closed first; the nested finally closes both
                            // input streams even when that close throws.
                            try {
                                if (out != null) out.close();
                            } finally {
                                in.close();
                                buffin.close();
                            }
                        }

                        // The saved file is read with ZipInputStream, one entry at a time.
                        FileInputStream arquivoZip = new FileInputStream(new File(caminhoFinalImg + "imagens_zipadas" + ".gz"));
                        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(arquivoZip));
                        ZipEntry zipEntry;
                        try {

                        while((zipEntry = zipInputStream.getNextEntry()) != null) {
                            String nomeArquivo = zipEntry.getName();
                            if (zipEntry.isDirectory()) {
                                // Directory entries are created under a path that starts with the
                                // saved file name, and only when dentroDoDiretorio confirms it
                                // stays inside the download directory.
                                if (dentroDoDiretorio(diretorioDados, "imagens_zipadas" + ".gz" + nomeArquivo)) {
                                    File diretorio = new File(caminhoFinalImg + "imagens_zipadas" + ".gz" + nomeArquivo);
                                    diretorio.mkdirs();
                                }
                            } else if (dentroDoDiretorio(diretorioDados, configs.getCodRegistro() + nomeArquivo)) {
                                Arquivo.gravaImagem(contexto, zipInputStream, configs.getCodRegistro() + nomeArquivo);
                                zipInputStream.closeEntry();
                            } else {
                                zipInputStream.closeEntry();
                            }
                        }
                        } finally {
                            zipInputStream.close();
                        }

                        // Success is reported in the summary only after every entry has been
                        // processed.
                        mensagemFinal.append("Imagens gravadas com sucesso\n");
                        return true;

                    } else {
                        mensagemFinal.append("Não foi possível salvar as imagens no seu dispositivo. Verifique as permissões de acesso.\n");
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    mensagemFinal.append("Não foi possível gravar as imagens.\n");
                }
                // A 200 response returns true whether or not the files could be written; only
                // refusals and a missing response return false, which makes doInBackground publish
                // its failure text.
                return true;

            } else if (codigoResposta == 403)
                mensagemFinal.append(msgAtualizarApp);
            else
                anexaMensagemRecusa(codigoResposta);
        } else {
            // No response: the code comes from the client itself, so doInBackground may return it.
            mensagemFinal.append("Sem conexão com o servidor");
            codigoResposta = clienteHttp.getCodResposta();
        }
        return false;
    }

    /**
     * Appends the message for a refused request: inactive seller, invalid registration code,
     * invalid device id, or else the connection error. Callers word 403 themselves.
     */
    private void anexaMensagemRecusa(int codigo) {
        if (codigo == 402)
            mensagemFinal.append(msgVendedorInativo);
        else if (codigo == 401)
            mensagemFinal.append(msgCodRegistroInvalido);
        else if (codigo == 400)
            mensagemFinal.append(msgIdAparelhoInvalido);
        else
            mensagemFinal.append(msgErroConectarServidor);
    }

    /**
     * Verifica se o nome informado, resolvido a partir do diretório, permanece dentro dele.
     */
    private static boolean dentroDoDiretorio(File diretorio, String nome) throws IOException {
        // Both paths are made canonical and end with a separator, so ".." segments are resolved
        // and a sibling such as /sd/dados2 does not count as inside /sd/dados. E.g. name
        // "12/../../a.png" resolves to /sd/a.png/, which fails the prefix test.
        String base = diretorio.getCanonicalPath() + File.separator;
        String destino = new File(diretorio, nome).getCanonicalPath() + File.separator;
        return destino.startsWith(base);
    }

    //Métodos para publicar valor ao progresso dos dados
    private void publishTamanho(int tamanho) {
        // Remembers the total and publishes e.g. "{TAMANHO}=100".
        tamanhoAtual = tamanho;
        publishProgress(String.format("%s%d", MSG_CONTROLE_TAMANHO_TOTAL, tamanho));
    }

    public void publishFimProgresso() {
        publishProgress(MSG_CONTROLE_FIM_IMPORTACAO);
    }

    public void publishProgresso(int progresso) {
        // Values equal to the current total always pass. Otherwise a heap up to 16 MB publishes
        // only multiples of 50, and up to 24 MB only multiples of 10. E.g. with total 100 and a 24
        // MB heap, 1 and 2 are dropped while 10 and 100 go out.
        if(progresso != tamanhoAtual) {
            if(memoriaHeap <= 16) {
                if (progresso % 50 != 0)
                    return; // para evitar erro de "heap cheio" do dalvik.
            } else if(memoriaHeap <= 24) {
                if(progresso % 10 != 0)
                    return; // para evitar erro de "heap cheio" do dalvik.
            }
        }
        publishProgress(String.format("%s%d", MSG_CONTROLE_PROGRESSO_IMPORTACAO, progresso));
    }

    @Override
    protected Integer doInBackground(String... params) {
        final String NOME_TABELA_IMAGENS = "imagens_produtos";

        // importacaoCompleta "1" marks a full reload; it decides below whether clients and
        // products are wiped before their first page.
        Preferencia preferencia = new Preferencia(contexto, "maivendas_preferencias");
        String importacaoCompleta = preferencia.getStringPreferencia("imp_completa");

        publishProgress("Iniciando Importação");

        if (configs != null) {
            if (realizarAutenticacao()) {
                // Table work only starts after authentication succeeded and the seller is active;
                // a failed authentication returns the code it recorded.
                if (tabelas.size() > 0) {

                    RepositorioCliente repositorioCliente = new RepositorioCliente(contexto, codRegistro);
                    // Captured before the ncliente table runs, because a full reload deletes
                    // exported clients and the server copies replace them.
                    clientesNovos = repositorioCliente.listarNaoExportados();

                    for (String[] nomeTabela: tabelas) {

                        // Verificando se será necessário baixar as imagens dos produtos
                        if (nomeTabela[0].equalsIgnoreCase(NOME_TABELA_IMAGENS)) {
                            // The image entry skips the paged loop; a false result only adds a
                            // progress message and the loop moves on to the next table.
                            if (!obterImagens()) {
                                publishProgress("Não foi possível salvar as imagens dos produtos");
                            }
                        }

                        // Importação paginada das tabelas
                        else {
                            // offset is a page index, not a record offset: it grows by one per
                            // request and is shown as part offset+1.
                            int offset = 0;
                            String tamPag = "2000"; // Tamanho de página = 2000 .
                            boolean continuarImportando = true;
                            boolean tabelaNaoAtualizada = true;

                            // Deletion happens once per table, before its first page, so every
                            // later page adds to a table emptied at the start.
                            if (importacaoCompleta.equalsIgnoreCase("1")) {
                                // Na importação completa os dados são apagados antes de gravar.
                                if (nomeTabela[0].equalsIgnoreCase("ncliente")) {
                                    RepositorioCliente repositorioCliente1 = new RepositorioCliente(contexto, configs.getCodRegistro());
                                    repositorioCliente1.deleteTodosExportados();
                                }

                                if (nomeTabela[0].equalsIgnoreCase("nproduto")) {
                                    RepositorioProduto repositorioProduto = new RepositorioProduto(contexto, configs.getCodRegistro());
                                    repositorioProduto.deleteTudo();
                                }

                            }

                            // Faz o loop para importar todos os dados das tabelas com muita incidência de registros.
                            while (continuarImportando) {
                                publishProgress(String.format("Atualizando %s (parte %d)...", nomeTabela[0], offset + 1));

                                Map<String, String> parametros = new HashMap<>();
                                parametros.put("tipovendedor", tipoVendedor);
                                parametros.put("release", release);
                                // A null start date leaves data_inicial out; an empty string is
                                // still sent.
                                if (nomeTabela[1] != null)
                                    parametros.put("data_inicial", nomeTabela[1]);
                                if (dataFinal != null && dataFinal.length() > 0)
                                    parametros.put("data_final", dataFinal);
                                parametros.put("offset", String.valueOf(offset));
                                parametros.put("tam_pag", tamPag);
                                parametros.put("cod_registro", configs.getCodRegistro());

                                clienteHttp.setParametros(parametros);
                                clienteHttp.setUrl(String.format(Constantes.URL_IMPORTACAO, nomeTabela[0]));

                                Response resposta = clienteHttp.enviaRequisicao("GET", "");
                                if (resposta != null) {
                                    codigoResposta = resposta.code();
                                    if (codigoResposta == HttpURLConnection.HTTP_OK) {
                                        publishProgress(String.format("Gravando %s no dispositivo (parte %d)...", nomeTabela[0], offset + 1));
                                        // Progress steps 1 and 2 bracket the write of one page,
                                        // and the end marker closes the cycle after each page.
                                        publishProgresso(1);
                                        // Gera a mensagem de erro
                                        if (!gravarDadosBanco(resposta, nomeTabela[0])) {
                                            publishProgress(String.format("Não foi possível gerar os dados da tabela %s", nomeTabela[0]));
                                        } else {
                                        // Continua enquanto o servidor retornar páginas completas.
                                        if (getQtdeRegistrosGravados() <  Integer.parseInt(tamPag)) {
                                            continuarImportando = false; // Última página recebida
                                            }
                                        }
                                        publishProgresso(2);
                                        publishFimProgresso();
                                        // Any page answered with 200 marks the table as updated
                                        // for the summary.
                                        tabelaNaoAtualizada = false;
                                    } else if (codigoResposta != HttpURLConnection.HTTP_NO_CONTENT) {
                                        if (codigoResposta == 403)
                                            mensagemFinal.append("Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.");
                                        else
                                            anexaMensagemRecusa(codigoResposta);
                                        continuarImportando = false;
                                    } else {
                                        continuarImportando = false;
                                    }
                                } else {
                                    // No response: the summary notes it and the code reported by
                                    // the client becomes the result.
                                    mensagemFinal.append("Sem conexão com o servidor");
                                    codigoResposta = clienteHttp.getCodResposta();
                                    continuarImportando = false;
                                }

                                // Configuration is always a single request, whatever count was
                                // stored.
                                if (nomeTabela[0].equalsIgnoreCase("nconfig")) {
                                    continuarImportando = false;
                                }

                                offset++;
                            }

                            // Each table gets one summary line: "Nada a Atualizar" when no page
                            // returned 200, success otherwise.
                            if (tabelaNaoAtualizada) {
                                mensagemFinal.append(String.format("Nada a Atualizar em %s.\n", nomeTabela[0]));
                            } else {
                                mensagemFinal.append(String.format("Tabela %s atualizada com sucesso.\n", nomeTabela[0]));
                            }

                        }
                    }

                    // Runs after every table, so newly downloaded clients are available to relink
                    // locally created sales.
                    atualizarCodClienteVendas();
                } else {
                    // An empty table list, from an unrecognized import type, is reported as 201.
                    codigoResposta = 201;
                }
            }
        } else {
            // Without stored configuration nothing is requested, and codigoResposta keeps its
            // current value.
            mensagemFinal.append("Usuário não encontrado");
        }
        return codigoResposta;
    }

    /**
     * Atualiza o código do cliente nas capas de venda e no cc_vend_c dos clientes que ainda não tinham sido exportados.
     */
    private void atualizarCodClienteVendas() {
        // For each client created on the device, finds the stored client with the same
        // registration code and CNPJ. Unexported sales headers and cc_vend_c rows are moved from
        // the old system code to the stored client's code. The local record is deleted when its id
        // differs from the stored one.
        if (clientesNovos.size() > 0) {
            RepositorioVendaC repositorioVendaC = new RepositorioVendaC(contexto, codRegistro);
            RepositorioCcVendCRealizados repositorioCcVendCRealizados = new RepositorioCcVendCRealizados(contexto, codRegistro);
            for (Cliente clienteNaoExportado : clientesNovos) {
                Cliente clienteGravado = new RepositorioCliente(contexto, codRegistro).buscarPorCpfCnpj(clienteNaoExportado.getCodRegistro(), clienteNaoExportado.getCnpj());
                if (clienteGravado != null) {
                    // Sales are looked up by the old system code before it is replaced, so this
                    // must run before the local client is deleted.
                    List<VendaC> listaVendaC = repositorioVendaC.listarNaoExportados(clienteNaoExportado.getCodRegistro(), clienteNaoExportado.getCodCliSistema());
                    if (listaVendaC.size() > 0) {
                        for (VendaC vendaC : listaVendaC) {
                            vendaC.setCodCliente(clienteGravado.getCodCliSistema());
                            repositorioVendaC.update(vendaC);
                        }
                    }

                    List<CcVendCRealizados> listaCcVendCRealizados = repositorioCcVendCRealizados.buscarPorCodCliente(clienteNaoExportado.getCodCliSistema());
                    if (listaCcVendCRealizados.size() > 0) {
                        for (CcVendCRealizados item : listaCcVendCRealizados) {
                            item.setCodCliente(clienteGravado.getCodCliSistema());
                            repositorioCcVendCRealizados.atualizar(item);
                        }
                    }

                    if (clienteNaoExportado.getIdCliente() != clienteGravado.getIdCliente()) {
                        RepositorioCliente repositorioCliente = new RepositorioCliente(contexto, codRegistro);
                        repositorioCliente.delete(clienteNaoExportado.getIdCliente());
                    }
                }
            }
        }
    }

    /**
     * Método para gravar os dados no banco de dados interno do dispositivo.
     * @param resposta Resposta do servidor
     * @param nomeTabela Nome da tabela passada pela requisição
     * @return TRUE Se não houver erros, FALSE Caso contrário.
     */
    private boolean gravarDadosBanco(Response resposta, String nomeTabela) {
        // Picks the parser for the table name, turns the response body into that table's JSON
        // wrapper, and passes this task and the context to its loadJson. Most tables also get the
        // registration code; nconfig builds a fresh Configs and also gets the seller code and app
        // version.
        if (nomeTabela.equalsIgnoreCase("nconfig")) {
            Configs configs = new Configs();
            // The local configs shadows the field, so this.configs is used to read the current
            // version.
            return configs.loadJson(this, (Configs.JsonConfigs)clienteHttp.loadJson(resposta, Configs.JsonConfigs.class), contexto, codVendedor, this.configs.getVersaoMaisvendas(), codRegistro);
        } else if (nomeTabela.equalsIgnoreCase("ncidade")) {
            Cidade cidade = new Cidade();
            return cidade.loadJson(this, (Cidade.JsonCidade)clienteHttp.loadJson(resposta, Cidade.JsonCidade.class), contexto);
        } else if (nomeTabela.equalsIgnoreCase("ncliente")) {
            Cliente cliente = new Cliente();
            return cliente.loadJson(this, (Cliente.JsonCliente)clienteHttp.loadJson(resposta, Cliente.JsonCliente.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("ncondpag")) {
            CondPag condPag = new CondPag();
            return condPag.loadJson(this, (CondPag.JsonCondPag)clienteHttp.loadJson(resposta, CondPag.JsonCondPag.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nfabricante")) {
            Fabricante fabricante = new Fabricante();
            return fabricante.loadJson(this, (Fabricante.JsonFabricante)clienteHttp.loadJson(resposta, Fabricante.JsonFabricante.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nfamilia")) {
            Familia familia = new Familia();
            return familia.loadJson(this, (Familia.JsonFamilia)clienteHttp.loadJson(resposta, Familia.JsonFamilia.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nproduto")) {
            Produto produto = new Produto();
            return produto.loadJson(this, (Produto.JsonProduto)clienteHttp.loadJson(resposta, Produto.JsonProduto.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("npedconfc")) {
            PedConfC pedConfC = new PedConfC();
            return pedConfC.loadJson(this, (PedConfC.JsonPedConfC)clienteHttp.loadJson(resposta, PedConfC.JsonPedConfC.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nreceber")) {
            Receber receber = new Receber();
            return receber.loadJson(this, (Receber.JsonReceber)clienteHttp.loadJson(resposta, Receber.JsonReceber.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("ntbpreco")) {
            TabelaPreco tabelaPreco = new TabelaPreco();
            return tabelaPreco.loadJson(this, (TabelaPreco.JsonTabelaPreco)clienteHttp.loadJson(resposta, TabelaPreco.JsonTabelaPreco.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nprclien")) {
            PrClien prClien = new PrClien();
            return prClien.loadJson(this, (PrClien.JsonPrClien)clienteHttp.loadJson(resposta, PrClien.JsonPrClien.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nprecovend")) {
            PrecoVend precoVend = new PrecoVend();
            return precoVend.loadJson(this, (PrecoVend.JsonPrecoVend)clienteHttp.loadJson(resposta, PrecoVend.JsonPrecoVend.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nordcomi")) {
            OrdemCompraI ordemCompraI = new OrdemCompraI();
            return ordemCompraI.loadJson(this, (OrdemCompraI.JsonOrdemCompraI)clienteHttp.loadJson(resposta, OrdemCompraI.JsonOrdemCompraI.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("ncadmtvi")) {
            Cadmtvi cadmtvi = new Cadmtvi();
            return cadmtvi.loadJson(this, (Cadmtvi.JsonCadmtvi)clienteHttp.loadJson(resposta, Cadmtvi.JsonCadmtvi.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("ntpvenda")) {
            TipoVenda tipoVenda = new TipoVenda();
            return tipoVenda.loadJson(this, (TipoVenda.JsonTipoVenda)clienteHttp.loadJson(resposta, TipoVenda.JsonTipoVenda.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nccvendc")) {
            CcVendCRealizados ccVendCRealizados = new CcVendCRealizados();
            return ccVendCRealizados.loadJson(this, (CcVendCRealizados.JsonCcVendCRealizados)clienteHttp.loadJson(resposta, CcVendCRealizados.JsonCcVendCRealizados.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("ncondpag_cliente")) {
            CondPagCliente condPagCliente = new CondPagCliente();
            return condPagCliente.loadJson(this, (CondPagCliente.JsonCondPagCliente)clienteHttp.loadJson(resposta, CondPagCliente.JsonCondPagCliente.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nforma_pagamento")) {
            FormaPagamento formaPagamento = new FormaPagamento();
            return formaPagamento.loadJson(this, (FormaPagamento.JsonFormaPagamento)clienteHttp.loadJson(resposta, FormaPagamento.JsonFormaPagamento.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nmensagem")) {
            Mensagem mensagem = new Mensagem();
            return mensagem.loadJson(this, (Mensagem.JsonMensagem)clienteHttp.loadJson(resposta, Mensagem.JsonMensagem.class), contexto, configs.getCodRegistro());
        }else if (nomeTabela.equalsIgnoreCase("nvendedor")) {
            Vendedor vendedor = new Vendedor();
            return vendedor.loadJson(this, (Vendedor.JsonVendedor)clienteHttp.loadJson(resposta, Vendedor.JsonVendedor.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("nsenhas_liberacao_venda")) {
            SenhaLibVenda senhaLibVenda = new SenhaLibVenda();
            return senhaLibVenda.loadJson(this, (SenhaLibVenda.JsonSenhaLibVenda)clienteHttp.loadJson(resposta, SenhaLibVenda.JsonSenhaLibVenda.class), contexto, configs.getCodRegistro());
        } else if (nomeTabela.equalsIgnoreCase("ncadvend")) {
            CadVend cadVend = new CadVend();
            return cadVend.loadJson(this, (CadVend.JsonCadvends)clienteHttp.loadJson(resposta, CadVend.JsonCadvends.class), contexto, configs.getCodRegistro());
        }

        // Names without a parser, such as imagens_produtos, return false; that table never gets
        // here because doInBackground sends it to obterImagens.
        return false;
    }

    /**
     * Read by doInBackground after each page to decide whether another page is needed.
     */
    public int getQtdeRegistrosGravados() {
        return qtdeRegistrosGravados;
    }

    /**
     * Public so other objects can record how many records the last page stored; loadJson calls
     * receive this task.
     */
    public void setQtdeRegistrosGravados(int qtdeRegistrosGravados) {
        this.qtdeRegistrosGravados = qtdeRegistrosGravados;
    }

    /**
     * Record count of the last written page; it starts at 0 and is compared against the page size
     * of 2000.
     */
    private int qtdeRegistrosGravados;
}
