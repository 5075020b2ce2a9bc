/*
 * Runs one export job off the UI thread: it authenticates the device with the server, then, by the
 * job type passed as the first execute argument, uploads clients, sales, messages, action logs, a
 * backup file, budget extracts or stock values, and moves exported sales out of the working
 * tables. Each upload builds a JSON payload from repository data and sends it through enviaJson,
 * which reuses the HTTP client created during authentication. The fields resposta and
 * codigoResposta are rewritten by every request and read right after it by the caller. Progress
 * texts tagged with a marker are collected into one summary handed to the listener at the end.
 */
package com.prirazo.net.tarefa;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.prirazo.classes.CcVendC;
import com.prirazo.classes.CcVendCRealizados;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.LogAcoes;
import com.prirazo.classes.Mensagem;
import com.prirazo.classes.OrcamentoC;
import com.prirazo.classes.OrcamentoI;
import com.prirazo.classes.PedConfI;
import com.prirazo.classes.Produto;
import com.prirazo.classes.VendaC;
import com.prirazo.classes.VendaI;
import com.prirazo.dao.repositorios.RepositorioCcVendC;
import com.prirazo.dao.repositorios.RepositorioCcVendCRealizados;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioLogAcoes;
import com.prirazo.dao.repositorios.RepositorioMensagem;
import com.prirazo.dao.repositorios.RepositorioOrcamentoC;
import com.prirazo.dao.repositorios.RepositorioOrcamentoI;
import com.prirazo.dao.repositorios.RepositorioPedConfI;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.dao.repositorios.RepositorioVendaC;
import com.prirazo.dao.repositorios.RepositorioVendaCExportado;
import com.prirazo.dao.repositorios.RepositorioVendaI;
import com.prirazo.dao.repositorios.RepositorioVendaIExportado;
import com.prirazo.dao.repositorios.RepositorioVendaIT;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.util.Constantes;
import com.prirazo.util.Data;
import com.prirazo.util.GsonCustomBuilder;
import com.prirazo.util.Json;
import com.prirazo.util.Preferencia;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters are the job type plus job-specific strings, progress values are a text and an
 * optional marker, and the result is the last HTTP status held in codigoResposta.
 */
public class TarefaExportacaoDados extends AsyncTask<String, String, Integer> {

    /**
     * Job types accepted as the first execute argument; the chosen one is stored in tipoExportacao
     * and passed back to the listener in onPostExecute.
     */
    public static final String EXPORTAR_TUDO = "tudo";
    public static final String EXPORTAR_VENDA = "vendas";
    public static final String EXPORTAR_CLIENTE = "clientes";
    public static final String IMPRIMIR = "imprimir";
    public static final String EXPORTAR_CLIENTE_IMPRIMIR = "clientes_imprimir";
    public static final String EXPORTAR_MENSAGEM = "mensagem";
    public static final String EXPORTAR_LOG_BACKUP = "log_backup";
    public static final String GERAR_EXTRATO = "gerar_extrato";
    public static final String SINCRONIZAR_ESTOQUE = "sincronizar_estoque";
    private final String msgVendedorInativo = "O Vendedor desse Dispositivo Estão Inativo.";
    /**
     * Texts appended to the summary when authentication fails, chosen by status code in
     * doInBackground.
     */
    private final String msgCodRegistroInvalido = "Código de Registro Inválido.";
    private final String msgIdAparelhoInvalido = "Id do Aparelho Inválido.";
    private final String msgErroConectarServidor = "Erro ao Conectar no Servidor.";
    private final String msgAtualizarApp = "Versão do MaisVendas desatualizada. Favor, atualize sua versão.";

    /**
     * Gate for doInBackground: an unlisted type makes no request and returns -1. The lookup uses
     * List.contains, so it is case-sensitive even though the branches that follow compare with
     * equalsIgnoreCase.
     */
    private final List<String> tiposExportacao = Arrays.asList(
        EXPORTAR_TUDO,
        EXPORTAR_VENDA,
        EXPORTAR_CLIENTE,
        IMPRIMIR,
        EXPORTAR_CLIENTE_IMPRIMIR,
        EXPORTAR_MENSAGEM,
        EXPORTAR_LOG_BACKUP,
        GERAR_EXTRATO,
        SINCRONIZAR_ESTOQUE);

    private Context contexto;
    private IImportacaoExportacao atividadeExportacao;
    private Configs configs;
    private RepositorioCliente repositorioCliente;
    private RepositorioVendaC repositorioVendaC;
    private RepositorioVendaI repositorioVendaI;
    private RepositorioVendaCExportado repositorioVendaCExportado;
    private RepositorioVendaIExportado repositorioVendaIExportado;
    private RepositorioCcVendC repositorioCcVendC;
    private RepositorioCcVendCRealizados repositorioCcVendCRealizados;
    private RepositorioLogAcoes repositorioLogAcoes;
    private RepositorioMensagem repositorioMensagem;
    /**
     * Created by realizarAutenticacao and reused by enviaJson, which only swaps its URL, so every
     * export request depends on authentication having run earlier in the same task.
     */
    private ClienteHttp clienteHttp;
    /**
     * Device id from Constantes.getImei, sent with authentication and inside the extract payloads.
     */
    private String idDevice;
    private String codRegistro;
    private String codVendedor;
    private String tipoExportacao;
    /**
     * Set from the third argument of a message job ("N" in any case gives false, anything else
     * true) and turned into the mensagem_nova flag by exportaMensagens.
     */
    private boolean mensagemNova;
    /**
     * Last HTTP status seen. realizarAutenticacao and every enviaJson overwrite it, enviaJson sets
     * 408 when no response arrived, and doInBackground returns whatever value it holds at the end.
     */
    private int codigoResposta;
    /**
     * Summary handed to the listener. The worker thread appends to it directly and the UI thread
     * appends in onProgressUpdate; StringBuffer is synchronized, so appends do not corrupt each
     * other, though their relative order follows thread timing.
     */
    private StringBuffer mensagemFinal;
    /**
     * Outcome of the main branch reported to the listener; for EXPORTAR_TUDO it is true whenever
     * exportaTodos returns, since that method returns true even after partial failures.
     */
    private boolean exportou;
    /**
     * Raw body of the most recent enviaJson call, or an empty string when it could not be read;
     * the export methods parse it right after sending, and the stock methods append it to the
     * summary.
     */
    private String resposta;
    private Preferencia preferencia;
    /**
     * Second progress value that marks a text to be kept in the final summary as well as shown.
     */
    private final String MSG_CONTROLE_MENSAGEM_FINAL = "mensagem_final";

    /**
     * Context and listener come in separately, so here the listener need not itself be a Context.
     */
    public TarefaExportacaoDados(Context c, IImportacaoExportacao iExportacao) {
        super();
        contexto = c;
        construtor(iExportacao);
    }

    public TarefaExportacaoDados(IImportacaoExportacao importacaoExportacao) {
        super();
        // The listener is cast to Context, so this constructor requires an object that implements
        // the interface and is also a Context; otherwise the cast throws ClassCastException.
        contexto = (Context) importacaoExportacao;
        construtor(importacaoExportacao);
    }

    /**
     * Reads the stored configuration first because the registration code it holds is needed to
     * open most repositories. It runs inside the constructor, so these database reads happen on
     * whichever thread creates the task.
     */
    private void construtor(IImportacaoExportacao importacaoExportacao) {
        atividadeExportacao = importacaoExportacao;
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(contexto);
        configs = repositorioConfigs.buscaConfigs();
        codRegistro = configs.getCodRegistro();
        codVendedor = configs.getCodVendedor();
        repositorioCliente = new RepositorioCliente(contexto, codRegistro);
        repositorioVendaC = new RepositorioVendaC(contexto, codRegistro);
        repositorioVendaI = new RepositorioVendaI(contexto);
        repositorioCcVendC = new RepositorioCcVendC(contexto, codRegistro);
        repositorioMensagem = new RepositorioMensagem(contexto, codRegistro);
        repositorioVendaCExportado = new RepositorioVendaCExportado(contexto, configs.getCodRegistro());
        repositorioVendaIExportado = new RepositorioVendaIExportado(contexto);
        repositorioCcVendCRealizados = new RepositorioCcVendCRealizados(contexto, codRegistro);
        repositorioLogAcoes = new RepositorioLogAcoes(contexto);
        idDevice = Constantes.getImei(contexto);
        preferencia = new Preferencia(contexto, "maivendas_preferencias");
    }

    @Override
    protected void onPreExecute() {
        atividadeExportacao.comecouExecucao();
        // onPreExecute runs on the UI thread before doInBackground, so the summary buffer created
        // here already exists when the worker appends to it.
        mensagemFinal = new StringBuffer();
    }

    @Override
    protected void onProgressUpdate(String... valores) {
        super.onProgressUpdate(valores);
        // Every progress text is shown; only those whose second value equals the marker (compared
        // ignoring case) are also appended to the summary, one per line.
        atividadeExportacao.mostrarMensagem(valores[0]);
        if (valores.length > 1 && valores[1].equalsIgnoreCase(MSG_CONTROLE_MENSAGEM_FINAL)) {
            mensagemFinal.append(String.format("%s\n", valores[0]));
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // The last-export time is stored only when automatic import/export is set to "S" and the
        // final status is 200 or 204; the listener is notified in every case with the summary, the
        // outcome, the job type and the status.
        if (configs.getImportacaoExportacaoAutomatica() != null && configs.getImportacaoExportacaoAutomatica().equalsIgnoreCase("S")) {
            if (integer == 200 || integer == 204) {
                String dataUltimaExportacao = Data.timestampToString(new Timestamp(Data.getDataAtual().getTime()));
                preferencia.putStringPreferencia("data_ultima_exportacao", dataUltimaExportacao);
            }
        }
        atividadeExportacao.terminouExecucao(mensagemFinal.toString(), exportou, tipoExportacao, integer);
    }

    /**
     * Creates the clienteHttp that enviaJson reuses, so it must run before any export request.
     * Returns true only on 200. Other codes are reported by doInBackground. With no response nothing is appended
     * and codigoResposta takes the HTTP client's code (503 when the server cannot be reached).
     */
    private boolean realizarAutenticacao() {
        clienteHttp = new ClienteHttp(Constantes.URL_AUTENTICACAO, new HashMap<>(), new HashMap<>());
        clienteHttp.adicionarParametro("cod_registro", codRegistro);
        clienteHttp.adicionarParametro("id_device", idDevice);
        clienteHttp.adicionarParametro("cod_vendedor", codVendedor);
        clienteHttp.adicionarParametro("tipovendedor", configs.getTipoVendedor());
        clienteHttp.adicionarParametro("release", configs.getVersaoMaisvendas());
        Response response = clienteHttp.enviaRequisicao("POST", "");
        if (response != null) {
            codigoResposta = response.code();
            if (codigoResposta == 200) {
                return true;
            }
        } else {
            codigoResposta = clienteHttp.getCodResposta();
        }
        return false;
    }

    @Override
    protected Integer doInBackground(String... valores) {
        boolean autenticou;
        // -1 is returned when the type is unknown, in which case no request is made.
        codigoResposta = -1;
        // Argument layout by type: for EXPORTAR_CLIENTE_IMPRIMIR [1] is the sale code, [2] the
        // client code and [3] the e-mail; for IMPRIMIR and GERAR_EXTRATO [1] is the code and [2]
        // the e-mail; for EXPORTAR_VENDA and EXPORTAR_CLIENTE [1] is the record code; for
        // EXPORTAR_MENSAGEM [1] is the message code and [2] the new-message flag. Missing values
        // or non-numeric codes throw.
        tipoExportacao = valores[0];
        if (tiposExportacao.contains(tipoExportacao)) {
            autenticou = realizarAutenticacao();
            if (autenticou) {
                if (tipoExportacao.equalsIgnoreCase(EXPORTAR_TUDO)) {
                    exportou = exportaTodos();
                } else if (tipoExportacao.equalsIgnoreCase(EXPORTAR_CLIENTE_IMPRIMIR)) {
                    exportou = exportaClienteImprimir(Integer.parseInt(valores[1]), Integer.parseInt(valores[2]), valores[3], configs.getSenhaVendedor());
                } else if (tipoExportacao.equalsIgnoreCase(EXPORTAR_VENDA)) {
                    // Empty-table checks skip the export request and leave exportou false, adding
                    // only an explanatory line to the summary.
                    if (repositorioVendaC.count() > 0) {
                        exportou = exportaVenda(Integer.parseInt(valores[1]));
                    } else {
                        mensagemFinal.append("Não há vendas a serem exportadas.\n");
                    }
                } else if (tipoExportacao.equalsIgnoreCase(IMPRIMIR)) {
                    if (repositorioVendaC.count() > 0) {
                        exportou = exportaVendaImprimir(Integer.parseInt(valores[1]), valores[2], configs.getSenhaVendedor());
                    } else {
                        mensagemFinal.append("Não há vendas a serem exportadas.\n");
                    }
                } else if (tipoExportacao.equalsIgnoreCase(EXPORTAR_CLIENTE)) {
                    if (repositorioCliente.count() > 0) {
                        exportou = exportaCliente(Integer.parseInt(valores[1]));
                    } else {
                        mensagemFinal.append("Não há clientes a serem exportados.\n");
                    }
                } else if (tipoExportacao.equalsIgnoreCase(EXPORTAR_MENSAGEM)) {
                    if (repositorioMensagem.count() > 0) {
                        int codMensagem = Integer.parseInt(valores[1]);
                        mensagemNova = !valores[2].equalsIgnoreCase("N");
                        exportou = exportaMensagem(codMensagem);
                    } else {
                        mensagemFinal.append("Não há mensagem a ser exportada.\n");
                    }
                } else if (tipoExportacao.equalsIgnoreCase(GERAR_EXTRATO)) {
                    RepositorioOrcamentoC repositorioOrcamentoC = new RepositorioOrcamentoC(contexto, codRegistro);
                    if (repositorioOrcamentoC.count() > 0) {
                        exportou = gerarExtratoOrcamento(Integer.parseInt(valores[1]), valores[2], configs.getSenhaVendedor());
                    } else {
                        mensagemFinal.append("Não há venda para ser gerado o extrato.\n");
                    }
                } else if (tipoExportacao.equalsIgnoreCase(EXPORTAR_LOG_BACKUP)) {
                    // The backup upload reports through progress messages only, so exportou stays
                    // false for this type.
                    exportaArquivoBackup();
                } else if (tipoExportacao.equalsIgnoreCase(SINCRONIZAR_ESTOQUE)) {
                    // Three arguments with [2] equal to "int" mean a sale code for the sales-item
                    // tables, where -1 selects every row of RepositorioVendaIT; three other
                    // arguments mean a product code and a stock value; any other count means a
                    // confirmed-order code.
                    if (valores.length == 3) {
                        if (valores[2].equalsIgnoreCase("int")) {
                            this.sincronizarEstoque(Integer.parseInt(valores[1]));
                        } else    {
                            this.sincronizarEstoque(valores[1], Double.parseDouble(valores[2]));
                        }
                    } else {
                        this.sincronizarEstoque(valores[1]);
                    }
                }
                // Logs are sent after every other authenticated type. Because exportaLog makes a
                // request, the status returned for those types is the log request's status, not
                // the main export's.
                if (!tipoExportacao.equalsIgnoreCase(GERAR_EXTRATO) && !tipoExportacao.equalsIgnoreCase(SINCRONIZAR_ESTOQUE)) {
                    exportaLog();
                }
            } else {
                // Reached only when authentication did not return 200. codigoResposta holds the
                // authentication status, or the HTTP client's code when there was no response.
                if (codigoResposta == 402) {
                    mensagemFinal.append("O Vendedor desse Dispositivo Está Inativo.\n");
                } else if (codigoResposta == 401) {
                    mensagemFinal.append(msgCodRegistroInvalido + "\n");
                } else if (codigoResposta == 400) {
                    mensagemFinal.append(msgIdAparelhoInvalido + "\n");
                } else if (codigoResposta == 500) {
                    mensagemFinal.append("Erro no envio do extato do pedido para o e-mail.\n");
                } else if (codigoResposta == 403) {
                    mensagemFinal.append(msgAtualizarApp + "\n");
                } else if (codigoResposta == 408) {
                    mensagemFinal.append("Tempo de espera de resposta do servidor expirado.\n");
                } else    {
                    mensagemFinal.append(msgErroConectarServidor + "\n");
                }
            }
        }
        // -1 for an unknown type; otherwise the last status set by authentication or by the latest
        // request.
        return codigoResposta;
    }

    /**
     * Exports one sale by its code. Only a sale whose orcamento flag equals "N" is sent; any other
     * value returns false with no summary line. In the print flows the sale stays in the working
     * tables so the extract can still read it, and the move happens after the extract succeeds.
     */
    private boolean exportaVenda(int codPedidoConfC) {
        publishProgress("Exportando venda...");
        VendaC vendaCExportar = repositorioVendaC.buscarPorCodigo(codPedidoConfC);
        if (!vendaCExportar.getOrcamento().equalsIgnoreCase("N")) {
            return false;
        }
        List<VendaC> vendasC = new ArrayList<>();
        vendasC.add(vendaCExportar);
        try {
            // The payload holds only the chosen sale.
            Map<String, Object> mapResultado = exportaVendasC(null, vendasC);
            if (mapResultado == null) {
                publishProgress("Sem conexão com o servidor. verifique sua internet.", MSG_CONTROLE_MENSAGEM_FINAL);
            } else if ((boolean) mapResultado.get("exportou")) {
                publishProgress("Venda exportada com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                // Clearing the exported tables first means they hold only this sale once
                // apagaVenda copies it there.
                if (!tipoExportacao.equalsIgnoreCase(IMPRIMIR) && !tipoExportacao.equalsIgnoreCase(EXPORTAR_CLIENTE_IMPRIMIR)) {
                    repositorioVendaCExportado.deleteTudo();
                    repositorioVendaIExportado.deleteTudo();
                    apagaVenda(vendaCExportar);
                }
                publishProgress("Exportação concluída com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                return true;
            } else {
                publishProgress("Não foi possível exportar os dados da venda.", MSG_CONTROLE_MENSAGEM_FINAL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
        return false;
    }

    private boolean exportaVendaImprimir(int codPedidoConfC, String emailCliente, String senhaVendedor) {
        publishProgress("Exportando venda...");
        // Also writes the shared exportou field; doInBackground then overwrites it with this
        // method's return value.
        exportou = exportaVenda(codPedidoConfC);
        if (exportou) {
            // Re-read because for IMPRIMIR exportaVenda leaves the sale in the working tables.
            VendaC vendaCorcamentoC = repositorioVendaC.buscarPorCodigo(codPedidoConfC);
            try {
                Map<String, Object> mapResultado = gerarExtrato(vendaCorcamentoC, emailCliente, senhaVendedor);
                // The sale is moved to the exported tables only when the extract request succeeds,
                // so a failed extract leaves the already-sent sale in place locally.
                if ((boolean) mapResultado.get("exportou")) {
                    repositorioVendaCExportado.deleteTudo();
                    repositorioVendaIExportado.deleteTudo();
                    apagaVenda(vendaCorcamentoC);
                    publishProgress("Extrato gerado com sucesso. Em breve ele será enviado para o e-mail informado", MSG_CONTROLE_MENSAGEM_FINAL);
                    return true;
                } else {
                    publishProgress("Não foi possível gerar o extrato da venda.", MSG_CONTROLE_MENSAGEM_FINAL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                publishProgress("Erro ao exportar dados.");
            }
        }
        return false;
    }

    /**
     * Sends an extract built from the budget tables; nothing is written or deleted locally.
     */
    private boolean gerarExtratoOrcamento(int codPedido, String emailCliente, String senhaVendedor) {
        publishProgress("Gerando extrato de venda...");
        try {
            Map<String, Object> mapResultado = gerarExtratoSemGravar(codPedido, emailCliente, senhaVendedor);
            if ((boolean) mapResultado.get("exportou")) {
                publishProgress("Extrato gerado com sucesso. Em breve ele será enviado para o e-mail informado", MSG_CONTROLE_MENSAGEM_FINAL);
                return true;
            } else {
                publishProgress("Não foi possível gerar o extrato da venda.", MSG_CONTROLE_MENSAGEM_FINAL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
        return false;
    }

    /**
     * Exports one client by id. It returns true whenever the batch reports no error, and the first
     * result's error flag only decides which closing text is added. The local client record is not
     * marked as exported here.
     */
    private boolean exportaCliente(int codClienteConfC) {
        publishProgress("Exportando cliente...");
        Cliente clienteExportar = repositorioCliente.buscarPorId(codClienteConfC);
        List<Cliente> clienteList = new ArrayList<>();
        clienteList.add(clienteExportar);
        try {
            Map<String, Object> mapResultado = exportaClientes(clienteList);
            // Null when the request failed, but it is read only on the success path.
            List<Json.ResultadoExportacaoCliente> resultados = (List<Json.ResultadoExportacaoCliente>) mapResultado.get("lista_resultados");
            if ((boolean) mapResultado.get("exportou")) {
                publishProgress("Cliente exportado com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                if (!resultados.get(0).isErro()) {
                    publishProgress("Exportação concluída com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                } else {
                    publishProgress("Não foi possível exportar o cliente.", MSG_CONTROLE_MENSAGEM_FINAL);
                }
                return true;
            } else {
                publishProgress("Não foi possível exportar o cliente.", MSG_CONTROLE_MENSAGEM_FINAL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
        return false;
    }

    private boolean exportaMensagem(int codMensagem) {
        publishProgress("Exportando mensagem...");
        // The message sent is the one buscarMensagemEnviar returns, not one looked up by
        // codMensagem; the code only travels in the payload's idMensagem field. With no pending
        // message this returns false and adds no summary line.
        Mensagem mensagemExportar = repositorioMensagem.buscarMensagemEnviar();
        if (mensagemExportar == null) {
            return false;
        }
        List<Mensagem> mensagemList = new ArrayList<>();
        mensagemList.add(mensagemExportar);
        try {
            Map<String, Object> mapResultado = exportaMensagens(mensagemList, codMensagem);
            List<Json.ResultadoExportacaoMensagem> resultados = (List<Json.ResultadoExportacaoMensagem>) mapResultado.get("lista_resultados");
            if ((boolean) mapResultado.get("exportou")) {
                // The sent message is deleted locally as soon as the batch reports success, before
                // the first result's own error flag is checked.
                repositorioMensagem.deleteMensagemEnviada();
                publishProgress("Mensagem exportada com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                if (!resultados.get(0).isErro()) {
                    publishProgress("Exportação concluída com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                } else {
                    publishProgress("Não foi possível exportar a mensagem.", MSG_CONTROLE_MENSAGEM_FINAL);
                }
                return true;
            } else {
                publishProgress("Não foi possível exportar a mensagem.", MSG_CONTROLE_MENSAGEM_FINAL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
        return false;
    }

    /**
     * Full export in two stages: pending clients first, then pending sales. Client results are fed
     * into the sales stage so that sales of clients the server rejected are held back. Returns
     * true regardless of outcome; each stage reports through summary lines instead.
     */
    private boolean exportaTodos() {
        publishProgress("Exportando clientes...");
        List<Cliente> clientes = repositorioCliente.listarNaoExportados();
        List<Json.ResultadoExportacaoCliente> resultadosExportados = null;
        try {
            Map<String, Object> mapResultado;
            List<Json.ResultadoExportacaoCliente> resultados;
            if (clientes.size() != 0) {
                mapResultado = exportaClientes(clientes);
                if (mapResultado == null) {
                    publishProgress("Sem conexão com o servidor. verifique sua internet.", MSG_CONTROLE_MENSAGEM_FINAL);
                } else {
                    resultados = (List<Json.ResultadoExportacaoCliente>) mapResultado.get("lista_resultados");
                    resultadosExportados = resultados;
                    if ((boolean) mapResultado.get("exportou")) {
                        for (Json.ResultadoExportacaoCliente resultado : resultados) {
                            // Results with an empty CNPJ/CPF field are not matched back to a local
                            // client.
                            if (!resultado.getCnpj().equals("")) {
                                Cliente clienteExportado = repositorioCliente.buscarPorCpfCnpj(codRegistro, resultado.getCnpj());
                                if (clienteExportado != null) {
                                    // Pending sales of this client still carry its old client
                                    // code; they are repointed to the code returned by the server
                                    // before the sales stage lists them again.
                                    List<VendaC> vendasCClientePendentes = repositorioVendaC.listarNaoExportados(clienteExportado.getCodRegistro(), clienteExportado.getCodCliSistema());
                                    if (vendasCClientePendentes.size() > 0) {
                                        for (VendaC vendaC : vendasCClientePendentes) {
                                            vendaC.setCodCliente(resultado.getCodCliSistema());
                                            repositorioVendaC.update(vendaC);
                                        }
                                        // Debit/credit rows are repointed only when
                                        // trabDebCredVenda is "S" and the client had at least one
                                        // pending sale.
                                        if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
                                            List<CcVendC> ccVendCClientePendentes = repositorioCcVendC.buscarPorCodCliente(clienteExportado.getCodCliSistema());
                                            if (ccVendCClientePendentes.size() > 0) {
                                                for (CcVendC ccVendC : ccVendCClientePendentes) {
                                                    ccVendC.setCodCliente(resultado.getCodCliSistema());
                                                    repositorioCcVendC.atualizar(ccVendC);
                                                }
                                            }
                                        }
                                    }
                                    // The matched client gets the server code and is marked
                                    // exported and processed; a failure in updateIdCliente is
                                    // printed and the loop goes on.
                                    clienteExportado.setCodCliSistema(resultado.getCodCliSistema());
                                    clienteExportado.setExportado("S");
                                    clienteExportado.setProcessadoEgestao("S");
                                    try {
                                        repositorioCliente.updateIdCliente(clienteExportado);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // After the per-result updates, every client in the sent batch is marked
                        // exported with processadoEgestao "N" through a plain update.
                        for (Cliente cliente : clientes) {
                            cliente.setExportado("S");
                            cliente.setProcessadoEgestao("N");
                            repositorioCliente.update(cliente);
                        }
                        publishProgress("Clientes exportados com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                    } else {
                        publishProgress("Alguns clientes não foram exportados com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                    }
                }
            }
            publishProgress("Exportando dados das vendas...");
            // Listed after the client stage so the repointed client codes are what the sales
            // payload carries.
            List<VendaC> vendas = repositorioVendaC.listarNaoExportados();

            if (vendas.size() != 0) {
                mapResultado = exportaVendasC(resultadosExportados, vendas);
                if (mapResultado == null) {
                    publishProgress("Sem conexão com o servidor. verifique sua internet.", MSG_CONTROLE_MENSAGEM_FINAL);
                } else {
                    if ((boolean) mapResultado.get("exportou")) {
                        publishProgress("Processando dados...", MSG_CONTROLE_MENSAGEM_FINAL);
                        if (vendas.size() > 0) {
                            repositorioVendaCExportado.deleteTudo();
                            repositorioVendaIExportado.deleteTudo();
                            // Sales held back by exportaVendasC stay in the working tables for a
                            // later run; every other sale in the list is moved by apagaVenda.
                            List<VendaC> vendasPuladas = (List<VendaC>) mapResultado.get("vendas_puladas");
                            for (VendaC vendaCExportada : vendas) {
                                if (!vendasPuladas.contains(vendaCExportada)) {
                                    apagaVenda(vendaCExportada);
                                }
                            }
                        }
                        publishProgress("Vendas exportadas com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                    } else {
                        publishProgress("Não foi possível exportar os dados de algumas vendas.", MSG_CONTROLE_MENSAGEM_FINAL);
                    }
                }
            }
            publishProgress("Exportação concluída.", MSG_CONTROLE_MENSAGEM_FINAL);
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
        return true;
    }

    /**
     * Client, then sale, then extract, each step gated on the previous one. A per-result client
     * error only shows a transient message and does not stop the sale export; messages here
     * without the marker are not kept in the summary.
     */
    private boolean exportaClienteImprimir(int codPedidoConfC, int codClienteConfC, String emailCliente, String senhaVendedor) {

        publishProgress("Exportando cliente...");
        Cliente clienteExportar = repositorioCliente.buscarPorId(codClienteConfC);
        List<Cliente> clienteList = new ArrayList<>();
        clienteList.add(clienteExportar);
        try {
            Map<String, Object> mapResultado = exportaClientes(clienteList);
            List<Json.ResultadoExportacaoCliente> resultados = (List<Json.ResultadoExportacaoCliente>) mapResultado.get("lista_resultados");
            if ((boolean) mapResultado.get("exportou")) {
                publishProgress("Cliente exportado com sucesso.");
                if (resultados.get(0).isErro()) {
                    publishProgress("Não foi possível exportar o cliente.");
                }
                publishProgress("Exportando venda...");
                exportou = exportaVenda(codPedidoConfC);
                if (exportou) {
                    VendaC vendaCExportar = repositorioVendaC.buscarPorCodigo(codPedidoConfC);
                    try {
                        mapResultado = gerarExtrato(vendaCExportar, emailCliente, senhaVendedor);
                        if ((boolean) mapResultado.get("exportou")) {
                            repositorioVendaCExportado.deleteTudo();
                            repositorioVendaIExportado.deleteTudo();
                            apagaVenda(vendaCExportar);
                            publishProgress("Extrato gerado com sucesso. Em breve ele será enviado para o e-mail informado", MSG_CONTROLE_MENSAGEM_FINAL);
                            return true;
                        } else {
                            publishProgress("Não foi possível gerar o extrato da venda.", MSG_CONTROLE_MENSAGEM_FINAL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress("Erro ao exportar dados.");
                    }
                }
            } else {
                publishProgress("Não foi possível exportar o cliente.", MSG_CONTROLE_MENSAGEM_FINAL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
        return false;
    }

    /**
     * Sends every stored action log; the local log table is cleared only when the batch succeeds
     * and the first result has no error.
     */
    private void exportaLog() {
        publishProgress("Exportando logs...");
        List<LogAcoes> listaLog = repositorioLogAcoes.listar();
        try {
            Map<String, Object> mapResultado = exportaLogSistema(listaLog);
            List<Json.ResultadoExportacaoLog> resultados = (List<Json.ResultadoExportacaoLog>) mapResultado.get("lista_resultados");
            if ((boolean) mapResultado.get("exportou")) {
                publishProgress("Logs do sistema exportadaos com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                if (!resultados.get(0).isErro()) {
                    publishProgress("Exportação concluída com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
                    repositorioLogAcoes.deleteTudo();
                } else {
                    publishProgress("Não foi possível exportar os logs do sistema.", MSG_CONTROLE_MENSAGEM_FINAL);
                }
            } else {
                publishProgress("Não foi possível exportar os logs do sistema.", MSG_CONTROLE_MENSAGEM_FINAL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
    }

    /**
     * Backup location is the external storage root when media is mounted, otherwise the data
     * directory; any exception while checking storage also falls back to the data directory. The
     * file is then uploaded with exportaArquivo.
     */
    private void exportaArquivoBackup() {
        publishProgress("Exportando arquivo de backup...");
        String dirPath;
        try {
            boolean sdOk = Environment.getExternalStorageState()
                .equalsIgnoreCase(Environment.MEDIA_MOUNTED);
            if (sdOk) {
                dirPath = Environment.getExternalStorageDirectory().getPath() + "/maisvendas_data";
            } else {
                dirPath = Environment.getDataDirectory().getPath() + "/maisvendas_data";
            }
        } catch (Exception e) {
            e.printStackTrace();
            dirPath = Environment.getDataDirectory().getPath() + "/maisvendas_data";
        }
        File file = new File(dirPath + "/maisvendas_bkp");
        boolean exportouArquivo = exportaArquivo(file);
        if (exportouArquivo) {
            publishProgress("Arquivo de backup exportado com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
        } else {
            publishProgress("Erro ao exportar arquivo de backup.", MSG_CONTROLE_MENSAGEM_FINAL);
        }
    }

    /**
     * Sends one product's stock value and appends the raw server body to the summary.
     */
    private void sincronizarEstoque(String codProduto, Double estoque) {
        publishProgress("Atualizando estoque...");
        try {
            this.exportaSincronizacaoEstoque(codProduto, estoque);
            mensagemFinal.append(resposta);
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
    }

    /**
     * For each item of the confirmed order the product is looked up by barcode, then by product
     * code using that same barcode value; the stock sent is the product's stored stock, not the
     * item quantity. A missing product sets "ERRO" and stops, and any reply other than "OK"
     * (ignoring case) also stops. Example: with three items and a second reply of "FALHA", two
     * requests are sent and "FALHA" ends up in the summary.
     */
    private void sincronizarEstoque(String codPedido) {
        publishProgress("Atualizando estoque...");

        try {
            List<PedConfI> pedConfIList = new RepositorioPedConfI(contexto, codRegistro)
                                            .buscarPorCodPedido(codPedido);

            for (PedConfI item: pedConfIList) {
                Produto produto = new RepositorioProduto(contexto, codRegistro)
                    .buscarPorCodBarra(item.getCodBarra(), null);

                if (produto == null) {
                    produto = new RepositorioProduto(contexto, codRegistro)
                                            .buscarPorCodProduto(item.getCodBarra(), null);
                }
                if (produto == null) {
                    resposta = "ERRO";
                    break;
                }
                else {
                    this.exportaSincronizacaoEstoque(produto.getCodProduto(), produto.getEstoque());
                }

                if (!resposta.equalsIgnoreCase("OK")) break;
            }
            mensagemFinal.append(resposta);
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
    }

    /**
     * Same loop over sale items, but the lookup order is reversed: product code first, then
     * barcode. A code of -1 takes every row of RepositorioVendaIT instead of one sale's items.
     */
    private void sincronizarEstoque(int codPedidoConfc) {
        publishProgress("Atualizando estoque...");

        try {
            List<VendaI> vendaIList;

            if(codPedidoConfc == -1) {
                vendaIList = new RepositorioVendaIT(contexto).listar();
            } else {
                vendaIList = repositorioVendaI.buscarPorCodPedido(codPedidoConfc);
            }


            for (VendaI item: vendaIList) {
                Produto produto = new RepositorioProduto(contexto, configs.getCodRegistro())
                    .buscarPorCodProduto(item.getCodProduto(), null);

                if (produto == null) {
                    produto = new RepositorioProduto(contexto, configs.getCodRegistro())
                        .buscarPorCodBarra(item.getCodProduto(), null);
                }

                if (produto == null) {
                    resposta = "ERRO";
                    break;
                } else {
                    this.exportaSincronizacaoEstoque(produto.getCodProduto(), produto.getEstoque());
                }

                if (!resposta.equalsIgnoreCase("OK")) break;
            }

            mensagemFinal.append(resposta);
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress("Erro ao exportar dados.");
        }
    }

    /**
     * Moves a finished sale out of the working tables: header and items are copied to the exported
     * tables; when trabDebCredVenda is "S", debit/credit rows are copied into CcVendCRealizados
     * with codVenda set to the sale code as text and then deleted; finally items and header are
     * deleted. Copies are written before the deletes. A null sale does nothing.
     */
    private void apagaVenda(VendaC vendaC) {
        if (vendaC != null) {
            repositorioVendaCExportado.insert(vendaC);
            List<VendaI> itensVendaI = repositorioVendaI.buscarPorCodPedido(vendaC.getCodPedido());
            for (VendaI vendaI : itensVendaI) {
                repositorioVendaIExportado.insert(vendaI);
            }
            if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
                List<CcVendC> ccVendCItens = repositorioCcVendC.buscarPorCodPedido(vendaC.getCodPedido());
                for (CcVendC ccVendC : ccVendCItens) {
                    CcVendCRealizados ccVendCRealizados = new CcVendCRealizados();
                    ccVendCRealizados.setCodRegistro(ccVendC.getCodRegistro());
                    ccVendCRealizados.setCodVendedor(ccVendC.getCodVendedor());
                    ccVendCRealizados.setCodVendaDisp(ccVendC.getCodVendaDisp());
                    ccVendCRealizados.setDataVenda(ccVendC.getDataVenda());
                    ccVendCRealizados.setCodigoBarras(ccVendC.getCodigoBarras());
                    ccVendCRealizados.setItem(ccVendC.getItem());
                    ccVendCRealizados.setDebCred(ccVendC.getDebCred());
                    ccVendCRealizados.setQuantidade(ccVendC.getQuantidade());
                    ccVendCRealizados.setValor(ccVendC.getValor());
                    ccVendCRealizados.setTotal(ccVendC.getTotal());
                    ccVendCRealizados.setPrecoUnitario(ccVendC.getPrecoUnitario());
                    ccVendCRealizados.setPrecoCusto(ccVendC.getPrecoCusto());
                    ccVendCRealizados.setPrecoVenda(ccVendC.getPrecoVenda());
                    ccVendCRealizados.setPrecoMinimo(ccVendC.getPrecoMinimo());
                    ccVendCRealizados.setPrecoBasePont(ccVendC.getPrecoBasePont());
                    ccVendCRealizados.setCodCliente(ccVendC.getCodCliente());
                    ccVendCRealizados.setTipoVenda(ccVendC.getTipoVenda());
                    ccVendCRealizados.setPrecoLiquido(ccVendC.getPrecoLiquido());
                    ccVendCRealizados.setCodVenda(String.valueOf(vendaC.getCodPedido()));
                    ccVendCRealizados.setOrigem(ccVendC.getOrigem());
                    ccVendCRealizados.setCodExportacao(ccVendC.getCodExportacao());
                    ccVendCRealizados.setHashExportacao(ccVendC.getHashExportacao());
                    ccVendCRealizados.setIdVendedor(ccVendC.getIdVendedor());
                    repositorioCcVendCRealizados.insertOrUpdate(ccVendCRealizados);
                }
                repositorioCcVendC.delete(vendaC.getCodPedido());
            }

            repositorioVendaI.deletePorCodPedido(vendaC.getCodPedido());
            repositorioVendaC.delete(vendaC.getCodPedido());
        }
    }

    /**
     * An empty list makes the full method load every pending sale.
     */
    private Map<String, Object> exportaVendasC() throws JSONException {
        return exportaVendasC(null, new ArrayList<VendaC>());
    }

    /**
     * Builds {codRegistro, vendas, release}, where each sale is its Gson JSON plus itens_vendasi
     * and lista_ccvendc arrays, posts it to the "vendas" resource and parses the reply. The result
     * map always holds "exportou" and "vendas_puladas", and holds "lista_resultados" only when the
     * request succeeded. An empty list is replaced by every pending sale.
     */
    private Map<String, Object> exportaVendasC(List<Json.ResultadoExportacaoCliente> resultadosExportadosCliente, List<VendaC> vendasCExportar) throws JSONException {
        Map<String, Object> mapResultado = new HashMap<>();
        List<VendaC> vendasPuladas = new ArrayList<>();
        mapResultado.put("vendas_puladas", vendasPuladas);

        if (vendasCExportar.size() == 0) {
            vendasCExportar = repositorioVendaC.listarNaoExportados();
        }
        Gson gson = GsonCustomBuilder.create();

        JSONObject objetoJson = new JSONObject();
        JSONArray arrayConfC = new JSONArray();

        objetoJson.put("codRegistro", codRegistro);
        // The array is attached before it is filled; org.json keeps the reference, so sales added
        // later still appear in the serialized payload.
        objetoJson.put("vendas", arrayConfC);
        objetoJson.put("release", configs.getVersaoMaisvendas());
        for (VendaC vendaC : vendasCExportar) {
            List<VendaI> itensVendaI = repositorioVendaI.buscarPorCodPedido(vendaC.getCodPedido());

            List<CcVendC> ccVendCItens = new ArrayList<>();
            if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
                ccVendCItens = repositorioCcVendC.buscarPorCodPedido(vendaC.getCodPedido());
            }
            // A sale is held back when its client code equals the server code of a client result
            // that carries errors; such sales are not sent and are listed in vendas_puladas.
            if (resultadosExportadosCliente != null) {
                boolean passarVenda = false;
                for (Json.ResultadoExportacaoCliente resultadoCliente : resultadosExportadosCliente) {
                    String codCliente = resultadoCliente.getCodCliSistema();
                    if (codCliente != null) {
                        if (resultadoCliente.getErros().length > 0) {
                            if (vendaC.getCodCliente().equals(codCliente)) {
                                publishProgress(String.format("Venda %s para Cliente %s", vendaC.getCodPedido(), codCliente));
                                passarVenda = true;
                                break;
                            }
                        }
                    }
                }
                if (passarVenda) {
                    vendasPuladas.add(vendaC);
                    continue;
                }
            }
            // Transmission time is set on the object before serialization so it is part of the
            // payload.
            vendaC.setDataTransmit(Data.getDataAtual());
            JSONArray arrayConfI = geraJsonItensVenda(itensVendaI);

            JSONArray arrayCcVendC = geraJsonItensCcVendC(ccVendCItens);
            String jsonConfC = gson.toJson(vendaC);
            JSONObject objetoConfC = new JSONObject(jsonConfC);
            objetoConfC.put("itens_vendasi", arrayConfI);
            objetoConfC.put("lista_ccvendc", arrayCcVendC);
            arrayConfC.put(objetoConfC);
        }

        // The request is sent even when every sale was held back, in which case vendas is an empty
        // array.
        boolean conseguiuEnviar = enviaJson(objetoJson.toString(), "vendas");

        boolean exportou = false;
        if (conseguiuEnviar) {
            JSONObject objetoResposta = new JSONObject(resposta);
            JSONArray arrayResultados = objetoResposta.getJSONArray("resultados");
            Gson gsonResposta = new Gson();
            Json.ResultadoExportacaoVenda resultado;
            List<Json.ResultadoExportacaoVenda> listaResultados = new ArrayList<>();
            // Starts true and drops to false on any result flagged erro or erroItens; an empty
            // results array leaves it true. A missing "resultados" key throws JSONException to the
            // caller.
            exportou = true;
            for (int i = 0; i < arrayResultados.length(); i++) {
                try {
                    JSONObject objetoResultado = arrayResultados.getJSONObject(i);
                    resultado = gsonResposta.fromJson(objetoResultado.toString(), Json.ResultadoExportacaoVenda.class);
                    listaResultados.add(resultado);
                    if (resultado.isErro() || resultado.isErroItens()) {
                        exportou = false;
                    }
                } catch (IllegalStateException e) {
                    // resultado ilegível interrompe a leitura e a exportação é tida como falha
                    exportou = false;
                    break;
                }
            }
            mapResultado.put("lista_resultados", listaResultados);
        }
        mapResultado.put("exportou", exportou);
        return mapResultado;
    }

    /**
     * Extract request for a sale that was just exported. Items come from the exported-items table
     * when it has any for this sale, otherwise from the working table; debit/credit rows come from
     * CcVendCRealizados when present, otherwise from CcVendC. The payload adds the customer
     * e-mail, the seller password and the device id, and goes to the "imprimir" resource.
     */
    private Map<String, Object> gerarExtrato(VendaC vendaC, String emailCliente, String senhaVendedor) throws JSONException {
        Map<String, Object> mapResultado = new HashMap<>();
        Gson gson = GsonCustomBuilder.create();

        JSONObject objetoJson = new JSONObject();
        JSONArray arrayVendaC = new JSONArray();

        objetoJson.put("codRegistro", codRegistro);
        objetoJson.put("email", emailCliente);
        objetoJson.put("password", senhaVendedor);
        objetoJson.put("id_aparelho", Constantes.getImei(contexto));
        objetoJson.put("release", configs.getVersaoMaisvendas());
        objetoJson.put("vendas", arrayVendaC);

        List<VendaI> itensVendaIExportados = repositorioVendaIExportado.buscarPorCodPedido(vendaC.getCodPedido());
        List<VendaI> itensVendaI = itensVendaIExportados.size() == 0 ? repositorioVendaI.buscarPorCodPedido(vendaC.getCodPedido()) : itensVendaIExportados;
        List<CcVendCRealizados> ccVendCRealizadosItens = repositorioCcVendCRealizados.buscarPorCodPedido(vendaC.getCodPedido());
        List<CcVendC> ccVendCItens = repositorioCcVendC.buscarPorCodPedido(vendaC.getCodPedido());

        vendaC.setDataTransmit(Data.getDataAtual());
        JSONArray arrayVendaI = geraJsonItensVenda(itensVendaI);
        JSONArray arrayCcVendC = ccVendCRealizadosItens.size() > 0 ? geraJsonItensCcVendCRealizado(ccVendCRealizadosItens) : geraJsonItensCcVendC(ccVendCItens);
        String jsonVendaC = gson.toJson(vendaC);
        JSONObject objetoVendaC = new JSONObject(jsonVendaC);
        objetoVendaC.put("itens_vendasi", arrayVendaI);
        objetoVendaC.put("lista_ccvendc", arrayCcVendC);
        arrayVendaC.put(objetoVendaC);

        boolean conseguiuEnviar = enviaJson(objetoJson.toString(), "imprimir");

        boolean exportou = false;
        if (conseguiuEnviar) {
            JSONObject objetoResposta = new JSONObject(resposta);
            JSONArray arrayResultados = objetoResposta.getJSONArray("resultados");
            Gson gsonResposta = new Gson();
            Json.ResultadoGeracaoExtrato resultado;
            List<Json.ResultadoGeracaoExtrato> listaResultados = new ArrayList<>();
            // Success needs a 200 reply in which no result carries the erro flag.
            exportou = true;
            for (int i = 0; i < arrayResultados.length(); i++) {
                try {
                    JSONObject objetoResultado = arrayResultados.getJSONObject(i);
                    resultado = gsonResposta.fromJson(objetoResultado.toString(), Json.ResultadoGeracaoExtrato.class);
                    listaResultados.add(resultado);
                    if (resultado.isErro()) {
                        exportou = false;
                    }
                } catch (IllegalStateException e) {
                    // resultado ilegível interrompe a leitura e a geração é tida como falha
                    exportou = false;
                    break;
                }
            }
            mapResultado.put("lista_resultados", listaResultados);
        }
        mapResultado.put("exportou", exportou);
        return mapResultado;
    }

    /**
     * Extract for a budget record: header, items and client come from the budget and client
     * repositories. The budget's JSON object also carries the client and the budget itself as
     * serialized strings under "cliente" and "vendas", and the payload goes to the "gerar_extrato"
     * resource. Nothing local is changed.
     */
    private Map<String, Object> gerarExtratoSemGravar(int codPedido, String emailCliente, String senhaVendedor) throws JSONException {
        Map<String, Object> mapResultado = new HashMap<>();
        Gson gson = GsonCustomBuilder.create();

        JSONObject objetoJson = new JSONObject();
        JSONArray arrayVendaC = new JSONArray();

        objetoJson.put("codRegistro", codRegistro);
        objetoJson.put("email", emailCliente);
        objetoJson.put("password", senhaVendedor);
        objetoJson.put("id_aparelho", Constantes.getImei(contexto));
        objetoJson.put("release", configs.getVersaoMaisvendas());
        objetoJson.put("vendas", arrayVendaC);

        RepositorioOrcamentoC orcamentoC = new RepositorioOrcamentoC(contexto, codRegistro);
        OrcamentoC orcamento = orcamentoC.buscarPorCodigo(codPedido);

        Cliente cliente = new RepositorioCliente(contexto, codRegistro)
            .buscarPorCodigo(orcamento.getCodCliente());

        List<OrcamentoI> itensVendaI = new RepositorioOrcamentoI(contexto).buscarPorCodPedido(codPedido);
        List<CcVendCRealizados> ccVendCRealizadosItens = repositorioCcVendCRealizados.buscarPorCodPedido(codPedido);

        orcamento.setDataTransmit(Data.getDataAtual());
        JSONArray arrayVendaI = geraJsonItensVendaOrcamento(itensVendaI);
        JSONArray arrayCcVendC = geraJsonItensCcVendCRealizado(ccVendCRealizadosItens);
        String jsonCliente = gson.toJson(cliente);
        String jsonVendaC = gson.toJson(orcamento);
        JSONObject objetoVendaC = new JSONObject(jsonVendaC);
        objetoVendaC.put("itens_vendasi", arrayVendaI);
        objetoVendaC.put("lista_ccvendc", arrayCcVendC);
        objetoVendaC.put("cliente", jsonCliente);
        objetoVendaC.put("vendas", jsonVendaC);
        arrayVendaC.put(objetoVendaC);

        boolean conseguiuEnviar = enviaJson(objetoJson.toString(), "gerar_extrato");

        boolean exportou = false;
        if (conseguiuEnviar) {
            JSONObject objetoResposta = new JSONObject(resposta);
            JSONArray arrayResultados = objetoResposta.getJSONArray("resultados");
            Gson gsonResposta = new Gson();
            Json.ResultadoGeracaoExtrato resultado;
            List<Json.ResultadoGeracaoExtrato> listaResultados = new ArrayList<>();
            exportou = true;
            for (int i = 0; i < arrayResultados.length(); i++) {
                try {
                    JSONObject objetoResultado = arrayResultados.getJSONObject(i);
                    resultado = gsonResposta.fromJson(objetoResultado.toString(), Json.ResultadoGeracaoExtrato.class);
                    listaResultados.add(resultado);
                    if (resultado.isErro()) {
                        exportou = false;
                    }
                } catch (IllegalStateException e) {
                    // resultado ilegível interrompe a leitura e a geração é tida como falha
                    exportou = false;
                    break;
                }
            }
            mapResultado.put("lista_resultados", listaResultados);
        }
        mapResultado.put("exportou", exportou);
        return mapResultado;
    }

    /**
     * Each Gson string is parsed back into an org.json object so it can be nested in the outer
     * payload; an empty list gives an empty array.
     */
    private JSONArray geraJsonItensVenda(List<VendaI> itensVendaI) throws JSONException {
        Gson gson = GsonCustomBuilder.create();
        JSONArray arrayVendaI = new JSONArray();
        for (VendaI vendaI : itensVendaI) {
            String jsonVendaI = gson.toJson(vendaI);
            JSONObject objetoVendaI = new JSONObject(jsonVendaI);
            arrayVendaI.put(objetoVendaI);
        }
        return arrayVendaI;
    }

    /**
     * Same conversion for budget items.
     */
    private JSONArray geraJsonItensVendaOrcamento(List<OrcamentoI> itensVendaI) throws JSONException {
        Gson gson = GsonCustomBuilder.create();
        JSONArray arrayVendaI = new JSONArray();
        for (OrcamentoI orcamentoI : itensVendaI) {
            String jsonVendaI = gson.toJson(orcamentoI);
            JSONObject objetoVendaI = new JSONObject(jsonVendaI);
            arrayVendaI.put(objetoVendaI);
        }
        return arrayVendaI;
    }

    /**
     * Same conversion for pending debit/credit rows.
     */
    private JSONArray geraJsonItensCcVendC(List<CcVendC> ccVendCItens) throws JSONException {
        Gson gson = GsonCustomBuilder.create();
        JSONArray arrayCcVendC = new JSONArray();
        for (CcVendC ccVendC : ccVendCItens) {
            String jsonVendaI = gson.toJson(ccVendC);
            JSONObject objetoCcVendC = new JSONObject(jsonVendaI);
            arrayCcVendC.put(objetoCcVendC);
        }
        return arrayCcVendC;
    }

    /**
     * Same conversion for debit/credit rows already moved to CcVendCRealizados.
     */
    private JSONArray geraJsonItensCcVendCRealizado(List<CcVendCRealizados> ccVendCItens) throws JSONException {
        Gson gson = GsonCustomBuilder.create();
        JSONArray arrayCcVendCRealizado = new JSONArray();
        for (CcVendCRealizados ccVendC : ccVendCItens) {
            String jsonVendaI = gson.toJson(ccVendC);
            JSONObject objetoCcVendC = new JSONObject(jsonVendaI);
            arrayCcVendCRealizado.put(objetoCcVendC);
        }
        return arrayCcVendCRealizado;
    }

    /**
     * Stamps every client with an export code, posts the batch to the "clientes" resource and
     * parses one result per client. exportou ends true only for a 200 reply in which no result is
     * flagged erro.
     */
    private Map<String, Object> exportaClientes(List<Cliente> clientesExportar) throws JSONException {
        Map<String, Object> mapResultado = new HashMap<>();
        Gson gson = GsonCustomBuilder.create();

        JSONObject objetoJson = new JSONObject();
        JSONArray arrayClientes = new JSONArray();

        objetoJson.put("codRegistro", codRegistro);
        objetoJson.put("clientes", arrayClientes);
        objetoJson.put("release", configs.getVersaoMaisvendas());
        // One Date for the whole batch, so every client in it gets the same export code.
        Date date = new Date();
        for (Cliente cliente : clientesExportar) {
            // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. The
            // result has 14 digits (four for the year, two each for month, day, hour, minute and
            // second), which fits in a long.
            String exportado = String.format("%d%02d%02d%02d%02d%02d",
                date.getYear() + 1900, date.getMonth() + 1,
                date.getDate(), date.getHours(),
                date.getMinutes(), date.getSeconds()
            );
            cliente.setCodExportacao(Long.parseLong(exportado));

            String jsonCliente = gson.toJson(cliente);
            JSONObject objetoCliente = new JSONObject(jsonCliente);
            arrayClientes.put(objetoCliente);
        }

        boolean conseguiuEnviar = enviaJson(objetoJson.toString(), "clientes");
        boolean exportou = false;
        if (conseguiuEnviar) {
            JSONObject objetoResposta = new JSONObject(resposta);
            JSONArray arrayResultados = objetoResposta.getJSONArray("resultados");
            Gson gsonResposta = new Gson();
            Json.ResultadoExportacaoCliente resultado;
            List<Json.ResultadoExportacaoCliente> listaResultados = new ArrayList<>();
            exportou = true;
            for (int i = 0; i < arrayResultados.length(); i++) {
                JSONObject objetoResultado = arrayResultados.getJSONObject(i);
                resultado = gsonResposta.fromJson(objetoResultado.toString(), Json.ResultadoExportacaoCliente.class);
                listaResultados.add(resultado);
                if (resultado.isErro()) {
                    exportou = false;
                }
            }
            mapResultado.put("lista_resultados", listaResultados);
        }
        mapResultado.put("exportou", exportou);
        return mapResultado;
    }

    /**
     * Posts the pending message to the "mensagem" resource together with the message code and the
     * mensagem_nova flag taken from the field set in doInBackground.
     */
    private Map<String, Object> exportaMensagens(List<Mensagem> mensagensExportar, int codMensagem) throws JSONException {
        Map<String, Object> mapResultado = new HashMap<>();
        Gson gson = GsonCustomBuilder.create();

        JSONObject objetoJson = new JSONObject();
        JSONArray arrayMensagens = new JSONArray();

        objetoJson.put("codRegistro", codRegistro);
        objetoJson.put("idMensagem", codMensagem);
        objetoJson.put("release", configs.getVersaoMaisvendas());
        if (mensagemNova) {
            objetoJson.put("mensagem_nova", "S");
        } else {
            objetoJson.put("mensagem_nova", "N");
        }
        for (Mensagem mensagem : mensagensExportar) {
            String jsonCliente = gson.toJson(mensagem);
            JSONObject objetoCliente = new JSONObject(jsonCliente);
            arrayMensagens.put(objetoCliente);
        }

        objetoJson.put("mensagem", arrayMensagens);

        boolean conseguiuEnviar = enviaJson(objetoJson.toString(), "mensagem");
        boolean exportou = false;
        if (conseguiuEnviar) {
            JSONObject objetoResposta = new JSONObject(resposta);
            JSONArray arrayResultados = objetoResposta.getJSONArray("resultados");
            Gson gsonResposta = new Gson();
            Json.ResultadoExportacaoMensagem resultado;
            List<Json.ResultadoExportacaoMensagem> listaResultados = new ArrayList<>();
            exportou = true;
            for (int i = 0; i < arrayResultados.length(); i++) {
                JSONObject objetoResultado = arrayResultados.getJSONObject(i);
                resultado = gsonResposta.fromJson(objetoResultado.toString(), Json.ResultadoExportacaoMensagem.class);
                listaResultados.add(resultado);
                if (resultado.isErro()) {
                    exportou = false;
                }
            }
            mapResultado.put("lista_resultados", listaResultados);
        }
        mapResultado.put("exportou", exportou);
        return mapResultado;
    }

    /**
     * The logs payload carries only the release and the log array, without codRegistro, and goes
     * to the "logs_sistema" resource.
     */
    private Map<String, Object> exportaLogSistema(List<LogAcoes> logAcoesList) throws JSONException {
        Map<String, Object> mapResultado = new HashMap<>();
        Gson gson = GsonCustomBuilder.create();
        JSONObject objetoJson = new JSONObject();
        JSONArray arrayLogSistema = new JSONArray();
        objetoJson.put("release", configs.getVersaoMaisvendas());
        for (LogAcoes logAcoes : logAcoesList) {
            String jsonLogSistema = gson.toJson(logAcoes);
            JSONObject objetoLogSistema = new JSONObject(jsonLogSistema);
            arrayLogSistema.put(objetoLogSistema);
        }
        objetoJson.put("logs", arrayLogSistema);
        boolean conseguiuEnviar = enviaJson(objetoJson.toString(), "logs_sistema");
        boolean exportou = false;
        if (conseguiuEnviar) {
            JSONObject objetoResposta = new JSONObject(resposta);
            JSONArray arrayResultados = objetoResposta.getJSONArray("resultados");
            Gson gsonResposta = new Gson();
            Json.ResultadoExportacaoLog resultado;
            List<Json.ResultadoExportacaoLog> listaResultados = new ArrayList<>();
            exportou = true;
            for (int i = 0; i < arrayResultados.length(); i++) {
                JSONObject objetoResultado = arrayResultados.getJSONObject(i);
                resultado = gsonResposta.fromJson(objetoResultado.toString(), Json.ResultadoExportacaoLog.class);
                listaResultados.add(resultado);
                if (resultado.isErro()) {
                    exportou = false;
                }
            }
            mapResultado.put("lista_resultados", listaResultados);
        }
        mapResultado.put("exportou", exportou);
        return mapResultado;
    }

    /**
     * The reply is not checked here; callers read the resposta field. The stock is formatted with
     * %s, so a Double of 12.5 is sent as the string "12.5" and a null as "null".
     */
    private void exportaSincronizacaoEstoque(String codProduto, Double estoque) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("release", configs.getVersaoMaisvendas());
        jsonObject.put("sincronizar_estoque", new JSONObject(String.format(
            "{\"codproduto\": \"%s\", \"estoque\": \"%s\"}",
            codProduto, estoque)));
        this.enviaJson(jsonObject.toString(), SINCRONIZAR_ESTOQUE);
    }

    /**
     * Hand-built multipart upload. The boundary written in the body must match the "*****" in the
     * Content-Type header. Returns true only when the server answers 200 after the body is
     * written and closed.
     */
    private boolean exportaArquivo(File fileExportar) {
        boolean exportou = false;
        FileInputStream fileInputStream = null;
        DataOutputStream dataOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            fileInputStream = new FileInputStream(fileExportar);
            URL url = new URL(Constantes.URL_ENVIAR_ARQUIVO_BACKUP);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            // Registration code and seller id travel as request headers, not as form fields of the
            // multipart body.
            httpURLConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            httpURLConnection.setRequestProperty("uploaded_file", "arquivo_upload");
            httpURLConnection.setRequestProperty("codregistro", codRegistro);
            httpURLConnection.setRequestProperty("idvendedor", String.valueOf(configs.getIdVendedor()));
            dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            String boundary = "*****";
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"arquivo_upload\";filename=\"" + "arquivo_upload" + "\"" + lineEnd);
            dataOutputStream.writeBytes(lineEnd);
            // Chunks are sized from available() and capped at 1 MiB. Example: a 2.5 MiB file is
            // sent as 1 MiB, 1 MiB and 0.5 MiB; then available() returns 0, read asks for 0 bytes
            // and returns 0, which ends the loop.
            int bytesDisponiveis = fileInputStream.available();
            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesDisponiveis, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesLidos = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesLidos > 0) {
                dataOutputStream.write(buffer, 0, bufferSize);
                bytesDisponiveis = fileInputStream.available();
                bufferSize = Math.min(bytesDisponiveis, maxBufferSize);
                bytesLidos = fileInputStream.read(buffer, 0, bufferSize);
            }
            // A closing CRLF and the boundary followed by "--" end the multipart body.
            dataOutputStream.writeBytes(lineEnd);
            dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            fileInputStream.close();
            dataOutputStream.flush();
            dataOutputStream.close();
            // Only 200 counts as success; any exception before this point leaves exportou false.
            exportou = httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes are repeated here so they also happen on the exception path, and the
            // connection is disconnected whenever it was opened.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return exportou;
    }

    /**
     * Points the shared client at the export URL for the given resource and posts the JSON. On
     * return, resposta holds the body and codigoResposta the status; the result is true only when
     * the status is 200.
     */
    private boolean enviaJson(String json, String tipoRecurso) {
        boolean retorno = true;
        clienteHttp.setUrl(String.format(Constantes.URL_EXPORTACAO, tipoRecurso));
        // A null response makes response.body() throw, and the generic catch turns that into
        // status 408 and false.
        Response response = clienteHttp.enviaRequisicao("POST", json);
        try {
            resposta = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            resposta = "";
        } catch (Exception e) {
            // sem resposta do servidor é tratado como tempo de espera expirado
            resposta = "";
            codigoResposta = 408;
            return false;
        }
        codigoResposta = response.code();
        if (codigoResposta != 200) {
            retorno = false;
        }
        return retorno;
    }

}
