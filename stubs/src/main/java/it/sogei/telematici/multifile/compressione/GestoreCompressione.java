/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.compressione;

import it.sogei.telematici.multifile.utility.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPOutputStream;

public class GestoreCompressione {

  private final LogUtil logger;

  public GestoreCompressione(LogUtil logger) {
    this.logger = logger;
  }

  /** Comprime in gzip il file in ingresso. */
  public void comprimi(String in, String out) throws GestoreCompressioneException {
    try (OutputStream gz = new GZIPOutputStream(new FileOutputStream(out))) {
      Files.copy(Paths.get(in), gz);
    } catch (IOException e) {
      throw new GestoreCompressioneException("Errore nella compressione del file: " + e.getMessage());
    }
    logger.logln("File compresso: " + out);
  }
}
