/*
 * Prepares a fresh working directory under target for the end-to-end tests and runs the program
 * inside it. The constructor copies the properties file, creates certif and daautenticare, and
 * uses the JDK keytool to generate a user keystore and a recipient keystore whose certificate is
 * exported to certif/entrate.cer. Tests then write inputs with scrivi, run the program in a child
 * JVM with autentica, and decrypt its output with apri using the recipient key. Every external
 * command runs with dir as its working directory, so relative paths given to keytool and the
 * program resolve there.
 */
package ZenvaFen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;

import static org.junit.Assert.assertEquals;

/**
 * Cartella di lavoro dei test, preparata come nel README: autentica.properties,
 * certif/UTENTE.KS, il certificato di cifra e i file da autenticare.
 */
class Ambiente {

	/**
	 * Store password of both generated keystores; chiave also opens the key entry with it, and
	 * tests pass it to the program, where another value gives a password error.
	 */
	static final String PASSWORD = "segreta";
	final File dir;

	Ambiente(String... opzioniUtente) throws Exception {
		// createTempDirectory needs the parent to exist; the random suffix gives each instance,
		// such as the expired-certificate one, its own files.
		new File("target").mkdirs();
		dir = Files.createTempDirectory(Paths.get("target"), "autentica").toFile();
		// This source path is relative to the test JVM's working directory, not to dir.
		Files.copy(Paths.get("stubs/autentica.properties"), new File(dir, "autentica.properties").toPath());
		new File(dir, "certif").mkdir();
		new File(dir, "daautenticare").mkdir();
		// Extra options reach only the user keystore, for example a start date two years back with
		// 30 days of validity.
		keystore("certif/UTENTE.KS", "CN=IT:RSSMRA80A01H501U, O=Prova", opzioniUtente);
		keystore("entrate.ks", "CN=Entrate, O=Prova");
		// entrate.ks stays in dir, outside certif, so apri can read its private key.
		esegui(Arrays.asList(bin("keytool"), "-exportcert", "-keystore", "entrate.ks", "-storepass", PASSWORD,
				"-alias", "chiave", "-file", "certif/entrate.cer"));
	}

	/**
	 * keytool creates a 2048-bit RSA pair with a self-signed certificate under alias chiave; file
	 * is relative to dir and opzioni follow the standard arguments.
	 */
	void keystore(String file, String dname, String... opzioni) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(bin("keytool"), "-genkeypair", "-keyalg", "RSA",
				"-keysize", "2048", "-alias", "chiave", "-dname", dname, "-storetype", "PKCS12",
				"-keystore", file, "-storepass", PASSWORD));
		cmd.addAll(Arrays.asList(opzioni));
		esegui(cmd);
	}

	KeyStore.PrivateKeyEntry chiave(String file) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, file))) {
			ks.load(in, PASSWORD.toCharArray());
		}
		return (KeyStore.PrivateKeyEntry) ks.getEntry("chiave", new KeyStore.PasswordProtection(PASSWORD.toCharArray()));
	}

	/** Record A, B e Z di 1900 caratteri; nel record A il saldo "0" in posizione 1674. */
	static byte[] fornitura(String codice, String fineRecord) {
		// Each record is 1900 spaces with the type at index 0, the first five characters of codice
		// at indices 15-19 (a shorter code makes getChars throw) and '0' at index 1673; "F24E1"
		// with "\r\n" gives 3 x 1902 = 5706 bytes.
		StringBuilder file = new StringBuilder();
		for (char tipo : "ABZ".toCharArray()) {
			char[] record = new char[1900];
			Arrays.fill(record, ' ');
			record[0] = tipo;
			codice.getChars(0, 5, record, 15);
			record[1673] = '0';
			file.append(record).append(fineRecord);
		}
		return file.toString().getBytes();
	}

	void scrivi(String nome, byte[] dati) throws Exception {
		Files.write(new File(dir, "daautenticare/" + nome).toPath(), dati);
	}

	/** Avvia il programma nella cartella di lavoro e restituisce l'esito. */
	String autentica(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(bin("java"), "-cp",
				System.getProperty("java.class.path"), "ZenvaFen.TsAutenticaMF"));
		cmd.addAll(Arrays.asList(args));
		// A run that writes no result then fails at readAllBytes instead of returning an older
		// outcome.
		new File(dir, "temp/esito").delete();
		esegui(cmd);
		return new String(Files.readAllBytes(new File(dir, "temp/esito").toPath()));
	}

	/** Apre il .ccf con la chiave del destinatario: la testata e il file firmato decompresso. */
	byte[][] apri(String nome, String codice) throws Exception {
		byte[] ccf = Files.readAllBytes(new File(dir, "autenticati/" + nome).toPath());
		String tag = "<CodiceFornitura>" + codice + "</CodiceFornitura>";
		// The .ccf starts with the ASCII tag holding the code, followed by DER CMS EnvelopedData.
		assertEquals(tag, new String(ccf, 0, tag.length()));
		RecipientInformation destinatario = new CMSEnvelopedData(Arrays.copyOfRange(ccf, tag.length(), ccf.length))
				.getRecipientInfos().getRecipients().iterator().next();
		// Only the first recipient is tried.
		byte[] chiaro = destinatario.getContent(new JceKeyTransEnvelopedRecipient(chiave("entrate.ks").getPrivateKey()));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(chiaro));
		// Decrypted content: a 4-byte big-endian header length, the header bytes, then a gzip
		// stream of the signed file.
		byte[] testata = new byte[in.readInt()];
		in.readFully(testata);
		ByteArrayOutputStream firmato = new ByteArrayOutputStream();
		GZIPInputStream gz = new GZIPInputStream(in);
		byte[] buffer = new byte[4096];
		for (int n; (n = gz.read(buffer)) > 0; ) {
			firmato.write(buffer, 0, n);
		}
		return new byte[][] { testata, firmato.toByteArray() };
	}

	private void esegui(List<String> cmd) throws Exception {
		// waitFor blocks until the command ends, so callers read its files right after; output and
		// errors are appended to dir/output.txt.
		new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "output.txt"))).start().waitFor();
	}

	private static String bin(String comando) {
		// keytool and java come from the installation running the tests.
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + comando;
	}
}
