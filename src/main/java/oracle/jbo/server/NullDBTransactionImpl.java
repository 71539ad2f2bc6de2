package oracle.jbo.server;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.InvalidOperException;

/**
 * A transaction without a database: rows are validated and committed in memory only, and it
 * cannot be connected.
 */
public class NullDBTransactionImpl extends DBTransactionImpl
{
  public NullDBTransactionImpl()
  {
    super((String) null);
  }

  void checkConnect()
  {
    throw new InvalidOperException(CSMessageBundle.class, "25221", new Object[]{"connect"});
  }

  /**
   * Validates; with no database to write to, the rows leave the post list unwritten.
   */
  public void postChanges()
  {
    validate();
    mPostListeners.clear();
  }

  /**
   * There is no connection, so nothing is committed beyond telling the listeners.
   */
  void commitConnection()
  {
  }

  /**
   * There is no connection, so nothing is rolled back beyond telling the listeners.
   */
  void rollbackConnection()
  {
  }
}
