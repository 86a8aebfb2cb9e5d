/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.autentica;

import it.sogei.telematici.multifile.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import sogei.V9TJU000.utility.ReadXMLFileSAX;

/** File da autenticare: la copia in temp e i file temporanei delle fasi successive. */
public class DocumentToBeAuthenticated {

  private final String name;
  private final String temp;
  private final String autenticati;
  private final String copy;
  private String unsigned;
  private String signed;
  private X509Certificate certificate;
  private String codiceFornitura;

  public DocumentToBeAuthenticated(String name, AutenticaConfig conf) throws Exception {
    this.name = name;
    temp = Application.getInstance().getTempProgPath();
    autenticati = conf.getAutenticatiDirPath();
    copy = temp + name;
    unsigned = copy;
    signed = temp + name + ".p7m";
    CMSSignedData p7m = null;
    try {
      p7m = new CMSSignedData(Files.readAllBytes(Paths.get(copy)));
    } catch (Exception e) {
      // non e' un file firmato
    }
    if (p7m != null && p7m.getSignedContent() != null) {
      SignerInformation firmatario = p7m.getSignerInfos().getSigners().iterator().next();
      X509CertificateHolder cert = (X509CertificateHolder) p7m.getCertificates()
          .getMatches(firmatario.getSID()).iterator().next();
      certificate = new JcaX509CertificateConverter().getCertificate(cert);
      unsigned = temp + name + ".txt";
      signed = copy;
      Files.write(Paths.get(unsigned), (byte[]) p7m.getSignedContent().getContent());
    }
  }

  public void extractCodiceFornitura() throws IOException {
    if (new ReadXMLFileSAX(unsigned).isXML()) {
      Matcher m = Pattern.compile("<(\\w+:)?CodiceFornitura>\\s*([^<\\s]*)")
          .matcher(new String(Files.readAllBytes(Paths.get(unsigned)), "UTF-8"));
      if (!m.find()) {
        throw new IOException("Elemento CodiceFornitura non trovato nel file XML");
      }
      codiceFornitura = m.group(2);
      return;
    }
    String recordA;
    try (BufferedReader reader = new BufferedReader(new FileReader(unsigned))) {
      recordA = reader.readLine();
    }
    if (recordA == null || recordA.length() < 20) {
      throw new IOException("Codice fornitura non presente nel record A");
    }
    codiceFornitura = recordA.substring(15, 20);
  }

  public String getCodiceFornitura() {
    return codiceFornitura;
  }

  /** Il file e' stato prodotto dalla procedura di controllo. */
  public boolean isChecked() {
    return name.toLowerCase().endsWith(".dcm");
  }

  public void verifyValidy() throws Exception {
    String c = codiceFornitura;
    if (c.startsWith("F24") || c.startsWith("LOC") || c.startsWith("FTR") || c.startsWith("FR")) {
      throw new Exception("La funzione non consente la gestione di file contenenti documenti di tipo "
          + c + " se il saldo del versamento risulta positivo.");
    }
    if (!isChecked()) {
      throw new Exception("Il file selezionato non risulta controllato.");
    }
  }

  public boolean isSigned() {
    return certificate != null;
  }

  public X509Certificate getCertificate() {
    return certificate;
  }

  public String getName() {
    return name;
  }

  public String getPathFileNameCopy() {
    return copy;
  }

  public String getPathFileNameUnsigned() {
    return unsigned;
  }

  public String getPathFileNameSigned() {
    return signed;
  }

  public String getPathFileNameCompressed() {
    return temp + name + ".gz";
  }

  public String getPathFileNameCompressedHeader() {
    return temp + name + ".hdr";
  }

  public String getPathFileNameEncrypted() {
    return temp + name + ".enc";
  }

  /** Il file autenticato: autenticati/nome senza estensione.ccf */
  public String getPathFileNameEncryptedHeader() {
    new File(autenticati).mkdirs();
    int punto = name.lastIndexOf('.');
    return autenticati + (punto > 0 ? name.substring(0, punto) : name) + ".ccf";
  }
}
