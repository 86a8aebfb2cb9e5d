/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.firma;

import it.sogei.telematici.multifile.utility.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** Firma con la chiave del keystore UTENTE.KS e prepara i dati della testata. */
public class GestoreFirma {

  private final String certifDir;
  private final String password;
  private final LogUtil logger;
  private PrivateKey chiave;
  private X509Certificate certificato;
  private String cfFirma = "";
  private String cfSigner = "";
  private boolean fileFirmato;
  private String versioneApp = "";
  private String pathFileName;

  public GestoreFirma(String certifDir, String password, int tipo, LogUtil logger) {
    this.certifDir = certifDir;
    this.password = password;
    this.logger = logger;
  }

  private void carica() throws GestoreFirmaException {
    if (chiave != null) {
      return;
    }
    File ks = new File(certifDir, "UTENTE.KS");
    if (!ks.isFile()) {
      throw new GestoreFirmaException("Keystore " + ks.getPath() + " non trovato");
    }
    try (InputStream in = new FileInputStream(ks)) {
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(in, password.toCharArray());
      for (String alias : Collections.list(store.aliases())) {
        if (store.isKeyEntry(alias)) {
          chiave = (PrivateKey) store.getKey(alias, password.toCharArray());
          certificato = (X509Certificate) store.getCertificate(alias);
          return;
        }
      }
    } catch (IOException e) {
      throw new GestoreFirmaException("Password errata o keystore non leggibile: " + ks.getPath());
    } catch (Exception e) {
      throw new GestoreFirmaException("Errore nel caricamento del keystore: " + e.getMessage());
    }
    throw new GestoreFirmaException("Nessuna chiave di firma nel keystore " + ks.getPath());
  }

  /** Carica il keystore e verifica la validita' del certificato di firma. */
  public boolean checkEnvironment() throws GestoreFirmaException {
    carica();
    try {
      certificato.checkValidity();
    } catch (CertificateException e) {
      logger.logln("Certificato di firma scaduto o non ancora valido: " + e.getMessage());
      return false;
    }
    String sdn = certificato.getSubjectX500Principal().getName();
    sdn = sdn.substring(sdn.indexOf(':') + 1);
    cfFirma = sdn.indexOf(',') < 0 ? sdn : sdn.substring(0, sdn.indexOf(','));
    return true;
  }

  /** Firma il file: CMS SignedData con il contenuto e il certificato del firmatario. */
  public void firma(String in, String out) throws GestoreFirmaException {
    carica();
    try {
      CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
      gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
          .build(new JcaContentSignerBuilder("SHA256withRSA").build(chiave), certificato));
      gen.addCertificates(new JcaCertStore(Collections.singletonList(certificato)));
      Files.write(Paths.get(out), gen.generate(new CMSProcessableFile(new File(in)), true).getEncoded());
    } catch (Exception e) {
      throw new GestoreFirmaException("Errore nella firma del file: " + e.getMessage());
    }
    logger.logln("File firmato: " + out);
  }

  public String getCfFirma() {
    return cfFirma;
  }

  public void setCfFirma(String cfFirma) {
    this.cfFirma = cfFirma;
  }

  public void setCfSigner(String cfSigner) {
    this.cfSigner = cfSigner;
  }

  public void setFileFirmato(boolean fileFirmato) {
    this.fileFirmato = fileFirmato;
  }

  public void setVersioneApp(String versioneApp) {
    this.versioneApp = versioneApp;
  }

  public void setPathFileName(String pathFileName) {
    this.pathFileName = pathFileName;
  }

  /** Testata: record A a 1900 caratteri con i dati della firma alle posizioni 1821-1873. */
  public String impostaDati() throws IOException {
    String recordA;
    try (BufferedReader reader = new BufferedReader(new FileReader(pathFileName))) {
      recordA = reader.readLine();
    }
    if (recordA == null) {
      return "";
    }
    StringBuilder testata = new StringBuilder(campo(recordA, 1900));
    testata.replace(1820, 1836, campo(cfFirma, 16));
    testata.replace(1836, 1852, campo(cfSigner, 16));
    testata.replace(1852, 1853, fileFirmato ? "1" : "0");
    testata.replace(1853, 1873, campo(versioneApp, 20));
    return testata.toString();
  }

  private static String campo(String valore, int lunghezza) {
    return String.format("%-" + lunghezza + "s", valore).substring(0, lunghezza);
  }
}
