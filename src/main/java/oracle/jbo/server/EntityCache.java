package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.BitSet;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import oracle.jbo.AttributeDef;
import oracle.jbo.DMLException;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.Key;
import oracle.jbo.NoDefException;
import oracle.jbo.RowDMLException;
import oracle.jbo.StructureDef;
import oracle.jbo.TooManyObjectsException;
import oracle.jbo.Transaction;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.common.WeakVector;

/**
 * An EntityCache object manages a collection of entity objects of a particular entity definition type
 * within one transaction. The client may access specific entities in the cache by Key.
 * <br>
 * It supports the StructureDef interface by delegating to its entity definition object,
 * adding any dynamically added attribute definitions.
 */
public class EntityCache implements StructureDef {

    // Rows keyed by primary key, weakly held.
    private WeakHashtable mRows;

    /* PK-modified rows keyed by their old primary key. The map holds
     * strong references to the rows.
    */
    private HashMap mRowsByOldPK;
    /* Deleted rows whose key matches a new row that was added later.
       When the new row is removed, the deleted row becomes the active
       row for that key again.
    */
    private HashMap mRowsByDeletedPK;
    /*
     * The map of rows of this entity cache that are pinned, meaning
     * that they will not be garbage collected.
     */
    private HashMap mPinnedRows;

    // the listener vector is in a hash-map keyed by session context
    // in the case of a shared transaction
    private Object mListeners; //WeakVector or HashMap - depending on whether the DBTransaction is shared.
    /**
     * This counts listeners across all session contexts, and the notify methods read it to skip
     * building events.
     */
    private int mNumListeners;

    private PreparedStatement mStatement;
    private PreparedStatement mLockStatement;
    private DBTransactionImpl mTransaction;
    private EntityDefImpl mEntityDef;

    //
    // A list of all potential candidates of changed rows in a transaction,
    // used when posting changes to the database.
    private ArrayList mModifiedRows;

    /**
     * This is the cache of the base definition in the same transaction, and delivered events are
     * forwarded to it.
     */
    private EntityCache mBaseEntityCache;

    /**
     * Dynamic attribute definitions added to this EntityCache.
     * The index of each AttributeDef is assigned using the current
     * attribute count, so that dynamic attributes follow the ones of
     * the underlying entity definition.
     */
    private ArrayList mDynAttrDefs;

    // -1 = not set.  0 = No, 1 = Yes.
    private int mAssociationAccessorRetained = -1;

    // Used to keep track of the modified rows in the row map for batching
    int mUpdateCount;
    PreparedStatement mUpdateStatement;
    /**
     * These attribute lists are built from the bit sets by getBatchAttributes and cleared with
     * them in resetBatchVariables.
     */
    AttributeDefImpl[] mBatchUpdateAttrs;
    BitSet mBatchUpdateBits;

    int mInsertCount;
    PreparedStatement mInsertStatement;
    AttributeDefImpl[] mBatchInsertAttrs;
    BitSet mBatchInsertBits;

    int mDeleteCount;
    PreparedStatement mDeleteStatement;

    boolean mBatchMode;
    static final String CACHE_DOTS = "*-*-*-*";
    // Entities queued for batched insert, update and delete.
    // These lists keep strong references to the entity impl objects
    // allowing them to be firmly held until the post has completed.
    ArrayList mBatchedInsertList;
    ArrayList mBatchedUpdateList;
    ArrayList mBatchedDeleteList;


    /**
     * initialize instance fields
     */
    private void initFields() {
        mNumListeners = 0;
        mModifiedRows = null;
        mBaseEntityCache = null;
        mDynAttrDefs = null ;
        mAssociationAccessorRetained = -1;
        // Used to keep track of the modified rows in the row map for batching.
        mUpdateCount = 0;
        mInsertCount = 0;
        mDeleteCount = 0;
        mBatchMode=false;
        mBatchedInsertList = null;
        mBatchedUpdateList = null;
        mBatchedDeleteList = null;
    }
    
    public EntityCache() {
        initFields();
    }

    public String getName() {
        return getEntityDef().getName();
    }

    public String getFullName() {
        return getEntityDef().getFullName();
    }

    public String getDefName() {
        return getEntityDef().getDefName();
    }

    public String getDefFullName() {
      return getEntityDef().getDefFullName();
    }

    protected void init(DBTransactionImpl t, EntityDefImpl def) {
        mRows = new WeakHashtable();
        if (!t.isShared())
            mListeners = new WeakVector(10);
        else    // mListeners is always a map for a shared transaction
            mListeners = new HashMap(4); // <SessionContext, WeakVector>

        mTransaction = t;
        mEntityDef = def;
        // Use the batch mode recorded in the transaction for this entity
        // definition, otherwise derive it from the batch threshold.
        if (t.getBatchModeForEntity(def)==true) {
            mBatchMode=true;
        }
        else {
            // Batch mode once recorded for a definition stays on for every later cache of it in
            // the transaction. A threshold of 0 or less leaves it off.
            mBatchMode = (mEntityDef.mBatchThreshold>0);
            if (mBatchMode==true)
                // Record the batch mode in the transaction
                t.setBatchModeForEntity(def,mBatchMode);
        }
        // The base definition's cache is found in the same transaction so that events can be
        // forwarded to it.
        EntityDefImpl baseDef = (EntityDefImpl)mEntityDef.getBaseDefObject();
        if(baseDef != null)mBaseEntityCache = mTransaction.findEntityCache(baseDef);
        // Result attributes are added now when the definition retains association accessors.
        if(isAssociationAccessorRetained())
            processAssociationAccessors();
    }

    public DBTransactionImpl getDBTransactionImpl() {
        return mTransaction;
    }

    public EntityDefImpl getEntityDef() {
        return mEntityDef;
    }

    public void pin(EntityImpl r) {
        if (mPinnedRows == null)
            mPinnedRows = new HashMap(4);
        // The map holds a strong reference, which keeps a row that mRows holds only weakly from
        // being collected.
        mPinnedRows.put(r, r);
    }

    public boolean unpin(EntityImpl r) {
        // Returns true only if the row was pinned.
        if (mPinnedRows != null) return mPinnedRows.remove(r) != null;
        return false;
    }

    /**
     * Adds a new object to the entity cache.
     */
    protected EntityImpl add(EntityImpl r) {
        // Callers must use the returned row. When a cached row with the same key absorbs the new
        // one by merge, the cached row is returned instead of r.
        Key key = r.getPrimaryKey();     // Get the new primary key

        byte state = r.getPostState();

        /* If the new row has no primary key, only track it as a modified row when it is new. */
        if (key == null) {
            // A row without a primary key is never put in mRows. It is only tracked for posting
            // when its post state is 0 or -1, and otherwise ignored.
            if(state == EntityImpl.STATUS_NEW || state == EntityImpl.STATUS_INITIALIZED) {
                // Post states 0 and -1 mean the entity is not yet written into the DB.
                if (state == EntityImpl.STATUS_NEW){ //that is no PK, we need to join it to the Transaction
                    // Only rows held directly by a DBTransaction are re-joined to the transaction
                    // manager.
                    if (r.getContainer() instanceof DBTransaction) {
                        r.doRemoveFromTransactionManager();
                        r.addToTransactionManager();
                    }
                }
                addModifiedRow(r);
            }
            else {
                if (Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache:add WARNING - ignoring row with no primary key");
                }
            }
            return r;
        }

        // mRows is keyed by the key at insertion time. A cached row whose own key has since
        // changed no longer belongs to this key and is ignored.
        EntityImpl    oldRow = (EntityImpl) mRows.get(key);
        boolean       oldRowByNewPK = false;  // Keep track of whether oldRow was found in the old-PK map

        // if row was found, but that row isn't what was expected, ignore it.
        if( (oldRow != null) && (!key.equals(oldRow.getPrimaryKey())) ) {
            oldRow = null;
        }

        //Before creating this row as a new row and add with latest key, check whether
        // this row is in HashMap with oldKey or not.
        if(oldRow == null && this.mRowsByOldPK != null) {
            // mRowsByOldPK maps a PK-modified row's original key to the row, so this finds a row
            // that used to have this key.
            oldRow = (EntityImpl) mRowsByOldPK.get(key);
            if(oldRow != null)
                oldRowByNewPK = true;
        }
        if (oldRow == null) {
            addInternal(r,key,state);
            return r;
        }
        else if (oldRowByNewPK) {
            // The PK-modified row has come back to its original key, so it is re-keyed under that
            // key and its old-PK entry is dropped.
            if (r == oldRow) {
                mRows.put(key, r);
                r.setInRowList( true );
                removeRowByOldPK(r);
                return r;
            }
            else if (state == EntityImpl.STATUS_NEW || state == EntityImpl.STATUS_INITIALIZED) {
                if(Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache:add WARNING - new row key matches a PK-modified row");
                }
                addInternal(r,key,state);
                return r;
            }
            else if((((oldRow.getPostState() == EntityImpl.STATUS_MODIFIED) ||
                        (oldRow.getPostState() == EntityImpl.STATUS_UNMODIFIED)) )) {
                // merge the row into the PK-modified row
                oldRow.merge(r);
                return oldRow;
            }
            else if(r.isPKChanged()) {
                if (Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache:add WARNING - modified row key matches a PK-modified row");
                }
                // The incoming row takes over the key in mRows, while the PK-modified row stays
                // reachable under its old key.
                mRows.put(key, r);
                r.setInRowList( true );
                return r;
           }
           else {
                if (Diagnostic.isOn()) {
                    Diagnostic.println("EntityCache:add WARNING - unmodified row key matches a PK-modified row");
                }
                // An unmodified row under a key that a PK-modified row gave up is reported as
                // dead.
                throw new DeadEntityAccessException(r.getEntityDef().getName(), key);
            }
        }
        // Adding the row already cached under this key is a no-op.
        if( r == oldRow ) {
            return oldRow;
        } else {
            // Without a source the database cannot be checked, so a clash is reported directly
            // below.
            boolean hasNoSource = getEntityDef().getSource() == null;

            // From here oldRow is cached under key, its own key equals key, and it is a different
            // object from r.
            switch( oldRow.getPostState() ) {
                case EntityImpl.STATUS_DELETED:
                case EntityImpl.STATUS_DEAD:
                    // Cases 3 and 4 are the removed states named in the messages below. A new row
                    // over a removed one keeps the removed row in mRowsByDeletedPK, so removeRow
                    // can restore it if the new row is removed.
                    if (state == EntityImpl.STATUS_NEW || state == EntityImpl.STATUS_INITIALIZED) {
                        // A new row with the key of a removed row
                        addRowByDeletedPK(key, oldRow);  // Save a reference to the deleted row
                        //
                        // Call 'addInternal' to add the new row
                        //
                        if(Diagnostic.isOn()) {
                            Diagnostic.println("EntityCache:add WARNING - new row key matches a removed row");
                        }
                        addInternal(r,key,state);
                        return r;
                    }
                    else if(r.isPKChanged()) {
                        if (Diagnostic.isOn()) {
                            Diagnostic.println("EntityCache:add WARNING - modified row key matches a removed row");
                        }
                        mRows.put(key, r);
                        r.setInRowList( true );
                        return r;
                    }
                    else {
                        if (Diagnostic.isOn())
                            Diagnostic.println("EntityCache:add ERROR - unmodified row key matches a removed row");
                        throw new DeadEntityAccessException(r.getEntityDef().getName(), key);
                    }


                case EntityImpl.STATUS_UNMODIFIED:
                case EntityImpl.STATUS_MODIFIED:
                     // For an incoming row whose state is not 1, the clash is accepted only when
                     // the cached row's original key is no longer found in the database.
                     if (state != EntityImpl.STATUS_UNMODIFIED) {
                        // can we find from database?
                        if( hasNoSource ) throw new TooManyObjectsException(getEntityDef().getFullName(), key);

                        // The lookup uses the cached row's original key, since its current key may
                        // differ after a PK change.
                        if (getEntityDef().findFromDatabase(this, mTransaction, oldRow.getOrigPrimaryKey()) == null) {
                            // Found the conflict but the row is no longer in the database,
                            // so the new row takes its place.
                            if (Diagnostic.isOn()) {
                                Diagnostic.println("Found a PK conflict, but the row is no longer in");
                                Diagnostic.println("DB table.  Everything OK");
                            }
                            // The new row replaces the cached one under this key.
                            mRows.put(key, r);
                            r.setInRowList( true );
                            return r;
                        } else {
                            if (Diagnostic.isOn()) {
                                Diagnostic.ASSERT(((state != EntityImpl.STATUS_DELETED) && (state != EntityImpl.STATUS_DEAD)),
                                                  "Deleted or dead entity being added to cache?");
                                Diagnostic.println("EntityCache:add ERROR - **new/modified row with same "+
                                                   "primary key as an existing row**");
                            }

                            throw new TooManyObjectsException(getEntityDef().getFullName(), key);
                        }

                    } else if(oldRow.isPKChanged()) {
                        if (Diagnostic.isOn()) {
                            Diagnostic.println("EntityCache:add ERROR - **PK-modifed row with matching row from db**");
                        }
                        throw new TooManyObjectsException(getEntityDef().getFullName(), key);
                    } else {
                        // An incoming state-1 row over a cached row with an unchanged key is
                        // merged into the cached row, which stays the cached instance and is
                        // returned.
                        oldRow.merge(r);
                        return oldRow;
                    }

                default:
                    // An incoming state-1 row whose key has an entry for a removed or PK-modified
                    // row is reported as dead rather than as a duplicate.
                    if (state == EntityImpl.STATUS_UNMODIFIED) {
                        if(mRowsByDeletedPK != null &&
                            (mRowsByDeletedPK.get(key) != null)){
                            if(Diagnostic.isOn()){
                                Diagnostic.println(
                                "EntityCache:add WARNING - unmodified row key matches a new (removed) row");
                            }
                            throw new DeadEntityAccessException(r.getEntityDef().getName(), key);
                        }
                        if(mRowsByOldPK != null &&
                            (mRowsByOldPK.get(key) != null)){
                            if(Diagnostic.isOn()){
                                Diagnostic.println(
                                "EntityCache:add WARNING - unmodified row key matches a new (PK-modified) row");}
                            throw new DeadEntityAccessException(r.getEntityDef().getName(), key);
                        }

                    }
                    // Every other combination is two distinct live rows with one key.
                    if (Diagnostic.isOn())
                        Diagnostic.println("EntityCache:add ERROR - **more than one new rows with same primary key**");
                    throw new TooManyObjectsException(getEntityDef().getFullName(), key);
            }
        }
    }

    /**
     * Adds a new object to the entity cache.
     * @param myRow EntityImpl to be added
     * @param key PK of myRow
     * @param state postState of myRow
     */
    private void addInternal(EntityImpl myRow, Key key, byte state){
        // This follows the same rule as the null-key path in add: only rows in post state 0 or -1
        // are tracked as modified, and only state 0 is re-joined.
        if (state == EntityImpl.STATUS_NEW || state == EntityImpl.STATUS_INITIALIZED) {
            if (state == EntityImpl.STATUS_NEW){ // join the row to the Transaction
                if (myRow.getContainer() instanceof DBTransaction) {
                    myRow.doRemoveFromTransactionManager();
                    myRow.addToTransactionManager();
                }
            }
            addModifiedRow(myRow);
        }

        mRows.put(key, myRow);
        myRow.setInRowList( true );
    }
    
    /**
     * Returns the cached object or null, if the object is not in the
     * entity cache.
     */
    public EntityImpl get(Key key) {
        return(EntityImpl)mRows.get(key);
    }

    /**
     * @return true if this EntityCache has rows
     */
    public boolean hasRows() {
      return(mRows.size() > 0);
    }

    protected void addRowByDeletedPK(Key key, EntityImpl row) {
        if (mRowsByDeletedPK == null)
            mRowsByDeletedPK = new HashMap(4);

        mRowsByDeletedPK.put(key, row);
    }

    /**
     * Remove the deleted row stored under the primary key of the given row
     * from the map of deleted rows.
     */
    protected EntityImpl removeRowByDeletedPK(EntityImpl row) {
        EntityImpl deletedRow=null;

        if (mRowsByDeletedPK != null) {
            // The lookup uses the row's current key. The map goes back to null when empty, so a
            // null map elsewhere means no entries.
            deletedRow = (EntityImpl)mRowsByDeletedPK.remove(row.getPrimaryKey());
            if (mRowsByDeletedPK.size()==0)
                mRowsByDeletedPK=null;
        }
        return deletedRow;
    }

    /**
     * Remove the row from the map of PK-modified rows kept by their
     * original primary key.
     */
    protected EntityImpl removeRowByOldPK(EntityImpl row) {
        EntityImpl oldRow=null;

        if(mRowsByOldPK != null) {
            // The lookup uses the row's original key, and the map goes back to null when empty.
            oldRow = (EntityImpl) mRowsByOldPK.remove(row.getOrigPrimaryKey());
            if (mRowsByOldPK.size()==0)
                mRowsByOldPK=null;
        }
        return oldRow;
    }

    /**
     * Remove an entity from the cache.  Returns the removed row, or the
     * given row if it is not the one cached under its key.
     */
    protected EntityImpl removeRow( EntityImpl row ) {
        Key key = row.getPrimaryKey();   // Get the new primary key

        // A row with no key is returned unchanged and keeps its pin.
        if( key == null ) {
            if (Diagnostic.isOn()) {
                Diagnostic.println("EntityCache:removeRow WARNING - ignoring row with no primary key");
            }
            return row;   // No-op if null primary key passed in
        }

        // Removing a pinned row also unpins it.
        if( mPinnedRows != null )
            mPinnedRows.remove( row );

        // Only the exact instance cached under the key is removed. For any other row the map is
        // left alone and the row itself is returned, though its pin was already dropped.
        if( mRows.get(key) == row ) {
            EntityImpl removedRow = (EntityImpl) mRows.remove(key);
            row.setInRowList( false );

            /* If we're removing one row with the same key as a deleted row,
               then that deleted row becomes the "active" row.  */
            if( mRowsByDeletedPK != null ) {
                // The deleted row that add saved under this key becomes the cached row again, and
                // its entry in mRowsByDeletedPK is dropped.
                EntityImpl deadRow = (EntityImpl) mRowsByDeletedPK.get(key);
                if( deadRow != null ) {
                    mRows.put( key, deadRow );
                    deadRow.setInRowList( true );
                    removeRowByDeletedPK( deadRow );
                }
            }

            return removedRow;
        }

        return row;
    }

    protected void clearCache() {
        // A fresh table replaces the old one, so rows cached before are no longer found. Resetting
        // batch state closes the batch statements, while the select and lock statements and the
        // listeners stay.
        mRows = new WeakHashtable();
        this.mRowsByOldPK = null;
        this.mRowsByDeletedPK = null;
        mPinnedRows = null;
        mModifiedRows = null;
        resetBatchVariables();
        // Members like entity listeners, entity classes, etc. are not cleared.
    }

    /**
     * Return an Iterator which iterates over the rows in the cache.
     */
    protected Iterator iterator() {
        return new EntityCacheRowIterator(mRows);
    }

    /**
     * Entity listeners receive change notifications when entities in the cache change.
     */
    public void addEntityListener(EntityListener l) {
        // In a shared transaction each session context gets its own vector, created with the first
        // listener from that context.
        WeakVector vec = getListeners();
        if(mTransaction.isShared() && vec ==null) {
            vec = new WeakVector(10);
            ((HashMap) mListeners).put(mTransaction.getCurrentSessionContext(), vec); // sessionContext
        }
        // A listener already registered is neither added twice nor counted again.
        if (!vec.contains(l)) {
            vec.addElement(l);
            mNumListeners++;
        }
    }

    int getNumListeners() {
        return mNumListeners;
    }

    WeakVector getListeners() {
        WeakVector vec = null;
        if(!mTransaction.isShared())
            vec = (WeakVector)mListeners;
        else
            vec = (WeakVector) ((HashMap) mListeners).get(mTransaction.getCurrentSessionContext()); // sessionContext
        return vec;
    }

    public void removeEntityListener(EntityListener l) {
        WeakVector vec = getListeners();
        if( vec.removeElement(l) )
            mNumListeners--;

        // In a non-shared transaction, removing the last listener closes all statements, batch
        // statements included.
        if( (!mTransaction.isShared()) && (vec.size() == 0) )
            closeStatements();
    }

    void sendEvent(WeakVector vec, EntityEvent ev) {
        for( int i=0; i<vec.size(); i++) {
            EntityListener el= (EntityListener)vec.elementAt(i);
            el.sourceChanged(ev);
        }
    }
    void sendEventForSharedTrans(Object sctx, EntityEvent ev) {
        sendEvent((WeakVector)((HashMap)mListeners).get(sctx), ev);
    }
    /**
     * Deliver an entity event to listeners
     */
    protected void deliverEntityEvent(EntityEvent event) {
        // Only the current session context is notified right away. Other contexts get the event
        // later through the transaction's pending events.
        if(mTransaction.isShared()) {
            // send the event to the source context now and
            // add it to the pending events of the other
            // session contexts.
            Iterator keys = ((HashMap) mListeners).keySet().iterator();
            Object srcCtx = mTransaction.getCurrentSessionContext();
            while (keys.hasNext()) {
                Object sctx = keys.next();
                if (sctx == srcCtx)     // send the event immediately for the source context
                    sendEventForSharedTrans(sctx, event);
                else        // add it to the pending events list.
                    mTransaction.addPendingEvent(sctx, event);
            }
        }
        else
            sendEvent((WeakVector)mListeners, event);

        // Events also travel to the base definition's cache, so its listeners see changes to rows
        // of this definition.
        if( mBaseEntityCache != null )
             mBaseEntityCache.deliverEntityEvent(event);

    } // end deliverEntityEvent()

    final void notifyColumnChange(EntityImpl row, int[] colIndexes, Object[] values,
                            boolean markQCDirty) {
        // Building the event is skipped when neither this cache nor its base cache has listeners.
        if(mNumListeners > 0 ||
           ((mBaseEntityCache != null) && (mBaseEntityCache.getNumListeners() > 0))) {
            EntityEvent event = new EntityEvent( row, 0, -1,
                            colIndexes, values );
            event.setMarkQCDirty(markQCDirty);
            deliverEntityEvent( event );
        }
    }

    final void notifyBeforePKChange(EntityImpl row, int[] colIndexes, Object[] values,
                            Key origKey) {

        if(mNumListeners > 0 ||
           ((mBaseEntityCache != null) && (mBaseEntityCache.getNumListeners() > 0))) {
            deliverEntityEvent( new EntityEvent( row, 3, -1,
                            colIndexes, values, origKey ));
        }
    }



    final void notifyStateChange(EntityImpl row, int newState) {

        if(mNumListeners > 0 ||
           ((mBaseEntityCache != null) && (mBaseEntityCache.getNumListeners() > 0))) {
            deliverEntityEvent(new EntityEvent(row,1, newState,
                                               null,null));
        }
    }

    final void notifyBeforeRemove(EntityImpl row, int newState) {

        if(mNumListeners > 0 ||
            ((mBaseEntityCache != null) && (mBaseEntityCache.getNumListeners() > 0))) {
            deliverEntityEvent(new EntityEvent(row,2, newState,
                                               null,null));
        }
    }

    protected void replace(EntityImpl nRow, Key oldKey) {
        EntityImpl cachedRow=null;

            // Replace along the old primary key
        if( (oldKey != null) && (null != (cachedRow = (EntityImpl) mRows.get(oldKey)))) {
            // The entry under oldKey is dropped only if it is this very row, and that row is then
            // re-joined to the transaction manager.
            if( nRow == cachedRow ) {
                mRows.remove(oldKey);
                nRow.setInRowList(false);
                nRow.doRemoveFromTransactionManager();
                nRow.addToTransactionManager();
            }
        }

        /* Add the row possibly keyed along a new key. */
        add(nRow);

        /* If the row is modified and its primary key was changed,
         * also keep the row under its old PK.
         */
        if(oldKey !=null &&
           nRow.getPostState() == EntityImpl.STATUS_MODIFIED &&
           nRow.isPKChanged() &&
           ( (mRowsByOldPK == null) || (mRowsByOldPK.get(nRow.getOrigPrimaryKey()) == null))) {
            // This is skipped when an entry already exists under the row's original key. The new
            // entry goes under oldKey and holds the row strongly.
            if (mRowsByOldPK == null)
                mRowsByOldPK = new HashMap(4);

            mRowsByOldPK.put(oldKey, nRow);
        }

    }

    /**
     * A null return means the caller must create a statement. That happens when the definition
     * asks for single-use key statements, when none is cached yet, or when the cached one is
     * single-use.
     */
    protected PreparedStatement getPreparedSelectStatement(boolean forLock) {
        // For entities with single use key statements, always recreate.
        if (mEntityDef.isSingleUseKeyStatement()) {
            return null;
        }
        PreparedStatement st = forLock? mLockStatement : mStatement;
        if (st == null || mTransaction.isSingleUseStatement(st)) {
            return null;
        }
        return st;
    }

    protected PreparedStatement createPreparedStatement(String sql, boolean forLock, int paramNums) {
        //  Close the statement if present and open a new statement with re-usable settings.
        PreparedStatement oldStmt = forLock? mLockStatement : mStatement;
        closeStatement(oldStmt);
        PreparedStatement stmt =
            mTransaction.createReUsePreparedStatement(sql, paramNums);
        mTransaction.getSQLBuilder().doStatementSetBindingStyle(stmt,
                                                                mEntityDef.getBindingStyle());
        if (forLock) {
            mLockStatement = stmt;
        }
        else {
            mStatement =stmt;
        }
        return stmt;
    }

    /**
     * The caller owns the returned statement, which is not stored in this cache.
     */
    PreparedStatement createRefreshPreparedStatement(String sql) {
        //  Returns a new prepared statement each time; it is not cached.
        PreparedStatement stmt = mTransaction.createReUsePreparedStatement(sql, 1);
        mTransaction.getSQLBuilder().doStatementSetBindingStyle(stmt,
                                                                mEntityDef.getBindingStyle());
        return stmt;
    }

    /**
     * Once a batch statement exists for an operation, later rows of that operation keep batching
     * regardless of count. Otherwise the count must be strictly above the threshold: with a
     * threshold of 5, batching needs a count of 6 or more.
     */
    protected boolean isBatchable(int op) {
        boolean ret = false;
        switch(op) {
            case 1: // insert
                // if statement already exist use that statement batch
                if(mInsertStatement != null) {
                    ret = true;
                }
                else if(mBatchMode==true && mInsertCount > mEntityDef.mBatchThreshold) {
                    ret = true;
                }
                break;
            case 2: // update
                // Under locking mode 3, updates are batched only when the entity has a change
                // indicator column, and deletes are never batched.
                if(mTransaction.getLockingMode() == Transaction.LOCK_OPTUPDATE
                      && this.getEntityDef().getChangeIndicatorColumn() == null) { // is non batchable
                   break;
                }
                if(mUpdateStatement != null) {
                    ret = true;
                }
                else if(mBatchMode==true && mUpdateCount > mEntityDef.mBatchThreshold) {
                    ret = true;
                }
                 break;
            case 3: // delete
                if(mTransaction.getLockingMode() == Transaction.LOCK_OPTUPDATE) { // is non batchable
                   break;
                }
                if(mDeleteStatement != null) {
                    ret = true;
                }
                else if(mBatchMode==true && mDeleteCount > mEntityDef.mBatchThreshold) {
                    ret = true;
                }
             break;
        }
        return ret;
    }

    // Returns the valid batchable attributes.
    AttributeDefImpl[] getBatchAttributes(int op) {
        // The insert and update arrays are built once and kept until resetBatchVariables clears
        // them, so the bit sets must be filled before the first call. Attributes keep the order of
        // the persistable attributes. For delete or any other op, the full persistable list is
        // returned.
        int length;
        AttributeDefImpl[] list;
        list = this.getEntityDef().getPersistableAttributeDefImpls();
        length=list.length;
        switch(op) {
            case 1: // insert
                // return the valid insertable attributes
                if(mBatchInsertAttrs == null){
                    ArrayList batchAttrs=new ArrayList(length);
                    for(int i=0 ; i<length ; i++ ) {
                        if(mBatchInsertBits.get(list[i].mIndex)) {
                            batchAttrs.add(list[i]);
                        }
                    }
                    mBatchInsertAttrs = (AttributeDefImpl[])batchAttrs.toArray(new AttributeDefImpl[batchAttrs.size()]);
                }
                return mBatchInsertAttrs;
            case 2: // update
                if(mBatchUpdateAttrs == null){
                    ArrayList batchAttrs=new ArrayList(length);
                    for(int i=0 ; i<length ; i++ ) {
                        if(mBatchUpdateBits.get(list[i].mIndex)) {
                            batchAttrs.add(list[i]);
                        }
                    }
                    mBatchUpdateAttrs = (AttributeDefImpl[])batchAttrs.toArray(new AttributeDefImpl[batchAttrs.size()]);
                }
                return mBatchUpdateAttrs;
        }
        return list;
    }

    PreparedStatement getBatchStatement(int operation) {
        // Returns null when no batch statement is cached for the operation, and also for unknown
        // operation values.
        PreparedStatement ret = null;
        switch(operation) {
            case 1: // insert
                ret = mInsertStatement;
                break;
            case 2: // update
                ret = mUpdateStatement;
                break;
            case 3: // delete
                ret = mDeleteStatement;
                break;
        }
        return ret;
    }

    void cacheBatchStatement(PreparedStatement statement, int operation) {
        switch(operation) {
            case 1: // insert
                mInsertStatement = statement;
                break;
            case 2: // update
                mUpdateStatement = statement;
                break;
            case 3: // delete
                mDeleteStatement = statement;
                break;
        }
    }

    /**
     * Only single-use statements are closed, and reusable ones stay open.
     */
    void freeStatement(PreparedStatement stmt) {
        if (stmt != null && mTransaction.isSingleUseStatement(stmt)) {
            closeStatement(stmt);
        }
    }

    // Close and reset all the reusable statements.
    protected void closeStatements() {
        closeStatement(mStatement);
        closeLockStatement();
        closeBatchStatements();
    }

    //Close all statements that are not being reused
    void closeFreeStatements() {
        if (mStatement != null) {
            closeStatement(mStatement);
        }
        closeLockStatement();
        closeFreeBatchStatements();
    }

    void closeLockStatement() {
        closeStatement(mLockStatement);
    }

    void closeBatchStatements() {
        if(mUpdateStatement!=null) {
            closeStatement(mUpdateStatement);
            mUpdateStatement=null;
        }
        if(mInsertStatement!=null) {
            closeStatement(mInsertStatement);
            mInsertStatement=null;
        }
        if(mDeleteStatement!=null) {
            closeStatement(mDeleteStatement);
            mDeleteStatement=null;
        }
    }

    /**
     * A batch statement is kept while its count of pending rows is not zero, so queued work keeps
     * its statement.
     */
    void closeFreeBatchStatements() {
        if((mUpdateStatement!=null) && (mUpdateCount==0)) {
            closeStatement(mUpdateStatement);
            mUpdateStatement=null;
        }
        if((mInsertStatement!=null) && (mInsertCount==0)) {
            closeStatement(mInsertStatement);
            mInsertStatement=null;
        }
        if((mDeleteStatement!=null) && (mDeleteCount==0)) {
            closeStatement(mDeleteStatement);
            mDeleteStatement=null;
        }
    }

    /**
     * Only mStatement or mLockStatement are cleared when they match. Callers closing a batch
     * statement must null its field themselves, as closeBatchStatements and doBatch do. Close
     * errors are swallowed, so closing the remaining statements goes on.
     */
    void closeStatement(PreparedStatement stmt) {
        if(stmt==null)
            return;

        if (Diagnostic.isOn()) {
            Diagnostic.println("EntityCache close prepared statement");
        }

        try {
            mTransaction.closeStatement(stmt, true);
        }
        catch (Exception e) {}  //Ignore close errors.

        if (stmt==mStatement) {
            mStatement=null;
        }
        else if (stmt==mLockStatement) {
            mLockStatement=null;
        }
    }

    //==========================================================================
    //==  PostChanges Support
    //==========================================================================

    // Answers a new list of the unposted rows that are in the "New" state
    // (unless checkStage2 is set) and the "Modified" state.
    //
    // changedIndexes - a list of indexes indicating all the columns to check
    // filter - a RowFilter to filter out unwanted rows
    ArrayList findUnpostedRows(int[] changedIndexes,RowFilter filter,boolean checkStage2 ) {
        ArrayList     changedRows=new ArrayList();
         Object[]      changedAttributes = null;
         Object[]      postedAttributes = null;

        //
        // Search through our candidates to find changed rows that meet
        // the desired qualification
        //
        for(int i=0;mModifiedRows != null && i<mModifiedRows.size();i++) {
            EntityImpl r = (EntityImpl)mModifiedRows.get(i);
            byte state=r.getPostState();
            boolean isModified=(state == EntityImpl.STATUS_MODIFIED);
            // isVersionTracked is true exactly when the row is in state 2, whatever checkStage2
            // is.
            boolean isVersionTracked=( isModified ||
                             ((  isModified ) && !checkStage2) );

            // Rows in state 0 count only when checkStage2 is false, and rows in state 2 always
            // count.
            if ( (!checkStage2 && (state == EntityImpl.STATUS_NEW))
                 || (isVersionTracked)
                ) {
                // With column indexes, a row is kept only if its current values pass the filter. A
                // state-2 row must also have posted values that fail it, so the change moved the
                // row into the filter's range.
                if (changedIndexes!=null) {
                    changedAttributes = new Object[changedIndexes.length];
                    for (int j=0;j<changedIndexes.length;j++)
                        changedAttributes[j] = r.getAttributeInternal(changedIndexes[j]);
                    // Does the primary parameter value in the new row fall within
                    // the range of values for this qualification?
                    if (filter.whereClauseParamQualifies(changedAttributes)) {
                        if (isVersionTracked) {
                            postedAttributes = new Object[changedIndexes.length];
                            for (int k=0;k<changedIndexes.length;k++)
                                postedAttributes[k] = r.getPostedAttribute(changedIndexes[k]);
                            if(!filter.whereClauseParamQualifies(postedAttributes))
                               changedRows.add(r);
                       }
                       else
                           // Add to list of changed rows
                           changedRows.add(r);
                    }
                }
                else {
                       // Without column indexes only state-0 rows are returned, and state-2 rows
                       // are dropped.
                       if((state == EntityImpl.STATUS_NEW))
                           // Add to list of changed rows
                           changedRows.add(r);

                }

            }
        }

        return changedRows;
    }


    /** Add a row to the list modifiedRows if it isn't already there.
     * The row's in-modified-list flag marks its membership.
     */
    void addModifiedRow(EntityImpl r) {
        // The row's flag stands in for a linear contains check, so the flag must change only
        // together with the list.
        if( r.isInModifiedList() ) return;

        if( mModifiedRows == null )
            mModifiedRows = new ArrayList();

        mModifiedRows.add(r);
        r.setInModifiedList(true);
    }


    /** Remove the input entity from the modified rows list.
     */
    void removeModifiedRow(EntityImpl r) {
        // A row whose flag is clear is taken as absent, and the list is not searched.
        if( !r.isInModifiedList() ) return;

        if( mModifiedRows != null ) {
            int idx = mModifiedRows.indexOf(r);
            if( idx >= 0) {
                mModifiedRows.remove(idx);
            }
        }
        r.setInModifiedList(false);
    }


    /** Get a read-only reference to the modified rows list. */
    ArrayList getModifiedRows() {
        return mModifiedRows;
    }


    void dump(Writer w) {
        Iterator iter = iterator();
        EntityImpl r = null;

        PrintWriter pw = new PrintWriter( w, true );

        pw.println(CACHE_DOTS+" Entity cache listing "+CACHE_DOTS);
        while( iter.hasNext() ) {
            r = (EntityImpl)iter.next();
            r.dump( w );
        }

        pw.println(CACHE_DOTS+" ("+mRows.size()+") entries "+CACHE_DOTS);
    }

    // Show if faultin and lock statements are open.
    void showCursorUsage(Writer w) {
        PrintWriter pw = new PrintWriter( w, true );

        pw.println("\tFault-in statement "+((mStatement==null)?"is NULL":"OPEN"));
        pw.println("\tLock statement "+((mLockStatement==null)?"is NULL":"OPEN"));
    }

     /**
     * Add an entity to the batch list.
     * @param op operation type(insert update delete).
     * @param ent Entity to be added.
     */
    void addToBatchList(int op, Entity ent) {
        // A row is queued at most once per operation, and a repeated add is ignored. Other op
        // values are ignored too.
        switch(op) {
            case 1: // insert
                if (mBatchedInsertList == null) {
                    mBatchedInsertList = new ArrayList();
                }
                else if (mBatchedInsertList.contains(ent)) {
                    return;
                }
                mBatchedInsertList.add(ent);
                break;
            case 2: // update
                if (mBatchedUpdateList == null) {
                    mBatchedUpdateList = new ArrayList();
                }
                else if (mBatchedUpdateList.contains(ent)) {
                    return;
                }
                mBatchedUpdateList.add(ent);
                break;
            case 3: // delete
                if (mBatchedDeleteList == null) {
                    mBatchedDeleteList = new ArrayList();
                }
                else if (mBatchedDeleteList.contains(ent)) {
                    return;
                }
                mBatchedDeleteList.add(ent);
                break;
        }
    }

    /*
     * Clear out the batch variables and close the statements.
     */
    void resetBatchVariables(){
        this.mBatchUpdateBits = null;
        this.mBatchInsertBits = null;
        this.mBatchUpdateAttrs = null;
        this.mBatchInsertAttrs = null;
        mUpdateCount = 0;
        mInsertCount = 0;
        mDeleteCount = 0;
        // Statements are closed before the lists are dropped. The counts are zeroed, so
        // isBatchable starts again from the threshold.
        closeBatchStatements();
        mBatchedInsertList = null;
        mBatchedUpdateList = null;
        mBatchedDeleteList = null;
    }


    /**
     * Execute the batched statement for the given operation.
     * When the batch fails at a row, the rows before it are refreshed, an exception
     * is recorded for the failed row, and the remaining rows are posted individually.
     * @param operation operation type to be done(insert update delete).
     * @param te TransactionEvent.
     * @return the collected exceptions, or null if there were none.
     */
    ArrayList doBatch(int operation, TransactionEvent te) {
        PreparedStatement stmt = null;
        ArrayList exceptions =null;
        ArrayList batchList = null;
        ArrayList refreshBatchList = null;
        switch(operation) {
            case 1: // insert
                // The clone lets rows be removed from the working list while the queued list stays
                // as it is until it is replaced below.
                batchList = (ArrayList)this.mBatchedInsertList.clone();
                stmt = this.mInsertStatement ;
                break;
            case 2: // update
                batchList = (ArrayList)this.mBatchedUpdateList.clone();
                stmt = this.mUpdateStatement;
                break;
            case 3: // delete
                batchList = (ArrayList)this.mBatchedDeleteList.clone();
                stmt = this.mDeleteStatement;
                break;
        }
       // Execute the batch sql and refresh the entities successfully posted. On an exception
       // in executing the batch, post the remaining entities individually.
        if(batchList != null) {
            int batchSize;
            // Each pass executes the batch once. The loop repeats only while rows were left over
            // from a failure.
            do {
                try {
                    // Execute the batched Statement.
                    this.mTransaction.getSQLBuilder().executeBatch(stmt );
                    // On success every row in the working list is refreshed in the finally block.
                    refreshBatchList=batchList;
                    // Nothing remains to be posted individually.
                    batchList=null;
                }
                catch(SQLException e) { // update counts for failed and succeeded entities in the batch list
                    if (Diagnostic.isOn()) {
                        Diagnostic.println("EntityCache.doBatch failed...");
                        Diagnostic.printStackTrace(e);
                    }
                    int updateCount = 0;
                    // The update count is used as the zero-based index of the failing row in
                    // batchList. batchList is a clone in queue order. If the count cannot be read
                    // it stays 0, so the first row is treated as the failed one.
                    try {
                        //Get the update count from statement which will indicate the
                        //batch entity that failed.
                       updateCount = stmt.getUpdateCount();
                    }
                    catch(SQLException ex) { }
                    // If the update count is -1, the exception is not an individual entity one
                    // so give back the entire batch for individual execution.
                    if(updateCount >= 0) {
                        EntityImpl failedRow = (EntityImpl)batchList.get(updateCount);
                        if (Diagnostic.isOn()) {
                            Diagnostic.println("Batch operation: "+operation);
                            Diagnostic.println("Entity type that failed:"+this.getEntityDef().getName());
                            Diagnostic.println("getUpdateCount()="+updateCount);
                            if(failedRow!=null)
                                Diagnostic.println("Entity Key :"+failedRow.getKey());
                            if (e.getNextException()!=null) {
                                Diagnostic.println("more sqlerrors on stack");
                            }
                        }
                        if(exceptions == null) {
                            exceptions = new ArrayList(4);
                        }
                        // Add the failed entity to the exception list so that we can indicate the failure
                        // to user through the RowException
                        if(failedRow !=null) {
                          RowDMLException rde = new RowDMLException(operation, e.getMessage(), e,
                                               failedRow, failedRow.getEntityDef().getFullName());

                          rde.setEntityRow(failedRow, failedRow.getEntityDef().getFullName());
                          rde.setEntityRowHandle(failedRow.getTransPostHandle());
                          exceptions.add(rde);
                        }
                        else {
                           exceptions.add(new DMLException(operation, e.getMessage(), e));
                        }
                        // Move the rows before the failed one to the refresh list and
                        // drop the failed row from the batch list.
                        refreshBatchList = new ArrayList(updateCount);
                        // Removes updateCount+1 rows from the head of the list. The updateCount
                        // rows before the failure go to the refresh list and the failed row is
                        // dropped. With five queued rows and an update count of 2, rows 0 and 1
                        // are refreshed, row 2 is reported, and rows 3 and 4 stay to be posted
                        // individually.
                        for(int i=0;i<updateCount+1;i++) {
                            Object ele= batchList.remove(0);
                            if(i < updateCount) {
                               refreshBatchList.add(ele);
                            }
                        }
                        // Stop when the exception threshold is reached
                        if(exceptions.size() == mTransaction.getBatchPostExceptionThreshold()) {
                           break;
                        }
                    }
                }
                finally {
                    // Refresh the successfully posted entities.
                    if(refreshBatchList !=null) {
                        for(int i=0;i<refreshBatchList.size();i++) {
                           ((EntityImpl)refreshBatchList.get(i)).doRefreshAfterBatch(te);
                        }
                    }

                    // Return when the exception threshold is reached
                    if(exceptions !=null ) {
                      // Equality is enough because each failed pass adds exactly one exception. A
                      // threshold of zero or less is never matched, so every failure is collected.
                      if(exceptions.size() == mTransaction.getBatchPostExceptionThreshold()) {
                         return exceptions;
                      }
                    }
                    // The remaining entities are posted individually
                    batchSize = ( (batchList != null) ? batchList.size() : 0);
                    // Closing the batch statement and clearing its field means the individual
                    // posts below start without a batch statement for this operation.
                    if (batchSize > 0) {
                        this.closeStatement(stmt);
                        // Make the remaining entities the batch list
                        switch(operation) {
                            case 1: // insert
                                mBatchedInsertList = batchList;
                                mInsertStatement=null;
                                break;
                            case 2: // update
                                mBatchedUpdateList = batchList;
                                mUpdateStatement=null;
                                break;
                            case 3: // delete
                                mBatchedDeleteList = batchList;
                                mDeleteStatement=null;
                                break;
                        }
                        // Post the remaining batch entities.
                        for (int i = 0; i < batchSize; i++) {
                            EntityImpl errRow = (EntityImpl)batchList.get(i);
                            errRow.postChanges(te);
                        }
                        // The next pass works on the list and statement held by the fields after
                        // the individual posts.
                        switch(operation) {
                            case 1: // insert
                                batchList=this.mBatchedInsertList;
                                stmt = this.mInsertStatement ;
                                break;
                            case 2: // update
                                batchList=this.mBatchedUpdateList;
                                stmt = this.mUpdateStatement;
                                break;
                            case 3: // delete
                                batchList=this.mBatchedDeleteList;
                                stmt = this.mDeleteStatement;
                                break;
                        }

                    }
                }

          }  while (batchSize > 0) ;
        }
        // The exception list is null unless exceptions were collected
        // during the batch execution.
       return exceptions;
  }

    /**
     * Get the current database time.
     */
    protected Timestamp getCurrentDbTime() {
        // Without a transaction the local clock is used, which can differ from the database clock.
        if (mTransaction != null)
            return  mTransaction.getCurrentDbTime();
        else
            return new Timestamp(System.currentTimeMillis());
    }
    
    public boolean isAssociationAccessorRetained() { 
        if( mAssociationAccessorRetained == -1 ) // Not set, retrieve it from the EntityDefImpl.
            return getEntityDef().isAssociationAccessorRetained();
        else
            return mAssociationAccessorRetained == 1;
    }
    
    public void setAssociationAccessorRetained( boolean state ) {
        mAssociationAccessorRetained = state ? 1 : 0;
        // Turning retention off does not remove dynamic attributes added earlier.
        if( state ) processAssociationAccessors();
    }
    
    
    void processAssociationAccessors() {
        AttributeDef[] attrs = getEntityDef().getAttributeDefs();
        for( int i=0; i<attrs.length; i++ ) {
            AttributeDef attr = attrs[i];
            byte ak = attr.getAttributeKind();
            // only attribute kinds 2 and 6 get a result attribute
            if( (ak != AttributeDef.ATTR_ASSOCIATED_ROW) && 
                 (ak != AttributeDef.ATTR_ASSOCIATED_ROWITERATOR) ) continue;
            // For an attribute named Dept, the result attribute is Dept__association_result__.
            String resultAttrName = assocAccResultAttrName(attr);
            // Checking first keeps repeated calls from adding a name twice, since
            // addDynamicAttribute does not check.
            if( lookupAttributeDef(resultAttrName) == null )
                addDynamicAttribute(resultAttrName);
        }
    }
    
    static String assocAccResultAttrName( AttributeDef attr ) {
        return attr.getName()+"__association_result__";
    }
    
    // StructureDef Interface
    public AttributeDef[] getAttributeDefs() {
        AttributeDef[] attrs = getEntityDef().getAttributeDefs();
        if( mDynAttrDefs == null ) 
            return attrs;
        
        // Static attributes come first, then dynamic ones in the order added, which matches the
        // indexes addDynamicAttribute assigns.
        AttributeDef[] allAttrs = new AttributeDef[getAttributeCount()];
        for( int i=0; i<attrs.length; i++) 
            allAttrs[i] = attrs[i];
            
        // dynamic attributes follow the static ones
        for( int i=0; i<mDynAttrDefs.size(); i++)
            allAttrs[attrs.length + i] = (AttributeDef)mDynAttrDefs.get(i);
            
        return allAttrs;
    }
    
    /*
     * Answer the number of attribute definitions as may be defined by the
     * underlying entity def and including any dynamically added definitions.
     * @return int value indicating the attribute count
     */
    public int getAttributeCount() {
        int count = getEntityDef().getAttributeCount();
        if( mDynAttrDefs != null )
            count += getDynamicAttributeCount();
        return count;
    }
    
    public AttributeDef lookupAttributeDef(String attrName) {
        // check the static defs first
        String key = attrName.intern();
        AttributeDef result = getEntityDef().lookupAttributeDef(key);
        if( result == null && mDynAttrDefs != null )
        for(int i=0;i<mDynAttrDefs .size();i++) {
            AttributeDef atr = (AttributeDef)mDynAttrDefs .get(i);
            if (atr.getName() == key) {
                return atr;
            }
        }
        return result;
    }
    
    /**
     * Standard lookup method that throws an exception for an invalid attribute name.
     * @param attributeName to find
     * @return AttributeDef for attributeName
     */
    public AttributeDef findAttributeDef(String attributeName) {
        AttributeDef attr = lookupAttributeDef(attributeName);
        if( attr != null ) return attr;
        
        // Wasn't found so the find method throws an error
        throw new NoDefException(131, attributeName,
                                   getEntityDef().getName());
    }
    
    public AttributeDef getAttributeDef(int pos) {
        // A position at or past the total count gives null.
        int staticCount = getEntityDef().getAttributeCount();

        // is the requested attribute position part of the static defs?
        if( pos < staticCount )
            return getEntityDef().getAttributeDef(pos);
        
        // else check the dynamic attributes
        int dynIndex = pos - staticCount;
        if( mDynAttrDefs != null &&  dynIndex < mDynAttrDefs.size() )
            return (AttributeDef)mDynAttrDefs.get(dynIndex);
        
        return null;
    }
    
    public int getAttributeIndexOf(String attrName) {
        AttributeDef attr = lookupAttributeDef(attrName);
        // Returns -1 when the name is unknown.
        return (attr == null) ? -1 : attr.getIndex();
    }
    
    int getDynamicAttributeCount() {
        return (mDynAttrDefs == null) ? 0 : mDynAttrDefs.size();
    }

    /* @return a new AttributeDefImpl that describes the added attribute */
    public AttributeDef addDynamicAttribute(String attrName) {
        if (mDynAttrDefs == null)
            mDynAttrDefs = new ArrayList(4);
        attrName = attrName.intern();   // necessary for fast lookup via ==
        // The index is the count before adding: with 10 static attributes and no dynamic ones, the
        // first added gets 10 and the next 11. The new attribute is typed Object.
        int pos = getAttributeCount();
        AttributeDefImpl attr = new AttributeDefImpl(attrName, null, null, null,
                                                 (byte) 2, false, false,
                                                 false, false, false, AttributeDef.ATTR_PERSISTENT, pos, Types.VARCHAR,
                                                 (byte) 4, Object.class, null);
        mDynAttrDefs.add(attr);
        return attr;
    }

    /**
     * Iterator that returns elements of a Dictionary as iterator values.
     */
    class EntityCacheRowIterator implements Iterator{
        private Enumeration mValues;
        /**
         * Creates a new EntityCacheRowIterator object.
         * @param rows Dictionary of rows.
         */
        EntityCacheRowIterator(Dictionary rows) {

            // Values come from the row table's enumeration and are returned in its order.
            mValues = rows.elements();
        }

        
        /**
         * Answers whether the iterator has next value.
         * @return boolean true if there is a next value
         */
        public boolean hasNext() {
            return mValues.hasMoreElements();
        }


        /**
         * Returns the next element of iterator.
         * @return next EntityImpl element
         */
        public Object next() {
            return mValues.nextElement();
        }


        /**
         * Not supported.
         */
        public void remove() {
            // Removal through this iterator is not supported and always throws.
            throw new NoSuchElementException();
        }
    }

}
