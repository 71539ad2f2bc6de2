/*
 * Describes one entity attribute and carries it through loading, value conversion and change
 * checks. An attribute is built either by the full constructor or by loadFromXML through
 * initFromXML. loadAttributeCustomizations then inherits and loads rules, and initAccessors binds
 * the row class's getter and setter. When a value changes, validate runs rules and then vetoable
 * listeners, while firePropertyChange notifies plain listeners. The rule and listener lists start
 * as null, are created on first add, and are iterated as array snapshots so a callback that adds
 * or removes entries cannot disturb the loop.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import java.lang.reflect.Method;
import java.sql.JDBCType;

import oracle.jbo.AttributeDef;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.JboTypeMap;
import oracle.jbo.domain.TypeFactory;
import oracle.jbo.mom.xml.DefElement;
import oracle.jbo.rules.JboValidatorContext;
import oracle.jbo.rules.JboValidatorInterface;
import oracle.jbo.server.util.PropertyChangeEvent;
import oracle.jbo.server.util.PropertyChangeListener;
import oracle.jbo.server.util.VetoableChangeListener;

/**
 * An attribute of an entity definition: its column, Java and SQL types, key and update flags,
 * default value, and the rules and listeners that run when it is set.
 * mUpdateable: 0 never, 1 while the row is new, 2 always.
 */
public class AttributeDefImpl implements AttributeDef
{
  /**
   * Interned in both construction paths, so equal names share one String instance.
   */
  String mName;
  /**
   * When null, an attribute loaded from XML becomes transient.
   */
  String mColumnName;
  String mColumnType;
  EntityDefImpl mDef;
  byte mUpdateable;
  boolean mPrimaryKey;
  boolean mUnique;
  boolean mRetrievedOnInsert;
  boolean mRetrievedOnUpdate;
  boolean mDiscrColumn;
  /**
   * Set to ATTR_TRANSIENT or ATTR_PERSISTENT here, while AssociationDefImpl sets the
   * associated-row kinds.
   */
  byte mKind;
  /**
   * The attribute's position in the row, used with getAttribute and setAttribute, for example by
   * AssociationDefImpl.
   */
  int mIndex;
  /**
   * A java.sql.Types code, such as 12 for VARCHAR.
   */
  int mSQLType;
  boolean mMandatory;
  /**
   * The target type of convertToJava and the parameter type the row-class setter must take.
   */
  Class mJavaType;
  /**
   * When loaded from XML, this is already converted to mJavaType.
   */
  Object mDefaultValue;
  boolean mObjectTableOID;
  boolean mObjectTableRef;
  /**
   * Non-null marks a history column; the text is the HistoryColumn value as read.
   */
  String mHistoryKind;
  private AttributeDefImpl mBaseDefObject;
  /**
   * Null until the first rule is added or inherited.
   */
  private ArrayList mValidators;
  private ArrayList mVetoableListeners;
  private ArrayList mPropertyListeners;
  /**
   * Null when the row class has no matching accessor.
   */
  Method mGetter;
  Method mSetter;

  public AttributeDefImpl()
  {
  }

  /**
   * flags: bit 1 marks a mandatory attribute.
   */
  public AttributeDefImpl(String name, String columnName, EntityDefImpl def, String columnType,
                          byte updateable, boolean primaryKey, boolean unique,
                          boolean retrievedOnInsert, boolean retrievedOnUpdate,
                          boolean discrColumn, byte kind, int index, int sqlType, byte flags,
                          Class javaType, Object defaultValue)
  {
    mName = name.intern();
    mColumnName = columnName;
    mDef = def;
    mColumnType = columnType;
    mUpdateable = updateable;
    mPrimaryKey = primaryKey;
    mUnique = unique;
    mRetrievedOnInsert = retrievedOnInsert;
    mRetrievedOnUpdate = retrievedOnUpdate;
    mDiscrColumn = discrColumn;
    mKind = kind;
    mIndex = index;
    mSQLType = sqlType;
    // Only bit 1 is read, so flags 3 makes the attribute mandatory and flags 2 does not.
    mMandatory = (flags & 1) != 0;
    mJavaType = javaType;
    mDefaultValue = defaultValue;
  }

  static AttributeDefImpl loadFromXML(DefElement elem, EntityDefImpl def, int index)
  {
    AttributeDefImpl attr = new AttributeDefImpl();
    attr.initFromXML(elem, def, index);
    return attr;
  }

  /**
   * Reads Name, ColumnName, ColumnType, Type (the Java class, String by default), SQLType (a JDBC
   * type name; else taken from the type map), PrimaryKey, Unique, IsNotNull, IsUpdateable (true,
   * false or while_insert), RetrievedOnInsert, RetrievedOnUpdate, DiscrColumn, DefaultValue,
   * IsPersistent, ChangeIndicator, HistoryColumn, ObjectTableOID and ObjectTableRef.
   */
  protected void initFromXML(DefElement elem, EntityDefImpl def, int index)
  {
    mName = elem.readString("Name").intern();
    mDef = def;
    mIndex = index;
    mColumnName = elem.readString("ColumnName");
    mColumnType = elem.readString("ColumnType");
    String type = elem.readString("Type");
    // A missing Type defaults to String.
    mJavaType = type == null ? String.class : JBOClass.findCustomClass(type, null);
    String sqlType = elem.readString("SQLType");
    // The name must be a JDBCType constant, for example "VARCHAR" gives 12; any other text makes
    // JDBCType.valueOf throw IllegalArgumentException.
    mSQLType = sqlType != null ? JDBCType.valueOf(sqlType).getVendorTypeNumber().intValue()
                               : JboTypeMap.javaTypeToSQLTypeId(mJavaType.getName());
    mPrimaryKey = elem.readBoolean("PrimaryKey");
    mUnique = elem.readBoolean("Unique");
    mMandatory = elem.readBoolean("IsNotNull");
    mUpdateable = readUpdateable(elem);
    mRetrievedOnInsert = elem.readBoolean("RetrievedOnInsert");
    mRetrievedOnUpdate = elem.readBoolean("RetrievedOnUpdate");
    mDiscrColumn = elem.readBoolean("DiscrColumn");
    String dflt = elem.readString("DefaultValue");
    mDefaultValue = dflt == null ? null : convertToJava(dflt);
    // IsPersistent "false" or a missing ColumnName makes the attribute transient; any other
    // IsPersistent text, or none, keeps it persistent.
    mKind = "false".equals(elem.readString("IsPersistent")) || mColumnName == null
            ? ATTR_TRANSIENT : ATTR_PERSISTENT;
    // The attribute registers itself with the entity definition it is being loaded into.
    if (elem.readBoolean("ChangeIndicator"))
      def.setChangeIndicatorColumn(this);
    mHistoryKind = elem.readString("HistoryColumn");
    mObjectTableOID = elem.readBoolean("ObjectTableOID");
    mObjectTableRef = elem.readBoolean("ObjectTableRef");
  }

  /**
   * IsUpdateable: false 0 (never), while_insert 1 (while new), else 2 (always).
   */
  static byte readUpdateable(DefElement elem)
  {
    String upd = elem.readString("IsUpdateable");
    // The match is case-sensitive, so "False", "true" or a missing value all give 2.
    return (byte) ("false".equals(upd) ? 0 : "while_insert".equals(upd) ? 1 : 2);
  }

  /**
   * Takes over the rules and listeners of the attribute this one overrides, then loads the
   * attribute's own rules.
   */
  void loadAttributeCustomizations(DefElement elem, AttributeDefImpl superAttr)
  {
    // Without an overridden attribute, the lists stay as they are.
    if (superAttr != null)
    {
      // Copying the lists lets later additions to this attribute leave the overridden attribute's
      // lists unchanged.
      mValidators = copy(superAttr.mValidators);
      mVetoableListeners = copy(superAttr.mVetoableListeners);
      mPropertyListeners = copy(superAttr.mPropertyListeners);
    }
    // This runs after the copy, so the inherited lists are in place before this attribute's own
    // rules are loaded.
    mDef.loadValidators(elem, this, true);
  }

  private static ArrayList copy(ArrayList list)
  {
    return list == null ? null : (ArrayList) list.clone();
  }

  public String getName()
  {
    return mName;
  }

  public int getIndex()
  {
    return mIndex;
  }

  public Class getJavaType()
  {
    return mJavaType;
  }

  public byte getAttributeKind()
  {
    return mKind;
  }

  public String getColumnName()
  {
    return mColumnName;
  }

  public int getSQLType()
  {
    return mSQLType;
  }

  public Object getDefaultValue()
  {
    return mDefaultValue;
  }

  public boolean isPrimaryKey()
  {
    return mPrimaryKey;
  }

  public boolean isMandatory()
  {
    return mMandatory;
  }

  public boolean isPersistent()
  {
    return mKind == ATTR_PERSISTENT;
  }

  public boolean isDiscrColumn()
  {
    return mDiscrColumn;
  }

  public boolean isObjectTableOID()
  {
    return mObjectTableOID;
  }

  public boolean isObjectTableRef()
  {
    return mObjectTableRef;
  }

  public boolean isHistoryColumn()
  {
    return mHistoryKind != null;
  }

  public EntityDefImpl getDef()
  {
    return mDef;
  }

  void setDef(EntityDefImpl def)
  {
    mDef = def;
  }

  public AttributeDefImpl getBaseDefObject()
  {
    return mBaseDefObject;
  }

  void setBaseDefObject(AttributeDefImpl base)
  {
    mBaseDefObject = base;
  }

  public Object convertToJava(Object value)
  {
    return TypeFactory.getInstance(mJavaType, value);
  }

  /**
   * Binds the row class's own getName() and setName(type) accessors, when it has them.
   */
  void initAccessors(Class rowClass)
  {
    // Names are built from mName as it stands, so attribute Salary looks for getSalary() and
    // setSalary(mJavaType).
    mGetter = JboNameUtil.findMethod(rowClass, "get" + mName, new Class[0], EntityImpl.class);
    mSetter = JboNameUtil.findMethod(rowClass, "set" + mName, new Class[]{mJavaType}, EntityImpl.class);
    // setAccessible lets non-public accessors be invoked.
    if (mGetter != null)
      mGetter.setAccessible(true);
    if (mSetter != null)
      mSetter.setAccessible(true);
  }

  public synchronized void addValidator(JboValidatorInterface v)
  {
    // The list is created on first use under the method's lock, so concurrent first adds do not
    // lose a rule.
    if (mValidators == null)
      mValidators = new ArrayList(2);
    mValidators.add(v);
  }

  public ArrayList getValidators()
  {
    return mValidators;
  }

  public synchronized void addVetoableChangeListener(VetoableChangeListener l)
  {
    if (mVetoableListeners == null)
      mVetoableListeners = new ArrayList(2);
    mVetoableListeners.add(l);
  }

  public synchronized void removeVetoableChangeListener(VetoableChangeListener l)
  {
    // Removing before any add is a no-op.
    if (mVetoableListeners != null)
      mVetoableListeners.remove(l);
  }

  public synchronized void addPropertyChangeListener(PropertyChangeListener l)
  {
    if (mPropertyListeners == null)
      mPropertyListeners = new ArrayList(2);
    mPropertyListeners.add(l);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener l)
  {
    if (mPropertyListeners != null)
      mPropertyListeners.remove(l);
  }

  /**
   * Runs the attribute's rules and then its vetoable listeners on a new value for row.
   */
  void validate(EntityImpl row, Object oldValue, Object newValue)
  {
    // Works on a snapshot, so a rule that adds rules does not change this pass.
    Object[] validators = mValidators == null ? null : mValidators.toArray();
    if (validators != null)
    {
      // Kind 131 marks an attribute check, and RulesBeanUtils.attrName reads this definition's
      // name from the context.
      JboValidatorContext vc = new JboValidatorContext(131, row, mDef.getFullName(), this,
                                                       oldValue, newValue);
      // An exception from a rule propagates at once, so the remaining rules and every vetoable
      // listener are skipped.
      for (int i = 0; i < validators.length; i++)
        ((JboValidatorInterface) validators[i]).validate(vc);
    }
    Object[] listeners = mVetoableListeners == null ? null : mVetoableListeners.toArray();
    if (listeners != null)
    {
      // One event object is shared by all listeners.
      PropertyChangeEvent ev = new PropertyChangeEvent(row, mName, oldValue, newValue);
      // A listener that throws stops the listeners after it, and the exception reaches the caller.
      for (int i = 0; i < listeners.length; i++)
        ((VetoableChangeListener) listeners[i]).vetoableChange(ev);
    }
  }

  /**
   * Tells the property-change listeners that row took a new value.
   */
  void firePropertyChange(EntityImpl row, Object oldValue, Object newValue)
  {
    Object[] listeners = mPropertyListeners == null ? null : mPropertyListeners.toArray();
    // Returns before building an event when no listener was ever added.
    if (listeners == null)
      return;
    PropertyChangeEvent ev = new PropertyChangeEvent(row, mName, oldValue, newValue);
    for (int i = 0; i < listeners.length; i++)
      ((PropertyChangeListener) listeners[i]).propertyChange(ev);
  }

  public String toString()
  {
    return mName;
  }
}
