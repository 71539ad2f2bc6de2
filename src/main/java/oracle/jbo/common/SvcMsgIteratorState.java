package oracle.jbo.common;

import java.io.Serializable;

/**
 * The state of a remote client's iterator in a working set: its range, its current row and the
 * number of rows it removed from its range.
 */
public class SvcMsgIteratorState implements Serializable
{
  private final int mRangeStart;
  private final int mRangeSize;
  private final int mCurrentRowIndex;
  private final int mRowsRemoved;

  public SvcMsgIteratorState(int rangeStart, int rangeSize, int currentRowIndex, int rowsRemoved)
  {
    mRangeStart = rangeStart;
    mRangeSize = rangeSize;
    mCurrentRowIndex = currentRowIndex;
    mRowsRemoved = rowsRemoved;
  }

  public int getRangeStart()
  {
    return mRangeStart;
  }

  public int getRangeSize()
  {
    return mRangeSize;
  }

  public int getCurrentRowIndex()
  {
    return mCurrentRowIndex;
  }

  public int getRowsRemoved()
  {
    return mRowsRemoved;
  }
}
