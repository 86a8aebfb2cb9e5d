/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ScriviHeader {

  /** Scrive il tag CodiceFornitura seguito dal file in ingresso. */
  public void scriviHeaderNew(String in, String codiceFornitura, String out) throws IOException {
    try (OutputStream os = new FileOutputStream(out)) {
      os.write(("<CodiceFornitura>" + codiceFornitura + "</CodiceFornitura>").getBytes("US-ASCII"));
      Files.copy(Paths.get(in), os);
    }
  }
}
