/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.firma;

public class GestoreFirmaException extends Exception {

  public GestoreFirmaException(String messaggio) {
    super(messaggio);
  }

  public String getMessaggio() {
    return getMessage();
  }
}
