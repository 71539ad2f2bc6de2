package oracle.jbo.rules;

/**
 * Base of rules: the message raised on failure (id and bundle; none set means the rule's
 * default), and the attribute the rule checks when it is not the one it is attached to.
 */
public abstract class AbstractValidator
{
  private String mErrorMsgId;
  private Class mErrorMessageClass;
  private String mValidatingAttrName;

  public String getErrorMsgId()
  {
    return mErrorMsgId;
  }

  public void setErrorMsgId(String id)
  {
    mErrorMsgId = id;
  }

  public Class getErrorMessageClass()
  {
    return mErrorMessageClass;
  }

  public void setErrorMessageClass(Class cls)
  {
    mErrorMessageClass = cls;
  }

  public String getValidatingAttributeName()
  {
    return mValidatingAttrName;
  }

  public void setValidatingAttributeName(String name)
  {
    mValidatingAttrName = name;
  }

  /**
   * True when value passes the rule.
   */
  public abstract boolean validateValue(Object value);
}
