/*
 * Holds the metadata for one entity type and acts as the factory, finder and validation host for
 * its rows. loadFromXML reads attribute elements into a temporary name table, and resolveDefObject
 * turns that table into the index-ordered attribute list and derives the keys; validators, events
 * and the EJB home are loaded after that. A base definition named by Extends is loaded into the
 * same object first, so derived settings override it. Finds go through prepKeyForFind, then the
 * transaction's EntityCache, then createRowFromDatabase and findFromDatabase, which can switch to
 * a sub-definition chosen by discriminator values.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;
import com.sun.java.util.collections.Map;

import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.InvalidOperException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.KeyNotFoundException;
import oracle.jbo.NameClashException;
import oracle.jbo.NoDefException;
import oracle.jbo.PersistenceException;
import oracle.jbo.Row;
import oracle.jbo.RowCreateException;
import oracle.jbo.RowIterator;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.RowValException;
import oracle.jbo.StructureDef;
import oracle.jbo.TooManyObjectsException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.JboTypeMap;
import oracle.jbo.domain.BlobDomainInterface;
import oracle.jbo.domain.NullValue;
import oracle.jbo.mom.xml.DefElement;
import oracle.jbo.rules.AbstractValidator;
import oracle.jbo.rules.JboAbstractValidator;
import oracle.jbo.rules.JboCompareValidator;
import oracle.jbo.rules.JboLengthValidator;
import oracle.jbo.rules.JboListValidator;
import oracle.jbo.rules.JboMethodValidator;
import oracle.jbo.rules.JboRangeValidator;
import oracle.jbo.rules.JboRegExpValidator;
import oracle.jbo.rules.JboValidatorContext;
import oracle.jbo.rules.JboValidatorInterface;
import oracle.jbo.rules.RulesBeanUtils;
import oracle.jbo.server.rules.JboBaseValidator;
import oracle.jbo.server.rules.JboSQLCompareValidator;
import oracle.jbo.server.rules.JboSQLListValidator;
import oracle.jbo.server.rules.JboVOCompareValidator;
import oracle.jbo.server.rules.JboVOListValidator;
import oracle.jbo.server.util.PropertyChangeEvent;
import oracle.jbo.server.util.PropertyChangeListener;
import oracle.jbo.server.util.VetoableChangeListener;

/**<code><pre>
 * Entity Definition base class that contains information about an entity type.
 * Including information about the sources of attributes, as well as
 * the validation and other rules applied to the attributes.
 * The entity definition is used as factory of EntityImpl. From an entity
 * definition you can create new instances via createInstance() and keys via createKey(),
 * as well as find instances via findByPrimaryKey().
 * </pre></code>
 */
public class EntityDefImpl extends RowDef implements StructureDef
{

    /**
     * Source-type strings compared by setSourceType. Of these, only DBOBJ_TYPE_OBJTAB changes
     * behaviour here, by marking the definition as an object table.
     */
    public static final String DBOBJ_TYPE_TABLE = "table";
    public static final String DBOBJ_TYPE_VIEW = "view";
    public static final String DBOBJ_TYPE_OBJTYP = "objtyp";
    public static final String DBOBJ_TYPE_OBJTAB = "objtab";
    /**
     * Shared counter that gives each constructed definition its own mId. The no-argument
     * constructor increments it once per construction.
     */
    static int mIdCounter = 0;

    /**
     * Attribute definitions in index order. After resolveDefObject, position i holds the attribute
     * whose getIndex() is i, which every index-based lookup relies on.
     */
    protected ArrayList mAttrAccessors;
    /**
     * Association accessor attributes. setAssociationDefImpl replaces an entry that has the same
     * interned name instead of adding a second one.
     */
    protected ArrayList mAssocAccessors;
    /**
     * Entity associations registered through addEntityAssociation, kept free of duplicates as
     * judged by contains.
     */
    protected ArrayList mAssocs;

    /**
     * Foreign key attributes, computed lazily by getForeignKeyAttrs from the first association
     * accessor that has a container. Null until then, and also null when no accessor has a
     * container.
     */
    protected AttributeDefImpl[] mFKeys;
    /**
     * Primary key attributes in attribute order. Starts as an empty array and is replaced by
     * setAttributeDefImpls, which rejects a definition that has no key attribute.
     */
    protected AttributeDefImpl[] mPrimaryKeys;
    /**
     * Lazy cache for getPersistableAttributeDefImpls; null means not yet computed.
     */
    AttributeDefImpl[] mPersistableAttrs;
    protected AttributeDefImpl mOIDAttribute; // The attribute in this entity that corresponds to the object table's OID field

    protected String mSource;
    /**
     * Value read from DBObjectType. Only objtab has an effect, through setSourceType.
     */
    protected String mSourceType;
    protected boolean mIsObjectTable;

    // local private definition
    private String mQuery;

    /**
     * Entity-level validators run by validate. The list is created on the first addValidator, and
     * validate copies it under the instance lock before running it.
     */
    private ArrayList mValidators;
    /**
     * Entity-level vetoable listeners. validate runs them before mValidators, and the list is
     * created lazily in the same way.
     */
    private ArrayList mVetoableValidators; // Used for validations with errors,
    private Class mRowClass;
    private Class mCollClass;
    private boolean mIsRefPKBased;
    /**
     * Cached position of the first object-table REF attribute, filled by getRefAttrIndex. -2 means
     * not yet computed and -1 means there is none.
     */
    private int mRefAttrIndex;
    private boolean mIsRowIDPrimaryKey; // True if the ROWID of the underlying table serves as a potential primary key
    private boolean mIsOIDInPrimaryKey; // True if the OID of the underlying table is the one and only primary key
    private boolean mAssociationAccessorRetained;
    /**
     * Defaults to true and is overwritten from UpdateChangedColumns during loading.
     */
    private boolean mUpdateChangedColumns;
    /**
     * When true, finishedLoading swaps a custom row class for a generated glue subclass, and
     * resolveReferences does nothing.
     */
    private boolean mUseGlueCode;
    private AttributeDefImpl mChangeIndicatorColumn;

    // The following table is only used during loading
    private HashMap mTempAttrVTable;
    /**
     * Next index that getNextAttrIndex hands out to attributes that do not override a base
     * attribute. Base levels loaded into the same object use up the lower indexes first.
     */
    private int mTempAttrIndex;
    /**
     * getSuperAttrDef treats an attribute below this index as inherited, so it may be redefined;
     * one at or above it belongs to the current level, and redefining it is a clash.
     */
    private int mNumInheritedAttrs; // record the number of inherited attributes

    //Handy list for efficiency. This list hold all the attributes of type oracle.jbo.domain.BlobDomainInterface
    //Entity uses for flushing lobs making corresponding temporary lobs persistent.
    private ArrayList mLobAttrs;
    /**
     * Maps each event name to the list of Item value strings, filled by loadEvents. It stays null
     * when the element has no PublishEvent children.
     */
    HashMap mPublishEvents;
    boolean mCascadeDelete;
    protected int mBatchThreshold; // The batch threshold to use when writing out a batch
    /**
     * Identity taken from mIdCounter in the constructor and returned by getEntityDefId.
     */
    private int mId;

    // EJB Home stuff
    private String mEJBHomeJNDIName;
    private String mEJBAppProviderURL;
    /**
     * Home object found by lookupEJBHome in the JNDI environment. It stays null when no JNDI name
     * is configured.
     */
    private Object mEJBHome;
    /**
     * Lazy cache of history-column attributes for getHistoryAttributeDefImpls. After the first
     * call it holds an array, which may be empty.
     */
    AttributeDefImpl[] mHistoryAttrs;

    private boolean mSingleUseKeyStmt; // if true, key stmt is used only once

    /**
     * Associations that need cascade updates, added by addCascadeUpdateAssoc. The list is null
     * until the first add, and hasCascadeUpdateAssocs reports that state.
     */
    private ArrayList mCascadeUpdateAssocs;
    private boolean mUseReturningClause;
    /**
     * Message id taken from a UniquePKValidationBean's ResId. When it is set,
     * JboUniqueKeyValidator reports through this id and the definition's message bundle instead of
     * its own default.
     */
    private String mUniquePKValResId;

    /**
     * Resets every field to its starting value. The constructor calls it before assigning mId, so
     * mRefAttrIndex starts at the -2 "not computed" marker and mPrimaryKeys starts as an empty
     * array rather than null.
     */
    private void initFields()
    {
        mAttrAccessors = new ArrayList();
        mAssocAccessors = new ArrayList();
        mAssocs = new ArrayList();
        mFKeys = null;
        mPrimaryKeys = new AttributeDefImpl[0];
        mPersistableAttrs = null;
        mOIDAttribute = null;
        mIsObjectTable = false;
        mQuery = null;
        mValidators = null;
        mVetoableValidators = null;
        mIsRefPKBased = false;
        mRefAttrIndex = -2;
        mIsRowIDPrimaryKey = false;
        mIsOIDInPrimaryKey = false;
        mAssociationAccessorRetained = false;
        mUpdateChangedColumns = true;
        mUseGlueCode = true;
        mChangeIndicatorColumn = null;
        mTempAttrVTable = new HashMap();
        mTempAttrIndex = 0;
        mNumInheritedAttrs = 0;
        mLobAttrs = null;
        mPublishEvents = null;
        mCascadeDelete = false;
        mBatchThreshold = 0;
        mEJBHomeJNDIName = null;
        mEJBAppProviderURL = null;
        mHistoryAttrs = null;
        mSingleUseKeyStmt = false;
        mCascadeUpdateAssocs = null;
        mUseReturningClause = true;
        mUniquePKValResId = null;
    }

    /**
     * Each instance takes the next counter value as its mId. The collection class is set
     * explicitly, although getCollClass would fall back to the same class while the field is null.
     */
    protected EntityDefImpl()
    {
        this.initFields();
        mId = mIdCounter++;
        this.setCollClass(EntityCache.class); // Real coll class
    }

    // CONSTRUCTOR
    public EntityDefImpl(String defName)
    {
        // Delegating to this() makes sure the fields are initialised and an id is assigned before
        // the name is set.
        this();
        setName(defName);
    }

    int getEntityDefId()
    {
        return mId;
    }

    /**
     * find Entity def objects using the name as key
     */
    static EntityDefImpl findDefObjectNoSub(String name)
    {
        // Looks the definition up by name through MetaObjectManager. The only difference from
        // findDefObject is the final false argument, where findDefObject passes true.
        return (EntityDefImpl)MetaObjectManager.findMetaObject(name, 21, EntityDefImpl.class, false);
    }

    /**
     * find Entity def objects using the name as key
     */
    public static EntityDefImpl findDefObject(String name)
    {
        return (EntityDefImpl)MetaObjectManager.findMetaObject(name, 21, EntityDefImpl.class, true);
    }

    /**
     * Hook called at the end of the one-argument loadFromXML, after the temporary attribute table
     * has been released; subclasses can build their entity here.
     */
    protected void createDef()
    {
        // You can fill this up to build your entity object everytime a user calls us.
    }

    protected EntityAssociation[] getEntityAssociations()
    {
        // Returns a new array each time, so changing it does not change mAssocs.
        return (EntityAssociation[])mAssocs.toArray(new EntityAssociation[mAssocs.size()]);
    }

    protected void addEntityAssociation(EntityAssociation assoc)
    {
        if (mAssocs.contains(assoc) == false)
        {
            mAssocs.add(assoc);
        }
    }

    /**
     * The name is interned and then compared with ==, so it matches only when the stored attribute
     * name is the same interned String instance. The scan is linear, the first match wins, and the
     * result is null when nothing matches.
     */
    public AttributeDefImpl getAttributeDefImpl(String name)
    {
        name = name.intern();
        int n = mAttrAccessors.size();
        for (int i = 0; i < n; i++)
        {
            if (((AttributeDefImpl)mAttrAccessors.get(i)).getName() == name)
                return (AttributeDefImpl)mAttrAccessors.get(i);
        }
        return null;
    }

    /**
     * An out-of-range index, including a negative one, gives null instead of an exception.
     */
    public AttributeDefImpl getAttributeDefImpl(int index)
    {
        if (index < 0 || index >= mAttrAccessors.size())
            return null;
        return (AttributeDefImpl)mAttrAccessors.get(index);
    }

    /**
     * Case-insensitive scan over column names. Attributes without a column are skipped, and the
     * first match wins.
     */
    protected AttributeDefImpl getAttributeDefImplByColumnName(String name)
    {
        int n = mAttrAccessors.size();
        for (int i = 0; i < n; i++)
        {
            String colName = ((AttributeDefImpl)mAttrAccessors.get(i)).mColumnName;
            if (colName != null && colName.equalsIgnoreCase(name))
                return (AttributeDefImpl)mAttrAccessors.get(i);
        }
        return null;
    }

    /**
     * Returns all attribute definitions in an array.
     * @return the array of AttributeDef instances.
     */
    protected AttributeDefImpl[] getAttributeDefImpls()
    {
        return (AttributeDefImpl[])mAttrAccessors.toArray(new AttributeDefImpl[mAttrAccessors.size()]);
    }

    public AttributeDef[] getAttributeDefs()
    {
        return this.getAttributeDefImpls();
    }

    /**
     * Get the number of attributes defined for this entity.
     */
    public int getAttributeCount()
    {
        return mAttrAccessors.size();
    }

    /**
     * Strict form of lookupAttributeDef: an unknown name raises NoDefException naming both the
     * attribute and this definition.
     */
    public AttributeDef findAttributeDef(String attrName)
    {
        AttributeDef ad = lookupAttributeDef(attrName);
        if (ad != null)
            return ad;
        throw new NoDefException(131, attrName, this.getName());
    }

    public AttributeDef lookupAttributeDef(String attrName)
    {
        return this.getAttributeDefImpl(attrName);
    }

    /**
     * Get an AttributeDef instance using the index.
     */
    public AttributeDef getAttributeDef(int index)
    {
        return this.getAttributeDefImpl(index);
    }

    /**
     * Installs the resolved attribute list and derives key information from it in one pass. It
     * collects the primary keys in attribute order, the object-table OID attribute, whether a key
     * column is the ROWID, the discriminator columns and the mandatory attributes.
     * resolveDefObject calls it. When no attribute is a primary key it throws
     * KeyNotFoundException, by which point mAttrAccessors has already been replaced.
     */
    void setAttributeDefImpls(AttributeDefImpl[] attrs)
    {
        boolean hasOID = false;
        boolean hasRowID = false;
        ArrayList pks = new ArrayList();
        ArrayList dis = new ArrayList();
        // Clearing first makes each call a replacement of the list rather than an append to it.
        mAttrAccessors.clear();
        ArrayList mas = new ArrayList();
        for (int i = 0; i < attrs.length; i++)
        {
            mAttrAccessors.add(attrs[i]);
            if (attrs[i].isObjectTableOID())
            {
                hasOID = true;
                // If several attributes are OID columns, the last one becomes mOIDAttribute.
                mOIDAttribute = attrs[i];
            }
            if (attrs[i].isPrimaryKey())
            {
                pks.add(attrs[i]);
                if (attrs[i].getColumnName() != null
                    && attrs[i].getColumnName().equalsIgnoreCase(EntityImpl.ORACLE_ROWID_COLUMN))
                {
                    hasRowID = true;
                }
            }
            if (attrs[i].isDiscrColumn())
                dis.add(attrs[i]);
            if (attrs[i].isMandatory())
                mas.add(attrs[i]);
        }

        if (pks.size() == 0)
        {
            throw new KeyNotFoundException(this.getFullName());
        }

        mPrimaryKeys = (AttributeDefImpl[])pks.toArray(new AttributeDefImpl[pks.size()]);

        // Mark the primary key if it serves to reference either the ROWID
        // or the OID
        if (mPrimaryKeys.length == 1)
        {
            // Only a single-attribute key is marked; with two key attributes neither flag is set,
            // even if one of them is the ROWID. hasOID is true when any attribute is the OID
            // column, and it takes precedence over ROWID.
            if (hasOID)
            {
                mIsOIDInPrimaryKey = true;
            }
            else
            {
               if (hasRowID)
               {
                   mIsRowIDPrimaryKey = true;
               }
            }
        }

        if (dis.size() > 0)
            this.setDiscrColumns((AttributeDefImpl[])dis.toArray(new AttributeDefImpl[dis.size()]));
        // All mandatory attributes are checked by one entity-level validator that holds them
        // together. A new one is added every time this method runs with at least one mandatory
        // attribute.
        if (mas.size() > 0)
            this.addValidator(new JboMandatoryAttributesValidator(mas));
    }

    /**
     * Matches by reference after interning, in the same way as getAttributeDefImpl(String).
     */
    public AssociationDefImpl getAssociationDefImpl(String name)
    {
        name = name.intern();
        int n = mAssocAccessors.size();
        for (int i = 0; i < n; i++)
        {
            Object obj = mAssocAccessors.get(i);
            String assocName = ((AssociationDefImpl)obj).getName();

            if (assocName == name)
                return ((AssociationDefImpl)obj);
        }

       return null;
    }

    public AssociationDefImpl getAssociationDefImpl(int index)
    {
        if (index < 0 || index >= mAssocAccessors.size())
            return null;
        return (AssociationDefImpl)mAssocAccessors.get(index);
    }

    /**
     * Returns all association definitions in an array.
     * @return the array of AssociationDef instances.
     */
    public AssociationDefImpl[] getAssociationDefImpls()
    {
        return (AssociationDefImpl[])mAssocAccessors.toArray(new AssociationDefImpl[mAssocAccessors.size()]);
    }

    /**
     * Replaces an entry with the same interned name in place, keeping its position, and appends
     * otherwise. Entries that are not AssociationDefImpl never match.
     */
    void setAssociationDefImpl(String name, AssociationDefImpl asod)
    {
        name = name.intern();
        for (int i = 0; i < mAssocAccessors.size(); i++)
        {
            Object obj = mAssocAccessors.get(i);
            String assocName = null;

            if (obj instanceof AssociationDefImpl)
            {

                assocName = ((AssociationDefImpl)obj).getName();
            }
            if (name == assocName)
            {
                mAssocAccessors.set(i, asod);
                return;
            }
        }
        mAssocAccessors.add(asod);
    }

    boolean hasCascadeUpdateAssocs()
    {
        return mCascadeUpdateAssocs != null;
    }

    /**
     * Capacity starts at 3 and is raised to 6 just before the third add (when size is 2). Adding
     * the first, second and third association gives sizes 1, 2 and 3 with capacities 3, 3 and 6.
     */
    void addCascadeUpdateAssoc(EntityAssociation assoc)
    {
        if (mCascadeUpdateAssocs == null)
            mCascadeUpdateAssocs = new ArrayList(3);
        else if (mCascadeUpdateAssocs.size() == 2)
            mCascadeUpdateAssocs.ensureCapacity(6);
        mCascadeUpdateAssocs.add(assoc);
    }

    /**
     * For an attribute index that is about to change, finds each cascade-update association whose
     * source end includes that attribute. It maps each such association to the current value of
     * its source accessor on eo, which is a Row or a RowIterator. The matches are gathered first
     * and read afterwards, and the break keeps any association from being added twice.
     * mCascadeUpdateAssocs must be non-null.
     */
    void collectCascadeUpdateMap(EntityImpl eo, int index, Map map)
    {
        int n = mCascadeUpdateAssocs.size();
        ArrayList al = new ArrayList(n);
        for (int i = 0; i < n; i++)
        {
            EntityAssociation assoc = (EntityAssociation)mCascadeUpdateAssocs.get(i);
            AttributeDefImpl[] attrs = assoc.getSourceEnd().getAttributeDefImpls();
            for (int k = 0; k < attrs.length; k++)
            {
                if (index == attrs[k].mIndex)
                {
                    al.add(assoc);
                    break;
                }
            }
        }
        for (int i = 0; i < al.size(); i++)
        {
            EntityAssociation assoc = (EntityAssociation)al.get(i);
            map.put(assoc, assoc.getSourceEnd().getAccessor().get(eo));
        }
    }

    /**
     * Applies a map built by collectCascadeUpdateMap. For each association, the destination
     * accessor is set to eo on each row that was related before, which links those rows to eo
     * again. A single-row source end uses the stored Row; any other end walks the stored
     * RowIterator to its end.
     */
    void doCascadeUpdate(EntityImpl eo, HashMap map)
    {
        for (Iterator i = map.keySet().iterator(); i.hasNext();)
        {
            EntityAssociation assoc = (EntityAssociation)i.next();
            Object obj = map.get(assoc);
            AssociationDefImpl srcEnd = assoc.getSourceEnd().getAccessor();
            AssociationDefImpl dstEnd = assoc.getDestinationEnd().getAccessor();
            // kind 2: the source accessor returns a single row
            if (srcEnd.mKind == AttributeDef.ATTR_ASSOCIATED_ROW)
                dstEnd.set((Row)obj, eo, false);
            else
            {
                RowIterator iter = (RowIterator)obj;
                while (iter.hasNext())
                {
                    dstEnd.set(iter.next(), eo, false);
                }
            }
        }
    }

    public String getSource()
    {
        return mSource;
    }

    /**
     * Set the database source of this entity def. The value is dependent on the nature of the data store. If the data
     * store is a database, then you can provide a table name, or synonym name or a valid sub select statement.
     */
    public void setSource(String source)
    {
        mSource = source;
    }

    /**  Returns true if this entity def manages rows of an Oracle object table.
     */
    public boolean isObjectTable()
    {
        return mIsObjectTable;
    }

    public String getSourceType()
    {
        return mSourceType;
    }

    /**
     * objtab sets mIsObjectTable; any other value leaves the flag as it was, so this method never
     * clears it. A null argument fails on equals, and loadFromXML calls this only with a non-null
     * type.
     */
    public void setSourceType(String sourceType)
    {
        mSourceType = sourceType;
        if (mSourceType.equals(DBOBJ_TYPE_OBJTAB))
        {
            mIsObjectTable = true;
        }
    }

    /**
     * Return the jndi name for the EJB home used by the entity bean if configured.
     */
    public String getEJBHomeJNDIName()
    {
        return mEJBHomeJNDIName;
    }

    /**
     * Set the jndi name for locating the EJB home for the underlying EJB entity object that provides the persistence.
     */
    public void setEJBHomeJNDIName(String loc)
    {
        mEJBHomeJNDIName = loc;
    }

    public String getEJBAppProviderURL()
    {
        return mEJBAppProviderURL;
    }

    public void setEJBAppProviderURL(String providerURL)
    {
        mEJBAppProviderURL = providerURL;
    }

    /**
     * Set the batch threshold to use when inserting / updating / deleting objects.
     * The default (0) does no batching at all.
     */
    public void setBatchThreshold(int batchThreshold)
    {
        mBatchThreshold = batchThreshold;
    }

    /**
     * Get an iterator on all the rows in the transaction level cache of this entity.
     */
    public java.util.Iterator getAllEntityInstances(DBTransaction txn)
    {
        // Returns null for any transaction that is not a DBTransactionImpl. Otherwise it wraps the
        // cache's collections iterator so callers get a java.util.Iterator whose remove delegates
        // to the cache iterator.
        if (txn instanceof DBTransactionImpl)
        {
            return new WrapIterator(((DBTransactionImpl)txn).findEntityCache(this).iterator());
        }
        else
            return null;
    }

    public Iterator getAllEntityInstancesIterator(DBTransaction txn)
    {
        if (txn instanceof DBTransactionImpl)
        {
            // Same lookup as getAllEntityInstances, but returns the collections-package iterator
            // without wrapping it.
            return ((DBTransactionImpl)txn).findEntityCache(this).iterator();
        }
        else
            return null;
    }

    public Class getRowClass()
    {
        // A null row class means plain EntityImpl rows.
        return mRowClass == null ? EntityImpl.class : mRowClass;
    }

    public Class getCollClass()
    {
        return mCollClass == null ? EntityCache.class : mCollClass;
    }

    /**
     * Create and populate a row (using only the primary key) from the database source, usually a table but could be a
     * file etc. If the row instance cannot be created, a plain EntityImpl is populated instead and
     * returned together with the RowCreateException.
     */
    Object createRowFromDatabase(DBTransaction txn, Key keyval)
    {
        // The result takes one of three shapes. It is null when there is no source, when the key
        // length differs from the number of key attributes, or when populate finds no row. It is
        // an EntityImpl on success. It is Object[]{entity, RowCreateException} when the custom row
        // class could not be instantiated and a plain EntityImpl was populated instead.
        if (mSource == null)
        {
            return null;
        }
        AttributeDefImpl[] defs = this.getPrimaryKeys(); // the pkey attrs from def
        Object[] values = keyval.getKeyValues(); // convert key to object values

        RowCreateException ex = null;
        // A two-attribute key given a one-value Key, for example, returns null without reaching
        // the data source.
        if (values.length != defs.length) // make sure they are matched
            return null;
        EntityImpl eo = null;
        try
        {
            eo = this.createBlankInstance2(txn);
        }
        catch (RowCreateException rce)
        {
            ex = rce;
            eo = new EntityImpl();
            eo.init(txn, this);
        }

        // Only the key attributes are set before populate fills in the rest. values[i] goes to
        // defs[i], so the Key's values must follow primary-key order.
        for (int i = defs.length - 1; i >= 0; i--)
        {
            eo.populateAttribute(defs[i].getIndex(), values[i]);
        }

        // RowNotFoundException becomes a null result, so a missing row is not treated as an error
        // here.
        try
        {
            eo.populate();
        }
        catch (RowNotFoundException e)
        {
            return null;
        }
        if (ex != null)
            return new Object[]{eo, ex};
        else
            return eo;
    }

    /**
     * Fetch a row from the database and add it to the cache. If discriminator columns are
     * defined, the row is fetched through the matching sub-definition.
     */
    EntityImpl findFromDatabase(EntityCache cache, DBTransaction txn, Key keyval)
    {
        // A null cache argument is replaced by this definition's cache from the transaction. When
        // discriminator columns exist, their values on the fetched row choose the definition, and
        // a null choice gives a null result. A different sub-definition fetches the row again
        // through itself and adds it to its own cache. A pending RowCreateException is thrown only
        // on this discriminator path; without discriminators the fallback plain EntityImpl is
        // cached.
        Object obj = this.createRowFromDatabase(txn, keyval);
        if (obj == null)
            return null;

        RowCreateException ex = null;
        EntityImpl eo = null;
        if (obj instanceof EntityImpl)
        {
            eo = (EntityImpl)obj;
        }
        else
        {
            eo = (EntityImpl)((Object[])obj)[0];
            ex = (RowCreateException)((Object[])obj)[1];
        }

        AttributeDefImpl[] discs = this.getDiscrColumns();
        if (discs != null && discs.length > 0)
        {
            Object[] vals = new Object[discs.length];
            EntityDefImpl sub = null;
            for (int i = 0; i < discs.length; i++)
            {
                vals[i] = eo.getAttribute(discs[i].getIndex());
            }

            sub = (EntityDefImpl)this.findDefForDiscrValues(vals, true);
            if (sub == null)
                return null;

            if (sub != this)
            {
                // The second fetch builds the row with the sub-definition's row class. When the
                // result is not an EntityImpl, the exception held in the returned pair is thrown.
                Object subObj = sub.createRowFromDatabase(txn, keyval);
                if (subObj instanceof EntityImpl)
                {
                    eo = (EntityImpl)subObj;
                    cache = ((DBTransactionImpl)txn).findEntityCache(sub);
                }
                else
                {
                    throw (RowCreateException)((Object[])subObj)[1];
                }
            }
            else if (ex != null)
            {
                throw ex;
            }
        }

        if (cache == null)
            cache = ((DBTransactionImpl)txn).findEntityCache(this);
        // Returns whatever the cache's add returns for this row.
        return cache.add(eo);
    }

    /**
     * Find the EntityImpl object for the key from within the active entity cache
     * for the current transaction. If the object is not found, then null is returned.
     * The searchExt parameter indicates whether the caches of the extended
     * definitions should also be searched.
     */
    public EntityImpl findInCacheByPKExtended(DBTransaction txn, Key keyval, boolean searchExt)
    {
        // The key is first converted to the Java types of the key attributes, then only caches are
        // searched; the data source is never queried here.
        keyval = this.prepKeyForFind(keyval);
        return this.findFromCache(txn, keyval, searchExt);
    }

    /**
     * Searches this definition's transaction cache first. On a miss with searchExt true, it tries
     * each extended definition in list order with searchExt false and stops at the first hit. txn
     * must be a DBTransactionImpl because of the cast.
     */
    EntityImpl findFromCache(DBTransaction txn, Key keyval, boolean searchExt)
    {
        EntityImpl eo = null;
        eo = ((DBTransactionImpl)txn).findEntityCache(this).get(keyval);

        if (searchExt && eo == null)
        {
            ArrayList array = this.getExtendedDefObjects();
            if (array != null)
            {
                for (int i = 0; i < array.size(); i++)
                {
                    eo = ((EntityDefImpl)array.get(i)).findInCacheByPKExtended(txn, keyval, false);
                    if (eo != null)
                        break;
                }
            }
        }

        return eo;
    }

    /**
     * Find an object back from the transaction Entity cache using the primary key.
     */
    public EntityImpl findInCacheByPrimaryKey(DBTransaction txn, Key keyval)
    {
        return this.findInCacheByPKExtended(txn, keyval, false);
    }

    /**
     * Find an object for the primary key provided, first in the transaction cache (optionally including
     * the extended definitions) and then in the database.
     */
    public EntityImpl findByPKExtended(DBTransaction txn, Key keyval, boolean searchExt)
    {
        // Unlike findByPrimaryKey, the cache step can include extended definitions. The database
        // fallback always starts from this definition's cache, although findFromDatabase can move
        // to a sub-definition's cache.
        keyval = this.prepKeyForFind(keyval);
        EntityImpl eo = null;

        // try searching the current txn cache first
        eo = findFromCache(txn, keyval, searchExt);

        // if not found, try the data base
        if (eo == null)
        {
            EntityCache cache = ((DBTransactionImpl)txn).findEntityCache(this);
            eo = findFromDatabase(cache, txn, keyval);
        }

        return eo;
    }

    /**
     * Find the EntityImpl object for the key. If the object is not found within the cache, a query to the database is
     * issued. If the database doesn't find the key, a null is returned otherwise a new EntityImpl object is created
     * with the data from the database.
     */
    public EntityImpl findByPrimaryKey(DBTransaction txn, Key keyval)
    {
        // Searches only this definition's cache, then the data source. The result is null when
        // neither has the row.
        keyval = this.prepKeyForFind(keyval);
        EntityImpl eo = null;
        EntityCache cache = ((DBTransactionImpl)txn).findEntityCache(this);
        eo = cache.get(keyval);

        // if not found, try the data base
        if (eo == null)
        {
            eo = this.findFromDatabase(cache, txn, keyval);
        }

        return eo;
    }

    /**
     * Create a new key to use to find the entity object.
     */
    public Key createKey(AttributeList list)
    {
        // Reads each key attribute from list by name, in key order, into a new Key. If any
        // exception is raised, it is logged when diagnostics are on and null is returned.
        Key key = null;
        try
        {
            AttributeDefImpl[] defs = this.getPrimaryKeys();
            Object[] pks = new Object[defs.length];
            for (int i = defs.length - 1; i >= 0; i--)
            {
                pks[i] = list.getAttribute(defs[i].getName());
            }
            key = new Key(pks);
        }
        catch (Exception ex)
        {
            if (Diagnostic.isOn())
                Diagnostic.println("Key not created - Error: " + ex.getMessage());
        }
        return key;
    }

    public EntityImpl newInstance2(DBTransaction txn)
    {
        return this.newInstance(txn);
    }

    /**
     * Initialize a new EntityImpl object for this entity using the default values for the configured attributes.
     */
    protected EntityImpl newInstance(DBTransaction txn)
    {
        // Creates a blank instance and applies defaults; unlike createInstance, no caller
        // attribute list is applied.
        EntityImpl eo = this.createBlankInstance2(txn);
        eo.initDefaults();
        return eo;
    }

    public EntityImpl createInstance2(DBTransaction txn, AttributeList list)
    {
        return this.createInstance(txn, list);
    }

    /**
     * Create a new Instance of this entity with the given attribute list in a transaction.
     */
    protected EntityImpl createInstance(DBTransaction trans, AttributeList list)
    {
        // Defaults are applied before callCreate, so values from the list come after them. On
        // failure, the new row is detached from the validation, post and transaction managers
        // before the exception is rethrown. A JboException passes through unchanged; any other
        // exception is wrapped in a RowCreateException.
        EntityImpl eo = this.createBlankInstance2(trans);
        eo.initDefaults();
        try
        {
            eo.callCreate(list);
        }
        catch (Exception ex)
        {
            // make sure we cleanup the resources
            eo.removeFromValidationManager();
            eo.removeFromTransactionPostManager();
            eo.removeFromTransactionManager();
            if (ex instanceof JboException)
            {
                throw (JboException)ex;
            }
            else
            {
                throw new RowCreateException(true, this.getName(), ex);
            }
        }
        return eo;
    }

    /** Creates a blank/empty instance object initialized for the given transaction.
     */
    public EntityImpl createBlankInstance2(DBTransaction txn)
    {
        return this.createBlankInstance(txn);
    }

    protected EntityImpl createBlankInstance(DBTransaction txn)
    {
        // When the abstract-base check is on and this definition belongs to a hierarchy with no
        // discriminator columns, two cases refuse to create a row. A definition that has
        // subclasses always refuses. A subclass refuses when any ancestor's cache in this
        // transaction already holds rows. After these checks it instantiates mRowClass (or
        // EntityImpl) and binds the row to txn and this definition; reflection failures become
        // RowCreateException.
        if (RowDef.isAbstractBaseCheck())
        {
            ArrayList extTmp = this.getExtendedDefObjects();
            AttributeDefImpl[] disc = this.getDiscrColumns();
            EntityDefImpl baseDef = (EntityDefImpl)this.getBaseDefObject();
            if ((extTmp != null && extTmp.size() > 0) || baseDef != null)
            {
                // if it has subclass and master is declared abstract, and no discr is provided
                if (disc == null || disc.length == 0)
                {
                    if (extTmp != null && extTmp.size() > 0)
                        throw new InvalidOperException(CSMessageBundle.class, "25067",
                                                       new Object[]{ this.getName(), ((EntityDefImpl)extTmp.get(0))
                                                       .getName() }); // Master, sub
                    // Walks every ancestor in turn. For C extends B extends A, it checks the cache
                    // for B and then the cache for A.
                    while (baseDef != null)
                    {
                        EntityCache cache = ((DBTransactionImpl)txn).lookupEntityCache(baseDef);
                        if (cache != null && cache.hasRows())
                            throw new InvalidOperException(CSMessageBundle.class, "25068",
                                                           new Object[]{ this.getName(), baseDef.getName() }); // sub, base
                        baseDef = (EntityDefImpl)baseDef.getBaseDefObject();
                    }
                }
            }
        }
        EntityImpl eo = null;
        try
        {
            eo = (mRowClass != null) ? (EntityImpl)mRowClass.newInstance() : new EntityImpl();
            eo.init(txn, this);
        }
        catch (InstantiationException e)
        {
            throw new RowCreateException(true, this.getName(), e);
        }
        catch (IllegalAccessException e)
        {
            throw new RowCreateException(true, this.getName(), e);
        }
        return eo;
    }

    public void setRowClass(Class eoClass)
    {
        mRowClass = eoClass;
    }

    public void setCollClass(Class coll)
    {
        mCollClass = coll;
    }

    protected Class getComponentClass()
    {
        return EntityReference.class;
    }

    protected AttributeDefImpl[] getForeignKeyAttrs()
    {

        // The result is cached once it is non-null. When no association has a container, the
        // search runs again on every call and null is returned.
        if (mFKeys == null)
        {
            AssociationDefImpl[] asods = this.getAssociationDefImpls();
            AssociationDefImpl asod = null;
            if (asods != null)
            {
                for (int i = 0; i < asods.length; i++)
                {
                    if (asods[i].hasContainer())
                    {
                        asod = asods[i];
                        break;
                    }
                }
            }
            if (asod != null)
            {
                mFKeys = asod.getAttributeDefImpls();
            }
        }
        return mFKeys;
    }

    protected AttributeDefImpl[] getPrimaryKeys()
    {
        return mPrimaryKeys;
    }

    protected AttributeDefImpl getOIDAttribute()
    {
        return mOIDAttribute;
    }

    /**
     * Get AttributeDefs for the retrieved attributes on insert, these
     * are fetched after an insert.
     * This does not include primary keys.
     */
    protected AttributeDefImpl[] getRetrievedOnInsertAttributes()
    {
        // Selects non-key persistent attributes flagged to be fetched again after insert, in
        // attribute order. The result is an empty array when there are none.
        ArrayList al = new ArrayList(2);
        // pkeys handled separately
        // the list should be small, we need it to be in order
        for (int i = 0; i < mAttrAccessors.size(); i++)
        {
            AttributeDefImpl attr = ((AttributeDefImpl)mAttrAccessors.get(i));
            if (attr.mKind == AttributeDef.ATTR_PERSISTENT && attr.mPrimaryKey == false &&
                attr.mRetrievedOnInsert)
            {
                al.add(attr);
            }
        }
        return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
    }

    protected AttributeDefImpl[] getRetrievedOnUpdateAttributes()
    {
        // Same selection as getRetrievedOnInsertAttributes, but using the update flag.
        ArrayList al = new ArrayList(2);
        // pkeys handled separately
        // the list should be small, we need it to be in order
        for (int i = 0; i < mAttrAccessors.size(); i++)
        {
            AttributeDefImpl attr = ((AttributeDefImpl)mAttrAccessors.get(i));
            if (attr.mKind == AttributeDef.ATTR_PERSISTENT && attr.mPrimaryKey == false &&
                attr.mRetrievedOnUpdate)
            {
                al.add(attr);
            }
        }
        return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
    }

    /**
     * Get a list of retrieved on insert attributes which are also primary keys
     */
    protected AttributeDefImpl[] getRetrievedOnInsertPrimaryKeys()
    {
        // Only the primary keys are scanned, so the result follows mPrimaryKeys order, and
        // non-persistent keys are left out.
        ArrayList al = new ArrayList(2);
        // the list should be small, we need it to be in order
        for (int i = 0; i < mPrimaryKeys.length; i++)
        {
            AttributeDefImpl attr = mPrimaryKeys[i];
            if (attr.mKind == AttributeDef.ATTR_PERSISTENT && attr.mRetrievedOnInsert)
            {
                al.add(attr);
            }
        }
        return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
    }

    /**
     * Get a list of retrieved on update attributes which are also primary keys
     */
    protected AttributeDefImpl[] getRetrievedOnUpdatePrimaryKeys()
    {
        ArrayList al = new ArrayList(2);
        // the list should be small, we need it to be in order
        for (int i = 0; i < mPrimaryKeys.length; i++)
        {
            AttributeDefImpl attr = mPrimaryKeys[i];
            if (attr.mKind == AttributeDef.ATTR_PERSISTENT && attr.mRetrievedOnUpdate)
            {
                al.add(attr);
            }
        }
        return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
    }

    // Returns the stored attributes that are marked unique.
    public AttributeDefImpl[] getUniqueKeys()
    {
        // the list should be small, we need it to be in order
        ArrayList al = new ArrayList(2);
        // Keeps only attributes that are both unique and persistent, in attribute order.
        for (int i = 0; i < mAttrAccessors.size(); i++)
        {
            AttributeDefImpl attr = ((AttributeDefImpl)mAttrAccessors.get(i));
            if (attr.mUnique && attr.mKind == AttributeDef.ATTR_PERSISTENT)
            {
                al.add(attr);
            }
        }
        return (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
    }

    EntityDefImpl[] getSinks()
    {
        // A one-element array holding this definition.
        EntityDefImpl[] defs = new EntityDefImpl[1];
        defs[0] = this;
        return defs;
    }

    protected AttributeDefImpl getChangeIndicatorColumn()
    {
        return mChangeIndicatorColumn;
    }

    void setChangeIndicatorColumn(AttributeDefImpl attr)
    {
        mChangeIndicatorColumn = attr;
    }

    // Always update all columns, or only update columns
    // that have changed?
    public boolean isUpdateChangedColumns()
    {
        return mUpdateChangedColumns;
    }

    public void setUpdateChangedColumns(boolean updateChangedColumns)
    {
        mUpdateChangedColumns = updateChangedColumns;
    }

    public boolean isUseGlueCode()
    {
        return mUseGlueCode;
    }

    public void setUseGlueCode(boolean useGlueCode)
    {
        mUseGlueCode = useGlueCode;
    }

    public String getSelectClause(SQLBuilder sqlBld)
    {
        // Builds the select list for every attribute against the source name. Without a builder,
        // the static base builder method produces the list.
        StringBuffer buff = new StringBuffer(100);
        AttributeDef[] attrs = this.getAttributeDefs();

        String tabName = this.getSource();
        if (sqlBld == null)
            BaseSQLBuilderImpl.baseBuildSelectList(buff, attrs, tabName);
        else
            sqlBld.buildSelectList(buff, attrs, tabName);
        return buff.toString();
    }

    public String getQuery()
    {
        // Built once and then cached in mQuery. A source of EMP, for example, gives "SELECT " plus
        // the select list plus " FROM EMP". Later changes to the source or the attributes are not
        // reflected after the first call.
        if (mQuery != null)
            return mQuery;

        StringBuffer sql = new StringBuffer(100);
        sql.append("SELECT ");
        sql.append(this.getSelectClause(null));
        sql.append(" FROM ").append(this.getSource());
        mQuery = sql.toString();
        return mQuery;
    }

    protected synchronized void addPropertyChangeListener(int index, PropertyChangeListener l)
    {
        // The index- and name-based listener methods pass the call on to the attribute; an unknown
        // attribute is ignored without error.
        AttributeDefImpl attr = this.getAttributeDefImpl(index);
        if (attr != null)
            attr.addPropertyChangeListener(l);
    }

    protected synchronized void addPropertyChangeListener(String key, PropertyChangeListener l)
    {
        AttributeDefImpl attr = this.getAttributeDefImpl(key);
        if (attr != null)
            attr.addPropertyChangeListener(l);
    }

    protected synchronized void removePropertyChangeListener(int index, PropertyChangeListener l)
    {
        AttributeDefImpl attr = this.getAttributeDefImpl(index);
        if (attr != null)
            attr.removePropertyChangeListener(l);
    }

    protected final synchronized void removePropertyChangeListener(String key, PropertyChangeListener l)
    {
        AttributeDefImpl attr = this.getAttributeDefImpl(key);
        if (attr != null)
            attr.removePropertyChangeListener(l);
    }

    protected synchronized void removeValidator(JboValidatorInterface l)
    {
        // Does nothing when no validator was ever added.
        if (mValidators == null)
            return;
        mValidators.remove(l);
    }

    public ArrayList getValidators()
    {
        // Returns a shallow copy, or null when no validator was ever added.
        return mValidators == null ? null : (ArrayList)mValidators.clone();
    }

    protected synchronized void addValidator(JboValidatorInterface l)
    {
        if (mValidators == null)
            mValidators = new ArrayList();
        mValidators.add(l);
    }

    // Used for validations with error
    protected synchronized void addVetoableChangeListener(VetoableChangeListener l)
    {
        // Entity-level vetoable listeners go to mVetoableValidators; the index and name overloads
        // attach the listener to one attribute instead.
        if (mVetoableValidators == null)
            mVetoableValidators = new ArrayList();
        mVetoableValidators.add(l);
    }

    protected synchronized void addVetoableChangeListener(int index, VetoableChangeListener l)
    {
        AttributeDefImpl attr = this.getAttributeDefImpl(index);
        if (attr != null)
            attr.addVetoableChangeListener(l);
    }

    protected synchronized void addVetoableChangeListener(String key, VetoableChangeListener l)
    {
        AttributeDefImpl attr = this.getAttributeDefImpl(key);
        if (attr != null)
            attr.addVetoableChangeListener(l);
    }

    protected synchronized void removeVetoableChangeListener(VetoableChangeListener l)
    {
        if (mVetoableValidators == null)
            return;
        mVetoableValidators.remove(l);
    }

    protected synchronized void removeVetoableChangeListener(int index, VetoableChangeListener l)
    {
        AttributeDefImpl attr = this.getAttributeDefImpl(index);
        if (attr != null)
            attr.removeVetoableChangeListener(l);
    }

    protected final synchronized void removeVetoableChangeListener(String key, VetoableChangeListener l)
    {
        AttributeDefImpl attr = this.getAttributeDefImpl(key);
        if (attr != null)
            attr.removeVetoableChangeListener(l);
    }

    // Internal framework call; runs the entity-level vetoable listeners and validators.
    void validate(EntityImpl eo)
    {
        // Both lists are copied under the lock and run outside it, so listeners added or removed
        // during validation do not affect this run. Vetoable listeners always run before
        // validators, and both receive eo as the source and as the old and new value.
        ArrayList vetoableValidators = null;
        ArrayList validators = null;
        int vecount = 0, vdcount = 0;
        synchronized (this)
        {
            if (mValidators != null)
            {
                validators = (ArrayList)mValidators.clone();
                vdcount = validators.size();
            }
            if (mVetoableValidators != null)
            {
                vetoableValidators = (ArrayList)mVetoableValidators.clone();
                vecount = vetoableValidators.size();
            }
        }

        if (vecount > 0 || vdcount > 0)
        {

            // bundled exception mode: collect all failures and throw them together
            if (eo.getDBTransactionImpl().isBundledExceptionMode())
            {
                // Bundled mode keeps going after a failure. Every JboException from a listener or
                // validator is collected, and if at least one occurred they are all thrown
                // together in one RowValException carrying the row's key. Exceptions that are not
                // JboExceptions are not caught.
                ArrayList el = null;
                PropertyChangeEvent ev;
                if (vecount > 0)
                {
                    ev = new PropertyChangeEvent(eo, this.getName(), eo, eo);
                    for (int i = 0; i < vecount; i++)
                    {
                        try
                        {
                            ((VetoableChangeListener)vetoableValidators.get(i)).vetoableChange(ev);
                        }
                        catch (JboException ex)
                        {
                            if (el == null)
                                el = new ArrayList();
                            el.add(ex);
                        }
                    }
                }
                JboValidatorContext vc = new JboValidatorContext(121, eo, this.getFullName(), null, eo, eo);

                for (int i = 0; i < vdcount; i++)
                {
                    try
                    {
                        ((JboValidatorInterface)validators.get(i)).validate(vc);
                    }
                    catch (JboException ex)
                    {
                        if (el == null)
                        {
                            el = new ArrayList();
                        }
                        el.add(ex);
                    }
                }
                // now, throw out any exceptions
                if (el != null)
                {
                    throw new RowValException(CSMessageBundle.class, "27024", this.getFullName(), eo.getKey(), el,
                                              true);
                }
            }
            else
            {
                // Outside bundled mode, the first failure propagates at once and the remaining
                // checks do not run.
                PropertyChangeEvent ev;
                if (vecount > 0)
                {
                    ev = new PropertyChangeEvent(eo, this.getName(), eo, eo);

                    for (int i = 0; i < vecount; i++)
                    {
                        ((VetoableChangeListener)vetoableValidators.get(i)).vetoableChange(ev);
                    }
                }
                if (vdcount > 0)
                {
                    JboValidatorContext vc = new JboValidatorContext(121, eo, this.getFullName(), null, eo, eo);
                    for (int i = 0; i < vdcount; i++)
                    {
                        ((JboValidatorInterface)validators.get(i)).validate(vc);
                    }
                }
            }
        }
    }

    void setConnectionInfo(String rsName)
    {
    }

    protected void finishedLoading()
    {
        // With glue code enabled, the row class may be replaced here by a generated subclass.
        if (mUseGlueCode)
        {
            if (Diagnostic.isOn())
                Diagnostic.println("EntityDef: " + this.getFullName() + " using glue class");
            this.generateGlueClass();
        }
    }

    static EntityDefImpl loadFromXML(DefElement elem)
    {
        // Runs the shared recursive loader, then drops the temporary attribute table, then calls
        // createDef. After this, getSuperAttrDef, putAttrIntoVTable and addAttribute can no longer
        // use the table.
        EntityDefImpl ef = loadFromXML(elem, null);
        ef.mTempAttrVTable = null; // free this table
        ef.createDef();
        return ef;
    }

    protected void resolveReferences()
    {
        // Acts only when glue code is off and a custom row class exists; each attribute then binds
        // its accessors against that class.
        if (mUseGlueCode || mRowClass == null)
            return;

        for (int i = 0; i < mAttrAccessors.size(); i++)
        {
            ((AttributeDefImpl)mAttrAccessors.get(i)).initAccessors(mRowClass);
        }
    }

    // Replaces a custom row class by a generated glue subclass that maps the
    // typed get/set accessors onto attribute indexes.
    private void generateGlueClass()
    {
        // Plain EntityImpl and a null row class are left as they are. The glue class name is the
        // row class name plus "__Glue__"; a class that can already be loaded under that name is
        // reused, and otherwise one is generated. For each attribute it looks for a no-argument
        // get method and a set method taking the attribute's Java type, and maps each one found to
        // the attribute's index. An attribute Sal of type Number at index 2, with getSal() and
        // setSal(Number), gives getSal→2 and setSal→2.
        if (mRowClass != null)
        {
            if (mRowClass != EntityImpl.class)
            {
                String gluedClassName = mRowClass.getName() + "__Glue__";
                Class cls = GlueCodeGen.loadClass(gluedClassName, mRowClass.getClassLoader());
                if (cls == null)
                {

                    ArrayList accessorNames = new ArrayList(10);
                    ArrayList accessorIndexes = new ArrayList(10);
                    ArrayList accessorRetClasses = new ArrayList(10);
                    ArrayList invokeNames = new ArrayList(10);
                    ArrayList invokeIndexes = new ArrayList(10);
                    ArrayList invokeParams = new ArrayList(10);

                    for (int i = 0; i < mAttrAccessors.size(); i++)
                    {
                        AttributeDefImpl attr = (AttributeDefImpl)mAttrAccessors.get(i);
                        // a get accessor exists for this attribute, map it
                        String name = "get" + attr.getName();
                        Class retCls = attr.getJavaType();
                        if (JboNameUtil.findMethod(mRowClass, name, new Class[]{}, EntityImpl.class) != null)
                        {
                            accessorNames.add(name);
                            accessorIndexes.add(new Integer(attr.getIndex()));
                            accessorRetClasses.add(retCls);
                        }
                        // an invoke set method for this attribute, map it
                        name = "set" + attr.getName();
                        if (JboNameUtil.findMethod(mRowClass, name, new Class[]{ retCls }, EntityImpl.class) != null)
                        {
                            invokeNames.add(name);
                            invokeIndexes.add(new Integer(attr.getIndex()));
                            invokeParams.add(retCls);
                        }
                    }

                    // Turns the parallel lists into arrays. The name, index and class at the same
                    // position describe one accessor.
                    String[] accessorNameArray = new String[accessorNames.size()];
                    int[] accessorIndexArray = new int[accessorIndexes.size()];
                    Class[] accessorRetClassArray = new Class[accessorRetClasses.size()];
                    String[] invokeNameArray = new String[invokeNames.size()];
                    int[] invokeIndexArray = new int[invokeIndexes.size()];
                    Class[] invokeParamArray = new Class[invokeParams.size()];

                    accessorNames.toArray(accessorNameArray);
                    for (int i = 0; i < accessorIndexes.size(); i++)
                    {
                        accessorIndexArray[i] = ((Integer)accessorIndexes.get(i)).intValue();
                    }
                    accessorRetClasses.toArray(accessorRetClassArray);
                    invokeNames.toArray(invokeNameArray);
                    for (int i = 0; i < invokeIndexes.size(); i++)
                    {
                        invokeIndexArray[i] = ((Integer)invokeIndexes.get(i)).intValue();
                    }
                    invokeParams.toArray(invokeParamArray);

                    // The class is generated from the row class name, the names of the dispatch
                    // and internal get/set methods and the two mappings, and is loaded in the row
                    // class's loader.
                    cls = GlueCodeGen.generateClass(gluedClassName, mRowClass.getName(), "getAttrInvokeAccessor",
                                                    accessorNameArray, accessorIndexArray, accessorRetClassArray,
                                                    "getAttributeInternal", "setAttrInvokeAccessor", invokeNameArray,
                                                    invokeIndexArray, invokeParamArray, "setAttributeInternal",
                                                    mRowClass.getClassLoader());
                }
                // From here on, createBlankInstance instantiates the glue class.
                mRowClass = cls;
            }
        }
    }

    /**
     * When ef is null, the definition class is chosen first: DefClass if given,
     * EntityDefOverRowSet when there is a ViewObjectBase and no DBObjectName, and EntityDefImpl
     * otherwise. A recursive call for a base element passes the existing ef, so base and derived
     * settings end up in one object.
     */
    private static EntityDefImpl loadFromXML(DefElement elem, EntityDefImpl ef)
    {

        try
        {
            // "Name", "DBObjectName", "DBObjectType", "ViewObjectBase"
            String defName = elem.readString("Name");
            String dbObjectName = elem.readString("DBObjectName");
            String dbObjectType = elem.readString("DBObjectType");
            String viewObjectBase = elem.readString("ViewObjectBase");

            if (ef == null)
            {
                // "DefClass"
                String defClass = elem.readString("DefClass");
                if (defClass != null)
                {
                    // DefClass must name an EntityDefImpl subclass that can be instantiated
                    // reflectively. Failures end in the PersistenceException built below.
                    ef = (EntityDefImpl)JBOClass.findCustomClass(defClass, EntityDefImpl.class).newInstance();
                }
                else if (dbObjectName == null && viewObjectBase != null)
                {
                    ef = new EntityDefOverRowSet();
                }
                else
                {
                    ef = new EntityDefImpl();
                }
            }

            // RowClass and CollClass are applied only while they still hold their defaults. They
            // are read before the base element is loaded, so a derived element's classes take
            // precedence over its base's.
            String rowClass = elem.readString("RowClass");
            if (rowClass != null && ef.getRowClass() == EntityImpl.class)
            {
                ef.setRowClass(JBOClass.findCustomClass(rowClass, EntityImpl.class));
            }
            String collClass = elem.readString("CollClass");
            if (collClass != null && ef.getCollClass() == EntityCache.class)
            {
                ef.setCollClass(JBOClass.findCustomClass(collClass, EntityCache.class));
            }

            // The base element is loaded first into the same object and uses up the low attribute
            // indexes. The derived name is set afterwards so it replaces the base name, and the
            // separately registered base definition becomes the base object.
            String baseDef = elem.readString("Extends");
            if (baseDef != null && baseDef.length() > 0)
            {
                DefElement baseDefElem = MetaObjectManager.loadBaseElement(baseDef);
                ef = loadFromXML(baseDefElem, ef);
                EntityDefImpl baseDefObj = EntityDefImpl.findDefObjectNoSub(baseDef);
                if (defName != null)
                {
                    ef.setName(defName);
                }
                ef.setBaseDefObject(baseDefObj);
            }
            else if (defName != null)
            {
                ef.setName(defName);
            }

            // "MsgBundleClass", "UpdateChangedColumns", "UseGlueCode"
            ef.setMessageBundleClass(elem.readClassName("MsgBundleClass"));
            // These flags are applied only after the base has been loaded, so the derived
            // element's values override the base's.
            boolean updateChangedColumns = elem.readBoolean("UpdateChangedColumns");
            boolean useGlueCode = elem.readBoolean("UseGlueCode");

            // DBObjectName takes precedence. ViewObjectBase is used only when DBObjectName is
            // absent, and then ef must be an EntityDefOverRowSet.
            if (dbObjectName != null)
            {
                ef.setSource(dbObjectName);
                if (dbObjectType != null)
                    ef.setSourceType(dbObjectType);
            }
            else if (viewObjectBase != null)
            {
                ViewDefImpl vob = ViewDefImpl.findDefObject(viewObjectBase);
                ((EntityDefOverRowSet)ef).setViewObjectBase(vob);
            }

            // "EJBHomeJNDIName", "EJBAppProviderURL"
            String ejbHomeJNDIName = elem.readString("EJBHomeJNDIName");
            if (ejbHomeJNDIName != null)
                ef.setEJBHomeJNDIName(ejbHomeJNDIName);
            String ejbProviderURL = elem.readString("EJBAppProviderURL");
            if (ejbProviderURL != null)
                ef.setEJBAppProviderURL(ejbProviderURL);

            String tag = elem.readString("AliasName");
            if (tag != null)
                ef.setAliasName(tag);



            tag = elem.readString("BindingStyle");

            // 0: positional, 1: "Oracle", 2: "OracleName"
            int bindingStyle = 0;
            if (tag != null && tag.equals("Oracle"))
                bindingStyle = 1;
            else if (tag != null && tag.equals("OracleName"))
                bindingStyle = 2;

            ef.setBindingStyle(bindingStyle);


            String threshold = elem.readString("BatchThreshold");
            if (threshold != null)
            {
                // A non-numeric threshold throws NumberFormatException, which the generic catch
                // below wraps in a PersistenceException.
                ef.setBatchThreshold(Integer.parseInt(threshold));
            }

            ef.setUpdateChangedColumns(updateChangedColumns);
            ef.setUseGlueCode(useGlueCode);

            ef.setRefPKBased(elem.readBoolean("IsRefPKBased"));
            ef.setAssociationAccessorRetained(elem.readBoolean("AssociationAccessorRetained"));

            // The order matters: resolveDefObject must turn the loaded attributes into the indexed
            // list before loadValidators looks attributes up by OnAttribute name and adds
            // unique-key validators to the primary keys. lookupEJBHome runs after the JNDI name
            // has been set above.
            ef.loadAttributes(elem);
            ef.loadProperties(elem);
            ef.resolveDefObject();
            ef.loadValidators(elem, null, false);
            ef.loadEvents(elem);
            ef.loadCustomDef(elem);
            ef.lookupEJBHome();
            ef.loadVariables(elem);
            return ef;
        }
        catch (JboException jbex)
        {
            // A JboException propagates unchanged; any other failure, such as reflection or
            // parsing, becomes a PersistenceException that carries the cause as a detail.
            throw jbex;
        }
        catch (Exception ex)
        {
            PersistenceException pex = new PersistenceException("26000", null);
            pex.addToDetails(ex);
            throw pex;
        }
    }

    /**
     * Makes this definition the owner of each loaded attribute. An attribute not yet linked to the
     * base definition is linked to the base attribute of the same name. Association accessors are
     * registered by name, and updateable persistent attributes whose Java type is a
     * BlobDomainInterface are recorded for LOB handling. The array is then installed through
     * setAttributeDefImpls, and the extended definitions are checked.
     */
    public void resolveDefObject()
    {
        // During loading of attributes, we stored them into an attribute-vtable
        // now, we update these attributes to have a def object. and populated
        // the attribute accessor array.

        AttributeDefImpl[] list = new AttributeDefImpl[mTempAttrVTable.size()];

        Iterator iter = mTempAttrVTable.keySet().iterator();
        EntityDefImpl extentEntity = (EntityDefImpl)this.getBaseDefObject();

        while (iter.hasNext())
        {
            String attrname = (String)iter.next();
            AttributeDefImpl attr = (AttributeDefImpl)mTempAttrVTable.get(attrname);
            attr.setDef(this);
            if (extentEntity != null && attr.getBaseDefObject() == null)
            {
                // lookupAttributeDef returns null instead of throwing when missing
                AttributeDefImpl superAttr = (AttributeDefImpl)extentEntity.lookupAttributeDef(attrname);
                if (superAttr != null)
                {
                    attr.setBaseDefObject(superAttr);
                }
            }
            // The array is sized by the number of table entries, so indexes must run without gaps
            // from 0. Three entries with indexes 0, 1 and 2 fill it exactly.
            list[attr.getIndex()] = attr;
            if (attr instanceof AssociationDefImpl)
                this.setAssociationDefImpl(attrname, (AssociationDefImpl)attr);
            else
            {
                // BlobDomain instances are only populated when needed.
                // Keep track of this info so they can be cleaned up
                // after the entity is written.
                if(attr.mUpdateable!=0)//updatable.
                {
                    if (BlobDomainInterface.class.isAssignableFrom(attr.getJavaType()) && attr.isPersistent())
                        this.addUpdateableLOBAttr(attr);
                }
            }
        }
        // need to create an attribute Def index.
        this.setAttributeDefImpls(list);

        // because attrs has depends on discriminators, we have to verify the value AFTER loading attributes
        this.verifyExtendedDefObjects();
    }

    /**
     * Stores each PublishEvent under its Name, with the Value strings of its Item children in
     * order, or an empty list when it has none. A repeated Name replaces the earlier entry.
     */
    void loadEvents(DefElement elem)
    {
        ArrayList as = elem.getSimilarChildrenList("PublishEvent");
        if (as == null || as.size() == 0)
            return;

        if (mPublishEvents == null)
            mPublishEvents = new HashMap(as.size());
        for (int i = 0; i < as.size(); i++)
        {
            DefElement de = (DefElement)as.get(i);
            ArrayList al = de.getChildrenList("Item");
            int sz;
            if (al != null && (sz = al.size()) > 0)
            {
                ArrayList values = new ArrayList(sz);
                for (int j = 0; j < sz; j++)
                {
                    DefElement item = (DefElement)al.get(j);
                    values.add(item.readString("Value"));
                }
                mPublishEvents.put(de.readString("Name"), values);
            }
            else
            {
                ArrayList values = new ArrayList(1);
                mPublishEvents.put(de.readString("Name"), values);
            }
        }
    }

    /**
     * Creates one validator for each recognised ValidationBean child element. It registers the
     * validator on attr when applyToAttribute is true and on the entity otherwise. SQL- and
     * view-object-based compare and list validators, and unshared generic beans that are not
     * version 2, are registered as vetoable listeners; all others are registered as validators. A
     * UniquePKValidationBean only adds unique-key validators to the primary keys, and unknown tags
     * are skipped.
     */
    void loadValidators(DefElement elem, AttributeDefImpl attr, boolean applyToAttribute)
    {
        ArrayList beans = elem.getSimilarChildrenList("ValidationBean");
        if (beans == null)
            return;
        Object validator = null;
        for (int i = 0; i < beans.size(); i++)
        {
            boolean validatorIsVetoable = false;
            boolean isStandardValidator = true;
            AttributeDefImpl validatorAttr = attr;
            DefElement item = (DefElement)beans.get(i);
            String tag = item.getElementName();
            String validateAttrname = item.readString("OnAttribute");
            // OnAttribute names the validated attribute when it differs from attr. It is resolved
            // by name and can come back null, in which case only the name is passed on below.
            if (validateAttrname != null && (attr == null || !validateAttrname.equals(attr.getName())))
            {
                // override the original attr
                validatorAttr = this.getAttributeDefImpl(validateAttrname);
            }
            // the interface could be vetoableListener or Validator
            boolean shared = item.readBoolean("Share");
            String opType = item.readString("OperandType");
            boolean inverse = item.readBoolean("Inverse");

            if (tag.equals("CompareValidationBean"))
            {
                String compareVal = item.readString("CompareValue");
                int compareType = JboCompareValidator.convertOperType(item.readString("CompareType"));

                // Compare and List beans need an OperandType, since equals is called on it.
                if (opType.equals("LITERAL"))
                {
                    validator = new JboCompareValidator(inverse, compareType, compareVal);
                }
                else if (opType.equals("SQL"))
                {
                    validator = new JboSQLCompareValidator(inverse, compareType, this, compareVal);
                    validatorIsVetoable = true;
                }
                else if (opType.equals("JBO"))
                {
                    validator = new JboVOCompareValidator(inverse, compareType, this, compareVal);
                    validatorIsVetoable = true;
                }

            }
            else if (tag.equals("RangeValidationBean"))
            {
                String minValue = item.readString("MinValue");
                String maxValue = item.readString("MaxValue");
                validator = new JboRangeValidator(inverse, minValue, maxValue);
            }
            else if (tag.equals("ListValidationBean"))
            {
                if (opType.equals("LITERAL"))
                {
                    Vector dataSet = item.readStringArray("List");
                    if (dataSet == null)
                    {
                        // Maybe an error
                        continue;
                    }
                    validator = new JboListValidator(inverse, dataSet);
                }
                else if (opType.equals("SQL"))
                {
                    validatorIsVetoable = true;
                    validator = new JboSQLListValidator(inverse, this, item.readString("ListValue"));
                }
                else if (opType.equals("JBO"))
                {
                    validatorIsVetoable = true;
                    validator = new JboVOListValidator(inverse, this, item.readString("ListValue"));
                }
            }
            else if (tag.equals("LengthValidationBean"))
            {
                int compareType = JboLengthValidator.convertOperType(item.readString("CompareType"));
                int dataType = JboLengthValidator.convertDataType(item.readString("DataType"));
                String val = item.readString("CompareLength");
                validator = new JboLengthValidator(inverse, compareType, dataType, val);
            }
            else if (tag.equals("RegExpValidationBean"))
            {
                String pattern = item.readString("Pattern");
                String flags = item.readString("Flags");
                validator = new JboRegExpValidator(inverse, pattern, flags);
            }
            else if (tag.equals("MethodValidationBean"))
            {
                String methodName = item.readString("MethodName");
                // The validator is bound to the row class as it stands at this point in loading.
                // An attribute-level one also receives the attribute's Java type, so attr must be
                // non-null in that case.
                validator = new JboMethodValidator(methodName, mRowClass,
                                                   applyToAttribute ? attr.mJavaType : null);
            }
            else if (tag.equals("ValidationBean"))
            {
                // unshared beans of other than version two are loaded as vetoable listeners
                if (!shared)
                {
                    // A shared bean is always loaded through RulesBeanUtils as a validator. An
                    // unshared bean goes that way only when its Version is VERSION_TWO; otherwise
                    // ValidationBeanLoader loads it as a vetoable listener.
                    validatorIsVetoable = !VERSION_TWO.equals(item.readString("Version"));
                }
                if (validatorIsVetoable)
                {
                    isStandardValidator = false;
                    validator = ValidationBeanLoader.loadValidatorBean(item);
                }
                else
                {
                    validator = RulesBeanUtils.loadValidatorBean(item);
                }
            }
            else if (tag.equals("UniquePKValidationBean"))
            {
                // Special set the property of PKs and
                // ignore validator loading for it.
                this.addUniquePKValidation();
                // The ResId is stored on the definition, so every unique-key validator uses it; no
                // validator object is registered for this bean.
                String msgId = item.readString("ResId");
                if (msgId != null)
                    mUniquePKValResId = msgId;
                continue;
            }
            else
            {
                continue;
            }

            if (isStandardValidator)
            {
                // A ResId takes effect only on AbstractValidator instances, which also receive the
                // definition's message bundle; for any other validator it is only logged.
                String errMsgId = item.readString("ResId");
                if (errMsgId != null)
                {
                    if (validator instanceof AbstractValidator)
                    {
                        ((AbstractValidator)validator).setErrorMsgId(errMsgId);
                        ((AbstractValidator)validator).setErrorMessageClass(this.getMessageBundleClass());
                    }
                    else
                    {
                        if (Diagnostic.isOn())
                            Diagnostic.println("Validation Error message unused :" + errMsgId);
                    }
                }
            }

            // Register the loaded validator on the attribute or on the entity
            if (applyToAttribute)
            { // Add this validator on the attribute
                if (validatorIsVetoable)
                    attr.addVetoableChangeListener((VetoableChangeListener)validator);
                else
                    attr.addValidator((JboValidatorInterface)validator);
            }
            else
            { // add on entity level
                if (validatorIsVetoable)
                    this.addVetoableChangeListener((VetoableChangeListener)validator);
                else
                {
                    this.addValidator((JboValidatorInterface)validator);
                }
            }

            // If there is an attributename in the bean, we should set the
            // the associated validate attribute separately
            if (validatorAttr != null)
            {
                // The resolved attribute object is set on validators of either base type. When
                // only a name is known, the name is set on AbstractValidator instances.
                if (validator instanceof JboAbstractValidator)
                    ((JboAbstractValidator)validator).setValidatingAttribute(validatorAttr);
                else if (validator instanceof JboBaseValidator )
                    ((JboBaseValidator)validator).setValidatingAttribute(validatorAttr);
            }
            else if (validateAttrname != null && (attr == null || !validateAttrname.equals(attr.getName())))
            {
                if (validator instanceof AbstractValidator)
                {
                    ((AbstractValidator)validator).setValidatingAttributeName(validateAttrname);
                }
            }
        }
    }

    AttributeDefImpl getSuperAttrDef(String attrName)
    {
        // For a name already in the table from a base level, returns the base definition's
        // attribute; for a new name, returns null. A name already declared at the current level
        // (owned by this definition, with an index at or above mNumInheritedAttrs) raises
        // NameClashException, as when Sal is declared twice in one element.
        AttributeDefImpl attr = (AttributeDefImpl)mTempAttrVTable.get(attrName);
        if (attr != null)
        {
            // attribute defined in the current node and comes from the current level( not from an inheritance)
            if (attr.getDef() == this && attr.getIndex() >= mNumInheritedAttrs)
            {
                throw new NameClashException(131, attrName);
            }
            // get it from the base def.
            attr = ((EntityDefImpl)this.getBaseDefObject()).getAttributeDefImpl(attrName);

            if (attr == null)
            {
                Diagnostic.ASSERT(false,
                                  "Super attr from base def is null, attr: " + attrName + ", eDef: " + this.getName());
            }
        }
        return attr;
    }

    void putAttrIntoVTable(String name, AttributeDefImpl attr)
    {
        mTempAttrVTable.put(name, attr);
    }

    int getNextAttrIndex()
    {
        // Post-increment, so the first call returns 0 and the second returns 1.
        return mTempAttrIndex++;
    }

    // This method is to add an attribute to an entity
    public AttributeDefImpl addAttribute(String name, String columnName, Class javaType,
                                         boolean isPK, boolean unique, boolean nullable)
    {
        // Programmatic form of loadAttribute. It reuses the base index for a name that overrides a
        // base attribute, maps the Java type name to a SQL type id, and makes the attribute
        // mandatory only when it is not nullable. The attribute goes into the temporary table
        // only, so resolveDefObject must run afterwards, and before the table is released, for
        // lookups to find it.
        AttributeDefImpl superAttr = this.getSuperAttrDef(name);
        // for internally use where an attr index is not provided
        int attrIndex = (superAttr != null) ? superAttr.getIndex() : this.getNextAttrIndex();


        int sqlType = JboTypeMap.javaTypeToSQLTypeId(javaType.getName());
        int mandatory = nullable ? 0 : 3;

        AttributeDefImpl attr = new AttributeDefImpl(name, columnName, this, null, (byte)2, isPK, unique,
                                                     false, false, false, AttributeDef.ATTR_PERSISTENT,
                                                     attrIndex, sqlType, (byte)mandatory, javaType, null);
        attr.setBaseDefObject(superAttr);
        this.putAttrIntoVTable(name, attr);
        return attr;
    }

    void loadAttributes(DefElement elem)
    {
        ArrayList attrs = elem.getSimilarChildrenList("Attribute");

        // record the number of inherited attrs
        mNumInheritedAttrs = mTempAttrIndex;

        for (int i = 0; i < attrs.size(); i++)
        {
            this.loadAttribute((DefElement)attrs.get(i));
        }

        attrs = elem.getSimilarChildrenList("ViewLinkAccessor");
        for (int i = 0; i < attrs.size(); i++)
        {
            this.loadAttribute((DefElement)attrs.get(i));
        }
    }

    protected void loadAttribute(DefElement attrDef)
    {
        // The element's node name chooses the loader. Any other node name produces no attribute,
        // and nothing is registered. An overriding attribute keeps the base attribute's index, so
        // base and derived rows use the same slot for it.
        AttributeDefImpl attr = null;
        String name = attrDef.readString("Name");

        // an inherited attribute with the same name keeps the superclass index
        AttributeDefImpl superAttr = this.getSuperAttrDef(name);
        // for internally use where an attr index is not provided
        int attrIndex = (superAttr != null) ? superAttr.getIndex() : this.getNextAttrIndex();
        String nodename = attrDef.getNodeName();
        if (nodename.equalsIgnoreCase("Attribute") || nodename.equalsIgnoreCase("CMPAttribute"))
        {
            attr = AttributeDefImpl.loadFromXML(attrDef, this, attrIndex);
            attr.loadAttributeCustomizations(attrDef, superAttr); // For now, only attribute takes this
        }
        else if (nodename.equalsIgnoreCase("AccessorAttribute"))
        {
            attr = AssociationDefImpl.loadFromXML(attrDef, this, attrIndex);
        }
        else if (nodename.equalsIgnoreCase("ViewLinkAccessor"))
        {
            attr = AssociationDefImpl.loadViewLinkFromXML(attrDef, this, attrIndex);
        }
        else if (nodename.equalsIgnoreCase("CustomAttribute"))
        {
            // "DefClass"
            String defClass = attrDef.readString("DefClass");
            // A CustomAttribute instantiates its DefClass reflectively and then initialises it
            // from the element.
            attr = (AttributeDefImpl)JBOClass.newInstance(JBOClass.findCustomClass(defClass,
                                                                                   AttributeDefImpl.class));

            attr.initFromXML(attrDef, this, attrIndex);
        }
        if (attr != null)
        {
            attr.setBaseDefObject(superAttr);
            this.putAttrIntoVTable(name, attr);
        }
    }

    /**
     * @return Returns the mIsRefPKBased.
     */
    public boolean isRefPKBased()
    {
        return mIsRefPKBased;
    }

    /**
     * @param isRefPKBased The mIsRefPKBased to set.
     */
    public void setRefPKBased(boolean isRefPKBased)
    {
        this.mIsRefPKBased = isRefPKBased;
    }

    /**
     * @return Returns the mRefAttrIndex.
     */
    public int getRefAttrIndex()
    {
        // The first call scans once and caches the result: the position of the first object-table
        // REF attribute, or -1 when there is none.
        if (mRefAttrIndex == -2)
        {
            mRefAttrIndex = -1;

            for (int i = 0; i < mAttrAccessors.size(); i++)
            {
                if (((AttributeDefImpl)mAttrAccessors.get(i)).isObjectTableRef())
                {
                    mRefAttrIndex = i;
                    break;
                }
            }
        }
        return mRefAttrIndex;
    }

    protected boolean isRowIDPrimaryKey()
    {
        return mIsRowIDPrimaryKey;
    }

    protected boolean isOIDInPrimaryKey()
    {
        return mIsOIDInPrimaryKey;
    }

    /**
     * Returns whether association accessors that appear on only one side are retained.
     */
    public boolean isAssociationAccessorRetained()
    {
        return mAssociationAccessorRetained;
    }

    public void setAssociationAccessorRetained(boolean flag)
    {
        mAssociationAccessorRetained = flag;
    }

    void setDefForComponent(ComponentObjectImpl comp)
    {
    }

    void unsetDefForComponent(ComponentObjectImpl comp)
    {
    }

    static boolean isPrimaryKeys(EntityDefImpl def, AttributeDefImpl[] pks)
    {
        // True when both arrays have the same length and every primary key of def appears in pks
        // by identity. Order does not matter: keys {A,B} match {B,A} but not {A} or {A,C}.
        AttributeDefImpl[] myPks = def.getPrimaryKeys();
        if (myPks.length != pks.length)
            return false;
        for (int i = 0; i < myPks.length; i++)
        {
            boolean match = false;
            for (int j = 0; j < pks.length; j++)
            {
                if (myPks[i] == pks[j])
                {
                    match = true;
                    break;
                }
            }
            if (!match)
                return false;
        }
        return true;
    }

    protected void addUniquePKValidation()
    {
        // Adds one JboUniqueKeyValidator per key attribute, each bound to that attribute's index.
        // The primary keys must already be set, which loadFromXML ensures by resolving attributes
        // before loading validators.
        for (int i = 0; i < mPrimaryKeys.length; i++)
            mPrimaryKeys[i].addValidator(new JboUniqueKeyValidator(mPrimaryKeys[i].getIndex()));
    }

    private static final String VERSION_TWO = "2";

    protected void loadCustomDef(DefElement elem) throws PersistenceException
    {
    }

    protected boolean hasLOBAttrs()
    {
        return (mLobAttrs != null);
    }

    ArrayList getLOBAttrs()
    {
        return mLobAttrs;
    }

    void addUpdateableLOBAttr(AttributeDefImpl attrDef)
    {
        // The list is created on first use, and hasLOBAttrs stays false until then.
        if (mLobAttrs == null)
            mLobAttrs = new ArrayList();
        mLobAttrs.add(attrDef);
    }

    public static int getMaxAttrConst(String name)
    {
        // Returns the attribute count of the named definition, or 0 for a null name or a
        // definition that is not found.
        if (name != null)
        {
            EntityDefImpl def = EntityDefImpl.findDefObjectNoSub(name);
            if (def != null)
            {
                return def.mAttrAccessors.size();
            }
        }
        return 0;
    }

    AttributeDefImpl[] getPersistableAttributeDefImpls()
    {
        // Computed once and cached: persistent attributes that are neither object-table REFs nor
        // the ROWID column. The ROWID check compares by reference, so a column is excluded only
        // when its name is the same String instance as ORACLE_ROWID_COLUMN.
        if (mPersistableAttrs == null)
        {
            int n = mAttrAccessors.size();
            ArrayList al = new ArrayList(n);
            for (int i = 0; i < n; i++)
            {
                AttributeDefImpl attr = (AttributeDefImpl)mAttrAccessors.get(i);
                if (attr.mKind == AttributeDef.ATTR_PERSISTENT && attr.mObjectTableRef == false &&
                    (attr.mColumnName != EntityImpl.ORACLE_ROWID_COLUMN))
                    al.add(attr);
            }
            mPersistableAttrs = (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
        }
        return mPersistableAttrs;
    }

    AttributeDefImpl[] getHistoryAttributeDefImpls()
    {
        // Computed once and cached, even when the result is empty, so later calls do not scan
        // again.
        if (mHistoryAttrs == null)
        {
            int n = mAttrAccessors.size();
            ArrayList al = new ArrayList(4);
            for (int i = 0; i < n; i++)
            {
                AttributeDefImpl attr = (AttributeDefImpl)mAttrAccessors.get(i);
                if (attr.isHistoryColumn())
                    al.add(attr);
            }
            mHistoryAttrs = (AttributeDefImpl[])al.toArray(new AttributeDefImpl[al.size()]);
        }
        return mHistoryAttrs;
    }

    
    boolean hasHistory()
    {
        AttributeDefImpl[] attrs = this.getHistoryAttributeDefImpls();
        return attrs != null && attrs.length != 0;
    }

    /**
     * Check that the given row is locked. Returns false if it is neither new nor locked.
     */
    public static boolean checkEntityLocked(Row row)
    {
        // A null row counts as locked. A non-null row must be an EntityImpl, and it passes when it
        // is new or locked.
        if (row != null)
        {
            EntityImpl eo = (EntityImpl)row;

            // not locked and not locally new; it is inconsistent
            if (eo.getPostState() != EntityImpl.STATUS_NEW && !eo.isLocked())
            {
                return false;
            }
        }
        return true;
    }

    void lookupEJBHome()
    {
        // Looks the name up under the component environment's ejb context; a name of Emp resolves
        // java:comp/env/ejb/Emp. A NamingException is wrapped in a JboException. Without a JNDI
        // name nothing is looked up and mEJBHome keeps its value.
        if (mEJBHomeJNDIName != null)
        {
            try
            {
                InitialContext ic = new InitialContext();
                mEJBHome = ic.lookup("java:comp/env/ejb/" + mEJBHomeJNDIName);
            }
            catch (NamingException nx)
            {
                throw new JboException(nx);
            }
        }
    }

    public Object getEJBHome()
    {
        return mEJBHome;
    }

    /* Whether the key statement is used only once instead of being cached.
    */
    public boolean isSingleUseKeyStatement()
    {
        return mSingleUseKeyStmt;
    }

    public void setSingleUseKeyStatement(boolean flag)
    {
        mSingleUseKeyStmt = flag;
    }

    protected void setUseReturningClause(boolean useReturning)
    {
        mUseReturningClause = useReturning;
    }

    public boolean isUseReturningClause()
    {
        return mUseReturningClause;
    }

    /**
     * Prepare key to use during find methods. Ensure keys provided match the Java types of the PK attributes.
     */

    Key prepKeyForFind(Key key)
    {
        // The key's values are copied only when some value needs conversion; null and NullValue
        // entries are left alone. Only positions covered by both the key and the key attributes
        // are checked. A new Key keeps the original signature and row handle, and when nothing
        // needed converting the same Key is returned.
        AttributeDefImpl[] attrs = this.getPrimaryKeys();
        Object[] value = null;
        int size = key.getAttributeCount();
        if (attrs != null)
        {
            for (int i = 0; i < attrs.length && i < size; i++)
            {
                Object val = key.getAttribute(i);
                if (val != null && !(val instanceof NullValue))
                {
                    AttributeDefImpl attr = attrs[i];
                    Class jtype = attr.getJavaType();
                    if (!jtype.isInstance(val))
                    {
                        // Take key (String "10", Integer 7) for attributes typed Number and
                        // Integer. At i=0 the copy is made and position 0 is converted through
                        // convertToJava; position 1 is already an Integer and is written back
                        // unchanged.
                        if (value == null)
                            value = key.getKeyValues();
                        val = attr.convertToJava(val);
                    }
                }
                if (value != null)
                    value[i] = val;
            }
        }
        if (value != null)
        {
            key = new Key(value, key.getSignature(), key.getRowHandle());
        }
        return key;
    }
    //======================================================================
    // Inner Classes
    //======================================================================

    class WrapIterator implements java.util.Iterator
    {
        /**
         * Adapts the collections-package iterator to java.util.Iterator by passing every call
         * straight through.
         */
        Iterator mIter;
        WrapIterator(Iterator iter)
        {
            mIter = iter;
        }

        public boolean hasNext()
        {
            return mIter.hasNext();
        }

        public Object next()
        {
            return mIter.next();
        }

        public void remove()
        {
            mIter.remove();
        }
    }

    /**
     * Attribute-level check, attached to each primary key attribute, that the key formed with the
     * new value does not already belong to another live row. As an inner class it reads
     * mPrimaryKeys and mUniquePKValResId from the enclosing definition.
     */
    class JboUniqueKeyValidator extends AbstractValidator implements JboValidatorInterface
    {
        transient protected Object mSource;
        transient protected int mIndex;
        /**
         * Key length taken from the first key seen; 0 means not yet known.
         */
        transient protected int mKeySize;
        private void initFields()
        {
            mKeySize = 0;
        }

        public JboUniqueKeyValidator(int index)
        {
            this.initFields();
            mIndex = index;
        }

        // attribute-level implementation
        public void validate(JboValidatorContext vc)
        {
            // Stores the row under validation in mSource, where validateValue reads it.
            mSource = vc.getSource();
            validateValue(vc.getNewValue());
        }

        Key getNewKey(Entity e, Object newVal)
        {
            // Copies the row's current key values and puts newVal at the key position whose
            // attribute index equals mIndex. A new or initialized row without a key starts from an
            // all-null array as long as the key. Any other row without a key gives null, which
            // skips the check. With keys DeptNo (index 0) and EmpNo (index 3), current values (10,
            // 7) and EmpNo set to 8, the result is (10, 8).
            Key key = e.getPrimaryKey();
            Object[] value = null;
            byte postState = e.getPostState();
            if (key != null)
            {
                value = key.getKeyValues();
                if (mKeySize == 0)
                {
                    mKeySize = value.length;
                }
            }
            else if (postState == EntityImpl.STATUS_NEW || postState == EntityImpl.STATUS_INITIALIZED)
            {
                // Allow the validation to perform on the uninitialized PKey attribute
                mKeySize = mPrimaryKeys.length;
                value = new Object[mKeySize];
            }
            else
                return null;

            for (int i = 0; i < mKeySize; i++)
            {
                if (mPrimaryKeys[i].getIndex() == mIndex)
                {
                    value[i] = newVal;
                    break;
                }
            }
            return new Key(value);
        }

        public String getErrorMsgId()
        {
            // Uses the configured ResId when present and the default id otherwise.
            return mUniquePKValResId != null ? mUniquePKValResId : "25013";
        }

        public Class getErrorMessageClass()
        {
            return mUniquePKValResId != null ? EntityDefImpl.this.getMessageBundleClass() : CSMessageBundle.class;
        }

        public boolean validateValue(Object newValue)
        {
            // The lookup is skipped when the original value was populated and equals the new
            // value, so newValue must not be null. Otherwise the key is found through
            // findByPrimaryKey, which checks the cache and then the data source. A hit on another
            // row that is neither deleted nor dead fails with TooManyObjectsException, raised
            // through RulesBeanUtils when a custom message id is set. The method returns true
            // whenever it does not throw.
            EntityImpl src = (EntityImpl)mSource;
            // Skip the validation if the original pk value of the entity
            // is the same as the attr value.
            if (!src.mOrigData.isPopulated(mIndex) || !newValue.equals(src.mOrigData.get(mIndex)))
            {
                Key key = this.getNewKey(src, newValue);
                if (key != null)
                {
                    EntityImpl eo = src.getEntityDef().findByPrimaryKey(src.getDBTransaction(), key);
                    if (eo != null && eo != src && eo.getPostState() != EntityImpl.STATUS_DELETED &&
                        eo.getPostState() != EntityImpl.STATUS_DEAD)
                    {
                        if (mUniquePKValResId == null)
                            throw new TooManyObjectsException(src.getEntityDef().getFullName(), key);
                        else
                            RulesBeanUtils.raiseException(getErrorMessageClass(), getErrorMsgId(), // Message Cls, Id
                                                          this, 121,
                                                          EntityDefImpl.this.getFullName(), null,
                                                          // Rule, Attr Name
                                                          src, null, new TooManyObjectsException(src.getEntityDef()
                                                          .getFullName(), key)); // Obj, new val #
                    }
                }
            }
            return true;
        }
    }
}
