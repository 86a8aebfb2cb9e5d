/*
 * End-to-end tests that run the authentication program in a child JVM through Ambiente and check
 * both the one-line result read from temp/esito and the decrypted .ccf. One environment, created
 * once before all tests with f24.dcm in place, is shared by every test, and output names repeat:
 * in fornituraConBban each run writes f24.ccf again and the assertion right after reads that run's
 * output. Success must equal OK exactly; failures are checked by errore through the 90| prefix and
 * a message fragment.
 */
package ZenvaFen;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import static ZenvaFen.Ambiente.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TsAutenticaMFTest {

	private static final String OK = "00|Operazione Completata";
	private static Ambiente amb;

	@BeforeClass
	public static void prepara() throws Exception {
		amb = new Ambiente();
		amb.scrivi("f24.dcm", Ambiente.fornitura("F24E1", "\r\n"));
	}

	/** Il contenuto del file firmato contenuto nel .ccf. */
	private static String firmato(String nome, String codice) throws Exception {
		// Part 1 from apri is the decompressed signed file; parsing it as CMS SignedData and
		// returning the encapsulated records requires the program to sign with attached content.
		return new String((byte[]) new CMSSignedData(amb.apri(nome, codice)[1]).getSignedContent().getContent());
	}

	private static void errore(String messaggio, String esito) {
		// The result is used as the assertion message, so a failure shows what the program
		// returned.
		assertTrue(esito, esito.startsWith("90|") && esito.contains(messaggio));
	}

	@Test
	public void fornituraOrdinaria() throws Exception {
		byte[] dati = Ambiente.fornitura("IRA11", "\r\n");
		amb.scrivi("ordinaria.dcm", dati);
		assertEquals(OK, amb.autentica("ordinaria.dcm", PASSWORD));
		byte[][] ccf = amb.apri("ordinaria.ccf", "IRA11");
		String testata = new String(ccf[0]);
		// The header is the first record at 1900 characters, still carrying the code at indices
		// 15-19.
		assertEquals(1900, testata.length());
		assertEquals("IRA11", testata.substring(15, 20));
		// Indices 1820-1852: the tax code from the UTENTE.KS subject, 16 blanks for a prior
		// signer, then '0' because the input was unsigned.
		assertEquals("RSSMRA80A01H501U" + String.format("%16s", "") + "0", testata.substring(1820, 1853));
		assertArrayEquals(dati, (byte[]) new CMSSignedData(ccf[1]).getSignedContent().getContent());
		// The program must leave only esito in temp.
		assertArrayEquals(new String[] { "esito" }, new File(amb.dir, "temp").list());
	}

	@Test
	public void fornituraConBban() throws Exception {
		// The third argument is a BBAN that Check_Cin accepts.
		assertEquals(OK, amb.autentica("f24.dcm", PASSWORD, "X0542811101000000123456"));
		// CIN forzato, saldo, BBAN
		assertEquals("00X0542811101000000123456", firmato("f24.ccf", "F24E1").substring(1672, 1697));
		// This BBAN differs only in the CIN, which Check_Cin reports with code 2; with the fourth
		// argument "1" the run succeeds and index 1672 holds '2' instead of '0'.
		assertEquals(OK, amb.autentica("f24.dcm", PASSWORD, "Y0542811101000000123456", "1"));
		assertEquals("2", firmato("f24.ccf", "F24E1").substring(1672, 1673));
		// Without that argument the same wrong CIN ends the run with an error.
		errore("Codice CIN Errato", amb.autentica("f24.dcm", PASSWORD, "Y0542811101000000123456"));
	}

	@Test
	public void fornituraConIban() throws Exception {
		amb.scrivi("ftr.dcm", Ambiente.fornitura("FTR00", "\r\n"));
		// FTR00 records get the 27-character IBAN at indices 1789-1815; IT61 alters only the check
		// digits and is refused.
		assertEquals(OK, amb.autentica("ftr.dcm", PASSWORD, "IT60X0542811101000000123456"));
		assertEquals("IT60X0542811101000000123456", firmato("ftr.ccf", "FTR00").substring(1789, 1816));
		errore("Codice IBAN Errato", amb.autentica("ftr.dcm", PASSWORD, "IT61X0542811101000000123456"));
	}

	@Test
	public void fornituraGiaFirmata() throws Exception {
		amb.keystore("firmatario.ks", "CN=IT:VRDLGU75B02F205X, O=Altro");
		KeyStore.PrivateKeyEntry chiave = amb.chiave("firmatario.ks");
		X509Certificate cert = (X509Certificate) chiave.getCertificate();
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(chiave.getPrivateKey()), cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		// Attached content keeps the records inside the p7m; the program must not sign again, so
		// the .ccf carries these exact bytes and the header has this signer's code followed by
		// '1'.
		byte[] p7m = gen.generate(new CMSProcessableByteArray(Ambiente.fornitura("IRA11", "\r\n")), true).getEncoded();
		amb.scrivi("firmata.dcm", p7m);
		assertEquals(OK, amb.autentica("firmata.dcm", PASSWORD));
		byte[][] ccf = amb.apri("firmata.ccf", "IRA11");
		assertEquals("VRDLGU75B02F205X1", new String(ccf[0]).substring(1836, 1853));
		assertArrayEquals(p7m, ccf[1]);
	}

	@Test
	public void esitiDiErrore() throws Exception {
		// Error cases in order: one argument only, missing file, wrong password, a .txt input,
		// LF-only line ends with a BBAN, and an F24 supply without BBAN.
		errore("Numero di argomenti non valido", amb.autentica("f24.dcm"));
		errore("File in ingresso non trovato", amb.autentica("assente.dcm", PASSWORD));
		errore("Password errata", amb.autentica("f24.dcm", "sbagliata"));
		amb.scrivi("ordinaria.txt", Ambiente.fornitura("IRA11", "\r\n"));
		errore("Il file selezionato non risulta controllato.", amb.autentica("ordinaria.txt", PASSWORD));
		amb.scrivi("senzacrlf.dcm", Ambiente.fornitura("F24E1", "\n"));
		errore("Assenza caratteri di controllo", amb.autentica("senzacrlf.dcm", PASSWORD, "X0542811101000000123456"));
		errore("La fornitura richiede il codice BBAN", amb.autentica("f24.dcm", PASSWORD));
		// A certificate valid for 30 days from two years ago has already expired, and the log must
		// say so.
		Ambiente scaduto = new Ambiente("-startdate", "-2y", "-validity", "30");
		scaduto.scrivi("f24.dcm", Ambiente.fornitura("F24E1", "\r\n"));
		errore("Errore nella verifica dei certificati", scaduto.autentica("f24.dcm", PASSWORD));
		assertTrue(new String(Files.readAllBytes(new File(scaduto.dir, "autentica.log").toPath())).contains("scaduto"));
	}

	@Test
	public void fornituraXmlSenzaControlloFineRecord() throws Exception {
		// An XML supply with no records or CRLF line ends must still be accepted when given an
		// IBAN.
		amb.scrivi("ftr.xml.dcm", ("<?xml version=\"1.0\"?><Fornitura><CodiceFornitura>FTR00</CodiceFornitura>"
				+ "</Fornitura>").getBytes());
		assertEquals(OK, amb.autentica("ftr.xml.dcm", PASSWORD, "IT60X0542811101000000123456"));
	}
}
