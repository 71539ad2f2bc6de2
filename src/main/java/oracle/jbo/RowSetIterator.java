package oracle.jbo;

/**
 * Navigates the rows of a row set: a current row, and a range of rows (a page) starting at a
 * row index. Indexes are 0-based; a range size of -1 means all rows.
 */
public interface RowSetIterator extends RowIterator
{
  Row first();

  Row previous();

  Row last();

  boolean hasPrevious();

  /**
   * Moves before the first row.
   */
  void reset();

  Row getCurrentRow();

  boolean setCurrentRow(Row row);

  int getCurrentRowIndex();

  /**
   * Where the current row is: 0 on a row, 2 before the first row, 3 past the last row.
   */
  int getCurrentRowSlot();

  boolean setCurrentRowAtRangeIndex(int index);

  Row getRowAtRangeIndex(int index);

  int getRangeSize();

  int setRangeSize(int size);

  int getRangeStart();

  int setRangeStart(int start);

  int getRowCountInRange();

  /**
   * Takes the range (when setRange) and the current row at range index rowIndex (when
   * setCurrentRow and rowIndex is not negative) of a remote client's iterator, without telling
   * the listeners.
   */
  void prepareRangeForBatchMode(boolean setRange, int rowIndex, int rangeStart, int rangeSize,
                                boolean setCurrentRow);

  Row[] getAllRowsInRange();

  int getRowCount();

  Row createRow();

  void insertRow(Row row);

  void insertRowAtRangeIndex(int index, Row row);

  Row[] findByKey(Key key, int maxNumOfRows);

  RowSet getRowSet();

  void closeRowSetIterator();
}
