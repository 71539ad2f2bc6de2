package oracle.jbo.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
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
      if (attr == null || attr.getAttributeKind() != AttributeDef.ATTR_PERSISTENT || attr.getColumnName() == null)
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

  /**
   * A statement for batched rows whose failed batch stops at the failed row, as the entity cache
   * expects: the rows before it stay executed, the rows after it are not, and getUpdateCount()
   * then gives the failed row's index. (A driver that goes on after a failed row has its work
   * rolled back to before the batch and the rows before the failed one run again.)
   */
  PreparedStatement createBatchStatement(Connection conn, String sql) throws SQLException
  {
    return (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
                                                      new Class[]{PreparedStatement.class},
                                                      new BatchHandler(conn, conn.prepareStatement(sql)));
  }

  private static class BatchHandler implements InvocationHandler
  {
    private final Connection mConn;
    private final PreparedStatement mStmt;
    private final HashMap mParams = new HashMap();
    private final ArrayList mRows = new ArrayList();
    private int mFailedRow = -1;

    BatchHandler(Connection conn, PreparedStatement stmt)
    {
      mConn = conn;
      mStmt = stmt;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      String name = m.getName();
      if (name.equals("getUpdateCount") && mFailedRow >= 0)
        return Integer.valueOf(mFailedRow);
      if (name.equals("setNull") || name.equals("setObject"))
        mParams.put(args[0], name.equals("setNull") ? new Object[]{args[1]} : args[1]);
      else if (name.equals("addBatch"))
        mRows.add(mParams.clone());
      else if (name.equals("executeBatch"))
        return executeBatch();
      try
      {
        return m.invoke(mStmt, args);
      }
      catch (InvocationTargetException e)
      {
        throw e.getCause();
      }
    }

    private int[] executeBatch() throws SQLException
    {
      Savepoint sp = mConn.setSavepoint();
      try
      {
        mFailedRow = -1;
        return mStmt.executeBatch();
      }
      catch (BatchUpdateException e)
      {
        int[] counts = e.getUpdateCounts();
        int failed = 0;
        while (failed < counts.length && counts[failed] != Statement.EXECUTE_FAILED)
          failed++;
        mConn.rollback(sp);
        for (int i = 0; i < failed && i < mRows.size(); i++)
        {
          HashMap row = (HashMap) mRows.get(i);
          for (java.util.Iterator p = row.keySet().iterator(); p.hasNext();)
          {
            Integer pos = (Integer) p.next();
            Object v = row.get(pos);
            if (v instanceof Object[])
              mStmt.setNull(pos.intValue(), ((Integer) ((Object[]) v)[0]).intValue());
            else
              mStmt.setObject(pos.intValue(), v);
          }
          mStmt.executeUpdate();
        }
        mFailedRow = failed;
        throw e;
      }
      finally
      {
        mRows.clear();
      }
    }
  }
}
