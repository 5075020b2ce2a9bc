package com.prirazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/** Test support: device free space and waiting for the app's AsyncTasks against the server replacement. */
public final class Apoio {

    private Apoio() {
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
