/*
 * Drives the data-import screen under Robolectric against the stub company server and checks what
 * ends up in the SQLite tables and the app's files directory. Each test registers the device
 * through Apoio and runs an import with importar. It then reads the stub's request log
 * ("requisicoes") to see which pages and date ranges were asked for. confere rebuilds, from the
 * server rows, the set that seller 001 of company 1001 should receive and compares it with the
 * local table after sorting and normalising both. Tests that change stub rows restore them in
 * finally blocks, so later reads through ServidorDeTeste.iniciar see the original data.
 */
package com.prirazo.gui.importacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.classes.Configs;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.stubs.ServidorEmpresa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AtividadeImportacaoDadosTest {
    /**
     * Same text layout as the server's ultima_data_atualizacao values, so formatted times can be
     * compared to request fields as plain strings.
     */
    private static final SimpleDateFormat DATA_HORA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** Import fills every table with the server's rows for company 1001 and seller 001, and the product images. */
    @Test
    public void importacaoPreencheTabelas() throws Exception {
        String mensagem = Apoio.registrarEImportar();
        // Both the last table's success line and the image line must appear, so a run that stopped
        // partway fails with the whole message shown.
        assertTrue(mensagem, mensagem.contains("Tabela ncliente atualizada com sucesso.") && mensagem.contains("Imagens gravadas com sucesso"));
        // Each call names the local table, then the server table, then the fields to compare; the
        // first field is a code column.
        confere("TMConfigs", "empresas", "nomeempresa", "imagem", "tempoatuloc", "senha_lib_venda");
        confere("TMCadCidade", "ncidade", "codcidade", "nome", "uf");
        confere("TMCliente", "ncliente", "codclisistema", "nome", "cnpj", "limitecredito");
        confere("TMCondPag", "ncondpag", "codpag", "nome", "valor_minimo_pedido");
        confere("TMFabricante", "nfabricante", "codfabricante", "nome");
        confere("TMFamilia", "nfamilia", "codfamilia", "nome");
        confere("TMProduto", "nproduto", "codproduto", "nome", "preco", "familia", "estoque");
        confere("TMPedConfC", "npedconfc", "codvenda", "codcliente", "status");
        confere("TMPedConfI", "npedconfi", "codvenda", "codbarra", "quantidade", "precounit");
        // "local:server" pairs compare columns whose names differ on each side; here local
        // datavencimento against server dt_vencimento.
        confere("TMReceber", "nreceber", "codcliente", "documento", "valor", "datavencimento:dt_vencimento");
        confere("TMTBPreco", "ntbpreco", "codbarra", "codpreco", "preco");
        confere("TMPrClien", "nprclien", "codcliente", "codbarra", "preco");
        confere("TMPrecoVend", "nprecovend", "codvendedor", "codpreco", "principal");
        confere("TMOrdComI", "nordcomi", "codordcomp", "codbarra", "qtde");
        confere("TMCadmtvi", "ncadmtvi", "codigo", "valor", "tpmeta", "dt_inicio");
        confere("TMTpVenda", "ntpvenda", "tipovenda", "nome");
        confere("TMCCVendCRealizados", "nccvendc", "codvenda", "debcred");
        confere("TMCondpag_cliente", "ncondpag_cliente", "codpag", "codclisistema");
        confere("TMFormaPagamento", "nforma_pagamento", "codformapagamento", "nome");
        confere("TMMensagem", "nmensagem", "idmensagem", "assunto", "visualizado");
        confere("TMSenhaLibVenda", "nsenhas_liberacao_venda", "codvendedor", "senha_lib_venda");
        confere("TMCadVend", "vendedores", "codvendedor", "nome:nomevendedor", "ativo");
        // Images are saved in the files directory as company code plus file name, e.g. "1001" +
        // "0000001_1.jpg" gives "10010000001_1.jpg", and must match the stub's bytes exactly.
        File arquivos = RuntimeEnvironment.getApplication().getFilesDir();
        for (String imagem : new String[]{"0000001_1.jpg", "0000002_1.jpg"}) {
            assertArrayEquals(imagem, Files.readAllBytes(Paths.get("stubs/servidor/dados/imagens/1001", imagem)),
                    Files.readAllBytes(new File(arquivos, "1001" + imagem).toPath()));
        }
    }

    /**
     * A second import asks each dated table from its newest stored row up to the sign-in's date (the
     * sign-in gets the stored last update), and the full tables whole; only the changed rows come.
     */
    @Test
    public void segundaImportacaoPedeSoOQueMudou() throws Exception {
        Apoio.registrarEImportar();
        ServidorEmpresa servidor = ServidorDeTeste.iniciar();
        // Captured after the first import and before anything changes; these are the lower bounds
        // the second import should send.
        String cidadeMaisNova = valor("select max(ultima_data_atualizacao) from TMCadCidade");
        String mensagemMaisNova = valor("select max(ultima_data_atualizacao) from TMMensagem");
        Context contexto = RuntimeEnvironment.getApplication();
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(contexto);
        Configs configs = repositorioConfigs.buscaConfigs();
        // Sets a known last update so the sign-in request's data_inicial can be checked literally.
        configs.setUltimaDataAtualizacao(Timestamp.valueOf("2025-01-10 15:30:00"));
        repositorioConfigs.update(configs);
        String mudou = DATA_HORA.format(new Date());
        // Only message 1 of company 1001 is given the current time, which is newer than anything
        // stored, so exactly one message row falls in the next range.
        for (JsonObject linha : servidor.tabela("nmensagem")) {
            if ("1001".equals(texto(linha, "codregistro")) && "1".equals(texto(linha, "idmensagem"))) {
                linha.addProperty("ultima_data_atualizacao", mudou);
            }
        }
        // Index into the request log before the import, so the subList below holds only this
        // import's requests.
        int antes = servidor.linhas("requisicoes").size();
        // One second of slack below the start for the stored last-update time.
        long inicio = System.currentTimeMillis() - 1000;

        String mensagem = importar();

        List<JsonObject> pedidos = servidor.linhas("requisicoes").subList(antes, servidor.linhas("requisicoes").size());
        Timestamp ultima = repositorioConfigs.buscaConfigs().getUltimaDataAtualizacao();
        // The import must replace the last update with a time taken during this run.
        assertTrue(String.valueOf(ultima), ultima.getTime() >= inicio && ultima.getTime() <= System.currentTimeMillis());
        String fim = DATA_HORA.format(ultima);
        assertEquals("2025-01-10 15:30:00", texto(pedido(pedidos, "user/login", 0), "data_inicial"));
        JsonObject cidades = pedido(pedidos, "data/import/ncidade", 0);
        // A dated table is asked from its newest stored row up to the new last update.
        assertEquals(cidadeMaisNova, texto(cidades, "data_inicial"));
        assertEquals(fim, texto(cidades, "data_final"));
        // No city changed, so the server answers 204 and the screen reports nothing to update.
        assertEquals("204", texto(cidades, "codigo"));
        assertTrue(mensagem, mensagem.contains("Nada a Atualizar em ncidade."));
        JsonObject mensagens = pedido(pedidos, "data/import/nmensagem", 0);
        assertEquals(mensagemMaisNova, texto(mensagens, "data_inicial"));
        assertEquals("200", texto(mensagens, "codigo"));
        // The changed message is rewritten in place: its stamp equals the new one and there is
        // still one row with that id, not a duplicate.
        assertEquals(mudou, valor("select ultima_data_atualizacao from TMMensagem where idmensagem = ?", "1"));
        assertEquals("1", valor("select count(*) from TMMensagem where idmensagem = ?", "1"));
        // An empty data_inicial means the product table is asked for whole.
        assertEquals("", texto(pedido(pedidos, "data/import/nproduto", 0), "data_inicial"));
    }

    /** More rows than a page (2000) take one request per page, until a short page or a 204. */
    @Test
    public void importacaoPaginada() throws Exception {
        // Registers only, so the cities table starts empty and every row comes from this import.
        Apoio.registrar();
        ServidorEmpresa servidor = ServidorDeTeste.iniciar();
        List<JsonObject> cidades = servidor.tabela("ncidade");
        // Starts from the current size so the stub holds exactly 4000 cities, two full pages of
        // 2000.
        for (int i = cidades.size(); i < 4000; i++) {
            JsonObject cidade = new JsonObject();
            cidade.addProperty("codcidade", "P" + i);
            cidade.addProperty("uf", "ZZ");
            cidade.addProperty("nome", "Cidade " + i);
            cidade.addProperty("ultima_data_atualizacao", "2025-01-10 08:00:00");
            // The uf "ZZ" marks the added rows so the finally block can remove only them.
            cidades.add(cidade);
        }
        int antes = servidor.linhas("requisicoes").size();
        String mensagem;
        try {
            mensagem = importar();
        } finally {
            // Runs even if the import throws, so the extra cities never stay in the stub.
            cidades.removeIf(c -> "ZZ".equals(texto(c, "uf")));
        }
        List<JsonObject> pedidos = servidor.linhas("requisicoes").subList(antes, servidor.linhas("requisicoes").size());
        List<String> paginas = new ArrayList<>();
        for (JsonObject pedido : pedidos) {
            if (pedido.get("caminho").getAsString().endsWith("data/import/ncidade")) {
                // Each entry reads "page/size=status". offset counts pages, not rows: 0 and 1 come
                // back full with 200, and page 2 gets 204, which ends the loop.
                paginas.add(texto(pedido, "offset") + "/" + texto(pedido, "tam_pag") + "=" + texto(pedido, "codigo"));
            }
        }
        assertEquals(Arrays.asList("0/2000=200", "1/2000=200", "2/2000=204"), paginas);
        assertEquals("4000", valor("select count(*) from TMCadCidade"));
        assertTrue(mensagem, mensagem.contains("Tabela ncidade atualizada com sucesso."));
        // A second products request would be at index 1; null shows one short page was enough.
        assertEquals(null, pedido(pedidos, "data/import/nproduto", 1));
    }

    /** With the server stopped the screen shows the connection message; a refused sign-in shows why. */
    @Test
    public void falhaNaAutenticacao() throws Exception {
        Apoio.registrar();
        ServidorEmpresa servidor = ServidorDeTeste.iniciar();
        // With the stub stopped, sign-in cannot connect; reiniciar in finally brings it back for
        // the rest of the test.
        servidor.parar();
        try {
            assertEquals("Erro ao Conectar no Servidor.\n", importar());
        } finally {
            servidor.reiniciar();
        }
        JsonObject ana = null;
        for (JsonObject vendedor : servidor.tabela("vendedores")) {
            if ("1001".equals(texto(vendedor, "codregistro")) && "001".equals(texto(vendedor, "codvendedor"))) {
                ana = vendedor;
            }
        }
        // Marks seller 001 of company 1001 inactive so the sign-in is refused; the finally block
        // sets it back to "S".
        ana.addProperty("ativo", "N");
        try {
            assertEquals("O Vendedor desse Dispositivo Estão Inativo.\n", importar());
        } finally {
            ana.addProperty("ativo", "S");
        }
    }

    /**
     * Builds a fresh import screen, fires its button handler with a null view, and waits until the
     * info field shows any text, which it returns whole.
     */
    private static String importar() {
        AtividadeImportacaoDados tela = Robolectric.buildActivity(AtividadeImportacaoDados.class, new Intent("importacao_dados")).setup().get();
        EditText informacao = tela.findViewById(R.id.atividade_importacao_campo_texto_informacao);
        tela.importar(null);
        Apoio.esperar(() -> informacao.getText().length() > 0);
        return informacao.getText().toString();
    }

    /** The n-th request to the path among the given ones, or null. */
    private static JsonObject pedido(List<JsonObject> pedidos, String caminho, int n) {
        for (JsonObject pedido : pedidos) {
            // n is decremented only when the path matches, thanks to short-circuit &&; with n = 1
            // the first match leaves n at 0 and the second match is returned.
            if (pedido.get("caminho").getAsString().endsWith(caminho) && n-- == 0) {
                return pedido;
            }
        }
        return null;
    }

    /**
     * Compares the fields ("local" or "local:server" names) of the local table with the server's rows
     * that company 1001's seller 001 (type V) receives.
     */
    private static void confere(String local, String tabela, String... campos) {
        ServidorEmpresa servidor = ServidorDeTeste.iniciar();
        List<String> codVendas = new ArrayList<>();
        // Collects seller 001's order codes, because order items carry no seller and are kept only
        // when they belong to one of these orders.
        for (JsonObject pedido : servidor.linhas("npedconfc")) {
            if ("1001".equals(texto(pedido, "codregistro")) && "001".equals(texto(pedido, "codvendedor"))) {
                codVendas.add(texto(pedido, "codvenda"));
            }
        }
        List<String> esperadas = new ArrayList<>();
        for (JsonObject linha : servidor.linhas(tabela)) {
            String vendedor = texto(linha, "codvendedor");
            // Tables in this list hold rows per seller and keep only seller 001's; all other
            // tables keep every row.
            boolean doVendedor = !Arrays.asList("nsenhas_liberacao_venda", "nccvendc", "nprecovend", "ncadmtvi", "npedconfc", "nreceber").contains(tabela) || "001".equals(vendedor);
            if (tabela.equals("nmensagem")) {
                // Messages are kept when seller 001 sent them, or when they are addressed to 001
                // or to "0".
                doVendedor = "001".equals(vendedor) || Arrays.asList("001", "0").contains(texto(linha, "coddestinatario"));
            }
            // Rows without codregistro are shared by all companies and always count; rows with one
            // must be company 1001's.
            if ((!linha.has("codregistro") || "1001".equals(texto(linha, "codregistro"))) && doVendedor
                    && (!tabela.equals("npedconfi") || codVendas.contains(texto(linha, "codvenda")))) {
                StringBuilder valores = new StringBuilder();
                for (String campo : campos) {
                    // indexOf gives -1 when there is no colon, so substring(0) keeps the whole
                    // name; for "nome:nomevendedor" it yields "nomevendedor".
                    valores.append(normal(texto(linha, campo.substring(campo.indexOf(':') + 1)))).append('|');
                }
                esperadas.add(valores.toString());
            }
        }
        List<String> obtidas = new ArrayList<>();
        StringBuilder colunas = new StringBuilder();
        for (String campo : campos) {
            // split(":")[0] takes the local column name, e.g. "nome" from "nome:nomevendedor".
            colunas.append(colunas.length() == 0 ? "" : ", ").append(campo.split(":")[0]);
        }
        Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDb().rawQuery("select " + colunas + " from " + local, null);
        while (cursor.moveToNext()) {
            StringBuilder valores = new StringBuilder();
            for (int i = 0; i < campos.length; i++) {
                valores.append(normal(cursor.getString(i))).append('|');
            }
            obtidas.add(valores.toString());
        }
        cursor.close();
        // Both lists are sorted, so neither the server's order nor the insert order matters.
        Collections.sort(esperadas);
        Collections.sort(obtidas);
        // Guards against an empty server selection, where two empty lists would pass the equality
        // check.
        assertTrue(local, !esperadas.isEmpty());
        assertEquals(local, esperadas, obtidas);
    }

    /** Numbers compared by value (500.0 on the server, 500 in SQLite). */
    private static String normal(String valor) {
        try {
            // "500.0" and "500" both become "500.0"; codes such as "001" become "1.0" on both
            // sides, so they still match.
            return String.valueOf(Double.parseDouble(valor));
        } catch (RuntimeException e) {
            // Non-numbers stay as they are. Null (which makes parseDouble throw) becomes the text
            // "null" on both sides.
            return String.valueOf(valor);
        }
    }

    private static String valor(String sql, String... argumentos) {
        Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDb().rawQuery(sql, argumentos);
        try {
            // Text of the first column of the first row, or null when the query returns no rows;
            // the cursor is closed either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String texto(JsonObject linha, String campo) {
        // Null both for a missing field and for a JSON null, so callers can compare with
        // "x".equals(...) without checks.
        return linha.get(campo) == null || linha.get(campo).isJsonNull() ? null : linha.get(campo).getAsString();
    }
}
