package oracle.jbo;

/**
 * A row failed validation; the failures are its details.
 */
public class RowValException extends JboException
{
  public RowValException(Class resourceClass, String errorCode, String defFullName, Key key,
                         java.util.List details, boolean bundled)
  {
    super(resourceClass, errorCode, new Object[]{defFullName, key});
    if (details != null)
      setDetails(details.toArray());
  }
}
