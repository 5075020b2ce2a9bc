package com.prirazo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image files kept in the app's private files directory.
 */
public final class Arquivo {

	private Arquivo() {

	}

	public static Bitmap carregaBitmap(Context contexto, String nomeArquivo) throws FileNotFoundException {
		FileInputStream entrada = contexto.openFileInput(nomeArquivo);
		try {
			return BitmapFactory.decodeStream(entrada);
		} finally {
			try {
				entrada.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies entrada to the end into the private file nomeArquivo. entrada stays open, so a zip
	 * stream can go on to its next entry.
	 */
	public static void gravaImagem(Context contexto, InputStream entrada, String nomeArquivo) throws IOException {
		FileOutputStream saida = contexto.openFileOutput(nomeArquivo, Context.MODE_PRIVATE);
		try {
			byte[] buffer = new byte[4096];
			int lidos;
			while ((lidos = entrada.read(buffer)) != -1) {
				saida.write(buffer, 0, lidos);
			}
		} finally {
			saida.close();
		}
	}
}
