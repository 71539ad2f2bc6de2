package oracle.jbo.server;

import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.BitSet;

import oracle.jbo.AttributeList;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.RowAlreadyDeletedException;
import oracle.jbo.RowNotFoundException;

/**
 * An entity row: the attribute values of one row of its definition's table, in one transaction.
 * A changed row joins the transaction's validation, post and transaction lists; when the
 * transaction posts, it writes itself with an insert, update or delete, and on commit or rollback
 * it takes its new state.
 * <p>
 * The entity state is the state in the transaction (new, modified, deleted); the post state is
 * the state against what has been posted to the database in it.
 */
public class EntityImpl implements Entity
{
  public static final String ORACLE_ROWID_COLUMN = "ROWID";
  /** A new row that has not been changed since it was created; it is posted once changed. */
  public static final byte STATUS_INITIALIZED = -1;
  public static final byte STATUS_NEW = 0;

  /** Versions of attribute values for getAttribute(index, version). */
  public static final byte CURRENT_VERSION = 0;
  public static final byte ORIGINAL_VERSION = 1;
  public static final byte POSTED_VERSION = 2;

  private static int sHandleCounter;

  private EntityDefImpl mEntityDef;
  private DBTransactionImpl mTransaction;
  RowValues mData;
  /** The values read from the database, or given at creation, at the start of the transaction. */
  RowValues mOrigData;
  private RowValues mPostedData;
  private final BitSet mChanged = new BitSet();
  private byte mEntityState;
  private byte mPostState;
  private boolean mNewInTxn;
  private boolean mNotCreated;
  private boolean mLocked;
  private boolean mValid = true;
  private boolean mInRowList;
  private boolean mInModifiedList;
  private int mTransPostHandle;

  public EntityImpl()
  {
  }

  void init(DBTransaction txn, EntityDefImpl def)
  {
    mTransaction = (DBTransactionImpl) txn;
    mEntityDef = def;
    mData = new RowValues(def.getAttributeCount());
    mOrigData = new RowValues(def.getAttributeCount());
    mEntityState = mPostState = STATUS_NEW;
    mNotCreated = true;
    synchronized (EntityImpl.class)
    {
      mTransPostHandle = ++sHandleCounter;
    }
  }

  public EntityDefImpl getEntityDef()
  {
    return mEntityDef;
  }

  public DBTransaction getDBTransaction()
  {
    return mTransaction;
  }

  DBTransactionImpl getDBTransactionImpl()
  {
    return mTransaction;
  }

  /**
   * What manages this row's part in the transaction: the transaction.
   */
  Object getContainer()
  {
    return mTransaction;
  }

  EntityCache getEntityCache()
  {
    return mTransaction.findEntityCache(mEntityDef);
  }

  // ---- creation

  /**
   * Sets the attributes that have a default value.
   */
  void initDefaults()
  {
    AttributeDefImpl[] attrs = mEntityDef.getAttributeDefImpls();
    for (int i = 0; i < attrs.length; i++)
    {
      if (attrs[i].getDefaultValue() != null && !mData.isPopulated(i))
        populateAttributeAsChanged(i, attrs[i].getDefaultValue());
    }
  }

  /**
   * Makes this a new row of the transaction: it joins the transaction, takes the values of the
   * list (through create) and enters the entity cache, whose list of modified rows it then joins.
   */
  void callCreate(AttributeList list)
  {
    mNotCreated = false;
    mNewInTxn = true;
    mEntityState = mPostState =
      mTransaction.isTrackNewAndModifiedRowsOnly() ? STATUS_INITIALIZED : STATUS_NEW;
    if (mPostState == STATUS_NEW)
    {
      mValid = false;
      mTransaction.addToValidationList(this);
      addToTransactionManager();
      countForBatch(1);
    }
    create(list);
    getEntityCache().add(this);
  }

  /**
   * Sets the attributes that the list names; names that are not attributes of this entity (such
   * as association ends) are passed over.
   */
  protected void create(AttributeList list)
  {
    if (list == null)
      return;
    String[] names = list.getAttributeNames();
    for (int i = 0; i < names.length; i++)
    {
      AttributeDefImpl attr = mEntityDef.getAttributeDefImpl(names[i]);
      if (attr != null)
        setAttribute(attr.getIndex(), list.getAttribute(i));
    }
  }

  boolean isNotCreated()
  {
    return mNotCreated;
  }

  // ---- transaction membership

  private void joinTransaction()
  {
    mValid = false;
    mTransaction.addToValidationList(this);
    addToTransactionManager();
    getEntityCache().addModifiedRow(this);
  }

  void addToTransactionManager()
  {
    mTransaction.addTransactionListener(this);
    mTransaction.addTransactionPostListener(this);
  }

  void doRemoveFromTransactionManager()
  {
    mTransaction.removeTransactionListener(this);
    mTransaction.removeTransactionPostListener(this);
  }

  void removeFromTransactionManager()
  {
    mTransaction.removeTransactionListener(this);
    getEntityCache().removeModifiedRow(this);
  }

  void removeFromTransactionPostManager()
  {
    mTransaction.removeTransactionPostListener(this);
  }

  void removeFromValidationManager()
  {
    mTransaction.removeFromValidationList(this);
  }

  public boolean isBundledExceptionMode()
  {
    return mTransaction.isBundledExceptionMode();
  }

  boolean isInRowList()
  {
    return mInRowList;
  }

  void setInRowList(boolean flag)
  {
    mInRowList = flag;
  }

  boolean isInModifiedList()
  {
    return mInModifiedList;
  }

  void setInModifiedList(boolean flag)
  {
    mInModifiedList = flag;
  }

  int getTransPostHandle()
  {
    return mTransPostHandle;
  }

  // ---- state

  public byte getEntityState()
  {
    return mEntityState;
  }

  public byte getPostState()
  {
    return mPostState;
  }

  public boolean isValid()
  {
    return mValid;
  }

  public boolean isLocked()
  {
    return mLocked;
  }

  // ---- keys

  /**
   * The key of the primary key values, or null while one of them is null.
   */
  public Key getPrimaryKey()
  {
    return keyOf(mData);
  }

  /**
   * The primary key the row had at the start of the transaction.
   */
  Key getOrigPrimaryKey()
  {
    Key key = mNewInTxn ? null : keyOf(mOrigData);
    return key != null ? key : getPrimaryKey();
  }

  private Key keyOf(RowValues values)
  {
    AttributeDefImpl[] pks = mEntityDef.getPrimaryKeys();
    Object[] vals = new Object[pks.length];
    for (int i = 0; i < pks.length; i++)
    {
      vals[i] = values.get(pks[i].getIndex());
      if (vals[i] == null)
        return null;
    }
    return new Key(vals);
  }

  public Key getKey()
  {
    return getPrimaryKey();
  }

  public oracle.jbo.StructureDef getStructureDef()
  {
    return mEntityDef;
  }

  boolean isPKChanged()
  {
    Key orig = getOrigPrimaryKey();
    return orig != null && !orig.equals(getPrimaryKey());
  }

  // ---- reading

  public Object getAttribute(int index)
  {
    return getAttrInvokeAccessor(index);
  }

  public Object getAttribute(String name)
  {
    return getAttribute(findAttr(name).getIndex());
  }

  private AttributeDefImpl findAttr(String name)
  {
    return (AttributeDefImpl) mEntityDef.findAttributeDef(name);
  }

  /**
   * Reads through the row class's own accessor where one is bound (a generated glue class
   * overrides this to call them directly).
   */
  protected Object getAttrInvokeAccessor(int index)
  {
    AttributeDefImpl attr = mEntityDef.getAttributeDefImpl(index);
    if (attr != null && attr.mGetter != null)
      return invoke(attr.mGetter, new Object[0]);
    return getAttributeInternal(index);
  }

  private Object invoke(java.lang.reflect.Method m, Object[] args)
  {
    try
    {
      return m.invoke(this, args);
    }
    catch (InvocationTargetException e)
    {
      if (e.getCause() instanceof RuntimeException)
        throw (RuntimeException) e.getCause();
      throw new JboException(e.getCause());
    }
    catch (IllegalAccessException e)
    {
      throw new JboException(e);
    }
  }

  /**
   * The value at index; an accessor attribute answers its related row or rows, and a persistent
   * attribute not read yet is faulted in from the database.
   */
  protected Object getAttributeInternal(int index)
  {
    AttributeDefImpl attr = mEntityDef.getAttributeDefImpl(index);
    if (attr instanceof AssociationDefImpl)
      return ((AssociationDefImpl) attr).get(this);
    if (attr != null && attr.isPersistent() && !mData.isPopulated(index) && !mNewInTxn
        && mPostState != STATUS_DEAD && getPrimaryKey() != null)
      populate();
    return mData.get(index);
  }

  /**
   * The value at index in a version: CURRENT_VERSION, ORIGINAL_VERSION (at the start of the
   * transaction) or POSTED_VERSION (as last posted in it).
   */
  Object getAttribute(int index, byte version)
  {
    if (version == ORIGINAL_VERSION)
      return mOrigData.get(index);
    if (version == POSTED_VERSION)
      return getPostedAttribute(index);
    return getAttribute(index);
  }

  Object getPostedAttribute(int index)
  {
    return mPostedData != null && mPostedData.isPopulated(index) ? mPostedData.get(index)
                                                                  : mOrigData.get(index);
  }

  // ---- writing

  public void setAttribute(int index, Object value)
  {
    AttributeDefImpl attr = mEntityDef.getAttributeDefImpl(index);
    setAttrInvokeAccessor(index, attr == null || value == null ? value : attr.convertToJava(value));
  }

  public void setAttribute(String name, Object value)
  {
    setAttribute(findAttr(name).getIndex(), value);
  }

  /**
   * Writes through the row class's own accessor where one is bound (a generated glue class
   * overrides this to call them directly).
   */
  protected void setAttrInvokeAccessor(int index, Object value)
  {
    AttributeDefImpl attr = mEntityDef.getAttributeDefImpl(index);
    if (attr != null && attr.mSetter != null)
      invoke(attr.mSetter, new Object[]{value});
    else
      setAttributeInternal(index, value);
  }

  /**
   * Validates and sets the value: the attribute's rules and vetoable listeners run first; the row
   * is locked when the transaction locks pessimistically, changes state, joins the transaction,
   * and the cache and the property-change listeners are told. A primary key change re-keys the
   * row in the cache and cascades to the rows that reference it.
   */
  protected void setAttributeInternal(int index, Object value)
  {
    AttributeDefImpl attr = mEntityDef.getAttributeDefImpl(index);
    if (attr instanceof AssociationDefImpl)
    {
      ((AssociationDefImpl) attr).set(this, (EntityImpl) value, true);
      return;
    }
    if (mEntityState == STATUS_DEAD)
      throw new DeadEntityAccessException(mEntityDef.getName(), getPrimaryKey());
    if (mEntityState == STATUS_DELETED)
      throw new RowAlreadyDeletedException(true, mEntityDef.getName(), getPrimaryKey());
    if (!isAttributeUpdateable(index))
      throw new ReadOnlyAttrException(121, CSMessageBundle.class, "27004", mEntityDef.getName(),
                                      attr.getName());
    if (value != null)
      value = attr.convertToJava(value);
    Object oldValue = mData.get(index);
    if (mData.isPopulated(index) && (value == null ? oldValue == null : value.equals(oldValue)))
      return;
    attr.validate(this, oldValue, value);

    Key oldKey = null;
    com.sun.java.util.collections.HashMap cascade = null;
    if (attr.isPrimaryKey())
    {
      oldKey = getPrimaryKey();
      if (oldKey != null)
      {
        if (mEntityDef.hasCascadeUpdateAssocs())
        {
          cascade = new com.sun.java.util.collections.HashMap(2);
          mEntityDef.collectCascadeUpdateMap(this, index, cascade);
        }
        getEntityCache().notifyBeforePKChange(this, new int[]{index}, new Object[]{value}, oldKey);
      }
    }
    markChanged();
    mData.set(index, value);
    if (attr.isPrimaryKey())
    {
      try
      {
        getEntityCache().replace(this, oldKey);
      }
      catch (JboException e)
      {
        // a refused key: the row keeps its old one and stays in the cache under it
        mData.set(index, oldValue);
        getEntityCache().add(this);
        throw e;
      }
      if (cascade != null)
        mEntityDef.doCascadeUpdate(this, cascade);
    }
    mChanged.set(index);
    attr.firePropertyChange(this, oldValue, value);
    getEntityCache().notifyColumnChange(this, new int[]{index}, new Object[]{value}, true);
  }

  /**
   * The state change of a first change: a new-but-untouched row becomes new, an unmodified one is
   * locked (pessimistic mode) and becomes modified; either way it must be validated again.
   */
  private void markChanged()
  {
    byte oldState = mEntityState;
    if (mPostState == STATUS_INITIALIZED)
    {
      mEntityState = mPostState = STATUS_NEW;
      countForBatch(1);
    }
    else if (mPostState == STATUS_UNMODIFIED)
    {
      if (mTransaction.getLockingMode() == oracle.jbo.Transaction.LOCK_PESSIMISTIC)
        lock();
      mPostState = STATUS_MODIFIED;
      if (mEntityState == STATUS_UNMODIFIED)
        mEntityState = STATUS_MODIFIED;
      countForBatch(2);
    }
    joinTransaction();
    if (oldState != mEntityState)
      getEntityCache().notifyStateChange(this, mEntityState);
  }

  private void countForBatch(int op)
  {
    EntityCache cache = getEntityCache();
    if (op == 1)
      cache.mInsertCount++;
    else if (op == 2)
      cache.mUpdateCount++;
    else
      cache.mDeleteCount++;
  }

  /**
   * Sets a value read from the database: it is current and original, and the row does not change
   * state.
   */
  void populateAttribute(int index, Object value)
  {
    mData.set(index, value);
    mOrigData.set(index, value);
  }

  /**
   * The row's values were read from the database (by a query): it is an unmodified row.
   */
  void markPopulated()
  {
    mNotCreated = false;
    mEntityState = mPostState = STATUS_UNMODIFIED;
  }

  /**
   * Sets a value of a new row without running rules: it is posted with the row.
   */
  void populateAttributeAsChanged(int index, Object value)
  {
    mData.set(index, value);
    mChanged.set(index);
  }

  /**
   * 0: never; 1: while the row is new; 2: always. A removed row takes no values.
   */
  boolean isAttributeUpdateable(int index)
  {
    AttributeDefImpl attr = mEntityDef.getAttributeDefImpl(index);
    if (attr == null || !hasUpdatePrivilege(index))
      return false;
    if (attr.mUpdateable == 1)
      return mEntityState == STATUS_NEW || mEntityState == STATUS_INITIALIZED;
    return attr.mUpdateable != 0;
  }

  /**
   * Whether this row may take values at all: not once it is removed.
   */
  boolean hasUpdatePrivilege(int index)
  {
    return mEntityState != STATUS_DELETED && mEntityState != STATUS_DEAD;
  }

  /**
   * Takes the values of another instance of the same row, read from the database again, for the
   * attributes this one has not changed.
   */
  EntityImpl merge(EntityImpl other)
  {
    int n = mEntityDef.getAttributeCount();
    for (int i = 0; i < n; i++)
    {
      if (other.mData.isPopulated(i) && !mChanged.get(i))
      {
        mData.set(i, other.mData.get(i));
        mOrigData.set(i, other.mOrigData.get(i));
      }
    }
    return this;
  }

  // ---- remove, revert

  /**
   * Entity rows belong to no row set (25056).
   */
  public void removeFromCollection()
  {
    throw new oracle.jbo.InvalidOperException(CSMessageBundle.class, "25056", new Object[]{mEntityDef.getName()});
  }

  public void removeAndRetain()
  {
    removeFromCollection();
  }

  /**
   * Makes a new row of the transaction new (0: it is posted) or initialized (-1: it is not posted
   * until changed); other rows keep their state.
   */
  public void setNewRowState(byte state)
  {
    if (state == STATUS_NEW && mPostState == STATUS_INITIALIZED)
      markChanged();
    else if (state == STATUS_INITIALIZED && mPostState == STATUS_NEW && mNewInTxn)
      mEntityState = mPostState = STATUS_INITIALIZED;
  }

  /**
   * Marks the row for deletion; a new row that was never posted just goes.
   */
  public void remove()
  {
    if (mEntityState == STATUS_DELETED || mEntityState == STATUS_DEAD)
      return;
    EntityCache cache = getEntityCache();
    cache.notifyBeforeRemove(this, STATUS_DELETED);
    if (mNewInTxn && (mPostState == STATUS_NEW || mPostState == STATUS_INITIALIZED))
    {
      die();
      return;
    }
    if (!mNewInTxn && mTransaction.getLockingMode() == oracle.jbo.Transaction.LOCK_PESSIMISTIC)
      lock();
    mEntityState = mPostState = STATUS_DELETED;
    countForBatch(3);
    joinTransaction();
    cache.notifyStateChange(this, STATUS_DELETED);
  }

  private void die()
  {
    mEntityState = mPostState = STATUS_DEAD;
    mValid = true;
    removeFromValidationManager();
    doRemoveFromTransactionManager();
    EntityCache cache = getEntityCache();
    cache.removeModifiedRow(this);
    cache.removeRow(this);
    cache.notifyStateChange(this, STATUS_DEAD);
  }

  /**
   * Restores the values and state the row had at the start of the transaction. A new row goes; a
   * row with posted changes posts its original values again.
   */
  public void revert()
  {
    if (mNewInTxn)
    {
      if (mPostState == STATUS_NEW || mPostState == STATUS_INITIALIZED || mPostState == STATUS_DEAD)
      {
        die();
        return;
      }
      mEntityState = mPostState = STATUS_DELETED;
      joinTransaction();
      return;
    }
    Key oldKey = getPrimaryKey();
    mData = mOrigData.copy();
    mChanged.clear();
    mEntityState = STATUS_UNMODIFIED;
    removeFromValidationManager();
    mValid = true;
    if (mPostedData != null)
    {
      mPostState = STATUS_MODIFIED;
      mChanged.set(0, mEntityDef.getAttributeCount());
      addToTransactionManager();
    }
    else
    {
      mPostState = STATUS_UNMODIFIED;
      // out of the transaction, the row does not learn when the lock ends: the next change locks
      mLocked = false;
      doRemoveFromTransactionManager();
      getEntityCache().removeModifiedRow(this);
    }
    if (oldKey != null && !oldKey.equals(getPrimaryKey()))
      getEntityCache().replace(this, oldKey);
  }

  // ---- validation

  /**
   * Runs the entity's rules; a valid row leaves the validation list.
   */
  public void validate()
  {
    if (mEntityState == STATUS_DEAD || mEntityState == STATUS_DELETED)
    {
      mValid = true;
    }
    else
    {
      mEntityDef.validate(this);
      mValid = true;
    }
    removeFromValidationManager();
  }

  // ---- database

  private BaseSQLBuilderImpl getBuilder()
  {
    return (BaseSQLBuilderImpl) mTransaction.getSQLBuilder();
  }

  private void bindKey(BaseSQLBuilderImpl sb, PreparedStatement stmt, int pos, RowValues values)
    throws SQLException
  {
    AttributeDefImpl[] pks = mEntityDef.getPrimaryKeys();
    for (int i = 0; i < pks.length; i++)
      sb.bindParam(stmt, pos + i, values.get(pks[i].getIndex()), pks[i].getSQLType());
  }

  /**
   * Reads the row by its primary key; the attributes not read yet take the database values.
   * RowNotFoundException when there is no such row.
   */
  void populate()
  {
    EntityCache cache = getEntityCache();
    BaseSQLBuilderImpl sb = getBuilder();
    AttributeDefImpl[] attrs = mEntityDef.getPersistableAttributeDefImpls();
    PreparedStatement stmt = cache.getPreparedSelectStatement(false);
    if (stmt == null)
      stmt = cache.createPreparedStatement(sb.buildSelectByKey(mEntityDef, attrs, false), false,
                                           mEntityDef.getPrimaryKeys().length);
    try
    {
      bindKey(sb, stmt, 1, mData);
      ResultSet rs = stmt.executeQuery();
      try
      {
        if (!rs.next())
          throw new RowNotFoundException(true, mEntityDef.getName(), getPrimaryKey());
        for (int i = 0; i < attrs.length; i++)
        {
          Object value = rs.getObject(i + 1);
          value = value == null ? null : attrs[i].convertToJava(value);
          if (!mData.isPopulated(attrs[i].mIndex))
            mData.set(attrs[i].mIndex, value);
          if (!mOrigData.isPopulated(attrs[i].mIndex))
            mOrigData.set(attrs[i].mIndex, value);
        }
      }
      finally
      {
        rs.close();
      }
    }
    catch (SQLException e)
    {
      throw new JboException(CSMessageBundle.class, "27120", new Object[]{mEntityDef.getQuery()}, e);
    }
    finally
    {
      cache.freeStatement(stmt);
    }
    if (mNotCreated)
    {
      mNotCreated = false;
      mEntityState = mPostState = STATUS_UNMODIFIED;
    }
  }

  /**
   * Locks the row in the database; it must still hold the values it was read with (25014), and a
   * row that is gone raises RowAlreadyDeletedException. A row locked by another transaction
   * raises 26030.
   */
  public void lock()
  {
    if (mLocked || mNewInTxn)
      return;
    EntityCache cache = getEntityCache();
    BaseSQLBuilderImpl sb = getBuilder();
    AttributeDefImpl[] attrs = mEntityDef.getPersistableAttributeDefImpls();
    PreparedStatement stmt = cache.getPreparedSelectStatement(true);
    if (stmt == null)
      stmt = cache.createPreparedStatement(sb.buildSelectByKey(mEntityDef, attrs, true), true,
                                           mEntityDef.getPrimaryKeys().length);
    try
    {
      bindKey(sb, stmt, 1, mOrigData);
      ResultSet rs = stmt.executeQuery();
      try
      {
        if (!rs.next())
          throw new RowAlreadyDeletedException(true, mEntityDef.getName(), getOrigPrimaryKey());
        for (int i = 0; i < attrs.length; i++)
        {
          if (!mOrigData.isPopulated(attrs[i].mIndex))
            continue;
          Object value = rs.getObject(i + 1);
          value = value == null ? null : attrs[i].convertToJava(value);
          Object orig = mOrigData.get(attrs[i].mIndex);
          if (value == null ? orig != null : !value.equals(orig))
            throw new JboException(CSMessageBundle.class, "25014", new Object[]{getOrigPrimaryKey()});
        }
      }
      finally
      {
        rs.close();
      }
    }
    catch (SQLException e)
    {
      throw new JboException(CSMessageBundle.class, "26030", null, e);
    }
    finally
    {
      cache.freeStatement(stmt);
    }
    mLocked = true;
  }

  private int postOperation()
  {
    return mPostState == STATUS_NEW ? 1 : mPostState == STATUS_MODIFIED ? 2
         : mPostState == STATUS_DELETED ? 3 : 0;
  }

  /**
   * Writes the row's changes: an insert, an update of the changed columns (all columns when the
   * definition does not update changed columns only) or a delete. The optimistic modes lock first;
   * the LOCK_OPTUPDATE mode checks the change indicator in the statement instead. When the cache
   * batches the operation, the row is added to the batch.
   */
  public void postChanges(TransactionEvent e)
  {
    int op = postOperation();
    if (op == 0)
      return;
    int mode = mTransaction.getLockingMode();
    if (op != 1 && mode == oracle.jbo.Transaction.LOCK_OPTIMISTIC)
      lock();
    if (op != 3)
      setHistoryValues(op);
    EntityCache cache = getEntityCache();
    BaseSQLBuilderImpl sb = getBuilder();
    AttributeDefImpl ci = mode == oracle.jbo.Transaction.LOCK_OPTUPDATE
                          ? mEntityDef.getChangeIndicatorColumn() : null;
    boolean batch = cache.isBatchable(op);
    AttributeDefImpl[] cols = null;
    if (batch)
    {
      if (cache.mBatchInsertBits == null)
        cache.mBatchInsertBits = cache.mBatchUpdateBits = persistableBits();
      cols = op == 3 ? null : cache.getBatchAttributes(op);
    }
    else if (op != 3)
      cols = changedColumns(op);
    if (op == 2 && cols.length == 0)
    {
      afterPost(op);
      return;
    }
    String sql = op == 1 ? sb.buildInsert(mEntityDef.getSource(), cols)
               : op == 2 ? sb.buildUpdate(mEntityDef, cols, ci)
               : sb.buildDelete(mEntityDef, ci);
    PreparedStatement stmt = batch ? cache.getBatchStatement(op) : null;
    try
    {
      if (stmt == null)
      {
        stmt = batch ? sb.createBatchStatement(mTransaction.getConnection(), sql)
                     : mTransaction.createReUsePreparedStatement(sql, DBTransaction.DEFAULT);
        if (batch)
          cache.cacheBatchStatement(stmt, op);
      }
      int pos = 1;
      for (int i = 0; cols != null && i < cols.length; i++)
        sb.bindParam(stmt, pos++, mData.get(cols[i].mIndex), cols[i].getSQLType());
      if (op != 1)
      {
        bindKey(sb, stmt, pos, mPostedData != null ? mPostedData : mOrigData);
        pos += mEntityDef.getPrimaryKeys().length;
        if (ci != null)
          sb.bindParam(stmt, pos, getPostedAttribute(ci.mIndex), ci.getSQLType());
      }
      if (batch)
      {
        stmt.addBatch();
        cache.addToBatchList(op, this);
        return;
      }
      int count = stmt.executeUpdate();
      if (count == 0)
        throw new JboException(CSMessageBundle.class, "25014", new Object[]{getOrigPrimaryKey()});
    }
    catch (SQLException ex)
    {
      throw new DMLException(op, sql, ex);
    }
    finally
    {
      if (!batch && stmt != null)
        cache.closeStatement(stmt);
    }
    afterPost(op);
  }

  private BitSet persistableBits()
  {
    BitSet bits = new BitSet();
    AttributeDefImpl[] attrs = mEntityDef.getPersistableAttributeDefImpls();
    for (int i = 0; i < attrs.length; i++)
      bits.set(attrs[i].mIndex);
    return bits;
  }

  private AttributeDefImpl[] changedColumns(int op)
  {
    AttributeDefImpl[] attrs = mEntityDef.getPersistableAttributeDefImpls();
    java.util.ArrayList cols = new java.util.ArrayList(attrs.length);
    for (int i = 0; i < attrs.length; i++)
    {
      int idx = attrs[i].mIndex;
      if (op == 1 ? mData.isPopulated(idx)
                  : mChanged.get(idx) || !mEntityDef.isUpdateChangedColumns())
        cols.add(attrs[i]);
    }
    return (AttributeDefImpl[]) cols.toArray(new AttributeDefImpl[cols.size()]);
  }

  /**
   * Sets the history attributes before a post: CreatedOn on insert, ModifiedOn on insert and
   * update (the database time), VersionNumber 1 on insert and one more on update.
   */
  private void setHistoryValues(int op)
  {
    if (!mEntityDef.hasHistory())
      return;
    AttributeDefImpl[] attrs = mEntityDef.getHistoryAttributeDefImpls();
    for (int i = 0; i < attrs.length; i++)
    {
      String kind = attrs[i].mHistoryKind;
      Object value = null;
      if ("ModifiedOn".equalsIgnoreCase(kind) || (op == 1 && "CreatedOn".equalsIgnoreCase(kind)))
        value = getEntityCache().getCurrentDbTime();
      else if ("VersionNumber".equalsIgnoreCase(kind))
        value = op == 1 || mData.get(attrs[i].mIndex) == null ? Integer.valueOf(1)
              : Long.valueOf(((Number) mData.get(attrs[i].mIndex)).longValue() + 1);
      if (value != null)
        populateAttributeAsChanged(attrs[i].mIndex, attrs[i].convertToJava(value));
    }
  }

  /**
   * After a batch this row was part of has run.
   */
  void doRefreshAfterBatch(TransactionEvent e)
  {
    afterPost(postOperation());
  }

  /**
   * The row as posted: a deleted row is dead in the database; otherwise the attributes the
   * database sets are read back and the posted values kept.
   */
  private void afterPost(int op)
  {
    if (op == 3)
    {
      mPostState = STATUS_DEAD;
      return;
    }
    AttributeDefImpl[] refresh = op == 1 ? mEntityDef.getRetrievedOnInsertAttributes()
                                         : mEntityDef.getRetrievedOnUpdateAttributes();
    if (refresh.length > 0)
      refresh(refresh);
    mPostedData = mData.copy();
    mChanged.clear();
    mPostState = STATUS_UNMODIFIED;
  }

  private void refresh(AttributeDefImpl[] attrs)
  {
    EntityCache cache = getEntityCache();
    BaseSQLBuilderImpl sb = getBuilder();
    PreparedStatement stmt = cache.createRefreshPreparedStatement(sb.buildSelectByKey(mEntityDef, attrs, false));
    try
    {
      bindKey(sb, stmt, 1, mData);
      ResultSet rs = stmt.executeQuery();
      if (rs.next())
      {
        for (int i = 0; i < attrs.length; i++)
        {
          Object value = rs.getObject(i + 1);
          mData.set(attrs[i].mIndex, value == null ? null : attrs[i].convertToJava(value));
        }
      }
      rs.close();
    }
    catch (SQLException e)
    {
      throw new JboException(CSMessageBundle.class, "28203", null, e);
    }
    finally
    {
      cache.closeStatement(stmt);
    }
  }

  // ---- commit, rollback

  public void afterCommit(TransactionEvent e)
  {
    mLocked = false;
    mNewInTxn = false;
    mPostedData = null;
    getEntityCache().removeModifiedRow(this);
    if (mEntityState == STATUS_DELETED || mPostState == STATUS_DEAD)
    {
      mEntityState = mPostState = STATUS_DEAD;
      getEntityCache().removeRow(this);
      return;
    }
    mOrigData = mData.copy();
    mEntityState = mPostState = STATUS_UNMODIFIED;
    getEntityCache().notifyStateChange(this, STATUS_UNMODIFIED);
  }

  public void afterRollback(TransactionEvent e)
  {
    mLocked = false;
    mPostedData = null;
    mChanged.clear();
    mValid = true;
    getEntityCache().removeModifiedRow(this);
    if (mNewInTxn)
    {
      mEntityState = mPostState = STATUS_DEAD;
      getEntityCache().removeRow(this);
      return;
    }
    Key key = getPrimaryKey();
    mData = mOrigData.copy();
    mEntityState = mPostState = STATUS_UNMODIFIED;
    if (key != null && !key.equals(getPrimaryKey()))
      getEntityCache().replace(this, key);
  }

  void dump(Writer w)
  {
    PrintWriter pw = new PrintWriter(w, true);
    pw.print(mEntityDef.getName() + " " + getPrimaryKey() + " state " + mEntityState + "/" + mPostState + ":");
    int n = mEntityDef.getAttributeCount();
    for (int i = 0; i < n; i++)
      pw.print(" " + mEntityDef.getAttributeDef(i).getName() + "=" + mData.get(i));
    pw.println();
  }

  public String toString()
  {
    return mEntityDef.getName() + getPrimaryKey();
  }
}
