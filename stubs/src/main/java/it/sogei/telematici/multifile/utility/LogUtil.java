/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.utility;

import it.sogei.telematici.multifile.Service;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Log in accodamento su autentica.log nella cartella di lavoro. */
public class LogUtil {

  private final PrintStream fileLog;

  public LogUtil() throws FileNotFoundException {
    fileLog = new PrintStream(new FileOutputStream("autentica.log", true), true);
  }

  public void log(String testo) {
    fileLog.print(testo);
  }

  public void logln(String testo) {
    fileLog.println(testo);
  }

  public void writeTitle(Service service) throws ParseException {
    Date rilascio = new SimpleDateFormat("dd/MM/yyyy").parse(service.getData());
    logln("==== Autentica Multifile versione " + service.getVersione() + " del "
        + DateFormat.getDateInstance(DateFormat.LONG, Locale.ITALY).format(rilascio)
        + " - avvio " + new Date() + " ====");
  }

  public void writeVersionOSandJRE() {
    logln("Sistema operativo: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
        + " - JRE: " + System.getProperty("java.version"));
  }

  public PrintStream getFileLog() {
    return fileLog;
  }
}
