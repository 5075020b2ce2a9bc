/*
 * Copies the app's "maisvendas" database to and from the backup file maisvendas.bkp. That file
 * sits in a folder on external storage when it is mounted, or under the data directory otherwise.
 * The constructor fixes the folder. enviarBackup writes the database out, and carregarBackup
 * overwrites the database with the backup, then rewrites every stored sale. Streams are closed
 * through fecharStream, which tolerates null and close errors.
 */
package com.prirazo.util;

import android.content.Context;
import android.os.Environment;

import com.prirazo.classes.VendaC;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioVendaC;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BackupBancoDeDados {

  private static final String   DIRETORIO_ARMAZENAMENTO             = "/maisvendas_data";
  /**
   * This holds the same text as Environment.MEDIA_MOUNTED and is compared with the storage state
   * case-insensitively.
   */
  private static final String   SD_CARD_OK                          = "mounted";
  private Context               contexto;
  private FileInputStream       fileInputStream;
  private FileOutputStream      fileOutputStream;
  private File                  arquivoBackupDB;
  private String                caminhoCompletoArquivoBackup;

  public BackupBancoDeDados(Context contexto) {
    this.contexto = contexto;

    try {

      if (Environment.getExternalStorageState().equalsIgnoreCase(SD_CARD_OK)) {
        caminhoCompletoArquivoBackup = Environment.getExternalStorageDirectory().getPath() + DIRETORIO_ARMAZENAMENTO;
      } else {
        caminhoCompletoArquivoBackup = Environment.getDataDirectory().getPath() + DIRETORIO_ARMAZENAMENTO;
      }

    }
    catch (Exception exception) {
      exception.printStackTrace();
      // Any failure while probing external storage falls back to the internal data directory.
      caminhoCompletoArquivoBackup = Environment.getDataDirectory().getPath() + DIRETORIO_ARMAZENAMENTO;
    }

    File diretorio = new File(caminhoCompletoArquivoBackup);

    if (!diretorio.exists()) {
      // mkdir creates only the last path level and its result is not checked, so a missing folder
      // shows up later as FileNotFoundException.
      diretorio.mkdir();
    }
  }

  /**
   * Returns 0 on success and 1 when either file cannot be opened. It returns 2 on another I/O
   * error and 3 on anything else, such as a repository failure while updating sales.
   */
  public int carregarBackup() {
    try {

      // Diretorio do Banco de Dados da Aplicacao.
      arquivoBackupDB = contexto.getDatabasePath("maisvendas");

      // Diretorio do arquivo de Backup do Banco de Dados.
      File caminhoArquivo = new File(caminhoCompletoArquivoBackup + "/" + "maisvendas.bkp");

      // Leitor do Arquivo de Backup do Banco de Dados (caminhoArquivo).
      fileInputStream = new FileInputStream(caminhoArquivo);

      // Gravador do Arquivo do Banco de Dados da Aplicacao
      // (arquivoBackupDB).
      fileOutputStream = new FileOutputStream(arquivoBackupDB);

      // Carregando arquivo de Backup.
      FileChannel fileChannelFileInputStream = fileInputStream.getChannel();
      FileChannel fileChannelFileOutputStream = fileOutputStream.getChannel();
      // Copies the whole backup, from position 0 for its full size, onto the database file, which
      // the FileOutputStream has already truncated.
      fileChannelFileOutputStream.transferFrom(fileChannelFileInputStream, 0, fileChannelFileInputStream.size());

      fileChannelFileInputStream.close();
      fileChannelFileOutputStream.close();
      fileInputStream.close();
      fileOutputStream.close();

      RepositorioConfigs configs = new RepositorioConfigs(contexto);
      // The sales repository is scoped by the registration code stored in the configs.
      String codRegistro = configs.buscaConfigs().getCodRegistro();
      RepositorioVendaC vendaC = new RepositorioVendaC(contexto, codRegistro);
      
      for (VendaC venda : vendaC.listar()) {
    	  // Every sale in the restored database gets origemBackup 1 and is written back.
    	  venda.setOrigemBackup(1);
    	  vendaC.update(venda);
      }
      
      return 0;
    }
    catch (FileNotFoundException fileNotFoundException) {
      fileNotFoundException.printStackTrace();
      return 1;
    }
    catch (IOException ioException) {
      ioException.printStackTrace();
      return 2;
    }
    catch (Exception exception) {
      exception.printStackTrace();
      return 3;
    }
    finally {
      // On success the streams are already closed; closing again here matters only when the copy
      // failed midway.
      fecharStream(fileInputStream);
      fecharStream(fileOutputStream);
    }
  }

  public boolean enviarBackup() {

    FileInputStream fileInputStream = null;
    FileOutputStream fileOutputStream = null;

    try {

      fileInputStream = new FileInputStream(contexto.getDatabasePath("maisvendas"));
      File arquivoBackup = new File(caminhoCompletoArquivoBackup + "/" + "maisvendas.bkp");

      if (!arquivoBackup.exists()) {
        arquivoBackup.createNewFile();
      }

      fileOutputStream = new FileOutputStream(arquivoBackup);

      byte writer[] = new byte[1024];
      int i;

      // read returns -1 at end of file, which ends the loop, and each pass writes only the i bytes
      // actually read.
      while ((i = fileInputStream.read(writer)) > 0) {
        fileOutputStream.write(writer, 0, i);
      }

      return true;
    }
    catch (FileNotFoundException fileNotFoundException) {
      fileNotFoundException.printStackTrace();
      return false;
    }
    catch (IOException ioException) {
      ioException.printStackTrace();
      return false;
    }
    finally {
      fecharStream(fileInputStream);
      fecharStream(fileOutputStream);
    }
  }

  /**
   * Closes a non-null stream and logs instead of throwing, so one failed close does not skip the
   * next.
   */
  private static void fecharStream(Closeable stream) {
    if (stream != null) {
      try {
        stream.close();
      }
      catch (IOException ioException) {
        ioException.printStackTrace();
      }
    }
  }
}
