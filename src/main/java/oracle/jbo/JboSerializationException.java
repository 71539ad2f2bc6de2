package oracle.jbo;

/**
 * Passivation to (25032) or activation from (25033) a store failed.
 */
public class JboSerializationException extends JboException
{
  public JboSerializationException(boolean passivating, int id, String store, Exception cause)
  {
    super(CSMessageBundle.class, passivating ? "25032" : "25033",
          new Object[]{Integer.valueOf(id), store}, cause);
  }
}
