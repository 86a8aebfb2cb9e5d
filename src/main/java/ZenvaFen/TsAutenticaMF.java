/*
 * Runs as a single command-line pass over one supply file. main copies the file into the temp
 * folder, checks the signing environment, and validates the document. It can then check bank
 * coordinates and write them into the document's first record, before signing, compressing,
 * prefixing a header and encrypting. All state sits in static fields that main fills in a fixed
 * order, so initAutentica and controlla must run before ctrlpre and doGestione. Every failure goes
 * through scrivierrore, which writes the outcome file, empties the temp folder and exits; success
 * writes code 00 to that same file.
 */
package ZenvaFen;

import it.sogei.telematici.multifile.Application;
import it.sogei.telematici.multifile.Service;
import it.sogei.telematici.multifile.autentica.AutenticaConfig;
import it.sogei.telematici.multifile.autentica.DocumentToBeAuthenticated;
import it.sogei.telematici.multifile.cifra.GestoreCifra;
import it.sogei.telematici.multifile.cifra.GestoreCifraException;
import it.sogei.telematici.multifile.compressione.GestoreCompressione;
import it.sogei.telematici.multifile.compressione.GestoreCompressioneException;
import it.sogei.telematici.multifile.firma.GestoreFirma;
import it.sogei.telematici.multifile.firma.GestoreFirmaException;
import it.sogei.telematici.multifile.utility.Elaborazione;
import it.sogei.telematici.multifile.utility.LogUtil;
import it.sogei.telematici.multifile.utility.ScriviHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Date;

import sogei.V9TJU000.utility.ReadXMLFileSAX;

import uty.CTRL_IBAN;
import uty.Check_Cin;
import uty.Gerrori;
import uty.TsException;

//Autentica i file per l'acquisizione Multifile in modalita sicura.
public class TsAutenticaMF {
	  
	private static Gerrori err;
	private static Class classe = TsAutenticaMF.class;
	/**
	 * Name of the outcome file; main prefixes it with the temp path, and cleanDirectory spares
	 * entries with this base name so the result survives cleanup.
	 */
	private static String esito = "esito";
 	/**
 	 * Only the value 1 lets ctrlpre accept a BBAN whose CIN check reports code 2; any other value
 	 * makes that case fatal.
 	 */
 	private static int cinforzato = 0;
	private static String codfor ;
	private static boolean iscontrollato;
	private static DocumentToBeAuthenticated doc;
	/**
	 * Length of the first record plus two bytes for the CR LF terminator, set by
	 * controlloCaratteriFineRec.
	 */
	private static int lenrecord;
	private static String password;
	private static String CFCert;
	private static Application app;
	private static LogUtil logger=null;
	private static AutenticaConfig autConf;
	private static Service service;
	private static String coordinate_banca ="";
	/**
	 * True only when document validation failed with the positive-balance message built in
	 * controlla; ctrlpre does nothing otherwise.
	 */
	private static boolean coordinate;
	private static boolean isxml;
	
	
	
	
	public static void main(final String[] args) {
		
		app = Application.getInstance();
		  
		//init log file
		try {
			logger = new LogUtil();
		} catch (FileNotFoundException ex) {
			//errore file log
			scrivierrore(ex);
		}

		try{
			autConf = new AutenticaConfig(logger);
		}catch(Exception e){
			logger.logln("PROCEDURA DI AUTENTICAZIONE INTERROTTA");
			logger.logln("Errore nella lettura del file di configurazione.");
			scrivierrore(new TsException("Errore nella lettura del file di configurazione."));
				
		}
		
		// Errors raised before this point write to a bare "esito" path, because the temp folder
		// prefix is only added here.
		esito = app.getTempProgPath()+esito;
		
		//controlla che siano stati passati come parametri nome file da autenticare e  password
		if(args.length <  2) {
	    	  System.out.println("Utilizzo : autentica file.dcm password <BBAN|IBAN> <1>" );
	    	  scrivierrore(new TsException(TsException.eErrori.ARGNV));
	    	
	    }
		String filename = args[0];    
	      
	    //Controlla che esista il file da autenticare passato come primo parametro
	    File file = new File (autConf.getDaAutenticareDirPath()+filename);
	    if (!file.isFile()){
	    	 logger.logln("File sorgente "+filename+ " non trovato.Impossibile Proseguire !");
	    	 scrivierrore(new TsException(TsException.eErrori.NOINPUTFILE));
	    }
	       
	    //Password da passare al GestoreFirma di Multifile
	    password = args[1];
	    
	    
	    
	    
	    // The optional third argument holds the BBAN or IBAN; leaving it empty is only an error
	    // later, for supply types that need coordinates.
	    if (args.length >= 3 )
	    	coordinate_banca =args[2];
	    else
	    	coordinate_banca ="";
	    
	    cinforzato =0; 
	   
	    // The CIN override is read only when exactly four arguments are given. A non-numeric value
	    // leaves 0, and values above 1 are reset to 0, so "5" behaves like no override.
	    if (args.length == 4) {
	     try  {cinforzato = Integer.parseInt(args[3]);} catch (NumberFormatException e) {}
	     if (cinforzato > 1)
	    	 cinforzato = 0;
	     else
	     logger.log("CIN Forzato : "+cinforzato);
	    }
	    
	    
	   
	    //crea TEMP
	   creaTemp(filename);
		
	    
	    
	    
	    try {
			service = new Service();
		} catch (IOException e) {
			 scrivierrore(new TsException(e.getMessage()));
		}
	     try {
			logger.writeTitle(service);
		} catch (ParseException e) {
			 scrivierrore(new TsException(e.getMessage()));
		}
	  
	    
	    // verifica i certificati l'ambiente
	    try {
	    	
			// Must precede doGestione, because it stores the signer's fiscal code in CFCert, which
			// doGestione passes to the signing manager.
			if( initAutentica()==false){
				throw new Exception("Errore nella verifica dei certificati");
			}
		} catch (Exception e) {
				logger.logln("PROCEDURA DI AUTENTICAZIONE INTERROTTA");
				scrivierrore(new TsException(e.getMessage()));
		}
	  
	   
	    logger.writeVersionOSandJRE();

	    controlla(filename);
	    
	    ctrlpre();
	    
	    
	    try {
			doGestione();
		} catch (Throwable e) {
			logger.logln("PROCEDURA DI AUTENTICAZIONE INTERROTTA");
			scrivierrore(new TsException(e.getMessage()));
		}
	    
	    cleanDirectory();
	    
	    err=new Gerrori();
	    err.seterrore("00"+"|"+"Operazione Completata");
	    err.scrivierrore(esito);
	    
	    // The exit status is 0 on both success and failure; callers learn the outcome only from
	    // the esito file.
	    System.exit(0);
		
	}	
	
	/**
	 * Verifica se il file non firmato e' un xml 
	 */
	
	private static void verifyXML() {
		
		ReadXMLFileSAX XMLfile = new ReadXMLFileSAX(doc.getPathFileNameUnsigned());
		
		// isxml changes only when the reader recognises XML, so otherwise it keeps its previous
		// value, which starts as false.
		if(XMLfile.isXML()) {
			isxml = XMLfile.absoluteXML();
		}
		
	}
	
	/**
	 * 
	 * Controllo caratteri di fine record.
	 * @return <code>true</code> se il primo record termina con i caratteri di ritorno carrello e di a capo, false altrimenti.
	 */
	private static boolean controlloCaratteriFineRec() {
		int bytes_scritti;
		int bytes_letti;
		int size;
		boolean lacode10;
		boolean lacode13;
		boolean result;

		// These supply codes skip the record-terminator check and are accepted without reading the
		// file.
		if (codfor.equals("IRA11") || codfor.equals("IRA12") || codfor.equals("IRA13")
				|| codfor.equals("73012") || codfor.equals("73013")
				|| codfor.equals("SCE12") || codfor.equals("SCS12") || codfor.equals("RLI12")
				|| codfor.equals("SCE13") || codfor.equals("SCS13") || codfor.equals("SCC13")) {
			return true;
		}

		try {
			BufferedReader reader = new BufferedReader(new FileReader(doc
					.getPathFileNameUnsigned()));

			String firstLine = reader.readLine();
			// Adds two bytes for the CR and LF that readLine strips, e.g. a 1898-character first
			// line gives a record size of 1900.
			lenrecord = firstLine.length() + 2;

			reader.close();

		} catch (Throwable throwable) {
			scrivierrore(throwable);
		}

		byte[] buffer = new byte[65335];
		File in = new File(doc.getPathFileNameUnsigned());
		size = lenrecord;
		result = false;
		FileInputStream fin = null;
		byte[] rigaFile = new byte[size];

		try {
			fin = new FileInputStream(in);
		} catch (IOException e) {
			result = false;
		}
	
		bytes_letti = 0;
		
		// Copies the first size bytes of the chunk just read into rigaFile, then checks the
		// record's last two bytes. With size 1900, byte 1898 must be 0x0D and byte 1899 must be
		// 0x0A or 0x15.
		while (bytes_letti < size) {
			try {
				bytes_scritti = fin.read(buffer, 0, buffer.length);
				
				for (int i = 0; i < size; i++) {
					rigaFile[bytes_letti + i] = buffer[i];
					}
				
				bytes_letti += bytes_scritti;
				lacode10 = ((rigaFile[size-1] == 0x0A) || (rigaFile[size-1] == 0x15));
				lacode13 = (rigaFile[size-2] == 0x0D);
				
				if(lacode10 && lacode13) {
					result = true;
				}
				
			} catch (IOException e) {
				result = false;
			}
      
		}

		try {
			fin.close();
		} catch (IOException e) {
			result = false;
		}
		

		return result;
	}
	
	
	/**
	 * 
	 *  Crea il DocumentToBeAuthenticated , Controlla la fornitura
	 */
	
	private static void controlla(String filename) {
		coordinate = false;
		String msg="";
		// controlla il file
	    try {
				
			// Validation signals the positive-balance case only through an exception whose message
			// equals msg; that exact text is what routes execution to the coordinate branch.
			doc = new DocumentToBeAuthenticated(filename,autConf);
			doc.extractCodiceFornitura();
			codfor = doc.getCodiceFornitura();
			msg = "La funzione non consente la gestione di file contenenti documenti di tipo "+ codfor.toUpperCase() + " se il saldo del versamento risulta positivo."; 		
			doc.verifyValidy(); 
				
			iscontrollato = doc.isChecked();
				
		} catch (Exception ex){
			// Any other validation message is fatal. In the coordinate branch the file must also
			// have been checked, unless its code starts with ANN or ENP12 or equals IPGI0.
			if (ex.getMessage().equals(msg)){
			coordinate = true;
			iscontrollato = doc.isChecked();
			if (!codfor.startsWith("ANN") && !codfor.equals("IPGI0") && !codfor.startsWith("ENP12") && (!iscontrollato))
				scrivierrore( new TsException("Il file selezionato non risulta controllato."));
			
			verifyXML();
			
			// Non-XML files must also end their first record with CR LF, as checked by
			// controlloCaratteriFineRec.
			if(!isxml && (!controlloCaratteriFineRec()))
				scrivierrore( new TsException("Assenza caratteri di controllo.\n" 
									+ "Il file  selezionato non risponde alle specifiche tecniche definite dal Ministero delle Finanze."));
		}else{
			scrivierrore(new TsException(ex.getMessage()));
		}
	}
	    System.out.println("File autenticabile");
	    
	}	
	
	/**
	 * 
	 * Estrapola il CF dal certificato di firma
	 * @return CF CF estratto dal certificato
	 */
	private static String getCFSigner(X509Certificate cert){
		String cf = "";
		// Takes the text after the first ':' of the subject DN up to the next ','; e.g.
		// "CN=X:ABC123,O=Y" yields "ABC123". With no ',' after the colon, substring throws
		// StringIndexOutOfBoundsException.
		String sdn = cert.getSubjectDN().getName();
		int start = sdn.indexOf(":");
		sdn = sdn.substring(start+1);
		int end =  sdn.indexOf(",");
		cf  = sdn.substring(0, end);
		return cf;
	}
	
	/**
	 * 
	 *  Aggiunge header al file compresso
	 *  @param header	stringa di testata
     *  @param fileNameIn	nome file in input
	 *  @param fileNameOut  nome file in output 	 
	 */
    public  static void addHeader(String header, String fileNameIn, String fileNameOut) throws Exception{   
        InputStream is = new FileInputStream(new File(fileNameIn)); //Input stream.
        RandomAccessFile raf = new RandomAccessFile(fileNameOut, "rw");
	
        // Output layout is a 4-byte big-endian length, then the header with one byte per char
        // (writeBytes keeps only the low byte), then the compressed input copied in 1024-byte
        // chunks.
        raf.writeInt(header.length());
        raf.writeBytes(header);
        byte[] buff = new byte[1024];
        int r = 0;
        while((r = is.read(buff)) != -1){
            raf.write(buff,0,r);
        }
        is.close();
        raf.close();
    }

   
    /**
     * 
     * Firma, Compressa e Cripta file. I dati da impostare nella finta testata 
	 * vengono ottenuti dal controllo dei dati del file da autenticare.<br>
     * 
     */
	
	private static void doGestione() throws Exception{
         // The pipeline order matters: signed file, then compressed, then compressed with header,
         // then encrypted, then encrypted with header. Each step reads the path written by the
         // previous one.
         Elaborazione elab=new Elaborazione(service);
         try{   
	         elab.setFileName(doc.getName());	         
	         
	         //Firma 
	         GestoreFirma gFirma =  new GestoreFirma(autConf.getCertifDirPath(),password,2,logger);
				 
	         gFirma.setCfFirma(CFCert);
	         gFirma.setVersioneApp(service.getVersione());

		     //verifica se il file da firmare sia già stato firmato
		     if (!doc.isSigned()){
		    	 	gFirma.firma(doc.getPathFileNameCopy(),doc.getPathFileNameSigned());
			    	gFirma.setCfSigner("");
			    	gFirma.setFileFirmato(false);
		     }else{
		    	gFirma.setCfSigner(getCFSigner(doc.getCertificate()));
		    	gFirma.setFileFirmato(true);
		     }
		    
		     //Dati della testata
		     String datiHeader = "";
		     gFirma.setPathFileName(doc.getPathFileNameUnsigned());
		     datiHeader = gFirma.impostaDati();
		
		     // A header shorter than 1731 characters makes the substring below throw, and the
		     // generic catch reports that as an error.
		     if (datiHeader.trim().equals("")) throw new Exception("Errore nella impostazione dei dati della testata"); 
		     
		  //se vuoto, imposta a "1" il carattere in posizione 1730 della testata
			
			if (datiHeader.substring(1730,1731).equals(" ")){
				char c[] = datiHeader.toCharArray();
				c[1730] = '1';
				datiHeader = new String(c);
		
			}	
		     
		     GestoreCompressione gCompressione = new GestoreCompressione(logger);	
		     gCompressione.comprimi(doc.getPathFileNameSigned(),doc.getPathFileNameCompressed());
		     //Cripta
		     addHeader(datiHeader,doc.getPathFileNameCompressed(),doc.getPathFileNameCompressedHeader());
		     GestoreCifra gCifra = new GestoreCifra(logger);
		     gCifra.cifra(doc.getPathFileNameCompressedHeader(),doc.getPathFileNameEncrypted());
		     //Scrive il tag CodiceFornitura al termine dell'elaborazione
		     ScriviHeader sHeader = new ScriviHeader();
		     sHeader.scriviHeaderNew(doc.getPathFileNameEncrypted(),doc.getCodiceFornitura(),doc.getPathFileNameEncryptedHeader());
	    }catch (GestoreFirmaException GFirmaExc){
	        	scrivierrore(new TsException(GFirmaExc.getMessaggio()));
	    }catch (GestoreCifraException GCifraExc){
	        		scrivierrore(new TsException(GCifraExc.getMessaggio()));
	    }catch (GestoreCompressioneException GComprExc){
	        	 scrivierrore(new TsException(GComprExc.getMessaggio()));
	    }catch (Exception Exc){
	    	    scrivierrore(new TsException(Exc.getMessage()));
	    } catch (Throwable th){
	    	    	scrivierrore(new TsException(th.getMessage()));
		}finally{
	    	  elab.end();
	    }
       
    }

	/**
	 * 
	 * Inizializza il gestore firma , verifica ambiente e valorizza il codice fiscale del certificato di firma
	 * 
	 */
	private static boolean  initAutentica() throws Exception{
		GestoreFirma gFirma =  new GestoreFirma(autConf.getCertifDirPath(),password,2,logger);
		
		try {
			// A false environment check returns false, so main raises its own certificate error. A
			// thrown exception is logged here and then passed up to main.
			if(!gFirma.checkEnvironment()){
				return false;
			}
		} catch (Exception e) {
			logger.logln("PROCEDURA DI AUTENTICAZIONE INTERROTTA:");
			logger.log("Errore nel caricamento o nella verifica dei certificati.");
			logger.logln(e.getMessage());
			throw e;
		}
		setCFCert(gFirma.getCfFirma());
		return true;	
    }
	
	/**
	 * 
	 * Imposta il Codice fiscale del certificato di firma
	 * @param <code> CF </code> Codice Fiscale
	 */
	public static void setCFCert(String CF){
		CFCert = CF;
	}
	 
	
	/**
	 * crea TEMP
	 */
	public static boolean creaTemp(String filename){
		File f1 = new File(autConf.getDaAutenticareDirPath()+filename);
		File f2 = new File(app.getTempProgPath()+filename);
		// Touches the source's modification time before copying; REPLACE_EXISTING lets a leftover
		// temp copy from an earlier run be overwritten.
		f1.setLastModified(new Date().getTime());
		try {
		    Files.copy(f1.toPath(), f2.toPath(), StandardCopyOption.REPLACE_EXISTING);
		    return true;
		} catch (IOException e) {
		    e.printStackTrace();
		    return false;
		}
	}
	
	/*Estra il saldo dal recordA
	 * 
	 * */
	private static String getSaldo(String path){
		String saldo ="0";
		BufferedReader reader=null;
		try {
			reader = new BufferedReader(new FileReader(path));
		} catch (FileNotFoundException e) {
			return saldo;
		} 
		try {
			String firstLine = reader.readLine();
			
			 // The balance is the single character at index 1673 of an "A" first record, trimmed.
			 // A blank there yields "", not "0", so ctrlpre stops. A missing file or a non-"A"
			 // record gives the default "0".
			 if (firstLine.substring(0, 1).equals("A"))
				 saldo = firstLine.substring(1673, 1674).trim();

		     reader.close();
	       
		} catch (IOException e) {
			return saldo;
		}
		
		return saldo;
	}
	
	
	private static int tiporec(String codffor){
		// Return codes: 2 means the supply type needs an IBAN, 1 means it needs a BBAN, and 0
		// means no coordinates are checked.
		if(codffor.startsWith("FTR") || codffor.startsWith("FR"))  { System.out.println("tipore : IBAN"); return 2; }
		if(codffor.startsWith("LOC") || codffor.startsWith("F24"))   {  System.out.println("tipore : BBAN");return 1; }
			  
			  
		return 0;
		}
	
	
	private static void ctrlpre() {
		if (!coordinate)
			return;
		
		
		
		
		if (!getSaldo(doc.getPathFileNameUnsigned()).equals("0"))
			return;
		
		
		int tipo = tiporec(codfor);
		
		// A missing coordinate is fatal only for types 1 and 2; type 0 continues and neither
		// branch below runs.
		if (coordinate_banca.trim().equals(""))  {
			 if (tipo == 1)
				 scrivierrore(new TsException(TsException.eErrori.BBANNOTFOUND));
			 
			 if (tipo == 2)
				 scrivierrore(new TsException(TsException.eErrori.IBANNOTFOUND));
			}
    	
		
		String check = "";
		
		if (tipo == 1){
			String BBAN = coordinate_banca;
			String cinCode ="0";
		
	
    		System.out.println("BBAN : "+BBAN);
			try{
    			Check_Cin check_cin = new Check_Cin();
    			check = check_cin.isCorrect(BBAN);
    			}
    		catch(Throwable e){
					e.printStackTrace(logger.getFileLog());
					scrivierrore(new TsException(TsException.eErrori.ERRCONBBAN));
				}
    		
    		// The first character of the check result is the outcome code. "0" is valid, "2" is a
    		// CIN error, and anything else rejects the BBAN.
    		if (!check.substring(0, 1).trim().equals("0")) 
    			if (!check.substring(0, 1).trim().equals("2")) 
    				scrivierrore(new TsException(TsException.eErrori.BBANERRATO));
 
    		if (check.substring(0, 1).trim().equals("2"))   {
    			if (cinforzato == 1)
    				cinCode = "2";
    			else
    			scrivierrore(new TsException(TsException.eErrori.CINERRATO));
    		}
    		
    		System.out.print("CIN : ");
    		
		    	// case 2 has no break, so a forced CIN prints "Forzato" and then "OK".
		    	switch (Integer.parseInt(cinCode)) {
		    	case 2: System.out.println("Forzato");
		    	case 0: System.out.println("OK");
		    			break;
		    	}
		    
		    	try{
					// The CIN code ("0" or "2") goes at offset 1672 and the BBAN from 1674 onward,
					// both in the unsigned file before it is signed.
					writeCinForzato(cinCode);
					writeDatiVers_recA(BBAN);
						}
					catch(Throwable e){
							scrivierrore(e);
		    		}
		    	}
		    		
		if (tipo == 2){
		    String IBAN = coordinate_banca;
			System.out.println("IBAN : "+IBAN);
			  
			try{
				CTRL_IBAN ctrl_iban = new CTRL_IBAN();
				check = ctrl_iban.isCorrect(IBAN);
				}
			catch(Throwable e){
				e.printStackTrace(logger.getFileLog());
				scrivierrore(new TsException(TsException.eErrori.ERRCONIBAN));
			}
				
			// Only a code starting with "0" accepts the IBAN, which is then written from offset
			// 1789 of the unsigned file.
			if (check.substring(0, 1).trim().equals("0"))  {
				 System.out.println("IBAN OK");
				 
				 try{			
					 writeIBAN_recA(IBAN);		
				}
				 catch(Throwable e){
					 scrivierrore(e);
				 	}
				 }
			else	
				scrivierrore( new TsException(TsException.eErrori.IBANERRATO));	   
				}		
	  }	
	/**
	 * Write Cin.
	 * @param value Il valore da scrivere
	 * @throws FileNotFoundException se il file non viene trovato
	 * @throws IOException se si verifica un errore di IO
	 */
	public static void writeCinForzato(String value) throws FileNotFoundException, IOException {
		int offset = 1672;
		RandomAccessFile raf = new RandomAccessFile(
				doc.getPathFileNameUnsigned(), "rw");
		raf.readLine(); //scarta la prima linea
		// seek counts from the start of the file, so the byte lands at absolute offset 1672
		// whatever readLine consumed. writeBytes then overwrites in place, one byte per char.
		raf.seek(offset);
		raf.writeBytes(value);
		raf.close();
	}
	
	
	public static void writeDatiVers_recA(String value)
			 throws FileNotFoundException, IOException {
		int offset = 1674;
		RandomAccessFile raf = new RandomAccessFile(
				doc.getPathFileNameUnsigned(), "rw");
		raf.readLine(); //scarta la prima linea
		raf.seek(offset);
		raf.writeBytes(value);
		raf.close();
	}
	
	public static void writeIBAN_recA(String value)
			 throws FileNotFoundException, IOException {
		int offset = 1789;
		RandomAccessFile raf = new RandomAccessFile(
				doc.getPathFileNameUnsigned(), "rw");
				raf.readLine(); //scarta la prima linea
				raf.seek(offset);
				raf.writeBytes(value);
				raf.close();
	}
    private static void scrivierrore(Throwable t){
        // Writes the error to the outcome file, adds stack traces only when the logger exists,
        // clears temp files, and ends the process; callers never get control back.
        err=new Gerrori(t,classe);
        err.scrivierrore(esito);
        if (logger !=null){
        	t.printStackTrace(logger.getFileLog());
        	t.printStackTrace(System.out);
        }        
        cleanDirectory();
        System.exit(0);
   }
    
 
    private static void cleanDirectory(){
    	if (app==null)
    		return ;
		File dir=new File(app.getTempProgPath());
		// Deletes every entry in the temp folder except one named "esito", printing each name
		// first.
		for (File file: dir.listFiles())
			if (!file.getName().equals("esito")){
				System.out.println(file.getName());
		        file.delete();
			}
    }

   
}
