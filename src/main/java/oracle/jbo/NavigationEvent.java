package oracle.jbo;

import java.util.EventObject;

/**
 * The current row of an iterator moved. The source is the iterator.
 */
public class NavigationEvent extends EventObject
{
  private final Row mPreviousRow;
  private final Row mRow;

  public NavigationEvent(Object source, Row previousRow, Row row)
  {
    super(source);
    mPreviousRow = previousRow;
    mRow = row;
  }

  public Row getPreviousRow()
  {
    return mPreviousRow;
  }

  public Row getRow()
  {
    return mRow;
  }
}
