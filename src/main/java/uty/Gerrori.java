/*
 * Builds a one-line error record from a Throwable and can write it to a file. The two-argument
 * constructor fills the record, geterrore and seterrore read or replace it, and scrivierrore
 * writes whatever it holds at that moment.
 */
package uty;

import java.io.File;
import java.io.PrintStream;

public class Gerrori {

  private String Serrore = "";

  public Gerrori() {

  }

  /**
   * Gestione delle eccezioni; compone la riga di errore con classe, metodo e linea
   * del primo elemento dello stack appartenente al package della classe indicata
   *
   * */

  public Gerrori(Throwable t, Class c) {
    String pack = c.getPackage().getName();
    String classe = "";
    int linea = 0;
    String metodo = "";
    StackTraceElement[] st = t.getStackTrace();
    // The first frame whose class name starts with the package name is used. Without a match, the
    // class and method stay empty and the line stays 0.
    for (int k = 0; k < st.length; k++) {
      if (st[k].getClassName().startsWith(pack)) {
        classe = st[k].getClassName();
        linea = st[k].getLineNumber();
        metodo = st[k].getMethodName();
        break;
      }
    }
    // Fields are padded on the right but never cut, so a longer message widens the record, and a
    // null message prints as null.
    Serrore = String.format("90|%-50s|%-256s|%-50s|%-20s|%05d",
                            t.getClass().getSimpleName(),
                            t.getMessage(), classe, metodo, linea);
  }

  public String geterrore() {
    return Serrore;
  }

  public void seterrore(String Serrore) {
    this.Serrore = Serrore;
  }

  public void scrivierrore(String fileerrore) {
    File ferrore = new File(fileerrore);
    PrintStream ps = null;
    try {
      ps = new PrintStream(ferrore);
    }
    catch (Throwable t) {
      t.printStackTrace();
      // If the file cannot be opened, the stack trace is printed and the JVM exits with status 91.
      System.exit(91);
    }
    ps.print(Serrore);
    ps.flush();
    ps.close();
  }

}
