/*
 * Checks that opening the main menu sends the device's last GPS fix to the stub server, and that
 * the location screen then lists the sellers' positions it gets back. Permissions and a last known
 * location are set on Robolectric shadows first, because the menu reads the position when it
 * starts.
 */
package com.prirazo.gui.localizacao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.gui.app.AtividadeMenuInicial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtividadeLocalizacaoTest {

    @Test
    public void menuEnviaPosicaoETelaListaAsDoServidor() {
        Apoio.registrar();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted first; the GPS fix below has the current time.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(-22.9068);
        gps.setLongitude(-43.1729);
        gps.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);

        // Only starting the menu is needed; the position upload happens without any click.
        Robolectric.buildActivity(AtividadeMenuInicial.class, new Intent("menu_inicial")).setup();
        Apoio.esperar(() -> {
            for (JsonObject linha : ServidorDeTeste.iniciar().linhas("localizacoes")) {
                // The latitude is compared exactly, because the value sent comes from the same
                // literal set on the fix.
                if ("aparelho-teste-01".equals(linha.get("idaparelho").getAsString())
                        && linha.get("latitude").getAsDouble() == -22.9068) {
                    return true;
                }
            }
            return false;
        });

        AtividadeLocalizacao tela = Robolectric.buildActivity(AtividadeLocalizacao.class, new Intent("localizacao")).setup().get();
        TextView posicoes = tela.findViewById(R.id.atividade_localizacao_texto_posicoes);
        // Waits for the list to be filled from the server, then expects both sellers by name with
        // their coordinates.
        Apoio.esperar(() -> posicoes.getText().length() > 0);
        String texto = posicoes.getText().toString();
        assertTrue(texto, texto.contains("Bruno Lima\nLatitude: -23.5614 | Longitude: -46.6559"));
        assertTrue(texto, texto.contains("Ana Souza\nLatitude: -22.9068 | Longitude: -43.1729"));
    }
}
