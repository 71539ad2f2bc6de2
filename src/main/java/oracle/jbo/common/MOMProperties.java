package oracle.jbo.common;

/**
 * Framework-wide settings, read from the system properties.
 */
public class MOMProperties
{
  public static String getProperty(String name, String defaultValue)
  {
    return System.getProperty(name, defaultValue);
  }
}
