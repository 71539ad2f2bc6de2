package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

/**
 * An entity usage of a view definition: the entity definition whose rows back part of each view
 * row, under a name (its alias in the query). A reference usage is only read; a usage joined to
 * another one through an association has an association reference.
 */
public class EntityReference extends ComponentObjectImpl
{
  private final String mEntityDefName;
  private final int mOrderIndex;
  private final boolean mReadOnly;
  private final boolean mReference;
  final ArrayList mAssocRefs = new ArrayList(1);

  EntityReference(String name, String entityDefName, int orderIndex, boolean readOnly,
                  boolean reference)
  {
    mObjName = name;
    mEntityDefName = entityDefName;
    mOrderIndex = orderIndex;
    mReadOnly = readOnly;
    mReference = reference;
  }

  public EntityDefImpl getEntityDef()
  {
    return EntityDefImpl.findDefObject(mEntityDefName);
  }

  public int getOrderIndex()
  {
    return mOrderIndex;
  }

  public boolean isReadOnly()
  {
    return mReadOnly;
  }

  public boolean isReference()
  {
    return mReference;
  }

  /**
   * A usage that is updated through the view rows takes part in locking.
   */
  public boolean isLockParticipant()
  {
    return !mReadOnly && !mReference;
  }

  public EntityAssociationReference[] getAssociationReferences()
  {
    return (EntityAssociationReference[]) mAssocRefs.toArray(new EntityAssociationReference[mAssocRefs.size()]);
  }
}
