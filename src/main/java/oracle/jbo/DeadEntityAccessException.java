package oracle.jbo;

/**
 * A key that belongs to a removed entity row (25019).
 */
public class DeadEntityAccessException extends JboException
{
  public DeadEntityAccessException(String defName, Key key)
  {
    super(CSMessageBundle.class, "25019", new Object[]{defName, key});
  }
}
