package oracle.jbo.server;

import oracle.jbo.Key;
import oracle.jbo.Row;

/**
 * An entity definition whose rows come from the rows of a view object (its ViewObjectBase)
 * rather than from a table: a row is found among the rows of the base view, by the values of the
 * view attributes named as this entity's primary key attributes, and takes the values of the
 * view attributes named as its attributes.
 */
public class EntityDefOverRowSet extends EntityDefImpl
{
  private ViewDefImpl mViewObjectBase;

  public EntityDefOverRowSet()
  {
  }

  public ViewDefImpl getViewObjectBase()
  {
    return mViewObjectBase;
  }

  void setViewObjectBase(ViewDefImpl viewDef)
  {
    mViewObjectBase = viewDef;
  }

  Object createRowFromDatabase(DBTransaction txn, Key keyval)
  {
    ApplicationModuleImpl am = ((DBTransactionImpl) txn).getTxnApplicationModuleImpl();
    String name = "_" + mViewObjectBase.getFullName().replace('.', '_');
    ViewObjectImpl vo = (ViewObjectImpl) am.findViewObject(name);
    if (vo == null)
      vo = am.createViewObject(name, mViewObjectBase);
    vo.executeQuery();
    AttributeDefImpl[] pks = getPrimaryKeys();
    AttributeDefImpl[] attrs = getAttributeDefImpls();
    while (vo.hasNext())
    {
      Row row = vo.next();
      boolean match = true;
      for (int i = 0; match && i < pks.length; i++)
        match = keyval.getAttribute(i).equals(pks[i].convertToJava(row.getAttribute(pks[i].getName())));
      if (!match)
        continue;
      EntityImpl eo = createBlankInstance2(txn);
      for (int i = 0; i < attrs.length; i++)
      {
        if (vo.lookupAttributeDef(attrs[i].getName()) != null)
          eo.populateAttribute(i, attrs[i].convertToJava(row.getAttribute(attrs[i].getName())));
      }
      eo.markPopulated();
      return eo;
    }
    return null;
  }
}
