package oracle.jbo.server;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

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
   * The column type for Types.BIGINT, VARCHAR (names) or BLOB in the tables the framework makes
   * for itself.
   */
  public String getPersistentType(int sqlType)
  {
    return sqlType == Types.BIGINT ? "BIGINT" : sqlType == Types.VARCHAR ? "VARCHAR(128)" : "BLOB";
  }

  /**
   * A query that answers one row with the next value of the sequence.
   */
  public String getNextSequenceValueQuery(String seqName)
  {
    return "VALUES NEXT VALUE FOR " + seqName;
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

  /**
   * The statements this builder generates mark their parameters with '?', which JDBC binds by
   * position for every binding style, so a statement needs no setting for it.
   */
  public void doStatementSetBindingStyle(PreparedStatement stmt, int bindingStyle)
  {
  }

  public void executeBatch(PreparedStatement stmt) throws SQLException
  {
    stmt.executeBatch();
  }

  void bindParam(PreparedStatement stmt, int pos, Object value, int sqlType) throws SQLException
  {
    if (value == null)
      stmt.setNull(pos, sqlType);
    else
      stmt.setObject(pos, value);
  }

  private static void appendColumns(StringBuffer sql, AttributeDefImpl[] attrs, String suffix,
                                    String separator)
  {
    for (int i = 0; attrs != null && i < attrs.length; i++)
    {
      if (i > 0)
        sql.append(separator);
      sql.append(attrs[i].getColumnName()).append(suffix);
    }
  }

  /**
   * WHERE of the primary key columns, and of the change indicator when one is given.
   */
  private static void appendKeyWhere(StringBuffer sql, EntityDefImpl def, AttributeDefImpl ci)
  {
    sql.append(" WHERE ");
    appendColumns(sql, def.getPrimaryKeys(), "=?", " AND ");
    if (ci != null)
      sql.append(" AND ").append(ci.getColumnName()).append("=?");
  }

  /**
   * Selects attrs of the row with a primary key, locking it when forLock.
   */
  String buildSelectByKey(EntityDefImpl def, AttributeDefImpl[] attrs, boolean forLock)
  {
    if (!forLock)
      return buildSelect(def.getSource(), attrs, def.getPrimaryKeys());
    StringBuffer list = new StringBuffer();
    appendColumns(list, attrs, "", ", ");
    StringBuffer where = new StringBuffer();
    appendColumns(where, def.getPrimaryKeys(), "=?", " AND ");
    return buildLockStatement(list.toString(), def.getSource(), where.toString());
  }

  /**
   * Selects cols of the rows of table whose where columns equal the parameters.
   */
  String buildSelect(String table, AttributeDefImpl[] cols, AttributeDefImpl[] where)
  {
    StringBuffer sql = new StringBuffer("SELECT ");
    appendColumns(sql, cols, "", ", ");
    sql.append(" FROM ").append(table).append(" WHERE ");
    appendColumns(sql, where, "=?", " AND ");
    return sql.toString();
  }

  String buildInsert(String table, AttributeDefImpl[] cols)
  {
    StringBuffer sql = new StringBuffer("INSERT INTO ").append(table).append(" (");
    appendColumns(sql, cols, "", ", ");
    sql.append(") VALUES (");
    for (int i = 0; i < cols.length; i++)
      sql.append(i > 0 ? ", ?" : "?");
    return sql.append(')').toString();
  }

  /**
   * Updates cols of the row with a primary key; the table takes the definition's alias where the
   * dialect allows one.
   */
  String buildUpdate(EntityDefImpl def, AttributeDefImpl[] cols, AttributeDefImpl ci)
  {
    StringBuffer sql = new StringBuffer("UPDATE ").append(def.getSource());
    if (getSupportsAliasInUpdateStatements())
      sql.append(' ').append(def.getAliasName());
    sql.append(" SET ");
    appendColumns(sql, cols, "=?", ", ");
    appendKeyWhere(sql, def, ci);
    return sql.toString();
  }

  String buildDelete(EntityDefImpl def, AttributeDefImpl ci)
  {
    StringBuffer sql = new StringBuffer("DELETE FROM ").append(def.getSource());
    appendKeyWhere(sql, def, ci);
    return sql.toString();
  }
}
