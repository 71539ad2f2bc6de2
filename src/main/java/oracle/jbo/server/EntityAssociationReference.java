package oracle.jbo.server;

/**
 * How an entity usage joins another one of the same view definition: through an end of an entity
 * association.
 */
public class EntityAssociationReference
{
  private final EntityReference mEntityRef;
  private final EntityReference mOtherRef;
  private final String mAssocName;
  private final String mEndName;

  EntityAssociationReference(EntityReference entityRef, EntityReference otherRef, String assocName,
                             String endName)
  {
    mEntityRef = entityRef;
    mOtherRef = otherRef;
    mAssocName = assocName;
    mEndName = endName;
  }

  public EntityReference getEntityReference()
  {
    return mEntityRef;
  }

  public EntityReference getOtherEntityReference()
  {
    return mOtherRef;
  }

  /**
   * The end of the association that the other usage takes.
   */
  public String getEndName()
  {
    return mEndName;
  }

  public EntityAssociation getEntityAssociation()
  {
    return EntityAssociation.findDefObject(mAssocName);
  }
}
