/* Stand-in della libreria Multifile di Sogei: non e' la libreria reale. */
package it.sogei.telematici.multifile.cifra;

import it.sogei.telematici.multifile.Application;
import it.sogei.telematici.multifile.utility.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public class GestoreCifra {

  private final LogUtil logger;

  public GestoreCifra(LogUtil logger) {
    this.logger = logger;
  }

  /** Cifra il file (CMS EnvelopedData, AES-256-CBC) per il certificato indicato dalla chiave "cifra". */
  public void cifra(String in, String out) throws GestoreCifraException {
    try {
      X509Certificate destinatario;
      try (InputStream cer = new FileInputStream(Application.getInstance().leggi("cifra"))) {
        destinatario = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(cer);
      }
      CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
      gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(destinatario));
      CMSEnvelopedData cifrato = gen.generate(new CMSProcessableFile(new File(in)),
          new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build());
      Files.write(Paths.get(out), cifrato.getEncoded());
    } catch (Exception e) {
      throw new GestoreCifraException("Errore nella cifratura del file: " + e.getMessage());
    }
    logger.logln("File cifrato: " + out);
  }
}
