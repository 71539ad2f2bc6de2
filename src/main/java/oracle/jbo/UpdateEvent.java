package oracle.jbo;

import java.util.EventObject;

/**
 * Attributes of a row of an iterator's row set changed. The source is the iterator.
 */
public class UpdateEvent extends EventObject
{
  private final Row mRow;
  private final int mRowIndex;
  private final int[] mChangedAttrIndices;

  public UpdateEvent(Object source, Row row, int rowIndex, int[] changedAttrIndices)
  {
    super(source);
    mRow = row;
    mRowIndex = rowIndex;
    mChangedAttrIndices = changedAttrIndices;
  }

  public Row getRow()
  {
    return mRow;
  }

  public int getRowIndex()
  {
    return mRowIndex;
  }

  public int[] getChangedAttrIndices()
  {
    return mChangedAttrIndices;
  }
}
