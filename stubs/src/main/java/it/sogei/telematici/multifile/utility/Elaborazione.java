/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.utility;

import it.sogei.telematici.multifile.Service;

/** Riepilogo dell'elaborazione di un file su standard output. */
public class Elaborazione {

  private final Service service;
  private final long inizio = System.currentTimeMillis();
  private String fileName;

  public Elaborazione(Service service) {
    this.service = service;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void end() {
    System.out.println("Elaborato " + fileName + " - versione " + service.getVersione()
        + " - tempo " + (System.currentTimeMillis() - inizio) + " ms");
  }
}
