package com.prirazo;

import com.prirazo.stubs.ServidorEmpresa;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Starts the replacement company server (stubs/servidor) once per class loader, on a free port,
 * over a temporary copy of its data set, and points the app at it. Call before Constantes loads.
 */
public final class ServidorDeTeste {
	private static ServidorEmpresa servidor;

	private ServidorDeTeste() {
	}

	public static synchronized ServidorEmpresa iniciar() {
		if (servidor == null) {
			try {
				Path origem = Paths.get("stubs", "servidor", "dados");
				Path pasta = Files.createTempDirectory("servidor-empresa");
				try (Stream<Path> arquivos = Files.walk(origem)) {
					for (Path arquivo : (Iterable<Path>) arquivos::iterator) {
						Path relativo = origem.relativize(arquivo);
						if (!relativo.startsWith("estado")) {
							Path destino = pasta.resolve(relativo.toString());
							if (Files.isDirectory(arquivo)) {
								Files.createDirectories(destino);
							} else {
								Files.copy(arquivo, destino);
							}
						}
					}
				}
				servidor = ServidorEmpresa.iniciar(0, pasta);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("prirazo.url.servidor", "http://127.0.0.1:" + servidor.getPorta() + "/servico");
			System.setProperty("prirazo.url.cep", "http://127.0.0.1:" + servidor.getPorta() + "/ws/{CEP}/json");
		}
		return servidor;
	}
}
