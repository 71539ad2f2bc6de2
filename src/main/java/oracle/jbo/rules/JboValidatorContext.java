package oracle.jbo.rules;

/**
 * What a rule validates. Kinds: 121 an entity row (source, old and new value are the row), 131 an
 * attribute of a row (source the row, attrDef its AttributeDef), 132 a variable (source its
 * manager, attrDef the Variable).
 */
public class JboValidatorContext
{
  private int mKind;
  private Object mSource;
  private String mOwnerName;
  private Object mAttrDef;
  private Object mOldValue;
  private Object mNewValue;

  public JboValidatorContext(int kind, Object source, String ownerFullName, Object attrDef,
                             Object oldValue, Object newValue)
  {
    mKind = kind;
    mSource = source;
    mOwnerName = ownerFullName;
    mAttrDef = attrDef;
    mOldValue = oldValue;
    mNewValue = newValue;
  }

  public int getKind()
  {
    return mKind;
  }

  public Object getSource()
  {
    return mSource;
  }

  public String getOwnerName()
  {
    return mOwnerName;
  }

  public Object getAttributeDef()
  {
    return mAttrDef;
  }

  public Object getOldValue()
  {
    return mOldValue;
  }

  public Object getNewValue()
  {
    return mNewValue;
  }
}
