package oracle.jbo;

/**
 * A definition that does not exist: by kind and name (25002), or within an owner (25058).
 */
public class NoDefException extends JboException
{
  public NoDefException(int kind, String name)
  {
    super(CSMessageBundle.class, "25002", new Object[]{kindName(kind), name});
  }

  public NoDefException(int kind, String name, String ownerName)
  {
    super(CSMessageBundle.class, "25058", new Object[]{kindName(kind), name, ownerName});
  }
}
