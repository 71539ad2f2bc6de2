package oracle.jbo;

/**
 * A message that is reported without stopping the operation.
 */
public class JboWarning extends JboException
{
  public JboWarning(Class resourceClass, String errorCode, Object[] params)
  {
    super(resourceClass, errorCode, params);
  }
}
