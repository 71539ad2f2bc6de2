package oracle.jbo;

/**
 * A view row that was taken out of its row sets and is dead was used (27102).
 */
public class DeadViewRowAccessException extends JboException
{
  public DeadViewRowAccessException(long persistentId)
  {
    super(CSMessageBundle.class, "27102", new Object[]{Long.valueOf(persistentId)});
  }
}
