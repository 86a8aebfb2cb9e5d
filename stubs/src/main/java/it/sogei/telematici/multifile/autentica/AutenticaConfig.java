/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.autentica;

import it.sogei.telematici.multifile.Application;
import it.sogei.telematici.multifile.utility.LogUtil;

import java.io.File;
import java.io.IOException;

public class AutenticaConfig {

  private final String daAutenticare;
  private final String certif;
  private final String autenticati;

  public AutenticaConfig(LogUtil logger) throws IOException {
    Application app = Application.getInstance();
    daAutenticare = app.leggi("daAutenticare") + File.separator;
    certif = app.leggi("certif") + File.separator;
    autenticati = app.leggi("autenticati") + File.separator;
    logger.logln("Configurazione letta: file da autenticare in " + daAutenticare);
  }

  public String getDaAutenticareDirPath() {
    return daAutenticare;
  }

  public String getCertifDirPath() {
    return certif;
  }

  public String getAutenticatiDirPath() {
    return autenticati;
  }
}
