/*
 * Replacement of the company server (and of ViaCEP) for runs and tests. It is not the company's
 * server: a small JDK HTTP server answering the app's protocol under /servico/... and ViaCEP's
 * /ws/<cep>/json on one port, from the small data set in stubs/servidor/dados/. It signs in,
 * filters and pages imports, stores what is exported and serves it back, marks messages read,
 * keeps positions and backups. State lives in memory and in <data folder>/estado/.
 */
package com.prirazo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServidorEmpresa {
	private static final String JSON = "application/json; charset=utf-8";
	private static final String TEXTO = "text/plain; charset=utf-8";
	/** Tables whose rows belong to one seller (a "G" seller gets every seller's rows). */
	private static final List<String> TABELAS_DO_VENDEDOR = Arrays.asList("nsenhas_liberacao_venda", "nccvendc",
			"nprecovend", "ncadmtvi", "npedconfc", "nreceber");

	private HttpServer servidor;
	private ExecutorService executor;
	private int porta;
	private final Dados dados;
	/** MVSESSION cookie -> {codregistro, codvendedor, id_device}. */
	private final Map<String, String[]> sessoes = new HashMap<>();
	private String ultimoCodigoRecuperacao;

	private ServidorEmpresa(int porta, Path pastaDados) throws IOException {
		dados = new Dados(pastaDados);
		this.porta = porta;
		reiniciar();
		this.porta = servidor.getAddress().getPort();
	}

	/** Listens on the port; after parar(), again on the same port with the same data. */
	public void reiniciar() throws IOException {
		executor = Executors.newCachedThreadPool();
		// The server listens over plain HTTP on the loopback address only, while ViaCEP is reached
		// over HTTPS on its public host.
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext("/", this::tratar);
		servidor.setExecutor(executor);
		servidor.start();
	}

	public static ServidorEmpresa iniciar(int porta, Path pastaDados) throws IOException {
		return new ServidorEmpresa(porta, pastaDados);
	}

	public int getPorta() {
		return porta;
	}

	public void parar() {
		servidor.stop(0);
		executor.shutdownNow();
	}

	/** The table's own rows, not a copy: tests change them (add rows, move dates) between requests. */
	public synchronized List<JsonObject> tabela(String tabela) {
		return dados.linhas(tabela);
	}

	/** The 6-digit code of the last password-recovery "e-mail". */
	public synchronized String ultimoCodigoRecuperacao() {
		return ultimoCodigoRecuperacao;
	}

	/**
	 * Copy of a table's rows: the import tables (ncliente, nmensagem, nproduto, npedconfc, ...),
	 * empresas, vendedores, aparelhos, localizacoes, and what was received: vendas_recebidas,
	 * extratos, logs, backups (row "arquivo" = saved file), requisicoes (every request: "caminho",
	 * its parameters and "codigo", the status answered).
	 */
	public synchronized List<JsonObject> linhas(String tabela) {
		List<JsonObject> copia = new ArrayList<>();
		for (JsonObject linha : dados.linhas(tabela)) {
			copia.add(linha.deepCopy());
		}
		return copia;
	}

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path pasta = Paths.get(args.length > 1 ? args[1] : "stubs/servidor/dados");
		ServidorEmpresa s = iniciar(porta, pasta);
		System.out.println("Servidor da empresa (substituto) em " + pasta.toAbsolutePath());
		System.out.println("  -Dprirazo.url.servidor=http://127.0.0.1:" + s.getPorta() + "/servico");
		System.out.println("  -Dprirazo.url.cep=http://127.0.0.1:" + s.getPorta() + "/ws/{CEP}/json");
	}

	// ------------------------------------------------------------------ HTTP

	private static class Resposta {
		final int codigo;
		final byte[] corpo;
		final String tipo;

		Resposta(int codigo, byte[] corpo, String tipo) {
			this.codigo = codigo;
			this.corpo = corpo;
			this.tipo = tipo;
		}
	}

	private static class Requisicao {
		HttpExchange troca;
		byte[] corpo;
		Map<String, String> parametros = new HashMap<>();
		JsonObject json;
		String[] sessao;

		String p(String nome) {
			return parametros.get(nome);
		}
	}

	private void tratar(HttpExchange troca) {
		Resposta resposta;
		try {
			Requisicao r = new Requisicao();
			r.troca = troca;
			r.corpo = troca.getRequestBody().readAllBytes();
			lerParametros(r.parametros, troca.getRequestURI().getRawQuery());
			String tipo = troca.getRequestHeaders().getFirst("Content-Type");
			if (tipo != null && tipo.contains("x-www-form-urlencoded")) {
				lerParametros(r.parametros, new String(r.corpo, StandardCharsets.UTF_8));
			} else if (tipo != null && tipo.contains("json") && r.corpo.length > 0) {
				JsonElement json = JsonParser.parseString(new String(r.corpo, StandardCharsets.UTF_8)).getAsJsonObject().get("json");
				r.json = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
			}
			synchronized (this) {
				r.sessao = sessoes.get(cookie(troca));
				resposta = responder(r, troca.getRequestURI().getPath());
				JsonObject requisicao = new JsonObject();
				requisicao.addProperty("caminho", troca.getRequestURI().getPath());
				r.parametros.forEach(requisicao::addProperty);
				requisicao.addProperty("codigo", resposta.codigo);
				dados.linhas("requisicoes").add(requisicao);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resposta = texto(500, "erro: " + e);
		}
		try {
			troca.getResponseHeaders().set("Content-Type", resposta.tipo);
			if (resposta.corpo.length == 0) {
				troca.sendResponseHeaders(resposta.codigo, -1);
			} else {
				troca.sendResponseHeaders(resposta.codigo, resposta.corpo.length);
				try (OutputStream saida = troca.getResponseBody()) {
					saida.write(resposta.corpo);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			troca.close();
		}
	}

	private static void lerParametros(Map<String, String> parametros, String texto) {
		if (texto == null || texto.isEmpty()) {
			return;
		}
		for (String par : texto.split("&")) {
			int igual = par.indexOf('=');
			String nome = URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), StandardCharsets.UTF_8);
			String valor = igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8);
			parametros.putIfAbsent(nome, valor);
		}
	}

	private static String cookie(HttpExchange troca) {
		List<String> cookies = troca.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String linha : cookies) {
				for (String c : linha.split(";")) {
					if (c.trim().startsWith("MVSESSION=")) {
						return c.trim().substring("MVSESSION=".length());
					}
				}
			}
		}
		return null;
	}

	private Resposta responder(Requisicao r, String caminho) throws IOException {
		if (caminho.startsWith("/ws/")) {
			// Only the path segment right after /ws/ is read, so the format segment is ignored and
			// the answer is JSON even for /ws/<cep>/xml. ViaCEP instead answers in the format the
			// path names, such as json or xml.
			return cep(caminho.substring(4).split("/")[0]);
		}
		switch (caminho) {
			case "/servico/user/login":
				return login(r);
			case "/servico/user/login_vendedor":
			case "/servico/user/cadastrar_senha_vendedor":
			case "/servico/user/enviar_senha_recuperacao_vendedor":
			case "/servico/user/recuperar_senha_vendedor":
				return senhaVendedor(r, caminho.substring("/servico/user/".length()));
			case "/servico/user/geolocation/timeupdate":
				return texto(200, Dados.texto(dados.linhas("empresas").get(0), "tempoatuloc"));
			case "/servico/data/exportar_arquivo_backup":
				return backup(r);
		}
		if (r.sessao == null) {
			return texto(401, "sessao invalida");
		}
		if (caminho.startsWith("/servico/data/import/")) {
			return importar(r, caminho.substring("/servico/data/import/".length()));
		} else if (caminho.startsWith("/servico/data/export/")) {
			return exportar(r, caminho.substring("/servico/data/export/".length()));
		} else if (caminho.equals("/servico/data/update_message")) {
			return mensagemLida(r);
		} else if (caminho.equals("/servico/user/geolocation/update")) {
			return gravarLocalizacao(r);
		} else if (caminho.equals("/servico/user/geolocation")) {
			JsonObject corpo = new JsonObject();
			corpo.add("localizacoes", lista(filtrar("localizacoes", "codregistro", r.sessao[0])));
			return json(200, corpo);
		}
		return texto(404, "caminho desconhecido");
	}

	// ------------------------------------------------------------------ sign-in and passwords

	/** Registration (no tipovendedor) and every task's sign-in. */
	private Resposta login(Requisicao r) {
		boolean registro = r.p("tipovendedor") == null;
		String codRegistro = r.p("cod_registro");
		String idDevice = r.p("id_device");
		String codVendedor = r.p("cod_vendedor");
		JsonObject empresa = dados.busca("empresas", "codregistro", codRegistro);
		if (empresa == null) {
			return texto(registro ? 404 : 401, "codregistro invalido");
		}
		JsonObject aparelho = dados.busca("aparelhos", "codregistro", codRegistro, "idaparelho", idDevice);
		if (codVendedor == null || codVendedor.isEmpty()) {
			// An unknown device is bound to the company's seller for new devices.
			codVendedor = aparelho != null ? Dados.texto(aparelho, "codvendedor") : Dados.texto(empresa, "_vendedor_aparelho_novo");
		} else if (aparelho != null && !codVendedor.equals(Dados.texto(aparelho, "codvendedor"))) {
			return texto(registro ? 404 : 400, "aparelho de outro vendedor");
		}
		JsonObject vendedor = dados.busca("vendedores", "codregistro", codRegistro, "codvendedor", codVendedor);
		if (vendedor == null || idDevice == null || idDevice.isEmpty()) {
			return texto(registro ? 404 : 400, "id_device invalido");
		}
		if (!"S".equals(Dados.texto(vendedor, "ativo"))) {
			return texto(registro ? 401 : 402, "vendedor inativo");
		}
		if (desatualizada(r.p("release"), empresa)) {
			return texto(403, "versao desatualizada");
		}
		if (aparelho == null) {
			aparelho = new JsonObject();
			aparelho.addProperty("codregistro", codRegistro);
			aparelho.addProperty("idaparelho", idDevice);
			aparelho.addProperty("codvendedor", codVendedor);
			dados.linhas("aparelhos").add(aparelho);
			dados.gravar("aparelhos");
		}
		String sessao = UUID.randomUUID().toString();
		sessoes.put(sessao, new String[]{codRegistro, codVendedor, idDevice});
		r.troca.getResponseHeaders().add("Set-Cookie", "MVSESSION=" + sessao + "; Path=/");
		return json(200, configs(empresa, vendedor, r.p("release")));
	}

	private static boolean desatualizada(String release, JsonObject empresa) {
		String minima = Dados.texto(empresa, "_release_minima");
		if (release == null || release.isEmpty() || minima == null) {
			return false;
		}
		String[] a = release.split("\\."), b = minima.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	/** The Configs object: the company's settings plus the seller's fields. */
	private static JsonObject configs(JsonObject empresa, JsonObject vendedor, String release) {
		JsonObject c = new JsonObject();
		for (Map.Entry<String, JsonElement> campo : empresa.entrySet()) {
			if (!campo.getKey().startsWith("_")) {
				c.add(campo.getKey(), campo.getValue());
			}
		}
		for (String campo : new String[]{"codvendedor", "nomevendedor", "tipovendedor", "id_vendedor", "email_vendedor", "senha_vendedor", "ativo"}) {
			c.add(campo, vendedor.get(campo));
		}
		c.addProperty("versao_maisvendas", release == null ? "" : release);
		c.addProperty("ultimadataatualizacao", agora());
		return c;
	}

	private Resposta senhaVendedor(Requisicao r, String operacao) {
		JsonObject empresa = dados.busca("empresas", "codregistro", r.p("cod_registro"));
		if (empresa != null && desatualizada(r.p("release"), empresa)) {
			return texto(403, "versao desatualizada");
		}
		JsonObject vendedor = dados.busca("vendedores", "codregistro", r.p("cod_registro"), "codvendedor", r.p("cod_vendedor"));
		if (operacao.equals("login_vendedor")) {
			String hash = vendedor == null ? null : Dados.texto(vendedor, "_hash_senha");
			return hash != null && hash.equalsIgnoreCase(r.p("hash_senha")) ? texto(200, "OK") : texto(501, "senha invalida");
		}
		if (vendedor == null) {
			return texto(404, "Vendedor nao cadastrado");
		}
		if (operacao.equals("cadastrar_senha_vendedor")) {
			vendedor.addProperty("_hash_senha", r.p("hash_senha"));
		} else if (operacao.equals("enviar_senha_recuperacao_vendedor")) {
			String email = Dados.texto(vendedor, "email_vendedor");
			if (email == null || email.isEmpty()) {
				return texto(500, "Vendedor sem e-mail");
			}
			ultimoCodigoRecuperacao = String.format("%06d", new SecureRandom().nextInt(1000000));
			vendedor.addProperty("_hash_recuperacao", sha512(ultimoCodigoRecuperacao));
			System.out.println("[e-mail para " + email + "] codigo de recuperacao de senha: " + ultimoCodigoRecuperacao);
		} else {
			String hash = Dados.texto(vendedor, "_hash_recuperacao");
			if (hash == null || !hash.equalsIgnoreCase(r.p("hash_senha_recuperacao"))) {
				return texto(501, "codigo de recuperacao invalido");
			}
			vendedor.remove("_hash_recuperacao");
			vendedor.addProperty("_hash_senha", r.p("hash_senha"));
		}
		dados.gravar("vendedores");
		return texto(200, "OK");
	}

	static String sha512(String texto) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-512").digest(texto.getBytes(StandardCharsets.UTF_8));
			return String.format("%0128x", new BigInteger(1, hash));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------------ imports

	private Resposta importar(Requisicao r, String tabela) throws IOException {
		String codRegistro = r.p("cod_registro") != null ? r.p("cod_registro") : r.sessao[0];
		JsonObject vendedor = dados.busca("vendedores", "codregistro", r.sessao[0], "codvendedor", r.sessao[1]);
		int pagina = r.p("offset") == null ? 0 : Integer.parseInt(r.p("offset"));
		int tamanho = r.p("tam_pag") == null ? 2000 : Integer.parseInt(r.p("tam_pag"));
		JsonObject corpo = new JsonObject();
		List<JsonObject> linhas;
		switch (tabela) {
			case "nconfig":
				if (pagina > 0) {
					return texto(204, "");
				}
				JsonArray configs = new JsonArray();
				configs.add(configs(dados.busca("empresas", "codregistro", codRegistro), vendedor, r.p("release")));
				corpo.add("configs", configs);
				return json(200, corpo);
			case "imagens_produtos":
				return imagens(codRegistro);
			case "sincronizar_estoque":
				JsonArray estoques = new JsonArray();
				for (JsonObject produto : filtrar("nproduto", "codregistro", codRegistro)) {
					JsonObject estoque = new JsonObject();
					estoque.add("codproduto", produto.get("codproduto"));
					estoque.add("codregistro", produto.get("codregistro"));
					estoque.add("estoque", produto.get("estoque"));
					estoques.add(estoque);
				}
				corpo.add("sincronizar_estoque", estoques);
				return json(200, corpo);
			case "atualiza_estoque":
				// The product named by cod_produto, with its current stock.
				JsonObject produto = dados.busca("nproduto", "codregistro", codRegistro, "codproduto", r.p("cod_produto"));
				if (produto == null) {
					return texto(204, "");
				}
				JsonArray produtos = new JsonArray();
				produtos.add(produto);
				corpo.add("produtos", produtos);
				return json(200, corpo);
			case "nvendedor":
				linhas = new ArrayList<>();
				for (JsonObject aparelho : filtrar("aparelhos", "codregistro", codRegistro)) {
					JsonObject linha = aparelho.deepCopy();
					JsonObject dono = dados.busca("vendedores", "codregistro", codRegistro, "codvendedor", Dados.texto(aparelho, "codvendedor"));
					linha.add("nomevendedor", dono == null ? null : dono.get("nomevendedor"));
					linhas.add(linha);
				}
				break;
			case "ncadvend":
				linhas = new ArrayList<>();
				for (JsonObject v : filtrar("vendedores", "codregistro", codRegistro)) {
					JsonObject linha = new JsonObject();
					for (String campo : new String[]{"codregistro", "codvendedor", "ativo", "ultima_data_atualizacao"}) {
						linha.add(campo, v.get(campo));
					}
					linha.add("nome", v.get("nomevendedor"));
					linhas.add(linha);
				}
				break;
			default:
				if (!tabela.startsWith("n") || !dados.existe(tabela)) {
					return texto(404, "tabela desconhecida");
				}
				linhas = new ArrayList<>();
				boolean gerente = vendedor != null && "G".equals(Dados.texto(vendedor, "tipovendedor"));
				for (JsonObject linha : dados.linhas(tabela)) {
					if (linha.has("codregistro") && !codRegistro.equals(Dados.texto(linha, "codregistro"))) {
						continue;
					}
					if (!gerente && TABELAS_DO_VENDEDOR.contains(tabela) && !r.sessao[1].equals(Dados.texto(linha, "codvendedor"))) {
						continue;
					}
					if (tabela.equals("nmensagem") && !r.sessao[1].equals(Dados.texto(linha, "codvendedor"))
							&& !r.sessao[1].equals(Dados.texto(linha, "coddestinatario")) && !"0".equals(Dados.texto(linha, "coddestinatario"))) {
						continue;
					}
					linhas.add(linha);
				}
		}
		// Changed since data_inicial (exclusive) up to data_final (inclusive).
		String inicial = r.p("data_inicial"), fim = r.p("data_final");
		List<JsonObject> selecionadas = new ArrayList<>();
		for (JsonObject linha : linhas) {
			String data = Dados.texto(linha, "ultima_data_atualizacao");
			if (data == null || ((inicial == null || inicial.isEmpty() || data.compareTo(inicial) > 0)
					&& (fim == null || fim.isEmpty() || data.compareTo(fim) <= 0))) {
				selecionadas.add(linha);
			}
		}
		// The app deletes these two tables before saving each page, so they come whole in page 0.
		if (tabela.equals("ntbpreco") || tabela.equals("nreceber")) {
			tamanho = Math.max(tamanho, selecionadas.size());
		}
		int inicio = Math.min((int) Math.min((long) pagina * tamanho, Integer.MAX_VALUE), selecionadas.size());
		List<JsonObject> pag = selecionadas.subList(inicio, Math.min(inicio + tamanho, selecionadas.size()));
		if (pag.isEmpty()) {
			return texto(204, "");
		}
		corpo.add(tabela.equals("ncadvend") ? "cadvend" : tabela.equals("nvendedor") ? "vendedor" : dados.chave(tabela), lista(pag));
		if (tabela.equals("npedconfc")) {
			List<JsonObject> itens = new ArrayList<>();
			for (JsonObject c : pag) {
				itens.addAll(filtrar("npedconfi", "codregistro", codRegistro, "codempresa", Dados.texto(c, "codempresa"),
						"codvenda", Dados.texto(c, "codvenda"), "origem", Dados.texto(c, "origem"), "codvendadisp", Dados.texto(c, "codvendadisp")));
			}
			corpo.add("pedConfI", lista(itens));
		}
		return json(200, corpo);
	}

	/** ZIP of <data folder>/imagens/<codregistro>/<codproduto>_<n>.jpg, entries at the root. */
	private Resposta imagens(String codRegistro) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			Path pasta = dados.pastaEstado().getParent().resolve("imagens").resolve(codRegistro);
			if (Files.isDirectory(pasta)) {
				try (DirectoryStream<Path> arquivos = Files.newDirectoryStream(pasta)) {
					for (Path arquivo : arquivos) {
						zip.putNextEntry(new ZipEntry(arquivo.getFileName().toString()));
						zip.write(Files.readAllBytes(arquivo));
						zip.closeEntry();
					}
				}
			}
		}
		return new Resposta(200, bytes.toByteArray(), "application/zip");
	}

	// ------------------------------------------------------------------ exports

	private Resposta exportar(Requisicao r, String tipo) {
		String codRegistro = r.sessao[0];
		JsonObject dadosEnviados = r.json == null ? new JsonObject() : r.json;
		JsonArray resultados = new JsonArray();
		switch (tipo) {
			case "clientes":
				for (JsonElement c : array(dadosEnviados, "clientes")) {
					resultados.add(exportarCliente(codRegistro, c.getAsJsonObject()));
				}
				dados.gravar("ncliente");
				break;
			case "vendas":
				for (JsonElement v : array(dadosEnviados, "vendas")) {
					resultados.add(exportarVenda(codRegistro, r.sessao[1], v.getAsJsonObject()));
				}
				for (String t : new String[]{"vendas_recebidas", "npedconfc", "npedconfi", "nccvendc"}) {
					dados.gravar(t);
				}
				break;
			case "imprimir":
			case "gerar_extrato":
				// The statement would be e-mailed; it is recorded, checked against the seller's password.
				JsonObject extrato = dadosEnviados.deepCopy();
				extrato.addProperty("tipo", tipo);
				extrato.addProperty("codregistro", codRegistro);
				extrato.addProperty("codvendedor", r.sessao[1]);
				extrato.addProperty("data", agora());
				dados.linhas("extratos").add(extrato);
				dados.gravar("extratos");
				JsonObject vendedor = dados.busca("vendedores", "codregistro", codRegistro, "codvendedor", r.sessao[1]);
				String senha = Dados.texto(dadosEnviados, "password");
				resultados.add(resultado(senha != null && !senha.equals(Dados.texto(vendedor, "senha_vendedor"))));
				break;
			case "mensagem":
				for (JsonElement m : array(dadosEnviados, "mensagem")) {
					resultados.add(exportarMensagem(codRegistro, r.sessao[1], dadosEnviados, m.getAsJsonObject()));
				}
				dados.gravar("nmensagem");
				break;
			case "logs_sistema":
				for (JsonElement l : array(dadosEnviados, "logs")) {
					JsonObject log = l.getAsJsonObject();
					log.addProperty("codregistro", codRegistro);
					log.addProperty("codvendedor", r.sessao[1]);
					dados.linhas("logs").add(log);
				}
				dados.gravar("logs");
				resultados.add(resultado(false));
				break;
			case "sincronizar_estoque":
				JsonObject estoque = dadosEnviados.getAsJsonObject("sincronizar_estoque");
				JsonObject produto = estoque == null ? null : dados.busca("nproduto", "codregistro", codRegistro, "codproduto", Dados.texto(estoque, "codproduto"));
				if (produto == null) {
					return texto(200, "PRODUTO NAO ENCONTRADO");
				}
				try {
					produto.addProperty("estoque", Double.parseDouble(Dados.texto(estoque, "estoque")));
					produto.addProperty("dataestoque", agora());
					produto.addProperty("ultima_data_atualizacao", agora());
					dados.gravar("nproduto");
				} catch (RuntimeException e) {
					// "null" stock: nothing to store
				}
				return texto(200, "OK");
			default:
				return texto(404, "exportacao desconhecida");
		}
		JsonObject corpo = new JsonObject();
		corpo.add("resultados", resultados);
		return json(200, corpo);
	}

	/** Upsert by "E<code>" (edited server client) or by cnpj; a new client gets the next code. */
	private JsonObject exportarCliente(String codRegistro, JsonObject cliente) {
		String enviado = Dados.texto(cliente, "codclisistema");
		String cnpj = Dados.texto(cliente, "cnpj");
		JsonObject resultado = new JsonObject();
		if (cnpj == null || cnpj.isEmpty() || Dados.texto(cliente, "nome") == null || Dados.texto(cliente, "nome").isEmpty()) {
			resultado.addProperty("erro", true);
			JsonArray erros = new JsonArray();
			erros.add("CPF/CNPJ e nome sao obrigatorios");
			resultado.add("erros", erros);
			resultado.addProperty("cnpj", "");
			resultado.addProperty("codCliSistema", enviado);
			return resultado;
		}
		JsonObject existente = null;
		if (enviado != null && enviado.startsWith("E")) {
			try {
				existente = dados.busca("ncliente", "codregistro", codRegistro, "codclisistema", String.valueOf(Integer.parseInt(enviado.substring(1))));
			} catch (NumberFormatException e) {
				// not an edited server client
			}
		}
		if (existente == null) {
			existente = dados.busca("ncliente", "codregistro", codRegistro, "cnpj", cnpj);
		}
		String codigo = existente != null ? Dados.texto(existente, "codclisistema") : String.valueOf(dados.maior("ncliente", "codclisistema", "codregistro", codRegistro) + 1);
		cliente.remove("idCliente");
		cliente.addProperty("codregistro", codRegistro);
		cliente.addProperty("codclisistema", codigo);
		cliente.addProperty("exportado", "S");
		cliente.addProperty("processado_egestao", "S");
		cliente.addProperty("ultima_data_atualizacao", agora());
		if (Dados.texto(cliente, "ativo") == null) {
			cliente.addProperty("ativo", "S");
		}
		List<JsonObject> clientes = dados.linhas("ncliente");
		if (existente != null) {
			clientes.set(clientes.indexOf(existente), cliente);
		} else {
			clientes.add(cliente);
		}
		resultado.addProperty("erro", false);
		resultado.add("erros", new JsonArray());
		resultado.addProperty("cnpj", cnpj);
		resultado.addProperty("codCliSistema", codigo);
		return resultado;
	}

	/**
	 * Stores the sale once (same codpedido and hash/cod_exportacao = same sale) and turns it into a
	 * completed order (npedconfc/npedconfi) and its deb/cred rows (nccvendc) for later imports.
	 */
	private JsonObject exportarVenda(String codRegistro, String codVendedor, JsonObject venda) {
		String codPedido = Dados.texto(venda, "codpedido");
		String chave = Dados.texto(venda, "hash_exportacao") != null ? "hash_exportacao" : "cod_exportacao";
		JsonObject resultado = new JsonObject();
		resultado.addProperty("codpedido", venda.has("codpedido") ? venda.get("codpedido").getAsInt() : 0);
		resultado.addProperty("erro", false);
		JsonArray itens = array(venda, "itens_vendasi");
		resultado.addProperty("erroItens", itens.size() == 0);
		if (itens.size() == 0 || dados.busca("vendas_recebidas", "codregistro", codRegistro, "codpedido", codPedido, chave, Dados.texto(venda, chave)) != null) {
			return resultado;
		}
		String codVenda = String.valueOf(dados.maior("npedconfc", "codvenda", "codregistro", codRegistro) + 1);
		venda.addProperty("codregistro", codRegistro);
		venda.addProperty("codvenda", codVenda);
		venda.addProperty("data_recebimento", agora());
		dados.linhas("vendas_recebidas").add(venda);

		String vendedorVenda = Dados.texto(venda, "codvendedor") != null ? Dados.texto(venda, "codvendedor") : codVendedor;
		JsonObject cliente = dados.busca("ncliente", "codregistro", codRegistro, "codclisistema", Dados.texto(venda, "codcliente"));
		JsonObject vendedor = dados.busca("vendedores", "codregistro", codRegistro, "codvendedor", vendedorVenda);
		JsonObject pedido = new JsonObject();
		pedido.addProperty("codregistro", codRegistro);
		pedido.addProperty("codempresa", "01");
		pedido.addProperty("codvenda", codVenda);
		pedido.addProperty("origem", "MV");
		pedido.addProperty("codvendadisp", codPedido);
		pedido.addProperty("dt_venda", Dados.texto(venda, "dataemissao") != null ? Dados.texto(venda, "dataemissao") : agora());
		pedido.addProperty("codvendedor", vendedorVenda);
		pedido.addProperty("status", "Recebido");
		pedido.addProperty("nomecliente", cliente == null ? "" : Dados.texto(cliente, "nome"));
		pedido.addProperty("codcliente", Dados.texto(venda, "codcliente"));
		pedido.addProperty("nomevendedor", vendedor == null ? "" : Dados.texto(vendedor, "nomevendedor"));
		pedido.addProperty("autorizado", "N");
		pedido.addProperty("ultima_data_atualizacao", agora());
		dados.linhas("npedconfc").add(pedido);
		for (JsonElement e : itens) {
			JsonObject item = e.getAsJsonObject();
			JsonObject produto = dados.busca("nproduto", "codregistro", codRegistro, "codproduto", Dados.texto(item, "codproduto"));
			JsonObject i = new JsonObject();
			for (String campo : new String[]{"codregistro", "codempresa", "codvenda", "origem", "codvendadisp"}) {
				i.add(campo, pedido.get(campo));
			}
			i.add("codbarra", produto == null ? item.get("codproduto") : produto.get("codbarra"));
			i.add("quantidade", item.get("quantidadecv"));
			i.add("precounit", item.get("precocv"));
			for (String campo : new String[]{"unidade", "codfabricante", "embalagem"}) {
				i.add(campo, produto == null ? null : produto.get(campo));
			}
			i.add("nomeproduto", produto == null ? null : produto.get("nome"));
			i.add("descvalor", item.get("descvalor"));
			i.add("item_bloq_desc", item.get("item_bloq_desc"));
			dados.linhas("npedconfi").add(i);
		}
		for (JsonElement e : array(venda, "lista_ccvendc")) {
			JsonObject cc = e.getAsJsonObject().deepCopy();
			for (String campo : new String[]{"codregistro", "codvenda", "origem", "codvendadisp"}) {
				cc.add(campo, pedido.get(campo));
			}
			cc.addProperty("ultima_data_atualizacao", agora());
			dados.linhas("nccvendc").add(cc);
		}
		return resultado;
	}

	private JsonObject exportarMensagem(String codRegistro, String codVendedor, JsonObject envio, JsonObject mensagem) {
		boolean nova = !"N".equalsIgnoreCase(Dados.texto(envio, "mensagem_nova"));
		int respondida = envio.has("idMensagem") ? envio.get("idMensagem").getAsInt() : 0;
		int id = dados.maior("nmensagem", "idmensagem", "codregistro", codRegistro) + 1;
		mensagem.addProperty("codregistro", codRegistro);
		mensagem.addProperty("idmensagem", id);
		if (Dados.texto(mensagem, "codvendedor") == null) {
			mensagem.addProperty("codvendedor", codVendedor);
		}
		mensagem.addProperty("data_envio_mensagem", agora());
		mensagem.addProperty("visualizado", "N");
		mensagem.addProperty("id_mensagem_resposta", nova ? 0 : respondida);
		mensagem.addProperty("ultima_data_atualizacao", agora());
		dados.linhas("nmensagem").add(mensagem);
		JsonObject original = nova ? null : dados.busca("nmensagem", "codregistro", codRegistro, "idmensagem", String.valueOf(respondida));
		if (original != null) {
			original.addProperty("data_resposta_mensagem", agora());
			original.addProperty("ultima_data_atualizacao", agora());
		}
		JsonObject resultado = resultado(false);
		resultado.addProperty("idMensagem", id);
		return resultado;
	}

	private Resposta mensagemLida(Requisicao r) {
		JsonObject envio = r.json == null ? new JsonObject() : r.json;
		String codRegistro = Dados.texto(envio, "codRegistro") != null ? Dados.texto(envio, "codRegistro") : r.sessao[0];
		JsonObject mensagem = dados.busca("nmensagem", "codregistro", codRegistro, "idmensagem", Dados.texto(envio, "idMensagem"));
		if (mensagem == null) {
			return texto(404, "mensagem nao encontrada");
		}
		mensagem.addProperty("visualizado", "S");
		mensagem.addProperty("data_leitura_mensagem", agora());
		mensagem.addProperty("ultima_data_atualizacao", agora());
		dados.gravar("nmensagem");
		return texto(200, "OK");
	}

	// ------------------------------------------------------------------ positions and backups

	/** Latest position per (codregistro, codvendedor, idaparelho). */
	private Resposta gravarLocalizacao(Requisicao r) {
		JsonObject envio = r.json == null ? new JsonObject() : r.json;
		String codRegistro = r.sessao[0], codVendedor = r.sessao[1];
		String idAparelho = Dados.texto(envio, "id_device") != null ? Dados.texto(envio, "id_device") : r.sessao[2];
		JsonObject linha = dados.busca("localizacoes", "codregistro", codRegistro, "codvendedor", codVendedor, "idaparelho", idAparelho);
		if (linha == null) {
			linha = new JsonObject();
			linha.addProperty("codregistro", codRegistro);
			linha.addProperty("id_localizacaodispositivo", dados.maior("localizacoes", "id_localizacaodispositivo") + 1);
			linha.addProperty("codvendedor", codVendedor);
			linha.addProperty("idaparelho", idAparelho);
			dados.linhas("localizacoes").add(linha);
		}
		JsonObject vendedor = dados.busca("vendedores", "codregistro", codRegistro, "codvendedor", codVendedor);
		linha.addProperty("latitude", Double.parseDouble(Dados.texto(envio, "latitude")));
		linha.addProperty("longitude", Double.parseDouble(Dados.texto(envio, "longitude")));
		linha.add("nome_vendedor", vendedor == null ? null : vendedor.get("nomevendedor"));
		linha.addProperty("data_ultima_atualizacao", agora());
		dados.gravar("localizacoes");
		return texto(200, "OK");
	}

	/** Multipart body with boundary from Content-Type ("*****"); the part is saved as a file. */
	private Resposta backup(Requisicao r) throws IOException {
		String tipo = r.troca.getRequestHeaders().getFirst("Content-Type");
		if (tipo == null || !tipo.contains("boundary=")) {
			return texto(400, "multipart esperado");
		}
		byte[] separador = ("--" + tipo.substring(tipo.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int inicio = indice(r.corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), indice(r.corpo, separador, 0));
		int fim = indice(r.corpo, ("\r\n" + new String(separador, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), inicio);
		if (inicio < 0 || fim < 0) {
			return texto(400, "multipart invalido");
		}
		String codRegistro = r.troca.getRequestHeaders().getFirst("CODREGISTRO");
		String codVendedor = r.troca.getRequestHeaders().getFirst("CODVENDEDOR");
		String idVendedor = r.troca.getRequestHeaders().getFirst("IDVENDEDOR");
		Path pasta = dados.pastaEstado().resolve("backups");
		Files.createDirectories(pasta);
		Path arquivo = pasta.resolve(String.format("%s_%s_%d.zip", codRegistro, codVendedor, dados.linhas("backups").size() + 1));
		Files.write(arquivo, Arrays.copyOfRange(r.corpo, inicio + 4, fim));
		JsonObject linha = new JsonObject();
		linha.addProperty("codregistro", codRegistro);
		linha.addProperty("codvendedor", codVendedor);
		linha.addProperty("idvendedor", idVendedor);
		linha.addProperty("arquivo", arquivo.toAbsolutePath().toString());
		linha.addProperty("tamanho", fim - inicio - 4);
		linha.addProperty("data", agora());
		dados.linhas("backups").add(linha);
		dados.gravar("backups");
		return texto(200, "OK");
	}

	private static int indice(byte[] dados, byte[] procurado, int de) {
		if (de < 0) {
			return -1;
		}
		for (int i = de; i <= dados.length - procurado.length; i++) {
			if (Arrays.equals(dados, i, i + procurado.length, procurado, 0, procurado.length)) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ ViaCEP

	private Resposta cep(String cep) {
		String digitos = cep.replaceAll("\\D", "");
		if (digitos.length() != 8 || digitos.length() != cep.replace("-", "").length()) {
			return texto(400, "CEP invalido");
		}
		for (JsonObject linha : dados.linhas("ceps")) {
			if (Dados.texto(linha, "cep").replace("-", "").equals(digitos)) {
				return json(200, linha);
			}
		}
		// This not-found body goes out with the text/plain content type that texto sets. ViaCEP
		// sends its error body as application/json.
		return texto(200, "{\"erro\":true}");
	}

	// ------------------------------------------------------------------ helpers

	private List<JsonObject> filtrar(String tabela, String... camposValores) {
		List<JsonObject> linhas = new ArrayList<>();
		for (JsonObject linha : dados.linhas(tabela)) {
			if (Dados.confere(linha, camposValores)) {
				linhas.add(linha);
			}
		}
		return linhas;
	}

	private static JsonArray lista(List<JsonObject> linhas) {
		JsonArray lista = new JsonArray();
		for (JsonObject linha : linhas) {
			lista.add(linha);
		}
		return lista;
	}

	private static JsonArray array(JsonObject objeto, String campo) {
		JsonElement valor = objeto.get(campo);
		return valor != null && valor.isJsonArray() ? valor.getAsJsonArray() : new JsonArray();
	}

	private static JsonObject resultado(boolean erro) {
		JsonObject resultado = new JsonObject();
		resultado.addProperty("erro", erro);
		return resultado;
	}

	private static String agora() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static Resposta json(int codigo, JsonObject corpo) {
		return new Resposta(codigo, corpo.toString().getBytes(StandardCharsets.UTF_8), JSON);
	}

	private static Resposta texto(int codigo, String corpo) {
		return new Resposta(codigo, corpo.getBytes(StandardCharsets.UTF_8), TEXTO);
	}
}
