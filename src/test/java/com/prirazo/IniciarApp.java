/*
 * Runs the launcher activity MaisVendas as a single Robolectric test. It prints the activity's
 * title and class, then every visible text view found by a depth-first walk of the window's view
 * tree, so running this test shows the start screen as plain text.
 */
package com.prirazo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirazo.gui.app.MaisVendas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the launcher activity under Robolectric against the server
 * replacement (started in-process) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() {
        Apoio.preparar();
        Activity tela = Robolectric.buildActivity(MaisVendas.class).setup().get();
        System.out.println("== " + tela.getTitle() + " (" + tela.getClass().getSimpleName() + ")");
        mostrar(tela.getWindow().getDecorView());
    }

    /**
     * A shown TextView, including subclasses such as EditText and Button, prints its class, text
     * and any hint in brackets. Any other ViewGroup is walked child by child in index order. A
     * TextView's own children are never visited, and texts under a hidden group fail isShown and
     * are skipped.
     */
    private static void mostrar(View visao) {
        if (visao instanceof TextView && visao.isShown()) {
            TextView texto = (TextView) visao;
            System.out.println(visao.getClass().getSimpleName() + ": " + texto.getText()
                    + (texto.getHint() != null ? " [" + texto.getHint() + "]" : ""));
        } else if (visao instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) visao).getChildCount(); i++) {
                mostrar(((ViewGroup) visao).getChildAt(i));
            }
        }
    }
}
