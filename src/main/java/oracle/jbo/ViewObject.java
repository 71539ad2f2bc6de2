package oracle.jbo;

/**
 * A query over entity rows or over the database: its definition's attributes, its where clause
 * and bind values, and its default row set.
 */
public interface ViewObject extends RowSet, StructureDef
{
  void setWhereClause(String whereClause);

  String getWhereClause();

  void setOrderByClause(String orderByClause);

  String getQuery();

  ApplicationModule getApplicationModule();

  RowSet createRowSet(String name);

  /**
   * Removes this view object from its application module.
   */
  void remove();
}
