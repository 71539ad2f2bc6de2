/*
 * Runs a persistent collection against its own in-memory H2 database in Oracle mode per test. With
 * small nodes and only two active ones, elements and nodes are written to the PS_T table while the
 * collection keeps list order, id lookup and indexOf. Other tests cover node markers, releasing
 * active leaves, and the error codes for an unknown store class and for id access.
 */
package oracle.jbo.pcoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.jbo.JboException;
import oracle.jbo.server.DBTransactionImpl;
import oracle.jbo.server.DatabaseTransactionFactory;

import org.junit.Before;
import org.junit.Test;

public class PCollectionTest
{
  /**
   * Bumped before each test so every test gets its own database name; DB_CLOSE_DELAY=-1 keeps that
   * in-memory database alive between connections.
   */
  private static int sCount;
  private DBTransactionImpl mTxn;

  /**
   * Minimal element the collection can persist: only value and id are serialized, while the
   * transient flags are the collection's bookkeeping.
   */
  static class Elem implements Serializable, PCollPersistable
  {
    final String mValue;
    long mId;
    transient long mParentId;
    transient boolean mPersisted;
    /**
     * Starts true so a new element counts as changed.
     */
    transient boolean mChanged = true;

    Elem(String value)
    {
      mValue = value;
    }

    public boolean canBePersisted() { return true; }
    public boolean getHasBeenPersisted() { return mPersisted; }
    public void setHasBeenPersisted(boolean b) { mPersisted = b; }
    public boolean getPCollChanged() { return mChanged; }
    public void setPCollChanged(boolean b) { mChanged = b; }
    public long getPersistentId() { return mId; }
    public void setPersistentId(long id) { mId = id; }
    public long getPCollParentId() { return mParentId; }
    public void setPCollParentId(long id) { mParentId = id; }
  }

  @Before
  public void setUp()
  {
    mTxn = DatabaseTransactionFactory.getFactory()
             .create("jdbc:h2:mem:pcoll" + (++sCount) + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
  }

  private PCollection create(int capacity, int activeNodes)
  {
    // The manager is named T, and stored queries its rows as PS_T; resolveName is called before
    // the collection is created.
    PCollManager mgr = new PCollManager(mTxn, "T", mTxn.getPersistManagerClassName(), true, false);
    mgr.resolveName();
    return mgr.createCollection("C", capacity, activeNodes, -1);
  }

  private int stored(PCollection coll, String where) throws Exception
  {
    // Counts the rows stored for this collection that also match where.
    ResultSet rs = mTxn.getInternalConnection(true).createStatement()
                     .executeQuery("SELECT COUNT(*) FROM PS_T WHERE COLLID = " + coll.getId() + " AND " + where);
    rs.next();
    return rs.getInt(1);
  }

  @Test
  public void keepsOrderWhileNodesAndElementsSpillToTheDatabase() throws Exception
  {
    // Nodes of 4 with only 2 active force writing out long before 50 elements.
    PCollection coll = create(4, 2);
    // elementWithId throws 28034 unless this was called, as the last test shows.
    coll.enableIdAccess();
    // A plain list receiving the same operations serves as the reference order.
    List<String> expected = new ArrayList<String>();
    for (int i = 0; i < 50; i++)
    {
      coll.addElement(new Elem("e" + i));
      expected.add("e" + i);
    }
    coll.insertElementAt(new Elem("i0"), 0);
    expected.add(0, "i0");
    coll.insertElementAt(new Elem("i27"), 27);
    expected.add(27, "i27");
    coll.setElementAt(new Elem("s10"), 10);
    expected.set(10, "s10");
    coll.removeElementAt(40);
    expected.remove(40);
    coll.removeElementAt(0);
    expected.remove(0);
    // Rows exist in both ID ranges, with over 20 positive ones, so much of the collection went to
    // the database.
    assertTrue(stored(coll, "ID < 0") > 0);
    assertTrue(stored(coll, "ID > 0") > 20);
    // Taken before the full walk so the id lookup at the end has to find the element again.
    long id = ((Elem) coll.elementAt(2)).getPersistentId();
    assertEquals(expected.size(), coll.size());
    for (int i = 0; i < expected.size(); i++)
      assertEquals(expected.get(i), ((Elem) coll.elementAt(i)).mValue);
    assertEquals(expected.get(2), ((Elem) coll.elementWithId(id)).mValue);
    Elem last = (Elem) coll.elementAt(expected.size() - 1);
    // 50 added, two inserted and two removed leave 50 elements, so the last index is 49.
    assertEquals(expected.size() - 1, coll.indexOf(last));
    coll.removeAllElements();
    assertEquals(0, coll.size());
    // Clearing also deletes every stored row of this collection.
    assertEquals(0, stored(coll, "1 = 1"));
  }

  @Test
  public void aMarkerAddedToANodeCountsAsPassivated()
  {
    PCollNode root = create(4, 2).getRoot();
    root.addPersistentMarker(99, 1);
    StringWriter out = new StringWriter();
    root.printNode(new PrintWriter(out), 2);
    // The message argument prints the whole output if the prefix check fails.
    assertTrue(out.toString(), out.toString().startsWith("Pers #PsvElems=1,"));
  }

  @Test
  public void removingAllObjectsOfABranchLetsGoOfItsActiveLeaves() throws Exception
  {
    // With 100 active nodes allowed, all leaves of the 20 elements stay active.
    PCollection coll = create(4, 100);
    for (int i = 0; i < 20; i++)
      coll.addElement(new Elem("e" + i));
    coll.getRoot().removeAllObjects();
    // The count is private, so it is read by reflection; zero means the removed leaves no longer
    // count as active.
    java.lang.reflect.Field active = PCollection.class.getDeclaredField("mNumActiveLeafNodes");
    active.setAccessible(true);
    assertEquals(0, active.getInt(coll));
  }

  /**
   * Passes only when r throws a JboException with this code; no exception fails, and other
   * exception types propagate.
   */
  private static void assertCode(String code, Runnable r)
  {
    try
    {
      r.run();
      fail();
    }
    catch (JboException e)
    {
      assertEquals(code, e.getErrorCode());
    }
  }

  @Test
  public void refusesUnknownStoreAndIdAccessNotEnabledOrInvalid()
  {
    // 28000: the store class no.Such is refused when the manager is built.
    assertCode("28000", () -> new PCollManager(mTxn, "T", "no.Such", true, false));
    PCollection coll = create(4, 2);
    // 28034: id access is used before enableIdAccess.
    assertCode("28034", () -> coll.elementWithId(1));
    coll.enableIdAccess();
    // 28035: after enabling, id 0 is refused.
    assertCode("28035", () -> coll.elementWithId(0));
  }
}
