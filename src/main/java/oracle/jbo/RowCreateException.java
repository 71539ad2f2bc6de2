package oracle.jbo;

/**
 * A new entity row (25017) or view row (25018) could not be created; the cause says why.
 */
public class RowCreateException extends JboException
{
  public RowCreateException(boolean isEntity, String name, Exception cause)
  {
    super(CSMessageBundle.class, isEntity ? "25017" : "25018", new Object[]{name}, cause);
  }
}
