/*
 * Stores and restores passivated application-module state as a row in a persistent collection kept
 * in a database table. Each operation calls setup to get a PCollManager and open a collection for
 * a given id, where -1 means a new one. It then works on a single AMRow that holds an XML
 * document, and calls release in a finally block to close the collection and hand the connection
 * back. AMRow writes its document as UTF-8 bytes after a length prefix. A static flag records that
 * the table has been used successfully, is handed to each new manager, and is kept per context
 * inside OC4J and globally otherwise.
 */
package oracle.jbo.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;

import oracle.jbo.JboException;
import oracle.jbo.JboSerializationException;
import oracle.jbo.common.ContextUtil;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboXMLUtil;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.WeakKeyHashtable;
import oracle.jbo.pcoll.PCollManager;
import oracle.jbo.pcoll.PCollPersistable;
import oracle.jbo.pcoll.PCollection;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

class DBSerializer extends Serializer
{
  /**
   * Guards both table-created fields below, which are shared by every serializer in the process.
   */
  private static Object mStaticLock = new Object();

  /**
   * Created on the first setup and kept afterwards; release returns its connection but leaves the
   * object set, so later setups take the reuse branch.
   */
  PCollManager               mPCollMgr = null;
  PCollection                mPCollRows = null;
  /**
   * Maps the current context object to a Boolean, and is only used inside OC4J.
   */
  private static WeakKeyHashtable mTableCreatedMap = null;  // Cached information by environment
  private static boolean          mTableCreated    = false; // Cached information by environment

  DBSerializer(ApplicationModuleImpl rootAM)
  {
    super(rootAM);
  }

  /**
   * Nulls the collection so the next setup opens a fresh one, then returns the manager's JDBC
   * connection to the transaction.
   */
  private void release()
  {
    if (mPCollRows != null)
    {
      mPCollRows.close();
      mPCollRows = null;
    }
    if (mPCollMgr != null)
    {
      txn.releaseInternalConnection(mPCollMgr.getConnection(), false);
      mPCollMgr.releaseConnection();
    }
  }

  /**
   * pid is -1 to create a new collection, or an earlier returned id to reopen one; the collection
   * must be opened after the manager has a usable connection.
   */
  void setup(int pid)
  {
    if (mPCollMgr == null)
    {
      String pcmClass = txn.getPersistManagerClassName();
      // The anonymous subclass makes getPersistentNextNodeId return -1 for every id, and the
      // cached table-created flag is passed in at construction.
      mPCollMgr = new PCollManager(txn, "TXN", pcmClass, true, getTableCreated())
      {
        public long getPersistentNextNodeId(int id)
        {
          return -1;
        }
      };
      // table and sequence names may be overridden through the session environment
      String txn_tn = (String) rootAM.getSession().getEnvironment().get(PropertyMetadata.ENV_TXN_TABLE_NAME.pName);
      String txn_sn = (String) rootAM.getSession().getEnvironment().get(PropertyMetadata.ENV_TXN_SEQ_NAME.pName);
      // The override runs when either name differs from its default; a name missing from the
      // environment also counts, since equals(null) is false.
      if (!PropertyMetadata.ENV_TXN_TABLE_NAME.pDefault.equals(txn_tn) || !PropertyMetadata.ENV_TXN_SEQ_NAME.pDefault.equals(txn_sn))
      {
        mPCollMgr.overrideObjectNames(txn_tn, txn_sn);
      }
      String incsize = (String) rootAM.getSession().getEnvironment().get(PropertyMetadata.ENV_TXN_SEQ_INC.pName);
      if (incsize != null)
      {
        // A non-numeric value throws NumberFormatException, and a value of 1 or less keeps the
        // manager's own increment.
        long increment = new Long(incsize).longValue();
        if (increment > 1)
          mPCollMgr.setSequenceIncrementSize(increment);
      }

     // Runs after any override, so it sees the overridden table and sequence names.
     mPCollMgr.resolveName();

    }
    else
    {
      // re-use passed in connection if it is still valid, otherwise re-open
      try
      {
        // test the connection..
        if (mPCollMgr.getConnection() != null)
          mPCollMgr.getConnection().createStatement().close();
        else
          mPCollMgr.resetConnection(txn.getInternalConnection(true));
      }
      catch (SQLException sqle)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println("An invlalid JDBC connection was detected by the persistence manager");
        }
        // A failed test statement means the old connection is dropped and replaced with a fresh
        // internal connection.
        mPCollMgr.resetConnection(txn.getInternalConnection(true));
      }
    }
    mPCollRows = mPCollMgr.createCollection("TXN", 1, 1, pid);
    mPCollRows.setCommitThreshhold(1);
    // Id access lets readers fetch the single row with elementWithId(1L), which matches AMRow's
    // starting persistent id of 1.
    mPCollRows.enableIdAccess();
    mPCollRows.setCollectionOfOne(true);
  }

  /**
   * Writes the commit list into a new collection and returns that collection's id; an exception
   * propagates instead of returning -1.
   */
  int snapCommittedEOs()
  {
    int rowId = -1;
    try
    {
      setup(-1);
      AMRow amrow = new AMRow(mPCollMgr, mPCollRows);
      passivateCommitList(amrow.xmlDoc);
      mPCollRows.addElement(amrow);
      mPCollRows.passivate();
      rowId = mPCollRows.getId();
      // Reached only after the database work succeeded, so a failure leaves the cached flag
      // unchanged.
      setTableCreated(true);
    }
    finally
    {
      release();
    }
    return rowId;
  }

  /**
   * release runs before activateCommitList, so the commit list is applied after the connection has
   * been handed back.
   */
  void replayCommittedEOs(int rowId)
  {
    Object o = null;
    try
    {
      setup(rowId);
      // Only the header is loaded here; elementWithId then fetches the row.
      mPCollRows.activate(-1); // just activate the collection header
      o = mPCollRows.elementWithId(1L);
      setTableCreated(true);
    }
    finally
    {
      release();
    }
    if (o instanceof AMRow)
    {
      AMRow amrow = (AMRow) o;
      if (amrow.xmlDoc != null)
      {
        activateCommitList(amrow.xmlDoc);
      }
    }
    else
    {
      // Also thrown when no row was found, because null is not an instance of AMRow.
      throw new JboSerializationException(false, rowId,
                                          "Database", null);
    }
  }

  /**
   * Deletes every element of collection rowId.
   */
  void removeCommittedEOs(int rowId)
  {
    try
    {
      setup(rowId);
      mPCollRows.removeAllElements();
      setTableCreated(true);
    }
    finally
    {
      release();
    }
  }
  
  /**
   * Opens a new collection without adding a row and returns its id, so a later
   * passivateRootAM(rowId, ...) can write into it.
   */
  int reservePassivationId()
  {
    int rowId = -1;
    try
    {
      setup(-1);
      rowId = mPCollRows.getId();
      setTableCreated(true);
    }
    finally
    {
      release();
    }
    return rowId;
  }

  /**
   * These overloads default rowId to -1, meaning a new collection, and marktype to 1.
   */
  int passivateRootAM(byte[] serBytes)
  {
    return passivateRootAM(-1, serBytes, 1);
  }

  int passivateRootAM(byte[] serBytes, int marktype)
  {
    return passivateRootAM(-1, serBytes, marktype);
  }

  int passivateRootAM(int rowId, byte[] serBytes)
  {
    return passivateRootAM(rowId, serBytes, 1);
  }

  /**
   * For example, passivateRootAM(-1, bytes, 1) opens a new collection, stores bytes into the row's
   * XML document, writes it, and returns the new id; on an exception release still runs and the
   * exception propagates.
   */
  int passivateRootAM(int rowId, byte[] serBytes, int marktype)
  {
    int resultRowId = rowId;
    try
    {
      setup(rowId);
      AMRow amrow = new AMRow(mPCollMgr, mPCollRows);
      passivate(amrow.xmlDoc, serBytes, marktype);
      mPCollRows.addElement(amrow);
      mPCollRows.passivate();
      resultRowId = mPCollRows.getId();
      setTableCreated(true);
    }
    finally
    {
      release();
    }
    return resultRowId;
  }

  /**
   * Uses marktype 1.
   */
  byte[] activateRootAM(int rowId, boolean deleteOnActivation)
  {
    return activateRootAM(rowId, deleteOnActivation, 1);
  }

  byte[] activateRootAM(int rowId, boolean deleteOnActivation, int marktype)
  {
    byte[] rootAMBytes = new byte[0];
    try
    {
      setup(rowId);
      mPCollRows.activate(-1); // just activate the collection header
      PCollPersistable row = mPCollRows.elementWithId(1L);
      if (row instanceof AMRow)
      {
        AMRow amrow = (AMRow)row;
        rootAMBytes = activate(amrow.xmlDoc, marktype);
        // The row is removed while the connection is still held, before release.
        if (deleteOnActivation)
        {
          mPCollRows.removeAllElements();
        }
        setTableCreated(true);
      }
      else
      {
        throw new JboSerializationException(false, rowId,
                                            "Database", null);
      }
    }
    finally
    {
      release();
    }
    return rootAMBytes;
  }

  /**
   * Deletes every element of collection rowId, the same way removeCommittedEOs does.
   */
  void removeRootAM(int rowId)
  {
    try
    {
      setup(rowId);
      mPCollRows.removeAllElements();
      setTableCreated(true);
    }
    finally
    {
      release();
    }
  }

  // holds the passivated XML document of the root application module
  class AMRow implements Serializable, PCollPersistable
  {   
    static final long serialVersionUID = -1802067551534152697L;
    /**
     * Starts at 1, which is the id readers pass to elementWithId; if set to 0, getPersistentId
     * asks the manager for a new id.
     */
    private long         mPersistId   = 1; 
    XMLDocument  xmlDoc   = new XMLDocument();
    /**
     * Transient fields are not part of the stored form, because writeObject writes only the
     * persistent id and the XML.
     */
    private transient long               mPCollParentId = 0;
    private transient boolean            mHasBeenPersisted = false;
    private transient boolean            mPCollChanged = true;
    transient PCollManager    mPCollMgr;
    transient PCollection     mPColl;

    AMRow()
    {
    }

    AMRow(PCollManager mgr, PCollection pc)
    {
      mPCollMgr = mgr;
      mPColl = pc;
    }

    public boolean canBePersisted()
    {
      return true;
    }

    public boolean getHasBeenPersisted()
    {
      return mHasBeenPersisted;
    }

    public void setHasBeenPersisted(boolean b)
    {
      mHasBeenPersisted = b;
    }

    /**
     * True from construction until writeObject has run, since setPCollChanged leaves the flag
     * untouched.
     */
    public boolean getPCollChanged()
    {
      return mPCollChanged;
    }
    
    public void setPCollChanged(boolean b)
    {
    }

    /**
     * Needs the two-argument constructor, because a zero id is replaced by asking mPCollMgr for
     * the next object id of mPColl.
     */
    public long getPersistentId()
    {
      if (mPersistId == 0)
      {
        mPersistId = mPCollMgr.getNextObjId(mPColl.getId());
      }
      return mPersistId;
    }

    public void setPersistentId(long newId)
    {
      mPersistId = newId;
    }

    public long getPCollParentId()
    {
      return mPCollParentId;
    }

    public void setPCollParentId(long newParentId)
    {
      mPCollParentId = newParentId;
    }

    /**
     * Stream layout is a long id, an int byte count, then the UTF-8 bytes of the printed document;
     * readObject reads them back in that order.
     */
    private void writeObject(ObjectOutputStream s)
    {
      try
      {
        StringWriter sw = new StringWriter();
        xmlDoc.print(new PrintWriter(sw));
        s.writeLong(mPersistId);
        byte[] xml = sw.toString().getBytes("utf-8");
        s.writeInt(xml.length);
        s.write(xml);
        // Cleared only after every write succeeded.
        mPCollChanged = false;
      }
      catch (IOException e)
      {
        throw new JboSerializationException(true, -1, "DB", e);
      }
    }

    /**
     * A length of 0 skips parsing, and this method then assigns nothing to xmlDoc; a JboException
     * is rethrown as is, and any other failure is wrapped.
     */
    private void readObject(ObjectInputStream s)
    {
      try
      {
        mPersistId = s.readLong();
        int length = s.readInt();
        if (length > 0)
        {
          DOMParser p = JboXMLUtil.createDOMParser(false);
          byte[] xml = new byte[length];
          s.readFully(xml);
          StringReader sr = new StringReader(new String(xml, "utf-8"));
          p.parse(sr);
          xmlDoc = p.getDocument();
        }
      }
      catch (JboException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new JboSerializationException(false, 1, "DB", e);
      }
    }
  }

  /**
   * Inside OC4J the map is created lazily and a context with no entry reads as false.
   */
  private static boolean getTableCreated()
  {
    // inside OC4J the flag is kept per context, otherwise globally
    synchronized (mStaticLock)
    {
      if (JboEnvUtil.inOC4J())
      {
        if (mTableCreatedMap == null)
          mTableCreatedMap = new WeakKeyHashtable();
        Object contextID = (ContextUtil.getInstance()).findCurrentContext();
        Boolean result = (Boolean)mTableCreatedMap.get(contextID);
        return result == null? false: result;
      }
      return mTableCreated;
    }
  }

  /**
   * Inside OC4J this writes an entry for the current context only, so other contexts keep their
   * own value.
   */
  private static void setTableCreated(boolean tableCreated)
  {
    // inside OC4J the flag is kept per context, otherwise globally
    synchronized (mStaticLock)
    {
      if (JboEnvUtil.inOC4J())
      {
        if (mTableCreatedMap == null)
          mTableCreatedMap = new WeakKeyHashtable();
        Object contextID = (ContextUtil.getInstance()).findCurrentContext();
        mTableCreatedMap.put(contextID, new Boolean(tableCreated));   
      }
      else
        mTableCreated = tableCreated;
    }
  }
}
