/*
 * Checks that wrapping each TsException.eErrori constant yields a non-null message.
 */
package uty;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class TsExceptionTest {

  @Test
  public void ogniCodiceHaUnMessaggio() {
    for (TsException.eErrori errore : TsException.eErrori.values())
      assertNotNull(errore.name(), new TsException(errore).getMessage());
  }
}
