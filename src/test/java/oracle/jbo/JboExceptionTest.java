/*
 * Checks that JBO exceptions render their message-bundle text in the locale asked for, prefixed
 * with JBO- and the error code, fill in parameters and kind names, and keep the cause and code
 * given to them.
 */
package oracle.jbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.sql.SQLException;
import java.util.Locale;

import org.junit.Test;

public class JboExceptionTest
{
  @Test
  public void rendersBundleTextByLocaleWithCodeAndCause()
  {
    SQLException cause = new SQLException("gone");
    DMLException ex = new DMLException(CSMessageBundle.class, "26061", null, cause);
    // One exception is rendered in English and then in Swedish, so the locale is picked at each
    // call, not when the exception is built.
    assertEquals("JBO-26061: An error occurred while opening the JDBC connection.",
                 ex.getLocalizedMessage(Locale.ENGLISH));
    assertEquals("JBO-26061: Ett fel uppstod n\u00E4r JDBC-anslutningen skulle \u00F6ppnas.",
                 ex.getLocalizedMessage(new Locale("sv")));
    assertSame(cause, ex.getCause());
    assertEquals("26061", ex.getErrorCode());
  }

  @Test
  public void formatsParametersAndKindNames()
  {
    assertEquals("JBO-25002: Definition model.X of type Entity definition not found",
                 new NoDefException(21, "model.X").getLocalizedMessage(Locale.ENGLISH));
    // The key's single value, 10, appears in brackets in the text.
    assertEquals("JBO-25013: Too many objects match the primary key [10].",
                 new TooManyObjectsException("model.Dept", new Key(new Object[]{"10"}))
                   .getLocalizedMessage(Locale.ENGLISH));
  }

  @Test
  public void kindNameTakesTheMessageLocale()
  {
    // The kind name comes from the Swedish bundle as well, not only the message around it.
    assertEquals("JBO-25002: Kunde inte hitta definitionen model.X av typen Enhetsobjekt",
                 new NoDefException(121, "model.X").getLocalizedMessage(new Locale("sv")));
  }
}
