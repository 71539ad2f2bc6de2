package oracle.jbo.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A range of a server iterator sent to a remote client, refreshed (4097) or scrolled (4098): the
 * rows, the range's start, size and row count, whether it is at the top or bottom of the row
 * set, and the row filter values (the object values).
 */
public class SvcMsgResponseRowEvent extends SvcMsgResponseEvent
{
  private final int mRowCount;
  private final int mStartBefore;
  private final int mRangeStart;
  private final boolean mReset;
  private final boolean mPosChange;
  private final boolean mAtBottom;
  private final boolean mAtTop;
  private final ArrayList mRows = new ArrayList();
  private int mRangeSize;
  private int[] mMasterRowHandles;

  /**
   * startBefore is, for 4097, 0 when the row set was executed and -1 when not; for 4098, the
   * range start before the scroll.
   */
  public SvcMsgResponseRowEvent(int type, String requestName, int rsiId, int rowCount,
                                int startBefore, int rangeStart, int seqId, boolean reset,
                                boolean posChange, boolean atBottom, boolean atTop)
  {
    super(type, requestName, rsiId, seqId);
    mRowCount = rowCount;
    mStartBefore = startBefore;
    mRangeStart = rangeStart;
    mReset = reset;
    mPosChange = posChange;
    mAtBottom = atBottom;
    mAtTop = atTop;
  }

  public void addRow(SvcMsgDataRow row)
  {
    mRows.add(row);
  }

  public List getRows()
  {
    return mRows;
  }

  public void setRowFilterValues(Object[] values)
  {
    setObjectValues(values);
  }

  public void setRangeSize(int size)
  {
    mRangeSize = size;
  }

  public void setMasterRowHandles(int[] handles)
  {
    mMasterRowHandles = handles;
  }
}
