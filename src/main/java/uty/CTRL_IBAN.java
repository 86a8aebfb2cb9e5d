/*
 * Checks a 27-character Italian IBAN with one call to isCorrect and returns a string: "0" when it
 * is valid, or "1" followed by an Italian message. The method checks the length, the leading IT
 * and the numeric fields through isNumeric. It then moves the first four characters to the end and
 * turns letters into numbers. Last, it takes the remainder modulo 97 in blocks small enough for a
 * long.
 */
package uty;

public class CTRL_IBAN {

  /**
   * Only the ten ASCII digits are listed, so isNumeric rejects signs, spaces and every other
   * character.
   */
  private static String numericChars = "0123456789";

  public CTRL_IBAN(){}
  
  /**
   * Controlla un IBAN italiano: restituisce "0" se corretto,
   * altrimenti "1" seguito dal messaggio di errore.
   */
  public String  isCorrect(String iban) {
    // Default failure text, returned when a numeric field holds other characters or the check
    // value does not match.
    String sReturn = "1I dati non risultano corretti.\n\rVerificare le coordinate bancarie indicate\n\rcon quanto riportato sull'estratto conto.";
    String alphachar = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    String alphacode[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
                          "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
                          "27", "28", "29", "30", "31", "32", "33", "34", "35"
                         };

    // The length is measured after trim, but the fields are cut from the untrimmed string, so
    // leading spaces shift every field. A null argument throws NullPointerException here.
    if (iban.trim().length() != 27) {
      return "1Lunghezza errata, \n\rrichiesti 27 caratteri.";
    }
    String stato   = iban.substring(0, 2);
    String coniban = iban.substring(2, 4);
    String cin     = iban.substring(4, 5);
    String abi     = iban.substring(5, 10);
    String cab     = iban.substring(10, 15);
    String parbban = iban.substring(15).trim();

    if (!stato.equals("IT")) {
      return "1Occorre indicare un conto \n\rcorrente nazionale ovvero che \n\rinizi con i caratteri 'IT'.";
    }
    if (!isNumeric(coniban)) {
      return sReturn;
    }
    if (!isNumeric(abi)) {
      return sReturn;
    }
    if (!isNumeric(cab)) {
      return sReturn;
    }

    // The check digits are replaced by 00 and the country code moves to the end, so a converted
    // string always ends in 182900.
    String ibanricalcollato = (cin + abi + cab + parbban + stato + "00");

    // conversione dei caratteri nel corrispondente valore numerico
    String str = "";
    int ch2 = 0;
    // Digits map to themselves and A-Z map to 10-35. A lowercase letter or any other character
    // fails, and the position it reports counts in this rearranged string.
    for (int ii = 0; ii < ibanricalcollato.length(); ii++) {
      ch2 = alphachar.indexOf(ibanricalcollato.charAt(ii));
      if (ch2 < 0) {
        sReturn = "1Carattere '" + ibanricalcollato.charAt(ii) + "' \n\rrilevato a posizione " + (ii + 1) + ", \n\rnon ammesso.";
        return sReturn;
      }
      else {
        str = str + alphacode[ch2];
      }
    }
    // resto modulo 97 calcolato a blocchi di 8 cifre
    str = str + "                                                        ";
    str = str.substring(0, 56);
    String blocco1 = str.substring(0, 8).trim();
    String blocco2 = str.substring(8, 16).trim();
    String blocco3 = str.substring(16, 24).trim();
    String blocco4 = str.substring(24, 32).trim();
    String blocco5 = str.substring(32, 40).trim();
    String blocco6 = str.substring(40, 48).trim();
    String blocco7 = str.substring(48).trim();
    // Each remainder is below 97, so prefixing it to eight digits gives at most ten digits, which
    // fits in a long.
    long intermedio = 0;
    if (blocco1.length() > 0) {
      intermedio = Long.parseLong(Long.toString(intermedio) + blocco1) % 97;
    }
    if (blocco2.length() > 0) {
      intermedio = Long.parseLong(Long.toString(intermedio) + blocco2) % 97;
    }
    if (blocco3.length() > 0) {
      intermedio = Long.parseLong(Long.toString(intermedio) + blocco3) % 97;
    }
    if (blocco4.length() > 0) {
      intermedio = Long.parseLong(Long.toString(intermedio) + blocco4) % 97;
    }
    if (blocco5.length() > 0) {
      intermedio = Long.parseLong(Long.toString(intermedio) + blocco5) % 97;
    }
    if (blocco6.length() > 0) {
      intermedio = Long.parseLong(Long.toString(intermedio) + blocco6) % 97;
    }
    if (blocco7.length() > 0) {
      intermedio = Long.parseLong(Long.toString(intermedio) + blocco7) % 97;
    }
    // The expected check digits are 98 minus the final remainder: a remainder of 44 requires 54.
    if ( (98 - intermedio) != Integer.parseInt(coniban)) {
      return sReturn;
    }
    else {
      return "0";
    }
  }

  /**
   * Null and empty strings return false. Otherwise every character must appear in numericChars.
   */
  public static boolean isNumeric(String str) {
    if (str == null) {
      return false;
    }
    if (str.equals("")) {
      return false;
    }
    for (int ii = 0; ii < str.length(); ii++) {
      if (numericChars.indexOf(str.charAt(ii)) == -1) {
        return false;
      }
    }
    return true;
  }
}
