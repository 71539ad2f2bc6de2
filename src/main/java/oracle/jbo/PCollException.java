package oracle.jbo;

/**
 * A failure of a persistent collection.
 */
public class PCollException extends JboException
{
  public PCollException(Class resourceClass, String errorCode, Object[] params, Exception cause)
  {
    super(resourceClass, errorCode, params, cause);
  }

  /**
   * Always throws: raises the exception for the code, with the cause as its detail.
   */
  public static void throwException(Class resourceClass, String errorCode, Object[] params,
                                    Exception cause)
  {
    PCollException ex = new PCollException(resourceClass, errorCode, params, cause);
    if (cause != null)
      ex.addToDetails(cause);
    throw ex;
  }
}
