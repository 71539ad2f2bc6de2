package oracle.jbo.server;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jbo.AttributeDef;

/**
 * SQL common to all dialects; the dialects override the pieces that differ.
 */
public abstract class BaseSQLBuilderImpl implements SQLBuilder
{
  public static void baseBuildSelectList(StringBuffer buff, AttributeDef[] attrs, String tabName)
  {
    boolean first = true;
    for (int i = 0; i < attrs.length; i++)
    {
      AttributeDef attr = attrs[i];
      if (attr == null || attr.getAttributeKind() != 0 || attr.getColumnName() == null)
        continue;
      if (!first)
        buff.append(", ");
      if (tabName != null)
        buff.append(tabName).append('.');
      buff.append(attr.getColumnName());
      first = false;
    }
  }

  public void buildSelectList(StringBuffer buff, AttributeDef[] attrs, String tabName)
  {
    baseBuildSelectList(buff, attrs, tabName);
  }

  /**
   * The driver class for a JDBC URL: that of the registered driver that accepts the URL, or null
   * when none does.
   */
  protected String getJDBCDriverClassName(String connection)
  {
    try
    {
      Driver driver = DriverManager.getDriver(connection);
      return driver.getClass().getName();
    }
    catch (SQLException e)
    {
      return null;
    }
  }

  /**
   * The clause that locks the selected rows.
   */
  protected String getSqlVariantLockTrailer()
  {
    return "FOR UPDATE";
  }

  /**
   * Whether the lock clause ends the statement; otherwise it follows the table name.
   */
  protected boolean getLockTrailerIsAtEnd()
  {
    return true;
  }

  /**
   * Whether an update statement may give its table an alias.
   */
  protected boolean getSupportsAliasInUpdateStatements()
  {
    return true;
  }

  /**
   * A select of selectList from table that locks the rows where whereClause holds, with the lock
   * clause where the dialect puts it.
   */
  String buildLockStatement(String selectList, String table, String whereClause)
  {
    StringBuffer sql = new StringBuffer("SELECT ").append(selectList).append(" FROM ").append(table);
    if (!getLockTrailerIsAtEnd())
      sql.append(' ').append(getSqlVariantLockTrailer());
    sql.append(" WHERE ").append(whereClause);
    if (getLockTrailerIsAtEnd())
      sql.append(' ').append(getSqlVariantLockTrailer());
    return sql.toString();
  }
}
