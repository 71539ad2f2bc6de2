package oracle.jbo;

/**
 * A failure while loading definitions or storing data; what caused it goes into the details.
 */
public class PersistenceException extends JboException
{
  public PersistenceException(String errorCode, Object[] params)
  {
    super(CSMessageBundle.class, errorCode, params);
  }
}
