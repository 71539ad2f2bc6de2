package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.InvalidOperException;
import oracle.jbo.common.MOMProperties;
import oracle.jbo.mom.DefinitionObject;

/**
 * The base of row definitions: the definitions that extend this one, the discriminator columns
 * whose values tell which of them a row belongs to, the alias of the source in queries, and the
 * binding style of its statements (0 positional, 1 Oracle ":n", 2 Oracle ":name").
 */
public abstract class RowDef extends DefObject
{
  private ArrayList mExtendedDefObjects;
  private AttributeDefImpl[] mDiscrColumns;
  private String mAliasName;
  private int mBindingStyle;

  /**
   * Whether a base definition with sub-definitions but no discriminator is refused as abstract
   * (the jbo.abstract.base.check setting, on by default).
   */
  static boolean isAbstractBaseCheck()
  {
    return Boolean.valueOf(MOMProperties.getProperty("jbo.abstract.base.check", "true"))
      .booleanValue();
  }

  /**
   * Also registers this definition with its base as one that extends it.
   */
  public void setBaseDefObject(DefinitionObject defObj)
  {
    super.setBaseDefObject(defObj);
    if (defObj instanceof RowDef)
    {
      RowDef base = (RowDef) defObj;
      if (base.mExtendedDefObjects == null)
        base.mExtendedDefObjects = new ArrayList(2);
      if (!base.mExtendedDefObjects.contains(this))
        base.mExtendedDefObjects.add(this);
    }
  }

  /**
   * The loaded definitions that extend this one, or null.
   */
  ArrayList getExtendedDefObjects()
  {
    return mExtendedDefObjects;
  }

  AttributeDefImpl[] getDiscrColumns()
  {
    return mDiscrColumns;
  }

  void setDiscrColumns(AttributeDefImpl[] discrColumns)
  {
    mDiscrColumns = discrColumns;
  }

  /**
   * The discriminator values that mark rows of this definition: the defaults of its
   * discriminator attributes.
   */
  Object[] getDiscrValues()
  {
    Object[] values = new Object[mDiscrColumns.length];
    for (int i = 0; i < values.length; i++)
      values[i] = mDiscrColumns[i].getDefaultValue();
    return values;
  }

  /**
   * The definition, this one or one that extends it (at any depth when includeSubs), whose
   * discriminator values equal values; null when none does.
   */
  RowDef findDefForDiscrValues(Object[] values, boolean includeSubs)
  {
    if (mDiscrColumns != null && java.util.Arrays.equals(getDiscrValues(), values))
      return this;
    for (int i = 0; includeSubs && mExtendedDefObjects != null && i < mExtendedDefObjects.size(); i++)
    {
      RowDef def = ((RowDef) mExtendedDefObjects.get(i)).findDefForDiscrValues(values, true);
      if (def != null)
        return def;
    }
    return null;
  }

  /**
   * Two definitions that extend the same base must not have the same discriminator values
   * (25069).
   */
  void verifyExtendedDefObjects()
  {
    RowDef base = (RowDef) getBaseDefObject();
    if (base == null || mDiscrColumns == null || base.mExtendedDefObjects == null)
      return;
    for (int i = 0; i < base.mExtendedDefObjects.size(); i++)
    {
      RowDef other = (RowDef) base.mExtendedDefObjects.get(i);
      if (other != this && other.mDiscrColumns != null
          && java.util.Arrays.equals(other.getDiscrValues(), getDiscrValues()))
        throw new InvalidOperException(CSMessageBundle.class, "25069",
                                       new Object[]{base.getName(), other.getName(), getName()});
    }
  }

  public String getAliasName()
  {
    return mAliasName != null ? mAliasName : getName();
  }

  void setAliasName(String aliasName)
  {
    mAliasName = aliasName;
  }

  public int getBindingStyle()
  {
    return mBindingStyle;
  }

  void setBindingStyle(int bindingStyle)
  {
    mBindingStyle = bindingStyle;
  }
}
