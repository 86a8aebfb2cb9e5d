/*
 * Unit checks of Check_Cin and CTRL_IBAN comparing only the outcome code of each result on a valid
 * code, an altered check character, a code one character short and a disallowed character.
 */
package uty;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CoordinateBancarieTest {

  private static String esito(String risultato) {
    return risultato.substring(0, 1);
  }

  @Test
  public void checkCin() {
    Check_Cin check = new Check_Cin();
    assertEquals("0", check.isCorrect("X0542811101000000123456"));
    assertEquals("2", esito(check.isCorrect("Y0542811101000000123456")));
    assertEquals("1", esito(check.isCorrect("X054281110100000012345")));
    // 'A' among the ABI digits fails the numeric check.
    assertEquals("1", esito(check.isCorrect("X05A2811101000000123456")));
    assertEquals("1", esito(check.isCorrect("X0542811101000000123-56")));
  }

  @Test
  public void ctrlIban() {
    CTRL_IBAN check = new CTRL_IBAN();
    assertEquals("0", check.isCorrect("IT60X0542811101000000123456"));
    assertEquals("1", esito(check.isCorrect("IT61X0542811101000000123456")));
    assertEquals("1", esito(check.isCorrect("IT60X054281110100000012345")));
    assertEquals("1", esito(check.isCorrect("IT60X0542811101000000123-56")));
  }
}
