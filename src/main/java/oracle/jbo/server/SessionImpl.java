/*
 * Holds a session's locale context and its environment table, which starts as the table
 * PropertyMetadata.getProperties returns.
 */
package oracle.jbo.server;

import java.util.Hashtable;
import java.util.Locale;

import oracle.jbo.LocaleContext;
import oracle.jbo.Session;
import oracle.jbo.common.DefLocaleContext;
import oracle.jbo.common.PropertyMetadata;

/**
 * A session: its locale and its settings, which start from the framework's settings.
 */
public class SessionImpl implements Session
{
  private final LocaleContext mLocaleContext;
  private final Hashtable mEnvironment;

  public SessionImpl(Locale locale)
  {
    mLocaleContext = new DefLocaleContext(locale);
    // getEnvironment hands out this same table, so a change made through it shows in later calls.
    mEnvironment = PropertyMetadata.getProperties();
  }

  public LocaleContext getLocaleContext()
  {
    return mLocaleContext;
  }

  public Hashtable getEnvironment()
  {
    return mEnvironment;
  }
}
