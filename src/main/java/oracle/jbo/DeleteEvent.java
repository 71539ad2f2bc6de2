package oracle.jbo;

import java.util.EventObject;

/**
 * A row was removed from an iterator's row set. The source is the iterator.
 */
public class DeleteEvent extends EventObject
{
  private final Row mRow;
  private final int mRowIndex;
  private final int mRowCountInRange;

  public DeleteEvent(Object source, Row row, int rowIndex, int rowCountInRange)
  {
    super(source);
    mRow = row;
    mRowIndex = rowIndex;
    mRowCountInRange = rowCountInRange;
  }

  public Row getRow()
  {
    return mRow;
  }

  public int getRowIndex()
  {
    return mRowIndex;
  }

  public int getRowCountInRange()
  {
    return mRowCountInRange;
  }
}
