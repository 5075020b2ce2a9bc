package com.prirazo.servico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.prirazo.Apoio;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioProduto;
import com.prirazo.util.Preferencia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    @Test
    public void alarmeExportaEImporta() {
        Apoio.registrar();
        Application app = RuntimeEnvironment.getApplication();
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(app);
        Configs configs = repositorioConfigs.buscaConfigs();
        configs.setImportacaoExportacaoAutomatica("S");
        repositorioConfigs.insertOrUpdate(configs);
        Preferencia preferencia = new Preferencia(app, "maivendas_preferencias");

        app.sendBroadcast(new Intent(app, Receiver.class));
        RepositorioProduto produtos = new RepositorioProduto(app, "1001");
        Apoio.esperar(() -> produtos.count() == 10);

        assertEquals(MyNewIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(19, preferencia.getStringPreferencia("data_ultima_exportacao").length());
    }
}
