package oracle.jbo;

/**
 * An entity definition without primary key attributes (27017).
 */
public class KeyNotFoundException extends JboException
{
  public KeyNotFoundException(String defFullName)
  {
    super(CSMessageBundle.class, "27017", new Object[]{defFullName});
  }
}
