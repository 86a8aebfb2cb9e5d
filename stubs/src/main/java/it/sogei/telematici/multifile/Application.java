/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Application {

  private static Application instance;
  private Properties prop;

  public static synchronized Application getInstance() {
    if (instance == null) {
      instance = new Application();
    }
    return instance;
  }

  /** Cartella temporanea nella cartella di lavoro, creata se assente. */
  public String getTempProgPath() {
    File temp = new File(System.getProperty("user.dir"), "temp");
    temp.mkdirs();
    return temp.getPath() + File.separator;
  }

  /** Valore di una chiave di autentica.properties nella cartella di lavoro, letto una sola volta. */
  public synchronized String leggi(String chiave) throws IOException {
    if (prop == null) {
      Properties letto = new Properties();
      try (InputStream in = new FileInputStream("autentica.properties")) {
        letto.load(in);
      }
      prop = letto;
    }
    String valore = prop.getProperty(chiave);
    if (valore == null) {
      throw new IOException("Chiave " + chiave + " assente in autentica.properties");
    }
    return valore.trim();
  }
}
