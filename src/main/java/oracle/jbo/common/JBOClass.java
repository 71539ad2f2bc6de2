package oracle.jbo.common;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;

/**
 * Class loading by name for the framework: the thread's context class loader first, then the
 * loader of the framework itself.
 */
public class JBOClass
{
  public static Class forName(String className) throws ClassNotFoundException
  {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl != null)
    {
      try
      {
        return Class.forName(className, true, cl);
      }
      catch (ClassNotFoundException e)
      {
        // fall through to the framework's own loader
      }
    }
    return Class.forName(className);
  }

  /**
   * Loads a class that customizes a framework class; it must be assignable to base (26023), and a
   * missing class raises 26022.
   */
  public static Class findCustomClass(String className, Class base)
  {
    Class cls;
    try
    {
      cls = forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new JboException(CSMessageBundle.class, "26022", new Object[]{className}, e);
    }
    if (base != null && !base.isAssignableFrom(cls))
      throw new JboException(CSMessageBundle.class, "26023", new Object[]{className, base.getName()});
    return cls;
  }

  public static Object newInstance(Class cls)
  {
    try
    {
      return cls.getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new JboException(CSMessageBundle.class, "25021", new Object[]{cls.getName()}, e);
    }
  }
}
