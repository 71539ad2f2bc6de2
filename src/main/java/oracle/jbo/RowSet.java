package oracle.jbo;

/**
 * The rows a query gives, with their default iterator.
 */
public interface RowSet extends RowSetIterator
{
  String getName();

  ViewObject getViewObject();

  void executeQuery();

  boolean isExecuted();

  void setWhereClauseParams(Object[] params);

  void setWhereClauseParam(int index, Object value);

  RowSetIterator createRowSetIterator(String name);

  boolean isForwardOnly();

  void setForwardOnly(boolean flag);

  /**
   * Whether the query had more rows than the row set fetches.
   */
  boolean isMaxFetchSizeExceeded();
}
