/*
 * Zips the app's SQLite database and uploads it to the server as a background AsyncTask, after
 * first authenticating the device. onPreExecute tells the activity that work has begun and starts
 * ControlSubThread, which keeps cycling status messages and progress steps until onPostExecute
 * stops it. doInBackground sends the authentication POST, and only on a 200 response does it zip
 * the database file next to itself and send the zip as a multipart POST. codResposta carries the
 * last HTTP status from either request back to the activity, and mensagemFinal gathers the lines
 * for the final summary.
 */
package com.prirazo.net.tarefa;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.Response;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.IImportacaoExportacao;
import com.prirazo.util.Constantes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Params are unused. Progress values are strings, where values[1] may mark a line for the final
 * summary. The Integer result is the last HTTP status code.
 */
public class TarefaExportarBackup extends AsyncTask<Object, String, Integer> {
    public static final String MSG_CONTROLE_FIM_IMPORTACAO = "{FIM}";
    public static final String MSG_CONTROLE_PROGRESSO_IMPORTACAO = "{PROGRESSO}=";
    private final String MSG_CONTROLE_MENSAGEM_FINAL = "mensagem_final";
    private final String msgVendedorInativo = "O Vendedor desse Dispositivo Estão Inativo.";
    private final String msgCodRegistroInvalido = "Código de Registro Inválido.";
    private final String msgIdAparelhoInvalido = "Id do Aparelho Inválido.";
    private final String msgErroConectarServidor = "Erro ao Conectar no Servidor.";
    private final String msgAtualizarApp = "Versão do MaisVendas desatualizada. Favor, atualize sua versão.";
    private Context contexto;
    private IImportacaoExportacao atividade;
    private List<String> mensagens;
    private StringBuffer mensagemFinal;
    private int codResposta;
    private Configs configs;
    private String idDevice;
    private ControlSubThread t;
    private ClienteHttp clienteHttp;
    private long memoriaHeap;
    private int tamanhoAtual;

    /**
     * Construtor
     *
     * @param atividade
     */
    public TarefaExportarBackup(IImportacaoExportacao atividade) {
        // Verifica a necessidade de uma classe Context
        if (!(atividade instanceof Context)) {
            throw new IllegalArgumentException("AtividadeExportacao deve ser um Context");
        }
        // The cast is valid because the instanceof check above throws IllegalArgumentException for
        // any activity that is not a Context.
        this.contexto = (Context) atividade;

        this.atividade = atividade;

        // Busca as configurações do Maisvendas
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(contexto);
        // Configs and the device id are read once, here, so every request made by this task uses
        // the values stored at construction time.
        configs = repositorioConfigs.buscaConfigs();
        idDevice = Constantes.getImei(contexto);
    }

    private void criarListaMensagens() {
        // maxMemory is in bytes, and the two integer divisions give whole megabytes. For example,
        // 268435456 bytes gives 256. publishProgresso uses this value to decide how often to
        // publish.
        memoriaHeap = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        tamanhoAtual = 0;
        mensagens = new ArrayList<>();
        mensagens.add("Exportando backup do MaisVendas...");
        mensagens.add("Emviado backup para o servidor...");
    }

    @Override
    protected void onPreExecute() {
        atividade.comecouExecucao();
        mensagemFinal = new StringBuffer();
        this.t = new ControlSubThread();
        // Busca as mensagens a serem exibidas durante o Progress Dialog
        criarListaMensagens();
        // criarListaMensagens must run before this start, because the sub thread reads mensagens
        // and memoriaHeap as soon as it runs.
        t.start(); // Iniciando a thread de mensagens
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        atividade.mostrarMensagem(values[0]);
        // Only messages tagged with MSG_CONTROLE_MENSAGEM_FINAL go into the summary, one per line.
        // The authentication step appends its error text to the same buffer directly, without a
        // newline.
        if (values.length > 1 && values[1].equalsIgnoreCase(MSG_CONTROLE_MENSAGEM_FINAL)) {
            mensagemFinal.append(String.format("%s\n", values[0]));
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Clearing the flag ends the sub thread's loop at its next running check, not at once.
        t.stop();
        atividade.terminouExecucao(mensagemFinal.toString(), true, "", result);
    }

    /**
     * Autentica o vendedor no servidor
     *
     * @return true se sucesso, false caso contrário
     */
    private boolean realizarAutenticacao() {
        // A new client is built on each call, with empty maps passed to its constructor.
        clienteHttp = new ClienteHttp(Constantes.URL_AUTENTICACAO, new HashMap<String, String>(), new HashMap<String, String>());

        // Adição dos parâmetros
        clienteHttp.adicionarParametro("cod_registro", configs.getCodRegistro());
        clienteHttp.adicionarParametro("id_device", idDevice);
        clienteHttp.adicionarParametro("cod_vendedor", configs.getCodVendedor());
        clienteHttp.adicionarParametro("tipovendedor", configs.getTipoVendedor());
        clienteHttp.adicionarParametro("release", configs.getVersaoMaisvendas());

        // Envia a requisição para o servidor
        Response response = clienteHttp.enviaRequisicao("POST", "");
        // A null response appends no message and leaves codResposta unchanged, so the task then
        // returns the value the field already holds.
        if (response != null) {
            codResposta = response.code();
            // Each non-200 status maps to one user message: 402 is an inactive seller, 401 a bad
            // registration code, 400 a bad device id, 403 an outdated app, and any other status a
            // connection error.
            if (codResposta == 200) {
                return true;
            } else if (codResposta == 402) {
                mensagemFinal.append(msgVendedorInativo);
            } else if (codResposta == 401) {
                mensagemFinal.append(msgCodRegistroInvalido);
            } else if (codResposta == 400) {
                mensagemFinal.append(msgIdAparelhoInvalido);
            } else if (codResposta == 403) {
                mensagemFinal.append(msgAtualizarApp);
            } else {
                mensagemFinal.append(msgErroConectarServidor);
            }
        }
        return false;
    }

    // Thread Principal (Backgroud)
    @Override
    protected Integer doInBackground(Object... params) {
        publishProgress("Iniciando Exportação");

        // Executa a autenticação com o servidor de comunicação
        if (realizarAutenticacao()) {
            publishProgress("Exportando backup do sistema...");
            // Faz a exportação do banco para o servidor
            exportacao();
        }

        // This is the authentication status when authentication fails. Otherwise it is the upload
        // status, or the 404 or server-error code that exportaArquivo sets when it catches an
        // exception.
        return codResposta;
    }

    // Com pouca memória disponível, publica o progresso com menos frequência
    private void publishProgresso(int progresso) {
        // progresso is always published when it equals tamanhoAtual, which is 0. With 16 MB of
        // heap or less it is also published at multiples of 50 (0, 50, 100). With 17 to 24 MB it
        // is published every 10 steps, and with more than 24 MB at every step.
        if (progresso == tamanhoAtual || (memoriaHeap <= 16 && (progresso % 50) == 0)
                || (memoriaHeap > 16 && memoriaHeap <= 24 && (progresso % 10) == 0)
                || memoriaHeap > 24) {

            publishProgress(String.format("%s%d", MSG_CONTROLE_PROGRESSO_IMPORTACAO, progresso));
        }
    }

    private void exportacao() {
        publishProgress("Exportando arquivo de backup...");
        String arquivoOrigem;
        String arquivoDestino;
        
        arquivoOrigem = contexto.getDatabasePath("maisvendas").getPath();
        // The zip is written in the database's own directory. For example,
        // .../databases/maisvendas becomes .../databases/maisvendas.zip.
        arquivoDestino = arquivoOrigem + ".zip";

        // Arquivo do banco de dados
        File databaseFile = new File(arquivoOrigem);
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            // Criando o arquivo zipp
            FileOutputStream dest = new FileOutputStream(arquivoDestino);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte[] data = new byte[2048];

            // BUFFER matches the length of data, so each read fills at most the whole array.
            int BUFFER = 2048;

            // Arquivo de entrada (Banco de dados do MaisVendas)
            FileInputStream fi = new FileInputStream(arquivoOrigem);
            origin = new BufferedInputStream(fi, BUFFER);

            // Nome do arquivo no zip
            ZipEntry entry = new ZipEntry(getLastPathComponent(arquivoOrigem));

            // Setando a data de modificação
            entry.setTime(databaseFile.lastModified());

            // Setando o ZipEntry
            out.putNextEntry(entry);

            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }

            // Closing here finishes the zip archive before it is read for upload. The second close
            // in the finally block goes through fechar.
            out.close();

            // File do arquivo zipado
            File file = new File(arquivoDestino);

            // Se exportação do arquivo de backup caso conexão ocorra sem falhas
            if (exportaArquivo(file)) {
                // Se arquivo zipado foi exportado, deve deletar o arquivo .zip
                new File(arquivoDestino).delete();
                // The zip is deleted only after a successful upload. On failure it stays next to
                // the database.
                publishProgress("Arquivo de backup exportado com sucesso.", MSG_CONTROLE_MENSAGEM_FINAL);
            } else {
                publishProgress("Erro ao exportar arquivo de backup.", MSG_CONTROLE_MENSAGEM_FINAL);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // This catches failures while creating, reading or zipping the files. exportaArquivo
            // handles its own exceptions and reports them through its boolean result.
            publishProgress("Erro ao compactar arquivo de backup.", MSG_CONTROLE_MENSAGEM_FINAL);
        } finally {
            fechar(origin);
            fechar(out);
        }
    }

    /**
     * null is ignored and an IOException from close is only logged, so cleanup in the finally
     * blocks never throws.
     */
    private void fechar(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getLastPathComponent(String path) {
        // String.split drops trailing empty strings, so "a/b/" gives "b", while "/" gives an empty
        // array and so an empty name.
        String[] segments = path.split("/");
        if (segments.length == 0)
            return "";
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }

    /**
     * Exporta o arquivo para o servidor
     *
     * @param file
     * @return true se conseguiu exportar
     */
    private boolean exportaArquivo(File file) {
        FileInputStream fileInputStream = null;
        DataOutputStream dos = null;
        HttpURLConnection con = null;
        try {
            // Url requisição
            String upLoadServerUri = Constantes.URL_ENVIAR_ARQUIVO_BACKUP;

            // Lê o arquivo .zip
            fileInputStream = new FileInputStream(file);

            URL url = new URL(upLoadServerUri);

            // Parâmetros do método POST
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // The same boundary string appears in the Content-Type header and in the body markers.
            // The body reads: --*****, then the part headers, a blank line, the file bytes, and a
            // closing --*****--.
            String boundary = "*****";

            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("ENCTYPE", "multipart/form-data");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            con.setRequestProperty("uploaded_file", "arquivo_upload");

            // Propriedades
            con.setRequestProperty("CODREGISTRO", configs.getCodRegistro());
            con.setRequestProperty("CODVENDEDOR", configs.getCodVendedor());
            con.setRequestProperty("IDVENDEDOR", String.valueOf(configs.getIdVendedor()));

            // Grava o cabeçalho da parte multipart do arquivo
            dos = new DataOutputStream(con.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"arquivo_upload\";filename="
                    + "\"" + "arquivo_upload" + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 1024 * 1024;
            // The chunk size is the number of bytes available, capped at 1 MB. For example, a 300
            // KB file is sent in one 300 KB chunk, while a 3 MB file starts with 1 MB chunks.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);

            byte[] buffer = new byte[bufferSize];

            // Envia o arquivo para o servidor
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // The loop ends when read returns 0 or -1. read returns 0 when available() has dropped
            // to zero and bufferSize is therefore 0.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            // Finaliza o corpo multipart
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // Retorna código de sucesso/erro vindo do servidor
            codResposta = con.getResponseCode();

            fileInputStream.close();
            dos.flush();
            dos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            codResposta = 404;
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
            // Any failure other than a bad URL, including I/O errors during the send, is reported
            // as a server error code.
            codResposta = ClienteHttp.HTTP_INTERNAL_SERVER_ERROR;
            return false;
        } finally {
            fechar(fileInputStream);
            fechar(dos);
            if (con != null) {
                con.disconnect();
            }
        }

        // Only 2xx statuses count as success. For example, 200 and 204 pass, while 302 and 500
        // fail.
        return codResposta >= HttpURLConnection.HTTP_OK && codResposta < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    /**
     * Thread para ficar enviando mensagens
     * para a Thread Principal (UI)
     *
     */
    class ControlSubThread implements Runnable {
        /**
         * AtomicBoolean lets the flag cleared by stop() on the UI thread be seen by the sub
         * thread's loop.
         */
        private final AtomicBoolean running = new AtomicBoolean(false);

        public void start() {
            running.set(true);
            Thread subThread = new Thread(this);
            // Each start call spawns a new thread that runs this object's run method.
            subThread.start();
        }

        void stop() {
            running.set(false);
        }

        @Override
        public void run() {
            // Cycles through every message, stepping 0 to 100 with a 100 ms pause, about 10
            // seconds per message. It then starts the list over, and stops at the next step once
            // stop() clears the flag. An interrupt is only logged, and the loop keeps going.
            while (running.get()) {
                for (String mensagem : mensagens) {
                    for (int x = 0; x <= 100 && running.get(); x++) {
                        publishProgress(mensagem);
                        // x runs from 0 to 100 for each message and goes through publishProgresso,
                        // so on low-memory devices only some of the steps reach the UI.
                        publishProgresso(x);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


}
