/*
 * Builds a view definition in one of three ways: from XML metadata, from the column metadata of a
 * prepared query, or over one entity's attributes. Each way ends in setAttributes, which fills the
 * MapInfo table kept parallel to the attributes, counts the calculated attributes and checks
 * primary-key coverage. MapInfo pairs each attribute with a usage index and an entity attribute
 * index, or with -1 and a calculated slot. getSelectItems, getSelectList and getFromList derive
 * the generated SQL from the usages and that table. getSelectItems caches its result, so it should
 * run only after setAttributes.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.NoDefException;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboTypeMap;
import oracle.jbo.mom.xml.DefElement;

/**
 * A view definition: a query and its attributes, loaded from XML or made from a query statement.
 * <pre>
 * &lt;ViewObject Name="EmpView" OrderBy="Emp.EMPNO" Where="..." BindingStyle="Oracle"&gt;
 *   &lt;EntityUsage Name="Emp" Entity="model.Emp"/&gt;
 *   &lt;EntityUsage Name="Dept" Entity="model.Dept" Reference="true" SourceUsage="Emp"
 *                Association="model.DeptEmpAssoc" AssociationEnd="Dept"/&gt;
 *   &lt;ViewAttribute Name="Empno" EntityUsage="Emp" EntityAttrName="Empno"/&gt;
 *   &lt;ViewAttribute Name="AnnualSal" Expression="Emp.SAL*12" Type="java.math.BigDecimal"/&gt;
 *   &lt;ViewAttribute Name="Note" IsQueriable="false"/&gt;
 *   &lt;ViewLinkAccessor Name="Emps" ViewLink="model.DeptEmpLink"/&gt;
 *   &lt;ViewCriteria Name="Clerks" Where="Emp.JOB = 'CLERK'"/&gt;
 * &lt;/ViewObject&gt;
 * </pre>
 * Without FromList the query selects from the usages' tables under their names; a SQLQuery
 * attribute gives the whole query instead (its columns are matched to the attributes by
 * AliasName or name). A reference usage joined through an association is only read.
 */
public class ViewDefImpl extends RowDef
{
  /**
   * A usage's position in this array must equal its order index, because setAttributes stores
   * order indexes in MapInfo while findMappedAttr and getSelectItems compare them with array
   * positions; each builder passes the position as the order index.
   */
  private EntityReference[] mEntityRefs = new EntityReference[0];
  private ViewAttributeDefImpl[] mAttrs = new ViewAttributeDefImpl[0];
  /**
   * Parallel to mAttrs: (usage, entity attribute index) for a mapped attribute, (-1, -1) for a
   * view link accessor, (-1, n) for the n-th calculated or transient attribute.
   */
  private MapInfo[] mMapInfo = new MapInfo[0];
  /**
   * Number of attributes that are neither mapped nor accessors; for the sample XML, AnnualSal and
   * Note give 2.
   */
  private int mCalcCount;
  /**
   * True when every primary-key attribute of every usage has a view attribute mapping it; it stays
   * true when there are no usages.
   */
  boolean mHasAllEOPKs;
  String mSelectList;
  String mFromList;
  String mWhere;
  String mOrderBy;
  String mQuery;
  private final HashMap mViewCriteria = new HashMap(2);
  private Class mRowClass = ViewRowImpl.class;
  private String mXMLElementTag;
  private boolean mAssocsProcessed;
  /**
   * Null until the first getSelectItems call, which fills it once.
   */
  private int[][] mSelectItems;
  /**
   * Stays -1 when the metadata has no MaxFetchSize.
   */
  int mMaxFetchSize = -1;
  boolean mRangePaging;

  public static ViewDefImpl findDefObject(String name)
  {
    return (ViewDefImpl) MetaObjectManager.findMetaObject(name, 11, ViewDefImpl.class, true);
  }

  static ViewDefImpl findDefObjectNoSub(String name)
  {
    return (ViewDefImpl) MetaObjectManager.findMetaObject(name, 11, ViewDefImpl.class, false);
  }

  static ViewDefImpl loadFromXML(DefElement elem)
  {
    ViewDefImpl def = new ViewDefImpl();
    def.setName(elem.readString("Name"));
    def.mSelectList = elem.readString("SelectList");
    def.mFromList = elem.readString("FromList");
    def.mWhere = elem.readString("Where");
    def.mOrderBy = elem.readString("OrderBy");
    def.mQuery = elem.readString("SQLQuery");
    def.mXMLElementTag = elem.readString("XmlElement");
    // A non-numeric MaxFetchSize makes parseInt throw NumberFormatException.
    if (elem.readString("MaxFetchSize") != null)
      def.mMaxFetchSize = Integer.parseInt(elem.readString("MaxFetchSize"));
    def.mRangePaging = "RANGE_PAGING".equals(elem.readString("AccessMode"));
    String rowClass = elem.readString("RowClass");
    if (rowClass != null)
      def.mRowClass = JBOClass.findCustomClass(rowClass, ViewRowImpl.class);
    String style = elem.readString("BindingStyle");
    // "Oracle" gives 1, "OracleName" gives 2, and any other value, or none, gives 0.
    def.setBindingStyle("Oracle".equals(style) ? 1 : "OracleName".equals(style) ? 2 : 0);
    def.setMessageBundleClass(elem.readClassName("MsgBundleClass"));

    ArrayList usages = elem.getChildrenList("EntityUsage");
    def.mEntityRefs = new EntityReference[usages.size()];
    // Every usage is created before the association pass below, so SourceUsage may name a usage
    // declared later in the XML.
    for (int i = 0; i < usages.size(); i++)
    {
      DefElement u = (DefElement) usages.get(i);
      def.mEntityRefs[i] = new EntityReference(u.readString("Name"), u.readString("Entity"), i,
                                               u.readBoolean("ReadOnly"), u.readBoolean("Reference"));
    }
    for (int i = 0; i < usages.size(); i++)
    {
      DefElement u = (DefElement) usages.get(i);
      String assoc = u.readString("Association");
      if (assoc != null)
      {
        // SourceUsage must name a declared usage; otherwise getEntityReference returns null and
        // the add below throws NullPointerException.
        EntityReference source = def.getEntityReference(u.readString("SourceUsage"));
        EntityAssociationReference ref =
          new EntityAssociationReference(source, def.mEntityRefs[i], assoc, u.readString("AssociationEnd"));
        // The same reference goes into both usages' lists, so each usage sees every association it
        // takes part in.
        source.mAssocRefs.add(ref);
        def.mEntityRefs[i].mAssocRefs.add(ref);
      }
    }

    ArrayList attrs = elem.getChildrenList("ViewAttribute");
    ArrayList accessors = elem.getChildrenList("ViewLinkAccessor");
    ArrayList list = new ArrayList(attrs.size() + accessors.size());
    for (int i = 0; i < attrs.size(); i++)
    {
      DefElement a = (DefElement) attrs.get(i);
      // Plain attributes take their XML position as index; accessors are numbered after them.
      ViewAttributeDefImpl attr = new ViewAttributeDefImpl(a.readString("Name"), i, def);
      String usage = a.readString("EntityUsage");
      if (usage != null)
      {
        attr.mEntityRef = def.getEntityReference(usage);
        // EntityAttrName defaults to the view attribute's own name, so Empno maps the entity
        // attribute Empno.
        attr.mEntityAttrName = a.readString("EntityAttrName") != null ? a.readString("EntityAttrName")
                                                                       : attr.getName();
        AttributeDefImpl eattr = attr.getAttributeDefImpl();
        if (eattr == null)
          throw new NoDefException(131, attr.mEntityAttrName, usage);
        attr.mJavaType = eattr.getJavaType();
        attr.mSQLType = eattr.getSQLType();
        attr.mKind = eattr.getAttributeKind();
        attr.mPrimaryKey = eattr.isPrimaryKey();
        // A non-persistent entity attribute is kept out of the select list.
        attr.mQueriable = eattr.isPersistent();
      }
      else
      {
        attr.mExpression = a.readString("Expression");
        // Only the literal "false" makes the attribute transient; a missing IsQueriable makes it
        // an SQL-derived attribute.
        attr.mQueriable = !"false".equals(a.readString("IsQueriable"));
        String type = a.readString("Type");
        // A missing Type means String.
        attr.mJavaType = type == null ? String.class : JBOClass.findCustomClass(type, null);
        attr.mSQLType = JboTypeMap.javaTypeToSQLTypeId(attr.mJavaType.getName());
        attr.mKind = attr.mQueriable ? AttributeDef.ATTR_SQL_DERIVED : AttributeDef.ATTR_TRANSIENT;
        attr.mPrimaryKey = a.readBoolean("PrimaryKey");
      }
      // AliasName, else the attribute name, names the column that a SQLQuery result is matched by.
      attr.mColumnName = a.readString("AliasName") != null ? a.readString("AliasName") : attr.getName();
      attr.mUpdateable = AttributeDefImpl.readUpdateable(a);
      String dflt = a.readString("DefaultValue");
      // The default text is converted with the attribute's Java type, so the type must be set
      // first.
      if (dflt != null)
        attr.mDefaultValue = attr.convertToJava(dflt);
      list.add(attr);
    }
    for (int i = 0; i < accessors.size(); i++)
    {
      DefElement a = (DefElement) accessors.get(i);
      // With three ViewAttribute elements, the first accessor gets index 3.
      ViewAttributeDefImpl attr = new ViewAttributeDefImpl(a.readString("Name"), list.size(), def);
      attr.mViewLinkName = a.readString("ViewLink");
      attr.mKind = AttributeDef.ATTR_ASSOCIATED_ROWITERATOR;
      attr.mJavaType = oracle.jbo.RowSet.class;
      list.add(attr);
    }
    // This must follow the usage passes, since setAttributes reads the usages' primary keys and
    // mapped entity attributes.
    def.setAttributes((ViewAttributeDefImpl[]) list.toArray(new ViewAttributeDefImpl[list.size()]));

    ArrayList vcs = elem.getChildrenList("ViewCriteria");
    for (int i = 0; i < vcs.size(); i++)
    {
      DefElement vc = (DefElement) vcs.get(i);
      // A repeated criteria name replaces the earlier Where.
      def.mViewCriteria.put(vc.readString("Name"), vc.readString("Where"));
    }
    def.loadProperties(elem);
    def.loadVariables(elem);
    return def;
  }

  /**
   * A definition of the columns of a query statement, with one calculated attribute each; the
   * names come from the column labels (DEPT_NO gives DeptNo).
   */
  static ViewDefImpl createFromQuery(DBTransactionImpl txn, String query)
  {
    ViewDefImpl def = new ViewDefImpl();
    def.setName("_dynamic");
    def.mQuery = query;
    // The statement is only prepared, not executed; its metadata alone describes the columns.
    PreparedStatement stmt = txn.createPreparedStatement(query, DBTransaction.DEFAULT);
    try
    {
      ResultSetMetaData md = stmt.getMetaData();
      ViewAttributeDefImpl[] attrs = new ViewAttributeDefImpl[md.getColumnCount()];
      for (int i = 0; i < attrs.length; i++)
      {
        // JDBC columns are numbered from 1, so attribute i reads column i + 1.
        String label = md.getColumnLabel(i + 1);
        attrs[i] = new ViewAttributeDefImpl(attrName(label), i, def);
        attrs[i].mColumnName = label;
        attrs[i].mQueriable = true;
        attrs[i].mKind = AttributeDef.ATTR_SQL_DERIVED;
        attrs[i].mSQLType = md.getColumnType(i + 1);
        // The framework's type map for the SQL type wins; the driver's column class is used when
        // no map exists.
        JboTypeMap tm = JboTypeMap.findBySQLTypeId(attrs[i].mSQLType);
        try
        {
          attrs[i].mJavaType = JBOClass.forName(tm != null ? tm.getJavaTypeName() : md.getColumnClassName(i + 1));
        }
        catch (ClassNotFoundException e)
        {
          // a type-map class that is not on the class path: the driver's own class
          attrs[i].mJavaType = JBOClass.findCustomClass(md.getColumnClassName(i + 1), null);
        }
      }
      stmt.close();
      def.setAttributes(attrs);
    }
    catch (SQLException e)
    {
      // A SQLException is rethrown as a JboException that carries the query text.
      throw new JboException(CSMessageBundle.class, "27122", new Object[]{query}, e);
    }
    return def;
  }

  /**
   * A definition over one entity, with each of its attributes that is not an accessor.
   */
  static ViewDefImpl createForEntity(EntityDefImpl ed)
  {
    ViewDefImpl def = new ViewDefImpl();
    def.setName(ed.getName());
    // The single usage is named after the entity, has order index 0, and is passed false for both
    // the read-only and reference flags.
    def.mEntityRefs = new EntityReference[]{new EntityReference(ed.getName(), ed.getFullName(), 0, false, false)};
    AttributeDefImpl[] eattrs = ed.getAttributeDefImpls();
    ArrayList attrs = new ArrayList(eattrs.length);
    for (int i = 0; i < eattrs.length; i++)
    {
      // Indexes come from attrs.size(), so the kept attributes are numbered with no gaps: for
      // entity attributes A, an association, then B, B gets 1.
      if (eattrs[i] instanceof AssociationDefImpl)
        continue;
      ViewAttributeDefImpl attr = new ViewAttributeDefImpl(eattrs[i].getName(), attrs.size(), def);
      attr.mEntityRef = def.mEntityRefs[0];
      attr.mEntityAttrName = eattrs[i].getName();
      attr.mJavaType = eattrs[i].getJavaType();
      attr.mSQLType = eattrs[i].getSQLType();
      attr.mKind = eattrs[i].getAttributeKind();
      attr.mPrimaryKey = eattrs[i].isPrimaryKey();
      attr.mQueriable = eattrs[i].isPersistent();
      // The stored column name is the attribute name; getColumnName still returns the entity
      // attribute's column for a mapped attribute.
      attr.mColumnName = eattrs[i].getName();
      attrs.add(attr);
    }
    def.setAttributes((ViewAttributeDefImpl[]) attrs.toArray(new ViewAttributeDefImpl[attrs.size()]));
    return def;
  }

  /**
   * Turns a column label into an attribute name: each underscore is dropped and the next letter
   * upper-cased, the rest lower-cased; DEPT_NO gives DeptNo, deptNo gives Deptno, and EMP__ID
   * gives EmpId.
   */
  private static String attrName(String label)
  {
    StringBuffer sb = new StringBuffer(label.length());
    boolean upper = true;
    for (int i = 0; i < label.length(); i++)
    {
      char c = label.charAt(i);
      if (c == '_')
        upper = true;
      else
      {
        sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
        upper = false;
      }
    }
    return sb.toString();
  }

  /**
   * Each mapped attribute must resolve through getAttributeDefImpl, or the MapInfo line throws
   * NullPointerException.
   */
  private void setAttributes(ViewAttributeDefImpl[] attrs)
  {
    mAttrs = attrs;
    mMapInfo = new MapInfo[attrs.length];
    mCalcCount = 0;
    for (int i = 0; i < attrs.length; i++)
    {
      ViewAttributeDefImpl a = attrs[i];
      if (a.mEntityRef != null)
        mMapInfo[i] = new MapInfo(a.mEntityRef.getOrderIndex(), a.getAttributeDefImpl().getIndex());
      else if (a.mViewLinkName != null)
        mMapInfo[i] = new MapInfo(-1, -1);
      else
        mMapInfo[i] = new MapInfo(-1, mCalcCount++);
    }
    // For EmpView, Emp's key EMPNO is mapped by Empno, but Dept's key has no attribute, so this
    // ends false.
    mHasAllEOPKs = true;
    for (int u = 0; u < mEntityRefs.length; u++)
    {
      AttributeDefImpl[] pks = mEntityRefs[u].getEntityDef().getPrimaryKeys();
      for (int k = 0; k < pks.length; k++)
        mHasAllEOPKs &= findMappedAttr(u, pks[k].getIndex()) >= 0;
    }
  }

  /**
   * The index of the view attribute that maps entity attribute attrIndex of usage, or -1.
   */
  int findMappedAttr(int usage, int attrIndex)
  {
    // Linear search that returns the first match; called with usage -1 and n, it finds the n-th
    // calculated attribute.
    for (int i = 0; i < mMapInfo.length; i++)
    {
      if (mMapInfo[i].getSourceIndex() == usage && mMapInfo[i].getIndex() == attrIndex)
        return i;
    }
    return -1;
  }

  /**
   * Marks the attributes that hold the foreign keys joining the usages.
   */
  void processEntityAssociations()
  {
    // The guard makes repeated calls mark nothing twice.
    if (mAssocsProcessed)
      return;
    for (int u = 0; u < mEntityRefs.length; u++)
    {
      EntityAssociationReference[] refs = mEntityRefs[u].getAssociationReferences();
      for (int r = 0; r < refs.length; r++)
      {
        // Only references whose own usage is this one are handled here.
        if (refs[r].getEntityReference() != mEntityRefs[u])
          continue;
        EntityAssociation assoc = refs[r].getEntityAssociation();
        EntityAssociation.End otherEnd = assoc.getEnd(refs[r].getEndName());
        // The attributes of the end opposite the named end are looked up under usage u and marked
        // as join keys.
        AttributeDefImpl[] fks = assoc.getOtherEnd(otherEnd).getAttributeDefImpls();
        for (int k = 0; k < fks.length; k++)
        {
          int idx = findMappedAttr(u, fks[k].getIndex());
          // A key attribute that no view attribute maps is left unmarked.
          if (idx >= 0)
            mAttrs[idx].mJoinFK = true;
        }
      }
    }
    mAssocsProcessed = true;
  }

  /**
   * The columns of the generated select list: each a view attribute (with its entity usage and
   * attribute, or -1 for a calculated one), then the primary keys of the usages that no view
   * attribute maps, as {view attribute or -1, usage or -1, entity attribute}.
   */
  int[][] getSelectItems()
  {
    if (mSelectItems == null)
    {
      ArrayList items = new ArrayList(mAttrs.length);
      for (int i = 0; i < mAttrs.length; i++)
      {
        // Transient attributes and accessors have mQueriable false and are left out.
        if (mAttrs[i].mQueriable)
          items.add(new int[]{i, mMapInfo[i].getSourceIndex(), mMapInfo[i].getIndex()});
      }
      for (int u = 0; u < mEntityRefs.length; u++)
      {
        AttributeDefImpl[] pks = mEntityRefs[u].getEntityDef().getPrimaryKeys();
        for (int k = 0; k < pks.length; k++)
        {
          // Keys that no view attribute maps are appended, so they are selected even when hidden.
          // For EmpView with Empno and AnnualSal, the items are {0,0,Empno}, {1,-1,0} and
          // {-1,1,Deptno}.
          if (findMappedAttr(u, pks[k].getIndex()) < 0)
            items.add(new int[]{-1, u, pks[k].getIndex()});
        }
      }
      mSelectItems = (int[][]) items.toArray(new int[items.size()][]);
    }
    return mSelectItems;
  }

  /**
   * The select list: each usage's columns under the usage name, and the calculated expressions.
   */
  String getSelectList()
  {
    // An explicit SelectList replaces the generated one.
    if (mSelectList != null)
      return mSelectList;
    int[][] items = getSelectItems();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < items.length; i++)
    {
      if (i > 0)
        sb.append(", ");
      // A usage column is qualified by the usage name, and an expression is put in parentheses,
      // giving for example "Emp.EMPNO, (Emp.SAL*12), Dept.DEPTNO".
      if (items[i][1] >= 0)
        sb.append(mEntityRefs[items[i][1]].getName()).append('.')
          .append(mEntityRefs[items[i][1]].getEntityDef().getAttributeDefImpl(items[i][2]).getColumnName());
      else
        sb.append('(').append(mAttrs[items[i][0]].mExpression).append(')');
    }
    return sb.toString();
  }

  /**
   * The from list: each usage's table under the usage name.
   */
  String getFromList()
  {
    // An explicit FromList wins; otherwise each entity's source is followed by its usage name as
    // alias, comma-separated.
    if (mFromList != null)
      return mFromList;
    StringBuffer sb = new StringBuffer();
    for (int u = 0; u < mEntityRefs.length; u++)
      sb.append(u > 0 ? ", " : "").append(mEntityRefs[u].getEntityDef().getSource()).append(' ')
        .append(mEntityRefs[u].getName());
    return sb.toString();
  }

  MapInfo[] getMapInfo()
  {
    return mMapInfo;
  }

  int getCalculatedAttributeCount()
  {
    return mCalcCount;
  }

  /**
   * The entity usages, or null when there are none.
   */
  EntityReference[] getEntityReferences()
  {
    // A definition made by createFromQuery has no usages, so callers must handle null.
    return mEntityRefs.length == 0 ? null : mEntityRefs;
  }

  EntityReference getEntityReference(int index)
  {
    return mEntityRefs[index];
  }

  EntityReference getEntityReference(String name)
  {
    for (int i = 0; i < mEntityRefs.length; i++)
    {
      if (mEntityRefs[i].getName().equals(name))
        return mEntityRefs[i];
    }
    return null;
  }

  int getEntityIndex(EntityReference ref)
  {
    for (int i = 0; i < mEntityRefs.length; i++)
    {
      if (mEntityRefs[i] == ref)
        return i;
    }
    return -1;
  }

  public int getAttributeCount()
  {
    return mAttrs.length;
  }

  public AttributeDef[] getAttributeDefs()
  {
    return mAttrs;
  }

  ViewAttributeDefImpl[] getViewAttributeDefImpls()
  {
    return mAttrs;
  }

  String getViewCriteriaWhere(String name)
  {
    // An unknown criteria name throws NoDefException rather than returning null.
    String where = (String) mViewCriteria.get(name);
    if (where == null)
      throw new NoDefException(163, name, getFullName());
    return where;
  }

  Class getRowClass()
  {
    return mRowClass;
  }

  public String getXMLElementTag()
  {
    return mXMLElementTag != null ? mXMLElementTag : getName();
  }

  /**
   * The tag of the rows' elements: the property XML_ROW_ELEMENT, else the element tag with "Row".
   */
  public String getXMLRowElementTag()
  {
    String tag = getProperty("XML_ROW_ELEMENT");
    // With no XML_ROW_ELEMENT property and no XmlElement, EmpView's rows use EmpViewRow.
    return tag != null ? tag : getXMLElementTag() + "Row";
  }

  void setDefForComponent(ComponentObjectImpl component)
  {
  }

  void unsetDefForComponent(ComponentObjectImpl component)
  {
  }
}
