package oracle.jbo;

/**
 * A row that has been removed: an entity (25019) or view (25020) row by key, or the entity row
 * missing behind an entity reference of a view row (25031).
 */
public class RowAlreadyDeletedException extends JboException
{
  public RowAlreadyDeletedException(boolean isEntity, String name, Key key)
  {
    super(CSMessageBundle.class, isEntity ? "25019" : "25020", new Object[]{name, key});
  }

  public RowAlreadyDeletedException(String voName, String entityRefName)
  {
    super(CSMessageBundle.class, "25031", new Object[]{voName, entityRefName});
  }
}
