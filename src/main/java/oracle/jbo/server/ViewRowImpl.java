package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.AttrValException;
import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.DeadViewRowAccessException;
import oracle.jbo.Key;
import oracle.jbo.NoDefException;
import oracle.jbo.RowValException;
import oracle.jbo.StructureDef;
import oracle.jbo.common.xml.Criteria;
import oracle.jbo.common.xml.XmlOutput;

import org.w3c.dom.Node;

/**
 * A row of a view object: a view over its entity rows and calculated values, which live in its
 * ViewRowStorage.
 */
public class ViewRowImpl extends RowImpl
{
  private static int sHandleCounter;

  private ViewRowStorage mStorage;
  private QueryCollection mQC;
  private long mPersistentId;
  private final Integer mHandle;
  private java.util.ArrayList mDeferredExceptions;

  public ViewRowImpl()
  {
    mHandle = newHandle();
  }

  /**
   * A row handle not given before.
   */
  static synchronized Integer newHandle()
  {
    return Integer.valueOf(++sHandleCounter);
  }

  /**
   * The row's storage; one that was passivated (spilled to the database) is read back through
   * the query collection.
   */
  ViewRowStorage getInner()
  {
    if (mStorage == null && mQC != null)
      mStorage = mQC.activateRowStorage(this);
    return mStorage;
  }

  void setInner(ViewRowStorage storage)
  {
    mStorage = storage;
  }

  void initQueryCollection(QueryCollection qc)
  {
    mQC = qc;
  }

  public QueryCollection getQueryCollection()
  {
    return mQC != null ? mQC : getInner().getQueryCollection();
  }

  /**
   * The collection of rs when it holds this row, else (and for null) the row's own collection.
   */
  public QueryCollection getQueryCollection(ViewRowSetImpl rs)
  {
    QueryCollection qc = rs == null ? null : rs.getQueryCollection();
    return qc != null && qc.indexOf(this) >= 0 ? qc : getQueryCollection();
  }

  void setPersistentId(long id)
  {
    mPersistentId = id;
  }

  long getPersistentId()
  {
    return mPersistentId;
  }

  /**
   * The handle of this row, unique in the process.
   */
  public Object getHandle()
  {
    return mHandle;
  }

  public ViewObjectImpl getViewObjectImpl()
  {
    return getQueryCollection().getViewObjectImpl();
  }

  public ViewDefImpl getViewDef()
  {
    return getInner().getViewDef();
  }

  /**
   * Whether the row's view definition is another than its view object's.
   */
  public boolean hasExtendedViewDef()
  {
    return getViewDef() != getViewObjectImpl().getViewDef();
  }

  public StructureDef getStructureDef()
  {
    return getViewObjectImpl();
  }

  String getXMLElementTag()
  {
    return getViewDef().getXMLRowElementTag();
  }

  /**
   * Appends below node an element for each entity attribute with a value in the version of its
   * entity row (EntityImpl.ORIGINAL_VERSION: at the start of the transaction).
   */
  void writeAsXml(XmlOutput output, Node node, Criteria criteria, byte version)
  {
    ViewAttributeDefImpl[] attrs = getViewObjectImpl().getViewAttributeDefImpls();
    for (int i = 0; i < attrs.length; i++)
    {
      if (attrs[i].getEntityReference() != null)
        appendValue(node, attrs[i].getName(), getInner().getAttributeInternal(i, version));
    }
  }

  public void setNewRowState(byte state)
  {
    getInner().setPostState(state);
  }

  public byte getNewRowState()
  {
    return getInner().getNewRowState();
  }

  byte getViewRowState()
  {
    return getInner().getViewRowState();
  }

  int getEntityIndex(EntityImpl entity)
  {
    return getInner().getEntityIndex(entity);
  }

  /**
   * The primary keys of the entity rows, in usage order, or the values of the key attributes of
   * a row without entities.
   */
  public Key getKey()
  {
    java.util.ArrayList values = new java.util.ArrayList();
    int count = getInner().getEntityCount();
    if (count > 0)
    {
      for (int i = 0; i < count; i++)
      {
        EntityImpl e = getInner().getEntity(i);
        Key k = e == null ? null : e.getPrimaryKey();
        if (k != null)
          values.addAll(java.util.Arrays.asList(k.getKeyValues()));
      }
    }
    else
    {
      AttributeDef[] attrs = getViewDef().getAttributeDefs();
      for (int i = 0; i < attrs.length; i++)
      {
        if (((AttributeDefImpl) attrs[i]).isPrimaryKey())
          values.add(getAttribute(i));
      }
    }
    return new Key(values.toArray());
  }

  /**
   * The storage of a live row; a row taken out of its row sets by removeFromCollection is dead.
   */
  private ViewRowStorage liveStorage()
  {
    ViewRowStorage storage = getInner();
    if (storage.getPostState() == ViewRowStorage.STATUS_DEAD)
      throw new DeadViewRowAccessException(mPersistentId);
    return storage;
  }

  public Object getAttribute(int index)
  {
    return liveStorage().getAttributeInternal(index);
  }

  public Object getAttribute(String name)
  {
    return getAttribute(getViewObjectImpl().findAttributeDef(name).getIndex());
  }

  /**
   * A value of an entity attribute goes to the entity row; a calculated one is taken in the
   * attribute's type. In bundled exception mode a value that fails validation is not set, and
   * its failure waits on the row until the transaction validates.
   */
  public void setAttribute(int index, Object value)
  {
    ViewAttributeDefImpl attr = liveStorage().getViewAttributeDef(index);
    if (attr.getEntityReference() == null && value != null && attr.getJavaType() != null)
      value = attr.convertToJava(value);
    try
    {
      getInner().setAttributeInternal(index, value);
    }
    catch (AttrValException e)
    {
      DBTransactionImpl txn = getViewObjectImpl().getDBTransactionImpl();
      if (!txn.isBundledExceptionMode())
        throw e;
      if (mDeferredExceptions == null)
      {
        mDeferredExceptions = new java.util.ArrayList();
        txn.addToValidationList(new ValidationListener()
        {
          public void validate()
          {
            txn.removeFromValidationList(this);
            java.util.List failures = mDeferredExceptions;
            mDeferredExceptions = null;
            throw new RowValException(CSMessageBundle.class, "27024", getViewDef().getFullName(),
                                      getKey(), failures, true);
          }
        });
      }
      mDeferredExceptions.add(e);
    }
  }

  /**
   * Whether failures of values set in bundled exception mode wait on the row.
   */
  public boolean hasDeferredExceptions()
  {
    return mDeferredExceptions != null;
  }

  public void setAttribute(String name, Object value)
  {
    setAttribute(getViewObjectImpl().findAttributeDef(name).getIndex(), value);
  }

  /**
   * Removes the row's entity rows that it updates, and the row from its row sets.
   */
  public void remove()
  {
    getViewObjectImpl().removeRow(this);
  }

  public void removeFromCollection()
  {
    getViewObjectImpl().removeFromRowSets(this);
    getInner().setPostState(ViewRowStorage.STATUS_DEAD);
  }

  public void removeAndRetain()
  {
    getViewObjectImpl().removeFromRowSets(this);
  }

  /**
   * The map of each view definition's attributes to write as XML, with the names checked and
   * resolved to the attributes of that definition. A definition name without a package is taken
   * in the package of viewDefName.
   */
  static HashMap validateVOAttrXMLRules(String viewDefName, HashMap attrMap)
  {
    HashMap result = new HashMap();
    if (attrMap == null)
      return result;
    for (java.util.Iterator i = attrMap.keySet().iterator(); i.hasNext();)
    {
      String key = (String) i.next();
      Object names = attrMap.get(key);
      int dot = viewDefName.lastIndexOf('.');
      String defName = key.indexOf('.') < 0 && dot > 0 ? viewDefName.substring(0, dot + 1) + key : key;
      if (!(names instanceof String[]))
      {
        result.put(defName, names);
        continue;
      }
      ViewDefImpl def = ViewDefImpl.findDefObject(defName);
      String[] attrNames = (String[]) names;
      ViewAttributeDefImpl[] attrs = new ViewAttributeDefImpl[attrNames.length];
      for (int k = 0; k < attrNames.length; k++)
      {
        for (int a = 0; attrs[k] == null && a < def.getAttributeCount(); a++)
        {
          if (def.getViewAttributeDefImpls()[a].getName().equals(attrNames[k]))
            attrs[k] = def.getViewAttributeDefImpls()[a];
        }
        if (attrs[k] == null)
          throw new NoDefException(131, attrNames[k], defName);
      }
      result.put(defName, attrs);
    }
    return result;
  }

  public String toString()
  {
    return getViewDef().getName() + getKey();
  }
}
