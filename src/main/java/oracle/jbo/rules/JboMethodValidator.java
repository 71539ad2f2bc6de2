package oracle.jbo.rules;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.jbo.JboException;
import oracle.jbo.common.JboNameUtil;

/**
 * Calls a boolean method of the row class on the row: with no argument for a rule on the row,
 * with the new value for a rule on an attribute of the given type. The row class defaults to the
 * row's own class.
 */
public class JboMethodValidator extends JboAbstractValidator
{
  private String mMethodName;
  private Class mRowClass;
  private Class mAttrType;

  public JboMethodValidator(String methodName, Class rowClass, Class attrType)
  {
    super(false);
    mMethodName = methodName;
    mRowClass = rowClass;
    mAttrType = attrType;
  }

  /**
   * The rule on a row: value is the row.
   */
  public boolean validateValue(Object value)
  {
    return validateValue(value, null);
  }

  protected boolean validateValue(Object row, Object value)
  {
    Class[] types = mAttrType == null ? new Class[0] : new Class[]{mAttrType};
    Method m = JboNameUtil.findMethod(mRowClass != null ? mRowClass : row.getClass(), mMethodName,
                                      types, null);
    try
    {
      if (m == null)
        throw new NoSuchMethodException(mMethodName);
      m.setAccessible(true);
      return ((Boolean) m.invoke(row, mAttrType == null ? new Object[0] : new Object[]{value}))
             .booleanValue();
    }
    catch (InvocationTargetException e)
    {
      if (e.getCause() instanceof RuntimeException)
        throw (RuntimeException) e.getCause();
      throw new JboException(e.getCause());
    }
    catch (ReflectiveOperationException e)
    {
      throw new JboException(e);
    }
  }
}
