package uty;

/**
 * Checks the CIN of a 23-character BBAN. Result codes are "0" for valid, "2" plus a message for a
 * wrong CIN only, and "1" plus a message for any other error.
 */
public class Check_Cin {

  private static String alphachar = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  // valori dei caratteri in posizione dispari (A=0 ... Z=25, cifre 0-9)
  private static int dispari[] = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14,
                                  16, 10, 22, 25, 24, 23};

  public Check_Cin(){}

  /**
   * Controlla un BBAN italiano (CIN + ABI + CAB + conto): restituisce "0" se corretto,
   * "2" seguito dal messaggio se il solo CIN e' errato, altrimenti "1" seguito dal messaggio di errore.
   */
  public String isCorrect(String bban) {
    String sReturn = "1I dati non risultano corretti.\n\rVerificare le coordinate bancarie indicate\n\rcon quanto riportato sull'estratto conto.";

    // Expects 23 characters: 1 for the CIN, 5 for the ABI, 5 for the CAB and 12 for the account.
    if (bban.length() != 23) {
      return "1Lunghezza errata, \n\rrichiesti 23 caratteri.";
    }
    // ABI and CAB must be all digits. The account part may contain letters.
    if (!CTRL_IBAN.isNumeric(bban.substring(1, 6))) {
      return sReturn;
    }
    if (!CTRL_IBAN.isNumeric(bban.substring(6, 11))) {
      return sReturn;
    }

    // somma dei valori di ABI + CAB + conto, modulo 26
    int somma = 0;
    for (int ii = 0; ii < bban.length(); ii++) {
      // Runs on the CIN too, so a CIN outside 0-9A-Z gives "1" rather than "2". Lowercase letters
      // are rejected here.
      int ch2 = alphachar.indexOf(bban.charAt(ii));
      if (ch2 < 0) {
        return "1Carattere '" + bban.charAt(ii) + "' \n\rrilevato a posizione " + (ii + 1) + ", \n\rnon ammesso.";
      }
      int valore = (ch2 < 10) ? ch2 : ch2 - 10;
      // Starts at index 1 because the CIN is left out of the sum. Odd indexes map through dispari.
      if (ii > 0) {
        somma += (ii % 2 == 1) ? dispari[valore] : valore;
      }
    }
    // Example: for "X0542811101000000123456" the odd positions add up to 53 and the even positions
    // to 22, so 75 % 26 = 23 and the CIN is 'X'.
    char cin = alphachar.charAt(10 + somma % 26);
    if (bban.charAt(0) != cin) {
      return "2Codice CIN errato, \n\rCIN calcolato '" + cin + "'.";
    }
    return "0";
  }
}
