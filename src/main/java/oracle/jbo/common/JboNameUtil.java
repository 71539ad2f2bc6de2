package oracle.jbo.common;

import java.lang.reflect.Method;

public class JboNameUtil
{
  /**
   * Finds a method declared with exactly these parameter types on cls or one of its superclasses
   * below stopAt; null when there is none.
   */
  public static Method findMethod(Class cls, String name, Class[] params, Class stopAt)
  {
    for (Class c = cls; c != null && c != stopAt; c = c.getSuperclass())
    {
      try
      {
        return c.getDeclaredMethod(name, params);
      }
      catch (NoSuchMethodException e)
      {
        // look in the superclass
      }
    }
    return null;
  }
}
