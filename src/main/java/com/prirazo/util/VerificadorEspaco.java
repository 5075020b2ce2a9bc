/*
 * Returns free space on the data partition in whole megabytes: available blocks times block size,
 * divided by 1024 twice, truncating any remainder.
 */
package com.prirazo.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class VerificadorEspaco {
    public static long verificarEspacoInterno() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        // espaco livre em MB
        return availableBlocks * blockSize / 1024 / 1024;
    }
}
