/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.compressione;

public class GestoreCompressioneException extends Exception {

  public GestoreCompressioneException(String messaggio) {
    super(messaggio);
  }

  public String getMessaggio() {
    return getMessage();
  }
}
