package oracle.jbo.server;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.NotConnectedException;
import oracle.jbo.common.Diagnostic;

/**
 * @see TransactionHandler
 */
public class DefaultTxnHandlerImpl
  implements TransactionHandler
{


  /**
   * All lifecycle hooks below are no-ops here, so subclasses override only those they need.
   */
  public DefaultTxnHandlerImpl()
  {
  }


  /**
   * Subclasses should implement this if they need to do anything before processing a request (eg if 
   * using JTA transaction then resume the transaction here)
   */
  public void begin()
  {

  }

  /**
   * Subclasses should implement this if they need to do anything after processing a request ( eg if using JTA transaction then 
   * suspend the transaction here)
   */
  public void end()
  {

  }


  /**
   * Subclasses should implement this if they want to do something after the transaction is suspended.
   */
  public void suspend()
  {

  }

  /**
   * Subclasses should implement this if they want to do something before the transaction is resumed (eg re acquire any connections)
   */  
  public void resume()
  {

  }

  /**
     Subclasses should implement this if they want to wrap some cleanup stuff around activation and/or passivation (eg resuming
     the transaction)
   */
  public void beginActivation()
  {
  }

  /**
     Subclasses should implement this if they want to wrap some cleanup stuff around activation and/or passivation (eg suspending
     the transaction)
   */
  public void endActivation()
  {
  }

  public void beginPassivation()
  {
  }

  public void endPassivation()
  {
  }


  /**
   * Turns off auto-commit on the newly opened connection.
   */
  public void handleOpen(Connection conn)
  {
    try
    {
      // Turn off auto-commit
      conn.setAutoCommit(false);
      // The trace is recorded only after the driver call has succeeded.
      if (JDBCInteract.mDoTrace)
        JDBCInteract.setAutoCommit(false);
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn())
        Diagnostic.printStackTrace(e);
      // A driver failure leaves the connection open and is rethrown as DMLException 26061, with
      // the SQLException as cause.
      throw new DMLException(CSMessageBundle.class,
                             "26061", null, e);
    }

  }


  /**
   *Local transaction callback. Commits the connection.
   */
  public void handleCommit(Connection conn, boolean appInitiated)
  {
    // A missing connection raises NotConnectedException, whereas handleClose silently ignores
    // null.
    if (conn == null)
      throw new NotConnectedException();

    try
    {
      conn.commit();
      if (JDBCInteract.mDoTrace)
        JDBCInteract.commit();
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("DefaultTxnHandlerImpl.handleCommit failed...");
        Diagnostic.printStackTrace(e);
      }
      // The original SQLException is kept as the cause.
      throw new DMLException(CSMessageBundle.class,
                             "26065", null, e);
    }
  }


  /**
   *Local transaction callback. Rolls back the connection.
   */
  public void handleRollback(Connection conn, boolean appInitiated)
  {
    if (conn == null)
      throw new NotConnectedException();
    try
    {
      conn.rollback();
      if (JDBCInteract.mDoTrace)
        JDBCInteract.rollback();
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("DefaultTxnHandlerImpl.handleRollback failed...");
        Diagnostic.printStackTrace(e);
      }
      throw new DMLException(CSMessageBundle.class,
                             "26066", null, e);
    }
  }


  /**
   * Closes the connection
   */
  public void handleClose(Connection conn)
  {
    // A null connection is a no-op.
    if (conn != null)
    {
      try
      {
        conn.close();
        // If close throws, the trace call is skipped.
        if (JDBCInteract.mDoTrace)
          JDBCInteract.closeConn();
      }
      catch (SQLException e)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println("DefaultTxnHandlerImpl.handleClose failed...");
          Diagnostic.printStackTrace(e);
        }
        throw new DMLException(CSMessageBundle.class,
                               "26062", null, e);
      }

    }
  }

}
