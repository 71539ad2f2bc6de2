package oracle.jbo.server;

import oracle.jbo.DeleteEvent;
import oracle.jbo.InsertEvent;
import oracle.jbo.NavigationEvent;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.Row;
import oracle.jbo.RowSetListener;
import oracle.jbo.ScrollEvent;
import oracle.jbo.UpdateEvent;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;

/**
 * A view link between two view objects: the detail's default row set holds the rows whose
 * destination attributes equal the source attributes of the master's current row, and runs again
 * whenever the master's current row changes.
 */
public class ViewLinkImpl implements ViewLink, RowSetListener
{
  private final String mName;
  private final ViewObjectImpl mSource;
  private final ViewAttributeDefImpl[] mSourceAttrs;
  private final ViewObjectImpl mDest;
  private final ViewAttributeDefImpl[] mDestAttrs;

  ViewLinkImpl(String name, ViewObjectImpl source, ViewAttributeDefImpl[] sourceAttrs,
               ViewObjectImpl dest, ViewAttributeDefImpl[] destAttrs)
  {
    mName = name;
    mSource = source;
    mSourceAttrs = sourceAttrs;
    mDest = dest;
    mDestAttrs = destAttrs;
  }

  /**
   * Makes the destination's default row set follow the source's current row.
   */
  void attach()
  {
    mDest.getDefaultRowSet().setMasterLink(this);
    getSourceIterator().addListener(this);
    refreshDetail();
  }

  ViewRowSetIteratorImpl getSourceIterator()
  {
    return ViewObjectImpl.getImplObject(mSource);
  }

  ViewAttributeDefImpl[] getDestinationAttributes()
  {
    return mDestAttrs;
  }

  public String getName()
  {
    return mName;
  }

  public ViewObject getSource()
  {
    return mSource;
  }

  public ViewObject getDestination()
  {
    return mDest;
  }

  public void remove()
  {
    getSourceIterator().removeListener(this);
    mDest.getDefaultRowSet().setMasterLink(null);
    ((ApplicationModuleImpl) mDest.getApplicationModule()).removeViewLink(this);
  }

  /**
   * The detail runs for the master's current row (no row: no detail rows).
   */
  private void refreshDetail()
  {
    refreshDetail(getSourceIterator().getCurrentRow());
  }

  /**
   * The detail runs for master (null: no detail rows).
   */
  void refreshDetail(Row master)
  {
    Object[] values = new Object[mSourceAttrs.length];
    for (int i = 0; master != null && i < values.length; i++)
      values[i] = master.getAttribute(mSourceAttrs[i].getIndex());
    ViewRowSetImpl detail = mDest.getDefaultRowSet();
    detail.setParamValues(master == null ? null : values);
    detail.executeQuery();
  }

  public void navigated(NavigationEvent event)
  {
    refreshDetail();
  }

  public void rangeRefreshed(RangeRefreshEvent event)
  {
    refreshDetail();
  }

  public void rowDeleted(DeleteEvent event)
  {
    refreshDetail();
  }

  public void rowInserted(InsertEvent event)
  {
    refreshDetail();
  }

  /**
   * A change of the master's source attributes takes the detail along.
   */
  public void rowUpdated(UpdateEvent event)
  {
    if (event.getRow() == getSourceIterator().getCurrentRow())
      refreshDetail();
  }

  /**
   * Scrolling the range does not move the current row.
   */
  public void rangeScrolled(ScrollEvent event)
  {
  }
}
