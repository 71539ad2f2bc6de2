package oracle.jbo;

/**
 * A name that is already taken by an object of the same kind (25001).
 */
public class NameClashException extends JboException
{
  public NameClashException(int kind, String name)
  {
    super(CSMessageBundle.class, "25001", new Object[]{kindName(kind), name});
  }
}
