package oracle.jbo;

/**
 * A value of an attribute or variable failed validation. The message gets the kind of the owner,
 * its name, the attribute's name and the value.
 */
public class AttrValException extends JboException
{
  public AttrValException(int kind, Class resourceClass, String errorCode, String ownerName,
                          String attrName, Object value, Exception detail)
  {
    super(resourceClass, errorCode, new Object[]{kindName(kind), ownerName, attrName, value});
    if (detail != null)
      addToDetails(detail);
  }
}
