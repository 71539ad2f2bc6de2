package oracle.jbo.server;

import java.sql.Connection;

import oracle.jbo.common.Diagnostic;

/**
 * DefaultJTATxnHandlerImpl
 */
public abstract class DefaultJTATxnHandlerImpl
  extends DefaultTxnHandlerImpl
  implements JTATransactionHandler
{
  private transient DBTransaction mDbTrans;

  /**
   * Set while this handler itself forwards to the DBTransaction, so the handleCommit or
   * handleRollback callbacks that result are not reported as local attempts on the global
   * transaction.
   */
  private boolean inCallback = false;
  /**
   * Suppresses only rollback reports. handleCommit does not check it.
   */
  private transient boolean mInPassivateOrActivate = false;

  /**
   * Register the Synchronization object with the transaction manager.  This is called by registerSynchronization.  Subclasses should
   * implement this method without having to override rest of the code implemented by this class.
   */
  protected abstract void doRegister();


  /**
   *Local transaction callback.
   *Does not commit the connection; a locally initiated commit of the global transaction is only reported.
   */
  public void handleCommit(Connection conn, boolean appInitiated)
  {

    // Only an application-initiated commit outside this handler's own forwarding is reported. The
    // connection is never committed here, because the global transaction owns the outcome.
    if (!inCallback && appInitiated) //is globaltransaction
    {
      if (Diagnostic.isOn())
        Diagnostic.println("Attempt to commit global txn locally");
    }

  }

  /**
   *Local transaction callback.
   *Does not roll back the connection; a locally initiated rollback of the global transaction is only reported.
   */
  public void handleRollback(Connection conn, boolean appInitiated)
  {

    // A rollback is also not reported while passivating or activating.
    if (!mInPassivateOrActivate && !inCallback && appInitiated)
    { //is globaltransaction
      if (Diagnostic.isOn())
        Diagnostic.println("Attempt to rollback global txn locally");
    }

  }

  /**
   * Remembers the transaction object and registers the Synchronization object.
   */
  public void registerSynchronization(DBTransaction txn)
  {
    // Stored before doRegister runs, so the subclass can reach the transaction through
    // getDBTransaction while registering.
    mDbTrans = txn;
    doRegister();
  }

  /**
   * get the DBTtransaction
   */
  protected DBTransaction getDBTransaction()
  {
    return mDbTrans;
  }

  /**
   * Disconnects the transaction and releases it
   */
  protected void disconnect()
  {
    if (mDbTrans != null)
    {
      try
      {
        // Raised before the forwarded call and cleared in finally, so the flag is reset even if
        // disconnect throws.
        inCallback = true;
        if (Diagnostic.isOn())
          Diagnostic.println("JTATxnHandler: Closing: " + mDbTrans);
        mDbTrans.disconnect(true);
        // Cleared only after disconnect returns normally. If it throws, the reference is kept.
        mDbTrans = null;
      }
      finally
      {
        inCallback = false;
      }
    }
  }


  /**
   * forward to the DBTransaction
   */
  protected void postChanges()
  {
    // Does nothing when no transaction has been registered.
    if (mDbTrans != null)
    {
      try
      {
        inCallback = true;
        if (Diagnostic.isOn())
          Diagnostic.println("JTATxnHandler: Posting transaction changes" +
                             mDbTrans);
        mDbTrans.postChanges();
      }
      finally
      {
        inCallback = false;
      }
    }
  }


  /**
   * forward to the DBTransaction
   */
  protected void rollback()
  {
    if (mDbTrans != null)
    {
      try
      {

        inCallback = true;
        if (Diagnostic.isOn())
          Diagnostic.println("JTATxnHandler: Rolling back transaction changes" +
                             mDbTrans);
        mDbTrans.rollback();
      }
      finally
      {
        inCallback = false;
      }
    }
  }

  /**
   * forward to the DBTransaction
   */
  protected void commit()
  {
    if (mDbTrans != null)
    {
      try
      {
        inCallback = true;
        if (Diagnostic.isOn())
          Diagnostic.println("JTATxnHandler: Commiting transaction changes" +
                             mDbTrans);
        mDbTrans.commit();
      }
      finally
      {
        inCallback = false;
      }
    }
  }
  /*
   * While passivating or activating, locally initiated rollbacks are not reported.
   */
  public void beginActivation()
  {
    // Activation and passivation share one flag without counting, so any end call clears it.
    mInPassivateOrActivate = true;
  }
  public void endActivation()
  {
    mInPassivateOrActivate = false;
  }
  public void beginPassivation()
  {
    mInPassivateOrActivate = true;
  }
  public void endPassivation()
  {
    mInPassivateOrActivate = false;
  }

}
