/*
 * An exception with the fixed message code 25200 of CSMessageBundle and no message parameters.
 */
package oracle.jbo;

public class NotConnectedException extends JboException
{
  public NotConnectedException()
  {
    super(CSMessageBundle.class, "25200", null);
  }
}
