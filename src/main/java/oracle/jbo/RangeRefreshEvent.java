/*
 * An event that holds an iterator's range after a refresh: the range start, the row count, the
 * rows themselves, two reset flags and the master rows, all fixed when it is built.
 */
package oracle.jbo;

import java.util.EventObject;

/**
 * The rows in the range of an iterator were replaced, as after a query. The source is the iterator.
 */
public class RangeRefreshEvent extends EventObject
{
  private final int mRangeStart;
  private final int mRowCountInRange;
  private final Row[] mAllRowsInRange;
  private final boolean mReset;
  private final boolean mPosReset;
  private final Row[] mMasterRows;

  /**
   * The arrays are kept as given, and the getters return them without copying, so changing one
   * changes the event.
   */
  public RangeRefreshEvent(Object source, int rangeStart, int rowCountInRange, Row[] allRowsInRange, boolean reset, boolean posReset, Row[] masterRows)
  {
    super(source);
    mRangeStart = rangeStart;
    mRowCountInRange = rowCountInRange;
    mAllRowsInRange = allRowsInRange;
    mReset = reset;
    mPosReset = posReset;
    mMasterRows = masterRows;
  }

  public int getRangeStart()
  {
    return mRangeStart;
  }

  public int getRowCountInRange()
  {
    return mRowCountInRange;
  }

  public Row[] getAllRowsInRange()
  {
    return mAllRowsInRange;
  }

  public boolean isReset()
  {
    return mReset;
  }

  public boolean isPosReset()
  {
    return mPosReset;
  }

  public Row[] getMasterRows()
  {
    return mMasterRows;
  }
}
