package oracle.jbo.pcoll;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.PCollException;
import oracle.jbo.common.Diagnostic;

/**
 * A node of the paged tree behind PCollection. A branch holds child nodes, and a leaf holds
 * elements. Either may hold PersistentMarkers in place of passivated entries. mNumOfObjs counts
 * the objects below the node and drives position lookups.
 */
public class PCollNode
  implements Serializable, PCollPersistable {
    /**
     * Stored nodes are read back with this class, so this value must stay fixed for them to
     * deserialize.
     */
    static final long serialVersionUID = -1725543709925887570L;
    static final String mIndent = "   "; // for indented debug trace

    // Tree attributes (ids, leaf flag, count and elems are serialized)
    long mNodeId = 0;                // object id which uniquely identifies this object
    PCollNode mLeftSib = null;       // Left sibling
    long mLeftSibId = 0;             // Left sibling id
    PCollNode mRightSib = null;      // Right sibling
    long mRightSibId = 0;            // Right sibling id
    boolean mIsLeaf = false;         // Indicates whether this is a branch node or a leaf
    long mNumOfObjs = 0;             // #objects this node is the parent for
    Vector mElems = null;            // child nodes (branch) or elements (leaf), any of which may be a PersistentMarker

    // Non-Persistent attributes
    PCollection mColl = null;        // owning collection
    PCollNode mParent = null;        // Pointer to parent
    long mParentId = 0;
    PCollNode mPrevRUNode = null;    // Pointer to next less recently used node
    PCollNode mNextRUNode = null;    // Pointer to next more recently used node
    boolean mPCollChanged = false;   // T -> indicates at least one element removed, added to/from
                                      //   this node, or node removed/added to root,
                                      //   or left/right sibling changed from/to this node
    boolean mHasBeenPersisted = false;
    int mNumPassivatedElems = 0;     // number of persistent markers in mElems
    int mLockCount = 0;              // use to prevent passivation when object is being accessed


    /**
     * A new node is marked changed, so its first passivation writes it. It enters the active table
     * and the recently-used chain straight away.
     */
    public PCollNode(PCollection coll, PCollNode parent, boolean isLeaf) {
        mNodeId = coll.getNextNodeId();
        mColl = coll;
        setParent(parent);
        mElems = new Vector();
        mIsLeaf = isLeaf;
        if (mIsLeaf) {
            mColl.incrNumActiveLeafNodes();
        }
        mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/cons");
        mColl.nodeRecentlyUsed(this);
        mColl.addToActiveTab(this);
        setPCollChanged(true);
    }

    void ASSERT(boolean cond, String info) {
        Diagnostic.ASSERT(cond, info + "\n---Node " + getNodeInfo() + "\n---Pers " + getNodePersInfo());
    }

    public boolean canBePersisted() {
        return true;
    }

    public boolean getHasBeenPersisted() {
        return mHasBeenPersisted;
    }
    
    public void setHasBeenPersisted(boolean flag) {
        mHasBeenPersisted = flag;
    }
    
    public boolean getPCollChanged() {
        return mPCollChanged;
    }
    
    public void setPCollChanged(boolean flag) {
        mPCollChanged = flag;
    }
    
    public long getPersistentId() {
        return mNodeId;
    }
    
    /**
     * Node ids come only from coll.getNextNodeId at construction, so this deliberately does
     * nothing.
     */
    public void setPersistentId(long id) {
        // node ids cannot be changed
    }
    
    public long getPCollParentId() {
        return mParentId;
    }
    
    public void setPCollParentId(long id) {
        mParentId= id;
    }
    
    /**
     * Nodes carry no keys.
     */
    public Object[] getPCollKeys() {
        return null;
    }
    
    void setParent(PCollNode parent) {
        mParent = parent;

        // maintain self-parent pointer
        long parentId = (mParent != null ? mParent.mNodeId : 0);
        // A changed parent id marks the node changed. This is needed because the parent id is
        // passed to the store on insert/update and is not part of the serialized form.
        if (mParentId != parentId) {
            mParentId = parentId;
            setPCollChanged(true);
        }
    }

    PCollNode getLeftSib(boolean activate) {
        if (mLeftSibId == 0) {              // there is no left sibling
            return null;
        }
        // A zero pointer with a non-zero id means the sibling was passivated, or has not yet been
        // resolved. It is found again at index-1 in the same parent, because sibling links only
        // ever join children of one parent.
        if (mLeftSib == null) {             // we only have the left sib id
            int index = mParent.mElems.indexOf(this);
            if (index < 0) {
                Diagnostic.ASSERT(false, "Node not in parent: " + getNodeInfo());
            }
            if (activate) {
                // With activate set, a passivated sibling is loaded from storage. Without it, a
                // marker leaves mLeftSib null and the method returns null even though a sibling
                // exists.
                mLeftSib = (PCollNode)mParent.getElemAt(index-1);
            }
            else {
                Object elem = mParent.mElems.elementAt(index-1);
                if (elem instanceof PCollNode) {
                    mLeftSib = (PCollNode)elem;
                }
            }
        }
        return mLeftSib;
    }

    // If left sibling changes, then this node changes
    void setLeftSib(PCollNode leftSib) {
        // Only a change of id marks the node changed. Swapping in a live object for the same id
        // does not.
        mLeftSib = leftSib;

        // maintain left sibling id
        long leftSibId = (mLeftSib != null ? mLeftSib.mNodeId : 0);
        if (mLeftSibId != leftSibId) {
            mLeftSibId = leftSibId;
            setPCollChanged(true);
        }
    }

    PCollNode getRightSib(boolean activate) {
        if (mRightSibId == 0) {          // there is no right sibling
            return null;
        }
        if (mRightSib == null) {         // we only have the right sib id
            int index = mParent.mElems.indexOf(this);
            if (index < 0) {
                Diagnostic.ASSERT(false, "Node not in parent: " + getNodeInfo());
            }
            if (activate) {
                mRightSib = (PCollNode)mParent.getElemAt(index+1);
            }
            else {
                Object elem = mParent.mElems.elementAt(index+1);
                if (elem instanceof PCollNode) {
                    mRightSib = (PCollNode)elem;
                }
            }
        }
        return mRightSib;
    }

    // If right sibling changes, then this node changes
    void setRightSib(PCollNode rightSib) {
        mRightSib = rightSib;

        // maintain right sibling id
        long rightSibId = (mRightSib != null ? mRightSib.mNodeId : 0);
        if (mRightSibId != rightSibId) {
            mRightSibId = rightSibId;
            setPCollChanged(true);
        }
    }

    // In the context of this node as the parent, given an element id into the
    //  children vector, return the child
    PCollPersistable getElemAt(int index) {
        Object elem = mElems.elementAt(index);
        if (elem instanceof PersistentMarker) {
            // If the object is still in the active table, it is returned without replacing the
            // marker. The marker and mNumPassivatedElems are then left as they are.
            PCollPersistable tmp = mColl.activeObjWithId(
                                   ((PersistentMarker)elem).mPersistentId);
            if (tmp == null) {   // the reqd object is not in memory
                elem = activateElemAt(index, (PersistentMarker)elem);
            }
            else {
                elem = tmp;
            }
        }
        return (PCollPersistable)elem;
    }
    
    public static void closeInputStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
                inputStream.close();
            } catch (IOException e) {
			}
		} //if
	}
	
	public static void closeOutputStream(OutputStream outputStream) {
		if (outputStream != null) {
			try {
                outputStream.close();
            } catch (IOException e) {
			}
		} //if
	}
	
    // utility function - given an id, load the PCollPersistable object
    static PCollPersistable activateElemWithId(PCollection coll, long id) {
        PersistManager persMgr = coll.getPersistManager();

        // nothing to retrieve if no persistence manager exists
        if (persMgr == null) {
           return null;
        }

        // retrieve serialized element from storage, and construct the
        //  object
        long storedParentId[] = new long[1];
        // retrieve returns {PCollKeyInfo[], InputStream} and writes the stored parent id into
        // storedParentId[0]. The row is not removed on read, which is why the element is then
        // marked persisted and later passivations update rather than insert.
        Object retVal[] = persMgr.retrieve(
                                id,
                                coll.getId(),
                                false,              // removeAfterRead,
                                storedParentId);
        // Null is returned when the store has nothing for this id. activateElemAt passes that null
        // on without touching the marker.
        if (retVal == null || retVal[1] == null) {
            return null;
        }
        PCollKeyInfo keyInfo[] = (PCollKeyInfo [])retVal[0];
        InputStream  serStream = (InputStream)retVal[1];
        ObjectInputStream inpStream = null;
        PCollPersistable elem = null;

        try {
            // de-serialize into object
            inpStream = new PCollInputStream(coll,
                                             coll.getListener(),
                                             keyInfo,
                                             serStream);
            elem = (PCollPersistable)inpStream.readObject();
            elem.setHasBeenPersisted(true);   // after retrieve, i'm persistent
            elem.setPCollParentId(storedParentId[0]);

            // notify the listener of the activate event
            if (id > 0) {
                coll.getListener().afterActivateElement(coll, elem);
            }
        }
        catch (Exception exp) {
           Diagnostic.printStackTrace(exp);
           PCollException.throwException(CSMessageBundle.class,
                 "28021",
                 new Object[] { coll.getName(),
                                 new Integer(coll.getId()),
                                 new Long(id) },
                 exp);
        } finally {
			// The object stream is closed before the raw stream it wraps. Both close quietly, so a
			// close failure does not hide the result or an earlier exception.
			closeInputStream(inpStream);
			inpStream = null;
			closeInputStream(serStream);
			serStream = null;
		}
        return elem;
    }

    // "this" is the parent containing the persistent marker
    //  - replace the persistent marker with the reqd object
    void replacePersistentMarker(int index, PCollPersistable replaceElem) {
        mElems.setElementAt(replaceElem, index);  // replace persistent marker with the retrieved elem
        // Keeps mNumPassivatedElems equal to the number of markers in mElems, which printNode
        // asserts.
        mNumPassivatedElems--;
        if (replaceElem instanceof PCollNode) {
            PCollNode replaceNode = (PCollNode)replaceElem;
            // mColl and the parent link are not serialized, so they are restored from this parent.
            // setParent also sets mParentId to this node's id.
            replaceNode.mColl = mColl;
            replaceNode.setParent(this);

            // update counts, recently used, active objs
            if (replaceNode.mIsLeaf) {
                mColl.incrNumActiveLeafNodes();
            }
            // ensure this child is put into the recently used chain
            mColl.notifyPCollEvent(4, replaceNode, "nodeRecentlyUsed/elemReplaced");
            mColl.nodeRecentlyUsed(replaceNode);
        }
        mColl.addToActiveTab(replaceElem);
    }

    // "this" is the parent containing the persistent marker
    //  - replace the persistent marker with the reqd object
    PCollPersistable activateElemAt(int index, PersistentMarker pMarker) {
        // retrieve serialized element from storage, and construct the
        //  object
        PCollPersistable elem = activateElemWithId(mColl, pMarker.mPersistentId);

        // A null here means nothing was retrieved, and the marker stays in place.
        if (elem == null) {
           return null;
        }

        replacePersistentMarker(index, elem);
        return elem;
    }

    // Given the object id, load the object and then its ancestors until
    //  an ancestor that is already in memory is reached.
    public static PCollPersistable activateObjWithId(PCollection coll, long id) {
        // retrieve serialized element from storage, and construct the
        //  object
        PCollPersistable elem = activateElemWithId(coll, id);
        // Returns the object that was asked for, not the last ancestor activated.
        if (elem == null) {
           return null;
        }
        PCollPersistable leafElem = elem;

        // now find the tree node within which the reqd object has to be plugged in
        //  - find the parent of this object
        //  - if parent exists, 
        //     find the index of the node within parent 
        //     replace the persistent-marker with the object
        //     return the object
        //  - else activate the parent
        //     repeat the find process till you get a parent that exists/found
        int index;
        PCollNode parentNode = null;
        boolean parentFound = false;

        while (true) {
            // Walks upward one ancestor per pass. Each activated parent is plugged into its own
            // parent in the next pass, until an ancestor already in memory is reached.
            long parentId = elem.getPCollParentId();

            // get the parent
            parentNode = (PCollNode)coll.activeObjWithId(parentId);
            if (parentNode == null) {   // the parent is not in memory, activate the parent node alone
                // Only this parent node is loaded. Its other children remain markers.
                parentNode = (PCollNode)activateElemWithId(coll, parentId);

                // put into datastructures maintained for keeping track of active objects, and caring
                //  for memory utilization
                coll.notifyPCollEvent(4, parentNode, "nodeRecentlyUsed/activateParent");
                coll.nodeRecentlyUsed(parentNode);
                parentNode.mColl = coll;     // set the coll pointer
                parentFound = false;
            }
            else {
                parentFound = true;
            }

            // scan the node for the required element, if found, replace it
            //  with the element that was passed in
            for (index = 0; index < parentNode.mElems.size(); index++) {
                Object tmpElem = parentNode.mElems.elementAt(index);
                if (tmpElem instanceof PersistentMarker) {
                    if (((PersistentMarker)tmpElem).mPersistentId == id ) {
                        // found the child at index "index"
                        parentNode.replacePersistentMarker(index, elem);
                        // The break leaves index at the match. Running off the end leaves index
                        // equal to size, which the test below treats as not found.
                        break;
                    }
                }
                else if (tmpElem instanceof PCollPersistable) {
                    if (((PCollPersistable)tmpElem).getPersistentId() == id) {
                        // oops! did not find the persistent marker, but found the object itself
                        PCollException.throwException(CSMessageBundle.class, 
                                                      "28036",
                                                      new Object[] { coll.getName(),
                                                                     new Integer(coll.getId()),
                                                                     new Long(id),
                                                                     new Long(parentId) },
                                                      null);
                    }
                }
            }

            // oops! did not find the child
            if (index >= parentNode.mElems.size()) {
                PCollException.throwException(CSMessageBundle.class, 
                                              "28037",
                                              new Object[] { coll.getName(),
                                                             new Integer(coll.getId()),
                                                             new Long(id),
                                                             new Long(parentId) },
                                              null);
            }

            // if parent was found in memory, my mission is accomplished
            if (parentFound) {
                // An ancestor that was already resident is already linked into the tree, so the
                // walk stops there.
                break; 
            }

            // prepare for the next iteration
            elem = parentNode;
            // The parent just activated is now the element to plug into its own parent, which is
            // located by its id.
            id = parentId;
        }
        return leafElem;
    }


    // Put the object into the persistence store, replacing it in the parent
    //  with a persistent marker.
    //  persistentid = 0 implies create a new persistent id and put object of the first time
    static boolean passivateElem(PCollPersistable elem, PCollNode parent,
                                 PCollection coll, long numOfObjs) {
        
        // guard against reentrancy
        if (coll.count_passivateElemCalls > 0) {
            Diagnostic.ASSERT(false, "Recursion/Reentrancy into passivateElem");
        }
        // This counter turns nested passivation within the same collection into an assertion.
        coll.count_passivateElemCalls++;

        // maybe the object is not persistable, so ignore
        if (!elem.canBePersisted()) {
            coll.count_passivateElemCalls--;
            coll.notifyPCollEvent(3, elem, "passivateElem/cantPersist");
            return false;
        }

        OutputStream  serStream = null;
        ObjectOutputStream outStream = null;
        // persistent id is used for identifying the object during serialization
        long elemId = elem.getPersistentId();
        long parentId = elem.getPCollParentId();
        // Id 0 means the element has never had an id, so one is taken from the listener. Nodes
        // ignore setPersistentId, since their ids are fixed at construction.
        if (elemId == 0) {
            elemId = coll.getListener().getNextObjId();
            elem.setPersistentId(elemId);
        }
        
        try {
            // serializable object
            if (elem.getPCollChanged()) {
                // Only positive ids are reported to the listener. activateElemWithId applies the
                // same test before afterActivateElement.
                if (elemId > 0) {
                    // notify the listener of the passivate event
                    coll.getListener().beforePassivateElement(coll, elem);
                }
                serStream = new ByteArrayOutputStream();
                outStream = new PCollOutputStream((ByteArrayOutputStream)serStream);
                outStream.writeObject(elem);
                PCollKeyInfo keyInfo[] = ((PCollOutputStream)outStream).getKeyArr();
                serStream.flush();
                byte[] serializedElem = ((ByteArrayOutputStream)serStream).toByteArray();

                PersistManager persMgr = coll.getPersistManager();
                // The first write inserts and later writes update. After a successful write the
                // element counts as persisted, so the next one updates.
                if (! elem.getHasBeenPersisted()) {
                    if (coll.count_persMgrCalls > 0) {
                        Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.insert");
                    }
                    coll.count_persMgrCalls++;
                    persMgr.insert(elemId,
                            parentId,
                            coll.getId(),
                            keyInfo,
                            serializedElem);
                    coll.count_persMgrCalls--;
                } else {
                    if (coll.count_persMgrCalls > 0) {
                        Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.update");
                    }
                    coll.count_persMgrCalls++;
                    persMgr.update(elemId,
                            parentId,
                            coll.getId(),
                            keyInfo,
                            serializedElem);
                    coll.count_persMgrCalls--;
                }
                elem.setHasBeenPersisted(true);
            } else {
                // An unchanged element is not rewritten, because the stored copy is taken as
                // current. It is still dropped from the active table and replaced by a marker.
                Diagnostic.println("$$skip for no change$$ id=" + elemId);
            }

            // remove object from the active object tab, so that it can be
            //  cleaned up by the gc when there are no other references to
            //  this element
            coll.removeFromActiveTab(elemId);

            // replace pointer to the elem in parent with persistent marker
            if (parent != null) {
                int index = parent.mElems.indexOf(elem);
                if (index < 0) {
                    Diagnostic.ASSERT(false, "Persistable obj not in parent, id: "
                                       +  elemId + ", obj: " + elem);
                }
                // Markers for nodes carry the subtree object count, so position scans in the
                // parent work without activating the child. Leaf elements are passed -1, because
                // their markers are never counted that way.
                parent.mElems.setElementAt(
                           new PersistentMarker(elemId, numOfObjs),
                           index);
                parent.mNumPassivatedElems++;
            }
        }
        catch (Exception exp) {
           PCollException.throwException(CSMessageBundle.class, 
                                         "28020",
                                         new Object[] { coll.getName(),
                                                        new Integer(coll.getId()),
                                                        new Long(elemId) },
                                         exp);
        }
        finally {
            closeOutputStream(outStream);
            outStream = null;
            closeOutputStream(serStream);
            serStream = null;
        }
        // A passivated node leaves the recently-used chain so that it is not chosen again for
        // passivation.
        if (elem instanceof PCollNode) {
            coll.dropFromRUChain((PCollNode)elem);
        }
        coll.count_passivateElemCalls--;
        return true;
    }

    // Scan down the tree from this node and passivate all the leaf nodes
    //  below it. If at any stage a leaf cannot be passivated, the method
    //  returns false, else it returns true.
    boolean passivateBranch() {
        // Only leaves are passivated, each also passivating its elements. Branch nodes stay
        // resident. The method stops at the first failure, and leaves already passivated stay
        // passivated.
        if (mIsLeaf) {
            return passivate();
        }

        // if this is not a leaf, call passivate on all children
        for (int index = 0; index < mElems.size(); index++) {
            Object child = mElems.elementAt(index);
            if (! (child instanceof PersistentMarker)) {
                if ( ! ((PCollNode)child).passivateBranch()){
                    return false;  // this node failed passivate process
                }
            }
        }
        return true;
    }

    // passivate all objects of this (leaf) node, then the node itself
    boolean passivate() {
        // if i am locked as in useCount > 0, then i cant be passivated
        if (mLockCount > 0) {
            mColl.notifyPCollEvent(1, this, "passivate/nonZeroLock");
            return false;
        }
        // The lock makes a nested passivate of this same node, for example one triggered through
        // listener or RU events, return false. It is released in finally even if passivateElem
        // throws.
        try {
            mLockCount++;
            boolean success = true;
            if (mIsLeaf) {
               for (int index = 0; index < mElems.size(); index++) {
                 Object elem = mElems.elementAt(index);
                 if (!(elem instanceof PersistentMarker)) {
                   if (! passivateElem((PCollPersistable)elem, this, mColl, -1)) {
                     // passivateElem returns false, when elem cant be passivated
                    success = false;
                   }
                 }
               }
            }
            if (!success) {
                mColl.notifyPCollEvent(2, this, "passivate/notAllPers");
                return false;
            }
    
            // In a collection of one the node itself stays resident. Its leaf elements are still
            // passivated, and the active-leaf count is still lowered below.
            if (! mColl.isCollectionOfOne()) {
                // passivate this node
                getLeftSib(false);      // we need to make sure left sib has become a persistent marker and
                getRightSib(false);     //  right sib has become a persistent marker
                // getLeftSib/getRightSib(false) above only pick up neighbours that are already
                // resident. They are needed here so that their back-pointers can be cleared once
                // this node becomes a marker.
                passivateElem(this , mParent, mColl, mNumOfObjs);
                // passivate marker to maintain sibling chain
                if (mLeftSib != null) {
                    // Only the neighbours' object pointers are cleared. Their ids are kept, so
                    // they re-resolve this node through the parent's marker and no longer hold the
                    // passivated node in memory.
                    mLeftSib.mRightSib = null;    // would be good to get into replacePersistentMarker
                }
                if (mRightSib != null) {
                    mRightSib.mLeftSib = null;    // would be good to get into replacePersistentMarker
                }
            }
            if (mIsLeaf) {
                mColl.decrNumActiveLeafNodes();
            }
            return true;
        }
        finally {
            mLockCount--;
        }
    }

    ////////////    here starts the node-tree part   ///////////////

    // Custom serialization: only ids, leaf flag, count and elems are written
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        mNodeId = in.readLong();
        mLeftSibId = in.readLong();
        mRightSibId = in.readLong();
        mIsLeaf = in.readBoolean();
        mNumOfObjs = in.readLong();
        mElems = (Vector)in.readObject();
        mHasBeenPersisted = true;
        // Every deserialized element is counted as a persistent marker. The marker-count checks in
        // printNode rely on that. The transient links (mColl, mParent, sibling pointers) stay null
        // until replacePersistentMarker or activateObjWithId restores them.
        mNumPassivatedElems = mElems.size();
    }

    /**
     * The field order must match readObject exactly. Nodes already in the persistence store were
     * written with this layout.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(mNodeId);
        out.writeLong(mLeftSibId);
        out.writeLong(mRightSibId);
        out.writeBoolean(mIsLeaf);
        out.writeLong(mNumOfObjs);
        out.writeObject(mElems);
    }

    /**
     * Three spaces per depth level. For example, depth 2 gives six spaces.
     */
    String indent(int depth) {
        String indent = "";
        for (int cnt = 0; cnt < depth; cnt++) {
            indent += mIndent;
        }
        return indent;
    }

    //////  debugging, maintenance, statistics gathering functions  ////////

    boolean isInTree(PCollPersistable node) {
        // Only resident children are searched. A subtree behind a marker is never looked into.
        if (node == this) {
            return true;
        }
        for (int ptr = 0; ptr < mElems.size(); ptr++) {
            Object elem = mElems.elementAt(ptr);
            if (elem instanceof PCollPersistable) {
                if (elem == node) {
                    return true;
                }
                if ((elem instanceof PCollNode) && ((PCollNode)elem).isInTree(node)) {
                    return true;
                }
            }
        }
        return false;
    }

    String getNodeInfo() {
        String parStr = mParent == null ? "null" : ("" + mParent.mNodeId);
        return "id=" + mNodeId + (mIsLeaf ? ", Leaf " : ", Branch ") + "#Objs=" + mNumOfObjs + 
                ",#Elems=" + mElems.size() + ",Par=" + parStr;
    }

    String getNodePersInfo() {
        return "#PsvElems=" + mNumPassivatedElems + ",Pers?=" + mHasBeenPersisted +
               ",LSib=" + mLeftSibId + "(" + (mLeftSib != null ? mLeftSib.mNodeId : 0) + ")" +
               ",RSib=" + mRightSibId + "(" + (mRightSib != null ? mRightSib.mNodeId : 0) + ")";
    }

    String getNodePosInfo() {
        // get the index of this node in terms of a (parent, grandparent,....) list
        PCollNode parent;
        PCollNode myself = this;
        String indexStr = "";
        int levels = 0;

        // Indices are collected from this node upward, so the list is reversed. For example, "2,0"
        // means index 2 in its parent, and that parent is at index 0 in the root.
        while ((parent=myself.mParent) != null) {
            levels++;
            int index = parent.mElems.indexOf(myself);
            ASSERT(index >= 0, "Node not in parent");
            if (indexStr.length() > 0) {
                indexStr += ",";
            }
            indexStr += index;
            myself = parent;
        }
        if (indexStr.length() == 0) {
            indexStr = "root";
        }
        ASSERT(myself == mColl.getRoot(), "Different root found");

        return "lev=" + levels + " index(rev)=" + indexStr;
    }

    // helper print function for handling root and internal node trees
    //  printOpts bits: 1 node info, 2 persistence info, 4 position info, 8 extra asserts
    void printNode(PrintWriter stream, int printOpts, int depth) {
        boolean single = true;
        // printOpts 0 means node info only. A null stream runs the assertions without printing.
        if (printOpts == 0) {
            printOpts = 1;
        }
        if (stream != null) {
            if ((printOpts & 1) != 0) {
                stream.println(indent(depth) + "Node " + getNodeInfo());
                single = false;
            }
            if ((printOpts & 2) != 0) {
                stream.println(indent(depth) + (single ? "Pers " : "-Pers ") + getNodePersInfo());
                single = false;
            }
            if ((printOpts & 4) != 0) {
                stream.println(indent(depth) + (single ? "Pos " : "-Pos ") + getNodePosInfo());
                single = false;
            }
        }
        if (mColl.activeObjsTab() != null) {
            long id = getPersistentId();
            ASSERT(mColl.activeObjWithId(id) == this, "Object found in active tab " +
                   mColl.activeObjWithId(id) + " not the same as this node " + this);
        }
        ASSERT(mLockCount >= 0, "Lock count is negative");
        ASSERT(mElems.size() <= mColl.getNodeCapacity(), "Elem size " + mElems.size() + " greater than capacity " +
               mColl.getNodeCapacity());
        if ((printOpts & 8) != 0) {
            ASSERT(mLockCount == 0, "Lock count is not zero");
        }
        ASSERT(mNumPassivatedElems >= 0, "Num of passivated elems is negative");

        // Invariants: the root has no siblings, a first child has no left sibling, a last child
        // has no right sibling, and a sibling's id matches the node or marker beside it.
        if (mParent == null) {   // root node
            // at the root, the mLeftSib and mRightSib would also be null
            ASSERT(mLeftSib == null, "Root left sib is not null");
            ASSERT(mLeftSibId == 0, "Root left sib id is not 0");
            ASSERT(mRightSib == null, "Root right sib is not null");
            ASSERT(mRightSibId == 0, "Root right sib id is not 0");
        }
        else {
            int parentIndex = mParent.mElems.indexOf(this);
            ASSERT(parentIndex >= 0, "Node not in parent");
            // if index in parent is 0, then left sib id should be 0
            if (parentIndex == 0) {
                ASSERT(mLeftSib == null, "Index in parent 0, but left sib not null");
                ASSERT(mLeftSibId == 0, "Index in parent 0, but left sib id not 0");
            }
            else {
                // compare left sibling with elem @ index-1
                Object tmp = mParent.mElems.elementAt(parentIndex-1);
                if (tmp instanceof PCollNode) {
                    if (mLeftSib != null) {
                        ASSERT(tmp == mLeftSib, "Left sib not same as elem with index - 1");
                    }
                    ASSERT(((PCollNode)tmp).mNodeId == mLeftSibId, "Left sib not same as elem with index - 1");
                }
                else {
                    ASSERT(mLeftSib == null, "Left sib is persistent, but mLeftSib is not null");
                    ASSERT(((PersistentMarker)tmp).mPersistentId == mLeftSibId,
                           "Persistent left sib's id does not match mLeftSibId");
                }
            }

            // if index matches size of parent, then right sib id should be 0
            if (parentIndex == mParent.mElems.size() - 1) {
                ASSERT(mRightSib == null, "Index in parent (size - 1), but right sib not null");
                ASSERT(mRightSibId == 0, "Index in parent (size - 1), but right sib id not 0");
            }
            else {
                // compare right sibling with elem @ index+1
                Object tmp = mParent.mElems.elementAt(parentIndex+1);
                if (tmp instanceof PCollNode) {
                    if (mRightSib != null) {
                        ASSERT(tmp == mRightSib, "Right sib not same as elem with index + 1");
                    }
                    ASSERT(((PCollNode)tmp).mNodeId == mRightSibId, "Right sib not same as elem with index + 1");
                }
                else {
                    ASSERT(mRightSib == null, "Right sib is persistent, but mRightSib is not null");
                    ASSERT(((PersistentMarker)tmp).mPersistentId == mRightSibId,
                           "Persistent right sib's id does not match mRightSibId");
                }
            }
        }
        // if the left sib is non-null, its right sibling must be this
        if (mLeftSib != null) {
            if (mLeftSib .mRightSib != null) {
                ASSERT(mLeftSib.mRightSib == this, "Left sib''s right sib is not this");
            }
            ASSERT(mLeftSib.mRightSibId == mNodeId, "Left sib''s right sib id is not this node''s id");
        }
        if (mRightSib != null) {
            if (mRightSib.mLeftSib != null) {
                ASSERT(mRightSib.mLeftSib == this, "Right sib''s left sib is not this");
            }
            ASSERT(mRightSib.mLeftSibId == mNodeId, "Right sib''s left sib id is not this node''s id");
        }

        // if this is not a leaf node, look at this node's children,
        //  and ask them to print something
        if (! mIsLeaf) {   // branch node
            // A branch's count must equal the sum of its children's counts, including counts
            // carried by markers.
            int  numOfObjs = 0;   // added up from children
            int  numMarkers = 0;
            for (int index = 0; index < mElems.size(); index++) {
                Object elem = mElems.elementAt(index);
                if (elem instanceof PCollNode) {
                    PCollNode node = (PCollNode)elem;
                    if (mColl.activeObjsTab() != null) {
                        long id = node.getPersistentId();
                        ASSERT(mColl.activeObjWithId(id) == node, "Child found in active tab " +
                               mColl.activeObjWithId(id) + " not the same as child " + node);
                    }
                    ASSERT(node.mParent == this, "Child node at index " + index + " has bad parent");
                    if (index == 0) {
                        ASSERT(node.mLeftSib == null, "Youngest child''s left sib is not null");
                        ASSERT(node.mLeftSibId == 0, "Youngest child''s left sib id is not 0");
                    }
                    if (index == mElems.size() - 1) {
                        ASSERT(node.mRightSib == null, "Oldest child''s right sib is not null");
                        ASSERT(node.mRightSibId == 0, "Oldest child''s right sib id is not 0");
                    }
                    node.printNode(stream, printOpts, depth + 1);
                    numOfObjs += node.mNumOfObjs;
                }
                else {
                    ASSERT(elem instanceof PersistentMarker,
                           "Found a child which is not a node nor marker: " + elem.getClass().getName());
                    PersistentMarker marker = (PersistentMarker)elem;
                    if (stream != null) {
                        stream.println(indent(depth + 1) + "PersistentMarker " + marker);
                    }
                    numOfObjs += marker.mNumOfObjs;
                    numMarkers++;
                }
            }
            ASSERT(numOfObjs == mNumOfObjs, "Count from children (" + numOfObjs +
                   ") different from mNumOfObjs (" + mNumOfObjs + ")");
            ASSERT(numMarkers == mNumPassivatedElems, "Count of passivated elems from children (" + numMarkers +
                   ") different from mNumPassivatedElems (" + mNumPassivatedElems + ")");
        }
        else {
            // A leaf's count must equal its vector size, markers included.
            ASSERT(mElems.size() == mNumOfObjs, "Elem vec size (" + mElems.size() +
                   ") different from mNumOfObjs (" + mNumOfObjs + ")");
            int numPassivated = 0;
            for (int ptr = 0; ptr < mElems.size(); ptr++) {
                Object elem = mElems.elementAt(ptr);

                if (elem == null) {
                    if (stream != null) {
                        stream.println("Elem null");
                    }
                }
                else if (elem instanceof PersistentMarker) {
                    if (stream != null) {
                        stream.println(indent(depth + 1) + "PersistentMarker " + elem);
                    }
                    numPassivated++;
                }
                else {
                    ASSERT(elem instanceof PCollPersistable, 
                           "Element " + elem + " is not a PCollPersistable");
                    if (mColl.activeObjsTab() != null) {
                        long id = ((PCollPersistable)elem).getPersistentId();
                        ASSERT(mColl.activeObjWithId(id) == elem, "Elem found in active tab " +
                               mColl.activeObjWithId(id) + " not the same as elem " + elem);
                    }
                    if (stream != null) {
                        stream.println(indent(depth + 1) + "Elem id=" +
                              ((PCollPersistable)elem).getPersistentId() + " (" +
                              elem.getClass().getName() + ") " + elem);
                    }
                }
            }
            ASSERT(numPassivated == mNumPassivatedElems, "Count of passivated elems from children (" +
                   numPassivated + ") different from mNumPassivatedElems (" + mNumPassivatedElems + ")");
        }
    }

    // Print a readable version of this node on the stream for debugging
    void printNode(PrintWriter stream, int printOpts) {
        printNode(stream, printOpts, 0);
    }

    // helper function used by the split/merge operations to
    //  move the elems [fromIndex, toIndex) of this node to the end of toNode
    void moveElemsToLeft(PCollNode toNode, int fromIndex, int toIndex) {
        // Nodes touched during the move are locked, so activations triggered by getElemAt cannot
        // passivate them mid-move.
        PCollNode leftNode = null;
        PCollNode rightNode = null;

        try {
            mLockCount++;
            if (!mIsLeaf) {
                if (toNode.mElems.size() > 0) {
                    // toNode's current last child becomes the left neighbour of the first moved
                    // child.
                    leftNode = (PCollNode)toNode.getElemAt(toNode.mElems.size() - 1);
                    leftNode.mLockCount++;
                }
                // The child at toIndex becomes this node's first child once the range is gone, so
                // it loses its left sibling.
                if (toIndex < mElems.size()) {
                    ((PCollNode)getElemAt(toIndex)).setLeftSib(null);
                }
            }
            for (int index = fromIndex; index < toIndex; index++) {
                // Always reads at fromIndex, because each pass removes that element and shifts the
                // rest down. For example, moving [0, 3) reads index 0 three times.
                Object elem = mElems.elementAt(fromIndex);
                // transfer the pointer from this node to the toNode's vector
                if (!mIsLeaf) {
                    // In a branch every moved child is fetched through getElemAt, which may
                    // activate it from storage, because its parent and sibling links must be
                    // rewritten. It is locked so that activation elsewhere cannot passivate it
                    // while it is being relinked.
                    rightNode = (PCollNode)getElemAt(fromIndex);
                    rightNode.mLockCount++;
                    toNode.mElems.addElement(rightNode);
                    toNode.setPCollChanged(true);
                    rightNode.setParent(toNode);

                    // sibling pointer adjustments
                    if (leftNode != null) {
                        leftNode.setRightSib(rightNode);
                    }
                    rightNode.setLeftSib(leftNode);
                    if (leftNode != null) {
                        leftNode.mLockCount--;
                    }
                    leftNode = rightNode;

                    // arithmetic operations on the counts
                    toNode.mNumOfObjs += rightNode.mNumOfObjs;
                    mNumOfObjs -= rightNode.mNumOfObjs;
                }
                else {  // leaf node: move the element itself
                    toNode.mElems.addElement(elem);
                    toNode.setPCollChanged(true);
                    // A passivated leaf element's stored row carries its parent id, so the store
                    // is told about the new parent. A resident element only gets the new id and is
                    // marked changed, so its next passivation writes it.
                    if (elem instanceof PersistentMarker) {
                        // update the parent-link for this elem, using the persistence manager
                        if (mColl.count_persMgrCalls > 0) {
                            Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.changeParent");
                        }
                        mColl.count_persMgrCalls++;
                        mColl.getPersistManager().changeParent(
                                               ((PersistentMarker)elem).mPersistentId,
                                               toNode.mNodeId, mColl.getId());
                        mColl.count_persMgrCalls--;
                        toNode.mNumPassivatedElems++;
                    }
                    else {
                        ((PCollPersistable)elem).setPCollParentId(toNode.mNodeId);
                        ((PCollPersistable)elem).setPCollChanged(true);
                    }
                    // arithmetic operations on the counts
                    toNode.mNumOfObjs++;
                    mNumOfObjs--;
                }

                setPCollChanged(true);
                // Checked after getElemAt, which may already have replaced the marker with the
                // live child. In that case the passivated count has already dropped in
                // replacePersistentMarker and must not drop again.
                if (mElems.elementAt(fromIndex) instanceof PersistentMarker) {
                    mNumPassivatedElems--;
                }
                mElems.removeElementAt(fromIndex);
            }
            
            // the last child in the toNode should not have a right sibling
            if (rightNode != null) {
                // The last moved child is toNode's last child, so it has no right sibling.
                rightNode.setRightSib(null);
            }

            // recently used operations on the destination node
            mColl.notifyPCollEvent(4, toNode, "nodeRecentlyUsed/moveElemsToLeft.left");
            mColl.nodeRecentlyUsed(toNode);

            // recently used operations on the source node
            if (mElems.size() > 0) {
                mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/moveElemsToLeft.right");
                mColl.nodeRecentlyUsed(this);
            }
        }
        finally {
            if (leftNode != null) {
                leftNode.mLockCount--;
            }
            // After a completed pass, leftNode and rightNode are the same node holding a single
            // lock, so it is released once. They differ only if a pass was cut short after
            // rightNode was locked.
            if ((leftNode != rightNode) && (rightNode != null)) {
                rightNode.mLockCount--;
            }
            mLockCount--;
        }
    }

    // helper function used by the split/merge operations to
    //  move the elems [fromIndex, toIndex) of this node to the front of toNode
    void moveElemsToRight(PCollNode toNode, int fromIndex, int toIndex) {
        PCollNode leftNode = null;
        PCollNode rightNode = null;

        try {
            mLockCount++;
            if (!mIsLeaf) {
                if (toNode.mElems.size() > 0) {
                    rightNode = (PCollNode)toNode.getElemAt(0);
                    rightNode.mLockCount++;
                }
                // The child at fromIndex-1 becomes this node's last child, so it loses its right
                // sibling.
                if (fromIndex > 0) {
                    ((PCollNode)getElemAt(fromIndex-1)).setRightSib(null);
                }
            }
            // move objects in reverse order from this node to toNode
            for (int index = toIndex-1; index >= fromIndex; index--) {
                // Walks the range backwards and inserts each element at the front of toNode, so
                // their order is kept. For example, moving [2, 5) inserts 4, then 3, then 2,
                // giving 2,3,4 at the front. Removing at index never shifts the lower indices
                // still to be read.
                Object elem = mElems.elementAt(index);
                // transfer the pointer from this node to the toNode's vector
                if (!mIsLeaf) {
                    leftNode = (PCollNode)getElemAt(index);
                    leftNode.mLockCount++;
                    toNode.mElems.insertElementAt(leftNode, 0);
                    toNode.setPCollChanged(true);
                    leftNode.setParent(toNode);

                    // sibling pointer adjustments
                    if (rightNode != null) {
                        rightNode.setLeftSib(leftNode);
                    }
                    leftNode.setRightSib(rightNode);
                    if (rightNode != null) {
                        rightNode.mLockCount--;
                    }
                    rightNode = leftNode;

                    // arithmetic operations on the counts
                    toNode.mNumOfObjs += leftNode.mNumOfObjs;
                    mNumOfObjs -= leftNode.mNumOfObjs;
                }
                else {  // leaf node: move the element itself
                    toNode.mElems.insertElementAt(elem, 0);
                    toNode.setPCollChanged(true);
                    if (elem instanceof PersistentMarker) {
                        // update the parent-link for this elem, using the persistence manager
                        if (mColl.count_persMgrCalls > 0) {
                            Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.changeParent");
                        }
                        mColl.count_persMgrCalls++;
                        mColl.getPersistManager().changeParent(
                                               ((PersistentMarker)elem).mPersistentId,
                                               toNode.mNodeId, mColl.getId());
                        mColl.count_persMgrCalls--;
                        toNode.mNumPassivatedElems++;
                    }
                    else {
                        ((PCollPersistable)elem).setPCollParentId(toNode.mNodeId);
                        ((PCollPersistable)elem).setPCollChanged(true);
                    }
                    // arithmetic operations on the counts
                    toNode.mNumOfObjs++;
                    mNumOfObjs--;
                }
                setPCollChanged(true);
                if (mElems.elementAt(index) instanceof PersistentMarker) {
                    mNumPassivatedElems--;
                }
                mElems.removeElementAt(index);
            }


            // the first child in the toNode should not have a left sibling
            if (!toNode.mIsLeaf) {
                ((PCollNode)toNode.getElemAt(0)).setLeftSib(null);
            }

            // recently used operations on the destination node
            mColl.notifyPCollEvent(4, toNode, "nodeRecentlyUsed/moveElemsToRight.right");
            mColl.nodeRecentlyUsed(toNode);

            // recently used operations on the source node
            if (mElems.size() > 0) {
                mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/moveElemsToRight.left");
                mColl.nodeRecentlyUsed(this);
            }
        }
        finally {
            if (leftNode != null) {
                leftNode.mLockCount--;
            }
            if ((leftNode != rightNode) && (rightNode != null)) {
                rightNode.mLockCount--;
            }

            mLockCount--;
        }
    }

    // removes this node from parent, before it is made the empty list
    void removeFromParent() {
        // The neighbours are joined to each other around this node. Each is locked while the other
        // is fetched, because activating one may otherwise passivate the other.
        if (getLeftSib(true) != null) {
            try {
                mLeftSib.mLockCount++;
                mLeftSib.setRightSib(getRightSib(true));
            } finally {
                mLeftSib.mLockCount--;
            }
        }
        if (getRightSib(true) != null) {
            try {
                mRightSib.mLockCount++;
                mRightSib.setLeftSib(getLeftSib(true));
            } finally {
                mRightSib.mLockCount--;
            }
        }
        // A root has no parent, so for it only the sibling relinking above applies.
        if (mParent != null) {
            mColl.dropFromRUChain(this);
            // update count stats
            if (mIsLeaf) {
                mColl.decrNumActiveLeafNodes();
            }
            // remove from the parent's vector
            mParent.mElems.removeElementAt(mParent.mElems.indexOf(this));
            
            // delete the rows for this obj id
            if (mColl.getPersistManager() != null && getHasBeenPersisted()) {
                if (mColl.count_persMgrCalls > 0) {
                    Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.delete");
                }
                mColl.count_persMgrCalls++;
                mColl.getPersistManager().delete(getPersistentId(), mColl.getId());
                mColl.count_persMgrCalls--;
            }
            mColl.removeFromActiveTab(getPersistentId());
            // check whether the count of the parent goes to zero after the removal
            //  of this object
            if (mParent.mElems.size() == 0) {
                // A parent left empty is removed in turn, so removal can climb toward the root.
                mParent.removeFromParent();
            }
            else {
                mParent.checkForMerge();   // parent may now underflow
            }
        }
    }

    // Check for underflow by comparing the size of this node vector
    //  with nodeCapacity/4; an underflowing node is merged into a sibling,
    //  or rebalanced from a sibling that is at least 3/4 full.
    //  Returns the sibling merged into, else null.
    PCollNode checkForMerge() {
        PCollNode mergedWith = null;
        int nodeCapacity  = mColl.getNodeCapacity();
        // An underflow is fewer than nodeCapacity/4 elements. For example, with capacity 20 a node
        // with fewer than 5 elements underflows.
        int minNodeSize = nodeCapacity / 4;
        try {
            mLockCount++;
            int numElems = 0;
            // An empty node is unlinked at once. removeFromParent may then recurse into ancestors.
            if ((numElems = mElems.size()) == 0) {  // this node goes away, link pred to succ
                removeFromParent();     // recursive remove
                return null;
            }
            if (numElems >= minNodeSize) {   // all is ok, so move on
                return null;
            }
    
            // merge the underflowing node with the right node
            if ((getRightSib(true) != null) &&
                    (mRightSib.mElems.size() + numElems < nodeCapacity)) {
                // A merge needs the combined size to stay strictly under capacity. For example, 4
                // + 15 = 19 < 20 merges, but 4 + 16 does not. The right sibling is tried before
                // the left.
                mergedWith = mRightSib;
                Diagnostic.println("$$merge-to-right$$ this node=" + mNodeId + ", sib=" + mergedWith.mNodeId);
                mergedWith.mLockCount++;
                moveElemsToRight(mergedWith, 0, numElems);
            }
            // merge the underflowing node with the left node
            else if ((getLeftSib(true) != null) &&
                       (mLeftSib.mElems.size() + numElems < nodeCapacity)) {
                mergedWith = mLeftSib;
                Diagnostic.println("$$merge-to-left$$ this node=" + mNodeId + ", sib=" + mergedWith.mNodeId);
                mergedWith.mLockCount++;
                moveElemsToLeft(mergedWith, 0, numElems);
            }
            // If no merge was possible, a sibling that is at least 3/4 full lends elements. With
            // capacity 20 that means a sibling of 15 or more.
            if (mergedWith == null && numElems != 0) {
                if ((getRightSib(true) != null) &&
                        mRightSib.mElems.size() >= 3 * nodeCapacity /4) {
                    mergedWith = mRightSib;
                    Diagnostic.println("$$balance-right-to-this$$ this node=" + mNodeId + ", sib=" + mergedWith.mNodeId);
                    mergedWith.mLockCount++;
                    // Takes the right sibling's first nodeCapacity/2 elements. For example, with
                    // capacity 20 and a sibling of 16, 10 move and 6 stay, which is still at least
                    // the minimum of 5.
                    mergedWith.moveElemsToLeft(this, 0, nodeCapacity/2);
                }
                else if ((getLeftSib(true) != null) &&
                           mLeftSib.mElems.size() >= 3 * nodeCapacity / 4) {
                    mergedWith = mLeftSib;
                    Diagnostic.println("$$balance-left-to-this$$ this node=" + mNodeId + ", sib=" + mergedWith.mNodeId);
                    mergedWith.mLockCount++;
                    // Takes everything from the left sibling's index nodeCapacity/2 to its end, so
                    // the left sibling keeps exactly nodeCapacity/2. For example, 16 elements
                    // leave 10 and move 6.
                    mergedWith.moveElemsToRight(this, nodeCapacity/2, mergedWith.mElems.size());
                }
                // null is returned after a rebalance even though mergedWith is set. The finally
                // block still releases its lock. If neither sibling qualifies, the node is left
                // underflowing.
                return null;
            }
            else {
                // After a merge this node is empty, so it is unlinked from its parent, which may
                // cascade upward.
                removeFromParent();
            }
        }
        finally {
            if (mergedWith != null) {
                mergedWith.mLockCount--;
            }
            mLockCount--;
        }

        return mergedWith;
    }


    // Check for an overflow by comparing the size of this
    //  node vector with nodeCapacity.  If nodeCapacity exceeded,
    //  then there is an overflow. Split the overflowing node
    //  into two nodes, keeping the first nodeCapacity/2 elems here and
    //  moving the rest into a new right sibling.
    //  - if the parent did not exist, then a new root is created.
    PCollNode checkForSplit() {
        PCollNode newPage = null;
        PCollNode rightSib = null;

        try {
            mLockCount++;
            int nodeCapacity  = mColl.getNodeCapacity();

            // if still overflowing, then you have to split
            if (mElems.size() > nodeCapacity) {
                // A split happens only at nodeCapacity+1 elements. For example, with capacity 20
                // and 21 elements, indices [10, 21) move to the new page: 10 stay here and 11
                // move.
                int splitIndex = nodeCapacity / 2;
                int parentIndexOfThis = -1;
    
                // create new parent
                if (mParent == null) {  // no parent means i am root
                    // Splitting the root creates a new root whose only child is this node. The new
                    // root takes over this node's object count, and the collection's root is
                    // updated.
                    setParent(new PCollNode(mColl, null, false));
    
                    //make this root's parent
                    mParent.mElems.addElement(this);
                    //put the right most child as this
                    parentIndexOfThis = 0;
                    // now make sure counts are set correctly at this root-grandparent level
                    mParent.mNumOfObjs = mNumOfObjs;
                    Diagnostic.println("$$added root$$ id=" + mParent.mNodeId);
                    // update the root of the collection
                    mColl.setRoot(mParent);
                }
                else {
                    parentIndexOfThis = mParent.mElems.indexOf(this);
                }
    
                // create the destination element
                newPage = new PCollNode(mColl, mParent, mIsLeaf);
                // The new page is locked so that its first activations cannot passivate it before
                // it is linked into the parent.
                newPage.mLockCount++;

                // split into two, by moving second portion to newPage
                rightSib = getRightSib(true);
                if (rightSib != null) {
                    rightSib.mLockCount++;
                }
                // The new page is linked between this node and its old right sibling before the
                // move. moveElemsToRight only fixes the links of the children it moves.
                setRightSib(newPage);
                newPage.setLeftSib(this);
                newPage.setRightSib(rightSib);
                if (rightSib != null) {
                    rightSib.setLeftSib(newPage);
                }

                moveElemsToRight(newPage, splitIndex, nodeCapacity + 1);

                // The parent's object count is not changed, because the moved objects stay under
                // the same parent. The insertion can overflow the parent, so the split is checked
                // again one level up.
                mParent.mElems.insertElementAt(newPage, parentIndexOfThis + 1);

                // propogate split operation up the tree
                mParent.checkForSplit();
            }
        }
        finally {
            mLockCount--;
            if (rightSib != null) {
                rightSib.mLockCount--;
            }
            if (newPage != null) {
                newPage.mLockCount--;
            }
        }
        return newPage;
    }


    void addObject(PCollPersistable elem) {
        // add the child, and if it overflows, split yourself
        if (! mIsLeaf) {
            // Appends always go to the last child. Every ancestor on the path gains one object
            // before the leaf is reached.
            mNumOfObjs++;
            setPCollChanged(true);
            PCollNode child = (PCollNode)getElemAt(mElems.size()-1);
            child.addObject(elem);     // let the child handle this
        }
        else {
            mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/addObject.leaf");
            mColl.nodeRecentlyUsed(this);

            mNumOfObjs++;
            elem.setPCollParentId(mNodeId);
            setPCollChanged(true);
            mElems.addElement(elem);
            mColl.addToActiveTab(elem);
            checkForSplit();
        }
        return;
    }


    void addPersistentMarker(long persistentId, long numOfObjs) {
        mNumOfObjs++;
        mNumPassivatedElems++;
        mElems.addElement(new PersistentMarker(persistentId, numOfObjs));
        return;
    }

    // we are using a zero-based index for getting the object at the nth position
    PCollPersistable objectAt(long position) {
        long pos = position;
        if (! mIsLeaf) {
            int nodeSize = mElems.size();

            // scan through this node's children, until you get
            //  a child whose #objs exceeds the remaining position
            int ptr;
            for (ptr = 0; ptr < nodeSize; ptr++) {
                long childObjs;
                Object child = mElems.elementAt(ptr);

                if (child instanceof PCollNode) {
                    childObjs = ((PCollNode)child).mNumOfObjs;
                }
                else {
                    childObjs = ((PersistentMarker)child).mNumOfObjs;
                }
                // The comparison is strict, so a position on a boundary goes to the next child.
                // For example, with child counts 5, 7, 3, position 5 goes to the second child as
                // 0, and position 9 goes to the second child as 4.
                if (childObjs > position) {
                    return ((PCollNode)getElemAt(ptr)).objectAt(position);
                }
                position -= childObjs;
            }
            // Reached only when position is at least the sum of all child counts. The message
            // shows the position as passed in.
            throw new ArrayIndexOutOfBoundsException("PCollNode.objectAt index=" + pos);
        }
        else {
            mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/objectAt.leaf");
            mColl.nodeRecentlyUsed(this);
            return getElemAt((int)position);
        }
    }
    
    // assumes position argument is valid;
    long idAt(long position) {
        long pos = position;
        if (! mIsLeaf) { // INTERIOR NODE
            int nodeSize = mElems.size();

            // scan through this node's children, until you get
            //  a child whose #objs exceeds the remaining position
            int ptr;
            for (ptr = 0; ptr < nodeSize; ptr++) {
                long childObjs;
                Object child = mElems.elementAt(ptr);

                if (child instanceof PCollNode) {
                    childObjs = ((PCollNode)child).mNumOfObjs;
                }
                else {
                    childObjs = ((PersistentMarker)child).mNumOfObjs;
                }
                if (childObjs > position) {
                    if (child instanceof PCollNode) {
                        return ((PCollNode) child).idAt(position);
                    } else {
                        // The position falls inside a passivated subtree. -1 is returned rather
                        // than activating it.
                        return -1;
                    }
                }
                position -= childObjs;
            } 
            throw new ArrayIndexOutOfBoundsException("PCollNode.idAt index=" + pos);
        }
        else { // LEAF NODE
            // In a leaf the id is read straight from either a resident element or a marker, so
            // nothing is activated.
            Object o = mElems.elementAt((int)position);
            if (o instanceof PCollPersistable) {
                return ((PCollPersistable)o).getPersistentId();
            } else {
                return ((PersistentMarker)o).mPersistentId;
            }
        }
    }


    void insertObjectAt(PCollPersistable elem, long position) {
        long pos = position;
        // A position equal to the count appends by way of addObject, which always descends into
        // the last child. Any other position must be strictly smaller than the count.
        if (position == mNumOfObjs) {
            addObject(elem);
            return;
        }

        if (! mIsLeaf) {
            int nodeSize = mElems.size();

            // scan through this node's children, until you get
            //  a child whose #objs exceeds the remaining position
            int ptr;
            for (ptr = 0; ptr < nodeSize; ptr++) {
                long childObjs;
                Object child = mElems.elementAt(ptr);

                if (child instanceof PCollNode) {
                    childObjs = ((PCollNode)child).mNumOfObjs;
                }
                else {
                    childObjs = ((PersistentMarker)child).mNumOfObjs;
                }
                if (childObjs > position) {
                    // Counts are raised on the way down, so ancestors are already correct when the
                    // leaf splits.
                    mNumOfObjs++;
                    setPCollChanged(true);
                    PCollNode node = (PCollNode)getElemAt(ptr);
                    node.insertObjectAt(elem, position);
                    return;
                }
                position -= childObjs;
            }
            throw new ArrayIndexOutOfBoundsException("PCollNode.insertObjectAt index=" + pos);
        }
        else {
            mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/insertObjectAt.leaf");
            mColl.nodeRecentlyUsed(this);

            mNumOfObjs++;
            elem.setPCollParentId(mNodeId);
            setPCollChanged(true);
            mElems.insertElementAt(elem, (int)position);
            mColl.addToActiveTab(elem);
            checkForSplit();
        }
    }

    void setObjectAt(PCollPersistable elem, long position) {
        long pos = position;
        if (! mIsLeaf) {
            int nodeSize = mElems.size();

            // scan through this node's children, until you get
            //  a child whose #objs exceeds the remaining position
            int ptr;
            for (ptr = 0; ptr < nodeSize; ptr++) {
                long childObjs;
                Object child = mElems.elementAt(ptr);

                if (child instanceof PCollNode) {
                    childObjs = ((PCollNode)child).mNumOfObjs;
                }
                else {
                    childObjs = ((PersistentMarker)child).mNumOfObjs;
                }
                if (childObjs > position) {
                    ((PCollNode)getElemAt(ptr)).setObjectAt(elem, position);
                    return;
                }
                position -= childObjs;
            }
            throw new ArrayIndexOutOfBoundsException("PCollNode.setObjectAt index=" + pos);
        }
        else {
            mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/setObjectAt.leaf");
            mColl.nodeRecentlyUsed(this);

            // reset the links for the object
            elem.setPCollParentId(mNodeId);
            setPCollChanged(true);

            // get the old object id, and delete the entry
            long id;
            boolean hasBeenPersisted;

            Object oldObj = mElems.elementAt((int)position);

            if (oldObj instanceof PCollPersistable) {
                id = ((PCollPersistable)oldObj).getPersistentId();
                hasBeenPersisted = ((PCollPersistable)oldObj).getHasBeenPersisted();
            }
            else {   // persistent marker
                id = ((PersistentMarker)oldObj).mPersistentId;
                hasBeenPersisted = true;
                mNumPassivatedElems--;
            }
            // A marker counts as stored, so its row is deleted. A resident element's row is
            // deleted only if it was ever persisted. The object count is unchanged by a
            // replacement.
            if (oldObj != null && mColl.getPersistManager() != null && hasBeenPersisted) {
                if (mColl.count_persMgrCalls > 0) {
                    Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.delete");
                }
                mColl.count_persMgrCalls++;
                mColl.getPersistManager().delete(id, mColl.getId());
                mColl.count_persMgrCalls--;
            }

            // remove the old object from the active object tab
            mColl.removeFromActiveTab(id);

            // replace the vector element with the new object
            mElems.setElementAt(elem, (int)position);
            mColl.addToActiveTab(elem);
        }
    }


    void removeAllObjects() {
        if (! mIsLeaf) {
            int nodeSize = mElems.size();

            // scan through this node's children, and remove all objects
            for (int ptr = 0; ptr < nodeSize; ptr++) {
                // Each passivated child is activated, so its leaves can be walked and their stored
                // rows deleted.
                PCollNode child = (PCollNode)getElemAt(ptr);
                
                try {
                    child.mLockCount++;
                    child.removeAllObjects();
                    // drop the child from the recently used chain
                    mColl.dropFromRUChain(child);
                    if (child.mIsLeaf) {
                        mColl.decrNumActiveLeafNodes();
                    }
                } finally {
                    child.mLockCount--;
                }
            }
            mNumOfObjs = 0;
            setPCollChanged(true);
        }
        else {
            for (int ptr = 0; ptr < mElems.size(); ptr++) {
                // delete entry for this elem, since the parent entry has gone
                Object elem = mElems.elementAt(ptr);
                long id;
                boolean hasBeenPersisted;
                if ( elem instanceof PCollPersistable) {
                    id = ((PCollPersistable)elem).getPersistentId();
                    hasBeenPersisted = ((PCollPersistable)elem).getHasBeenPersisted();
                }
                else {
                    id = ((PersistentMarker)elem).mPersistentId;
                    hasBeenPersisted = true;
                }
                
                    // Markers count as stored, so every leaf element that has a row has it deleted
                    // before the vector is cleared.
                    if (elem != null && mColl.getPersistManager() != null && hasBeenPersisted) {
                        if (mColl.count_persMgrCalls > 0) {
                            Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.delete");
                        }
                        mColl.count_persMgrCalls++;
                        mColl.getPersistManager().delete(id, mColl.getId());
                        mColl.count_persMgrCalls--;
                    }
                    
                    // remove the object from the active object tab
                    mColl.removeFromActiveTab(id);
                }
            
            mElems.removeAllElements();
            setPCollChanged(true);
            mNumOfObjs = 0;
            mNumPassivatedElems = 0;
        }
    }


    void removeObjectAt(long position) {
        long pos = position;
        if (! mIsLeaf) {
            int nodeSize = mElems.size();

            // scan through this node's children, until you get
            //  a child whose #objs exceeds the remaining position
            int ptr;
            for (ptr = 0; ptr < nodeSize; ptr++) {
                long childObjs;
                Object child = mElems.elementAt(ptr);

                if (child instanceof PCollNode) {
                    childObjs = ((PCollNode)child).mNumOfObjs;
                }
                else {
                    childObjs = ((PersistentMarker)child).mNumOfObjs;
                }
                if (childObjs > position) {
                    // The ancestor count drops before descending, matching the single object that
                    // the leaf removes.
                    mNumOfObjs--;
                    setPCollChanged(true);
                    PCollNode node = (PCollNode)getElemAt(ptr);
                    node.removeObjectAt(position);
                    return;
                }
                position -= childObjs;
            }
            throw new ArrayIndexOutOfBoundsException("PCollNode.removeObjectAt index=" + pos);
        }
        else {
            mColl.notifyPCollEvent(4, this, "nodeRecentlyUsed/removeObjectAt.leaf");
            mColl.nodeRecentlyUsed(this);

            // reset the links for the object
            mNumOfObjs--;
            setPCollChanged(true);

            // get the old object id, and delete the entry
            long id;
            boolean hasBeenPersisted;

            Object oldObj = mElems.elementAt((int)position);

            if (oldObj instanceof PCollPersistable) {
                id = ((PCollPersistable)oldObj).getPersistentId();
                hasBeenPersisted = ((PCollPersistable)oldObj).getHasBeenPersisted();
            }
            else {   // persistent marker
                id = ((PersistentMarker)oldObj).mPersistentId;
                hasBeenPersisted = true;
                // Removing a marker lowers the passivated count, to keep it equal to the markers
                // left in mElems.
                mNumPassivatedElems--;
            }
            if (oldObj != null && mColl.getPersistManager() != null && hasBeenPersisted) {
                if (mColl.count_persMgrCalls > 0) {
                    Diagnostic.ASSERT(false, "Recursion/Reentrancy into PersistManager.delete");
                }
                mColl.count_persMgrCalls++;
                mColl.getPersistManager().delete(id, mColl.getId());
                mColl.count_persMgrCalls--;
            }

            // remove the element from this vector, so that it can be garbage
            //  collected
            mElems.removeElementAt((int)position);

            // remove the old object from the active object tab
            mColl.removeFromActiveTab(id);

            // Removal can leave the leaf underflowing or empty, which checkForMerge handles. It
            // can cascade up to ancestors.
            checkForMerge();
        }
    }

    // calculate the number of objects in this tree's previous siblings
    //  from the ground up
    long indexOfFirstObj() {
        PCollNode parent = mParent;
        if (parent == null) { // a root, best case
            return 0;
        }

        // non-root, compute the number of objects in left sibling
        //  if present, or compute number of objs in parent's siblings
        //  as a last resort
        PCollNode leftSib = null;
        // Sums the objects in all left siblings and, through the parent, everything before it. For
        // example, if the left sibling starts at 40 and holds 12 objects, this node starts at 52.
        // Passivated left siblings are activated on the way.
        if ((leftSib = getLeftSib(true)) != null) {
            return leftSib.indexOfFirstObj()+leftSib.mNumOfObjs;
        }
        else {
            return parent.indexOfFirstObj();
        }
    }


    long indexOf(PCollPersistable elem) {
        // Only this node's own vector is scanned, and -1 is returned if elem is not there. The
        // result is an object position only when this is a leaf.
        long index = mElems.indexOf(elem);
        // scan the node for this object
        if (index < 0) {
            return index;
        }

        // offset by the number of objects before this node
        return indexOfFirstObj() + index;
    }

    // add this node and all resident elements below it to the active table
    void addToActiveTabRecurse() {
        // Markers are skipped, because only resident objects belong in the active table.
        mColl.addToActiveTab(this);
        int index;
        for (index = 0; index < mElems.size(); index++) {
            Object elem = mElems.elementAt(index);
            if (elem instanceof PCollNode) {
                ((PCollNode)elem).addToActiveTabRecurse();
            }
            else if (elem instanceof PCollPersistable) {
                mColl.addToActiveTab((PCollPersistable)elem);
            }
        }
    }
}
