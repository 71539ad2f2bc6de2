package oracle.jbo;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The locale a session works in: its Locale, the ISO 639-2 language code and the user's time
 * zone (null when none is configured).
 */
public interface LocaleContext
{
  Locale getLocale();

  String getISO3Language();

  TimeZone getUserTimeZone();
}
