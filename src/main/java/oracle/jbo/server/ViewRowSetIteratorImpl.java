package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.DeleteEvent;
import oracle.jbo.InsertEvent;
import oracle.jbo.Key;
import oracle.jbo.NavigationEvent;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetListener;
import oracle.jbo.RowSetManagementEvent;
import oracle.jbo.RowSetManagementListener;
import oracle.jbo.ScrollEvent;
import oracle.jbo.UpdateEvent;
import oracle.jbo.common.SvcMsgIteratorState;

/**
 * An iterator over the rows of a view row set: the current row (index -1 before the first) and
 * the range [range start, range start + range size) that follows it (size -1: all rows). Its
 * listeners are told of navigation, scrolling, inserts, deletes, updates and refreshes.
 */
public class ViewRowSetIteratorImpl implements RowSetIterator
{
  private final ViewRowSetImpl mRowSet;
  private final String mName;
  private int mCurrentIndex = -1;
  private int mRangeStart;
  private int mRangeSize = -1;
  private final ArrayList mListeners = new ArrayList(2);
  private final ArrayList mMgmtListeners = new ArrayList(1);
  private IteratorStateHolder mActivation;
  private boolean mClosed;

  ViewRowSetIteratorImpl(ViewRowSetImpl rowSet, String name)
  {
    mRowSet = rowSet;
    mName = name;
  }

  public String getName()
  {
    return mName;
  }

  public RowSet getRowSet()
  {
    return mRowSet;
  }

  public ViewRowSetImpl getRowSetImpl()
  {
    return mRowSet;
  }

  public ViewObjectImpl getViewObject()
  {
    return mRowSet.getViewObjectImpl();
  }

  private QueryCollection qc()
  {
    activate();
    return mRowSet.ensureQueryCollection();
  }

  /**
   * The rows of the activated row set's parameters, with the kept range and current row.
   */
  private void activate()
  {
    if (mActivation != null)
    {
      IteratorStateHolder state = mActivation;
      mActivation = null;
      mRowSet.executeQuery();
      mRangeSize = state.mRangeSize;
      mRangeStart = state.mRangeStart;
      mCurrentIndex = state.mCurrentRowIndex;
    }
  }

  /**
   * Restores the range and current row of state when the rows are next needed.
   */
  void setIteratorActivationRequired(IteratorStateHolder state)
  {
    mActivation = state;
  }

  /**
   * Restores the range and current row of state (null: of the pending activation), at once when
   * immediate, else when the rows are next needed.
   */
  public void activateIteratorState(IteratorStateHolder state, boolean immediate)
  {
    if (state != null)
      mActivation = state;
    if (immediate)
      activate();
  }

  /**
   * Whether the iterator's rows are there: its row set has a collection.
   */
  public boolean isRefreshed()
  {
    return mRowSet.getQueryCollection() != null;
  }

  /**
   * Captures the range and current row into state.
   */
  void passivateState(IteratorStateHolder state)
  {
    state.captureIterator(mRangeStart, mRangeSize, mCurrentIndex);
  }

  public int getRowCount()
  {
    return qc().getRowCount();
  }

  private Row moveTo(int index)
  {
    QueryCollection qc = qc();
    Row previous = getCurrentRow();
    if (index < 0 || index >= qc.getRowCount())
    {
      mCurrentIndex = index < 0 ? -1 : qc.getRowCount();
      return null;
    }
    mCurrentIndex = index;
    if (index < mRangeStart)
      scrollTo(index);
    else if (mRangeSize > 0 && index >= mRangeStart + mRangeSize)
      scrollTo(index - mRangeSize + 1);
    Row row = qc.getRow(index);
    if (row != previous)
      fireNavigated(previous, row);
    return row;
  }

  private void scrollTo(int start)
  {
    int before = mRangeStart;
    mRangeStart = start;
    if (before == start)
      return;
    ScrollEvent ev = new ScrollEvent(this, start, before, getRowCountInRange(), getRowCountInRange(),
                                     0);
    Object[] l = mListeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rangeScrolled(ev);
  }

  public Row first()
  {
    return moveTo(0);
  }

  public Row next()
  {
    return moveTo(mCurrentIndex + 1);
  }

  public Row previous()
  {
    return moveTo(mCurrentIndex - 1);
  }

  public Row last()
  {
    return moveTo(qc().getRowCount() - 1);
  }

  public boolean hasNext()
  {
    return mCurrentIndex + 1 < qc().getRowCount();
  }

  public boolean hasPrevious()
  {
    return mCurrentIndex > 0;
  }

  public void reset()
  {
    mCurrentIndex = -1;
    mRangeStart = 0;
    RowSetManagementEvent ev = new RowSetManagementEvent(this);
    Object[] l = mMgmtListeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((RowSetManagementListener) l[i]).iteratorReset(ev);
  }

  public Row getCurrentRow()
  {
    return qc().getRow(mCurrentIndex);
  }

  public boolean setCurrentRow(Row row)
  {
    int index = qc().indexOf((ViewRowImpl) row);
    if (index < 0)
      return false;
    moveTo(index);
    return true;
  }

  public int getCurrentRowIndex()
  {
    return mCurrentIndex < qc().getRowCount() ? mCurrentIndex : -1;
  }

  public int getCurrentRowSlot()
  {
    return mCurrentIndex < 0 ? 2 : mCurrentIndex >= qc().getRowCount() ? 3 : 0;
  }

  public boolean setCurrentRowAtRangeIndex(int index)
  {
    return moveTo(mRangeStart + index) != null;
  }

  public Row getRowAtRangeIndex(int index)
  {
    return index < 0 || (mRangeSize > 0 && index >= mRangeSize) ? null : qc().getRow(mRangeStart + index);
  }

  /**
   * The row at the range index, or null.
   */
  public Row getRowAtRangeIndexInternal(int index)
  {
    return getRowAtRangeIndex(index);
  }

  /**
   * The row of the handle, or null.
   */
  public Row getRowFromHandle(Object handle)
  {
    QueryCollection qc = qc();
    for (int i = 0; i < qc.getRowCount(); i++)
    {
      if (qc.getRow(i).getHandle().equals(handle))
        return qc.getRow(i);
    }
    return null;
  }

  public int getRangeSize()
  {
    activate();
    return mRangeSize;
  }

  public int setRangeSize(int size)
  {
    mRangeSize = size;
    return mRangeStart;
  }

  public int getRangeStart()
  {
    activate();
    return mRangeStart;
  }

  public int setRangeStart(int start)
  {
    scrollTo(Math.max(0, start));
    return mRangeStart;
  }

  public int getRowCountInRange()
  {
    int left = qc().getRowCount() - mRangeStart;
    return Math.max(0, mRangeSize < 0 ? left : Math.min(left, mRangeSize));
  }

  public Row[] getAllRowsInRange()
  {
    Row[] rows = new Row[getRowCountInRange()];
    for (int i = 0; i < rows.length; i++)
      rows[i] = qc().getRow(mRangeStart + i);
    return rows;
  }

  public boolean isRangeAtTop()
  {
    return getRangeStart() == 0;
  }

  public boolean isRangeAtBottom()
  {
    return mRangeSize < 0 || getRangeStart() + mRangeSize >= getRowCount();
  }

  /**
   * Moves the range on by a range size plus adjust (negative: the rows a remote client removed
   * from its range), while rows are there; the rows in the range.
   */
  public Row[] getNextRangeSetWithAdjustment(int adjust)
  {
    int start = getRangeStart() + mRangeSize + adjust;
    if (mRangeSize > 0 && start < getRowCount())
      scrollTo(Math.max(0, start));
    return getAllRowsInRange();
  }

  /**
   * Moves the range back by a range size, not before the first row; the rows in the range.
   */
  public Row[] getPreviousRangeSet()
  {
    if (mRangeSize > 0)
      scrollTo(Math.max(0, getRangeStart() - mRangeSize));
    return getAllRowsInRange();
  }

  public void prepareRangeForBatchMode(boolean setRange, int rowIndex, int rangeStart, int rangeSize,
                                       boolean setCurrentRow)
  {
    activate();
    if (setRange)
    {
      mRangeStart = Math.max(0, rangeStart);
      mRangeSize = rangeSize;
    }
    if (setCurrentRow && rowIndex >= 0)
      mCurrentIndex = mRangeStart + rowIndex;
  }

  /**
   * Takes the range, and with withCurrentRow the current row, of a remote client's iterator
   * state, without telling the listeners.
   */
  public void prepareForBatchMode(SvcMsgIteratorState state, boolean withCurrentRow)
  {
    prepareRangeForBatchMode(true, state.getCurrentRowIndex() - state.getRangeStart(),
                             state.getRangeStart(), state.getRangeSize(), withCurrentRow);
  }

  public Row createRow()
  {
    return mRowSet.createRow();
  }

  /**
   * Inserts row before the current row (at the start when there is none); it becomes current.
   */
  public void insertRow(Row row)
  {
    doInsertRow(row, true);
  }

  /**
   * Inserts row as insertRow does; it becomes current only when makeCurrent.
   */
  public void doInsertRow(Row row, boolean makeCurrent)
  {
    int index = getCurrentRowIndex() < 0 ? (mCurrentIndex < 0 ? 0 : qc().getRowCount()) : mCurrentIndex;
    mRowSet.insertRowAt(index, (ViewRowImpl) row);
    if (makeCurrent)
      moveTo(index);
  }

  /**
   * Runs the detail row sets of the view links over this iterator for row, as for a current row.
   */
  public void refreshDetailRowSet(Row row)
  {
    Object[] l = mListeners.toArray();
    for (int i = 0; i < l.length; i++)
    {
      if (l[i] instanceof ViewLinkImpl)
        ((ViewLinkImpl) l[i]).refreshDetail(row);
    }
  }

  public void insertRowAtRangeIndex(int index, Row row)
  {
    mRowSet.insertRowAt(mRangeStart + index, (ViewRowImpl) row);
    moveTo(mRangeStart + index);
  }

  public Row[] findByKey(Key key, int maxNumOfRows)
  {
    QueryCollection qc = qc();
    java.util.ArrayList rows = new java.util.ArrayList();
    for (int i = 0; i < qc.getRowCount() && (maxNumOfRows < 0 || rows.size() < maxNumOfRows); i++)
    {
      if (key.equals(qc.getRow(i).getKey()))
        rows.add(qc.getRow(i));
    }
    return (Row[]) rows.toArray(new Row[rows.size()]);
  }

  public void closeRowSetIterator()
  {
    if (mClosed)
      return;
    mClosed = true;
    mRowSet.removeIterator(this);
    RowSetManagementEvent ev = new RowSetManagementEvent(this);
    Object[] l = mMgmtListeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((RowSetManagementListener) l[i]).iteratorClosed(ev);
  }

  public void addListener(RowSetListener l)
  {
    if (!mListeners.contains(l))
      mListeners.add(l);
  }

  public void removeListener(RowSetListener l)
  {
    mListeners.remove(l);
  }

  public void addManagementListener(RowSetManagementListener l)
  {
    if (!mMgmtListeners.contains(l))
      mMgmtListeners.add(l);
  }

  public void removeManagementListener(RowSetManagementListener l)
  {
    mMgmtListeners.remove(l);
  }

  private void fireNavigated(Row previous, Row row)
  {
    NavigationEvent ev = new NavigationEvent(this, previous, row);
    Object[] l = mListeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).navigated(ev);
  }

  /**
   * After the row set's rows were replaced: before the first row, range at the start.
   */
  void rangeRefreshed()
  {
    mCurrentIndex = -1;
    mRangeStart = 0;
    RangeRefreshEvent ev = new RangeRefreshEvent(this, 0, getRowCountInRange(), getAllRowsInRange(),
                                                 true, true, null);
    Object[] l = mListeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rangeRefreshed(ev);
  }

  void rowInserted(ViewRowImpl row, int index)
  {
    if (mCurrentIndex >= index)
      mCurrentIndex++;
    InsertEvent ev = new InsertEvent(this, row, index);
    Object[] l = mListeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rowInserted(ev);
  }

  void rowDeleted(ViewRowImpl row, int index)
  {
    if (mCurrentIndex > index)
      mCurrentIndex--;
    else if (mCurrentIndex == index && mCurrentIndex >= qc().getRowCount())
      mCurrentIndex = qc().getRowCount() - 1;
    DeleteEvent ev = new DeleteEvent(this, row, index, getRowCountInRange());
    Object[] l = mListeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rowDeleted(ev);
  }

  void rowUpdated(ViewRowImpl row, int index, int[] attrIndices)
  {
    UpdateEvent ev = new UpdateEvent(this, row, index, attrIndices);
    Object[] l = mListeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rowUpdated(ev);
  }
}
