package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import java.util.Enumeration;
import java.util.Vector;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetListener;
import oracle.jbo.ViewObject;
import oracle.jbo.VariableManagerOwner;
import oracle.jbo.VariableValueManager;
import oracle.jbo.common.VariableValueManagerImpl;

/**
 * A row set of a view object: the rows of its query for its where-clause parameters (or, as the
 * detail of a view link, for the master row's key values), and its iterators; the default
 * iterator serves the row set's own navigation. The query runs on executeQuery, or when the rows
 * are first needed.
 */
public class ViewRowSetImpl extends RowSetImpl implements RowSet, VariableManagerOwner
{
  private final ViewObjectImpl mVO;
  private QueryCollection mQC;
  private final ViewRowSetIteratorImpl mDefaultIter;
  private final ArrayList mIterators = new ArrayList(2);
  private Object[] mWhereParams;
  private Object[] mParamValues;
  private boolean mExecuted;
  private boolean mForwardOnly;
  private byte mViewLinkMode = 2;
  private ViewLinkImpl mMasterLink;
  private VariableValueManager mVarMgr;
  private RowSetStateHolder mActivation;
  private boolean mOwnedByQC;

  ViewRowSetImpl(ViewObjectImpl vo, String name)
  {
    mVO = vo;
    setName(name);
    mDefaultIter = new ViewRowSetIteratorImpl(this, null);
    mIterators.add(mDefaultIter);
  }

  public ViewObject getViewObject()
  {
    return mVO;
  }

  public ViewObjectImpl getViewObjectImpl()
  {
    return mVO;
  }

  public RowSetIterator getDefaultRowSetIterator()
  {
    return mDefaultIter;
  }

  // ---- query

  public void executeQuery()
  {
    mActivation = null;
    mExecuted = true;
    ArrayList params = new ArrayList();
    String sql = mVO.buildQuery(this, params);
    QueryCollection qc = new QueryCollection(mVO, new RowFilter(mMasterLink != null ? mParamValues
                                                                                   : getWhereClauseParams()));
    mQC = qc;
    qc.execute(sql, params.toArray());
    Object[] iters = mIterators.toArray();
    for (int i = 0; i < iters.length; i++)
      ((ViewRowSetIteratorImpl) iters[i]).rangeRefreshed();
  }

  public boolean isExecuted()
  {
    return mExecuted;
  }

  /**
   * The collection of the rows, the query run first when it has not run (or is to run again on
   * activation).
   */
  QueryCollection ensureQueryCollection()
  {
    if (mQC == null || (mActivation != null && !mOwnedByQC))
      executeQuery();
    return mQC;
  }

  /**
   * While the row set is owned by its query collection, it keeps those rows: activation does not
   * run its query again.
   */
  public void setOwnedByQC(boolean flag)
  {
    mOwnedByQC = flag;
  }

  /**
   * Makes the rows for the row filter values current: the master key values of a detail row set,
   * else the where-clause parameters; the query runs when the current rows are for other values.
   * The view link mode becomes vlMode.
   */
  public void setCollectionForRowFilter(Object[] values, byte vlMode)
  {
    mViewLinkMode = vlMode;
    if (mQC != null && mQC.getRowFilter().whereClauseParamQualifies(values))
      return;
    if (mMasterLink != null)
      mParamValues = values;
    else
      mWhereParams = values;
    executeQuery();
  }

  /**
   * Whether the view definition asks for range paging (AccessMode RANGE_PAGING).
   */
  public boolean isRangePaging()
  {
    return mVO.getViewDef().mRangePaging;
  }

  /**
   * The row at an absolute index, or null.
   */
  public Row getRow(int index)
  {
    return ensureQueryCollection().getRow(index);
  }

  public QueryCollection getQueryCollection()
  {
    return mQC;
  }

  void useQueryCollection(QueryCollection qc)
  {
    mQC = qc;
    mExecuted = true;
  }

  public boolean isMaxFetchSizeExceeded()
  {
    return mQC != null && mQC.isMaxFetchSizeExceeded();
  }

  // ---- parameters

  /**
   * The where-clause parameters of this row set, else of its view object.
   */
  public Object[] getWhereClauseParams()
  {
    return mWhereParams != null ? mWhereParams : mVO.getWhereClauseParams();
  }

  public void setWhereClauseParams(Object[] params)
  {
    mWhereParams = params;
  }

  public void setWhereClauseParam(int index, Object value)
  {
    Object[] params = getWhereClauseParams();
    Object[] p = new Object[Math.max(index + 1, params == null ? 0 : params.length)];
    if (params != null)
      System.arraycopy(params, 0, p, 0, params.length);
    p[index] = value;
    mWhereParams = p;
  }

  /**
   * The master key values of a detail row set.
   */
  public void setParamValues(Object[] values)
  {
    mParamValues = values;
  }

  Object[] getParamValues()
  {
    return mParamValues;
  }

  /**
   * The parameters the row set ran with, to run with again when activated.
   */
  void setExecuteParameters(Object[] whereParams, Object[] keyParams, boolean diffParams)
  {
    if (!diffParams)
      return;
    mWhereParams = whereParams;
    mParamValues = keyParams;
  }

  ViewLinkImpl getMasterLink()
  {
    return mMasterLink;
  }

  void setMasterLink(ViewLinkImpl link)
  {
    mMasterLink = link;
  }

  public RowSetIterator[] getMasterRowSetIterators()
  {
    return mMasterLink == null ? new RowSetIterator[0]
                               : new RowSetIterator[]{mMasterLink.getSourceIterator()};
  }

  public byte getViewLinkMode()
  {
    return mViewLinkMode;
  }

  public void setViewLinkMode(byte mode)
  {
    mViewLinkMode = mode;
  }

  public boolean isForwardOnly()
  {
    return mForwardOnly;
  }

  public void setForwardOnly(boolean flag)
  {
    mForwardOnly = flag;
  }

  public VariableValueManager ensureVariableManager()
  {
    if (mVarMgr == null)
      mVarMgr = new VariableValueManagerImpl(this, new VariableValueManager[]{mVO.ensureVariableManager()});
    return mVarMgr;
  }

  // ---- passivation

  /**
   * The state of this row set: its parameters, variables, flags and the default iterator's range
   * and current row.
   */
  RowSetStateHolder passivateState()
  {
    RowSetStateHolder state = new RowSetStateHolder(this);
    state.mRSName = getName();
    state.mExecuteWhereParams = getWhereClauseParams();
    state.mWhereParams = state.mExecuteWhereParams;
    if (mVO.getBindingStyle() == 2)
    {
      // the named binding style keeps {name, value} pairs, a position named by its number
      state.mWhereParams = new Object[state.mExecuteWhereParams.length];
      for (int i = 0; i < state.mWhereParams.length; i++)
        state.mWhereParams[i] = new Object[]{String.valueOf(i + 1), state.mExecuteWhereParams[i]};
    }
    state.mKeyParams = mParamValues;
    state.mExecuteKeyParams = mParamValues;
    state.mDiffParams = true;
    state.mViewLinkMode = mViewLinkMode;
    state.mForwardOnly = mForwardOnly;
    state.mExecuted = mExecuted;
    state.mVariables = mVarMgr == null ? null : mVarMgr.getPassivatableVariables();
    if (mExecuted)
      mDefaultIter.passivateState(state);
    return state;
  }

  /**
   * Runs the query again when the rows are next needed.
   */
  void setRowSetActivationRequired(RowSetStateHolder state)
  {
    mActivation = state;
  }

  // ---- rows

  public Row createRow()
  {
    return mVO.createViewRow(this);
  }

  void insertRowAt(int index, ViewRowImpl row)
  {
    QueryCollection qc = ensureQueryCollection();
    qc.insertRow(index, row);
    row.initQueryCollection(qc);
    row.getInner().setQueryCollection(qc);
    int at = qc.indexOf(row);
    Object[] iters = mIterators.toArray();
    for (int i = 0; i < iters.length; i++)
      ((ViewRowSetIteratorImpl) iters[i]).rowInserted(row, at);
    row.getInner().entityCacheAdd();
  }

  /**
   * Takes row out of this row set's rows, telling the iterators.
   */
  void removeRowFromCollection(ViewRowImpl row)
  {
    if (mQC == null)
      return;
    int index = mQC.removeRow(row);
    if (index < 0)
      return;
    Object[] iters = mIterators.toArray();
    for (int i = 0; i < iters.length; i++)
      ((ViewRowSetIteratorImpl) iters[i]).rowDeleted(row, index);
  }

  void notifyRowUpdated(ViewRowImpl row, int[] attrIndices)
  {
    int index = mQC == null ? -1 : mQC.indexOf(row);
    if (index < 0)
      return;
    Object[] iters = mIterators.toArray();
    for (int i = 0; i < iters.length; i++)
      ((ViewRowSetIteratorImpl) iters[i]).rowUpdated(row, index, attrIndices);
  }

  public RowSetIterator createRowSetIterator(String name)
  {
    ViewRowSetIteratorImpl iter = new ViewRowSetIteratorImpl(this, name);
    mIterators.add(iter);
    return iter;
  }

  void removeIterator(ViewRowSetIteratorImpl iter)
  {
    mIterators.remove(iter);
  }

  public void removeListener(RowSetListener l)
  {
    mDefaultIter.removeListener(l);
  }

  public void closeRowSet()
  {
    Object[] iters = mIterators.toArray();
    for (int i = 0; i < iters.length; i++)
      ((ViewRowSetIteratorImpl) iters[i]).closeRowSetIterator();
    mVO.removeRowSet(this);
  }

  Enumeration enumerateRowsInRange()
  {
    return new Vector(java.util.Arrays.asList(mDefaultIter.getAllRowsInRange())).elements();
  }

  // ---- navigation through the default iterator

  public boolean hasNext()
  {
    return mDefaultIter.hasNext();
  }

  public Row next()
  {
    return mDefaultIter.next();
  }

  public Row first()
  {
    return mDefaultIter.first();
  }

  public Row previous()
  {
    return mDefaultIter.previous();
  }

  public Row last()
  {
    return mDefaultIter.last();
  }

  public boolean hasPrevious()
  {
    return mDefaultIter.hasPrevious();
  }

  public void reset()
  {
    mDefaultIter.reset();
  }

  public Row getCurrentRow()
  {
    return mDefaultIter.getCurrentRow();
  }

  public boolean setCurrentRow(Row row)
  {
    return mDefaultIter.setCurrentRow(row);
  }

  public int getCurrentRowIndex()
  {
    return mDefaultIter.getCurrentRowIndex();
  }

  public int getCurrentRowSlot()
  {
    return mDefaultIter.getCurrentRowSlot();
  }

  public boolean setCurrentRowAtRangeIndex(int index)
  {
    return mDefaultIter.setCurrentRowAtRangeIndex(index);
  }

  public Row getRowAtRangeIndex(int index)
  {
    return mDefaultIter.getRowAtRangeIndex(index);
  }

  public int getRangeSize()
  {
    return mDefaultIter.getRangeSize();
  }

  public int setRangeSize(int size)
  {
    return mDefaultIter.setRangeSize(size);
  }

  public int getRangeStart()
  {
    return mDefaultIter.getRangeStart();
  }

  public int setRangeStart(int start)
  {
    return mDefaultIter.setRangeStart(start);
  }

  public int getRowCountInRange()
  {
    return mDefaultIter.getRowCountInRange();
  }

  public void prepareRangeForBatchMode(boolean setRange, int rowIndex, int rangeStart, int rangeSize,
                                       boolean setCurrentRow)
  {
    mDefaultIter.prepareRangeForBatchMode(setRange, rowIndex, rangeStart, rangeSize, setCurrentRow);
  }

  public Row[] getAllRowsInRange()
  {
    return mDefaultIter.getAllRowsInRange();
  }

  public int getRowCount()
  {
    return mDefaultIter.getRowCount();
  }

  public void insertRow(Row row)
  {
    mDefaultIter.insertRow(row);
  }

  public void insertRowAtRangeIndex(int index, Row row)
  {
    mDefaultIter.insertRowAtRangeIndex(index, row);
  }

  public Row[] findByKey(Key key, int maxNumOfRows)
  {
    return mDefaultIter.findByKey(key, maxNumOfRows);
  }

  public RowSet getRowSet()
  {
    return this;
  }

  public void closeRowSetIterator()
  {
    mDefaultIter.closeRowSetIterator();
  }
}
