package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.Iterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.mom.xml.DefElement;

/**
 * An accessor attribute: it reaches the rows at the other end of an entity association (or of a
 * view link) from a row of its entity. Kind 2 gives the one related row, kind 6 an iterator over
 * the related rows:
 * <pre>&lt;AccessorAttribute Name="Emps" Association="model.DeptEmpAssoc" AssociationEnd="Dept"/&gt;</pre>
 * where AssociationEnd names the end of this attribute's own entity.
 */
public class AssociationDefImpl extends AttributeDefImpl
{
  private EntityAssociation mAssoc;
  private EntityAssociation.End mEnd;
  private String mViewLinkName;

  static AssociationDefImpl loadFromXML(DefElement elem, EntityDefImpl def, int index)
  {
    AssociationDefImpl attr = new AssociationDefImpl();
    attr.init(elem, def, index);
    attr.mAssoc = EntityAssociation.findDefObject(elem.readString("Association"));
    attr.mEnd = attr.mAssoc.getEnd(elem.readString("AssociationEnd"));
    attr.mKind = attr.getOtherEnd().isMany() ? ATTR_ASSOCIATED_ROWITERATOR : ATTR_ASSOCIATED_ROW;
    attr.mJavaType = attr.mKind == ATTR_ASSOCIATED_ROW ? Row.class : RowIterator.class;
    if (attr.mAssoc.isCascadeUpdate() && attr.mEnd == attr.mAssoc.getSourceEnd())
      def.addCascadeUpdateAssoc(attr.mAssoc);
    return attr;
  }

  /**
   * An accessor that gives the rows of the destination view object of a view link.
   */
  static AssociationDefImpl loadViewLinkFromXML(DefElement elem, EntityDefImpl def, int index)
  {
    AssociationDefImpl attr = new AssociationDefImpl();
    attr.init(elem, def, index);
    attr.mViewLinkName = elem.readString("ViewLink");
    attr.mKind = ATTR_ASSOCIATED_ROWITERATOR;
    attr.mJavaType = RowIterator.class;
    return attr;
  }

  private void init(DefElement elem, EntityDefImpl def, int index)
  {
    mName = elem.readString("Name").intern();
    mDef = def;
    mIndex = index;
    mUpdateable = 2;
  }

  public EntityAssociation getEntityAssociation()
  {
    return mAssoc;
  }

  EntityAssociation.End getOtherEnd()
  {
    return mAssoc.getOtherEnd(mEnd);
  }

  /**
   * The attributes of this accessor's entity that take part in the association.
   */
  public AttributeDefImpl[] getAttributeDefImpls()
  {
    return mEnd.getAttributeDefImpls();
  }

  /**
   * Whether this accessor's entity is contained by the rows it reaches (the destination of a
   * composition).
   */
  boolean hasContainer()
  {
    return mAssoc != null && mAssoc.isComposition() && mEnd == mAssoc.getDestinationEnd();
  }

  /**
   * The related row (kind 2), or an iterator over the related rows (kind 6), of eo: the rows of
   * the other end whose association attributes hold eo's values, as they stand in the
   * transaction (new and changed rows included, removed rows left out).
   */
  public Object get(EntityImpl eo)
  {
    if (mViewLinkName != null)
      return ViewLinkDefImpl.findDefObject(mViewLinkName).getDestinationRows(eo);
    AttributeDefImpl[] mine = getAttributeDefImpls();
    Object[] values = new Object[mine.length];
    for (int i = 0; i < mine.length; i++)
      values[i] = eo.getAttribute(mine[i].getIndex());
    ArrayList rows = findRows(eo.getDBTransactionImpl(), values);
    if (mKind == ATTR_ASSOCIATED_ROW)
      return rows.size() > 0 ? rows.get(0) : null;
    return new EntityRowSetImpl(getOtherEnd().getOwner(), eo.getDBTransactionImpl(), rows);
  }

  private ArrayList findRows(DBTransactionImpl txn, Object[] values)
  {
    ArrayList rows = new ArrayList();
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] == null)
        return rows;
    }
    EntityDefImpl other = getOtherEnd().getOwner();
    AttributeDefImpl[] attrs = getOtherEnd().getAttributeDefImpls();
    for (Iterator i = txn.findEntityCache(other).iterator(); i.hasNext();)
      addIfMatches(rows, (EntityImpl) i.next(), attrs, values);
    if (other.getSource() == null || !txn.isConnected(false))
      return rows;
    BaseSQLBuilderImpl sb = (BaseSQLBuilderImpl) txn.getSQLBuilder();
    AttributeDefImpl[] pks = other.getPrimaryKeys();
    String sql = sb.buildSelect(other.getSource(), pks, attrs);
    PreparedStatement stmt = txn.createPreparedStatement(sql, DBTransaction.DEFAULT);
    try
    {
      for (int i = 0; i < attrs.length; i++)
        sb.bindParam(stmt, i + 1, values[i], attrs[i].getSQLType());
      ResultSet rs = stmt.executeQuery();
      while (rs.next())
      {
        Object[] key = new Object[pks.length];
        for (int i = 0; i < pks.length; i++)
          key[i] = rs.getObject(i + 1);
        addIfMatches(rows, other.findByPrimaryKey(txn, new Key(key)), attrs, values);
      }
      stmt.close();
    }
    catch (SQLException e)
    {
      throw new JboException(CSMessageBundle.class, "27120", new Object[]{sql}, e);
    }
    return rows;
  }

  private static void addIfMatches(ArrayList rows, EntityImpl row, AttributeDefImpl[] attrs,
                                   Object[] values)
  {
    if (row == null || rows.contains(row) || row.getEntityState() == Entity.STATUS_DELETED
        || row.getEntityState() == Entity.STATUS_DEAD)
      return;
    for (int i = 0; i < attrs.length; i++)
    {
      if (!values[i].equals(attrs[i].convertToJava(row.getAttribute(attrs[i].getIndex()))))
        return;
    }
    rows.add(row);
  }

  /**
   * Points row, a row of this accessor's entity, at value, a row of the other end: row takes
   * value's association attributes (null without a value). With useAccessors the row class's
   * accessors are called.
   */
  public void set(Row row, EntityImpl value, boolean useAccessors)
  {
    AttributeDefImpl[] mine = getAttributeDefImpls();
    AttributeDefImpl[] others = getOtherEnd().getAttributeDefImpls();
    for (int i = 0; i < mine.length; i++)
    {
      Object v = value == null ? null : value.getAttribute(others[i].getIndex());
      if (useAccessors)
        row.setAttribute(mine[i].getIndex(), v);
      else
        ((EntityImpl) row).setAttributeInternal(mine[i].getIndex(), v);
    }
  }
}
