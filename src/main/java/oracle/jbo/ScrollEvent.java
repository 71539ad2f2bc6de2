/*
 * Holds five int figures of a range scroll, which the constructor stores and the getters return
 * unchanged; nothing derives or checks them, and being final they cannot change after the event is
 * built.
 */
package oracle.jbo;

import java.util.EventObject;

/**
 * The range of an iterator moved. The source is the iterator.
 */
public class ScrollEvent extends EventObject
{
  private final int mRangeStart;
  private final int mRangeStartBefore;
  private final int mRowCountInRange;
  private final int mNewRowCountInRange;
  private final int mFirstNewRowRangeIndex;

  /**
   * Values are kept exactly as passed, with no range or consistency check, so the caller must
   * supply matching figures; a null source throws IllegalArgumentException from EventObject.
   */
  public ScrollEvent(Object source, int rangeStart, int rangeStartBefore, int rowCountInRange, int newRowCountInRange, int firstNewRowRangeIndex)
  {
    super(source);
    mRangeStart = rangeStart;
    mRangeStartBefore = rangeStartBefore;
    mRowCountInRange = rowCountInRange;
    mNewRowCountInRange = newRowCountInRange;
    mFirstNewRowRangeIndex = firstNewRowRangeIndex;
  }

  public int getRangeStart()
  {
    return mRangeStart;
  }

  public int getRangeStartBefore()
  {
    return mRangeStartBefore;
  }

  public int getRowCountInRange()
  {
    return mRowCountInRange;
  }

  public int getNewRowCountInRange()
  {
    return mNewRowCountInRange;
  }

  public int getFirstNewRowRangeIndex()
  {
    return mFirstNewRowRangeIndex;
  }
}
