/*
 * Tests a database transaction against a new H2 database per test. It covers commit and rollback
 * with listener events, opening by connection, data source or JNDI name, and refusal of a second
 * connect. It also covers how the default handler maps driver failures to error codes, and a JTA
 * handler that posts changes but leaves the commit to the connection. Services such as locking
 * mode, warnings, new-row tracking and the validation limit are checked too. setUp gives each test
 * its own URL, so DEPT starts empty every time.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.JboException;
import oracle.jbo.JboWarning;
import oracle.jbo.Key;
import oracle.jbo.NotConnectedException;
import oracle.jbo.common.PropertyMetadata;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;

public class TransactionTest
{
  private String mUrl;

  @Before
  public void setUp() throws Exception
  {
    mUrl = TestDb.create("Oracle");
  }

  /**
   * The statement comes from the transaction, so the row sits on the transaction's connection and
   * other connections see it only after commit.
   */
  private static void insert(DBTransaction txn, int deptno) throws SQLException
  {
    PreparedStatement ps = txn.createPreparedStatement("INSERT INTO DEPT (DEPTNO) VALUES (?)", DBTransaction.DEFAULT);
    ps.setInt(1, deptno);
    ps.executeUpdate();
    ps.close();
  }

  /**
   * Keeps commit and rollback notifications in the order they arrive.
   */
  static class Recorder implements TransactionListener
  {
    final List<String> mEvents = new ArrayList<String>();

    public void afterCommit(TransactionEvent e)
    {
      mEvents.add("commit");
    }

    public void afterRollback(TransactionEvent e)
    {
      mEvents.add("rollback");
    }
  }

  @Test
  public void commitIsSeenElsewhereAndRollbackIsNot() throws Exception
  {
    DBTransactionImpl txn = TestDb.txn(mUrl);
    assertTrue(txn.isConnected(true));
    assertFalse(txn.getConnection().getAutoCommit());
    Recorder rec = new Recorder();
    txn.addTransactionListener(rec);
    insert(txn, 10);
    txn.commit();
    assertEquals(1, ((Number) TestDb.query(mUrl, "SELECT COUNT(*) FROM DEPT")).intValue());
    // The listener is added a second time; the recorded list must still hold exactly one commit
    // followed by one rollback.
    txn.addTransactionListener(rec);
    insert(txn, 20);
    txn.rollback();
    assertEquals(1, ((Number) TestDb.query(mUrl, "SELECT COUNT(*) FROM DEPT")).intValue());
    assertEquals("[commit, rollback]", rec.mEvents.toString());
    txn.disconnect(true);
    assertFalse(txn.isConnected(false));
    txn.reconnect();
    assertTrue(txn.isConnected(true));
  }

  @Test
  public void opensByConnectionDataSourceAndJndiName() throws Exception
  {
    DatabaseTransactionFactory f = DatabaseTransactionFactory.getFactory();
    DBTransactionImpl byConn = f.create(DriverManager.getConnection(mUrl, "sa", ""));
    insert(byConn, 10);
    byConn.commit();
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL(mUrl);
    ds.setUser("sa");
    // Neither data-source transaction commits, so only the committed row 10 is counted when
    // queried through the transaction opened by JNDI name.
    insert(f.create(ds), 20);
    insert(f.create(ds, "sa", ""), 30);
    Properties env = new Properties();
    // The initial context factory comes from env; the data source is bound under jdbc/Test, and
    // create(name, env) opens a transaction from that name.
    env.put(InitialContext.INITIAL_CONTEXT_FACTORY, "memjndi.MemoryInitialContextFactory");
    new InitialContext(env).rebind("jdbc/Test", ds);
    DBTransactionImpl byName = f.create("jdbc/Test", env);
    java.sql.ResultSet rs = byName.createStatement(DBTransaction.DEFAULT).executeQuery("SELECT COUNT(*) FROM DEPT");
    rs.next();
    assertEquals(1, rs.getInt(1));
    // A null transaction reports itself unconnected and refuses a connection with error 25221.
    NullDBTransactionImpl none = f.createNullTransaction();
    assertFalse(none.isConnected(false));
    try
    {
      none.connect(DriverManager.getConnection(mUrl, "sa", ""));
      fail();
    }
    catch (JboException e)
    {
      assertEquals("25221", e.getErrorCode());
    }
    try
    {
      // setFactory(null) is rejected, and the factory already registered stays in place.
      DatabaseTransactionFactory.setFactory(null);
      fail();
    }
    catch (IllegalArgumentException e)
    {
      assertSame(f, DatabaseTransactionFactory.getFactory());
    }
  }

  @Test
  public void aRefusedConnectStoresAndOpensNothing() throws Exception
  {
    DBTransactionImpl txn = TestDb.txn(mUrl);
    try
    {
      // A connect to another new database is refused with 25201; reconnect then still reaches
      // mUrl, as the committed row there shows.
      txn.connect(TestDb.create("Oracle"), "sa", "");
      fail();
    }
    catch (JboException e)
    {
      assertEquals("25201", e.getErrorCode());
    }
    txn.reconnect();
    insert(txn, 10);
    txn.commit();
    assertEquals(1, ((Number) TestDb.query(mUrl, "SELECT COUNT(*) FROM DEPT")).intValue());
    // Counting H2 sessions before and after shows that the null transaction's refused connect
    // leaves no session open.
    String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
    Object before = TestDb.query(mUrl, sessions);
    try
    {
      DatabaseTransactionFactory.getFactory().createNullTransaction().connect(mUrl, "sa", "");
      fail();
    }
    catch (JboException e)
    {
      assertEquals("25221", e.getErrorCode());
    }
    assertEquals(before, TestDb.query(mUrl, sessions));
  }

  /** A connection whose every call fails. */
  private static Connection broken()
  {
    // The proxy's handler throws for every method, so whatever the handler calls first fails with
    // "broken".
    return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class},
                                               (p, m, a) -> { throw new SQLException("broken"); });
  }

  @Test
  public void handlerReportsDriverErrors() throws Exception
  {
    DefaultTxnHandlerImpl h = new DefaultTxnHandlerImpl();
    // These codes follow the order of the four calls below (open, commit, rollback, close), and
    // each DMLException must carry the proxy's SQLException as its cause.
    String[] codes = {"26061", "26065", "26066", "26062"};
    for (int i = 0; i < codes.length; i++)
    {
      try
      {
        if (i == 0) h.handleOpen(broken());
        else if (i == 1) h.handleCommit(broken(), true);
        else if (i == 2) h.handleRollback(broken(), true);
        else h.handleClose(broken());
        fail(codes[i]);
      }
      catch (DMLException e)
      {
        assertEquals(codes[i], e.getErrorCode());
        assertEquals("broken", e.getCause().getMessage());
      }
    }
    try
    {
      // On commit a null connection is reported as not connected, while close with null returns
      // quietly.
      h.handleCommit(null, true);
      fail();
    }
    catch (NotConnectedException e)
    {
      assertEquals("25200", e.getErrorCode());
    }
    h.handleClose(null);
  }

  static class JtaHandler extends DefaultJTATxnHandlerImpl
  {
    DBTransaction mRegistered;

    /**
     * Records the transaction the handler belongs to, in place of enlisting with a global
     * transaction.
     */
    protected void doRegister()
    {
      mRegistered = getDBTransaction();
    }
  }

  @Test
  public void jtaHandlerForwardsAndLeavesTheCommitToTheGlobalTransaction() throws Exception
  {
    DBTransactionImpl txn = TestDb.txn(mUrl);
    JtaHandler h = new JtaHandler();
    // Setting the handler calls doRegister at once, so the handler already knows its transaction.
    txn.setTransactionHandler(h);
    assertSame(txn, h.mRegistered);
    EntityDefImpl dept = EntityDefImpl.findDefObject("model.Dept");
    oracle.jbo.server.AttributeListImpl values = new AttributeListImpl(1);
    values.setAttribute("Deptno", 10);
    dept.createInstance2(txn, values);
    // The handler's commit clears the dirty flag, but DEPT stays empty to other connections until
    // the connection itself commits.
    h.postChanges();
    assertFalse(txn.isDirty() && txn.mPostListeners.size() > 0);
    h.commit();
    assertFalse(txn.isDirty());
    assertEquals(0, ((Number) TestDb.query(mUrl, "SELECT COUNT(*) FROM DEPT")).intValue());
    txn.getConnection().commit();
    assertEquals(1, ((Number) TestDb.query(mUrl, "SELECT COUNT(*) FROM DEPT")).intValue());
    dept.findByPrimaryKey(txn, new Key(new Object[]{10})).setAttribute("Loc", "X");
    // Rolling back through the handler puts Loc back to null on the cached entity.
    h.rollback();
    assertNull(dept.findByPrimaryKey(txn, new Key(new Object[]{10})).getAttribute("Loc"));
    h.disconnect();
    assertFalse(txn.isConnected(false));
  }

  @Test
  public void transactionServices() throws Exception
  {
    DBTransactionImpl txn = TestDb.txn(mUrl);
    assertEquals("PS_TXN", txn.getSession().getEnvironment().get(PropertyMetadata.ENV_TXN_TABLE_NAME.pName));
    assertSame(SQLBuilderFactory.create("Oracle"), txn.getSQLBuilder());
    assertTrue(txn.getCurrentDbTime() != null);
    assertFalse(txn.isLockOptimistic());
    txn.setLockingMode(DBTransaction.LOCK_OPTIMISTIC);
    assertTrue(txn.isLockOptimistic());
    // Reading the warnings returns the queued one once and then an empty array, so each read
    // drains them.
    txn.addWarning(new JboWarning(CSMessageBundle.class, "26000", null));
    assertEquals(1, txn.getWarnings().length);
    assertEquals(0, txn.getWarnings().length);
    txn.createCallableStatement("CALL 1", DBTransaction.DEFAULT).close();

    // track new and modified rows only: an untouched new row is not posted
    txn.setTrackNewAndModifiedRowsOnly(true);
    // The blank entity stays only initialized and is not posted, so the commit writes just d40;
    // the transaction then returns that same instance by key.
    EntityImpl blank = txn.createEntityInstance("model.Dept", null);
    assertEquals(EntityImpl.STATUS_INITIALIZED, blank.getPostState());
    AttributeListImpl values = new AttributeListImpl(1);
    values.setAttribute("Deptno", 40);
    EntityImpl d40 = txn.createEntityInstance(EntityDefImpl.findDefObject("model.Dept"), values);
    txn.commit();
    assertEquals(1, ((Number) TestDb.query(mUrl, "SELECT COUNT(*) FROM DEPT")).intValue());
    assertSame(d40, txn.findByPrimaryKey("model.Dept", new Key(new Object[]{40})));

    // a validation listener that never settles exceeds the validation threshold
    txn.setValidationThreshold(2);
    // A validator that does nothing; with a threshold of 2, validate is expected to stop and raise
    // 28200.
    txn.addToValidationList(new ValidationListener()
    {
      public void validate()
      {
      }
    });
    try
    {
      txn.validate();
      fail();
    }
    catch (JboException e)
    {
      assertEquals("28200", e.getErrorCode());
    }
  }
}
