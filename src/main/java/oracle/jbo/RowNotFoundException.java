package oracle.jbo;

/**
 * No row for a key: of an entity (25019) or of a view object (25020); no row of a row set at a
 * range index (25051) or for a handle (25034).
 */
public class RowNotFoundException extends JboException
{
  public RowNotFoundException(boolean isEntity, String name, Key key)
  {
    super(CSMessageBundle.class, isEntity ? "25019" : "25020", new Object[]{name, key});
  }

  public RowNotFoundException(RowSet rowSet, int rangeIndex)
  {
    super(CSMessageBundle.class, "25051", new Object[]{rowSet.getName(), Integer.valueOf(rangeIndex)});
  }

  public RowNotFoundException(RowSet rowSet, Object handle)
  {
    super(CSMessageBundle.class, "25034", new Object[]{rowSet.getName(), handle});
  }
}
