/*
 * Drives the settings screen under Robolectric. The companies button opens the company picker
 * without the initial-menu flag, and picking there just closes it. The server backup button adds
 * one row to the replacement server's backups table. A local backup round-trips a changed company
 * name. Helpers open the screen with action "configuracoes", confirm the restore dialog and drain
 * the main looper, and read the latest alert dialog's message.
 */
package com.prirazo.gui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.prirazo.Apoio;
import com.prirazo.R;
import com.prirazo.ServidorDeTeste;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.empresa.AtividadeSelecionaEmpresa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtividadeConfiguracoesTest {

    private AtividadeConfiguracoes abrir() {
        return Robolectric.buildActivity(AtividadeConfiguracoes.class, new Intent("configuracoes")).setup().get();
    }


    /**
     * Restore takes two steps: the button shows a confirmation dialog, and only its positive
     * button starts the restore. Idling the main looper afterwards runs what the restore posted,
     * so its result dialog is showing before mensagem() reads it.
     */
    private static void restaurar(AtividadeConfiguracoes configuracoes) {
        configuracoes.findViewById(R.id.atividade_configuracoes_botao_restaurar_backup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads whichever alert dialog was shown last, so call it right after the action whose message
     * is wanted.
     */
    private static String mensagem() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void empresasTrocaEmpresaSemAbrirMenu() {
        Apoio.registrar();
        AtividadeConfiguracoes configuracoes = abrir();
        configuracoes.findViewById(R.id.atividade_configuracoes_botao_empresas).performClick();
        Intent intent = shadowOf(configuracoes).getNextStartedActivity();
        assertEquals("seleciona_empresa", intent.getAction());
        // Without the CHAMAR_MENU_INICIAL extra, the picker finishes when a company is chosen
        // instead of opening the menu, as checked at the end.
        assertFalse(intent.hasExtra(AtividadeSelecionaEmpresa.CHAMAR_MENU_INICIAL));

        AtividadeSelecionaEmpresa empresas = Robolectric.buildActivity(AtividadeSelecionaEmpresa.class, intent).setup().get();
        RadioGroup grupo = empresas.findViewById(R.id.atividade_seleciona_empresa_radio_group_empresas);
        // The radio button for the current registration code 1001 starts checked.
        assertEquals("1001", ((RadioButton) grupo.findViewById(grupo.getCheckedRadioButtonId())).getText().toString());
        // Drops intents recorded during setup, so the null check below sees only what selecionar
        // starts.
        shadowOf(empresas).clearNextStartedActivities();
        empresas.selecionar(null);
        assertTrue(empresas.isFinishing());
        assertNull(shadowOf(empresas).getNextStartedActivity());
    }

    @Test
    public void backupNoServidor() {
        Apoio.registrar();
        // Counts the rows before the export, so the test holds however many backups earlier tests
        // left on the server.
        int antes = ServidorDeTeste.iniciar().linhas("backups").size();
        AtividadeConfiguracoes configuracoes = abrir();
        EditText informacao = configuracoes.findViewById(R.id.atividade_configuracoes_campo_texto_informacao);
        configuracoes.findViewById(R.id.atividade_configuracoes_botao_backup_servidor).performClick();
        // The result arrives asynchronously; the test waits until the info field gets text.
        Apoio.esperar(() -> informacao.getText().length() > 0);

        assertEquals("Arquivo de backup exportado com sucesso.\n", informacao.getText().toString());
        List<JsonObject> backups = ServidorDeTeste.iniciar().linhas("backups");
        assertEquals(antes + 1, backups.size());
        // The new row sits at index antes. Its arquivo path must point to a non-empty file.
        JsonObject backup = backups.get(antes);
        assertEquals("1001", backup.get("codregistro").getAsString());
        assertTrue(new File(backup.get("arquivo").getAsString()).length() > 0);
    }

    @Test
    public void backupLocalERestauracao() {
        Apoio.registrar();
        // External storage is marked mounted before the local backup and restore buttons are used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtividadeConfiguracoes configuracoes = abrir();
        // Restoring before any backup exists must report a missing file. This shows that the later
        // restore reads the file the backup writes.
        restaurar(configuracoes);
        assertEquals("Arquivo de backup não encontrado.", mensagem());

        configuracoes.findViewById(R.id.atividade_configuracoes_botao_backup_local).performClick();
        assertEquals("Backup salvo no aparelho.", mensagem());

        // The company name is changed directly in the repository after the backup, so a successful
        // restore must bring the old name back.
        RepositorioConfigs repositorio = new RepositorioConfigs(RuntimeEnvironment.getApplication());
        Configs configs = repositorio.buscaConfigs();
        String nome = configs.getNomeEmpresa();
        configs.setNomeEmpresa("Alterada");
        repositorio.insertOrUpdate(configs);

        restaurar(configuracoes);
        assertEquals("Backup restaurado.", mensagem());
        assertEquals(nome, repositorio.buscaConfigs().getNomeEmpresa());
    }
}
