/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile;

import java.io.IOException;

public class Service {

  private final String versione;
  private final String data;

  public Service() throws IOException {
    versione = Application.getInstance().leggi("versione");
    data = Application.getInstance().leggi("data");
  }

  public String getVersione() {
    return versione;
  }

  /** Data di rilascio nel formato dd/MM/yyyy. */
  public String getData() {
    return data;
  }
}
