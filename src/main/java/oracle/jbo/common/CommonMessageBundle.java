package oracle.jbo.common;

import java.util.ListResourceBundle;

/**
 * Base of the common message texts; the translations extend it with a locale suffix. No code
 * raises a message from this bundle, so the English table is empty.
 */
public class CommonMessageBundle extends ListResourceBundle
{
  public Object[][] getContents()
  {
    return sMessageStrings;
  }

  private static final Object[][] sMessageStrings = {};
}
