/*
 * Holds the JDBC connection, its transaction handler and the lists of changed rows that make up
 * one transaction. Constructors connect through connect or connectToDataSource, and both refuse
 * while a connection is held. The stored URL or data source, user and password let reconnect and
 * getInternalConnection open further connections in the same way. commit runs postChanges, which
 * first validates and then posts the rows in rounds with the caches' batches after each round;
 * only after that does the handler commit and the listeners hear of it. The listener lists are the
 * transaction's dirty state, and rollback clears every one of them.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.JboException;
import oracle.jbo.JboWarning;
import oracle.jbo.Key;
import oracle.jbo.NotConnectedException;
import oracle.jbo.Session;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.pcoll.PCollManager;

/**
 * The transaction over one JDBC connection. Changed entity rows join it as validation, post and
 * transaction listeners: commit validates them, posts them through their SQL, commits through the
 * transaction handler and tells the listeners; rollback rolls back and tells them. It keeps one
 * entity cache per entity definition and the root application module of its session.
 */
public class DBTransactionImpl implements DBTransaction
{
  /**
   * Number of rounds that validate and postChanges allow when their threshold is left at DEFAULT.
   */
  private static final int DEFAULT_THRESHOLD = 10;

  /**
   * The transaction's own connection; null means not connected, which checkConnect, getConnection,
   * isConnected and disconnect all test.
   */
  private Connection mConnection;
  /**
   * mURL and mDataSource record how the connection was opened; when both are null, the connection
   * was handed in as a Connection object and cannot be opened again.
   */
  private String mURL;
  private String mUser;
  private String mPassword;
  /**
   * Extra driver properties; connectProperties copies them and then puts the stored user and
   * password on top.
   */
  private Properties mConnectProps;
  private DataSource mDataSource;
  /**
   * When set, reconnect looks the data source up again under this name instead of reusing
   * mDataSource.
   */
  private String mJndiName;
  private Properties mJndiEnv;
  /**
   * At most one spare internal connection, stored by releaseInternalConnection and taken out by
   * the next getInternalConnection.
   */
  private Connection mInternalConnection;
  /**
   * Created on demand by getRowSpillManager; closeConnection releases its connection and drops it.
   */
  private PCollManager mRowSpillMgr;

  /**
   * Opens, closes, commits and rolls back the connection; all connection changes go through it,
   * and setTransactionHandler can replace it.
   */
  private TransactionHandler mTxnHandler = new DefaultTxnHandlerImpl();
  private final SessionImpl mSession;
  private final String mRootAMDefName;
  private ApplicationModuleImpl mRootAM;
  private SQLBuilder mSQLBuilder;

  private final ArrayList mTxnListeners = new ArrayList();
  /**
   * Rows wait here until postChanges posts them; a non-empty list makes isDirty true.
   */
  final ArrayList mPostListeners = new ArrayList();
  private final ArrayList mValidationListeners = new ArrayList();
  private final ArrayList mWarnings = new ArrayList();
  /**
   * One EntityCache per entity definition, created by findEntityCache; postBatches, rollback and
   * closeConnection walk all of them.
   */
  private final HashMap mEntityCaches = new HashMap();
  /**
   * Batch mode per entity definition; a definition with no entry counts as off.
   */
  private final HashMap mBatchModes = new HashMap();
  /**
   * Events kept per session context, each list in the order addPendingEvent received them.
   */
  private final HashMap mPendingEvents = new HashMap();
  /**
   * Statements handed out for single use; the weak keys do not keep a dropped statement alive, and
   * the values are unused.
   */
  private final WeakHashMap mSingleUseStatements = new WeakHashMap();
  /**
   * Listeners of the last commit; empty until the first commit.
   */
  private Object[] mCommittedListeners = new Object[0];

  private int mPostThreshold = DEFAULT;
  private int mValidationThreshold = DEFAULT;
  /**
   * Pessimistic until set; isLockOptimistic is true for both LOCK_OPTIMISTIC and LOCK_OPTUPDATE.
   */
  private int mLockingMode = LOCK_PESSIMISTIC;
  private int mBatchPostExceptionThreshold = 1;
  private boolean mTrackNewAndModifiedRowsOnly;
  /**
   * When true, validate gathers the failures of a round into one exception instead of throwing the
   * first.
   */
  private boolean mBundledExceptionMode;

  /**
   * A transaction that is not connected yet, for the root application module of that definition.
   */
  public DBTransactionImpl(String rootAppModuleFullName)
  {
    mSession = new SessionImpl(null);
    // A null name reaches createRootApplicationModule unchanged when the root module is first
    // asked for.
    mRootAMDefName = rootAppModuleFullName;
  }

  public DBTransactionImpl(String url, String user, String password)
  {
    this(url, user, password, null);
  }

  public DBTransactionImpl(String url, String user, String password, Properties props)
  {
    this((String) null);
    // Set before connect, because connectProperties reads it while opening the connection.
    mConnectProps = props;
    connect(url, user, password);
  }

  public DBTransactionImpl(Connection conn)
  {
    this((String) null);
    connect(conn);
  }

  /**
   * Connects to the DataSource bound under name in the JNDI context that env describes.
   */
  public DBTransactionImpl(String name, Properties env)
  {
    this((String) null);
    // Stored before the lookup, which reads both; reconnect repeats the lookup with them.
    mJndiName = name;
    mJndiEnv = env;
    connectToDataSource(lookupDataSource(), false);
  }

  public DBTransactionImpl(DataSource ds)
  {
    this((String) null);
    connectToDataSource(ds, false);
  }

  public DBTransactionImpl(DataSource ds, String user, String password)
  {
    this((String) null);
    connectToDataSource(ds, user, password, false);
  }

  // ---- connection

  public void connect(String url, String user, String password)
  {
    // Refused before anything is overwritten, so a held connection keeps its URL and credentials.
    checkConnect();
    mURL = url;
    mUser = user;
    mPassword = password;
    // Asks DriverManager which registered driver accepts the URL; if none does, driver is null and
    // the class load is skipped.
    String driver = ((BaseSQLBuilderImpl) getSQLBuilder()).getJDBCDriverClassName(url);
    if (driver != null)
    {
      try
      {
        JBOClass.forName(driver);
      }
      catch (ClassNotFoundException e)
      {
        // DriverManager finds the drivers on the class path by itself
        if (Diagnostic.isOn())
          Diagnostic.println("JDBC driver class not found: " + driver);
      }
    }
    try
    {
      // connect(Connection) runs checkConnect again, which passes because mConnection is still
      // null, and lets the handler open the connection.
      connect(DriverManager.getConnection(url, connectProperties()));
    }
    catch (SQLException e)
    {
      // The URL, user and password stay stored even when the connection fails.
      throw new DMLException(CSMessageBundle.class, "26061", null, e);
    }
  }

  private Properties connectProperties()
  {
    // A fresh Properties object on each call, so the user and password never land in
    // mConnectProps; a "user" entry in mConnectProps is overridden by mUser when that is set.
    Properties props = new Properties();
    if (mConnectProps != null)
      props.putAll(mConnectProps);
    if (mUser != null)
      props.put("user", mUser);
    if (mPassword != null)
      props.put("password", mPassword);
    return props;
  }

  public void connect(Connection con)
  {
    checkConnect();
    // The handler sees the connection before it is stored, so the transaction stays unconnected if
    // handleOpen throws.
    mTxnHandler.handleOpen(con);
    mConnection = con;
  }

  /**
   * Refuses a connect while connected (25201), before anything is stored or opened.
   */
  void checkConnect()
  {
    if (mConnection != null)
      throw new InvalidOperException(CSMessageBundle.class, "25201", null);
  }

  public void connectToDataSource(DataSource ds, boolean report)
  {
    connectToDataSource(ds, null, null, report);
  }

  public void connectToDataSource(DataSource ds, String name, String password, boolean report)
  {
    checkConnect();
    mDataSource = ds;
    // The credentials are stored before the attempt; a null name selects the getConnection
    // overload without arguments.
    mUser = name;
    mPassword = password;
    try
    {
      connect(name == null ? ds.getConnection() : ds.getConnection(name, password));
    }
    catch (SQLException e)
    {
      throw new DMLException(CSMessageBundle.class, "26061", null, e);
    }
    // report only adds a diagnostic line; the connection is the same either way.
    if (report && Diagnostic.isOn())
      Diagnostic.println("Connected to data source " + ds + (name == null ? "" : " as " + name));
  }

  private DataSource lookupDataSource()
  {
    try
    {
      // Builds a new InitialContext from mJndiEnv on each call; a null environment gives the
      // default context.
      return (DataSource) new InitialContext(mJndiEnv).lookup(mJndiName);
    }
    catch (NamingException e)
    {
      throw new JboException(CSMessageBundle.class, "27200", new Object[]{mJndiName, mJndiEnv}, e);
    }
  }

  /**
   * Closes the connection and opens a new one from the same URL, data source or JNDI name.
   */
  public void reconnect()
  {
    // With neither a URL nor a data source, the connection was handed in as an object and there is
    // nothing to reopen.
    if (mURL == null && mDataSource == null)
      throw new NotConnectedException();
    // Closed first, because connect refuses while mConnection is set.
    if (mConnection != null)
      closeConnection();
    // A data source found by JNDI name is looked up again rather than reused, with the stored user
    // and password.
    if (mURL != null)
      connect(mURL, mUser, mPassword);
    else
      connectToDataSource(mJndiName != null ? lookupDataSource() : mDataSource, mUser, mPassword,
                          false);
  }

  /**
   * Closes the connection. A vetoable disconnect is refused while there are changes that are not
   * committed (25224); otherwise they are rolled back first.
   */
  public void disconnect(boolean vetoable)
  {
    // Disconnecting while not connected does nothing, even with vetoable set.
    if (mConnection == null)
      return;
    // Dirty means a transaction or post listener remains; without veto, rollback clears the lists
    // and tells the listeners before the close.
    if (isDirty())
    {
      if (vetoable)
        throw new InvalidOperException(CSMessageBundle.class, "25224", null);
      rollback();
    }
    closeConnection();
  }

  public void disconnect()
  {
    disconnect(false);
  }

  private void closeConnection()
  {
    // The statements of every entity cache are closed before the connection they were prepared on.
    for (java.util.Iterator i = mEntityCaches.values().iterator(); i.hasNext();)
      ((EntityCache) i.next()).closeStatements();
    if (mRowSpillMgr != null)
      releaseInternalConnection(mRowSpillMgr.getConnection(), true);
    mRowSpillMgr = null;
    // getInternalConnection(false) hands over the spare without opening one, and close=true then
    // closes it.
    releaseInternalConnection(getInternalConnection(false), true);
    Connection conn = mConnection;
    // Cleared before handleClose, so the transaction counts as disconnected even if the handler
    // throws.
    mConnection = null;
    mTxnHandler.handleClose(conn);
  }

  public boolean isConnected(boolean bDoOnDemand)
  {
    if (mConnection == null)
      return false;
    try
    {
      // isValid(0) asks the driver to check the connection with no time limit; isClosed only
      // reports a close that is already known.
      return bDoOnDemand ? mConnection.isValid(0) : !mConnection.isClosed();
    }
    catch (SQLException e)
    {
      // Any SQLException during the check counts as not connected.
      return false;
    }
  }

  public void closeTransaction()
  {
    disconnect(false);
    // After the disconnect, caches and batch modes are dropped, so a later connection starts with
    // none.
    mEntityCaches.clear();
    mBatchModes.clear();
  }

  Connection getConnection()
  {
    // Callers get NotConnectedException instead of a null connection.
    if (mConnection == null)
      throw new NotConnectedException();
    return mConnection;
  }

  /**
   * A connection of its own for the framework's tables (passivation, spill-over): the one handed
   * back last if still open, else (create) a new one opened like this transaction's, not
   * committing by itself. A transaction connected through a Connection object has only that
   * one, which a global transaction may not use for this (27203).
   */
  public Connection getInternalConnection(boolean create)
  {
    Connection conn = mInternalConnection;
    // The spare slot is emptied at once, so two callers never receive the same connection.
    mInternalConnection = null;
    try
    {
      // Without create, the spare comes back as it is, which may be null or closed.
      if ((conn != null && !conn.isClosed()) || !create)
        return conn;
      // With neither a URL nor a data source, the transaction's own connection is returned;
      // releaseInternalConnection never closes that one.
      if (mURL == null && mDataSource == null)
      {
        if (mTxnHandler instanceof JTATransactionHandler)
          throw new JboException(CSMessageBundle.class, "27203", null);
        return getConnection();
      }
      // Opened the way the main connection was: the URL with connectProperties, or else the data
      // source with or without the stored user.
      conn = mURL != null ? DriverManager.getConnection(mURL, connectProperties())
             : mUser == null ? mDataSource.getConnection() : mDataSource.getConnection(mUser, mPassword);
      // Autocommit is off, so work on this connection needs an explicit commit.
      conn.setAutoCommit(false);
      return conn;
    }
    catch (SQLException e)
    {
      throw new DMLException(CSMessageBundle.class, "26061", null, e);
    }
  }

  /**
   * Hands back a connection of getInternalConnection: kept for the next user, or closed when
   * close (or when one is kept already). This transaction's own connection stays open.
   */
  public void releaseInternalConnection(Connection conn, boolean close)
  {
    // Null and the transaction's own connection are ignored, so a caller can hand back whatever
    // getInternalConnection returned.
    if (conn == null || conn == mConnection)
      return;
    // Only one spare is kept; releasing a second connection with close false, while a spare is
    // held, closes it.
    if (!close && mInternalConnection == null)
    {
      mInternalConnection = conn;
      return;
    }
    try
    {
      conn.close();
    }
    catch (SQLException e)
    {
      // A failed close is reported as 26062, separate from the connect error 26061.
      throw new DMLException(CSMessageBundle.class, "26062", null, e);
    }
  }

  /**
   * The class of the store of persistent collections, from the session's settings.
   */
  public String getPersistManagerClassName()
  {
    return (String) mSession.getEnvironment().get(PropertyMetadata.PN_PCOLL_MGR.pName);
  }

  /**
   * The manager of the collections that query collections spill their rows to.
   */
  PCollManager getRowSpillManager()
  {
    if (mRowSpillMgr == null)
    {
      // resolveName runs once, right after creation, so later calls reuse the resolved manager.
      mRowSpillMgr = new PCollManager(this, "SPILL", getPersistManagerClassName(), false, false);
      mRowSpillMgr.resolveName();
    }
    return mRowSpillMgr;
  }

  // ---- statements

  public Statement createStatement(int property)
  {
    try
    {
      Statement stmt = getConnection().createStatement();
      // The fetch size is set only when property is not DEFAULT.
      if (property != DEFAULT)
        stmt.setFetchSize(property);
      // Recorded so isSingleUseStatement recognizes the statement and closeStatement can forget
      // it.
      mSingleUseStatements.put(stmt, null);
      return stmt;
    }
    catch (SQLException e)
    {
      throw new JboException(CSMessageBundle.class, "27124", null, e);
    }
  }

  public PreparedStatement createPreparedStatement(String psStmt, int property)
  {
    // The same preparation as a reusable statement; only the single-use record is added.
    PreparedStatement stmt = createReUsePreparedStatement(psStmt, property);
    mSingleUseStatements.put(stmt, null);
    return stmt;
  }

  public CallableStatement createCallableStatement(String procName, int property)
  {
    try
    {
      CallableStatement stmt = getConnection().prepareCall(procName);
      if (property != DEFAULT)
        stmt.setFetchSize(property);
      mSingleUseStatements.put(stmt, null);
      return stmt;
    }
    catch (SQLException e)
    {
      throw new JboException(CSMessageBundle.class, "27123", new Object[]{procName}, e);
    }
  }

  /**
   * A statement that its creator keeps for reuse; property is the fetch size or DEFAULT.
   */
  PreparedStatement createReUsePreparedStatement(String sql, int property)
  {
    if (Diagnostic.isOn())
      Diagnostic.println("Preparing: " + sql);
    try
    {
      PreparedStatement stmt = getConnection().prepareStatement(sql);
      // Unlike createStatement, only a positive property sets the fetch size.
      if (property > 0)
        stmt.setFetchSize(property);
      return stmt;
    }
    catch (SQLException e)
    {
      throw new JboException(CSMessageBundle.class, "27122", new Object[]{sql}, e);
    }
  }

  boolean isSingleUseStatement(PreparedStatement stmt)
  {
    return mSingleUseStatements.containsKey(stmt);
  }

  void closeStatement(Statement stmt, boolean forget) throws SQLException
  {
    // forget drops the single-use record; the statement is closed either way.
    if (forget)
      mSingleUseStatements.remove(stmt);
    stmt.close();
  }

  public Timestamp getCurrentDbTime()
  {
    // The query comes from the dialect, such as the DB2 builder's select of the current timestamp
    // from sysibm.sysdummy1.
    String sql = getSQLBuilder().getDbTimeQuery();
    try
    {
      Statement stmt = getConnection().createStatement();
      try
      {
        ResultSet rs = stmt.executeQuery(sql);
        // Only the first column of the first row is read; closing the statement also closes its
        // result set.
        rs.next();
        return rs.getTimestamp(1);
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw new JboException(CSMessageBundle.class, "27120", new Object[]{sql}, e);
    }
  }

  // ---- handler

  public TransactionHandler getTransactionHandler()
  {
    return mTxnHandler;
  }

  /**
   * A handler of a global transaction registers for its completion here.
   */
  public void setTransactionHandler(TransactionHandler th)
  {
    mTxnHandler = th;
    // A JTA handler registers this transaction for completion callbacks; any other handler is only
    // stored.
    if (th instanceof JTATransactionHandler)
      ((JTATransactionHandler) th).registerSynchronization(this);
  }

  // ---- listeners

  public void addTransactionListener(TransactionListener listener)
  {
    // The contains check adds each listener once; the NoCheck variants skip that linear scan and
    // can add duplicates.
    if (!mTxnListeners.contains(listener))
      mTxnListeners.add(listener);
  }

  public void addTransactionListenerNoCheck(TransactionListener listener)
  {
    mTxnListeners.add(listener);
  }

  public void removeTransactionListener(TransactionListener listener)
  {
    mTxnListeners.remove(listener);
  }

  public void addTransactionPostListener(TransactionPostListener listener)
  {
    if (!mPostListeners.contains(listener))
      mPostListeners.add(listener);
  }

  public void addTransactionPostListenerNoCheck(TransactionPostListener listener)
  {
    mPostListeners.add(listener);
  }

  public void removeTransactionPostListener(TransactionPostListener listener)
  {
    mPostListeners.remove(listener);
  }

  /**
   * Each listener is added once; the check scans the whole list.
   */
  void addToValidationList(ValidationListener listener)
  {
    if (!mValidationListeners.contains(listener))
      mValidationListeners.add(listener);
  }

  void removeFromValidationList(ValidationListener listener)
  {
    mValidationListeners.remove(listener);
  }

  public void setPostThreshold(int threshold)
  {
    mPostThreshold = threshold;
  }

  public int getPostThreshold()
  {
    return mPostThreshold;
  }

  public void setValidationThreshold(int threshold)
  {
    mValidationThreshold = threshold;
  }

  public int getValidationThreshold()
  {
    return mValidationThreshold;
  }

  // ---- validate, post, commit, rollback

  /**
   * Validates the listeners in the validation list; a listener that validates leaves the list.
   * Validation may change rows again, so it repeats until the list is empty, at most the
   * validation threshold times (28200). In bundled mode all failures of a round come together
   * (27023).
   */
  public void validate()
  {
    // A threshold of DEFAULT means 10 rounds; with a threshold of 3 and listeners still waiting
    // after three rounds, the fourth pass throws 28200.
    int max = mValidationThreshold == DEFAULT ? DEFAULT_THRESHOLD : mValidationThreshold;
    for (int pass = 0; mValidationListeners.size() > 0; pass++)
    {
      if (pass >= max)
        throw new JboException(CSMessageBundle.class, "28200", null);
      ArrayList errors = null;
      // A snapshot, so listeners can leave or join the list while the round runs.
      Object[] listeners = mValidationListeners.toArray();
      for (int i = 0; i < listeners.length; i++)
      {
        try
        {
          ((ValidationListener) listeners[i]).validate();
        }
        catch (JboException e)
        {
          // Outside bundled mode, the first failure ends the round and skips the remaining
          // listeners.
          if (!mBundledExceptionMode)
            throw e;
          if (errors == null)
            errors = new ArrayList();
          errors.add(e);
        }
      }
      // In bundled mode the whole round runs first, and any failure ends validation before another
      // pass.
      if (errors != null)
      {
        JboException ex = new JboException(CSMessageBundle.class, "27023", null);
        ex.setDetails(errors.toArray());
        throw ex;
      }
    }
  }

  /**
   * Validates, then posts the listeners in the post list in the order they joined it; a posted
   * listener leaves the list. The batched statements of the entity caches run after each round.
   * Posting may change rows again, so it repeats until the list is empty, at most the post
   * threshold times (28201).
   */
  public void postChanges()
  {
    // Validation runs first, so nothing is posted while validation fails.
    validate();
    int max = mPostThreshold == DEFAULT ? DEFAULT_THRESHOLD : mPostThreshold;
    // One event is shared by every listener in every round.
    TransactionEvent te = new TransactionEvent(this);
    for (int pass = 0; mPostListeners.size() > 0; pass++)
    {
      if (pass >= max)
        throw new JboException(CSMessageBundle.class, "28201", null);
      Object[] listeners = mPostListeners.toArray();
      for (int i = 0; i < listeners.length; i++)
      {
        // Removed before it posts, so a listener that rejoins while posting is posted again in the
        // next round instead of being dropped.
        mPostListeners.remove(listeners[i]);
        ((TransactionPostListener) listeners[i]).postChanges(te);
      }
      // Batched statements run after each round, before the next round's listeners post.
      postBatches(te);
    }
  }

  private void postBatches(TransactionEvent te)
  {
    ArrayList errors = null;
    Object[] caches = mEntityCaches.values().toArray();
    // Operations 1 to 3 run in order, each for every cache before the next begins; a cache with no
    // statement for an operation is skipped.
    for (int op = 1; op <= 3; op++)
    {
      for (int i = 0; i < caches.length; i++)
      {
        EntityCache cache = (EntityCache) caches[i];
        if (cache.getBatchStatement(op) == null)
          continue;
        // Errors are collected rather than thrown, so every cache runs its batches before any
        // failure is reported.
        ArrayList ex = cache.doBatch(op, te);
        if (ex != null)
        {
          if (errors == null)
            errors = new ArrayList();
          errors.addAll(ex);
        }
      }
    }
    // Batch state is reset for every cache before an error is thrown, so a failed post leaves no
    // batch behind.
    for (int i = 0; i < caches.length; i++)
      ((EntityCache) caches[i]).resetBatchVariables();
    if (errors != null)
    {
      // One error is thrown as it is; two or more become the details of 25050.
      if (errors.size() == 1)
        throw (JboException) errors.get(0);
      JboException ex = new JboException(CSMessageBundle.class, "25050", null);
      ex.setDetails(errors.toArray());
      throw ex;
    }
  }

  public void commit()
  {
    // If posting fails, the exception leaves before the commit, and the listeners stay for a retry
    // or rollback.
    postChanges();
    TransactionEvent te = new TransactionEvent(this);
    // The snapshot is taken before the list is cleared, so afterCommit reaches the listeners that
    // took part; a listener added during those calls stays for the next transaction.
    Object[] listeners = mTxnListeners.toArray();
    commitConnection();
    mTxnListeners.clear();
    mCommittedListeners = listeners;
    for (int i = 0; i < listeners.length; i++)
      ((TransactionListener) listeners[i]).afterCommit(te);
  }

  /**
   * The listeners (entity rows among them) of the last commit.
   */
  Object[] getCommittedListeners()
  {
    return mCommittedListeners;
  }

  public void rollback()
  {
    TransactionEvent te = new TransactionEvent(this);
    // As in commit, the listeners are taken before the clear; afterRollback runs once all three
    // lists and every cache's batch state are empty.
    Object[] listeners = mTxnListeners.toArray();
    rollbackConnection();
    mTxnListeners.clear();
    mPostListeners.clear();
    mValidationListeners.clear();
    for (java.util.Iterator i = mEntityCaches.values().iterator(); i.hasNext();)
      ((EntityCache) i.next()).resetBatchVariables();
    for (int i = 0; i < listeners.length; i++)
      ((TransactionListener) listeners[i]).afterRollback(te);
  }

  void commitConnection()
  {
    // mConnection is passed directly rather than through getConnection, so no
    // NotConnectedException comes from here; true is passed through to the handler.
    mTxnHandler.handleCommit(mConnection, true);
  }

  void rollbackConnection()
  {
    mTxnHandler.handleRollback(mConnection, true);
  }

  public boolean isDirty()
  {
    // Validation listeners alone do not make the transaction dirty.
    return mTxnListeners.size() > 0 || mPostListeners.size() > 0;
  }

  // ---- settings

  public int getLockingMode()
  {
    return mLockingMode;
  }

  public void setLockingMode(int mode)
  {
    mLockingMode = mode;
  }

  public boolean isLockOptimistic()
  {
    return mLockingMode == LOCK_OPTIMISTIC || mLockingMode == LOCK_OPTUPDATE;
  }

  public boolean isBundledExceptionMode()
  {
    return mBundledExceptionMode;
  }

  public void setBundledExceptionMode(boolean flag)
  {
    mBundledExceptionMode = flag;
  }

  public void setTrackNewAndModifiedRowsOnly(boolean trackNewAndModifiedRowsOnly)
  {
    mTrackNewAndModifiedRowsOnly = trackNewAndModifiedRowsOnly;
  }

  public boolean isTrackNewAndModifiedRowsOnly()
  {
    return mTrackNewAndModifiedRowsOnly;
  }

  public int getBatchPostExceptionThreshold()
  {
    return mBatchPostExceptionThreshold;
  }

  public void setBatchPostExceptionThreshold(int exceptionThreshold)
  {
    mBatchPostExceptionThreshold = exceptionThreshold;
  }

  public void addWarning(JboWarning w)
  {
    mWarnings.add(w);
  }

  /**
   * The warnings reported since the last call; they are cleared.
   */
  public JboWarning[] getWarnings()
  {
    // The list is cleared after the copy, so a second call right after returns an empty array.
    JboWarning[] warnings = (JboWarning[]) mWarnings.toArray(new JboWarning[mWarnings.size()]);
    mWarnings.clear();
    return warnings;
  }

  public Session getSession()
  {
    return mSession;
  }

  /**
   * The builder named by the session's jbo.SQLBuilder setting.
   */
  public SQLBuilder getSQLBuilder()
  {
    // Created on first use; later changes to the setting do not replace this builder.
    if (mSQLBuilder == null)
      mSQLBuilder = SQLBuilderFactory.create((String) mSession.getEnvironment()
                                             .get(PropertyMetadata.PN_SQLBUILDERIMPL.pName));
    return mSQLBuilder;
  }

  /**
   * A transaction belongs to the one session that created it.
   */
  boolean isShared()
  {
    return false;
  }

  Object getCurrentSessionContext()
  {
    // The session itself serves as the context for addPendingEvent.
    return mSession;
  }

  /**
   * Keeps an event for the listeners of another session of a shared transaction.
   */
  void addPendingEvent(Object sessionContext, EntityEvent event)
  {
    ArrayList events = (ArrayList) mPendingEvents.get(sessionContext);
    // A list for a context is created with its first event.
    if (events == null)
      mPendingEvents.put(sessionContext, events = new ArrayList());
    events.add(event);
  }

  // ---- entities

  EntityCache findEntityCache(EntityDefImpl def)
  {
    EntityCache cache = (EntityCache) mEntityCaches.get(def);
    if (cache == null)
    {
      cache = (EntityCache) JBOClass.newInstance(def.getCollClass());
      // Stored before init, so a lookup during init finds this cache instead of creating a second
      // one.
      mEntityCaches.put(def, cache);
      cache.init(this, def);
    }
    return cache;
  }

  EntityCache lookupEntityCache(EntityDefImpl def)
  {
    return (EntityCache) mEntityCaches.get(def);
  }

  boolean getBatchModeForEntity(EntityDefImpl def)
  {
    // Compares by identity with Boolean.TRUE; Boolean.valueOf in setBatchModeForEntity returns
    // that same object, and a definition with no entry gives false.
    return mBatchModes.get(def) == Boolean.TRUE;
  }

  void setBatchModeForEntity(EntityDefImpl def, boolean mode)
  {
    mBatchModes.put(def, Boolean.valueOf(mode));
  }

  public EntityImpl createEntityInstance(EntityDefImpl ed, AttributeList nameValues)
  {
    return ed.createInstance2(this, nameValues);
  }

  public EntityImpl createEntityInstance(String defFullName, AttributeList nameValues)
  {
    // Resolves the definition by full name, then takes the same path as the overload that takes a
    // definition.
    return createEntityInstance(EntityDefImpl.findDefObject(defFullName), nameValues);
  }

  public EntityImpl findByPrimaryKey(EntityDefImpl ed, Key key)
  {
    return ed.findByPrimaryKey(this, key);
  }

  public EntityImpl findByPrimaryKey(String defFullName, Key key)
  {
    // Resolves the definition by full name, then delegates to the overload that takes a
    // definition.
    return findByPrimaryKey(EntityDefImpl.findDefObject(defFullName), key);
  }

  // ---- application modules, view objects and view links, through the root module

  public ApplicationModule getRootApplicationModule()
  {
    return getTxnApplicationModuleImpl();
  }

  ApplicationModuleImpl getTxnApplicationModuleImpl()
  {
    // Created on first request from mRootAMDefName; every create and find method below goes
    // through it, passing null as the first argument where there is one.
    if (mRootAM == null)
      mRootAM = ApplicationModuleImpl.createRootApplicationModule(mRootAMDefName, this);
    return mRootAM;
  }

  public ApplicationModule createApplicationModule(String nameIfNested, String defFullName)
  {
    return getTxnApplicationModuleImpl().createApplicationModule(nameIfNested, defFullName);
  }

  public ApplicationModule createApplicationModule(String applicationModuleName)
  {
    return getTxnApplicationModuleImpl().createApplicationModule(applicationModuleName, null);
  }

  public ApplicationModule findApplicationModule(String amNestedPath)
  {
    return getTxnApplicationModuleImpl().findApplicationModule(amNestedPath);
  }

  public ViewObject createViewObject(String viewObjectName)
  {
    return getTxnApplicationModuleImpl().createViewObject(null, viewObjectName);
  }

  public ViewObject createViewObjectFromQueryClauses(String viewObjectName, String selectClause,
                                                     String fromClause,
                                                     String whereAndOrderByClause,
                                                     String viewCriteriaName)
  {
    return getTxnApplicationModuleImpl().createViewObjectFromQueryClauses(
      null, viewObjectName, selectClause, fromClause, whereAndOrderByClause, viewCriteriaName);
  }

  public ViewObject createViewObjectFromQueryStmt(String query)
  {
    return getTxnApplicationModuleImpl().createViewObjectFromQueryStmt(null, query);
  }

  public ViewLink createViewLink(String viewLinkName, ViewObject src, ViewObject dest)
  {
    return getTxnApplicationModuleImpl().createViewLink(null, viewLinkName, src, dest);
  }

  public ViewLink createViewLinkFromEntityAssocName(String entityAssociation, ViewObject src,
                                                    ViewObject dest)
  {
    return getTxnApplicationModuleImpl().createViewLinkFromEntityAssocName(null, entityAssociation,
                                                                            src, dest);
  }

  public ViewLink createViewLinkBetweenViewObjects(String src_va, ViewObject source_view,
                                                   AttributeDef[] srcdefs, ViewObject dest_view,
                                                   AttributeDef[] destdefs,
                                                   String association_name)
  {
    return getTxnApplicationModuleImpl().createViewLinkBetweenViewObjects(
      null, src_va, source_view, srcdefs, dest_view, destdefs, association_name);
  }
}
