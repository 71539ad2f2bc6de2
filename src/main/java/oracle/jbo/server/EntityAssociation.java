package oracle.jbo.server;

import java.util.Vector;

import oracle.jbo.mom.xml.DefElement;

/**
 * An association between two entity definitions, loaded from its XML definition:
 * <pre>
 * &lt;Association Name="DeptEmpAssoc" CascadeUpdate="true" Composition="false"&gt;
 *   &lt;AssociationEnd Name="Dept" Owner="model.Dept" Source="true" Cardinality="1" Accessor="Emps"&gt;
 *     &lt;Attributes&gt;&lt;Item Value="Deptno"/&gt;&lt;/Attributes&gt;
 *   &lt;/AssociationEnd&gt;
 *   &lt;AssociationEnd Name="Emp" Owner="model.Emp" Cardinality="-1" Accessor="Dept"&gt;...
 * </pre>
 * Each end names its entity, the attributes that match those of the other end, whether one or
 * many of its rows take part (-1 many), and the accessor attribute of its entity that reaches the
 * other end. With CascadeUpdate, a primary key change of a source row is carried to the
 * destination rows; with Composition the source rows contain the destination rows. The
 * entities are resolved when first needed, so that they and the association can name each other.
 * The first end is the source unless the second says Source="true".
 */
public class EntityAssociation extends DefObject
{
  private End mSourceEnd;
  private End mDestinationEnd;
  private boolean mCascadeUpdate;
  private boolean mComposition;

  public static EntityAssociation findDefObject(String name)
  {
    return (EntityAssociation) MetaObjectManager.findMetaObject(name, 22, EntityAssociation.class, true);
  }

  static EntityAssociation loadFromXML(DefElement elem)
  {
    EntityAssociation assoc = new EntityAssociation();
    assoc.setName(elem.readString("Name"));
    assoc.mCascadeUpdate = elem.readBoolean("CascadeUpdate");
    assoc.mComposition = elem.readBoolean("Composition");
    com.sun.java.util.collections.ArrayList ends = elem.getChildrenList("AssociationEnd");
    End[] e = new End[2];
    for (int i = 0; i < 2; i++)
    {
      DefElement end = (DefElement) ends.get(i);
      e[i] = new End(end.readString("Name"), end.readString("Owner"), end.readStringArray("Attributes"),
                     "-1".equals(end.readString("Cardinality")), end.readString("Accessor"));
    }
    int src = ((DefElement) ends.get(1)).readBoolean("Source") ? 1 : 0;
    assoc.mSourceEnd = e[src];
    assoc.mDestinationEnd = e[1 - src];
    assoc.loadProperties(elem);
    return assoc;
  }

  public End getSourceEnd()
  {
    return mSourceEnd;
  }

  public End getDestinationEnd()
  {
    return mDestinationEnd;
  }

  End getEnd(String name)
  {
    return mSourceEnd.mName.equals(name) ? mSourceEnd : mDestinationEnd;
  }

  End getOtherEnd(End end)
  {
    return end == mSourceEnd ? mDestinationEnd : mSourceEnd;
  }

  public boolean isCascadeUpdate()
  {
    return mCascadeUpdate;
  }

  public boolean isComposition()
  {
    return mComposition;
  }

  void setDefForComponent(ComponentObjectImpl component)
  {
  }

  void unsetDefForComponent(ComponentObjectImpl component)
  {
  }

  /**
   * One end of the association.
   */
  public static class End
  {
    final String mName;
    private final String mOwnerName;
    private final Vector mAttrNames;
    private final boolean mMany;
    private final String mAccessorName;
    private AttributeDefImpl[] mAttrs;

    End(String name, String ownerName, Vector attrNames, boolean many, String accessorName)
    {
      mName = name;
      mOwnerName = ownerName;
      mAttrNames = attrNames;
      mMany = many;
      mAccessorName = accessorName;
    }

    public String getName()
    {
      return mName;
    }

    public EntityDefImpl getOwner()
    {
      return EntityDefImpl.findDefObject(mOwnerName);
    }

    public boolean isMany()
    {
      return mMany;
    }

    public AttributeDefImpl[] getAttributeDefImpls()
    {
      if (mAttrs == null)
      {
        EntityDefImpl owner = getOwner();
        AttributeDefImpl[] attrs = new AttributeDefImpl[mAttrNames.size()];
        for (int i = 0; i < attrs.length; i++)
          attrs[i] = (AttributeDefImpl) owner.findAttributeDef((String) mAttrNames.get(i));
        mAttrs = attrs;
      }
      return mAttrs;
    }

    /**
     * The attribute of this end's entity that reaches the rows of the other end.
     */
    public AssociationDefImpl getAccessor()
    {
      return getOwner().getAssociationDefImpl(mAccessorName);
    }
  }
}
