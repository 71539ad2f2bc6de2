/*
 * Holds the data behind a view row: the entity rows it joins, calculated and dynamic attribute
 * values, its transaction state and its passivation identity. ViewRowImpl objects act as outer
 * handles that can be detached and rebuilt around it. Attribute reads and writes are routed by the
 * view definition's MapInfo. An attribute with a source index goes to that entity slot, one with
 * source index -1 goes to the calculated array, and an index past the map goes to the dynamic
 * list. Passivation writes entity keys into the stream's key array and the rest in a fixed order,
 * and readObject reads them back in that order. mQC must be set, through init or
 * setQueryCollection, before most calls, because mVO is taken from it.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.PCollException;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.Row;
import oracle.jbo.RowAlreadyDeletedException;
import oracle.jbo.RowCreateException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.WeakVector;
import oracle.jbo.pcoll.PCollInputStream;
import oracle.jbo.pcoll.PCollKeyInfo;
import oracle.jbo.pcoll.PCollOutputStream;
import oracle.jbo.pcoll.PCollPersistable;

/**
 * The writeObject and readObject methods assert that the stream is a PCollOutputStream or
 * PCollInputStream, since keys travel through the stream's key array rather than the object data.
 */
class ViewRowStorage implements Serializable, PCollPersistable {
  static final long serialVersionUID = 1153742097612164205L;
   /**
    * Values of mState. STATUS_INITIALIZED replaces STATUS_NEW when the transaction tracks only new
    * and modified rows; setAttributeInternal moves such a row to new on its first write.
    */
   static final byte STATUS_INITIALIZED = -1;
   static final byte STATUS_NEW = 0x00;
   static final byte STATUS_UNMODIFIED = 0x01;
   static final byte STATUS_MODIFIED = 0x02;
   static final byte STATUS_DELETED = 0x03;
   static final byte STATUS_DEAD = 0x04;
  
  /**
   * Primary outer row; it is null after passivation until getRowImpl rebuilds it from
   * mViewRowClass.
   */
  private ViewRowImpl             mOuter = null;                                 // the view row
  private Class                   mViewRowClass = null;
  /**
   * Further outer rows sharing this storage, held weakly; they are kept in step with the
   * persistent id and the query collection, and slots may read back null.
   */
  private WeakVector              mSecViewRows = null;                           // secondary view rows
  /**
   * Indexed by MapInfo.getIndex for attributes whose source index is -1; null when the definition
   * has no calculated attributes.
   */
  private Object[]                mCalcs;                                        // calculated values for the row
  /**
   * Indexed by attribute index minus the dynamic offset; created and grown only by
   * setDynamicAttribute.
   */
  private ArrayList               mDynAttrs;                                     // dynamic attributes on the row
  private byte                    mState = STATUS_UNMODIFIED; 
  private Object                  mHandle = null;
  /**
   * One slot per entity reference, in reference order; a slot is null when its entity is absent or
   * was dropped as dead.
   */
  EntityImpl[]                mRows;                                         // the underlying entity rows
  ViewObjectImpl                  mVO;                                                    // view object
  /**
   * Set only when the row's definition differs from the view object's; while null, getViewDef
   * falls back to mVO.
   */
  ViewDefImpl                     mViewDef;                                               // view definition
  ViewAttributeDefImpl[]          mAttrs;

  private QueryCollection         mQC;                                           // the query collection
  /**
   * Number of iterators using the row; canBePersisted refuses while it is above zero.
   */
  private int                     mUseCount = 0;                                 // use count of view row in an iterator
  /**
   * Zero means no id assigned yet; getPersistentId draws one lazily from the query collection.
   */
  private long                    mPersistId = 0;                                // persistent id
  private long                    mPCollParentId = 0;                            // belongs to this passivated collection
  private boolean mHasBeenPersisted = false;
  /**
   * Set by every change to stored values, entities or state, so the row is known to need writing
   * again.
   */
  private boolean mPCollChanged  = false;                     // Do I need to be reserialized ?
  /**
   * Per-entity-slot keys that override the entity's current primary key when passivation keys are
   * built; cleared by writeObject.
   */
  private ArrayList mChangedPK=null;
    
    /**
     * Resets the bookkeeping fields to their starting values; mCalcs, mDynAttrs, mRows and the
     * definition fields are left to init, create and readObject.
     */
    private void initFields() {
        mOuter = null;                                 // the view row
        mViewRowClass = null;
        mSecViewRows = null;                           // secondary view rows
        mState = STATUS_UNMODIFIED;
        mHandle = null;
        mUseCount = 0;                                 // use count of view row in an iterator
        mPersistId = 0;                                // persistent id
        mPCollParentId = 0;                            // belongs to this passivated collection
        mHasBeenPersisted = false;
        mPCollChanged = false;                     // Do I need to be reserialized ?
        mChangedPK = null;
 
    }

  ViewRowStorage(ViewRowImpl row) {
      initFields();
    mOuter = row;
    // A new storage has never been written, so it starts out marked as changed.
    mPCollChanged = true;
  }

  final synchronized void addUse() {
    mUseCount++;
  }

  /**
   * A count below zero is reported only when diagnostics or stop-on-assert are enabled; otherwise
   * the decrement stands silently.
   */
  final synchronized void releaseUse() {
    mUseCount--;
    if (mUseCount < 0 && (Diagnostic.isOn() || Diagnostic.isStopOnAssert())) {
      String lName = mVO == null ? "null" : mVO.getName();
      Diagnostic.ASSERT(false, "Object use count is negative on VR of VO "+lName);
    }
  }

  final MapInfo[] getMapInfo() {
    return getViewDef().getMapInfo();
  }

  final ViewDefImpl getViewDefInternal() {
    return mViewDef;
  }
  
  /**
   * Falls back to the view object's definition while no per-row definition was stored; mVO must be
   * set at that point.
   */
  final ViewDefImpl getViewDef() {
    if (mViewDef == null) {
      return mVO.getViewDef();
    }
    return mViewDef;
  }
  
  /**
   * The row can be paged out only when no iterator uses it, the definition has every entity
   * primary key, and each non-null entity is still in its row list; a null slot does not block
   * persistence.
   */
  public boolean canBePersisted() {
    if (mUseCount == 0 &&  getViewDef().mHasAllEOPKs) {
      
      int entityCount = getEntityCount();
      for (int i = 0; i < entityCount; i++) {
        EntityImpl row = getEntity(i);

        if (row != null && !row.isInRowList()) {
          return false;
        }
      }

      return true;
    }

    return false;
  }
  
  public boolean getHasBeenPersisted() {
    return mHasBeenPersisted;
  }

  public void setHasBeenPersisted(boolean hasBeenPersisted) {
    mHasBeenPersisted = hasBeenPersisted;
  }

  public boolean getPCollChanged() {
    return mPCollChanged;
  }

  public void setPCollChanged(boolean pCollChanged) {
    mPCollChanged = pCollChanged;
  }

  /**
   * Assigned on first request, so a row that never passivates never consumes an id; later calls
   * return the same value.
   */
  public long getPersistentId() {
    if (mPersistId == 0) {
      mPersistId = mQC.getNextObjId();
    }

    return mPersistId;
  }

  /**
   * Adopts a given id, for example one read back from storage, after passing it to the PColl
   * manager's useObjIdUpto; the id is then pushed to every live secondary row.
   */
  void usePersistentId(long id) {
    mQC.getPCollManager().useObjIdUpto(id);
    mPersistId = id;
    if (mSecViewRows != null) {
      for (int i=0; i < mSecViewRows.size(); i++) {
        ViewRowImpl vr = (ViewRowImpl)mSecViewRows.elementAt(i);
        if (vr != null) {
          vr.setPersistentId(id);
        }
      }
    }
    
  }

  public void setPersistentId(long id) {
    mPersistId = id;
  }

  public long getPCollParentId() {
    return mPCollParentId;
  }

  public void setPCollParentId(long id) {
    mPCollParentId = id;
  }

  /**
   * Builds one key entry per entity slot, using a key from mChangedPK when set and otherwise the
   * entity's current primary key. A null slot gets def id -1 and a null key. With no entities, one
   * entry carries the view row's own key, or the result is null when that key is missing or empty.
   * With passivate true the query collection is told about each entity and key.
   */
  private PCollKeyInfo[] getPCollKeys(boolean passivate) {
    int entityCount = getEntityCount();
    PCollKeyInfo[] keyInfoArray = null;

    if (entityCount != 0) {
      keyInfoArray = new PCollKeyInfo[entityCount];

      for (int i = 0; i < entityCount; i++) {
        EntityImpl row = getEntity(i);

        if (row != null) {
          Key aPK = null;
          // The list is sized to the entity count when created, and the bound check keeps a
          // shorter list from throwing.
          if (mChangedPK != null && i < mChangedPK.size()) {
            aPK = (Key)mChangedPK.get(i);
          }
          if (aPK == null) {
            aPK = row.getPrimaryKey();
          }
          keyInfoArray[i] = new PCollKeyInfo(row.getEntityDef().getEntityDefId(), aPK);
          if (passivate) {
            mQC.viewRowPassivated(this, row, aPK);
          }
        }
        else {
          keyInfoArray[i] = new PCollKeyInfo(-1, null);
        }
      }
    }
    else {
      // No entities: use the key of the view row itself
      Key key = getRowImpl().getKey();
      // For example, a row over zero entities whose key has two attributes yields one entry (-1,
      // key), and a key with zero attributes yields null.
      if (key != null && key.getAttributeCount() != 0) {

        keyInfoArray = new PCollKeyInfo[1];
        keyInfoArray[0] = new PCollKeyInfo(-1, key);
      }
    }

    return keyInfoArray;
  }

  /**
   * Finds the slot holding this exact entity by identity and records pk there. A null pk or an
   * entity not in the row leaves everything unchanged. The list is padded with nulls to the entity
   * count so other slots keep their current keys.
   */
  void setChangedPK(Row entity, Key pk) {
      if (pk == null) return;

      int entityCount = getEntityCount();
      for (int i = 0; i < entityCount; i++) {
          EntityImpl row = getEntity(i);
          if (row != entity) {
              continue;
          }
          if (mChangedPK == null) {
              mChangedPK = new ArrayList(4);
              JboEnvUtil.setSizeInArrayList(mChangedPK,entityCount);
          }
          mChangedPK.set(i,pk);
          break;
      }
  }

  private static void readArray(Object objArray[], ObjectInputStream is) throws IOException, ClassNotFoundException {
    for (int i = 0; i < objArray.length; i++) {
      objArray[i] = is.readObject();
    }
  }

  /**
   * Reads in exactly the order writeObject writes: definition flag and name, entity count,
   * polymorphic names, outer class name, persistent id, calculated values, dynamic attributes,
   * state. Any change on one side must be mirrored on the other.
   */
  private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
    if (!(is instanceof PCollInputStream)) {
      Diagnostic.ASSERT(false, "ObjectInputStream "+is+" is not a PCollInputStream");
    }

    PCollInputStream pis = (PCollInputStream)is;
    QueryCollection queryCollection = (QueryCollection)pis.getListener();

    // Set first so that mVO is available for findByPrimaryKey and mQC for viewRowActivated below.
    setQueryCollection(queryCollection);

    // Does the view row have a view def ?
    if (!is.readBoolean()) {
      mViewDef = ViewDefImpl.findDefObjectNoSub(is.readUTF());
    }
    
    // The new misc passivation structure
    PCollKeyInfo[] keyArr = pis.getKeyArr();

    mAttrs = null;

    // The row.
    int length = is.readInt();
    // With a count of zero no entities are restored and getEntityCount reports zero.
    if (length > 0) {  
      // Entity references are in the view def class
      EntityReference[] entityRefs = getViewDef().getEntityReferences();
      if (entityRefs != null) {
        EntityImpl[] rows = new EntityImpl[entityRefs.length];

        // Obtain the polymorphic entity names
        ArrayList polyEntities = (ArrayList)is.readObject();
        for (int i = 0; i < length; i++) {
          EntityImpl row = null;
          Key key = (Key)keyArr[i].mKey;

          // A null key marks a slot that was empty at passivation, so the slot stays null.
          if (key != null) {
            EntityDefImpl ed = null;
            if (polyEntities != null) {
              ed = EntityDefImpl.findDefObjectNoSub((String)polyEntities.get(i));
            }
            
            if (ed == null) {
              ed = entityRefs[i].getEntityDef();
            }
            row = ed.findByPrimaryKey(mVO.getDBTransactionImpl(), key);
            // An entity that can no longer be found by key fails the whole activation instead of
            // leaving a hole in the row.
            if (row == null) {
              throw new RowAlreadyDeletedException(true, ed.getName(), key);
            }
            mQC.viewRowActivated(this, pis.getCollection(), row, key);
          }

          rows[i] = row;
        }

        setEntities(rows);
      }
    }


    // The view row class name, persistent id
    mViewRowClass = JBOClass.forName(is.readUTF());


    mPersistId = is.readLong();

    // The calculated attributes
    int count = is.readInt();
    // writeArray writes -1 for a null array, which restores mCalcs as null.
    if (count < 0) {
      mCalcs = null;
    }
    else {
      mCalcs = new Object[count];
      readArray(mCalcs, is);
    }

    // The dynamic attributes
    boolean isNull = is.readBoolean();
    // The flag holds mDynAttrs == null as written, so true means there is no list.
    mDynAttrs = isNull? null : (ArrayList)is.readObject();

    // The state of the row
    mState = is.readByte();
  }

  /**
   * Writes a length prefix followed by each element, or -1 alone for null, which readObject maps
   * back to null.
   */
  private static void writeArray(Object objArray[], ObjectOutputStream stream) throws IOException {
    if (objArray != null) {
      stream.writeInt(objArray.length);
  
      for (int i = 0; i < objArray.length; i++) {
        stream.writeObject(objArray[i]);
      }
    }
    else {
      stream.writeInt(-1);
    }
  }

  private void writeObject(ObjectOutputStream os) throws IOException {
    if (!(os instanceof PCollOutputStream)) {
      Diagnostic.ASSERT(false, "ObjectInputStream "+os+" is not a PCollOutputStream");
    }

    // Misc passivation info
    PCollOutputStream pos = (PCollOutputStream)os;
    // Passing true also reports each entity and key to the query collection as passivated.
    PCollKeyInfo[] keys = getPCollKeys(true);
    pos.setKeyArr(keys);

    // write out the view def on the view row
    if (mViewDef == null) {
      // True means the view object's definition applies and no name is written.
      os.writeBoolean(true);
    }
    else {
      os.writeBoolean(false);
      String viewDefName = getViewDef().getFullName();
      os.writeUTF(viewDefName);
    }
    
    // Persist the list of entity impls.
    int length = getEntityCount();
    os.writeInt(length);
    if (length>0) {
      // Polymorphic entity names
      EntityReference[] entityRefs = getViewDef().getEntityReferences();
      if (entityRefs != null) {
        ArrayList polyEntities = null;
        for (int i = 0; i < length; i++) {
          EntityImpl row = getEntity(i);
          if (row != null) {
            // An entity whose definition differs from its reference's is polymorphic; its full
            // name is recorded so readObject can look it up through that definition instead of the
            // reference's.
            if (row.getEntityDef() != entityRefs[i].getEntityDef()) {
              if (polyEntities == null) {
                polyEntities = new ArrayList(length);

                // First create all values as null
                for (int j = 0; j < length; j++) {
                  polyEntities.add(null);
                }
              }

              // Now populate the polymorphic entity name
              polyEntities.set(i, row.getEntityDef().getFullName());
            }
          }
        }
        // Written only when the definition has entity references, which is the same condition
        // readObject uses before reading it.
        os.writeObject(polyEntities);
      }
    }
    

    // Try to reduce the size of the serialized PassivationCollection....
    mChangedPK = null;
    // Class name and persistent id.
    os.writeUTF(mOuter.getClass().getName());
    os.writeLong(mPersistId);

    // Calculated values.
    writeArray(mCalcs, os);

    // The dynamic attributes on the row.
    os.writeBoolean(mDynAttrs == null);
    if (mDynAttrs != null) {
      os.writeObject(mDynAttrs);
    }

    // The state of the row.
    os.writeByte(mState);

    // now remove cached inner objects
    mOuter.setPersistentId(getPersistentId());
    // Detaches the outer rows after giving them the persistent id, so they keep only the id;
    // getPersistentId assigns one first if it is still zero.
    mOuter.setInner(null);
    if (mSecViewRows != null) {
      for (int i=0; i < mSecViewRows.size(); i++) {
        ViewRowImpl vr = (ViewRowImpl)mSecViewRows.elementAt(i);
        if (vr != null) {
          vr.setPersistentId(getPersistentId());
          vr.setInner(null);
        }
      }
    }
  }

  /**
   * Rebuilds a dropped outer row by reflection from the stored class and reattaches it with the
   * id, this storage and the query collection. A failing instantiation becomes a PCollException
   * naming the collection and id.
   */
  final ViewRowImpl getRowImpl() {
    // Recreate the outer view row from its class if it was dropped
    if (mOuter == null) {
      try {
        mOuter = (ViewRowImpl)mViewRowClass.newInstance();
      }
      catch (Exception e) {
        PCollException.throwException(CSMessageBundle.class, "28021", new Object[]{mQC.getName(), new Long(getPersistentId())}, null);
      }

      mOuter.setPersistentId(getPersistentId());
      mOuter.setInner(this);
      mOuter.initQueryCollection(mQC);
    }

    return mOuter;
  }

  /**
   * Never replaces mOuter. Any other non-null row is added once to the weak list of secondary
   * rows, so later id and query-collection changes reach it.
   */
  final void setRowImpl(ViewRowImpl row) {
    if (mOuter == row) {
      return;
    }
    if (row != null) {
      if (mSecViewRows == null) {
        mSecViewRows = new WeakVector(2);
      }
      if (!mSecViewRows.contains(row)) {
        mSecViewRows.addElement(row);
      }
    }
  }
  
  
  final void init(ViewDefImpl viewDef, QueryCollection qc, boolean initState) {
    // The definition is stored only when it differs from the view object's, which keeps mViewDef
    // null in the common case.
    if (viewDef != qc.getViewObjectImpl().getViewDef()) {
      mViewDef = viewDef;
    }
    mQC = qc;
    mVO = mQC.getViewObjectImpl();
    mAttrs = null;
    mPCollChanged = true;
      
    // For example, a definition with three calculated attributes gets a three-slot array, and one
    // with none gets null.
    int calcCount = getViewDef().getCalculatedAttributeCount();
    if (calcCount > 0) {
      mCalcs = new Object[calcCount];
    }
    else {
      mCalcs = null;
    }
    mDynAttrs = null;

    // Initialize the transaction state
    if (initState) {
      // Done only on request, so callers can set the state themselves.
      mState = mVO.getDBTransactionImpl().isTrackNewAndModifiedRowsOnly() ? STATUS_INITIALIZED : STATUS_NEW;
    }
    }

  /**
   * Applies each non-null default only where the attribute currently reads null, marking it as
   * changed rather than fetched.
   */
  protected void initDefaults() {
    ViewAttributeDefImpl[] attr = getViewAttributeDefs(); 
    for (int i=0; i < attr.length; i++) {
      Object value = attr[i].getDefaultValue();
      if (value != null && getAttributeInternal(i) == null) {
        populateAttributeAsChanged(i, value);
      }
    }
  }
  
  /**
   * Sets the new or initialized state, then runs create logic on each entity that is still new and
   * not yet created. It passes entity-valued association ends and the caller's values mapped to
   * that entity. Returns right after setting the state when there are neither values nor entities.
   */
  void create(AttributeList attrs) {
    // Set the state of the row
    mState = mVO.getDBTransactionImpl().isTrackNewAndModifiedRowsOnly() ? STATUS_INITIALIZED : STATUS_NEW;

    int attrCount = attrs != null ? attrs.getAttributeCount() : 0;
    int entityCount = getEntityCount();

    if (attrCount == 0 && entityCount == 0) {
      return;
    }

    String[] names = null;
    
    if (attrCount > 0) {
        names = attrs.getAttributeNames();
    }
    
    MapInfo[] mapInfo = getMapInfo();

    AttributeListImpl newAttrs = null;
    // In 9.0.3-compatible mode the list is always passed to callCreate, even when empty; otherwise
    // it is created only when a first value is added, and callCreate may get null.
    if (MetaObjectManager.getSingleton().is903Compatible()) {
      newAttrs = new AttributeListImpl(attrCount);
    }
    
    ViewDefImpl vdiManyToOne = getViewDef();
    vdiManyToOne.processEntityAssociations();
    
    for (int i = 0; i < entityCount; i++) {
      EntityImpl row = getEntity(i);

      // Only one valid attr list per entity as in mimic mode of entities
      if (i > 0 && newAttrs != null){
          newAttrs.clear();
      }
        
      if (row != null && (row.getPostState() == EntityImpl.STATUS_NEW || row.getPostState() == EntityImpl.STATUS_INITIALIZED) &&
          row.isNotCreated()) {

        try {
            EntityReference masterEntityReference = vdiManyToOne.getEntityReference(i);
            EntityAssociationReference assocRefs[] = masterEntityReference.getAssociationReferences();
                
            for (int j = 0; j < assocRefs.length; j++) {
                // For an association whose other end is this entity, the entity at the
                // association's own end is passed under the name association name, dot, end name,
                // for example A.B for association A and end B.
                if(assocRefs[j].getOtherEntityReference() == masterEntityReference){
                    String name = new StringBuffer(assocRefs[j].getEntityAssociation().getName()).
                        append('.').
                        append(assocRefs[j].getEndName()).toString();

                    EntityReference detailEntityRef = assocRefs[j].getEntityReference();
                    int detailEntityIndex = vdiManyToOne.getEntityIndex(detailEntityRef);

                    EntityImpl detailEntity = getEntity(detailEntityIndex);

                    if (detailEntity != null) {
                        if (Diagnostic.isOn()) {
                            Diagnostic.println("Passing to detail entity.create:+"+name+" = "+detailEntity.getAttribute(0));
                        }

                        if(newAttrs == null) newAttrs = new AttributeListImpl(attrCount);
                        newAttrs.setAttribute(name, detailEntity);
                    }
                }
            }


            // Set all the mapped custom attr values to the entity
            if (attrCount > 0) {
              for (int j = 0; j < attrCount; j++) {
                ViewAttributeDefImpl vattr = (ViewAttributeDefImpl)mVO.lookupAttributeDef(names[j]);
                // Only caller values for attributes mapped to entity slot i are applied; names the
                // view object cannot resolve are skipped.
                if (vattr != null && vattr.getIndex() < mapInfo.length && mapInfo[vattr.getIndex()].getSourceIndex() == i) {
                  AttributeDefImpl attr = vattr.getAttributeDefImpl();

                  // Set to the Entity 
                  Object value = attrs.getAttribute(j);
                  if(newAttrs == null) newAttrs = new AttributeListImpl(attrCount);
                  newAttrs.setAttribute(attr.getName(), value);

                  // Besides going into the create list, the converted value is written to the
                  // entity and marked as changed.
                  row.populateAttributeAsChanged(mapInfo[vattr.getIndex()].getIndex(), attr.convertToJava(value));
                }
              }
            }
            // Call the create method on the entity
            row.callCreate(newAttrs);
        }
        catch(Exception ex) {
              // A failed create takes the entity out of the validation, post and transaction
              // managers before rethrowing; non-Jbo exceptions are wrapped in RowCreateException.
              row.removeFromValidationManager();
              row.removeFromTransactionPostManager();
              row.removeFromTransactionManager();
            if (ex instanceof JboException) { 
                throw (JboException)ex; 
            } else {
                throw new RowCreateException(true, row.getEntityDef().getName(), ex);
            }
        }
      }
    }
  }

  final QueryCollection getQueryCollection() {
    return mQC;
  }

  /**
   * Does nothing for the same collection. Otherwise it refreshes mVO (null for a null collection)
   * and pushes the collection to the primary and secondary outer rows.
   */
  final void setQueryCollection(QueryCollection qc) { 
    if (qc == mQC) {
      return;
    }

    mQC = qc;

    mVO = mQC != null ? mQC.getViewObjectImpl() : null;

    if (mOuter != null && mOuter.getQueryCollection() != qc) {
      mOuter.initQueryCollection(qc);
    }
    
    if (mSecViewRows != null) {
      for (int i=0; i < mSecViewRows.size(); i++) {
        ViewRowImpl vr = (ViewRowImpl)mSecViewRows.elementAt(i);
        if (vr != null) {
          vr.initQueryCollection(qc);
        }
      }
    }
    

  }

  /**
   * With a per-row definition, indexes below its attribute count come from that definition and
   * higher ones are shifted into the view object's dynamic range. For example, 5 definition
   * attributes and a dynamic offset of 8 map index 6 to 8 + 1 = 9.
   */
  final ViewAttributeDefImpl getViewAttributeDef(int index) {
    if (mViewDef == null) {
        return getViewAttributeDefs()[index];    
    }
    else {
        int defAttrCount = mViewDef.getAttributeCount();
        if (index < defAttrCount) {
            return  (ViewAttributeDefImpl)mViewDef.getAttributeDefs()[index];    
        }
        else {
            int mapIdx = mVO.getDynamicAttributeOffset()+(index-defAttrCount);
            return getViewAttributeDefs()[mapIdx];    
        }
    }
  }

  final ViewAttributeDefImpl[] getViewAttributeDefs() {
    return mVO.getViewAttributeDefImpls();
  }

  /**
   * When the view object retains accessor results, the row set is cached in a dynamic attribute
   * holding a RetainAccessorDomain. A domain whose row set is gone rebuilds it from the
   * destination view object, found by name or created. Without a result the accessor is evaluated,
   * and under retention the new row set is registered for passivation and cached.
   */
  Object getViewLinkAccessorResult(ViewAttributeDefImpl vd) {
      Object result = null;
      int retainedAccIndex = -1;
      if (mVO.isViewLinkAccessorRetained()) {
          String accessorName = ViewObjectImpl.vlAccResultAttrName(vd);
          retainedAccIndex = mVO.findAttributeDef(accessorName).getIndex();                

          int dynIndex = getDynamicAttributeIndex(retainedAccIndex);
          RetainAccessorDomain ras = (RetainAccessorDomain)getDynamicAttribute(dynIndex);
          if (ras != null) {
              result = ras.getRowSet();
              if (result == null) {
                  ViewDefImpl destDef = vd.getOtherViewDef();
                  String rsvoDefFullName = vd.getViewLinkAccessorVOName(destDef);
                  DBTransactionImpl viewLinkTxn = getDBTransactionImpl();
                  ApplicationModuleImpl viewLinkAM = viewLinkTxn.getTxnApplicationModuleImpl();
                  ViewObjectImpl rsvo = (ViewObjectImpl)viewLinkAM.findViewObject(rsvoDefFullName);
                  if (rsvo == null) {
                      rsvo = 
                          viewLinkAM.createViewObject(rsvoDefFullName, destDef);
                  }
                  result = ras.getRowSet(rsvo);
              }
          }
      }
      if (result == null) {
          result = vd.get(mOuter);
          
          if (mVO.isViewLinkAccessorRetained() && retainedAccIndex >= 0) {
              // Register the row set with the transaction's application module for passivation
              if (result instanceof ViewRowSetImpl) {
                  getDBTransactionImpl().getTxnApplicationModuleImpl().addPassivatableRowSet((ViewRowSetImpl)result);
              }
              
              int dynIndex = getDynamicAttributeIndex(retainedAccIndex);
              setDynamicAttribute(dynIndex, new RetainAccessorDomain((ViewRowSetImpl)result));
              ViewAttributeDefImpl accessorDef = (ViewAttributeDefImpl)mVO.getAttributeDef(retainedAccIndex);

              // The accessor attribute's Java type is switched to RetainAccessorDomain and marked
              // as a passivatable transient only once per attribute definition.
              if (accessorDef.mJavaType != RetainAccessorDomain.class) {
                  accessorDef.mJavaType = RetainAccessorDomain.class;                
                  mVO.setPassivatableTransientAttribute(accessorDef, true);                  
              }
          }
      }     
      return result;
  }
  
  /**
   * Index -1 yields null. Mapped attributes read from an entity, or from the calculated array.
   * Accessor kinds, mapped or not, go through getViewLinkAccessorResult, and other unmapped
   * indexes read the dynamic list. An entity row set result is swapped for the view row set over
   * its query collection, which is created if none exists.
   */
  Object getAttributeInternal(int pAttrIndex) {
    if (pAttrIndex == -1) {
      return null;
    }

    Object val = null;
    
    // Map the attribute to a entity
    MapInfo[] mapInfo = getMapInfo();

    if (pAttrIndex < mapInfo.length) {
      MapInfo mi = mapInfo[pAttrIndex];
      int eIndex = mi.getSourceIndex();
      int aIndex = mi.getIndex();

      if (eIndex != -1) {
        EntityImpl row = mRows[eIndex];
        val = row == null ? null : row.getAttribute(aIndex);
      }
      else {
        ViewAttributeDefImpl vd = getViewAttributeDef(pAttrIndex);
        byte attrKind = vd.getAttributeKind();
        // view link accessor kinds
        if (attrKind == AttributeDef.ATTR_ASSOCIATED_ROW  ||
           attrKind == AttributeDef.ATTR_ASSOCIATED_ROWITERATOR) {
           val = getViewLinkAccessorResult(vd);
        }
        else {
            val = mCalcs[aIndex];
        }
      }
    }
    else {
        ViewAttributeDefImpl vd = getViewAttributeDef(pAttrIndex);
        byte attrKind = vd.getAttributeKind();
        // view link accessor kinds
        if (attrKind == AttributeDef.ATTR_ASSOCIATED_ROW ||
            attrKind == AttributeDef.ATTR_ASSOCIATED_ROWITERATOR) {
            val = getViewLinkAccessorResult(vd);
        } else {
            int dynIndex = getDynamicAttributeIndex(pAttrIndex);
            val = getDynamicAttribute(dynIndex);
        }
    }

    if (val instanceof EntityRowSetImpl) {
      EntityRowSetImpl rowSet = (EntityRowSetImpl)val;

      // Now check to see if a view row set exists in the view object for the
      // entity rowset.
      QueryCollection srcQC = rowSet.getQueryCollection();
      ViewObjectImpl vObject = rowSet.getViewObjectImpl();
      ViewRowSetImpl vrsImpl = vObject.findRowSetForQueryCollection(srcQC, true);

      // No view row set found, create one for the query collection
      if (vrsImpl == null) {
        vrsImpl = srcQC.createViewRowSet();
      }

      val = vrsImpl;
    }

    return val;
  }

  void setAttributeInternal(int index, Object val) {
  
        // The first write to an initialized row turns it into a new row through the outer row.
        if (mState == STATUS_INITIALIZED) {
            mOuter.setNewRowState(STATUS_NEW);
        }
  
        // Set the attribute value
        if (!((ApplicationModuleImpl)mVO.getApplicationModule()).isDeferredMode()) {
            setAttributeValue(index, val);
        }
        else {
            mPCollChanged = true;
        }
  
        if (mQC == null) {
          return;
        }
        
        // Update ref entities
        if (mState == STATUS_NEW) {
            ViewAttributeDefImpl vattr = getViewAttributeDef(index);
              
            // Join FK changed on a new row that is not in the collection
            if (vattr.isJoinFK() && mQC.indexOf(mOuter) == -1) {
            
                EntityReference eRef = vattr.getEntityReference();
                EntityImpl row = (EntityImpl)getEntity(eRef);
                ViewAttributeDefImpl[] attrs = new ViewAttributeDefImpl[mVO.getAttributeCount()];
                attrs[0] = vattr;
                mVO.updateReferenceEntities(mQC, row, 1, null, attrs, new Row[]{mOuter}, true);
            }
        }
        else {
            // Set the state of the row
            mState = STATUS_MODIFIED;
        }
    }

  /**
   * Refuses non-updateable attributes first. Entity-mapped values go to the entity and return
   * without a view-object notification here. Calculated and dynamic values are stored and the view
   * object is notified with a single-index array.
   */
  void setAttributeValue(int index, Object val) {
      // Map the attribute to a entity
      MapInfo[] mapInfo = getMapInfo();
  
      if (!isAttributeUpdateable(index)) {
        throw new ReadOnlyAttrException(111,
                                        CSMessageBundle.class,
                                        "27008",
                                        mVO.getName(),
                                        getViewAttributeDef(index).getName());
      }
      
      if (index < mapInfo.length) {
        MapInfo mapInfoForAttr = mapInfo[index];
        if (mapInfoForAttr.getSourceIndex() != -1) {
          // Set the attribute in the entity
          Row row = getEntity(mapInfoForAttr.getSourceIndex());
          // A mapped entity slot that is null means the referenced entity was removed, which is
          // reported as an already deleted row.
          if (row == null) {
            throw new RowAlreadyDeletedException(mVO.getName(), getViewAttributeDef(index).getEntityReference().getName());
          }
  
          row.setAttribute(mapInfoForAttr.getIndex(), val);
          return;
        }
        else {
          mPCollChanged = true;
          mCalcs[mapInfoForAttr.getIndex()] = val;
        }
      }
      else {
        setDynamicAttribute(getDynamicAttributeIndex(index), val);
      }

      mVO.notifyRowUpdated(mQC, mOuter, new int[]{index}, true);
  }

  Row getEntity(EntityReference refClass) {
    if (mViewDef != null) {
      // With a per-row definition the reference is looked up again by name in that definition, so
      // its order index matches mRows.
      refClass = getViewDef().getEntityReference(refClass.getName());
    }

    int index = refClass != null ? refClass.getOrderIndex() : -1;
    return index < 0 ? null : getEntity(index);
  }

  int getEntityIndex(Row row) {
    int count = getEntityCount();
    
    // Compares by identity and scans from the last slot, so with duplicates the highest index
    // wins; -1 means not found.
    for (int i = count - 1; i >= 0;i--) {
      if (getEntity(i) == row) {
        return i;
      }
    }

    return -1;
  }

  int getEntityCount() {
    return mRows == null ? 0 : mRows.length;
  }

  final EntityImpl getEntity(int index) {
    return mRows[index];
  }

  final EntityImpl getEntity(String entityName) {
    ViewDefImpl vd = getViewDef();
    
    EntityReference entityRef = vd.getEntityReference(entityName);
    int orderIdx = vd.getEntityIndex(entityRef);

    return orderIdx == -1 ? null : getEntity(orderIdx);
  }

  /**
   * Returns a copy, so callers cannot change the row's slots through it; null when no entities are
   * set.
   */
  EntityImpl[] getEntities() {
    if (mRows == null) {
      return null;
    }

    EntityImpl[] newRows = new EntityImpl[mRows.length];
    System.arraycopy(mRows, 0, newRows, 0, mRows.length);
    return newRows;
  }

  /**
   * Keeps the caller's array itself, not a copy.
   */
  final void setEntities(EntityImpl rows[]) {
    mPCollChanged = true;
    mRows = rows;
  }
  
  /**
   * Goes through the query collection when present so it can update its own bookkeeping; otherwise
   * only the slot is replaced.
   */
  void setEntity(int index, EntityImpl row) {
    if (mQC != null) {
    mQC.updateReference(getRowImpl(), row, index);
    }
    else {
      updateReference(index, row);
    }

  }

  /**
   * A persistent attribute over an entity that does not join locking, or is read-only, is not
   * updateable. Neither is one whose entity row lacks update privilege. Otherwise mUpdateable
   * decides: 0 never, 1 only while new, 2 whenever the mapped entity allows it; other values allow
   * the update.
   */
  boolean isAttributeUpdateable(int index){
      ViewAttributeDefImpl vattr = getViewAttributeDef(index);
      EntityReference er = vattr.getEntityReference();
      
      // not a transient nor a locking entity
      if (vattr.mKind == AttributeDef.ATTR_PERSISTENT && er != null &&
          ( !er.isLockParticipant()|| er.isReadOnly())) {
          return false;
      }
      
      // entity level privilege - not changed through entity
      if (er != null) {
          int elemIndex =
              getViewAttributeDef(index).getAttributeDefImpl().getIndex();

          EntityImpl erow = (EntityImpl)getEntity(er);
          if (erow != null &&
              !erow.hasUpdatePrivilege(elemIndex)) {
              return false;
          }
      }
      
      boolean result = true; 
        switch(vattr.mUpdateable) {
          case 0: // never updateable
            result = false;
            break;
          case 1: // updateable while new
          {
            EntityImpl row;
            MapInfo[] mapInfo = getMapInfo();
            if (index < mapInfo.length && mapInfo[index].getSourceIndex() != -1) {
              row = mRows[mapInfo[index].getSourceIndex()];
              if (row == null) {
                result = false;
                break;
              }

                // A mapped attribute updateable while new needs its entity to be new and to permit
                // the update; unmapped ones follow the view row's own new or initialized state.
                result = (row.getEntityState() == EntityImpl.STATUS_NEW ? row.isAttributeUpdateable(vattr.getAttributeDefImpl().getIndex()) : false);
            }
            else {
              result = getPostState() == STATUS_NEW || getPostState() == STATUS_INITIALIZED ? true : false;
            }
            break;
          }
          case 2: // always updateable
          {
            MapInfo[] mapInfo = getMapInfo();
            if (index < mapInfo.length && mapInfo[index].getSourceIndex() != -1) {
              EntityImpl erow = mRows[mapInfo[index].getSourceIndex()];
              if (erow == null) {
                result = false;
                break;
              }

              result = erow.isAttributeUpdateable(vattr.getAttributeDefImpl().getIndex());
            }
            
            break;
          }
          default: 
            break;
        }
        
        return result;
  }
  
  /**
   * Puts each non-null entity that is not in the initialized state into its entity cache. The slot
   * keeps the instance the cache returns, which may be a different object already cached. A dead
   * entity is dropped from a reference slot but rethrown for other slots.
   */
  void entityCacheAdd() {
    if (mRows == null) {
      return;
    }
    
    getViewDef().getEntityReferences();

    for (int i = 0; i < mRows.length; i++) {
      EntityImpl row = mRows[i];
      
      if (row != null) {
        try {
          mPCollChanged = true;
          // Initialized rows are not added to the entity cache
          if (row.getPostState() != EntityImpl.STATUS_INITIALIZED) {
            // The query collection is told which entity is being added only for the duration of
            // the call; finally clears it even when the add throws.
            mQC.setEntityCacheAdd(row);
            mRows[i] = row.getEntityCache().add(row);
          }
        }
        catch (DeadEntityAccessException ex) {
          // We remove entity from view row if it is a join and is dead.  This
          // removal will maintain what happened in the database.
          if (getViewDef().getEntityReference(i).isReference()) {
            mPCollChanged = true;
            mRows[i] = null;
          }
          else {
            throw ex;
          }
        }
        finally {
          mQC.setEntityCacheAdd(null);
        }
      }
    }
  }

  /**
   * Stores a value with the same routing as setAttributeValue but with no updatability check and
   * no view-object notification; mapped values go to the entity's populateAttribute.
   */
  protected void populateAttribute(int index,
                                   Object   val) {
    MapInfo[] mapInfo = getMapInfo();

    if (index < mapInfo.length) {
      MapInfo mapInfoForAttr = mapInfo[index];
      if (mapInfoForAttr.getSourceIndex() == -1) {
        mPCollChanged = true;
        mCalcs[mapInfoForAttr.getIndex()] = val;
      }
      else {
        // Set the attribute in the entity
        getEntity(mapInfoForAttr.getSourceIndex()).populateAttribute(mapInfoForAttr.getIndex(),
                                                                     val);
      }
    }
    else {
      setDynamicAttribute(getDynamicAttributeIndex(index), val);
    }
  }

  /**
   * Same routing as populateAttribute, but the entity records the value as changed.
   */
  protected void populateAttributeAsChanged(int index, Object val) {
    MapInfo[] mapInfo = getMapInfo();

    if (index < mapInfo.length) {
      MapInfo mapInfoForAttr = mapInfo[index];
      if (mapInfoForAttr.getSourceIndex() == -1) {
        mPCollChanged = true;
        mCalcs[mapInfoForAttr.getIndex()] = val;
      }
      else {
        // Set the attribute in the entity
        getEntity(mapInfoForAttr.getSourceIndex()).populateAttributeAsChanged(mapInfoForAttr.getIndex(),
                                                                     val);
      }
    }
    else {
      setDynamicAttribute(getDynamicAttributeIndex(index), val);
    }
  }

  /**
   * For example, with no per-row definition and a dynamic offset of 8, attribute 10 maps to
   * dynamic slot 2; with a per-row definition of 5 attributes, attribute 7 maps to slot 2.
   */
  private int getDynamicAttributeIndex(int index) {
    if (mViewDef == null) {
      return index - mVO.getDynamicAttributeOffset();
    }
    else {
      return index - mViewDef.getAttributeCount();
    }
  }

  Object getDynamicAttribute(int index) {
    // A missing list or an index past its end reads as null instead of failing.
    if (mDynAttrs == null || index >= mDynAttrs.size()) {
      return null;
    }
    else {
      return mDynAttrs.get(index);
    }
  }

  /**
   * The list is sized to the view object's current dynamic attribute count before the value is
   * set.
   */
  void setDynamicAttribute(int index, Object value) {
    int dynamicAttrCount = mVO.getDynamicAttributeCount();

    mPCollChanged = true;
    
    // Initialize the array
    if (mDynAttrs == null) {
      mDynAttrs = new ArrayList();
      JboEnvUtil.setSizeInArrayList(mDynAttrs,dynamicAttrCount);
    }
    else {
      if (dynamicAttrCount >= mDynAttrs.size()) {
        JboEnvUtil.setSizeInArrayList(mDynAttrs, dynamicAttrCount);
      }
    }

    mDynAttrs.set(index, value);
  }

  void setPostState(byte state) {
    mPCollChanged = true;
    // If an attribute is changed on a new row then do not change the 
    // is new flag.
    if (mState == STATUS_NEW && state == STATUS_MODIFIED) {
      mState = STATUS_NEW;
    }
    else {
      mState = state;
    }
  }
  
  /**
   * Returns the state only for new or initialized rows; any other state yields 0x7f, which is none
   * of the status codes.
   */
  byte getNewRowState() {
    if (mState == STATUS_NEW || mState == STATUS_INITIALIZED) { 
      return mState;
    }
    else {
      // Not a new row
        return (0x7f);
    }
  }

  byte getPostState() {
    return mState;
  }

  /**
   * Clears every slot holding this exact entity, not just the first.
   */
  void removeReference(EntityImpl entity) {
    for (int i = 0; i < mRows.length; i++) {
      if (mRows[i] == entity) {
        mPCollChanged = true;
        mRows[i] = null;
      }
    }
  }

  void updateReference(int index, EntityImpl entity) {
    mPCollChanged = true;
    mRows[index] = entity;
  }

  Object[] getCalcAttrs() {
    return mCalcs;
  }

  void setCalcAttrs(Object[] calcs) {
    mCalcs = calcs;
  }

  final DBTransactionImpl getDBTransactionImpl() {
    return mVO.getDBTransactionImpl();
  }

  /**
   * Current-version reads use the normal path. Other versions exist only for entity-mapped
   * attributes, with a null entity reading as null; any other attribute throws
   * UnsupportedOperationException.
   */
  Object getAttributeInternal(int index, byte versionType) {
    if (versionType == EntityImpl.CURRENT_VERSION) {
      // We just use the existing structures in this case
      return getAttributeInternal(index);
    }
    else {
      if (index == -1) {
        return null;
      }
  
      Object val = null;
      
      // Map the attribute to a entity
      MapInfo[] mapInfo = getMapInfo();
  
      if (index < mapInfo.length) {
        MapInfo mi = mapInfo[index];
        int eIndex = mi.getSourceIndex();
        int aIndex = mi.getIndex();
  
        if (eIndex != -1) {
          EntityImpl row = mRows[eIndex];
          return row == null ? null : row.getAttribute(aIndex,versionType);
        }
      }

      throw new UnsupportedOperationException("Non-entity/Non-scalar attributes are not versioned");
    }
  }

  /**
   * Only defined when the view object has a single update participant; the row's state is that
   * participant entity's post state, or unmodified when there is no insert participant.
   */
  byte getViewRowState() {
    if (!mVO.hasSingleUpdateParticipant()) {
        throw new JboException("Can't determine view row state with multiple entities");
    }
    
    int updateIndices[] = mVO.getInsertParticipants();
    // No entity so its unmodified
    if (updateIndices.length == 0) {
      return STATUS_UNMODIFIED;
    }

    return getEntity(updateIndices[0]).getPostState();
  }

  private class PersKeyInfo {
    int    mKeyId;
    Key    mKey;

    PersKeyInfo(int pKeyId, Key pKey) {
      mKeyId = pKeyId;
      mKey = pKey;
    }
  }

}
