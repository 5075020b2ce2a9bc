/*
 * Turns on automatic import/export in the configs, then sends a broadcast to Receiver and waits
 * until the products are imported. It runs the started MyNewIntentService by hand and checks the
 * notification text and target, plus the length of the saved last-export timestamp.
 */
package com.prirazo.servico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prirazo.Apoio;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.gui.app.AtividadeLoginVendedor;
import com.prirazo.util.Preferencia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    @Test
    public void alarmeExportaEImporta() {
        // Only registrar is called, so the broadcast has to bring the products in.
        Apoio.registrar();
        Application app = RuntimeEnvironment.getApplication();
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(app);
        Configs configs = repositorioConfigs.buscaConfigs();
        configs.setImportacaoExportacaoAutomatica("S");
        repositorioConfigs.insertOrUpdate(configs);
        Preferencia preferencia = new Preferencia(app, "maivendas_preferencias");

        app.sendBroadcast(new Intent(app, Receiver.class));
        RepositorioProduto produtos = new RepositorioProduto(app, "1001");
        // Ten products are expected after the import.
        Apoio.esperar(() -> produtos.count() == 10);

        Intent servico = shadowOf(app).getNextStartedService();
        assertEquals(MyNewIntentService.class.getName(), servico.getComponent().getClassName());
        // Robolectric does not run started services, so onHandleIntent is called directly with the
        // recorded intent.
        Robolectric.buildIntentService(MyNewIntentService.class, servico).create().get().onHandleIntent(servico);
        Notification aviso = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Importação automática em andamento…", shadowOf(aviso).getContentText());
        assertEquals(AtividadeLoginVendedor.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
        // Only the length of the stored export date is checked, not its value.
        assertEquals(19, preferencia.getStringPreferencia("data_ultima_exportacao").length());
    }
}
