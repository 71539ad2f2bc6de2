package oracle.jbo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.jbo.server.AttributeDefImpl;
import oracle.jbo.server.ViewAttributeDefImpl;

/**
 * The framework's unchecked exception. It carries a message bundle class, a message code and its
 * parameters; the message is the bundle's text for the code in the requested (or default) locale,
 * formatted with the parameters, after "JBO-" and the code. Details are further exceptions or
 * objects that go with this one.
 */
public class JboException extends RuntimeException
{
  private Class mResourceClass;
  private String mErrorCode;
  private Object[] mErrorParams;
  private ArrayList mDetails;

  public JboException(String message)
  {
    super(message);
  }

  public JboException(Throwable cause)
  {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public JboException(Class resourceClass, String errorCode, Object[] params)
  {
    this(resourceClass, errorCode, params, null);
  }

  public JboException(Class resourceClass, String errorCode, Object[] params, Throwable cause)
  {
    super(errorCode, cause);
    mResourceClass = resourceClass;
    mErrorCode = errorCode;
    mErrorParams = params;
  }

  public String getProductCode()
  {
    return "JBO";
  }

  public String getErrorCode()
  {
    return mErrorCode;
  }

  public Object[] getErrorParameters()
  {
    return mErrorParams;
  }

  public Class getResourceClass()
  {
    return mResourceClass;
  }

  public Object[] getDetails()
  {
    return mDetails == null ? null : mDetails.toArray();
  }

  public void addToDetails(Object detail)
  {
    if (mDetails == null)
      mDetails = new ArrayList();
    mDetails.add(detail);
  }

  public void setDetails(Object[] details)
  {
    mDetails = null;
    for (int i = 0; details != null && i < details.length; i++)
      addToDetails(details[i]);
  }

  /**
   * Puts the failures of this exception and its details that name an entity attribute (the
   * entity as owner, parameter {1}, and the attribute, {2}) onto the attribute of one of vos that
   * shows it: the view object's name and attribute name take their places, and an entity kind
   * becomes the view object kind.
   */
  public void doEntityToVOMapping(ApplicationModule am, ViewObject[] vos)
  {
    Object[] p = mErrorParams;
    search:
    for (int v = 0; p != null && p.length > 2 && v < vos.length; v++)
    {
      AttributeDef[] attrs = vos[v].getAttributeDefs();
      for (int a = 0; a < attrs.length; a++)
      {
        AttributeDefImpl ea = attrs[a] instanceof ViewAttributeDefImpl
                              ? ((ViewAttributeDefImpl) attrs[a]).getAttributeDefImpl() : null;
        if (ea != null && ea.getName().equals(p[2])
            && (ea.getDef().getFullName().equals(p[1]) || ea.getDef().getName().equals(p[1])))
        {
          if (p[0] instanceof Kind && ((Kind) p[0]).mKind == 121)
            p[0] = kindName(111);
          p[1] = vos[v].getName();
          p[2] = attrs[a].getName();
          break search;
        }
      }
    }
    for (int i = 0; mDetails != null && i < mDetails.size(); i++)
    {
      if (mDetails.get(i) instanceof JboException)
        ((JboException) mDetails.get(i)).doEntityToVOMapping(am, vos);
    }
  }

  public String getMessage()
  {
    return getLocalizedMessage(Locale.getDefault());
  }

  public String getLocalizedMessage()
  {
    return getMessage();
  }

  public String getLocalizedMessage(Locale locale)
  {
    if (mErrorCode == null)
      return super.getMessage();
    String text = getText(mResourceClass, mErrorCode, locale);
    if (text == null)
      return "JBO-" + mErrorCode;
    if (mErrorParams != null && mErrorParams.length > 0)
    {
      Object[] params = mErrorParams.clone();
      for (int i = 0; i < params.length; i++)
        if (params[i] instanceof Kind)
          params[i] = ((Kind) params[i]).getText(locale);
      text = new MessageFormat(text, locale).format(params);
    }
    return "JBO-" + mErrorCode + ": " + text;
  }

  /**
   * The bundle's text for code, or null when the bundle or the code is not found.
   */
  static String getText(Class resourceClass, String code, Locale locale)
  {
    if (resourceClass == null)
      return null;
    try
    {
      return ResourceBundle.getBundle(resourceClass.getName(), locale,
                                      resourceClass.getClassLoader()).getString(code);
    }
    catch (MissingResourceException e)
    {
      return null;
    }
  }

  /**
   * The name of a kind of object (codes 01nnn of CSMessageBundle), used as a message parameter;
   * its text comes in the locale the message is rendered in.
   */
  static Object kindName(int kind)
  {
    return new Kind(kind);
  }

  private static class Kind implements java.io.Serializable
  {
    private int mKind;

    Kind(int kind)
    {
      mKind = kind;
    }

    String getText(Locale locale)
    {
      String code = "01" + (mKind < 100 ? "0" : "") + (mKind < 10 ? "0" : "") + mKind;
      String text = JboException.getText(CSMessageBundle.class, code, locale);
      return text == null ? String.valueOf(mKind) : text;
    }

    public String toString()
    {
      return getText(Locale.getDefault());
    }
  }
}
