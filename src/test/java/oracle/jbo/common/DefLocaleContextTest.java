/*
 * Checks that a locale context built from null falls back to the JVM default locale, that contexts
 * compare equal by their full locale, and that the user time zone is read from configuration found
 * through the thread's context class loader, giving null when none is visible.
 */
package oracle.jbo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DefLocaleContextTest
{
  @Test
  public void defaultLocaleEqualityAndConfiguredTimeZone()
  {
    DefLocaleContext dflt = new DefLocaleContext(null);
    assertEquals(Locale.getDefault(), dflt.getLocale());
    assertEquals(Locale.getDefault().getISO3Language(), dflt.getISO3Language());
    // The no-argument constructor gives the same default context as passing null.
    assertEquals(dflt, new DefLocaleContext());
    DefLocaleContext german = new DefLocaleContext(Locale.GERMANY);
    assertEquals("deu", german.getISO3Language());
    assertEquals(german, new DefLocaleContext(new Locale("de", "DE")));
    // Locale.GERMAN has no country, so a context for it differs from the de_DE one.
    assertFalse(german.equals(new DefLocaleContext(Locale.GERMAN)));
    // The zone does not follow the locale: it comes from the configuration the second test hides.
    assertEquals(TimeZone.getTimeZone("Europe/Oslo"), german.getUserTimeZone());
  }

  @Test
  public void noConfiguredTimeZoneGivesNull()
  {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    // a loader that sees no adf-config.properties
    thread.setContextClassLoader(new ClassLoader(null) {});
    try
    {
      assertNull(new DefLocaleContext(Locale.FRENCH).getUserTimeZone());
    }
    finally
    {
      // Restoring the loader in finally keeps later tests on this thread from losing the
      // configuration.
      thread.setContextClassLoader(old);
    }
  }
}
