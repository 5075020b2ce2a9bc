/*
 * Holds one Mensagem record and imports a list of them into the local database through
 * RepositorioMensagem. The record has several text fields, three Timestamp fields and two int ids.
 * JsonMensagem wraps the list found under the "mensagem" key. loadJson deletes and then re-inserts
 * each message inside transactions committed every SQLHelper.getMaxRegistrosTransacao() records.
 * It publishes progress and the saved count to the import task. Mensagens lists the column names
 * in field order.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioMensagem;
import com.prirazo.net.tarefa.TarefaImportacaoDados;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

public class Mensagem implements Serializable {

    private static final long serialVersionUID = -1243461579291888286L;

    @SerializedName("codregistro")
    private String codRegistro;

    /**
     * Primitive, so a missing "idmensagem" key leaves 0.
     */
    @SerializedName("idmensagem")
    private int idMensagem;

    @SerializedName("codvendedor")
    private String codVendedor;

    @SerializedName("coddestinatario")
    private String codDestinatario;

    @SerializedName("nomeremetente")
    private String nomeRemetente;

    @SerializedName("assunto")
    private String assunto;

    @SerializedName("mensagem")
    private String mensagem;

    /**
     * These three dates are Timestamp values that Gson converts, while ultimaDataAtualizacao stays
     * plain text.
     */
    @SerializedName("data_envio_mensagem")
    private Timestamp dataEnvioMensagem;

    @SerializedName("data_leitura_mensagem")
    private Timestamp dataLeituraMensagem;

    @SerializedName("data_resposta_mensagem")
    private Timestamp dataRespostaMensagem;

    @SerializedName("visualizado")
    private String visualizado;

    /**
     * Primitive, so a message without "id_mensagem_resposta" keeps 0.
     */
    @SerializedName("id_mensagem_resposta")
    private int idMensagemResposta;

    @SerializedName("ultima_data_atualizacao")
    private String ultimaDataAtualizacao;

    /**
     * At the outer level the "mensagem" key holds the list, while inside each entry the same key
     * holds the body string. The two are kept apart only by nesting.
     */
    public class JsonMensagem {

        @SerializedName("mensagem")
        private List<Mensagem> mensagem;

        List<Mensagem> getMensagem() {
            return mensagem;
        }
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public int getIdMensagem() {
        return idMensagem;
    }

    public void setIdMensagem(int idMensagem) {
        this.idMensagem = idMensagem;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getCodDestinatario() {
        return codDestinatario;
    }

    public void setCodDestinatario(String codDestinatario) {
        this.codDestinatario = codDestinatario;
    }

    public String getNomeRemetente() {
        return nomeRemetente;
    }

    public void setNomeRemetente(String nomeRemetente) {
        this.nomeRemetente = nomeRemetente;
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Timestamp getDataEnvioMensagem() {
        return dataEnvioMensagem;
    }

    public void setDataEnvioMensagem(Timestamp dataEnvioMensagem) {
        this.dataEnvioMensagem = dataEnvioMensagem;
    }

    public Timestamp getDataLeituraMensagem() {
        return dataLeituraMensagem;
    }

    public void setDataLeituraMensagem(Timestamp dataLeituraMensagem) {
        this.dataLeituraMensagem = dataLeituraMensagem;
    }

    public Timestamp getDataRespostaMensagem() {
        return dataRespostaMensagem;
    }

    public void setDataRespostaMensagem(Timestamp dataRespostaMensagem) {
        this.dataRespostaMensagem = dataRespostaMensagem;
    }

    public String getVisualizado() {
        return visualizado;
    }

    public void setVisualizado(String visualizado) {
        this.visualizado = visualizado;
    }

    public int getIdMensagemResposta() {
        return idMensagemResposta;
    }

    public void setIdMensagemResposta(int idMensagemResposta) {
        this.idMensagemResposta = idMensagemResposta;
    }

    public String getUltimaDataAtualizacao() {
        return ultimaDataAtualizacao;
    }

    public void setUltimaDataAtualizacao(String ultimaDataAtualizacao) {
        this.ultimaDataAtualizacao = ultimaDataAtualizacao;
    }

    /**
     * Returns true only when every message was written and the last commit succeeded. Any
     * exception is printed, an open transaction is ended without saving, and the saved count
     * becomes 0.
     */
    public boolean loadJson(final TarefaImportacaoDados tarefaImportacaoDados,
                            final Object dadosJson,
                            final Context context,
                            final String usuario) {

        boolean atualizou = false;
        RepositorioMensagem repositorioMensagem = null;
        // True only between a successful comecaTransacao and its commit; the catch reads it to
        // decide on a rollback.
        boolean transacaoAberta = false;

        try {
            // Criando uma instância do repositório
            repositorioMensagem = new RepositorioMensagem(context, usuario);

            // Inserindo no banco de dados usando uma transação.
            repositorioMensagem.comecaTransacao();
            transacaoAberta = true;

            // A dadosJson of another type throws ClassCastException here, which the catch handles
            // like any other failure.
            final JsonMensagem jsonMensagem = (JsonMensagem) dadosJson;

            // A null list makes iterator() throw NullPointerException before any message is
            // touched, but after the transaction was opened, so the catch rolls it back.
            final Iterator iterator = jsonMensagem.getMensagem().iterator();

            int cont = 0;
            int registros = 0;

            while (iterator.hasNext()) {
                // Each message is removed and then written again, both inside the current
                // transaction. A failure before that batch commits undoes the delete together with
                // the insert.
                final Mensagem mensagem = (Mensagem) (iterator.next());

                // Removendo do banco antes de gravar a mensagem novamente
                repositorioMensagem.delete(mensagem);

                // Adiciona ou atualiza o registro caso ele já exista no banco
                repositorioMensagem.insertOrUpdate(mensagem);

                // Incrementando o contador
                cont++;

                // Atualizando a barra de progresso
                tarefaImportacaoDados.publishProgresso(cont);

                // Commitando a transação no banco de dados
                if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                    // With a limit of 100 and 230 messages, commits follow messages 100 and 200,
                    // and the last 30 commit after the loop. The flag is cleared before each
                    // commit, so a commit that throws is not followed by a rollback attempt.
                    // Earlier committed batches remain after a later failure.
                    transacaoAberta = false;
                    repositorioMensagem.terminaTransacao(true);
                    repositorioMensagem.comecaTransacao();
                    transacaoAberta = true;
                }

                // Incrementando a quantidade de registros gravados
                registros++;
            }

            // Terminando a transação com sucesso.
            transacaoAberta = false;
            // The flag was cleared just above, so an exception from this final commit or the
            // progress calls skips the rollback.
            repositorioMensagem.terminaTransacao(true);
            // Reports one past the count, for example 231 for 230 messages or 1 for an empty list,
            // then signals the end.
            tarefaImportacaoDados.publishProgresso(cont + 1);
            tarefaImportacaoDados.publishFimProgresso();

            // Mostrando a quantidade de registros gravados
            tarefaImportacaoDados.setQtdeRegistrosGravados(registros);

            // Indicando que a importação foi realizada com sucesso.
            atualizou = true;
        } catch( final Exception e) {
            e.printStackTrace();

            // Encerrando a transação aberta sem gravar
            if (transacaoAberta) {
                // A failing rollback is printed and swallowed so the saved count is still reset to
                // 0.
                try {
                    repositorioMensagem.terminaTransacao(false);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Mostrando a quantidade de registros gravados
            tarefaImportacaoDados.setQtdeRegistrosGravados(0);
        }

        return atualizou;
    }

    public static final class Mensagens {
        public static final String CODREGISTRO = "codregistro";
        public static final String IDMENSAGEM = "idmensagem";
        public static final String CODVENDEDOR = "codvendedor";
        public static final String CODDESTINATARIO = "coddestinatario";
        public static final String NOMEREMETENTE = "nomeremetente";
        public static final String ASSUNTO = "assunto";
        public static final String MENSAGEM = "mensagem";

        public static final String DATA_ENVIO_MENSAGEM = "data_envio_mensagem";
        public static final String DATA_LEITURA_MENSAGEM = "data_leitura_mensagem";
        public static final String DATA_RESPOSTA_MENSAGEM = "data_resposta_mensagem";
        public static final String VISUALIZADO = "visualizado";
        public static final String ID_MENSAGEM_RESPOSTA = "id_mensagem_resposta";
        public static final String ULTIMA_DATA_ATUALIZACAO = "ultima_data_atualizacao";

        /**
         * Column names in field order. Each string equals the JSON key on the matching field,
         * including "mensagem" for the body.
         */
        public static final String[] COLUNAS = {CODREGISTRO, IDMENSAGEM, CODVENDEDOR, CODDESTINATARIO,
                NOMEREMETENTE, ASSUNTO, MENSAGEM, DATA_ENVIO_MENSAGEM, DATA_LEITURA_MENSAGEM,
                DATA_RESPOSTA_MENSAGEM, VISUALIZADO, ID_MENSAGEM_RESPOSTA, ULTIMA_DATA_ATUALIZACAO};
    }
}
