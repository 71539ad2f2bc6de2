package oracle.jbo.common;

import java.io.Serializable;
import java.util.ArrayList;

import oracle.jbo.JboException;
import oracle.jbo.Variable;
import oracle.jbo.VariableManager;
import oracle.jbo.domain.TypeFactory;

/**
 * A bind variable: name, Java type, default value, updateable flag and value rules. The manager
 * that holds it and its rules are not serialized.
 */
public class VariableImpl implements Variable, Serializable, Cloneable
{
  private String mName;
  private Class mJavaType;
  Object mDefaultValue;
  boolean mDefinedDefaultValue;
  byte mUpdateable = 1;
  boolean mPassivationNeeded = true;
  transient ArrayList mValidators;
  transient VariableManager mVariableManager;

  public VariableImpl(String name, Class javaType)
  {
    mName = name;
    mJavaType = javaType;
  }

  public String getName()
  {
    return mName;
  }

  public Class getJavaType()
  {
    return mJavaType;
  }

  public Object convertToJava(Object value)
  {
    return TypeFactory.getInstance(mJavaType, value);
  }

  public Object getDefaultValue()
  {
    return mDefaultValue;
  }

  public boolean isDefinedDefaultValue()
  {
    return mDefinedDefaultValue;
  }

  public byte getUpdateableFlag()
  {
    return mUpdateable;
  }

  public boolean isPassivationNeeded()
  {
    return mPassivationNeeded;
  }

  /**
   * The value rules (JboValidatorInterface) run when a value is set, or null.
   */
  public ArrayList getValidators()
  {
    return mValidators;
  }

  public VariableManager getVariableManager()
  {
    return mVariableManager;
  }

  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new JboException(e);
    }
  }
}
