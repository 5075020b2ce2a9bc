/*
 * Shows a modal alert with a fixed title, a warning icon and a single OK button, through three
 * overloads that differ only in what OK does: close the dialog, close it and finish the given
 * activity, or close it and run the given callback. Each builds and shows the dialog inside a try
 * block, so a failure there is printed and the caller gets no signal.
 */
package com.prirazo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TelaNotificacao {
    public static void criarTelaNotificacao(Context ctx, String mensagem) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("MaisVendas").setMessage(mensagem)
                    .setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Closing is the whole action here; no further listener is attached.
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception erro) {
            // Errors are only printed; the method returns normally.
            erro.printStackTrace();
        }
    }

    public static void criarTelaNotificacao(Context ctx, String mensagem, final Activity atividade) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("MaisVendas").setMessage(mensagem)
                    .setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            // The activity finishes only after the user taps OK, not when the
                            // dialog appears.
                            atividade.finish();
                        }
                    });
            builder.show();
        } catch (Exception erro) {
            erro.printStackTrace();
        }
    }

    public static void criarTelaNotificacao(Context ctx, String mensagem,
                                            final Runnable funcao) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("MaisVendas").setMessage(mensagem)
                    .setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            // The callback runs inside the click listener, later than the try
                            // block, so exceptions it throws are not caught here.
                            funcao.run();
                        }
                    });
            builder.show();
        } catch (Exception erro) {
            erro.printStackTrace();
        }
    }
}
