package oracle.jbo;

/**
 * An attribute or variable that may not be set. The message gets the kind of the owner, its
 * name and the attribute's name.
 */
public class ReadOnlyAttrException extends JboException
{
  public ReadOnlyAttrException(int kind, Class resourceClass, String errorCode, String ownerName,
                               String attrName)
  {
    super(resourceClass, errorCode, new Object[]{kindName(kind), ownerName, attrName});
  }
}
