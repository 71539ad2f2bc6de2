/*
 * Drives the server side of a remote row set iterator with no client present.
 * RuntimeViewRowSetIteratorInfo applies row changes and navigation requests, and everything it
 * would send back is queued in a PiggybackManager. open() registers the info with the marshaller,
 * and the returned id is used both as the iterator id and in every data row the tests build.
 * entries() abbreviates the queue and starts a new request, so each check sees only what the
 * previous call added. Opcodes, event types and error codes are compared exactly as given.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;

import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import oracle.jbo.common.SvcMsgDataRow;
import oracle.jbo.common.SvcMsgIteratorState;
import oracle.jbo.common.SvcMsgResponseEvent;
import oracle.jbo.common.SvcMsgResponseException;
import oracle.jbo.common.SvcMsgResponseNavig;
import oracle.jbo.common.SvcMsgResponseRowEvent;
import oracle.jbo.common.SvcMsgResponseValues;
import oracle.jbo.server.remote.PiggybackManager;
import oracle.jbo.server.remote.RuntimeViewRowSetIteratorInfo;
import oracle.svcmsg.RequestParams;

import org.junit.Before;
import org.junit.Test;

/**
 * The server side of a remote iterator over OrdView (orders 1..5, range size 3).
 */
public class RemoteIteratorTest
{
  private String mUrl;
  private DBTransactionImpl mTxn;
  private ViewObject mVO;
  private PiggybackManager mPM;
  /**
   * Registered with mPM's marshaller under mId.
   */
  private RuntimeViewRowSetIteratorInfo mInfo;
  private int mId;

  @Before
  public void setUp() throws Exception
  {
    mUrl = TestDb.create("Oracle");
    // Five orders with alternating customers, and two items, both for order 1.
    TestDb.exec(mUrl, "INSERT INTO ORD VALUES (1, 'ACME', 'N', NULL)", "INSERT INTO ORD VALUES (2, 'INITECH', 'N', NULL)",
                "INSERT INTO ORD VALUES (3, 'ACME', 'N', NULL)", "INSERT INTO ORD VALUES (4, 'ACME', 'N', NULL)",
                "INSERT INTO ORD VALUES (5, 'INITECH', 'N', NULL)", "INSERT INTO ITEM VALUES (1, 1, 5, 2.50)",
                "INSERT INTO ITEM VALUES (1, 2, 1, 10)");
    mTxn = TestDb.txn(mUrl);
    open("model.OrdView");
  }

  private void open(String viewDef)
  {
    mVO = mTxn.createViewObject(viewDef);
    // With range size 3, range events carry three rows.
    mVO.setRangeSize(3);
    mVO.executeQuery();
    mPM = new PiggybackManager();
    mInfo = new RuntimeViewRowSetIteratorInfo(mPM, mVO);
    // The id must be set on the info before startRequest, since queued replies and data rows carry
    // it.
    mId = mPM.getMarshaller().putObject(mInfo);
    mInfo.setIteratorId(mId);
    mPM.startRequest("req");
  }

  private SvcMsgDataRow row(int op, int index, int[] attrs, Object... values)
  {
    // A data row for iterator mId with the given operation and range index; attrs holds the
    // attribute indexes matching values, and -1 with setServerObject addresses a row directly.
    SvcMsgDataRow r = new SvcMsgDataRow(mPM.getMarshaller(), op, mId, index, null, null, (byte) 127, null);
    r.setAttributes(attrs, values);
    return r;
  }

  private static RequestParams req(int op, int param, Object... objs)
  {
    // A request with a single int parameter and optional objects.
    return new RequestParams(op, null, new int[]{param}, null, objs);
  }

  /**
   * The queued entries, in short: d(ata row)op, n(avigation) absolute index, e(vent)type:rows,
   * r(eply)code[index], x(exception)code; the queue is emptied.
   */
  private String entries()
  {
    StringBuilder sb = new StringBuilder();
    for (Serializable e : mPM.getEntries())
    {
      sb.append(sb.length() > 0 ? " " : "");
      if (e instanceof SvcMsgDataRow)
        sb.append("d").append(((SvcMsgDataRow) e).getOperation());
      else if (e instanceof SvcMsgResponseNavig)
        sb.append("n").append(((SvcMsgResponseNavig) e).getAbsIndex());
      else if (e instanceof SvcMsgResponseRowEvent)
        sb.append("e").append(((SvcMsgResponseEvent) e).getType()).append(":")
          .append(((SvcMsgResponseRowEvent) e).getRows().size());
      else if (e instanceof SvcMsgResponseEvent)
        sb.append("e").append(((SvcMsgResponseEvent) e).getType());
      else if (e instanceof SvcMsgResponseValues)
        sb.append("r").append(((SvcMsgResponseValues) e).getMsg()).append(((SvcMsgResponseValues) e).getIntValues()[0]);
      else
        sb.append("x").append(((JboException) ((SvcMsgResponseException) e).getException()).getErrorCode());
    }
    // Starting a new request empties the queue for the next check.
    mPM.startRequest("req");
    return sb.toString();
  }

  @Test
  public void appliesClientRowChanges()
  {
    SvcMsgDataRow create = row(7, -1, new int[]{0, 1}, 7, "ACME");
    // Applies four changes in one request: a Cust change on index 0, operation 1 at index 1 with
    // order 6, operation 10 at index 2, and a create. Each is echoed with its operation, and
    // afterwards the row set reads 1,6,3,4,5.
    assertTrue(mInfo.processChanges(req(0, 0, row(0, 0, new int[]{1}, "INITECH"),
                                         row(1, 1, new int[]{0, 1}, 6, "ACME"), row(10, 2, null), create)));
    assertEquals("d0 d1 e4097:3 n1 d10 d7", entries());
    StringBuilder ordnos = new StringBuilder();
    for (int i = 0; i < mVO.getRowCount(); i++)
      ordnos.append(((ViewRowSetImpl) mVO.getRowSet()).getRow(i).getAttribute(0)).append(',');
    assertEquals("1,6,3,4,5,", ordnos.toString());
    assertEquals("INITECH", mVO.getRowAtRangeIndex(0).getAttribute("Cust"));
    assertTrue(mTxn.isDirty());
  }

  @Test
  public void failedChangesQueueTheirExceptions() throws Exception
  {
    open("model.ItemView");
    // Price 5000 on index 0 fails, and index 7 lies outside the two item rows. Both queue
    // exceptions, and processChanges returns false.
    assertFalse(mInfo.processChanges(req(0, 0, row(0, 0, new int[]{3}, 5000), row(0, 7, new int[]{3}, 1))));
    SvcMsgResponseException ex = (SvcMsgResponseException) mPM.getEntries()[1];
    Object[] params = ((JboException) ex.getException()).getErrorParameters();
    // The error parameters name the view object and the attribute.
    assertEquals(mVO.getName() + "/Price", params[1] + "/" + params[2]);
    assertEquals("d21 x27011 x25051", entries());

    // Under pessimistic locking, operation 10 on the row deleted outside fails with 25019.
    mTxn.setLockingMode(oracle.jbo.Transaction.LOCK_PESSIMISTIC);
    TestDb.exec(mUrl, "DELETE FROM ITEM WHERE LINENO = 2");
    assertFalse(mInfo.processChanges(req(0, 0, row(10, 1, null))));
    assertEquals("d20 x25019", entries());

    Row dead = mVO.getRowAtRangeIndex(0);
    // Both changes address the row through its server object, not an index; only the operation-11
    // echo is queued, one row remains, and item 1's Qty stays 5.
    SvcMsgDataRow out = row(11, -1, null);
    out.setServerObject(dead);
    SvcMsgDataRow set = row(0, -1, new int[]{2}, 3);
    set.setServerObject(dead);
    assertTrue(mInfo.processChanges(req(0, 0, out, set)));
    assertEquals("d10", entries());
    assertEquals(1, mVO.getRowCount());
    assertEquals(5, mTxn.findByPrimaryKey("model.Item", new oracle.jbo.Key(new Object[]{1, 1})).getAttribute("Qty"));
  }

  @Test
  public void bundledModeRevertsAndDefersFailures()
  {
    open("model.ItemView");
    // In bundled mode the bad Price is not thrown by processChanges, which returns true; validate
    // later raises 27023 with a 27024 detail.
    mTxn.setBundledExceptionMode(true);
    assertTrue(mInfo.processChanges(req(0, 0, row(0, 0, new int[]{3}, 5000))));
    assertEquals("d21", entries());
    try
    {
      mTxn.validate();
      throw new AssertionError();
    }
    catch (JboException e)
    {
      assertEquals("27023", e.getErrorCode());
      assertEquals("27024", ((JboException) e.getDetails()[0]).getErrorCode());
    }
  }

  @Test
  public void replaysClientNavigation()
  {
    // Each step is opcode, parameter and expected queue. The steps run in sequence, so each
    // expectation depends on the position the previous step left.
    Object[][] steps = {{9, 0, "e4097:3 n0 r41050"}, {11, 0, "n1 r41071"}, {12, 0, "e4098:3 n4 r41084"},
                        {10, 0, "n3 r41063"}, {13, 0, "n2 r41092"}, {15, 0, "d4 r4111-1"}, {19, 0, "e4100 r4115-1"},
                        {21, 1, "r4119-1"}, {17, 0, "n1 e4098:1 r41131"}, {18, 0, "e4098:3 r41143"}, {20, 0, "e4097:3 d4 r4116-1"}};
    for (Object[] s : steps)
    {
      assertTrue(mInfo.syncIterator(req((Integer) s[0], (Integer) s[1]), null));
      assertEquals("opcode " + s[0], s[2], entries());
    }
    Row r = mVO.getRowAtRangeIndex(2);
    // The row handle of range index 2 is the parameter of opcodes 14 and 16.
    int handle = (Integer) ((ViewRowImpl) r).getHandle();
    assertTrue(mInfo.syncIterator(req(14, handle), null));
    assertEquals("n3 r41103", entries());
    assertTrue(mInfo.syncIterator(req(16, handle), null));
    assertEquals("d2 r4112-1", entries());
    // Unknown opcode 99 returns false and queues nothing.
    assertFalse(mInfo.syncIterator(req(99, 0), null));
    assertEquals("", entries());
    // When the errors map already holds an exception for this request, syncIterator throws it
    // instead of running the request.
    com.sun.java.util.collections.HashMap errors = new com.sun.java.util.collections.HashMap();
    RequestParams failed = req(14, handle);
    errors.put(failed, new JboException("resolved before"));
    try
    {
      mInfo.syncIterator(failed, errors);
      throw new AssertionError();
    }
    catch (JboException e)
    {
      assertEquals("resolved before", e.getMessage());
    }
    try
    {
      // A negative handle fails with 25034.
      mInfo.syncIterator(req(14, -5), null);
      throw new AssertionError();
    }
    catch (JboException e)
    {
      assertEquals("25034", e.getErrorCode());
    }
  }

  @Test
  public void workingSetSyncTakesTheClientState()
  {
    mPM.getMarshaller().getAMWrapper().startSyncWorkingSet();
    Object[] state = {null, new SvcMsgIteratorState(0, 3, 0, 1)};
    // The second request object is the client's iterator state. After the sync the range starts at
    // 2 and the working set flag is cleared.
    assertTrue(mInfo.syncIterator(new RequestParams(17, null, new int[]{2}, null, state), null));
    assertEquals("e4098:3 r41133", entries());
    assertEquals(2, mVO.getRangeStart());
    assertFalse(mPM.getMarshaller().isInWorkingSet());
  }

  @Test
  public void iteratorEventsArePiggybacked()
  {
    mVO.first();
    // Clears the navigation queued by first().
    entries();
    Row r = mVO.getRowAtRangeIndex(1);
    r.setAttribute("Cust", "ACME");
    mVO.setRangeStart(2);
    Row n = mVO.createRow();
    n.setAttribute("Ordno", 9);
    n.setAttribute("Cust", "ACME");
    mVO.insertRow(n);
    r.remove();
    // Each change and range move is queued as it happens on the view object.
    assertEquals("d0 e4098:3 d1 e4098:3 n0 d10", entries());
    // While suppressed, navigation queues nothing.
    mInfo.setSuppressPiggyback(true);
    mVO.next();
    assertEquals("", entries());
    mInfo.setSuppressPiggyback(false);
    // Closing queues a final event and removes the info from the marshaller.
    mVO.closeRowSetIterator();
    assertEquals("e4101", entries());
    assertNull(mPM.getMarshaller().getObject(mId, RuntimeViewRowSetIteratorInfo.class));
  }

  @Test
  public void droppedInfoIsNoLongerTold()
  {
    // The removed info gets no more events; only the live one's replies appear.
    mPM.getMarshaller().removeObject(mInfo);
    RuntimeViewRowSetIteratorInfo live = new RuntimeViewRowSetIteratorInfo(mPM, mVO);
    live.setIteratorId(mPM.getMarshaller().putObject(live));
    assertTrue(live.syncIterator(req(11, 0), null));
    assertEquals("e4097:3 n0 r41070", entries());
  }

  @Test
  public void tellsTheClientTheMaxFetchSizeWasReached() throws Exception
  {
    TestDb.exec(mUrl, "INSERT INTO ORD VALUES (6, 'ACME', 'N', NULL)");
    // With a sixth order, OrdCapView adds event 4176 to the range replies.
    open("model.OrdCapView");
    assertTrue(mInfo.syncIterator(req(9, 0), null));
    assertEquals("e4097:3 e4176 n0 r41050", entries());
    assertTrue(mInfo.syncIterator(req(12, 0), null));
    assertEquals("e4098:3 e4176 n3 r41083", entries());
  }

  @Test
  public void sendsAndCollectsTheRange()
  {
    mInfo.refreshCache();
    assertEquals("e4097:3", entries());
    // collectDataRows returns the range without queueing it; the third row has operation 5 and
    // values [3, ACME, N].
    SvcMsgResponseRowEvent rows = (SvcMsgResponseRowEvent) mInfo.collectDataRows(null, -1, true);
    assertEquals("", entries());
    SvcMsgDataRow third = (SvcMsgDataRow) rows.getRows().get(2);
    assertEquals(5, third.getOperation());
    assertEquals("[3, ACME, N]", java.util.Arrays.toString(third.getAttributes()));
    // For one row, collection yields a single row.
    mInfo.setForOneRow(true);
    assertEquals(1, ((SvcMsgResponseRowEvent) mInfo.collectDataRows(null, -1, false)).getRows().size());
  }
}
