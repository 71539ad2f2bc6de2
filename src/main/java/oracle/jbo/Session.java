package oracle.jbo;

import java.util.Hashtable;

/**
 * The client session a transaction works for: its locale and its settings.
 */
public interface Session
{
  LocaleContext getLocaleContext();

  /**
   * The session's settings, by property name; the framework's defaults unless overridden.
   */
  Hashtable getEnvironment();
}
