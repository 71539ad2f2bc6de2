package oracle.jbo;

import java.util.EventObject;

/**
 * A row was inserted into an iterator's row set. The source is the iterator.
 */
public class InsertEvent extends EventObject
{
  private final Row mRow;
  private final int mRowIndex;

  public InsertEvent(Object source, Row row, int rowIndex)
  {
    super(source);
    mRow = row;
    mRowIndex = rowIndex;
  }

  public Row getRow()
  {
    return mRow;
  }

  public int getRowIndex()
  {
    return mRowIndex;
  }
}
