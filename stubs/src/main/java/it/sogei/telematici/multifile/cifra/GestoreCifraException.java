/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.cifra;

public class GestoreCifraException extends Exception {

  public GestoreCifraException(String messaggio) {
    super(messaggio);
  }

  public String getMessaggio() {
    return getMessage();
  }
}
