package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jbo.ApplicationModule;
import oracle.jbo.AttributeDef;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.NoDefException;
import oracle.jbo.ReadXMLException;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.VariableManagerOwner;
import oracle.jbo.VariableValueManager;
import oracle.jbo.ViewObject;
import oracle.jbo.common.VariableValueManagerImpl;
import oracle.jbo.common.xml.Criteria;
import oracle.jbo.common.xml.XmlOutput;
import oracle.jbo.common.xml.XmlSerializable;
import oracle.svcmsg.DataRow;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A view object: an instance of a view definition in an application module, with its runtime
 * where clause, bind values and row sets. Its own navigation goes through its default row set.
 * Queries bind their parameters by position: "?" takes the next where-clause parameter, ":n"
 * the n-th, and ":name" the bind variable of that name.
 */
public class ViewObjectImpl extends ComponentObjectImpl
  implements ViewObject, VariableManagerOwner, XmlSerializable, EntityListener
{
  private final ViewDefImpl mViewDef;
  private final ApplicationModuleImpl mAM;
  private String mWhereClause;
  private String mOrderByClause;
  private String mSelectOverride;
  private String mFromOverride;
  private String mCriteriaWhere;
  private Object[] mWhereParams;
  private ViewRowSetImpl mDefaultRowSet;
  private final ArrayList mRowSets = new ArrayList(2);
  private final ArrayList mDynAttrs = new ArrayList(2);
  private final ArrayList mPassivatableTransients = new ArrayList(1);
  private VariableValueManager mVarMgr;
  private boolean mViewLinkAccessorRetained;

  ViewObjectImpl(String name, ViewDefImpl def, ApplicationModuleImpl am)
  {
    super();
    mObjName = name;
    mParent = am;
    mViewDef = def;
    mAM = am;
  }

  /**
   * The iterator behind a view object, row set or iterator.
   */
  public static ViewRowSetIteratorImpl getImplObject(Object rsi)
  {
    if (rsi instanceof ViewObjectImpl)
      rsi = ((ViewObjectImpl) rsi).getDefaultRowSet();
    if (rsi instanceof ViewRowSetImpl)
      rsi = ((ViewRowSetImpl) rsi).getDefaultRowSetIterator();
    return (ViewRowSetIteratorImpl) rsi;
  }

  static String vlAccResultAttrName(ViewAttributeDefImpl vd)
  {
    return vd.getName() + "__viewlink_accessor_result__";
  }

  public ViewDefImpl getViewDef()
  {
    return mViewDef;
  }

  public String getDefName()
  {
    return mViewDef.getName();
  }

  public String getDefFullName()
  {
    return mViewDef.getFullName();
  }

  public ApplicationModule getApplicationModule()
  {
    return mAM;
  }

  public DBTransaction getDBTransaction()
  {
    return mAM.getDBTransaction();
  }

  DBTransactionImpl getDBTransactionImpl()
  {
    return (DBTransactionImpl) mAM.getDBTransaction();
  }

  int getBindingStyle()
  {
    return mViewDef.getBindingStyle();
  }

  int getMaxFetchSize()
  {
    return mViewDef.mMaxFetchSize;
  }

  public VariableValueManager ensureVariableManager()
  {
    if (mVarMgr == null)
      mVarMgr = new VariableValueManagerImpl(this, new VariableValueManager[]{
                  mViewDef.hasVariables() ? mViewDef.ensureVariableManager() : null});
    return mVarMgr;
  }

  // ---- attributes

  ViewAttributeDefImpl[] getViewAttributeDefImpls()
  {
    ViewAttributeDefImpl[] defAttrs = mViewDef.getViewAttributeDefImpls();
    if (mDynAttrs.size() == 0)
      return defAttrs;
    ViewAttributeDefImpl[] all = new ViewAttributeDefImpl[defAttrs.length + mDynAttrs.size()];
    System.arraycopy(defAttrs, 0, all, 0, defAttrs.length);
    for (int i = 0; i < mDynAttrs.size(); i++)
      all[defAttrs.length + i] = (ViewAttributeDefImpl) mDynAttrs.get(i);
    return all;
  }

  public AttributeDef[] getAttributeDefs()
  {
    return getViewAttributeDefImpls();
  }

  public int getAttributeCount()
  {
    return mViewDef.getAttributeCount() + mDynAttrs.size();
  }

  public AttributeDef getAttributeDef(int index)
  {
    ViewAttributeDefImpl[] attrs = getViewAttributeDefImpls();
    return index >= 0 && index < attrs.length ? attrs[index] : null;
  }

  public AttributeDef lookupAttributeDef(String name)
  {
    ViewAttributeDefImpl[] attrs = getViewAttributeDefImpls();
    for (int i = 0; i < attrs.length; i++)
    {
      if (attrs[i].getName().equals(name))
        return attrs[i];
    }
    return null;
  }

  public AttributeDef findAttributeDef(String name)
  {
    AttributeDef attr = lookupAttributeDef(name);
    if (attr == null)
      throw new NoDefException(131, name, getName());
    return attr;
  }

  int getDynamicAttributeOffset()
  {
    return mViewDef.getAttributeCount();
  }

  int getDynamicAttributeCount()
  {
    return mDynAttrs.size();
  }

  /**
   * Adds a transient attribute that only this view object's rows have.
   */
  public AttributeDef addDynamicAttribute(String name)
  {
    ViewAttributeDefImpl attr = new ViewAttributeDefImpl(name, getAttributeCount(), mViewDef);
    attr.mKind = AttributeDef.ATTR_TRANSIENT;
    attr.mJavaType = Object.class;
    mDynAttrs.add(attr);
    return attr;
  }

  boolean isViewLinkAccessorRetained()
  {
    return mViewLinkAccessorRetained;
  }

  /**
   * With retained accessors, each row keeps the row set its view link accessors gave.
   */
  public void setViewLinkAccessorRetained(boolean flag)
  {
    mViewLinkAccessorRetained = flag;
    ViewAttributeDefImpl[] attrs = mViewDef.getViewAttributeDefImpls();
    for (int i = 0; flag && i < attrs.length; i++)
    {
      if (attrs[i].mViewLinkName != null && lookupAttributeDef(vlAccResultAttrName(attrs[i])) == null)
        addDynamicAttribute(vlAccResultAttrName(attrs[i]));
    }
  }

  /**
   * Whether the transient attribute's values are kept when the rows are passivated.
   */
  void setPassivatableTransientAttribute(ViewAttributeDefImpl attr, boolean flag)
  {
    mPassivatableTransients.remove(attr);
    if (flag)
      mPassivatableTransients.add(attr);
  }

  boolean isPassivatableTransientAttribute(ViewAttributeDefImpl attr)
  {
    return mPassivatableTransients.contains(attr);
  }

  /**
   * The entity usages that rows create and update: those that are not references or read-only.
   */
  int[] getInsertParticipants()
  {
    EntityReference[] refs = mViewDef.getEntityReferences();
    int n = 0;
    int[] idx = new int[refs == null ? 0 : refs.length];
    for (int i = 0; i < idx.length; i++)
    {
      if (refs[i].isLockParticipant())
        idx[n++] = i;
    }
    int[] result = new int[n];
    System.arraycopy(idx, 0, result, 0, n);
    return result;
  }

  boolean hasSingleUpdateParticipant()
  {
    return getInsertParticipants().length <= 1;
  }

  // ---- where clause and query

  public void setWhereClause(String whereClause)
  {
    mWhereClause = whereClause;
  }

  public String getWhereClause()
  {
    return mWhereClause;
  }

  public void setOrderByClause(String orderByClause)
  {
    mOrderByClause = orderByClause;
  }

  /**
   * Replaces the clauses of the definition's query: the select list (its columns in the order of
   * the definition's), the from list, the where clause (an "ORDER BY" in it gives the order) and
   * the view criteria of that name.
   */
  void setQueryClauses(String select, String from, String whereAndOrderBy, String viewCriteria)
  {
    mSelectOverride = select;
    mFromOverride = from;
    if (whereAndOrderBy != null)
    {
      int ob = whereAndOrderBy.toUpperCase().indexOf("ORDER BY");
      mWhereClause = ob < 0 ? whereAndOrderBy : whereAndOrderBy.substring(0, ob).trim();
      if (ob >= 0)
        mOrderByClause = whereAndOrderBy.substring(ob + 8).trim();
      if (mWhereClause.length() == 0)
        mWhereClause = null;
    }
    mCriteriaWhere = viewCriteria == null ? null : mViewDef.getViewCriteriaWhere(viewCriteria);
  }

  public Object[] getWhereClauseParams()
  {
    return mWhereParams != null ? mWhereParams : new Object[0];
  }

  public void setWhereClauseParams(Object[] params)
  {
    mWhereParams = params;
    getDefaultRowSet().setWhereClauseParams(null);
  }

  public void setWhereClauseParam(int index, Object value)
  {
    getDefaultRowSet().setWhereClauseParam(index, value);
    mWhereParams = getDefaultRowSet().getWhereClauseParams();
  }

  /**
   * Appends the where clause the rows meet (the definition's, the view criteria's and the
   * runtime one) to sb, each "?" marker written as ":n" for the first paramCount; returns
   * whether there is one.
   */
  boolean buildWhereClause(StringBuffer sb, int paramCount)
  {
    String[] parts = {mViewDef.mWhere, mCriteriaWhere, mWhereClause};
    int n = 0;
    for (int p = 0; p < parts.length; p++)
    {
      if (parts[p] == null)
        continue;
      if (sb.length() > 0)
        sb.append(" AND ");
      sb.append('(');
      boolean quoted = false;
      for (int i = 0; i < parts[p].length(); i++)
      {
        char c = parts[p].charAt(i);
        if (c == '\'')
          quoted = !quoted;
        if (c == '?' && !quoted && n < paramCount)
          sb.append(':').append(++n);
        else
          sb.append(c);
      }
      sb.append(')');
    }
    return sb.length() > 0;
  }

  public String getQuery()
  {
    return buildQuery(getDefaultRowSet(), new ArrayList());
  }

  /**
   * The query of a row set, its parameters appended to params in marker order.
   */
  String buildQuery(ViewRowSetImpl rs, ArrayList params)
  {
    StringBuffer sql = new StringBuffer("SELECT ");
    if (mViewDef.mQuery != null)
      sql.append("* FROM (").append(mViewDef.mQuery).append(") QRSLT");
    else
      sql.append(mSelectOverride != null ? mSelectOverride : mViewDef.getSelectList()).append(" FROM ")
         .append(mFromOverride != null ? mFromOverride : mViewDef.getFromList());
    StringBuffer where = new StringBuffer();
    String[] parts = {mViewDef.mWhere, mCriteriaWhere, mWhereClause};
    int[] counter = {0};
    for (int p = 0; p < parts.length; p++)
    {
      if (parts[p] != null)
        appendWhere(where, translateBinds(parts[p], rs.getWhereClauseParams(), counter, params));
    }
    ViewLinkImpl link = rs.getMasterLink();
    if (link != null)
    {
      ViewAttributeDefImpl[] attrs = link.getDestinationAttributes();
      Object[] values = rs.getParamValues();
      StringBuffer lw = new StringBuffer();
      for (int i = 0; i < attrs.length; i++)
      {
        lw.append(i > 0 ? " AND " : "").append(columnFor(attrs[i])).append(" = ?");
        params.add(values == null ? null : values[i]);
      }
      appendWhere(where, lw.toString());
    }
    if (where.length() > 0)
      sql.append(" WHERE ").append(where);
    String order = mOrderByClause != null ? mOrderByClause : mViewDef.mOrderBy;
    if (order != null)
      sql.append(" ORDER BY ").append(order);
    return sql.toString();
  }

  private static void appendWhere(StringBuffer where, String part)
  {
    if (where.length() > 0)
      where.append(" AND ");
    where.append('(').append(part).append(')');
  }

  /**
   * The query column of an attribute: usage.column, the expression, or the column of the query
   * statement.
   */
  private String columnFor(ViewAttributeDefImpl attr)
  {
    if (mViewDef.mQuery != null)
      return "QRSLT." + attr.getColumnName();
    if (attr.getEntityReference() != null)
      return attr.getEntityReference().getName() + "." + attr.getColumnName();
    return "(" + attr.mExpression + ")";
  }

  /**
   * The clause with each bind marker made "?" and its value appended to values: "?" the next
   * positional parameter, ":n" the n-th, ":name" the variable's value.
   */
  private String translateBinds(String clause, Object[] positional, int[] counter, ArrayList values)
  {
    StringBuffer sb = new StringBuffer(clause.length());
    boolean quoted = false;
    for (int i = 0; i < clause.length(); i++)
    {
      char c = clause.charAt(i);
      if (c == '\'')
        quoted = !quoted;
      if (quoted || (c != '?' && c != ':'))
      {
        sb.append(c);
        continue;
      }
      if (c == '?')
      {
        values.add(param(positional, counter[0]++));
        sb.append('?');
        continue;
      }
      int j = i + 1;
      while (j < clause.length() && Character.isJavaIdentifierPart(clause.charAt(j)))
        j++;
      String name = clause.substring(i + 1, j);
      if (name.length() == 0)
      {
        sb.append(c);
        continue;
      }
      if (Character.isDigit(name.charAt(0)))
        values.add(param(positional, Integer.parseInt(name) - 1));
      else
        values.add(ensureVariableManager().getVariableValue(name));
      sb.append('?');
      i = j - 1;
    }
    return sb.toString();
  }

  private static Object param(Object[] params, int index)
  {
    return params != null && index < params.length ? params[index] : null;
  }

  // ---- rows

  /**
   * A new row of qc with its storage; a new row (initState) starts new or initialized.
   */
  private ViewRowImpl newRow(QueryCollection qc, boolean initState)
  {
    ViewRowImpl row;
    try
    {
      row = (ViewRowImpl) mViewDef.getRowClass().getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new oracle.jbo.RowCreateException(false, getName(), e);
    }
    ViewRowStorage st = new ViewRowStorage(row);
    row.setInner(st);
    row.initQueryCollection(qc);
    st.init(mViewDef, qc, initState);
    return row;
  }


  /**
   * The row of the current result row: its entity rows found in their caches (or made from the
   * columns and added), its calculated values from the columns. A row whose entity is removed in
   * the transaction is left out (null).
   */
  ViewRowImpl createRowFromResultSet(QueryCollection qc, ResultSet rs) throws SQLException
  {
    ViewAttributeDefImpl[] attrs = mViewDef.getViewAttributeDefImpls();
    EntityReference[] refs = mViewDef.getEntityReferences();
    int[][] items = mViewDef.mQuery == null ? mViewDef.getSelectItems() : null;
    Object[] values = new Object[items != null ? items.length : attrs.length];
    for (int i = 0; i < values.length; i++)
    {
      if (items == null)
        values[i] = attrs[i].mQueriable ? rs.getObject(attrs[i].getColumnName()) : null;
      else
        values[i] = rs.getObject(i + 1);
    }
    ViewRowImpl row = newRow(qc, false);
    ViewRowStorage st = row.getInner();
    if (refs != null)
    {
      EntityImpl[] ents = new EntityImpl[refs.length];
      for (int u = 0; u < refs.length; u++)
      {
        ents[u] = entityFor(refs[u], u, items, values);
        if (ents[u] != null && (ents[u].getEntityState() == Entity.STATUS_DELETED
                                || ents[u].getEntityState() == Entity.STATUS_DEAD) && !refs[u].isReference())
          return null;
      }
      st.setEntities(ents);
    }
    for (int i = 0; i < values.length; i++)
    {
      int attr = items == null ? i : items[i][0];
      if (attr >= 0 && attrs[attr].getEntityReference() == null && attrs[attr].mQueriable)
        st.populateAttribute(attr, values[i] == null ? null : attrs[attr].convertToJava(values[i]));
    }
    return row;
  }

  private EntityImpl entityFor(EntityReference ref, int usage, int[][] items, Object[] values)
  {
    EntityDefImpl ed = ref.getEntityDef();
    AttributeDefImpl[] pks = ed.getPrimaryKeys();
    Object[] key = new Object[pks.length];
    Object[] byAttr = new Object[ed.getAttributeCount()];
    boolean[] has = new boolean[byAttr.length];
    ViewAttributeDefImpl[] attrs = mViewDef.getViewAttributeDefImpls();
    for (int i = 0; i < values.length; i++)
    {
      int a = items == null ? i : items[i][0];
      int src = items == null ? (attrs[a].getEntityReference() == ref ? usage : -1) : items[i][1];
      if (src != usage)
        continue;
      AttributeDefImpl eattr = items == null ? attrs[a].getAttributeDefImpl()
                                             : ed.getAttributeDefImpl(items[i][2]);
      byAttr[eattr.getIndex()] = values[i] == null ? null : eattr.convertToJava(values[i]);
      has[eattr.getIndex()] = true;
    }
    for (int k = 0; k < pks.length; k++)
    {
      key[k] = byAttr[pks[k].getIndex()];
      if (key[k] == null)
        return null;
    }
    DBTransactionImpl txn = getDBTransactionImpl();
    EntityCache cache = txn.findEntityCache(ed);
    EntityImpl e = cache.get(new Key(key));
    if (e == null)
    {
      e = ed.createBlankInstance2(txn);
      for (int i = 0; i < byAttr.length; i++)
      {
        if (has[i])
          e.populateAttribute(i, byAttr[i]);
      }
      e.markPopulated();
      e = cache.add(e);
    }
    return e;
  }

  /**
   * A new row of a row set, not inserted yet: new rows of the entity usages that are not
   * references, with their defaults; a detail row takes the master's key values.
   */
  ViewRowImpl createViewRow(ViewRowSetImpl rs)
  {
    QueryCollection qc = rs.ensureQueryCollection();
    ViewRowImpl row = newRow(qc, true);
    ViewRowStorage st = row.getInner();
    EntityReference[] refs = mViewDef.getEntityReferences();
    if (refs != null)
    {
      EntityImpl[] ents = new EntityImpl[refs.length];
      for (int u = 0; u < refs.length; u++)
      {
        if (!refs[u].isReference())
          ents[u] = refs[u].getEntityDef().newInstance2(getDBTransactionImpl());
      }
      st.setEntities(ents);
    }
    st.initDefaults();
    st.create(null);
    ViewLinkImpl link = rs.getMasterLink();
    if (link != null && rs.getParamValues() != null)
    {
      ViewAttributeDefImpl[] attrs = link.getDestinationAttributes();
      for (int i = 0; i < attrs.length; i++)
        row.setAttribute(attrs[i].getIndex(), rs.getParamValues()[i]);
    }
    return row;
  }

  /**
   * Appends, to a detail collection of a view over one entity, the new and changed rows of the
   * transaction that meet its master key but are not posted yet.
   */
  void addUnpostedRows(QueryCollection qc)
  {
    EntityReference[] refs = mViewDef.getEntityReferences();
    ViewRowSetImpl rs = findRowSetForQueryCollection(qc, false);
    ViewLinkImpl link = rs == null ? null : rs.getMasterLink();
    if (refs == null || refs.length != 1 || link == null || qc.getRowFilter().getWhereClauseParams() == null)
      return;
    ViewAttributeDefImpl[] attrs = link.getDestinationAttributes();
    int[] idx = new int[attrs.length];
    for (int i = 0; i < attrs.length; i++)
    {
      if (attrs[i].getEntityReference() == null)
        return;
      idx[i] = attrs[i].getAttributeDefImpl().getIndex();
    }
    ArrayList rows = getDBTransactionImpl().findEntityCache(refs[0].getEntityDef())
                       .findUnpostedRows(idx, qc.getRowFilter(), false);
    for (int i = 0; i < rows.size(); i++)
    {
      EntityImpl e = (EntityImpl) rows.get(i);
      if (qc.containsEntity(e))
        continue;
      ViewRowImpl row = newRow(qc, false);
      ViewRowStorage st = row.getInner();
      st.setEntities(new EntityImpl[]{e});
      if (e.getEntityState() == EntityImpl.STATUS_NEW)
        st.setPostState(ViewRowStorage.STATUS_NEW);
      qc.insertRow(qc.getRowCount(), row);
    }
  }

  /**
   * A collection of rows over these entity rows, for a view over one entity.
   */
  QueryCollection createQueryCollection(ArrayList entityRows)
  {
    QueryCollection qc = new QueryCollection(this, new RowFilter(null));
    for (int i = 0; i < entityRows.size(); i++)
    {
      ViewRowImpl row = newRow(qc, false);
      ViewRowStorage st = row.getInner();
      st.setEntities(new EntityImpl[]{(EntityImpl) entityRows.get(i)});
      qc.insertRow(qc.getRowCount(), row);
    }
    return qc;
  }

  /**
   * Removes the row: its entity rows that this view object updates are removed, and the row
   * leaves the row sets that hold it.
   */
  void removeRow(ViewRowImpl row)
  {
    ViewRowStorage st = row.getInner();
    int[] parts = getInsertParticipants();
    for (int i = 0; i < parts.length; i++)
    {
      EntityImpl e = st.getEntity(parts[i]);
      if (e != null)
        e.remove();
    }
    st.setPostState(ViewRowStorage.STATUS_DELETED);
    removeFromRowSets(row);
  }

  /**
   * Takes the row out of the row sets that hold it.
   */
  void removeFromRowSets(ViewRowImpl row)
  {
    Object[] sets = mRowSets.toArray();
    for (int i = 0; i < sets.length; i++)
      ((ViewRowSetImpl) sets[i]).removeRowFromCollection(row);
  }

  /**
   * The row with key in the collections of this view object's row sets (only those of the row
   * filter values when given); of several such rows, the one with handle.
   */
  public Row findRowInQCs(Object[] filterValues, Key key, Object handle)
  {
    Row found = null;
    for (int s = 0; s < mRowSets.size(); s++)
    {
      QueryCollection qc = ((ViewRowSetImpl) mRowSets.get(s)).getQueryCollection();
      if (qc == null || (filterValues != null && !qc.getRowFilter().whereClauseParamQualifies(filterValues)))
        continue;
      for (int i = 0; i < qc.getRowCount(); i++)
      {
        if (key.equals(qc.getRow(i).getKey()) && (found == null || qc.getRow(i).getHandle().equals(handle)))
          found = qc.getRow(i);
      }
    }
    return found;
  }

  /**
   * A new join key of a row points its reference usages at the entity rows of that key.
   */
  void updateReferenceEntities(QueryCollection qc, EntityImpl row, int count, Object unused,
                               ViewAttributeDefImpl[] attrs, Row[] rows, boolean notify)
  {
    for (int a = 0; a < count; a++)
    {
      EntityReference ref = attrs[a].getEntityReference();
      if (ref == null || !attrs[a].isJoinFK())
        continue;
      EntityAssociationReference[] assocs = ref.getAssociationReferences();
      for (int k = 0; k < assocs.length; k++)
      {
        if (assocs[k].getEntityReference() != ref)
          continue;
        EntityAssociation assoc = assocs[k].getEntityAssociation();
        AssociationDefImpl accessor = assoc.getOtherEnd(assoc.getEnd(assocs[k].getEndName())).getAccessor();
        EntityImpl master = (EntityImpl) accessor.get(row);
        int slot = mViewDef.getEntityIndex(assocs[k].getOtherEntityReference());
        for (int r = 0; r < rows.length; r++)
          ((ViewRowImpl) rows[r]).getInner().updateReference(slot, master);
      }
      if (notify)
      {
        for (int r = 0; r < rows.length; r++)
          notifyRowUpdated(qc, (ViewRowImpl) rows[r], new int[]{attrs[a].getIndex()}, false);
      }
    }
  }

  /**
   * This view object hears of the changes to the rows in the caches of its entity usages.
   */
  void addEntityListeners()
  {
    EntityReference[] refs = mViewDef.getEntityReferences();
    for (int i = 0; refs != null && i < refs.length; i++)
      getDBTransactionImpl().findEntityCache(refs[i].getEntityDef()).addEntityListener(this);
  }

  /**
   * New values of an entity row are an update of the rows over it in this view object's row
   * sets, at the attributes that show the changed entity attributes.
   */
  public void sourceChanged(EntityEvent ev)
  {
    // a committed entity row: the view rows over it are unmodified too
    boolean committed = ev.getEventType() == 1 && ev.getNewState() == Entity.STATUS_UNMODIFIED;
    if (ev.getEventType() != 0 && !committed)
      return;
    ViewAttributeDefImpl[] attrs = getViewAttributeDefImpls();
    int[] changed = ev.getColumnIndexes();
    Object[] sets = mRowSets.toArray();
    for (int s = 0; s < sets.length; s++)
    {
      QueryCollection qc = ((ViewRowSetImpl) sets[s]).getQueryCollection();
      for (int r = 0; qc != null && r < qc.getRowCount(); r++)
      {
        int slot = qc.getRow(r).getEntityIndex(ev.getRow());
        if (slot < 0)
          continue;
        if (committed)
        {
          qc.getRow(r).getInner().setPostState(ViewRowStorage.STATUS_UNMODIFIED);
          continue;
        }
        int[] idx = new int[attrs.length];
        int n = 0;
        for (int a = 0; a < attrs.length; a++)
        {
          EntityReference ref = attrs[a].getEntityReference();
          for (int c = 0; ref != null && ref.getOrderIndex() == slot && c < changed.length; c++)
          {
            if (attrs[a].getAttributeDefImpl().getIndex() == changed[c])
              idx[n++] = a;
          }
        }
        if (n > 0)
          ((ViewRowSetImpl) sets[s]).notifyRowUpdated(qc.getRow(r), java.util.Arrays.copyOf(idx, n));
      }
    }
  }

  void notifyRowUpdated(QueryCollection qc, ViewRowImpl row, int[] attrIndices, boolean markDirty)
  {
    Object[] sets = mRowSets.toArray();
    for (int i = 0; i < sets.length; i++)
    {
      if (((ViewRowSetImpl) sets[i]).getQueryCollection() == qc)
        ((ViewRowSetImpl) sets[i]).notifyRowUpdated(row, attrIndices);
    }
  }

  ViewRowSetImpl findRowSetForQueryCollection(QueryCollection qc, boolean create)
  {
    for (int i = 0; i < mRowSets.size(); i++)
    {
      if (((ViewRowSetImpl) mRowSets.get(i)).getQueryCollection() == qc)
        return (ViewRowSetImpl) mRowSets.get(i);
    }
    return create ? qc.createViewRowSet() : null;
  }

  // ---- row sets

  public ViewRowSetImpl getDefaultRowSet()
  {
    if (mDefaultRowSet == null)
      mDefaultRowSet = (ViewRowSetImpl) createRowSet(null);
    return mDefaultRowSet;
  }

  public RowSet createRowSet(String name)
  {
    ViewRowSetImpl rs = new ViewRowSetImpl(this, name);
    mRowSets.add(rs);
    return rs;
  }

  void removeRowSet(ViewRowSetImpl rs)
  {
    mRowSets.remove(rs);
    if (rs == mDefaultRowSet)
      mDefaultRowSet = null;
  }

  /**
   * Removes this view object from its application module, with its row sets and view links.
   */
  public void remove()
  {
    Object[] sets = mRowSets.toArray();
    for (int i = 0; i < sets.length; i++)
      ((ViewRowSetImpl) sets[i]).closeRowSet();
    mAM.removeViewObject(this);
  }

  // ---- XML

  String getXMLElementTag()
  {
    return mViewDef.getXMLElementTag();
  }

  public String getElementTagName()
  {
    return getXMLElementTag();
  }

  /**
   * Writes the rows of the default row set below node.
   */
  public void writeAsXml(XmlOutput output, Node node, Criteria criteria)
  {
    getDefaultRowSet().writeAsXml(output, node, criteria);
  }

  void appendXMLElementNodes(RowSetImpl rs, XMLDocument doc, Element parent, int depth, long options)
  {
    rs.getXMLElementNode(doc, parent, depth, options, null);
  }

  void appendXMLElementNodes(RowSetImpl rs, XMLDocument doc, Element parent, int depth, long options,
                             HashMap attributeMap)
  {
    rs.getXMLElementNode(doc, parent, depth, options, attributeMap);
  }

  /**
   * The attributes of these names, or all attributes for null.
   */
  ViewAttributeDefImpl[] getViewAttrDefsFromNames(String[] names)
  {
    if (names == null)
      return getViewAttributeDefImpls();
    ViewAttributeDefImpl[] attrs = new ViewAttributeDefImpl[names.length];
    for (int i = 0; i < names.length; i++)
      attrs[i] = (ViewAttributeDefImpl) findAttributeDef(names[i]);
    return attrs;
  }

  /**
   * Reads the rows of rsElem into rs: a row element whose key attributes match a row updates it,
   * otherwise it becomes a new row; an accessor attribute's element is read into the row's
   * detail rows while depth allows.
   */
  void updateRowSetFromXML(Element rsElem, int depth, RowSetImpl rs)
  {
    ViewRowSetImpl vrs = (ViewRowSetImpl) rs;
    for (Node n = rsElem.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element))
        continue;
      Element rowElem = (Element) n;
      HashMap values = new HashMap();
      HashMap details = new HashMap();
      for (Node c = rowElem.getFirstChild(); c != null; c = c.getNextSibling())
      {
        if (!(c instanceof Element))
          continue;
        ViewAttributeDefImpl attr = (ViewAttributeDefImpl) lookupAttributeDef(c.getNodeName());
        if (attr == null)
          continue;
        if (attr.mViewLinkName != null)
          details.put(attr, c);
        else
          values.put(attr, c.getTextContent());
      }
      ViewRowImpl row = readXMLRow(vrs, findRowForXML(vrs, values, false), values);
      for (java.util.Iterator i = details.keySet().iterator(); depth != 0 && i.hasNext();)
      {
        ViewAttributeDefImpl attr = (ViewAttributeDefImpl) i.next();
        Object detail = row.getAttribute(attr.getIndex());
        if (detail instanceof RowSetImpl)
          ((ViewObjectImpl) ((RowSetImpl) detail).getViewObject())
            .updateRowSetFromXML((Element) details.get(attr), depth - 1, (RowSetImpl) detail);
      }
    }
  }

  /**
   * Gives row the values (texts by attribute) that differ from its own and that it can take; a
   * null row is created with them and inserted into rs. A value not taken raises 25027 (and the row
   * created for it is removed again).
   */
  ViewRowImpl readXMLRow(ViewRowSetImpl rs, ViewRowImpl row, HashMap values)
  {
    boolean isNew = row == null;
    if (isNew)
      row = (ViewRowImpl) rs.createRow();
    for (java.util.Iterator i = values.keySet().iterator(); i.hasNext();)
    {
      ViewAttributeDefImpl attr = (ViewAttributeDefImpl) i.next();
      try
      {
        Object value = attr.convertToJava(values.get(attr));
        Object old = row.getAttribute(attr.getIndex());
        if ((value == null ? old != null : !value.equals(old))
            && row.getInner().isAttributeUpdateable(attr.getIndex()))
          row.setAttribute(attr.getIndex(), value);
      }
      catch (JboException e)
      {
        if (isNew)
          row.remove();
        throw new ReadXMLException("25027", new Object[]{mViewDef.getXMLRowElementTag(), attr.getName(),
                                                         Integer.valueOf(attr.getIndex())}, e);
      }
    }
    if (isNew)
      rs.insertRow(row);
    return row;
  }

  /**
   * The row of rs whose key attributes (those mapped to primary-key attributes) have the values
   * given as texts, or null when there is none or a key value is missing (with required, 25026
   * instead).
   */
  ViewRowImpl findRowForXML(ViewRowSetImpl rs, HashMap values, boolean required)
  {
    ViewAttributeDefImpl[] attrs = getViewAttributeDefImpls();
    java.util.ArrayList keyAttrs = new java.util.ArrayList();
    java.util.ArrayList key = new java.util.ArrayList();
    EntityReference[] refs = mViewDef.getEntityReferences();
    for (int i = 0; i < attrs.length; i++)
    {
      boolean keyAttr = refs == null ? attrs[i].isPrimaryKey()
                        : attrs[i].getAttributeDefImpl() != null && attrs[i].getAttributeDefImpl().isPrimaryKey();
      if (!keyAttr)
        continue;
      if (values.get(attrs[i]) == null)
      {
        key.clear();
        break;
      }
      keyAttrs.add(attrs[i]);
      key.add(attrs[i].convertToJava(values.get(attrs[i])));
    }
    QueryCollection qc = rs.ensureQueryCollection();
    for (int r = 0; !key.isEmpty() && r < qc.getRowCount(); r++)
    {
      ViewRowImpl row = qc.getRow(r);
      boolean match = true;
      for (int k = 0; match && k < key.size(); k++)
        match = key.get(k).equals(row.getAttribute(((ViewAttributeDefImpl) keyAttrs.get(k)).getIndex()));
      if (match)
        return row;
    }
    if (required)
      throw new ReadXMLException("25026", new Object[]{mViewDef.getXMLRowElementTag(), key}, null);
    return null;
  }

  /**
   * Reads this view object's rows from the reader's document, below ref.
   */
  void readFromXml(XmlDocumentReader reader, Node ref)
  {
    reader.readRows(this, ref);
  }

  /**
   * The rows of the entity usages this view updates that are deleted in the transaction (they
   * have left the row sets), each as a DataRow of the original values of the view attributes
   * mapped to its usage, under a new row handle.
   */
  public java.util.List getDeletedDataRows()
  {
    java.util.ArrayList rows = new java.util.ArrayList();
    ViewAttributeDefImpl[] attrs = mViewDef.getViewAttributeDefImpls();
    String[] names = new String[attrs.length];
    for (int i = 0; i < attrs.length; i++)
      names[i] = attrs[i].getName();
    int[] parts = getInsertParticipants();
    for (int p = 0; p < parts.length; p++)
    {
      EntityReference ref = mViewDef.getEntityReference(parts[p]);
      ArrayList changed = getDBTransactionImpl().findEntityCache(ref.getEntityDef()).getModifiedRows();
      for (int r = 0; changed != null && r < changed.size(); r++)
      {
        EntityImpl e = (EntityImpl) changed.get(r);
        if (e.getEntityState() != Entity.STATUS_DELETED)
          continue;
        Object[] values = new Object[attrs.length];
        for (int i = 0; i < attrs.length; i++)
        {
          if (attrs[i].getEntityReference() == ref)
            values[i] = e.getAttribute(attrs[i].getAttributeDefImpl().getIndex(), EntityImpl.ORIGINAL_VERSION);
        }
        rows.add(new DataRow(ViewRowImpl.newHandle(), names, values));
      }
    }
    return rows;
  }

  // ---- the default row set's rows and navigation

  public void executeQuery()
  {
    getDefaultRowSet().executeQuery();
  }

  public boolean isExecuted()
  {
    return getDefaultRowSet().isExecuted();
  }

  public RowSetIterator createRowSetIterator(String name)
  {
    return getDefaultRowSet().createRowSetIterator(name);
  }

  public boolean isForwardOnly()
  {
    return getDefaultRowSet().isForwardOnly();
  }

  public void setForwardOnly(boolean flag)
  {
    getDefaultRowSet().setForwardOnly(flag);
  }

  public boolean isMaxFetchSizeExceeded()
  {
    return getDefaultRowSet().isMaxFetchSizeExceeded();
  }

  public ViewObject getViewObject()
  {
    return this;
  }

  public RowSet getRowSet()
  {
    return getDefaultRowSet();
  }

  public boolean hasNext()
  {
    return getDefaultRowSet().hasNext();
  }

  public Row next()
  {
    return getDefaultRowSet().next();
  }

  public Row first()
  {
    return getDefaultRowSet().first();
  }

  public Row previous()
  {
    return getDefaultRowSet().previous();
  }

  public Row last()
  {
    return getDefaultRowSet().last();
  }

  public boolean hasPrevious()
  {
    return getDefaultRowSet().hasPrevious();
  }

  public void reset()
  {
    getDefaultRowSet().reset();
  }

  public Row getCurrentRow()
  {
    return getDefaultRowSet().getCurrentRow();
  }

  public boolean setCurrentRow(Row row)
  {
    return getDefaultRowSet().setCurrentRow(row);
  }

  public int getCurrentRowIndex()
  {
    return getDefaultRowSet().getCurrentRowIndex();
  }

  public int getCurrentRowSlot()
  {
    return getDefaultRowSet().getCurrentRowSlot();
  }

  public boolean setCurrentRowAtRangeIndex(int index)
  {
    return getDefaultRowSet().setCurrentRowAtRangeIndex(index);
  }

  public Row getRowAtRangeIndex(int index)
  {
    return getDefaultRowSet().getRowAtRangeIndex(index);
  }

  public int getRangeSize()
  {
    return getDefaultRowSet().getRangeSize();
  }

  public int setRangeSize(int size)
  {
    return getDefaultRowSet().setRangeSize(size);
  }

  public int getRangeStart()
  {
    return getDefaultRowSet().getRangeStart();
  }

  public int setRangeStart(int start)
  {
    return getDefaultRowSet().setRangeStart(start);
  }

  public int getRowCountInRange()
  {
    return getDefaultRowSet().getRowCountInRange();
  }

  public void prepareRangeForBatchMode(boolean setRange, int rowIndex, int rangeStart, int rangeSize,
                                       boolean setCurrentRow)
  {
    getDefaultRowSet().prepareRangeForBatchMode(setRange, rowIndex, rangeStart, rangeSize, setCurrentRow);
  }

  public Row[] getAllRowsInRange()
  {
    return getDefaultRowSet().getAllRowsInRange();
  }

  public int getRowCount()
  {
    return getDefaultRowSet().getRowCount();
  }

  public Row createRow()
  {
    return getDefaultRowSet().createRow();
  }

  public void insertRow(Row row)
  {
    getDefaultRowSet().insertRow(row);
  }

  public void insertRowAtRangeIndex(int index, Row row)
  {
    getDefaultRowSet().insertRowAtRangeIndex(index, row);
  }

  public Row[] findByKey(Key key, int maxNumOfRows)
  {
    return getDefaultRowSet().findByKey(key, maxNumOfRows);
  }

  public void closeRowSetIterator()
  {
    getDefaultRowSet().closeRowSetIterator();
  }
}
