/*
 * Tests view objects over DEPT, ORD and ITEM. They are created from definitions, from SQL text and
 * from clauses, and their rows read and write through entities and are posted on commit. Other
 * tests cover nested application modules, master/detail links, unposted new rows in detail lists,
 * in-memory row filters, and restoring a row set's saved state into another row set. setUp inserts
 * three departments, two orders and three items and opens a transaction for each test.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeDef;
import oracle.jbo.JboException;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.ViewObject;

import org.junit.Before;
import org.junit.Test;

public class ViewObjectTest
{
  private String mUrl;
  private DBTransactionImpl mTxn;

  @Before
  public void setUp() throws Exception
  {
    mUrl = TestDb.create("Oracle");
    TestDb.exec(mUrl, "INSERT INTO DEPT VALUES (10, 'ACCOUNTING', 'NEW YORK')",
                "INSERT INTO DEPT VALUES (20, 'RESEARCH', 'DALLAS')",
                "INSERT INTO DEPT VALUES (30, 'SALES', 'CHICAGO')",
                "INSERT INTO ORD VALUES (1, 'ACME', 'N', NULL)", "INSERT INTO ORD VALUES (2, 'INITECH', 'N', NULL)",
                "INSERT INTO ITEM VALUES (1, 1, 5, 2.50)", "INSERT INTO ITEM VALUES (1, 2, 1, 10)",
                "INSERT INTO ITEM VALUES (2, 1, 7, 1)");
    mTxn = TestDb.txn(mUrl);
  }

  /**
   * Resets the row set and joins one attribute of every row with commas, so the string shows the
   * rows in query order, as in "10,20,30".
   */
  private static String column(RowSet rs, String attr)
  {
    StringBuilder sb = new StringBuilder();
    rs.reset();
    while (rs.hasNext())
      sb.append(sb.length() > 0 ? "," : "").append(rs.next().getAttribute(attr));
    return sb.toString();
  }

  @Test
  public void createsViewObjectsByDefinitionStatementAndClauses()
  {
    ViewObject vo = mTxn.createViewObject("model.DeptView");
    vo.executeQuery();
    assertEquals("10,20,30", column(vo, "Deptno"));
    // Attributes of a view built from bare SQL are named after the columns, so DNAME becomes
    // Dname.
    ViewObject byStmt = mTxn.createViewObjectFromQueryStmt("SELECT DEPTNO, DNAME FROM DEPT WHERE DEPTNO < 30");
    byStmt.executeQuery();
    assertEquals("ACCOUNTING,RESEARCH", column(byStmt, "Dname"));
    // The where argument carries its own ORDER BY: DEPTNO above 10, descending, gives 30,20.
    ViewObject byClauses = mTxn.createViewObjectFromQueryClauses("model.DeptView", null, null,
                                                                 "Dept.DEPTNO > 10 ORDER BY Dept.DEPTNO DESC", null);
    byClauses.executeQuery();
    assertEquals("30,20", column(byClauses, "Deptno"));
    // Positional binds: :1 matches DALLAS (20) and :2 matches 10.
    vo.setWhereClause("Dept.LOC = :1 OR Dept.DEPTNO = :2");
    vo.setWhereClauseParams(new Object[]{"DALLAS", 10});
    vo.executeQuery();
    assertEquals("10,20", column(vo, "Deptno"));
  }

  @Test
  public void viewRowsReadAndWriteThroughTheirEntities() throws Exception
  {
    ViewObject items = mTxn.createViewObject("model.ItemView");
    items.setWhereClause("Item.ORDNO = 1");
    items.executeQuery();
    Row r = items.first();
    assertEquals("ACME", r.getAttribute("Cust"));
    assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) r.getAttribute("Total")));
    EntityImpl item = mTxn.findByPrimaryKey("model.Item", new oracle.jbo.Key(new Object[]{1, 1}));
    // The very same value object comes back, since the view row reads through the cached entity.
    assertSame(item.getAttribute("Qty"), r.getAttribute("Qty"));
    // The string "6" is converted to a number on the entity, which becomes modified.
    r.setAttribute("Qty", "6");
    assertEquals(6, item.getAttribute("Qty"));
    assertEquals(Entity.STATUS_MODIFIED, item.getEntityState());
    try
    {
      // Cust is read-only in this view, so setting it raises 27008.
      r.setAttribute("Cust", "X");
      fail();
    }
    catch (ReadOnlyAttrException e)
    {
      assertEquals("27008", e.getErrorCode());
    }
    Row n = items.createRow();
    n.setAttribute("Ordno", 1);
    n.setAttribute("Lineno", 3);
    n.setAttribute("Qty", 2);
    items.insertRow(n);
    assertSame(n, items.getCurrentRow());
    assertEquals(3, items.getRowCount());
    mTxn.commit();
    assertEquals(6, ((Number) TestDb.query(mUrl, "SELECT QTY FROM ITEM WHERE ORDNO = 1 AND LINENO = 1")).intValue());
    assertEquals(2, ((Number) TestDb.query(mUrl, "SELECT QTY FROM ITEM WHERE ORDNO = 1 AND LINENO = 3")).intValue());
    items.executeQuery();
    items.first().remove();
    assertEquals(2, items.getRowCount());
    mTxn.commit();
    assertNull(TestDb.query(mUrl, "SELECT QTY FROM ITEM WHERE ORDNO = 1 AND LINENO = 1"));
  }

  @Test
  public void modulesNestAndViewLinksMakeDetailsFollowTheMaster()
  {
    // Module names nest with dots, so Inner under Sub is found as "Sub.Inner", and both share the
    // transaction's root module.
    ApplicationModule sub = mTxn.createApplicationModule("Sub", "model.OrdModule");
    assertSame(sub, mTxn.findApplicationModule("Sub"));
    ApplicationModule inner = sub.createApplicationModule("Inner", null);
    assertSame(inner, mTxn.findApplicationModule("Sub.Inner"));
    assertSame(mTxn.getRootApplicationModule(), inner.getRootApplicationModule());
    assertSame(mTxn.createApplicationModule("Scratch"), mTxn.findApplicationModule("Scratch"));
    ViewObject ords = sub.findViewObject("Ords");
    ViewObject items = sub.findViewObject("Items");
    ords.executeQuery();
    ords.first();
    assertEquals("1,2", column(items, "Lineno"));
    ords.next();
    assertEquals("1", column(items, "Lineno"));
    assertEquals(2, items.first().getAttribute("Ordno"));

    ViewObject o2 = mTxn.createViewObject("model.OrdView");
    ViewObject i2 = mTxn.createViewObject("model.ItemView");
    // Once linked through the entity association, a new detail row takes Ordno from the current
    // master row.
    mTxn.createViewLinkFromEntityAssocName("model.OrdItems", o2, i2);
    o2.executeQuery();
    o2.first();
    assertEquals("1,2", column(i2, "Lineno"));
    Row n = i2.createRow();
    assertEquals(1, n.getAttribute("Ordno"));

    ViewObject o3 = mTxn.createViewObject("model.OrdView");
    ViewObject i3 = mTxn.createViewObject("model.ItemView");
    // A link built from matching Ordno attributes; moving to the last order (2) shows its single
    // item.
    mTxn.createViewLinkBetweenViewObjects("L3", o3, new AttributeDef[]{o3.findAttributeDef("Ordno")}, i3,
                                          new AttributeDef[]{i3.findAttributeDef("Ordno")}, null);
    o3.executeQuery();
    o3.last();
    assertEquals("1", column(i3, "Lineno"));
    mTxn.createViewLink("model.OrdItemLink", mTxn.createViewObject("model.OrdView"),
                        mTxn.createViewObject("model.ItemView"));
    // The first row of o2 exposes an Items attribute that returns order 1's two items as a row
    // set.
    assertNotNull(o2.first().getAttribute("Items"));
    assertEquals(2, ((RowSet) o2.first().getAttribute("Items")).getRowCount());
  }

  @Test
  public void detailRowsListNewRowsNotPostedYet()
  {
    // Order 3 exists only in the transaction cache; the detail matching Cust ACME still lists it
    // after order 1.
    AttributeListImpl values = new AttributeListImpl(2);
    values.setAttribute("Ordno", 3);
    values.setAttribute("Cust", "ACME");
    EntityDefImpl.findDefObject("model.Ord").createInstance2(mTxn, values);
    ViewObject master = mTxn.createViewObject("model.OrdView");
    ViewObject sameCust = mTxn.createViewObject("model.OrdView");
    mTxn.createViewLinkBetweenViewObjects("Cust", master, new AttributeDef[]{master.findAttributeDef("Cust")},
                                          sameCust, new AttributeDef[]{sameCust.findAttributeDef("Cust")}, null);
    master.first();
    assertEquals("1,3", column(sameCust, "Ordno"));
  }

  @Test
  public void aCommittedViewRowIsNoLongerNew()
  {
    ViewObject vo = mTxn.createViewObject("model.OrdNamedView");
    Row n = vo.createRow();
    n.setAttribute("Ordno", 3);
    n.setAttribute("Cust", "ACME");
    n.setAttribute("Tag", "a");
    vo.insertRow(n);
    mTxn.commit();
    // After commit the row's new-row state is expected to read 0x7f, and Tag then refuses changes
    // and keeps "a".
    assertEquals(0x7f, ((ViewRowImpl) n).getNewRowState());
    try
    {
      n.setAttribute("Tag", "b");
      fail();
    }
    catch (ReadOnlyAttrException e)
    {
      assertEquals("a", n.getAttribute("Tag"));
    }
  }

  @Test
  public void rowQualifierMatchesRowsInMemory()
  {
    ViewObjectImpl vo = (ViewObjectImpl) mTxn.createViewObject("model.DeptView");
    // In the qualifier's clause the '?' becomes :1 and the whole clause is wrapped in parentheses.
    vo.setWhereClause("Dept.LOC LIKE ? OR DEPTNO IN (30, 40)");
    vo.setWhereClauseParams(new Object[]{"%YORK"});
    vo.executeQuery();
    RowQualifier q = new RowQualifier(vo);
    assertEquals("(Dept.LOC LIKE :1 OR DEPTNO IN (30, 40))", q.getWhereClause());
    QueryCollection qc = vo.getDefaultRowSet().getQueryCollection();
    // :1 is resolved from the query collection's parameters; an unknown name gives null.
    assertEquals("%YORK", q.getBindValue(qc, ":1"));
    assertNull(q.getBindValue(qc, "X"));
    ViewObjectImpl noParams = (ViewObjectImpl) mTxn.createViewObject("model.DeptView");
    noParams.setWhereClause("Dept.DEPTNO = 20");
    assertEquals("(Dept.DEPTNO = 20)", new RowQualifier(noParams).getWhereClause());
    StringBuilder matched = new StringBuilder();
    // A qualifier built from a string uses attribute names rather than columns.
    RowQualifier byString = new RowQualifier("Dname <> 'SALES' AND NOT (Loc IS NULL) AND Deptno >= 20");
    vo.setWhereClause(null);
    vo.executeQuery();
    while (vo.hasNext())
    {
      Row r = vo.next();
      // Two marks per department: 10 passes q by NEW YORK, 20 passes only the string test, and 30
      // passes q by IN (30, 40) but fails the string as SALES, giving "q--sq-".
      matched.append(q.rowQualifies(r) ? "q" : "-").append(byString.rowQualifies(r) ? "s" : "-");
    }
    assertEquals("q--sq-", matched.toString());
    try
    {
      new RowQualifier("Dname = ").rowQualifies(vo.first());
      fail();
    }
    catch (JboException e)
    {
      // a where clause that ends too early
    }
  }

  @Test
  public void rowSetStateIsKeptAndRestored()
  {
    ViewObjectImpl vo = (ViewObjectImpl) mTxn.createViewObject("model.DeptView");
    vo.setWhereClause("Dept.DEPTNO >= ?");
    ViewRowSetImpl rs = vo.getDefaultRowSet();
    rs.setWhereClauseParams(new Object[]{20});
    // The bind of 20 leaves departments 20 and 30; with a range of 1, last makes 30 current at
    // range start 1.
    rs.setRangeSize(1);
    rs.executeQuery();
    rs.last();
    RowSetStateHolder state = rs.passivateState();
    ViewRowSetImpl fresh = (ViewRowSetImpl) vo.createRowSet("fresh");
    // The saved state restores range size, start, bind and current row on the new row set, which
    // therefore has two rows and none after 30.
    state.activateRowSet(fresh);
    assertEquals(1, fresh.getRangeSize());
    assertEquals(1, fresh.getRangeStart());
    assertEquals(30, fresh.getCurrentRow().getAttribute("Deptno"));
    assertEquals(2, fresh.getRowCount());
    assertFalse(fresh.hasNext());
  }
}
