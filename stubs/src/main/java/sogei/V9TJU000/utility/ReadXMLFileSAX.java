/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package sogei.V9TJU000.utility;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class ReadXMLFileSAX {

  private final String path;

  public ReadXMLFileSAX(String path) {
    this.path = path;
  }

  /** Il primo carattere non bianco del file e' '<'. */
  public boolean isXML() {
    try (Reader reader = new FileReader(path)) {
      int c = reader.read();
      while (c != -1 && Character.isWhitespace(c)) {
        c = reader.read();
      }
      return c == '<';
    } catch (Exception e) {
      return false;
    }
  }

  /** L'intero file e' XML ben formato. */
  public boolean absoluteXML() {
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new File(path), new DefaultHandler());
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
