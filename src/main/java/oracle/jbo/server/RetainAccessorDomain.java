package oracle.jbo.server;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * The row set a view link accessor gave a row, kept in the row: held weakly, and made again
 * against the destination view object (with the same link and parameters) once it is gone.
 */
public class RetainAccessorDomain implements Serializable
{
  private transient WeakReference mRowSet;
  private transient ViewLinkImpl mLink;
  private final Object[] mParamValues;

  RetainAccessorDomain(ViewRowSetImpl rs)
  {
    mRowSet = new WeakReference(rs);
    mParamValues = rs.getParamValues();
    mLink = rs.getMasterLink();
  }

  ViewRowSetImpl getRowSet()
  {
    return mRowSet == null ? null : (ViewRowSetImpl) mRowSet.get();
  }

  /**
   * The row set again, of vo, for the kept parameters.
   */
  ViewRowSetImpl getRowSet(ViewObjectImpl vo)
  {
    ViewRowSetImpl rs = (ViewRowSetImpl) vo.createRowSet(null);
    rs.setMasterLink(mLink);
    rs.setParamValues(mParamValues);
    mRowSet = new WeakReference(rs);
    return rs;
  }
}
