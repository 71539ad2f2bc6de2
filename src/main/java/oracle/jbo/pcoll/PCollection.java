package oracle.jbo.pcoll;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.PCollException;
import oracle.jbo.common.Diagnostic;

/**
 * A large list of elements kept in a tree of nodes (PCollNode) whose leaf nodes and elements are
 * written to the store of its manager and read back on demand. At most maxActiveNodes leaf nodes
 * stay in memory: using one more passivates the least recently used ones. With id access
 * enabled, the resident elements and nodes are kept by persistent id in the active table, and an
 * element is also found by its id.
 */
public class PCollection
{
  private final PCollManager mMgr;
  private final int mId;
  private final String mName;
  private final int mNodeCapacity;
  private final int mMaxActiveNodes;
  private final PersistManager mPersMgr;
  private int mCommitThreshhold;
  private int mChangesSinceCommit;
  private boolean mCollectionOfOne;
  private PCollNode mRoot;
  private HashMap mActiveTab;
  private PCollNode mLRUNode;
  private PCollNode mMRUNode;
  private int mNumActiveLeafNodes;
  int count_persMgrCalls;
  int count_passivateElemCalls;

  /**
   * The listener of a collection whose elements have no owner: ids come from the manager.
   */
  private PCollListener mListener = new PCollListener()
  {
    public long getNextObjId()
    {
      return mMgr.getNextObjId(mId);
    }

    public void beforePassivateElement(PCollection coll, PCollPersistable elem)
    {
      if (Diagnostic.isOn())
        Diagnostic.println("PCollection " + mName + ": writing element " + elem.getPersistentId());
    }

    public void afterActivateElement(PCollection coll, PCollPersistable elem)
    {
      if (Diagnostic.isOn())
        Diagnostic.println("PCollection " + mName + ": read element " + elem.getPersistentId());
    }
  };

  PCollection(PCollManager mgr, int id, String name, int nodeCapacity, int maxActiveNodes,
              PersistManager persMgr, int commitThreshhold)
  {
    mMgr = mgr;
    mId = id;
    mName = name;
    mNodeCapacity = nodeCapacity;
    mMaxActiveNodes = maxActiveNodes;
    mPersMgr = persMgr;
    mCommitThreshhold = commitThreshhold;
    mRoot = new PCollNode(this, null, true);
  }

  public int getId()
  {
    return mId;
  }

  public String getName()
  {
    return mName;
  }

  public PCollListener getListener()
  {
    return mListener;
  }

  /**
   * The owner of the elements: it gives their ids and is told when they are written and read.
   */
  public void setListener(PCollListener listener)
  {
    mListener = listener;
  }

  PersistManager getPersistManager()
  {
    return mPersMgr;
  }

  int getNodeCapacity()
  {
    return mNodeCapacity;
  }

  PCollNode getRoot()
  {
    return mRoot;
  }

  void setRoot(PCollNode root)
  {
    mRoot = root;
  }

  long getNextNodeId()
  {
    return mMgr.getPersistentNextNodeId(mId);
  }

  /**
   * Commits the store after every threshhold changing operations (add, insert, set, remove,
   * passivate); 0 never commits.
   */
  public void setCommitThreshhold(int threshhold)
  {
    mCommitThreshhold = threshhold;
  }

  private void changed()
  {
    if (mCommitThreshhold > 0 && ++mChangesSinceCommit >= mCommitThreshhold)
    {
      mPersMgr.commit();
      mChangesSinceCommit = 0;
    }
  }

  /**
   * A collection of one holds only the element last added, and keeps its node in memory when its
   * elements are passivated.
   */
  public void setCollectionOfOne(boolean flag)
  {
    mCollectionOfOne = flag;
  }

  boolean isCollectionOfOne()
  {
    return mCollectionOfOne;
  }

  void notifyPCollEvent(int event, Object obj, String where)
  {
    // 1 locked node, 2 node with elements that stay, 3 element that stays, 4 node used
    if (Diagnostic.isOn())
      Diagnostic.println("PCollection " + mName + " event " + event + " at " + where + ": " + obj);
  }

  // ---- active leaf nodes, most recently used last

  void incrNumActiveLeafNodes()
  {
    mNumActiveLeafNodes++;
  }

  void decrNumActiveLeafNodes()
  {
    mNumActiveLeafNodes--;
  }

  /**
   * Moves node to the most recently used end, then passivates the least recently used leaf nodes
   * while more than the limit are active; the root and a node not linked to its parent yet stay.
   */
  void nodeRecentlyUsed(PCollNode node)
  {
    if (node != mMRUNode)
    {
      dropFromRUChain(node);
      node.mPrevRUNode = mMRUNode;
      if (mMRUNode != null)
        mMRUNode.mNextRUNode = node;
      else
        mLRUNode = node;
      mMRUNode = node;
    }
    for (PCollNode n = mLRUNode; n != null && n != node && mNumActiveLeafNodes > mMaxActiveNodes;)
    {
      PCollNode next = n.mNextRUNode;
      if (n.mIsLeaf && n.mParent != null)
        n.passivate();
      n = next;
    }
  }

  void dropFromRUChain(PCollNode node)
  {
    if (node.mPrevRUNode != null)
      node.mPrevRUNode.mNextRUNode = node.mNextRUNode;
    else if (mLRUNode == node)
      mLRUNode = node.mNextRUNode;
    if (node.mNextRUNode != null)
      node.mNextRUNode.mPrevRUNode = node.mPrevRUNode;
    else if (mMRUNode == node)
      mMRUNode = node.mPrevRUNode;
    node.mPrevRUNode = null;
    node.mNextRUNode = null;
  }

  // ---- active objects by id

  /**
   * Keeps the resident elements and nodes by persistent id from now on, so that elementWithId
   * finds them.
   */
  public void enableIdAccess()
  {
    if (mActiveTab == null)
    {
      mActiveTab = new HashMap();
      mRoot.addToActiveTabRecurse();
    }
  }

  /**
   * An element without an id gets one from the listener.
   */
  void addToActiveTab(PCollPersistable obj)
  {
    if (mActiveTab == null)
      return;
    if (obj.getPersistentId() == 0)
      obj.setPersistentId(mListener.getNextObjId());
    mActiveTab.put(Long.valueOf(obj.getPersistentId()), obj);
  }

  void removeFromActiveTab(long id)
  {
    if (mActiveTab != null)
      mActiveTab.remove(Long.valueOf(id));
  }

  PCollPersistable activeObjWithId(long id)
  {
    return mActiveTab == null ? null : (PCollPersistable) mActiveTab.get(Long.valueOf(id));
  }

  Object activeObjsTab()
  {
    return mActiveTab;
  }

  /**
   * The element of that id, read back from the store (with the nodes above it) when it is not in
   * memory; null when there is none.
   */
  public PCollPersistable elementWithId(long id)
  {
    if (mActiveTab == null)
      PCollException.throwException(CSMessageBundle.class, "28034", new Object[]{mName, Integer.valueOf(mId)}, null);
    if (id <= 0)
      PCollException.throwException(CSMessageBundle.class, "28035",
                                    new Object[]{mName, Integer.valueOf(mId), Long.valueOf(id)}, null);
    PCollPersistable elem = activeObjWithId(id);
    return elem != null ? elem : PCollNode.activateObjWithId(this, id);
  }

  // ---- elements by position

  public long size()
  {
    return mRoot.mNumOfObjs;
  }

  public void addElement(PCollPersistable elem)
  {
    if (mCollectionOfOne)
      removeAllElements();
    mRoot.addObject(elem);
    changed();
  }

  public void insertElementAt(PCollPersistable elem, long index)
  {
    mRoot.insertObjectAt(elem, index);
    changed();
  }

  public void setElementAt(PCollPersistable elem, long index)
  {
    mRoot.setObjectAt(elem, index);
    changed();
  }

  /**
   * Removes the element at index; a tree left without elements starts again from an empty leaf.
   */
  public void removeElementAt(long index)
  {
    mRoot.removeObjectAt(index);
    if (!mRoot.mIsLeaf && mRoot.mElems.size() == 0)
    {
      dropFromRUChain(mRoot);
      removeFromActiveTab(mRoot.mNodeId);
      mRoot = new PCollNode(this, null, true);
    }
    changed();
  }

  public PCollPersistable elementAt(long index)
  {
    return mRoot.objectAt(index);
  }

  /**
   * The position of a resident element (id access enabled), or -1.
   */
  public long indexOf(PCollPersistable elem)
  {
    PCollNode leaf = (PCollNode) activeObjWithId(elem.getPCollParentId());
    if (leaf == null)
      return -1;
    try
    {
      leaf.mLockCount++;
      return leaf.indexOf(elem);
    }
    finally
    {
      leaf.mLockCount--;
    }
  }

  /**
   * Drops every element, here and in the store.
   */
  public void removeAllElements()
  {
    mPersMgr.deleteAll(mId);
    mLRUNode = null;
    mMRUNode = null;
    mNumActiveLeafNodes = 0;
    if (mActiveTab != null)
      mActiveTab.clear();
    mRoot = new PCollNode(this, null, true);
    changed();
  }

  // ---- the whole collection

  /**
   * Writes every element and leaf node to the store. The root stays in memory and is written too,
   * as the collection's header that activate reads back.
   */
  public void passivate()
  {
    if (mRoot.mIsLeaf)
    {
      for (int i = 0; i < mRoot.mElems.size(); i++)
      {
        Object elem = mRoot.mElems.elementAt(i);
        if (!(elem instanceof PersistentMarker))
          PCollNode.passivateElem((PCollPersistable) elem, mRoot, this, -1);
      }
    }
    else
      mRoot.passivateBranch();
    PCollNode.passivateElem(mRoot, null, this, mRoot.mNumOfObjs);
    addToActiveTab(mRoot);
    nodeRecentlyUsed(mRoot);
    changed();
  }

  /**
   * Reads the collection's header, the root stored by passivate under rootId, in place of the
   * root; without one the collection stays as it is (empty when just opened).
   */
  public void activate(long rootId)
  {
    PCollNode root = (PCollNode) PCollNode.activateElemWithId(this, rootId);
    if (root == null)
      return;
    dropFromRUChain(mRoot);
    if (mRoot.mIsLeaf)
      decrNumActiveLeafNodes();
    removeFromActiveTab(mRoot.mNodeId);
    root.mColl = this;
    if (root.mIsLeaf)
      incrNumActiveLeafNodes();
    mRoot = root;
    nodeRecentlyUsed(root);
    addToActiveTab(root);
  }

  /**
   * Commits the writes (where a commit threshold is set) and lets go of the elements.
   */
  public void close()
  {
    if (mCommitThreshhold > 0)
      mPersMgr.commit();
    mActiveTab = null;
    mLRUNode = null;
    mMRUNode = null;
    mRoot = null;
  }
}
