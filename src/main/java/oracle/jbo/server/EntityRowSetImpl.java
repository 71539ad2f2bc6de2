package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.Row;
import oracle.jbo.RowIterator;

/**
 * The entity rows that a many-rows accessor reaches. Seen through a view object, they are the
 * rows of a query collection of the entity's own view object in the transaction's root module.
 */
public class EntityRowSetImpl implements RowIterator
{
  private final EntityDefImpl mDef;
  private final DBTransactionImpl mTxn;
  private final ArrayList mRows;
  private int mIndex;
  private QueryCollection mQC;

  EntityRowSetImpl(EntityDefImpl def, DBTransactionImpl txn, ArrayList rows)
  {
    mDef = def;
    mTxn = txn;
    mRows = rows;
  }

  public boolean hasNext()
  {
    return mIndex < mRows.size();
  }

  public Row next()
  {
    return (Row) mRows.get(mIndex++);
  }

  public int getRowCount()
  {
    return mRows.size();
  }

  /**
   * The view object over the entity, with all its attributes.
   */
  ViewObjectImpl getViewObjectImpl()
  {
    ApplicationModuleImpl am = mTxn.getTxnApplicationModuleImpl();
    String name = "_" + mDef.getFullName().replace('.', '_');
    ViewObjectImpl vo = (ViewObjectImpl) am.findViewObject(name);
    return vo != null ? vo : am.createViewObject(name, ViewDefImpl.createForEntity(mDef));
  }

  QueryCollection getQueryCollection()
  {
    if (mQC == null)
      mQC = getViewObjectImpl().createQueryCollection(mRows);
    return mQC;
  }
}
