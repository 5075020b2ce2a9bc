/*
 * Part of the replacement of the company server for runs and tests (see ServidorEmpresa): the
 * tables it serves and stores, kept in memory, seeded from the JSON files of the data folder and
 * saved under <data folder>/estado/ on every change.
 */
package com.prirazo.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each file <tabela>.json holds one object with one key (the import wrapper key, e.g.
 * {"cidades":[...]}) whose value is the row list. In seed files a text "@hoje-20" becomes the
 * date 20 days ago, "@mes+1" the first day of next month, any rest (" 10:00:00") kept.
 */
class Dados {
	private static final Pattern DATA_RELATIVA = Pattern.compile("^@(hoje|mes)([+-]\\d+)?(.*)$");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	private final Path pastaEstado;
	private final Map<String, List<JsonObject>> tabelas = new HashMap<>();
	private final Map<String, String> chaves = new HashMap<>();

	Dados(Path pasta) throws IOException {
		pastaEstado = pasta.resolve("estado");
		carregar(pasta, true);
		if (Files.isDirectory(pastaEstado)) {
			carregar(pastaEstado, false);
		}
	}

	private void carregar(Path pasta, boolean semente) throws IOException {
		try (DirectoryStream<Path> arquivos = Files.newDirectoryStream(pasta, "*.json")) {
			for (Path arquivo : arquivos) {
				String tabela = arquivo.getFileName().toString().replace(".json", "");
				JsonObject objeto = JsonParser.parseString(new String(Files.readAllBytes(arquivo), StandardCharsets.UTF_8)).getAsJsonObject();
				Entry<String, JsonElement> lista = objeto.entrySet().iterator().next();
				List<JsonObject> linhas = new ArrayList<>();
				for (JsonElement linha : lista.getValue().getAsJsonArray()) {
					if (semente) {
						resolverDatas(linha.getAsJsonObject());
					}
					linhas.add(linha.getAsJsonObject());
				}
				chaves.put(tabela, lista.getKey());
				tabelas.put(tabela, linhas);
			}
		}
	}

	private static void resolverDatas(JsonObject linha) {
		for (Entry<String, JsonElement> campo : linha.entrySet()) {
			if (!campo.getValue().isJsonPrimitive()) {
				continue;
			}
			Matcher m = DATA_RELATIVA.matcher(campo.getValue().getAsString());
			if (m.matches()) {
				int deslocamento = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
				Calendar cal = Calendar.getInstance();
				if (m.group(1).equals("hoje")) {
					cal.add(Calendar.DAY_OF_MONTH, deslocamento);
				} else {
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.add(Calendar.MONTH, deslocamento);
				}
				campo.setValue(new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime()) + m.group(3)));
			}
		}
	}

	boolean existe(String tabela) {
		return tabelas.containsKey(tabela);
	}

	String chave(String tabela) {
		return chaves.getOrDefault(tabela, tabela);
	}

	List<JsonObject> linhas(String tabela) {
		return tabelas.computeIfAbsent(tabela, t -> new ArrayList<>());
	}

	/** First row of the table whose fields equal the given name/value pairs. */
	JsonObject busca(String tabela, String... camposValores) {
		for (JsonObject linha : linhas(tabela)) {
			if (confere(linha, camposValores)) {
				return linha;
			}
		}
		return null;
	}

	static boolean confere(JsonObject linha, String... camposValores) {
		for (int i = 0; i < camposValores.length; i += 2) {
			if (camposValores[i + 1] == null || !camposValores[i + 1].equals(texto(linha, camposValores[i]))) {
				return false;
			}
		}
		return true;
	}

	static String texto(JsonObject linha, String campo) {
		JsonElement valor = linha.get(campo);
		return valor == null || valor.isJsonNull() ? null : valor.getAsString();
	}

	/** Highest whole number in the field among the matching rows, so new codes can follow it. */
	int maior(String tabela, String campo, String... camposValores) {
		int maior = 0;
		for (JsonObject linha : linhas(tabela)) {
			try {
				if (!confere(linha, camposValores)) {
					continue;
				}
				maior = Math.max(maior, Integer.parseInt(texto(linha, campo)));
			} catch (RuntimeException e) {
				// codes that are not numbers do not count
			}
		}
		return maior;
	}

	void gravar(String tabela) {
		JsonObject objeto = new JsonObject();
		JsonArray lista = new JsonArray();
		for (JsonObject linha : linhas(tabela)) {
			lista.add(linha);
		}
		objeto.add(chave(tabela), lista);
		try {
			Files.createDirectories(pastaEstado);
			Files.write(pastaEstado.resolve(tabela + ".json"), GSON.toJson(objeto).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	Path pastaEstado() {
		return pastaEstado;
	}
}
