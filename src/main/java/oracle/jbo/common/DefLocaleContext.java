/*
 * Holds a Locale, using the JVM default when none is given, and caches its three-letter ISO
 * language code at construction. Construction also reads an optional user time zone expression
 * from the ADF configuration and resolves it once, so getUserTimeZone afterwards returns that
 * fixed zone, or null when none is configured.
 */
package oracle.jbo.common;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oracle.adf.share.ADFContext;
import oracle.jbo.LocaleContext;

/**
 * LocaleContext implementation based on the JRE Locale. An alternate implementation
 * can be provided for other domain types.
 */
public class DefLocaleContext implements LocaleContext 
{
  private final Locale _locale; 
  private TimeZone mUserTZ;

  private final String _ISO3Language;
  
  private void initFields() 
  {
      mUserTZ = null;
  }
  
  public DefLocaleContext(Locale locale) 
  {
    initFields();
    // A null argument becomes Locale.getDefault(), so the ISO3 lookup on the next line always runs
    // on a non-null locale.
    _locale = (locale != null ? locale : Locale.getDefault());
    _ISO3Language = _locale.getISO3Language();
   
    initUserTimeZone();
  }
  
  public DefLocaleContext() 
  {
    this(Locale.getDefault());
  }
  
  public Locale getLocale() 
  {
    return _locale;
  }
  
  public String getISO3Language() 
  {
    return _ISO3Language;
  }
  
  /**
   * Only the locales are compared; the cached ISO3 code and the user time zone do not affect
   * equality.
   */
  public boolean equals(Object o) 
  {
    boolean result = false;
    
    if (o instanceof DefLocaleContext) 
    {
      Locale locale = ((DefLocaleContext) o).getLocale();
      
      if (_locale == null && locale == null)
        result = true;
      else if (_locale != null && locale != null)
        return _locale.equals(locale);
    }
    return result;
  }

  public TimeZone getUserTimeZone()
  {
      return mUserTZ;
  }
  
  // Reads the user time zone expression from the ADF config and evaluates it.
  private void initUserTimeZone()
  {
      ADFContext ctx = ADFContext.getCurrent();
        Map cm = (Map)ctx.getADFConfig().
            getConfigObject("http://xmlns.oracle.com/adf/usertimezone/config");
        if (cm != null)
        {
            // When the map has no entry for this key, mUserTZ keeps the null set by initFields.
            String tz =(String)cm.get("_UserTimezone_");
            if (tz !=null)
            {
                // The configured string is evaluated as an expression first, and its result is
                // used as the time zone ID; TimeZone.getTimeZone gives GMT for an ID it does not
                // recognise.
                tz = (String)ctx.getExpressionEvaluator().evaluate(tz);
             mUserTZ = TimeZone.getTimeZone(tz);
            }
        }
  }    
}
