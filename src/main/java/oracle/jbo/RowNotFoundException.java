package oracle.jbo;

/**
 * No row for a key: of an entity (25019) or of a view object (25020).
 */
public class RowNotFoundException extends JboException
{
  public RowNotFoundException(boolean isEntity, String name, Key key)
  {
    super(CSMessageBundle.class, isEntity ? "25019" : "25020", new Object[]{name, key});
  }
}
