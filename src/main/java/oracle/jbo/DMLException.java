package oracle.jbo;

/**
 * A failure of a database operation. The operation codes 1, 2 and 3 are insert, update and
 * delete; such a failure carries the driver's message and the SQLException as its cause.
 */
public class DMLException extends JboException
{
  public DMLException(Class resourceClass, String errorCode, Object[] params, Throwable cause)
  {
    super(resourceClass, errorCode, params, cause);
  }

  public DMLException(int operation, String message, java.sql.SQLException cause)
  {
    super(CSMessageBundle.class, "26041", new Object[]{kindName(220 + operation), message}, cause);
  }
}
