package oracle.jbo.server;

/**
 * An attribute of a view definition: mapped to an attribute of an entity usage, calculated by a
 * SQL expression of the query, transient, or a view link accessor (kind 6) that gives the
 * detail rows of the row.
 */
public class ViewAttributeDefImpl extends AttributeDefImpl
{
  EntityReference mEntityRef;
  String mEntityAttrName;
  String mExpression;
  boolean mQueriable;
  boolean mJoinFK;
  String mViewLinkName;
  ViewDefImpl mViewDef;

  ViewAttributeDefImpl(String name, int index, ViewDefImpl viewDef)
  {
    mName = name.intern();
    mIndex = index;
    mViewDef = viewDef;
    mUpdateable = 2;
  }

  public EntityReference getEntityReference()
  {
    return mEntityRef;
  }

  /**
   * The entity attribute this attribute maps to, or null.
   */
  public AttributeDefImpl getAttributeDefImpl()
  {
    return mEntityRef == null ? null : (AttributeDefImpl) mEntityRef.getEntityDef().findAttributeDef(mEntityAttrName);
  }

  /**
   * Whether this attribute holds the foreign key that joins its entity usage to another one.
   */
  boolean isJoinFK()
  {
    return mJoinFK;
  }

  public String getColumnName()
  {
    AttributeDefImpl attr = getAttributeDefImpl();
    return attr != null ? attr.getColumnName() : mColumnName;
  }

  /**
   * The view definition at the other end of this accessor's view link.
   */
  ViewDefImpl getOtherViewDef()
  {
    return ViewLinkDefImpl.findDefObject(mViewLinkName).getDestinationDef();
  }

  /**
   * The name of the view object instance, in the application module, whose row sets this
   * accessor gives.
   */
  String getViewLinkAccessorVOName(ViewDefImpl destDef)
  {
    return "_" + mViewLinkName.replace('.', '_') + "_" + mName;
  }

  /**
   * The detail rows of row through this accessor's view link.
   */
  Object get(ViewRowImpl row)
  {
    return ViewLinkDefImpl.findDefObject(mViewLinkName).getDetailRowSet(row, this);
  }
}
