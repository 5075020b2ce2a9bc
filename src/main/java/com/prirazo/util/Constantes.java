/*
 * Holds shared preference keys, server endpoint strings and fixed settings, and derives a device
 * identifier. Below API 29, getImei reads the telephony device id when READ_PHONE_STATE is
 * granted; from API 29 it reads ANDROID_ID. A failed, null, empty or "null" result falls back to
 * gerarCodigoHashIdentificador. That method reuses an identifier file in the storage folder or
 * creates one holding an MD5 hex string.
 */
package com.prirazo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

public final class Constantes {
	
	public static final String PREFERENCIAS_NOME = "maivendas_preferencias";
	public static final String PREFERENCIAS_IMPORTACAO_COMPLETA = "imp_completa";
	public static final String PREFERENCIAS_DATA_ULTIMA_IMPORTACAO = "data_ultima_importacao";
	public static final String PREFERENCIAS_DATA_ULTIMA_EXPORTACAO = "data_ultima_exportacao";
	public static final String PREFERENCIAS_BLOQUEIO_IMPORTACAO_EXPORTACAO = "bloqueio_imp_exp";
	public static final String TIPO_IDENTIFICADOR = "Identificador do aparelho"; 
	
	/**
	 * The base address can be overridden through a JVM system property. It is read once at class
	 * load, so every URL derived below uses the value present then.
	 */
	public static final String URL_SERVIDOR = System.getProperty("prirazo.url.servidor", "https://service.example/servico");
	/**
	 * Contains a literal {CEP} token, which is not a format specifier.
	 */
	public static final String URL_CEP = System.getProperty("prirazo.url.cep", "https://viacep.com.br/ws/{CEP}/json");
	public static final String URL_AUTENTICACAO = String.format("%s/%s", URL_SERVIDOR, "user/login");
	public static final String URL_LOGIN_VENDEDOR = String.format("%s/%s", URL_SERVIDOR, "user/login_vendedor");
	public static final String URL_CADASTRAR_SENHA_VENDEDOR = String.format("%s/%s", URL_SERVIDOR, "user/cadastrar_senha_vendedor");
	public static final String URL_ENVIAR_SENHA_RECUPERACAO_VENDEDOR = String.format("%s/%s", URL_SERVIDOR, "user/enviar_senha_recuperacao_vendedor");
	public static final String URL_RECUPERAR_SENHA_VENDEDOR = String.format("%s/%s", URL_SERVIDOR, "user/recuperar_senha_vendedor");
	
	/**
	 * The trailing %s goes in as an argument, not as the format, so it survives. The result is
	 * itself a format string that needs one more String.format call.
	 */
	public static final String URL_IMPORTACAO = String.format("%s/%s", URL_SERVIDOR, "data/import/%s");
	public static final String URL_EXPORTACAO = String.format("%s/%s", URL_SERVIDOR, "data/export/%s");
	public static final String URL_IMAGENS_LOCALIZA = String.format("%s/%s", URL_SERVIDOR, "data/list");
	
	public static final String URL_LOCALIZACAO = String.format("%s/%s", URL_SERVIDOR, "user/geolocation/update");
	public static final String URL_LOCALIZACAO_IMPORTACAO = String.format("%s/%s", URL_SERVIDOR, "user/geolocation");
	public static final String URL_TEMPO_ENVIO_LOCALIZACAO = String.format("%s/%s", URL_SERVIDOR, "user/geolocation/timeupdate");
	public static final String URL_ATUALIZAR_MENSAGEM_VISUALIZADO = String.format("%s/%s", URL_SERVIDOR, "data/update_message");

	public static final String URL_ENVIAR_ARQUIVO_BACKUP =String.format("%s/%s", URL_SERVIDOR, "data/exportar_arquivo_backup");
	
	public static final String CHAVE_CRIPTOGRAFIA = "CHAVE_CRIPTOGRAFIA_PLACEHOLDER";
	
	public static final String SENHA_LIBERACAO_BACKUP = "SENHA_LIBERACAO_BACKUP_PLACEHOLDER";
	
	public static final String EMAIL_REMETENTE_CONFERENCIA_VENDAS = "remetente@mail.example"; 
	public static final String SENHA_EMAIL_REMETENTE_CONFERENCIA_VENDAS = "SENHA_EMAIL_PLACEHOLDER"; 
	
	private static final String SD_CARD_OK = "mounted";
	private static final String DIRETORIO_ARMAZENAMENTO = "/maisvendas_data";
	
	private Constantes() {

	}

	public static String getImei(Context context) {		
		String imei = null;
		
		try {
			// Build.VERSION.SDK is the API level as a string; a parse failure lands in the catch
			// and uses the file identifier.
			if (Integer.parseInt(Build.VERSION.SDK) < 29) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					imei = telephonyManager.getDeviceId();
				}
			} else {
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			imei = gerarCodigoHashIdentificador();
		}
		
		if (imei == null) {
			imei = gerarCodigoHashIdentificador();
		} else if (imei.equalsIgnoreCase("") || imei.equalsIgnoreCase("null")) {
			imei = gerarCodigoHashIdentificador();
		}
		
		return imei;
	}
	
	private static String gerarCodigoHashIdentificador() {
		String caminhoCompletoArquivoBackup;
		
		try {
			// Uses the same folder rule as BackupBancoDeDados: external storage when mounted, else
			// the data directory.
			if (Environment.getExternalStorageState().equalsIgnoreCase(SD_CARD_OK)) {
				caminhoCompletoArquivoBackup = Environment.getExternalStorageDirectory() + DIRETORIO_ARMAZENAMENTO;
			} else {
				caminhoCompletoArquivoBackup = Environment.getDataDirectory() + DIRETORIO_ARMAZENAMENTO;
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
			caminhoCompletoArquivoBackup = Environment.getDataDirectory() + DIRETORIO_ARMAZENAMENTO;
		}

		File diretorio = new File(caminhoCompletoArquivoBackup);

		if (!diretorio.exists()) {
			diretorio.mkdir();
		}
		
		File identificadorArquivo = new File(caminhoCompletoArquivoBackup + "/" + "identfiler.mvd");
		
		if (identificadorArquivo.exists()) {
			try {
				FileReader fileReader = new FileReader(identificadorArquivo);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
		 
				String imei = "";
				String line;
				// Only the last line of the file is kept, and an empty file gives an empty
				// identifier.
				while ((line = bufferedReader.readLine()) != null) {
					imei = line;
				}
				
				fileReader.close();
				bufferedReader.close();
				
				return imei;
			} catch (Exception exception) {
				// A read failure falls through to the final return of an empty string.
				exception.printStackTrace();
			}
		} else {			
			String hashImei = "";
			
			try {
				FileWriter fileWriter = new FileWriter(caminhoCompletoArquivoBackup + "/" + "identfiler.mvd");
				PrintWriter printWriter = new PrintWriter(fileWriter);
				
				// The identifier comes from the moment it was created, not from the hardware.
				String message = new Date().toString();
				MessageDigest md = MessageDigest.getInstance("MD5");
				hashImei = new BigInteger(1, md.digest(message.getBytes())).toString(16);
				
				// toString(16) drops leading zeros, so an odd length gets one "0" prepended; for
				// example, 31 hex digits become 32.
				if(hashImei.length() % 2 != 0) {
					hashImei = "0" + hashImei;
				}

				// The hex text holds no %, so printf writes it unchanged.
				printWriter.printf(hashImei);
				
				fileWriter.close();
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			
			// If writing fails after hashing, the hash is still returned but not stored, so the
			// next call produces a new one.
			return hashImei;
		}
		
		return "";
	}
}
