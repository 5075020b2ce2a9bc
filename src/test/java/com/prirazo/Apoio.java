package com.prirazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prirazo.dao.DatabaseHelper;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.app.MaisVendas;
import com.prirazo.gui.importacao.AtividadeImportacaoDados;
import com.prirazo.util.Preferencia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/** Test support: device free space and waiting for the app's AsyncTasks against the server replacement. */
public final class Apoio {

    private Apoio() {
    }

    /**
     * Every test calls this first: it starts the server replacement (before the app's Constantes
     * class loads, so the app points at it) and gives the device free space.
     */
    public static void preparar() {
        ServidorDeTeste.iniciar();
        // The app keeps one database handle for the process: close it so this test gets its own fresh database.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).fechar();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        espacoLivre();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "aparelho-teste-01");
    }

    /** Registers the device for company 1001 through the start screen and makes it current. */
    public static void registrar() {
        preparar();
        MaisVendas inicial = Robolectric.buildActivity(MaisVendas.class).setup().get();
        LinearLayout campos = inicial.findViewById(R.id.atividade_inicial_layout_cod_registros);
        ((EditText) campos.getChildAt(0)).setText("1001");
        inicial.verificaRegistro(null);
        RepositorioConfigs repositorio = new RepositorioConfigs(RuntimeEnvironment.getApplication());
        esperar(() -> repositorio.buscaConfigs() != null);
        new Preferencia(RuntimeEnvironment.getApplication(), "maivendas_preferencias").putStringPreferencia("bloqueio_imp_exp", "0");
    }

    /** Registers company 1001 and imports its data through the import screen; returns the screen's final text. */
    public static String registrarEImportar() {
        registrar();
        AtividadeImportacaoDados importacao = Robolectric.buildActivity(AtividadeImportacaoDados.class).setup().get();
        EditText informacao = importacao.findViewById(R.id.atividade_importacao_campo_texto_informacao);
        importacao.importar(null);
        esperar(() -> informacao.getText().length() > 0);
        return informacao.getText().toString();
    }

    /** Gives the data partition room enough for the start screen's free-space check (200 MB). */
    public static void espacoLivre() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 51200, 51200, 51200);
    }

    /** Runs the main looper until the condition holds (the tasks' HTTP calls run on background threads). */
    public static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("condição não atingida em 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
