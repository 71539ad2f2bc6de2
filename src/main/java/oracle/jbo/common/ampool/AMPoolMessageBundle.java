package oracle.jbo.common.ampool;

import java.util.ListResourceBundle;

/**
 * Base of the application module pool message texts; the translations extend it with a locale
 * suffix. No code raises a message from this bundle, so the English table is empty.
 */
public class AMPoolMessageBundle extends ListResourceBundle
{
  public Object[][] getContents()
  {
    return sMessageStrings;
  }

  private static final Object[][] sMessageStrings = {};
}
