package oracle.jbo;

/**
 * More than one row has the primary key (25013).
 */
public class TooManyObjectsException extends JboException
{
  public TooManyObjectsException(String defFullName, Key key)
  {
    super(CSMessageBundle.class, "25013", new Object[]{key, defFullName});
  }
}
