package com.prirazo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Classe que contem metodos uteis para utilização de Alertas e Dialogos
 */
public final class DialogoAlerta {

    private DialogoAlerta() {}

    /**
     * Um simples dialogo com um botão OK; ao clicar, avisa o IDialogOk ou, se não houver, fecha o dialogo
     */
    public static void createDialogOk(Context context, final IDialogOk iDialogOk, String titulo, String mensagem, boolean cancelavel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (iDialogOk != null) {
                    iDialogOk.pressionouDialogOk();
                }else {
                    dialog.cancel();
                }
            }
        });
        builder.setCancelable(cancelavel);
        AlertDialog alert = builder.create();
        if (alert != null) {
            alert.dismiss();
        }
        alert.show();
    }

    public static void abrirSite(final Activity activity, String titulo, String mensagem, final String url) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        abrirSite(activity, url);
                    }
                })
                .setNegativeButton("Não", null)
                .show();
    }

    public static void abrirSite(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Classe de interface com apenas um método que deverá ser chamado quando o usuário clicar sobre o botão do DialogOk
     */
    public interface IDialogOk {

        /**
         * Caso tenha clicado no botão Ok do DialogOk
         */
        void pressionouDialogOk();
    }
}
