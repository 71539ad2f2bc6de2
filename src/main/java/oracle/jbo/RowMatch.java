package oracle.jbo;

import oracle.jbo.server.QueryCollection;

/**
 * A where clause evaluated in memory against rows: comparisons (=, &lt;&gt;, !=, &lt;, &gt;, &lt;=, &gt;=,
 * LIKE, IS [NOT] NULL, [NOT] IN (...)) of attributes (by attribute or column name),
 * literals ('text', numbers) and bind references (":1", ":name"), combined with AND, OR, NOT
 * and parentheses. Names are not case sensitive.
 */
public class RowMatch
{
  private String mWhereClause;

  public RowMatch()
  {
  }

  public RowMatch(String whereClause)
  {
    mWhereClause = whereClause;
  }

  public String getWhereClause()
  {
    return mWhereClause;
  }

  public void setWhereClause(String whereClause)
  {
    mWhereClause = whereClause;
  }

  /**
   * Whether row meets the where clause; a row always does without one. Bind references of a row
   * of a view object resolve through getBindValue with the row's query collection.
   */
  public boolean rowQualifies(Row row)
  {
    if (mWhereClause == null)
      return true;
    return new RowMatchParser(this, mWhereClause, row).matches();
  }

  /**
   * The value of a bind reference (":1", ":name"): by default the view object variable of that
   * name, else null.
   */
  public Object getBindValue(QueryCollection qc, String bname)
  {
    return qc == null ? null : qc.getVariableValue(bname.substring(1));
  }
}
