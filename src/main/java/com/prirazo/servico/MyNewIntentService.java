/*
 * Posts a low-importance notification saying automatic import is running. Tapping it opens the
 * seller login screen and dismisses it, and the incoming intent's contents are ignored.
 */
package com.prirazo.servico;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.prirazo.R;
import com.prirazo.gui.app.AtividadeLoginVendedor;

public class MyNewIntentService extends IntentService {

	private static final String CANAL = "importacao_automatica";

	public MyNewIntentService() {
		super("MyNewIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// FLAG_MUTABLE states mutability explicitly, which Android 12 and later require of every
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 2, new Intent(this, AtividadeLoginVendedor.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		NotificationManager gerenciador = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channels exist only from API 26, and re-creating an existing channel leaves it
		// unchanged.
		if (Build.VERSION.SDK_INT >= 26) {
			gerenciador.createNotificationChannel(new NotificationChannel(CANAL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		// The fixed id 2 means a later run replaces this notification instead of adding another.
		gerenciador.notify(2, new NotificationCompat.Builder(this, CANAL)
				.setSmallIcon(R.drawable.icone_importacao)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Importa\u00e7\u00e3o autom\u00e1tica em andamento\u2026")
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build());
	}
}
