package oracle.jbo.server;

/**
 * An entity definition whose rows come from the rows of a view object (its ViewObjectBase)
 * rather than from a table.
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
}
