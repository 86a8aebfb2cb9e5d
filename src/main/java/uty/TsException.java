/*
 * Declares a checked exception whose message is an Italian text that comes either from the caller
 * or from a fixed table keyed by the nested enum. Both constructors call super() with no message
 * and keep the text in smotivo instead. getMessage is overridden to return that field, so
 * Throwable's toString and printed stack traces show it. A later write to the public field changes
 * what they report.
 */
package uty;

public class TsException
    extends Exception {
  /**
   * This field is public and not final, so any code holding the exception can replace the text.
   * getMessage reads it at each call and keeps no copy from construction time.
   */
  public String smotivo;
  /**
   * Gestione codici di errore
   */
  public enum eErrori {
    /**
     * Every constant here has exactly one case in the switch of the enum constructor. A constant
     * added without a case would leave smotivo null and make getMessage return null. The switch
     * matches by constant, so reordering either list leaves the texts unchanged, although it
     * changes the values of ordinal().
     */
    GENERICO,
    ARGNV,
    INVALID_DIR,
    INVALID_DACBL,
    INVALID_PHOST,
    INVALID_PPORT,
    AUTHFAIL,
    NOFORM,
    NOSCRIPT,
    NOLINK,
    NOTODO,
    INVALIDOPEN_ACBL,
    AUTHFAIL_PIN,
    CSS_CATA_FAIL,
    /**
     * The five step constants map to texts that differ only in the step digit.
     */
    RETRY_STEP1_IDSOGG,
    RETRY_STEP2_IDSOGG,
    RETRY_STEP3_IDSOGG,
    RETRY_STEP4_IDSOGG,
    RETRY_STEP5_IDSOGG,
    /**
     * WRITEOUT, CLOSEOUT and INVALIDOPEN_ACBL all yield texts that name the same quoted file.
     * INVALIDOPEN_COMUCSV, WRITECSV and CLOSECSV do the same for a second file.
     */
    WRITEOUT,
    CLOSEOUT,
    INVALID_DELEGANTE,
    INVALIDOPEN_COMUCSV,
    WRITECSV,
    CLOSECSV,
    DELE_NOT_VALID,
    DELE_ERROR_PAGE,
    RC_NO_PINCODE,
    ERR_CASSETTO_UTENZA,
    RC_NO_AVVPAR,
    NO_RECORD_OUT,
    NO_DELE_FOUND,
    INTRA_INFILE_NOT_FOUND,
    NEW_PWD_NOT_VALID,
    CHGPWD_ERROR,
    AVV_INV_DIR_APP,
    AVV_ALLFILEDISCARD,
    DIRKEYERROR,
    KEYNOTFOUND,
    NOINPUTFILE,
    FILEOUTFOUND,
    ERRORINITAMB,
    FILENONAUTENTICABILE,
    FILENONCONTROLLATO,
    FILENONGESTITO,
    NORISCONTRO,
    EOFERR,
    BBANNOTFOUND,
    IBANNOTFOUND,
    BBANERRATO,
    ERRCONBBAN,
    ERRCONIBAN,
    CINERRATO,
    IBANERRATO,
    ERROREAUTENTICA,
    DLLPATHERROR,
    FILEPROPERROR,
    DLLNOTFOUND,
    NOCARDFOUND,
    NOCERTFOUND,
    PASSWD_EXPIRED,
    SOURCE_PDF_NULL,
    TIMEOUT_NOT_NUMERIC,
    BYEAR_NOT_NUMERIC,
    INVALID_DATE_FORMAT,
    CONNESSIONE_FALLITA,
    SISTER_SESSION_LOCKED,
    SISTER_NO_MENU,
    SISTER_NO_MENU_CONSULTAZIONI,
    NORMALIZE_ERROR,
    SISTER_NO_MENU_INFORMATIVA,
  };

  /**
   * Keeps the given text exactly as passed. A null motivo makes getMessage return null.
   */
  public TsException(String motivo)
  {
    // super() leaves Throwable's own message null, so the text lives only in smotivo.
    super();
    this.smotivo = motivo;
  }

  /**
   * Chooses the text by switching on the constant. Passing null throws NullPointerException at the
   * switch, before any text is set.
   */
  public TsException(eErrori errore) {
    super();
    switch (errore)
    {
      // Each case assigns one fixed text and breaks, so exactly one assignment runs per call.
      // There is no default branch, so only a constant listed in a case sets smotivo, and all 71
      // current constants are listed.
      case GENERICO:
        this.smotivo = "Errore generico";
        break;
      case ARGNV:
        this.smotivo = "Numero di argomenti non valido";
        break;
      case INVALID_DIR:
        this.smotivo = "Direttorio Temporaneo non valido";
        break;
      case INVALID_DACBL:
        // The backslash-escaped quotes put literal double quotes around the file name in the
        // message text.
        this.smotivo = "File \"dacbl\" non trovato";
        break;
      case INVALID_PHOST:
        this.smotivo = "Proxy Host non valido";
        break;
      case INVALID_PPORT:
        this.smotivo = "Proxy Port non valida";
        break;
      case AUTHFAIL:
        this.smotivo = "Autenticazione Fallita";
        break;
      case NOFORM:
        this.smotivo = "Impossibile recuperare form";
        break;
      case NOSCRIPT:
        this.smotivo = "Impossibile continuare recupero documenti. Javascript non trovati !";
        break;
      case NOLINK:
        this.smotivo = "Impossibile continuare recupero documenti. Link documento non trovato !";
        break;
      case NOTODO:
        this.smotivo = "Nessuna operazione da eseguire";
        break;
      case INVALIDOPEN_ACBL:
        this.smotivo = "Impossibile aprire file di uscita \"acbl\"";
        break;
      // Extends the AUTHFAIL text with a detail about the pincode, so the two causes can be told
      // apart by message alone.
      case AUTHFAIL_PIN:
        this.smotivo = "Autenticazione Fallita - Pincode errato";
        break;
      case CSS_CATA_FAIL:
        this.smotivo = "Errore recupero fogli di stile";
        break;
      case RETRY_STEP1_IDSOGG:
        this.smotivo = "Errore Retry Step 1 IdSogg";
        break;
      case RETRY_STEP2_IDSOGG:
        this.smotivo = "Errore Retry Step 2 IdSogg";
        break;
      case RETRY_STEP3_IDSOGG:
        this.smotivo = "Errore Retry Step 3 IdSogg";
        break;
      case RETRY_STEP4_IDSOGG:
        this.smotivo = "Errore Retry Step 4 IdSogg";
        break;
      case RETRY_STEP5_IDSOGG:
        this.smotivo = "Errore Retry Step 5 IdSogg";
        break;
      case WRITEOUT:
        this.smotivo = "Errore scrittura file uscita \"acbl\"";
        break;
      case CLOSEOUT:
        this.smotivo = "Errore Chiusura file uscita \"acbl\"";
        break;
      // INVALID_DELEGANTE and DELE_NOT_VALID share the same base text. The first adds a suffix
      // that names the command line as the source.
      case INVALID_DELEGANTE:
        this.smotivo = "Delegante non valido - Riga Comando -";
        break;
      case DELE_NOT_VALID:
        this.smotivo = "Delegante non valido";
        break;
      case DELE_ERROR_PAGE:
        this.smotivo = "Errore recupero pagina scelta  delegante";
        break;
      case RC_NO_PINCODE:
        this.smotivo = "Pincode non specificato";
        break;
      // This case sits after RC_NO_PINCODE, although the constant is declared after
      // INVALID_DELEGANTE. The position of a case has no effect on which text is chosen.
      case INVALIDOPEN_COMUCSV:
        this.smotivo = "Impossibile aprire file di uscita \"comucsv\"";
        break;
      case WRITECSV:
        this.smotivo = "Errore scrittura file di uscita \"comucsv\"";
        break;
      case CLOSECSV:
        this.smotivo = "Errore chiusura file di uscita \"comucsv\"";
        break;
      case ERR_CASSETTO_UTENZA:
        this.smotivo = "Impossibile determinare tipo utenza";
        break;
      case RC_NO_AVVPAR:
        this.smotivo = "Riga Comando Avvisi Telematici non completa (Anno / Modo)";
        break;
      case NO_RECORD_OUT:
        this.smotivo = "Nessun Record in Uscita";
        break;
      case NO_DELE_FOUND:
        this.smotivo = "Nessun Delegante Trovato";
        break;
      case INTRA_INFILE_NOT_FOUND:
        this.smotivo = "File Intra non trovato";
        break;
      case NEW_PWD_NOT_VALID:
        this.smotivo = "Non e' stata specificata la nuova password";
        break;
      case CHGPWD_ERROR:
        this.smotivo = "Errore cambio password";
        break;
      // PASSWD_EXPIRED is declared near the end of the enum but handled here, and the result is
      // the same either way.
      case PASSWD_EXPIRED:
        this.smotivo = "Password scaduta";
        break;
      case AVV_INV_DIR_APP:
        this.smotivo = "Attenzione direttorio appoggio esistente impossibile proseguire";
        break;
      case AVV_ALLFILEDISCARD:
        this.smotivo = "Tutti i file scartati";
        break;
      case DIRKEYERROR:
        this.smotivo = "Direttorio Chiavi errato";
        break;
      case KEYNOTFOUND:
        this.smotivo = "Chiave non trovata (UTENTE.KS)";
        break;
      case NOINPUTFILE:
        this.smotivo = "File in ingresso non trovato";
        break;
      case FILEOUTFOUND:
        this.smotivo = "File destinazione esistente";
        break;
      case ERRORINITAMB:
        this.smotivo = "Errore inizializzazione ambiente";
        break;
      case FILENONAUTENTICABILE:
        this.smotivo = "File non autenticabile";
        break;
      case FILENONCONTROLLATO:
        this.smotivo = "File non controllato";
        break;
      case FILENONGESTITO:
        this.smotivo = "File non gestito dalla versione corrente di Entratel";
        break;
      case NORISCONTRO:
        this.smotivo = "Impossibile calcolare il codice di riscontro";
        break;
      case EOFERR:
        this.smotivo = "Caratteristiche fine record errate";
        break;
      case BBANNOTFOUND:
        this.smotivo = "La fornitura richiede il codice BBAN.Impossibile proseguire !";
        break;
      case IBANNOTFOUND:
        this.smotivo = "La fornitura richiede il codice IBAN.Impossibile proseguire !";
        break;
      case BBANERRATO:
        this.smotivo = "Codice BBAN Errato";
        break;
      case ERRCONBBAN:
        this.smotivo = "Errore controllo BBAN";
        break;
      case ERRCONIBAN:
        this.smotivo = "Errore controllo IBAN";
        break;
      case CINERRATO:
        this.smotivo = "Codice CIN Errato";
        break;
      case IBANERRATO:
        this.smotivo = "Codice IBAN Errato";
        break;
      case ERROREAUTENTICA:
        this.smotivo = "Errore Autenticazione File";
        break;
      case DLLPATHERROR:
        this.smotivo = "Path Dll non trovata";
        break;
      case FILEPROPERROR:
        this.smotivo = "File propriet\u00e0 SmartCard non trovato";
        break;
      case DLLNOTFOUND:
        this.smotivo = "DLL non Trovata";
        break;
      case NOCARDFOUND:
        this.smotivo = "Nessuna Smart Card rilevata";
        break;
      case NOCERTFOUND:
        this.smotivo = "Nessun Certificato Trovato";
        break;
      case SOURCE_PDF_NULL:
        this.smotivo = "Dati sorgente per conversione ricevute pdf nulli";
        break;
      case TIMEOUT_NOT_NUMERIC:
        this.smotivo = "Formato timeout non valido (Intero)";
        break;
      case BYEAR_NOT_NUMERIC:
        this.smotivo = "Anni indietro non numerico (Intero)";
        break;
      case INVALID_DATE_FORMAT:
        this.smotivo = "Formato data non coerente (AAAAMMDD)";
        break;
      case CONNESSIONE_FALLITA:
        // $n stays in the text as two literal characters, because neither this constructor nor
        // getMessage replaces it.
        this.smotivo = "Tentativo di connessione ad Entratel FALLITO.$nSi prega di riprovare.";
        break;
      case SISTER_SESSION_LOCKED:
        this.smotivo = "Utente collegato da altra postazione";
        break;
      case SISTER_NO_MENU:
        this.smotivo = "Menu Selezione operazioni non rilevato";
        break;
      case SISTER_NO_MENU_CONSULTAZIONI:
        this.smotivo = "Link Consultazioni non Disponibile";
        break;
      // SISTER_NO_MENU_INFORMATIVA is declared after NORMALIZE_ERROR but handled before it, and
      // matching by constant makes the swap harmless.
      case SISTER_NO_MENU_INFORMATIVA:
        this.smotivo = "Link Informativa non Disponibile";
        break;
      case NORMALIZE_ERROR:
        this.smotivo = "Errore Normalizzazione Richiesta";
        break;
    }
  }

  /**
   * Throwable.getLocalizedMessage and toString go through this method, so every standard report of
   * the exception shows smotivo and never the empty message set by super().
   */
  @Override
  public String getMessage() {
    return this.smotivo;
  }
}
