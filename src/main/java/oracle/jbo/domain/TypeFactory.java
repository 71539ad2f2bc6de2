package oracle.jbo.domain;

import com.sun.java.util.collections.HashMap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import oracle.jbo.common.JboTypeMap;
import oracle.jbo.common.JboTypeMapEntries;

/**
 * Turns a value into a given Java type. Static converters are registered by target and source
 * class with an id; the type-map entries in use (JboTypeMap.getTypeMapEntries) register theirs
 * through populateConversion on first use and carry out a conversion in convertValue(target,
 * source, values, id).
 */
public class TypeFactory
{
  private static final HashMap sConverters = new HashMap();
  private static JboTypeMapEntries sEntries;

  /**
   * Registers converter id for turning values of class source into class target; a later
   * registration of the same pair replaces the earlier one.
   */
  public static synchronized void addStaticConverter(Class target, Class source, int converterId)
  {
    sConverters.put(Arrays.asList(target, source), Integer.valueOf(converterId));
  }

  private static synchronized Integer findConverter(Class target, Class source)
  {
    if (sEntries == null)
    {
      sEntries = JboTypeMap.getTypeMapEntries();
      sEntries.populateConversion(sConverters);
    }
    return (Integer) sConverters.get(Arrays.asList(target, source));
  }

  /**
   * value as an object of toClass: null stays null and an instance of toClass is returned as is.
   * Otherwise a static converter registered for toClass and the value's class is used when it
   * converts; then text or numbers become String, Boolean (a number is true when not zero) or
   * the Number classes (without loss); last toClass's public constructor taking the value's class.
   * Raises DataCreationException (25009) when none of these gives a value.
   */
  public static Object getInstance(Class toClass, Object value)
  {
    if (value == null || toClass.isInstance(value))
      return value;
    Class source = value.getClass();
    Integer converterId = findConverter(toClass, source);
    Object[] values = {value};
    if (converterId != null
        && sEntries.convertValue(toClass, source, values, converterId.intValue()))
      return values[0];
    try
    {
      if (toClass == String.class)
        return value.toString();
      boolean plain = value instanceof Number || value instanceof String;
      if (toClass == Boolean.class && plain)
        return Boolean.valueOf(value instanceof Number ? ((Number) value).doubleValue() != 0
                                                       : Boolean.parseBoolean((String) value));
      if (plain && Number.class.isAssignableFrom(toClass))
      {
        Object number = toNumber(toClass, new BigDecimal(value.toString().trim()));
        if (number != null)
          return number;
      }
      return toClass.getConstructor(source).newInstance(value);
    }
    catch (Exception ex)
    {
      throw new DataCreationException(toClass.getName(), value, ex);
    }
  }

  /** d as toClass, or null when toClass is not a JDK Number class; a loss raises. */
  private static Object toNumber(Class toClass, BigDecimal d)
  {
    if (toClass == BigDecimal.class)
      return d;
    if (toClass == BigInteger.class)
      return d.toBigIntegerExact();
    if (toClass == Long.class)
      return Long.valueOf(d.longValueExact());
    if (toClass == Integer.class)
      return Integer.valueOf(d.intValueExact());
    if (toClass == Short.class)
      return Short.valueOf(d.shortValueExact());
    if (toClass == Byte.class)
      return Byte.valueOf(d.byteValueExact());
    if (toClass == Double.class)
      return Double.valueOf(d.doubleValue());
    if (toClass == Float.class)
      return Float.valueOf(d.floatValue());
    return null;
  }
}
