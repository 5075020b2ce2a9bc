package com.prirazo.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Release {

	private Release() {

	}

	/**
	 * This build's release as sent to the server: the package versionName, or "" when unknown.
	 */
	public static String obterVersaoMaisVendas(Context contexto) {
		try {
			String versao = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0).versionName;
			return versao != null ? versao : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
