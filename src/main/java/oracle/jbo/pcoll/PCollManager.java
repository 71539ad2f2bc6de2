package oracle.jbo.pcoll;

import java.sql.Connection;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.PCollException;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.server.DBTransactionImpl;

/**
 * Manages persistent collections and the ids of their stored objects. A manager with a store
 * keeps its collections in the table PS_name on an internal connection of its transaction, takes
 * collection ids from the sequence PS_name_SEQ and lists its table in the control table; the
 * table and sequence names may be overridden. The manager without a store only hands out object
 * ids.
 */
public class PCollManager
{
  final DBTransactionImpl mTxn;
  String mTableName;
  String mSeqName;
  String mControlTableName;
  long mSeqIncrement = 1;
  private boolean mPersistent;
  private boolean mTableCreated;
  private Connection mConnection;
  private PersistManager mPersMgr;
  private long mLastObjId;
  private long mLastNodeId;
  private long mNextCollId;
  private long mCollIdLimit;

  public PCollManager()
  {
    mTxn = null;
  }

  /**
   * A manager of the collections called name, stored through the PersistManager of that class.
   * The collections of a persistent manager commit their writes (see
   * PCollection.setCommitThreshhold); the others (spill-over) never do, so their rows go with the
   * connection. tableCreated: the store's tables are known to exist.
   */
  public PCollManager(DBTransactionImpl txn, String name, String persistMgrClass, boolean persistent,
                      boolean tableCreated)
  {
    mTxn = txn;
    mTableName = "PS_" + name;
    mSeqName = mTableName + "_SEQ";
    mControlTableName = (String) txn.getSession().getEnvironment().get(PropertyMetadata.PN_PCOLL_CONTROL_TABLE.pName);
    mPersistent = persistent;
    mTableCreated = tableCreated;
    try
    {
      mPersMgr = (PersistManager) JBOClass.forName(persistMgrClass).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      PCollException.throwException(CSMessageBundle.class, "28000", new Object[]{persistMgrClass}, e);
    }
    mPersMgr.init(this);
    mConnection = txn.getInternalConnection(true);
  }

  public void overrideObjectNames(String tableName, String seqName)
  {
    if (tableName != null)
      mTableName = tableName;
    if (seqName != null)
      mSeqName = seqName;
  }

  public void setSequenceIncrementSize(long size)
  {
    mSeqIncrement = size;
  }

  /**
   * Settles the names in use (after any override): the store's tables and sequence are created
   * unless they are known to exist.
   */
  public void resolveName()
  {
    if (!mTableCreated)
    {
      mPersMgr.createTables();
      mTableCreated = true;
    }
  }

  public Connection getConnection()
  {
    return mConnection;
  }

  /**
   * Forgets the connection, which its user hands back to the transaction.
   */
  public void releaseConnection()
  {
    mConnection = null;
  }

  public void resetConnection(Connection conn)
  {
    mConnection = conn;
  }

  /**
   * The stored collection of that id, or (pid -1) a new one with an id from the sequence; it
   * holds up to nodeCapacity entries per node and keeps up to maxActiveNodes leaf nodes in memory.
   */
  public PCollection createCollection(String name, int nodeCapacity, int maxActiveNodes, int pid)
  {
    return new PCollection(this, pid == -1 ? nextCollectionId() : pid, name, nodeCapacity,
                           maxActiveNodes, mPersMgr, mPersistent ? 1 : 0);
  }

  /**
   * The sequence gives a block of ids of its increment size at a time.
   */
  private synchronized int nextCollectionId()
  {
    if (mNextCollId >= mCollIdLimit)
    {
      mNextCollId = mPersMgr.nextSequenceValue();
      mCollIdLimit = mNextCollId + mSeqIncrement;
    }
    return (int) mNextCollId++;
  }

  /**
   * The id of a new node: node ids count down from -1, apart from the element ids.
   */
  public synchronized long getPersistentNextNodeId(int collId)
  {
    return --mLastNodeId;
  }

  /**
   * A new object id.
   */
  public synchronized long getNextObjId()
  {
    return ++mLastObjId;
  }

  /**
   * A new object id in the stored collection collId: above every id stored in it.
   */
  public long getNextObjId(int collId)
  {
    useObjIdUpto(mPersMgr.getMaxId(collId));
    return getNextObjId();
  }

  /**
   * Takes ids up to id as used, so that new ids come after it.
   */
  public synchronized void useObjIdUpto(long id)
  {
    if (id > mLastObjId)
      mLastObjId = id;
  }
}
