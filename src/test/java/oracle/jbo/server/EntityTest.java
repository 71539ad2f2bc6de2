/*
 * Drives entity definitions and entity rows against a test database seeded with two ORD rows
 * before each test, reading results back with direct SQL. Each test looks up a definition by name
 * (or builds one in code) and creates or finds rows through mTxn. It then commits, validates,
 * reverts or rolls back, and checks both the row's state and what reached the tables. The tests
 * cover inheritance between definitions, attribute and row validation, bundled failures, posting
 * under each locking mode, key lookup through cache and database, statement reuse, cache events
 * and batched inserts.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import oracle.jbo.AttrValException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.RowDMLException;
import oracle.jbo.RowValException;
import oracle.jbo.TooManyObjectsException;

import org.junit.Before;
import org.junit.Test;

public class EntityTest
{
  /**
   * JDBC URL from TestDb.create; both the transaction and the direct checks in db() use it.
   */
  private String mUrl;
  /**
   * Transaction under test; rows made through it reach the tables only when it commits.
   */
  private DBTransactionImpl mTxn;

  @Before
  public void setUp() throws Exception
  {
    mUrl = TestDb.create("Oracle");
    // Order 2 carries kind 'S' and note 'rush', which the lookup test reads back through the
    // SpecialOrd definition.
    TestDb.exec(mUrl, "INSERT INTO ORD VALUES (1, 'ACME', 'N', NULL)", "INSERT INTO ORD VALUES (2, 'ACME', 'S', 'rush')");
    mTxn = TestDb.txn(mUrl);
  }

  /**
   * Takes alternating name/value pairs and sizes the list at half the array length, so
   * values("Deptno", 50, "Dname", "OPS") gives two attributes; a name that is not a String throws
   * ClassCastException.
   */
  private static AttributeListImpl values(Object... nameValues)
  {
    AttributeListImpl list = new AttributeListImpl(nameValues.length / 2);
    for (int i = 0; i < nameValues.length; i += 2)
      list.setAttribute((String) nameValues[i], nameValues[i + 1]);
    return list;
  }

  private static Key key(Object... values)
  {
    return new Key(values);
  }

  /**
   * Reads by URL rather than through mTxn, so assertions see only what was posted; tests read the
   * result as a single value, null when no row matches.
   */
  private Object db(String sql) throws Exception
  {
    return TestDb.query(mUrl, sql);
  }

  @Test
  public void loadsDefinitionsFromXmlAndInCode() throws Exception
  {
    EntityDefImpl special = EntityDefImpl.findDefObject("model.SpecialOrd");
    EntityDefImpl ord = EntityDefImpl.findDefObject("model.Ord");
    // SpecialOrd extends Ord: the base lists it as an extension, and it inherits all five
    // attributes in order, so Kind keeps index 2 but has its own default "S".
    assertSame(ord, special.getBaseDefObject());
    assertTrue(ord.getExtendedDefObjects().contains(special));
    assertEquals("[Ordno, Cust, Kind, Items, Note]", java.util.Arrays.toString(special.getAttributeDefs()));
    assertEquals(2, special.getAttributeDefImpl("Kind").getIndex());
    assertEquals("S", special.getAttributeDefImpl("Kind").getDefaultValue());
    assertEquals("[Ordno]", java.util.Arrays.toString(special.getPrimaryKeys()));
    assertEquals("ORD", special.getSource());
    assertTrue(ord.getAssociationDefImpl("Items").getAttributeKind() == 6);
    assertEquals(1, ord.getValidators().size());
    // The Shipped event publishes Ordno and Cust.
    assertEquals("[Ordno, Cust]", ord.mPublishEvents.get("Shipped").toString());
    assertEquals(1, ord.getVariableManager().getVariableValue("MinQty"));

    // A definition built in code: after resolveDefObject the generated SELECT lists the columns in
    // the order they were added.
    EntityDefImpl tmp = new EntityDefImpl("Tmp");
    tmp.setSource("DEPT");
    tmp.addAttribute("Deptno", "DEPTNO", Integer.class, true, false, false);
    tmp.addAttribute("Dname", "DNAME", String.class, false, false, true);
    tmp.resolveDefObject();
    assertEquals("SELECT DEPT.DEPTNO, DEPT.DNAME FROM DEPT", tmp.getQuery());
    // The new row is held in mTxn until commit posts it, which is why the DNAME check comes after
    // commit.
    tmp.createInstance2(mTxn, values("Deptno", 50, "Dname", "OPS"));
    mTxn.commit();
    assertEquals("OPS", db("SELECT DNAME FROM DEPT WHERE DEPTNO = 50"));
    // createKey keeps only the key attributes, so the list with Deptno 50 yields key(50).
    assertEquals(key(50), tmp.createKey(values("Deptno", 50)));
    assertEquals(0, EntityDefImpl.getMaxAttrConst(null));
  }

  @Test
  public void rowsAreCreatedValidatedPostedAndReverted() throws Exception
  {
    EntityDefImpl item = EntityDefImpl.findDefObject("model.Item");
    // Price arrives as the String "2.5" and is stored as a BigDecimal, as the next assertion
    // checks.
    EntityImpl i1 = item.createInstance2(mTxn, values("Ordno", 1, "Lineno", 1, "Qty", 3, "Price", "2.5"));
    assertEquals(EntityImpl.STATUS_NEW, i1.getEntityState());
    assertEquals(new BigDecimal("2.5"), i1.getAttribute("Price"));
    try
    {
      // 2000 is refused when set, with attribute-level code 27011.
      i1.setAttribute("Price", 2000);
      fail();
    }
    catch (AttrValException e)
    {
      assertEquals("27011", e.getErrorCode());
    }
    // newInstance2 gives a row that is not yet created; the commit below still succeeds with it
    // present.
    EntityImpl blank = item.newInstance2(mTxn);
    assertTrue(blank.isNotCreated());
    mTxn.commit();
    assertEquals(3, ((Number) db("SELECT QTY FROM ITEM WHERE LINENO = 1")).intValue());
    assertEquals(Entity.STATUS_UNMODIFIED, i1.getEntityState());

    // 150 passes the attribute check, but the row check fails at commit with 27002.
    i1.setAttribute("Qty", 150);
    try
    {
      mTxn.commit();
      fail();
    }
    catch (RowValException e)
    {
      assertEquals("27002", e.getErrorCode());
    }
    // revert brings Qty back to the last posted value, 3.
    i1.revert();
    assertEquals(3, i1.getAttribute("Qty"));
    // In bundled mode the bad sets on i2 do not throw. validate raises one JboException whose
    // first detail is the row exception 27024, holding two nested failures.
    mTxn.setBundledExceptionMode(true);
    EntityImpl i2 = item.createInstance2(mTxn, values("Ordno", 1, "Lineno", 2, "Qty", 500));
    i2.setAttribute("Qty", null);
    i2.setAttribute("Price", 1);
    i2.setAttribute("Qty", 200);
    i2.setAttribute("Ordno", null);
    try
    {
      mTxn.validate();
      fail();
    }
    catch (JboException e)
    {
      RowValException row = (RowValException) e.getDetails()[0];
      assertEquals("27024", row.getErrorCode());
      assertEquals(2, row.getDetails().length);
    }
    // A removed new row becomes dead at once, while i1 is deleted from the table only by the
    // commit.
    i2.remove();
    assertEquals(Entity.STATUS_DEAD, i2.getEntityState());
    i1.remove();
    mTxn.commit();
    assertNull(db("SELECT QTY FROM ITEM WHERE LINENO = 1"));
    assertEquals(Entity.STATUS_DEAD, i1.getEntityState());
  }

  @Test
  public void updatesPostOnlyChangedColumnsAndLockingFindsOtherChanges() throws Exception
  {
    EntityDefImpl ord = EntityDefImpl.findDefObject("model.Ord");
    // With LOCK_NONE only the changed CUST column is posted, so the NOTE written by another
    // connection survives the commit.
    mTxn.setLockingMode(DBTransaction.LOCK_NONE);
    EntityImpl o1 = ord.findByPrimaryKey(mTxn, key(1));
    TestDb.exec(mUrl, "UPDATE ORD SET NOTE = 'other' WHERE ORDNO = 1");
    o1.setAttribute("Cust", "INITECH");
    mTxn.commit();
    assertEquals("other", db("SELECT NOTE FROM ORD WHERE ORDNO = 1"));
    assertEquals("INITECH", db("SELECT CUST FROM ORD WHERE ORDNO = 1"));
    // Under pessimistic locking, changing o1 locks its row and finds that CUST was changed outside
    // (INITECH cached, ACME in the table), failing with 25014.
    mTxn.setLockingMode(DBTransaction.LOCK_PESSIMISTIC);
    TestDb.exec(mUrl, "UPDATE ORD SET CUST = 'ACME' WHERE ORDNO = 1");
    try
    {
      o1.setAttribute("Cust", "ACME");
      o1.setAttribute("Kind", "N");
      fail();
    }
    catch (JboException e)
    {
      assertEquals("25014", e.getErrorCode());
    }
    try
    {
      // NOBODY fails row validation, with 27002 raised by validate rather than by the set.
      ord.findByPrimaryKey(mTxn, key(2)).setAttribute("Cust", "NOBODY");
      mTxn.validate();
      fail();
    }
    catch (RowValException e)
    {
      assertEquals("27002", e.getErrorCode());
    }
  }

  @Test
  public void aRevertedRowIsLockedAgainAfterTheTransaction() throws Exception
  {
    // A row that was changed and reverted must be locked again on its next change after commit;
    // otherwise the outside update below would go unseen.
    mTxn.setLockingMode(DBTransaction.LOCK_PESSIMISTIC);
    EntityImpl o1 = EntityDefImpl.findDefObject("model.Ord").findByPrimaryKey(mTxn, key(1));
    o1.setAttribute("Cust", "INITECH");
    o1.revert();
    mTxn.commit();
    TestDb.exec(mUrl, "UPDATE ORD SET CUST = 'INITECH' WHERE ORDNO = 1");
    try
    {
      o1.setAttribute("Cust", "INITECH");
      fail();
    }
    catch (JboException e)
    {
      assertEquals("25014", e.getErrorCode());
    }
  }

  @Test
  public void findsByKeyInCacheThenDatabaseAndBySubDefinition() throws Exception
  {
    EntityDefImpl ord = EntityDefImpl.findDefObject("model.Ord");
    EntityDefImpl special = EntityDefImpl.findDefObject("model.SpecialOrd");
    // The cache starts empty; only the database lookup below fills it.
    assertNull(ord.findInCacheByPrimaryKey(mTxn, key(1)));
    // The String key "1" finds order 1, and later lookups with the Integer key return the same
    // instance.
    EntityImpl o1 = ord.findByPrimaryKey(mTxn, key("1"));
    assertEquals("ACME", o1.getAttribute("Cust"));
    assertSame(o1, ord.findByPrimaryKey(mTxn, key(1)));
    assertSame(o1, ord.findInCacheByPrimaryKey(mTxn, key(1)));
    // Another transaction has its own cache and gets its own instance.
    assertNotSame(o1, ord.findByPrimaryKey(TestDb.txn(mUrl), key(1)));
    // A missing key yields null rather than an exception.
    assertNull(ord.findByPrimaryKey(mTxn, key(99)));
    // Looking up order 2 through the base Ord gives a row of the SpecialOrd definition.
    EntityImpl o2 = ord.findByPrimaryKey(mTxn, key(2));
    assertSame(special, o2.getEntityDef());
    assertEquals("rush", o2.getAttribute("Note"));
    assertSame(o2, ord.findByPKExtended(mTxn, key(2), true));
    TestDb.exec(mUrl, "INSERT INTO DEPT VALUES (10, 'ACCOUNTING', 'NEW YORK')");
    EntityImpl overView = EntityDefImpl.findDefObject("model.DeptOverView").findByPrimaryKey(mTxn, key(10));
    assertEquals("NEW YORK", overView.getAttribute("Loc"));
    // Yields o1 alone: o2, held as a SpecialOrd row, is not listed under Ord.
    java.util.Iterator all = ord.getAllEntityInstances(mTxn);
    assertSame(o1, all.next());
    assertFalse(all.hasNext());
  }

  @Test
  public void aSingleUseKeyStatementIsClosedWhenTheNextIsMade() throws Exception
  {
    TestDb.exec(mUrl, "INSERT INTO DEPT VALUES (10, 'ACCOUNTING', 'NEW YORK')", "INSERT INTO DEPT VALUES (20, 'RESEARCH', 'DALLAS')");
    final Connection raw = DriverManager.getConnection(mUrl, "sa", "");
    final List<PreparedStatement> made = new ArrayList<PreparedStatement>();
    // The proxy forwards every call to the raw connection and records each PreparedStatement it
    // returns, so the test can count and inspect the statements the framework prepares.
    Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class},
      (proxy, m, args) -> {
        Object r = m.invoke(raw, args);
        if (r instanceof PreparedStatement)
          made.add((PreparedStatement) r);
        return r;
      });
    DBTransactionImpl txn = DatabaseTransactionFactory.getFactory().create(conn);
    EntityDefImpl dept = EntityDefImpl.findDefObject("model.Dept");
    // The definition is shared through findDefObject, so the flag is reset in finally to keep it
    // from affecting later tests.
    dept.setSingleUseKeyStatement(true);
    try
    {
      assertEquals("ACCOUNTING", dept.findByPrimaryKey(txn, key(10)).getAttribute("Dname"));
      assertEquals("RESEARCH", dept.findByPrimaryKey(txn, key(20)).getAttribute("Dname"));
    }
    finally
    {
      dept.setSingleUseKeyStatement(false);
    }
    // Two lookups prepared two statements, and the first was already closed once the second was
    // made.
    assertEquals(2, made.size());
    assertTrue(made.get(0).isClosed());
  }

  /**
   * Records each event as "type:first attribute"; for Ord rows the first attribute is Ordno.
   */
  static class Listener implements EntityListener
  {
    final List<String> mEvents = new ArrayList<String>();

    public void sourceChanged(EntityEvent e)
    {
      mEvents.add(e.getEventType() + ":" + e.getRow().getAttribute(0));
    }
  }

  @Test
  public void cacheKeepsOneRowPerKeyAndTellsListeners() throws Exception
  {
    EntityDefImpl ord = EntityDefImpl.findDefObject("model.Ord");
    EntityCache cache = mTxn.findEntityCache(ord);
    Listener l = new Listener();
    cache.addEntityListener(l);
    EntityImpl o3 = ord.createInstance2(mTxn, values("Ordno", 3, "Cust", "ACME"));
    try
    {
      // A second row with key 3 is refused with 25013.
      ord.createInstance2(mTxn, values("Ordno", 3, "Cust", "ACME"));
      fail();
    }
    catch (TooManyObjectsException e)
    {
      assertEquals("25013", e.getErrorCode());
    }
    // Changing the key refiles the row under 4 and drops the entry for 3.
    o3.setAttribute("Ordno", 4);
    assertSame(o3, cache.get(key(4)));
    assertNull(cache.get(key(3)));
    o3.remove();
    // Six events in this order: three with Ordno 3, then three after the key change with 4.
    assertEquals("[0:3, 0:3, 3:3, 0:4, 2:4, 1:4]", l.mEvents.toString());
    // A removed new row leaves nothing to post.
    assertEquals(0, cache.getModifiedRows().size());
    mTxn.rollback();
    assertEquals(cache.getAttributeCount(), ord.getAttributeCount());
    // Retaining association accessors adds a slot right after the last real attribute, at an index
    // equal to the definition's attribute count.
    cache.setAssociationAccessorRetained(true);
    assertEquals(ord.getAttributeCount(), cache.lookupAttributeDef("Items__association_result__").getIndex());
  }

  @Test
  public void aRefusedKeyLeavesTheRowAsItWasAndARefusedRowInNoList() throws Exception
  {
    EntityDefImpl dept = EntityDefImpl.findDefObject("model.Dept");
    EntityCache cache = mTxn.findEntityCache(dept);
    dept.createInstance2(mTxn, values("Deptno", 30));
    EntityImpl d40 = dept.createInstance2(mTxn, values("Deptno", 40));
    try
    {
      // The refused key change leaves d40 filed under 40.
      d40.setAttribute("Deptno", 30);
      fail();
    }
    catch (TooManyObjectsException e)
    {
      assertSame(d40, cache.get(key(40)));
    }
    try
    {
      // The refused duplicate joins no list: only rows 30 and 40 are modified, and commit posts
      // just those two.
      dept.createInstance2(mTxn, values("Deptno", 30));
      fail();
    }
    catch (TooManyObjectsException e)
    {
      assertEquals(2, cache.getModifiedRows().size());
    }
    mTxn.commit();
    assertEquals(2, ((Number) db("SELECT COUNT(*) FROM DEPT")).intValue());
  }

  @Test
  public void postsMoreRowsThanTheThresholdAsABatch() throws Exception
  {
    EntityDefImpl item = EntityDefImpl.findDefObject("model.Item");
    for (int i = 1; i <= 3; i++)
      item.createInstance2(mTxn, values("Ordno", 1, "Lineno", i, "Qty", i));
    mTxn.commit();
    assertEquals(3, ((Number) db("SELECT COUNT(*) FROM ITEM")).intValue());
    // This row has the same key columns as the second new item (Ordno 2, Lineno 2), so the batched
    // post fails and the exception names that row.
    TestDb.exec(mUrl, "INSERT INTO ITEM VALUES (2, 2, 1, 1)");
    for (int i = 1; i <= 3; i++)
      item.createInstance2(mTxn, values("Ordno", 2, "Lineno", i, "Qty", i));
    try
    {
      mTxn.commit();
      fail();
    }
    catch (RowDMLException e)
    {
      assertEquals(2, ((EntityImpl) e.getEntityRow()).getAttribute("Lineno"));
    }
  }
}
