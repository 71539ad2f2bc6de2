/*
 * Stores persistent-collection nodes as rows of one data table keyed by (COLLID, ID), using the
 * connection, table names, sequence and transaction of the PCollManager given to init, which must
 * be called first. createTables sets up the control table, data table and sequence once per data
 * table name. nextSequenceValue and getMaxId supply ids. insert, update, retrieve, changeParent,
 * delete and deleteAll work on one node or a whole collection. Failures are raised as
 * PCollException with a CSMessageBundle code, and only createTables commits by itself.
 */
package oracle.jbo.pcoll;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.PCollException;
import oracle.jbo.server.BaseSQLBuilderImpl;

/**
 * The store of persistent collections in database tables, on the manager's connection, in the
 * SQL dialect of its transaction. The data table holds the rows (COLLID, ID, PARENTID, KEYS,
 * CONTENT), the keys serialized beside the content; the control table lists the data tables made.
 */
public class JDBCPersistManager implements PersistManager
{
  private PCollManager mMgr;

  public void init(PCollManager mgr)
  {
    mMgr = mgr;
  }

  private PreparedStatement prepare(String sql, Object[] params) throws SQLException
  {
    PreparedStatement stmt = mMgr.getConnection().prepareStatement(sql);
    // JDBC parameters are 1-based. A null is bound as SQL NULL of BLOB type, which fits the KEYS
    // column when a node has no keys.
    for (int i = 0; i < params.length; i++)
    {
      if (params[i] == null)
        stmt.setNull(i + 1, Types.BLOB);
      else
        stmt.setObject(i + 1, params[i]);
    }
    return stmt;
  }

  /**
   * Runs the statement; the number of rows it changed.
   */
  private int update(String sql, Object[] params) throws SQLException
  {
    PreparedStatement stmt = prepare(sql, params);
    try
    {
      // The finally block closes the statement even when executeUpdate throws.
      return stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }

  private void fail(String code, Object param, long id, int collId, Exception e)
  {
    // Message parameters are ordered as table or name, collection id, row id. e is null for the
    // 28041 row-count check.
    PCollException.throwException(CSMessageBundle.class, code,
                                  new Object[]{param, Integer.valueOf(collId), Long.valueOf(id)}, e);
  }

  public void createTables()
  {
    BaseSQLBuilderImpl sb = (BaseSQLBuilderImpl) mMgr.mTxn.getSQLBuilder();
    String ctl = mMgr.mControlTableName;
    boolean listed = false;
    try
    {
      // A found row means this data table was already created. An SQLException is taken to mean
      // the control table is missing, so it is created and listed stays false.
      PreparedStatement stmt = prepare("SELECT TABNAME FROM " + ctl + " WHERE TABNAME = ?",
                                       new Object[]{mMgr.mTableName});
      listed = stmt.executeQuery().next();
      stmt.close();
    }
    catch (SQLException e)
    {
      execute("CREATE TABLE " + ctl + " (TABNAME " + sb.getPersistentType(Types.VARCHAR) + " PRIMARY KEY)",
              "28002", ctl);
    }
    // The table is already listed, so nothing is created and nothing is committed.
    if (listed)
      return;
    String num = sb.getPersistentType(Types.BIGINT);
    String blob = sb.getPersistentType(Types.BLOB);
    // COLLID in the key lets one table hold many collections. PARENTID links a node to its parent
    // within the same collection.
    execute("CREATE TABLE " + mMgr.mTableName + " (COLLID " + num + " NOT NULL, ID " + num + " NOT NULL, PARENTID "
            + num + ", KEYS " + blob + ", CONTENT " + blob + ", PRIMARY KEY (COLLID, ID))", "28006", mMgr.mTableName);
    execute("CREATE SEQUENCE " + mMgr.mSeqName + " START WITH 1 INCREMENT BY " + mMgr.mSeqIncrement, "28006",
            mMgr.mSeqName);
    try
    {
      // The table is listed only after both CREATE statements succeed, so a failed create leaves
      // it unlisted.
      update("INSERT INTO " + ctl + " (TABNAME) VALUES (?)", new Object[]{mMgr.mTableName});
    }
    catch (SQLException e)
    {
      PCollException.throwException(CSMessageBundle.class, "28005", new Object[]{mMgr.mTableName}, e);
    }
    commit();
  }

  private void execute(String ddl, String code, String name)
  {
    try
    {
      Statement stmt = mMgr.getConnection().createStatement();
      stmt.execute(ddl);
      stmt.close();
    }
    catch (SQLException e)
    {
      PCollException.throwException(CSMessageBundle.class, code, new Object[]{name}, e);
    }
  }

  public long nextSequenceValue()
  {
    // The SQL builder supplies the next-value query, so it follows the database's dialect.
    String sql = ((BaseSQLBuilderImpl) mMgr.mTxn.getSQLBuilder()).getNextSequenceValueQuery(mMgr.mSeqName);
    try
    {
      Statement stmt = mMgr.getConnection().createStatement();
      ResultSet rs = stmt.executeQuery(sql);
      rs.next();
      long value = rs.getLong(1);
      stmt.close();
      return value;
    }
    catch (SQLException e)
    {
      PCollException.throwException(CSMessageBundle.class, "28010", new Object[]{mMgr.mSeqName}, e);
      return 0;
    }
  }

  public long getMaxId(int collId)
  {
    try
    {
      PreparedStatement stmt = prepare("SELECT MAX(ID) FROM " + mMgr.mTableName + " WHERE COLLID = ?",
                                       new Object[]{Integer.valueOf(collId)});
      ResultSet rs = stmt.executeQuery();
      rs.next();
      // MAX over no rows is SQL NULL, which getLong reads as 0, so an empty collection gives 0.
      long max = rs.getLong(1);
      stmt.close();
      return max;
    }
    catch (SQLException e)
    {
      PCollException.throwException(CSMessageBundle.class, "28011",
                                    new Object[]{mMgr.mTableName, "ID", Integer.valueOf(collId)}, e);
      return 0;
    }
  }

  public Object[] retrieve(long id, int collId, boolean removeAfterRead, long[] parentOut)
  {
    Object[] result = null;
    try
    {
      PreparedStatement stmt = prepare("SELECT PARENTID, KEYS, CONTENT FROM " + mMgr.mTableName
                                       + " WHERE COLLID = ? AND ID = ?",
                                       new Object[]{Integer.valueOf(collId), Long.valueOf(id)});
      ResultSet rs = stmt.executeQuery();
      if (rs.next())
      {
        // The parent id goes back through the one-element array parentOut, which the caller must
        // supply.
        parentOut[0] = rs.getLong(1);
        byte[] keys = rs.getBytes(2);
        // The result is the deserialized PCollKeyInfo array (or null) and a stream over the
        // CONTENT bytes.
        result = new Object[]{keys == null ? null
                              : new ObjectInputStream(new ByteArrayInputStream(keys)).readObject(),
                              new ByteArrayInputStream(rs.getBytes(3))};
      }
      stmt.close();
    }
    catch (Exception e)
    {
      fail("28033", mMgr.mTableName, id, collId, e);
    }
    // Only a found row is deleted, after its statement is closed. A delete failure reports 28032.
    if (result != null && removeAfterRead)
      delete(id, collId);
    return result;
  }

  public void insert(long id, long parentId, int collId, PCollKeyInfo[] keys, byte[] data)
  {
    try
    {
      // serialize turns null keys into null, which prepare binds as SQL NULL.
      update("INSERT INTO " + mMgr.mTableName + " (COLLID, ID, PARENTID, KEYS, CONTENT) VALUES (?, ?, ?, ?, ?)",
             new Object[]{Integer.valueOf(collId), Long.valueOf(id), Long.valueOf(parentId), serialize(keys), data});
    }
    catch (Exception e)
    {
      fail("28030", mMgr.mTableName, id, collId, e);
    }
  }

  /**
   * Exactly one row must match (28041).
   */
  public void update(long id, long parentId, int collId, PCollKeyInfo[] keys, byte[] data)
  {
    int count = 0;
    try
    {
      count = update("UPDATE " + mMgr.mTableName + " SET PARENTID = ?, KEYS = ?, CONTENT = ? WHERE COLLID = ? AND ID = ?",
                     new Object[]{Long.valueOf(parentId), serialize(keys), data, Integer.valueOf(collId), Long.valueOf(id)});
    }
    catch (Exception e)
    {
      fail("28031", mMgr.mTableName, id, collId, e);
    }
    // Zero matching rows (no such node) or several both raise 28041.
    if (count != 1)
      fail("28041", mMgr.mTableName, id, collId, null);
  }

  private static byte[] serialize(PCollKeyInfo[] keys) throws java.io.IOException
  {
    if (keys == null)
      return null;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(keys);
    out.close();
    return bytes.toByteArray();
  }

  public void delete(long id, int collId)
  {
    try
    {
      // Unlike update, finding no matching row is not reported.
      update("DELETE FROM " + mMgr.mTableName + " WHERE COLLID = ? AND ID = ?",
             new Object[]{Integer.valueOf(collId), Long.valueOf(id)});
    }
    catch (SQLException e)
    {
      fail("28032", mMgr.mTableName, id, collId, e);
    }
  }

  public void changeParent(long id, long newParentId, int collId)
  {
    try
    {
      // Only PARENTID changes, and keys and content stay as they were.
      update("UPDATE " + mMgr.mTableName + " SET PARENTID = ? WHERE COLLID = ? AND ID = ?",
             new Object[]{Long.valueOf(newParentId), Integer.valueOf(collId), Long.valueOf(id)});
    }
    catch (SQLException e)
    {
      fail("28031", mMgr.mTableName, id, collId, e);
    }
  }

  public void deleteAll(int collId)
  {
    try
    {
      // Removes every node of the collection in one statement.
      update("DELETE FROM " + mMgr.mTableName + " WHERE COLLID = ?", new Object[]{Integer.valueOf(collId)});
    }
    catch (SQLException e)
    {
      PCollException.throwException(CSMessageBundle.class, "28038",
                                    new Object[]{mMgr.mTableName, Integer.valueOf(collId)}, e);
    }
  }

  public void commit()
  {
    try
    {
      // Commits everything pending on the manager's connection, not only this store's rows.
      mMgr.getConnection().commit();
    }
    catch (SQLException e)
    {
      PCollException.throwException(CSMessageBundle.class, "28007", new Object[]{mMgr.mTableName}, e);
    }
  }
}
