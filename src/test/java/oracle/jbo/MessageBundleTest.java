/*
 * Loads the message bundles directly through ResourceBundle, checking that each language answers
 * with its own text for a code and that the locales listed resolve to bundles of their own.
 */
package oracle.jbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class MessageBundleTest
{
  private static String text(String bundle, String lang, String code)
  {
    // A bare language code builds the locale, so lookup follows ResourceBundle's usual fallback
    // from language to base bundle.
    return ResourceBundle.getBundle(bundle, new Locale(lang)).getString(code);
  }

  @Test
  public void bundlesAnswerByLocale()
  {
    assertEquals("Ett fel uppstod n\u00E4r JDBC-anslutningen skulle \u00F6ppnas.",
                 text("oracle.jbo.CSMessageBundle", "sv", "26061"));
    assertEquals("An error occurred while opening the JDBC connection.",
                 ResourceBundle.getBundle("oracle.jbo.CSMessageBundle", Locale.ENGLISH).getString("26061"));
    assertEquals("SQLBuilder-Implementierung", text("oracle.jbo.common.CommonMessageBundle", "de", "02331"));
    // getLocale must equal the requested locale, so each of these has its own bundle and none
    // falls back to the base one.
    for (Locale l : new Locale[]{new Locale("nl"), new Locale("el"), new Locale("iw"), new Locale("no"),
                                 Locale.TRADITIONAL_CHINESE})
    {
      ResourceBundle rb = ResourceBundle.getBundle("oracle.jbo.common.CommonMessageBundle", l);
      assertEquals(l, rb.getLocale());
      assertTrue(rb.getString("02331").length() > 0);
    }
    assertTrue(text("oracle.jbo.common.ampool.AMPoolMessageBundle", "it", "30000").startsWith("Pool dei moduli"));
    // Each translation must keep the {0} placeholder so the message's first parameter can still be
    // filled in.
    for (String lang : new String[]{"de", "iw", "ko", "no"})
      assertTrue(lang, text("oracle.jbo.common.ampool.AMPoolMessageBundle", lang, "30000").contains("{0}"));
  }
}
