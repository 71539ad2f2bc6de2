/*
 * Runs entity definitions against a fresh Oracle-mode test database seeded with two orders, two
 * items both of order 1, and one department. Tests cover a primary-key change cascading through
 * the Items association to detail rows, refusal of a key another row already has, row classes
 * reached through a generated glue class or directly, and an EJB home found in JNDI.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.naming.InitialContext;

import oracle.jbo.Key;
import oracle.jbo.RowIterator;
import oracle.jbo.TooManyObjectsException;

import org.junit.Before;
import org.junit.Test;

public class AssociationTest
{
  private String mUrl;
  private DBTransactionImpl mTxn;

  @Before
  public void setUp() throws Exception
  {
    mUrl = TestDb.create("Oracle");
    TestDb.exec(mUrl, "INSERT INTO ORD VALUES (1, 'ACME', 'N', NULL)", "INSERT INTO ORD VALUES (2, 'ACME', 'N', NULL)",
                "INSERT INTO ITEM VALUES (1, 1, 5, 2.50)", "INSERT INTO ITEM VALUES (1, 2, 1, 10)",
                "INSERT INTO DEPT VALUES (10, 'ACCOUNTING', 'NEW YORK')");
    mTxn = TestDb.txn(mUrl);
  }

  @Test
  public void primaryKeyChangeCascadesToDetailRows() throws Exception
  {
    EntityDefImpl ord = EntityDefImpl.findDefObject("model.Ord");
    EntityImpl o1 = ord.findByPrimaryKey(mTxn, new Key(new Object[]{1}));
    // Items is the accessor from an order to its item entities.
    RowIterator items = (RowIterator) o1.getAttribute("Items");
    EntityImpl first = (EntityImpl) items.next();
    // The reverse accessor Ord returns the same order instance.
    assertSame(o1, first.getAttribute("Ord"));
    o1.setAttribute("Ordno", 7);
    // The new key is copied into the detail row at once, before commit.
    assertEquals(7, first.getAttribute("Ordno"));
    mTxn.commit();
    // Both items of order 1 now reference 7 in the table.
    assertEquals(2, ((Number) TestDb.query(mUrl, "SELECT COUNT(*) FROM ITEM WHERE ORDNO = 7")).intValue());
    assertEquals("ACME", TestDb.query(mUrl, "SELECT CUST FROM ORD WHERE ORDNO = 7"));
    assertTrue(ord.getAssociationDefImpl("Items").getAttributeDefImpls()[0].isPrimaryKey());
  }

  @Test
  public void anExistingPrimaryKeyIsRefused()
  {
    EntityDefImpl ord = EntityDefImpl.findDefObject("model.Ord");
    EntityImpl o1 = ord.findByPrimaryKey(mTxn, new Key(new Object[]{1}));
    try
    {
      // Order 2 exists, so 2 is refused with 25013.
      o1.setAttribute("Ordno", 2);
      fail();
    }
    catch (TooManyObjectsException e)
    {
      assertEquals("25013", e.getErrorCode());
    }
    // The refused set leaves the old key in place.
    assertEquals(1, o1.getAttribute("Ordno"));
  }

  @Test
  public void rowClassAccessorsRunThroughGlueOrDirectly()
  {
    EntityDefImpl glue = EntityDefImpl.findDefObject("model.GlueDept");
    // The row class in use is a generated class named after GlueDeptRow.
    assertEquals("oracle.jbo.server.GlueDeptRow__Glue__", glue.getRowClass().getName());
    EntityImpl d = glue.findByPrimaryKey(mTxn, new Key(new Object[]{10}));
    // The counters are static and shared across tests, so the test compares against values taken
    // here.
    int gets = GlueDeptRow.sGets;
    int sets = GlueDeptRow.sSets;
    assertEquals("ACCOUNTING", d.getAttribute("Dname"));
    d.setAttribute("Dname", "FINANCE");
    // One get and one set went through the row class's counted accessors.
    assertEquals(gets + 1, GlueDeptRow.sGets);
    assertEquals(sets + 1, GlueDeptRow.sSets);
    assertEquals(10, d.getAttribute("Deptno"));

    EntityDefImpl plain = EntityDefImpl.findDefObject("model.PlainDept");
    assertSame(GlueDeptRow.class, plain.getRowClass());
    // A new transaction, so the uncommitted FINANCE change of the first is not seen.
    EntityImpl p = plain.findByPrimaryKey(TestDb.txn(mUrl), new Key(new Object[]{10}));
    assertEquals("ACCOUNTING", p.getAttribute("Dname"));
    // The plain definition uses GlueDeptRow itself, and its getter is counted as well.
    assertEquals(gets + 2, GlueDeptRow.sGets);
  }

  @Test
  public void ejbHomeIsLookedUpInJndi() throws Exception
  {
    // Points JNDI at an in-memory context factory so the bind below works without a server; the
    // property stays set for the rest of the run.
    System.setProperty(InitialContext.INITIAL_CONTEXT_FACTORY, "memjndi.MemoryInitialContextFactory");
    Object home = new Object();
    new InitialContext().rebind("java:comp/env/ejb/DeptHome", home);
    assertSame(home, EntityDefImpl.findDefObject("model.EjbDept").getEJBHome());
    // An entity with no EJB home configured gives null.
    assertNull(EntityDefImpl.findDefObject("model.Ord").getEJBHome());
  }
}
