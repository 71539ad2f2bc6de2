/*
 * An exception that hands its bundle class, message code and parameters to JboException unchanged.
 */
package oracle.jbo;

public class InvalidOperException extends JboException
{
  public InvalidOperException(Class resourceClass, String errorCode, Object[] params)
  {
    super(resourceClass, errorCode, params);
  }
}
