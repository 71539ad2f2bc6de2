package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.pcoll.PCollListener;
import oracle.jbo.pcoll.PCollManager;
import oracle.jbo.pcoll.PCollPersistable;
import oracle.jbo.pcoll.PCollection;

/**
 * The rows of one execution of a view object's query for one row filter: the rows the database
 * gives, with their entity rows taken through the entity caches, followed by new rows of the
 * transaction that meet the filter. Past the spill threshold of the session's settings the rows'
 * storage moves into a persistent collection, which writes the rows of the least recently used
 * nodes to the database and reads them back (with their entity rows, by key) when used.
 */
public class QueryCollection implements PCollListener
{
  private final ViewObjectImpl mVO;
  private final RowFilter mRowFilter;
  private final ArrayList mRows = new ArrayList();
  private boolean mMaxFetchSizeExceeded;
  private EntityImpl mEntityCacheAdd;
  private final PCollManager mPCollManager = new PCollManager();
  private final int mSpillThreshold;
  private PCollection mPColl;

  QueryCollection(ViewObjectImpl vo, RowFilter filter)
  {
    mVO = vo;
    mRowFilter = filter;
    mSpillThreshold = setting(PropertyMetadata.PN_PCOLL_SPILL_THRESHOLD);
    vo.addEntityListeners();
  }

  private int setting(PropertyMetadata p)
  {
    return Integer.parseInt(String.valueOf(mVO.getDBTransactionImpl().getSession().getEnvironment().get(p.pName)));
  }

  /**
   * Runs sql with params and makes a row of each result row, up to the view object's maximum
   * fetch size.
   */
  void execute(String sql, Object[] params)
  {
    DBTransactionImpl txn = mVO.getDBTransactionImpl();
    BaseSQLBuilderImpl sb = (BaseSQLBuilderImpl) txn.getSQLBuilder();
    mRows.clear();
    PreparedStatement stmt = txn.createPreparedStatement(sql, DBTransaction.DEFAULT);
    try
    {
      for (int i = 0; i < params.length; i++)
        sb.bindParam(stmt, i + 1, params[i], java.sql.Types.OTHER);
      ResultSet rs = stmt.executeQuery();
      int max = mVO.getMaxFetchSize();
      while (rs.next())
      {
        if (max >= 0 && getRowCount() >= max)
        {
          mMaxFetchSizeExceeded = true;
          break;
        }
        ViewRowImpl row = mVO.createRowFromResultSet(this, rs);
        if (row != null)
          insertRow(getRowCount(), row);
      }
      stmt.close();
    }
    catch (SQLException e)
    {
      throw new JboException(CSMessageBundle.class, "27120", new Object[]{sql}, e);
    }
    mVO.addUnpostedRows(this);
  }

  public ViewObjectImpl getViewObjectImpl()
  {
    return mVO;
  }

  public String getName()
  {
    return mVO.getName();
  }

  public RowFilter getRowFilter()
  {
    return mRowFilter;
  }

  /**
   * The row filter values row would have with the values attrVals at the attribute indices
   * attrIdx: for a detail collection, the values of its view link's destination attributes; else
   * the filter's own parameters.
   */
  public Object[] getFilterParamValues(ViewRowImpl row, Object[] attrVals, int[] attrIdx)
  {
    ViewRowSetImpl rs = mVO.findRowSetForQueryCollection(this, false);
    ViewLinkImpl link = rs == null ? null : rs.getMasterLink();
    if (link == null)
      return mRowFilter.getWhereClauseParams();
    ViewAttributeDefImpl[] attrs = link.getDestinationAttributes();
    Object[] values = new Object[attrs.length];
    for (int i = 0; i < attrs.length; i++)
    {
      values[i] = row.getAttribute(attrs[i].getIndex());
      for (int j = 0; attrIdx != null && j < attrIdx.length; j++)
      {
        if (attrIdx[j] == attrs[i].getIndex())
          values[i] = attrVals[j];
      }
    }
    return values;
  }

  boolean isMaxFetchSizeExceeded()
  {
    return mMaxFetchSizeExceeded;
  }

  int getRowCount()
  {
    return mPColl != null ? (int) mPColl.size() : mRows.size();
  }

  ViewRowImpl getRow(int index)
  {
    if (index < 0 || index >= getRowCount())
      return null;
    return mPColl != null ? ((ViewRowStorage) mPColl.elementAt(index)).getRowImpl() : (ViewRowImpl) mRows.get(index);
  }

  int indexOf(ViewRowImpl row)
  {
    return mPColl != null ? (int) mPColl.indexOf(row.getInner()) : mRows.indexOf(row);
  }

  void insertRow(int index, ViewRowImpl row)
  {
    index = Math.min(Math.max(index, 0), getRowCount());
    if (mPColl != null)
    {
      mPColl.insertElementAt(row.getInner(), index);
      return;
    }
    mRows.add(index, row);
    if (mSpillThreshold >= 0 && mRows.size() > mSpillThreshold)
      spill();
  }

  /**
   * Moves the rows' storage into a persistent collection of the transaction's spill-over manager.
   */
  private void spill()
  {
    mPColl = mVO.getDBTransactionImpl().getRowSpillManager()
                .createCollection(getName(), setting(PropertyMetadata.PN_PCOLL_NODE_SIZE),
                                  setting(PropertyMetadata.PN_PCOLL_ACTIVE_NODES), -1);
    mPColl.setListener(this);
    mPColl.enableIdAccess();
    for (int i = 0; i < mRows.size(); i++)
      mPColl.addElement(((ViewRowImpl) mRows.get(i)).getInner());
    mRows.clear();
  }

  /**
   * The storage of a row of this collection that was written to the database, read back.
   */
  ViewRowStorage activateRowStorage(ViewRowImpl row)
  {
    ViewRowStorage storage = (ViewRowStorage) mPColl.elementWithId(row.getPersistentId());
    storage.setRowImpl(row);
    return storage;
  }

  int removeRow(ViewRowImpl row)
  {
    int index = indexOf(row);
    if (index >= 0 && mPColl != null)
      mPColl.removeElementAt(index);
    else if (index >= 0)
      mRows.remove(index);
    return index;
  }

  /**
   * Whether a row over this entity row is already in the collection.
   */
  boolean containsEntity(EntityImpl entity)
  {
    for (int i = 0; i < getRowCount(); i++)
    {
      if (getRow(i).getEntityIndex(entity) >= 0)
        return true;
    }
    return false;
  }

  /**
   * Points entity slot index of row at entity.
   */
  void updateReference(ViewRowImpl row, EntityImpl entity, int index)
  {
    row.getInner().updateReference(index, entity);
  }

  /**
   * The entity row being added to its cache on behalf of a row of this collection, or null.
   */
  void setEntityCacheAdd(EntityImpl entity)
  {
    mEntityCacheAdd = entity;
  }

  EntityImpl getEntityCacheAdd()
  {
    return mEntityCacheAdd;
  }

  /**
   * A row set of the view object over this collection.
   */
  ViewRowSetImpl createViewRowSet()
  {
    ViewRowSetImpl rs = new ViewRowSetImpl(mVO, null);
    rs.useQueryCollection(this);
    return rs;
  }

  /**
   * The value of the view object's bind variable of that name, or null.
   */
  public Object getVariableValue(String name)
  {
    oracle.jbo.VariableValueManager vm = mVO.ensureVariableManager();
    return vm.findVariable(name) == null ? null : vm.getVariableValue(name);
  }

  // ---- the rows as elements of a persistent collection

  PCollManager getPCollManager()
  {
    return mPCollManager;
  }

  public long getNextObjId()
  {
    return mPCollManager.getNextObjId();
  }

  public void beforePassivateElement(PCollection coll, PCollPersistable elem)
  {
    ((ViewRowStorage) elem).setQueryCollection(this);
  }

  public void afterActivateElement(PCollection coll, PCollPersistable elem)
  {
    ((ViewRowStorage) elem).getRowImpl();
  }

  /**
   * A passivated row refers to entity by key only: the entity row is held in its cache until the
   * row is activated.
   */
  void viewRowPassivated(ViewRowStorage row, EntityImpl entity, Key key)
  {
    entity.getEntityCache().pin(entity);
  }

  void viewRowActivated(ViewRowStorage row, PCollection coll, EntityImpl entity, Key key)
  {
    entity.getEntityCache().unpin(entity);
  }
}
