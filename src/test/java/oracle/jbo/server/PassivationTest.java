/*
 * Saves and restores application module state through one database shared by all tests. The saved
 * state covers view object queries, current rows, runtime variables and pending entity changes.
 * module() builds a separate root module with its own connection for each call, so state is always
 * restored into a module that shares nothing in memory with the one that saved it. Tests cover
 * activation into a fresh module, replaying a commit into another transaction, reusing a reserved
 * id, removing saved state, and query collections that spill rows to a table and read them back.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;

import oracle.jbo.JboSerializationException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import oracle.jbo.common.VariableImpl;
import oracle.jbo.common.VariableValueManagerImpl;

import org.junit.BeforeClass;
import org.junit.Test;

public class PassivationTest
{
  /** One database for all: the serializer takes its tables as made once made in the process. */
  private static String mUrl;

  @BeforeClass
  public static void setUp() throws Exception
  {
    // Tests share these rows and some change them (orders 3, 4 and 5, plus a new order 9), so a
    // new test should not rely on their starting values.
    mUrl = TestDb.create("Oracle");
    TestDb.exec(mUrl, "INSERT INTO ORD VALUES (1, 'ACME', 'N', NULL)", "INSERT INTO ORD VALUES (2, 'ACME', 'N', NULL)",
                "INSERT INTO ORD VALUES (3, 'INITECH', 'N', NULL)", "INSERT INTO ORD VALUES (4, 'ACME', 'N', NULL)",
                "INSERT INTO ORD VALUES (5, 'ACME', 'N', NULL)");
  }

  /**
   * Each call makes a new transaction from model.OrdModule and connects it, giving an independent
   * root module.
   */
  private ApplicationModuleImpl module()
  {
    DBTransactionImpl txn = DatabaseTransactionFactory.getFactory().create("model.OrdModule");
    txn.connect(mUrl, "sa", "");
    return (ApplicationModuleImpl) txn.getRootApplicationModule();
  }

  /**
   * Runs the activation and requires it to fail with JboSerializationException 25033.
   */
  private static void assertActivationFails(Runnable activation)
  {
    try
    {
      activation.run();
      fail();
    }
    catch (JboSerializationException e)
    {
      assertEquals("25033", e.getErrorCode());
    }
  }

  @Test
  public void passivatesModuleStateAndActivatesItInAFreshModule() throws Exception
  {
    ApplicationModuleImpl am = module();
    ViewObjectImpl ords = (ViewObjectImpl) am.findViewObject("Ords");
    // The ? bound to 2 selects orders 2 and 3, and the two next calls make order 3 current before
    // its Cust is changed.
    ords.setWhereClause("Ord.ORDNO BETWEEN ? AND 3");
    ords.setWhereClauseParams(new Object[]{2});
    ords.executeQuery();
    ords.next();
    ords.next().setAttribute("Cust", "ACME");
    ((VariableValueManagerImpl) ords.ensureVariableManager()).addVariable(new VariableImpl("Tag", String.class));
    ords.ensureVariableManager().setVariableValue("Tag", "x");
    AttributeListImpl values = new AttributeListImpl(2);
    values.setAttribute("Ordno", 9);
    values.setAttribute("Cust", "INITECH");
    // A pending new order 9 that the view does not show; it must travel with the saved state.
    am.getDBTransaction().createEntityInstance("model.Ord", values);
    // The client bytes are saved with the state. The rollback then drops the pending changes here,
    // so only the saved state carries them.
    int id = am.passivateState("client".getBytes());
    am.getDBTransaction().rollback();

    ApplicationModuleImpl fresh = module();
    assertEquals("client", new String(fresh.activateState(id, false)));
    ViewObjectImpl ords2 = (ViewObjectImpl) fresh.findViewObject("Ords");
    assertEquals(2, ords2.getRowCount());
    assertEquals(3, ords2.getCurrentRow().getAttribute("Ordno"));
    assertEquals("ACME", ords2.getCurrentRow().getAttribute("Cust"));
    assertEquals("x", ords2.ensureVariableManager().getVariableValue("Tag"));
    // Committing in the fresh module posts the restored changes: Cust on order 3 and the new order
    // 9.
    fresh.getDBTransaction().commit();
    assertEquals("ACME", TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 3"));
    assertEquals("INITECH", TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 9"));

    assertActivationFails(() -> new DBSerializer(fresh).activateRootAM(id, false, 2));
    // Removing the state deletes its PS_TXN rows, so activating it again fails.
    fresh.removeState(id);
    assertEquals(0L, ((Number) TestDb.query(mUrl, "SELECT COUNT(*) FROM PS_TXN WHERE COLLID = " + id)).longValue());
    assertActivationFails(() -> fresh.activateState(id, false));
    assertTrue(fresh.reservePassivationId() > id);
  }

  @Test
  public void replaysTheRowsOfALastCommitInAnotherTransaction()
  {
    ApplicationModuleImpl am = module();
    ApplicationModuleImpl other = module();
    DBTransactionImpl txn = (DBTransactionImpl) am.getDBTransaction();
    DBTransactionImpl otherTxn = (DBTransactionImpl) other.getDBTransaction();
    // The other transaction caches order 4 before it changes, so this row stays stale until the
    // replay.
    EntityImpl stale = otherTxn.findByPrimaryKey("model.Ord", new Key(new Object[]{4}));
    assertEquals("ACME", otherTxn.findByPrimaryKey("model.Ord", new Key(new Object[]{5})).getAttribute("Cust"));
    txn.findByPrimaryKey("model.Ord", new Key(new Object[]{4})).setAttribute("Cust", "INITECH");
    txn.findByPrimaryKey("model.Ord", new Key(new Object[]{5})).remove();
    txn.commit();
    // Captures the rows of the last commit. The replay updates the stale cached row and evicts the
    // removed order 5 from the other cache.
    int id = am.snapCommittedState();
    other.replayCommittedState(id);
    assertEquals("INITECH", stale.getAttribute("Cust"));
    assertNull(otherTxn.lookupEntityCache(stale.getEntityDef()).get(new Key(new Object[]{5})));
    am.removeCommittedState(id);
    assertActivationFails(() -> other.replayCommittedState(id));
  }

  @Test
  public void passivatesTwiceIntoAReservedId()
  {
    ApplicationModuleImpl am = module();
    int id = am.reservePassivationId();
    // Saving twice into a reserved id keeps the id, and the second save replaces the first.
    assertEquals(id, am.passivateState(id, "one".getBytes()));
    assertEquals(id, am.passivateState(id, "two".getBytes()));
    assertEquals("two", new String(module().activateState(id, false)));
  }

  @Test
  public void activatesAViewObjectOfTheNamedBindingStyle()
  {
    ApplicationModuleImpl am = module();
    ViewObject named = am.createViewObject("Named", "model.OrdNamedView");
    // The named bind :1 set to 2 selects orders 2 to 4. last makes 4 current, and the fresh module
    // creates the same view name before activation so the state can find it.
    named.setWhereClause("Ord.ORDNO BETWEEN :1 AND 4");
    named.setWhereClauseParams(new Object[]{2});
    named.executeQuery();
    named.last();
    int id = am.passivateState("x".getBytes());
    ApplicationModuleImpl fresh = module();
    ViewObject named2 = fresh.createViewObject("Named", "model.OrdNamedView");
    fresh.activateState(id, false);
    assertEquals(4, named2.getCurrentRow().getAttribute("Ordno"));
    assertEquals(3, named2.getRowCount());
  }

  @Test
  public void queryCollectionSpillsRowsPastItsThresholdAndReadsThemBack() throws Exception
  {
    StringBuilder expected = new StringBuilder();
    // Thirty departments, D10 to D39, well past the spill threshold set below.
    for (int d = 10; d < 40; d++)
    {
      TestDb.exec(mUrl, "INSERT INTO DEPT VALUES (" + d + ", 'D" + d + "', 'L')");
      expected.append(",D").append(d);
    }
    DBTransactionImpl txn = TestDb.txn(mUrl);
    // Small spill settings for this session make the 30-row query move rows out to PS_SPILL.
    txn.getSession().getEnvironment().put("jbo.pcoll.spillthreshold", "10");
    txn.getSession().getEnvironment().put("jbo.pcoll.nodesize", "4");
    txn.getSession().getEnvironment().put("jbo.pcoll.activenodes", "2");
    ViewObjectImpl vo = (ViewObjectImpl) txn.createViewObject("model.DeptView");
    vo.executeQuery();
    ViewRowImpl first = (ViewRowImpl) vo.first();
    ViewRowStorage firstStorage = first.getInner();
    StringBuilder names = new StringBuilder();
    for (Row r = first; r != null; r = vo.next())
      names.append(',').append(r.getAttribute("Dname"));
    assertEquals(expected.toString(), names.toString());
    ResultSet rs = txn.getRowSpillManager().getConnection().createStatement()
                     .executeQuery("SELECT COUNT(*) FROM PS_SPILL WHERE ID > 0");
    rs.next();
    assertTrue(rs.getInt(1) > 10);
    assertEquals("D10", first.getAttribute("Dname"));
    // Reading the first row again loads it back from the spill into a new storage object with the
    // same values.
    assertNotSame(firstStorage, first.getInner());
    EntityImpl dept = txn.findByPrimaryKey("model.Dept", new Key(new Object[]{10}));
    // The reloaded storage still points at the cached entity, so setting Loc on the view row
    // changes the entity.
    assertSame(dept, first.getInner().getEntity(0));
    first.setAttribute("Loc", "X");
    assertEquals("X", dept.getAttribute("Loc"));
    assertEquals(0, vo.getDefaultRowSet().getQueryCollection().indexOf(first));
  }
}
