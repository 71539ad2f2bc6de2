package oracle.jbo.common;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.sql.Date;
import java.sql.Timestamp;

import oracle.jbo.domain.DataCreationException;
import oracle.jbo.domain.TypeFactory;

/**
 * Base of the type-map entries: a subclass registers the rows of the SQL type map (JboTypeMap)
 * in its constructor and adds its own static converters for TypeFactory. The base converts text
 * into java.sql.Date and java.sql.Timestamp through their valueOf forms.
 */
public class JboTypeMapEntries
{
  static final int STCONV_STRING_2_SQL_DATE = 1;
  static final int STCONV_STRING_2_SQL_TIMESTAMP = 2;

  /**
   * Registers the base converters with TypeFactory; staticConverters is the map TypeFactory keeps
   * them in.
   */
  public void populateConversion(HashMap staticConverters)
  {
    TypeFactory.addStaticConverter(Date.class, String.class, STCONV_STRING_2_SQL_DATE);
    TypeFactory.addStaticConverter(Timestamp.class, String.class, STCONV_STRING_2_SQL_TIMESTAMP);
  }

  /**
   * values[0] holds a value of class source and, when converted, the result of class target.
   * False for an id the base does not know or classes that do not go with the id.
   */
  public boolean convertValue(Class target, Class source, Object[] values, int converterId)
  {
    if (source != String.class
        || !(converterId == STCONV_STRING_2_SQL_DATE && target == Date.class
             || converterId == STCONV_STRING_2_SQL_TIMESTAMP && target == Timestamp.class))
      return false;
    String text = ((String) values[0]).trim();
    try
    {
      values[0] = target == Date.class ? Date.valueOf(text) : Timestamp.valueOf(text);
    }
    catch (IllegalArgumentException ex)
    {
      throw new DataCreationException(target.getName(), text, ex);
    }
    return true;
  }

  /**
   * The classes the base builds from their text through its converters, having no XML factory.
   */
  public ArrayList getDomainsWithNoXMLFactory()
  {
    ArrayList types = new ArrayList(2);
    types.add(Date.class);
    types.add(Timestamp.class);
    return types;
  }
}
