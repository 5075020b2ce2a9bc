package com.prirazo.servico;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.prirazo.gui.app.AtividadeLoginVendedor;

public class MyNewIntentService extends IntentService {

	public MyNewIntentService() {
		super("MyNewIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PendingIntent contentIntent = PendingIntent.getActivity(this, 2, new Intent(this, AtividadeLoginVendedor.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}
}
