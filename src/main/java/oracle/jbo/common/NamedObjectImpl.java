package oracle.jbo.common;

/**
 * An object with a name inside a named parent; its full name is the parent's full name and its
 * own, joined by a dot.
 */
public class NamedObjectImpl
{
  protected String mObjName;
  protected NamedObjectImpl mParent;

  public NamedObjectImpl()
  {
  }

  public NamedObjectImpl(String name, NamedObjectImpl parent)
  {
    mObjName = name;
    mParent = parent;
  }

  public String getName()
  {
    return mObjName;
  }

  public NamedObjectImpl getParent()
  {
    return mParent;
  }

  public String getFullName()
  {
    String parentName = mParent == null ? null : mParent.getFullName();
    return parentName == null || parentName.length() == 0 ? mObjName : parentName + "." + mObjName;
  }

  public String toString()
  {
    return getFullName();
  }
}
